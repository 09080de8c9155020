/*
 * Shows the signed-in account's details on one screen. onCreate finds the views in init() and
 * reads the Login_Name extra. It then opens the "VcManagePhone" preferences and calls SetText,
 * which fills the name, phone, device and state fields. The phone and device fields come from the
 * ConstantsUtil.Child_items entry selected by CommonUtil.getChild_Flag, and the state field from
 * MainActivity.State. onResume and onPause report page time to the analytics library.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.ConstantsUtil;

@SuppressLint("HandlerLeak") 
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AccountActivity extends Activity{
	
	private Intent intent = null;// 界面传值
	private ImageButton image_back = null;//返回按钮
	private TextView name_Tv = null;//用户名字
	private TextView phone_Tv = null;//手机号码
	private TextView devices_Tv = null;//设备编号
	private TextView State_Tv = null;//设备状态
	private SharedPreferences mySharedPreferences;
	private String Login_Name = null;//登录的用户名字
	private String user_phone = null;//登录的用户手机号码
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account);
		init();
		intent = getIntent();
		// getExtras() returns null when the intent carries no extras, so this screen must be
		// opened with a Login_Name extra.
		Login_Name = intent.getExtras().getString("Login_Name");
		Log.e("VCService", Login_Name);
		mySharedPreferences = getSharedPreferences(
				"VcManagePhone", MODE_PRIVATE);
		// SetText uses both the views and mySharedPreferences, so it has to run after init() and
		// the assignment above.
		SetText();
		
		image_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 设置账号信息
	 */
	private void SetText(){
		// An empty string is shown when no Login_UserName is stored.
		user_phone = mySharedPreferences.getString("Login_UserName", "");
		name_Tv.setText(user_phone);
		// Any failure while looking up the selected child entry or its phone and devcode values is
		// caught, which blanks both fields and shows a re-login toast.
		try{
			phone_Tv.setText(ConstantsUtil.Child_items.get(CommonUtil.getChild_Flag(AccountActivity.this)).get("phone").toString());
			devices_Tv.setText(ConstantsUtil.Child_items.get(CommonUtil.getChild_Flag(AccountActivity.this)).get("devcode").toString());
		}catch(Exception e){
			phone_Tv.setText("");
			devices_Tv.setText("");
			CommonUtil.Toast_SHORT(getApplicationContext(), "数据有误，请重新登录");
			e.printStackTrace();
		}
		// State codes are "0" offline, "1" online and unlocked, "2" online and locked; any other
		// value, including null, shows the not-yet-obtained text.
		if("0".equalsIgnoreCase(MainActivity.State)){
			State_Tv.setText("离线");
		}else if("1".equalsIgnoreCase(MainActivity.State)){
			State_Tv.setText("在线未锁屏");
		}else if("2".equalsIgnoreCase(MainActivity.State)){
			State_Tv.setText("在线已锁屏");
		}else{
			State_Tv.setText("暂未获得");
		}
	}
	
	private void init(){
		image_back = (ImageButton) findViewById(R.id.back_imageButton);
		name_Tv = (TextView) findViewById(R.id.name_tv);
		phone_Tv = (TextView) findViewById(R.id.phone_tv);
		devices_Tv = (TextView) findViewById(R.id.devices_tv);
		State_Tv = (TextView) findViewById(R.id.staic_tv);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		/*** 统计界面----时长--情况 ***/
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
