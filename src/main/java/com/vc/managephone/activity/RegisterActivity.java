/*
 * Runs a parent sign-up screen that checks the entered phone and password, has the user pick a
 * region through three chained spinners, sends an SMS code, and then submits the registration.
 * Region data flows province → city → zone: each selection starts a NetRequest, its callback posts
 * the JSON list to the handler, and the handler rebuilds the next spinner; the chosen zone's pcode
 * becomes selectProvinceId. Requesting a code stores its hash, send time, phone and password hash
 * in the "register" preferences, and the register button compares the typed code against them
 * before posting on a worker thread. Worker threads and network callbacks report back only through
 * the handler's message codes, so UI changes happen on the main thread.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.net.NetListener;
import com.vc.managephone.net.NetRequest;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.tool.EncryptUtil;
import com.vc.managephone.util.URl_Submit;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class RegisterActivity extends Activity {
	private EditText parentTel_et;// 家长
	private EditText parentPwd_et, confirmPwd_et;// 密码
	private EditText smsCode_et;// 验证码
	private ImageButton regBtn;// 注册
	private ImageButton backBtn;// 返回
	private ImageButton getSmsCodeBtn;// 获取验证码
	private RelativeLayout regBtnsLayout;// 注册布局
	/**
	 * Starts at a value that checkProvince rejects and is changed only by the zone spinner
	 * listener, so a zone must be picked before checkAll passes.
	 */
	private String selectProvinceId = "00000000";// 选中的省市ID
	/**
	 * Filled by initProvinceMap, keyed by the same province values that initProvinceListData gives
	 * its spinner items.
	 */
	private Map<String, String> pcoiMap = new HashMap<String, String>();
	/**
	 * Set by checkAll from the text fields and read later by registerOnline and getRandomSmsCode
	 * on worker threads, so checkAll has to run before either of them.
	 */
	private String parentTel;// 家长号码
	private String parentPwd;
	private String confirmPwd;
	private NetRequest netRequest;
	/**
	 * Handler message codes; the handler also uses 0 for a failure alert and 1 for registration
	 * success, and treats 4 like GET_CITY.
	 */
	private static final int GET_CITY = 11;
	private static final int GET_ZONE = 12;
	private static final int SHOW_REG = 13;
	private static final int HIDE_REG = 14;
	private static final int SEND_SMS_SUCCESS = 15;
	/**
	 * Written into the "register" preferences by getRandomSmsCode; the province listener declares
	 * its own local of the same name, which does not touch this field.
	 */
	private String provinceCode;
	private WindowManager windowManager;
	/**
	 * Reset to a network-error text before each registration request, so failures that happen
	 * before the server's msg is decoded still show a message.
	 */
	private String resultMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rrt_activity_register);
		// fitItemSize reads the display through this field and is called from init, so it must be
		// set before init runs.
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		init();

		getSmsCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// checkAll both validates and copies the field values into parentTel and
				// parentPwd, which sendSmsCode's worker thread reads.
				if (!checkAll()) {
					return;
				}
				sendSmsCode();
			}
		});

		regBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Disabled at once so repeated taps cannot start a second request; every local
				// failure path enables it again, and after register() it stays off until handler
				// case 0 enables it or case 1 closes the screen.
				regBtn.setEnabled(false);

				String s_smsCode = smsCode_et.getText().toString();
				if (null != s_smsCode && !"".equals(s_smsCode)) {
					// checkSmsCode reads the text fields itself, so it does not depend on
					// checkAll; checkAll then refreshes the fields that register() sends.
					int checkSmsResult = checkSmsCode(s_smsCode);
					if (!checkAll()) {
						regBtn.setEnabled(true);
						return;
					} 
					// Result codes: 0 match, -1 no code stored yet, -2 older than five minutes, -3
					// phone or password changed since the code was requested, anything else a
					// wrong code.
					if (checkSmsResult == 0) {
						register();
						return;
					} else if (checkSmsResult == -1) {
						alertMsg("请重新获取验证码");
						regBtn.setEnabled(true);
						return;
					} else if (checkSmsResult == -2) {
						alertMsg("验证码已过期,请重新获取");
						regBtn.setEnabled(true);
						return;
					} else if (checkSmsResult == -3) {
						alertMsg("验证码已失效，请重新获取");
						regBtn.setEnabled(true);
						return;
					} else {
						alertMsg("无效验证码，请重新获取");
						regBtn.setEnabled(true);
						return;
					}
				} else {
					alertMsg("请输入验证码");
					regBtn.setEnabled(true);
					return;
				}
			}
		});

		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start/end and resume/pause are reported in matching pairs in onResume and onPause.
		MobclickAgent.onPageStart(RegisterActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(RegisterActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	/**
	 * 判断输入
	 * 
	 * @return
	 */
	private boolean checkAll() {
		// Checks run in a fixed order and only the first failure is shown. For example, phone
		// "13800000000", password "abc123" and confirmation "abc124" pass the empty and phone
		// checks and stop at the mismatch message.
		boolean flag = false;

		parentTel = parentTel_et.getText().toString();
		parentPwd = parentPwd_et.getText().toString();
		confirmPwd = confirmPwd_et.getText().toString();
		if ("".equals(parentTel)) {
			alertMsg("家长手机号不能为空");
		} else if ("".equals(parentPwd)) {
			alertMsg("家长密码不能为空");
		} else if ("".equals(confirmPwd)) {
			alertMsg("请再次输入密码");
		} else {
			parentTel = parentTel_et.getText().toString();
			if (!checkTel(parentTel)) {
				alertMsg("家长手机号码不合法！请重新输入");
			} else if (!parentPwd.equals(confirmPwd)) {
				alertMsg("两次输入密码不一致，请重新输入");
			} else if (!checkPwd(parentPwd)) {
				alertMsg("密码应为6-20位且只包含字母与数字");
			} else if (!checkProvince()) {
				alertMsg("请选择您所在的地区");
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 开启线程注册
	 */
	private void register() {
		// If NetMethod.Networkislable reports no network, no thread starts, so the button is
		// enabled again right here.
		if (NetMethod.Networkislable(this)) {
			new Thread(new Runnable() {
				public void run() {
					// The handler's switch has no case for SHOW_REG or HIDE_REG, so these two
					// messages reach its default branch.
					handler.sendEmptyMessage(SHOW_REG);
					registerOnline();
					handler.sendEmptyMessage(HIDE_REG);
				}
			}).start();
		} else {
			alertMsg("请检查网络连接");
			regBtn.setEnabled(true);
		}
	}

	/**
	 * 向服务器提交注册信息，结果通过handler通知界面
	 */
	private void registerOnline() {
		// Runs on the worker thread started by register(); it sends the phone, the password hash
		// and the selected zone code as a UTF-8 form.
		HttpPost httpRequest = new HttpPost(URl_Submit.Register_Url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("parTel", parentTel));
		// The same EncryptUtil.pwdHash is used for the password hash stored with the SMS code, so
		// the server gets the value that checkSmsCode compared.
		String encodePwd = EncryptUtil.pwdHash(parentPwd);
		params.add(new BasicNameValuePair("password", encodePwd));
		params.add(new BasicNameValuePair("provinceCode", selectProvinceId));
		CommonUtil.showLog("注册传递参数：parTel=" + parentTel + ",stuTel=不传"
				+ ",provinceCode"
				+ selectProvinceId);
		// The thread policy applies to the calling thread, here the worker thread, and only logs
		// the disk and network access it detects.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.penaltyLog().penaltyDeath().build());
		HttpResponse httpResponse = null;
		resultMsg = "网络连接错误";
		try {
			// 发出POST请求
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			httpResponse = new DefaultHttpClient().execute(httpRequest);
			CommonUtil.showLog("注册返回数据getStatusCode()="
					+ httpResponse.getStatusLine().getStatusCode());
			// A status other than 200 posts message 0 with the default network-error text.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取出响应字符串
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				JSONObject jsonobj = new JSONObject(strResult);
				JSONObject resultJson = jsonobj.getJSONObject("result");
				CommonUtil.showLog("注册返回数据jsonobj=" + jsonobj.toString());
				String Result = resultJson.getString("success");
				// The server's msg is URL-decoded as UTF-8 before display; it becomes the alert
				// text on failure.
				resultMsg = URLDecoder.decode(resultJson.getString("msg"), "UTF-8");
				CommonUtil.showLog("注册返回数据=" + "msg>>" + resultMsg);
				// Success "1" posts message 1, and the handler shows a toast, opens
				// StudentGuidActivity and finishes this screen; any other value posts message 0.
				if ("1".equalsIgnoreCase(Result)) {
					Message message = new Message();
					message.what = 1;
					message.obj = resultMsg;
					handler.sendMessage(message);
					CommonUtil.showLog("注册返回数据成功，发送1");
				} else {
					Log.d("register http", resultMsg);
					Message message = new Message();
					message.what = 0;
					message.obj = resultMsg;
					handler.sendMessage(message);
					CommonUtil.showLog("注册返回数据失败，发送0");
				}

			} else {
				handler.obtainMessage(0, resultMsg).sendToTarget();
			}
		} catch (Exception e) {
			// Any exception, such as I/O or a missing JSON key, posts message 0 with resultMsg,
			// which holds the decoded server msg if the failure came after decoding and the
			// default text otherwise.
			Log.d("register http", String.valueOf(resultMsg));
			Message message = new Message();
			message.what = 0;
			message.obj = resultMsg;
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}

	/**
	 * 判断省份是否已选择
	 * 
	 * @return
	 */
	private boolean checkProvince() {
		// Rejects both the spinner placeholder value "blank" and the initial value of
		// selectProvinceId.
		if ("blank".equals(selectProvinceId)
				|| "00000000".equals(selectProvinceId)) {
			return false;
		}
		return true;
	}

	/**
	 * 发送短信验证码
	 */
	private void sendSmsCode() {
		new Thread() {
			@Override
			public void run() {
				// Without network the thread ends quietly: no message is posted and no code is
				// stored.
				if (NetMethod.Networkislable(RegisterActivity.this)) {
					// The new code and its time are saved before the request is sent, so they
					// replace any earlier code even if sending then fails.
					String smsCode = getRandomSmsCode();

					HttpPost httpRequest = new HttpPost(
							URl_Submit.Push_DownloadUrl);
					HttpClient httpClient = new DefaultHttpClient();
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

					// The timestamp is sent next to a code that CommonUtil.getTimeCode derives
					// from it; "regcode" carries the plain six-digit code.
					String Nowtime = CommonUtil.getTimestamp();
					String hasCode = CommonUtil.getTimeCode(Nowtime);
					CommonUtil.showLog("发送验证码传参：id=" + parentTel);
					params.add(new BasicNameValuePair("id", parentTel));
					params.add(new BasicNameValuePair("timestamp", Nowtime));
					params.add(new BasicNameValuePair("code", hasCode));
					params.add(new BasicNameValuePair("type", "3"));
					params.add(new BasicNameValuePair("regcode", smsCode));

					HttpResponse httpResponse = null;
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(params,
								HTTP.UTF_8));
						Log.i("test", "httpExecuteStartTime>>"
								+ System.currentTimeMillis());
						httpResponse = httpClient.execute(httpRequest);
						// Only a 200 response whose success is "1" shows the sent toast; other
						// statuses or values post nothing, while exceptions post message 0, which
						// alerts and re-enables the register button.
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							// 取出响应字符串
							String strResult = EntityUtils.toString(httpResponse
									.getEntity());
							Log.e("test", "NetRequest:strResult>>" + strResult);

							JSONObject jsonobj = new JSONObject(strResult);
							JSONObject json = jsonobj.getJSONObject("result");
							CommonUtil.showLog("发送验证码返回结果：strResult="
									+ strResult);
							String success = json.getString("success");
							if ("1".equalsIgnoreCase(success)) {
								Log.d("test", "发送短信验证码");
								handler.sendEmptyMessage(SEND_SMS_SUCCESS);
							}
						}
					} catch (Exception e) {
						handler.obtainMessage(0, "验证码发送失败，请检查网络连接").sendToTarget();
						e.printStackTrace();
					}

				}
			}
		}.start();
	}

	/**
	 * 生成6位数验证码，并记录到本地文件
	 * 
	 * @return 短信验证码
	 */
	private String getRandomSmsCode() {
		String time = System.currentTimeMillis() + "";
		// nextInt(900000) gives 0 to 899999, so the code runs from 100000 to 999999 and always has
		// six digits, e.g. 0 gives "100000" and 899999 gives "999999".
		String code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
		// Only hashes are stored. The phone and password hash are saved with the code so that
		// checkSmsCode can tell when either was edited after the request.
		String encodeCode = EncryptUtil.pwdHash(code);
		String encodePwd = EncryptUtil.pwdHash(parentPwd);

		SharedPreferences register = getSharedPreferences("register",
				Context.MODE_PRIVATE);
		Editor editor = register.edit();
		editor.putString("smsCode", encodeCode);
		editor.putString("smsTime", time);
		editor.putString("parentTel", parentTel);
		editor.putString("pwd", encodePwd);
		editor.putString("provinceCode", provinceCode);
		// commit writes synchronously, so the stored code exists before this method returns and
		// the request goes out.
		editor.commit();
		return code;
	}

	/**
	 * 判断身份验证码
	 * 
	 * @param code
	 *            身份验证码
	 * @return 结果
	 */
	private int checkSmsCode(String code) {
		SharedPreferences register = getSharedPreferences("register",
				Context.MODE_PRIVATE);
		// The defaults mark "nothing stored yet"; if either default comes back, the result is -1.
		String smsCodeCheck = register.getString("smsCode", "000000");
		String smsTime = register.getString("smsTime", "0000000000000");
		String encodeCode = EncryptUtil.pwdHash(code);
		String checkParentTel = register.getString("parentTel", "");
		String checkChildTel = register.getString("childTel", "");
		String checkPwd = register.getString("pwd", "");
		String encodePwd = EncryptUtil.pwdHash(parentPwd_et.getText().toString());
		String checkProvinceCode = register.getString("provinceCode", "");

		if ("0000000000000".equals(smsTime) || "000000".equals(smsCodeCheck)) {
			return -1;// 验证码失效，重新获取
		} else {
			long now = System.currentTimeMillis();
			long sentTime = Long.parseLong(smsTime);
			// 300000 ms is five minutes; a code saved at 1,000,000 and checked at 1,300,001 gives
			// 300,001 and returns -2.
			if (now - sentTime > 300000) {
				return -2;// 超过有效期，重新获取
			}
			// Compares the current field text, not parentTel, with the stored phone, so editing
			// the phone after requesting a code gives -3.
			if (!checkParentTel.equals(parentTel_et.getText().toString())) {
				return -3;
			}
			// The password now in the field is hashed the same way as the stored one; a changed
			// password also gives -3.
			if (!checkPwd.equals(encodePwd)) {
				return -3;
			}
			// Hashes are compared, so the typed code is hashed with pwdHash just like the stored
			// code.
			if (smsCodeCheck.equals(encodeCode)) {
				return 0;// 验证成功
			} else {
				return -4;// 非法验证码
			}
		}
	}

	/**
	 * Builds a dialog bound to this activity, so it is called only from the main thread: click
	 * listeners and the handler.
	 */
	private void alertMsg(String msg) {
		Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);
		alert.setNegativeButton("确定", null);
		alert.create().show();
	}

	/**
	 * delegate a task to handle the network thread
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("deprecation")
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4:
			case GET_CITY:
				CommonUtil.showLog("GET_CITYGET_CITYGET_CITY");
				try {
					// A wrong object type or a parse failure shows a toast and closes the screen.
					initCitySpinnerData((JSONArray) msg.obj);
				} catch (Exception e) {
					CommonUtil.Toast_SHORT(getApplicationContext(), "网络连接错误");
					finish();
					e.printStackTrace();
				}
				break;
			case GET_ZONE:
				CommonUtil.showLog("GET_ZONEGET_ZONEGET_ZONE");
				try {
					initZoneSpinnerData((JSONArray) msg.obj);
				} catch (Exception e) {
					CommonUtil.Toast_SHORT(getApplicationContext(), "网络连接错误");
					finish();
					e.printStackTrace();
				}
				break;
			case SEND_SMS_SUCCESS:
				Log.d("test", "toast reg code");
				Toast.makeText(RegisterActivity.this, "您的验证码已发送，请在家长手机注意查收",
						Toast.LENGTH_SHORT).show();
				break;
				
			case 0:
				// msg.obj must be the String to show; the register button is enabled again so the
				// user can retry.
				alertMsg((String) msg.obj);
				regBtn.setEnabled(true);
				break;
			case 1:
				Toast toast = Toast.makeText( getApplicationContext(), "亲~~家长号码注册成功！", Toast.LENGTH_LONG);
				toast.show();
				// Registration succeeded: opens the next screen and finishes this one, so back
				// does not return here.
				Intent intent = new Intent(RegisterActivity.this, StudentGuidActivity.class);
				RegisterActivity.this.startActivity(intent);
				RegisterActivity.this.finish();
				
				break;

			default:
				break;
			}
		};

	};

	// --------------------------私有方法start--------------------------
	/**
	 * 正则表达式判断家长手机号码
	 * 
	 * @param Num
	 *            判断的手机号码
	 * @return 是否合法
	 */
	private boolean checkTel(String Num) {
		// Matches exactly eleven digits: "1", then 3, 4, 5, 7 or 8, then nine more. "13912345678"
		// matches; "12912345678" fails on the second digit.
		Pattern p = Pattern.compile("^(1(3|4|5|7|8))\\d{9}$");
		Matcher m = p.matcher(Num);
		return m.matches();
	}

	/**
	 * 正则表达式判断孩子手机号码
	 * 
	 * @param num
	 *            判断的号码
	 * @return 是否合法
	 */
	private boolean checkChildTel(String num) {
		// Also eleven digits: "1", one of the listed two-digit groups, then eight more digits.
		Pattern p = Pattern.compile("^(1(33|53|80|81|89|77|70))\\d{8}$");
		Matcher m = p.matcher(num);
		return m.matches();
	}

	/**
	 * 判断密码是否合法（长度为6-20个字符，只包含字母与数字）
	 * 
	 * @param pwd
	 *            密码
	 * @return 是否合法
	 */
	private boolean checkPwd(String pwd) {
		// matches() needs the whole string to fit, so only 6 to 20 ASCII letters or digits pass;
		// "abc12" (five characters) and "abc_123" both fail.
		Pattern p = Pattern.compile("[0-9a-zA-Z]{6,20}");
		Matcher m = p.matcher(pwd);
		return m.matches();
	}

	private void init() {
		parentTel_et = (EditText) findViewById(R.id.parentTel);
		parentPwd_et = (EditText) findViewById(R.id.parentPwd);
		confirmPwd_et = (EditText) findViewById(R.id.confirmPwd);

		smsCode_et = (EditText) findViewById(R.id.smsCode_dxd);
		getSmsCodeBtn = (ImageButton) findViewById(R.id.getSmsCodeBtn_dxd);

		regBtn = (ImageButton) findViewById(R.id.register_btn_dxd);
		backBtn = (ImageButton) findViewById(R.id.back_cancle_dxd);
		regBtnsLayout = (RelativeLayout) findViewById(R.id.regBtnLayout_dxd);

		// The spinners have to be found before initProvince, which sets their adapters and
		// listeners.
		provinceSpinner = (Spinner) findViewById(R.id.provinceSpinner);
		citySpinner = (Spinner) findViewById(R.id.citySpinner);
		zoneSpinner = (Spinner) findViewById(R.id.zoneSpinner);

		initProvince();
		// Widths are fractions of the screen width, e.g. 0.9 on a 1080-pixel screen gives 972
		// pixels.
		fitItemSize(parentTel_et, R.drawable.register_parent_bg, 0.9f);
		fitItemSize(parentPwd_et, R.drawable.register_pwd_bg, 0.9f);
		fitItemSize(confirmPwd_et, R.drawable.register_pwd_bg, 0.9f);
		fitItemSize(provinceSpinner, R.drawable.register_province_bg, 0.9f);
		fitItemSize(citySpinner, R.drawable.register_province_bg, 0.9f);
		fitItemSize(zoneSpinner, R.drawable.register_province_bg, 0.9f);
		fitItemSize(smsCode_et, R.drawable.register_smscode_bg, 0.4f);
		fitItemSize(getSmsCodeBtn, R.drawable.register_btn_smscode_normal,
				0.3f);
		fitItemSize(regBtn, R.drawable.register_btn_reg_normal, 0.4f);
		fitItemSize(backBtn, R.drawable.register_btn_back_normal, 0.4f);
		fitItemSize(regBtnsLayout, 0.9f);

	}

	private void fitItemSize(View item, int bg, float matrix) {
		@SuppressWarnings("deprecation")
		Display display = windowManager.getDefaultDisplay();
		// Height follows the background drawable's aspect ratio: on a 720-pixel screen with factor
		// 0.4 the width is 288, and a 200×80 drawable (ratio 0.4) gives height 115.2, cast to 115.
		float width = display.getWidth() * matrix;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), bg);
		float bmatrix = (float) bitmap.getHeight() / bitmap.getWidth();
		float height = width * bmatrix;
		// Changes the LayoutParams the view got from its inflated layout and sets them again so
		// the new size takes effect.
		ViewGroup.LayoutParams lp = item.getLayoutParams();
		lp.height = (int) height;
		lp.width = (int) width;
		item.setLayoutParams(lp);
	}

	private void fitItemSize(View item, float matrix) {
		@SuppressWarnings("deprecation")
		Display display = windowManager.getDefaultDisplay();
		// Same width rule as the other overload, but the height is left to wrap its content.
		float width = display.getWidth() * matrix;
		ViewGroup.LayoutParams lp = item.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.width = (int) width;
		item.setLayoutParams(lp);
	}

	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private Spinner zoneSpinner;
	private ArrayAdapter<SpinnerData> provinceAdapter = null;
	/**
	 * Index 0 is always the placeholder, so indexes line up with city spinner positions;
	 * initZoneSpinner relies on this when it looks a city up by position.
	 */
	private List<Map<String, String>> cityMapList = new ArrayList<Map<String, String>>();
	private ArrayAdapter<SpinnerData> cityAdapter = null;
	private List<Map<String, String>> zoneMapList = new ArrayList<Map<String, String>>();
	private ArrayAdapter<SpinnerData> zoneAdapter = null;

	
	
	@SuppressWarnings("unchecked")
	private void initProvince() {
		Log.d("20141112", "initProvince -> come in");
		// Position 0 of the hard-coded list is a placeholder whose value is "blank".
		List<SpinnerData> list = initProvinceListData();
		initProvinceMap();
		provinceAdapter = new ArrayAdapter<SpinnerData>(this,
				android.R.layout.simple_spinner_item, list);
		provinceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSpinner.setAdapter(provinceAdapter);
		provinceSpinner.setOnItemSelectedListener(
				new OnItemSelectedListener() {
					@Override
					public void onItemSelected(
							AdapterView<?> arg0, View arg1, int position,
							long arg3) {
						// The selected item's value is the province code sent as pid in the city
						// request.
						String provinceCode = ((SpinnerData) provinceSpinner.getItemAtPosition(position)).getValue();
						
						// City and zone are disabled and reset while new data is awaited; they are
						// enabled again only after a fresh list is put in.
						citySpinner.setEnabled(false);
						zoneSpinner.setEnabled(false);
						if (citySpinner.getChildCount() >= 0) {
							citySpinner.setSelection(0);
						}
						if (zoneSpinner.getChildCount() >= 0) {
							zoneSpinner.setSelection(0);
						}
						// The placeholder at position 0 starts no request; this also covers the
						// first selection event when the spinner is laid out.
						if (position > 0) {
							initCitySpinner(provinceCode);
						}
					}
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		Log.d("20141112", "initProvince -> come out");
	}
//  初始化城市的按钮
	@SuppressWarnings("unchecked")
	private void initCitySpinner(String provinceCode) {
		String timestamp = CommonUtil.getTimestamp();
		String hashcode = CommonUtil.getTimeCode(timestamp);
		// Shows a single loading entry while the request runs and removes the listener, so that
		// entry cannot start a zone request.
		cityAdapter = new ArrayAdapter<SpinnerData>(this,android.R.layout.simple_spinner_item, getSpinnerData("empty"));
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(cityAdapter);
		citySpinner.setOnItemSelectedListener(null);
		NetRequest netRequest = NetRequest
				.getInstance(this, URl_Submit.GET_PROVINCE);
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("pid", provinceCode));
		param.add(new BasicNameValuePair("timestamp", timestamp));
		param.add(new BasicNameValuePair("code", hashcode));
		Log.d("20141112", "pid -> " + provinceCode);
		Log.d("20141112", "timestamp -> " + timestamp);
		Log.d("20141112", "hashcode -> " + hashcode);
		netRequest.setParams(param);
		netRequest.execute(new NetListener(this, "", "") {
			@Override
			public void onHttpOk(String result) {
				Log.d("20141112", "strResult -> " + result);
				// Only a reply that looks like a JSON object is parsed; success 1 posts GET_CITY
				// so the list is built on the main thread.
				if (result.startsWith("{") && result.endsWith("}")) {
					try {
						JSONObject jsonobj = new JSONObject(result);
						JSONObject resultJson = jsonobj.getJSONObject("result");
						CommonUtil.showLog("获取省份列表结果："
								+ resultJson.toString());

						if (resultJson.getInt("success") == 1) {
							JSONArray jsonArray = resultJson
									.getJSONArray("list");
							CommonUtil.showLog("获取省份列表结果：" + "jsonArray="
									+ jsonArray);
							Message msg = handler.obtainMessage(GET_CITY, jsonArray);
							handler.sendMessage(msg);
						}

					} catch (JSONException e) {
						CommonUtil.Toast_SHORT(getApplicationContext(), "网络连接错误");
						e.printStackTrace();
					}
				}
			}
			
			// Network failure callbacks do nothing, so the city spinner keeps its loading entry
			// and stays disabled.
			@Override
			public void onNetCut() {
			}
			
			@Override
			public void onHttpError() {
			}
			
			@Override
			public void onHttpFail(int statusCode) {
			}
			
			@Override
			public void onTimeout() {
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void initCitySpinnerData(JSONArray jsonArray) {
		try {
			cityMapList.clear();
			// Starting at -1 puts the placeholder first: a list of three cities gives four
			// entries, with cities at positions 1 to 3 as in the spinner.
			for (int i = -1; i < jsonArray.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				if (i > -1) {
					// A missing key throws JSONException, which the catch below only logs, leaving
					// cityMapList partly filled and the old adapter in place.
					JSONObject json = jsonArray.getJSONObject(i);
					map.put("pid", json.getString("pid"));
					map.put("name", json.getString("name"));
					map.put("pcode", json.getString("pcode"));
					cityMapList.add(map);
				} else {
					map.put("pid", "blank");
					map.put("name", "请选择您所在的城市");
					map.put("pcode", "blank");
					cityMapList.add(map);
				}
			}
			cityAdapter = new ArrayAdapter<SpinnerData>(this,
					android.R.layout.simple_spinner_item, getSpinnerData("city"));
			cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			citySpinner.setAdapter(cityAdapter);
			citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
					zoneSpinner.setEnabled(false);
					if (zoneSpinner.getChildCount() >= 0) {
						zoneSpinner.setSelection(0);
					}
					if (position > 0) {
						// The position is passed on, and initZoneSpinner reads the city's pcode
						// from cityMapList at that index.
						initZoneSpinner(position);
					}
				}
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			citySpinner.setEnabled(true);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
//  初始化县级区域的按钮
	private void initZoneSpinner(int position) {
		// Position 0 builds a zone list holding only the placeholder, with no request.
		if (position == 0) {
			initZoneSpinnerData( new JSONArray());
		} else {
			// The city's pcode, not its pid, is sent as the pid parameter of the zone request.
			String orgId = cityMapList.get(position).get("pcode");
			
			String timestamp = CommonUtil.getTimestamp();
			String hashcode = CommonUtil
					.getTimeCode(timestamp);
			zoneAdapter = new ArrayAdapter<SpinnerData>(this,
					android.R.layout.simple_spinner_item, getSpinnerData("empty"));
			zoneAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			zoneSpinner.setAdapter(zoneAdapter);
			zoneSpinner.setOnItemSelectedListener(null);
			NetRequest netRequest = NetRequest
					.getInstance(
							this,
							URl_Submit.GET_PROVINCE);
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("pid", orgId));
			param.add(new BasicNameValuePair("timestamp", timestamp));
			param.add(new BasicNameValuePair("code", hashcode));
			Log.d("20141112", "pid -> " + orgId);
			Log.d("20141112", "timestamp -> " + timestamp);
			Log.d("20141112", "hashcode -> " + hashcode);
			netRequest.setParams(param);
			netRequest.execute(new NetListener(this, "", "") {
				@Override
				public void onHttpOk(String result) {
					Log.d("20141112", "strResult -> " + result);
					// Unlike the city callback there is no shape check; a non-JSON reply throws
					// JSONException and shows the error toast.
					try {
						JSONObject jsonobj = new JSONObject(result);
						JSONObject resultJson = jsonobj
								.getJSONObject("result");

						CommonUtil
						.showLog("获取省份返回：" + resultJson.toString());
						if (resultJson.getInt("success") == 1) {
							JSONArray jsonArray = resultJson
									.getJSONArray("list");
							Message msg = handler.obtainMessage(GET_ZONE,
									jsonArray);
							handler.sendMessage(msg);
						}

					} catch (JSONException e) {
						CommonUtil.Toast_SHORT(getApplicationContext(), "网络连接错误");
						e.printStackTrace();
					}
				}
				
				@Override
				public void onNetCut() {
				}
				
				@Override
				public void onHttpError() {
				}
				
				@Override
				public void onHttpFail(int statusCode) {
				}
				
				@Override
				public void onTimeout() {
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	private void initZoneSpinnerData(JSONArray jsonArray) {
		try {
			zoneMapList.clear();
			// Same layout as the city list: placeholder at index 0, then one entry per zone,
			// matching spinner positions.
			for (int i = -1; i < jsonArray.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				if (i > -1) {
					JSONObject json = jsonArray.getJSONObject(i);
					map.put("pid", json.getString("pid"));
					map.put("name", json.getString("name"));
					map.put("pcode", json.getString("pcode"));
					zoneMapList.add(map);
				} else {
					map.put("pid", "blank");
					map.put("name", "请选择您所在的区/县");
					map.put("pcode", "blank");
					zoneMapList.add(map);
				}
			}

			zoneAdapter = new ArrayAdapter<SpinnerData>(this,
					android.R.layout.simple_spinner_item, getSpinnerData("zone"));
			zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			zoneSpinner.setAdapter(zoneAdapter);
			zoneSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
					// Picking the placeholder stores "blank", which checkProvince rejects.
					String zoneCode = zoneMapList.get(position).get(
							"pcode");
					selectProvinceId = zoneCode;
				}
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			zoneSpinner.setEnabled(true);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Spinner item pairing display text with a code; ArrayAdapter shows toString(), which returns
	 * the text.
	 */
	class SpinnerData {
		private String text = "";
		private String value = "";

		public SpinnerData() {
			this.text = "";
			this.value = "";
		}

		public SpinnerData(String _text, String _value) {
			this.text = _text;
			this.value = _value;
		}

		public String toString() {
			return this.text;
		}

		public String getText() {
			return this.text;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	/**
	 * "city" and "zone" build items from their map lists with URL-decoded names and pcode values,
	 * "empty" gives one loading item, and any other type returns an empty list.
	 */
	private List<SpinnerData> getSpinnerData(String type) {
		List<SpinnerData> list = new ArrayList<SpinnerData>();
		List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();

		if ("city".equals(type)) {
			mapList = cityMapList;
		} else if ("zone".equals(type)) {
			mapList = zoneMapList;
		} else if ("empty".equals(type)) {
			list.add(new SpinnerData("正在加载……", "blank"));
		}

		for (int i = 0; i < mapList.size(); i++) {
			try {
				list.add(new SpinnerData(URLDecoder.decode(
						mapList.get(i).get("name"), "utf-8"), mapList.get(i)
						.get("pcode")));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	private List<SpinnerData> initProvinceListData() {
		List<SpinnerData> list = new ArrayList<SpinnerData>();

		// Position 0 is the placeholder; the listener skips it and sends the other values as pid
		// for the city request.
		list.add(new SpinnerData("请选择您所在的省份", "blank"));
		list.add(new SpinnerData("甘肃", "62000000"));
		list.add(new SpinnerData("山东", "37000000"));
		list.add(new SpinnerData("重庆", "50000000"));
		list.add(new SpinnerData("辽宁", "21000000"));
		list.add(new SpinnerData("新疆", "65000000"));
		list.add(new SpinnerData("陕西", "61000000"));
		list.add(new SpinnerData("河北", "13000000"));
		list.add(new SpinnerData("贵州", "52000000"));
		list.add(new SpinnerData("山西", "14000000"));
		list.add(new SpinnerData("青海", "63000000"));
		list.add(new SpinnerData("吉林", "22000000"));
		list.add(new SpinnerData("四川", "51000000"));
		list.add(new SpinnerData("西藏", "54000000"));
		list.add(new SpinnerData("河南", "41000000"));
		list.add(new SpinnerData("宁夏", "64000000"));
		list.add(new SpinnerData("云南", "53000000"));
		list.add(new SpinnerData("安徽", "34000000"));
		list.add(new SpinnerData("北京", "11000000"));
		list.add(new SpinnerData("天津", "12000000"));
		list.add(new SpinnerData("内蒙", "15000000"));
		list.add(new SpinnerData("黑龙江", "23000000"));
		list.add(new SpinnerData("上海", "31000000"));
		list.add(new SpinnerData("江苏", "32000000"));
		list.add(new SpinnerData("浙江", "33000000"));
		list.add(new SpinnerData("福建", "35000000"));
		list.add(new SpinnerData("江西", "36000000"));
		list.add(new SpinnerData("湖北", "42000000"));
		list.add(new SpinnerData("湖南", "43000000"));
		list.add(new SpinnerData("广东", "44000000"));
		list.add(new SpinnerData("广西", "45000000"));
		list.add(new SpinnerData("海南", "46000000"));
		list.add(new SpinnerData("台湾", "71000000"));
		list.add(new SpinnerData("香港", "81000000"));
		list.add(new SpinnerData("澳门", "82000000"));

		return list;
	}

	private void initProvinceMap() {
		// Maps each province value from initProvinceListData, plus "blank", to a second code.
		pcoiMap.put("blank", "blank");
		pcoiMap.put("62000000", "243");
		pcoiMap.put("37000000", "1710");
		pcoiMap.put("50000000", "2591");
		pcoiMap.put("21000000", "240");
		pcoiMap.put("65000000", "3462");
		pcoiMap.put("61000000", "239");
		pcoiMap.put("13000000", "386");
		pcoiMap.put("52000000", "2836");
		pcoiMap.put("14000000", "570");
		pcoiMap.put("63000000", "3383");
		pcoiMap.put("22000000", "929");
		pcoiMap.put("51000000", "2633");
		pcoiMap.put("54000000", "3080");
		pcoiMap.put("41000000", "242");
		pcoiMap.put("64000000", "3435");
		pcoiMap.put("53000000", "2934");
		pcoiMap.put("34000000", "241");
		pcoiMap.put("11000000", "339");
		pcoiMap.put("12000000", "366");
		pcoiMap.put("15000000", "701");
		pcoiMap.put("23000000", "999");
		pcoiMap.put("31000000", "1143");
		pcoiMap.put("32000000", "235");
		pcoiMap.put("33000000", "236");
		pcoiMap.put("35000000", "238");
		pcoiMap.put("36000000", "237");
		pcoiMap.put("42000000", "2044");
		pcoiMap.put("43000000", "2161");
		pcoiMap.put("44000000", "234");
		pcoiMap.put("45000000", "2440");
		pcoiMap.put("46000000", "2564");
		pcoiMap.put("71000000", "3577");
		pcoiMap.put("81000000", "3578");
		pcoiMap.put("82000000", "3579");
	}

}
