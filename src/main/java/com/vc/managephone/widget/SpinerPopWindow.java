/*
 * Popup that lists strings in a ListView and acts as a drop-down. The owner fills it through
 * refreshData and shows it. The chosen position then arrives through the IOnItemSelectListener
 * after the popup has closed itself.
 */
package com.vc.managephone.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.vc.managephone.R;

import java.util.List;

/**
 * 自定义下拉选择框：弹出一列文字，点击某项后关闭并回调所选位置
 */
public class SpinerPopWindow extends PopupWindow implements OnItemClickListener {
	private ListView mListView;
	private AbstractSpinerAdapter mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable, so the list takes touches and key events while it is shown.
		setFocusable(true);
		// 设置背景后点击外部可关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mListView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new AbstractSpinerAdapter(context) {
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void setItemListener(
			AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		// A null list or a selIndex of -1 leaves both the rows and the scroll position unchanged.
		if (list != null && selIndex != -1) {
			mAdapter.refreshData(list);
			// Scrolls the list to the row at selIndex.
			mListView.setSelection(selIndex);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
		// Dismissed first; with no listener set, a click only closes the popup.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}
}
