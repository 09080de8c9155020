/*
 * Stand-in for the Sina Weibo SDK's Utility (no registry serves the SDK). Written from
 * SinaWeiBoShareUtil's call generateGUID(): a new random id each call.
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
