package com.vc.managephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.vc.managephone.sharefriend.ui.ShareFriendDialog;
import com.vc.managephone.sina.AccessTokenKeeper;
import com.vc.managephone.sina.SinaWeiboShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Activity host;

    private GridView showDialog(Bundle params) {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareFriendDialog.getInstance(host, params).showShareFriendDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(ShareFriendDialog.isShowing());
        return (GridView) dialog.findViewById(R.id.gv_share);
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void tap(GridView grid, String name) {
        int i = names(grid).indexOf(name);
        grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
    }

    private static void waitFor(String toast) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!toast.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    // 文本分享：列出所有目标，点 QQ、微博、短信各自分享给的文字
    @Test
    public void textShareReachesQQWeiboAndSms() throws Exception {
        Bundle params = new Bundle();
        params.putInt("share_type", 0);
        params.putString("share_title", "家长端");
        params.putString("share_text", "一起来管好孩子的手机");
        params.putString("share_web_url", "http://127.0.0.1/app");
        GridView grid = showDialog(params);
        assertEquals("[即时通讯好友, 即时通讯朋友圈, QQ好友, QQ空间, 微信好友, 微信朋友圈, 新浪微博, 短信, 邮件]",
                names(grid).toString());

        // QQ：替身的监听回调带回分享的内容
        tap(grid, "QQ好友");
        waitFor("分享成功.");
        String qq = ShadowLog.getLogsForTag("QQShareUtil").get(0).msg;
        assertTrue(qq, qq.contains("一起来管好孩子的手机") && qq.contains("\"cflag\":0"));

        // 微博：打开 SinaWeiboShareActivity，授权、分享，处理微博的回应后关闭
        tap(grid, "新浪微博");
        Intent weibo = shadowOf(host).getNextStartedActivity();
        assertEquals(SinaWeiboShareActivity.class.getName(), weibo.getComponent().getClassName());
        ActivityController<SinaWeiboShareActivity> c = Robolectric.buildActivity(SinaWeiboShareActivity.class, weibo).setup();
        waitFor("授权成功.");
        assertTrue(AccessTokenKeeper.readAccessToken(c.get()).isSessionValid());
        c.newIntent(shadowOf(c.get()).getNextStartedActivity());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(c.get().isFinishing());

        // 短信：打开写短信界面，正文是分享的文字
        tap(grid, "短信");
        Intent sms = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("一起来管好孩子的手机", sms.getStringExtra("sms_body"));
    }
}
