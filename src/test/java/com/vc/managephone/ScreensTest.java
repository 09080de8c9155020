package com.vc.managephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.LinearLayout;

import com.vc.managephone.activity.GuideViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    // 设置里的“关于”：引导页翻页，圆点跟着走，返回键关闭
    @Test
    public void guidePagesTurn() {
        Intent intent = new Intent().putExtra("Login_Name", "1001");
        ActivityController<GuideViewActivity> c = Robolectric.buildActivity(GuideViewActivity.class, intent).setup();
        GuideViewActivity a = c.get();
        ViewPager pages = (ViewPager) a.findViewById(R.id.guidePages);
        LinearLayout dots = (LinearLayout) a.findViewById(R.id.viewGroup);
        assertEquals(6, pages.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        for (int page = 0; page < 6; page++) {
            pages.setCurrentItem(page, false);
            assertEquals(page, pages.getCurrentItem());
            for (int i = 0; i < 6; i++) {
                assertEquals(i == page, dots.getChildAt(i).isSelected());
            }
        }
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // SwitchView 示例页：它的布局和菜单
    @Test
    public void switchViewSampleWithMenu() {
        com.rallalia.ljp.switchview.MainActivity a = Robolectric.buildActivity(com.rallalia.ljp.switchview.MainActivity.class).setup().get();
        assertEquals(1, ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
        Menu menu = new org.robolectric.fakes.RoboMenu(a);
        assertTrue(a.onCreateOptionsMenu(menu));
        assertEquals(1, menu.size());
        assertEquals("设置", menu.findItem(com.rallalia.ljp.switchview.R.id.action_settings).getTitle().toString());
    }
}
