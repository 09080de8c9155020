/*
 * Shows six fixed pages in a swipeable pager, with one dot per page in a row beneath it. onCreate
 * inflates every page up front and keeps them in pageViews. The adapter only attaches and detaches
 * those same views, while the page-change listener and markPage keep only the current page's dot
 * selected.
 */
package com.vc.managephone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.vc.managephone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于/引导页：左右滑动翻页，下方圆点标出当前页，返回键关闭
 */
public class GuideViewActivity extends Activity {
	private static final int[] PAGE_LAYOUTS = { R.layout.item01, R.layout.item02, R.layout.item03,
			R.layout.item04, R.layout.item05, R.layout.item06 };
	private ViewPager guidePages;
	private LinearLayout viewGroup;
	private List<View> pageViews = new ArrayList<View>();
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide_view);
		guidePages = (ViewPager) findViewById(R.id.guidePages);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		LayoutInflater inflater = getLayoutInflater();
		dots = new ImageView[PAGE_LAYOUTS.length];
		for (int i = 0; i < PAGE_LAYOUTS.length; i++) {
			// Inflated against the pager to get its layout params, but not attached; the adapter
			// adds it when the pager asks for that page.
			pageViews.add(inflater.inflate(PAGE_LAYOUTS[i], guidePages, false));
			// 每页一个圆点
			dots[i] = new ImageView(this);
			dots[i].setImageResource(R.drawable.guide_dot);
			dots[i].setPadding(8, 0, 8, 0);
			viewGroup.addView(dots[i]);
		}
		guidePages.setAdapter(new GuidePageAdapter());
		guidePages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markPage(position);
			}
		});
		// The pager sends no selection callback for the first page, so that page is marked here.
		markPage(0);
	}

	// 标出当前页的圆点
	private void markPage(int position) {
		for (int i = 0; i < dots.length; i++) {
			// Selects only the dot at position and clears every other dot.
			dots[i].setSelected(i == position);
		}
	}

	private class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view itself, because instantiateItem returns the view it
			// added.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing a page only detaches it; the view stays in pageViews and is added back when
			// the page is needed again.
			container.removeView((View) object);
		}
	}

	public void onResume() {
		super.onResume();
		//调用友盟的统计方法
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		//调用友盟的统计方法
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
}
