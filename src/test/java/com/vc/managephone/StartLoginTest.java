/*
 * Covers starting the app, logging in with one or two children, the saved preferences, refused and
 * timed-out logins, the main screen's online state, lock and unlock commands, and exiting. The
 * tests chain shared steps. launch and logIn start the flow, next takes the screen that was
 * started, and pick and toast answer the screens. Server data is changed through parent and child
 * to see how the app reacts.
 */
package com.vc.managephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.vc.managephone.activity.ChooseStudentActivity;
import com.vc.managephone.activity.LoginActivity;
import com.vc.managephone.activity.MainActivity;
import com.vc.managephone.activity.StudentGuidActivity;
import com.vc.managephone.tool.CommonUtil;
import com.vc.managephone.tool.EncryptUtil;
import com.vc.managephone.util.ConstantsUtil;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, log in, the child, the main screen's state, lock and unlock, exit. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest extends AppSteps {

	static String state(MainActivity main) {
		// until polls this label while server-side state changes.
		return ((TextView) main.findViewById(R.id.Now_StateTv)).getText().toString();
	}

	@Test
	public void startWithoutSavedLoginShowsLoginScreen() {
		launch();
		LoginActivity login = next(LoginActivity.class);
		assertTrue(login.findViewById(R.id.LongButton).isShown());
	}

	@Test
	public void loginWithOneChildReachesMainScreen() {
		logIn("13300000002", "654321", true);
		MainActivity main = next(MainActivity.class);
		// A kept login with one child goes straight to the main screen. It saves the parent and
		// child ids, the password hash and Pass_Status "1".
		assertEquals("1002", prefs("parid"));
		assertEquals("2003", prefs("Child_ID"));
		assertEquals(EncryptUtil.pwdHash("654321"), prefs("Pass_Word"));
		assertEquals("1", prefs("Pass_Status"));
		assertTrue(main.findViewById(R.id.Button_1).isShown());
	}

	@Test
	public void loginWithTwoChildrenChoosesOne() {
		logIn("13300000001", "123456", false);
		ChooseStudentActivity choose = next(ChooseStudentActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.liststudent);
		assertEquals(2, list.getAdapter().getCount());
		// The second child has no bound device, so picking it leads to StudentGuidActivity instead
		// of the main screen.
		TextView second = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.Device_Tv);
		assertEquals("未绑定", second.getText().toString());
		pick(choose, 1);
		next(StudentGuidActivity.class);
		assertEquals("2002", prefs("Child_ID"));

		logIn("13300000001", "123456", false);
		pick(next(ChooseStudentActivity.class), 0);
		next(MainActivity.class);
		assertEquals("2001", prefs("Child_ID"));
	}

	@Test
	public void childListBeforeAnyLoginIsEmptyAndAfterItTheSavedOne() {
		// Both an empty list and null give no children before any login. After login, null forces
		// a reread from saved data, which yields child 2003.
		ConstantsUtil.Child_items = new ArrayList<>(); // no login result saved yet
		assertEquals(0, CommonUtil.getChild_list(RuntimeEnvironment.getApplication()).size());
		ConstantsUtil.Child_items = null; // a new process
		assertEquals(0, CommonUtil.getChild_list(RuntimeEnvironment.getApplication()).size());
		logIn("13300000002", "654321", true);
		next(MainActivity.class);
		ConstantsUtil.Child_items = null; // a new process after the login
		assertEquals("2003", CommonUtil.getChild_list(RuntimeEnvironment.getApplication()).get(0).get("stuid"));
	}

	@Test
	public void refusedLoginStaysWithTheServersMessage() {
		LoginActivity login = logIn("13300000001", "wrong", true);
		// A wrong password shows the server's message, starts nothing and saves no Pass_Status. An
		// empty password is refused on the field itself.
		toast("用户名或密码错误");
		assertNull(nextIntent());
		assertNull(prefs("Pass_Status"));
		type(login, R.id.password_editText, "");
		click(login, R.id.LongButton);
		refused(login, R.id.password_editText, "密码不能为空！");
	}

	@Test
	public void rememberedLoginLogsInAtStart() throws Exception {
		logIn("13300000002", "654321", false);
		next(MainActivity.class);
		// The first login was not kept, so launching shows the login screen. Logging in there with
		// auto-login ticked makes the next launch skip straight to the main screen.
		launch();
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.name_editText, "13300000002");
		type(login, R.id.password_editText, "654321");
		click(login, R.id.LongButton); // 自动登录 is ticked at first
		next(MainActivity.class);
		launch();
		next(MainActivity.class);
		// Once the server's password hash changes, the saved login is refused at start and the
		// login screen returns.
		parent("1002").put("password", EncryptUtil.pwdHash("changed"));
		launch();
		toast("用户名或密码错误");
		next(LoginActivity.class);
		// a login that times out (5 s): one toast and one login screen
		server.add("/parent/login", false, form -> {
			// Sleeping 5.5 s passes the 5 s timeout. The test expects exactly one toast, one login
			// screen and no further start.
			Thread.sleep(5500);
			return new JSONObject();
		});
		launch();
		toast("连接超时，请检查您的网络");
		next(LoginActivity.class);
		assertNull(nextIntent());
	}

	@Test
	public void mainScreenShowsTheChildsOnlineState() throws Exception {
		logIn("13300000002", "654321", true);
		MainActivity main = next(MainActivity.class);
		until("locked shown", () -> state(main).equals("在线已锁屏"));
		// isonline "0" shows as offline. The lock test below maps "2" to locked and "1" to
		// unlocked.
		child("1002", 0).put("isonline", "0");
		until("offline shown", () -> state(main).equals("离线"));
	}

	@Test
	public void lockAndUnlockReachTheChild() throws Exception {
		logIn("13300000001", "123456", true);
		pick(next(ChooseStudentActivity.class), 0);
		MainActivity main = next(MainActivity.class);
		until("online shown", () -> state(main).equals("在线未锁屏"));

		sendCommand(main, R.id.Button_1, "远程指令发送成功");
		assertEquals("2", child("1001", 0).getString("isonline"));
		until("locked shown", () -> state(main).equals("在线已锁屏"));

		sendCommand(main, R.id.Button_2, "远程指令发送成功");
		assertEquals("1", child("1001", 0).getString("isonline"));
		until("unlocked shown", () -> state(main).equals("在线未锁屏"));

		// the phone unbound meanwhile: no device takes the command
		child("1001", 0).put("devcode", "");
		sendCommand(main, R.id.Button_1, "远程指令发送失败");
		assertEquals("1", child("1001", 0).getString("isonline"));
	}

	private void sendCommand(MainActivity main, int button, String answer) {
		// The reset makes the latest dialog this command's confirmation. Clearing the toast
		// afterwards stops the next check from matching a stale one.
		ShadowAlertDialog.reset();
		click(main, button);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmcall).performClick();
		toast(answer);
		ShadowToast.reset();
	}

	@Test
	public void exitKeepsTheLoginAndClearingForgetsIt() throws Exception {
		logIn("13300000002", "654321", true);
		MainActivity main = next(MainActivity.class);
		// back: each first press asks again and is forgotten after 2 s
		for (int press = 0; press < 3; press++) {
			ShadowToast.reset();
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			toast("再按一次退出程序");
			Thread.sleep(2200);
		}
		assertFalse(main.isFinishing());
		// Item 0 exits and keeps the login, so a relaunch reaches the main screen. Item 1 exits,
		// sets Pass_Status to "0" and sends the next launch to login.
		chooseAccountAction(main, 0);
		assertTrue(main.isFinishing());
		launch();
		main = next(MainActivity.class);
		chooseAccountAction(main, 1);
		assertTrue(main.isFinishing());
		assertEquals("0", prefs("Pass_Status"));
		launch();
		next(LoginActivity.class);
	}

	private void chooseAccountAction(MainActivity main, int which) {
		ShadowAlertDialog.reset();
		click(main, R.id.Button_10);
		// Button_10 opens a list dialog, and clickOnItem picks an entry by its index.
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choices).clickOnItem(which);
	}
}
