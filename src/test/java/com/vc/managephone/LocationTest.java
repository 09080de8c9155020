/*
 * Checks the child-location screen against the test server's location data: the latest point, all
 * of a day's points as markers, the track as lines, a day picked from the dropdown, an empty day
 * and a server error. The expected map content is built from the same server data by day,
 * dayMarkers and track. It is compared with overlays, which reads the map's overlay list by
 * reflection and turns each marker and line into a string. Both sides round coordinates through
 * pt's four decimals, so small floating-point differences do not break a comparison. until
 * advances the main looper in 20 ms steps with real sleeps in between, so network answers and map
 * frames both get to run.
 */
package com.vc.managephone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.vc.managephone.activity.LocationActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The child's location, through LocationActivity as MainActivity starts it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends AppSteps {
	/**
	 * Set by open; every view helper reads from this activity.
	 */
	private LocationActivity activity;

	/** The parent logs in, picks the child (where there are several) and taps 孩子位置 on the main screen. */
	private void open(String phone, String password, int child) {
		// dayWithoutPoints passes -1 as the child index for a parent it opens without choosing a
		// child.
		click(main(phone, password, child), R.id.Button_4);
		activity = next(LocationActivity.class);
	}

	@Test
	public void lastPoint() throws Exception {
		open("13300000001", "123456", 0);
		// Because day sorts oldest first, the last entry is today's newest point.
		JSONObject last = day(0).get(day(0).size() - 1);
		until(() -> text(R.id.txt_location).startsWith("纬度"));
		// In the default mode the map holds only that one marker, with icon_gcoding_1.
		assertEquals(List.of(marker(last, R.drawable.icon_gcoding_1)), overlays());
		assertEquals(time(last, 0), text(R.id.txt_date_time));
		assertEquals(address(last), text(R.id.txt_location));
	}

	@Test
	public void daysPointsWithLastMarkedAndMarkerTap() throws Exception {
		// a point near the last one, so both markers are on the screen at the app's zoom
		JSONObject near = new JSONObject("{dayOffset:0,time:'16:30:00',lat:39.9182,lon:116.4072}");
		// dayOffset 0 puts the added point in today's list, which day(0) rebuilds from the server
		// state.
		child("1001", 0).getJSONArray("locations").put(near);
		open("13300000001", "123456", 0);
		until(() -> text(R.id.txt_location).startsWith("纬度"));
		click(R.id.BT1);
		List<JSONObject> day = day(0);
		// One marker for each point plus one more for the newest point, the shape dayMarkers
		// builds.
		until(() -> overlays().size() == day.size() + 1);
		assertEquals(dayMarkers(day), overlays());

		tap(near);
		assertEquals("正在获取位置信息，请稍后...", text(R.id.txt_location));
		// Tapping a marker first shows the loading text, then that point's address.
		until(() -> text(R.id.txt_location).equals(address(near)));
		assertEquals(time(near, 0), text(R.id.txt_date_time));
	}

	@Test
	public void trackThenAnotherDayFromTheDropdown() throws Exception {
		open("13300000001", "123456", 0);
		until(() -> text(R.id.txt_location).startsWith("纬度"));
		List<String> today = track(day(0)), yesterday = track(day(1));
		// BT2 switches to track mode; the overlays must match today's lines and markers exactly,
		// in order.
		click(R.id.BT2);
		until(() -> overlays().equals(today));

		activity.findViewById(R.id.fl_layout).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// A second of looper time lets the popup's list lay out its rows before one is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView list = popup.getContentView().findViewById(R.id.listview);
		// Position 1 is the second entry, which the screen then shows as "昨  天".
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("昨  天", text(R.id.tv_value));
		until(() -> overlays().equals(yesterday));
	}

	@Test
	public void dayWithoutPoints() throws Exception {
		child("1002", 0).put("locations", new JSONArray()); // a child whose phone reported nothing
		open("13300000002", "654321", -1);
		until(() -> text(R.id.txt_location).equals("您的孩子今天还未上报位置"));
		assertTrue(overlays().isEmpty());
		((TextView) activity.findViewById(R.id.txt_location)).setText(""); // to see the answer come
		click(R.id.BT1);
		until(() -> text(R.id.txt_location).equals("您的孩子今天还未上报位置"));
		assertTrue(overlays().isEmpty());
		// another mode within 5 s is refused and the choice goes back
		click(R.id.BT2);
		assertEquals("请您过5秒钟再次获取", ShadowToast.getTextOfLatestToast());
		assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.BT1)).isChecked());
	}

	@Test
	public void serverErrorOnTheFirstLoad() throws Exception {
		// the location call fails on the server's side: it answers 500
		server.add("/user/getUserLocation", true, form -> {
			// The handler throws, so the server answers 500; the screen then shows the same text
			// as for a day with no points.
			throw new IllegalStateException("location service down");
		});
		open("13300000001", "123456", 0);
		until(() -> text(R.id.txt_location).equals("您的孩子今天还未上报位置"));
		assertTrue(overlays().isEmpty());
	}

	// ---- helpers ----

	/** The stand-in's points of child 2001 for the day offset, oldest first. */
	private List<JSONObject> day(int offset) throws Exception {
		List<JSONObject> day = new ArrayList<JSONObject>();
		JSONArray all = child("1001", 0).getJSONArray("locations");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("dayOffset") == offset) {
				day.add(all.getJSONObject(i));
			}
		}
		// Comparing time strings matches clock order only for fixed-width "HH:mm:ss" values such
		// as "16:30:00".
		day.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
		return day;
	}

	private static String pt(double lat, double lon) {
		// US locale keeps a dot as the decimal sign. Example: 39.91824 and 116.40716 give
		// "39.9182,116.4072".
		return String.format(Locale.US, "%.4f,%.4f", lat, lon);
	}

	private static String pt(JSONObject p) {
		return pt(p.optDouble("lat"), p.optDouble("lon"));
	}

	private static String marker(JSONObject p, int icon) {
		// The same "M point icon" shape that overlays produces, so the two lists compare directly.
		return "M " + pt(p) + " " + icon;
	}

	/** Every point a marker, newest first, then the newest again with the last-position icon. */
	private static List<String> dayMarkers(List<JSONObject> day) {
		List<String> l = new ArrayList<String>();
		for (int i = day.size() - 1; i >= 0; i--) {
			l.add(marker(day.get(i), R.drawable.icon_gcoding_1));
		}
		l.add(marker(day.get(day.size() - 1), R.drawable.icon_gcoding));
		return l;
	}

	/** Oldest to newest: a line and its start and end markers for each step. */
	private static List<String> track(List<JSONObject> day) {
		List<String> l = new ArrayList<String>();
		// n points give n-1 steps of three entries each, so three points give six entries and
		// fewer than two give none.
		for (int i = 0; i + 1 < day.size(); i++) {
			l.add("L " + pt(day.get(i)) + " " + pt(day.get(i + 1)));
			l.add(marker(day.get(i), R.drawable.icon_gcoding1));
			l.add(marker(day.get(i + 1), R.drawable.icon_gcoding1));
		}
		return l;
	}

	private static String time(JSONObject p, int offset) {
		// LocalDate.toString gives yyyy-MM-dd for today minus offset days, followed by the point's
		// time.
		return LocalDate.now().minusDays(offset) + " " + p.optString("time");
	}

	private static String address(JSONObject p) {
		// Six decimals, unlike pt's four, to match the coordinate text the screen shows.
		return String.format(Locale.US, "纬度 %.6f，经度 %.6f", p.optDouble("lat"), p.optDouble("lon"));
	}

	private static Object get(Object o, String name) throws Exception {
		// Only fields declared on the object's own class are found; inherited ones are not.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private MapView mapView() {
		return activity.findViewById(R.id.bmapView);
	}

	/** What the MapView stand-in holds: markers (point, icon) and lines (points). */
	private List<String> overlays() {
		try {
			Field f = BaiduMap.class.getDeclaredField("overlays");
			f.setAccessible(true);
			List<String> l = new ArrayList<String>();
			for (Object o : (List<?>) f.get(mapView().getMap())) {
				if (o instanceof Marker) {
					LatLng p = ((Marker) o).getPosition();
					// The marker's icon object keeps its drawable id in the field "resId", so
					// markers compare by drawable.
					l.add("M " + pt(p.latitude, p.longitude) + " " + get(get(o, "icon"), "resId"));
				} else {
					// Any overlay that is not a Marker is read as a line through its "points"
					// list.
					StringBuilder s = new StringBuilder("L");
					for (Object p : (List<?>) get(o, "points")) {
						s.append(" ").append(pt(((LatLng) p).latitude, ((LatLng) p).longitude));
					}
					l.add(s.toString());
				}
			}
			return l;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** A finger on the marker's picture (it stands on its point), through the window. */
	private void tap(JSONObject p) throws Exception {
		// MapView's private toScreen turns the point into view coordinates.
		Method m = MapView.class.getDeclaredMethod("toScreen", LatLng.class);
		m.setAccessible(true);
		PointF s = (PointF) m.invoke(mapView(), new LatLng(p.getDouble("lat"), p.getDouble("lon")));
		int[] at = new int[2];
		// Adding the map's position in the window turns view coordinates into window coordinates
		// for the decor view.
		mapView().getLocationInWindow(at);
		View decor = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// The touch lands 8 pixels above the point, because the marker's picture stands above
			// it; DOWN and UP share one time, so the gesture is a tap.
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + s.x, at[1] + s.y - 8, 0));
		}
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// The limit is 10 seconds of wall-clock time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // runs the due frames too
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// A real sleep lets background threads such as network calls make progress between
			// looper steps.
			Thread.sleep(20);
		}
	}
}
