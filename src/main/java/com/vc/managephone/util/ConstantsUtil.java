/*
 * Process-wide mutable static state shared across the app, plus weekday bit flags.
 */
package com.vc.managephone.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 常量类
 *
 */
public class ConstantsUtil {

	public static String User_Name = "";
	public static String User_ID = "";
	public static String Child_ID = "";
	public static int Child_Count = 0;
	public static int Child_Flag = 0;
	public static JSONArray Child_List = null;
	public static boolean Lock_submit = true;
	public static boolean Net_submit = true;

	/**
	 * Filled lazily by CommonUtil.getChild_list; a null or empty value triggers a fresh parse.
	 */
	public static ArrayList<HashMap<String, Object>> Child_items;

	/**
	 * One bit per day: ALLWEEK 127 sets all seven, WORKDAY 124 is 4+8+16+32+64, and WEEKEND 3 is
	 * 1+2.
	 */
	public static final int ALLWEEK = 127;
	public static final int WORKDAY = 124;
	public static final int WEEKEND = 3;
	public static final int SUNDAY = 1;
	public static final int SATURDAY = 2;
	public static final int FRIDAY = 4;
	public static final int THURSDAY = 8;
	public static final int WEDNESDAY = 16;
	public static final int TUESDAY = 32;
	public static final int MONDAY = 64;
	/**
	 * Ordered Sunday first, so index 0 is Sunday and index 6 is Saturday.
	 */
	public static final int[] WEEK = {SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY};

}
