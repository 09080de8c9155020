/*
 * Drives the family-number screen, M_ListNumActivity, under Robolectric: a logged-in parent opens
 * the list, adds numbers by hand, from the SIM and from the contacts, edits and deletes rows, and
 * saves them to the server, whose state saved() reads back. Two ContentProvider subclasses built
 * on Stub answer the SIM and contacts queries with fixed rows. They must be registered before
 * open() so the pickers query them. open() sets the act field, which list(), shown(), pickWay()
 * and addByHand() all read, so it must run first in every screen test. One test skips the screen
 * and races two MyDbAdapter opens on a new database.
 */
package com.vc.managephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vc.managephone.activity.M_ListNumActivity;
import com.vc.managephone.activity.MyDbAdapter;
import com.vc.managephone.activity.SimNumActivity;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NumbersTest extends AppSteps {

	/** The phone's SIM contacts (content://icc/adn), as the host's provider lists them. */
	public static class SimProvider extends Stub {
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Row 2 has a null name, and addsFromTheSimAndTheContacts expects the SIM screen to
			// list only the two named rows.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "name", "number" });
			c.addRow(new Object[] { 1, "舅舅", "13911112222" });
			c.addRow(new Object[] { 2, null, "10086" });
			c.addRow(new Object[] { 3, "姑姑", "13933334444" });
			return c;
		}
	}

	/** The phone's contacts (com.android.contacts): contact 7 with one number. */
	public static class ContactsProvider extends Stub {
		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name" });
				c.addRow(new Object[] { Long.parseLong(uri.getLastPathSegment()), "姥姥" });
				return c;
			}
			// Any other query is treated as the phone lookup. Spaces are removed from the
			// selection, so "contact_id = 7" matches too and yields one number; every other
			// selection gets an empty cursor.
			MatrixCursor c = new MatrixCursor(new String[] { "contact_id", "data1" });
			if (s.replace(" ", "").equals("contact_id=7")) {
				c.addRow(new Object[] { 7, "02187654321" });
			}
			return c;
		}
	}

	/**
	 * Gives the providers inert answers for everything but query; onCreate returns true so the
	 * provider counts as started.
	 */
	public abstract static class Stub extends ContentProvider {
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The list screen reached by open(), shared by the helpers that read rows or press its
	 * buttons.
	 */
	private M_ListNumActivity act;

	/** Parent 1001 logged in with child 2001 taps 亲情号码 on the main screen; waits for the server's list. */
	private void open() {
		click(main("13300000001", "123456", 0), R.id.Button_6);
		act = next(M_ListNumActivity.class);
		// The screen shows a dialog while it fetches the list, so rows are read only once the
		// latest dialog has closed.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private void until(BooleanSupplier done) {
		AppSteps.until("the screen", done);
	}

	private ListView list() {
		return act.findViewById(R.id.listnum);
	}

	/** The names and numbers the screen's list shows, "name phone;..." */
	private String shown() {
		return rows(list(), R.id.Name_tv, R.id.Num_Tv);
	}

	private static String rows(ListView lv, int name, int phone) {
		// A ListView outside a window makes no child views until it is measured and laid out, so
		// without these two calls getChildCount would stay 0 and nothing would be read.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 2000);
		StringBuilder sb = new StringBuilder();
		// Only rows that fit in the 2000 px layout become children. Each one adds "name phone;",
		// for example "爸爸 13300000001;".
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			sb.append(((TextView) row.findViewById(name)).getText()).append(' ')
					.append(((TextView) row.findViewById(phone)).getText()).append(';');
		}
		return sb.toString();
	}

	private String saved() throws Exception {
		// Reads the numbers of the first child of the first parent in the server state. They are
		// formatted exactly as rows() formats them, so the screen and the saved list compare as
		// plain strings.
		JSONArray n = server.state().getJSONArray("parents").getJSONObject(0).getJSONArray("children")
				.getJSONObject(0).getJSONArray("numbers");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n.length(); i++) {
			sb.append(n.getJSONObject(i).getString("name")).append(' ')
					.append(n.getJSONObject(i).getString("phone")).append(';');
		}
		return sb.toString();
	}

	/** 添加 and one of the ways: 0 phone, 1 SIM, 2 by hand. */
	private void pickWay(int way) {
		act.findViewById(R.id.add_imageButton).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The add button opens a list dialog; passing way as both position and id picks way 0, 1
		// or 2.
		d.getListView().performItemClick(null, way, way);
	}

	/** Adds by hand; returns the toast it gives. */
	private String addByHand(String name, String phone) {
		pickWay(2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.Name_eText)).setText(name);
		((EditText) d.findViewById(R.id.Phone_eText)).setText(phone);
		// The toast is posted, so the main looper is idled before reading it. If a call shows no
		// toast, the text returned is from an earlier one.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks a button of the latest yxt_setup_dialog; returns its text. */
	private String answer(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// The text is read after the click, from whichever dialog is latest at that moment.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textcontent)).getText().toString();
	}

	@Test
	public void addsByHandAndSaves() throws Exception {
		open();
		assertEquals("爸爸 13300000001;妈妈 13300000009;奶奶 01062345678;", shown());
		assertEquals("已添加,确认请点击<保存>", addByHand("叔叔", "13812345678"));
		assertEquals("爸爸 13300000001;妈妈 13300000009;奶奶 01062345678;叔叔 13812345678;", shown());
		// This button brings up the save prompt; confirming it sends the list.
		act.findViewById(R.id.list_phonrnum_DelBtn).performClick();
		assertEquals("操作完成,保存亲情号码", answer(R.id.confirmcall));
		// Submitting finishes asynchronously, so the server state is read only after the success
		// toast.
		until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("爸爸 13300000001;妈妈 13300000009;奶奶 01062345678;叔叔 13812345678;", saved());
	}

	/** On a first start the loading thread (its own MyDbAdapter) and the screen open the new database at once: each gets it, tables made once. */
	@Test
	public void firstOpensAtOnceBothGetTheDatabase() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The race depends on timing, so it is repeated 20 times. Deleting the database each round
		// makes both opens find no file and try to create it.
		for (int round = 0; round < 20; round++) {
			app.deleteDatabase(MyDbAdapter.DB_NAME);
			// Both threads wait on this latch so their open() calls start together.
			CountDownLatch go = new CountDownLatch(1);
			SQLiteDatabase[] got = new SQLiteDatabase[2];
			Thread[] opening = new Thread[2];
			for (int i = 0; i < 2; i++) {
				int k = i;
				opening[i] = new Thread(() -> {
					try {
						go.await();
					} catch (InterruptedException e) {
						return;
					}
					// Each thread uses its own MyDbAdapter. If open throws, its slot stays null
					// and the assertion fails for that round.
					got[k] = new MyDbAdapter(app).open();
				});
				opening[i].start();
			}
			go.countDown();
			for (Thread t : opening) {
				// The wait is bounded at 10 s per thread, so a hung open fails the assertion
				// instead of blocking the test.
				t.join(10000);
			}
			assertTrue("round " + round, got[0] != null && got[1] != null);
			// Both handles are closed before the next round deletes the file.
			got[0].close();
			got[1].close();
		}
	}

	@Test
	public void addsFromTheSimAndTheContacts() {
		// The authorities icc and com.android.contacts must be registered before open() so the
		// pickers reach these providers.
		Robolectric.setupContentProvider(SimProvider.class, "icc");
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		open();
		pickWay(1);
		// The shadow records the request for a result instead of launching it, so the SIM screen
		// is built by hand from the same intent.
		ShadowActivity.IntentForResult asked = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(SimNumActivity.class.getName(), asked.intent.getComponent().getClassName());
		SimNumActivity sim = Robolectric.buildActivity(SimNumActivity.class, asked.intent).setup().get();
		ListView simList = sim.findViewById(R.id.listnum);
		assertEquals("舅舅 13911112222;姑姑 13933334444;", rows(simList, R.id.xingming, R.id.haoma));
		// Position 1 is 姑姑, the second listed row. Picking a row finishes the SIM screen with a
		// result.
		simList.performItemClick(null, 1, 1);
		assertTrue(sim.isFinishing());
		// Hands the SIM screen's result code and intent back to the list screen, as the system
		// would.
		shadowOf(act).receiveResult(asked.intent, shadowOf(sim).getResultCode(), shadowOf(sim).getResultIntent());

		pickWay(0);
		asked = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		// Answers the contacts picker with contact 7, which ContactsProvider resolves to 姥姥 and
		// 02187654321.
		shadowOf(act).receiveResult(asked.intent, M_ListNumActivity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		assertEquals("爸爸 13300000001;妈妈 13300000009;奶奶 01062345678;姑姑 13933334444;姥姥 02187654321;", shown());
	}

	@Test
	public void leavingWithUnsavedChangesAsks() throws Exception {
		open();
		// Lays out the rows so getChildAt(0) exists; it is called again after the delete so child
		// 0 becomes 妈妈.
		shown();
		list().getChildAt(0).findViewById(R.id.view_Del_Btn).performClick();
		answer(R.id.confirmcall);
		shown();
		list().getChildAt(0).findViewById(R.id.view_Edit_Btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.Phone_eText)).setText("13300000010");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("妈妈 13300000010;奶奶 01062345678;", shown());
		// With unsaved changes, back asks first. Confirming both saves and finishes the screen.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您尚未保存修改，是否保存？", answer(R.id.confirmcall));
		assertTrue(act.isFinishing());
		until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("妈妈 13300000010;奶奶 01062345678;", saved());
	}

	@Test
	public void refusesWhatTheRulesForbid() throws Exception {
		open();
		// Names with _ or , are refused, and so are phones that are empty, longer than 14 or
		// shorter than 3 digits, or that contain a comma.
		assertEquals("添加失败,名字不能包含特殊字符", addByHand("a_b", "13812345678"));
		assertEquals("添加失败,名字不能包含特殊字符", addByHand("a,b", "13812345678"));
		assertEquals("添加失败,亲情号码不能为空", addByHand("叔叔", ""));
		assertEquals("添加失败,亲情号码位数不能超过14位", addByHand("叔叔", "123456789012345"));
		assertEquals("添加失败,亲情号码位数不能少于3位", addByHand("叔叔", "12"));
		assertEquals("添加失败,亲情号码不能包含特殊字符", addByHand("叔叔", "138,1234"));
		// An empty name is accepted and later shown as 未命名, and exactly 14 digits passes.
		assertEquals("已添加,确认请点击<保存>", addByHand("", "12345678901234"));
		assertEquals("已添加,确认请点击<保存>", addByHand("舅舅", "110"));
		// Three loaded rows plus the two accepted make 5, so a sixth is refused.
		assertEquals("最多只能添加5个亲情号码", addByHand("姑姑", "13912345678"));
		// the SIM's answer goes by the same rules
		pickWay(1);
		// A SIM pick arrives as the extras Name and Num, and it is checked by the same rules as a
		// hand entry.
		Intent bad = new Intent().putExtra("Name", "x_y").putExtra("Num", "13912345678");
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, M_ListNumActivity.RESULT_OK, bad);
		assertEquals("添加失败,名字不能包含特殊字符", ShadowToast.getTextOfLatestToast());
		assertEquals("爸爸 13300000001;妈妈 13300000009;奶奶 01062345678;未命名 12345678901234;舅舅 110;", shown());
		// Nothing was saved, so the server still has only the three original rows.
		assertEquals("爸爸 13300000001;妈妈 13300000009;奶奶 01062345678;", saved());
	}
}
