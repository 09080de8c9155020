/*
 * Shows a guide screen whose done button and back button act the same way. Each writes "0" to
 * "Pass_Status" in the "VcManagePhone" preferences and then closes the screen. SettingActivityYXT
 * reads that same key, so leaving this guide turns the settings switch off the next time that
 * screen is created.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;

@SuppressLint("HandlerLeak")
public class StudentGuidActivity extends Activity {
	/**
	 * Set in onCreate from R.id.btn_finished.
	 */
	private ImageButton finish_Btn = null;
	private ImageButton back_imageButton = null;
	private Editor editor;
	/**
	 * Opened again on each click, not in onCreate.
	 */
	private SharedPreferences mySharedPreferences;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rrt_activity_guid);
		finish_Btn = (ImageButton) findViewById(R.id.btn_finished);
		back_imageButton = (ImageButton) findViewById(R.id.back_imageButton);
		finish_Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 对子手机引导界面实现快速返回
				//获取设置时存储数据的偏好文件
				mySharedPreferences = getSharedPreferences("VcManagePhone", MODE_PRIVATE);
				//获取一个存储数据的结构
				editor = mySharedPreferences.edit();
				//通过编辑器 存储在一个xml文件中
				editor.putString("Pass_Status", "0");
				// commit() writes synchronously, so the value is stored before finish() runs.
				editor.commit();
				finish();
			}
		});
		back_imageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 对子手机引导界面实现快速返回
				//获取设置时存储数据的偏好文件
				mySharedPreferences = getSharedPreferences("VcManagePhone", MODE_PRIVATE);
				//获取一个存储数据的结构
				editor = mySharedPreferences.edit();
				// Same reset to "0" as the done button.
				editor.putString("Pass_Status", "0");
				editor.commit();
				// Closes this guide screen.
				finish();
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

}
