/*
 * Drives the settings screen. It sends taps on each row to another activity and shows and saves
 * the "Pass_Status" switch in the "VcManagePhone" preferences. When the network is available, it
 * also checks on a worker thread whether a newer version exists. onCreate must read Pass_Status
 * before init(), because init() sets the checkbox from it. init() must run before any listener is
 * attached, because the view fields are null until then. The update check never touches views
 * directly: it posts a code through sendMsg to the handler, which runs on the main thread and
 * shows or hides the "new" badge.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.sharefriend.ui.ShareFriendDialog;
import com.vc.managephone.tool.CommonURl;
import com.vc.managephone.tool.CheckUpdate;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.DialogUtil;

@SuppressLint("HandlerLeak")
public class SettingActivityYXT extends Activity {
	private ImageButton back_imBtn;// 返回
	private RelativeLayout state_layout, jiechu_layout, reset_layout, check_layout, aboutUs_layout, changestu_layout, changePhone_layout, changeParentPhone_layout, share_layout;
	private SharedPreferences mySharedPreferences;
	private CheckBox Open_check;
	/**
	 * Copied from the launching intent's extras in onCreate. Several rows forward it as
	 * "Login_Name".
	 */
	private String Login_Name = null;
	private String Pass_Status;
	private Editor editor;
	String Msg = null;
	/**
	 * Starts as the launching intent, but the state, unbind and reset rows overwrite it. The
	 * "about us" row reuses whatever it holds at the moment of the tap.
	 */
	private Intent intent = null;
	/**
	 * Stays 0 if the server's version code cannot be parsed.
	 */
	private int serverVersion = 0;
	private String parent_Num;
	private ImageView New_im;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		mySharedPreferences = getSharedPreferences("VcManagePhone", MODE_PRIVATE);
		// An empty default leaves the switch unchecked, because init() only checks it for the
		// exact value "1".
		Pass_Status = mySharedPreferences.getString("Pass_Status", "");
		init();
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The activity expects the launching intent to carry an extras bundle that holds
		// "Login_Name".
		Login_Name = bundle.getString("Login_Name");
		Log.e("VCService", "Login_Name：" + Login_Name);
		if (DialogUtil.isNetworkAvailable(getApplicationContext())) {
			// 提醒升级
			new Thread() {
				public void run() {
					String[] Result = CheckUpdate.CheckUp();
					// The first element of the result is taken as the server's version code. An
					// empty array sends no message, so the badge stays hidden.
					if (Result.length > 0) {
						String VerCode = Result[0];
						try {
							serverVersion = Integer.parseInt(VerCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// For example, local 5 and server 6 send 1, which shows the badge. Equal
						// or older versions send 2, which keeps it hidden.
						if (MyApp.localVersion < serverVersion)
							sendMsg(1);
						else
							sendMsg(2);
					}
				}
			}.start();
		}
		back_imBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		state_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(getApplicationContext(), AccountActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Login_Name", Login_Name);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		changestu_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(), ChooseStudentActivity.class);
				startActivity(intent);
				
			}
		});
		jiechu_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(getApplicationContext(), UnbindActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Login_Name", Login_Name);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		changePhone_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//更换绑定手机号码
				Intent intent = new Intent(SettingActivityYXT.this, ChangeStuPhoneNumberActivity.class);
				Bundle bundle = new Bundle();
				// The String is passed with putSerializable under "parentphone". The reset row
				// uses the same key but takes its value from "Login_UserName" in the preferences.
				bundle.putSerializable("parentphone", Login_Name);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		changeParentPhone_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(SettingActivityYXT.this, ChangeParentNumActivity.class);
				startActivity(intent);
			}
		});

		reset_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.e("VCService", "reset_layout：" + Login_Name);
				// An empty name returns at once. A null name also does nothing, because it fails
				// both branches.
				if ("".equals(Login_Name)) {
					return;
				} else if (Login_Name != null) {
					Log.i("ding", Login_Name);
					intent = new Intent(getApplicationContext(), ChangepwdActivity.class);
					parent_Num = mySharedPreferences.getString("Login_UserName", null);
					Bundle mBundle = new Bundle();
					// info_type "2" is passed to ChangepwdActivity together with the stored parent
					// number.
					mBundle.putString("info_type", "2");
					mBundle.putString("parentphone", parent_Num);
					intent.putExtras(mBundle);
					startActivity(intent);

				}

			}
		});
		check_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), UpDataActivity.class);
				startActivity(intent);
			}
		});
		aboutUs_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.e("VCService", "aboutUs_layout：" + Login_Name);

				//调用guideviewactivity页面
				intent.setClass(getApplicationContext(), GuideViewActivity.class);
	
				startActivity(intent);
			}
		});
		share_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putInt("share_type", 0);
				params.putString("share_title", getString(R.string.app_name));
				// The shared text is the download path from CommonURl.
				params.putString("share_text", CommonURl.apk_down_path);
				ShareFriendDialog.getInstance(SettingActivityYXT.this, params).showShareFriendDialog();
			}
		});
		// The listener is attached after init() has already set the checkbox, so that first
		// setChecked writes nothing. After that, every toggle saves "1" or "0" at once with
		// commit().
		Open_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					try {
						editor = mySharedPreferences.edit(); // 获取编辑器
						editor.putString("Pass_Status", "1");
						editor.commit();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {

					try {
						editor = mySharedPreferences.edit(); // 获取编辑器
						editor.putString("Pass_Status", "0");
						editor.commit();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});

	}
	public void onResume() {
		super.onResume();
		//调用友盟的统计方法
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		//调用友盟的统计方法
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}

	/**
	 * May be called from the update thread. The Handler delivers the code on the main thread,
	 * where view changes are allowed.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Codes 1 and 2 show and hide the badge. Codes 3, 4, 10 and 11 show toasts. Any other code is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				New_im.setVisibility(View.VISIBLE);
				break;
			case 2:
				New_im.setVisibility(View.GONE);
				break;
			case 3:
				CommonUtil.Toast_SHORT(getApplicationContext(), "发送成功");
				break;
			case 4:
				CommonUtil.Toast_SHORT(getApplicationContext(), "发送失败请检查网络连接");
				break;
			case 10:
				Toast.makeText(getApplicationContext(), "您的孩子手机已解除绑定", Toast.LENGTH_SHORT).show();
				break;
			case 11:
				Toast.makeText(getApplicationContext(), "解除绑定失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// 初始化控件
	private void init() {
		back_imBtn = (ImageButton) findViewById(R.id.back_imageButton);
		state_layout = (RelativeLayout) findViewById(R.id.RelativeL_state);
		jiechu_layout = (RelativeLayout) findViewById(R.id.RelativeL_jiechuphone);
		changePhone_layout = (RelativeLayout) findViewById(R.id.RelativeL_changephone);
		reset_layout = (RelativeLayout) findViewById(R.id.RelativeL_reset_passwor);
		Open_check = (CheckBox) findViewById(R.id.kaiguan_switch);
		check_layout = (RelativeLayout) findViewById(R.id.check_RelativeLayout);
		aboutUs_layout = (RelativeLayout) findViewById(R.id.aboutUs_RelativeLayout);
		share_layout = (RelativeLayout) findViewById(R.id.Share_RelativeLayout);
		changeParentPhone_layout = (RelativeLayout) findViewById(R.id.RelativeL_change_par_num);
		changestu_layout = (RelativeLayout) findViewById(R.id.RelativeL_changestu);
		New_im = (ImageView) findViewById(R.id.New_ImG);
		// The badge stays hidden until the update check reports a newer server version.
		New_im.setVisibility(View.GONE);
		if ("1".equals(Pass_Status)) {
			CommonUtil.Log("启动该设置");
			Open_check.setChecked(true);
		} else {
			CommonUtil.Log("启动设置");
			Open_check.setChecked(false);
		}
	}
}
