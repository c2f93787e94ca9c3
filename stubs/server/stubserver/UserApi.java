// Stand-in for the app's server: accounts (SSO login, register, QQ bind), user profile and card, follows and
// visitors, albums and photos. Each answer is computed from the request and the Store.
package stubserver;

import static stubserver.StubServer.err;
import static stubserver.StubServer.ok;
import static stubserver.Store.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.Store.Album;
import stubserver.Store.Family;
import stubserver.Store.User;
import stubserver.StubServer.Req;

public class UserApi {

	static final Map<String, Object> NO_LOGIN = err("E0000001", "请先登录");

	/** sso.portal.example (/ and /bind_index.php): answers {result, uid, verify[, email]} or {result:"error", message}. */
	static Object sso(Req r, Store s) {
		String action = r.p("action"), email = r.p("email"), password = r.p("password"), openId = r.p("open_id");
		User u = s.byEmail(email);
		if (action.equals("login") || action.equals("bind_login_save")) {
			if (u == null) {
				return fail("帐号不存在");
			}
			if (!u.password.equals(password)) {
				return fail("密码或帐号不对, 请再试");
			}
			if (action.equals("bind_login_save")) {
				if (openId.equals("")) {
					return fail("QQ授权信息缺失");
				}
				unbind(s, openId);
				u.openId = openId;
			}
			return login(r, u, false);
		}
		if (action.equals("regForMobile") || action.equals("mobile_bind_saveReg")) {
			String nickname = r.p("nickname");
			if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
				return fail("请输入有效的电子邮箱");
			}
			if (password.length() < 6 || password.length() > 12) {
				return fail("请输入6-12位密码");
			}
			if (nickname.equals("")) {
				return fail("请输入昵称");
			}
			if (u != null) {
				return fail("帐号已存在，请登录");
			}
			if (s.byNick(nickname) != null) {
				return fail("昵称已被使用");
			}
			u = s.register(email, password, nickname);
			if (action.equals("mobile_bind_saveReg")) {
				unbind(s, openId);
				u.openId = openId;
			}
			return login(r, u, false);
		}
		if (action.equals("check_bind")) {
			for (User x : s.users.values()) {
				if (!openId.equals("") && x.openId.equals(openId)) {
					return login(r, x, true);
				}
			}
			// no uid: the app then asks the user to register or bind
			return map("result", "ok", "message", "未绑定");
		}
		return null;
	}

	static Object fail(String msg) {
		return map("result", "error", "message", msg);
	}

	static void unbind(Store s, String openId) {
		for (User x : s.users.values()) {
			if (x.openId.equals(openId)) {
				x.openId = "";
			}
		}
	}

	/** Success reply; the login cookie goes to every *.example host so calls without uid know the user. */
	static Object login(Req r, User u, boolean withEmail) {
		r.setCookies.add("gx_uid=" + u.uid + "; Domain=.example; Path=/");
		r.setCookies.add("gx_verify=" + u.verify + "; Domain=.example; Path=/");
		Map<String, Object> m = map("result", "ok", "uid", u.uid, "verify", u.verify);
		if (withEmail) {
			m.put("email", u.email);
		}
		return m;
	}

	static Object handle(String key, Req r, Store s) {
		User me = r.me();
		// ---- user ----
		if (key.equals("user/api_user_list")) {
			User u = s.users.get(r.p("uid"));
			return u == null ? err("E0000001", "用户不存在") : ok("", s.info(u));
		}
		if (key.equals("user/api_update_data")) {
			return me == null ? NO_LOGIN : update(r, s, me);
		}
		if (key.equals("user/api_modify_avatar")) {
			if (me == null) {
				return NO_LOGIN;
			}
			List<String> urls = Store.urls(r.p("avatar"));
			if (urls.isEmpty()) {
				return err("E0000001", "保存头像失败");
			}
			me.avatar = urls.get(0);
			Map<String, Object> m = ok("修改头像成功", map("url", me.avatar));
			m.put("url", me.avatar);
			return m;
		}
		if (key.equals("user/api_get_defaultbg")) {
			User u = r.session();
			List<Object> out = new ArrayList<Object>();
			for (JsonElement e : s.data.getAsJsonArray("backgrounds")) {
				JsonObject o = e.getAsJsonObject();
				String id = o.get("id").getAsString();
				out.add(map("id", id, "url", o.get("url").getAsString(), "used", u != null && u.bgId.equals(id) ? 1 : 0));
			}
			return ok("", out);
		}
		if (key.equals("user/api_save_userbg")) {
			if (me == null) {
				return NO_LOGIN;
			}
			String id = r.p("defaultid"), url = r.p("userbg");
			for (JsonElement e : s.data.getAsJsonArray("backgrounds")) {
				if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
					url = e.getAsJsonObject().get("url").getAsString();
				}
			}
			if (url.equals("")) {
				return err("E0000001", "请选择背景");
			}
			me.bgId = id;
			me.bg = url;
			return ok("设置背景成功", map("status", 200));
		}
		if (key.equals("user/api_search_user")) {
			return search(r, s);
		}
		if (key.equals("user/api_receive_gift")) {
			User u = r.session();
			if (u == null) {
				return NO_LOGIN;
			}
			String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
			int coin = day.equals(u.giftDay) ? 0 : s.setting("gift_coins");
			u.giftDay = day;
			return ok(coin > 0 ? "领取成功" : "今天已经领过了", map("coin", coin));
		}
		if (key.equals("user/api_bind_device_together")) {
			if (me == null || r.p("device").equals("")) {
				return err("E0000001", "绑定设备失败");
			}
			s.devices.put(r.p("device"), me.uid);
			return ok("绑定成功", "");
		}
		if (key.equals("user/api_unbind_user")) {
			return ok(s.devices.remove(r.p("device")) == null ? "设备未绑定" : "解绑成功", "");
		}
		if (key.equals("user/api_receive_push")) {
			return ok("", "");
		}
		// ---- card ----
		if (key.equals("card/api_get_cards")) {
			return card(r, s, me);
		}
		// ---- friend ----
		if (key.startsWith("friend/")) {
			return friend(key, r, s, me);
		}
		// ---- album ----
		if (key.startsWith("album/")) {
			return album(key, r, s);
		}
		return null;
	}

	static Object update(Req r, Store s, User me) {
		String g = r.p("gender"), birth = r.p("birth"), nick = r.p("nickname");
		if (r.p.containsKey("gender") && !g.matches("[012]")) {
			return err("E0000001", "性别不正确");
		}
		if (r.p.containsKey("birth") && (!birth.matches("\\d{8}") || birth.compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) > 0)) {
			return err("E0000001", "生日不正确");
		}
		if (r.p.containsKey("nickname")) {
			User other = s.byNick(nick);
			if (nick.equals("")) {
				return err("E0000001", "昵称不能为空");
			}
			if (other != null && other != me) {
				return err("E0000001", "昵称已被使用");
			}
			me.nickname = nick;
		}
		if (r.p.containsKey("gender")) {
			me.gender = g;
		}
		if (r.p.containsKey("birth")) {
			me.birth = birth;
		}
		if (r.p.containsKey("signature")) {
			me.signature = r.p("signature");
		}
		if (r.p.containsKey("province")) {
			me.province = r.p("province");
			me.city = r.p("city");
			me.area = r.p("area");
		}
		return ok("修改成功", map("status", 200, "constellation", Store.constellation(me.birth)));
	}

	static Object search(Req r, Store s) {
		String nick = r.p("nickname"), province = r.p("province"), sex = r.p("sex"), age = r.p("age");
		int page = r.i("pageid", 1), size = r.i("size", 20);
		List<Object> all = new ArrayList<Object>();
		for (User u : s.users.values()) {
			if (u.nickname.contains(nick) && (province.equals("") || u.province.startsWith(province))
					&& (sex.equals("") || u.gender.equals(sex)) && (age.equals("") || s.age(u).equals(age))) {
				all.add(s.friend(u));
			}
		}
		return ok("", map("pageid", page, "list", page(all, page, size)));
	}

	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	static Object card(Req r, Store s, User viewer) {
		User u = s.users.get(r.p("id"));
		if (u == null) {
			return err("E0000001", "用户不存在");
		}
		if (viewer != null && viewer != u) {
			s.visits.add(new String[] {viewer.uid, u.uid, "" + System.currentTimeMillis()});
		}
		String bg = u.bg.equals("") ? s.data.getAsJsonArray("backgrounds").get(0).getAsJsonObject().get("url").getAsString() : u.bg;
		Map<String, Object> info = map("cardBground", bg, "avatar", u.avatar, "nickname", u.nickname, "signature", u.signature,
				"gender", s.genderText(u), "age", s.age(u), "province", u.province, "city", u.city, "area", u.area,
				"followStatus", viewer != null && s.follows(viewer.uid, u.uid) ? "1" : "0");
		List<Object> pics = new ArrayList<Object>();
		for (Album a : s.albums.values()) {
			if (a.uid.equals(u.uid) && s.canSee(a, viewer)) {
				for (String[] p : a.photos) {
					pics.add(s.pic(a, p));
				}
			}
		}
		List<Object> jz = new ArrayList<Object>();
		for (Family f : s.families.values()) {
			if (f.members.containsKey(u.uid) && !s.checking(f)) {
				jz.add(s.familyItem(f, u));
			}
		}
		return ok("", map("cardInfo", info, "pic_data", page(pics, 1, 8), "jzInfo", jz));
	}

	static Object friend(String key, Req r, Store s, User me) {
		String uid = r.p("uid");
		if (!s.users.containsKey(uid)) {
			return err("E0000001", "用户不存在");
		}
		if (key.equals("friend/api_friend_count")) {
			return ok("", map("followCount", s.relations(uid, 1).size(), "fansCount", s.relations(uid, 2).size(),
					"followFans", s.relations(uid, 0).size()));
		}
		if (key.equals("friend/api_get_friend")) {
			String type = r.p("type");
			List<String[]> rel = s.relations(uid, type.equals("0") ? 0 : type.equals("1") ? 1 : 2);
			int page = r.i("page_id", 1);
			List<Object> list = new ArrayList<Object>();
			for (String[] x : page(rel, page, r.i("count", 15))) {
				list.add(s.friend(s.users.get(x[0])));
			}
			return ok("", map("type", type, "count", "" + rel.size(), "page_id", page, "memberList", list));
		}
		if (key.equals("friend/api_attention_friend")) {
			String id = r.p("id");
			boolean cancel = r.p("cancel").equals("1");
			if (!s.users.containsKey(id)) {
				return err("E0000001", "用户不存在");
			}
			if (id.equals(uid)) {
				return err("E0000001", "不能关注自己");
			}
			if (cancel != s.follows(uid, id)) {
				return err("E0000001", cancel ? "你还没有关注Ta" : "你已经关注过Ta了");
			}
			for (Iterator<String[]> it = s.follows.iterator(); it.hasNext();) {
				String[] f = it.next();
				if (f[0].equals(uid) && f[1].equals(id)) {
					it.remove();
				}
			}
			if (!cancel) {
				s.follows.add(new String[] {uid, id, "" + System.currentTimeMillis()});
			}
			return ok(cancel ? "取消关注成功" : "关注成功", map("status", 200));
		}
		boolean fans = key.equals("friend/api_lastest_attetionme");
		if (fans || key.equals("friend/api_new_visitor")) {
			List<String[]> rows = new ArrayList<String[]>();
			if (fans) {
				rows = s.relations(uid, 2);
			} else {
				Set<String> seen = new LinkedHashSet<String>();
				for (int i = s.visits.size() - 1; i >= 0; i--) {
					String[] v = s.visits.get(i);
					if (v[1].equals(uid) && seen.add(v[0])) {
						rows.add(new String[] {v[0], v[2]});
					}
				}
			}
			List<Object> out = new ArrayList<Object>();
			for (String[] x : rows) {
				out.add(s.newsUser(s.users.get(x[0]), x[1]));
			}
			User u = s.users.get(uid);
			if (u == me) {
				if (fans) {
					u.readFollow = System.currentTimeMillis();
				} else {
					u.readVisit = System.currentTimeMillis();
				}
			}
			return ok("", out);
		}
		return null;
	}

	static Object album(String key, Req r, Store s) {
		User me = r.me();
		if (key.equals("album/api_list")) {
			User viewer = r.session();
			List<Object> out = new ArrayList<Object>();
			for (Album a : s.albums.values()) {
				if (a.uid.equals(r.p("uid")) && s.canSee(a, viewer)) {
					out.add(s.albumView(a));
				}
			}
			return ok("", map("album", out));
		}
		if (key.equals("album/api_album_detail")) {
			List<Object> out = new ArrayList<Object>();
			for (Album a : s.albums.values()) {
				if (a.uid.equals(r.p("id")) && s.canSee(a, me)) {
					for (String[] p : a.photos) {
						out.add(s.pic(a, p));
					}
				}
			}
			return ok("", page(out, r.i("pageid", 1), r.i("size", 24)));
		}
		if (me == null) {
			return NO_LOGIN;
		}
		boolean edit = key.equals("album/api_editalbum");
		if (edit || key.equals("album/api_savealbum")) {
			String name = r.p("name"), allow = r.p("allow_visit");
			if (name.equals("")) {
				return err("E0000001", "请输入专辑名称");
			}
			if (!allow.matches("all|fans|none")) {
				allow = "all";
			}
			Album a;
			if (edit) {
				a = s.albums.get(r.p("albumId"));
				if (a == null || !a.uid.equals(me.uid)) {
					return err("E0000001", "编辑相册失败");
				}
			} else {
				int n = 0;
				for (Album x : s.albums.values()) {
					n += x.uid.equals(me.uid) ? 1 : 0;
				}
				if (n >= 10) {
					return err("E0000001", "最多只能有10个相册");
				}
				a = new Album();
				a.id = s.next();
				a.uid = me.uid;
				s.albums.put(a.id, a);
			}
			a.name = name;
			a.allow = allow;
			return ok(edit ? "编辑专辑成功" : "新建专辑成功", map("album", s.albumView(a)));
		}
		if (key.equals("album/api_delalbum")) {
			Album a = s.albums.get(r.p("albumId"));
			if (a == null || !a.uid.equals(me.uid)) {
				return err("E0000001", "删除失败");
			}
			if (a.def) {
				return err("E0000001", "默认相册不能删除");
			}
			s.albums.remove(a.id);
			return ok("删除成功", "");
		}
		if (key.equals("album/api_albumpic")) {
			Album a = s.albums.get(r.p("albumId"));
			if (a == null || !s.canSee(a, me)) {
				return err("E0000001", "没有权限查看该相册");
			}
			List<Object> out = new ArrayList<Object>();
			for (String[] p : a.photos) {
				out.add(map("photo_id", p[0], "photo_url", p[1]));
			}
			return ok("", map("photo", out));
		}
		boolean one = key.equals("album/api_upload_photo");
		if (one || key.equals("album/api_savephoto")) {
			Album a = one ? s.defaultAlbum(me.uid) : s.albums.get(r.p("id"));
			List<String> urls = Store.urls(r.p("pic_data"));
			if (a == null || !a.uid.equals(me.uid) || urls.isEmpty()) {
				return err("E0000001", "上传失败");
			}
			List<Object> pics = new ArrayList<Object>();
			for (String url : urls) {
				String[] p = {s.next(), url};
				a.photos.add(0, p);
				pics.add(s.pic(a, p));
			}
			return one ? ok("上传成功", map("pic", pics.get(0))) : ok("上传成功", map("photo", map("pic", pics)));
		}
		if (key.equals("album/api_delphoto") || key.equals("album/api_del_photo")) {
			List<String[]> targets = new ArrayList<String[]>();
			if (key.equals("album/api_delphoto")) {
				targets.add(new String[] {r.p("zhuanji_id"), r.p("photo_id")});
			} else {
				try {
					JsonElement e = JsonParser.parseString(r.p("picInfo"));
					JsonArray arr = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
					if (e.isJsonObject()) {
						arr.add(e);
					}
					for (JsonElement x : arr) {
						JsonObject o = x.getAsJsonObject();
						targets.add(new String[] {o.get("albumid").getAsString(), o.get("photo_id").getAsString()});
					}
				} catch (Exception ex) {
					return err("E0000001", "删除失败");
				}
			}
			int n = 0;
			for (String[] t : targets) {
				Album a = s.albums.get(t[0]);
				if (a != null && a.uid.equals(me.uid)) {
					for (Iterator<String[]> it = a.photos.iterator(); it.hasNext();) {
						if (it.next()[0].equals(t[1])) {
							it.remove();
							n++;
						}
					}
				}
			}
			return n == 0 ? err("E0000001", "删除失败") : ok("删除成功", "");
		}
		return null;
	}
}
