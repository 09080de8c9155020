/*
 * Lets a parent set a new password, with an SMS code check when info_type is "2". The confirm
 * button validates both password fields and the typed code against one made on the device, then
 * hashes the password and posts it from a background thread. The send-code link starts a
 * one-second Timer countdown and posts the generated code with the phone number to the SMS
 * endpoint on another thread. Both worker threads report back only through handler message codes,
 * and handler dismisses the loading dialog before acting on each code.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.tool.EncryptUtil;
import com.vc.managephone.tool.SocketHttpRequester;
import com.vc.managephone.util.StringHelper;
import com.vc.managephone.util.URl_Submit;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ChangepwdActivity extends BaseActivity {
	
	/**
	 * Result codes that the worker threads post to handler; VALIDATE_REGCODE further down belongs
	 * to the same set.
	 */
	private static final int VALIDATE_ERROR = 300;
	private static final int VALIDATE_SUCCESS = 100;
	private static final int VALIDATE_NETERROR = 400;
	private static final int VALIDATE_YUSHAN = 101;
// ================================================================================================
// ================================ //界面UI
	private EditText newpwd, newpwd2;
	private TextView confirm_btn;
	private SharedPreferences mySharedPreferences;
	private EditText valcode;// 验证码
	/**
	 * Set on each send-code tap and null before the first one, so with info_type "2" any typed
	 * code fails the match until a code has been sent.
	 */
	private String verificationcode;// 本地生成的短信验证码
	private String parentphone;
	private TextView sendmessageagain;
	Timer timer;
	TimerTask timerTask;
	private String info_type;
	private static final int VALIDATE_REGCODE = 402;// 发送短信验证码
	/**
	 * Seconds left in the resend countdown. It is static, so it is shared by every instance of
	 * this activity; the click listener and timerhandler both change it on the main thread.
	 */
	static int second;
	private LinearLayout valcode_layout;

	@SuppressLint("ShowToast")
	Handler handler = new Handler() {
		// Every code, including the SMS-sent notice, first dismisses the loading dialog. Success
		// and failure close this screen, while the other codes leave it open for another try.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelDialog();
			switch (msg.what) {
			case VALIDATE_SUCCESS:
				Toast.makeText(ChangepwdActivity.this, "家长密码修改成功，请重新登录！", Toast.LENGTH_LONG).show();
				// On success the stored Pass_Status becomes "0" and the user is sent back to
				// LoginActivity to sign in with the new password.
				mySharedPreferences = getSharedPreferences("VcManagePhone", MODE_PRIVATE);
				mySharedPreferences.edit();
				Editor editor = mySharedPreferences.edit();
				editor.putString("Pass_Status", "0");
				editor.commit();
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case VALIDATE_ERROR:
				Toast.makeText(ChangepwdActivity.this, "家长密码修改失败！", Toast.LENGTH_LONG).show();
				finish();
				break;
			case VALIDATE_YUSHAN:				
				Toast.makeText(ChangepwdActivity.this, "亲~星河实验学校的家长不允许修改密码哟,如果需要修改密码请到学校进行修改", Toast.LENGTH_LONG).show();
				break;
			case VALIDATE_NETERROR:
				Toast.makeText(ChangepwdActivity.this, "连接网络之后再试", Toast.LENGTH_LONG).show();
				break;
			case VALIDATE_REGCODE:
				Toast.makeText(ChangepwdActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	Handler timerhandler = new Handler() {
		// Runs on the main thread once per timer tick. Starting from 60, the first tick shows
		// "59秒后再次发送" and values below 10 get a leading zero, as in "09". The tick after "00"
		// restores the link text, stops the timer and makes the link clickable again.
		public void handleMessage(android.os.Message msg) {
			if (second == 0) {
				sendmessageagain.setText("再次获取验证码！");
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (timerTask != null) {
					timerTask = null;
				}
				sendmessageagain.setClickable(true);
			} else {
				second--;
				if (second >= 10) {
					sendmessageagain.setText(second + "秒后再次发送");
				} else {
					sendmessageagain.setText("0" + second + "秒后再次发送");
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yxt_update_pwd);
		mySharedPreferences = getSharedPreferences("VcManagePhone", MODE_PRIVATE);

		initdata();
		initview();
		initOnclickListener();
	}

	private void initdata() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				initExtras(extras);
			} else {
				Log.e("RenRenTong", "IntentAcceptActivity: Bundle extras = intent.getExtras(); extras is null.");
			}
		} else {
			Log.e("RenRenTong", "IntentAcceptActivity: intent is null!");
		}
	}

	private void initExtras(Bundle extras) {
		info_type = extras.getString("info_type");
		parentphone = extras.getString("parentphone");
	}

	private void initview() {
		valcode_layout = (LinearLayout) findViewById(R.id.valcode_layout);
		// "1" hides the code row, so that flow skips the code checks; any other value shows it.
		if (info_type.equals("1")) {
			valcode_layout.setVisibility(View.GONE);
		} else {
			valcode_layout.setVisibility(View.VISIBLE);
		}

		newpwd = (EditText) findViewById(R.id.newpwd);
		newpwd2 = (EditText) findViewById(R.id.newpwd2);
		valcode = (EditText) findViewById(R.id.valcode);
		sendmessageagain = (TextView) findViewById(R.id.sendmessageagain);

		confirm_btn = (TextView) findViewById(R.id.confirm_btn);// 确定
	}

	private void initOnclickListener() {
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, which sets an error on that
				// field and focuses it. The password must be 6 to 32 characters, must not end with
				// a space, must be typed twice the same, and must contain no Chinese characters.
				if (newpwd.getText().toString().equals("")) {
					newpwd.setError("密码不能为空！");
					newpwd.requestFocus();
				} else if (newpwd.getText().toString().length() < 6) {
					newpwd.setError("密码长度不能小于6位！");
					newpwd.requestFocus();
				} else if (newpwd.getText().toString().length() > 32) {
					newpwd.setError("密码长度不能大于32位！");
					newpwd.requestFocus();
				} else if (newpwd.getText().toString().endsWith(" ")) {
					newpwd.setError("密码不能包含空格！");
					newpwd.requestFocus();
				} else if (newpwd2.getText().toString().equals("")) {
					newpwd2.setError("密码不能为空！");
					newpwd2.requestFocus();
				} else if (!newpwd2.getText().toString().equals(newpwd.getText().toString())) {
					newpwd2.setError("两次输入密码不一致！");
					newpwd2.requestFocus();
				} else if (valcode.getText().toString().equals("") && info_type.equals("2")) {
					valcode.setError("验证码不能为空！");
					valcode.requestFocus();
				} else if (!valcode.getText().toString().equals(verificationcode) && info_type.equals("2")) {
					valcode.setError("验证码不正确！");
					valcode.requestFocus();
				} else if (StringHelper.isContainChinese(newpwd.getText().toString())) {
					newpwd.setError("密码中不能不含中文字符！");
					newpwd.requestFocus();
				} else {
					createLoadingDialog(ChangepwdActivity.this, "请稍后，正在提交请求...").show();
					// Leading spaces pass the checks above and are removed by trim before hashing.
					// Only the hash leaves the device.
					String pwdMd5 = EncryptUtil.pwdHash(newpwd.getText().toString().trim());
					new Thread(new ValidatePassword(pwdMd5)).start();
				}
			}
		});
		sendmessageagain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Each tap restarts the countdown at 60 and replaces any running timer, so only
				// one timer ticks at a time.
				second = 60;
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (timerTask != null) {
					timerTask = null;
				}
				timerTask = new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 0;
						timerhandler.sendMessage(msg);
					}
				};
				timer = new Timer();
				// A delay of 0 makes the first tick immediate, so the label changes at once and
				// then every 1000 ms.
				timer.schedule(timerTask, 0, 1000);

				sendmessageagain.setClickable(false);
				// nextInt(900000) gives 0 to 899999, and adding 100000 gives 100000 to 999999, so
				// the value always has six digits; for example 42 becomes "100042".
				try {
					// 始终为六位数字
					verificationcode = String.valueOf(100000 + new SecureRandom().nextInt(900000)).substring(0, 6);
				} catch (Exception e) {
					verificationcode = "559962";
				}

				if (parentphone != null && verificationcode != null) {
					sendSms(parentphone, verificationcode);
				}
			}
		});
	}
	
	/**
	 * Sends nothing when NetMethod reports no network, and in that case posts no message either.
	 * The locally generated code goes to the server as regcode; the confirm check later compares
	 * the typed code against this same local value.
	 */
	private void sendSms(final String parentTel,final String smsCode) {
		new Thread(){
			@Override
			public void run() {
				if (NetMethod.Networkislable(ChangepwdActivity.this.getApplicationContext())) {
				    HttpPost httpRequest = new HttpPost(URl_Submit.SEND_SMS_URL);
					HttpClient httpClient = new DefaultHttpClient();
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					String timestamp = CommonUtil.getTimestamp();
					// code is derived from the same timestamp sent beside it.
					String code = CommonUtil.getTimeCode(timestamp);
					params.add(new BasicNameValuePair("id",parentTel));
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("code", code));
					params.add(new BasicNameValuePair("type","2"));
					params.add(new BasicNameValuePair("regcode",smsCode));
					Log.e("150126","修改家长号发送短信验证码传参parentTel="+parentTel);
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
						Log.i("test", "httpExecuteStartTime>>"+System.currentTimeMillis());
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						// Only HTTP 200 with result.success equal to "1" posts the sent notice.
						// Other statuses or success values post nothing, and the countdown keeps
						// running.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils.toString(httpResponse.getEntity());
							String success = new JSONObject(strResult).getJSONObject("result").getString("success");
							if ("1".equalsIgnoreCase(success)) {
								handler.sendEmptyMessage(VALIDATE_REGCODE);
							}
						}
					}catch (Exception e) {
						// Any failure, including a body that is not the expected JSON, is reported
						// as a network error.
						handler.sendEmptyMessage(VALIDATE_NETERROR);
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so timerhandler gets no more messages after the screen is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Closes this screen directly instead of using the default back handling.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and resume here are paired with page end and pause in onPause for the
		// analytics agent.
		MobclickAgent.onPageStart(getClass().getName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}

	/**
	 * 修改家长密码
	 */
	private class ValidatePassword implements Runnable {

		private String password;

		/**
		 * Holds the already-hashed password, not the typed text.
		 */
		public ValidatePassword(String password) {
			this.password = password;
		}

		@Override
		public void run() {

			Map<String, String> req = new HashMap<String, String>();
			req.put("parTel", parentphone);
			req.put("password", password);
			Log.e("0515","修改密码传参，parentphone="+parentphone);
			try {
				// Blocks this worker thread until the server replies. The request carries the
				// phone number from the intent and the hash.
				final byte[] data = SocketHttpRequester.post(URl_Submit.SERVER_DOMAIN + "/newuser/newUppass", req, "utf-8");
				if (data != null) {
					// The bytes are decoded with the platform default charset.
					final String str = new String(data);
					if (str != null && !str.equals("")) {

						JSONObject jobj = new JSONObject(str).getJSONObject("result");
						/*{"result":{"isYshan":"1","success":"1"}}*/
						String resCode = jobj.optString("success");
						String isYushan = jobj.optString("isYshan");
						Log.e("0515","修改密码返回结果："+jobj.toString());
						// success "1" with isYshan "1" means the server refused the change for
						// this parent, which shows a notice and keeps the screen open. success "1"
						// alone means the password was changed. Anything else, an empty body or
						// null data counts as a failure.
						if ("1".equals(resCode)) {
							if("1".equals(isYushan)){
								handler.sendMessage(handler.obtainMessage(VALIDATE_YUSHAN));					
							}else{
								handler.sendMessage(handler.obtainMessage(VALIDATE_SUCCESS));							
							}
						} else {
							Log.e("0515", "resCode != null");
							handler.sendMessage(handler.obtainMessage(VALIDATE_ERROR));
						}
					} else {
						Log.e("0515", "str != null");
						handler.sendMessage(handler.obtainMessage(VALIDATE_ERROR));
					}
				} else {
					Log.e("0515", "data != null");
					handler.sendMessage(handler.obtainMessage(VALIDATE_ERROR));
				}
			} catch (Exception e) {
				// Exceptions here, including a JSON parse failure, are reported as a network error
				// rather than as a failed change.
				Log.e("150126","修改密码出现异常="+e.toString());
				handler.sendMessage(handler.obtainMessage(VALIDATE_NETERROR));
			}
		}
	}

}
