/*
 * List adapter for the drop-down: it shows a list of strings, one text row per item, and notifies
 * its view when the list is replaced. It is abstract but declares no abstract methods, so an empty
 * anonymous subclass is enough, as SpinerPopWindow uses.
 */
package com.vc.managephone.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vc.managephone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框的列表适配器
 */
public abstract class AbstractSpinerAdapter extends BaseAdapter {

	/** 选中某一项时的回调 **/
	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	};

	private Context mContext;
	private List<String> mObjects = new ArrayList<String>();

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	public void refreshData(List<String> objects) {
		// Keeps the given list itself, and the rows redraw after notifyDataSetChanged.
		mObjects = objects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		// Reuses convertView when one is given; the TextView is looked up on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.spiner_item_layout, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		textView.setText(mObjects.get(pos));
		return convertView;
	}
}
