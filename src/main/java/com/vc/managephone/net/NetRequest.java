/*
 * Sends one form POST per execute call on a new background thread and reports the outcome to a
 * NetListener on the main thread. execute checks connectivity first and then calls onStart. It
 * builds the request from the stored params with 15 s timeouts and turns the response or exception
 * into one callback. Every result goes through post, which runs onFinish before the callback, so
 * the dialog is already gone when the result arrives.
 */
package com.vc.managephone.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vc.managephone.activity.NetMethod;

import java.io.InterruptedIOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求：在子线程中以表单方式POST参数，结果在主线程通过NetListener返回
 */
public class NetRequest {
	private static final int TIMEOUT = 15000;// 超时时间（毫秒）

	private Context context;
	private String url;
	private List<BasicNameValuePair> params;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread execute was
	 * called from.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private NetRequest(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public static NetRequest getInstance(Context context, String url) {
		return new NetRequest(context, url);
	}

	public void setParams(List<BasicNameValuePair> params) {
		this.params = params;
	}

	public void execute(final NetListener listener) {
		// When offline, onNetCut runs at once on the calling thread, with no onStart, no onFinish
		// and no thread.
		if (!NetMethod.Networkislable(context)) {
			listener.onNetCut();
			return;
		}
		listener.onStart();
		new Thread() {
			@Override
			public void run() {
				// Timeouts surface as InterruptedIOException, which the first catch turns into
				// onTimeout. That catch must stay before the general one, which would otherwise
				// report timeouts as onHttpError.
				try {
					HttpPost httpRequest = new HttpPost(url);
					// Without params the POST is sent with no body.
					if (params != null) {
						httpRequest.setEntity(new UrlEncodedFormEntity(params,
								HTTP.UTF_8));
					}
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParams = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					final int statusCode = httpResponse.getStatusLine()
							.getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						final String result = EntityUtils.toString(
								httpResponse.getEntity(), HTTP.UTF_8);
						post(listener, new Runnable() {
							public void run() {
								listener.onHttpOk(result);
							}
						});
					} else {
						post(listener, new Runnable() {
							public void run() {
								listener.onHttpFail(statusCode);
							}
						});
					}
				} catch (InterruptedIOException e) {
					// 连接或读取超时
					post(listener, new Runnable() {
						public void run() {
							listener.onTimeout();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					post(listener, new Runnable() {
						public void run() {
							listener.onHttpError();
						}
					});
				}
			}
		}.start();
	}

	/** 回到主线程：先关闭提示框，再回调结果 **/
	private void post(final NetListener listener, final Runnable outcome) {
		handler.post(new Runnable() {
			public void run() {
				listener.onFinish();
				outcome.run();
			}
		});
	}
}
