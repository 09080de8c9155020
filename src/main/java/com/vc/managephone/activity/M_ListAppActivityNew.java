/*
 * Loads a student's app list from a server, shows it as a list where each row can be switched
 * between disabled and enabled, and posts the switched rows back. onCreate starts a worker thread
 * that calls GetResult, which stores the server's array in list. The worker then posts message 0,
 * and the main-thread handler turns list into items through GetItems and binds a MyAdapter. The
 * row buttons edit the maps in items, mark them with IsChange "1" and clear Apps_submit. The save
 * button or the back key leads to SunmitAppData, which sends the marked rows through subMit_app on
 * another thread, and messages 2 or 3 report the outcome.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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
import com.vc.managephone.util.DialogUtil;
import com.vc.managephone.util.Options;
import com.vc.managephone.util.URl_Submit;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class M_ListAppActivityNew extends Activity {
	/**
	 * Goes false on any row toggle and back to true only when the handler gets message 2. While it
	 * is false, the back key asks whether to save instead of closing.
	 */
	public  boolean Apps_submit = true;//App修改是否已经保存
	private Intent intent = null;
    private String Login_Name = null;
    private String StuId = null;
   
  
    private ImageButton Btn_Back = null;
    private ImageButton save_Back = null;
    private ListView lv = null;
    /**
     * Written by GetResult on a worker thread and read by GetItems on the main thread after
     * message 0 arrives.
     */
    private JSONArray list;
    private ProgressDialog pd;
    
    /**
     * Rebuilt on each SunmitAppData call; the submit thread reads it afterwards through
     * toString().
     */
    JSONArray jsonArray = null;
    
   
    
    public String[] appNames ;
    public String[] icons;
    public String[] packageName ;
    public String[] isblode ;
    /**
     * Each map holds AppName, Icon, PackageName, Disabled, IsInstall and IsChange as strings. The
     * adapter keeps a reference to this same list, so edits made through the adapter change it
     * too.
     */
    private ArrayList<HashMap<String, Object>> items;// 声明一个集合，用来存储数据的集合
    private MyAdapter adapter; // 适配器
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		//标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_app);
		init();
		
		//获取传过来的登录名
        intent = getIntent();
        // The launching Intent must carry extras with Login_Name; it is later sent as parid when
        // saving.
        Login_Name = intent.getExtras().getString("Login_Name");
        
        Log.e("VCService", Login_Name);
        // Sent as stuid in both the fetch and the save request.
        StuId = CommonUtil.getStudentID(getApplicationContext());
        
     // 判断网络是否可用
        if (NetMethod.Networkislable(getApplicationContext())) {
        	//显示等待对话框
			pd = ProgressDialog.show(this, "获取数据","正在获取服务器数据,请稍候…");
			pd.setCancelable(true);
			// The HTTP call runs here, off the main thread. The result goes back through sendMsg
			// so that only the handler touches views.
			new Thread() {
				public void run() {
					String Str = GetResult(URl_Submit.GetApps_Url);
					// Only a success value of "1" leads to message 0. A null result from a non-200
					// reply, an exception or missing JSON keys leads to message 1.
					if("1".equalsIgnoreCase(Str)){
						sendMsg(0);
					}else {
						sendMsg(1);
					}
				}
			}.start();
		} else {
			CommonUtil.Toast_SHORT(M_ListAppActivityNew.this, "网络连接不可用");
		}
        
        Btn_Back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				M_ListAppActivityNew.this.finish();
				
			}
		});
        
        
        save_Back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (DialogUtil.isNetworkAvailable(M_ListAppActivityNew.this)) {			
					
					// Confirming calls listener_submit; cancelling only closes the dialog.
					DialogUtil.ShowDialog(M_ListAppActivityNew.this,"保存数据","保存应用管理操作", listener_submit, listener_cannel);
				}else {
					Toast.makeText(getApplicationContext(), "网络连接不可用,不能把数据同步到服务器", Toast.LENGTH_SHORT).show();
				} 

			}
		});
        
	}

    /**
     *得到ListItem
     */
    private ArrayList<HashMap<String, Object>> GetItems(){
    	
    	// Makes a fresh list on each call, so any unsaved IsChange marks in the old items are
    	// lost. Entries that throw JSONException are skipped. For example, three objects where the
    	// second lacks Disabled give two rows.
    	items = new ArrayList<HashMap<String, Object>>();
    	if (list!=null && list.length()>0) {
    		
    		for (int i = 0; i < list.length(); i++) {
    			try {  
            		JSONObject jsonObject = list.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // The one-argument URLDecoder.decode uses the platform default charset.
                    map.put("AppName", URLDecoder.decode(jsonObject.getString("AppName")));
                    map.put("Icon", jsonObject.getString("Icon"));
                    map.put("PackageName", jsonObject.getString("PackageName"));            
                    map.put("Disabled", jsonObject.getString("Disabled"));
                    map.put("IsInstall", jsonObject.getString("IsInstall"));
                    // Every row starts unchanged; only the row buttons set this to "1".
                    map.put("IsChange", "0");
    				items.add(map); 
                   
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
			} 
		}
    	return  items;
    }
   
    /**
     * 初始化各个控件  
     */
    private void  init()
    {
    	lv=(ListView) findViewById(R.id.listapp);
    	Btn_Back = (ImageButton) findViewById(R.id.back_imageButton);
    	save_Back = (ImageButton) findViewById(R.id.list_app_saveBtn);
	}

    /**
     * Created in a field initializer on the main thread, so handleMessage runs there. The codes
     * are 0 for fetch ok, 1 for fetch failed, 2 for submit ok and 3 for submit failed.
     */
    private Handler handler = new Handler(){

		/** 处理后台线程发来的消息 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
			
				if (pd!=null) {
					pd.dismiss();
				}
				
				
				// Replaces both items and the adapter, so edits made to the list built earlier in
				// onResume are discarded.
				items = GetItems();	//服务器列表到了才建列表,onResume不再重建
				adapter=new MyAdapter(M_ListAppActivityNew.this,items);
				lv.setAdapter(adapter);
				break;
				
			case 1:
				if (pd!=null) {
					pd.dismiss();
				}
				  CommonUtil.Toast_SHORT(getApplicationContext(), "获得服务器信息失败");
				break;
			case 2:
				// Only a confirmed server success clears the unsaved state; a failure in case 3
				// leaves Apps_submit false.
				Apps_submit = true;
				CommonUtil.Toast_SHORT(getApplicationContext(), "提交成功");
				break;
			case 3:
				CommonUtil.Toast_SHORT(getApplicationContext(), "提交失败");
				break;
			default:   
			  
			}

		}
    };
    
    /**
     * 提交Apps应用
     * @param User_id
     * @param list
     * @return
     */
	
	protected String subMit_app(String User_id,String list) {
		// Posts parid, stuid, timestamp, code and jsonInfo as a UTF-8 form to Change_AppsUrl. It
		// returns result.success only for an HTTP 200 reply with parseable JSON, otherwise null.
		// It is called from the submit worker thread.
		String strResult = null;
		Log.e("VCService", "提交APP-----------strResult:--subMit_app");
		String Result = null;
		 HttpPost httpRequest = new HttpPost(URl_Submit.Change_AppsUrl);// 使用HttpPost对象设置发送的URL路径
		 List<NameValuePair> params=new ArrayList<NameValuePair>();// 请求参数
		 // 获取时间戳 
		 String timestamp = CommonUtil.getTimestamp(); 
		 // The code is derived from this same timestamp, and both are sent together.
		 String hascode = CommonUtil.getTimeCode(timestamp);
		 params.add(new BasicNameValuePair("parid",User_id));
		 params.add(new BasicNameValuePair("stuid",StuId));
		 params.add(new BasicNameValuePair("timestamp",timestamp));
		 params.add(new BasicNameValuePair("code",hascode));
		 params.add(new BasicNameValuePair("jsonInfo",list));
		 // Thread policies apply only to the calling thread, here the worker, and violations are
		 // only logged.
		 StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder() 
		 .detectDiskReads() 
		 .detectDiskWrites() 
		 .detectNetwork() 
		 .penaltyLog() .build()); 
		 StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder() 
		 .penaltyLog() .penaltyDeath() .build()); 
		 
		try {  
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));  
		    HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);  
		    Log.e("VCService", "提交APP-----------strResult:httpResponse=="+httpResponse.getStatusLine().getStatusCode());
		    if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
		    	 strResult = EntityUtils.toString(httpResponse.getEntity());
		    	
				Log.e("VCService", "提交APP-----------strResult:"+strResult); 
				 JSONObject jsonObj = new JSONObject(strResult);
				 JSONObject jsonObj3 = jsonObj.getJSONObject("result");
				
					// A missing success or msg key throws, is caught below, and the method returns
					// null.
					Result = jsonObj3.getString("success");
					String Msg = jsonObj3.getString("msg");
					CommonUtil.Log("msg***"+URLDecoder.decode(Msg));
				
		    }  
		   }catch (Exception e) {  
		    e.printStackTrace(); 
		   }						 
		return Result;
		
	}
    
    
    /**
     * 带时间戳请求服务器的应用列表
     * @param Url
     * @return
     */
	protected String GetResult(String Url) {
		// Sends the same signed request as subMit_app but without parid or jsonInfo. When
		// result.success is "1" it also stores result.list in the list field as a side effect, and
		// it returns success or null.
		String strResult = null;
		String Result = null;
        HttpPost httpRequest = new HttpPost(Url);// 使用HttpPost对象设置发送的URL路径
        List<NameValuePair> params=new ArrayList<NameValuePair>();// 请求参数
        // 获取时间戳
        String timestamp = CommonUtil.getTimestamp();
        String code = CommonUtil.getTimeCode(timestamp);
        params.add(new BasicNameValuePair("stuid",StuId));
        params.add(new BasicNameValuePair("timestamp",timestamp));
        params.add(new BasicNameValuePair("code",code));
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
        .detectDiskReads()
        .detectDiskWrites()
        .detectNetwork()
        .penaltyLog() .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
        .penaltyLog() .penaltyDeath() .build());
        try {
        	httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
           HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
           if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
              strResult = EntityUtils.toString(httpResponse.getEntity());
              Log.e("VCService", "strResult:"+strResult);
              JSONObject jsonObj = new JSONObject(strResult);
			  JSONObject jsonObj3 = jsonObj.getJSONObject("result");
			  Result = jsonObj3.getString("success");
				String Msg = jsonObj3.getString("msg");
				CommonUtil.Log("msg"+URLDecoder.decode(Msg));
				
				// list changes only on success, so a failed fetch keeps whatever list held before.
				if ("1".equalsIgnoreCase(Result)) {
					list = jsonObj3.getJSONArray("list");
					
				}
              }
           }catch (Exception e) {
            e.printStackTrace();
           }
          
        
        return Result;
	}


   
  
    
    
    /**
     * 自定义适配器  
     */
    public class MyAdapter extends BaseAdapter {
		/**
		 * Reassigned in every getView call and only meaningful within that call.
		 */
		ViewHolder holder = null;
		LayoutInflater inflater = null;
		ArrayList<HashMap<String, Object>> items;
		DisplayImageOptions options;
		protected ImageLoader imageLoader;
		
		/**
         * 适配器  
         */
		public MyAdapter(Context context,ArrayList<HashMap<String, Object>> items)
		{
			super();
			this.items = items;
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();
			options = Options.getListOptions();
			
		}
		
		/**
		 * Counts the list passed to the constructor. A newer items list from GetItems appears only
		 * after a new adapter is set.
		 */
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		public View getView(final int position,View convertView, ViewGroup parent) {
			
			// Rows are recycled: a new view is inflated only when none is passed in, and the
			// holder is kept as its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
		                  .inflate(R.layout.item_choose_app, null);
				holder.imageView=(ImageView) convertView.findViewById(R.id.TuBiao);       
				holder.name =  (TextView) convertView.findViewById(R.id.appname);
				holder.view_Usable_Btn = (ImageButton) convertView.findViewById(R.id.view_Edit_Btn);
				holder.view_Del_Btn = (ImageButton) convertView.findViewById(R.id.view_Del_Btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			} 
			holder.name .setText((String)items.get(position).get("AppName"));//应用名称
			// With an empty Icon, any pending load into this recycled ImageView is cancelled
			// first, so an earlier row's image cannot land on it; then the default drawable is
			// shown.
			if (!"".equalsIgnoreCase(items.get(position).get("Icon").toString())) {	
				
				imageLoader.displayImage(items.get(position).get("Icon").toString(), holder.imageView, options);
			} else {
				imageLoader.cancelDisplayTask(holder.imageView);
				holder.imageView.setImageResource(R.drawable.r2_ic_app);
			}
			
			// Exactly one of the two buttons is visible. With Disabled "1", view_Del_Btn shows and
			// re-enables the app; otherwise view_Usable_Btn shows and disables it.
			if ("1".equalsIgnoreCase(items.get(position).get("Disabled").toString())) {
				holder.view_Usable_Btn.setVisibility(View.GONE);
				holder.view_Del_Btn.setVisibility(View.VISIBLE);
			}else {
				holder.view_Usable_Btn.setVisibility(View.VISIBLE);
				holder.view_Del_Btn.setVisibility(View.GONE);
			}
			holder.view_Usable_Btn.setTag(position); // 将位置保存起来
			holder.view_Del_Btn.setTag(position); // 将位置保存起来
			
			// The listener captures this call's position and is set again on each bind, so a
			// recycled row always acts on its current item.
			holder.view_Usable_Btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HashMap<String, Object> item = items.get(position);
					String packagenameString = item.get("PackageName").toString();
					CommonUtil.Log("禁用packagename=="+packagenameString);
					
					// Disabled becomes "1" and IsChange marks the row for SunmitAppData. Switching
					// it back later leaves IsChange at "1", so the row is still sent.
					item.put("Disabled", "1");
					item.put("IsChange", "1");
					items.set(position, item);
					
					Apps_submit = false;
	                // Refreshes through the activity's adapter field, which is the adapter
	                // currently set on lv.
	                adapter.notifyDataSetChanged();
				}
			});
			
			holder.view_Del_Btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HashMap<String, Object> item = items.get(position);
					String packagenameString = item.get("PackageName").toString();
					item.put("Disabled", "0");
					item.put("IsChange", "1");
					items.set(position, item);
					CommonUtil.Log("启用packagename=="+packagenameString);
					Apps_submit = false;
					
					adapter.notifyDataSetChanged();
				}
			});
		
			
			return convertView;
		}
}
    
    /**
     * Safe to call from worker threads: the message is handled on the main thread.
     */
    private void sendMsg(int flag) {
		 Message msg = new Message();  
         msg.what = flag;
		 handler.sendMessage(msg);  
	 }

    public final class ViewHolder {
   
    	public ImageView imageView;
        public TextView name;
        public ImageButton view_Usable_Btn,view_Del_Btn;
      
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	if (items == null) { //暂停后回来保留未保存的修改,不从服务器的旧列表重建
    	items = GetItems();
        adapter=new MyAdapter(this,items); //创建适配器
        lv.setAdapter(adapter);
    	}
        MobclickAgent.onResume(this);
    }
   
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
		boolean handled = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			
			 // The back key is consumed in both branches. With unsaved changes it opens a prompt;
			 // otherwise it closes the activity.
			 if (Apps_submit==false) {
				 
				 DialogUtil.ShowDialog(M_ListAppActivityNew.this,"友情提示","您尚未保存修改，是否保存？", listener_back_submit, listener_back_cannel);
			}else {
				M_ListAppActivityNew.this.finish();
			}
		
			handled = true;
		}

		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
   
    /**
	 * DIALG对话框按钮监听
	 */
	private OnClickListener listener_submit = new OnClickListener() {
		@Override
		public void onClick(View view) {
			SunmitAppData();
			DialogUtil.cancelDialog();
		} 
	};
	
	private OnClickListener listener_back_submit = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Unlike listener_back_cancel, this does not finish the activity; the result is shown
			// by a toast.
			SunmitAppData();
			DialogUtil.cancelDialog();
		}
	};
	
	private OnClickListener listener_back_cannel = new OnClickListener() {
		@Override
		public void onClick(View view) {
			DialogUtil.cancelDialog();
			// Leaving through the back prompt without saving drops the pending changes.
			M_ListAppActivityNew.this.finish();
		}
	};
	
	private OnClickListener listener_cannel = new OnClickListener() {
		@Override
		public void onClick(View view) {
			DialogUtil.cancelDialog();
		}
	};

	/**
	 * 提交APP修改
	 */
	private void SunmitAppData() {
		// IsChange is never reset after a successful submit, so rows sent before are included
		// again in later payloads.
		jsonArray =  new JSONArray();
		try {
			for (int i = 0; i < items.size(); i++) {
			
			// Only marked rows are sent. For example, five rows with two toggled give an array of
			// two objects, each with packagename and disabled.
			if("1".equalsIgnoreCase(items.get(i).get("IsChange").toString())){
				
				JSONObject json = new JSONObject();
				
				json.put("packagename", items.get(i).get("PackageName"));
				json.put("disabled", items.get(i).get("Disabled"));
				jsonArray.put(json);					
				}
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		CommonUtil.LogI(" jsonArray.toString()="+jsonArray.toString());
		CommonUtil.LogI(" jsonArray.length()="+jsonArray.length());
		
		if (jsonArray.length()>0) {
			//把修改数据提交到服务器
			new Thread() {
				public void run() {
					// Login_Name travels as parid, and the array string as jsonInfo.
					String Result = subMit_app(Login_Name, jsonArray.toString());
					
					if("1".equalsIgnoreCase(Result)){
						sendMsg(2);
					}else {
						sendMsg(3);
					}
				}
			}.start();	
		}else {
			// When no row is marked, no request is made and Apps_submit is left as it was.
			CommonUtil.Toast_SHORT(getApplicationContext(), "提交成功");
		}
	}

	 
}
