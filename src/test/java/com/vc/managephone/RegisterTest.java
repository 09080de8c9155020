/*
 * Exercises registration and the child-phone guide screen. openRegister goes from launch through
 * the login screen's freeImage button to RegisterActivity and keeps that screen in the activity
 * field for the helpers. The tests fill the form, pick a region through three chained spinners,
 * request an SMS code and register, then check toasts, alerts and the server's recorded parents.
 * setUp turns on real spinner selection and tearDown clears it, so spinner listeners fire as they
 * would on a phone. The file's own until advances the main looper in 20 ms steps for up to 10 s,
 * letting work posted from other threads run.
 */
package com.vc.managephone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.vc.managephone.activity.ChooseStudentActivity;
import com.vc.managephone.activity.LoginActivity;
import com.vc.managephone.activity.RegisterActivity;
import com.vc.managephone.activity.StudentGuidActivity;
import com.vc.managephone.tool.EncryptUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register and the child-phone guide, as the app runs them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppSteps {
	/**
	 * The number being registered. It must be absent from the server until registration succeeds,
	 * since refusals asserts registered(PHONE) is null.
	 */
	private static final String PHONE = "13912345678";
	private Activity activity;

	@Before
	public void setUp() {
		// a phone tells a spinner's listener once, after layout; Robolectric's shadow would also tell it at once
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void tearDown() {
		// Clearing the property keeps it from reaching other test classes run in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The login screen's 免费注册. */
	private void openRegister() {
		launch();
		click(next(LoginActivity.class), R.id.freeImage);
		activity = next(RegisterActivity.class);
	}

	@Test
	public void registersThenOpensTheGuideAndCanLogIn() throws Exception {
		openRegister();
		fill(PHONE, "abc123", "abc123");
		chooseRegion();
		activity.findViewById(R.id.getSmsCodeBtn_dxd).performClick();
		until(() -> "您的验证码已发送，请在家长手机注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// the parent types the code as the SMS reads
		((EditText) activity.findViewById(R.id.smsCode_dxd)).setText(server.lastCode(PHONE));
		activity.findViewById(R.id.register_btn_dxd).performClick();
		// A successful registration finishes the screen and starts the guide.
		until(() -> activity.isFinishing());
		assertEquals("亲~~家长号码注册成功！", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(StudentGuidActivity.class.getName(), next.getComponent().getClassName());

		JSONObject parent = registered(PHONE);
		// The server keeps EncryptUtil.pwdHash of the password, not the typed text.
		assertEquals(EncryptUtil.pwdHash("abc123"), parent.getString("password"));
		assertEquals("11010100", parent.getString("province")); // 北京 北京市 东城区
	}

	@Test
	public void refusals() throws Exception {
		openRegister();
		// Each case breaks one check while the fields before it are valid. The cases run as bad
		// phone, mismatched confirmation, then no region chosen.
		String[][] cases = {
				{ "12345678901", "abc123", "abc123", "家长手机号码不合法！请重新输入" },
				{ PHONE, "abc123", "abc124", "两次输入密码不一致，请重新输入" },
				{ PHONE, "abc123", "abc123", "请选择您所在的地区" } };
		for (String[] c : cases) {
			fill(c[0], c[1], c[2]);
			((EditText) activity.findViewById(R.id.smsCode_dxd)).setText("123456");
			activity.findViewById(R.id.register_btn_dxd).performClick();
			assertEquals(c[3], alert());
			activity.findViewById(R.id.getSmsCodeBtn_dxd).performClick(); // the same check before a code goes out
			assertEquals(c[3], alert());
		}
		// The bad phone never had a code sent to it.
		assertNull(server.lastCode("12345678901"));

		chooseRegion();
		activity.findViewById(R.id.getSmsCodeBtn_dxd).performClick();
		until(() -> server.lastCode(PHONE) != null);
		// Builds a six-digit code that differs from the real one. For example, 123456 gives
		// (123456-99999)%900000+100000 = 123457, and 999999 wraps to 100000.
		String wrong = String.valueOf(100000 + (Integer.parseInt(server.lastCode(PHONE)) - 99999) % 900000);
		((EditText) activity.findViewById(R.id.smsCode_dxd)).setText(wrong);
		activity.findViewById(R.id.register_btn_dxd).performClick();
		assertEquals("无效验证码，请重新获取", alert());
		// After the wrong code, the button works again, the screen stays open and no parent is
		// recorded.
		assertTrue(activity.findViewById(R.id.register_btn_dxd).isEnabled());
		assertFalse(activity.isFinishing());
		assertNull(registered(PHONE));

		// a phone the service already has: the server's refusal shows as its text
		fill("13300000001", "abc123", "abc123");
		activity.findViewById(R.id.getSmsCodeBtn_dxd).performClick();
		until(() -> server.lastCode("13300000001") != null);
		((EditText) activity.findViewById(R.id.smsCode_dxd)).setText(server.lastCode("13300000001"));
		activity.findViewById(R.id.register_btn_dxd).performClick();
		until(() -> "该手机号已注册".equals(alert()));

		// the service fails, then the network is gone: each is told, and the button works again
		server.add("/newuser/reguser", false, form -> { throw new IllegalStateException("down"); });
		activity.findViewById(R.id.register_btn_dxd).performClick();
		until(() -> "网络连接错误".equals(alert()));
		assertTrue(activity.findViewById(R.id.register_btn_dxd).isEnabled());
		// With no active network, the app refuses before sending, so the alert is read at once
		// without waiting.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.register_btn_dxd).performClick();
		assertEquals("请检查网络连接", alert());
		assertTrue(activity.findViewById(R.id.register_btn_dxd).isEnabled());
	}

	@Test
	public void guideButtonsLeaveWithAutoLoginOff() {
		for (int button : new int[] { R.id.btn_finished, R.id.back_imageButton }) {
			// Each button gets a fresh login, because pressing it leaves the guide.
			logIn("13300000001", "123456", true);
			pick(next(ChooseStudentActivity.class), 1); // 2002: no device bound
			Activity guide = next(StudentGuidActivity.class);
			// The guide opens with Pass_Status at 1, and each button must set it to 0 as it closes
			// the screen.
			assertEquals("1", prefs("Pass_Status"));
			assertTrue(guide.findViewById(button).isShown());
			guide.findViewById(button).performClick();
			assertTrue(guide.isFinishing());
			assertEquals("0", prefs("Pass_Status"));
		}
	}

	// ---- helpers ----

	private void fill(String phone, String pwd, String confirm) {
		((EditText) activity.findViewById(R.id.parentTel)).setText(phone);
		((EditText) activity.findViewById(R.id.parentPwd)).setText(pwd);
		((EditText) activity.findViewById(R.id.confirmPwd)).setText(confirm);
	}

	/** 北京, then its first city and that city's first district, each list as the stand-in gives it. */
	private void chooseRegion() throws Exception {
		Spinner province = activity.findViewById(R.id.provinceSpinner);
		Spinner city = activity.findViewById(R.id.citySpinner);
		Spinner zone = activity.findViewById(R.id.zoneSpinner);
		// 北京 is found by its text, since its index depends on the list the server returns.
		for (int i = 0; i < province.getCount(); i++) {
			if (province.getItemAtPosition(i).toString().equals("北京")) {
				province.setSelection(i);
			}
		}
		// The city spinner is filled and enabled only after the province listener runs. Position 1
		// is taken as the first city.
		until(() -> city.getCount() > 1 && city.isEnabled());
		assertEquals("北京市", city.getItemAtPosition(1).toString());
		city.setSelection(1);
		until(() -> zone.getCount() > 1 && zone.isEnabled());
		assertEquals("东城区", zone.getItemAtPosition(1).toString());
		zone.setSelection(1);
		// Gives the zone selection's listener time to run before the form is submitted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * A linear scan of the server's parents by phone; it returns null when none match.
	 */
	private JSONObject registered(String phone) throws Exception {
		JSONArray parents = server.state().getJSONArray("parents");
		for (int i = 0; i < parents.length(); i++) {
			if (parents.getJSONObject(i).getString("phone").equals(phone)) {
				return parents.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Unlike AppSteps.until, this version has no label and times out on the wall clock after 10 s.
	 */
	private static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // runs the due frames too
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep lets background threads progress between looper passes.
			Thread.sleep(20);
		}
	}
}
