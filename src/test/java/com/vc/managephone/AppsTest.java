/*
 * Drives the app-management screens end to end under Robolectric, with native graphics so that
 * icon bitmaps can be sampled pixel by pixel. Each test opens the list from the main screen
 * through openApps and toggles rows with their edit and delete buttons. It then checks two things:
 * the buttons each row shows, and the Disabled flags in the test server's state, which it reaches
 * through standInApp. Saving goes through the confirm dialog that askedDialog returns, and the
 * success toast is the sign that the server answered. JUnit makes a new instance for each test, so
 * the cached main screen lasts for one test only.
 */
package com.vc.managephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.vc.managephone.activity.AppHisActivity;
import com.vc.managephone.activity.AppHisdetailsActivity;
import com.vc.managephone.activity.M_ListAppActivityNew;
import com.vc.managephone.activity.MainActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The child's apps (M_ListAppActivityNew), AppHisActivity and AppHisdetailsActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppsTest extends AppSteps {
    /**
     * Robolectric's application, used as the context for intents built directly in a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set on the first openApps call, so a second opening in the same test taps the main screen's
     * button again without logging in a second time.
     */
    private MainActivity main;

    /** Parent 1001 logged in with child 2001 taps 应用管理 on the main screen; waits for the list. */
    private M_ListAppActivityNew openApps() {
        if (main == null) {
            main = main("13300000001", "123456", 0);
        }
        click(main, R.id.Button_9);
        M_ListAppActivityNew a = next(M_ListAppActivityNew.class);
        ListView lv = a.findViewById(R.id.listapp);
        // Having an adapter is not enough, because every check reads rows through getChildAt, so
        // the wait also needs the ListView to have laid out children.
        until("app list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0 && lv.getChildCount() > 0);
        return a;
    }

    private static View row(Activity a, int id, int i) {
        // This is the visible child at index i, which matches adapter position i only while the
        // list is scrolled to the top; it is null when fewer rows are laid out.
        return ((ListView) a.findViewById(id)).getChildAt(i);
    }

    /**
     * True only for a BitmapDrawable whose width equals size and whose centre pixel lies within 8
     * of rgb in each channel, so a vector placeholder or a wrong-size image fails. Example:
     * 0x466ec8 splits into red 70, green 110 and blue 200; a pixel of 75,110,195 passes, and one
     * with red 80 does not.
     */
    private static boolean showsBitmap(ImageView iv, int size, int rgb) {
        Drawable d = iv.getDrawable();
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int p = b.getPixel(size / 2, size / 2);
        return b.getWidth() == size && Math.abs(((p >> 16) & 255) - (rgb >> 16)) < 9
                && Math.abs(((p >> 8) & 255) - ((rgb >> 8) & 255)) < 9 && Math.abs((p & 255) - (rgb & 255)) < 9;
    }

    /**
     * Finds an app of the first parent's given child by package name in the live server state, so
     * assertions see what a save actually changed; if no app matches, the test fails instead of
     * getting null.
     */
    private JSONObject standInApp(int child, String pkg) throws Exception {
        JSONArray apps = server.state().getJSONArray("parents").getJSONObject(0).getJSONArray("children")
                .getJSONObject(child).getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("PackageName").equals(pkg)) {
                return apps.getJSONObject(i);
            }
        }
        throw new AssertionError(pkg);
    }

    private static Dialog askedDialog(String text) {
        // The dialog must be showing and must carry exactly this prompt before it is handed back
        // so a button on it can be clicked.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        assertEquals(text, ((TextView) d.findViewById(R.id.textcontent)).getText().toString());
        return d;
    }

    /**
     * Twelve copies of the fifth app under new package names make the list longer than the screen,
     * so it has to scroll and reuse row views.
     */
    @Test
    public void appListWithIconsDisableAndSave() throws Exception {
        // more apps than the screen holds, the added ones without icons
        JSONArray apps = child("1001", 0).getJSONArray("apps");
        for (int i = 0; i < 12; i++) {
            // Going through toString and back makes each copy a separate JSONObject, so changing
            // its PackageName leaves the original alone.
            apps.put(new JSONObject(apps.getJSONObject(4).toString()).put("PackageName", "com.example.learn" + i));
        }
        M_ListAppActivityNew a = openApps();
        // 17 is the 5 apps read from the server's list plus the 12 added.
        assertEquals(17, ((ListView) a.findViewById(R.id.listapp)).getAdapter().getCount());
        View calc = row(a, R.id.listapp, 0);
        assertEquals("计算器", ((TextView) calc.findViewById(R.id.appname)).getText().toString());
        ImageView icon = calc.findViewById(R.id.TuBiao);
        // The icon arrives after the row is bound, so the test polls until a 48-pixel bitmap of
        // the expected colour is shown.
        until("calculator icon from the stand-in", () -> showsBitmap(icon, 48, 0x466ec8));
        // 消消乐 游戏 (its name sent URL-encoded) is disabled: its 启用 button shows
        assertEquals("消消乐 游戏", ((TextView) row(a, R.id.listapp, 2).findViewById(R.id.appname)).getText().toString());
        assertEquals(View.VISIBLE, row(a, R.id.listapp, 2).findViewById(R.id.view_Del_Btn).getVisibility());

        // Edit on 计算器 changes only the local state; idling lets the adapter rebind, and row 0 then
        // shows its delete button.
        calc.findViewById(R.id.view_Edit_Btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(a, R.id.listapp, 0).findViewById(R.id.view_Del_Btn).getVisibility());
        // leaving with the change unsaved asks; 确定 saves it
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With a change still unsaved, back must not finish the activity; the unsaved-change
        // prompt takes its place.
        assertFalse(a.isFinishing());
        askedDialog("您尚未保存修改，是否保存？").findViewById(R.id.confirmcall).performClick();
        until("saved", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", standInApp(0, "com.android.calculator2").getString("Disabled"));
        // The browser stays "0", which shows the save changed only the row that was toggled.
        assertEquals("0", standInApp(0, "com.android.browser").getString("Disabled"));
        // Once the change is saved, back finishes at once because nothing is pending.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());

        // A fresh opening loads from the server again, so the disabled state seen here comes from
        // the saved data.
        ListView list = openApps().findViewById(R.id.listapp);
        View again = list.getChildAt(0);
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_Del_Btn).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.view_Edit_Btn).getVisibility());
        // scrolled to the end, the reused rows of apps without icons show the layout's placeholder
        while (list.getLastVisiblePosition() < 16) {
            list.scrollListBy(list.getHeight() / 3);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Every row on screen, reused ones included, must show the vector placeholder; a bitmap
        // left over on a reused row fails, and the message gives the adapter position and the
        // drawable.
        for (int i = 0; i < list.getChildCount(); i++) {
            Drawable shown = ((ImageView) list.getChildAt(i).findViewById(R.id.TuBiao)).getDrawable();
            assertTrue(list.getFirstVisiblePosition() + i + " " + shown, shown instanceof VectorDrawable);
        }
    }

    @Test
    public void saveButtonAndLeavingWithoutSaving() throws Exception {
        M_ListAppActivityNew a = openApps();
        // nothing changed: 保存 sends nothing and says done
        a.findViewById(R.id.list_app_saveBtn).performClick();
        askedDialog("保存应用管理操作").findViewById(R.id.confirmcall).performClick();
        // The toast is read without polling, so with no changes it must appear as soon as the user
        // confirms.
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // 消消乐 游戏 enabled and saved with the 保存 button
        row(a, R.id.listapp, 2).findViewById(R.id.view_Del_Btn).performClick();
        a.findViewById(R.id.list_app_saveBtn).performClick();
        askedDialog("保存应用管理操作").findViewById(R.id.confirmcall).performClick();
        // Polls the server state; the supplier cannot throw checked exceptions, so JSON errors
        // become assertion failures.
        until("enabled at the stand-in", () -> {
            try {
                return "0".equals(standInApp(0, "com.example.game.match").getString("Disabled"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // 浏览器 disabled, then leaving: 取消 leaves without saving
        shadowOf(Looper.getMainLooper()).idle();
        row(a, R.id.listapp, 1).findViewById(R.id.view_Edit_Btn).performClick();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        askedDialog("您尚未保存修改，是否保存？").findViewById(R.id.cancellcall).performClick();
        assertTrue(a.isFinishing());
        // A fixed wait gives any request that was sent time to reach the server before its state
        // is read.
        Thread.sleep(300);
        assertEquals("0", standInApp(0, "com.android.browser").getString("Disabled"));
        // An app that was never touched keeps its disabled value.
        assertEquals("1", standInApp(0, "com.example.video").getString("Disabled"));
    }

    @Test
    public void unsavedChangeKeptWhenTheScreenComesBack() throws Exception {
        M_ListAppActivityNew a = openApps();
        // 计算器 disabled, then the user switches to another app and back before saving
        row(a, R.id.listapp, 0).findViewById(R.id.view_Edit_Btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the activity through a full stop and restart, as when the user switches away and
        // back; the pending change must still be shown afterwards and not be replaced by a reload.
        controller(a).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(a, R.id.listapp, 0).findViewById(R.id.view_Del_Btn).getVisibility());
        // still unsaved: leaving asks, 确定 saves it
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        askedDialog("您尚未保存修改，是否保存？").findViewById(R.id.confirmcall).performClick();
        until("saved", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", standInApp(0, "com.android.calculator2").getString("Disabled"));
    }

    @Test
    public void savedChangeShownWhenTheScreenComesBack() throws Exception {
        M_ListAppActivityNew a = openApps();
        // 消消乐 游戏 enabled and saved, then the user switches to another app and back
        row(a, R.id.listapp, 2).findViewById(R.id.view_Del_Btn).performClick();
        a.findViewById(R.id.list_app_saveBtn).performClick();
        askedDialog("保存应用管理操作").findViewById(R.id.confirmcall).performClick();
        until("saved", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", standInApp(0, "com.example.game.match").getString("Disabled"));
        controller(a).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After a saved enable, the restarted screen shows the row as enabled: its edit button is
        // visible and its delete button is gone.
        assertEquals(View.VISIBLE, row(a, R.id.listapp, 2).findViewById(R.id.view_Edit_Btn).getVisibility());
        assertEquals(View.GONE, row(a, R.id.listapp, 2).findViewById(R.id.view_Del_Btn).getVisibility());
    }

    @Test
    public void appHistoryOpensDetails() throws Exception {
        main("13300000001", "123456", 0);
        // The history screen is built directly after login rather than reached through a
        // main-screen button.
        AppHisActivity his = Robolectric.buildActivity(AppHisActivity.class, new Intent(app, AppHisActivity.class))
                .setup().get();
        ListView lv = his.findViewById(R.id.listapp);
        // Exactly five rows are expected; each row is a plain TextView.
        until("app history list", () -> lv.getAdapter() != null && lv.getChildCount() == 5);
        assertEquals("浏览器", ((TextView) lv.getChildAt(1)).getText().toString());
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        // Robolectric records the started intent instead of launching it, so its extras can be
        // checked.
        Intent next = shadowOf(his).getNextStartedActivity();
        assertEquals(AppHisdetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("浏览器", next.getStringExtra("dt"));
        // The tapped name travels as "dt" and the flag as 1.
        assertEquals(1, next.getIntExtra("flag", -1));

        // The details screen is built from the captured intent, so it receives the same extras.
        AppHisdetailsActivity d = Robolectric.buildActivity(AppHisdetailsActivity.class, next).setup().get();
        until("details rows", () -> row(d, R.id.list_apphisdetails, 1) != null);
        View first = row(d, R.id.list_apphisdetails, 0);
        assertEquals("王小明", ((TextView) first.findViewById(R.id.appname_Tv)).getText().toString());
        assertEquals("11000000", ((TextView) first.findViewById(R.id.time_Tv)).getText().toString());
        ImageView photo = first.findViewById(R.id.Icon_Iv);
        // The child's photo loads after the row is bound; it must become a 64-pixel bitmap of the
        // expected colour.
        until("child's photo from the stand-in", () -> showsBitmap(photo, 64, 0x965ab4));
    }
}
