/*
 * Shows the students of the signed-in parent as a list and routes to the next screen once one is
 * picked. The list has no data of its own: MyAdapter reads the shared static
 * ConstantsUtil.Child_items on every call. The refresh button reads the saved credentials and runs
 * GetLoginResult on a background thread, which POSTs the login again and, when it succeeds,
 * rebuilds Child_items. The thread then posts message 0 or 1 to the handler, which runs on the
 * main thread, closes the progress dialog and redraws the list. Picking a row records its index
 * and stuid and opens MainActivity or StudentGuidActivity.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.ConstantsUtil;
import com.vc.managephone.util.Options;
import com.vc.managephone.util.URl_Submit;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class ChooseStudentActivity extends Activity{
	
	private Intent intent = null;
	private ListView lv;
	// Static, so every instance and onResume share one adapter; onCreate replaces it each time the
	// activity is built.
	private static MyAdapter adapter;
	private ImageButton Btn_Refresh = null;
	private SharedPreferences mySharedPreferences;
	private ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choosestudent);
         
        lv = (ListView) findViewById(R.id.liststudent);
        Btn_Refresh = (ImageButton) findViewById(R.id.refresh_imageButton);
        adapter=new MyAdapter(ChooseStudentActivity.this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the row position, and it indexes straight into Child_items, so the list
				// order must match the adapter's row order.
				Log.e("150210", "arg2="+ arg2+",arg3="+ arg3);				
				//保存当前选中的学生位置arg2到全局变量和本地
				ConstantsUtil.Child_Flag = arg2;
				// The position is kept in ConstantsUtil.Child_Flag and also passed to
				// CommonUtil.SetChild_Flag, so later screens can read the selection from either.
				CommonUtil.SetChild_Flag(ChooseStudentActivity.this, ConstantsUtil.Child_Flag);
				
				//保存Student_ID到全局变量和本地
		        ConstantsUtil.Child_ID = ConstantsUtil.Child_items.get(arg2).get("stuid").toString();
		        CommonUtil.SetStudentID(ChooseStudentActivity.this, ConstantsUtil.Child_ID);
		        
		        //判断是否绑定硬件
		        String devices = ConstantsUtil.Child_items.get(arg2).get("devcode").toString();
	            // A row whose devcode is an empty string counts as unbound; only a non-empty code
	            // leads to the main screen.
	            if(!TextUtils.isEmpty(devices)){
	            	//已绑定进入主界面
	            	intent = new Intent(ChooseStudentActivity.this, MainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP, plus finish() below, keeps this chooser off the
					// back stack behind MainActivity.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
	            }else {
	            	//未绑定则转到引导界面
	            	intent = new Intent(getApplicationContext(), StudentGuidActivity.class);
	    			startActivity(intent);
	    			finish();
				}
			}
        });
        
        Btn_Refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {					
				// Credentials come from the "VcManagePhone" preferences; if nothing was saved,
				// both default to "" and are still sent.
				mySharedPreferences = getSharedPreferences("VcManagePhone", Activity.MODE_PRIVATE);
				String LoginName = mySharedPreferences.getString("Login_UserName", "");
				String PassWord = mySharedPreferences.getString("Pass_Word", "");
				pd = ProgressDialog.show(ChooseStudentActivity.this, "正在刷新", "正在获取数据…");
				// The dialog can be cancelled, but the request thread keeps running, and the
				// handler still dismisses the dialog and shows a toast when it ends.
				pd.setCancelable(true);
				//重新给全局变量Child_items赋值
				new Thread() {
					public void run() {
						// The network call runs on this worker thread because it blocks for up to
						// the two 5000 ms timeouts; the UI is touched only through sendMsg.
						String Res = GetLoginResult(LoginName, PassWord);
						// Any result other than "1", including null from a failed request, is
						// reported as a failed refresh.
						if("1".equalsIgnoreCase(Res)){
							sendMsg(0);
						}else {
							sendMsg(1);				
						}
					}
				}.start();
			}
		}); 
    }
	
	/**
	 * 利用handler发送消息给登录
	 * 
	 * @param flag
	 *            消息的标志
	 */
	private void sendMsg(int flag) {
		// msg.what carries the outcome: 0 for success and 1 for failure, matched by the switch in
		// handler.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);

	}
	
	/**
	 *Handler 用于处理消息 
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0://刷新成功
				if (pd != null) {
					pd.dismiss();
				}	
				// GetLoginResult has already swapped in the new Child_items, so this makes the
				// list re-read its size and rows.
				adapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), "刷新成功",Toast.LENGTH_SHORT).show();
				break;
			case 1://刷新失败
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(getApplicationContext(), "刷新失败",Toast.LENGTH_SHORT).show();
				break;
			default:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "刷新失败!",Toast.LENGTH_SHORT).show();	
			}
		}
	};
	
	// 重写onKeyDown方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back always closes this screen and reports the key as handled; every other key falls
		// through to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Child_items may have been changed while the activity was paused, so the rows are re-read
		// whenever it returns to the front.
		if(adapter==null){
			adapter=new MyAdapter(getApplicationContext());
		}
		adapter.notifyDataSetChanged();
		
		//数据采集（友盟）
		MobclickAgent.onPageStart(getClass().getName());
		// MobclickAgent analytics calls are paired: onPageStart and onResume here, onPageEnd and
		// onPause in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		//数据采集（友盟）
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
	
	public class MyAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;                   //定义LayoutInflater 
		ViewHolder holder =null;                            //定义ViewHolder的对象holder
		protected ImageLoader imageLoader;                 //定义一个ImageLoader用于从网上加载图片
		DisplayImageOptions options;                       //定义一个options生成图片

		public MyAdapter(Context context){
			mInflater=LayoutInflater.from(context);       //创建LayoutInflater对象
			imageLoader=ImageLoader.getInstance();
			options= Options.getListOptions();
		}
		
		@Override
		public int getCount() {
			// A null or empty Child_items gives 0 rows, so getView is never called before the list
			// has loaded.
			return ConstantsUtil.Child_items != null && !ConstantsUtil.Child_items.isEmpty() ? ConstantsUtil.Child_items.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			// No item object or id is exposed; callers use the position to index Child_items
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			//用于剖析每个元素的样式
			if(convertView==null){
				holder=new ViewHolder();
				convertView=mInflater.inflate(R.layout.item_liststudent, null);
				 holder.Tv_Name=(TextView)convertView.findViewById(R.id.Name_tv);//姓名
				 holder.Tv_State=(TextView)convertView.findViewById(R.id.state_Tv);//状态
				 holder.Tv_Device=(TextView)convertView.findViewById(R.id.Device_Tv);//绑定设备
				 holder.Icon_IV =(ImageView)convertView.findViewById(R.id.Icon_Iv); //头像
				 convertView.setTag(holder);
				 convertView.setBackgroundResource(R.drawable.listselector);
			}else{
				 holder=(ViewHolder) convertView.getTag();
			}
			
			//设置名称
			if(TextUtils.isEmpty(ConstantsUtil.Child_items.get(position).get("stuname").toString())){
				// Falls back to "孩子" plus the position, so an unnamed child in row 3 shows as
				// "孩子3".
				holder.Tv_Name.setText("孩子"+position);
			} else {
				holder.Tv_Name.setText(ConstantsUtil.Child_items.get(position).get("stuname").toString());
			}
			//设置状态
			if("1".equalsIgnoreCase(ConstantsUtil.Child_items.get(position).get("isonline").toString())){//1在线未锁屏 2在线已锁屏 其他离线
				holder.Tv_State.setText("在线未锁屏");
			}else if ("2".equalsIgnoreCase(ConstantsUtil.Child_items.get(position).get("isonline").toString())) {
				holder.Tv_State.setText("在线已锁屏");
			}else {
				holder.Tv_State.setText("离线");
			}
			//绑定设备
			if(TextUtils.isEmpty(ConstantsUtil.Child_items.get(position).get("devcode").toString())){
				holder.Tv_Device.setText("未绑定");
			} else {
				holder.Tv_Device.setText(ConstantsUtil.Child_items.get(position).get("devcode").toString());
			}
			//设置头像
			try {
				if(!"".equalsIgnoreCase(ConstantsUtil.Child_items.get(position).get("photopath").toString())){
					imageLoader.displayImage(ConstantsUtil.Child_items.get(position).get("photopath").toString(), holder.Icon_IV, options);
				} else {
					// A recycled ImageView may still have a load pending for an earlier row, so
					// that load is cancelled before the default icon is set.
					imageLoader.cancelDisplayTask(holder.Icon_IV);
					holder.Icon_IV.setImageResource(R.drawable.ic_launcher);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
	}
	
	public final class ViewHolder{
		public TextView Tv_Name;
		public TextView Tv_State;
		public TextView Tv_Device;
		public ImageView Icon_IV;
	}
	
	// Returns the server's "success" string, "1" meaning success, or null when the request, the
	// status code or the parsing fails. Only in the success case does it replace the shared
	// student data.
	public String GetLoginResult(String LoginName,String PassWord) {

		String Result = null;
		String URL = URl_Submit.Login_uri_M;
		HttpPost httpRequest = new HttpPost(URL);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", LoginName));
		params.add(new BasicNameValuePair("pwd", PassWord));
		
		//解决安卓4.0和4.0以上的系统报错 android.os.NetworkOnMainThreadException
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads()
				.detectDiskWrites().detectNetwork().penaltyLog().build();
		// These policies only log network and disk access on this thread. The request itself must
		// still run off the main thread, as the refresh button does.
		StrictMode.setThreadPolicy(policy);
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().penaltyLog().penaltyDeath().build() );
		Log.e("150120", "家长端登录传参：uid=" + LoginName);

		// 设置连接超时和 Socket 超时
		int connectionTimeoutInMs = 5000;
		int socketTimeoutInMs = 5000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeoutInMs);
		HttpConnectionParams.setSoTimeout(httpParameters, socketTimeoutInMs);
		// 声明使用POST方式来进行访问
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			HttpResponse httpResponse = null;
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			httpResponse = httpClient.execute(httpRequest);
			// A status other than 200 skips all parsing, so Result stays null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				Log.e("VCService", "strResult:" + strResult);
				Log.e("150120", "家长端登录返回：" + strResult);
				JSONObject result = new JSONObject(strResult);
				JSONObject jsonObj = result.getJSONObject("result");
				// Result is set before the other fields are read. If a later getString or getInt
				// throws, the JSONException handler resets it to null, so a half-parsed reply
				// still counts as a failure.
				Result = jsonObj.getString("success");
				String MSG = jsonObj.getString("msg");

				Log.e("150120", "登录是否成功："+ Result + ", 返回信息：" + MSG);
				if ("1".equalsIgnoreCase(Result)) {
					
					ConstantsUtil.User_ID = jsonObj.getString("parid");                  //保存父母ID
					ConstantsUtil.User_Name = jsonObj.getString("parname");            // 保存家长姓名
					ConstantsUtil.Child_Count = jsonObj.getInt("childcount");   // 保存家长名下的子孙数量
					
					/** 保存当前家长名下的子孙id列表逻辑*/
					ConstantsUtil.Child_List = jsonObj.getJSONArray("childlist");
					// The list is replaced before the children are read, so a reply with zero
					// children leaves an empty list and getCount returns 0.
					ConstantsUtil.Child_items = new ArrayList<HashMap<String, Object>>();

					// 遍历家长名下的子孙信息并保存（数量大于0时才执行）
					if (ConstantsUtil.Child_List != null && ConstantsUtil.Child_List.length() > 0) {
						Log.e("1125", "list.length()長度" + ConstantsUtil.Child_List.length());

						for (int i = 0; i < ConstantsUtil.Child_List.length(); i++) {
							try {
								// A child with any missing field throws here and is skipped alone;
								// the rest of the children are still added.
								JSONObject oj = ConstantsUtil.Child_List.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								// 将子孙们的基本信息添加到HashMap，再通过ArrayList存储在全局变量中
								map.put("stuid", oj.getString("stuid"));// 学生id
								map.put("phone", oj.getString("phone")); // 学生手机
								map.put("stuname",oj.getString("stuname"));// 学生姓名
								map.put("claid",oj.getString("claid"));// 学生班级id
								map.put("claname", oj.getString("claname"));// 学生班级名称
								map.put("schid", oj.getString("schid"));// 学生学校id
								map.put("schname", oj.getString("schname"));// 学生学校名称
								map.put("devcode", oj.getString("devcode"));// 学生绑定的硬件设备
								map.put("province", oj.getString("province"));// 学生所在省份
								map.put("isonline", oj.getString("isonline"));// 状态  1在线未锁屏 2在线已锁屏 其他离线
								map.put("photopath", oj.getString("photopath"));// 头像路径
								ConstantsUtil.Child_items.add(map);//把孩子的信息添加到数组
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						//保存登录JSON到全局变量常量和本地
						CommonUtil.SetLogin_result(getApplicationContext(), strResult);								
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (ConnectTimeoutException | SocketTimeoutException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			Result = null;
			e.printStackTrace();
		}
		// The client is created for each call, so its connections are shut down here on every
		// path, including after a caught exception.
		httpClient.getConnectionManager().shutdown();
		return Result;
	}
	
	
}
