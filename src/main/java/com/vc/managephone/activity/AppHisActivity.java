/*
 * Shows a list of app names for the stored student ID, fetched from a server. If the network is
 * available, onCreate shows a cancelable progress dialog and runs GetResult on a worker thread.
 * GetResult posts stuid, timestamp and code and, when success is "1", keeps result.list in the
 * list field. The thread reports through sendMsg to a handler created on the main thread, which
 * dismisses the dialog and rebuilds the ListView from list. Tapping a row opens
 * AppHisdetailsActivity with the app name and row position.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.URl_Submit;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

@SuppressLint("HandlerLeak")
public class AppHisActivity extends Activity {
	private String StuId=null;
	JSONArray jsonArray;
	private ListView lv=null;
	private ImageButton Btn_Back=null;
	/**
	 * Replaced by each GetItems call. The click listener looks rows up here by position, so it
	 * must be the list the current adapter shows.
	 */
	private ArrayList<HashMap<String, Object>> items;
	private SimpleAdapter adapter;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
		setContentView(R.layout.activity_apphis);
		init();
		StuId=CommonUtil.getStudentID(getApplicationContext());
		if (NetMethod.Networkislable(getApplicationContext())) {
			pd = ProgressDialog.show(this, "获取数据", "正在获取服务器数据,请稍候…");
			pd.setCancelable(true);
			new Thread() {
				public void run() {
					String Str = GetResult(URl_Submit.GetApps_Url);
					// GetResult returns null on a non-200 status or an exception, and
					// "1".equalsIgnoreCase(null) is false, so those cases send message 1.
					if ("1".equalsIgnoreCase(Str)) {
						sendMsg(0);
					} else {
						sendMsg(1);
					}
				}
			}.start();
		}else{
			CommonUtil.Toast_SHORT(this, "网络连接不可用");
		}
		
		Btn_Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
	}
	/**
	 * Returns an empty list while list is null. AppName is URL-decoded and IsChange is always set
	 * to "0". An entry missing a key throws before add, so it is left out.
	 */
	private ArrayList<HashMap<String, Object>> GetItems(){
		items=new ArrayList<HashMap<String,Object>>();
		if (list != null && list.length() > 0) {
			for (int i = 0; i < list.length(); i++) {
				try {
					JSONObject jsonObject = list.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("AppName", URLDecoder.decode(jsonObject.getString("AppName")));
					map.put("Icon", jsonObject.getString("Icon"));
					map.put("PackageName", jsonObject.getString("PackageName"));
					map.put("Disabled", jsonObject.getString("Disabled"));
					map.put("IsInstall", jsonObject.getString("IsInstall"));
					map.put("IsChange", "0");
					items.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return items;
	}
	private void init(){
		lv=(ListView) this.findViewById(R.id.listapp);
		Btn_Back=(ImageButton) this.findViewById(R.id.back_imageButton);
	}
	protected String GetResult(String Url) {
		String strResult = null;
		String Result=null;
		HttpPost httpRequest = new HttpPost(Url);
		  List<NameValuePair> params=new ArrayList<NameValuePair>();
		  String timestamp=CommonUtil.getTimestamp();
		  // The request carries a timestamp and a code that CommonUtil.getTimeCode derives from
		  // that timestamp.
		  String code=CommonUtil.getTimeCode(timestamp);
		  params.add(new BasicNameValuePair("stuid",this.StuId));
		  params.add(new BasicNameValuePair("timestamp",timestamp));
		  params.add(new BasicNameValuePair("code",code));
		  // The thread policy covers the calling thread, here the worker thread, and only logs;
		  // the VM policy applies to the whole process.
		  StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
          .detectDiskReads()
          .detectDiskWrites()
          .detectNetwork()   // or .detectAll() for all detectable problems
          .penaltyLog()
          .build());
StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
          .penaltyLog()
          .penaltyDeath()
          .build());
		  try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params,
			        HTTP.UTF_8));
			  // 取得HttpClient对象
			  HttpClient httpclient = new DefaultHttpClient();
			  // 请求HttpClient，取得HttpResponse
			  HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 请求成功
			  if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			        // 取得返回的字符串
			   strResult = EntityUtils.toString(httpResponse.getEntity());
			   Log.e("VCService", "strResult:"+strResult);
			   JSONObject jsonObj = new JSONObject(strResult);
			   JSONObject result = jsonObj.getJSONObject("result");
			   Result=result.getString("success");
			   String msg=result.getString("msg");
			   CommonUtil.Log("msg"+URLDecoder.decode(msg));
			   // list is set only when success is "1"; on failure it keeps whatever it held
			   // before.
			   if("1".equalsIgnoreCase(Result)){
			    list=result.getJSONArray("list");
			   }
			  } 
		 } catch (Exception e) {
			 e.printStackTrace();
		}
		return Result;
		
	}
	/**
	 * Written on the worker thread and read by GetItems on the main thread after the handler
	 * message arrives.
	 */
	private JSONArray list;
	/**
	 * Flag 0 means success and flag 1 means failure; handler uses it as msg.what.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (pd != null) {
					pd.dismiss();
				}
				items=GetItems();	//只重建列表,不再自己调onResume
				rebuildEnHisList();
				break;
			case 1:
				if (pd != null) {
					pd.dismiss();
				}
				CommonUtil.Toast_SHORT(getApplicationContext(), "获得服务器信息失败");
				break;
			}
		}
	};
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
        // onResume runs right after onCreate, usually before the fetch ends, so the list starts
        // empty. When the user returns from the details screen, the last fetched data is shown
        // again without a new request.
        items=GetItems();
        rebuildEnHisList();
		MobclickAgent.onResume(this);
	}
	@Override
	// 监听键盘，按返回键返回上一界面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	private void rebuildEnHisList(){
		// Each rebuild makes a new adapter that binds only AppName to R.id.appname.
		adapter=new SimpleAdapter(this,items,R.layout.item_apphis,new String[]{"AppName"},new int[]{R.id.appname});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				String appName = items.get(arg2).get("AppName").toString();
				Intent intent = new Intent(getApplicationContext(),
						AppHisdetailsActivity.class);
				Bundle bundle = new Bundle();
				// The details screen gets the tapped name under "dt" and its list position under
				// "flag".
				bundle.putString("dt", appName);
				bundle.putInt("flag", arg2);
				intent.putExtras(bundle);
				startActivity(intent);
				Toast.makeText(getApplicationContext(), appName, Toast.LENGTH_SHORT)
						.show();

			}
		});
		
	}
}
