package com.vc.managephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vc.managephone.activity.GuideViewActivity;
import com.vc.managephone.activity.TActivity1;
import com.vc.managephone.activity.TActivity2;
import com.vc.managephone.activity.TActivity3;
import com.vc.managephone.activity.UnbindActivity;
import com.vc.managephone.stub.StandInServer;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.tool.EncryptUtil;
import com.vc.managephone.util.ConstantsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    // 家长 13300000001（1001）已登录，当前孩子 stuid；设置页带 Login_Name 打开解绑页，点“解除绑定”
    private static UnbindActivity unbind(String stuid) throws Exception {
        StandInServer.shared().reset();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("VcManagePhone", Context.MODE_PRIVATE).edit()
                .putString("Login_UserName", "13300000001").putString("Pass_Word", EncryptUtil.pwdHash("123456")).commit();
        ConstantsUtil.Child_ID = stuid;
        CommonUtil.SetStudentID(app, stuid);
        ConstantsUtil.Child_items = null;
        ShadowToast.reset();
        UnbindActivity a = Robolectric.buildActivity(UnbindActivity.class,
                new Intent().putExtra("Login_Name", "1001")).setup().get();
        a.findViewById(R.id.unbindBtn).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    private static JSONObject child(String stuid) throws Exception {
        JSONArray children = StandInServer.shared().state().getJSONArray("parents").getJSONObject(0).getJSONArray("children");
        for (int i = 0; i < children.length(); i++) {
            if (children.getJSONObject(i).getString("stuid").equals(stuid)) {
                return children.getJSONObject(i);
            }
        }
        return null;
    }

    // 解绑：服务器清掉孩子的设备码，然后重新登录，刷新的孩子列表里也没有设备码
    @Test
    public void unbindClearsTheDeviceAndLogsInAgain() throws Exception {
        unbind("2001");
        assertEquals("原手机已经解绑成功，请进行第二步", ShadowToast.getTextOfLatestToast());
        assertEquals("", child("2001").getString("devcode"));
        assertEquals("2001", ConstantsUtil.Child_items.get(0).get("stuid"));
        assertEquals("", ConstantsUtil.Child_items.get(0).get("devcode"));
    }

    // 已经解绑的孩子、不存在的孩子：各自的提示，不重新登录
    @Test
    public void unbindRefusals() throws Exception {
        unbind("2002");
        assertEquals("原手机已经解绑,请返回", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ConstantsUtil.Child_items);
        UnbindActivity a = unbind("2999");
        assertEquals("解除绑定失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ConstantsUtil.Child_items);
        assertEquals("860000000000001", child("2001").getString("devcode"));
        a.findViewById(R.id.btn_finish).performClick();
        assertTrue(a.isFinishing());
    }

    // 体验/定购：体验打开鉴权方式（带标题），定购和鉴权打开确认；确认页“更改”回到鉴权方式，“确定”关闭
    @Test
    public void orderAndTrialScreens() {
        TActivity3 t3 = Robolectric.buildActivity(TActivity3.class).setup().get();
        t3.findViewById(R.id.Button_Tiyan).performClick();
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
        assertEquals("重新绑定", ((TextView) t1again.findViewById(R.id.textTool)).getText().toString());
        t2.findViewById(R.id.Button_sure).performClick();
        assertTrue(t2.isFinishing());
    }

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
