/*
 * Posts a form with type=9 to the update interface and returns the latest version's details as
 * seven strings. The server must reply with HTTP 200 and a JSON body whose "result" object holds
 * the ver_* fields. Those fields are copied into fixed slots of the returned array. A non-200
 * status, a network error or any missing key leaves every slot as the empty string. The method
 * also installs StrictMode policies for the calling thread and the whole process before the
 * request.
 */
package com.vc.managephone.tool;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.util.ArrayList;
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
import org.json.JSONObject;
import com.vc.managephone.util.URl_Submit;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CheckUpdate {
	public static String[] CheckUp(){
		// Slot order is 0 ver_num, 1 ver_name, 2 ver_date, 3 ver_filesize, 4 ver_memo, 5 ver_url,
		// 6 ver_nec; callers index by these positions.
		String[] Result = {"","","","","","",""};
		
		HttpPost httpRequest =new HttpPost(URl_Submit.Updata_Interface);
		List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		 //添加要传递的参数
		params.add(new BasicNameValuePair("type", "9"));  
		// The thread policy only logs, so disk or network access on this thread, including the
		// request below, is reported but not stopped.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()  
			        .detectDiskReads().detectDiskWrites().detectNetwork()
			     .penaltyLog().build());  
		// The VM policy applies to the whole process, and penaltyDeath ends it on any VM-policy
		// violation that is detected.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()  
			    .penaltyLog().penaltyDeath().build());  
		try{  
			//设置参数编码方式
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            //取得HttpClient对象
			HttpClient httpclient = new DefaultHttpClient();
            //获取HttpResponse实例
			HttpResponse httpResp = httpclient.execute(httpRequest);
            // 判断是够请求成功  
            if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
                //获得返回的字符串
            	String strResult = EntityUtils.toString(httpResp.getEntity());
            	Log.e("150126", "CheckUp检测升级返回，strResult:"+strResult);
            	//取得JSON对象中的result
            	JSONObject json = new JSONObject(strResult);
            	// All seven reads finish before any slot is written, so one missing key throws
            	// into the catch and leaves the whole array empty rather than half filled.
            	JSONObject returnSet = json.getJSONObject("result");
            	String ver_num = returnSet.getString("ver_num");
            	String ver_name = returnSet.getString("ver_name");
            	String ver_date = returnSet.getString("ver_date");
            	String ver_filesize = returnSet.getString("ver_filesize");
            	String memo = returnSet.getString("ver_memo");
            	String ver_url = returnSet.getString("ver_url");
            	String ver_nec = returnSet.getString("ver_nec");
            	Result[0] = ver_num;
            	Result[1] = ver_name;
            	Result[2] = ver_date;
            	Result[3] = ver_filesize;
            	Result[4] = memo;
            	Result[5] = ver_url;
            	Result[6] = ver_nec;
            	
            }  
            httpclient.getConnectionManager().shutdown();
            
        } catch (Exception e){  
        	Log.e("150126", "CheckUp检测升级返回，解析出错");
            e.printStackTrace();  
        }  
		return Result;
	}

}
