/*
 * Edits or adds one daily lock-screen period stored as "HH:mm-HH:mm" in the "vclockjz" table. The
 * intent supplies an id and the current start and stop times. An id below zero means a new row,
 * and an id of zero or more means that row is being changed. On the finish button, setWorkdayTime
 * reads both pickers and checks the period against a parent limit window taken from MyApp. It then
 * uses CompareOverlappeded to check the period against stored rows, and writes the row only after
 * both checks pass. All comparisons encode a time as hours*100+minutes, so 07:30 becomes 730, the
 * same number as "07:30" with its colon removed.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.util.ConstantsUtil;

public class AddLockActivity extends Activity{

	private ImageButton Finish_Btn = null;//完成按钮
	private ImageButton Cancel_Btn = null;//取消按钮
	private TimePicker StartTimePicker = null;//开始锁屏时间控件
	private TimePicker StopTimePicker = null;//结束锁屏时间控件
	
	/**
	 * Picker values are copied into these fields by setWorkdayTime, and Format reads them from
	 * here, so Format must run after they are set.
	 */
	private int StartHours = 0;//开始时间  小时
	private int StartMinutes = 0;//开始时间   分钟
	private int StopHours = 0;//结束时间小时
	private int StopMinutes = 0;//结束时间分钟
	private int ID = 0;
	/**
	 * These are the parent limit window as HHMM numbers. The defaults 0 and 2400 apply when no
	 * two-part limit string is set, and no picker time can reach 2400.
	 */
	private long PstarTime = 0;//家长设置时间
	private long Pstoptime = 2400;//家长设置时间
	private String startHourText;
	private String startMinuteText;
	private String stopHourText;
	private String stopMinuteText;
	
	private Intent intent = null;// 接收其它界面传来的值
	private MyDbAdapter dbAdapter;
	private SQLiteDatabase db;
	private MyApp myApp;
	private Cursor cursor;
	
	private CheckBox normalDayCb;
	/*周六日勾选框*/
	private CheckBox weekendCb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectime);
		init();
		myApp = (MyApp) getApplicationContext();
		intent = getIntent();
		Bundle b = intent.getExtras();
		ID = b.getInt("id");
		String startime = b.getString("starttime");
		String stoptime = b.getString("stoptime");
		// Both extras are expected as "H:mm"; a missing extra or a part that is not a number
		// throws here.
		String[] startParts = startime.split(":");
		String[] stopParts = stoptime.split(":");
		StartTimePicker.setCurrentHour(Integer.parseInt(startParts[0]));
		StartTimePicker.setCurrentMinute(Integer.parseInt(startParts[1]));
		StopTimePicker.setCurrentHour(Integer.parseInt(stopParts[0]));
		StopTimePicker.setCurrentMinute(Integer.parseInt(stopParts[1]));
		
		dbAdapter = new MyDbAdapter(AddLockActivity.this);
		// A limit string such as "08:00-20:00" splits into "0800" and "2000", giving PstarTime 800
		// and Pstoptime 2000.
		String[] y = myApp.GetLimiTime().split("-");
		if(y.length ==2){
			Log.e("VCService", "y != null");
			String perStarTime = y[0].replaceAll(":", "");
			String perStopTime = y[1].replaceAll(":", "");
			Log.e("VCService", perStarTime+"----"+perStopTime);
			PstarTime = Long.parseLong(perStarTime);
			Pstoptime = Long.parseLong(perStopTime);
		}else{
			Log.e("VCService", "未设置显示时间");
		}
		
		Finish_Btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					setWorkdayTime();
				
			}
		});
		
		Cancel_Btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	}
	
	/**
	 * 设置每天的锁屏时间
	 */
	@SuppressWarnings("deprecation")
	private void setWorkdayTime(){
		StartHours = StartTimePicker.getCurrentHour();
		StartMinutes = StartTimePicker.getCurrentMinute();
		StopHours = StopTimePicker.getCurrentHour();
		StopMinutes = StopTimePicker.getCurrentMinute();
		//比较开始时间和结束时间是否相等
		if((StopHours*60+StopMinutes)>(StartHours*60+StartMinutes)){
		
			//判断时间的合理性
			if(((StartHours*100+StartMinutes)<=PstarTime)&&((StopHours*100+StopMinutes)>=Pstoptime)){
				Toast.makeText(getApplicationContext(), "家长设置时间越界", Toast.LENGTH_SHORT).show();
			}else if(CompareOverlappeded(StartHours, StartMinutes, StopHours, StopMinutes))
			{
			
				//添加一条新的显示时间到数据库
				Format();
				// The database is opened only after CompareOverlappeded has returned, because that
				// method opens and closes the same db field.
				db = dbAdapter.open();
				// An id below zero inserts a new row; otherwise the existing row with that id has
				// its time replaced.
				if(ID < 0){
					dbAdapter.AddLock(db, "vclockjz", startHourText+":"+startMinuteText+"-"+stopHourText+":"+stopMinuteText);
				}
				if(ID >=0)
					dbAdapter.changeTimeByID("vclockjz", ID, startHourText+":"+startMinuteText+"-"+stopHourText+":"+stopMinuteText);
				dbAdapter.close();
				db.close();
				ConstantsUtil.Lock_submit = false;
				finish();
			}else Toast.makeText(getApplicationContext(), "锁屏时间设置有重叠", Toast.LENGTH_SHORT).show();
		
		}else if((StopHours*60+StopMinutes)==(StartHours*60+StartMinutes)){
				Toast.makeText(getApplicationContext(), "时间一致,请重新设置", Toast.LENGTH_SHORT).show();
		}else if((StopHours*60+StopMinutes)<(StartHours*60+StartMinutes)){
			
			//判断时间的合理性
			if(((StartHours*100+StartMinutes)>PstarTime)&&((StopHours*100+StopMinutes)<Pstoptime)){
				// Each half is checked on its own, the evening part against 23:59 and the morning
				// part from 00:00.
				if(CompareOverlappeded(StartHours, StartMinutes, 23, 59))
				{
					if(CompareOverlappeded(0, 0, StopHours, StopMinutes))
					{
						//添加一条新的显示时间到数据库
						Format();
						db = dbAdapter.open();
						// When an existing row is edited, it is deleted and replaced by two rows.
						// For example, 22:00 to 06:30 becomes "22:00-23:59" and "00:00-06:30".
						if(ID >=0){
							dbAdapter.DelOneByTabName(db, ID, "vclockjz");
						}
						dbAdapter.AddLock(db, "vclockjz", startHourText+":"+startMinuteText+"-"+"23"+":"+"59");
						dbAdapter.AddLock(db, "vclockjz", "00:00"+"-"+stopHourText+":"+stopMinuteText);
						dbAdapter.close();
						db.close();
						ConstantsUtil.Lock_submit = false;
						finish();
					}else Toast.makeText(getApplicationContext(), "锁屏时间设置有重叠", Toast.LENGTH_SHORT).show();
				}else Toast.makeText(getApplicationContext(), "锁屏时间设置有重叠", Toast.LENGTH_SHORT).show();
			}else Toast.makeText(getApplicationContext(), "家长设置时间越界", Toast.LENGTH_LONG).show();
		}
	}
	
	private void init(){
		Finish_Btn = (ImageButton) findViewById(R.id.Finish_Btn);
		Cancel_Btn = (ImageButton) findViewById(R.id.Cancel_Btn);
		StartTimePicker = (TimePicker) findViewById(R.id.StarttimePicker1);
		StopTimePicker = (TimePicker) findViewById(R.id.StoptimePicker2);
		
		// A 24-hour view keeps getCurrentHour in 0–23, which the HHMM arithmetic relies on.
		StartTimePicker.setIs24HourView(true);
		StopTimePicker.setIs24HourView(true);
		// Blocking descendant focus keeps the pickers' inner fields from taking focus.
		StartTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		StopTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		
		normalDayCb = (CheckBox) findViewById(R.id.normalDayCb);
		weekendCb = (CheckBox) findViewById(R.id.weekendCb);
	}
	
	/**
	 * 比较时间是否重叠，不重叠时返回true
	 */
	private boolean CompareOverlappeded(int StartHours,int StartMinutes,int StopHours,int StopMinutes){
		long StartTime = 0;
		long StopTime = 0;
		db = dbAdapter.open();
		if(ID >= 0){
			cursor = dbAdapter.ListLock1(db, ID);
		}else{
			cursor = dbAdapter.ListTimeByTabName(db, "vclockjz");
		}
		
		if(cursor.getCount()!=0){
			cursor.moveToFirst();
		
			for(int i =0;i<cursor.getCount();i++){
			
				//分离获取的 时间（起，末）
				String[] y = cursor.getString(cursor.getColumnIndex("locktime")).split("-");
				if(y.length ==2){
					String starttime = y[0].replaceAll(":", "");
					String stoptime = y[1].replaceAll(":", "");
					StartTime = Long.parseLong(starttime);
					StopTime = Long.parseLong(stoptime);
				}
				if((StartHours*100+StartMinutes)<=StopTime&&(StopHours*100+StopMinutes)>=StartTime){
			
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
		}else {
			cursor.close();
			dbAdapter.close();
			db.close();
			return true;
		}
	}
	
	
	private int CompareOverlapped(int StartHours,int StartMinutes,int StopHours,int StopMinutes){
		int FLAG = 0;
		long StartTime = 0;
		long StopTime = 0;
		long LaststopTime = 0;
		db = dbAdapter.open();
		if(ID >= 0){
			cursor = dbAdapter.ListLock1(db, ID);
		}else{
			cursor = dbAdapter.ListTimeByTabName(db, "vclockjz");
		}
		if(cursor.getCount() == 0){
			//确保（起，末）小于每一条（起，末）时间段
			FLAG = 1;
			Log.e("VCService", "cursor.getCount() == 0");
		}
		else if(cursor.getCount() == 1)
		{
			cursor.moveToFirst();
			String[] y = cursor.getString(cursor.getColumnIndex("locktime")).split("-");
			if(y.length ==2){
				String starttime = y[0].replaceAll(":", "");
				String stoptime = y[1].replaceAll(":", "");
				StartTime = Long.parseLong(starttime);
				StopTime = Long.parseLong(stoptime);
			}
			if((StartHours*100+StartMinutes)>StopTime||(StopHours*100+StopMinutes)<StartTime){
				FLAG =1;
				Log.e("VCService", "cursor.getCount() == 1");
			}
		}
		else if(cursor.getCount() >1)
		{
			cursor.moveToFirst();
			for(int i =0;i<cursor.getCount();i++)
			{
				//分离获取的 时间（起，末）
				String[] y = cursor.getString(cursor.getColumnIndex("locktime")).split("-");
				if(y.length ==2){
					String starttime = y[0].replaceAll(":", "");
					String stoptime = y[1].replaceAll(":", "");
					StartTime = Long.parseLong(starttime);
					StopTime = Long.parseLong(stoptime);
				}
				if(((StartHours*100+StartMinutes)>LaststopTime)&&((StopHours*100+StopMinutes)<StartTime))
				{
					FLAG =1;
					Log.e("VCService", "cursor.getCount() >1 =======");
				}
				LaststopTime = StopTime;
				cursor.moveToNext();
			}
			cursor.moveToLast();
			String[] y = cursor.getString(cursor.getColumnIndex("locktime")).split("-");
			if(y.length ==2){
				String stoptime = y[1].replaceAll(":", "");
				StopTime = Long.parseLong(stoptime);
			}
			if((StartHours*100+StartMinutes)>StopTime)
			{
				FLAG =1;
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
	 * Pads each part to two digits, for example 7 to "07", so the stored strings keep the "HH:mm"
	 * shape that the parsing code splits on.
	 */
	private void Format() {
		if(StartHours < 10){
			startHourText = "0"+StartHours;
		}else{
			startHourText = ""+StartHours;
		}
		if(StartMinutes <10){
			startMinuteText = "0"+StartMinutes;
		}else{
			startMinuteText = ""+StartMinutes;
		}
		if(StopHours < 10){
			stopHourText = "0"+StopHours;
		}else{
			stopHourText = ""+StopHours;
		}
		if(StopMinutes <10){
			stopMinuteText = "0"+StopMinutes;
		}else{
			stopMinuteText = ""+StopMinutes;
		}
	}
	
	
	//按键时调用，返回键关闭界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean flag = false;
		// The back key closes the screen and reports the event as handled; other keys go to the
		// default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			finish();
			
			flag = true;
			
		}else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		/*** 统计界面----时长--情况 ***/
		MobclickAgent.onPageStart(getClass().getName());
		// Paired with onPageEnd and onPause below, so the analytics library records the time spent
		// on this screen under the class name.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
}
