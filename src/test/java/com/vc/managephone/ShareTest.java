/*
 * Drives the share-to-friends dialog under Robolectric and checks what each share target actually
 * does. A dialog is shown either from the settings screen or by showDialog with a parameter
 * Bundle, and the main looper is idled so it appears. Targets are then found by their tv_name
 * labels and tapped by position. QQ results come back as log entries under the QQShareUtil tag.
 * Weibo results come through the SinaWeiboShareActivity that the host starts, and SMS results
 * through the started intent or the latest toast. weiboShared reads intents started by `host`, so
 * `host` must be the activity behind the latest dialog.
 */
package com.vc.managephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.vc.managephone.sharefriend.shareUtil.QQShareUtil;
import com.vc.managephone.sharefriend.ui.ShareFriendDialog;
import com.vc.managephone.sina.AccessTokenKeeper;
import com.vc.managephone.sina.SinaWeiboShareActivity;
import com.vc.managephone.tool.CommonURl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppSteps {
    private Activity host;

    /**
     * Each call sets up a new bare Activity as `host`, so weiboShared never reads an intent
     * started by an earlier dialog's host.
     */
    private GridView showDialog(Bundle params) {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareFriendDialog.getInstance(host, params).showShareFriendDialog();
        return shownGrid();
    }

    private static GridView shownGrid() {
        // Idling runs the queued show, so getLatestDialog returns this dialog and isShowing is
        // already true.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(ShareFriendDialog.isShowing());
        return (GridView) dialog.findViewById(R.id.gv_share);
    }

    /**
     * Only laid-out children are read, in grid order. An empty grid gives an empty list, which
     * prints as "[]" as the type 5 case expects.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /**
     * The child index doubles as the adapter position, which holds while the grid shows from its
     * first item. The name must be on screen, because indexOf gives -1 otherwise.
     */
    private static void tap(GridView grid, String name) {
        int i = names(grid).indexOf(name);
        grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
    }

    /**
     * share_type picks which targets the dialog offers. In shareTypesDiffer, types 1 to 4 give the
     * lists there and type 5 gives none. The image path is passed in so tests can point it at a
     * file that is missing.
     */
    private static Bundle params(int type, String image) {
        Bundle params = new Bundle();
        params.putInt("share_type", type);
        params.putString("share_title", "家长端");
        params.putString("share_text", "一起来管好孩子的手机");
        params.putString("share_web_url", "http://127.0.0.1/app");
        params.putString("share_image_path", image);
        params.putString("share_muisc_url", "http://127.0.0.1/a.mp3");
        params.putString("share_video_url", "http://127.0.0.1/a.mp4");
        return params;
    }

    // 点 QQ 后等替身回调，返回它带回的分享内容
    private static String qqShared(GridView grid, String name) throws InterruptedException {
        // The entry count is taken before the tap, so the new entry sits at index `before`. The
        // loop does not idle the main looper, so only entries written during the tap or by another
        // thread end it. After 5 s, get(before) throws and fails the test.
        int before = ShadowLog.getLogsForTag("QQShareUtil").size();
        tap(grid, name);
        long end = System.currentTimeMillis() + 5000;
        while (ShadowLog.getLogsForTag("QQShareUtil").size() == before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return ShadowLog.getLogsForTag("QQShareUtil").get(before).msg;
    }

    // 点新浪微博：（第一次先授权）分享；返回微博的回应（没有发出分享时为 null）
    private Intent weiboShared(GridView grid) throws InterruptedException {
        // The tap starts SinaWeiboShareActivity from host, and that intent is used to build and
        // set up the activity. If the activity then starts a request, that intent, which carries
        // weibo_resp_err_code, is delivered back through newIntent as the reply. The activity must
        // finish either way, and null means no request was sent.
        tap(grid, "新浪微博");
        ActivityController<SinaWeiboShareActivity> c = Robolectric.buildActivity(SinaWeiboShareActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent response = shadowOf(c.get()).getNextStartedActivity();
        if (response != null) {
            c.newIntent(response);
        }
        assertTrue(c.get().isFinishing());
        return response;
    }

    /**
     * Each 20 ms pass idles the main looper so posted toasts appear. On timeout, the final
     * assertion shows the last toast seen.
     */
    private static void waitFor(String toast) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!toast.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    // 设置里的“分享给好友”：文本分享列出所有目标，点 QQ、微博、短信各自分享给的文字
    @Test
    public void textShareReachesQQWeiboAndSms() throws Exception {
        host = settings();
        click(host, R.id.Share_RelativeLayout);
        GridView grid = shownGrid();
        // Text sharing from settings offers all nine targets in this order.
        assertEquals("[即时通讯好友, 即时通讯朋友圈, QQ好友, QQ空间, 微信好友, 微信朋友圈, 新浪微博, 短信, 邮件]",
                names(grid).toString());

        // QQ：替身的监听回调带回分享的内容
        tap(grid, "QQ好友");
        waitFor("分享成功.");
        // This is the first QQShareUtil entry of the test. For QQ friends, summary is the download
        // link and cflag is 0.
        String qq = ShadowLog.getLogsForTag("QQShareUtil").get(0).msg;
        assertEquals(CommonURl.apk_down_path, new JSONObject(qq).getString("summary"));
        assertEquals(0, new JSONObject(qq).getInt("cflag"));
        // the share's own thread ends with the answer
        until("the QQ share's thread ends", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays
                .stream(t.getStackTrace()).anyMatch(e -> e.getClassName().startsWith(QQShareUtil.class.getName()))));

        // 微博：打开 SinaWeiboShareActivity，授权、分享，处理微博的回应后关闭
        tap(grid, "新浪微博");
        // The Weibo tap only starts an activity. The test builds it from the host's started intent
        // and waits for authorization before checking the saved token.
        Intent weibo = shadowOf(host).getNextStartedActivity();
        assertEquals(SinaWeiboShareActivity.class.getName(), weibo.getComponent().getClassName());
        ActivityController<SinaWeiboShareActivity> c = Robolectric.buildActivity(SinaWeiboShareActivity.class, weibo).setup();
        waitFor("授权成功.");
        assertTrue(AccessTokenKeeper.readAccessToken(c.get()).isSessionValid());
        // Feeding the activity's own started intent back through newIntent stands in for the
        // reply, so the success toast is already set with no wait.
        c.newIntent(shadowOf(c.get()).getNextStartedActivity());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(c.get().isFinishing());

        // 短信：打开写短信界面，正文是分享的文字
        tap(grid, "短信");
        Intent sms = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // The SMS body is the same download link as the QQ summary.
        assertEquals(CommonURl.apk_down_path, sms.getStringExtra("sms_body"));
    }

    // 各分享类型：能分享的目标不同，QQ 发出的请求不同，微博的图片、音乐、视频要有本地图片
    @Test
    public void shareTypesDiffer() throws Exception {
        // A real PNG is copied from resources so the share has an existing local image. Appending
        // ".gone" later gives a path with no file.
        File image = File.createTempFile("share", ".png");
        Files.copy(Paths.get("src/main/res/drawable/share_qq.png"), image.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The lists are indexed by share_type, and index 0 is never read because the loop starts
        // at 1.
        String[] lists = { null, "[QQ好友, QQ空间, 新浪微博, 短信]", "[QQ好友, QQ空间, 新浪微博, 短信]",
                "[QQ好友, QQ空间, 新浪微博]", "[新浪微博]" };
        for (int type = 1; type <= 4; type++) {
            assertEquals(lists[type], names(showDialog(params(type, image.getPath()))).toString());
        }
        assertEquals("[]", names(showDialog(params(5, image.getPath()))).toString());

        // QQ：图片请求类型 5；图文 1；音乐 2 带音频地址；QQ空间 cflag 为 1
        String qq = qqShared(showDialog(params(1, image.getPath())), "QQ好友");
        assertTrue(qq, qq.contains("\"request_type\":5") && qq.contains(image.getName()) && qq.contains("\"cflag\":0"));
        qq = qqShared(showDialog(params(2, image.getPath())), "QQ空间");
        assertTrue(qq, qq.contains("\"request_type\":1") && qq.contains("一起来管好孩子的手机") && qq.contains("\"cflag\":1"));
        qq = qqShared(showDialog(params(3, image.getPath())), "QQ好友");
        assertTrue(qq, qq.contains("\"request_type\":2") && qq.contains("a.mp3"));

        // 短信：没有彩信编辑界面时告诉用户分享失败
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(showDialog(params(1, image.getPath())), "短信");
        assertEquals("分享失败.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // 微博：有图片时图片、视频都分享成功；图片文件不在时不分享，关闭分享界面
        assertEquals(0, weiboShared(showDialog(params(1, image.getPath()))).getIntExtra("weibo_resp_err_code", -1));
        assertEquals(0, weiboShared(showDialog(params(4, image.getPath()))).getIntExtra("weibo_resp_err_code", -1));
        assertNull(weiboShared(showDialog(params(3, image.getPath() + ".gone"))));
        assertNull(weiboShared(showDialog(params(1, image.getPath() + ".gone"))));
    }
}
