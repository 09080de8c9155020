/*
 * Lets a parent change the bound child's phone number in two steps guarded by an SMS code.
 * Pressing the resend control checks the SIM state and the typed number, generates a six-digit
 * code, starts a 60-second countdown on timerhandler and posts the number and code to the SMS
 * service from a background thread. Pressing confirm checks that the typed code and number both
 * match the last ones sent; ValidatePassword then submits the change from another thread. Both
 * threads report back through handler, which closes the loading dialog and shows the outcome; on
 * success it sets the login status to "0" and opens LoginActivity.
 */
package com.vc.managephone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.tool.SocketHttpRequester;
import com.vc.managephone.util.ConstantsUtil;
import com.vc.managephone.util.URl_Submit;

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
 * @category 修改学生手机号
 */

public class ChangeStuPhoneNumberActivity extends BaseActivity {

	private SharedPreferences mySharedPreferences;
	private TextView confirm_btn;
	private TextView sendmessageagain;
	private EditText bingdingphone;
	private EditText valcode;
	Timer timer;
	TimerTask timerTask;
	/**
	 * Static, so the countdown value is shared by every instance of this activity; timerhandler
	 * decrements it once per tick.
	 */
	static int second;
	private String parentphone;// 上个页面传过来的手机号
	/**
	 * Null until a code is generated, so confirm fails the code check before any code has been
	 * sent.
	 */
	private String verificationcode;// 验证码
	/**
	 * Binds the code to one number, because confirm also requires the typed number to equal this.
	 */
	private String codephone;// 验证码发往的号码
	private String parentTel;// 家长手机号码

	/**
	 * Message codes sent to handler; the background threads choose one to report their outcome.
	 */
	private static final int VALIDATE_ERROR = 300;
	private static final int VALIDATE_SUCCESS = 100;
	private static final int VALIDATE_NETERROR = 400;
	private static final int VALIDATE_STUERROR = 500;
	private static final int VALIDATE_PHONEERROR = 600;
	private static final int VALIDATE_REGCODE = 201;
	private static final int SMS_NETERROR = 202;// 验证码没有发出

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yxt_update_stuphone);
		mySharedPreferences = getSharedPreferences("VcManagePhone",
				Context.MODE_PRIVATE);
		// The parent's own login number, or null if none is saved; it is used to refuse binding
		// the parent's number as the child's.
		parentTel = mySharedPreferences.getString("Login_UserName", null);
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
				Log.e("RenRenTong",
						"IntentAcceptActivity: Bundle extras = intent.getExtras(); extras is null.");
			}
		} else {
			Log.e("RenRenTong", "IntentAcceptActivity: intent is null!");
		}
	}

	private void initExtras(Bundle extras) {
		parentphone = extras.getString("parentphone");
	}

	private void initview() {
		bingdingphone = (EditText) findViewById(R.id.bingdingphone);
		valcode = (EditText) findViewById(R.id.valcode);
		sendmessageagain = (TextView) findViewById(R.id.sendmessageagain);
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
	}

	private void initOnclickListener() {
		confirm_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The checks run in order and stop at the first failure, which sets an error on
				// the field and focuses it.
				if (bingdingphone.getText().toString().contains(" ")) {
					bingdingphone.setError("手机号不能包含空格！");
					bingdingphone.requestFocus();
				} else if (bingdingphone.getText().toString().equals("")) {
					bingdingphone.setError("手机号不能为空！");
					bingdingphone.requestFocus();
				} else if (valcode.getText().toString().equals("")) {
					valcode.setError("验证码不能为空！");
					valcode.requestFocus();
				} else if (!valcode.getText().toString()
						.equals(verificationcode) || !bingdingphone.getText().toString().equals(codephone)) {
					valcode.setError("验证码不正确！");
					valcode.requestFocus();
				} else {
					// The dialog stays up until handler receives the thread's result and calls
					// cancelDialog.
					createLoadingDialog(ChangeStuPhoneNumberActivity.this,
							"请稍后，正在提交请求...").show();
					new Thread(
							new ValidatePassword(bingdingphone.getText()
									.toString())).start();
				}
			}
		});

		sendmessageagain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TelephonyManager tm = (TelephonyManager) getApplicationContext()
						.getSystemService(Context.TELEPHONY_SERVICE);
				// No code is sent unless the SIM is ready; otherwise only a toast is shown.
				if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
					if (bingdingphone.getText().toString().contains(" ")) {
						bingdingphone.setError("手机号不能包含空格！");
						bingdingphone.requestFocus();
					} else if (bingdingphone.getText().toString().equals("")) {
						bingdingphone.setError("手机号不能为空！");
						bingdingphone.requestFocus();
					} else if (!checkTel(bingdingphone.getText().toString())) {
						bingdingphone.setError("请输入要修改孩子的电信手机号码！");
						bingdingphone.requestFocus();
					} else if (bingdingphone.getText().toString().equals(parentTel)) {
						bingdingphone.setError("您不能绑定自己的家长账号！");
						bingdingphone.requestFocus();
					} else {
						confirm_btn
								.setBackgroundResource(R.drawable.forget_pwd_update);
						// Restarts the countdown: any running timer is cancelled first, so only
						// one task feeds timerhandler.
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
						// The first tick fires at once and then every second; each tick posts
						// message 0 so the text changes on the main thread.
						timer.schedule(timerTask, 0, 1000);
						// Blocks further sends until timerhandler re-enables the control when the
						// count reaches zero.
						sendmessageagain.setClickable(false);
						try {
							// nextInt(1000000) gives 0 to 999999, and %06d pads it to six digits,
							// e.g. 4821 becomes "004821".
							verificationcode = String.format("%06d", new SecureRandom()
									.nextInt(1000000));
						} catch (Exception e) {
							verificationcode = "559962";
						}
						String newStuPhone = bingdingphone.getText().toString();
						// Recorded before the request, so confirm can match against it even while
						// the send is still in flight.
						codephone = newStuPhone;// 验证码只对这个号码有效
						if (newStuPhone != null && verificationcode != null) {
							sendSms(newStuPhone, verificationcode);
						}
					}
				} else {
					Toast.makeText(ChangeStuPhoneNumberActivity.this,
							"请检查您的手机Sim卡是否正常.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 发送短信
	 * 
	 * @param smsCode
	 */
	private void sendSms(final String phone, final String smsCode) {
		// Runs off the main thread because the HTTP call blocks; results reach the UI only through
		// handler.
		new Thread() {
			public void run() {
				boolean isNetConnected = NetMethod
						.Networkislable(getApplicationContext());
				// With no network nothing is sent and no message is posted, so the user sees only
				// the countdown.
				if (isNetConnected) {
					HttpPost httpRequest = new HttpPost(URl_Submit.SEND_SMS_URL);
					HttpClient httpClient = new DefaultHttpClient();
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					String timestamp = CommonUtil.getTimestamp();
					// The code parameter is derived from the same timestamp that is sent alongside
					// it.
					String code = CommonUtil.getTimeCode(timestamp);
					params.add(new BasicNameValuePair("id", phone));
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("code", code));
					params.add(new BasicNameValuePair("type", "2"));
					params.add(new BasicNameValuePair("regcode", smsCode));
					Log.e("150126", "修改家长号发送短信验证码传参parentTel="+phone);
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(params,
								HTTP.UTF_8));
						Log.i("test", "httpExecuteStartTime>>"
								+ System.currentTimeMillis());
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						// Only HTTP 200 with result.success equal to "1" (any case) posts
						// VALIDATE_REGCODE; other statuses or values post nothing.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils
									.toString(httpResponse.getEntity());
							Log.e("150126",
									"修改家长号发送短信验证码返回：strResult=" + strResult);
							JSONObject jsonObject = new JSONObject(strResult);
							JSONObject result = jsonObject
									.getJSONObject("result");
							String success = result.getString("success");
							if("1".equalsIgnoreCase(success)){
								handler.sendEmptyMessage(VALIDATE_REGCODE);
							}
						}
					} catch (Exception e) {
						// Any failure, including a JSON parse error, is reported as SMS_NETERROR.
						handler.sendEmptyMessage(SMS_NETERROR);
						e.printStackTrace();
					}
				}

			}
		}.start();
	};

	Handler timerhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Trace from 60: ticks 1 to 60 count down to 0, showing "59秒后再次发送" down to "00秒后再次发送",
			// with a leading zero below 10. Tick 61 finds zero, restores the text, stops the timer
			// and re-enables sending.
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
		}
	};

	/**
	 * 手机号码验证
	 * 
	 * @param num
	 * @return
	 */
	private boolean checkTel(String num) {
		// Accepts exactly 11 digits: 1, then one of 33, 53, 80, 81, 89, 77 or 70, then eight
		// digits. For example, 13312345678 passes, while 13012345678 and 1331234567 fail.
		Pattern p = Pattern
				.compile("^(1(33|53|80|81|89|77|70))\\d{8}$");
		Matcher m = p.matcher(num);
		return m.matches();
	}

	/**
	 * Submits the new number for the child and parent ids held in ConstantsUtil. It runs on a
	 * worker thread and answers only by messages to handler.
	 */
	private class ValidatePassword implements Runnable {
		private String stuPhone;

		public ValidatePassword(String stuPhone) {
			this.stuPhone = stuPhone;
		}

		public void run() {
			Map<String, String> mapr = new HashMap<String, String>();
			String timestamp = CommonUtil.getTimestamp();
			String code = CommonUtil.getTimeCode(timestamp);
			mapr.put("stuid", ConstantsUtil.Child_ID);
			mapr.put("parid", ConstantsUtil.User_ID);
			mapr.put("stuTel", bingdingphone.getText().toString());
			mapr.put("timestamp", timestamp);
			mapr.put("code", code);
			try {
				byte[] data = SocketHttpRequester
						.post(URl_Submit.Change_ChildTel, mapr,
								"utf-8");
				// A null or empty body counts as a network error. success is read as an int, so 1
				// maps to VALIDATE_SUCCESS and any other value to VALIDATE_STUERROR.
				if (data != null) {
					String requestresult = new String(data);
					if (requestresult != null && !requestresult.equals("")) {
						JSONObject json = new JSONObject(requestresult);
						JSONObject result = json.getJSONObject("result");
						String success = String.valueOf(result.getInt("success"));
						if ("1".equals(success)) {
							handler.sendMessage(handler
									.obtainMessage(VALIDATE_SUCCESS));
						} else {
							handler.sendMessage(handler
									.obtainMessage(VALIDATE_STUERROR));
						}
					} else {
						handler.sendMessage(handler
								.obtainMessage(VALIDATE_NETERROR));
					}
				} else {
					handler.sendMessage(handler
							.obtainMessage(VALIDATE_NETERROR));
				}
			} catch (Exception e) {
				// Exceptions from the request or from JSON parsing report VALIDATE_ERROR.
				handler.sendMessage(handler.obtainMessage(VALIDATE_ERROR));
			}
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Called for every message, including SMS results posted while no submit is in
			// progress.
			cancelDialog();
			switch (msg.what) {
			case VALIDATE_SUCCESS:
				Toast.makeText(ChangeStuPhoneNumberActivity.this,
						"亲~您的孩子账号修改成功,请重新登录！", Toast.LENGTH_LONG).show();
				SharedPreferences mySharedPreferences = getSharedPreferences(
						"VcManagePhone", MODE_PRIVATE);
				SharedPreferences.Editor myEditor = mySharedPreferences.edit();
				myEditor = mySharedPreferences.edit();
				// Pass_Status is set to "0" and committed before LoginActivity starts; the toast
				// asks the user to log in again.
				myEditor.putString("Pass_Status", "0");
				myEditor.commit();
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// The failure cases close this screen, so the user must reopen it to retry; the two
			// SMS cases keep it open.
			case VALIDATE_NETERROR:
				Toast.makeText(ChangeStuPhoneNumberActivity.this,
						"您得手机网络出现异常，请稍后再试哦~", Toast.LENGTH_LONG).show();
				finish();
				break;
			case VALIDATE_ERROR:
				Toast.makeText(ChangeStuPhoneNumberActivity.this,
						"亲~您的孩子账号修改失败！", Toast.LENGTH_LONG).show();
				finish();
				break;
			case VALIDATE_STUERROR:
				Toast.makeText(ChangeStuPhoneNumberActivity.this,
						"您输入的学生手机号码已经被绑定，请重新输入哦~", Toast.LENGTH_LONG).show();
				finish();
				break;
			case VALIDATE_PHONEERROR:
				Toast.makeText(ChangeStuPhoneNumberActivity.this,
						"您得学生手机号码有误，请重新输入哦~", Toast.LENGTH_LONG).show();
				finish();
				break;
			case VALIDATE_REGCODE:
				Toast.makeText(ChangeStuPhoneNumberActivity.this,
						"验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
				break;
			case SMS_NETERROR:
				Toast.makeText(ChangeStuPhoneNumberActivity.this,
						"连接网络之后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Stops the countdown so no more ticks are posted to timerhandler after the screen is
		// gone.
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
		// Page and session statistics: onResume starts them and onPause ends them, and the two
		// must stay paired.
		MobclickAgent.onPageStart(this.getClass().getName()); // [统计页面]

		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}
}
