/*
 * Endpoint URLs for the parent app's server requests, each formed by appending a fixed path to
 * SERVER_DOMAIN. All fields are static final strings computed once when the class is loaded, so
 * the whole set always points at the same server.
 */
package com.vc.managephone.util;

public class URl_Submit {

	/**
	 * Reads the JVM system property server.domain and otherwise uses the built-in default. Because
	 * it is read during class initialization, setting the property later does not change any URL
	 * here.
	 */
	public static final String SERVER_DOMAIN = System.getProperty("server.domain", "http://203.0.113.10:8000");
	
	/**
	 * Unlike the other paths, this one ends with a slash. Push_DownloadUrl names the same path
	 * without it, so the two strings differ only in that last character.
	 */
	public static final String SEND_SMS_URL = SERVER_DOMAIN + "/parent/downloadsms/";
	
	/**
	 * 登录接口
	 */
	public static final String Login_uri_M = SERVER_DOMAIN + "/parent/login";
	
	/**
	 * 注册接口
	 */
	public static final String Register_Url = SERVER_DOMAIN + "/newuser/reguser";
	
	/**
	 * 监听接口
	 */
	public static final String uri_Edit =  SERVER_DOMAIN + "/parent/policy";
	
	/**
	 * 通知信息地址
	 */
	public static final String uri_Msg1 = SERVER_DOMAIN + "/parent/info";
	
	/**
	 * 获取监听号码的地址
	 */
	public static final String GetNum_Url  =  SERVER_DOMAIN + "/parent/telinter";
	
	/**
	 * 提交孩子监听号码地址
	 */
	public static final String Number_Url =  SERVER_DOMAIN + "/parent/teledit";
	
	/**
	 * 提交孩子监听接口地址
	 */
	public static final String SubMitNum_Url =  SERVER_DOMAIN + "/parent/teleditinter";
	
	/**
	 * 提交修改密码地址
	 */
	public static final String Change_PassUri =  SERVER_DOMAIN + "/parent/password";
	
	/**
	 * 提交是否可以修改家长号码
	 */
	public static final String Changhe_ParNum =  SERVER_DOMAIN + "/newuser/upparentaccount";
	
	/**
	 * 获取黑白名单列表
	 */
	public static final String GetApps_Url =  SERVER_DOMAIN + "/parent/appsearch";

	/**
	 * 提交孩子白名单
	 */
	public static final String Change_AppsUrl =  SERVER_DOMAIN + "/parent/appedit";
	
	/**
	 * 获取网址屏蔽地址
	 */
	public static final String GetWeb_URL =  SERVER_DOMAIN + "/parent/website";

	/**
	 * 孩子网址列表编辑提交
	 */
	public static final String Operation_URL =  SERVER_DOMAIN + "/parent/webedit";
	
	/**
	 * 注册用户第一次登录检测
	 */
	public static final String Chkreg =  SERVER_DOMAIN + "/parent/chkreg";
	
	/**
	 * 发送收件箱短信
	 */
	public static final String Recover_NetUrl =  SERVER_DOMAIN + "/parent/msgsms";
	
	//下载发件箱短信
	public static final String Push_DownloadUrl =  SERVER_DOMAIN + "/parent/downloadsms";
	
	//上网时控
	public static final String Net_TimeUrl = SERVER_DOMAIN + "/parent/timecut";
	
	//锁屏时控
	public static final String Lock_TimeUrl = SERVER_DOMAIN + "/parent/timelock";
	
	//网络时控接口
	public static final String Get_TimeUrl = SERVER_DOMAIN + "/parent/timeinterface";
	
	//用户位置监控
	public static final String LocationUrl = SERVER_DOMAIN + "/user/getUserLocation";
	
	//编辑命令地址
	public static final String Send_OrderUrl = SERVER_DOMAIN + "/parent/command";
	
	//编辑命令地址_Xg
	public static final String Send_OrderUrl_XG = SERVER_DOMAIN + "/interface/commandpush";
	
	//获取更新接口
	public static final String Updata_Interface = SERVER_DOMAIN + "/interface/version";
	
	//注册接口
	public static final String RegChkreg = SERVER_DOMAIN + "/parent/yxtreg";
	
	//显示号码接口
	public static final String Change_ChildTel = SERVER_DOMAIN + "/interface/savetel";

	//获取在线状态
	public static final String Get_Online = SERVER_DOMAIN + "/parent/getonline";
	
	//家长端获取省份接口
	public static final String GET_PROVINCE = SERVER_DOMAIN + "/newinter/getprovince";
	
	
	//网址上报
	public static final String GET_WEB_HIS = SERVER_DOMAIN + "/parent/getwebsitehis";
	
	//解绑定接口
	public static final String UNBIND_URL = SERVER_DOMAIN + "/parent/unbind";
	
	/**
	 * Like every other constant here, this is built by plain concatenation, so SERVER_DOMAIN must
	 * not end with a slash or the URL gets a doubled one.
	 */
	public static final String SiteTypeUpdate_URL = SERVER_DOMAIN + "/parent/sitetypeupdate";
}
