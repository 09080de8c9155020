/*
 * Posts a URL-encoded form with HttpURLConnection and returns the whole response body as bytes. It
 * returns null when the status is not 200, and network errors propagate to the caller.
 */
package com.vc.managephone.tool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单方式POST提交数据
 */
public class SocketHttpRequester {

	/**
	 * 提交表单，返回服务器应答的内容
	 * 
	 * @param path 请求地址
	 * @param params 表单参数
	 * @param encoding 参数编码
	 * @return 应答内容；状态码不是200时返回null
	 * @throws Exception 网络出错时抛出
	 */
	public static byte[] post(String path, Map<String, String> params, String encoding) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Builds key=value pairs joined by &, encoding only the values; for example, {a:
				// "x y", b: null} gives a=x+y&b=, with pair order following the map.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(entry.getKey()).append('=');
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), encoding));
				}
			}
		}
		byte[] data = sb.toString().getBytes(encoding);

		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		try {
			// Connecting and reading each wait at most 5 s; a timeout throws out of post.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.flush();
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads in 1 KB chunks until the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return bos.toByteArray();
		} finally {
			// Runs on every exit path, including the null return and exceptions.
			conn.disconnect();
		}
	}
}
