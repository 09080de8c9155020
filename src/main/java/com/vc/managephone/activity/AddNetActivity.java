/*
 * Lets the user pick a start and stop time on two 24-hour pickers and save that window to the
 * "vcnetjz" table through MyDbAdapter. onCreate takes the row id and the current "HH:MM" times
 * from the intent extras and puts them on the pickers. It also reads a daily limit from MyApp into
 * PstarTime and Pstoptime. The Finish button checks the order of the two times, the limit, and
 * overlap with stored rows (CompareOverlappeded opens and closes its own database handle), then
 * adds, updates or splits the row. It then clears ConstantsUtil.Net_submit and finishes.
 */
package com.vc.managephone.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.util.ConstantsUtil;

public class AddNetActivity extends Activity {
	private ImageButton Finish_Btn = null;
	private ImageButton Cancel_Btn = null;
	private TimePicker StartTimePicker;
	private TimePicker StopTimePicker;
	private Cursor cursor;
	private SQLiteDatabase db;
	private MyDbAdapter dbAdapter;
	private int StartHours;
	private int StartMinutes;
	private int StopHours;
	private int StopMinutes;
	private String startHourStr;
	private String startMinuteStr;
	private String stopHourStr;
	private String stopMinuteStr;
	private Intent intent = null;
	private MyApp myApp;
	/**
	 * Limit bounds held as HHMM numbers, so 21:30 is 2130. They default to 0 and 2400 and keep
	 * those values unless the limit string splits into exactly two parts.
	 */
	private long PstarTime = 0;
	private long Pstoptime = 2400;
	/**
	 * A negative id makes Finish add a new row; a non-negative id selects the stored row passed to
	 * changeNetTimeByID, DelOneByTabName and ListNet1.
	 */
	private int id;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.activity_selectime);
		init();
		intent = getIntent();
		Bundle b = intent.getExtras();
		id= b.getInt("id");
		String stime = b.getString("starttime");
		String stopime = b.getString("stoptime");
		// Both extras must be present as "H:MM" strings: part 0 sets the hour and part 1 the
		// minute through parseInt.
		String[] startParts = stime.split(":");
		String[] stopParts = stopime.split(":");
		StartTimePicker.setCurrentHour(Integer.parseInt(startParts[0]));
		StartTimePicker.setCurrentMinute(Integer.parseInt(startParts[1]));
		StopTimePicker.setCurrentHour(Integer.parseInt(stopParts[0]));
		StopTimePicker.setCurrentMinute(Integer.parseInt(stopParts[1]));
		dbAdapter = new MyDbAdapter(AddNetActivity.this);
		// 获取一日允许使用时间
		myApp = (MyApp) this.getApplicationContext();
		// The limit is expected as "HH:MM-HH:MM". Removing the colons turns "08:00-21:30" into 800
		// and 2130.
		String[] y = myApp.GetLimiTime().split("-");
		if (y.length == 2) {
			Log.e("VCService", "y != null");
			String perStarTime = y[0].replaceAll(":", "");
			String perStopTime = y[1].replaceAll(":", "");
			Log.e("VCService", perStarTime + "----" + perStopTime);
			PstarTime = Long.parseLong(perStarTime);
			Pstoptime = Long.parseLong(perStopTime);
			Log.e("VCService", "PstarTime=" + PstarTime + ",Pstoptime="
					+ Pstoptime);
		} else {
			Log.e("VCService", "未设置显示时间");
		}

		// 完成按钮监听器
		Finish_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StartHours = StartTimePicker.getCurrentHour();
				StartMinutes = StartTimePicker.getCurrentMinute();
				StopHours = StopTimePicker.getCurrentHour();
				StopMinutes = StopTimePicker.getCurrentMinute();
				// 判断开始时间是否小于结束时间，且设置不能重叠
				if (StopHours * 60 + StopMinutes > StartHours * 60 + StartMinutes) {
					// The limit check uses HHMM values and rejects only when both ends fall
					// outside. With a limit of 800-2130, 07:00-22:00 gives 700 < 800 and 2200 >=
					// 2130, so it is rejected, while 07:00-09:00 passes.
					if ((StartHours * 100 + StartMinutes) < PstarTime
							&& (StopHours * 100 + StopMinutes) >= Pstoptime) {
						Toast.makeText(getApplicationContext(), "家长设置时间越界",
								Toast.LENGTH_SHORT).show();
					} else {
						if (CompareOverlappeded(StartHours, StartMinutes,
								StopHours, StopMinutes)) {
							// 未重叠，则进行数据库操作
							Format();
							db = dbAdapter.open();
							
								// The stored value has the form "HH:MM-HH:MM", for example
								// "08:05-09:30".
								if(id<0){
									dbAdapter.AddNet(db, "vcnetjz",
											startHourStr + ":" + startMinuteStr
													+ "-" + stopHourStr + ":"
													+ stopMinuteStr);
								}else if(id>=0){
								dbAdapter.changeNetTimeByID("vcnetjz",id, startHourStr + ":" + startMinuteStr
												+ "-" + stopHourStr + ":"
												+ stopMinuteStr);
								}
								dbAdapter.close();
							db.close();
							// Net_submit is cleared before leaving, on every successful save path.
							ConstantsUtil.Net_submit = false;
							finish();

						} else {
							Toast.makeText(getApplicationContext(), "锁屏时间设置有重叠",
									Toast.LENGTH_SHORT).show();
						}
					}
					// 判断时间一致，重新设置
				} else if (StopHours * 60 + StopMinutes == StartHours * 60
						+ StartMinutes) {
					Toast.makeText(getApplicationContext(), "时间一致,请重新设置",
							Toast.LENGTH_SHORT).show();
				} else if (StopHours * 60 + StopMinutes < StartHours * 60
						+ StartMinutes) {
					// 判断时间是否跨天，如果跨天且在允许时间内，则将其拆分成两条数据存入数据库
					if ((StartHours * 100 + StartMinutes) > PstarTime
							&& (StopHours * 100 + StopMinutes) < Pstoptime) {
						// Each half is checked for overlap on its own: start to 23:59, then 00:00
						// to stop. Both halves must be free before anything is written.
						if (CompareOverlappeded(StartHours, StartMinutes, 23,
								59)) {
							if (CompareOverlappeded(0, 0, StopHours, StopMinutes)) {
								db = dbAdapter.open();
								Format();
								// When editing, the old row is deleted first. Then two rows are
								// added, e.g. "22:00-23:59" and "00:00-06:30".
								if(id>=0){
								dbAdapter.DelOneByTabName(db,
										id, "vcnetjz");
								}
								dbAdapter.AddNet(db, "vcnetjz",
										startHourStr + ":" + startMinuteStr
												+ "-" + "23" + ":" + "59");
								dbAdapter.AddNet(db, "vcnetjz", "00:00"
										+ "-" + stopHourStr + ":"
										+ stopMinuteStr);
								dbAdapter.close();
								db.close();
								ConstantsUtil.Net_submit = false;
								finish();

							} else {
								Toast.makeText(getApplicationContext(),
										"锁屏时间设置有重叠", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "锁屏时间设置有重叠",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "家长设置时间越界",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

		// Cancel closes the screen without writing anything.
		Cancel_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 初始化数据
	 * 
	 * 
	 */
	private void init() {
		Finish_Btn = (ImageButton) findViewById(R.id.Finish_Btn);
		Cancel_Btn = (ImageButton) findViewById(R.id.Cancel_Btn);
		StartTimePicker = (TimePicker) findViewById(R.id.StarttimePicker1);
		StopTimePicker = (TimePicker) findViewById(R.id.StoptimePicker2);
		// Blocking descendant focus stops the pickers' inner fields from taking focus, so values
		// change only through the picker controls.
		StartTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		StopTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		StartTimePicker.setIs24HourView(true);
		StopTimePicker.setIs24HourView(true);
	    
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 比较传进来的时间，与数据库已储存时间是否重叠
	 * 
	 * @param StartHours
	 * @param StartMinutes
	 * @param StopHours
	 * @param StopMinutes
	 * @return true 无重叠 false 有重叠
	 */
	private boolean CompareOverlappeded(int StartHours, int StartMinutes,
			int StopHours, int StopMinutes) {
		String starttime;
		String stoptime;
		// Returns true when no loaded row overlaps the given range. Rows come from ListNet1 when
		// id is non-negative, otherwise from ListTimeByTabName. Every return path closes the
		// cursor, the adapter and db.
		long StartTime = 0;
		long StopTime = 0;
		db = dbAdapter.open();
		if(id>=0){
			cursor = dbAdapter.ListNet1(db,id);
		}else{
		cursor = dbAdapter.ListTimeByTabName(db, "vcnetjz");
		}
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				// If a row's nettime does not split into two parts, StartTime and StopTime keep
				// the previous row's values (0 for the first row).
				String[] y = cursor.getString(cursor.getColumnIndex("nettime")).split("-");
				if (y.length == 2) {
					starttime = y[0].replaceAll(":", "");
					stoptime = y[1].replaceAll(":", "");
					StartTime = Long.parseLong(starttime);
					StopTime = Long.parseLong(stoptime);
				}
				// A row is clear only if the new start is after its stop or the new stop is before
				// its start, so touching ends count as overlap. For a stored 08:00-09:00 (800,
				// 900) and a new 09:00-10:00, 900 > 900 and 1000 < 800 are both false, so the
				// method returns false.
				if ((StartHours * 100 + StartMinutes) > StopTime
						|| (StopHours * 100 + StopMinutes) < StartTime) {
					cursor.moveToNext();
					continue;
				} else {
					cursor.close();
					dbAdapter.close();
					db.close();
					return false;
				}
			}
			cursor.close();
			dbAdapter.close();
			db.close();
			return true;
		} else {
			// An empty result means nothing can overlap.
			cursor.close();
			dbAdapter.close();
			db.close();
			return true;
		}

	}

	/**
	 * 
	 * @param StartHours
	 * @param StartMinutes
	 * @param StopHours
	 * @param StopMinutes
	 * @return 0 有重叠 1 没有重叠
	 */
	@SuppressWarnings("unused")
	private int CompareOverlapped(int StartHours, int StartMinutes,
			int StopHours, int StopMinutes) {
		int i;
		int FLAG = 0;
		String starttime;
		String stoptime;
		long StartTime = 0;
		long LaststopTime = 0;
		long StopTime = 0;
		db = dbAdapter.open();
		if(id>=0){
			cursor = dbAdapter.ListNet1(db,id);
		}else{
		cursor = dbAdapter.ListTimeByTabName(db, "vcnetjz");
		}
		if (cursor.getCount() == 0) {
			FLAG = 1;
		} else if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			String al = cursor.getString(cursor.getColumnIndex("nettime"));
			String[] y = al.split("-");
			if (y.length == 2) {
				starttime = y[0].replaceAll(":", "");
				stoptime = y[1].replaceAll(":", "");
				StartTime = Long.parseLong(starttime);
				StopTime = Long.parseLong(stoptime);
			}
			if ((StartHours * 100 + StartMinutes) > StopTime
					|| (StopHours * 100 + StopMinutes) < StartTime) {
				FLAG = 1;

			} else {
				FLAG = 0;

			}

		} else if (cursor.getCount() > 1) {
			cursor.moveToFirst();
			for (i = 0; i < cursor.getCount(); i++) {
				String al = cursor
						.getString(cursor.getColumnIndex("nettime"));
				String[] y = al.split("-");
				if (y.length == 2) {
					starttime = y[0].replaceAll(":", "");
					stoptime = y[1].replaceAll(":", "");
					StartTime = Long.parseLong(starttime);
					StopTime = Long.parseLong(stoptime);
				}

				if (((StartHours * 100 + StartMinutes) > LaststopTime)
						&& ((StopHours * 100 + StopMinutes) < StartTime)) {
					FLAG = 1;
				}
				LaststopTime = StopTime;
				cursor.moveToNext();
			}
			cursor.moveToLast();
			String al = cursor
					.getString(cursor.getColumnIndex("nettime"));
			String[] y = al.split("-");
			if (y.length == 2) {
				stoptime = y[1].replaceAll(":", "");
				StopTime = Long.parseLong(stoptime);
			}
			if ((StartHours * 100 + StartMinutes) > StopTime) {
				FLAG = 1;
			}

		}
		cursor.close();
		dbAdapter.close();
		db.close();
		return FLAG;
	}

	/**
	 * 时间分段格式化
	 */
	private void Format() {
		// Pads each of the four fields to two digits, so 7 becomes "07" and 15 stays "15".
		if (StartHours < 10) {
			startHourStr = "0" + StartHours;
		} else {
			startHourStr = "" + StartHours;
		}
		if (StartMinutes < 10) {
			startMinuteStr = "0" + StartMinutes;
		} else {
			startMinuteStr = "" + StartMinutes;
		}
		if (StopHours < 10) {
			stopHourStr = "0" + StopHours;
		} else {
			stopHourStr = "" + StopHours;
		}
		if (StopMinutes < 10) {
			stopMinuteStr = "0" + StopMinutes;
		} else {
			stopMinuteStr = "" + StopMinutes;
		}

	}

	/**
	 * 监听键盘，退出单个时间段设置界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen and consumes the key; other keys go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page and session tracking, paired with the calls in onPause.
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}
}
