/*
 * Static helpers shared across the app: getters and setters backed by the "VcManagePhone"
 * SharedPreferences file, a lazily parsed child list cached in ConstantsUtil, logging and toast
 * shortcuts, local date and time formatting, and small digit-sum and base-36 routines. Preferences
 * and the in-memory ConstantsUtil fields are kept separately. The setters only write preferences,
 * while getStudentID and getChild_list check the ConstantsUtil fields first and fall back to
 * preferences. The login JSON must be stored with SetLogin_result before getChild_list can return
 * any children.
 */
package com.vc.managephone.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.vc.managephone.util.ConstantsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class CommonUtil {


    /**
     * get timestamp
     */
    public static String getTimestamp(){

        Date date = new Date();
        // The pattern gives 14 digits with no separators (year, month, day, 24-hour hour, minute,
        // second) in the default time zone. A new SimpleDateFormat is made per call, so concurrent
        // callers never share one instance.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return  sdf.format(date);
    }

    /**
     * get TimeCode
     */
    public static String getTimeCode(String Nowtime){
        return EncryptUtil.pwdHash(Nowtime);
    }

    /**
     * 得到学生id
     */
    public static String getStudentID(Context context){
        // A non-empty in-memory ID wins over the preference. SetStudentID writes only the
        // preference, so a stale ConstantsUtil.Child_ID hides a newer saved value. Returns null
        // when neither source has an ID.
        String Code = ConstantsUtil.Child_ID;
        if(TextUtils.isEmpty(Code)){
            SharedPreferences mySharedPreferences = context.getSharedPreferences("VcManagePhone", context.MODE_PRIVATE);
            Code = mySharedPreferences.getString("Child_ID", null);
        }
        return Code;
    }

    /**
     * 保存登录结果（含子女列表）
     */
    public static void SetLogin_result(Context context,String Login_result){
        SharedPreferences mySharedPreferences = context.getSharedPreferences("VcManagePhone", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("Login_result", Login_result);
        // commit() writes synchronously and its success flag is ignored, as in every setter in
        // this class.
        editor.commit();
    }

    /**
     * 得到当前子女List
     */
    public static ArrayList<HashMap<String, Object>> getChild_list(Context context){

        // The cache is rebuilt whenever it is null or empty, so a login result with no children is
        // parsed again on every call.
        if(ConstantsUtil.Child_items == null || ConstantsUtil.Child_items.size() == 0){
            SharedPreferences mySharedPreferences = context.getSharedPreferences("VcManagePhone", context.MODE_PRIVATE);
            // The "{}" default has no "result" key, so getJSONObject throws, the outer catch logs
            // it, and an empty list is returned.
            String strResult = mySharedPreferences.getString("Login_result", "{}");
            // Assigned before parsing so that any failure leaves an empty list rather than null.
            ConstantsUtil.Child_items = new ArrayList<HashMap<String, Object>>();
		    try {
				JSONObject jsonObj = new JSONObject(strResult);
				JSONObject jsonObj1 = jsonObj.getJSONObject("result");
				// Parsing also refreshes the parent ID, name, child count and raw child array in
				// ConstantsUtil as a side effect. A missing key here aborts the whole parse.
				ConstantsUtil.User_ID = jsonObj1.getString("parid");
				ConstantsUtil.User_Name = jsonObj1.getString("parname");
				ConstantsUtil.Child_Count = jsonObj1.getInt("childcount");
				ConstantsUtil.Child_List = jsonObj1.getJSONArray("childlist");
				if(ConstantsUtil.Child_List != null && ConstantsUtil.Child_List.length() > 0){
                    Log.e("1125", "list.length()長度"+ConstantsUtil.Child_List.length());
                    for (int i = 0; i < ConstantsUtil.Child_List.length(); i++) {
	                    JSONObject jsonObject;
						// The per-child try means an entry lacking any of the nine keys is skipped
						// on its own, while the remaining children are still added.
						try {
							jsonObject = ConstantsUtil.Child_List.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("stuid", jsonObject.getString("stuid"));
                            map.put("phone", jsonObject.getString("phone"));
		                    map.put("stuname", jsonObject.getString("stuname"));
		                    map.put("claid", jsonObject.getString("claid"));
		                    map.put("claname", jsonObject.getString("claname"));
		                    map.put("schid", jsonObject.getString("schid"));
		                    map.put("schname", jsonObject.getString("schname"));
		                    map.put("devcode", jsonObject.getString("devcode"));
                            map.put("province", jsonObject.getString("province"));
		                    ConstantsUtil.Child_items.add(map);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
		        }
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        // Returns the shared cached list itself, so a caller that modifies it changes the cache.
        return ConstantsUtil.Child_items;

    }

    /**
     * 设置学生ID
     */
    public static void SetStudentID(Context context,String Num){
        SharedPreferences mySharedPreferences = context.getSharedPreferences("VcManagePhone", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("Child_ID", Num);
        editor.commit();
    }

    /**
     * 得到父母ID
     */
    public static String getParid(Context context){
        SharedPreferences mySharedPreferences = context.getSharedPreferences("VcManagePhone", context.MODE_PRIVATE);
        // Reads the key written by SetParid; getChild_list puts the parsed parent ID only into
        // ConstantsUtil.User_ID, not into this preference.
        String Code = mySharedPreferences.getString("parid", null);
        return Code;
    }

    /**
     * 设置父母ID
     */
    public static void SetParid(Context context,String Num){
        SharedPreferences mySharedPreferences = context.getSharedPreferences("VcManagePhone", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("parid", Num);
        editor.commit();
    }

    /**
     * 得到当前选中孩子列表位置
     */
    public static int getChild_Flag(Context context){
        SharedPreferences mySharedPreferences = context.getSharedPreferences("VcManagePhone", context.MODE_PRIVATE);
        // Defaults to 0, the first child position, when nothing has been saved.
        int Num = mySharedPreferences.getInt("Child_Flag",0);
        return Num;
    }

    /**
     * 设置当前选中孩子列表位置
     */
    public static void SetChild_Flag(Context context,int Num){
        SharedPreferences mySharedPreferences = context.getSharedPreferences("VcManagePhone", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("Child_Flag", Num);
        editor.commit();
    }

    /**
     * 统一Logcat 日志
     */
    public static void Log(String msg){
        // All three log helpers log at error level and differ only in tag.
        Log.e("VCService",msg);
    }

    /**
     * 展示Logcat
     */
    public static void LogI(String msg){
        Log.e("0925",msg);
    }

    /**
     * 测试日志
     */
    public static void showLog(String msg){
    	Log.e("150120",msg);
    }

    public static void  Toast_SHORT(Context context,String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void  Toast_LONG(Context context,String msg){
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 获取当前日期
     */
    public static String getNowDate(){

        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        String date;
        // The pre-increment turns the zero-based Calendar.MONTH into 1 to 12 before padding, e.g.
        // index 2 becomes 3 and yields "-03". The result has the shape yyyy-MM-dd in the default
        // time zone.
        if(++mMonth<10){
            date = mYear+"-0"+mMonth;
        }else{
            date = mYear+"-"+mMonth;
        }
        if(mDay<10){
            date = date + "-0"+ mDay;
        }else{
            date = date + "-"+ mDay;
        }
        return date;
    }

    public static String getNextDate(){
        Date date=new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Adding to DATE rolls over month and year ends, e.g. the last day of a month yields the
        // first day of the next.
        calendar.add(Calendar.DATE,1);
        date = calendar.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(date);

        return dateString;
    }

    public static String getNowDate1() {
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        String date;
        // Same steps as getNowDate but with no separators, giving an eight-digit yyyyMMdd string.
        if(++mMonth<10){
            date = mYear+"0"+mMonth;
        }else{
            date = mYear+""+mMonth;
        }
        if(mDay<10){
            date = date + "0"+ mDay;
        }else{
            date = date + ""+ mDay;
        }
        return date;
    }

    public static String getNowTime() {
        Calendar calendar = Calendar.getInstance();
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);
        int mSecond = calendar.get(Calendar.SECOND);
        String time;
        // Hour, minute and second are each zero-padded to two digits, giving HH:mm:ss on a 24-hour
        // clock, e.g. 9:05:07 becomes "09:05:07".
        if (mHour < 10) {
            time = "0" + mHour;
        } else {
            time = mHour + "";
        }
        if (mMinute < 10) {
            time += ":0" + mMinute;
        } else {
            time += ":" + mMinute;
        }
        if(mSecond < 10) {
            time += ":0"+mSecond;
        }else{
            time += ":" +mSecond;
        }
        return time;
    }

    @SuppressLint("DefaultLocale")
    public static int plusHex(String hex) {
        int plus = 0;
        // Upper-casing lets lower-case letters count, and each character adds its hex digit value,
        // e.g. "1f" gives 1 + 15 = 16. A character outside 0-9 and A-F adds -1 because indexOf
        // finds no match.
        String s = hex.toUpperCase();
        String digit = "0123456789ABCDEF";
        for (int i = 0; i < s.length(); i++) {
            String x = s.charAt(i) + "";
            plus += digit.indexOf(x);
        }
        return plus;
    }

    public static int plusNum(String num) {
        int plus = 0;
        String digit = "0123456789";
        // Sums decimal digit values, e.g. "123" gives 6. A non-digit character adds -1.
        for (int i = 0; i < num.length(); i++) {
            String x = num.charAt(i) + "";
            plus += digit.indexOf(x);
        }
        return plus;
    }

    public static String to36String(int num) {
        String digit = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // Zero returns an empty string, which ends the recursion. For example, 75 gives
        // to36String(2) + '3', and to36String(2) gives "" + '2', so the result is "23". Digits
        // above 9 use A to Z.
        if (num == 0)
            return "";
        return to36String(num / 36) + digit.charAt(num % 36);
    }
}
