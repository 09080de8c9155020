/*
 * Shows two-button dialogs built from the yxt_setup_dialog layout and checks connectivity.
 * ShowDialog keeps its dialog in a static field so cancelDialog can dismiss it later. ShowUpdata
 * keeps its own dialog and, on confirm, starts DownloadService with the update URL unless
 * isNetworkAvailable reports no connection or DownloadService.threadcache already holds that URL.
 */
package com.vc.managephone.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vc.managephone.R;

public class DialogUtil {
	/**
	 * Holds only the latest dialog from ShowDialog. Each call replaces it, so cancelDialog reaches
	 * only the most recent one.
	 */
	protected static AlertDialog loadingDialog;
	public static void ShowDialog(Context context,String Title,String Boby,android.view.View.OnClickListener listener_sure,android.view.View.OnClickListener listener_cannel){
		 loadingDialog = new AlertDialog.Builder(context).create();
		 loadingDialog.show();
		 // The custom layout is set after show() because AlertDialog installs its own content when
		 // first created and would overwrite an earlier setContentView.
		 Window window = loadingDialog.getWindow();
		 window.setContentView(R.layout.yxt_setup_dialog);
		 TextView texttitle = (TextView)window.findViewById(R.id.texttitle);
		 texttitle.setText(Title);
		 TextView textcontent = (TextView)window.findViewById(R.id.textcontent);
		 textcontent.setText(Boby);
		 Button ok = (Button)window.findViewById(R.id.confirmcall);
		 Button cancel = (Button)window.findViewById(R.id.cancellcall);
		 // The passed listeners replace any default dismissal, so callers must close the dialog
		 // themselves, e.g. through cancelDialog.
		 ok.setOnClickListener(listener_sure);
		 cancel.setOnClickListener(listener_cannel);
	}
	
	public static void cancelDialog(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}
	public static void ShowUpdata(final Context context){

		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.yxt_setup_dialog);
		TextView texttitle = (TextView)window.findViewById(R.id.texttitle);
		texttitle.setText("软件升级提示");
		TextView textcontent = (TextView)window.findViewById(R.id.textcontent);
		textcontent.setText("发现新版本,建议立即更新使用。");
		Button ok = (Button)window.findViewById(R.id.confirmcall);
		Button cancel = (Button)window.findViewById(R.id.cancellcall);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean netflag = isNetworkAvailable(context);
				// The non-short-circuit | evaluates both checks. The download is skipped when
				// offline or when the URL is already in threadcache (a download in progress), but
				// only the offline case shows a message.
				if(!netflag | DownloadService.threadcache.containsKey("http://downloads.example/client/renrentong_parent_app.apk")){
					if(!netflag){
						Toast.makeText(context, "网络异常，请检查你的网络", Toast.LENGTH_LONG).show();
					}
				}else{
    	    		Intent intent = new Intent(context,DownloadService.class);
    	    		intent.putExtra("url", "http://downloads.example/client/renrentong_parent_app.apk");
    	    		context.startService(intent);
				}
    	    	// Dismissed in every branch, whether or not a download was started.
    	    	dlg.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	
	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connect = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connect == null)
	    {
	        return false;
	    }
	    else    
	    {
	        // 获取网络连接信息
	        NetworkInfo[] info = connect.getAllNetworkInfo();
	        // Returns true as soon as any listed network reports CONNECTED; a missing
	        // ConnectivityManager or info array yields false.
	        if (info != null)
	        {
	            for (int i = 0; i < info.length; i++)
	            {
	                if (info[i].getState() == NetworkInfo.State.CONNECTED)
	                {
	                    return true;
	                }
	            }
	        }
	        else
	        {
	            return false;
	        }
	    }
	    return false;
	}
}
