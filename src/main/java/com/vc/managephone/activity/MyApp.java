/*
 * Initializes the map SDK and the image loader when the process starts, then reads this package's
 * version code and name into static fields that other code can read. The getter and setter pairs
 * store string settings in one private preferences file named by ConfigName. Each accessor fetches
 * that preferences object again and keeps it in a shared field. Each getter returns a fixed
 * default when its key has never been written.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.vc.managephone.tool.CommonUtil;

import java.io.File;

/**
 * 全局变量类，处理程序的全局变量和集中处理全局变量的询取和读取。
 */
@SuppressLint("SdCardPath")
public class MyApp extends Application {
	/**
	 * Assigned at the very end of onCreate, so it stays null until onCreate has run past the SDK,
	 * image loader and version steps.
	 */
	private static MyApp mInstance = null;
	public static final String  ConfigName = "VcManagePhone";
	public static  boolean Ver_nec = true;      //当前版本码是否有更新
	/**
	 * Holds the package versionCode after onCreate; stays 0 if the package lookup throws.
	 */
	public static   int localVersion = 0;     //当前版本码
	public static final String  MD5_SHA1 = "b882af37b8489822745c87a41eac8731";  
	/**
	 * Holds the package versionName after onCreate; stays null if the package lookup throws.
	 */
	public static String localVersionName = null;     //当前版本名
	public static final String Update_APKName="renrentong_parent_app.apk";
	public static final String APPID ="0001";
	public static final String DownLoadUrl ="http://updates.example/client/";
	public static final String TAG = "VCService";

	public static String LoginName = null;  //当前登陆的用户名
	public boolean m_bKeyRight = true;
	/**
	 * Overwritten by every getter and setter below, so it only ever holds the most recently
	 * fetched preferences object.
	 */
	private SharedPreferences mySharedPreferences; 
 
	@Override
	public void onCreate() {
		super.onCreate();
		/**** 百度地图SDK初始化 *****/
		SDKInitializer.initialize(this);
		// Runs before anything else in the process can call ImageLoader.getInstance(), because the
		// loader must be initialized before it can display images.
		initImageLoader(this);
		try {
			PackageInfo pi;
			PackageManager pm = this.getApplicationContext()
					.getPackageManager();
			// Flags 0 asks only for the basic package fields; if the lookup fails, the stack trace
			// is printed and both version fields keep their defaults.
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			localVersion = pi.versionCode;		
			localVersionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mInstance = this;
		CommonUtil.Log("faMyapp.creogg");
	}
	
	public String getChildPhone(){
		mySharedPreferences = getSharedPreferences(ConfigName, Context.MODE_PRIVATE);
		// Returns "0" when no child phone has been saved.
		return mySharedPreferences.getString("childPhone", "0"); 
	}
	
	public void setChildPhone(String childPhone){
		mySharedPreferences = getSharedPreferences(ConfigName, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("childPhone", childPhone); 
		// commit writes to disk synchronously and blocks the calling thread; its boolean result is
		// ignored here.
		editor.commit();
	}
	
	public String GetSPKG()
	{
		mySharedPreferences = getSharedPreferences(ConfigName, Context.MODE_PRIVATE);
		// As with dwkg below, the stored text is returned as-is, with "0" when the key is absent.
		return mySharedPreferences.getString("spkg", "0"); 
	}
	public void SetSPKG(String flag)
	{
		mySharedPreferences = getSharedPreferences(ConfigName, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("spkg", flag); 
		editor.commit();
	}
	public String GetDWKG()
	{
		mySharedPreferences = getSharedPreferences(ConfigName, Context.MODE_PRIVATE);
		return mySharedPreferences.getString("dwkg", "0"); 
	}
	public void SetDWKG(String flag)
	{
		mySharedPreferences = getSharedPreferences(ConfigName, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("dwkg", flag); 
		editor.commit();
	}
	//获取辅助屏蔽刷屏的的屏蔽次数
	public String GetLimiTime()
	{
		mySharedPreferences = getSharedPreferences(ConfigName, Context.MODE_PRIVATE);
		// Unlike most other getters here, the default is an empty string rather than "0".
		return mySharedPreferences.getString("limitime", ""); 
	}
	//保存辅助屏蔽刷屏的的屏蔽次数
	public void SetLimiTime(String limitime)
	{
		mySharedPreferences = getSharedPreferences(ConfigName, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("limitime", limitime); 
		editor.commit();
	}
	//获取防卸载设置界面的信息
	public String GetTime()
	{
		mySharedPreferences = getSharedPreferences(ConfigName, Context.MODE_PRIVATE);
		// The default has four comma-separated fields: three placeholder texts and a trailing 0.
		return mySharedPreferences.getString("baseic", "暂无,暂无,暂无,0"); 
	}
	//保存防卸载申请的时间
	public void SetTime(String Time)
	{
		mySharedPreferences = getSharedPreferences(ConfigName, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("baseic", Time); 
		editor.commit();
	}
	//孩子系统的DeviceId
	public String getChildDeviceId(){
		mySharedPreferences = getSharedPreferences(ConfigName, Context.MODE_PRIVATE);
		// Returns an empty string when no device id has been saved.
		return mySharedPreferences.getString("childDeviceId", ""); 
	}
	
	public void setChildDeviceId(String childDeviceId){
		mySharedPreferences = getSharedPreferences(ConfigName, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("childDeviceId", childDeviceId); 
		editor.commit();
	}

	// 初始化universalimageloader
	public static void initImageLoader(Context context) {
		// The cache folder "topnews/Cache" is resolved by the library's storage helper. The
		// configuration below uses 3 loader threads at priority NORM_PRIORITY - 2, that is 5 - 2 =
		// 3. LIFO ordering loads the newest request first. The disc cache has no size limit and
		// names files by MD5 hash.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"topnews/Cache");// 获取到缓存的目录地址
		Log.d("cacheDir", cacheDir.getPath());
		// 创建配置ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				// 线程池内加载的数量
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir)) // 自定义缓存路径
				.writeDebugLogs().build();
		// 全局初始化此配置
		ImageLoader.getInstance().init(config);
	}


}
