/*
 * True when str has at least one character in U+4E00..U+9FA5; null gives false.
 */
package com.vc.managephone.util;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringHelper {

	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	/**
	 * 是否含有中文字符
	 */
	public static boolean isContainChinese(String str) {
		return str != null && CHINESE.matcher(str).find();
	}
}
