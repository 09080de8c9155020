/*
 * Exercises website categories and sites on M_SiteAddActivity, and day-by-day browsing history on
 * M_ListSiteHisActivity, both reached through MainActivity's buttons. Each test first calls login,
 * which sets `main`; openSites then opens the site list and waits until every adapter row is laid
 * out. UI steps click or type and then idle the paused main looper for 20 ms. Results are checked
 * on screen, with row finding a visible row by its text. They are also checked in the server's
 * JSON state, through child() and item(), which look up the child whose stuid equals
 * ConstantsUtil.Child_ID. waitFor polls until both sides agree, so replies handled later still
 * count.
 */
package com.vc.managephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vc.managephone.activity.ChooseStudentActivity;
import com.vc.managephone.activity.M_ListSiteHisActivity;
import com.vc.managephone.activity.M_SiteAddActivity;
import com.vc.managephone.activity.MainActivity;
import com.vc.managephone.util.ConstantsUtil;

/** Website categories and sites, and browsing history by day, run as MainActivity starts them. */
@RunWith(RobolectricTestRunner.class)
public class SitesTest extends AppSteps {

	/**
	 * Set by login. openSites and historyByDay click its buttons, so login must run first.
	 */
	private MainActivity main;

	@Test
	public void categoryAndSiteAddedRenamedDeleted() throws Exception {
		login("13300000001", "123456", 0);
		M_SiteAddActivity a = openSites();
		ListView list = a.findViewById(R.id.urlListView);
		// The child starts with two categories, and the last check expects exactly these two
		// again.
		assertEquals(2, list.getAdapter().getCount());

		// 菜单“新建分类”
		menu(a, 0);
		Dialog c = dialog("新建网址分类");
		type(c, R.id.cateNameEt, "阅读");
		click(c, R.id.confirmBtn);
		// The wait needs both the server record and the new row. Checking only the server could
		// pass before the screen handles the reply.
		waitFor(() -> item("sitetypes", "TypeName", "阅读") != null && row(list, R.id.groupName, "阅读") != null);
		// The id is kept to prove that renaming does not change it and that deleting removes that
		// same record.
		String typeId = item("sitetypes", "TypeName", "阅读").getString("id");

		// 分类的“添加网址”按钮
		click(row(list, R.id.groupName, "阅读"), R.id.addUrlBtn);
		Dialog d = dialog("添加网址");
		type(d, R.id.urlNameEt, "故事会");
		type(d, R.id.urlUrlEt, "http://WWW.Story.com/a ");
		click(d, R.id.confirmBtn);
		waitFor(() -> item("sites", "URL", "www.story.com/a") != null && !d.isShowing());
		assertEquals("故事会", item("sites", "URL", "www.story.com/a").getString("WebsiteName"));
		assertEquals(typeId, item("sites", "URL", "www.story.com/a").getString("WebsiteGroup"));

		// 重新打开：分类和网址都在
		a.finish();
		a = openSites();
		ListView list2 = a.findViewById(R.id.urlListView);
		tap(list2, row(list2, R.id.groupName, "阅读"));
		View site = row(list2, R.id.urlName, "故事会");
		assertEquals("www.story.com/a", text(site, R.id.urlUrl));

		// 网址的弹出菜单“编辑”
		tap(list2, site);
		click(popup().getContentView(), R.id.editUrlItem);
		Dialog e = dialog("编辑网址");
		assertEquals("故事会", text(e.findViewById(R.id.dialogView), R.id.urlNameEt));
		type(e, R.id.urlNameEt, "故事大王");
		click(e, R.id.confirmBtn);
		waitFor(() -> item("sites", "WebsiteName", "故事大王") != null && row(list2, R.id.urlName, "故事大王") != null);

		// 菜单“编辑分类”：改名
		menu(a, 1);
		click(row(list2, R.id.groupName, "阅读"), R.id.editGroupBtn);
		e = dialog("编辑网址分类");
		type(e, R.id.cateNameEt, "课外阅读");
		click(e, R.id.confirmBtn);
		waitFor(() -> item("sitetypes", "TypeName", "课外阅读") != null && row(list2, R.id.groupName, "课外阅读") != null);
		assertEquals(typeId, item("sitetypes", "TypeName", "课外阅读").getString("id"));

		// 网址的弹出菜单“删除”，再用菜单“删除分类”删掉空分类
		tap(list2, row(list2, R.id.urlName, "故事大王"));
		click(popup().getContentView(), R.id.delUrlItem);
		waitFor(() -> item("sites", "URL", "www.story.com/a") == null && row(list2, R.id.urlName, "故事大王") == null);
		// Menu position 2 shows delete buttons. The category can go only because its one site was
		// removed just before, as refusals shows.
		menu(a, 2);
		click(row(list2, R.id.groupName, "课外阅读"), R.id.delGroupBtn);
		e = dialog("删除分类");
		assertEquals("确认删除分类：课外阅读", text(e.findViewById(R.id.dialogView), R.id.messageTv));
		click(e, R.id.confirmBtn);
		waitFor(() -> item("sitetypes", "id", typeId) == null && row(list2, R.id.groupName, "课外阅读") == null);

		a.finish();
		ListView list3 = openSites().findViewById(R.id.urlListView);
		assertEquals(2, list3.getAdapter().getCount());
		assertNotNull(row(list3, R.id.groupName, "学习"));
		assertNotNull(row(list3, R.id.groupName, "游戏"));
	}

	// 新建分类：服务器答应以后、界面处理之前，列表照常重新布局（如上层布局变动时），不出错、显示的还是原来的分类；处理以后才多这一行
	@Test
	public void siteListChangedWhenTheScreenHandlesTheAnswer() throws Exception {
		login("13300000001", "123456", 0);
		M_SiteAddActivity a = openSites();
		ListView list = a.findViewById(R.id.urlListView);
		menu(a, 0);
		Dialog c = dialog("新建网址分类");
		type(c, R.id.cateNameEt, "阅读");
		// performClick is used without click's idle, so the main looper does not get to handle the
		// server's answer yet.
		c.findViewById(R.id.confirmBtn).performClick();
		long end = System.currentTimeMillis() + 15000;
		// This polls server state, not the screen, for up to 15 s. The half-second sleep then lets
		// the reply reach the main queue unhandled before the forced relayout.
		while (item("sitetypes", "TypeName", "阅读") == null) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
		Thread.sleep(500);
		// Shrinking the bottom by 1 forces a real layout while the answer is pending, and the list
		// must still show the original two rows.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
		assertEquals(2, list.getChildCount());
		waitFor(() -> list.getChildCount() == 3 && row(list, R.id.groupName, "阅读") != null);
	}

	@Test
	public void historyByDay() throws Exception {
		login("13300000001", "123456", 0);
		// Button_13 opens the history screen.
		click(main, R.id.Button_13);
		Activity a = next(M_ListSiteHisActivity.class);
		ListView list = a.findViewById(R.id.enHisListView);
		TextView date = a.findViewById(R.id.currentDateTv);

		// Today has three records. The first is 在线课堂 at 07:20:12, and the third is the
		// blocked-site entry.
		waitFor(() -> day(0).equals(date.getText().toString()) && list.getChildCount() == 3);
		View first = list.getChildAt(0);
		assertEquals("在线课堂", text(first, R.id.enHisName));
		assertEquals(day(0) + " 07:20:12", text(first, R.id.enHisTime));
		assertEquals("http://study.example.com/lesson/12", text(first, R.id.enHisUrl));
		assertEquals("屏蔽网址", text(list.getChildAt(2), R.id.enHisName));

		// 前一天的记录读到以后、界面处理之前，列表照常重新布局（滚动、重绘），显示的还是原来的一天
		a.findViewById(R.id.preDateBtn).performClick();
		// The sleep lets the previous day's records load while the looper is paused. The
		// exact-size measure and layout then redraw the list before the screen takes the new data.
		Thread.sleep(1000);
		list.requestLayout();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		assertEquals(3, list.getChildCount());
		assertEquals("在线课堂", text(list.getChildAt(0), R.id.enHisName));
		waitFor(() -> day(-1).equals(date.getText().toString()) && list.getChildCount() == 2);
		assertEquals("http://news.example.com/today?id=3&p=1", text(list.getChildAt(1), R.id.enHisUrl));
		assertEquals(day(-1) + " 18:42:30", text(list.getChildAt(1), R.id.enHisTime));

		a.findViewById(R.id.nextDateBtn).performClick();
		waitFor(() -> day(0).equals(date.getText().toString()) && list.getChildCount() == 3);
		// The second forward press is refused at once with a toast, because the screen already
		// shows today.
		a.findViewById(R.id.nextDateBtn).performClick();
		assertEquals("已经是今天的记录了", ShadowToast.getTextOfLatestToast());

		// 最多往前7天；没有记录的一天显示空列表
		for (int i = 1; i <= 7; i++) {
			a.findViewById(R.id.preDateBtn).performClick();
			String want = day(-i);
			waitFor(() -> want.equals(date.getText().toString()));
			if (i == 4) {
				assertEquals(View.VISIBLE, a.findViewById(R.id.emptyListTv).getVisibility());
			}
		}
		a.findViewById(R.id.preDateBtn).performClick();
		assertEquals("仅可查看最近7天内的记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusals() throws Exception {
		login("13300000001", "123456", 0);
		M_SiteAddActivity a = openSites();
		ListView list = a.findViewById(R.id.urlListView);

		// 网址规则、名称中的特殊符号、已在任何分类中的网址
		String[][] adds = { { "x", "abc", "请输入正确的网址" },
				{ "好玩$", "fun.example.com", "网址名称中不允许包含$%&*=等特殊符号" },
				{ "课堂", "https://STUDY.example.com", "添加失败，网址已存在于 学习 分类中" } };
		for (String[] add : adds) {
			click(row(list, R.id.groupName, "游戏"), R.id.addUrlBtn);
			Dialog d = dialog("添加网址");
			type(d, R.id.urlNameEt, add[0]);
			type(d, R.id.urlUrlEt, add[1]);
			click(d, R.id.confirmBtn);
			// String.valueOf turns a missing toast into "null", so the comparison never throws
			// while waiting.
			waitFor(() -> add[2].equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		}
		tap(list, row(list, R.id.groupName, "游戏"));
		// The first edit reuses a URL from 学习. The second edit is only a scheme, which leaves an
		// empty address.
		String[][] edits = { { "wiki.example.org", "编辑失败，网址已存在于 学习 分类中" }, { "http://", "亲，网址不可以为空哦" } };
		for (String[] edit : edits) {
			tap(list, row(list, R.id.urlName, "小游戏"));
			click(popup().getContentView(), R.id.editUrlItem);
			Dialog d = dialog("编辑网址");
			type(d, R.id.urlUrlEt, edit[0]);
			click(d, R.id.confirmBtn);
			waitFor(() -> edit[1].equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		}
		// 分类名：已存在、特殊符号
		String[][] cates = { { "学习", "分类: 学习 已存在" }, { "a&b", "分类名称中不允许包含$%&*=等特殊符号" } };
		for (String[] cate : cates) {
			menu(a, 0);
			Dialog d = dialog("新建网址分类");
			type(d, R.id.cateNameEt, cate[0]);
			click(d, R.id.confirmBtn);
			waitFor(() -> cate[1].equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		}
		// 只能删除空分类
		menu(a, 2);
		click(row(list, R.id.groupName, "学习"), R.id.delGroupBtn);
		Dialog d = dialog("分类无法删除");
		assertEquals("无法删除分类：学习，该分类不为空，请删除该分类下的网址后重试。",
				text(d.findViewById(R.id.dialogView), R.id.messageTv));
		// Closing the refusal dialog must leave the server untouched: 2 categories, 4 sites, and
		// site 13 still pointing at games.example.net.
		click(d, R.id.confirmBtn);
		idle();
		assertEquals(2, child().getJSONArray("sitetypes").length());
		assertEquals(4, child().getJSONArray("sites").length());
		assertEquals("games.example.net", item("sites", "ID", "13").getString("URL"));
		a.finish();

		// 最后一个分类不能删除（1002 的孩子只有一个空分类）
		login("13300000002", "654321", -1);
		a = openSites();
		ListView only = a.findViewById(R.id.urlListView);
		menu(a, 2);
		click(row(only, R.id.groupName, "学习"), R.id.delGroupBtn);
		d = dialog("无法删除分类");
		assertEquals("最少需要保留一个网址分类", text(d.findViewById(R.id.dialogView), R.id.messageTv));
		click(d, R.id.confirmBtn);
		idle();
		assertTrue(!d.isShowing());
		// After the refusal, the last category's delete button is hidden and the category stays on
		// the server.
		assertEquals(View.GONE, row(only, R.id.groupName, "学习").findViewById(R.id.delGroupBtn).getVisibility());
		assertEquals(1, child().getJSONArray("sitetypes").length());
	}

	// ---- as the app does it ----

	/** The parent logs in, not kept, so that the next start asks again; picks the child where there are several. */
	private void login(String phone, String password, int child) {
		// Passing false keeps the login unsaved.
		logIn(phone, password, false);
		if (child >= 0) {
			// Only parents with several children get ChooseStudentActivity; `child` is the list
			// index to pick.
			pick(next(ChooseStudentActivity.class), child);
		}
		main = next(MainActivity.class);
	}

	/** MainActivity's 网址管理 button. */
	private M_SiteAddActivity openSites() {
		click(main, R.id.Button_11);
		M_SiteAddActivity a = next(M_SiteAddActivity.class);
		ListView list = a.findViewById(R.id.urlListView);
		// Waiting until the adapter count equals the child count means every row is laid out,
		// which row() needs to find them.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getChildCount());
		return a;
	}

	private void menu(Activity a, int position) {
		a.findViewById(R.id.menuBtn).performClick();
		idle();
		PopupWindow pop = popup();
		assertTrue(pop.isShowing());
		ListView menu = pop.getContentView().findViewById(R.id.popMenuList);
		// The item's position also serves as its id.
		menu.performItemClick(menu.getChildAt(position), position, position);
		idle();
	}

	private PopupWindow popup() {
		idle();
		// This is the latest popup the application shadow recorded, so it is read right after the
		// action that opened it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private Dialog dialog(String title) {
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The title is read from texttitle in the dialog's decor view. A wrong or stale dialog
		// fails here.
		assertEquals(title, text(d.getWindow().getDecorView(), R.id.texttitle));
		return d;
	}

	/** A user's tap on a row of a list (a group row opens or closes it). */
	private void tap(AbsListView list, View row) {
		// The position comes from the row view itself, so this works after the list has scrolled
		// or expanded.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	private void click(Object in, int id) {
		// Accepts a Dialog or any View. Asserting visibility makes a click on a hidden button fail
		// instead of doing nothing.
		View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
		assertEquals(View.VISIBLE, v.getVisibility());
		v.performClick();
		idle();
	}

	private void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The row on screen whose view id shows text, or null. */
	private static View row(ViewGroup list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String day(int offset) {
		// The L suffix makes the product long. For example, offset -1 gives the instant 24 hours
		// earlier, formatted in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	// ---- the stand-in's state ----

	private JSONObject child() throws Exception {
		// Every parent's children are searched for the logged-in child. An AssertionError is
		// thrown if none matches.
		JSONArray parents = server.state().getJSONArray("parents");
		for (int i = 0; i < parents.length(); i++) {
			JSONArray children = parents.getJSONObject(i).getJSONArray("children");
			for (int j = 0; j < children.length(); j++) {
				if (children.getJSONObject(j).getString("stuid").equals(ConstantsUtil.Child_ID)) {
					return children.getJSONObject(j);
				}
			}
		}
		throw new AssertionError("no child " + ConstantsUtil.Child_ID);
	}

	/**
	 * Returns the first entry whose string under `key` equals `value`, or null. A JSON error, such
	 * as a missing key, becomes an AssertionError.
	 */
	private JSONObject item(String list, String key, String value) {
		try {
			JSONArray items = child().getJSONArray(list);
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).getString(key).equals(value)) {
					return items.getJSONObject(i);
				}
			}
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	// ---- the paused main looper ----

	private static void idle() {
		// Runs only the main-looper tasks due within the next 20 ms of the paused clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static void waitFor(BooleanSupplier done) {
		AppSteps.until("the screen", done);
	}
}
