/*
 * Shows the welcome screen and checks the server for a newer app version. It then either prompts
 * for an update or attempts automatic login with the credentials saved in the VcManagePhone
 * preferences. Worker threads do the network work and report back through sendMsg, which posts a
 * numeric code to AppHandler; the handler dismisses the progress dialog, shows toasts and picks
 * the next screen. The flow runs from onCreate to the update check, then code 6 or 7, then goTo,
 * then GetLoginResult and finally code 2, 3, 4 or 5. A successful login fills the shared
 * ConstantsUtil user and child fields, which the handler uses to route to child selection, student
 * guidance or the main screen.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CheckUpdate;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.ConstantsUtil;
import com.vc.managephone.util.DialogUtil;
import com.vc.managephone.util.DownloadService;
import com.vc.managephone.util.URl_Submit;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序启动动画界面
 */
@SuppressLint({ "DefaultLocale", "HandlerLeak" })
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AppstartActivity extends Activity {
	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor editor;
	private String Pass_Status;

	private String username;
	private String password;

	// 进度条显示
	private ProgressDialog pd = null;
	private int serverVersion = 0;

	// This is the default failure text. GetLoginResult overwrites it with the server's decoded msg
	// whenever the response JSON parses that far, and codes 3 and 5 show it.
	private String Msg = "网络验证失败";

	private Intent intent = null;

	/**
	 * 接收处理其他线程传递过来的消息。
	 */
	private Handler AppHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Code 2 is sent whenever GetLoginResult returns anything other than "0", "1" or "2".
			// That includes null after a network error, a non-200 status or a JSON failure, so
			// every such case is reported with the timeout toast.
			case 2:
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(getApplicationContext(), "连接超时，请检查您的网络", Toast.LENGTH_SHORT)
						.show();
				intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// Codes 3 (server result "2") and 5 (result "0") are handled alike: the server message
			// is shown and the user falls back to manual login.
			case 3:
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(getApplicationContext(), Msg, Toast.LENGTH_SHORT).show();
				intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 4:
				CommonUtil.Log("登陆成功");
				// The credentials are saved only after the server accepts them, so goTo can reuse
				// them on the next launch.
				mySharedPreferences = getSharedPreferences("VcManagePhone",
						Activity.MODE_PRIVATE);
				editor = mySharedPreferences.edit();
				editor.putString("Login_UserName", username);
				editor.putString("Pass_Word", password);
				editor.commit();
				CommonUtil.SetParid(getApplicationContext(),ConstantsUtil.User_ID);
				if (pd != null) {
					pd.dismiss();
				}
				// Child_Count comes from the server's childcount field, while Child_items is built
				// from childlist. The single-child branch reads index 0, so it relies on the two
				// agreeing.
				if (ConstantsUtil.Child_Count > 1) {
					// 拥有多个孩子，选择要绑定的孩子
					Intent intent = new Intent(getApplicationContext(),
							ChooseStudentActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if (ConstantsUtil.Child_Count == 1) {
					// 刚刚进入默认为第一个孩子
					ConstantsUtil.Child_Flag = 0;
					// With one child, that child becomes the current one: index 0 is stored as
					// Child_Flag and its stuid is saved as the student ID. An empty devcode then
					// leads to StudentGuidActivity, and any other value leads to MainActivity.
					ConstantsUtil.Child_ID = ConstantsUtil.Child_items.get(0).get("stuid").toString();
					CommonUtil.SetStudentID(getApplicationContext(), ConstantsUtil.Child_ID);
					// 保存孩子标志
					CommonUtil.SetChild_Flag(AppstartActivity.this, ConstantsUtil.Child_Flag);
					String str_devcode = ConstantsUtil.Child_items.get(0).get("devcode").toString();
					if (TextUtils.isEmpty(str_devcode)) {
						intent = new Intent(getApplicationContext(), StudentGuidActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						intent = new Intent(getApplicationContext(), MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					finish();
				} else {
					// 0个孩子，提示绑定学生
					intent = new Intent(getApplicationContext(),
							StudentGuidActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				break;
			case 5:
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(getApplicationContext(), Msg, Toast.LENGTH_SHORT).show();
				intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			// Code 6 means the server version is not newer, or its string failed to parse and left
			// serverVersion at 0.
			case 6:
				goTo();
				break;
			// Code 7 shows a custom update dialog. Whichever button is pressed, goTo still runs,
			// so the login flow continues while any download proceeds in DownloadService.
			case 7:
				// 提示系统更新

				final AlertDialog dlg = new AlertDialog.Builder(
						AppstartActivity.this).create();
				dlg.show();
				Window window = dlg.getWindow();

				// 加载自定义布局
				window.setContentView(R.layout.yxt_setup_dialog);
				// 大标题
				TextView title = (TextView) window
						.findViewById(R.id.texttitle);
				// 内容
				TextView content = (TextView) window
						.findViewById(R.id.textcontent);
				// 确定
				final Button ok = (Button) window
						.findViewById(R.id.confirmcall);
				// 取消
				final Button cancel = (Button) window
						.findViewById(R.id.cancellcall);

				title.setText("软件升级提示");
				content.setText("发现新版本,建议立即更新使用。");

				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						boolean netflag = DialogUtil
								.isNetworkAvailable(getApplicationContext());

						// The download is skipped when the device is offline or when
						// DownloadService.threadcache already holds this URL. Only the offline
						// case shows a toast.
						if ((!netflag)
								| (DownloadService.threadcache
										.containsKey("http://updates.example/client/app_parent.apk"))) {
							if (!netflag) {
								CommonUtil.Toast_SHORT(
										getApplicationContext(),
										"网络异常，请检查你的网络");
							}
						} else {
							Intent intent = new Intent(AppstartActivity.this,
									DownloadService.class);
							intent.putExtra("url",
									"http://updates.example/client/app_parent.apk");
							startService(intent);
						}
						goTo();
						dlg.dismiss();
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
						goTo();
					}
				});
				break;
			// Only codes outside 2 to 7 land here, and sendMsg in this class sends none of those.
			default:
				pd.dismiss();
				intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				Toast.makeText(getApplicationContext(), "网络验证失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);

		MobclickAgent.setDebugMode(false);

		// The update check and the rest of the flow run only with a network connection. Without
		// one, the user gets a toast and goes straight to LoginActivity.
		if (DialogUtil.isNetworkAvailable(getApplicationContext())) {
			new Thread() {
				@Override
				public void run() {
					String[] Result = CheckUpdate.CheckUp();
					// An empty result returns without sending a code, so neither goTo nor the
					// update dialog runs and the welcome screen stays up.
					if (Result.length <= 0)
						return;
					String VerCode = Result[0];
					try {
						serverVersion = Integer.parseInt(VerCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// For example, a localVersion of 3 and a server string of "5" give a
					// serverVersion of 5, so code 7 prompts an update. A server string of "3", or
					// one that fails to parse, gives code 6.
					if (MyApp.localVersion < serverVersion) {
						sendMsg(7);
					} else {
						sendMsg(6);
					}
				}
			}.start();
		} else {
			// 提示检查网络连接，然后进入登陆界面
			CommonUtil.Toast_SHORT(this, "请检查网络连接");
			intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
		}

	}

	// Auto-login runs only when Pass_Status is "1"; any other stored value, including the empty
	// default, sends the user to LoginActivity. The progress dialog is shown here on the main
	// thread before the login thread starts, and AppHandler dismisses it later.
	protected void goTo() {
		SharedPreferences mySharedPreferences = getSharedPreferences("VcManagePhone",
				Activity.MODE_PRIVATE);
		Pass_Status = mySharedPreferences.getString("Pass_Status", "");
		if ("1".equals(Pass_Status)) {
			username = mySharedPreferences.getString("Login_UserName", "");
			password = mySharedPreferences.getString("Pass_Word", "");
			pd = ProgressDialog.show(this, "自动登录", "正在验证登录…");
			pd.setCancelable(true);
			new Thread() {
				@Override
				public void run() {
					String Str = GetLoginResult(username, password);
					// Maps the server's success string to a handler code: "1" gives 4, "0" gives
					// 5, "2" gives 3, and anything else, including null, gives 2.
					if ("1".equalsIgnoreCase(Str)) {
						sendMsg(4);
					} else if ("0".equalsIgnoreCase(Str)) {
						sendMsg(5);
					} else if ("2".equalsIgnoreCase(Str)) {
						sendMsg(3);
					} else {
						sendMsg(2);
					}
				}
			}.start();
		} else {
			intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
		}

	}

	// 返回键响应
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// pd stays null until goTo starts auto-login, hence the check before closing it.
			if (pd != null) {
				pd.dismiss();
				pd.cancel();
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// Builds a message whose what field carries the code and queues it on AppHandler, the route by
	// which the worker threads reach the UI.
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		AppHandler.sendMessage(msg);
	}

	// Posts uid and pwd as a UTF-8 form to URl_Submit.Login_uri_M and returns the result.success
	// string. It returns null when the request fails, the status is not 200 or the JSON lacks
	// result or success. On success it also fills ConstantsUtil's user and child fields. It blocks
	// on the network, so it is called from a worker thread.
	public String GetLoginResult(String user, String pass) {
		String Result = null;
		HttpPost httpRequest = new HttpPost(
				URl_Submit.Login_uri_M);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", user));
		params.add(new BasicNameValuePair("pwd", pass));
		try {
			// The thread policy only logs disk and network use on this thread. The VM policy
			// applies to the whole process and uses penaltyDeath, so a VM-policy violation ends
			// the process.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode
					.setVmPolicy(new StrictMode.VmPolicy.Builder()
							.penaltyLog().penaltyDeath().build());

			// 设置链接超时
			HttpParams para = new BasicHttpParams();
			// Both the connect wait and the read wait are limited to 5000 ms. Exceeding either
			// throws one of the timeout exceptions caught below, which leaves Result null.
			HttpConnectionParams.setConnectionTimeout(para, 5000);
			HttpConnectionParams.setSoTimeout(para, 5000);
			DefaultHttpClient httpClient = new DefaultHttpClient(para);
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.e("VCService", "strResult:" + strResult);
				JSONObject jsonObj;
				try {
					JSONObject json = new JSONObject(strResult);
					jsonObj = json.getJSONObject("result");
					Result = jsonObj.getString("success");
					// Msg is set before the success check, so a rejection's reason reaches the
					// handler for codes 3 and 5.
					Msg = URLDecoder.decode(jsonObj.getString("msg"));
					Log.e("VCService", "是否成功：" + Result + ", 返回信息："
							+ Msg);

					if ("1".equalsIgnoreCase(Result)) {
						ConstantsUtil.User_ID = jsonObj.getString("parid");
						ConstantsUtil.User_Name = jsonObj.getString("parname");
						ConstantsUtil.Child_Count = jsonObj.getInt("childcount");
						ConstantsUtil.Child_List = jsonObj
								.getJSONArray("childlist");
						// A fresh list replaces the old one rather than clearing it. Screens
						// holding the previous reference, such as AppHisdetailsActivity, therefore
						// have to read ConstantsUtil.Child_items again.
						ConstantsUtil.Child_items = new ArrayList<HashMap<String, Object>>();
						if (ConstantsUtil.Child_List != null
								&& ConstantsUtil.Child_List.length() > 0) {
							Log.e("1125", "list.length()長度"
									+ ConstantsUtil.Child_List.length());
							for (int i = 0; i < ConstantsUtil.Child_List
									.length(); i++) {
								// A child entry missing any of the listed keys is skipped with a
								// logged exception while the others are still added, so
								// Child_items can end up shorter than childcount.
								try {//list.length()表示有多少個孩子
									JSONObject child = ConstantsUtil.Child_List
											.getJSONObject(i);
									HashMap<String, Object> hm = new HashMap<String, Object>();
									hm.put("stuid", child.getString("stuid"));
									hm.put("phone", child.getString("phone"));
									hm.put("stuname",
											child.getString("stuname"));
									hm.put("claid", child.getString("claid"));
									hm.put("claname",
											child.getString("claname"));
									hm.put("schid", child.getString("schid"));
									hm.put("schname",
											child.getString("schname"));
									hm.put("devcode",
											child.getString("devcode"));
									hm.put("province",
											child.getString("province"));
									hm.put("isonline",
											child.getString("isonline"));
									hm.put("photopath",
											child.getString("photopath"));
									ConstantsUtil.Child_items.add(hm);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// The raw response is stored only when success is "1" and childlist is
							// non-empty. A success with no children still returns "1", through the
							// final return, without storing it.
							CommonUtil.SetLogin_result(getApplicationContext(),
									strResult);
							return Result;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// These calls do Umeng page and session tracking, paired with the onPageEnd and onPause
		// calls in onPause.
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}
}
