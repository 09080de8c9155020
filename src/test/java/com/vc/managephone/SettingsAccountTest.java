/*
 * Walks the settings screen and the account tasks: password reset and change, changing the child's
 * and the parent's number, account info and the student-list refresh. code() presses a send
 * button, waits until server.lastCode for that phone differs from its value before the press, then
 * types it into valcode. codeCountsDown adds a check on the countdown label. A task that ends by
 * sending the user to the login screen is finished by logsInWith, which checks that auto-login is
 * off, logs in with the new details and reaches MainActivity.
 */
package com.vc.managephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.vc.managephone.activity.*;
import com.vc.managephone.tool.EncryptUtil;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen and the account jobs, each reached as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountTest extends AppSteps {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Asks for the code by SMS and types the new one the stand-in got for phone. */
	void code(Activity a, int button, String phone) {
		// Comparing with the earlier value means an old code is never taken for the new one.
		// Objects.equals also covers the null returned before any code.
		String before = server.lastCode(phone);
		click(a, button);
		until("a new code for " + phone, () -> !java.util.Objects.equals(before, server.lastCode(phone)));
		type(a, R.id.valcode, server.lastCode(phone));
	}

	/** Asks for a new code and checks that 2.5 s later its countdown has gone down one second a second. */
	void codeCountsDown(Activity a, String phone) throws InterruptedException {
		code(a, R.id.sendmessageagain, phone);
		// Waits 2.5 s of real time, then lets the posted countdown updates run.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		String left = text(a, R.id.sendmessageagain);
		// The first two characters are read as seconds left, so the label must start with two
		// digits or parseInt throws.
		assertTrue(left, Integer.parseInt(left.substring(0, 2)) >= 56);
	}

	void logsInWith(String phone, String password) {
		LoginActivity login = next(LoginActivity.class);
		// Each task that ends here must have left auto-login off.
		assertEquals("0", prefs("Pass_Status"));
		type(login, R.id.name_editText, phone);
		type(login, R.id.password_editText, password);
		click(login, R.id.LongButton);
		next(MainActivity.class);
	}

	@Test
	public void settingsScreenSwitchMarkAndRows() {
		SettingActivityYXT s = settings();
		CheckBox auto = (CheckBox) s.findViewById(R.id.kaiguan_switch);
		// The switch starts checked; clicking it turns it off and writes Pass_Status 0.
		assertEquals(true, auto.isChecked());
		auto.performClick();
		assertEquals("0", prefs("Pass_Status"));
		until("the new-version mark", () -> s.findViewById(R.id.New_ImG).getVisibility() == View.VISIBLE);
		// Each settings row with the activity its click must start. nextIntent reads the started
		// intent without opening it, so the settings screen stays in front for the next click.
		Object[][] rows = { { R.id.RelativeL_state, AccountActivity.class },
				{ R.id.RelativeL_changestu, ChooseStudentActivity.class },
				{ R.id.RelativeL_jiechuphone, UnbindActivity.class },
				{ R.id.RelativeL_changephone, ChangeStuPhoneNumberActivity.class },
				{ R.id.RelativeL_change_par_num, ChangeParentNumActivity.class },
				{ R.id.RelativeL_reset_passwor, ChangepwdActivity.class },
				{ R.id.check_RelativeLayout, UpDataActivity.class },
				{ R.id.aboutUs_RelativeLayout, GuideViewActivity.class } };
		for (Object[] row : rows) {
			click(s, (Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), nextIntent().getComponent().getClassName());
		}
	}

	@Test
	public void accountInfo() {
		MainActivity main = main("13300000002", "654321", -1);
		// Waits for the state to load on the main screen, so the account screen shows the same
		// text.
		until("the state", () -> "在线已锁屏".equals(text(main, R.id.Now_StateTv)));
		click(main, R.id.Button_0);
		click(next(SettingActivityYXT.class), R.id.RelativeL_state);
		AccountActivity a = next(AccountActivity.class);
		assertEquals("13300000002", text(a, R.id.name_tv));
		assertEquals("13300001003", text(a, R.id.phone_tv));
		assertEquals("860000000000003", text(a, R.id.devices_tv));
		assertEquals("在线已锁屏", text(a, R.id.staic_tv));
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		launch();
		LoginActivity login = next(LoginActivity.class);
		click(login, R.id.findtextid);
		ForgetpwdActivity f = next(ForgetpwdActivity.class);
		type(f, R.id.parentphone, "13300000002");
		code(f, R.id.sendmessageagain, "13300000002");
		// a second visit counts down by itself: the first screen's countdown stopped with it
		f.onBackPressed();
		// The first screen is destroyed before the second visit, whose countdown must then run at
		// its normal pace.
		controller(f).pause().stop().destroy();
		click(login, R.id.findtextid);
		f = next(ForgetpwdActivity.class);
		type(f, R.id.parentphone, "13300000002");
		codeCountsDown(f, "13300000002");
		click(f, R.id.confirm_btn);
		ChangepwdActivity c = next(ChangepwdActivity.class);
		// When reached from the forgotten-password screen, the change screen hides its code field.
		assertEquals(View.GONE, c.findViewById(R.id.valcode_layout).getVisibility());
		type(c, R.id.newpwd, "abc123");
		type(c, R.id.newpwd2, "abc123");
		click(c, R.id.confirm_btn);
		toast("家长密码修改成功，请重新登录！");
		assertEquals(EncryptUtil.pwdHash("abc123"), parent("1002").getString("password"));
		logsInWith("13300000002", "abc123");
	}

	@Test
	public void changeThePassword() throws Exception {
		SettingActivityYXT s = settings();
		click(s, R.id.RelativeL_reset_passwor);
		ChangepwdActivity c = next(ChangepwdActivity.class);
		code(c, R.id.sendmessageagain, "13300000002");
		// a second visit counts down by itself
		c.onBackPressed();
		controller(c).pause().stop().destroy();
		click(s, R.id.RelativeL_reset_passwor);
		c = next(ChangepwdActivity.class);
		codeCountsDown(c, "13300000002");
		type(c, R.id.newpwd, "xyz789");
		type(c, R.id.newpwd2, "xyz789");
		click(c, R.id.confirm_btn);
		logsInWith("13300000002", "xyz789");
	}

	@Test
	public void changeTheChildsNumber() throws Exception {
		// A ready SIM is needed; with it absent, the screen refuses with a SIM toast, as refusals
		// shows.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		click(settings(), R.id.RelativeL_changephone);
		ChangeStuPhoneNumberActivity c = next(ChangeStuPhoneNumberActivity.class);
		type(c, R.id.bingdingphone, "13312345678");
		code(c, R.id.sendmessageagain, "13312345678");
		// the code holds for the number it was sent to only
		type(c, R.id.bingdingphone, "13312349999");
		click(c, R.id.confirm_btn);
		refused(c, R.id.valcode, "验证码不正确！");
		type(c, R.id.bingdingphone, "13312345678");
		click(c, R.id.confirm_btn);
		toast("亲~您的孩子账号修改成功,请重新登录！");
		assertEquals("13312345678", child("1002", 0).getString("phone"));
		logsInWith("13300000002", "654321");
		// After logging in again, the app's child list carries the new number.
		assertEquals("13312345678", com.vc.managephone.util.ConstantsUtil.Child_items.get(0).get("phone"));
	}

	@Test
	public void changeTheParentsNumber() throws Exception {
		click(settings(), R.id.RelativeL_change_par_num);
		ChangeParentNumActivity p = next(ChangeParentNumActivity.class);
		type(p, R.id.curPwdEt, "654321");
		// The current password is checked first; only then does the confirmation screen open.
		click(p, R.id.confirm_layout);
		ConfirmChangeParentNumActivity c = next(ConfirmChangeParentNumActivity.class);
		type(c, R.id.newParPhone, "13900000009");
		code(c, R.id.sendSmsCodeBtn, "13900000009");
		click(c, R.id.confirm_btn);
		logsInWith("13900000009", "654321");
		assertEquals("13900000009", parent("1002").getString("phone"));
	}

	@Test
	public void refusals() throws Exception {
		// 忘记密码：空号码、错的验证码
		launch();
		click(next(LoginActivity.class), R.id.findtextid);
		ForgetpwdActivity f = next(ForgetpwdActivity.class);
		click(f, R.id.sendmessageagain);
		refused(f, R.id.parentphone, "手机号不能为空！");
		type(f, R.id.parentphone, "13300000002");
		code(f, R.id.sendmessageagain, "13300000002");
		// Typed after a real code was sent, so only the mismatch is refused.
		type(f, R.id.valcode, "000000x");
		click(f, R.id.confirm_btn);
		refused(f, R.id.valcode, "验证码不正确！");
		// 修改密码：两次不一致、错的验证码、含中文
		SettingActivityYXT s = settings();
		click(s, R.id.RelativeL_reset_passwor);
		ChangepwdActivity c = next(ChangepwdActivity.class);
		type(c, R.id.newpwd, "abc123");
		type(c, R.id.newpwd2, "abc124");
		click(c, R.id.confirm_btn);
		refused(c, R.id.newpwd2, "两次输入密码不一致！");
		type(c, R.id.newpwd2, "abc123");
		// A code typed before any was requested is refused as well.
		type(c, R.id.valcode, "1");
		click(c, R.id.confirm_btn);
		refused(c, R.id.valcode, "验证码不正确！");
		code(c, R.id.sendmessageagain, "13300000002");
		type(c, R.id.newpwd, "abc密码123");
		type(c, R.id.newpwd2, "abc密码123");
		click(c, R.id.confirm_btn);
		refused(c, R.id.newpwd, "密码中不能不含中文字符！");
		// 修改家长号：错的当前密码
		click(s, R.id.RelativeL_change_par_num);
		ChangeParentNumActivity p = next(ChangeParentNumActivity.class);
		type(p, R.id.curPwdEt, "111111");
		click(p, R.id.confirm_layout);
		refused(p, R.id.curPwdEt, "密码错误，请重新输入");
		// The wrong password opens nothing.
		assertNull(nextIntent());
		// 新家长号：不合法、同原号、已注册
		type(p, R.id.curPwdEt, "654321");
		click(p, R.id.confirm_layout);
		ConfirmChangeParentNumActivity n = next(ConfirmChangeParentNumActivity.class);
		type(n, R.id.newParPhone, "1234");
		click(n, R.id.sendSmsCodeBtn);
		refused(n, R.id.newParPhone, "家长手机号码不合法！请重新输入");
		type(n, R.id.newParPhone, "13300000002");
		click(n, R.id.sendSmsCodeBtn);
		refused(n, R.id.newParPhone, "新手机号不能与原手机号相同！");
		type(n, R.id.newParPhone, "13300000001");
		code(n, R.id.sendSmsCodeBtn, "13300000001");
		click(n, R.id.confirm_btn);
		// 13300000001 belongs to another parent, so the server refuses even with a valid code.
		toast("家长手机号修改失败！该手机号已注册");
		// 孩子号：没有SIM卡、非电信号码、已被绑定
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM, pressing send is refused before any number check.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		click(s, R.id.RelativeL_changephone);
		ChangeStuPhoneNumberActivity st = next(ChangeStuPhoneNumberActivity.class);
		click(st, R.id.sendmessageagain);
		toast("请检查您的手机Sim卡是否正常.");
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		type(st, R.id.bingdingphone, "13800000000");
		click(st, R.id.sendmessageagain);
		// The message asks for the child's telecom number, and this 138 number is refused.
		refused(st, R.id.bingdingphone, "请输入要修改孩子的电信手机号码！");
		type(st, R.id.bingdingphone, "13300001001");
		code(st, R.id.sendmessageagain, "13300001001");
		click(st, R.id.confirm_btn);
		toast("您输入的学生手机号码已经被绑定，请重新输入哦~");
		// The child's number on the server is unchanged after all the refusals.
		assertEquals("13300001003", child("1002", 0).getString("phone"));
	}

	@Test
	public void chooseStudentRefreshKeepsTheScreenFree() throws Exception {
		click(settings(), R.id.RelativeL_changestu);
		ChooseStudentActivity choose = next(ChooseStudentActivity.class);
		child("1002", 0).put("isonline", "0"); // the child's phone went off meanwhile
		// The refresh answer is held until release is counted down, so the click's timing shows
		// whether the screen waits for the server.
		CountDownLatch release = holdAnswers();
		long start = System.currentTimeMillis();
		click(choose, R.id.refresh_imageButton);
		long took = System.currentTimeMillis() - start;
		release.countDown();
		assertTrue("the screen waited " + took + " ms for the server", took < 3000);
		// The progress dialog stays up while the answer is held.
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 正在刷新
		toast("刷新成功");
		ListView list = (ListView) choose.findViewById(R.id.liststudent);
		// Builds row 0 straight from the adapter, with no layout needed. isonline 0 shows as 离线.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("离线", ((TextView) row.findViewById(R.id.state_Tv)).getText().toString());
	}

}
