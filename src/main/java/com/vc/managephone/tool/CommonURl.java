/*
 * Holds server base addresses and endpoint URLs as static fields. Most endpoint fields are built
 * by joining a base (ServerUrl, path, Xiaoyuan_ServerUrl or videoString) with a handler name when
 * the class loads. The public bases can be reassigned, but derived fields keep their old text
 * until initMethodUrl rebuilds them from the current bases. Fields marked final, such as infoMsg,
 * are fixed at load time.
 */
package com.vc.managephone.tool;

public class CommonURl {
	// 接口服务器地址
	private static String ServerUrl = "http://staging.example:8007/sphone/ashx/";
	// 局端的链接地址
	public static String ServerUrl_property = "http://portal.example/HST4PhoneV4.asmx";
	/**
	 * Base for the attachment resource endpoints, which append "GetResList.ashx" and
	 * "phone/res.ashx".
	 */
	public static String Xiaoyuan_ServerUrl = "http://shop.example/Res_IFC/";
	
	public static final String client_skin_version_property = "2.0.3";
		// 客户端登录校验链接地址
		public static String user_auth_ws_url_property = "http://auth.example:8081/services/eosp/MclientUserAuthService";
	// 更新服务器路径
	public static String updateServerUrl = "http://portal.example/HST4PhoneV4.asmx";
	// emp文件夹的名称
	public static final String client_filePath_property = "/emp";
	
	
	/**
	 * Holds a full address with scheme, while banbantong_URL below keeps the same host without
	 * one.
	 */
	public static String Video_cate_Url = "http://203.0.113.10" ;
	//私有云地址
	public static String banbantong_URL = "203.0.113.10";
	/*请求配置文件的路径*/
	public static String GreenNetProvinceConfig_Url = "http://portal.example/config/Config_GreenNetProvince.xml";
	//MethodURL
	// 通用的链接地址
	public static String path = "http://portal.example/rrt/sphone/ashx/";
	
	//个人中心
	public static final String studentInfo = "http://portal.example/rrt/sphone/ashx/PersonCenter.ashx";
	//用户反馈
	public static final String USER_FEEDBACK = "http://files.example/rrt/sphone/ashx/UserFeedback.ashx";
	//修改头像
	public static final String StudentInfoHeadChange ="http://files.example/rrt/sphone/ashx/HeadphotoUpdate.ashx";
	
	// 登录验证用的接口地址
	public static final String pathPublic = "http://portal.example/phone/ashx/public.ashx";
	public static final String renrentong = "http://staging.example:8007/phone/ashx/public.ashx";
	// 客户端获取最新版入口
	public static final String CLIENT_UPDATE_URL = "http://updates.example/interface/version";
	// 资源缓存路径
	public static final String client_GEfilePath_property = "/globleEye";
	/**
	 * Number of items requested per page.
	 */
	public static final int client_pagesize_property = 8;

	// 标准信息猜你喜欢
	public static String xiaoyituijian="http://portal.example/HST4PhoneV4.asmx";
	
	/**
	 * Final, so it is computed once from path at class load and is not refreshed when path changes
	 * later.
	 */
	public static final String infoMsg = path+"Public.ashx";

	// 超时时间
	public static final int client_timeoutConnection_property = 6000;
	public static final int client_timeoutSocket_property = 8000;
	
//	公共接口
	public static String contactpath = ServerUrl +"Contact.ashx";
	public static String noticeListpath = ServerUrl+"PersonCenter.ashx";
//	上传头像
	public static String Photo_URL = path+"UploadPhoto.ashx";
//	发送语音
	public static String audiosendpath = path+"UploadFile.ashx";
//	发送作业
	public static String homeworkaudiosendpath = path+"SendHomework.ashx";
//	共享视频
	public static String shareVideosendpath = path+"PublishShare.ashx";
//	上传视频
	public static String videoUpload = path+"PublishVideo.ashx";
//	留言
	public static String msgsendpath = path+"SendMessageBoard.ashx";
//	上传公告 
	public static String noticepublishpath = path+"SendBulletin.ashx";
//	发布语音作业状态
	public static String homework_progress = ServerUrl+"HomeWork.ashx";
//	获取验证信息
	public static String validate_stuphone = ServerUrl+"PersonCenter.ashx";
//	发送验证码
	public static String send_validate = ServerUrl+"public.ashx";
//	课表接口
	public static String classtablepath = ServerUrl+"GetTimetableList.ashx";
//	公开课
	public static String OpenClasspath = ServerUrl+"GetVideoOpenClass.ashx";
//	公开课
	public static String OpenClassthirdpath = ServerUrl+"OpenClass.ashx";
// 考勤列表
	public static String videoKaoqinpath = ServerUrl+"GetVideoAttendance.ashx";
//	获取异星广告
	public static String yixinpath = ServerUrl+"yixinpublic.ashx";
//	获取头像
	public static String photo_info = ServerUrl+"Photo.ashx";
//	根据ID获取信息
	public static String personcenter_info = ServerUrl+"PersonCenter.ashx";
//	获取视频课堂学员信息
	public static String videocenter_info = ServerUrl+"VideoCenter.ashx";
//	获取附件资源列表
	public static String attachment_URL = Xiaoyuan_ServerUrl+"GetResList.ashx";
//	附件资源中资源点击量同步获取
	public static String attachment_click_num_URL = Xiaoyuan_ServerUrl+"phone/res.ashx";
//	考勤接口
	public static String videoKaoqinthirdpath = ServerUrl+"Attendance.ashx";
//	增加用户的信息
	public static String MyInfoUrl = path+"PersionaInfoUpdate.ashx";
//	用户删除收藏后访问的URL
	public static String FavoriteRestInUrl = ServerUrl+"FavoriteRestIn.ashx";
//	同步记录视屏播放的时间
	public static String VideoCurrLenUrl = ServerUrl+"VideoCurrLen.ashx";
	
	/**
	 * Base for the video list and search endpoints below.
	 */
	public static String videoString = "http://portal.example/Phone/ashx/";
	// 加载视屏课堂列表
	public static String videocenter_URL =videoString + "GetNewResList.ashx";
	
	//加载 初中的 视屏信息
	public static String videocenterchild_URL = videoString + "GetNewResList.ashx" + "?schoolStage=2"; 
	
//	增加用户中心中收藏功能请求的地址
	public static String GetFavoriteResListUrl = ServerUrl+"GetFavoriteResList.ashx";
	
	// 请求视频的搜索地址的
	public static String ViedoSearchUrl = videoString+"GetResList.ashx"; 
	
//	视频播放状态
	public static String VoidPlayStateUrl = ServerUrl+"VoidPlayState.ashx";
	// 学习历史
	public static String GetStudyHistoryUrl = ServerUrl+"GetStudyHistory.ashx";
	// 通用接口的方法参数值
	public static String method_property = "bizOperation";
	// 视频考勤列表
	public static String vidoeCheck = ServerUrl+"GetVideoAttendance.ashx";
	//视屏考勤入口的接口
	public static String IndexKaoqinCheck =  ServerUrl+"Attendance.ashx";
	// 教育云接口
	public static String EducationCloud = ServerUrl+"public.ashx";
	//获取绿网token
	public static String greenNetTokenUrl = "http://portal.example/phone/ashx/ExtApp4HST.ashx";
	public static String initloginPic = "http://media.example/NewFileToUpload/UserPhoto/201303/8c9eda94-dd35-4898-92ab-d78898a736e7.png";
	
	// 按当前服务器地址重新生成各接口地址
	
	public static void initMethodUrl() {
		
		contactpath = ServerUrl +"Contact.ashx";
		noticeListpath = ServerUrl+"PersonCenter.ashx";
		Photo_URL = path+"UploadPhoto.ashx";
		audiosendpath = path+"UploadFile.ashx";
		homeworkaudiosendpath = path+"SendHomework.ashx";
		shareVideosendpath = path+"PublishShare.ashx";
		videoUpload = path+"PublishVideo.ashx";
		msgsendpath = path+"SendMessageBoard.ashx";
		noticepublishpath = path+"SendBulletin.ashx";
		homework_progress = ServerUrl+"HomeWork.ashx";
		classtablepath = ServerUrl+"GetTimetableList.ashx";
		OpenClasspath = ServerUrl+"GetVideoOpenClass.ashx";
		OpenClassthirdpath = ServerUrl+"OpenClass.ashx";
		videoKaoqinpath = ServerUrl+"GetVideoAttendance.ashx";
		yixinpath = ServerUrl+"yixinpublic.ashx";
		photo_info = ServerUrl+"Photo.ashx";
		personcenter_info = ServerUrl+"PersonCenter.ashx";
		videocenter_info = ServerUrl+"VideoCenter.ashx";
		attachment_URL = Xiaoyuan_ServerUrl+"GetResList.ashx";
		attachment_click_num_URL = Xiaoyuan_ServerUrl+"phone/res.ashx";
		videoKaoqinthirdpath = ServerUrl+"Attendance.ashx";
		MyInfoUrl = path+"PersionaInfoUpdate.ashx";
		FavoriteRestInUrl = ServerUrl+"FavoriteRestIn.ashx";
		VideoCurrLenUrl = ServerUrl+"VideoCurrLen.ashx";
		VoidPlayStateUrl = ServerUrl+"VoidPlayState.ashx";
		GetFavoriteResListUrl = ServerUrl+"GetFavoriteResList.ashx";
		GetStudyHistoryUrl = ServerUrl+"GetStudyHistory.ashx";
		
		// The video endpoints are rebuilt from videoString, not from ServerUrl.
		videocenter_URL = videoString + "GetNewResList.ashx";
		//加载 初中的 视屏信息
		videocenterchild_URL = videoString + "GetNewResList.ashx" + "?schoolStage=2"; 
		ViedoSearchUrl = videoString+"GetResList.ashx"; 
		vidoeCheck = ServerUrl+"GetVideoAttendance.ashx";
		IndexKaoqinCheck = ServerUrl+"Attendance.ashx";
		EducationCloud = ServerUrl+"public.ashx";
		// These two are reset to fixed literals rather than derived from a base, so any runtime
		// change to them is undone by this call.
		method_property = "bizOperation";
		greenNetTokenUrl = "http://portal.example/phone/ashx/ExtApp4HST.ashx";
	}
	
	/**
	 * Holds a full sentence of app description text that ends with the student download link, not
	 * a bare path.
	 */
	public static String apk_down_path = "示例学堂是面向中学生提供的集同步课堂、学习空间、绿色上网、班级互动于一体的互联网应用。方便随时学习，提高各科成绩；专属网络空间，分享学习资源；屏蔽不良信息，实现绿色上网。可免费注册。学生端下载地址：http://download.example/client_app/app_student.apk。";
	
}
