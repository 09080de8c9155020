/*
 * Shows two buttons. The change button starts TActivity1 with "TopText" set to "重新绑定". The confirm
 * button and the back key only finish this screen. TActivity1's buttons lead back here, so each
 * round adds new instances to the activity stack.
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

public class TActivity2 extends Activity {
	/**
	 * Looked up in init() from R.id.Button_change.
	 */
	private ImageButton Button_change = null;
	private ImageButton Button_sure = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.t2);
		// Must run before the listeners are attached, because the buttons are null until then.
		init();
		Button_change.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						getApplicationContext(), TActivity1.class);
				Bundle bundle = new Bundle();
				bundle.putString("TopText", "重新绑定");
				intent.putExtras(bundle);
				// No intent flags are set, so the new instance goes on top of this one.
				startActivity(intent);
			}
		});
		Button_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the default back handling after finish().
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		// Both IDs must exist in layout t2, or the later setOnClickListener calls throw.
		Button_change = (ImageButton) findViewById(R.id.Button_change);
		Button_sure = (ImageButton) findViewById(R.id.Button_sure);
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
