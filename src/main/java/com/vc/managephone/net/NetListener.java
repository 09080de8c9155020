/*
 * Callback base for NetRequest. It shows an optional progress dialog when a request starts and
 * closes it when the request ends. It then receives one outcome hook: onHttpOk must be
 * implemented, and the failure hooks default to doing nothing.
 */
package com.vc.managephone.net;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络请求结果回调（在主线程调用）
 */
public abstract class NetListener {
	private Context context;
	private String title;// 提示框标题
	private String message;// 提示框内容，为空时不显示提示框
	private ProgressDialog pd;

	public NetListener(Context context, String title, String message) {
		this.context = context;
		this.title = title;
		this.message = message;
	}

	/** 请求开始：有提示内容时显示提示框 **/
	void onStart() {
		// A null or empty message leaves pd null, so no dialog appears and onFinish does nothing.
		if (message != null && !"".equals(message)) {
			pd = ProgressDialog.show(context, title, message);
		}
	}

	/** 请求结束：关闭提示框 **/
	void onFinish() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/** 返回200，result为返回的字符串 **/
	public abstract void onHttpOk(String result);

	/** 没有网络连接 **/
	public void onNetCut() {
	}

	/** 请求出错（连接失败等） **/
	public void onHttpError() {
	}

	/** 返回码不是200 **/
	public void onHttpFail(int statusCode) {
	}

	/** 请求超时 **/
	public void onTimeout() {
	}
}
