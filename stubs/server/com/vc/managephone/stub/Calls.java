/*
 * Stand-in for the service's backend: the calls the app makes (see StandInServer), each answered in the
 * shape its caller in src/main/java reads, from the state that the data file started and the app changed.
 * A new call is one more add(...) line in addTo and one method.
 */
package com.vc.managephone.stub;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.vc.managephone.stub.StandInServer.enc;
import static com.vc.managephone.stub.StandInServer.list;
import static com.vc.managephone.stub.StandInServer.refuse;

class Calls {

	private static final String[] CHILD_FIELDS = { "stuid", "phone", "stuname", "claid", "claname", "schid",
			"schname", "devcode", "province", "isonline", "photopath" };

	private final StandInServer server;

	private Calls(StandInServer server) {
		this.server = server;
	}

	static void addTo(StandInServer s) {
		Calls c = new Calls(s);
		s.add("/parent/login", false, c::login);
		s.add("/parent/getonline", true, c::getOnline);
		s.add("/interface/commandpush", true, c::commandPush);
		s.add("/parent/website", true, c::website);
		s.add("/parent/webedit", true, c::webEdit);
		s.add("/parent/sitetypeupdate", true, c::siteTypeUpdate);
		s.add("/parent/getwebsitehis", true, c::webHistory);
		s.add("/parent/appsearch", true, c::appSearch);
		s.add("/parent/appedit", true, c::appEdit);
		s.add("/parent/telinter", true, c::numbers);
		s.add("/parent/teleditinter", true, c::numbersEdit);
		s.add("/user/getUserLocation", true, c::location);
		s.add("/parent/downloadsms", true, c::sms);
		s.add("/parent/downloadsms/", true, c::sms);
		s.add("/newinter/getprovince", true, c::regions);
		s.add("/newuser/reguser", false, c::register);
		s.add("/newuser/newUppass", false, c::newPassword);
		s.add("/interface/savetel", true, c::saveChildPhone);
		s.add("/parent/unbind", true, c::unbind);
		s.add("/interface/version", false, c::version);
		s.add("/newuser/upparentaccount", true, c::changeParentPhone);
		s.add("/parent/timeinterface", true, c::lockTimes);
		s.add("/parent/timelock", true, c::lockTimesEdit);
	}

	// ---- the state ----

	JSONArray parents() throws Exception {
		return list(server.state(), "parents");
	}

	JSONObject parentByPhone(String phone) throws Exception {
		for (int i = 0; i < parents().length(); i++) {
			if (parents().getJSONObject(i).getString("phone").equals(phone)) {
				return parents().getJSONObject(i);
			}
		}
		return null;
	}

	/** The child stuid of parent parid (parid null: of any parent), or null. */
	JSONObject child(String parid, String stuid) throws Exception {
		for (int i = 0; i < parents().length(); i++) {
			JSONObject p = parents().getJSONObject(i);
			if (parid != null && !p.getString("parid").equals(parid)) {
				continue;
			}
			JSONArray children = list(p, "children");
			for (int j = 0; j < children.length(); j++) {
				if (children.getJSONObject(j).getString("stuid").equals(stuid)) {
					return children.getJSONObject(j);
				}
			}
		}
		return null;
	}

	JSONObject child(Map<String, String> form) throws Exception {
		return child(form.get("parid"), form.get("stuid"));
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("success", "1");
	}

	static JSONObject ok(String msg) throws Exception {
		return ok().put("msg", enc(msg));
	}

	static String field(Map<String, String> form, String key) {
		return form.getOrDefault(key, "");
	}

	/** The next free id among the values of key in items (ids are numbers kept as text). */
	static String nextId(JSONArray items, String key) throws Exception {
		long max = 0;
		for (int i = 0; i < items.length(); i++) {
			max = Math.max(max, Long.parseLong(items.getJSONObject(i).getString(key)));
		}
		return String.valueOf(max + 1);
	}

	static JSONObject find(JSONArray items, String key, String value) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString(key).equals(value)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** Days are kept as offsets back from today ("dayOffset" 0 = today): the offset of a date. */
	static long offsetOf(String date, DateTimeFormatter format) {
		try {
			return ChronoUnit.DAYS.between(LocalDate.parse(date, format), LocalDate.now());
		} catch (Exception e) {
			return 0;
		}
	}

	static String dateOf(JSONObject item) throws Exception {
		return LocalDate.now().minusDays(item.getInt("dayOffset")).toString() + " " + item.getString("time");
	}

	// ---- the calls ----

	JSONObject login(Map<String, String> form) throws Exception {
		JSONObject p = parentByPhone(field(form, "uid"));
		if (p == null || !p.getString("password").equals(field(form, "pwd"))) {
			return refuse("用户名或密码错误");
		}
		JSONArray children = list(p, "children");
		JSONArray childlist = new JSONArray();
		for (int i = 0; i < children.length(); i++) {
			JSONObject c = children.getJSONObject(i);
			JSONObject item = new JSONObject();
			for (String key : CHILD_FIELDS) {
				item.put(key, c.optString(key, ""));
			}
			item.put("photopath", server.url(item.getString("photopath")));
			childlist.put(item);
		}
		return ok("登录成功").put("parid", p.getString("parid")).put("parname", p.getString("name"))
				.put("childcount", children.length()).put("childlist", childlist);
	}

	JSONObject getOnline(Map<String, String> form) throws Exception {
		JSONObject c = child(form);
		return c == null ? refuse("没有这个孩子") : ok().put("online", c.getString("isonline"));
	}

	JSONObject commandPush(Map<String, String> form) throws Exception {
		JSONObject c = child(form);
		String content = field(form, "content");
		if (c == null || !(content.equals("SP") || content.equals("JS"))
				|| c.getString("devcode").isEmpty() || c.getString("isonline").equals("0")) {
			return refuse("指令发送失败");
		}
		c.put("isonline", content.equals("SP") ? "2" : "1");
		return ok("指令已发送");
	}

	JSONObject website(Map<String, String> form) throws Exception {
		JSONObject c = child(form);
		if (c == null) {
			return refuse("没有这个孩子");
		}
		JSONArray types = new JSONArray();
		for (int i = 0; i < list(c, "sitetypes").length(); i++) {
			JSONObject t = list(c, "sitetypes").getJSONObject(i);
			types.put(new JSONObject().put("id", t.getString("id")).put("TypeName", enc(t.getString("TypeName"))));
		}
		JSONArray sites = new JSONArray();
		for (int i = 0; i < list(c, "sites").length(); i++) {
			JSONObject s = list(c, "sites").getJSONObject(i);
			sites.put(new JSONObject().put("ID", s.getString("ID")).put("WebsiteName", enc(s.getString("WebsiteName")))
					.put("URL", enc(s.getString("URL"))).put("WebsiteGroup", s.getString("WebsiteGroup")));
		}
		// an empty list goes as ""
		return ok().put("sitetype", types.length() == 0 ? "" : types).put("sitelist", sites.length() == 0 ? "" : sites);
	}

	JSONObject webEdit(Map<String, String> form) throws Exception {
		JSONObject c = child(form);
		if (c == null) {
			return refuse("没有这个孩子");
		}
		JSONArray sites = list(c, "sites");
		String type = field(form, "type");
		if (type.equals("1")) {
			String id = nextId(sites, "ID");
			sites.put(new JSONObject().put("ID", id).put("WebsiteName", field(form, "name"))
					.put("URL", field(form, "url")).put("WebsiteGroup", field(form, "sitetype")));
			return ok("添加成功").put("urlid", id);
		}
		JSONObject site = find(sites, "ID", field(form, "urlid"));
		if (site == null) {
			return refuse("没有这个网址");
		}
		if (type.equals("2")) {
			site.put("WebsiteName", field(form, "name")).put("URL", field(form, "url"));
			if (!field(form, "sitetype").isEmpty()) {
				site.put("WebsiteGroup", field(form, "sitetype"));
			}
			return ok("编辑成功");
		}
		if (type.equals("3")) {
			remove(sites, "ID", site.getString("ID"));
			return ok("删除成功");
		}
		return refuse("未知操作");
	}

	JSONObject siteTypeUpdate(Map<String, String> form) throws Exception {
		JSONObject c = child(form);
		if (c == null) {
			return refuse("没有这个孩子");
		}
		JSONArray types = list(c, "sitetypes");
		String action = field(form, "actiontype");
		if (action.equals("1")) {
			String id = nextId(types, "id");
			types.put(new JSONObject().put("id", id).put("TypeName", field(form, "typename")));
			return ok("添加成功").put("typeid", id);
		}
		JSONObject type = find(types, "id", field(form, "typeid"));
		if (type == null) {
			return refuse("没有这个分类");
		}
		if (action.equals("2")) {
			type.put("TypeName", field(form, "typename"));
			return ok("编辑成功");
		}
		if (action.equals("3")) {
			remove(types, "id", type.getString("id"));
			remove(list(c, "sites"), "WebsiteGroup", type.getString("id"));
			return ok("删除成功");
		}
		return refuse("未知操作");
	}

	/** Removes the items whose key has value. */
	static void remove(JSONArray items, String key, String value) throws Exception {
		for (int i = items.length() - 1; i >= 0; i--) {
			if (items.getJSONObject(i).getString(key).equals(value)) {
				items.remove(i);
			}
		}
	}

	JSONObject webHistory(Map<String, String> form) throws Exception {
		JSONObject c = child(form);
		if (c == null) {
			return refuse("没有这个孩子");
		}
		long offset = offsetOf(field(form, "dt"), DateTimeFormatter.ISO_LOCAL_DATE);
		JSONArray items = new JSONArray();
		JSONArray history = list(c, "history");
		for (int i = 0; i < history.length(); i++) {
			JSONObject h = history.getJSONObject(i);
			if (h.getInt("dayOffset") == offset) {
				items.put(new JSONObject().put("WebsiteName", h.getString("WebsiteName")).put("DT", dateOf(h))
						.put("URL", enc(h.getString("URL"))));
			}
		}
		// a day with nothing goes as null
		return new JSONObject().put("success", 1).put("list", items.length() == 0 ? JSONObject.NULL : items);
	}

	JSONObject appSearch(Map<String, String> form) throws Exception {
		JSONObject c = child(null, field(form, "stuid"));
		if (c == null) {
			return refuse("没有这个孩子");
		}
		JSONArray items = new JSONArray();
		JSONArray apps = list(c, "apps");
		for (int i = 0; i < apps.length(); i++) {
			JSONObject a = apps.getJSONObject(i);
			items.put(new JSONObject().put("AppName", enc(a.getString("AppName")))
					.put("Icon", server.url(a.getString("Icon"))).put("PackageName", a.getString("PackageName"))
					.put("Disabled", a.getString("Disabled")).put("IsInstall", a.getString("IsInstall")));
		}
		return ok("获取成功").put("list", items);
	}

	JSONObject appEdit(Map<String, String> form) throws Exception {
		JSONObject c = child(form);
		if (c == null) {
			return refuse("没有这个孩子");
		}
		JSONArray changes = new JSONArray(field(form, "jsonInfo"));
		for (int i = 0; i < changes.length(); i++) {
			JSONObject change = changes.getJSONObject(i);
			JSONObject app = find(list(c, "apps"), "PackageName", change.getString("packagename"));
			if (app != null) {
				app.put("Disabled", change.getString("disabled"));
			}
		}
		return ok("保存成功");
	}

	JSONObject numbers(Map<String, String> form) throws Exception {
		JSONObject c = child(form);
		if (c == null) {
			return refuse("没有这个孩子");
		}
		List<String> names = new ArrayList<String>();
		List<String> phones = new ArrayList<String>();
		JSONArray numbers = list(c, "numbers");
		for (int i = 0; i < numbers.length(); i++) {
			names.add(numbers.getJSONObject(i).getString("name"));
			phones.add(numbers.getJSONObject(i).getString("phone"));
		}
		return ok("获取成功").put("name", String.join("_", names)).put("phone", String.join("_", phones));
	}

	JSONObject numbersEdit(Map<String, String> form) throws Exception {
		JSONObject c = child(form);
		if (c == null) {
			return refuse("没有这个孩子");
		}
		// "name_phone,name_phone,..." ("" = none); neither part may hold "_" or ","
		JSONArray numbers = new JSONArray();
		for (String item : field(form, "phone").split(",")) {
			int cut = item.indexOf('_');
			if (cut > 0) {
				numbers.put(new JSONObject().put("name", item.substring(0, cut)).put("phone", item.substring(cut + 1)));
			}
		}
		c.put("numbers", numbers);
		return ok("保存成功");
	}

	JSONObject location(Map<String, String> form) throws Exception {
		JSONObject c = child(null, field(form, "studentId"));
		if (c == null) {
			return refuse("没有这个孩子");
		}
		long offset = offsetOf(field(form, "dt"), DateTimeFormatter.BASIC_ISO_DATE);
		// newest first: the nearest day, then the latest time
		List<JSONObject> points = new ArrayList<JSONObject>();
		JSONArray all = list(c, "locations");
		for (int i = 0; i < all.length(); i++) {
			points.add(all.getJSONObject(i));
		}
		points.sort((a, b) -> a.optInt("dayOffset") != b.optInt("dayOffset")
				? a.optInt("dayOffset") - b.optInt("dayOffset")
				: b.optString("time").compareTo(a.optString("time")));
		JSONArray day = new JSONArray();
		JSONObject last = null;
		for (JSONObject p : points) {
			JSONObject point = new JSONObject().put("lat", p.getDouble("lat")).put("lon", p.getDouble("lon"))
					.put("loctime", dateOf(p));
			if (p.getInt("dayOffset") == offset) {
				day.put(point);
			}
			if (last == null && p.getInt("dayOffset") >= offset) {
				last = point;
			}
		}
		JSONObject result = ok();
		if (field(form, "type").equals("1")) {
			// the last point known on that day
			if (last != null) {
				result.put("point", last);
			}
		} else {
			result.put("point", day);
		}
		return result;
	}

	JSONObject sms(Map<String, String> form) throws Exception {
		String phone = field(form, "id");
		String code = field(form, "regcode");
		server.keepCode(phone, code);
		System.out.println("SMS to " + phone + " (type " + field(form, "type") + "): code " + code);
		return ok("发送成功");
	}

	JSONObject regions(Map<String, String> form) throws Exception {
		JSONArray items = new JSONArray();
		JSONArray regions = list(server.state(), "regions");
		for (int i = 0; i < regions.length(); i++) {
			JSONObject r = regions.getJSONObject(i);
			if (r.getString("pid").equals(field(form, "pid"))) {
				items.put(new JSONObject().put("pid", r.getString("pid")).put("name", enc(r.getString("name")))
						.put("pcode", r.getString("pcode")));
			}
		}
		return new JSONObject().put("success", 1).put("list", items);
	}

	JSONObject register(Map<String, String> form) throws Exception {
		String phone = field(form, "parTel");
		if (phone.isEmpty() || field(form, "password").isEmpty()) {
			return refuse("请填写手机号和密码");
		}
		if (parentByPhone(phone) != null) {
			return refuse("该手机号已注册");
		}
		parents().put(new JSONObject().put("phone", phone).put("password", field(form, "password"))
				.put("parid", nextId(parents(), "parid")).put("name", phone)
				.put("province", field(form, "provinceCode")).put("isYshan", "0").put("children", new JSONArray()));
		return ok("注册成功");
	}

	JSONObject newPassword(Map<String, String> form) throws Exception {
		JSONObject p = parentByPhone(field(form, "parTel"));
		if (p == null || field(form, "password").isEmpty()) {
			return refuse("该手机号未注册");
		}
		if ("1".equals(p.optString("isYshan"))) {
			return ok().put("isYshan", "1");
		}
		p.put("password", field(form, "password"));
		return ok().put("isYshan", "0");
	}

	JSONObject saveChildPhone(Map<String, String> form) throws Exception {
		JSONObject c = child(form);
		String phone = field(form, "stuTel");
		if (c == null || phone.isEmpty()) {
			return new JSONObject().put("success", 0).put("msg", enc("没有这个孩子"));
		}
		for (int i = 0; i < parents().length(); i++) {
			JSONArray children = list(parents().getJSONObject(i), "children");
			for (int j = 0; j < children.length(); j++) {
				JSONObject other = children.getJSONObject(j);
				if (other != c && other.getString("phone").equals(phone)) {
					return new JSONObject().put("success", 0).put("msg", enc("该号码已被绑定"));
				}
			}
		}
		c.put("phone", phone);
		return new JSONObject().put("success", 1).put("msg", enc("修改成功"));
	}

	JSONObject unbind(Map<String, String> form) throws Exception {
		JSONObject c = child(form);
		if (c == null) {
			return new JSONObject().put("success", 2).put("msg", enc("没有这个孩子"));
		}
		if (c.getString("devcode").isEmpty()) {
			return new JSONObject().put("success", 0).put("msg", enc("已经解绑"));
		}
		// without its phone the child is offline
		c.put("devcode", "").put("isonline", "0");
		return new JSONObject().put("success", 1).put("msg", enc("解绑成功"));
	}

	/** ConfirmChangeParentNumActivity: parid, parTel (the current phone), newParTel; the next login uses the new one. */
	JSONObject changeParentPhone(Map<String, String> form) throws Exception {
		JSONObject p = find(parents(), "parid", field(form, "parid"));
		String phone = field(form, "newParTel");
		if (p == null || !p.getString("phone").equals(field(form, "parTel"))) {
			return refuse("原手机号不正确");
		}
		if (phone.isEmpty()) {
			return refuse("请填写新手机号");
		}
		if (parentByPhone(phone) != null) {
			return refuse("该手机号已注册");
		}
		p.put("phone", phone);
		return ok("修改成功");
	}

	JSONObject version(Map<String, String> form) throws Exception {
		JSONObject v = server.state().getJSONObject("version");
		JSONObject result = new JSONObject();
		for (String key : new String[] { "ver_num", "ver_name", "ver_date", "ver_filesize", "ver_memo", "ver_nec" }) {
			result.put(key, v.getString(key));
		}
		return result.put("ver_url", server.url(v.getString("ver_url")));
	}

	// ---- lock periods (M_ListLockTimeActivity): the data keeps {time, daytype}, the app {locktime, type} ----

	JSONObject lockTimes(Map<String, String> form) throws Exception {
		JSONObject c = child(form);
		if (c == null) {
			return refuse("没有这个孩子");
		}
		JSONObject lock = c.optJSONObject("lock");
		if (lock == null) {
			lock = new JSONObject();
		}
		return ok().put("limitime", lock.optString("schoolWindow", "")).put("schlist", periods(list(lock, "fixed")))
				.put("parlist", periods(list(lock, "parent")));
	}

	static JSONArray periods(JSONArray kept) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < kept.length(); i++) {
			JSONObject p = kept.getJSONObject(i);
			out.put(new JSONObject().put("locktime", p.getString("time")).put("type", Integer.parseInt(p.getString("daytype"))));
		}
		return out;
	}

	/** parlist: the JSON array [{locktime, type}] of all the parent's periods; it replaces the saved ones. */
	JSONObject lockTimesEdit(Map<String, String> form) throws Exception {
		JSONObject c = child(form);
		if (c == null) {
			return refuse("没有这个孩子");
		}
		JSONArray sent = new JSONArray(field(form, "parlist"));
		JSONArray parent = new JSONArray();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject p = sent.getJSONObject(i);
			parent.put(new JSONObject().put("time", p.getString("locktime")).put("daytype", String.valueOf(p.getInt("type"))));
		}
		if (!c.has("lock")) {
			c.put("lock", new JSONObject());
		}
		c.getJSONObject("lock").put("parent", parent);
		return ok("保存成功");
	}
}
