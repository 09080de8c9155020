/*
 * Lets a user manage website bookmarks stored on a server and sorted into categories, shown as an
 * expandable list where groups are categories and children are sites. On start, a background
 * thread posts a form to the list endpoint and fills the parallel lists urlGroupData and
 * urlChildData. It then hands the adapter to the UI thread through handler. Menu items, group-row
 * buttons and a per-site popup open the shared MyDialog, whose confirm listeners call editUrl or
 * editGroup; these validate input, post to the server on a new thread and, on success, post the
 * list change back to the UI thread before asking handler to refresh. The delGroupMode and
 * editGroupMode flags decide which button each group row shows, and the back key clears them
 * before it closes the screen.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.URl_Submit;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "HandlerLeak", "NewApi" })
public class M_SiteAddActivity extends Activity {

	private static final String TAG = "M_SiteAddActivity";
	// Message codes handled by handler; worker threads send them so that dialogs, toasts and
	// adapter refreshes happen on the UI thread.
	private static final int PROGRESS_SHOW = 0;
	private static final int PROGRESS_HIDE = 1;
	private static final int REFRESH_LIST = 2;
	private static final int INIT_LIST = 3;
	private static final int REFRESH_MODE_LIST = 4;
	private static final int ADD_URL_FAIL = 5;
	private static final int EDIT_URL_FAIL = 6;
	private static final int URL_NULL = 7;
	private static final int OPERATION_SUCCESS = 8;
	private static final int GROUP_EXISTS = 9;
	private static final int NOT_VALID_NAME = 10;

	// Operation codes sent as the type field to the site endpoint; ADD_GROUP to DEL_GROUP reuse
	// the same values but go as actiontype to the category endpoint.
	private static final String ADD_URL = "1";
	private static final String EDIT_URL = "2";
	private static final String DEL_URL = "3";
	private static final String ADD_GROUP = "1";
	private static final String EDIT_GROUP = "2";
	private static final String DEL_GROUP = "3";
	// Characters rejected in site and category names by isValidName; it is placed inside a regex
	// character class, where each of these characters is matched literally.
	private static final String SPEC_CHARACTOR = "$%&*=";

	private ListView popMenuList;
	private ImageButton backBtn;
	private ImageButton menuBtn;
	private RelativeLayout titleLayout;
	private PopupWindow pop;
	private PopupWindow childPop;
	private View popView;
	private View childPopView;
	private LayoutInflater layoutInflater;
	// Screen size in pixels, filled by getDisplay_2 and used to place the menu and the per-site
	// popup.
	private int disp_width;
	private int disp_height;
	private ExpandableListView urlListView;
	private UrlExpandableListAdapter urlListAdapter;
	// Category rows, each a map with groupId and groupName. Index i here pairs with index i of
	// urlChildData, so every add or removal must touch both lists.
	private List<Map<String, Object>> urlGroupData = new ArrayList<Map<String, Object>>();
	// Site rows per category, each map holding urlId, urlName and urlUrl; the adapter reads these
	// lists directly when drawing rows.
	private List<List<Map<String, Object>>> urlChildData = new ArrayList<List<Map<String, Object>>>();
	private MyDialog dlg;
	private String pUserId = "";
	// Sent as stuid with every request, alongside pUserId.
	private String StuId = null;
	// Sent as the type field when fetching the list; it stays at 1 in this class.
	private String webType = "1";
	private ProgressDialog pd;

	// Maps a server category id string to its current index in urlGroupData; rebuilt by
	// refreshGroupIdMap whenever categories are loaded, added or removed.
	private Map<String, Integer> groupIdMap = new HashMap<String, Integer>();

	// Row modes. Every setter turns at most one of the two on; getGroupView shows the delete
	// button, the edit button or, with both false, the add-site button.
	private boolean delGroupMode = false;
	private boolean editGroupMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_site_add);
		// The login name comes from the launching intent's extras when present, otherwise from
		// CommonUtil.getParid.
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			pUserId = b.getString("Login_Name");
		} else {
			pUserId = CommonUtil.getParid(getApplicationContext());
		}
		StuId = CommonUtil.getStudentID(getApplicationContext());
		Log.e("150120","网址管理"+pUserId);

		// Queued before init creates pd; the message is handled on this UI thread after onCreate
		// returns, by which time pd exists.
		handler.sendEmptyMessage(PROGRESS_SHOW);
		init();
		getDisplay_2();
		initPopView();
		// The network fetch runs off the UI thread; initUrlList ends by sending INIT_LIST, which
		// attaches the adapter.
		new Thread() {
			public void run() {
				initUrlList();
			};
		}.start();
		menuBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					// Drops the menu below the title bar, shifted right by the screen width minus
					// 100 pixels, e.g. an x offset of 620 on a 720-pixel-wide screen.
					pop.showAsDropDown(titleLayout, disp_width - 100, 0);
				}
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				M_SiteAddActivity.this.finish();
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void getDisplay_2() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		disp_width = dm.widthPixels;
		disp_height = dm.heightPixels;
	}

	// Fetches all categories and sites in one POST, fills the two parallel lists, builds the
	// adapter and wires the per-site popup, then sends INIT_LIST. Any network or JSON error is
	// logged and the adapter is still built from whatever was filled, so the screen can open with
	// partial or empty data.
	private void initUrlList() {
		String urlAddr = URl_Submit.GetWeb_URL;
		HttpPost httpRequest = new HttpPost(urlAddr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Each request carries a timestamp and a code derived from it by CommonUtil.getTimeCode.
		String timestamp = CommonUtil.getTimestamp();
		String code = CommonUtil.getTimeCode(timestamp);
		params.add(new BasicNameValuePair("parid", pUserId));
		params.add(new BasicNameValuePair("stuid", StuId));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("type", webType));
		
		CommonUtil.showLog("获取网址列表提交参数，pUserId=" + pUserId + ",stuid=" + StuId + ",webType"
				+ webType);
		// Installs a thread policy that logs disk and network access on this thread, and a
		// process-wide VM policy that logs a violation and ends the process.
		StrictMode.ThreadPolicy policy = new
		StrictMode.ThreadPolicy.Builder()
		.detectDiskReads().detectDiskWrites().detectNetwork()
		.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		StrictMode.VmPolicy vmPolicy = new
		StrictMode.VmPolicy.Builder()
		.penaltyLog().penaltyDeath().build();
		StrictMode.setVmPolicy(vmPolicy);
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			// Only a 200 reply whose result.success equals "1" fills the lists; any other reply
			// leaves them empty.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				CommonUtil.showLog("获取网址列表返回结果，strResult=" + strResult);
				JSONObject jsonObj = new JSONObject(strResult)
						.getJSONObject("result");
				String success = jsonObj.getString("success");
				if ("1".equals(success)) {
					// getString throws if sitetype is missing, which lands in the catch below.
					if (!TextUtils.isEmpty(jsonObj.getString("sitetype"))) {

						JSONArray siteTypeArray = jsonObj
								.getJSONArray("sitetype");
						for (int i = 0; i < siteTypeArray.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject siteTypeJo = (JSONObject) siteTypeArray
									.get(i);
							// The category id is kept as a string so it can key groupIdMap and
							// match each site's WebsiteGroup.
							map.put("groupId", siteTypeJo.getString("id"));
							map.put("groupName", URLDecoder.decode(siteTypeJo
									.getString("TypeName"), "UTF-8"));
							urlGroupData.add(map);

							// An empty child list is added per category to keep both lists the
							// same length and index-aligned.
							List<Map<String, Object>> childListMap = new ArrayList<Map<String, Object>>();
							urlChildData.add(childListMap);
						}
						// groupIdMap must be built before sites are placed, since each site finds
						// its category index through it.
						refreshGroupIdMap();

						if (!TextUtils.isEmpty(jsonObj.getString("sitelist"))) {
							JSONArray siteListArray = jsonObj
									.getJSONArray("sitelist");
							refreshGroupIdMap();

							for (int i = 0; i < siteListArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject siteListJo = (JSONObject) siteListArray
										.get(i);
								map.put("urlId", siteListJo.getString("ID"));
								map.put("urlName", URLDecoder.decode(
										siteListJo.getString("WebsiteName"),
										"UTF-8"));
								map.put("urlUrl", URLDecoder.decode(
										siteListJo.getString("URL"), "UTF-8"));
								String siteGroupId = siteListJo
										.getString("WebsiteGroup");
								Log.e("M_SiteAddActivity", "siteGroupId>>"
										+ siteGroupId);
								Log.e("M_SiteAddActivity",
										"groupIdMap.get(siteGroupId)>>"
												+ groupIdMap.get(siteGroupId));
								// Sites whose WebsiteGroup matches no loaded category are dropped.
								// With categories 5 and 9 at indexes 0 and 1, a site in group 9
								// goes to urlChildData.get(1) and a site in group 7 is skipped.
								if (groupIdMap.get(siteGroupId) != null) {
									urlChildData.get(
											groupIdMap.get(siteGroupId))
											.add(map);
								}
							}
						} else {
							CommonUtil.showLog("网址列表为空");
							Log.e("M_SiteAddActivity", "网址列表为空");
						}
					} else {
						CommonUtil.showLog("网址类型为空");
						Log.e("M_SiteAddActivity", "网址类型为空");
					}
				}
			}
		} catch (Exception e1) {
			CommonUtil.showLog("获取结果解析出错" + e1.toString());
			e1.printStackTrace();
		}
		urlListAdapter = new UrlExpandableListAdapter(this, urlGroupData,
				R.layout.addsite_url_group_item, new String[] { "groupName" },
				new int[] { R.id.groupName }, urlChildData,
				R.layout.addsite_url_child_item, new String[] { "urlName",
						"urlUrl" }, new int[] { R.id.urlName, R.id.urlUrl });
		urlListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView arg0,
							View childView, int groupPosition,
							int childPosition, long arg4) {
						// A fresh popup is built per click so its edit and delete listeners
						// capture this row's positions.
						setChildPopView(groupPosition, childPosition);
						int[] location = new int[2];
						childView.getLocationOnScreen(location);
						int childHeight = childView.getHeight();
						// If more than one row height remains below the row's top, the popup drops
						// just under it at a y offset of -20; otherwise it is raised by the row
						// height minus 10. Screen height 1280, row top 1240 and height 80 leave
						// 40, so the offset is -70.
						if (disp_height - location[1] > childHeight) {
							childPop.showAsDropDown(childView, disp_width / 2,
									-20);
						} else {
							childPop.showAsDropDown(childView, disp_width / 2,
									0 - childHeight + 10);
						}
						return true;
					}
				});
		handler.sendEmptyMessage(INIT_LIST);
	}

	// Rebuilds groupIdMap from urlGroupData so each id maps to its list index; ids [5, 9] give
	// {5=0, 9=1}. Must run after any insert or removal in urlGroupData.
	private void refreshGroupIdMap() {
		groupIdMap.clear();
		for (int i = 0; i < urlGroupData.size(); i++) {
			String groupId = urlGroupData.get(i).get("groupId") + "";
			Log.e("M_SiteAddActivity", "refreshGroupIdMap:groupId>>" + groupId
					+ " i>>" + i);
			groupIdMap.put(groupId, i);
		}
	}

	// Builds the small popup for one site row, with edit and delete actions bound to groupPosition
	// and childPosition.
	private void setChildPopView(final int groupPosition, final int childPosition) {
		childPopView = layoutInflater.inflate(
				R.layout.addsite_child_pop_item, null);
		TextView childPopEdit = (TextView) childPopView
				.findViewById(R.id.editUrlItem);
		TextView childPopDel = (TextView) childPopView
				.findViewById(R.id.delUrlItem);
		childPopEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// show() comes first because the first call runs MyDialog.onCreate, which finds
				// the views that the mode setters and getters use.
				dlg.show();
				dlg.setTitle("编辑网址");
				dlg.setSiteEditMode();
				final EditText urlNameEt = dlg.getUrlNameEt();
				final EditText urlUrlEt = dlg.getUrlUrlEt();
				String urlNameStr = (String) urlChildData.get(groupPosition)
						.get(childPosition).get("urlName");
				String urlUrlStr = (String) urlChildData.get(groupPosition)
						.get(childPosition).get("urlUrl");
				urlNameEt.setText(urlNameStr);
				urlUrlEt.setText(urlUrlStr);
				dlg.setConfirmListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String urlUrlStr = urlUrlEt.getText().toString()
								.toLowerCase().trim();
						String urlNameStr = urlNameEt.getText().toString()
								.trim();
						if (!TextUtils.isEmpty(urlUrlStr)) {
							// A blank name falls back to a default label; a blank address is
							// rejected with a toast and the dialog stays open.
							if (TextUtils.isEmpty(urlNameStr)) {
								urlNameStr = "未命名网址";
							}
							if(urlUrlStr.startsWith("http://")){
								urlUrlStr = urlUrlStr.substring(7, urlUrlStr.length());
							}
							if(urlUrlStr.startsWith("https://")){
								urlUrlStr = urlUrlStr.substring(8, urlUrlStr.length());
							}
							// Passing the current childPosition lets urlAlreadyExists treat an
							// unchanged address as no conflict.
							editUrl(
									(String) urlChildData.get(groupPosition)
											.get(childPosition).get("urlId"),
									EDIT_URL, urlUrlStr, urlNameStr,
									(String) urlGroupData.get(groupPosition)
											.get("groupId"), groupPosition,
									childPosition);
						} else {
							Toast.makeText(M_SiteAddActivity.this, "亲，网址不可以为空哦",
									Toast.LENGTH_LONG).show();
						}
					}
				});
				dlg.setCancelListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg.dismiss();
					}
				});
				childPop.dismiss();
			}
		});
		childPopDel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Delete runs at once, without a confirmation dialog. Because of the DEL_URL type,
				// editUrl skips the name and address checks that the null address, name and
				// category would otherwise fail.
				editUrl((String) urlChildData.get(groupPosition)
						.get(childPosition).get("urlId"), DEL_URL, null, null,
						null, groupPosition, childPosition);
				childPop.dismiss();
			}
		});
		// Fixed width of 200 pixels; the background drawable lets touches outside the popup
		// dismiss it.
		childPop = new PopupWindow(childPopView, 200,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		childPop.setBackgroundDrawable(new BitmapDrawable());
		childPop.setOutsideTouchable(true);
	}

	@SuppressWarnings({ "unchecked" })
	private void initPopView() {
		String[] data = { "新建分类", "编辑分类", "删除分类" };
		List<Map<String, Object>> popData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < data.length; i++) {
			Map<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("menuItem", data[i]);
			popData.add(itemMap);
		}
		SimpleAdapter popAdapter = new SimpleAdapter(this, popData,
				R.layout.addsite_menu_pop_item,
				new String[] { "menuItem" }, new int[] { R.id.menuItem });
		popMenuList.setAdapter(popAdapter);
		popMenuList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				switch (position) {
				case 0:
					// Clearing both modes and refreshing returns every row to its add-site button
					// before the dialog opens.
					delGroupMode = false;
					editGroupMode = false;
					handler.sendEmptyMessage(REFRESH_MODE_LIST);
					dlg.show();
					pop.dismiss();
					dlg.setTitle("新建网址分类");
					dlg.setCateMode();
					final EditText cateName = dlg.getCateNameEt();
					dlg.setConfirmListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String groupName = cateName.getText().toString()
									.trim();
							if (!TextUtils.isEmpty(groupName)) {
								// groupId null makes editGroup check the new name against all
								// categories.
								editGroup(groupName, ADD_GROUP, null);
							} else {
								Toast.makeText(M_SiteAddActivity.this,
										"亲，网址分类不能为空哦", Toast.LENGTH_LONG)
										.show();
							}
						}
					});
					dlg.setCancelListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dlg.dismiss();
						}
					});
					break;
				case 1:
					delGroupMode = false;
					// Edit and delete modes stay on until the back key clears them, or until the
					// refusal dialog in delete mode does.
					editGroupMode = true;
					pop.dismiss();
					handler.sendEmptyMessage(REFRESH_MODE_LIST);
					Toast.makeText(M_SiteAddActivity.this, "亲，点击返回键可以退出编辑模式哦",
							Toast.LENGTH_LONG).show();
					break;
				case 2:
					delGroupMode = true;
					editGroupMode = false;
					pop.dismiss();
					handler.sendEmptyMessage(REFRESH_MODE_LIST);
					Toast.makeText(M_SiteAddActivity.this, "亲，点击返回键可以退出删除模式哦",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		});
		// Made focusable so the menu takes touches and a back press closes it; with the empty
		// background, a touch outside also closes it.
		pop = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.update();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_SHOW:
				pd.show();
				break;
			case PROGRESS_HIDE:
				pd.dismiss();
				break;
			// Attaches the adapter built by initUrlList; until then urlListView has none.
			case INIT_LIST:
				urlListView.setAdapter(urlListAdapter);
				pd.dismiss();
				break;
			// Refreshes the list with the new data and closes the progress dialog.
			case REFRESH_LIST:
				urlListAdapter.notifyDataSetChanged();
				pd.dismiss();
				break;
			// Redraws rows after a mode change without touching the progress dialog.
			case REFRESH_MODE_LIST:
				urlListAdapter.notifyDataSetChanged();
				break;
			case ADD_URL_FAIL:
				pd.dismiss();
				Toast.makeText(M_SiteAddActivity.this,
						"添加失败，网址已存在于 " + msg.obj + " 分类中",
						Toast.LENGTH_SHORT).show();
				break;
			case EDIT_URL_FAIL:
				pd.dismiss();
				Toast.makeText(M_SiteAddActivity.this,
						"编辑失败，网址已存在于 " + msg.obj + " 分类中",
						Toast.LENGTH_SHORT).show();
				break;
			case URL_NULL:
				pd.dismiss();
				Toast.makeText(M_SiteAddActivity.this, "亲，网址不可以为空哦",
						Toast.LENGTH_SHORT).show();
				break;
			// Sent by the runnables that change the lists, after the change, so the refresh sees
			// the new data; obj carries the success text.
			case OPERATION_SUCCESS:
				urlListAdapter.notifyDataSetChanged();
				pd.dismiss();
				Toast.makeText(M_SiteAddActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case GROUP_EXISTS:
				pd.dismiss();
				Toast.makeText(M_SiteAddActivity.this,
						"分类: " + msg.obj + " 已存在", Toast.LENGTH_SHORT)
						.show();
				break;
			case NOT_VALID_NAME:
				pd.dismiss();
				Toast.makeText(
						M_SiteAddActivity.this,
						msg.obj + "中不允许包含" + SPEC_CHARACTOR + "等特殊符号",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// Checks and then performs an add, edit or delete of one site. type is ADD_URL, EDIT_URL or
	// DEL_URL, and childPosition is -1 for an add. The checks run in order: name characters,
	// duplicate address, empty address. Only when all pass does the request go out; on success the
	// list change is posted to the UI thread.
	private void editUrl(final String urlId, final String type,
			final String _urlUrl, final String _urlName, final String siteType,
			final int groupPosition, final int childPosition) {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(PROGRESS_SHOW);
				// Result meanings: the index of the category already holding the address, -1 for
				// no clash, and -2 for an empty address. For a delete the address is null, giving
				// -2, which the type tests below ignore.
				int urlGroupAlreadyPosition = urlAlreadyExists(_urlUrl,
						groupPosition, childPosition);
				// The type test comes first, so isValidName is not handed the null name of a
				// delete.
				if (!DEL_URL.equalsIgnoreCase(type)
						&& !isValidName(_urlName)) {
					Message vMsg = new Message();
					vMsg.what = NOT_VALID_NAME;
					vMsg.obj = "网址名称";
					handler.sendMessage(vMsg);
				} else if (urlGroupAlreadyPosition > -1
						&& !DEL_URL.equalsIgnoreCase(type)) {
					Message msg = new Message();
					if (ADD_URL.equalsIgnoreCase(type)) {
						msg.what = ADD_URL_FAIL;
						msg.obj = urlGroupData.get(urlGroupAlreadyPosition)
								.get("groupName");
						handler.sendMessage(msg);
					} else {
						if (EDIT_URL.equalsIgnoreCase(type)) {
							msg.what = EDIT_URL_FAIL;
							msg.obj = urlGroupData.get(urlGroupAlreadyPosition)
									.get("groupName");
							handler.sendMessage(msg);
						}
					}
				} else if (urlGroupAlreadyPosition == -2
						&& !DEL_URL.equalsIgnoreCase(type)) {
					handler.sendEmptyMessage(URL_NULL);
				} else {
					// The dialog closes only once the checks pass, so a rejected entry stays open
					// for editing.
					dlg.dismiss();
					// edit url
					String urlAddr = URl_Submit.Operation_URL;
					HttpPost httpRequest = new HttpPost(urlAddr);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String timestamp = CommonUtil.getTimestamp();
					String code = CommonUtil.getTimeCode(timestamp);
					params.add(new BasicNameValuePair("parid", pUserId));
					params.add(new BasicNameValuePair("stuid", StuId));
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("code", code));
					// url, name and sitetype are added for every type, carrying nulls on a delete;
					// urlid is added only for edit and delete.
					params.add(new BasicNameValuePair("type", type));
					params.add(new BasicNameValuePair("url", _urlUrl));
					params.add(new BasicNameValuePair("name", _urlName));
					params.add(new BasicNameValuePair("sitetype", siteType));
					if (EDIT_URL.equalsIgnoreCase(type)
							|| DEL_URL.equalsIgnoreCase(type)) {
						params.add(new BasicNameValuePair("urlid", urlId));
					}
					CommonUtil.showLog("editUrl更新网址传参：pUserId="
							+ pUserId + ",StuId=" + StuId + ",type=" + type
							+ ",url=" + _urlUrl + ",name=" + _urlName + ",urlId="
							+ urlId + ",siteType=" + siteType);
					StrictMode.ThreadPolicy policy = new
					StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
					StrictMode.setThreadPolicy(policy);

					StrictMode.VmPolicy vmPolicy = new
					StrictMode.VmPolicy.Builder()
					.penaltyLog().penaltyDeath().build();
					StrictMode.setVmPolicy(vmPolicy);
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(params,
								HTTP.UTF_8));
						HttpResponse httpResponse = new DefaultHttpClient()
								.execute(httpRequest);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils.toString(httpResponse
									.getEntity());
							Log.e("150120","editURL更新网址返回，strResult>>"+strResult);
							JSONObject jsonObj = new JSONObject(strResult)
									.getJSONObject("result");
							String success = jsonObj.getString("success");
							if ("1".equals(success)) {
								Message tMsg = new Message();
								tMsg.what = OPERATION_SUCCESS;
								handler.post(new Runnable() { // 列表只在界面线程改,适配器在那里读
								public void run() {
								// Delete removes by position, so the row must sit where it was
								// when the popup was opened.
								if (DEL_URL.equals(type)) {
									urlChildData.get(groupPosition).remove(
											childPosition);
									tMsg.obj = "网址删除成功";
								} else if (ADD_URL.equals(type)) {
									// The new row takes its id from urlid in the reply; if that
									// field is absent, the id stays null and the row is still
									// added.
									String urlId = null;
									try {
										urlId = jsonObj.getString("urlid");
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("urlId", urlId);
									map.put("urlName", _urlName);
									map.put("urlUrl", _urlUrl);
									urlChildData.get(groupPosition).add(map);
									tMsg.obj = "网址添加成功";
								} else if (EDIT_URL.equals(type)) {
									// Edit rewrites the existing map in place, keeping its
									// position and the id passed in.
									Map<String, Object> map = urlChildData.get(
											groupPosition).get(childPosition);
									map.clear();
									map.put("urlId", urlId);
									map.put("urlName", _urlName);
									map.put("urlUrl", _urlUrl);
									tMsg.obj = "网址编辑成功";
								}
								handler.sendMessage(tMsg);
								}});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("150120","editURL更新网址解析异常>"+e.toString());
					}
					// Sent after the network attempt whether or not it succeeded, so the progress
					// dialog closes.
					handler.sendEmptyMessage(PROGRESS_HIDE);
				}
			}
		}.start();
	}

	// Adds, renames or deletes a category. groupName is null for a delete and groupId is null for
	// an add. The checks mirror editUrl: invalid characters first, then a name already used by
	// another category. The request then goes to the category endpoint, and on success the list
	// change is posted to the UI thread.
	private void editGroup(final String groupName, final String actionType,
			final String groupId) {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(PROGRESS_SHOW);
				if (!DEL_GROUP.equalsIgnoreCase(actionType)
						&& !isValidName(groupName)) {
					Message vMsg = new Message();
					vMsg.what = NOT_VALID_NAME;
					vMsg.obj = "分类名称";
					handler.sendMessage(vMsg);
				} else if (!DEL_GROUP.equalsIgnoreCase(actionType)
						&& groupNameAlreadyExists(
								groupName,
								groupId == null ? -1 : groupIdMap.get(groupId))) {
					Message gMsg = new Message();
					gMsg.what = GROUP_EXISTS;
					gMsg.obj = groupName;
					handler.sendMessage(gMsg);
				} else {
					dlg.dismiss();
					String urlAddr = URl_Submit.SiteTypeUpdate_URL;
					HttpPost httpRequest = new HttpPost(urlAddr);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String timestamp = CommonUtil.getTimestamp();
					String code = CommonUtil.getTimeCode(timestamp);
					params.add(new BasicNameValuePair("parid", pUserId));
					params.add(new BasicNameValuePair("stuid", StuId));
					params.add(new BasicNameValuePair("timestamp", timestamp));
					params.add(new BasicNameValuePair("code", code));
					// typeid goes with edit and delete, and typename with add and edit.
					params.add(new BasicNameValuePair("actiontype", actionType));
					CommonUtil.showLog("编辑网址类型传参---actiontype=" + actionType);
					if (EDIT_GROUP
							.equalsIgnoreCase(actionType)
							|| DEL_GROUP
									.equalsIgnoreCase(actionType)) {
						CommonUtil.showLog("提交网址类型---typeid=" + groupId);
						params.add(new BasicNameValuePair("typeid", groupId));
					}
					if (EDIT_GROUP
							.equalsIgnoreCase(actionType)
							|| ADD_GROUP
									.equalsIgnoreCase(actionType)) {
						CommonUtil.showLog("提交网址类型---typename=" + groupName);
						params.add(new BasicNameValuePair("typename", groupName));
					}

					CommonUtil.showLog("提交网址类型提交参数，pUserId=" + pUserId + ",stuid="
							+ StuId + ",actiontype=" + actionType + ",typeid="
							+ groupId + ",typename" + groupName);
					StrictMode.ThreadPolicy policy = new
					StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
					StrictMode.setThreadPolicy(policy);

					StrictMode.VmPolicy vmPolicy = new
					StrictMode.VmPolicy.Builder()
					.penaltyLog().penaltyDeath().build();
					StrictMode.setVmPolicy(vmPolicy);
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(params,
								HTTP.UTF_8));
						HttpResponse httpResponse = new DefaultHttpClient()
								.execute(httpRequest);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String strResult = EntityUtils
									.toString(httpResponse.getEntity());
							CommonUtil.showLog("造作网址类型返回 strResult>>" + strResult);
							JSONObject jsonObj = new JSONObject(strResult)
									.getJSONObject("result");
							String success = jsonObj.getString("success");
							if ("1".equals(success)) {
								Message tMsg = new Message();
								tMsg.what = OPERATION_SUCCESS;
								handler.post(new Runnable() { // 列表只在界面线程改,适配器在那里读
								public void run() {
								if (ADD_GROUP
										.equals(actionType)) {
									String groupId = null;
									try {
										// The new category's id comes from typeid in the reply;
										// the map is rebuilt after the add, and an empty child
										// list keeps both lists aligned.
										groupId = jsonObj.getString("typeid");
									} catch (Exception e) {
										e.printStackTrace();
									}
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("groupId", groupId);
									map.put("groupName", groupName);
									urlGroupData.add(map);
									refreshGroupIdMap();

									List<Map<String, Object>> childListMap = new ArrayList<Map<String, Object>>();
									urlChildData.add(childListMap);

									tMsg.obj = "网址分类:" + groupName + " 添加成功";
								} else if (DEL_GROUP
										.equals(actionType)) {
									// The index is read from groupIdMap before the removal, and
									// the map is rebuilt after it, because later categories shift
									// down by one.
									int delPosition = groupIdMap.get(groupId);
									urlGroupData.remove(delPosition);
									urlChildData.remove(delPosition);
									refreshGroupIdMap();
									tMsg.obj = "网址分类删除成功";
								} else if (EDIT_GROUP
										.equals(actionType)) {
									// A rename keeps the map object and its position; only its
									// entries are replaced.
									Map<String, Object> map = urlGroupData
											.get(groupIdMap.get(groupId));
									map.clear();
									map.put("groupId", groupId);
									map.put("groupName", groupName);
									tMsg.obj = "网址分类编辑成功";
								}
								handler.sendMessage(tMsg);
								}});
							}
						}
					} catch (Exception e) {
						CommonUtil.showLog("造作网址类型返回 解析异常");
						e.printStackTrace();
					}
					handler.sendEmptyMessage(PROGRESS_HIDE);
				}
			}
		}.start();
	}

	// Returns false when name contains any SPEC_CHARACTOR character; "news&blog" is rejected and
	// "news blog" passes.
	private boolean isValidName(String name) {
		String regEx = "[" + SPEC_CHARACTOR + "]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(name);
		return !m.find();
	}

	// Returns true if another category already uses gName. groupPosition is the category being
	// renamed, or -1 for a new one; if that category already has gName, the rename counts as no
	// clash. The comparison is exact and case-sensitive.
	private boolean groupNameAlreadyExists(String gName, int groupPosition) {
		if (groupPosition != -1) {
			String _groupName = (String) urlGroupData.get(groupPosition).get(
					"groupName");
			if (_groupName.equals(gName)) {
				return false;
			}
		}
		boolean exists = false;
		for (int i = 0; i < urlGroupData.size(); i++) {
			if (gName.equals(urlGroupData.get(i).get("groupName"))) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	// Looks for url among all sites, ignoring case. Returns the first category index holding it;
	// -1 if none matches or the row at childPosition already has exactly this address; and -2 for
	// a null or empty url. With example.com in category 2, adding example.com returns 2.
	private int urlAlreadyExists(String url, int groupPosition,
			int childPosition) {

		if (childPosition != -1) {
			String curUrl = (String) urlChildData.get(groupPosition)
					.get(childPosition).get("urlUrl");
			if (curUrl.equals(url)) {
				return -1;
			}
		}

		if (!TextUtils.isEmpty(url)) {
			for (int i = 0; i < urlChildData.size(); i++) {
				List<Map<String, Object>> childList = urlChildData.get(i);
				for (int j = 0; j < childList.size(); j++) {
					String _url = (String) childList.get(j).get("urlUrl");
					if (_url.equalsIgnoreCase(url)) {
						return i;
					}
				}
			}
		} else {
			return -2;
		}

		return -1;
	}

	// Finds the views and creates the menu content, the dialog and the progress dialog; must run
	// before initPopView and before any handler message reaches pd.
	private void init() {
		menuBtn = (ImageButton) findViewById(R.id.menuBtn);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		urlListView = (ExpandableListView) findViewById(R.id.urlListView);
		layoutInflater = getLayoutInflater();
		popView = layoutInflater.inflate(R.layout.pop_menu_addsite, null);
		popMenuList = (ListView) popView.findViewById(R.id.popMenuList);
		dlg = new MyDialog(M_SiteAddActivity.this, R.style.CustomDialogStyle);
		pd = new ProgressDialog(M_SiteAddActivity.this);
		pd.setTitle("正在加载数据");
		pd.setMessage("亲，正在玩命加载中，请稍候……");
	}

	@Override
	protected void onDestroy() {
		pop = null;
		super.onDestroy();
	}

	// Back first leaves edit or delete mode and closes any open site popup; it closes the screen
	// only when both modes are off. Other keys get the default handling.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			if (delGroupMode || editGroupMode) {
				delGroupMode = false;
				editGroupMode = false;
				if (childPop != null && childPop.isShowing()) {
					childPop.dismiss();
				}
				handler.sendEmptyMessage(REFRESH_MODE_LIST);
			} else {
				finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	// Adapter that reads rows straight from the activity's lists and wires the buttons on each
	// group row.
	class UrlExpandableListAdapter extends SimpleExpandableListAdapter {

		public UrlExpandableListAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo,
					childData, childLayout, childFrom, childTo);
		}

		/**
		 * Inflates a new row on each call, ignoring convertView, so the mode flags and listeners
		 * are applied fresh on every refresh.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View groupView = layoutInflater.inflate(
					R.layout.addsite_url_group_item, null);
			final TextView groupName = (TextView) groupView
					.findViewById(R.id.groupName);
			groupName.setText((String) urlGroupData.get(groupPosition).get(
					"groupName"));
			ImageButton addUrlBtn = (ImageButton) groupView
					.findViewById(R.id.addUrlBtn);
			ImageButton delGroupBtn = (ImageButton) groupView
					.findViewById(R.id.delGroupBtn);
			ImageButton editGroupBtn = (ImageButton) groupView
					.findViewById(R.id.editGroupBtn);
			// Exactly one of the three buttons is visible, chosen by the current mode.
			if (delGroupMode) {
				addUrlBtn.setVisibility(View.GONE);
				delGroupBtn.setVisibility(View.VISIBLE);
				editGroupBtn.setVisibility(View.GONE);
			} else if (editGroupMode) {
				addUrlBtn.setVisibility(View.GONE);
				delGroupBtn.setVisibility(View.GONE);
				editGroupBtn.setVisibility(View.VISIBLE);
			} else {
				addUrlBtn.setVisibility(View.VISIBLE);
				delGroupBtn.setVisibility(View.GONE);
				editGroupBtn.setVisibility(View.GONE);
			}
			addUrlBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String groupName = (String) urlGroupData.get(groupPosition)
							.get("groupName");
					Log.e("M_SiteAddActivity", "groupName>>" + groupName);
					dlg.show();
					dlg.setTitle("添加网址");
					dlg.setSiteEditMode();
					final EditText urlNameEt = dlg.getUrlNameEt();
					final EditText urlUrlEt = dlg.getUrlUrlEt();
					urlNameEt.setText("");
					urlUrlEt.setText("");
					dlg.setConfirmListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String urlNameStr = urlNameEt.getText().toString()
									.trim();
							String urlUrlStr = urlUrlEt.getText().toString()
									.toLowerCase().trim();
							if (!TextUtils.isEmpty(urlUrlStr)) {
								if (TextUtils.isEmpty(urlNameStr)) {
									urlNameStr = "未命名网址";
								}
								if(urlUrlStr.startsWith("http://")){
									urlUrlStr = urlUrlStr.substring(7, urlUrlStr.length());
								}
								if(urlUrlStr.startsWith("https://")){
									urlUrlStr = urlUrlStr.substring(8, urlUrlStr.length());
								}
								// Only this add path checks the address shape with isUrl, which
								// shows its own toast on failure and leaves the dialog open.
								if (isUrl(urlUrlStr)) {
									editUrl(
											null,
											ADD_URL,
											urlUrlStr,
											urlNameStr,
											(String) urlGroupData.get(
													groupPosition).get("groupId"),
											groupPosition, -1);
								}
							} else {
								Toast.makeText(M_SiteAddActivity.this,
										"亲，网址不能为空哦", Toast.LENGTH_LONG).show();
							}
						}
					});
					dlg.setCancelListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dlg.dismiss();
						}
					});
				}
			});
			delGroupBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// A category can be deleted only when it has no sites and at least one other
					// category remains; the other cases show an explanation instead.
					if (urlChildData.get(groupPosition).size() == 0) {
						if (urlGroupData.size() > 1) {
							dlg.show();
							dlg.setMessage("删除分类", "确认删除分类："
									+ urlGroupData.get(groupPosition).get(
											"groupName"));
							dlg.setConfirmListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									editGroup(null, DEL_GROUP, (String) urlGroupData
											.get(groupPosition).get("groupId"));
									dlg.dismiss();
								}
							});
							dlg.setCancelListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dlg.dismiss();
								}
							});
						} else {
							dlg.show();
							dlg.setMessage("无法删除分类", "最少需要保留一个网址分类");
							dlg.setConfirmListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Refusing to delete the last category also leaves delete
									// mode, whichever button is pressed.
									delGroupMode = false;
									handler.sendEmptyMessage(REFRESH_MODE_LIST);
									dlg.dismiss();
								}
							});
							dlg.setCancelListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									delGroupMode = false;
									handler.sendEmptyMessage(REFRESH_MODE_LIST);
									dlg.dismiss();
								}
							});
						}

					} else {
						dlg.show();
						dlg.setMessage("分类无法删除",
								"无法删除分类："
										+ urlGroupData.get(groupPosition).get(
												"groupName")
										+ "，该分类不为空，请删除该分类下的网址后重试。");
						dlg.setConfirmListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dlg.dismiss();
							}
						});
						dlg.setCancelListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								dlg.dismiss();
							}
						});
					}

				}
			});
			editGroupBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Log.e("M_SiteAddActivity", "groupName>>"
							+ groupName.getText().toString());
					dlg.show();
					dlg.setTitle("编辑网址分类");
					// Prefills the field with the name shown on the row.
					dlg.setCateEditMode(groupName.getText().toString());
					dlg.setConfirmListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							String newGroupName = dlg.getCateNameEt().getText()
									.toString().trim();
							Log.e("20140701", "newGroupName.length>>"
									+ newGroupName.length());
							if (!TextUtils.isEmpty(newGroupName)) {
								// edit group name
								editGroup(newGroupName, EDIT_GROUP,
										(String) urlGroupData.get(groupPosition)
												.get("groupId"));
							} else {
								Toast.makeText(M_SiteAddActivity.this,
										"亲，分类名称不能为空哦", Toast.LENGTH_LONG)
										.show();
							}
						}
					});
					dlg.setCancelListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dlg.dismiss();
						}
					});
				}
			});
			return groupView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Like group rows, child rows are inflated fresh and filled from urlChildData.
			View childView = layoutInflater.inflate(
					R.layout.addsite_url_child_item, null);
			final TextView urlNameTv = (TextView) childView
					.findViewById(R.id.urlName);
			final TextView urlUrlTv = (TextView) childView
					.findViewById(R.id.urlUrl);
			urlNameTv.setText((String) urlChildData.get(groupPosition).get(
					childPosition).get("urlName"));
			urlUrlTv.setText((String) urlChildData.get(groupPosition).get(
					childPosition).get("urlUrl"));
			return childView;
		}
	}

	// Single dialog reused for category, site and message prompts. Its views exist only after the
	// first show() has run onCreate. Each mode setter clears the body through getDialogLayout and
	// re-adds just the views it needs, and the confirm and cancel listeners are replaced on each
	// use.
	class MyDialog extends Dialog {

		private Button confirmBtn;
		private Button cancelBtn;
		private EditText cateName;
		private EditText urlNameEt;
		private EditText urlUrlEt;
		private TextView messageTv;
		private Context context;
		private TextView textTitle;
		private LinearLayout dialogLayout;

		public MyDialog(Context context) {
			super(context);
			this.context = context;
		}

		public MyDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		/**
		 * Runs on the first show() and binds every view that the mode setters and getters use.
		 */
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_addsite_addcate);
			confirmBtn = (Button) this.findViewById(R.id.confirmBtn);
			cancelBtn = (Button) this.findViewById(R.id.cancelBtn);
			textTitle = (TextView) this.findViewById(R.id.texttitle);
			dialogLayout = (LinearLayout) findViewById(R.id.dialogView);
			cateName = (EditText) this.findViewById(R.id.cateNameEt);
			messageTv = (TextView) this.findViewById(R.id.messageTv);
			urlNameEt = (EditText) this.findViewById(R.id.urlNameEt);
			urlUrlEt = (EditText) this.findViewById(R.id.urlUrlEt);
			getWindow().setBackgroundDrawable(new BitmapDrawable());
		}

		public void setCateMode() {
			cateName.setVisibility(LinearLayout.VISIBLE);
			messageTv.setVisibility(LinearLayout.GONE);
			urlNameEt.setVisibility(LinearLayout.GONE);
			urlUrlEt.setVisibility(LinearLayout.GONE);
			cateName.setText("");
			cateName.setHint("请输入网址分类名");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 20, 20, 30);
			cateName.setLayoutParams(params);
			// getDialogLayout empties the body first, so the category field is its only child.
			dlg.getDialogLayout().addView(cateName);
		}

		public void setCateEditMode(String name) {
			cateName.setVisibility(LinearLayout.VISIBLE);
			messageTv.setVisibility(LinearLayout.GONE);
			urlNameEt.setVisibility(LinearLayout.GONE);
			urlUrlEt.setVisibility(LinearLayout.GONE);
			cateName.setText(name);
			cateName.setHint("请输入网址分类名");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 20, 20, 30);
			cateName.setLayoutParams(params);
			dlg.getDialogLayout().addView(cateName);
		}

		/**
		 * Like setSiteEditMode, but also clears both fields.
		 */
		public void setSiteMode() {
			cateName.setVisibility(LinearLayout.GONE);
			messageTv.setVisibility(LinearLayout.GONE);
			urlNameEt.setVisibility(LinearLayout.VISIBLE);
			urlUrlEt.setVisibility(LinearLayout.VISIBLE);
			urlNameEt.setHint("请输入网站名称");
			urlUrlEt.setHint("请输入网站网址");
			urlNameEt.setText("");
			urlUrlEt.setText("");
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			nameParams.setMargins(20, 20, 20, 0);
			urlNameEt.setLayoutParams(nameParams);
			LinearLayout.LayoutParams urlParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			urlParams.setMargins(20, 10, 20, 30);
			urlUrlEt.setLayoutParams(urlParams);
			LinearLayout dlgView = dlg.getDialogLayout();
			// Indexes 0 and 1 put the name field above the address field.
			dlgView.addView(urlNameEt, 0);
			dlgView.addView(urlUrlEt, 1);
		}

		public void setSiteEditMode() {
			cateName.setVisibility(LinearLayout.GONE);
			messageTv.setVisibility(LinearLayout.GONE);
			urlNameEt.setVisibility(LinearLayout.VISIBLE);
			urlUrlEt.setVisibility(LinearLayout.VISIBLE);
			urlNameEt.setHint("请输入网站名称");
			urlUrlEt.setHint("请输入网站网址");
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			nameParams.setMargins(20, 20, 20, 0);
			urlNameEt.setLayoutParams(nameParams);
			LinearLayout.LayoutParams urlParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			urlParams.setMargins(20, 10, 20, 30);
			urlUrlEt.setLayoutParams(urlParams);
			LinearLayout dlgView = dlg.getDialogLayout();
			dlgView.addView(urlNameEt, 0);
			dlgView.addView(urlUrlEt, 1);
		}

		/**
		 * Message-only body, used for delete confirmations and refusals.
		 */
		public void setMessage(String title, String message) {
			setTitle(title);
			cateName.setVisibility(LinearLayout.GONE);
			messageTv.setVisibility(LinearLayout.VISIBLE);
			urlNameEt.setVisibility(LinearLayout.GONE);
			urlUrlEt.setVisibility(LinearLayout.GONE);
			messageTv.setText(message);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 20, 20, 30);
			messageTv.setLayoutParams(params);
			LinearLayout dlgView = dlg.getDialogLayout();
			dlgView.addView(messageTv);

		}

		public EditText getCateNameEt() {
			return cateName;
		}

		public EditText getUrlNameEt() {
			return urlNameEt;
		}

		public EditText getUrlUrlEt() {
			return urlUrlEt;
		}

		/**
		 * Removes every child before returning, so each call starts with an empty body; callers
		 * add their views right after.
		 */
		public LinearLayout getDialogLayout() {
			dialogLayout.removeAllViews();
			return dialogLayout;
		}

		/**
		 * Writes to the layout's own title view rather than the window title, so onCreate must
		 * already have run.
		 */
		public void setTitle(CharSequence title) {
			textTitle.setText(title);
		}

		public void setConfirmListener(View.OnClickListener confirmListener) {
			confirmBtn.setOnClickListener(confirmListener);
		}

		public void setCancelListener(View.OnClickListener cancelListener) {
			cancelBtn.setOnClickListener(cancelListener);
		}
	}

	// Reports the page start and the resume to the Umeng analytics agent; onPause reports the
	// matching end.
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	// Accepts a string if some part of it has an optional scheme or www, a run of non-whitespace
	// characters outside the excluded Unicode range, a dot and one of the listed endings. It uses
	// find, so example.com and news.example.cn pass while localhost fails. On failure it shows a
	// toast.
	@SuppressLint("DefaultLocale")
	public boolean isUrl(String url) {
		Boolean isurl = false;
		Pattern p = Pattern.compile("(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*");// 比较严格
		Matcher m = p.matcher(url);
		if (m.find()) {
			isurl = true;
		} else {
			CommonUtil.Toast_SHORT(getApplicationContext(), "请输入正确的网址");
			isurl = false;
		}
		return isurl;
	}
}
