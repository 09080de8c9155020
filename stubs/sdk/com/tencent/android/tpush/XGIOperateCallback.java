/*
 * Stand-in for the Tencent XG push SDK's operation callback (no registry serves the SDK), as
 * MainActivity implements it.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
