/*
 * Lets a parent account release its binding to the current student and then log in again with the
 * stored credentials. Tapping the unbind button starts a worker thread that posts the login name,
 * the student id, a timestamp and a code derived from it to the unbind endpoint. The outcome comes
 * back to the handler as a message code, and the handler shows a toast on the main thread. Only on
 * success does the handler start a second worker, which repeats the login and refreshes the shared
 * account and child data in ConstantsUtil and the saved preferences.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.ConstantsUtil;
import com.vc.managephone.util.URl_Submit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换帐号界面
 * @ClassName: UnbindActivity
 */
@SuppressLint("HandlerLeak")
@TargetApi(9)
public class UnbindActivity extends Activity {
	private Intent intent = null;
	private ImageButton image_back = null;
	private ImageButton unbindBtn = null;
	private ImageButton finish_Btn = null;
	/**
	 * Filled from the starting intent in onCreate and sent to the server as parid.
	 */
	private String Login_Name;// 登录帐号
	/**
	 * Read once in onCreate through CommonUtil and sent as stuid with every unbind request.
	 */
	private String StuId = null;//学生id

    /**
     * The handler is built with the no-argument constructor while the activity is created on the
     * main thread, so it runs on the main looper and the worker threads can show toasts through
     * it. Codes: 0 means the unbind succeeded, 1 means the request or its parsing failed, and 2
     * means the server replied with success 0.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "原手机已经解绑成功，请进行第二步", Toast.LENGTH_SHORT).show();
				// Credentials are read from these keys in the "VcManagePhone" preferences; a
				// missing entry comes back as an empty string and is sent as is.
				SharedPreferences mySharedPreferences = getSharedPreferences("VcManagePhone",Activity.MODE_PRIVATE);//取到帐号和密码
	    		String username = mySharedPreferences.getString("Login_UserName", "");
	    		String password = mySharedPreferences.getString("Pass_Word", "");
	    		// The login does blocking network I/O, so it runs on its own thread rather than on
	    		// the handler's main thread.
	    		new Thread() {
	    			public void run() {
	    				GetLoginResult(username, password);
	    			}
	    		}.start();
	    		
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "解除绑定失败" , Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "原手机已经解绑,请返回" , Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_unbind);
		// init() must run before the listeners below are attached, because it assigns the three
		// button fields they use.
		init();
		//获得从登录界面传过来的值
		intent = getIntent();
		// The activity must be started with extras holding "Login_Name"; if getExtras() returns
		// null, this line throws.
		Login_Name = intent.getExtras().getString("Login_Name");
		Log.e("VCService", Login_Name);
		StuId = CommonUtil.getStudentID(getApplicationContext());
		//返回按钮监听
		image_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();//关闭界面
			}
		});
		//解绑后的完成按钮
		finish_Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();//关闭界面
			}
		});
		//解绑按钮监听
		unbindBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// unbind blocks on HTTP, so each tap starts a new thread; repeated taps send
				// repeated requests.
				new Thread() {
					public void run() {
						unbind(Login_Name);
					}
				}.start();
				
			}
		});
		
	}

	private void init() {
		image_back = (ImageButton) findViewById(R.id.back_imageButton);
		finish_Btn = (ImageButton) findViewById(R.id.btn_finish);
		unbindBtn = (ImageButton) findViewById(R.id.unbindBtn);
	}
//解绑处理程序
		private void unbind(final String parentid) {
			// Posts the form and turns the JSON reply into exactly one handler message.
			// result.success 1 sends 0, success 0 sends 2, and any other number sends 1. A non-200
			// status, a body without result or success, or any exception also sends 1.
			String url = URl_Submit.UNBIND_URL;
			HttpPost httpRequest = new HttpPost(url);
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
        	
        	String TimeStamp =CommonUtil.getTimestamp();
        	// The code is computed from this same timestamp, so both values must come from this
        	// one call.
        	String Code =CommonUtil.getTimeCode(TimeStamp);
        	Log.e("150120", "解绑接口传参，parid="+parentid+",StuId="+StuId);
        	
        	params.add(new BasicNameValuePair("parid",parentid));
        	params.add(new BasicNameValuePair("stuid",StuId));
        	params.add(new BasicNameValuePair("timestamp",TimeStamp));
        	params.add(new BasicNameValuePair("code",Code));
        	
        	try {
				// 发出HTTP request
				httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				// The client uses default parameters here, without the 5-second timeouts that
				// GetLoginResult sets.
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					Log.e("150120", "解绑接口返回，strResult="+strResult);
					JSONObject jsonobj = new JSONObject(strResult);
					JSONObject jsonObj = jsonobj.getJSONObject("result");
					// Example: {"result":{"success":1}} sends 0 and starts the re-login, while
					// {"result":{"success":0}} sends 2 and only shows a toast.
					int seccess=jsonObj.getInt("success");
					if(seccess==1){
						handler.sendEmptyMessage(0);
					}else if(seccess==0){
						handler.sendEmptyMessage(2);
					}else {
						handler.sendEmptyMessage(1);
					}
				} else {
					Log.e("150120", "dddddd");
					handler.sendEmptyMessage(1);
					
				}
				
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
		
	//登录验证程序 
		public String GetLoginResult(String user,String pass){
			// Stays null unless a 200 reply with result.success is parsed; otherwise it holds that
			// value as a string, for example "1" or "0".
			String Result = null;

	    	String url = URl_Submit.Login_uri_M;
	    	HttpPost httpRequest = new HttpPost(url);
	    	List<NameValuePair> params = new ArrayList<NameValuePair>();
	    	
	    	params.add(new BasicNameValuePair("uid",user));
	    	params.add(new BasicNameValuePair("pwd",pass));
			// Installs a thread policy on this worker thread that logs disk reads, disk writes and
			// network access. It also installs a process-wide VM policy with log and death
			// penalties. Both policies stay in force after the method returns.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.penaltyLog().penaltyDeath().build());
			Log.e("150120", "家长端登录传参：uid="+user);
	    	try {
	    		//设置联网超时时间
                HttpParams httpParams = new BasicHttpParams();
                // Both timeouts are in milliseconds: at most 5 seconds to connect and 5 seconds
                // between received data.
                int socketTimeOut = 5000; // 设置等待数据超时时间5秒钟
                int sockteConnTimeOut = 5000;//设置连接超时时间5秒钟
                HttpConnectionParams.setConnectionTimeout(httpParams, sockteConnTimeOut);
                HttpConnectionParams.setSoTimeout(httpParams, socketTimeOut);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
	                        
	    		// 发出HTTP request
	    		httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
	    		HttpResponse httpResponse = httpClient.execute(httpRequest);
	    		if (httpResponse.getStatusLine().getStatusCode() == 200) {
	    			String strResult = EntityUtils.toString(httpResponse.getEntity());
	    			Log.e("VCService", "strResult:"+strResult);
	    			Log.e("150120", "家长端登录返回："+strResult);

	    			JSONObject jsonobj = new JSONObject(strResult);
	    			JSONObject jsonObj = jsonobj.getJSONObject("result");

		    		// Result is assigned before the account and child fields are read. So if a
		    		// later lookup throws, for example on a missing "childlist", the method still
		    		// returns "1", with ConstantsUtil partly updated.
		    		Result=jsonObj.getString("success"); 
	    			String MSG = jsonObj.getString("msg");
	    			Log.e("150120", "登录是否成功："+Result+", 返回信息："+MSG);
	    			if("1".equalsIgnoreCase(Result)){
	    				
	    				ConstantsUtil.User_ID = jsonObj.getString("parid");
	    				ConstantsUtil.User_Name = jsonObj.getString("parname");
	    				
	    				ConstantsUtil.Child_Count = jsonObj.getInt("childcount");
	    				ConstantsUtil.Child_List = jsonObj.getJSONArray("childlist");
	    				// Each successful login replaces the list with a new one, so children from
	    				// an earlier login do not remain.
	    				ConstantsUtil.Child_items = new ArrayList<HashMap<String,Object>>();
	    	          	if(ConstantsUtil.Child_List!=null&&ConstantsUtil.Child_List.length()>0){
	    	          		Log.e("1125", "list.length()長度"+ConstantsUtil.Child_List .length());
	    	          		for (int i = 0; i < ConstantsUtil.Child_List.length(); i++) {
	    	          			// Each child is parsed in its own try block, and its map is added
	    	          			// only after all eleven puts. A child missing any key is skipped.
	    	          			// For example, with 3 children where the second lacks "photopath",
	    	          			// 2 items remain.
	    	          			try {
	    			          		JSONObject jsonObject = ConstantsUtil.Child_List.getJSONObject(i);
	    			          		HashMap<String, Object> map = new HashMap<String, Object>();
	    			          		
	    			          		map.put("stuid",jsonObject.getString("stuid"));
	    			        		map.put("phone",jsonObject.getString("phone"));
	    			          		map.put("stuname", jsonObject.getString("stuname"));
	    			          		map.put("claid", jsonObject.getString("claid"));
	    			          		map.put("claname", jsonObject.getString("claname"));
	    			          		map.put("schid", jsonObject.getString("schid"));
	    			          		map.put("schname", jsonObject.getString("schname"));
	    			          		map.put("devcode", jsonObject.getString("devcode"));
	    			          		map.put("province", jsonObject.getString("province"));
	    			          		map.put("isonline", jsonObject.getString("isonline"));
	    			           		map.put("photopath", jsonObject.getString("photopath"));
	    			           		
	    			           		ConstantsUtil.Child_items.add(map);
	    						} catch (JSONException e) {
	    							e.printStackTrace();
	    						}
	    					}
	    	          		
	    	          		// The raw reply is saved only when the child list is non-empty; a
	    	          		// login with zero children updates ConstantsUtil but leaves the stored
	    	          		// result unchanged.
	    	          		CommonUtil.SetLogin_result(getApplicationContext(),strResult);//将反馈内容存入sharedPreferences
	    	          		
	    				}
	    				
	    			}
	    			
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
			return Result;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Starts analytics page tracking, which is paired with onPageEnd in onPause.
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
