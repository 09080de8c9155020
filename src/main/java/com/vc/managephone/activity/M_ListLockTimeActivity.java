/*
 * Shows and edits one student's lock-time periods in two tabs backed by local tables. onCreate
 * fetches from the server on a worker thread. handler then either overwrites the local tables
 * through SaveTimes or keeps them, and refreshLists reloads the four lists and broadcasts so the
 * tab fragments redraw from the getters. Deleting a parent period or returning from the add screen
 * reloads the lists, and SubmitData reads the parent table and posts it. ConstantsUtil.Lock_submit
 * tracks unsaved changes: a delete clears it, a successful fetch or submit sets it, and goBack
 * asks whether to save while it is false.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.activity.fragment.NormalDayFragment;
import com.vc.managephone.activity.fragment.WeekendFragment;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.ConstantsUtil;
import com.vc.managephone.util.DialogUtil;
import com.vc.managephone.util.URl_Submit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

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

/**
 * 锁屏时间列表：工作日(124)与周末(3)两个标签页。
 * 学校固定时间段存于表 vclock，家长时间段存于表 vclockjz，学校在校管理时间存于 MyApp.SetLimiTime。
 *
 * 获取 URl_Submit.Get_TimeUrl (/parent/timeinterface)
 *   发送: parid, stuid, timestamp, code
 *   返回: {"result":{"success":"1",
 *          "limitime":"07:30-17:00",                          学校在校管理时间 ("" 为未设置)
 *          "schlist":[{"locktime":"07:30-11:30","type":124}],  学校固定时间段 -> vclock
 *          "parlist":[{"locktime":"21:00-23:59","type":124}]}} 家长已保存的时间段 -> vclockjz
 * 提交 URl_Submit.Lock_TimeUrl (/parent/timelock)
 *   发送: parid, stuid, timestamp, code, parlist = vclockjz 中工作日(124)与周末(3)时间段的 JSON 数组 [{"locktime","type"}]
 *   返回: {"result":{"success":"1","msg":""}}
 */
@SuppressLint("HandlerLeak")
public class M_ListLockTimeActivity extends FragmentActivity {

	/**
	 * Sent by refreshLists after each reload of the four lists.
	 */
	public static final String ACTION_FINISH_LIST_LOCK_GET_DATA = "com.vc.manage.action.FINISH_LIST_LOCK_GET_DATA";

	private TabHost tabHost;
	private ViewPager pager;
	private ImageButton Btn_Add = null, Btn_Save = null, Btn_Back = null;
	private ProgressDialog pd;
	/**
	 * Login_Name comes from the launching intent and is sent as parid; StuId is the saved student
	 * id.
	 */
	private String Login_Name, StuId;
	private MyDbAdapter dbAdapter;

	private List<Map<String, Object>> stimeDbList = new ArrayList<Map<String, Object>>();// 学校工作日时间段
	private List<Map<String, Object>> timeDbList = new ArrayList<Map<String, Object>>();// 家长工作日时间段
	private List<Map<String, Object>> swtimeDbList = new ArrayList<Map<String, Object>>();// 学校周末时间段
	private List<Map<String, Object>> wtimeDbList = new ArrayList<Map<String, Object>>();// 家长周末时间段

	/**
	 * what 0 carries the fetched result in obj, and 1 means the fetch failed. Both cases close the
	 * progress dialog and reload from the local tables, so the previous local data is shown when
	 * the fetch or the save fails.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 获取成功，存入本地
			case 1:// 获取失败，显示本地数据
				if (pd != null)
					pd.dismiss();
				// Lock_submit is set only when the fetched data was written locally; a failed
				// write shows the same message as a failed fetch.
				if (msg.what == 0 && SaveTimes((JSONObject) msg.obj))
					ConstantsUtil.Lock_submit = true;
				else
					CommonUtil.Toast_SHORT(M_ListLockTimeActivity.this, "获得服务器信息失败");
				refreshLists();
				break;
			// Messages 2 and 3 come from the SubmitData thread.
			case 2:
				CommonUtil.Toast_SHORT(M_ListLockTimeActivity.this, "提交成功");
				ConstantsUtil.Lock_submit = true;
				break;
			case 3:
				CommonUtil.Toast_SHORT(M_ListLockTimeActivity.this, "提交失败请检查网络连接");
				break;
			}
		}
	};

	/**
	 * The submit runs in the background, so this dialog closes before the result toast appears.
	 */
	private View.OnClickListener listener_submit = new View.OnClickListener() {// 保存
		public void onClick(View v) {
			SubmitData();
			DialogUtil.cancelDialog();
		}
	};
	/**
	 * finish does not wait for the submit thread.
	 */
	private View.OnClickListener listener_back_submit = new View.OnClickListener() {// 保存并返回
		public void onClick(View v) {
			SubmitData();
			DialogUtil.cancelDialog();
			finish();
		}
	};
	/**
	 * Marks changes as handled, so goBack will not ask again, then leaves without submitting.
	 */
	private View.OnClickListener listener_back_cannel = new View.OnClickListener() {// 不保存返回
		public void onClick(View v) {
			ConstantsUtil.Lock_submit = true;
			DialogUtil.cancelDialog();
			finish();
		}
	};
	private View.OnClickListener listener_cannel = new View.OnClickListener() {// 取消
		public void onClick(View v) {
			DialogUtil.cancelDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_listlock1);

		// getExtras() must be non-null, so the launching intent has to carry Login_Name.
		Login_Name = getIntent().getExtras().getString("Login_Name");
		StuId = CommonUtil.getStudentID(getApplicationContext());
		Log.e("VCService", "Login_Name=" + Login_Name + ",StuId=" + StuId);
		dbAdapter = new MyDbAdapter(this);

		Btn_Add = (ImageButton) findViewById(R.id.add_imageButton);
		Btn_Save = (ImageButton) findViewById(R.id.list_locktime_delBtn);
		Btn_Back = (ImageButton) findViewById(R.id.back_imageButton);

		initTabs();

		Btn_Add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 新增：id < 0，type 0 由用户勾选工作日/周末，时间为 "H:M"
				Calendar c = Calendar.getInstance();
				Intent intent = new Intent(M_ListLockTimeActivity.this, AddLockTimeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", -1);
				bundle.putInt("type", 0);
				bundle.putString("starttime", c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
				// The stop time defaults to one hour after the start and wraps at midnight.
				// Minutes are not zero-padded, so at 23:05 the start is "23:5" and the stop is
				// "0:5".
				bundle.putString("stoptime", (c.get(Calendar.HOUR_OF_DAY) + 1) % 24 + ":" + c.get(Calendar.MINUTE));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		Btn_Save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DialogUtil.ShowDialog(M_ListLockTimeActivity.this, "保存数据", "操作完成,保存锁屏时间", listener_submit, listener_cannel);
			}
		});
		Btn_Back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});

		// With no network, no fetch starts, and the lists are filled only by onResume from the
		// local tables.
		if (NetMethod.Networkislable(getApplicationContext())) {
			pd = ProgressDialog.show(this, "获取数据", "正在获取服务器数据,请稍候…");
			pd.setCancelable(true);
			new Thread() {
				public void run() {
					JSONObject result = GetTimeResult();
					// obtainMessage keeps the result in obj; what is 0 only when the result is
					// non-null.
					handler.obtainMessage(result != null ? 0 : 1, result).sendToTarget();
				}
			}.start();
		} else {
			CommonUtil.Toast_SHORT(this, "网络连接不可用");
		}
	}

	/**
	 * 标签页与 ViewPager 互相联动
	 */
	private void initTabs() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		pager = (ViewPager) findViewById(R.id.pager);
		tabHost.setup();
		// Each tab gets an empty placeholder view, because the pager shows the real content.
		TabHost.TabContentFactory factory = new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				View v = new View(M_ListLockTimeActivity.this);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		};
		tabHost.addTab(tabHost.newTabSpec("normal").setIndicator("周一到周五").setContent(factory));
		tabHost.addTab(tabHost.newTabSpec("weekend").setIndicator("周末").setContent(factory));

		final Fragment[] fragments = { new NormalDayFragment(), new WeekendFragment() };
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		// Tab index equals page index, 0 for workdays and 1 for the weekend; these two listeners
		// keep tab and page in step.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				pager.setCurrentItem(tabHost.getCurrentTab());
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabHost.setCurrentTab(position);
			}
		});
	}

	/**
	 * 从本地数据库重新读取四个列表，并通知两个标签页刷新
	 */
	private void refreshLists() {
		// Replaces the list objects instead of refilling them, so readers must fetch them again
		// through the getters after the broadcast.
		stimeDbList = dbAdapter.getTypeLockList(MyDbAdapter.VCLock, ConstantsUtil.WORKDAY);
		timeDbList = dbAdapter.getTypeLockList(MyDbAdapter.VCLockJZ, ConstantsUtil.WORKDAY);
		swtimeDbList = dbAdapter.getTypeLockList(MyDbAdapter.VCLock, ConstantsUtil.WEEKEND);
		wtimeDbList = dbAdapter.getTypeLockList(MyDbAdapter.VCLockJZ, ConstantsUtil.WEEKEND);
		dbAdapter.close();
		sendBroadcast(new Intent(ACTION_FINISH_LIST_LOCK_GET_DATA));
	}

	public List<Map<String, Object>> getStimeDbList() {
		return stimeDbList;
	}

	public List<Map<String, Object>> getTimeDbList() {
		return timeDbList;
	}

	public List<Map<String, Object>> getSwtimeDbList() {
		return swtimeDbList;
	}

	public List<Map<String, Object>> getWtimeDbList() {
		return wtimeDbList;
	}

	/**
	 * 删除家长时间段（表 vclockjz）前确认
	 */
	public void ShowDialog(final int id) {
		// Deletes rows only from the parent table; school periods are never deleted here.
		DialogUtil.ShowDialog(this, "删除该时间段", "是否确定？", new View.OnClickListener() {
			public void onClick(View v) {
				SQLiteDatabase db = dbAdapter.open();
				dbAdapter.delLockTimeById(db, MyDbAdapter.VCLockJZ, id);
				db.close();
				dbAdapter.close();
				// A deletion counts as an unsaved change, so leaving will prompt to save.
				ConstantsUtil.Lock_submit = false;
				DialogUtil.cancelDialog();
				refreshLists();
			}
		}, listener_cannel);
	}

	/**
	 * 获取学校管理时间、学校固定时间段与家长已保存的时间段（后台线程），成功时返回 result
	 */
	protected JSONObject GetTimeResult() {
		try {
			// An empty list is passed because post adds the parid, stuid, timestamp and code
			// fields itself.
			JSONObject jsonObj = post(URl_Submit.Get_TimeUrl, new ArrayList<NameValuePair>());
			// Returns null for a non-200 reply, a success value other than "1", or any error;
			// handler treats null as what 1.
			if (jsonObj != null && "1".equalsIgnoreCase(jsonObj.getString("success")))
				return jsonObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 存入本地（主线程，与列表读取不并发）：学校管理时间、表 vclock、表 vclockjz
	 */
	private boolean SaveTimes(JSONObject jsonObj) {
		try {
			// Both arrays are read before any table is cleared, so a reply missing either one
			// leaves the local tables untouched.
			JSONArray schlist = jsonObj.getJSONArray("schlist");
			JSONArray parlist = jsonObj.getJSONArray("parlist");
			((MyApp) getApplicationContext()).SetLimiTime(jsonObj.optString("limitime", ""));
			SQLiteDatabase db = dbAdapter.open();
			// Each table is emptied and then refilled from the reply, so the local copy matches
			// what the server returned.
			dbAdapter.DelAllByTabName(db, MyDbAdapter.VCLock);
			for (int i = 0; i < schlist.length(); i++) {
				JSONObject o = schlist.getJSONObject(i);
				dbAdapter.addTypeLock(db, MyDbAdapter.VCLock, o.getString("locktime"), o.getInt("type"));
			}
			dbAdapter.DelAllByTabName(db, MyDbAdapter.VCLockJZ);
			for (int i = 0; i < parlist.length(); i++) {
				JSONObject o = parlist.getJSONObject(i);
				dbAdapter.addTypeLock(db, MyDbAdapter.VCLockJZ, o.getString("locktime"), o.getInt("type"));
			}
			db.close();
			dbAdapter.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 提交家长时间段（表 vclockjz 的工作日与周末时间段）
	 */
	private void SubmitData() {
		try {
			final JSONArray parlist = new JSONArray();
			// Workday periods are added before weekend ones, and each entry takes its type from
			// the loop rather than from the row.
			int[] types = { ConstantsUtil.WORKDAY, ConstantsUtil.WEEKEND };
			for (int type : types) {
				for (Map<String, Object> map : dbAdapter.getTypeLockList(MyDbAdapter.VCLockJZ, type)) {
					JSONObject o = new JSONObject();
					o.put("locktime", map.get("locktime"));
					o.put("type", type);
					parlist.put(o);
				}
			}
			// The array is built on the main thread; only the network call runs in the worker.
			dbAdapter.close();
			new Thread() {
				public void run() {
					String Result = null;
					try {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("parlist", parlist.toString()));
						JSONObject jsonObj = post(URl_Submit.Lock_TimeUrl, params);
						if (jsonObj != null)
							Result = jsonObj.getString("success");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Any failure, including a null result or a value other than "1", maps to
					// message 3.
					handler.sendEmptyMessage("1".equalsIgnoreCase(Result) ? 2 : 3);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 以表单方式 POST（parid、stuid、timestamp、code 加上 params），返回 result 对象；非 200 返回 null
	 */
	private JSONObject post(String url, List<NameValuePair> params) throws Exception {
		HttpPost httpRequest = new HttpPost(url);
		String timestamp = CommonUtil.getTimestamp();
		// params is the caller's list and is extended in place; both callers pass a new list each
		// time.
		params.add(new BasicNameValuePair("parid", Login_Name));
		params.add(new BasicNameValuePair("stuid", StuId));
		params.add(new BasicNameValuePair("timestamp", timestamp));
		params.add(new BasicNameValuePair("code", CommonUtil.getTimeCode(timestamp)));
		httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			// The body is decoded as UTF-8 and its result object is returned; a missing result
			// throws to the caller.
			String strResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			Log.e("VCService", url + " 返回结果:" + strResult);
			return new JSONObject(strResult).getJSONObject("result");
		}
		return null;
	}

	/**
	 * 有未保存的修改时询问是否保存
	 */
	private void goBack() {
		// Only an explicit false triggers the save prompt.
		if (ConstantsUtil.Lock_submit == false) {
			DialogUtil.ShowDialog(this, "友情提示", "您尚未保存修改，是否保存？", listener_back_submit, listener_back_cannel);
		} else
			finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it goes through the same save prompt as the back button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从编辑界面返回后刷新
		refreshLists();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
}
