/*
 * Main screen of the parent-side app that remotely controls a child's phone. A background thread
 * asks a server for the child phone's state every five seconds and stores it in the static State,
 * and the Handler then shows it on screen. The lock and unlock buttons confirm in a dialog, then
 * send a remote command by HTTP POST from a worker thread. Other buttons open screens that receive
 * the parent id as an extra. Worker threads touch the UI only by sending message codes to the
 * handler.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.DialogUtil;
import com.vc.managephone.util.URl_Submit;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@TargetApi(9)
public class MainActivity extends Activity {
	// 控件
	private ImageButton Btn_lock = null;
	private ImageButton Btn_unLock = null;
	private ImageButton Btn_lockTime = null;
	private ImageButton Btn_Num = null;
	private ImageButton Btn_setting = null;
	private ImageButton Btn_edit = null;
	private ImageButton Btn_netManage = null;
	private ImageButton Btn_netHis = null;
	private ImageButton Btn_apps = null;
	private ImageButton Btn_loaction = null;

	private TextView TV_Now_State;
	// 线程
	private Thread thread;
	private Intent intent = null;
	// 系统数据定义
	public static String State = null;
	/**
	 * Only used by message codes 8 and 9, which dismiss it.
	 */
	private ProgressDialog pd; // 等待风火轮

	// 关闭软件相关
	private static boolean isExit = false;

	// 存储变量
	private String Login_Name = null;
	/**
	 * Student id that every server request sends with the parent id; onResume reloads both values.
	 */
	private String Stu_ID = null;
	// 控制每隔5秒获取手机在线/锁屏状态的线程
	private boolean flag = true;
	// 消息队列
	private Handler handler = new Handler() {
		// Runs on the main thread, so worker threads call sendMsg with a code instead of touching
		// views. Codes 0–3 show a toast, 6 redraws the state text from State, and 8–9 dismiss pd;
		// in this class only 2, 3 and 6 are ever sent.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommonUtil.Toast_SHORT(MainActivity.this, "远程指令发送成功");
				break;
			case 1:
				CommonUtil.Toast_SHORT(MainActivity.this, "远程指令发送失败");
				break;
			case 2:
				CommonUtil.Toast_SHORT(MainActivity.this, "远程指令发送成功");
				break;
			case 3:
				CommonUtil.Toast_SHORT(MainActivity.this, "远程指令发送失败");
				break;
			// State is written by Get_Online_Result on the polling thread. Any value other than
			// "0", "1" or "2", including null before the first successful reply, shows the
			// fallback text.
			case 6:
				// 获得手机目前状态
				if ("0".equalsIgnoreCase(State)) {
					TV_Now_State.setText("离线");
				} else if ("1".equalsIgnoreCase(State)) {
					TV_Now_State.setText("在线未锁屏");
				} else if ("2".equalsIgnoreCase(State)) {
					TV_Now_State.setText("在线已锁屏");
				} else {
					TV_Now_State.setText("暂未获得");
				}
				break;
			case 8:
				pd.dismiss();
				break;
			case 9:
				pd.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Backs the double-press exit window in onKeyDown.
	 */
	Timer tExit = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
		setContentView(R.layout.activity_main1);

		// 1.初始化按钮的设置
		init();
		// Read after init() and before the polling thread starts, because the first request
		// already needs both ids.
		Login_Name = CommonUtil.getParid(getApplicationContext());
		Stu_ID = CommonUtil.getStudentID(getApplicationContext());
		CommonUtil.showLog("家长端id=" + Login_Name + ",学生id=" + Stu_ID);

		// 手机状态判断:每隔5秒判断
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// The loop reads the Login_Name and Stu_ID fields on each pass, so values
					// reloaded in onResume apply from the next request on. Any exception, such as
					// an interrupt during sleep, silently ends polling for this activity.
					while (flag) {
						CommonUtil.Log("家长端获取flag====" + flag);
						// The result is ignored here; a successful reply updates the static State
						// as a side effect. The redraw comes after the 5000 ms sleep, so the first
						// state appears about five seconds after start.
						Get_Online_Result(Login_Name, Stu_ID);
						Thread.sleep(5000);
						sendMsg(6);
					}
				} catch (Exception e) {
				}
			}
		};
		// Runs until onDestroy clears flag, at most one sleep later.
		thread = new Thread(mRunnable);
		thread.start();

		// 2.设置按钮的点击事件
		// 4.家长网络管理
		Btn_netManage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each screen started here gets the parent id under the key "Login_Name".
				intent = new Intent(getApplicationContext(),
						M_SiteAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Login_Name", Login_Name);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// 9.应用管理
		Btn_apps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(getApplicationContext(),
						M_ListAppActivityNew.class);
				Bundle bundle = new Bundle();
				bundle.putString("Login_Name", Login_Name);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 1.发送锁屏指令
		Btn_lock.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog dlg = new AlertDialog.Builder(MainActivity.this)
						.create();
				// show() comes before setContentView so the dialog's window exists before its
				// content is replaced with the custom confirm layout.
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.yxt_setup_dialog);
				TextView texttitle = (TextView) window
						.findViewById(R.id.texttitle);
				texttitle.setText("发送锁屏指令");
				TextView tx = (TextView) window.findViewById(R.id.textcontent);
				tx.setText("亲，您孩子的手机屏幕即将被锁定哦，可以专心学习啦");
				Button ok = (Button) window.findViewById(R.id.confirmcall);
				Button cancel = (Button) window.findViewById(R.id.cancellcall);

				ok.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The request blocks on network I/O, so it runs on its own thread, and the
						// outcome reaches the UI only through the handler.
						new Thread() {
							public void run() {
								// A reply of "1" counts as success; null from a failed request or
								// any other value shows the failure toast.
								String Str = Send_Order1(Login_Name, "", "SP");
								if ("1".equalsIgnoreCase(Str)) {
									sendMsg(2);
								} else {
									sendMsg(3);
								}
							}
						}.start();
						// The dialog closes at once, without waiting for the request.
						dlg.dismiss();
					}
				});
				cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dlg.cancel();
					}
				});
			}
		});

		// 2.发送解锁命令
		Btn_unLock.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog dlg = new AlertDialog.Builder(MainActivity.this)
						.create();
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.yxt_setup_dialog);
				TextView texttitle = (TextView) window
						.findViewById(R.id.texttitle);
				texttitle.setText("发送解锁指令");
				TextView tx = (TextView) window.findViewById(R.id.textcontent);
				tx.setText("亲，您孩子的手机屏幕将被解锁，可以休息一阵了");
				Button ok = (Button) window.findViewById(R.id.confirmcall);
				Button cancel = (Button) window.findViewById(R.id.cancellcall);

				ok.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						new Thread() {
							public void run() {
								// Same flow as the lock button; only the content code sent
								// differs.
								String Str = Send_Order1(Login_Name, "", "JS");
								if ("1".equalsIgnoreCase(Str)) {
									sendMsg(2);
								} else {
									sendMsg(3);
								}
							}
						}.start();
						dlg.dismiss();
					}
				});
				cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dlg.cancel();
					}
				});
			}
		});
		// 4.查看目前定位信息
		Btn_loaction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no connection the map screen is never opened, and a toast is shown instead.
				boolean isNetConnect = DialogUtil
						.isNetworkAvailable(getApplicationContext());
				if (isNetConnect == true) {
					intent = new Intent(MainActivity.this, LocationActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("Login_Name", Login_Name);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					CommonUtil.Toast_SHORT(MainActivity.this, "获取网络连接失败");
				}
			}
		});
		// 5.设置锁屏相关
		Btn_lockTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(getApplicationContext(),
						M_ListLockTimeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Login_Name", Login_Name);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 6.号码设置管理
		Btn_Num.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(getApplicationContext(),
						M_ListNumActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Login_Name", Login_Name);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 8.设置管理
		Btn_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(getApplicationContext(),
						SettingActivityYXT.class);
				Bundle bundle = new Bundle();
				bundle.putString("Login_Name", Login_Name);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// 账号管理
		Btn_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Context context = MainActivity.this;
				// The light-theme wrapper styles the list dialog apart from the activity's own
				// theme.
				Context dialogContext = new ContextThemeWrapper(context,
						android.R.style.Theme_Light);
				String cancel = "取消";
				String[] choices;
				choices = new String[2];
				choices[0] = "直接退出";
				choices[1] = "清除帐户并退出";
				final ListAdapter adapter = new ArrayAdapter<String>(
						dialogContext, android.R.layout.simple_list_item_1,
						choices);
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						dialogContext);
				builder.setTitle("请选择操作");
				// A checked item of -1 means nothing starts selected; tapping an item acts at
				// once, with no separate OK button.
				builder.setSingleChoiceItems(adapter, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								switch (which) {
								case 0:
									finish();
									break;
								case 1:
									// Option 1 writes "0" to Pass_Status in the private
									// "VcManagePhone" preferences; commit() writes synchronously,
									// so the value is stored before finish() runs.
									SharedPreferences mySharedPreferences = getSharedPreferences(
											"VcManagePhone", Activity.MODE_PRIVATE);
									SharedPreferences.Editor editor = mySharedPreferences
											.edit();
									editor.putString("Pass_Status", "0"); // 清空记住密码
									editor.commit();

									finish();
									break;
								}
							}
						});
				builder.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});

		// 11. 上网历史
		Btn_netHis.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				intent = new Intent(getApplicationContext(),
						M_ListSiteHisActivity.class);
				Bundle bundle = new Bundle();
				// This screen receives the parent id under "parentId", not the "Login_Name" key
				// the other screens use.
				bundle.putString("parentId", Login_Name);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// 初始化信鸽
		initXg();
	}

	/**
	 * 初始化信鸽
	 */
	private void initXg() {
		// Registers the device for push messages when the screen is created; the outcome is only
		// logged, and a failure does not stop the screen.
		XGPushManager.registerPush(getApplicationContext(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.d("xgDebug", "XingePush register success , Token -> "
								+ data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.e("xgDebug",
								"XingePush register failed , errCode -> "
										+ errCode);
						Log.e("xgDebug", "XingePush register failed , msg -> "
								+ msg);
					}
				});
	}

	/**
	 * 发送消息，更新界面
	 */
	private void sendMsg(int flag) {
		// flag here shadows the polling field and is only the message code.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the polling flag and reloads both ids so later requests and commands use the
		// current stored values.
		flag = true;
		Login_Name = CommonUtil.getParid(getApplicationContext());
		Stu_ID = CommonUtil.getStudentID(getApplicationContext());
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// State is static and outlives this instance, so it is reset to the offline code; clearing
		// flag stops the polling loop after its current pass.
		State = "0";
		flag = false;
		super.onDestroy();
	}

	/**
	 * 远程指令下发给孩子手机
	 */
	public String Send_Order1(String username, String title, String content) {
		// Sends one remote command and returns the server's "success" string, or null on a non-200
		// status or any exception. Example: the lock button passes an empty title and the content
		// "SP".
		String Result = null;
		HttpPost httpRequest = new HttpPost(
				URl_Submit.Send_OrderUrl_XG);
		List<NameValuePair> params = new ArrayList<NameValuePair>(); // 作为参数传递的
		// The timestamp and a code derived from it are sent as a pair with the ids.
		String timestamp = CommonUtil.getTimestamp();
		String hascode = CommonUtil.getTimeCode(timestamp);
		params.add(new BasicNameValuePair("parid", username));
		params.add(new BasicNameValuePair("stuid", Stu_ID));
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("code", hascode));
		CommonUtil.showLog("家长端下发锁屏指令：" + "parid=" + username + ",stuid="
				+ Stu_ID + ",title=" + title + ",content=" + content);
		// Applies only to the calling worker thread: disk and network access there are logged, not
		// blocked.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().penaltyLog()
				.penaltyDeath().build());
		try {
			// Encodes the six pairs as a UTF-8 form body; a fresh DefaultHttpClient serves each
			// call.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			// The body must be JSON holding an object "result"; a missing key or malformed text
			// throws and is caught below, leaving Result null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity()); // 获取服务器端的结果
				JSONObject jsonObj = new JSONObject(strResult)
						.getJSONObject("result");
				CommonUtil.showLog(strResult);
				Result = jsonObj.getString("success");
			} else {
				CommonUtil.showLog("发送失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	// 控件初始化
	private void init() {

		// Must run before onCreate sets listeners, since every button field stays null until it is
		// looked up here.
		TV_Now_State = (TextView) findViewById(R.id.Now_StateTv);
		// 1.按钮的初始化
		Btn_lock = (ImageButton) findViewById(R.id.Button_1);
		Btn_unLock = (ImageButton) findViewById(R.id.Button_2);
		Btn_loaction = (ImageButton) findViewById(R.id.Button_4);
		Btn_lockTime = (ImageButton) findViewById(R.id.Button_5);
		Btn_Num = (ImageButton) findViewById(R.id.Button_6);
		Btn_setting = (ImageButton) findViewById(R.id.Button_0);
		Btn_apps = (ImageButton) findViewById(R.id.Button_9);
		Btn_edit = (ImageButton) findViewById(R.id.Button_10);
		Btn_netManage = (ImageButton) findViewById(R.id.Button_11);

		// 获取分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Button and row heights scale with screen width: on a 1080-pixel-wide screen, 1080 * 3 /
		// 10 gives 324 pixels; integer division drops any fraction.
		int m_dispWidth = dm.widthPixels;

		// 控制按钮大小
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, m_dispWidth * 3 / 10);
		// Btn_lockTime and Btn_loaction share one params object; rows 1, 4 and 5 get a second
		// object with identical values.
		lp1.setMargins(10, 10, 10, 0);

		Btn_lockTime.setLayoutParams(lp1);
		Btn_loaction.setLayoutParams(lp1);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, m_dispWidth * 3 / 10);
		lp.setMargins(10, 10, 10, 0);

		LinearLayout row1 = (LinearLayout) findViewById(R.id.tablerow_1);
		LinearLayout row4 = (LinearLayout) findViewById(R.id.tablerow_4);
		LinearLayout row5 = (LinearLayout) findViewById(R.id.tablerow_5);
		row1.setLayoutParams(lp);
		row4.setLayoutParams(lp);
		row5.setLayoutParams(lp);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(10, 10, 10, 10);
		// The edit button keeps its natural height, with a 10-pixel margin on all sides.
		Btn_edit.setLayoutParams(lp2);
		// 上网历史
		Btn_netHis = (ImageButton) findViewById(R.id.Button_13);

	}

	/*
	 * 家长接口:每5秒返回状态
	 * 
	 * online=0 代表离线，online=1 代表在线未锁屏，online=2 代表在线锁屏
	 */
	protected String Get_Online_Result(String userid, String stuid) {
		// Polled every five seconds by the worker thread; returns the "success" string, or null if
		// the request or parsing fails.
		String Result = null;
		HttpPost httpRequest = new HttpPost(
				URl_Submit.Get_Online);
		List<NameValuePair> params = new ArrayList<NameValuePair>(); // 作为参数传递的
		params.add(new BasicNameValuePair("parid", userid));
		params.add(new BasicNameValuePair("stuid", stuid));
		// 根据时间戳生成校验码
		String timestamp = CommonUtil.getTimestamp();
		// Each poll builds a new timestamp and code, so the pair changes on every request.
		String code = CommonUtil.getTimeCode(timestamp);
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("code", code));
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().penaltyLog()
				.penaltyDeath().build());
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			// On a non-200 status nothing is logged and State keeps its last value.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils
						.toString(httpResponse.getEntity()); // 获取服务器端的结果
				Log.e("150122", "家长端每5秒获取状态结果返回，strResult=" + strResult);
				JSONObject jsonObj = new JSONObject(strResult)
						.getJSONObject("result");
				// State changes only when success is "1"; on any other reply the screen keeps the
				// previous state.
				Result = jsonObj.getString("success");
				if ("1".equalsIgnoreCase(Result)) {
					// Codes as the comment above describes: "0" offline, "1" online and unlocked,
					// "2" online and locked; the handler maps them to text.
					State = jsonObj.getString("online");
					Log.e("150122", "状态返回是否成功：" + Result
							+ ", 返回信息State：" + State);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}

	/**
	 * 退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled; all other keys fall through to the false return.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// isExit is static and shared by every instance. The first press arms it, and a timer
			// task clears it after 2000 ms, so only a second press inside that window exits.
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				// finish() closes the activity and System.exit(0) then ends the whole process.
				finish();
				System.exit(0);
			}
		}
		// Every key, back included, returns false.
		return false;
	}
}
