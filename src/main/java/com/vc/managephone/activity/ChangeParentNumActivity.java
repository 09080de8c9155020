/*
 * Guards the parent-number change screen behind the local password. onCreate binds the views and
 * reads the stored password hash from the "VcManagePhone" preferences. It then wires the confirm
 * area to compare that hash with the hash of the typed text. A match opens
 * ConfirmChangeParentNumActivity and closes this screen; a mismatch flags the field and clears it.
 */
package com.vc.managephone.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vc.managephone.R;
import com.vc.managephone.tool.EncryptUtil;

public class ChangeParentNumActivity extends Activity {
	private ImageButton backBtn;
	private RelativeLayout confirmLayout;
	private EditText curPwdEt;

	private SharedPreferences sp;
	/**
	 * Filled once in onCreate, so a hash stored after this screen opens is not seen until the
	 * screen is recreated.
	 */
	private String curSpPwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_parent_num);

		// Must run before the listeners below are attached, since it assigns the view fields they
		// use.
		init();
		sp = getSharedPreferences("VcManagePhone", MODE_PRIVATE);
		curSpPwd = sp.getString("Pass_Word", "");// 本地密码hash值
		confirmLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputPwd = curPwdEt.getText().toString();
				// Compared as hashes, so the stored value must come from the same pwdHash
				// function.
				String inputPwdCode=EncryptUtil.pwdHash(inputPwd);
				if (curSpPwd.equals(inputPwdCode)) {
					Intent intent = new Intent(ChangeParentNumActivity.this,
							ConfirmChangeParentNumActivity.class);
					startActivity(intent);
					// finish() drops this screen from the back stack, so Back from the next screen
					// does not return to the password prompt.
					finish();
				} else {// 本地密码hash值与输入密码hash值不同时，提示密码错误
					curPwdEt.setError("密码错误，请重新输入");
					curPwdEt.setText("");
				}
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void init() {
		curPwdEt = (EditText) findViewById(R.id.curPwdEt);
		confirmLayout = (RelativeLayout) findViewById(R.id.confirm_layout);
		backBtn = (ImageButton) findViewById(R.id.back_imageButton);
		//获取输入焦点
		curPwdEt.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true) and closes the screen; every other key goes to the
		// default handling.
		boolean rs = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			finish();
			break;
		}
		default:
			rs = super.onKeyDown(keyCode, event);
		}
		return rs;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x00:
				Toast.makeText(ChangeParentNumActivity.this, "密码错误，请重新输入",
						Toast.LENGTH_SHORT).show();
				curPwdEt.setText("");
				return;
			}
		}
	};
}
