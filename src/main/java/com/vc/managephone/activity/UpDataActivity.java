/*
 * Shows the installed version and the newest available version, and lets the user start a
 * background download when a newer one exists. onCreate shows a progress dialog and runs
 * CheckUpdate.CheckUp on a worker thread, which copies the reply into the Ver* fields and signals
 * the main-thread handler. The handler dismisses the dialog and fills the views through SetText.
 * The update button stays hidden until SetText finds a higher version code, and tapping it passes
 * the download address to DownloadService and closes the screen.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CheckUpdate;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.DialogUtil;
import com.vc.managephone.util.DownloadService;

/**
 * 更新界面
 * @ClassName: UpDataActivity
 */
@SuppressLint("HandlerLeak")
public class UpDataActivity extends Activity {
	/**
	 * These placeholders stay on screen when the check fails. VerCode stays 0 in that case, so any
	 * installed version counts as the newest.
	 */
	private String VerName = "暂无";
	private String VerData = "暂无";
	private String VerSize = "暂无";
	private String VerMemo = "暂无";
	private String ver_nec = "";
	private int VerCode = 0;

	private TextView NowVerNameTv;
	private TextView VerNameTv;
	private TextView DataTv;
	private TextView SizeTv;
	private TextView MemoTv;
	private TextView RenRenTongTv;

	private ProgressDialog pd; // 进度条
	private ImageButton Update_Btn = null;// 更新按钮

	// 用handler及时对网络返回的数据进行UI处理
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 更新
				if (pd != null) {
					pd.dismiss();
				}
				SetText();
				break;
			case 1:// 网络错误
				if (pd != null) {
					pd.dismiss();
				}
				SetText();
				VerNameTv.setText("网络异常，请检查你的网络");
				break;

			default:
				if (pd != null) {
					pd.dismiss();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update);
		init();// 初始化控件
		try {
			if (pd == null) {
				pd = new ProgressDialog(this);
			}
			pd.setTitle("请稍等...");
			pd.setMessage("正在获取升级文件信息");
			pd.setCancelable(true); // 用户可以点击后退键关闭对话框
			pd.show();
		} catch (Exception e) {
			e.printStackTrace();
		}


		// 连接网络pull服务器
		new Thread() {
			public void run() {
				String Result[] = CheckUpdate.CheckUp();
				CommonUtil.Log("Result[0]==" + Result[0]);
				CommonUtil.Log("Result.length==" + Result.length);
				// Reply indices: 0 is the version code, 1 the name, 2 the date, 3 the size, 4 the
				// memo and 6 the necessity flag; index 5 is not read. A non-numeric code leaves
				// VerCode at 0, which keeps the button hidden.
				if (!"".equals(Result[0])) {// 检查失败时各项为空
					try {
						VerCode = Integer.parseInt(Result[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					VerName = Result[1];
					VerData = Result[2];
					VerSize = Result[3];
					VerMemo = Result[4];
					ver_nec = Result[6];
					sendMsg(0);
				} else {
					sendMsg(1);
				}
			}
		}.start();

		Update_Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean netflag=DialogUtil.isNetworkAvailable(UpDataActivity.this);
				// 判断下载线程是否已经启动，如果启动的话，则不会再次启动,误点保护
				if (!netflag|DownloadService.threadcache.containsKey("http://download.example/client/parent_app.apk")) {
					if(!netflag){
						Toast.makeText(UpDataActivity.this, "网络异常，请检查你的网络", Toast.LENGTH_LONG).show();
					}
					return;
				}
				Intent intent = new Intent(UpDataActivity.this,DownloadService.class);
				intent.putExtra("url", "http://download.example/client/parent_app.apk");
				startService(intent);

				UpDataActivity.this.finish();
			}
		});

	}

	// 设置数据在XML中的位置
	private void SetText() {
		// Example: with localVersion 12 and VerCode 13, the button appears with VerName. With
		// VerCode 12, or 0 after a failed check, the screen shows "已经是最新版本" and the button stays
		// hidden.
		if (MyApp.localVersion >= VerCode) {
			VerNameTv.setText("已经是最新版本");
			Update_Btn.setVisibility(View.GONE);
		} else {
			Update_Btn.setVisibility(View.VISIBLE);
			VerNameTv.setText(VerName);
			
			CommonUtil.Log("ver_nec----"+ver_nec);
			// Only the value "1" clears MyApp.Ver_nec; any other value leaves it unchanged.
			if("1".equalsIgnoreCase(ver_nec)){
				MyApp.Ver_nec=false;
			}
		}

		NowVerNameTv.setText(MyApp.localVersionName);
		DataTv.setText(VerData);
		SizeTv.setText(VerSize);
		MemoTv.setText(VerMemo);
		RenRenTongTv.setText(MyApp.localVersionName);

	}

	// 调用handler发送消息
	private void sendMsg(int flag) {
		// The message is posted to the handler, so the UI work runs on the main thread even when
		// this is called from the checking thread.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	// 返回键关闭界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key closes the screen and is reported as handled; every other key goes to the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void init() {
		Update_Btn = (ImageButton) findViewById(R.id.UpDate_Btn);
		// The button is hidden from the start and appears only when SetText finds a newer version
		// code.
		Update_Btn.setVisibility(View.GONE);
		// 设置属性
		NowVerNameTv = (TextView) findViewById(R.id.NowVerNameTv);
		VerNameTv = (TextView) findViewById(R.id.VerNameTv);
		DataTv = (TextView) findViewById(R.id.DataTv);
		SizeTv = (TextView) findViewById(R.id.SizeTv);
		MemoTv = (TextView) findViewById(R.id.MemoTv);
		RenRenTongTv = (TextView) findViewById(R.id.renrentongID);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}

}
