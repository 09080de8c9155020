package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vc.managephone.R;

import java.lang.reflect.Method;

// 网络调用的方法类，下载更新通知，网络状态获取等
public class NetMethod {
	public static final String KEY_COUNT = "keyCount";
	public static final int ID_Service = 1314;
	public static final int IDRecvice = 1216;
	ConnectivityManager mConnectivityManager;

	/**
	 * @param methodName
	 *            方法名
	 * @param args
	 *            方法参数
	 * @param context
	 *            上下文
	 * @return
	 * @throws Exception
	 */
	public boolean invokeMethod(String methodName, Object[] args,
			Context context) throws Exception {
		// 创建ConnectivityManager对象
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获得ConnectivityManager类
		Class ownerClass = mConnectivityManager.getClass();
		// 形参列表
		Class[] argsClass = null;
		// 判断形参是否为空
		if (args != null) {
			// Each element is one argument, so the parameter types are the elements' classes, as
			// invoke below passes them. A primitive parameter is not found this way.
			argsClass = new Class[args.length];
			for (int i = 0; i < args.length; i++)
				argsClass[i] = args[i].getClass();
		}

		// 获取指定的方法
		Method method = ownerClass.getMethod(methodName, argsClass);
		// 通过Java 反射机制调用指定的方法
		Boolean isOpen = (Boolean) method.invoke(mConnectivityManager, args);

		return isOpen;
	}

	/**
	 * 反射调用ConnectivityManager中带一个boolean参数的方法
	 * 
	 * @param methodName
	 *            方法名
	 * @param value
	 *            传入的boolean参数
	 * @param context
	 *            上下文
	 * @return
	 * @throws Exception
	 */
	public Object invokeBooleanArgMethod(String methodName, boolean value,
			Context context) throws Exception {
		// 创建ConnectivityManager对象
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Class ownerClass = mConnectivityManager.getClass();
		Class[] argsClass = new Class[1];
		// The lookup uses the primitive boolean type, so only a method declaring a primitive
		// boolean parameter matches. A Boolean overload would not be found.
		argsClass[0] = boolean.class;
		Method method = ownerClass.getMethod(methodName, argsClass);
		return method.invoke(mConnectivityManager, value);
	}

	/**
	 * 检测网络是否可用
	 * */
	public static boolean Networkislable(Context context)    //网络连接
	{  
	  ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	          .getSystemService(Context.CONNECTIVITY_SERVICE);  
	  
	  NetworkInfo activeNetInfo = mConnectivityManager  
	          .getActiveNetworkInfo();  
	   // When no network is active, getActiveNetworkInfo returns null, so this method reports
	   // false.
	   if(activeNetInfo != null && activeNetInfo.isAvailable()){  
	   return true;  
	   }  
	   else{  
	   return false;  
	   }  
	}
	@SuppressLint("NewApi")
	public void AddUpData(Context context,NotificationManager nm,int Id,String text)
	{
		Notification n = new Notification(R.drawable.ic_launcher, "更新下载中",
				System.currentTimeMillis());

		// FLAG_AUTO_CANCEL removes the notification when the user taps it. Reusing the same Id
		// replaces an earlier notification instead of adding another.
		n.flags = Notification.FLAG_AUTO_CANCEL;      

		 n.setLatestEventInfo(context, "飞Young人人通家长端", text, null);	

		nm.notify(Id, n);	
	
	}
}
