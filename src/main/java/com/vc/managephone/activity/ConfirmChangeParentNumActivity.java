/*
 * Lets a parent replace the stored phone number in two steps. Tapping the send button validates
 * the new number, locks the field and starts a 60-second countdown. It also generates a six-digit
 * code, which sendSms posts to the server on a background thread. Tapping confirm succeeds only
 * when the typed code equals that generated code; ChangeParentNum then posts the old and new
 * numbers. Both worker threads report back through handler, which closes the loading dialog and,
 * on success, clears the saved auto-login flag and returns to the login screen.
 */
package com.vc.managephone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.tool.SocketHttpRequester;
import com.vc.managephone.util.URl_Submit;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @category 修改家长手机号（已验证密码后进入）
 */
public class ConfirmChangeParentNumActivity extends BaseActivity {

	/**
	 * Read for the number currently logged in, and written on success to turn off auto-login.
	 */
	private SharedPreferences mySharedPreferences;
	private ImageButton backBtn;
	private TextView confirm_btn;
	private TextView sendmessageagain;
	private EditText newParPhone;
	private EditText valcode;
	Timer timer;
	TimerTask timerTask;
	/**
	 * Static, so every instance of this screen shares it; timerhandler counts it down from 60, one
	 * step per timer tick.
	 */
	static int second;
	/**
	 * Null until the send button has run, so confirm cannot succeed before a code has been sent.
	 */
	private String verificationcode;// 验证码
	private String parentTel;// 家长当前手机号码
	/**
	 * Written by the worker thread before it posts VALIDATE_ERROR, then appended to the failure
	 * toast by handler.
	 */
	private String resultMsg = "";

	/**
	 * Values for msg.what in handler, not HTTP status codes.
	 */
	private static final int VALIDATE_ERROR = 300;
	private static final int VALIDATE_SUCCESS = 100;
	private static final int VALIDATE_NETERROR = 400;
	private static final int VALIDATE_REGCODE = 201;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirm_change_parent_num);
		mySharedPreferences = getSharedPreferences("VcManagePhone",
				Context.MODE_PRIVATE);
		// Compared against the new number and sent as parTel; null if nothing was saved under this
		// key.
		parentTel = mySharedPreferences.getString("Login_UserName", null);
		initview();
		initOnclickListener();
	}

	private void initview() {
		backBtn = (ImageButton) findViewById(R.id.back_imageButton);
		newParPhone = (EditText) findViewById(R.id.newParPhone);
		valcode = (EditText) findViewById(R.id.valcode);
		sendmessageagain = (TextView) findViewById(R.id.sendSmsCodeBtn);
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
	}

	private void initOnclickListener() {
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		confirm_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Checks run in order: empty number, empty code, then code mismatch. The number is
				// not re-validated here, because a number typed without pressing send leaves
				// verificationcode null and fails the mismatch check.
				if (newParPhone.getText().toString().equals("")) {
					newParPhone.setError("手机号不能为空！");
					newParPhone.requestFocus();
				} else if (valcode.getText().toString().equals("")) {
					valcode.setError("验证码不能为空！");
					valcode.requestFocus();
				} else if (!valcode.getText().toString().equals(verificationcode)) {
					valcode.setError("验证码不正确！");
					valcode.requestFocus();
				} else {
					// The dialog stays up until handler calls cancelDialog for the worker's
					// result.
					createLoadingDialog(ConfirmChangeParentNumActivity.this,
							"请稍后，正在提交请求...").show();
					new Thread(new ChangeParentNum(newParPhone.getText()
							.toString())).start();
				}
			}
		});

		sendmessageagain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String newPhone = newParPhone.getText().toString();
				// Only a trailing space is caught here; checkTel below rejects any other non-digit
				// input anyway.
				if (newPhone.endsWith(" ")) {
					newParPhone.setError("手机号不能包含空格！");
					newParPhone.requestFocus();
				} else if (newPhone.equals("")) {
					newParPhone.setError("手机号不能为空！");
					newParPhone.requestFocus();
				} else if (!checkTel(newPhone)) {
					newParPhone.setError("家长手机号码不合法！请重新输入");
					newParPhone.requestFocus();
				} else if (newPhone.equals(parentTel)) {
					newParPhone.setError("新手机号不能与原手机号相同！");
					newParPhone.requestFocus();
				} else {
					// 验证码发给这个号码，之后不能再改
					newParPhone.setInputType(InputType.TYPE_NULL);
					newParPhone.setFocusable(false);
					newParPhone.setFocusableInTouchMode(false);
					second = 60;
					// Cancels any earlier countdown, so two timers never decrement second at the
					// same time.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					timerTask = new TimerTask() {
						@Override
						public void run() {
							timerhandler.sendEmptyMessage(0);
						}
					};
					timer = new Timer();
					// Fires at once and then every second; each tick only posts to timerhandler,
					// so the button text changes on the main thread.
					timer.schedule(timerTask, 0, 1000);
					// Stays unclickable until timerhandler sees second reach 0.
					sendmessageagain.setClickable(false);
					// nextInt(1000000) yields 0 to 999999, and %06d pads the result, so 4217
					// becomes "004217".
					verificationcode = String.format("%06d", new SecureRandom().nextInt(1000000));
					sendSms(newPhone, verificationcode);
				}
			}
		});
	}

	/**
	 * 发送短信验证码
	 */
	private void sendSms(final String phone, final String smsCode) {
		new Thread() {
			public void run() {
				// With no network the thread ends silently, while the countdown keeps running.
				if (NetMethod.Networkislable(getApplicationContext())) {
					HttpPost httpRequest = new HttpPost(URl_Submit.SEND_SMS_URL);
					HttpClient httpClient = new DefaultHttpClient();
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					String timestamp = CommonUtil.getTimestamp();
					// Each request carries the timestamp and the code CommonUtil derives from it.
					String code = CommonUtil.getTimeCode(timestamp);
					params.add(new BasicNameValuePair("id", phone));
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("code", code));
					params.add(new BasicNameValuePair("type", "2"));
					params.add(new BasicNameValuePair("regcode", smsCode));
					Log.e("150126", "修改家长号发送短信验证码传参phone=" + phone);
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						// Only a 200 reply whose result.success is "1" produces the "sent" toast;
						// any other status, parse error or failure shows nothing.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils.toString(httpResponse.getEntity());
							Log.e("150126", "修改家长号发送短信验证码返回：strResult=" + strResult);
							String success = new JSONObject(strResult)
									.getJSONObject("result").getString("success");
							if ("1".equalsIgnoreCase(success)) {
								handler.sendEmptyMessage(VALIDATE_REGCODE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Runs on the main thread once per tick. If second is already 0, it restores the button and
	 * stops the timer; otherwise it decrements second and pads it to two digits, so 9 shows as
	 * "09". Starting from 60, the first tick shows 59, the sixtieth shows "00", and the next tick
	 * restores the button.
	 */
	Handler timerhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (second == 0) {
				sendmessageagain.setText("再次获取验证码！");
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				timerTask = null;
				sendmessageagain.setClickable(true);
			} else {
				second--;
				if (second >= 10) {
					sendmessageagain.setText(second + "秒后再次发送");
				} else {
					sendmessageagain.setText("0" + second + "秒后再次发送");
				}
			}
		}
	};

	/**
	 * 家长手机号码验证
	 */
	private boolean checkTel(String num) {
		// Accepts exactly 11 digits beginning with 13, 14, 15, 17 or 18. For example, 13812345678
		// passes, while 16812345678 and 1381234567 fail.
		Pattern p = Pattern.compile("^(1(3|4|5|7|8))\\d{9}$");
		Matcher m = p.matcher(num);
		return m.matches();
	}

	/**
	 * 提交新的家长手机号
	 */
	private class ChangeParentNum implements Runnable {
		private String newPhone;

		public ChangeParentNum(String newPhone) {
			this.newPhone = newPhone;
		}

		public void run() {
			Map<String, String> mapr = new HashMap<String, String>();
			String timestamp = CommonUtil.getTimestamp();
			String code = CommonUtil.getTimeCode(timestamp);
			mapr.put("parid", CommonUtil.getParid(getApplicationContext()));
			mapr.put("parTel", parentTel);
			mapr.put("newParTel", newPhone);
			mapr.put("timestamp", timestamp);
			mapr.put("code", code);
			try {
				// A null reply is treated the same as a network failure.
				byte[] data = SocketHttpRequester.post(URl_Submit.Changhe_ParNum, mapr, "utf-8");
				if (data == null) {
					handler.sendEmptyMessage(VALIDATE_NETERROR);
					return;
				}
				String str = new String(data, "utf-8");
				Log.e("150126", "修改家长号返回：" + str);
				JSONObject result = new JSONObject(str).getJSONObject("result");
				// msg arrives URL-encoded and is decoded before success is checked, so it is set
				// for both outcomes. A missing msg becomes an empty string.
				resultMsg = URLDecoder.decode(result.optString("msg"), "utf-8");
				if ("1".equals(result.optString("success"))) {
					handler.sendEmptyMessage(VALIDATE_SUCCESS);
				} else {
					handler.sendEmptyMessage(VALIDATE_ERROR);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(VALIDATE_NETERROR);
			}
		}
	}

	/**
	 * Every result, including the "code sent" notice, first calls cancelDialog, which does nothing
	 * when no dialog is showing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelDialog();
			switch (msg.what) {
			case VALIDATE_SUCCESS:
				Toast.makeText(ConfirmChangeParentNumActivity.this,
						"家长手机号修改成功，请用新手机号重新登录！", Toast.LENGTH_LONG).show();
				SharedPreferences.Editor myEditor = mySharedPreferences.edit();
				// "0" is the same value LoginActivity stores when its auto-login box is unchecked.
				myEditor.putString("Pass_Status", "0");
				myEditor.commit();
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case VALIDATE_ERROR:
				Toast.makeText(ConfirmChangeParentNumActivity.this,
						"家长手机号修改失败！" + resultMsg, Toast.LENGTH_LONG).show();
				break;
			case VALIDATE_NETERROR:
				Toast.makeText(ConfirmChangeParentNumActivity.this,
						"您的手机网络出现异常，请稍后再试哦~", Toast.LENGTH_LONG).show();
				break;
			case VALIDATE_REGCODE:
				Toast.makeText(ConfirmChangeParentNumActivity.this,
						"验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the countdown so its timer thread no longer posts ticks after the screen is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports page start and resume to the analytics agent; onPause reports the matching end.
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
