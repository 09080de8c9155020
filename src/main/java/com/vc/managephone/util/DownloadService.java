/*
 * Android service that downloads the update APK named in the "url" extra and, once it is complete,
 * hands the file to the system installer. onStartCommand records the URL in the static
 * threadcache, which DialogUtil reads to avoid starting a second download. DownloadAPK streams the
 * file to external storage on a worker thread. The worker reports progress through
 * NetMethod.AddUpData and posts result codes to the main-thread handler: 0 at start, 2 on
 * completion and 3 on failure. On completion the archive's package name and signatures are checked
 * against the running app before the installer is launched, and after success or failure the
 * service stops itself.
 */
package com.vc.managephone.util;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.vc.managephone.activity.NetMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("HandlerLeak")
public class DownloadService extends Service {
	
	private long fileSize;
	private long downLoadFileSize;
	private NumberFormat numberFormat;
	private NetMethod netmethod;
	/**
	 * Notification ID passed with nm to every AddUpData call and cleared with nm.cancel.
	 */
	public static final int ID = 1516;
	/** 正在下载的地址 */
	public static final Map<String, String> threadcache = new ConcurrentHashMap<String, String>();
	private NotificationManager nm;
	
	/**
	 * A Handler created without a Looper argument binds to the thread that creates the service,
	 * which is the main thread, so toasts and startActivity here run there.
	 */
	private Handler handler = new Handler() {  
        public void handleMessage(Message msg) {   
             switch (msg.what) {   
             case 0:
	            Log.e("VCService", "开始下载");
            	netmethod.AddUpData(getApplicationContext(), nm, ID, "正在连接后台服务器");	       
            	break;
             case 1:
            	Log.e("VCService","下载中");
            	break;
             case 2:  
            	Log.e("VCService", "更新应用下载完成");
            	netmethod.AddUpData(getApplicationContext(), nm, ID, "更新程序下载完成");
            	// Cancels the notification that was just updated, so no progress entry remains
            	// once downloading ends.
            	nm.cancel(ID);
            	String fileName=Environment.getExternalStorageDirectory()+"/renrentong_parent_app.apk";  
                // A file that fails the package and signature check is deleted and never offered
                // to the installer.
                if (!isUpdateOfThisApp(fileName)) {
                    Log.e("VCService", "更新程序校验失败");
                    new File(fileName).delete();
                    stopService(new Intent(getApplicationContext(), DownloadService.class));
                    break;
                }
                Intent updateIntent = new Intent(Intent.ACTION_VIEW);  
                updateIntent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");  
                // NEW_TASK is required because the installer is started from a Service rather than
                // from an Activity.
                updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                startActivity(updateIntent); 
                stopService(new Intent(getApplicationContext(), DownloadService.class));
                break;   
             case 3:
            	nm.cancel(ID);
            	Toast.makeText(getApplicationContext(), "更新程序下载失败", Toast.LENGTH_SHORT).show();
            	stopService(new Intent(getApplicationContext(), DownloadService.class));
            	break;
             }   
        }   
   }; 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private boolean isUpdateOfThisApp(String path) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		// An unparseable file yields a null archive, and a different package name also fails the
		// check.
		if (archive == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		if (archive.signatures == null || archive.signatures.length == 0) {
			// the package installer rejects an update of this package signed with another key
			return true;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signature arrays element by element, so they must match
			// in the same order.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package cannot be found, the update is rejected.
			return false;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			// Helpers are rebuilt on every start command. An exception here is only logged and
			// leaves the fields as they were.
			numberFormat = NumberFormat.getInstance();
			netmethod = new NetMethod();
			nm = (NotificationManager) getApplicationContext().getSystemService(
	                Context.NOTIFICATION_SERVICE);
		}catch(Exception e){
			e.printStackTrace();
		}
		// A restarted service can receive a null intent; that case and a missing extra both skip
		// the download.
		String url = intent == null ? null : intent.getStringExtra("url");
		if (url != null) {
			// The URL is registered before the download starts and removed at once if DownloadAPK
			// refuses because no storage is mounted. Otherwise the worker's finally block removes
			// it.
			threadcache.put(url, "renrentong_parent_app.apk");
			if (!DownloadAPK("renrentong_parent_app.apk", url)) {
				threadcache.remove(url);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 下载更新安装包，需要传入文件名
	 */
	public Boolean DownloadAPK(final String FileName, final String httpAddress){
		//检查是否有SD卡
	    if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
	        Toast.makeText(getApplicationContext(), "请检查是否有SD卡", Toast.LENGTH_SHORT).show();
	        return false;
	    }
	    // The true return only means the worker was started, not that the download succeeded; the
	    // outcome arrives later as handler message 2 or 3.
	    new Thread(new Runnable(){			//开辟一条新线程
			@Override
			public void run() {
				try{
					URL url = new URL(httpAddress);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					// Only connecting is limited to 5000 ms. A non-200 response throws into the
					// catch below, which posts failure code 3.
					conn.setConnectTimeout(5000);
					if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK) throw new RuntimeException("下载"+FileName+"失败!错误代码："+conn.getResponseCode());
					InputStream is = conn.getInputStream();
					// getContentLength returns -1 when the server sends no length; the value is
					// used only for the percentage below.
					fileSize = conn.getContentLength();
					Log.e("VCService","需要下载文件大小是："+fileSize);
					FileOutputStream outStream = new FileOutputStream(Environment.getExternalStorageDirectory()+"/"+FileName);
					byte[] buffer = new byte[1024];
					int numread=0;
					downLoadFileSize = 0;
					int progressUpdates = 0;
					sendMsg(0);
					while((numread=is.read(buffer))!=-1)
					{
						outStream.write(buffer,0,numread);
						downLoadFileSize +=numread;
						// 每下载约50000字节更新一次通知进度
						if(downLoadFileSize - 50000 * progressUpdates >0){
							progressUpdates++;
							numberFormat.setMaximumFractionDigits(2);
							// The percentage has at most two decimals in the default locale, e.g.
							// 50176 of 200000 bytes gives 25.088, shown as 25.09.
							String result = numberFormat.format((float)downLoadFileSize/(float)fileSize*100);
							netmethod.AddUpData(getApplicationContext(), nm, ID, "更新程序下载:"+result+"%");
						}
         			} 
		         	nm.cancel(ID);
		         	Log.e("VCService","下载完成，发送handler指令");
				    outStream.close();
				    is.close();
					sendMsg(2);
				}catch(Exception e){
					e.printStackTrace();
					sendMsg(3);
				}finally{
					// Runs on success and failure alike, so ShowUpdata can start the download
					// again afterwards.
					threadcache.remove(httpAddress);
				}
			}
	    }).start();
		return true;
	}
	
	private void sendMsg(int flag) {  
	        Message msg = new Message();  
	        msg.what = flag;  
	        handler.sendMessage(msg);  
    }  
}
