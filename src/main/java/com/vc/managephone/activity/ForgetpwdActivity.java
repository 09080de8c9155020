/*
 * Runs the first step of a password reset. The user enters a phone number and taps the resend
 * control. That generates a six-digit code and sends it by SMS through an HTTP POST on a
 * background thread. When the user confirms, the typed code is compared with the generated one
 * kept in verificationcode, and a match opens ChangepwdActivity with the phone number. Each send
 * starts a one-second Timer whose task posts to timerhandler, which counts second down from 60 and
 * keeps the resend control unclickable meanwhile. The network thread reports back through handler
 * with codes 3 and 4, which show toasts.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.URl_Submit;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ForgetpwdActivity extends BaseActivity {
	
	private EditText parentphone;
	private EditText valcode;
	private TextView sendmessageagain;
	private TextView confirm_btn;
	/**
	 * Code from the latest send, or null before any send; confirming a non-empty code then fails
	 * the equality check and shows the "incorrect" error.
	 */
	private String verificationcode;
	
	Timer timer;
	TimerTask timerTask;
	/**
	 * Seconds left in the resend countdown; set to 60 per send and decremented only by
	 * timerhandler.
	 */
	int second;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android rejects the window feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yxt_update_pwd_one);
		initview();
		initOnclickListener();
	}

	private void initview()
	{
		parentphone=(EditText) findViewById(R.id.parentphone);
		valcode=(EditText) findViewById(R.id.valcode);
		sendmessageagain=(TextView) findViewById(R.id.sendmessageagain);
		confirm_btn=(TextView) findViewById(R.id.confirm_btn);
	}
	
	private void initOnclickListener() {
		confirm_btn
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						// Checks run in order, so only the first failing field gets an error. The
						// code match is exact string equality, so "004213" must be typed with its
						// leading zeros.
						if(parentphone.getText().toString().contains(" "))
						{
							parentphone.setError("手机号不能包含空格！");
							parentphone.requestFocus();
						}
						else if(parentphone.getText().toString().equals(""))
						{
							parentphone.setError("手机号不能为空！");
							parentphone.requestFocus();
						}
						else if(valcode.getText().toString().equals(""))
						{
							valcode.setError("验证码不能为空！");
							valcode.requestFocus();
						}
						else if(!valcode.getText().toString().equals(verificationcode))
						{
							valcode.setError("验证码不正确！");
							valcode.requestFocus();
						}
						else
						{
							Intent intent=new Intent(ForgetpwdActivity.this,ChangepwdActivity.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("info_type", "1");
							bundle.putSerializable("parentphone", parentphone.getText().toString());
							intent.putExtras(bundle);
							startActivity(intent);
							// Finishing removes this screen from the back stack, so backing out of
							// the next screen does not return here.
							finish();
						}
						
					}
				});
		
		sendmessageagain.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(parentphone.getText().toString().contains(" "))
				{
					parentphone.setError("手机号不能包含空格！");
					parentphone.requestFocus();
				}
				else if(parentphone.getText().toString().equals(""))
				{
					parentphone.setError("手机号不能为空！");
					parentphone.requestFocus();
				}
				else
				{
					// Locks the phone field so the number the code went to cannot be edited before
					// confirming.
					parentphone.setInputType(InputType.TYPE_NULL); 
					parentphone.setFocusable(false);  
					parentphone.setFocusableInTouchMode(false);
					confirm_btn.setBackgroundResource(R.drawable.forget_pwd_update);
					second=60;
					// Cancels any running countdown so repeated sends never leave two timers
					// ticking; a cancelled Timer cannot be rescheduled, hence a new one below.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (timerTask!= null) {
						 timerTask = null;
					}
					timerTask = new TimerTask() {
						@Override
						public void run() {
							// The task runs on the Timer's own thread, so views are only touched
							// through timerhandler on the main thread.
							Message msg = new Message();
							msg.what = 0;
							timerhandler.sendMessage(msg);
						}
					};
					timer = new Timer();
					// A zero delay makes the first tick immediate, so the label shows 59 at once.
					timer.schedule(timerTask, 0, 1000);
					sendmessageagain.setClickable(false);
					
					
					try
					{
						// nextInt(1000000) yields 0 to 999999, and %06d pads it, turning 4213 into
						// "004213".
						verificationcode=String.format("%06d", new SecureRandom().nextInt(1000000));
					}
					catch(Exception e)
					{
						verificationcode="559962";
					}
					String newPhone=parentphone.getText().toString();
					Log.e("150126","修改家长号发送短信验证码newPhone="+newPhone);
					if(newPhone!=null&&verificationcode!=null)
					{
						sendSms(newPhone,verificationcode);
					}
				}
			}
		});
		
	}
	
	
	// Ticks once a second: counts the resend button down and re-enables it at zero
	Handler timerhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Trace from 60: ticks show 59 down to 10, then "09" to "00"; the tick after that
			// finds zero, stops the timer and re-enables the control, about 61 seconds after
			// sending.
			if(second==0)
			{
				sendmessageagain.setText("再次获取验证码！");
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (timerTask!= null) {
					 timerTask = null;
				}
				sendmessageagain.setClickable(true);
			}
			else
			{
				second=second-1;
				if(second>=10)
				{
					sendmessageagain.setText(second+"秒后再次发送");
				}
				else
				{
					sendmessageagain.setText("0"+second+"秒后再次发送");
				}
				
			}
		}
	};
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// Codes 3 and 4 come only from the sendSms thread; any other code is ignored.
			switch (msg.what) {
			case 3:
				Toast.makeText(ForgetpwdActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(ForgetpwdActivity.this, "连接网络之后再试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	private void sendSms(final String parentTel,final String smsCode)
	{
		Thread thread=new Thread(){
			@Override
			
			public void run() 
			{
				// If this check fails, no message is posted and the user sees no toast.
				if (NetMethod.Networkislable(getApplicationContext())) 
				{
					HttpPost httpRequest = new HttpPost(URl_Submit.SEND_SMS_URL);
					HttpClient httpClient = new DefaultHttpClient();
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					String timestamp=CommonUtil.getTimestamp();
					String code =CommonUtil.getTimeCode(timestamp);
					params.add(new BasicNameValuePair("id", parentTel));
					params.add(new BasicNameValuePair("timestamp",timestamp));
					params.add(new BasicNameValuePair("code",code));
					params.add(new BasicNameValuePair("type","2"));
					params.add(new BasicNameValuePair("regcode",smsCode));
					Log.e("150126","修改家长号发送短信验证码传参parentTel="+parentTel);	
					try 
					{
						httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
						Log.i("test","httpExecuteStartTime>>" + System.currentTimeMillis());
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						// A non-200 status or a success value other than "1" ends silently. Only
						// exceptions, such as network, JSON parsing or a missing key, post code 4.
						if (httpResponse.getStatusLine().getStatusCode() == 200) 
						{
							String strResult = EntityUtils.toString(httpResponse.getEntity());
							Log.e("150126","修改家长号发送短信验证码返回：strResult="+strResult);	
							JSONObject jsonObject=new JSONObject(strResult);
							JSONObject result=jsonObject.getJSONObject("result");
							String success=result.getString("success");
							if ("1".equalsIgnoreCase(success))
							{
								handler.sendEmptyMessage(3);
							}
							
						}
					}
					catch (Exception e) {
						handler.sendEmptyMessage(4);
						e.printStackTrace();
					}
				}
			};	
		};
		thread.start();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // Page tracking opened here is closed in onPause, keeping the calls paired.
	    MobclickAgent.onPageStart(getClass().getName());
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(getClass().getName());
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so no ticks reach timerhandler after the activity is gone.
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
	
	
	
}
