package com.vc.managephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.vc.managephone.activity.AppstartActivity;
import com.vc.managephone.activity.ChooseStudentActivity;
import com.vc.managephone.activity.LoginActivity;
import com.vc.managephone.activity.MainActivity;
import com.vc.managephone.activity.SettingActivityYXT;
import com.vc.managephone.stub.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's steps as a user takes them, against the stand-in server (shared by the job tests). */
abstract class AppSteps {
	StandInServer server;
	/**
	 * Every controller made by show(), in order, so closeScreens can take each one down and
	 * controller() can find it again by its activity.
	 */
	private final List<ActivityController<?>> shown = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() {
		server = StandInServer.shared();
		// The server is shared across tests and the tests change its state() directly, so each
		// test starts from the same data again.
		server.reset();
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> c : shown) {
			// A failure in one teardown is swallowed so the screens after it are still taken down.
			try {
				c.pause().stop().destroy(); // MainActivity's polling thread stops
			} catch (RuntimeException ignored) {
			}
		}
	}

	/** Idles the main looper until ok holds, the app's threads answering meanwhile (15 s at most). */
	static void until(String what, BooleanSupplier ok) {
		// Uses wall-clock time, not the looper's clock, because the app's background threads run
		// in real time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs what the app's threads have posted back to the main thread, so their results
			// are visible before ok is asked.
			shadowOf(Looper.getMainLooper()).idle();
			if (ok.getAsBoolean()) {
				return;
			}
			// Checked after ok, so a condition met on the last idle still passes; fail throws,
			// which ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("waited in vain for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The activity the app asked for last, or null. */
	static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start an activity, which must be cls, and starts it as Android would. */
	<T extends Activity> T next(Class<T> cls) {
		// A one-slot array lets the lambda keep the intent that ended the wait.
		// getNextStartedActivity removes what it returns, so it cannot be read a second time.
		Intent[] started = new Intent[1];
		until("a started " + cls.getSimpleName(), () -> (started[0] = nextIntent()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return show(cls, started[0]);
	}

	<T extends Activity> T show(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume to a visible screen.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		shown.add(c);
		return c.get();
	}

	/** The controller that runs a screen shown by next() or show(), to take it through its life as Android does. */
	@SuppressWarnings("unchecked")
	<T extends Activity> ActivityController<T> controller(T a) {
		for (ActivityController<?> c : shown) {
			// Compares by identity, so only the very instance show() returned is found.
			if (c.get() == a) {
				return (ActivityController<T>) c;
			}
		}
		throw new AssertionError("not shown: " + a);
	}

	/** The launcher's start: the update offer (the data has a newer version) is put off. */
	AppstartActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Cleared first so that a dialog left by an earlier screen cannot satisfy the wait below.
		ShadowAlertDialog.reset();
		AppstartActivity start = show(AppstartActivity.class, launcher);
		until("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.findViewById(R.id.cancellcall).performClick();
		return start;
	}

	/** From the launcher to the login screen, then log in; the screen the app goes to is left to next(). */
	LoginActivity logIn(String phone, String password, boolean remember) {
		launch();
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.name_editText, phone);
		type(login, R.id.password_editText, password);
		((CheckBox) login.findViewById(R.id.Remember_checkBox1)).setChecked(remember);
		login.findViewById(R.id.LongButton).performClick();
		return login;
	}

	/** Logs in (kept for the next start) and reaches the main screen; child: the one to pick where there are several, else -1. */
	MainActivity main(String phone, String password, int child) {
		logIn(phone, password, true);
		// A negative child means the parent has one child and the app goes straight to
		// MainActivity.
		if (child >= 0) {
			pick(next(ChooseStudentActivity.class), child);
		}
		return next(MainActivity.class);
	}

	/** Parent 1002 (one child, 2003) on the main screen, then its settings button. */
	SettingActivityYXT settings() {
		click(main("13300000002", "654321", -1), R.id.Button_0);
		return next(SettingActivityYXT.class);
	}

	/** Taps the i-th child in ChooseStudentActivity's list. */
	static void pick(Activity choose, int i) {
		ListView list = (ListView) choose.findViewById(R.id.liststudent);
		// The row view is built from the adapter, so the tap does not depend on the list having
		// laid out its children.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The field shows the refusal msg. */
	static void refused(Activity a, int id, String msg) {
		// String.valueOf turns a missing error into "null", so the assert fails instead of
		// throwing.
		assertEquals(msg, String.valueOf(((EditText) a.findViewById(id)).getError()));
	}

	static void toast(String text) {
		until("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String prefs(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("VcManagePhone", 0).getString(key, null);
	}

	/** The stand-in's parents: 1001 (13300000001) and 1002 (13300000002). */
	JSONObject parent(String parid) throws Exception {
		// Any parid other than "1001" reads the second parent.
		return server.state().getJSONArray("parents").getJSONObject(parid.equals("1001") ? 0 : 1);
	}

	JSONObject child(String parid, int index) throws Exception {
		return parent(parid).getJSONArray("children").getJSONObject(index);
	}

	/** Holds the stand-in's answers back (it answers under its lock) until the latch counts down, 8 s at most. */
	CountDownLatch holdAnswers() throws InterruptedException {
		// The helper thread takes the server's monitor, then counts held down. Waiting on held
		// ensures the lock is taken before this returns. The caller counts the returned latch down
		// to let answers through; otherwise they resume after 8 s.
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (server) {
				held.countDown();
				try {
					release.await(8, TimeUnit.SECONDS);
				} catch (InterruptedException ignored) {
				}
			}
		}).start();
		held.await();
		return release;
	}
}
