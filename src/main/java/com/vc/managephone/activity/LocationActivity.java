/*
 * Shows one student's reported locations on a map for one chosen day, in one of three modes: the
 * single latest point, all points, or a walked track. Radio buttons pick the mode and a drop-down
 * picks today, yesterday or the day before. Each choice starts a worker thread that calls
 * GetResult to post the request and fill the matching list. sendMsg then hands an even code on
 * success or an odd code on failure to LocationHandler on the UI thread. The handler records
 * showType or NowDt and calls initOverlay, which draws markers and asks for an address, or chains
 * walking route searches one segment at a time through onGetWalkingRouteResult.
 */
package com.vc.managephone.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.model.LocationInfo;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.widget.AbstractSpinerAdapter;
import com.vc.managephone.widget.SpinerPopWindow;
import com.vc.managephone.util.URl_Submit;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for route, geocoder, marker, click and spinner callbacks, so every
 * result arrives in a method below and shares the fields declared here.
 */
public class LocationActivity extends Activity implements
		OnGetRoutePlanResultListener, View.OnClickListener,
		AbstractSpinerAdapter.IOnItemSelectListener,
		BaiduMap.OnMarkerClickListener, OnGetGeoCoderResultListener {
	/** 按钮点击时间记录 **/
	private long lastClickTime;
	/**
	 * Id of the last radio button whose click was accepted; it is 0 until the first click and is
	 * restored when a click lands inside the 5-second window.
	 */
	private int lastCheck;
	/**
	 * 单点；showType=1 多点：showType=2 轨迹：showType=3
	 **/
	private int showType = 1;
	/** 最后位置点 **/
	private double lastLat;
	/**
	 * Together with lastLat this is the point the map centers on: the one point in mode 1, the
	 * first array element in mode 2, and array element 0 (stored last in lasTrack) in mode 3.
	 */
	private double lastLon;
	/** 当前登录的用户名 **/
	private String Login_Name;

	/** 地图类的相关配置 **/
	boolean useDefaultIcon = false;
	private BaiduMap baiduMap;
	private MapView mapView;
	/**
	 * These lists are filled by GetResult on a worker thread and read by initOverlay on the UI
	 * thread; each one holds a single mode's points for the requested day.
	 */
	private List<LocationInfo> lasSingle;
	private List<LocationInfo> lasMulti;
	/**
	 * Holds the server's array in reverse order, because GetResult walks that array from its end.
	 */
	private List<LocationInfo> lasTrack;
	private TextView dateTimeTxt;
	private TextView locationTxt;
	/** 创建自定义的info窗口 **/
	private TextView infoView;
	private InfoWindow infoWindow;
	/**
	 * Maps each drawn marker to its record so onMarkerClick can show that record's time; it is
	 * cleared on every fetch because the map is cleared before redrawing.
	 */
	private HashMap<Marker, LocationInfo> lInfos;

	/**
	 * Dismissed by the handler on every message, whether the fetch succeeded or failed.
	 */
	private ProgressDialog pd;

	/** 轨迹路线图功能相关参数 **/
	private WalkingRoutePlanOption walkingRoutePlanOption;
	private RoutePlanSearch mSearch = null;
	/**
	 * Index of the track point where the pending walking segment starts; that segment runs to
	 * walkIndex + 1.
	 */
	private int walkIndex = 0;

	/** 自定义覆盖物 **/
	private BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding_1);
	/**
	 * bdA1 marks the latest position in multi-point mode, and bdA marks every other point.
	 */
	private BitmapDescriptor bdA1 = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);

	/**
	 * Its reverse-geocode answers arrive in onGetReverseGeoCodeResult, which fills locationTxt.
	 */
	private GeoCoder mGSearch = null;

	/** 是否为轨迹展示 **/
	private boolean walkFlag = false;

	/** 自定义日期选择器 **/
	// 选择下拉菜单类参数
	private List<String> nameList = new ArrayList<String>();
	/**
	 * Shows the day chosen in the drop-down.
	 */
	private TextView mTView;
	private FrameLayout layout;
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Dates for today, yesterday and the day before, each written by its own picker case before
	 * its thread reads it.
	 */
	private String Day_Mode, Day_Mode1, Day_Mode2;
	private RadioGroup group;
	/**
	 * Day used by the radio-button fetches; it starts as CommonUtil.getNowDate1() and is replaced
	 * by the handler once any picker fetch finishes, whether it succeeded or failed.
	 */
	private String NowDt;// 日期

	private LocationHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// initData must run first because it creates the handler and lists that the fetch thread
		// started in initView uses.
		initData();
		initView();

	}

	private void initData() {
		Login_Name = getIntent().getExtras().getString("Login_Name");
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		// A position in this list equals the number of days back from today, which setHero relies
		// on.
		nameList.add("今  天");
		nameList.add("昨  天");
		nameList.add("前  天");
		NowDt = CommonUtil.getNowDate1();
		handler = new LocationHandler(this);
		lasSingle = new ArrayList<LocationInfo>();
		lasMulti = new ArrayList<LocationInfo>();
		lasTrack = new ArrayList<LocationInfo>();
		lInfos = new HashMap<Marker, LocationInfo>();
		lastClickTime = 0;
		lastCheck = 0;
	}

	private void initView() {
		// Window features must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mapview_new);
		pd = new ProgressDialog(this);
		// When the login name is empty the dialog is created but never shown.
		if (!Login_Name.equals("")) {
			pd = ProgressDialog.show(LocationActivity.this, "获取位置",
					"正在获取位置坐标…");
		}
		pd.setCancelable(true);
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		baiduMap.setOnMarkerClickListener(this);

		layout = (FrameLayout) findViewById(R.id.fl_layout);
		layout.setOnClickListener(this);
		mTView = (TextView) findViewById(R.id.tv_value);
		locationTxt = (TextView) findViewById(R.id.txt_location);
		dateTimeTxt = (TextView) findViewById(R.id.txt_date_time);

		// 地址编码结果回调
		mGSearch = GeoCoder.newInstance();
		mGSearch.setOnGetGeoCodeResultListener(this);
		// 创建InfoWindow展示的view
		infoView = new TextView(this);
		infoView.setText("最后位置");

		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.refreshData(nameList, 0);
		mSpinerPopWindow.setItemListener(this);

		group = (RadioGroup) findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A click accepted at time T blocks others until T + 5000 ms, so a click 3000 ms
				// later is reverted. The revert calls check(lastCheck), which can re-enter this
				// listener with checkedId equal to lastCheck, so no second toast appears.
				if (lastClickTime != 0
						&& System.currentTimeMillis() - lastClickTime < 5000) {
					if (checkedId != lastCheck) {
						Toast.makeText(LocationActivity.this, "请您过5秒钟再次获取",
								Toast.LENGTH_SHORT).show();
					}
					group.check(lastCheck);
				} else {
					lastClickTime = System.currentTimeMillis();
					lastCheck = checkedId;
					// Each button fetches NowDt for its mode, with success/failure codes 0/1, 2/3
					// and 4/5; the handler sets showType from those codes.
					switch (checkedId) {
					case R.id.BT0:
						new Thread() {
							public void run() {
								if (GetResult(1, NowDt))
									sendMsg(0);
								else
									sendMsg(1);
							}
						}.start();
						break;
					case R.id.BT1:
						new Thread() {
							public void run() {
								if (GetResult(2, NowDt))
									sendMsg(2);
								else
									sendMsg(3);
							}
						}.start();
						break;
					case R.id.BT2:
						new Thread() {
							public void run() {
								if (GetResult(3, NowDt))
									sendMsg(4);
								else
									sendMsg(5);
							}
						}.start();
						break;
					default:
						break;
					}
				}
			}
		});

		// First load uses the default showType of 1 and today's date.
		new Thread() {
			public void run() {
				// 加载默认点
				if (GetResult(showType, NowDt)) {
					sendMsg(0);
				} else {
					sendMsg(1);
				}
			}
		}.start();

	}

	private void initOverlay() {
		if (baiduMap != null) {
			// Clearing removes earlier markers and route overlays, which matches lInfos being
			// emptied in GetResult.
			baiduMap.clear();
			setNowLocation();
			switch (showType) {
			case 1:// 单点
				walkFlag = false;
				// 加载单点覆盖物
				LatLng point = new LatLng(lastLat, lastLon);
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions options = new MarkerOptions().position(point)
						.icon(bdA);
				// 在地图上添加Marker，并显示
				Marker marker = (Marker) (baiduMap.addOverlay(options));
				// 创建InfoWindow展示的view
				infoWindow = new InfoWindow(infoView, marker.getPosition(), -47);
				// 显示InfoWindow
				baiduMap.showInfoWindow(infoWindow);
				// After a successful mode-1 fetch lasSingle holds exactly one record, at index 0.
				lInfos.put(marker, lasSingle.get(0));
				dateTimeTxt.setText(lasSingle.get(0).getTime());
				locationTxt.setText("正在获取位置信息，请稍后...");
				mGSearch.reverseGeoCode((new ReverseGeoCodeOption())
						.location(lasSingle.get(0).getPoint()));
				break;
			case 2:// 多点
				Log.e("0427", "lasMulti.size()=" + lasMulti.size());
				walkFlag = false;
				// 加载多点覆盖物
				for (int i = 0; i < lasMulti.size(); i++) {
					// 构建MarkerOption，用于在地图上添加Marker
					OverlayOptions oo = new MarkerOptions()
							.position(lasMulti.get(i).getPoint()).icon(
									bdA);
					// 在地图上添加Marker，并显示
					Marker m = (Marker) (baiduMap.addOverlay(oo));
					lInfos.put(m, lasMulti.get(i));
					Log.e("0427", "lasMulti.size()=" + lasMulti.get(i).getPoint());
				}

				// lastLat and lastLon come from lasMulti.get(0), so this latest-position marker is
				// drawn over the first point's marker and maps to the same record.
				LatLng point1 = new LatLng(lastLat, lastLon);
				// 构建MarkerOption，用于在地图上添加Marker
				OverlayOptions options1 = new MarkerOptions().position(point1)
						.icon(bdA1);
				// 在地图上添加Marker，并显示
				Marker marker1 = (Marker) (baiduMap.addOverlay(options1));
				// 创建InfoWindow展示的view
				infoWindow = new InfoWindow(infoView, marker1.getPosition(), -47);
				// 显示InfoWindow
				baiduMap.showInfoWindow(infoWindow);
				lInfos.put(marker1, lasMulti.get(0));
				dateTimeTxt.setText(lasMulti.get(0).getTime());
				locationTxt.setText("正在获取位置信息，请稍后...");
				mGSearch.reverseGeoCode((new ReverseGeoCodeOption())
						.location(lasMulti.get(0).getPoint()));
				break;
			case 3:// 轨迹

				walkFlag = true;
				// Zero or one point gives this toast. With n points, n - 1 segment searches run in
				// turn, and each one is started from the previous result.
				if (lasTrack.size() < 2) {
					Toast.makeText(LocationActivity.this, "该天只有一个位置信息，没有轨迹",
							Toast.LENGTH_SHORT).show();
				} else {
					walkIndex = 0;
					walkingRoutePlanOption = new WalkingRoutePlanOption();
					// 发起步行路线规划
					mSearch.walkingSearch(walkingRoutePlanOption
							.from(PlanNode.withLocation(lasTrack.get(walkIndex)
									.getPoint()))
							.to(PlanNode.withLocation(lasTrack
									.get(walkIndex + 1).getPoint())));
				}

				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void setNowLocation() {
		// Zoom level 19, animated to the stored latest position.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(
				lastLat, lastLon), 19);
		baiduMap.animateMapStatus(u);
	}

	/**
	 * method-获取学生最后位置坐标 *
	 * 
	 */
	public boolean GetResult(int type, String dt) {

		String url = URl_Submit.LocationUrl;

		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String timestamp = CommonUtil.getTimestamp();
		// The code value is sent alongside the timestamp it was derived from.
		String hascode = CommonUtil.getTimeCode(timestamp);
		String stuid = CommonUtil.getStudentID(getApplicationContext());
		params.add(new BasicNameValuePair("studentId", stuid));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("code", hascode));
		params.add(new BasicNameValuePair("type", type + ""));
		params.add(new BasicNameValuePair("dt", dt));
		Log.e("1121", "获取经纬度传参:studentId=" + stuid + ",type=" + type + ",dt="
				+ dt);

		// The thread policy applies only to this worker thread and only logs disk and network
		// access; the VM policy is process-wide and is replaced on every call.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.penaltyLog()
				.penaltyDeath()
				.build());

		// Returns true only when the status is 200 and the body parses for the requested type. A
		// non-200 status, any network or parse exception, or an empty multi-point array all give
		// false, which callers turn into an odd code.
		try {
			// 设置字符集
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");
			httpRequest.setEntity(httpentity);
			// 获取HttpClient对象
			HttpClient httpclient = new DefaultHttpClient();
			// 获取HttpResponse实例
			HttpResponse httpResp = httpclient.execute(httpRequest);
			// 判断是够请求成功
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				// 获取返回的值
				String strResult = EntityUtils.toString(httpResp.getEntity());
				Log.e("1121", " 获取经纬度信息返回结果：strResult=" + strResult);
				// Every type reads its data from the "result" object, under "point": an object for
				// type 1 and an array for types 2 and 3.
				JSONObject jsonObj = new JSONObject(strResult).getJSONObject("result");

				// Markers from the previous draw are dropped here, before parsing, so the map
				// entries are gone even if parsing then fails.
				lInfos.clear();
				switch (type) {
				// 单点
				case 1:
					lasSingle.clear();
					LocationInfo info0 = new LocationInfo();
					JSONObject lastPoint = jsonObj.getJSONObject("point");
					// optDouble yields NaN for a missing field, while the getDouble calls in the
					// array cases throw and so make the fetch fail.
					lastLon = lastPoint.optDouble("lon");
					lastLat = lastPoint.optDouble("lat");
					info0.setPoint(new LatLng(lastPoint.optDouble("lat"), lastPoint
							.optDouble("lon")));
					info0.setTime(lastPoint.getString("loctime"));
					lasSingle.add(info0);
					break;
				// 多点
				case 2:
					lasMulti.clear();// 清空多点数据，重新获取一天数据
					JSONArray point1 = jsonObj.getJSONArray("point");
					CommonUtil.Log("point:" + point1);
					Log.e("1121", "point.length=" + point1.length()
							+ "point:" + point1);
					int poinlen = point1.length();
					// An empty day counts as no report, so initOverlay never reads lasMulti.get(0)
					// from an empty list.
					if (poinlen == 0)
						return false;// 该天没有位置点：按未上报处理
					for (int i = 0; i < poinlen; i++) {
						// lastLon : Endpoint lon
						// lastLat : Endpoint lat
						JSONObject pointObj = (JSONObject) point1.get(i);
						if (i == 0) {
							lastLon = pointObj.optDouble("lon");
							lastLat = pointObj.optDouble("lat");
						}
						LocationInfo info1 = new LocationInfo();
						info1.setPoint(new LatLng(pointObj.getDouble("lat"), pointObj
								.getDouble("lon")));

						info1.setTime(pointObj.getString("loctime"));

						Log.e("0427", "多点取值：" + pointObj.getString("loctime"));

						lasMulti.add(info1);
					}
					break;
				// 轨迹
				case 3:
					lasTrack.clear();
					walkIndex = 0;
					JSONArray point = jsonObj.getJSONArray("point");
					// Walking backwards reverses the order: server points A, B, C become lasTrack
					// C, B, A, and lastLat/lastLon come from A. An empty array still returns true,
					// leaving lasTrack empty.
					int len = point.length();
					for (int i = len - 1; i >= 0; i--) {
						// lastLon : Endpoint lon
						// lastLat : Endpoint lat

						JSONObject pointObj = (JSONObject) point.get(i);
						LocationInfo info = new LocationInfo();
						if (i == 0) {
							lastLon = pointObj.optDouble("lon");
							lastLat = pointObj.optDouble("lat");
						}
						info.setPoint(new LatLng(pointObj.getDouble("lat"), pointObj
								.getDouble("lon")));
						info.setTime(pointObj.getString("loctime"));
						lasTrack.add(info);
					}

					break;
				default:
					break;
				}
			} else {
				// Any status other than 200 is treated as a failed fetch.
				return false;// 服务器未返回200：按获取失败处理
			}
		} catch (Exception e) {
			Log.e("0427", "取值异常" + e.toString());
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view's lifecycle is forwarded by hand, and both search objects are released
		// here.
		mapView.onDestroy();
		mSearch.destroy();
		mGSearch.destroy();
		walkFlag = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Only walking searches are issued, so driving and transit results never need handling.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// A failed segment is skipped rather than ending the track. With 4 points, a failure on
		// segment 1→2 still requests 2→3, as long as track mode is active.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(LocationActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
			// 这一段没找到：接着查下一段，轨迹的其余部分照画
			if (walkFlag && ++walkIndex < lasTrack.size() - 1)
				mSearch.walkingSearch(walkingRoutePlanOption
						.from(PlanNode.withLocation(lasTrack.get(walkIndex)
								.getPoint()))
						.to(PlanNode.withLocation(lasTrack
								.get(walkIndex + 1).getPoint())));
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}

		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// walkFlag stops late route callbacks from drawing after the user has left track mode.
			if (walkFlag) {
				WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(
						baiduMap);
				// Only the first route line returned for a segment is drawn.
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				// Centers the map on the segment's start point, so the view follows the track as
				// it is drawn.
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(lasTrack.get(walkIndex).getPoint());
				baiduMap.setMapStatus(u);
				walkIndex = walkIndex + 1;
				// With 4 points, segments 0→1, 1→2 and 2→3 are requested; after the third,
				// walkIndex becomes 3, which is not below 3, so it resets to 0.
				if (walkIndex < lasTrack.size() - 1) {
					mSearch.walkingSearch(walkingRoutePlanOption
							.from(PlanNode.withLocation(lasTrack.get(walkIndex)
									.getPoint()))
							.to(PlanNode.withLocation(lasTrack
									.get(walkIndex + 1).getPoint())));
				} else {
					walkIndex = 0;
				}
			}
		}
	}

	/**
	 * Route overlay whose start and end markers both use icon_gcoding1, so every track point shows
	 * the same icon.
	 */
	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onRouteNodeClick(int i) {
			// Returning false leaves node clicks unconsumed.
			return false;
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding1);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding1);
		}
	}

	/**
	 * method-选择时间类-开始 *
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_layout:
			showSpinWindow();
			break;

		default:
			break;
		}
	}

	private void showSpinWindow() {

		mSpinerPopWindow.setWidth(100);
		// Drops the day list below the label, shifted 10 pixels left.
		mSpinerPopWindow.showAsDropDown(mTView, -10, 0);
	}

	@Override
	public void onItemClick(int pos) {

		setHero(pos);
	}

	/**
	 * Turns a list position into a day offset (position 1 means one day back), formats it as
	 * yyyyMMdd and fetches that day in the current showType mode.
	 */
	private void setHero(int pos) {

		if (pos >= 0 && pos <= nameList.size()) {
			String show = nameList.get(pos);
			mTView.setText(show);
			Calendar calendar = Calendar.getInstance();
			DateFormat df = new SimpleDateFormat("yyyyMMdd",
					Locale.getDefault());
			switch (pos) {
			case 0:
				// Adding 0 keeps today's date; this keeps all three cases in the same shape.
				calendar.add(Calendar.DATE, 0);
				Date d = calendar.getTime();
				Day_Mode = df.format(d);
				new Thread() {
					public void run() {
						if (GetResult(showType, Day_Mode))
							sendMsg(6);
						else
							sendMsg(7);
					}
				}.start();
				break;
			case 1:
				calendar.add(Calendar.DATE, -1);
				Date d1 = calendar.getTime();
				Day_Mode1 = df.format(d1);
				new Thread() {
					public void run() {
						if (GetResult(showType, Day_Mode1))
							sendMsg(8);
						else
							sendMsg(9);
					}
				}.start();
				break;
			case 2:
				calendar.add(Calendar.DATE, -2);
				Date d2 = calendar.getTime();
				Day_Mode2 = df.format(d2);
				new Thread() {
					public void run() {
						if (GetResult(showType, Day_Mode2))
							sendMsg(10);
						else
							sendMsg(11);
					}
				}.start();
				break;
			}
		}
	}

	/**
	 * Codes 0 to 11 map to handler cases; even codes mean success and odd codes mean failure.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/** 静态handler类-用于更新界面ui线程 **/
	static class LocationHandler extends Handler {
		/**
		 * A weak reference lets a finished activity be collected while messages are still queued.
		 */
		WeakReference<LocationActivity> mActivity;

		public LocationHandler(LocationActivity parent) {
			mActivity = new WeakReference<LocationActivity>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			final LocationActivity theActivity = mActivity.get();
			// Messages that arrive after the activity is gone, or before the map exists, are
			// dropped.
			if (theActivity == null || theActivity.baiduMap == null) {
				return;
			}
			// Every result, good or bad, ends the loading dialog.
			theActivity.pd.dismiss();
			super.handleMessage(msg);
			Log.e("0427", "取值Message=" + msg.what);
			switch (msg.what) {

			// 单点数据加载显示
			case 0:
				theActivity.showType = 1;
				theActivity.initOverlay();
				break;
			// Failure codes clear the map and show the no-report text but still record the mode,
			// so a later picker fetch uses it.
			case 1:
				try {
					theActivity.showType = 1;
					theActivity.baiduMap.clear();
					theActivity.locationTxt.setText("您的孩子今天还未上报位置");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 多点数据加载显示
			case 2:
				try {
					theActivity.showType = 2;
					theActivity.initOverlay();
				} catch (Exception ex) {
					Log.e("0427", "加载多点异常=" + ex.toString());
					ex.printStackTrace();
				}
				break;
			case 3:
				try {
					theActivity.showType = 2;
					theActivity.baiduMap.clear();
					theActivity.locationTxt.setText("您的孩子今天还未上报位置");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 轨迹数据加载显示
			case 4:
				try {
					theActivity.showType = 3;
					theActivity.initOverlay();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					theActivity.showType = 3;
					theActivity.baiduMap.clear();
					theActivity.locationTxt.setText("您的孩子今天还未上报位置");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// 自选日期选择数据加载
			case 6:
				// Picker codes leave showType unchanged and only record the day, so later radio
				// fetches use that day.
				try {
					theActivity.NowDt = theActivity.Day_Mode;
					theActivity.initOverlay();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 7:
				try {
					theActivity.NowDt = theActivity.Day_Mode;
					theActivity.baiduMap.clear();
					theActivity.locationTxt.setText("您的孩子今天还未上报位置");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 8:
				try {
					theActivity.NowDt = theActivity.Day_Mode1;
					theActivity.initOverlay();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 9:
				try {
					theActivity.NowDt = theActivity.Day_Mode1;
					theActivity.baiduMap.clear();
					theActivity.locationTxt.setText("您的孩子今天还未上报位置");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 10:
				try {
					theActivity.NowDt = theActivity.Day_Mode2;
					theActivity.initOverlay();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 11:
				try {
					theActivity.NowDt = theActivity.Day_Mode2;
					theActivity.baiduMap.clear();
					theActivity.locationTxt.setText("您的孩子今天还未上报位置");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Any code outside 0 to 11 shows a network toast.
			default:
				try {
					Toast.makeText(theActivity, "请检查网络连接", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only markers recorded in lInfos react; route overlay markers are not in the map.
		if (lInfos.get(marker) != null) {
			// 逆地理数据
			LatLng ll = marker.getPosition();
			mGSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			dateTimeTxt.setText(lInfos.get(marker).getTime());
			locationTxt.setText("正在获取位置信息，请稍后...");
		}
		// Returning true consumes the click for every marker.
		return true;
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The address replaces the "please wait" text set when the lookup began.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			locationTxt.setText(result.getAddress());
		} else {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
		}
	}
}
