/*
 * Shows and edits a short list of name and phone pairs kept in the local SQLite table
 * "vcphonebook", and syncs that list with a server. When a network is available, onCreate starts a
 * worker thread that posts to the server, replaces the table with the server's list, and sends
 * message 0 to the handler, which reloads items through GetItems and refreshes the list. Adds
 * (from a contact, from SimNumActivity or by hand), edits and deletes write straight to the table
 * and clear submit_glag. SunmitData joins all rows into one string and posts it on another thread;
 * the handler's messages 2 and 3 report the result. The db and cursor fields are shared, and each
 * operation opens, reads and closes them in turn.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.DialogUtil;
import com.vc.managephone.util.URl_Submit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class M_ListNumActivity extends Activity 
{
	/**
	 * Holds the launching intent, which supplies Login_Name. doPickPhotoAction later reuses the
	 * field for the contact-pick and SIM intents.
	 */
	private Intent intent = null;
	private ListView lv;
	/**
	 * Rows as maps with the keys "name", "phone" and "_id", all strings, in table order. GetItems
	 * replaces the list, and MyAdapter reads it by position each time it is called.
	 */
	private ArrayList<HashMap<String,Object>> items;
	private MyAdapter adapter;
	/**
	 * Shared by every table operation in the activity. Each operation assigns db and cursor again
	 * and closes them; onDestroy closes whatever they held last.
	 */
	private MyDbAdapter dbAdapter;
	private SQLiteDatabase db;
	private Cursor cursor;
	private ImageButton Btn_Add_Num = null,Btn_Save_Num = null,Btn_Back = null;
	
	/**
	 * Created only when the network check passes. Handler cases 0, 1 and default dismiss it; the
	 * submit cases 2 and 3 do not touch it.
	 */
	private ProgressDialog pd;
	/**
	 * MSG receives the server's "msg" field from either request. Login_Name comes from the
	 * launching intent and is sent as "parid".
	 */
	private String MSG,Login_Name;
	private String StuId = null;
	private String moble = null;
	/**
	 * True while the table holds nothing unsaved. Each add, edit and delete sets it false; only
	 * message 2 (submit accepted) or the discard button sets it true again, so a failed submit
	 * keeps the back-key prompt active.
	 */
	private boolean submit_glag = true;

    /**
     * Created while the activity is built, so it handles messages on the main thread. Worker
     * threads use it through sendMsg: 0 means fetch succeeded, 1 fetch failed, 2 submit succeeded,
     * 3 submit failed, and any other code falls to default.
     */
    private Handler handler=new Handler()//更新界面
	{  
		 public void handleMessage(Message msg) 
		 {   
			 super.handleMessage(msg); 
			 switch (msg.what) 
			 {
	          	case 0:
	          		pd.dismiss();
	          		// GetItems assigns a new list to the items field. The adapter reads that field
	          		// on every call, so notifying it is enough to show the new rows.
	          		items = GetItems();	//只刷新列表
	          		adapter.notifyDataSetChanged();
	          		break;
	          	case 1:
	          		pd.dismiss();
	          		CommonUtil.Toast_SHORT(M_ListNumActivity.this, "获得服务器信息失败");
	          		break;
	          	case 2:
	          		CommonUtil.Toast_SHORT(M_ListNumActivity.this, "提交成功");
	          		submit_glag = true;
	          		break;
	          	case 3:
	          		CommonUtil.Toast_SHORT(M_ListNumActivity.this, "提交失败请检查网络连接");
	          		break;
	          	default:
	          		pd.dismiss();
	          		CommonUtil.Toast_SHORT(getApplicationContext(), "获取网络连接失败");
	          		 break;
			 }
		 }
	};
	/**
	 * Starts the upload and closes the dialog at once. submit_glag stays false until message 2
	 * arrives from the worker thread.
	 */
	private View.OnClickListener listener_submit=new View.OnClickListener() //保存
    {  
		public void onClick(View v) 
		{
			SunmitData();
			DialogUtil.cancelDialog();
		}  
	};
	/**
	 * Finishes without waiting for the upload. The worker thread still runs, and its toast is
	 * posted after the activity has gone.
	 */
	private View.OnClickListener listener_back_submit=new View.OnClickListener() //保存并返回
    {  
		public void onClick(View v) 
		{
			SunmitData();
			DialogUtil.cancelDialog();
			finish();
		}  
	};
	/**
	 * Leaves without uploading. The local edits stay in the table, but the flag is reset so the
	 * prompt does not appear again.
	 */
	private View.OnClickListener listener_back_cannel=new View.OnClickListener()  //取消
    {  
		public void onClick(View v) 
		{
			submit_glag = true;
			DialogUtil.cancelDialog();
			finish();
		}  
	};
	private View.OnClickListener listener_cannel=new View.OnClickListener()  //取消
    {  
		public void onClick(View v) 
		{
			DialogUtil.cancelDialog();
		}  
	};
	
    /**
     * Messages posted by the fetch thread are handled on the main looper only after onCreate
     * returns. That is why adapter is always set by the time case 0 calls notifyDataSetChanged.
     */
    @Override  
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_listnum);
		
		lv = (ListView) findViewById(R.id.listnum);

		Btn_Add_Num = (ImageButton)findViewById(R.id.add_imageButton);
		Btn_Back = (ImageButton)findViewById(R.id.back_imageButton);
		Btn_Save_Num = (ImageButton)findViewById(R.id.list_phonrnum_DelBtn);
        
        intent = getIntent();
        // getExtras() returns null when the intent has no extras, and this line then throws, so
        // the caller must always pass "Login_Name".
        Login_Name = intent.getExtras().getString("Login_Name");
        Log.e("VCService", Login_Name);
        
        StuId = CommonUtil.getStudentID(getApplicationContext());
        
        if(NetMethod.Networkislable(getApplicationContext()))
        {
        	pd=ProgressDialog.show(M_ListNumActivity.this,"获取数据", "正在获取服务器数据,请稍候…");
        	pd.setCancelable(true);
        	new Thread()  
			{  
				public void run() 
				{  
				    String Str = GetNumResult(Login_Name);
				    // The server's "success" value must be exactly "1", ignoring case. A null
				    // result (no network, a status other than 200, a parse error) sends message 1.
				    if("1".equalsIgnoreCase(Str))
				    {
				    	sendMsg(0);
				    }
				    else
				    	sendMsg(1);
				}; 
			}.start();
        }
        else
        	CommonUtil.Toast_SHORT(M_ListNumActivity.this, "网络连接不可用");
        

        // Created after the fetch thread has started. That thread builds its own MyDbAdapter, so
        // it does not depend on this one.
        dbAdapter=new MyDbAdapter(this);
        // Shows whatever the local table already holds until the server reply replaces it through
        // message 0.
        items = GetItems();
        adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
		
		Btn_Back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		Btn_Add_Num.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				doPickPhotoAction();
			}
		});
		Btn_Save_Num.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				DialogUtil.ShowDialog(M_ListNumActivity.this,"保存数据","操作完成,保存亲情号码",listener_submit,listener_cannel);
			}
		});
    }
    
    /**
     * Runs on the submit worker thread. Sends parid, stuid, a timestamp, a code that CommonUtil
     * derives from that timestamp, and the joined phone string. It returns the server's "success"
     * value, or null when the status is not 200 or any step throws.
     */
    protected String SubMitResult(String User_Id,String phone)
	{
		String Result = null;
	    HttpPost httpRequest =new HttpPost(URl_Submit.SubMitNum_Url);
	    List <NameValuePair> params=new ArrayList <NameValuePair>();  
	    //添加要传递的参数  
	    params.add(new BasicNameValuePair("parid",User_Id));  
	    params.add(new BasicNameValuePair("stuid",StuId));  
	    String timestamp = CommonUtil.getTimestamp();
	    String code = CommonUtil.getTimeCode(timestamp);
	    params.add(new BasicNameValuePair("timestamp",timestamp));   
	    params.add(new BasicNameValuePair("code",code));
	    params.add(new BasicNameValuePair("phone",phone));
	    
	    // The thread policy applies only to the calling worker thread and only logs violations.
	    // The VM policy sets penalties but enables no detection here.
	    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder() 
	    .detectDiskReads() 
	    .detectDiskWrites() 
	    .detectNetwork() 
	    .penaltyLog() 
	    .build()); 
	    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder() 
	    .penaltyLog() 
	    .penaltyDeath() 
	    .build()); 
	   
	    try  
	   {  
		  httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  
		  HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);  
		  if(httpResponse.getStatusLine().getStatusCode()==200)  
		  { 
		  	  String strResult=EntityUtils.toString(httpResponse.getEntity());   //获取网页返回的内容  
		  	  Log.e("150120", "提交亲情号码返回结果，strResult:" + strResult);
		  	 // Expects a body shaped as {"result":{"success":..,"msg":..}}. Result is assigned
		  	 // before "msg" is read, so a missing msg still returns the success value while the
		  	 // exception is swallowed.
		  	 JSONObject jsonObj=new JSONObject(strResult).getJSONObject("result");
		  	 Result=jsonObj.getString("success");
		  	 MSG = jsonObj.getString("msg");
		  }  
	   } 
	     catch (Exception e)  
	   {  
	    e.printStackTrace();  
	   }
	   return Result;
	  }

    /**
     * Same form request as SubMitResult, without the phone field. When success is "1", it also
     * replaces the whole local table with the name and phone lists the server returned.
     */
    protected String GetNumResult(String User_Id)
	{
		String Result = null;
	    HttpPost httpRequest =new HttpPost(URl_Submit.GetNum_Url);
	    List <NameValuePair> params=new ArrayList <NameValuePair>();  
	    //添加要传递的参数  
	    String timestamp = CommonUtil.getTimestamp();
	    String code = CommonUtil.getTimeCode(timestamp);
	    params.add(new BasicNameValuePair("parid",User_Id));  
	    params.add(new BasicNameValuePair("stuid",StuId));  
	    params.add(new BasicNameValuePair("timestamp",timestamp));   
	    params.add(new BasicNameValuePair("code",code));
	    
	    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder() 
	    .detectDiskReads() 
	    .detectDiskWrites() 
	    .detectNetwork() 
	    .penaltyLog() 
	    .build()); 
	    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder() 
	    .penaltyLog() 
	    .penaltyDeath() 
	    .build()); 
	   
	    try  
	   {  
		  httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));  
		  HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);  
		  if(httpResponse.getStatusLine().getStatusCode()==200)  
		  { 
		  	  String strResult=EntityUtils.toString(httpResponse.getEntity());   //获取网页返回的内容  
		  	  Log.e("150120", "获取亲情号码返回strResult:" + strResult);
		  	 JSONObject jsonObj=new JSONObject(strResult).getJSONObject("result");
		  	 Result=jsonObj.getString("success");
		  	 MSG = jsonObj.getString("msg");
		  	 if("1".equalsIgnoreCase(Result))
		  	 {
		  		 	// The server sends names and phones as two separate "_"-joined lists that are
		  		 	// paired by index. For example, names "A_B" with phones "111_222" give the
		  		 	// rows (A,111) and (B,222). This is why the add paths reject names and numbers
		  		 	// that contain "_".
		  		 	String key = "_";
		  		 	
		  			String names=jsonObj.getString("name");
		  			String phones=jsonObj.getString("phone");
		  			Log.e("VCService", "MSG2:"+names+"MSG3:"+phones);
		  			
		  			MyDbAdapter dbAdapter = new MyDbAdapter(M_ListNumActivity.this);	//本线程自用的库连接,界面线程的GetItems会换掉并关闭共用的db
		  			SQLiteDatabase db;
		  			db = dbAdapter.open();
		  			// The table is cleared before phones is checked. An empty phones value
		  			// therefore leaves the table empty.
		  			dbAdapter.DelAllByTabName(db, "vcphonebook");
		  			
		  			//亲情号码字符串切割
		  			if(!TextUtils.isEmpty(phones))
		  	        {
		  				
		  				String[] Name = names.split(key);
		  				String[] Phone = phones.split(key);
		  			    // The number of phone parts sets the loop count. If there are fewer name
		  			    // parts, Name[x] throws, the catch below stops the loop, and the rows
		  			    // already inserted remain.
		  			    for(int x=0; x<Phone.length; x++)
		  			    {
		  			    	dbAdapter.AddNum(db,Name[x],Phone[x]);
		  			    }
		  	        }
		  			dbAdapter.close();
		  			db.close();
		  	 	}
		  }  
	   } 
	     catch (Exception e)  
	   {  
	    e.printStackTrace();  
	   }
	   return Result;
	  }
    
	/**
	 * Lets worker threads reach the UI only through the handler, which runs on the main thread.
	 */
	private void sendMsg(int flag)//更新列表显示
	{ 
	    Message msg=new Message(); 
	    msg.what=flag;  
	    handler.sendMessage(msg); 
	} 
	
	/**
	 * Reassigns items, db and cursor, then reads every row of the table into fresh maps and closes
	 * the cursor and the database. Callers also assign the returned list to items, which points to
	 * the same object.
	 */
	private ArrayList<HashMap<String,Object>> GetItems()
	{
		items=new ArrayList<HashMap<String,Object>>(); 
		db = dbAdapter.open();
		cursor = dbAdapter.ListTimeByTabName(db,"vcphonebook");
	    while(cursor.moveToNext())
	    {
	    	HashMap<String,Object> item=new HashMap<String,Object>();  
	    	item.put("name", cursor.getString(cursor.getColumnIndex("name")));
	    	item.put("phone", cursor.getString(cursor.getColumnIndex("phone")));
	    	item.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
	    	items.add(item);
	    }
	    cursor.close();
		dbAdapter.close();
		db.close();
		return items;
	}
    
    /**
     * Rereads the table every time the activity comes to the front, including just after onCreate
     * and after a picker activity returns.
     */
    @Override
	public void onResume() {
		super.onResume();
		items = GetItems();
		adapter.notifyDataSetChanged();
		MobclickAgent.onPageStart(getClass().getName());
	    MobclickAgent.onResume(this);
	}
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }
    
    /**
     * The choice position maps to an action: 0 opens the system contact picker with request code
     * 1, 1 opens SimNumActivity with request code 2, and 2 opens the manual dialog in "add" mode
     * with id 0.
     */
    private void doPickPhotoAction()
    {
		Context dialogContext = new ContextThemeWrapper(this,android.R.style.Theme_Light);
		String cancel = "取消";
		String[] choices = {"从手机添加", "从SIM卡添加","手动添加"};
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("请选择添加方式");
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				switch (which)
				{
					case 0://手机
						intent=new Intent();
						intent.setAction(Intent.ACTION_PICK);
						intent.setData(ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(intent, 1);
						break;
					case 1://SIM
						intent = new Intent(getApplicationContext(), SimNumActivity.class);
						startActivityForResult(intent, 2);
						break;
					case 2://手动
						AddDialog(0,"add", "", "");
						break;
					default:
						break;
				}
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
			
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * Request 1 reads the first row of the picked contact, then the first phone row stored under
	 * that contact's _ID. Request 2 reads the "Name" and "Num" extras returned by SimNumActivity.
	 * Both apply the same checks before inserting.
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{  
	    super.onActivityResult(requestCode, resultCode, data);  
	    super.onActivityResult(requestCode, resultCode, data);  
	    if(requestCode == 1 && resultCode==RESULT_OK)
	    {  
	      try 
	      {
	        Uri uri = data.getData();  
	        
	        db = dbAdapter.open();
	        //从手机获取到联系人
		    ContentResolver cr = this.getContentResolver();
		    // If the provider returns a null cursor, moveToNext throws. The outer catch turns that
		    // into the "add manually" toast.
		    Cursor c1 = cr.query(uri,null,null,null,null);  
		    if (c1.moveToNext()) //只读取第一个联系人
	        { 
		    	int id = c1.getInt(c1.getColumnIndex(ContactsContract.Contacts._ID));  
		        Cursor tel_c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
		        if (tel_c.moveToNext()) //只取该联系人的第一个号码
		        {   
		        	String num = tel_c.getString(tel_c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  //获得该联系号码。 
		        	int nameFieldColumnIndex = c1.getColumnIndex(PhoneLookup.DISPLAY_NAME);   
		            String name = c1.getString(nameFieldColumnIndex);
		            // An empty name becomes a default label. "," and "_" are rejected because
		            // SunmitData joins rows with "," and separates each name from its number with
		            // "_".
		            if(TextUtils.isEmpty(name))
		            	name = "未命名";
		            else if(name.contains(",") || name.contains("_"))	//不能包含特殊字符
			        { 
						CommonUtil.Toast_SHORT(M_ListNumActivity.this, "添加失败,名字不能包含特殊字符");
						// Each early return closes both contact cursors and the shared database,
						// because nothing else here closes them.
						tel_c.close(); c1.close(); dbAdapter.close(); db.close();
						return;
			        }

		            if(TextUtils.isEmpty(num)) 		//号码不能为空
			        { 
						CommonUtil.Toast_SHORT(M_ListNumActivity.this, "添加失败,亲情号码不能为空");
						tel_c.close(); c1.close(); dbAdapter.close(); db.close();
						return;
			        }
		            else if(num.length() > 14)		//亲情号码最多14位
			        { 
						CommonUtil.Toast_SHORT(M_ListNumActivity.this, "添加失败,亲情号码位数不能超过14位");
						tel_c.close(); c1.close(); dbAdapter.close(); db.close();
						return;
			        }
		            else if(num.length() < 3)		//亲情号码最少3位
			        { 
						CommonUtil.Toast_SHORT(M_ListNumActivity.this, "添加失败,亲情号码位数不能少于3位");
						tel_c.close(); c1.close(); dbAdapter.close(); db.close();
						return;
			        }
		            else if(num.contains(",") || num.contains("_"))	//亲情号码不能包含特殊字符
			        { 
						CommonUtil.Toast_SHORT(M_ListNumActivity.this, "添加失败,亲情号码不能包含特殊字符");
						tel_c.close(); c1.close(); dbAdapter.close(); db.close();
						return;
			        }
		            //存入数据库操作
		            try 
		            {
		    			cursor = dbAdapter.ListTimeByTabName(db,"vcphonebook");
		        	    // An insert is allowed only while the table has fewer than five rows, so
		        	    // at most five rows come from these add paths. The sixth attempt only
		        	    // shows a toast.
		        	    if(cursor.getCount() < 5)
		        	    {  
		        	    	dbAdapter.AddNum(db, name, num);
		        	    	//接收成功提示
		            	    Toast.makeText(getApplicationContext(), "已添加,确认请点击<保存>", Toast.LENGTH_LONG).show();
		            	    submit_glag = false;
		        	    }
		        	    else
		        	    {
		        	    	CommonUtil.Toast_SHORT(M_ListNumActivity.this, "最多只能添加5个亲情号码"); 
		        	    }
		        	    cursor.close();
		        		dbAdapter.close();
		        		db.close();
		    	    } catch (Exception e)
		    	    {
		    	    	e.printStackTrace();
		    	   	}
		        }
		        // A contact with no phone row inserts nothing, but the list below is still
		        // reloaded.
		        tel_c.close(); 
	        }
		    c1.close();
		    //刷新显示
			items = GetItems();
			adapter.notifyDataSetChanged();
	      } catch(Exception e)
	      {
		    	CommonUtil.Toast_SHORT(this, "添加失败，请手动添加");
		    	e.printStackTrace();
		  }
	    } 
	    // Invalid SIM entries return before the database is opened, so nothing needs closing on
	    // those paths.
	    if(requestCode == 2 && resultCode==RESULT_OK)
	    {
	    	try
	    	{
	    		String Name = data.getStringExtra("Name");
	    		String Num = data.getStringExtra("Num");
	    		
	    		if(TextUtils.isEmpty(Name))
	            	Name = "未命名";
	    		else if(Name.contains(",") || Name.contains("_"))	//不能包含特殊字符
		        {
		        	CommonUtil.Toast_SHORT(this, "添加失败,名字不能包含特殊字符");
		        	return;
		        }
	    		
	    		if(TextUtils.isEmpty(Num))		//号码不能为空
	    		{
	    			CommonUtil.Toast_SHORT(this, "添加失败,亲情号码不能为空"); 
	    			return;
		        }
	            else if(Num.length() > 14)		//亲情号码最多14位
		        { 
					CommonUtil.Toast_SHORT(M_ListNumActivity.this, "添加失败,亲情号码位数不能超过14位");
					return;
		        }
	            else if(Num.length() < 3)		//亲情号码最少3位
		        { 
					CommonUtil.Toast_SHORT(M_ListNumActivity.this, "添加失败,亲情号码位数不能少于3位");
					return;
		        }
	            else if(Num.contains(",") || Num.contains("_"))	//亲情号码不能包含特殊字符
		        { 
					CommonUtil.Toast_SHORT(M_ListNumActivity.this, "添加失败,亲情号码不能包含特殊字符");
					return;
		        }
				try 
	            {
	            	db = dbAdapter.open();
	    			cursor = dbAdapter.ListTimeByTabName(db,"vcphonebook");
	        	    if(cursor.getCount() < 5)
	        	    {  
	        	    	dbAdapter.AddNum(db, Name, Num);
	        	    	//接收成功提示
	            	    Toast.makeText(getApplicationContext(), "已添加,确认请点击<保存>", Toast.LENGTH_LONG).show();
	            	    submit_glag = false;
	        	    }
	        	    else
	        	    {
	        	    	CommonUtil.Toast_SHORT(M_ListNumActivity.this, "最多只能添加5个亲情号码"); 
	        	    }
	        	    cursor.close();
	        		dbAdapter.close();
	        		db.close();
	    	    } catch (Exception e)
	    	    {
	    	    	e.printStackTrace();
	    	   	}
				items = GetItems();
				adapter.notifyDataSetChanged();
	    	}catch(Exception e)
	    	{
	    	    CommonUtil.Toast_SHORT(this, "SIM添加失败，请手动添加");
	    		e.printStackTrace();
	    	}
	    }
    }
    
    /**
     * Consumes the back key. With unsaved changes it asks whether to upload, offering
     * submit-and-leave or discard-and-leave; otherwise it finishes directly. Other keys fall
     * through to the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if(submit_glag == false)
			{
				DialogUtil.ShowDialog(M_ListNumActivity.this,"友情提示","您尚未保存修改，是否保存？",listener_back_submit,listener_back_cannel);
			}
			else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Caches the row's views in the row's tag, so a recycled row skips the findViewById lookups.
     */
    public final class ViewHolder 
    {  
	         public TextView Name,Num;  
	         public ImageButton view_Edit_Btn,view_Del_Btn;  
	} 
    
    /**
     * getItem and getItemId return fixed placeholders. Row actions instead look up items by the
     * position captured when the row is bound.
     */
    public class MyAdapter extends BaseAdapter
    {
	        private LayoutInflater mInflater;
	          
	        public MyAdapter(Context context)
	        {  
	             this.mInflater = LayoutInflater.from(context);  
	        }    
	  
	        @Override  
	        public int getCount() 
	        {  
		          return items.size();   
	        }  
	          
	        public Object getItem(int arg0) 
	        {  
		           return null;  
	        }  
	          
	        public long getItemId(int arg0) 
	        {  
		           return 0;  
	        }  
	          
	        public View getView(final int position, View convertView, ViewGroup parent) 
	        {
	        	ViewHolder holder = null; 

 		        if (convertView == null) 
 		        {  
			             holder = new ViewHolder();    
			             convertView = mInflater.inflate(R.layout.item_listnum, null);   
			             holder.Name = (TextView)convertView.findViewById(R.id.Name_tv);
			             holder.Num = (TextView)convertView.findViewById(R.id.Num_Tv);
			             holder.view_Edit_Btn = (ImageButton)convertView.findViewById(R.id.view_Edit_Btn);
			             holder.view_Del_Btn = (ImageButton)convertView.findViewById(R.id.view_Del_Btn);
			                          
			             convertView.setTag(holder);   
 		         }
 		         else 
 		         {    
 		        	 holder =(ViewHolder)convertView.getTag(); 
 		         }   
		         holder.Name.setText((String) items.get(position).get("name"));
		         holder.Num.setText((String) items.get(position).get("phone"));
		         
		         holder.view_Edit_Btn.setTag(position);
		         holder.view_Del_Btn.setTag(position);
		         
		         // New listeners are attached on every bind because a recycled row may now show a
		         // different position.
		         holder.view_Edit_Btn.setOnClickListener(new OnClickListener()
		         {
					public void onClick(View v) 
					{
		         		// The edit dialog receives the row's _id as its id, parsed from the stored
		         		// string, together with the current name and phone to prefill.
		         		AddDialog(Integer.parseInt(items.get(position).get("_id").toString()),"edit",items.get(position).get("name").toString(),items.get(position).get("phone").toString());
					}  		         		
		         });
		         holder.view_Del_Btn.setOnClickListener(new OnClickListener()
		         {
					public void onClick(View v) 
					{
		         		SureDialog(position);
					}  		         		
		         });
		        return convertView;  
	        }  
	    }

    /**
     * id is used only when flag is "edit", where it picks the row to change; "add" ignores it and
     * checks the five-row limit. The positive button applies the same name and number rules as the
     * picker paths. AlertDialog closes after any button click, so a rejected entry must be typed
     * again.
     */
    private void AddDialog(int id,final String flag,String Name,String Phone)
    {
         final int rowId = id;         							//号码记录编号
         AlertDialog.Builder builder = new AlertDialog.Builder(this);  
         LayoutInflater factory = LayoutInflater.from(this);  
         final View textEntryView = factory.inflate(R.layout.addnumber, null); 
         EditText uName = (EditText) textEntryView.findViewById(R.id.Name_eText);  
         final EditText phoneEt = (EditText) textEntryView.findViewById(R.id.Phone_eText);
         uName.setText(Name);
         phoneEt.setText(Phone);
         builder.setTitle("手动添加新号码");
         builder.setView(textEntryView);    
         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 
         {  
        	 public void onClick(DialogInterface dialog, int whichButton) 
        	 { 	
	        	   //获取名字
	        	   EditText uName = (EditText) textEntryView.findViewById(R.id.Name_eText);
	        	   String username = uName.getText().toString().trim();
	        	   String newnumber = phoneEt.getText().toString().trim();
	        	   
			       // The name was trimmed first, so a name of only spaces also becomes the default
			       // label.
			       if("".equalsIgnoreCase(username))
			            username = "未命名";
			       else if(username.contains(",") || username.contains("_"))	//不能包含特殊字符
			       { 
						CommonUtil.Toast_SHORT(M_ListNumActivity.this, "添加失败,名字不能包含特殊字符");
						return;
			       }

			       
			       		if("".equalsIgnoreCase(newnumber)) 		//号码不能为空
				       { 
							CommonUtil.Toast_SHORT(M_ListNumActivity.this, "添加失败,亲情号码不能为空");
				       }
			            else if(newnumber.length() > 14)		//亲情号码最多14位
				        { 
							CommonUtil.Toast_SHORT(M_ListNumActivity.this, "添加失败,亲情号码位数不能超过14位");
				        }
			            else if(newnumber.length() < 3)		//亲情号码最少3位
				        { 
							CommonUtil.Toast_SHORT(M_ListNumActivity.this, "添加失败,亲情号码位数不能少于3位");
				        }
			            else if(newnumber.contains(",") || newnumber.contains("_"))	//亲情号码不能包含特殊字符
				        { 
							CommonUtil.Toast_SHORT(M_ListNumActivity.this, "添加失败,亲情号码不能包含特殊字符");
				        }
			            else
			            {	
			            	// The edit branch calls ChangeNumByid without this db handle and does
			            	// not check the row count, so editing works even when the table
			            	// already has five rows.
			            	db = dbAdapter.open();
			            	if("add".equalsIgnoreCase(flag))
						    {
				            	   //新增时最多5个号码
				            	   cursor = dbAdapter.ListTimeByTabName(db,"vcphonebook");
									        
						    	   if(cursor.getCount() < 5)
						    	   {  	    		   
						    		   dbAdapter.AddNum(db, username, newnumber);
						    		   submit_glag = false;
						    		   Toast.makeText(getApplicationContext(), "已添加,确认请点击<保存>", Toast.LENGTH_LONG).show();
						    	   }
						    	   else
						    	   {
						    		   CommonUtil.Toast_SHORT(M_ListNumActivity.this, "最多只能添加5个亲情号码"); 
						    		   uName.setText("");
						    		   phoneEt.setText("");
						    	   }
						    	   cursor.close();
								   dbAdapter.close();
								   db.close();
						    }
						    else if("edit".equalsIgnoreCase(flag))
						    {
						    	   dbAdapter.ChangeNumByid(username, newnumber,rowId);
						    	   submit_glag = false;
						    	   Toast.makeText(getApplicationContext(), "已修改,确认请点击<保存>", Toast.LENGTH_LONG).show();
						    	   dbAdapter.close();
								   db.close();
						    }
						    // Runs after both add and edit so the list matches the table,
						    // including when an add was refused.
						    items = GetItems();
							adapter.notifyDataSetChanged();			            	
				        }
			        }
         });
         
         // Cancelling only shows a toast; nothing in the table changes.
         builder.setNegativeButton("取消", new DialogInterface.OnClickListener() 
         {
        	 public void onClick(DialogInterface dialog, int whichButton)
        	 { 
        		 if("add".equalsIgnoreCase(flag))
						    {
						    	  CommonUtil.Toast_SHORT(M_ListNumActivity.this, "取消添加号码"); 
						    }
						    else if("edit".equalsIgnoreCase(flag))
						    {
						    	 CommonUtil.Toast_SHORT(M_ListNumActivity.this, "取消编辑号码"); 
						    }
         }});  
         builder.create().show();  
    }
    
    /**
     * Builds the confirm dialog from a custom layout, which is set after show() on the dialog's
     * window. Confirming deletes the row whose _id sits at the captured position, marks the list
     * unsaved and reloads it.
     */
    private void SureDialog(final int position)
    {
    	 try 
    	 {
			  final AlertDialog dlg =  new AlertDialog.Builder(M_ListNumActivity.this).create();  
			  dlg.show();
			  Window window=dlg.getWindow();  
			  window.setContentView(R.layout.yxt_setup_dialog);  
			  ((TextView)window.findViewById(R.id.texttitle)).setText("删除该亲情号码");  
			  ((TextView)window.findViewById(R.id.textcontent)).setText("是否确定？");   
	  
			  Button ok=(Button) window.findViewById(R.id.confirmcall);  
			  Button cancel=(Button) window.findViewById(R.id.cancellcall);  
			  ok.setOnClickListener(new OnClickListener()
			  {  
			   @Override  
			   public void onClick(View v) 
			   {
				   	  db = dbAdapter.open();
				   	  dbAdapter.DelOneByTabName(db, Integer.parseInt(items.get(position).get("_id").toString()), "vcphonebook");
				      dbAdapter.close();
				      db.close();
				   submit_glag = false;
				   items = GetItems();
				   adapter.notifyDataSetChanged();
				   dlg.cancel();  
			   } 
			  }); 	 
			  cancel.setOnClickListener(new OnClickListener() 
			 {  
			   @Override  
			   public void onClick(View v) 
			   {  
			    dlg.cancel();  
			   }  
			  });   
		 } 
    	 catch (Exception e)
		 {
			e.printStackTrace();
		 }
    }
    
    /**
     * Closes the last cursor, adapter and database handles held in the shared fields, if any were
     * ever assigned.
     */
    @Override
	protected void onDestroy()
	{
		super.onDestroy();
		
	    if(cursor != null)
	    	cursor.close();
	    if(dbAdapter != null)
	    	dbAdapter.close();
	    if(db != null)
	    	db.close();
	}
    
    /**
     * Joins all rows in table order as name_phone pairs separated by commas, and leaves moble
     * empty when the table is empty. For example, the rows (Mom,13800000000) and (Dad,13900000000)
     * give "Mom_13800000000,Dad_13900000000". The upload then runs on a new thread.
     */
    private void SunmitData()
    {
    	try 
    	{
			moble = null;
			
			db = dbAdapter.open();
			cursor = dbAdapter.ListTimeByTabName(db,"vcphonebook");
			if(cursor.getCount() > 0) 
			{
				cursor.moveToFirst();          //将游标移到第一项
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				moble = name + "_" + phone;
				while(cursor.moveToNext())
				{ 
					name = cursor.getString(cursor.getColumnIndex("name"));
					phone = cursor.getString(cursor.getColumnIndex("phone"));
					moble =  moble + "," + name + "_" + phone;
				
				}
			}
			else
				moble = "";
			
			cursor.close();
			dbAdapter.close();
			db.close();
			
			Log.e("VCService", "moble****************=" + moble +"00");
			// The thread reads the moble field when it runs. A second save started before this one
			// finishes rewrites moble.
			new Thread() 
			{  
				public void run() 
				{  
					String Str = SubMitResult(Login_Name, moble);
					if("1".equalsIgnoreCase(Str))
					{
						sendMsg(2);
					}
					else
						sendMsg(3);
				};
			}.start();
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    }
}
