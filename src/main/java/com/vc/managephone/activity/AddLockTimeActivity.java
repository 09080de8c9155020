/*
 * Edits one daily time period and saves it to the "vclockjz" table through MyDbAdapter. onCreate
 * fills the two 24-hour pickers and the day-type checkboxes from the intent extras. On Finish, the
 * chosen span is validated, for each checked day type, against the school management time in
 * SharedPreferences and against the rows already stored. Only then is it written and the activity
 * closed. Spans whose stop is earlier than their start cross midnight and are checked and stored
 * as two halves. The sign of ID decides between adding and editing.
 */
package com.vc.managephone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.ConstantsUtil;

import java.util.List;

public class AddLockTimeActivity extends Activity {
	private ImageButton Finish_Btn = null;
	private ImageButton Cancel_Btn = null;
	private TimePicker StartTimePicker;
	private TimePicker StopTimePicker;
	private CheckBox normalDayCb, weekendCb;
	private int StartHours, StartMinutes;
	private int StopHours, StopMinutes;
	private MyDbAdapter dbAdapter;
	/**
	 * Every helper that opens the adapter reassigns this field and closes it before returning, so
	 * no connection stays open between calls.
	 */
	private SQLiteDatabase db;
	private String startMinuteText, startHourText;
	private String stopMinuteText, stopHourText;
	private Cursor cursor;
	private Intent intent = null;
	/**
	 * These hold times as HHMM numbers, so 2400 means 24:00; onCreate overwrites them when the
	 * application's limit string has two parts.
	 */
	private long PstarTime = 0, Pstoptime = 2400;

	/**
	 * Taken from the "id" extra. A negative value makes a non-midnight save insert a new row, a
	 * positive one edits that row, and 0 writes nothing in that case.
	 */
	private int ID = 0;
	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.activity_selectime);
		init();
		myApp = (MyApp) getApplicationContext();

		intent = this.getIntent();
		Bundle b = intent.getExtras();
		// The extras must exist and carry "starttime" and "stoptime" as "H:M" strings; a missing
		// bundle or value throws here or at the split below.
		ID = b.getInt("id");
		String startime = b.getString("starttime");
		String stoptime = b.getString("stoptime");
		int type = b.getInt("type");
		String[] startParts = startime.split(":");
		String[] stopParts = stoptime.split(":");
		// Integer.parseInt accepts both padded and unpadded parts, so "08:05" and "8:5" fill the
		// pickers the same way.
		StartTimePicker.setCurrentHour(Integer.parseInt(startParts[0]));
		StartTimePicker.setCurrentMinute(Integer.parseInt(startParts[1]));
		StopTimePicker.setCurrentHour(Integer.parseInt(stopParts[0]));
		StopTimePicker.setCurrentMinute(Integer.parseInt(stopParts[1]));

		// Type 0 leaves both boxes unchecked and visible so the user can choose. Any other type
		// presets the boxes and then hides them, fixing the day type for the edit.
		if (type == 0) {
			normalDayCb.setChecked(false);
			weekendCb.setChecked(false);
			normalDayCb.setVisibility(View.VISIBLE);
			weekendCb.setVisibility(View.VISIBLE);
		} else {
			if (type == ConstantsUtil.WORKDAY) {
				normalDayCb.setChecked(true);
				weekendCb.setChecked(false);
			} else if (type == ConstantsUtil.WEEKEND) {
				normalDayCb.setChecked(false);
				weekendCb.setChecked(true);
			} else if (type == ConstantsUtil.ALLWEEK) {
				normalDayCb.setChecked(true);
				weekendCb.setChecked(true);
			}

			normalDayCb.setVisibility(View.INVISIBLE);
			weekendCb.setVisibility(View.INVISIBLE);
		}

		dbAdapter = new MyDbAdapter(this);

		// The limit string is expected as "HH:MM-HH:MM". Any other number of parts leaves the
		// defaults 0 and 2400.
		String[] y = this.myApp.GetLimiTime().split("-");

		if (y.length == 2) {
			Log.e("VCService", "y != null");
			String perStarTime = y[0].replaceAll(":", "");
			String perStopTime = y[1].replaceAll(":", "");
			Log.e("VCService", perStarTime + "----" + perStopTime);
			// Removing the colon before parsing turns "08:30" into "0830", which parses to 830.
			PstarTime = Long.parseLong(perStarTime);
			Pstoptime = Long.parseLong(perStopTime);
		} else {
			Log.e("VCService", "未设置显示时间");
		}

		Finish_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int curStartH = StartTimePicker.getCurrentHour();
				int curStartM = StartTimePicker.getCurrentMinute();
				int curStopH = StopTimePicker.getCurrentHour();
				int curStopM = StopTimePicker.getCurrentMinute();

				// type
				int mType = 0;
				// The flags are added, so mType equals WORKDAY, WEEKEND or their sum depending on
				// which boxes are checked.
				if (normalDayCb.isChecked()) {
					mType += ConstantsUtil.WORKDAY;
				}
				if (weekendCb.isChecked()) {
					mType += ConstantsUtil.WEEKEND;
				}

				Log.d("addLock", "希望设定的时间段 -> " + curStartH + ":" + curStartM
						+ "-" + curStopH + ":" + curStopM);

				if (mType == ConstantsUtil.WORKDAY) {
					Log.d("addLock", "设置平时时间段 | 校验时间段是否冲突 -> "
							+ formatTime(curStartH, curStartM, curStopH,
									curStopM));
					// 保存时间到数据库 mType = 0x7c; if 跨越零点; then 保存时间段把零点分割
					if (isValidTimeToDb(curStartH, curStartM, curStopH,
							curStopM, ConstantsUtil.WORKDAY)) {
						Log.d("addLock", "设置平时时间段 | 存入数据库 -> "
								+ formatTime(curStartH, curStartM, curStopH,
										curStopM));
						saveTimeToDb(curStartH, curStartM, curStopH, curStopM,
								ConstantsUtil.WORKDAY);
					}
				} else if (mType == ConstantsUtil.WEEKEND) {
					Log.d("addLock", "设置周末时间段 | 校验时间是否冲突 -> "
							+ formatTime(curStartH, curStartM, curStopH,
									curStopM));
					if (isValidTimeToDb(curStartH, curStartM, curStopH,
							curStopM, ConstantsUtil.WEEKEND)) {
						Log.d("addLock",
								"设置周末时间段 | 存入数据库 -> "
										+ formatTime(curStartH, curStartM,
												curStopH, curStopM));
						saveTimeToDb(curStartH, curStartM, curStopH, curStopM,
								ConstantsUtil.WEEKEND);
					}
				} else if (mType == ConstantsUtil.ALLWEEK) {
					Log.d("addLock", "设置平时&周末时间段 | 校验时间是否冲突 -> "
							+ formatTime(curStartH, curStartM, curStopH,
									curStopM));
					// Both day types are validated before either is saved, so a conflict in one
					// type stops both writes.
					if (isValidTimeToDb(curStartH, curStartM, curStopH,
							curStopM, ConstantsUtil.WORKDAY)
							&& isValidTimeToDb(curStartH, curStartM, curStopH,
									curStopM, ConstantsUtil.WEEKEND)) {
						Log.d("addLock",
								"设置平时&周末时间段 | 存入数据库 -> "
										+ formatTime(curStartH, curStartM,
												curStopH, curStopM));
						// saveTimeToDb calls finish() each time, but finish() does not end this
						// method, so the weekend save still runs.
						saveTimeToDb(curStartH, curStartM, curStopH, curStopM,
								ConstantsUtil.WORKDAY);
						saveTimeToDb(curStartH, curStartM, curStopH, curStopM,
								ConstantsUtil.WEEKEND);
					}
				} else {
					// Reached when no box is checked, or when the sum of checked flags matches
					// none of the three constants.
					CommonUtil.Toast_SHORT(AddLockTimeActivity.this,
							"请选择\"周一到周五\"或\"周末\"后保存");
				}
			}
		});

		Cancel_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddLockTimeActivity.this.finish();
			}
		});
	}

	/**
	 * A stop time before the start time means the period crosses midnight. It is stored as two
	 * rows, start-23:59 and 00:00-stop. For example, 22:00-06:00 becomes 22:00-23:59 and
	 * 00:00-06:00.
	 * A stop time of exactly 00:00 leaves no second half: 22:00-00:00 is stored as 22:00-23:59.
	 */
	private void saveTimeToDb(int curStartH, int curStartM, int curStopH,
			int curStopM, int type) {
		// compareTime returns 1 only when start is strictly later than stop. For example, 22:00
		// and 06:00 gives 1.
		if (compareTime(curStartH + ":" + curStartM,
				curStopH + ":" + curStopM) == 1) {
			Log.e("addLock", "保存到数据库 | 数据跨越零点 | "
					+ formatTime(curStartH, curStartM, curStopH, curStopM));
			db = dbAdapter.open();
			// In the midnight case an edit deletes the old row and inserts the new ones. ID 0
			// takes neither branch here or in the else branch, so it is neither treated as an add
			// nor as an edit.
			if (ID > 0) {
				Log.e("addLock", "保存到数据库 | 修改操作 | 删除ID=" + ID);
				dbAdapter.delLockTimeById(db, "vclockjz", ID);
			}
			dbAdapter.addTypeLock(db, "vclockjz",
					formatTime(curStartH, curStartM, 23, 59), type);
			// Hours and minutes are never negative, so the sum is 0 only for a stop of exactly
			// 00:00.
			if (curStopH + curStopM > 0)
				dbAdapter.addTypeLock(db, "vclockjz",
						formatTime(0, 0, curStopH, curStopM), type);
			db.close();
			dbAdapter.close();

			// Both branches clear this static flag and close the screen after writing.
			ConstantsUtil.Lock_submit = false;
			AddLockTimeActivity.this.finish();
		} else {
			Log.e("addLock", "保存到数据库 | 数据尚未跨越零点 | "
					+ formatTime(curStartH, curStartM, curStopH, curStopM));
			db = dbAdapter.open();
			// With ID 0, neither call runs, so this branch stores nothing.
			if (ID < 0) {
				Log.e("addLock", "保存到数据库 | 新增时间段 | "
						+ formatTime(curStartH, curStartM, curStopH, curStopM));
				dbAdapter.addTypeLock(db, "vclockjz", formatTime(curStartH,
						curStartM, curStopH, curStopM), type);
			} else if (ID > 0) {
				Log.e("addLock", "保存到数据库 | 更新时间段 | "
						+ formatTime(curStartH, curStartM, curStopH, curStopM));
				dbAdapter.editLockTimeById(db, "vclockjz", ID,
						formatTime(curStartH, curStartM, curStopH, curStopM));
			}
			db.close();
			dbAdapter.close();

			ConstantsUtil.Lock_submit = false;
			AddLockTimeActivity.this.finish();
		}
	}

	private boolean isValidTimeToDb(int curStartH, int curStartM, int curStopH,
			int curStopM, int type) {
		Log.d("addLock", "校验时间段是否可被存储 | "
				+ formatTime(curStartH, curStartM, curStopH, curStopM));
		boolean flag = false;
		// A crossing span is split as start-23:59 and 00:00-stop, which matches how saveTimeToDb
		// stores it.
		if (compareTime(curStartH + ":" + curStartM,
				curStopH + ":" + curStopM) == 1) {
			Log.d("addLock", "校验时间段是否可被存储 | 数据跨越零点");
			// A start of 23:59 makes the first half 23:59-23:59, which isValidTime rejects as an
			// empty span.
			if (isValidTime(curStartH, curStartM, 23, 59, type, ID)
					&& (curStopH + curStopM == 0 // 结束于00:00：没有后半段
					|| isValidTime(0, 0, curStopH, curStopM, type, ID))) {
				Log.d("addLock", "校验时间段是否可被存储 | 通过 | 数据跨越零点");
				flag = true;
			} else {
				Log.d("addLock", "校验时间段是否可被存储 | 无效设定 | 数据跨越零点");
				flag = false;
			}
		} else {
			Log.d("addLock", "校验时间段是否可被存储 | 数据尚未跨越零点");
			if (isValidTime(curStartH, curStartM, curStopH, curStopM, type, ID)) {
				Log.d("addLock", "校验时间段是否可被存储 | 通过 | 数据尚未跨越零点");
				flag = true;
			} else {
				Log.d("addLock", "校验时间段是否可被存储 | 无效设定 | 数据尚未跨越零点");
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Description 判断时间段是否有重叠
	 * 
	 * @return true 表示时间段有效且无重叠
	 */
	private boolean isValidTime(int startHours, int startMinutes,
			int stopHours, int stopMinutes, int type, int id) {
		boolean flag = false;
		String curSetTime = formatTime(startHours, startMinutes, stopHours,
				stopMinutes);

		// formatTime pads every part, so equal start and stop always give equal halves here. For
		// example, 07:00-07:00 fails.
		if (!validSetTime(curSetTime)) {// 如果 开始时间 = 结束时间
			Log.d("addLock", "开始时间与结束时间相同，无效时间段");
			flag = false;
			CommonUtil.Toast_SHORT(this, "开始时间与结束时间不能相同，请重新设置");

			return flag;
		} else {
			String startTime = startHours + ":" + startMinutes;
			String stopTime = stopHours + ":" + stopMinutes;

			// The callers in this file always pass start no later than stop, so this split handles
			// only direct crossing input.
			if (compareTime(startTime, stopTime) == 1) {// 如果数据跨越零点
				if (validSettingTime(startTime + "-23:59", type, id)
						&& validSettingTime("00:00-" + stopTime, type, id)) {
					flag = true;
				}
			} else {
				flag = validSettingTime(curSetTime, type, id);
			}
		}

		return flag;
	}

	/**
	 * 验证设定时间段是否可用— 不与学校管理时间和本地设定时间冲突
	 */
	private boolean validSettingTime(String curSetTime, int type, int id) {
		boolean flag = false;
		Log.d("addLock", "validSettingTime curSetTime -> " + curSetTime);

		// The school time is checked first. Stored rows are only queried when the school check
		// passes.
		if (validManageTime(curSetTime, type)) {
			if (notLappingManageTime(curSetTime, type, id)) {
				Log.d("addLock", "validSettingTime -> 有效");
				flag = true;
			} else if (type == ConstantsUtil.WORKDAY) {
				Log.d("addLock", "validSettingTime -> 无效，与当前家长冲突");
				CommonUtil.Toast_SHORT(this, "与当前已有平时时间段冲突，请重新设置");
			} else if (type == ConstantsUtil.WEEKEND) {
				Log.d("addLock", "validSettingTime -> 无效，与当前已有冲突");
				CommonUtil.Toast_SHORT(this, "与当前已有周末时间段冲突，请重新设置");
			}
		} else {
			Log.e("addLock", "isValidSettingTime -> 家长设置越界");
			CommonUtil.Toast_SHORT(this, "家长设置平时时间段与学校在校管理时间冲突，请重新设置");
		}

		return flag;
	}

	/*
	 * 本地设定时间段是否与家长设定时间重叠
	 * 
	 * @return false 表示重叠
	 */
	private boolean notLappingManageTime(String setTime, int type, int id) {
		db = dbAdapter.open();
		// The stored spans come back as strings of the same "HH:MM-HH:MM" shape, filtered by the
		// given type and id inside the adapter.
		List<String> timeList = dbAdapter.listLockTime(db, type, id);
		boolean result = true;

		// The loop stops at the first overlapping row and closes the database before returning. An
		// empty list leaves the result true.
		for (String time : timeList) {
			result = notLapping(setTime, time);
			if (!result) {
				db.close();
				dbAdapter.close();
				Log.e("addLock", "notLappingManageTime -> 无效 已有时间段：" + time
						+ ",设置时间段：" + setTime);
				return false;
			}
		}
		db.close();
		dbAdapter.close();

		return result;
	}

	/**
	 * 验证设定时间是否与学校管理时间冲突
	 */
	private boolean validManageTime(String setTime, int type) {
		boolean flag = true;
		// An empty or missing "limitime" preference skips the school check entirely, so every span
		// passes.
		String limitime = this.getSharedPreferences("VcManagePhone",
				Context.MODE_PRIVATE).getString("limitime", "");
		if (!TextUtils.isEmpty(limitime)) {// 是否设定学校管理时间
			String[] limits = limitime.split("-");
			// The two halves are swapped. For example, "08:00-17:00" becomes "17:00-08:00".
			// notLapping gives the same result for either order because it only compares signs
			// against both ends.
			limitime = limits[1] + "-" + limits[0]; // 取出校管信息，解析
			Log.i("addLock", "学校管理时间段 -> " + limitime);

			// Only workday spans are tested against the school time. Weekend spans always pass,
			// and any other type fails.
			if (type == ConstantsUtil.WORKDAY) {
				flag = notLapping(setTime, limitime);
			} else if (type == ConstantsUtil.WEEKEND) {
				// 0x03 就不用验证冲突
				flag = true;
			} else {
				// 本来不会走到该处
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 判断两个时间段是否重叠
	 * 
	 * @return true 表示不重叠
	 */
	private boolean notLapping(String setTime, String compareTime) {
		boolean flag = false;
		Log.d("addLock", "判断两个时间段是否重叠 | " + setTime + " # " + compareTime);
		// Identical strings count as overlapping, even before the endpoint test.
		if (setTime.equals(compareTime)) {
			Log.d("addLock", "notLapping -> 时间段完全相同，冲突");
			return false;
		}
		String[] setTimes = setTime.split("-");
		String[] compareTimes = compareTime.split("-");
		try {
			// The three equalities hold only when both set ends lie strictly before, or strictly
			// after, both compare ends. For example, 06:00-07:00 against 08:00-17:00 gives -1 four
			// times, so no overlap. Touching spans such as 06:00-08:00 give -1 and 0, so they
			// count as overlapping.
			if (compareTime(setTimes[0], compareTimes[0]) == compareTime(
					setTimes[1], compareTimes[0])
					&& compareTime(setTimes[0], compareTimes[1]) == compareTime(
							setTimes[1], compareTimes[1])
					&& compareTime(setTimes[0], compareTimes[0]) == compareTime(
							setTimes[1], compareTimes[1])) {
				// 没有重叠
				flag = true;
				Log.d("addLock", "判断两个时间段是否重叠 | 没有重叠");
				Log.d("addLock", "setTime开始时间在compareTime开始时间之前 && setTime结束时间在compareTime开始时间之前");
				Log.d("addLock", "setTime开始时间在compareTime开始时间之后 && setTime结束时间在compareTime开始时间之后");
			} else {
				Log.d("addLock", "notLapping -> 时间段冲突 | " + setTime + " & "
						+ compareTime);
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("addLock", "notLapping -> 时间段冲突 | " + setTime + " & "
					+ compareTime);
			flag = false;
		}
		return flag;
	}

	/**
	 * 时间大小比较
	 * 
	 * @return 1表示 aTime > bTime, 0表示 aTime = bTime, -1表示 aTime < bTime
	 */
	private int compareTime(String aTime, String bTime) {
		int flag = 0;
		Log.d("addLock", "compare Time -> " + aTime + " # " + bTime);
		// The "H:M" parts may be padded or not, since parseInt reads "08" and "8" alike. An input
		// without ':' throws.
		String[] aTimes = aTime.split(":");
		String[] bTimes = bTime.split(":");
		int a_hour = Integer.parseInt(aTimes[0]);
		int a_minute = Integer.parseInt(aTimes[1]);
		int b_hour = Integer.parseInt(bTimes[0]);
		int b_minute = Integer.parseInt(bTimes[1]);
		if (a_hour > b_hour) {
			flag = 1;
			Log.e("addLock", "compareTime return 1");
		} else if (a_hour < b_hour) {
			flag = -1;
			Log.e("addLock", "compareTime return -1");
		} else if (a_minute > b_minute) {
			flag = 1;
			Log.d("addLock", "compareTime return 1");
		} else if (a_minute < b_minute) {
			flag = -1;
			Log.d("addLock", "compareTime return -1");
		} else {
			flag = 0;
			Log.d("addLock", "compareTime return 0");
		}
		return flag;
	}

	/**
	 * 开始时间与结束时间相同的时间段无效
	 * 
	 * @return false 无效
	 */
	private boolean validSetTime(String setTime) {
		boolean flag = false;
		String[] setTimes = setTime.split("-");
		// This is a plain string comparison, so it relies on both halves being formatted the same
		// way, as formatTime does.
		if (!setTimes[0].equals(setTimes[1])) {
			flag = true;
		}
		return flag;

	}

	private String formatTime(int startHours, int startMinutes, int stopHours,
			int stopMinutes) {
		// Each part is padded to two digits. For example, (8, 5, 17, 0) gives "08:05-17:00".
		String setTime = formatHM(startHours) + ":" + formatHM(startMinutes)
				+ "-" + formatHM(stopHours) + ":" + formatHM(stopMinutes);
		return setTime;
	}

	private String formatHM(int time) {
		// Only values below 10 get a leading zero. Negative numbers are left as they are.
		return time < 10 ? "0" + time : time + "";
	}

	/**
	 * 初始化所有的控件
	 */
	private void init() {
		Finish_Btn = (ImageButton) findViewById(R.id.Finish_Btn);
		Cancel_Btn = (ImageButton) findViewById(R.id.Cancel_Btn);
		StartTimePicker = (TimePicker) findViewById(R.id.StarttimePicker1);
		StopTimePicker = (TimePicker) findViewById(R.id.StoptimePicker2);
		StartTimePicker.setIs24HourView(true);
		StopTimePicker.setIs24HourView(true);

		// 不可编辑
		StartTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		// Blocking focus on the pickers' children stops keyboard entry into their fields, so
		// values change only through the spinners.
		StopTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

		normalDayCb = (CheckBox) findViewById(R.id.normalDayCb);
		weekendCb = (CheckBox) findViewById(R.id.weekendCb);
	}

	/**
	 * Description 判断时间段是否有重叠
	 * 
	 * @return true 无重叠, false 有重叠
	 */
	private boolean CompareOverlappeded(int StartHours, int StartMinutes,
			int StopHours, int StopMinutes) {
		long StartTime = 0, StopTime = 0;
		db = dbAdapter.open();
		// A non-negative ID reads rows through ListLock1 with that ID. A negative ID reads the
		// whole "vclockjz" table.
		if (ID >= 0)
			cursor = dbAdapter.ListLock1(db, ID);
		else
			cursor = dbAdapter.ListTimeByTabName(db, "vclockjz");
		if (cursor.getCount() == 0) {
			cursor.close();
			dbAdapter.close();
			db.close();
			return true;
		}
		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++) {
			String[] y = cursor.getString(cursor.getColumnIndex("locktime"))
					.split("-");
			// A row without exactly one "-" keeps the previous row's StartTime and StopTime, or 0
			// for the first row.
			if (y.length == 2) {
				String starttime = y[0].replaceAll(":", "");
				String stoptime = y[1].replaceAll(":", "");
				StartTime = Long.parseLong(starttime);
				StopTime = Long.parseLong(stoptime);
			}
			// Spans are compared as HHMM numbers and the test is inclusive. For example, a new
			// 10:00-11:00 against a row 11:00-12:00 gives 1000 <= 1200 and 1100 >= 1100, so it is
			// reported as an overlap.
			if (StartHours * 100 + StartMinutes <= StopTime
					&& StopHours * 100 + StopMinutes >= StartTime) {
				cursor.close();
				dbAdapter.close();
				db.close();
				return false;
			}
			cursor.moveToNext();

		}
		cursor.close();
		dbAdapter.close();
		db.close();
		return true;

	}

	/**
	 * Description 判断时间段是否有重叠
	 * 
	 * @return 1无重叠 0有重叠
	 */
	private int CompareOverlapped(int StartHours, int StartMinutes,
			int StopHours, int StopMinutes) {
		int FLAG = 0;
		long StartTime = 0, StopTime = 0, LaststopTime = 0;
		db = dbAdapter.open();
		if (ID >= 0)
			cursor = dbAdapter.ListLock1(db, ID);
		else
			cursor = dbAdapter.ListTimeByTabName(db, "vclockjz");

		// FLAG starts at 0 and is only ever set to 1, never reset, so any passing test below makes
		// the result 1.
		if (cursor.getCount() == 0) {
			FLAG = 1;
			Log.e("VCService", "cursor.getCount() == 0");
		} else if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			String[] y = cursor.getString(cursor.getColumnIndex("locktime"))
					.split("-");
			if (y.length == 2) {
				String starttime = y[0].replaceAll(":", "");
				String stoptime = y[1].replaceAll(":", "");
				StartTime = Long.parseLong(starttime);
				StopTime = Long.parseLong(stoptime);
			}
			// With a single row, the span must end strictly before the row starts or begin
			// strictly after it stops.
			if (StartHours * 100 + StartMinutes > StopTime
					|| StopHours * 100 + StopMinutes < StartTime) {
				FLAG = 1;
				Log.e("VCService", "cursor.getCount() == 1");
			}

		}

		else if (cursor.getCount() > 1) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {

				String[] y = cursor.getString(
						cursor.getColumnIndex("locktime")).split("-");
				if (y.length == 2) {
					String starttime = y[0].replaceAll(":", "");
					String stoptime = y[1].replaceAll(":", "");
					StartTime = Long.parseLong(starttime);
					StopTime = Long.parseLong(stoptime);
				}

				// The span passes when it fits strictly between the previous row's stop and this
				// row's start, using 0 before the first row. For example, with rows 0800-1000 and
				// 1400-1600, a span of 1100-1200 passes on the second row.
				if (StartHours * 100 + StartMinutes > LaststopTime
						&& StopHours * 100 + StopMinutes < StartTime) {

					FLAG = 1;
					Log.e("VCService", "cursor.getCount() >1 =======");
				}
				LaststopTime = StopTime;
				cursor.moveToNext();
			}
			// The last row is checked again, so a span starting after its stop also passes.
			cursor.moveToLast();
			String[] y = cursor.getString(cursor.getColumnIndex("locktime"))
					.split("-");
			if (y.length == 2) {
				String stoptime = y[1].replaceAll(":", "");
				StopTime = Long.parseLong(stoptime);
			}
			if (StartHours * 100 + StartMinutes > StopTime) {
				FLAG = 1;
				Log.e("VCService", "cursor.getCount() >1 ------");
			}

		}
		cursor.close();
		dbAdapter.close();
		db.close();
		return FLAG;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Pads the four stored hour and minute fields into the text fields, the same way formatHM
	 * does.
	 */
	private void Format() {
		if (StartHours < 10) {
			startHourText = "0" + StartHours;
		} else
			startHourText = "" + StartHours;
		if (StartMinutes < 10) {
			startMinuteText = "0" + StartMinutes;
		} else
			startMinuteText = "" + StartMinutes;

		if (StopHours < 10) {
			stopHourText = "0" + StopHours;
		} else
			stopHourText = "" + StopHours;

		if (StopMinutes < 10) {
			stopMinuteText = "0" + StopMinutes;
		} else
			stopMinuteText = "" + StopMinutes;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so super never sees it, and the activity finishes without
		// saving.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts page tracking for this class in the analytics agent; onPause ends it.
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page tracking that onResume started, keeping the start and end calls paired.
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}

}
