// Stand-in for the app's server: the treasure-box plug-ins: box password and questionnaire, ringer profiles,
// companion ("together") points and shake, timetable (schedule), and "I was here" posts (conversation).
package stubserver;

import static stubserver.StubServer.err;
import static stubserver.StubServer.ok;
import static stubserver.Store.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import stubserver.Store.Chat;
import stubserver.Store.User;
import stubserver.Store.Visit;
import stubserver.StubServer.Req;

public class PluginApi {

	static Object handle(String key, Req r, Store s) {
		User me = r.me();
		if (key.equals("treasurebox/api_get_key") || key.equals("treasurebox/api_check_key")) {
			String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
			if (!day.equals(s.keyDay)) {
				s.keyDay = day;
				s.key = Long.toString(100000 + Store.RND.nextInt(900000), 36).substring(0, 4) + (10 + Store.RND.nextInt(90));
			}
			if (key.endsWith("get_key")) {
				return ok("", s.key);
			}
			boolean right = r.p("keycode").equalsIgnoreCase(s.key);
			return ok(right ? "" : "密码错误", map("status", right ? 200 : 400,
					"url", right ? "http://z.portal.example/question.php?uid=" + (me == null ? "" : me.uid) : ""));
		}
		if (me == null && !key.startsWith("conversation/")) {
			return key.matches("(questionpaper|profiles|together|schedule|position)/.*") ? UserApi.NO_LOGIN : null;
		}
		if (key.equals("position/api_save_position")) {
			// a fix the GPS services send: where shaking companions find me
			me.lat = r.d("latitude");
			me.lon = r.d("longitude");
			me.located = System.currentTimeMillis();
			return ok("", "");
		}
		if (key.equals("questionpaper/api_get_complete")) {
			return me.completion < 0 ? ok("您还没有参与问卷调查", "") : ok("", me.completion);
		}
		if (key.startsWith("profiles/")) {
			return profiles(key, r, me);
		}
		if (key.startsWith("together/")) {
			return together(key, r, s, me);
		}
		if (key.startsWith("schedule/")) {
			return schedule(key, r, s, me);
		}
		if (key.startsWith("conversation/")) {
			return conversation(key, r, s);
		}
		return null;
	}

	/** The questionnaire page the box password leads to; its answers set the completion TreasureActivity reads. */
	static String question(Req r, Store s) {
		User u = s.users.get(r.p("uid"));
		JsonArray qs = s.data.getAsJsonArray("questions");
		if (r.method.equals("POST") && u != null) {
			int n = 0;
			for (int i = 0; i < qs.size(); i++) {
				n += r.p("q" + i).equals("") ? 0 : 1;
			}
			u.completion = n;
			return StubServer.page("问卷调查", "已回答 " + n + " 题。<a href=\"http://m.portal.example/fengyin.html\">去开启宝箱</a>");
		}
		StringBuilder b = new StringBuilder("<form method=\"post\"><input type=\"hidden\" name=\"uid\" value=\"" + (u == null ? "" : u.uid) + "\"/>");
		for (int i = 0; i < qs.size(); i++) {
			b.append("<p>").append(qs.get(i).getAsString()).append("<br/><input name=\"q").append(i).append("\"/></p>");
		}
		return StubServer.page("问卷调查", b.append("<input type=\"submit\" value=\"提交\"/></form>").toString());
	}

	static final String[] PROFILES = {"school_profiles", "play_profiles", "home_profiles", "road_profiles", "no_profiles"};

	static Object profiles(String key, Req r, User me) {
		if (key.equals("profiles/api_update_profiles")) {
			for (int i = 0; i < PROFILES.length; i++) {
				int v = r.i(PROFILES[i], -1);
				if (v < 0 || v > 5) {
					return err("E0000001", "情景模式更新失败");
				}
				me.profiles[i] = v;
			}
		}
		if (key.equals("profiles/api_update_schooltime")) {
			try {
				JsonParser.parseString(r.p("school_time")).getAsJsonArray();
			} catch (Exception e) {
				return err("E0000001", "上课时间格式不正确");
			}
			me.schoolTime = r.p("school_time");
			me.inform = r.p("inform").equals("true");
			me.lessonLong = r.i("lesson_long", me.lessonLong);
		}
		if (key.endsWith("schooltime")) {
			return ok("", map("lesson_long", me.lessonLong, "inform", me.inform, "school_time", me.schoolTime));
		}
		Map<String, Object> m = map();
		for (int i = 0; i < PROFILES.length; i++) {
			m.put(PROFILES[i], me.profiles[i]);
		}
		return key.endsWith("_profiles") ? ok("", m) : null;
	}

	static double meters(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static Object together(String key, Req r, final Store s, final User me) {
		if (r.p.containsKey("latitude") && !key.equals("together/api_set_point") && !key.equals("together/api_add_friend")) {
			me.lat = r.d("latitude");
			me.lon = r.d("longitude");
			me.located = System.currentTimeMillis();
		}
		if (key.equals("together/api_get_point")) {
			return ok("", map("user", map("uid", me.uid, "nickname", me.nickname), "myhome", me.home, "myschool", me.school));
		}
		if (key.equals("together/api_set_point")) {
			String type = r.p("type");
			if (!type.matches("[12]") || !r.p.containsKey("latitude")) {
				return err("E0000001", "设置位置失败");
			}
			Map<String, Object> p = map("latitude", r.d("latitude"), "longitude", r.d("longitude"), "des", r.p("desc"),
					"addtime", Store.time(System.currentTimeMillis()), "type", Integer.parseInt(type));
			if (type.equals("1")) {
				me.home = p;
			} else {
				me.school = p;
			}
			return ok("设置位置成功", p);
		}
		if (key.equals("together/api_get_friend")) {
			User f = s.users.get(me.mate);
			if (f == null) {
				return ok("还没有结伴好友", null);
			}
			double d = meters(me.lat, me.lon, f.lat, f.lon);
			return ok("", map("fid", f.uid, "f_nickname", f.nickname, "f_avatar", f.avatar, "latitude", f.lat, "longitude", f.lon,
					"distance", d < 1000 ? Math.round(d) + "米" : String.format("%.1f公里", d / 1000)));
		}
		if (key.equals("together/api_del_friend")) {
			User f = s.users.get(me.mate);
			if (f == null || !f.uid.equals(r.p("fid"))) {
				return err("E0000001", "删除结伴好友失败");
			}
			f.mate = me.mate = "";
			return ok("删除成功", "");
		}
		if (key.equals("together/api_get_together")) {
			List<User> near = new ArrayList<User>();
			for (User u : s.users.values()) {
				if (u != me && u.located > 0 && !u.uid.equals(me.mate)) {
					near.add(u);
				}
			}
			Collections.sort(near, new Comparator<User>() {
				public int compare(User a, User b) {
					return Double.compare(meters(me.lat, me.lon, a.lat, a.lon), meters(me.lat, me.lon, b.lat, b.lon));
				}
			});
			List<Object> out = new ArrayList<Object>();
			for (User u : UserApi.page(near, 1, 10)) {
				out.add(map("uid", u.uid, "nickname", u.nickname));
			}
			return ok("", out);
		}
		if (key.equals("together/api_add_friend")) {
			User f = s.users.get(r.p("fid"));
			if (f == null || f == me) {
				return err("E0000001", "用户不存在");
			}
			if (r.p("type").equals("3")) {
				// a shared location arrives as a private message
				Chat c = new Chat();
				c.id = s.next();
				c.from = me.uid;
				c.to = f.uid;
				c.content = (r.p("desc") + " " + r.p("content")).trim();
				c.images = "";
				c.time = System.currentTimeMillis();
				s.chats.add(c);
				return ok("发送成功", "");
			}
			if (r.p("type").equals("1")) {
				// a request: the push carries it to f, whose answer (type 2) pairs us
				me.mateAsked = f.uid;
				return ok("结伴请求已发送", map("fid", f.uid));
			}
			if (!f.mateAsked.equals(me.uid)) {
				return err("E0000001", "结伴请求已失效");
			}
			f.mateAsked = "";
			for (User x : s.users.values()) {
				if (x.mate.equals(me.uid) || x.mate.equals(f.uid)) {
					x.mate = "";
				}
			}
			me.mate = f.uid;
			f.mate = me.uid;
			return ok("结伴成功", map("fid", f.uid));
		}
		return null;
	}

	static Map<String, Object> scheduleView(Store s, User u) {
		List<Object> courses = new ArrayList<Object>();
		if (u.courseIds == null) {
			JsonArray defaults = s.data.getAsJsonArray("courses");
			u.courseIds = new int[defaults.size()];
			for (int i = 0; i < defaults.size(); i++) {
				u.courseIds[i] = defaults.get(i).getAsJsonObject().get("id").getAsInt();
			}
		}
		for (int id : u.courseIds) {
			courses.add(map("id", id, "course", s.courses.get(id)));
		}
		List<Object> days = new ArrayList<Object>();
		for (int[] day : u.schedule == null ? new int[0][] : u.schedule) {
			List<Object> slots = new ArrayList<Object>();
			for (int id : day) {
				slots.add(map("id", id, "course", id == 0 || !s.courses.containsKey(id) ? " " : s.courses.get(id)));
			}
			days.add(slots);
		}
		User sharer = s.users.get(u.shareId);
		return map("uid", u.uid, "nickname", sharer == null ? "" : sharer.nickname, "shareid", sharer == null ? "" : sharer.uid,
				"course", courses, "schedule", u.schedule == null ? "" : days);
	}

	static Object schedule(String key, Req r, Store s, User me) {
		if (key.equals("schedule/api_add_course")) {
			String name = r.p("course");
			if (name.equals("")) {
				return err("E0000001", "请填写自定义课程名称");
			}
			int id = 0;
			for (int k : s.courses.keySet()) {
				id = Math.max(id, k);
			}
			s.courses.put(++id, name);
			scheduleView(s, me);
			int[] ids = java.util.Arrays.copyOf(me.courseIds, me.courseIds.length + 1);
			ids[ids.length - 1] = id;
			me.courseIds = ids;
			return ok("", map("course", name, "id", "" + id));
		}
		if (key.equals("schedule/api_update_schedule")) {
			try {
				int[] ids = StubServer.GSON.fromJson(r.p("course"), int[].class);
				int[][] grid = StubServer.GSON.fromJson(r.p("schedule"), int[][].class);
				for (int id : ids) {
					if (!s.courses.containsKey(id)) {
						return err("E0000001", "课程不存在");
					}
				}
				me.courseIds = ids;
				me.schedule = grid;
			} catch (Exception e) {
				return err("E0000001", "课程表格式不正确");
			}
			User sharer = s.users.get(r.p("shareid"));
			me.shareId = sharer == null || sharer == me ? "" : sharer.uid;
		}
		if (key.equals("schedule/api_share_schedule")) {
			User owner = s.users.get(r.p("uid"));
			User viewer = r.session();
			if (owner == null) {
				return err("E0000001", "用户不存在");
			}
			if (viewer != null && viewer != owner) {
				scheduleView(s, owner);
				viewer.courseIds = owner.courseIds.clone();
				viewer.schedule = owner.schedule;
				viewer.shareId = owner.uid;
				me = viewer;
			} else {
				me = owner;
			}
		}
		return key.matches("schedule/api_(get|update|share)_schedule") ? ok("", scheduleView(s, me)) : null;
	}

	static Map<String, Object> visit(Visit v) {
		return map("tid", v.tid, "uid", v.uid, "title", v.title, "content", v.content, "addtime", Store.time(v.time), "latitude", v.lat,
				"longitude", v.lon, "pointname", v.pointname, "pointtype", v.pointtype, "rid", v.rid);
	}

	static Object conversation(String key, Req r, Store s) {
		if (key.equals("conversation/api_save_conversation")) {
			User u = s.users.get(r.p("uid"));
			if (u == null || r.p("content").equals("")) {
				return err("E0000001", u == null ? "用户不存在" : "内容不能为空");
			}
			boolean found = r.i("rid", 0) == 0;
			for (Visit m : s.conversations) {
				found |= m.rid == 0 && m.tid.equals(r.p("rid"));
			}
			if (!found) {
				return err("E0000001", "该内容不存在");
			}
			Visit v = new Visit();
			v.tid = s.next();
			v.uid = u.uid;
			v.title = r.p("title");
			v.content = r.p("content");
			v.pointname = r.p("pointname");
			v.pointtype = r.i("pointtype", 0);
			v.rid = r.i("rid", 0);
			v.lat = r.d("latitude");
			v.lon = r.d("longitude");
			v.time = System.currentTimeMillis();
			s.conversations.add(v);
			return ok("发表成功", visit(v));
		}
		List<Object> out = new ArrayList<Object>();
		Object master = null;
		for (Visit v : s.conversations) {
			boolean top = v.rid == 0;
			if (key.equals("conversation/api_get_conversation_list") && top && meters(r.d("latitude"), r.d("longitude"), v.lat, v.lon) <= r.d("radius")
					|| key.equals("conversation/api_get_my_conversation") && v.uid.equals(r.p("uid"))
					|| key.equals("conversation/api_get_conversation_detail") && ("" + v.rid).equals(r.p("tid"))) {
				out.add(visit(v));
			}
			if (v.tid.equals(r.p("tid"))) {
				master = visit(v);
			}
		}
		if (key.equals("conversation/api_get_conversation_detail")) {
			return master == null ? err("E0000001", "该内容不存在") : ok("", map("masterCon", master, "replyCon", out));
		}
		if (key.equals("conversation/api_get_my_conversation")) {
			User u = s.users.get(r.p("uid"));
			return u == null ? err("E0000001", "用户不存在")
					: ok("", map("result", out, "userinfo", map("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar)));
		}
		return key.equals("conversation/api_get_conversation_list") ? ok("", out) : null;
	}
}
