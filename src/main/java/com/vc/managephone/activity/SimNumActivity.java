package com.vc.managephone.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * sim卡联系人
 */
public class SimNumActivity extends Activity {

	private SimpleAdapter adapter;
	private ListView lv;
	/**
	 * These keys map the values of each row's map onto the two TextViews, in the same order as
	 * `to`.
	 */
	private String[] from = new String[] { "name", "phone" };
	private int[] to = new int[] { R.id.xingming, R.id.haoma };
	/**
	 * The same list backs the adapter, so a list position indexes straight into it.
	 */
	private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	private Button CannelBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_sim_num);
		lv = (ListView) findViewById(R.id.listnum);
		CannelBtn = (Button) findViewById(R.id.cannel_Btn);
		try {
			// ExportApps replaces `items` itself and also returns it.
			items = ExportApps();
			if (items.size() == 0) {
				// finish() does not stop onCreate, so the adapter is still set on the empty list.
				finish();
				Toast.makeText(getApplicationContext(), "SIM无联系人", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Toast.makeText(getApplicationContext(), "读取SIM联系人出错", Toast.LENGTH_SHORT).show();
			finish();
		}
		adapter = new SimpleAdapter(getApplicationContext(), items, R.layout.item_callphone, from, to);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				try {
					// arg2 is the tapped position. The extras "Name" and "Num" go back with
					// RESULT_OK.
					HashMap<String, Object> item = items.get(arg2);
					String Name = item.get("name").toString();
					String Num = item.get("phone").toString();
					Intent intent = new Intent();
					intent.putExtra("Name", Name);
					intent.putExtra("Num", Num);
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					finish();
					e.printStackTrace();
				}
			}
		});
		CannelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}

	// 读取联系人
	public ArrayList<HashMap<String, Object>> ExportApps() {
		items = new ArrayList<HashMap<String, Object>>();
		Uri uri = Uri.parse("content://icc/adn");
		// Rows are sorted by display_name in locale order.
		Cursor cursor = getContentResolver().query(uri, null, null, null, "display_name COLLATE LOCALIZED ASC");
		if (cursor.moveToFirst()) {
			do {
				try {
					HashMap<String, Object> item = new HashMap<String, Object>();
					int displayNameColumn = cursor.getColumnIndex("name");
					int phoneColumn = cursor.getColumnIndex("number");
					item.put("name", cursor.getString(displayNameColumn));
					item.put("phone", cursor.getString(phoneColumn));
					// A row is kept only if both its name and its number are non-null. Rows that
					// fail this are built and then dropped.
					if (cursor.getString(displayNameColumn) != null&& cursor.getString(phoneColumn) != null) {
						items.add(item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		// The cursor is closed after all rows are read. This step is skipped if the query or a
		// move call throws.
		cursor.close();
		return items;
	}

	/**
	 * Holds a name and a phone, both starting as empty strings, and a chosen flag that starts
	 * false.
	 */
	public static class SamContact {
		public String name = "";
		public String phone = "";
		public boolean isChoosed = false;
	}

}
