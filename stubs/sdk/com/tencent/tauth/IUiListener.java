/*
 * Stand-in for the Tencent QQ SDK's IUiListener (no registry serves the SDK), as QQShareUtil
 * implements it.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
