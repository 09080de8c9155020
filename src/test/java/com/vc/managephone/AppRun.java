package com.vc.managephone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.vc.managephone.stub.StandInServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README), not a test: surefire's default includes leave it out.
 *   mvn test -Dtest=AppRun [-Dphone=13300000002 -Dpassword=654321] [-Dquiet=10] [-Ddata=stubs/server/data.json]
 * Starts the stand-in server with its data file on a free port and points the app at it (server.domain),
 * then starts the app as Android does (the manifest's Application, its launcher activity), starts each
 * activity the app asks for, and prints what reaches the screen: each screen's texts, dialogs and toasts,
 * until the screen has not changed for quiet seconds.
 * A dialog with a cancel button (the update offer) is answered with cancel; given phone and password,
 * they are typed into the login screen and 登录 is pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		// Port 0 lets the server take a free port; domain() gives the address the app is pointed
		// at.
		StandInServer server = StandInServer.start(0, new File(System.getProperty("data", "stubs/server/data.json")));
		System.setProperty("server.domain", server.domain());
		// the update APK's host is a name: the JVM's HTTP proxy sends its download to the stand-in
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		say("stand-in server: " + server.domain());
		Application app = RuntimeEnvironment.getApplication();
		say("application: " + app.getClass().getName());
		String phone = System.getProperty("phone");
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity current = null;
		Dialog dialog = null;
		String screen = "", toast = null;
		// The loop runs while an activity start is pending or the screen changed within the last
		// quiet milliseconds; for example, quiet=10 gives 10000 ms.
		long quiet = 1000L * Integer.getInteger("quiet", 10), end = 0;
		while (next != null || System.currentTimeMillis() < end) {
			if (next != null) {
				say("== " + next.getComponent().getClassName());
				// setup() takes the activity through create, start, resume and visible, as a real
				// launch does.
				current = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				screen = "";
			}
			// This runs the main-looper tasks due within 100 ms. The real sleep lets background
			// threads, such as network requests, post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			String now = texts(current.getWindow().getDecorView());
			if (!now.equals(screen)) {
				say("screen " + current.getClass().getSimpleName() + ":" + now);
				screen = now;
				// Every change to the screen restarts the quiet window.
				end = System.currentTimeMillis() + quiet;
			}
			Dialog d = ShadowDialog.getLatestDialog();
			// Each new dialog is reported once; comparing with dialog stops the same one from
			// being printed on every pass.
			if (d != null && d != dialog && d.isShowing()) {
				dialog = d;
				say("dialog:" + texts(d.getWindow().getDecorView()));
				// Only dialogs that have this cancel view are answered; any other dialog stays
				// open.
				View cancel = d.findViewById(R.id.cancellcall);
				if (cancel != null) {
					say("(cancel)");
					cancel.performClick();
				}
			}
			if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
				toast = ShadowToast.getTextOfLatestToast();
				say("toast: " + toast);
			}
			// The login is filled in only once, because phone is cleared after the press, so later
			// passes skip this step.
			if (phone != null && current.findViewById(R.id.LongButton) != null) {
				say("(log in as " + phone + ")");
				((EditText) current.findViewById(R.id.name_editText)).setText(phone);
				((EditText) current.findViewById(R.id.password_editText)).setText(System.getProperty("password", ""));
				current.findViewById(R.id.LongButton).performClick();
				phone = null;
			}
			// This is null when no new activity was started, which ends the loop once the quiet
			// time has run out.
			next = shadowOf(app).getNextStartedActivity();
		}
		server.stop();
	}

	/** The texts shown in a view tree (a list's items through its adapter). */
	static String texts(View v) {
		// Views that are invisible or gone, and everything inside them, add no text.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// A list is read through its adapter instead of its children, so rows that are not laid
		// out still appear; each row is printed in brackets.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Passing a null convertView makes the adapter build a fresh row on every call.
				sb.append(" [").append(texts(list.getAdapter().getView(i, null, (ViewGroup) list)).trim()).append("]");
			}
			return sb.toString();
		}
		if (v instanceof ViewGroup) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
			return sb.toString();
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence shown = t.getTransformationMethod() == null ? t.getText()
					: t.getTransformationMethod().getTransformation(t.getText(), t); // a password shows dots
			// When the text is empty, the hint is shown in angle brackets instead; a view with
			// neither adds nothing.
			String s = shown.length() > 0 ? shown.toString() : t.getHint() != null ? "<" + t.getHint() + ">" : "";
			if (v instanceof CompoundButton) {
				s = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + s;
			}
			// Each text is printed with a leading " | " to separate it from the one before.
			return s.isEmpty() ? "" : " | " + s;
		}
		return "";
	}

	static void say(String line) {
		System.out.println("[app] " + line);
	}
}
