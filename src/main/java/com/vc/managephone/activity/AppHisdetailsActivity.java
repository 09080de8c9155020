/*
 * Lists the children held in the shared ConstantsUtil.Child_items list. Each row shows the child's
 * stuname and province values and, when a photopath is present, a photo loaded asynchronously by
 * Universal Image Loader. The activity binds the shared list in onCreate and binds it again in
 * onResume before refreshing the adapter, so the rows follow whatever list the login code last
 * stored there. The back button and the hardware back key both just finish the activity.
 */
package com.vc.managephone.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.util.ConstantsUtil;
import com.vc.managephone.util.Options;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AppHisdetailsActivity extends Activity {
	private ListView lv;
	private MyAdapter adapter;
	// 数据源
	private ArrayList<HashMap<String, Object>> items;
	// 意图对象
	private Intent intent = null;
	private String Dt = null;
	private int flag = 0;
	private String StuId = null;
	private ImageButton Btn_Back = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_apphisdetails);

		intent = getIntent();
		Bundle b = intent.getExtras();
		Dt = b.getString("dt");
		flag = b.getInt("flag");
		StuId = CommonUtil.getStudentID(getApplicationContext());

		// The list is shared, not copied. AppstartActivity's login parsing replaces
		// ConstantsUtil.Child_items with a new ArrayList, which is why onResume reassigns this
		// field.
		items = ConstantsUtil.Child_items;
		lv = (ListView) findViewById(R.id.list_apphisdetails);
		Btn_Back = (ImageButton) findViewById(R.id.back_imageButton);
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);

		Btn_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	// 返回键响应
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 缓存Item中的控件
	public final class ViewHolder {
		public TextView Tv_appName;
		public TextView Tv_time;

		public ImageView Icon_IV;
	}

	// 自定义列表适配器
	public class MyAdapter extends BaseAdapter {
		ViewHolder holder = null;
		private LayoutInflater mInflater;
		protected ImageLoader imageLoader;
		DisplayImageOptions options;
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();
			options = Options.getListOptions();
		}

		@Override
		public int getCount() {
			// The row count reads the shared list directly, so items must be non-null once the
			// adapter is attached.
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means no recycled row is available, so one is inflated, its views
			// are looked up once and the holder is kept in the tag. Otherwise the tagged holder is
			// reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_listappdetails,
						null);
				holder.Tv_appName = (TextView) convertView
						.findViewById(R.id.appname_Tv);
				holder.Tv_time = (TextView) convertView
						.findViewById(R.id.time_Tv);
				holder.Icon_IV = (ImageView) convertView
						.findViewById(R.id.Icon_Iv);				
				convertView.setTag(holder);
				/*
				 * 当用户选中listview的某一项时，指定他的背景
				 */
				convertView.setBackgroundResource(R.drawable.listselector);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The name field shows the child's stuname and the time field shows province. If
			// either key is missing, toString throws, and this line does not catch it.
			holder.Tv_appName.setText(items.get(position).get("stuname")
					.toString());
			holder.Tv_time.setText(items.get(position).get("province")
					.toString());
			// An empty photopath skips loading entirely. Any exception from reading the key or
			// starting the load is only logged, so the row still renders.
			try{
				if(!"".equalsIgnoreCase(items.get(position).get("photopath").toString()))
				{
					imageLoader.displayImage(items.get(position).get("photopath").toString(),
						holder.Icon_IV, options);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinding before notifyDataSetChanged picks up a list that was replaced while this
		// screen was paused.
		items = ConstantsUtil.Child_items;
		adapter.notifyDataSetChanged();
		// These calls do Umeng page and session tracking; the onPageStart/onResume calls here pair
		// with onPageEnd/onPause below.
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
