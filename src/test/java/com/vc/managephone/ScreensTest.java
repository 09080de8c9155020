/*
 * Covers the unbind flow, the trial and order screens, the about pages and a SwitchView sample.
 * The unbind tests open UnbindActivity from settings(), then compare the server's child record,
 * read through child() and parent(), with the app's refreshed list in ConstantsUtil.Child_items.
 * The trial and order test builds each activity from the intent the previous one started,
 * following the chain without a launcher.
 */
package com.vc.managephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vc.managephone.activity.GuideViewActivity;
import com.vc.managephone.activity.TActivity1;
import com.vc.managephone.activity.TActivity2;
import com.vc.managephone.activity.TActivity3;
import com.vc.managephone.activity.UnbindActivity;
import com.vc.managephone.util.ConstantsUtil;


import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppSteps {

    // 家长 13300000002（1002，孩子 2003）已登录：设置里点“解除绑定”
    private UnbindActivity openUnbind() {
        click(settings(), R.id.RelativeL_jiechuphone);
        return next(UnbindActivity.class);
    }

    // 点“解除绑定”，等服务器的回答
    private static void unbind(UnbindActivity a) {
        // Clearing the toasts first makes the wait below match this click's answer, not an earlier
        // toast.
        ShadowToast.reset();
        a.findViewById(R.id.unbindBtn).performClick();
        until("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    // 解绑：服务器清掉孩子的设备码，然后重新登录，刷新的孩子列表里也没有设备码
    @Test
    public void unbindClearsTheDeviceAndLogsInAgain() throws Exception {
        unbind(openUnbind());
        assertEquals("原手机已经解绑成功，请进行第二步", ShadowToast.getTextOfLatestToast());
        // The server has emptied the device code of parent 1002's first child.
        assertEquals("", child("1002", 0).getString("devcode"));
        // The app's list is refreshed by the login that follows the toast, so it is polled
        // separately.
        until("the login again", () -> "".equals(ConstantsUtil.Child_items.get(0).get("devcode")));
        assertEquals("2003", ConstantsUtil.Child_items.get(0).get("stuid"));
    }

    // 已经解绑的孩子、服务里没有的孩子：各自的提示，不重新登录
    @Test
    public void unbindRefusals() throws Exception {
        UnbindActivity a = openUnbind();
        child("1002", 0).put("devcode", ""); // 在别处解绑了
        unbind(a);
        assertEquals("原手机已经解绑,请返回", ShadowToast.getTextOfLatestToast());
        // With the child gone from the server record, the unbind fails with its own message.
        parent("1002").getJSONArray("children").remove(0);
        unbind(a);
        assertEquals("解除绑定失败", ShadowToast.getTextOfLatestToast());
        // No login followed either refusal, so the app's copy keeps the old device code.
        assertEquals("860000000000003", ConstantsUtil.Child_items.get(0).get("devcode"));
        a.findViewById(R.id.btn_finish).performClick();
        assertTrue(a.isFinishing());
    }

    // 解绑后的重新登录不占着界面：服务器迟迟不回答登录时，解绑的提示照样出来，回答后孩子列表刷新
    @Test
    public void unbindLogsInAgainWithoutHoldingTheScreen() throws Exception {
        UnbindActivity a = openUnbind();
        ShadowToast.reset();
        // The button is clicked directly, not through unbind(), so that answers can be held only
        // after the unbind has reached the server.
        a.findViewById(R.id.unbindBtn).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Polls the server state without idling the looper, for at most 10 s.
        while (!"".equals(child("1002", 0).getString("devcode"))) {
            assertTrue("no unbind", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // From here until release is counted down, the test expects the re-login's answer to be
        // held back.
        CountDownLatch release = holdAnswers();
        long start = System.currentTimeMillis();
        until("the answer", () -> "原手机已经解绑成功，请进行第二步".equals(ShadowToast.getTextOfLatestToast()));
        long took = System.currentTimeMillis() - start;
        release.countDown();
        // The toast must appear within 3 s even though the login is still waiting for its answer.
        assertTrue("the screen waited " + took + " ms for the login", took < 3000);
        // Once released, the login yields one child whose device code is empty.
        until("the login again", () -> ConstantsUtil.Child_items.size() == 1
                && "".equals(ConstantsUtil.Child_items.get(0).get("devcode")));
    }


    // 体验/定购：体验打开鉴权方式（带标题），定购和鉴权打开确认；确认页“更改”回到鉴权方式，“确定”关闭
    @Test
    public void orderAndTrialScreens() {
        TActivity3 t3 = Robolectric.buildActivity(TActivity3.class).setup().get();
        t3.findViewById(R.id.Button_Tiyan).performClick();
        // This intent is kept so TActivity1 can be built from it; its content decides the title
        // shown.
        Intent toT1 = shadowOf(t3).getNextStartedActivity();
        assertEquals(TActivity1.class.getName(), toT1.getComponent().getClassName());
        t3.findViewById(R.id.Button_Dinggou).performClick();
        assertEquals(TActivity2.class.getName(), shadowOf(t3).getNextStartedActivity().getComponent().getClassName());

        TActivity1 t1 = Robolectric.buildActivity(TActivity1.class, toT1).setup().get();
        assertEquals("学生手机体验", ((TextView) t1.findViewById(R.id.textTool)).getText().toString());
        t1.findViewById(R.id.Button_enhance).performClick();
        Intent toT2 = shadowOf(t1).getNextStartedActivity();
        assertEquals(TActivity2.class.getName(), toT2.getComponent().getClassName());

        TActivity2 t2 = Robolectric.buildActivity(TActivity2.class, toT2).setup().get();
        t2.findViewById(R.id.Button_change).performClick();
        Intent again = shadowOf(t2).getNextStartedActivity();
        assertEquals(TActivity1.class.getName(), again.getComponent().getClassName());
        TActivity1 t1again = Robolectric.buildActivity(TActivity1.class, again).setup().get();
        // Reached from TActivity2's change button, the same screen shows 重新绑定 instead.
        assertEquals("重新绑定", ((TextView) t1again.findViewById(R.id.textTool)).getText().toString());
        t2.findViewById(R.id.Button_sure).performClick();
        assertTrue(t2.isFinishing());
    }

    // 设置里的“关于”：引导页翻页，圆点跟着走，返回键关闭
    @Test
    public void guidePagesTurn() {
        click(settings(), R.id.aboutUs_RelativeLayout);
        GuideViewActivity a = next(GuideViewActivity.class);
        ViewPager pages = (ViewPager) a.findViewById(R.id.guidePages);
        LinearLayout dots = (LinearLayout) a.findViewById(R.id.viewGroup);
        assertEquals(6, pages.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        for (int page = 0; page < 6; page++) {
            // Passing false turns the page without animation, so the current item and the dots
            // update at once.
            pages.setCurrentItem(page, false);
            assertEquals(page, pages.getCurrentItem());
            for (int i = 0; i < 6; i++) {
                // Exactly one dot is selected: the one matching the page.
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
        // RoboMenu gives a standalone Menu, so onCreateOptionsMenu can be called without a
        // toolbar.
        Menu menu = new org.robolectric.fakes.RoboMenu(a);
        assertTrue(a.onCreateOptionsMenu(menu));
        assertEquals(1, menu.size());
        assertEquals("设置", menu.findItem(com.rallalia.ljp.switchview.R.id.action_settings).getTitle().toString());
    }
}
