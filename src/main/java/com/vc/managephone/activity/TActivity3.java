/*
 * Offers two choices. The order button starts TActivity2 directly. The trial button starts
 * TActivity1 with the title "学生手机体验", and from there both of TActivity1's buttons also lead to
 * TActivity2. Buttons are bound in init() before listeners are attached, and the back key finishes
 * this screen.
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

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;

/**
 * 选择体验/定购
 */
public class TActivity3 extends Activity {
	private ImageButton Button_Dinggou = null;
	private ImageButton Button_Tiyan = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.t3);
		// The buttons stay null until this call.
		init();
		Button_Dinggou.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						getApplicationContext(), TActivity2.class);
				// Skips TActivity1 and goes straight to TActivity2.
				startActivity(intent);
			}
		});
		Button_Tiyan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						getApplicationContext(), TActivity1.class);
				Bundle bundle = new Bundle();
				// TActivity1 shows this value as its title.
				bundle.putString("TopText", "学生手机体验");
				intent.putExtras(bundle);
				startActivity(intent);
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

	private void init() {
		Button_Dinggou = (ImageButton) findViewById(R.id.Button_Dinggou);
		Button_Tiyan = (ImageButton) findViewById(R.id.Button_Tiyan);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes and consumes the back key. All other keys fall through to the default handler.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
