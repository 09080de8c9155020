/*
 * Tests the lock-period screens: M_ListLockTimeActivity with its workday and weekend tabs,
 * AddLockTimeActivity for adding and editing, and the editors AddLockActivity and AddNetActivity.
 * Each editor is built from an Intent, its TimePickers are set through pick, and Finish is
 * pressed. Results are read from three places: the tabs' ListViews, the local tables vclockjz and
 * vcnetjz through MyDbAdapter, and the parent's periods in the server state.
 * ConstantsUtil.Lock_submit and Net_submit are static flags that the tests expect to be false
 * after an unsaved change, and setUp sets them true before every test because static fields
 * outlive a test. Dialogs are answered through confirm, and await polls with real sleeps while
 * network answers arrive.
 */
package com.vc.managephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.vc.managephone.activity.AddLockActivity;
import com.vc.managephone.activity.AddLockTimeActivity;
import com.vc.managephone.activity.AddNetActivity;
import com.vc.managephone.activity.M_ListLockTimeActivity;
import com.vc.managephone.activity.MainActivity;
import com.vc.managephone.activity.MyApp;
import com.vc.managephone.activity.MyDbAdapter;
import com.vc.managephone.util.ConstantsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Lock periods (M_ListLockTimeActivity, its tabs, AddLockTimeActivity) and the period editors AddLockActivity and AddNetActivity. */
@RunWith(RobolectricTestRunner.class)
public class LockTimeTest extends AppSteps {
	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity main;

	@Before
	public void setUp() {
		// Static flags keep their values between tests in one JVM, so each test starts with both
		// marked as submitted.
		ConstantsUtil.Lock_submit = true;
		ConstantsUtil.Net_submit = true;
	}

	@Test
	public void tabsShowServerPeriodsAndAnAddedPeriodReachesTheServer() throws Exception {
		ActivityController<M_ListLockTimeActivity> list = openList();
		M_ListLockTimeActivity a = list.get();
		assertEquals(List.of("08:00-11:40", "13:30-16:30", "21:30-23:59"), normal(a));
		// The school window is stored in MyApp once the list has loaded.
		assertEquals("07:30-17:30", ((MyApp) app).GetLimiTime());
		// fixed (school) rows first, without edit and delete buttons
		assertEquals(View.INVISIBLE, row(a, R.id.normalDayLv, 0).findViewById(R.id.normalTimeDelBtn).getVisibility());
		((TabHost) a.findViewById(R.id.tabhost)).setCurrentTab(1);
		// Changing the tab also moves the pager to page 1.
		assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(List.of("09:00-11:00", "12:00-13:00"), times(a, R.id.weekendLv, R.id.weekendTimeTv));

		a.findViewById(R.id.add_imageButton).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(AddLockTimeActivity.class.getName(), add.getComponent().getClassName());
		// A negative id marks a new period.
		assertTrue(add.getIntExtra("id", 0) < 0);
		// Adds 19:00-20:30 as a workday-only period.
		Activity e = edit(add, 19, 0, 20, 30, true, false);
		assertTrue(e.isFinishing());
		// pause and resume make the list show the new local row, which appears last.
		list.pause().resume();
		idle();
		assertEquals(List.of("08:00-11:40", "13:30-16:30", "21:30-23:59", "19:00-20:30"), normal(a));
		// The addition is only local, so the submitted flag is cleared.
		assertFalse(ConstantsUtil.Lock_submit);

		// Pressing list_locktime_delBtn and confirming sends the periods; the flag turns true
		// again once the server answers.
		a.findViewById(R.id.list_locktime_delBtn).performClick();
		confirm(true);
		await(() -> ConstantsUtil.Lock_submit);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The server keeps only the parent's own periods, with workday ones as daytype "124" and
		// weekend ones as "3"; the fixed school rows 08:00-11:40 and 13:30-16:30 are not sent.
		assertEquals("[{\"time\":\"21:30-23:59\",\"daytype\":\"124\"},{\"time\":\"19:00-20:30\",\"daytype\":\"124\"},"
				+ "{\"time\":\"12:00-13:00\",\"daytype\":\"3\"}]", parentPeriods().toString());
	}

	@Test
	public void newPeriodRefusals() throws Exception {
		M_ListLockTimeActivity a = openList().get();
		a.findViewById(R.id.add_imageButton).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		// Each case builds a fresh editor from the same new-period intent. Worked examples:
		// 17:00-18:00 overlaps the school window 07:30-17:30 between 17:00 and 17:30; 6:00-19:00
		// contains that whole window; weekend 10:00-10:30 falls inside 09:00-11:00; and
		// 12:30-13:30 overlaps 12:00-13:00.
		String[][] cases = { // start, stop, workday, weekend, the code's message
				{ "21:0", "22:0", "1", "0", "与当前已有平时时间段冲突，请重新设置" },
				{ "21:0", "22:0", "1", "1", "与当前已有平时时间段冲突，请重新设置" },
				{ "17:0", "18:0", "1", "0", "家长设置平时时间段与学校在校管理时间冲突，请重新设置" },
				{ "6:0", "19:0", "1", "0", "家长设置平时时间段与学校在校管理时间冲突，请重新设置" },
				{ "10:0", "10:30", "0", "1", "与当前已有周末时间段冲突，请重新设置" },
				{ "12:30", "13:30", "0", "1", "与当前已有周末时间段冲突，请重新设置" },
				{ "20:0", "20:0", "1", "0", "开始时间与结束时间不能相同，请重新设置" },
				{ "20:0", "21:0", "0", "0", "请选择\"周一到周五\"或\"周末\"后保存" } };
		for (String[] c : cases) {
			// "21:0" splits into hour 21 and minute 0.
			String[] s = c[0].split(":"), t = c[1].split(":");
			Activity e = edit(add, Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(t[0]),
					Integer.parseInt(t[1]), c[2].equals("1"), c[3].equals("1"));
			assertEquals(c[0] + "-" + c[1], c[4], ShadowToast.getTextOfLatestToast());
			assertFalse(e.isFinishing());
		}
		// None of the refused cases wrote to the local table or cleared the submitted flag.
		assertEquals(List.of("21:30-23:59"), db("vclockjz", 124));
		assertEquals(List.of("12:00-13:00"), db("vclockjz", 3));
		assertTrue(ConstantsUtil.Lock_submit);
		// a weekend period in the school window is allowed; one over midnight is kept as two
		edit(add, 14, 0, 15, 0, false, true);
		// 23:00-06:00 is stored as two weekend rows split at midnight, 23:00-23:59 and
		// 00:00-06:00.
		edit(add, 23, 0, 6, 0, false, true);
		assertEquals(List.of("12:00-13:00", "14:00-15:00", "23:00-23:59", "00:00-06:00"), db("vclockjz", 3));
	}

	@Test
	public void editingFromTheTabsAndMidnightSplit() throws Exception {
		ActivityController<M_ListLockTimeActivity> list = openList();
		M_ListLockTimeActivity a = list.get();
		// Workday row 2 is 21:30-23:59; its edit intent carries the times and type 124, so edit
		// leaves the checkboxes alone.
		row(a, R.id.normalDayLv, 2).findViewById(R.id.normalTimeEditBtn).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("21:30", i.getStringExtra("starttime"));
		assertEquals("23:59", i.getStringExtra("stoptime"));
		assertEquals(124, i.getIntExtra("type", 0));
		// 22:00-06:30 replaces it and is split at midnight into two rows.
		assertTrue(edit(i, 22, 0, 6, 30, false, false).isFinishing());
		row(a, R.id.weekendLv, 1).findViewById(R.id.weekendTimeEditBtn).performClick();
		// Weekend row 1, 12:00-13:00, becomes 12:00-14:00.
		assertTrue(edit(shadowOf(a).getNextStartedActivity(), 12, 0, 14, 0, false, false).isFinishing());
		list.pause().resume();
		idle();
		assertEquals(List.of("08:00-11:40", "13:30-16:30", "22:00-23:59", "00:00-06:30"), normal(a));
		assertEquals(List.of("09:00-11:00", "12:00-14:00"), times(a, R.id.weekendLv, R.id.weekendTimeTv));
		// the edited period is not compared with itself
		row(a, R.id.weekendLv, 1).findViewById(R.id.weekendTimeEditBtn).performClick();
		// 11:30-14:00 overlaps 12:00-14:00, the row being edited, and is still accepted; the local
		// weekend table then holds only the new value, so the row was replaced and not added.
		assertTrue(edit(shadowOf(a).getNextStartedActivity(), 11, 30, 14, 0, false, false).isFinishing());
		assertEquals(List.of("11:30-14:00"), db("vclockjz", 3));
	}

	@Test
	public void periodEndingAtMidnight() throws Exception {
		M_ListLockTimeActivity a = openList().get();
		a.findViewById(R.id.add_imageButton).performClick();
		// An end of 00:00 is stored as 23:59 and creates no row after midnight.
		assertTrue(edit(shadowOf(a).getNextStartedActivity(), 20, 0, 0, 0, false, true).isFinishing());
		assertEquals(List.of("12:00-13:00", "20:00-23:59"), db("vclockjz", 3));
		// an edited workday period that now ends at midnight
		row(a, R.id.normalDayLv, 2).findViewById(R.id.normalTimeEditBtn).performClick();
		// The edited 21:30-23:59 becomes 21:00-23:59 and replaces the old row.
		assertTrue(edit(shadowOf(a).getNextStartedActivity(), 21, 0, 0, 0, false, false).isFinishing());
		assertEquals(List.of("21:00-23:59"), db("vclockjz", 124));
	}

	@Test
	public void deleteThenLeaveSavesOrDiscards() throws Exception {
		M_ListLockTimeActivity a = openList().get();
		row(a, R.id.normalDayLv, 2).findViewById(R.id.normalTimeDelBtn).performClick();
		confirm(true);
		// A confirmed delete removes the row from the list at once, before anything is saved.
		assertEquals(List.of("08:00-11:40", "13:30-16:30"), normal(a));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您尚未保存修改，是否保存？", text(R.id.textcontent));
		confirm(true);
		assertTrue(a.isFinishing());
		// Of the parent's two server periods, only the weekend 12:00-13:00 is left after the save.
		await(() -> parentPeriods().length() == 1);
		// a later opening shows what was saved; leaving after an unsaved delete without saving keeps the server's
		M_ListLockTimeActivity b = openList().get();
		assertEquals(List.of("08:00-11:40", "13:30-16:30"), normal(b));
		row(b, R.id.weekendLv, 1).findViewById(R.id.weekendTimeDelBtn).performClick();
		confirm(true);
		// Back through the button and then cancel discards the delete, so the flag stays true and
		// the server list does not change.
		b.findViewById(R.id.back_imageButton).performClick();
		confirm(false);
		assertTrue(b.isFinishing());
		assertTrue(ConstantsUtil.Lock_submit);
		assertEquals("[{\"time\":\"12:00-13:00\",\"daytype\":\"3\"}]", parentPeriods().toString());
	}

	@Test
	public void leavingTheListUnregistersTheTabsReceivers() throws Exception {
		ActivityController<M_ListLockTimeActivity> list = openList();
		// The tabs have two receivers registered while the list is open, and destroying the list
		// must unregister both.
		assertEquals(2, tabReceivers());
		list.pause().stop().destroy();
		assertEquals(0, tabReceivers());
	}

	@Test
	public void olderEditorsAddAndEdit() throws Exception {
		openList();
		// The "18:0"/"19:0" extras are only the editor's starting values; the picked 18:00-19:30
		// is stored with zero-padded minutes.
		assertTrue(older(AddLockActivity.class, -1, "18:0", "19:0", 18, 0, 19, 30).isFinishing());
		assertFalse(ConstantsUtil.Lock_submit);
		// The id of the new row lets the next call edit that same row.
		int id = idOf("vclockjz", "18:00-19:30");
		assertTrue(older(AddLockActivity.class, id, "18:0", "19:30", 18, 0, 20, 0).isFinishing());
		// The id is unchanged, so editing updated the row in place.
		assertEquals(id, idOf("vclockjz", "18:00-20:00"));
		assertTrue(older(AddNetActivity.class, -1, "18:0", "19:0", 18, 0, 19, 0).isFinishing());
		// Adding a network period clears Net_submit the same way a lock period clears Lock_submit.
		assertFalse(ConstantsUtil.Net_submit);
		id = idOf("vcnetjz", "18:00-19:00");
		assertTrue(older(AddNetActivity.class, id, "18:0", "19:0", 19, 0, 20, 0).isFinishing());
		assertEquals(id, idOf("vcnetjz", "19:00-20:00"));
	}

	@Test
	public void olderEditorsRules() throws Exception {
		openList(); // school window 07:30-17:30, vclockjz 21:30-23:59 and 12:00-13:00
		// 23:00-01:00 overlaps 21:30-23:59 in its part before midnight, and 7:00-18:00 runs past
		// the school window at both ends.
		Object[][] cases = { { AddLockActivity.class, 21, 0, 22, 0, "锁屏时间设置有重叠" },
				{ AddLockActivity.class, 12, 30, 12, 45, "锁屏时间设置有重叠" },
				{ AddLockActivity.class, 23, 0, 1, 0, "锁屏时间设置有重叠" },
				{ AddLockActivity.class, 7, 0, 18, 0, "家长设置时间越界" },
				{ AddLockActivity.class, 20, 0, 20, 0, "时间一致,请重新设置" },
				{ AddNetActivity.class, 6, 0, 18, 0, "家长设置时间越界" },
				{ AddNetActivity.class, 5, 0, 5, 0, "时间一致,请重新设置" } };
		for (Object[] c : cases) {
			Activity e = older((Class<? extends Activity>) c[0], -1, "0:0", "0:0", (int) c[1], (int) c[2], (int) c[3],
					(int) c[4]);
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
			assertFalse(e.isFinishing());
		}
		// The refused cases left the two existing lock rows as they were.
		assertEquals(2, rows("vclockjz").size());
		// over midnight: two rows
		assertTrue(older(AddNetActivity.class, -1, "0:0", "0:0", 22, 0, 6, 0).isFinishing());
		assertEquals(List.of("22:00-23:59", "00:00-06:00"), rows("vcnetjz"));
		// 23:00-01:00 overlaps the 22:00-23:59 network row just added, so the editor stays open.
		assertFalse(older(AddNetActivity.class, -1, "0:0", "0:0", 23, 0, 1, 0).isFinishing());
		assertEquals("锁屏时间设置有重叠", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers ----

	/** Parent 1001 logged in with child 2001 taps 锁屏时段 on the main screen; waits for the stand-in's periods. */
	private ActivityController<M_ListLockTimeActivity> openList() {
		if (main == null) {
			main = main("13300000001", "123456", 0);
		}
		click(main, R.id.Button_5);
		ActivityController<M_ListLockTimeActivity> c = controller(next(M_ListLockTimeActivity.class));
		// Waits until the list view exists, the school window is stored in MyApp and at least one
		// workday row is laid out; normal also idles the looper on each check.
		await(() -> c.get().findViewById(R.id.normalDayLv) != null && ((MyApp) app).GetLimiTime().length() > 0
				&& normal(c.get()).size() > 0);
		return c;
	}

	/**
	 * The checkboxes are set only when the intent has no type, meaning a new period; edit intents
	 * carry type 124 or 3, and the editor takes the day choice from that.
	 */
	private Activity edit(Intent i, int h1, int m1, int h2, int m2, boolean workday, boolean weekend) {
		Activity e = Robolectric.buildActivity(AddLockTimeActivity.class, i).setup().get();
		pick(e, h1, m1, h2, m2);
		if (i.getIntExtra("type", 0) == 0) {
			((CheckBox) e.findViewById(R.id.normalDayCb)).setChecked(workday);
			((CheckBox) e.findViewById(R.id.weekendCb)).setChecked(weekend);
		}
		e.findViewById(R.id.Finish_Btn).performClick();
		return e;
	}

	/**
	 * The start and stop extras are strings such as "18:0", and id -1 means a new period.
	 */
	private Activity older(Class<? extends Activity> cls, int id, String start, String stop, int h1, int m1, int h2, int m2) {
		Intent i = new Intent(app, cls).putExtra("id", id).putExtra("starttime", start).putExtra("stoptime", stop);
		Activity e = Robolectric.buildActivity(cls, i).setup().get();
		pick(e, h1, m1, h2, m2);
		e.findViewById(R.id.Finish_Btn).performClick();
		return e;
	}

	private static void pick(Activity e, int h1, int m1, int h2, int m2) {
		TimePicker start = (TimePicker) e.findViewById(R.id.StarttimePicker1);
		TimePicker stop = (TimePicker) e.findViewById(R.id.StoptimePicker2);
		start.setHour(h1);
		start.setMinute(m1);
		stop.setHour(h2);
		stop.setMinute(m2);
	}

	/** The tabs' receivers of the list's loaded-data broadcast that are registered now. */
	private int tabReceivers() {
		int n = 0;
		// Counts registered receivers whose class name contains ".fragment.", so any receiver from
		// such a package is counted.
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver().getClass().getName().contains(".fragment.")) {
				n++;
			}
		}
		return n;
	}

	private void confirm(boolean ok) {
		// Idling first makes sure the dialog is showing, and idling after the click lets its
		// effects run.
		idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The buttons are looked up through the dialog's window by the app's own ids.
		d.getWindow().findViewById(ok ? R.id.confirmcall : R.id.cancellcall).performClick();
		idle();
	}

	private static String text(int id) {
		// Reads a text view of the latest dialog, such as its prompt in textcontent.
		return ((TextView) ShadowAlertDialog.getLatestDialog().getWindow().findViewById(id)).getText().toString();
	}

	private static View row(Activity a, int listId, int n) {
		ListView lv = (ListView) a.findViewById(listId);
		// This is the laid-out child at index n, or null beyond the last visible row.
		return lv.getChildAt(n);
	}

	private static List<String> normal(Activity a) {
		return times(a, R.id.normalDayLv, R.id.normalTimeTv);
	}

	private static List<String> times(Activity a, int listId, int textId) {
		// Idling lets the adapter lay out its rows; only laid-out children are read, so rows off
		// screen are left out.
		idle();
		ListView lv = (ListView) a.findViewById(listId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			out.add(((TextView) lv.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return out;
	}

	private List<String> db(String table, int type) {
		List<String> out = new ArrayList<String>();
		// Only rows of the given type are returned, each as its "locktime" text.
		for (Map<String, Object> m : new MyDbAdapter(app).getTypeLockList(table, type)) {
			out.add((String) m.get("locktime"));
		}
		return out;
	}

	private List<String> rows(String table) {
		List<String> out = new ArrayList<String>();
		// Ordering by _id gives insertion order, and column 1 is the time text.
		android.database.Cursor c = new MyDbAdapter(app).open().query(table, null, null, null, null, null, "_id");
		while (c.moveToNext()) {
			out.add(c.getString(1));
		}
		c.close();
		return out;
	}

	/**
	 * Returns the id of the last row with that time, or -1 when no row matches.
	 */
	private int idOf(String table, String time) {
		android.database.Cursor c = new MyDbAdapter(app).open().query(table, null, null, null, null, null, "_id");
		int id = -1;
		while (c.moveToNext()) {
			if (time.equals(c.getString(1))) {
				id = c.getInt(0);
			}
		}
		c.close();
		return id;
	}

	private JSONArray parentPeriods() throws Exception {
		// Holds the server object's lock while reading, and rebuilding the array from its string
		// gives a copy that later server changes do not affect.
		synchronized (server) {
			return new JSONArray(server.state().getJSONArray("parents").getJSONObject(0).getJSONArray("children")
					.getJSONObject(0).getJSONObject("lock").getJSONArray("parent").toString());
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			// An exception from the condition, such as a JSON field not yet present, counts as not
			// done; the 10-second limit still applies.
			try {
				if (done.call()) {
					return;
				}
			} catch (Exception e) {
				// not there yet
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
