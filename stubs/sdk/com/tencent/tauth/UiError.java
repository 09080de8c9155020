/*
 * Stand-in for the Tencent QQ SDK's UiError (no registry serves the SDK). QQShareUtil reads
 * errorMessage; the stand-in QQShare never fails, so nothing here makes one.
 */
package com.tencent.tauth;

public class UiError {
	/**
	 * Only errorMessage is here; the QQ SDK's UiError also carries errorCode and errorDetail.
	 */
	public String errorMessage;
}
