// Stand-in for the app's server: families (categories, create, join, quit, details, members, admin), topics with
// floors and sub-replies (bbs), the message tab (feed, hot topics, recommended families, notices) and private chat.
package stubserver;

import static stubserver.StubServer.err;
import static stubserver.StubServer.ok;
import static stubserver.Store.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.Store.Chat;
import stubserver.Store.Family;
import stubserver.Store.Floor;
import stubserver.Store.Member;
import stubserver.Store.Topic;
import stubserver.Store.User;
import stubserver.StubServer.Req;

public class FamilyApi {

	static final Map<String, Object> NO_FAMILY = err("E0000001", "该家族不存在或正在审核中！");

	static Object handle(String key, Req r, Store s) {
		User me = r.me();
		Family f = s.families.get(r.p("jid"));
		if (f != null && s.checking(f)) {
			f = null;
		}
		if (key.equals("family/api_family_category")) {
			return ok("", s.data.getAsJsonArray("categories"));
		}
		if (key.equals("family/api_familyclass_detail")) {
			List<Object> out = new ArrayList<Object>();
			for (Family x : approved(s)) {
				if (x.category.equals(r.p("categoryid"))) {
					out.add(s.sortItem(x));
				}
			}
			return ok("", map("list", UserApi.page(out, r.i("p", 1), r.i("size", 10))));
		}
		if (key.equals("family/api_my_family")) {
			return familyList(s, me);
		}
		if (key.equals("bbs/api_search_jz") || key.equals("bbs/api_get_random_jz")) {
			List<Object> out = new ArrayList<Object>();
			List<Family> all = approved(s);
			if (key.equals("bbs/api_get_random_jz")) {
				Collections.shuffle(all, Store.RND);
			}
			for (Family x : all) {
				if (x.name.contains(r.p("name"))) {
					out.add(s.sortItem(x));
				}
			}
			if (key.equals("bbs/api_get_random_jz")) {
				return ok("", UserApi.page(out, 1, 5));
			}
			return ok("", map("family", UserApi.page(out, r.i("p", 1), r.i("size", 20))));
		}
		if (key.startsWith("message/")) {
			return message(key, r, s, me);
		}
		if (key.startsWith("chat/")) {
			return me == null ? UserApi.NO_LOGIN : chat(key, r, s, me);
		}
		if (key.equals("card/api_family_details") || key.equals("card/api_family_member")) {
			f = s.families.get(key.endsWith("details") ? r.p("familyid") : r.p("jid"));
			return f == null || s.checking(f) ? NO_FAMILY : key.endsWith("details") ? details(s, f, me) : members(r, s, f);
		}
		if (me == null && (key.startsWith("family/") || key.startsWith("bbs/") || key.startsWith("admin/") || key.equals("user/api_join_family"))
				&& !key.equals("bbs/api_get_bbs_list") && !key.equals("bbs/api_get_bbs_detail") && !key.equals("bbs/api_comment_list")) {
			return UserApi.NO_LOGIN;
		}
		if (key.equals("family/api_createfamily_options")) {
			return ok("", options(s, me));
		}
		if (key.equals("family/api_create_family")) {
			return create(r, s, me);
		}
		if (!key.startsWith("bbs/") && !key.startsWith("admin/") && !key.equals("user/api_join_family")) {
			return null;
		}
		if (f == null) {
			return NO_FAMILY;
		}
		String role = s.role(f, me);
		if (key.equals("user/api_join_family")) {
			if (role.equals("-1")) {
				return err("E0000001", "你已被该家族封禁");
			}
			if (!role.equals("0")) {
				return err("E0000001", "你已经是该家族成员了");
			}
			Member m = new Member();
			m.role = "1";
			f.members.put(me.uid, m);
			String[] lv = s.level(0);
			return ok("加入家族成功", map("count", f.members.size(), "level", map("title", lv[1], "level", lv[0])));
		}
		if (key.equals("bbs/api_member_quit")) {
			if (role.equals("0")) {
				return err("E0000001", "你不是该家族成员");
			}
			if (role.equals("110")) {
				return err("E0000001", "族长不能退出家族");
			}
			f.members.remove(me.uid);
			return ok("退出家族成功", "");
		}
		if (key.startsWith("admin/")) {
			if (!Store.admin(role)) {
				return err("E0000001", "没有管理权限");
			}
			if (key.equals("admin/api_jz_set_logo")) {
				if (r.p("logo").equals("")) {
					return err("E0000001", "请选择上传文件");
				}
				f.logo = r.p("logo");
				return ok("修改家族头像成功", "");
			}
			if (key.equals("admin/api_jz_update_family")) {
				f.desc = r.p("description").equals("") ? f.desc : r.p("description");
				f.tags = r.p("tags").equals("") ? f.tags : r.p("tags");
				return ok("修改家族资料成功", "");
			}
			return null;
		}
		return bbs(key, r, s, f, me, role);
	}

	static List<Family> approved(Store s) {
		List<Family> out = new ArrayList<Family>();
		for (Family f : s.families.values()) {
			if (!s.checking(f)) {
				out.add(f);
			}
		}
		return out;
	}

	/** The family tab: the user's own families (joined, or founded and under review) first, then up to 10 to browse. */
	static Object familyList(Store s, User me) {
		List<Object> mine = new ArrayList<Object>(), look = new ArrayList<Object>();
		List<Family> all = new ArrayList<Family>(s.families.values());
		Collections.sort(all, new Comparator<Family>() {
			public int compare(Family a, Family b) {
				return b.members.size() - a.members.size();
			}
		});
		for (Family f : all) {
			if (me != null && f.members.containsKey(me.uid)) {
				mine.add(s.familyItem(f, me));
			} else if (!s.checking(f) && look.size() < 10) {
				look.add(s.familyItem(f, me));
			}
		}
		return ok("", map("my", mine, "look", look));
	}

	static Map<String, Object> options(Store s, User me) {
		int fans = s.relations(me.uid, 2).size(), need = s.setting("create_need_fans"), success = 0, checking = 0;
		for (Family f : s.families.values()) {
			if (f.author.equals(me.uid)) {
				if (s.checking(f)) {
					checking++;
				} else {
					success++;
				}
			}
		}
		int creatable = Math.max(0, s.setting("max_families") - success - checking);
		return map("hasfansNum", fans, "needfansNum", Math.max(0, need - fans), "createNeedFan", need, "creatableNum", creatable,
				"successNum", success, "checkingNum", checking, "allowCreate", fans >= need && creatable > 0 ? 1 : 0);
	}

	static Object create(Req r, Store s, User me) {
		String name = r.p("name"), alias = r.p("alias"), category = r.p("category"), desc = r.p("description"), tags = r.p("tags");
		if (name.equals("") || alias.equals("") || desc.equals("") || tags.equals("") || s.category(category).equals("")) {
			return err("E0000001", "请填写完整的家族信息");
		}
		if (((Integer) options(s, me).get("allowCreate")) != 1) {
			return err("E0000001", "你暂时不能创建家族");
		}
		if (!alias.matches("[A-Za-z0-9]+")) {
			return err("E0000001", "个性域名只能包含字母和数字");
		}
		for (Family f : s.families.values()) {
			if (f.name.equals(name)) {
				return err("E0000001", "家族名称已存在");
			}
			if (f.alias.equalsIgnoreCase(alias)) {
				return err("E0000001", "个性域名已被使用");
			}
		}
		Family f = s.newFamily(s.next(), me.uid, name, alias, category, desc, tags);
		return ok("提交成功,请等待审核", map("jid", f.jid));
	}

	static Object details(Store s, Family f, User me) {
		List<Object> tags = new ArrayList<Object>();
		for (String t : f.tags.split(",")) {
			if (!t.trim().equals("")) {
				tags.add(map("tags", t.trim()));
			}
		}
		return ok("", map("jid", f.jid, "family", f.name, "type", s.category(f.category), "alias", f.alias, "number", f.members.size(),
				"chatnum", f.topics.size(), "level", s.level(s.posts(f))[0], "author", s.users.get(f.author).nickname,
				"ctime", Store.time(f.ctime), "desc", f.desc, "logo", f.logo, "status", Integer.parseInt(s.role(f, me)), "tags", tags));
	}

	static Object members(Req r, Store s, Family f) {
		List<Object> out = new ArrayList<Object>();
		for (Map.Entry<String, Member> e : f.members.entrySet()) {
			User u = s.users.get(e.getKey());
			String[] lv = s.level(e.getValue().points);
			out.add(map("uid", u.uid, "avatar", u.avatar, "nickname", u.nickname, "title", lv[1], "level", lv[0],
					"designation", u.signature, "type", Store.admin(e.getValue().role) ? 100 : Integer.parseInt(e.getValue().role)));
		}
		return ok("", map("members", UserApi.page(out, r.i("p", 1), r.i("size", 10)), "memberNum", f.members.size()));
	}

	static Object bbs(String key, Req r, Store s, Family f, User me, String role) {
		String content = r.p("content"), image = r.p("image");
		if (key.equals("bbs/api_get_bbs_list")) {
			List<Topic> list = new ArrayList<Topic>(f.topics);
			Collections.sort(list, new Comparator<Topic>() {
				public int compare(Topic a, Topic b) {
					return Long.compare(b.active, a.active);
				}
			});
			List<Object> out = new ArrayList<Object>();
			for (Topic t : UserApi.page(list, r.i("p", 1), r.i("size", 30))) {
				out.add(s.topicItem(t));
			}
			return ok("", map("jz", map("name", f.name, "userdisplay", role, "logo_url", f.logo), "bbs", out));
		}
		Topic t = s.topics.get(r.p("pid"));
		if (t != null && !t.jid.equals(f.jid)) {
			t = null;
		}
		if (key.equals("bbs/api_delete_reply") || key.equals("bbs/api_delete_comment")) {
			for (Topic x : f.topics) {
				if (s.floor(x, r.p("rid")) != null) {
					t = x;
				}
			}
		}
		if (key.equals("bbs/api_publish_post")) {
			if (r.p("title").equals("") || content.equals("")) {
				return err("E0000001", r.p("title").equals("") ? "标题不能为空" : "内容不能为空");
			}
			String deny = deny(f, role);
			if (deny != null) {
				return err(deny.startsWith("非") ? "E0000012" : "E0000001", deny);
			}
			Topic n = s.post(f, me.uid, r.p("title"), content, image, r.p("address"), r.d("latitude"), r.d("longitude"));
			s.award(f, me.uid, 3);
			return ok("发布话题成功", map("pid", n.pid));
		}
		if (t == null) {
			return err("E0000001", "该话题不存在或已被删除");
		}
		if (key.equals("bbs/api_get_bbs_detail")) {
			int size = r.i("size", 30), p = r.i("p", 1), pages = Math.max(1, (t.floors.size() + size - 1) / size);
			List<Floor> floors = new ArrayList<Floor>(t.floors);
			if (r.p("order").equals("2")) {
				Collections.reverse(floors);
			}
			List<Object> out = new ArrayList<Object>();
			for (Floor fl : UserApi.page(floors, p, size)) {
				out.add(s.floorView(f, fl, null));
			}
			return ok("", map("post", map("curpage", "" + p, "pagenum", "" + pages, "userdisplay", role, "title", t.title,
					"reply_num", "" + (t.floors.size() - 1), "share_url", "http://family.portal.example/" + f.alias + "/" + t.pid),
					"reply", out.isEmpty() ? "" : out));
		}
		if (key.equals("bbs/api_delete_post")) {
			if (!Store.admin(role) && !t.uid.equals(me.uid)) {
				return err("E0000001", "没有删除权限");
			}
			f.topics.remove(t);
			s.topics.remove(t.pid);
			return ok("删除成功", "");
		}
		if (key.equals("bbs/api_publish_reply")) {
			if (content.equals("") && image.equals("")) {
				return err("E0000001", "回复内容不能为空");
			}
			String deny = deny(f, role);
			if (deny != null) {
				return err(deny.startsWith("非") ? "E0000012" : "E0000001", deny);
			}
			Floor fl = s.reply(t, me.uid, content, image, r.p("address"), r.d("latitude"), r.d("longitude"));
			s.award(f, me.uid, 1);
			return ok("回复成功", map("rid", fl.rid));
		}
		Floor fl = s.floor(t, r.p("rid"));
		if (fl == null) {
			return err("E0000001", "该楼层不存在或已被删除");
		}
		if (key.equals("bbs/api_delete_reply")) {
			if (fl.no == 1 || !Store.admin(role) && !fl.uid.equals(me.uid)) {
				return err("E0000001", fl.no == 1 ? "楼主的内容不能删除" : "没有删除权限");
			}
			t.floors.remove(fl);
			return ok("删除成功", "");
		}
		if (key.equals("bbs/api_comment_list")) {
			int p = r.i("p", 1), size = 10, pages = Math.max(1, (fl.comments.size() + size - 1) / size);
			List<Object> out = new ArrayList<Object>();
			for (String[] c : UserApi.page(fl.comments, p, size)) {
				User u = s.users.get(c[1]);
				out.add(map("cid", c[0], "uid", u.uid, "nickname", u.nickname, "content", c[2], "add_time", Store.time(Long.parseLong(c[3])),
						"permission", Store.admin(role), "act_type", me != null && me.uid.equals(u.uid) ? 1 : 0));
			}
			return ok("", map("reply", s.floorView(f, fl, role), "list", map("curPage", "" + p, "sum", "" + pages, "data", out)));
		}
		if (key.equals("bbs/api_reply_comment")) {
			if (content.equals("")) {
				return err("E0000001", "回复内容不能为空");
			}
			String deny = deny(f, role);
			if (deny != null) {
				return err(deny.startsWith("非") ? "E0000012" : "E0000001", deny);
			}
			String cid = s.next();
			fl.comments.add(new String[] {cid, me.uid, content, "" + System.currentTimeMillis()});
			s.award(f, me.uid, 1);
			return ok("回复成功", map("cid", cid));
		}
		if (key.equals("bbs/api_delete_comment")) {
			for (Iterator<String[]> it = fl.comments.iterator(); it.hasNext();) {
				String[] c = it.next();
				if (c[0].equals(r.p("cid"))) {
					if (!Store.admin(role) && !c[1].equals(me.uid)) {
						return err("E0000001", "没有删除权限");
					}
					it.remove();
					return ok("删除成功", "");
				}
			}
			return err("E0000001", "该回复不存在或已被删除");
		}
		return null;
	}

	/** Why the user may not post here, or null: banned, or not a member of a family that is not open to all. */
	static String deny(Family f, String role) {
		if (role.equals("-1")) {
			return "你已被族长封禁，暂不能发帖";
		}
		return role.equals("0") && !f.open ? "非家族成员不能发帖" : null;
	}

	// ---------- message tab ----------

	static Object message(String key, Req r, Store s, User me) {
		int page = r.i("pageid", 1);
		if (key.equals("message/api_user_message_list")) {
			return ok("", UserApi.page(feed(s, me), page, r.i("size", 20)));
		}
		if (key.equals("message/api_hottopic_list")) {
			Map<String, List<Topic>> days = new LinkedHashMap<String, List<Topic>>();
			List<Topic> all = new ArrayList<Topic>(s.topics.values());
			Collections.sort(all, new Comparator<Topic>() {
				public int compare(Topic a, Topic b) {
					return Long.compare(b.time, a.time);
				}
			});
			for (Topic t : all) {
				String day = Store.time(t.time).substring(0, 10);
				if (!days.containsKey(day)) {
					days.put(day, new ArrayList<Topic>());
				}
				days.get(day).add(t);
			}
			List<Object> out = new ArrayList<Object>();
			for (Map.Entry<String, List<Topic>> e : days.entrySet()) {
				List<Topic> ts = e.getValue();
				Collections.sort(ts, new Comparator<Topic>() {
					public int compare(Topic a, Topic b) {
						return b.floors.size() - a.floors.size();
					}
				});
				List<Object> items = new ArrayList<Object>();
				for (Topic t : UserApi.page(ts, 1, 4)) {
					String img = t.floors.get(0).image;
					items.add(map("title", t.title, "img", img.equals("") ? s.families.get(t.jid).logo : img,
							"nickname", s.users.get(t.uid).nickname, "jid", t.jid, "pid", t.pid));
				}
				out.add(map("topic_title", "热门话题 " + e.getKey(), "topic_atime", e.getKey(), "content", items));
			}
			return ok("", UserApi.page(out, page, r.i("size", 5)));
		}
		if (key.equals("message/api_recommend_jz_list")) {
			List<Object> out = new ArrayList<Object>();
			for (JsonElement c : s.data.getAsJsonArray("categories")) {
				JsonObject co = c.getAsJsonObject();
				List<Object> list = new ArrayList<Object>();
				long latest = 0;
				for (Family f : approved(s)) {
					if (f.category.equals(co.get("categoryId").getAsString())) {
						list.add(map("familyId", f.jid, "familyName", f.name, "postNum", "" + s.posts(f), "memberNum", "" + f.members.size(),
								"familyLogo", f.logo));
						latest = Math.max(latest, f.ctime);
					}
				}
				if (!list.isEmpty()) {
					out.add(map("id", co.get("categoryId").getAsString(), "categoryName", co.get("categoryName").getAsString(),
							"addTime", Store.time(latest), "list", list));
				}
			}
			return ok("", UserApi.page(out, page, r.i("size", 5)));
		}
		if (key.equals("message/api_system_message")) {
			List<Object> out = new ArrayList<Object>();
			boolean after = r.p("pid").equals("");
			for (int i = s.notices.size() - 1; i >= 0; i--) {
				String[] n = s.notices.get(i);
				if (after && out.size() < r.i("size", 10)) {
					out.add(map("noticeId", n[0], "noticeContent", n[1], "noticeSource", n[2], "noticeTime", Store.time(Long.parseLong(n[3]))));
				}
				after |= n[0].equals(r.p("pid"));
			}
			if (me != null) {
				me.readNotice = System.currentTimeMillis();
			}
			return ok("", out);
		}
		return null;
	}

	static Map<String, Object> news(int id, String type, String title, String uid, int num, long time, String desc, List<String> icon) {
		return map("id", "" + id, "typeid", type, "title", title, "uid", uid, "num", "" + num, "feedid", uid, "time", time == 0 ? "" : Store.time(time),
				"desc", desc, "icon", icon);
	}

	/** The message tab: hot topics, recommended families, notices; with a login also followers, visitors and one row per chat. */
	static List<Object> feed(Store s, User me) {
		List<Object> rows = new ArrayList<Object>();
		Topic hot = null;
		for (Topic t : s.topics.values()) {
			if (hot == null || t.floors.size() > hot.floors.size() || t.floors.size() == hot.floors.size() && t.time > hot.time) {
				hot = t;
			}
		}
		rows.add(news(1, "50", "热门话题", "", 0, hot == null ? 0 : hot.time, hot == null ? "" : hot.title, new ArrayList<String>()));
		Family fresh = null;
		for (Family f : approved(s)) {
			fresh = fresh == null || f.ctime >= fresh.ctime ? f : fresh;
		}
		rows.add(news(2, "60", "推荐家族", "", 0, fresh == null ? 0 : fresh.ctime, fresh == null ? "" : fresh.name, new ArrayList<String>()));
		String[] last = s.notices.get(s.notices.size() - 1);
		int unread = 0;
		for (String[] n : s.notices) {
			unread += me != null && Long.parseLong(n[3]) > me.readNotice ? 1 : 0;
		}
		rows.add(news(3, "90", "系统公告", "", unread, Long.parseLong(last[3]), last[1].replaceAll("<[^>]*>", ""), new ArrayList<String>()));
		if (me == null) {
			return rows;
		}
		for (int k = 0; k < 2; k++) {
			List<String[]> people = new ArrayList<String[]>();
			if (k == 0) {
				people = s.relations(me.uid, 2);
			} else {
				for (int i = s.visits.size() - 1; i >= 0; i--) {
					String[] v = s.visits.get(i);
					if (v[1].equals(me.uid)) {
						people.add(new String[] {v[0], v[2]});
					}
				}
			}
			int fresh2 = 0;
			List<String> icons = new ArrayList<String>();
			for (String[] p : people) {
				fresh2 += Long.parseLong(p[1]) > (k == 0 ? me.readFollow : me.readVisit) ? 1 : 0;
				if (icons.size() < 4 && !icons.contains(s.users.get(p[0]).avatar)) {
					icons.add(s.users.get(p[0]).avatar);
				}
			}
			String desc = people.isEmpty() ? (k == 0 ? "还没有人关注你" : "还没有人来访") : s.users.get(people.get(0)[0]).nickname + (k == 0 ? " 关注了你" : " 看过你的名片");
			rows.add(news(4 + k, k == 0 ? "70" : "80", k == 0 ? "关注我的" : "最近访客", me.uid, fresh2,
					people.isEmpty() ? 0 : Long.parseLong(people.get(0)[1]), desc, icons));
		}
		int id = 6;
		for (Chat c : threads(s, me)) {
			User other = s.users.get(c.from.equals(me.uid) ? c.to : c.from);
			rows.add(news(id++, "1", other.nickname, other.uid, unreadFrom(s, me, other.uid), c.time, c.content.equals("") ? "[图片]" : c.content,
					java.util.Arrays.asList(other.avatar)));
		}
		return rows;
	}

	/** The newest visible message of each conversation of the user, newest conversation first. */
	static List<Chat> threads(Store s, User me) {
		Map<String, Chat> last = new LinkedHashMap<String, Chat>();
		for (int i = s.chats.size() - 1; i >= 0; i--) {
			Chat c = s.chats.get(i);
			String other = c.from.equals(me.uid) ? c.to : c.to.equals(me.uid) ? c.from : null;
			Long cleared = other == null ? null : me.cleared.get(other);
			if (other != null && !c.hidden.contains(me.uid) && !last.containsKey(other) && (cleared == null || c.time > cleared)) {
				last.put(other, c);
			}
		}
		return new ArrayList<Chat>(last.values());
	}

	static int unreadFrom(Store s, User me, String other) {
		int n = 0;
		for (Chat c : s.chats) {
			n += c.to.equals(me.uid) && c.from.equals(other) && !c.read ? 1 : 0;
		}
		return n;
	}

	static Map<String, Object> chatItem(Chat c) {
		return map("id", c.id, "chat_from", c.from, "add_time", Store.time(c.time), "is_image", c.images.equals("") ? "N" : "Y",
				"content", c.content, "images", c.images.equals("") ? new ArrayList<Object>() : JsonParser.parseString(c.images));
	}

	static Object chat(String key, Req r, Store s, User me) {
		if (key.equals("chat/api_chat_list")) {
			List<Object> out = new ArrayList<Object>();
			int p = r.i("p", 1);
			for (Chat c : threads(s, me)) {
				User other = s.users.get(c.from.equals(me.uid) ? c.to : c.from);
				out.add(map("id", c.id, "infoId", dialog(me.uid, other.uid), "from_uid", other.uid, "nickname", other.nickname, "avatar", other.avatar,
						"content", c.content.equals("") ? "[图片]" : c.content, "update_time", Store.time(c.time), "new_num", unreadFrom(s, me, other.uid)));
			}
			return ok("", map("list", UserApi.page(out, p, 20), "pagenum", p));
		}
		if (key.equals("chat/api_clear_chat_feed")) {
			me.cleared.put(r.p("feedid"), System.currentTimeMillis());
			return ok("删除成功", "");
		}
		if (key.equals("chat/api_delete_chat")) {
			for (Chat c : s.chats) {
				if (c.id.equals(r.p("chat_id")) && (c.from.equals(me.uid) || c.to.equals(me.uid))) {
					c.hidden.add(me.uid);
					return ok("删除成功", "");
				}
			}
			return err("E0000001", "该私信不存在");
		}
		User other = s.users.get(key.equals("chat/api_publish_chat") ? r.p("to_uid") : r.p("fid"));
		if (other == null) {
			return err("E0000001", "用户不存在");
		}
		if (key.equals("chat/api_publish_chat")) {
			String images = r.p("images");
			if (r.p("content").equals("") && images.equals("")) {
				return err("E0000001", "请输入发送内容");
			}
			if (other == me) {
				return err("E0000001", "不能给自己发私信");
			}
			try {
				if (!images.equals("")) {
					JsonParser.parseString(images).getAsJsonArray();
				}
			} catch (Exception e) {
				return err("E0000001", "图片格式不正确");
			}
			Chat c = new Chat();
			c.id = s.next();
			c.from = me.uid;
			c.to = other.uid;
			c.content = r.p("content");
			c.images = images;
			c.time = System.currentTimeMillis();
			s.chats.add(c);
			return ok("发送成功", map("id", c.id, "dialogue_id", dialog(me.uid, other.uid)));
		}
		if (key.equals("chat/api_chat_user_detail")) {
			List<Chat> all = new ArrayList<Chat>();
			for (Chat c : s.chats) {
				if ((c.from.equals(me.uid) && c.to.equals(other.uid) || c.to.equals(me.uid) && c.from.equals(other.uid)) && !c.hidden.contains(me.uid)) {
					all.add(c);
					c.read |= c.to.equals(me.uid);
				}
			}
			String pid = r.p("pid");
			int page = r.i("pageid", 1), at = all.size();
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).id.equals(pid)) {
					at = i;
				}
			}
			// page 1: what follows the last shown message (or the newest 20); later pages: the 20 before the first shown
			List<Chat> part = pid.equals("") || pid.equals("0") ? all.subList(Math.max(0, all.size() - 20), all.size())
					: page > 1 ? all.subList(Math.max(0, at - 20), at) : all.subList(Math.min(at + 1, all.size()), all.size());
			List<Object> out = new ArrayList<Object>();
			for (Chat c : part) {
				out.add(chatItem(c));
			}
			return ok("", map("avatar", other.avatar, "curpage", page, "list", out));
		}
		return null;
	}

	static String dialog(String a, String b) {
		return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
	}
}
