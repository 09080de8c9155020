/*
 * Wraps one SQLite database behind a lazily created singleton. open() builds a new helper, gets a
 * writable database and stores it in the db field. Many methods take a database parameter, but
 * others use that field directly, so open() must have been called before them. The helper creates
 * ten tables on first use. When VERSTION rises, the helper drops and recreates all ten tables.
 */
package com.vc.managephone.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.ConstantsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该类为数据库操作类，所有需要对数据库操作得都在这里写
 */
public class MyDbAdapter {
	/**
	 * Raising this number makes onUpgrade drop every table and create it again, so all stored rows
	 * are lost on devices that had the older version.
	 */
	public static final int VERSTION = 5;
	private Context context;
	private MyHelper myHelper;
	private SQLiteDatabase db;
	/**
	 * Created by the first getInstance call with a non-null context, and then shared by all later
	 * callers.
	 */
	private static MyDbAdapter sqlhelper = null;
	public static final String DB_NAME= "VCManagePhone.db"; //数据库名称

	/**
	 * The create statements use mixed case, such as VCLockJZ, but SQLite matches table names
	 * without regard to case, so these lowercase constants refer to the same tables.
	 */
	public static final String VCLockJZ = "vclockjz";
	public static final String VCNetJZ = "vcnetjz";
	public static final String VCLock = "vclock";
	public static final String VCNet = "vcnet";
	public static final String VCVariable = "vcvariable";
	public static final String VCPhoneBook = "vcphonebook";
	public static final String VCLocationHis = "vclocationhis";
	public static final String VCWebsite = "vcwebsite";
	public static final String VCWebsiteHis = "vcwebsitehis";
	public static final String VCMessage = "vcmessage";
	public static final String ID = "_id";	
	public static final String DT = "dt";	
	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final String Memo = "memo";
	public static final String Latitude = "latitude";
	public static final String Longitude = "longitude";
	public static final String Name = "name";
	public static final String Phone = "phone";
	public static final String  Type = "type";
	/**
	 * Same column as Type; getTypeLockList reads the type column through this name.
	 */
	public static final String  LockType = "type";
	public static final String  WebsiteGroup = "websitegroup";
	public static final String  WebsiteName = "websitename";
	public static final String  URL = "url";
	public static final String  ImageFileName = "imagefilename";	
	public static final String  SendUserID = "senduserid";
	public static final String  MessageID = "messageid";
	public static final String  SendDT = "senddt";
	public static final String  Title = "title";
	public static final String  Status = "status";		
	public static final String  MessageType = "messagetype";
	public static final String  ReciveDT = "recivedt";
	public static final String  ReciveUserID = "reciveuserid";  
	public static final String  Seconds = "seconds";	
	public static final String  LockTime = "locktime"; 
	public static final String  NetTime = "nettime"; 
	public static final String  UserID = "userid"; 
	/**
	 * Returns null if called with a null context before any instance exists; once created, the
	 * context argument is ignored.
	 */
	public static synchronized MyDbAdapter getInstance(Context context)
	{
		if(sqlhelper == null && context != null)
			sqlhelper = new MyDbAdapter(context);
		return sqlhelper;
	}
	/**
	 * Only stores the context; nothing is opened until open() is called.
	 */
	public MyDbAdapter(Context context) {
		this.context = context; 
	}

	// 打开数据库
	public SQLiteDatabase open() {
		// Each call makes a new MyHelper and drops the previous reference without closing it. If
		// getWritableDatabase throws, db keeps its earlier value, which may be null or closed.
		try {
			synchronized (MyDbAdapter.class) { // 一次只让一个helper打开:两个线程同时首次打开时都会建表,后一个失败
				myHelper = new MyHelper();
				db = myHelper.getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}

	// 关闭数据库
	public void close() {
		// Closes only the helper from the latest open() call.
		try {
			if (myHelper != null)
				myHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	//增加锁屏时间
	public void AddLock(SQLiteDatabase db,String TabName,String lockTime) {
		ContentValues values = new ContentValues();
		//下面的是要作为表的字段的，所以不用改
		values.put("locktime", lockTime);
		// The second argument names the column that gets NULL if values were empty. Here locktime
		// is always set, so it does not take effect; insert's -1 failure result is ignored.
		db.insert(TabName, LockTime, values);
	}
	
	/**
	 * 添加锁定时间及类型数据
	 * @param db
	 * @param tableName
	 * @param lockTime
	 * @param type 锁定类型
	 */
	public void addTypeLock(SQLiteDatabase db, String tableName, String lockTime, int type) {
		ContentValues values = new ContentValues();
		values.put("locktime", lockTime);
		// Stored in the integer type column; getTypeLockList and listLockTime filter on it.
		values.put("type", type);
		db.insert(tableName, LockTime, values);
	}
	
	/**
	 * 获取锁定时间列表
	 * @param tableName
	 * @param type
	 * @return
	 */
	public List<Map<String, Object>> getTypeLockList(String tableName,int type) {
		// Opens its own connection and closes it at the end, so afterwards the db field is closed;
		// methods that use the field need another open(). Each row becomes a map such as {id=3,
		// locktime=<stored text>, locktype="1"}. The integer type is read back as a string.
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		String sql = "select "+ID+","+LockTime+",type"+" from "+tableName+" where type = "+type;
		db = open();
		Cursor cur = db.rawQuery(sql, null);
		while(cur.moveToNext()){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", cur.getInt(cur.getColumnIndex(ID)));
			map.put("locktime", cur.getString(cur.getColumnIndex(LockTime)));
			map.put("locktype", cur.getString(cur.getColumnIndex(LockType)));
			list.add(map);
		}
		cur.close();
		db.close();
		return list;
	}
	
	/**
	 * 根据数据id修改locktime数据
	 * @param tableName
	 * @param id
	 * @param locktime
	 */
	public void editLockTimeById(SQLiteDatabase db, String tableName,
			int id, String locktime) {
		Log.e("addLock", "MyDbAdapter:editLockTimeById : locktime -> "+locktime);
		ContentValues values = new ContentValues();
		values.put("locktime", locktime);
		db.update(tableName, values, ID+"=?",  new String[] { id + "" });
	}

	public void delLockTimeById(SQLiteDatabase db, String tableName, int id) {
		db.delete(tableName, ID +"=?", new String[]{id+""});
	}

	/**
	 * WORKDAY gives the vclockjz times of that type, excluding row id. WEEKEND gives every vclock
	 * time of that type, followed by the vclockjz times of that type excluding row id. Any other
	 * type returns an empty list. For example, WEEKEND with id 7 skips only vclockjz row 7.
	 */
	public List<String> listLockTime(SQLiteDatabase db, int type, int id) {
		List<String> list = new ArrayList<String>();
		String sql;
		Cursor cur;
		if (type == ConstantsUtil.WORKDAY) {
			sql = "select locktime from vclockjz where type = " + type + " and _id != " + id;
			cur = db.rawQuery(sql, null);
			while(cur.moveToNext()){
				list.add(cur.getString(cur.getColumnIndex(LockTime)));
			}
			cur.close();
		}else if(type == ConstantsUtil.WEEKEND){
			sql = "select locktime from vclock where type = " + type;
			cur = db.rawQuery(sql, null);
			while(cur.moveToNext()){
				list.add(cur.getString(cur.getColumnIndex(LockTime)));
			}
			cur.close();
			sql ="select locktime from vclockjz where type = " + type + " and _id != " + id;
			cur = db.rawQuery(sql, null);
			while(cur.moveToNext()){
				list.add(cur.getString(cur.getColumnIndex(LockTime)));
			}
			cur.close();
		}
		return list;
	}
	
	//增加联网时间
	public void AddNet(SQLiteDatabase db,String TabName,String netTime) {
		ContentValues values = new ContentValues();
		//下面的是要作为表的字段的，所以不用改
		values.put("nettime", netTime);
		db.insert(TabName, NetTime, values);
	}
	//增加联系人
	public void AddNum(SQLiteDatabase db,String username,String usernum) {
		ContentValues values = new ContentValues();
		//下面的是要作为表的字段的，所以不用改
		values.put(Name, username);
		values.put(Phone, usernum);
		db.insert(VCPhoneBook, Name, values);
	}
	//更改联系人
	public void ChangeNumByid(String username,String usernum,int id) {
		ContentValues values = new ContentValues();
		//下面的是要作为表的字段的，所以不用改
		values.put(Name, username);
		values.put(Phone, usernum);
		db.update(VCPhoneBook, values, ID+"=?",  new String[] { id + "" });

	}
	//更改联网时间
	public void changeNetTimeByID(String TabName,int id,String Time)
	{
		ContentValues values = new ContentValues();
		//下面的是要作为表的字段的，所以不用改
		values.put(NetTime, Time);
		db.update(TabName, values, ID+"=?",  new String[] { id + "" });

	};
	//更改锁屏时间
	public void changeTimeByID(String TabName,int id,String Time)
	{
		ContentValues values = new ContentValues();
		//下面的是要作为表的字段的，所以不用改
		values.put(LockTime, Time);
		db.update(TabName, values, ID+"=?",  new String[] { id + "" });

	};
	//删除网址等信息通过id
	public void DelOneByTabName(SQLiteDatabase db,int id,String Tabname)
	{
		db.delete(Tabname, ID+"=?",  new String[] {String.valueOf(id) });

	};
	/**
	 * Returns every vclockjz row except the one with this id; the caller owns the cursor and must
	 * close it.
	 */
	public Cursor ListLock1(SQLiteDatabase db,int Id) {
		
		   return  db.rawQuery("select * from vclockjz where _id <>?", new String[]{Id+""});
	};
	public Cursor ListNet1(SQLiteDatabase db,int Id) {
		
		   return  db.rawQuery("select * from vcnetjz where _id <>?", new String[]{Id+""});
	};
	//查询网址等信息表（锁定时间等）
	public Cursor ListTimeByTabName(SQLiteDatabase db,String TableName) {
		// Passing null for every clause returns all columns of all rows.
		return db.query(TableName, null, null, null, null, null, null);
	};
	//删除表的所有信息
	public void DelAllByTabName(SQLiteDatabase db,String TabName)
	{
		// A null where clause makes delete remove every row of the table.
		db.delete(TabName, null, null);
	};
	// 按分组获取网址
	public Cursor getChildCursor(String groupId) {
		// Reopens when the field is null or closed, for example after getTypeLockList has closed
		// it.
		if (db != null && db.isOpen() == true) {
			CommonUtil.Log("数据库打开中");
		} else {
			db = this.open();
		}

		return db.query(VCWebsite, null, WebsiteGroup + "=?",
				new String[] { groupId }, null, null, null);

	}
	//添加信息，网址，限制包名等
public void AddUrl(SQLiteDatabase db,String websitename, String url,String memo, String websitegroup,String status) {
	
	ContentValues values = new ContentValues();
	//下面的是要作为表的字段的，所以不用改
	values.put(WebsiteName, websitename);
	values.put(URL, url);
	values.put(Memo, memo);
	values.put(WebsiteGroup, websitegroup);
	values.put(Status, status);
	      
	db.insert(VCWebsite, WebsiteName, values);
}
// 按网址查询记录
public Cursor getChildCursor111(String Tabname,String groupId) {

	// Filters Tabname on its url column, with groupId used as the url value.
	return db.query(Tabname, null, URL + "=?", new String[] { groupId }, null,
			null, null);

}
public Cursor geturName(String Tabname,String Id) {

	// Always queries VCWebsite; the Tabname argument is not used.
	return db.query(VCWebsite, null, ID + "=?", new String[] { Id }, null,
			null, null);

}
	
	//删除单条记录
	public void DelByKey(String TabName,int id) {
	       db.delete(TabName,  ID +"='"+id+"'", null); 

	}
	//删除分组大于0的记录
	public void DelByName(SQLiteDatabase db,String tablename) {
       // The column name matches websitegroup because SQLite compares identifiers without regard
       // to case.
       db.delete(tablename, "WebsiteGroup>0", null); 

	}
	
	
	
	/**
	 * Only VCWebsiteHis is handled; any other table name returns 0 and writes nothing. Data is
	 * split into records on CRLF, and each record on tabs into name, url and dt. For example,
	 * "a\tb\tc\r\nd\te\tf" inserts two rows and returns 2. A record with fewer than three fields
	 * throws ArrayIndexOutOfBoundsException. The method uses the db field, so it needs an open
	 * database.
	 */
	public long ImportUrlMemo(String TableName, String Data) {
		long rows = 0;
		String[] records = Data.split("\\r\\n");

		if (TableName.equalsIgnoreCase(VCWebsiteHis)) {
			for (int i = 0; i < records.length; i++) {
				String[] ss = records[i].split("\\t");
				ContentValues values = new ContentValues();
				// 下面的是要作为表的字段的，所以不用改
				values.put(WebsiteName, ss[0]);
				values.put(URL, ss[1]);
				values.put(DT, ss[2]);
				// insert returns the new row id, or -1 on failure: rows counts the inserted records.
				if (db.insert(VCWebsiteHis, null, values) != -1)
					rows = rows + 1;
			}
			return rows;
		} else
			return 0;
	}
	
	/**
	 * Inner class so that the constructor can pass the outer adapter's context to
	 * SQLiteOpenHelper.
	 */
	class MyHelper extends SQLiteOpenHelper {
		// 调用父构造方法，创建数据库
		public MyHelper() {
			super(context, DB_NAME, null, VERSTION);
		}

		// onCreate：只有数据库在创建时，执行一次
		// 创建数据表sql语句也才执行一次
		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql1 = "Create Table VCLocationHis ("
					+ ID
					+ " integer primary key autoincrement ," + UserID
							+ " integer, "
					+ Latitude + " text, "
					+ Longitude + " text,"
					+ DT + " text)";
			
			String sql2 = "Create Table VCLock ("
					+ ID
					+ " integer primary key autoincrement ," +  LockTime
					+ " text," + Type + " integer)";
			
			String sql3 = "Create Table VCNet ("
					+ ID
					+ " integer primary key autoincrement ," + NetTime
							+ " text)";
			
			String sql4 = "Create Table VCLockJZ ("
					+ ID
					+ " integer primary key autoincrement ," + LockTime
							+ " text,"+ Type + " integer)";
			
			String sql5 = "Create Table VCNetJZ ("
					+ ID
					+ " integer primary key autoincrement ," + NetTime
					+ " text)";
			String sql6 = "Create Table VCVariable ("
					+ ID
					+ " integer primary key autoincrement ," + KEY
				    + " text,"+ VALUE + " text,"+ Memo + " text)";
			
	    	String sql7 = "Create Table VCPhoneBook ("
			+ ID + " integer primary key autoincrement , "+ UserID + " integer,"
					+ Name + " text,"+ Phone + " text,"+ Type + " integer,"+ Memo + " text)";
			
	    	String sql8 = "Create Table VCMessage ("
					+ ID + " integer primary key autoincrement , "+ MessageID + " integer,"
				    + SendUserID + " text,"+ SendDT + " text,"
							+ Title + " text, "+ MessageType + " integer,"+ ReciveUserID + " text,"+ReciveDT + " text," + Memo + " text)";
			
			
			String sql9 = "Create Table VCWebsite ("
					+ ID + " integer primary key autoincrement , "+ WebsiteGroup + " integer, "
					+ WebsiteName + " text, "+ URL + " text, "
					+ Memo + " text,"+ ImageFileName + " BLOB," + Status  + " integer)";		
			
			
			// A column declared "long" gets SQLite's NUMERIC affinity, because the type name
			// contains none of INT, CHAR, TEXT, BLOB, REAL, FLOA or DOUB.
			String sql10 =  "Create Table VCWebsiteHis ("
					+ ID
					+ " integer primary key autoincrement , "+ UserID + " integer, "
					+ WebsiteName + " text, "+ URL + " text, "
					+ DT+ " text,"+ Seconds 	+ " long)";
			// SQLiteOpenHelper runs onCreate inside a transaction, so if any statement fails, none
			// of the ten tables is kept.
			db.execSQL(sql9);
			db.execSQL(sql10);			
			db.execSQL(sql1);
			db.execSQL(sql2);
			db.execSQL(sql3);
			db.execSQL(sql4);
			db.execSQL(sql5);
			db.execSQL(sql6);
			db.execSQL(sql7);
			db.execSQL(sql8);
		}

		// 升级数据库
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Ignores oldVersion and newVersion: every upgrade drops all ten tables and then calls
			// onCreate to build them empty again.
			db.execSQL("drop table if exists VCLocationHis");		
			db.execSQL("drop table if exists VCLock");	
			db.execSQL("drop table if exists VCNet");	
			db.execSQL("drop table if exists VCLockJZ");	
			db.execSQL("drop table if exists VCNetJZ");	
			db.execSQL("drop table if exists VCVariable");	
			db.execSQL("drop table if exists VCPhoneBook");	
			db.execSQL("drop table if exists VCMessage");	
			db.execSQL("drop table if exists VCWebsite");	
			db.execSQL("drop table if exists VCWebsiteHis");	
			onCreate(db);
		}

	}

}
