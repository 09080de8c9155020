/*
 * Checks that a string is an 11-digit mainland mobile number beginning 13, 14, 15 or 18.
 */
package com.vc.managephone.tool;

import android.annotation.SuppressLint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 登录验证工具类
 * 主要是验证手机号的正确性
 *  */
@SuppressLint("SimpleDateFormat")
public class CheckUtil {
	/*手机号验证没有+86 没有-
	 * */
	public static Boolean CheckNum(String Num){
		// For example, "13812345678" matches, while "+8613812345678" or "16812345678" do not.
		Pattern p = Pattern.compile("^(1(3|4|5|8))\\d{9}$");
		Matcher m = p.matcher(Num);
		return m.matches();
	} 
}
