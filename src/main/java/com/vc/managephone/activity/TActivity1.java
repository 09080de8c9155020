/*
 * Shows two image buttons under a title. The title comes from the "TopText" extra when the
 * launching intent has extras. TActivity2 passes "重新绑定" and TActivity3 passes "学生手机体验". Both
 * buttons start TActivity2 in the same way. The back key closes the screen.
 */
package com.vc.managephone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;

/**
 * 鉴权方式
 */
public class TActivity1 extends Activity {
	/**
	 * Holds the launching intent; the click handlers build their own local intents.
	 */
	private Intent intent;
	private ImageButton criterionBtn = null;
	private ImageButton enhance_Btn = null;
	private TextView topTextview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.t1);
		init();
		intent = getIntent();
		Bundle b = intent.getExtras();
		// With no extras, the layout's own title text stays. A bundle without "TopText" sets the
		// title to null.
		if (b != null) {
			topTextview.setText(b.getString("TopText"));
		}
		criterionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a fresh intent with no extras and no flags.
				Intent intent = new Intent(
						getApplicationContext(), TActivity2.class);
				startActivity(intent);
			}
		});
		enhance_Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same target as the other button, again with no extras.
				Intent intent = new Intent(
						getApplicationContext(), TActivity2.class);
				startActivity(intent);
			}
		});
	}

	// 初始化控件
	private void init() {
		criterionBtn = (ImageButton) findViewById(R.id.Button_criterion);
		enhance_Btn = (ImageButton) findViewById(R.id.Button_enhance);
		// Must be found before onCreate sets the title.
		topTextview=(TextView) findViewById(R.id.textTool);
	}


	/* 按键退出 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key by finishing at once. Every other key goes to the default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
