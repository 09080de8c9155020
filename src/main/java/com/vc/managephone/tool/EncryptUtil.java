/*
 * Hashes text with MD5 over its UTF-8 bytes and returns 32 lowercase hex digits.
 */
package com.vc.managephone.tool;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * 加密工具类：密码、校验码的摘要
 *  */
public class EncryptUtil {
	/* UTF-8 文本的 MD5，小写十六进制
	 * */
	public static String pwdHash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps a negative byte into 0 to 255, so byte -1 prints as ff
				// and byte 10 prints as 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
