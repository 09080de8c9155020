/*
 * Gives subclasses one shared waiting dialog. createLoadingDialog builds a dialog that cannot be
 * cancelled, showing a spinning image and a message, and cancelDialog dismisses it. The field
 * holds at most one dialog, so building a new one first closes the previous one.
 */
package com.vc.managephone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vc.managephone.R;

/**
 * 界面基类：提交请求时的等待对话框
 */
public class BaseActivity extends Activity {

	private Dialog loadingDialog;// 等待对话框

	/**
	 * 生成等待对话框（转动的图片和提示文字），由调用者show()
	 */
	public Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.yxt_loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		// 图片转动
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		img.startAnimation(animation);
		tipTextView.setText(msg);

		// Closes any dialog still held here, so a second call never leaves an earlier dialog on
		// screen without a reference to it.
		cancelDialog();
		loadingDialog = new Dialog(context, R.style.loading_dialog);
		// The back key does not close it; callers close it through cancelDialog.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}

	/**
	 * 关闭等待对话框，没有显示时不做任何事
	 */
	public void cancelDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a later call finds nothing to dismiss.
		loadingDialog = null;
	}
}
