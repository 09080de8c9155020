/*
 * Signs a parent in and routes them onward. The login button validates the fields, hashes the
 * password and runs GetLoginResult on a worker thread. That method posts the form, stores the
 * parent and child details in ConstantsUtil on success, and returns the server's success value.
 * The thread maps that value to a message for handler. On success, handler saves the user, the
 * hash and the auto-login flag, then opens the child chooser, the student guide or the main
 * screen, depending on how many children came back and whether the only child has a device code.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.tool.EncryptUtil;
import com.vc.managephone.util.ConstantsUtil;
import com.vc.managephone.util.URl_Submit;

import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 登录界面
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity {
	private EditText name_Et;// 手机号
	private EditText pass_Et;// 密码
	private CheckBox remember_Cb;// 自动登录
	private Button login_Btn;// 登录
	private Button cannel_Btn;// 取消
	private ImageView free_Iv;// 免费注册
	private TextView find_Tv;// 忘记密码

	private String username;
	private String password;// 密码hash值
	/**
	 * Set by GetLoginResult to the server's decoded msg, and shown for case 2.
	 */
	private String Msg = "网络验证失败";
	private ProgressDialog pd = null;
	private Intent intent = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// pd is null if no login has started; any message ends the progress dialog.
			if (pd != null) {
				pd.dismiss();
			}
			switch (msg.what) {
			case 1:// 登录成功
				CommonUtil.Log("登陆成功");
				SharedPreferences mySharedPreferences = getSharedPreferences("VcManagePhone",
						Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("Login_UserName", username);
				editor.putString("Pass_Word", password);
				// "1" records that auto-login was ticked.
				editor.putString("Pass_Status", remember_Cb.isChecked() ? "1" : "0");
				editor.commit();
				// Saves the parent id that GetLoginResult stored from the reply.
				CommonUtil.SetParid(getApplicationContext(), ConstantsUtil.User_ID);
				// Child_Count comes from childcount, while Child_items is built from childlist.
				// The single-child branch reads item 0, so it relies on the list having at least
				// one entry.
				if (ConstantsUtil.Child_Count > 1) {
					// 拥有多个孩子，选择要绑定的孩子
					intent = new Intent(getApplicationContext(), ChooseStudentActivity.class);
				} else if (ConstantsUtil.Child_Count == 1) {
					// 默认为第一个孩子
					ConstantsUtil.Child_Flag = 0;
					ConstantsUtil.Child_ID = ConstantsUtil.Child_items.get(0).get("stuid").toString();
					CommonUtil.SetStudentID(getApplicationContext(), ConstantsUtil.Child_ID);
					CommonUtil.SetChild_Flag(LoginActivity.this, ConstantsUtil.Child_Flag);
					String str_devcode = ConstantsUtil.Child_items.get(0).get("devcode").toString();
					// An empty devcode means no device is bound yet, so the student guide opens
					// instead of the main screen.
					if (TextUtils.isEmpty(str_devcode)) {
						intent = new Intent(getApplicationContext(), StudentGuidActivity.class);
					} else {
						intent = new Intent(getApplicationContext(), MainActivity.class);
					}
				} else {
					// 0个孩子，提示绑定学生
					intent = new Intent(getApplicationContext(), StudentGuidActivity.class);
				}
				// CLEAR_TOP removes the activities above an existing instance of the target, if
				// one exists.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case 2:// 帐号或密码错误
				Toast.makeText(getApplicationContext(), Msg, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "连接超时，请检查您的网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(getApplicationContext(), "网络验证失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		init();

		login_Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the number is trimmed; the password is hashed exactly as typed.
				username = name_Et.getText().toString().trim();
				String pass = pass_Et.getText().toString();
				if ("".equals(username)) {
					name_Et.setError("手机号不能为空！");
					name_Et.requestFocus();
				} else if ("".equals(pass)) {
					pass_Et.setError("密码不能为空！");
					pass_Et.requestFocus();
				} else if (!NetMethod.Networkislable(getApplicationContext())) {
					CommonUtil.Toast_SHORT(LoginActivity.this, "请检查网络连接");
				} else {
					// Only the hash is sent and saved, never the typed text.
					password = EncryptUtil.pwdHash(pass);
					pd = ProgressDialog.show(LoginActivity.this, "登录", "正在验证登录…");
					// Cancelling only hides the dialog; the worker thread keeps running and its
					// message still reaches handler.
					pd.setCancelable(true);
					new Thread() {
						@Override
						public void run() {
							String result = GetLoginResult(username, password);
							// "1" means success, and "0" or "2" means wrong credentials. Null or
							// any other value means failure. "" sends nothing, because
							// GetLoginResult already sent the timeout message.
							if ("1".equalsIgnoreCase(result)) {
								sendMsg(1);
							} else if ("0".equalsIgnoreCase(result) || "2".equalsIgnoreCase(result)) {
								sendMsg(2);
							} else if (!"".equals(result)) {// ""：超时已提示
								sendMsg(4);
							}
						}
					}.start();
				}
			}
		});

		cannel_Btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 免费注册
		free_Iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});

		// 忘记密码
		find_Tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(LoginActivity.this, ForgetpwdActivity.class);
				startActivity(intent);
			}
		});
	}

	private void init() {
		name_Et = (EditText) findViewById(R.id.name_editText);
		pass_Et = (EditText) findViewById(R.id.password_editText);
		remember_Cb = (CheckBox) findViewById(R.id.Remember_checkBox1);
		login_Btn = (Button) findViewById(R.id.LongButton);
		cannel_Btn = (Button) findViewById(R.id.CannelButton);
		free_Iv = (ImageView) findViewById(R.id.freeImage);
		find_Tv = (TextView) findViewById(R.id.findtextid);
	}

	/**
	 * Can be called from any thread; handler runs on the main thread, where it was created.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * 登录验证，成功时保存家长和孩子信息
	 */
	public String GetLoginResult(String user, String pass) {
		// Stays null when the status is not 200, which the caller reports as a failed check.
		String Result = null;
		HttpPost httpRequest = new HttpPost(URl_Submit.Login_uri_M);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", user));
		params.add(new BasicNameValuePair("pwd", pass));
		Log.e("150120", "家长端登录传参：uid=" + user);
		try {
			// 设置链接超时
			HttpParams para = new BasicHttpParams();
			// Allows five seconds to connect and five seconds to wait for data; going over either
			// limit lands in the timeout catches below.
			HttpConnectionParams.setConnectionTimeout(para, 5000);
			HttpConnectionParams.setSoTimeout(para, 5000);
			DefaultHttpClient httpClient = new DefaultHttpClient(para);
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.e("150120", "家长端登录返回：" + strResult);
				JSONObject jsonObj = new JSONObject(strResult).getJSONObject("result");
				// getString throws if success or msg is missing, and the general catch turns that
				// into a null result.
				Result = jsonObj.getString("success");
				Msg = URLDecoder.decode(jsonObj.getString("msg"), "UTF-8");
				if ("1".equalsIgnoreCase(Result)) {
					// These static fields are filled before "1" is returned, so handler can read
					// them when it routes.
					ConstantsUtil.User_ID = jsonObj.getString("parid");
					ConstantsUtil.User_Name = jsonObj.getString("parname");
					ConstantsUtil.Child_Count = jsonObj.getInt("childcount");
					ConstantsUtil.Child_List = jsonObj.getJSONArray("childlist");
					ConstantsUtil.Child_items = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < ConstantsUtil.Child_List.length(); i++) {
						JSONObject oj = ConstantsUtil.Child_List.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("stuid", oj.getString("stuid"));// 学生id
						map.put("phone", oj.getString("phone"));// 学生手机
						map.put("stuname", oj.getString("stuname"));// 学生姓名
						map.put("claid", oj.getString("claid"));// 班级id
						map.put("claname", oj.getString("claname"));// 班级名称
						map.put("schid", oj.getString("schid"));// 学校id
						map.put("schname", oj.getString("schname"));// 学校名称
						map.put("devcode", oj.getString("devcode"));// 绑定的硬件设备
						map.put("province", oj.getString("province"));// 所在省份
						map.put("isonline", oj.getString("isonline"));// 状态 1在线未锁屏 2在线已锁屏 其他离线
						map.put("photopath", oj.getString("photopath"));// 头像路径
						ConstantsUtil.Child_items.add(map);
					}
					// The raw reply is saved only when at least one child came back.
					if (ConstantsUtil.Child_List.length() > 0) {
						CommonUtil.SetLogin_result(getApplicationContext(), strResult);
					}
				}
			}
		} catch (ConnectTimeoutException e) {
			// Both timeouts send message 3 themselves and return "", so the caller sends nothing
			// more.
			sendMsg(3);
			return "";
		} catch (SocketTimeoutException e) {
			sendMsg(3);
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return Result;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
}
