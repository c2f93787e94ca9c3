// Stand-in for the app's server: the in-memory state (users, sessions, families, topics, chats, albums, plug-in data)
// and the JSON views the app's beans read. Fixed lists come from data.json beside this folder.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Store {

	public static final String PIC = "http://pic.example";
	static final Random RND = new Random();

	public static class User {
		public String uid, email, password, nickname, verify, openId = "";
		public String avatar, gender = "2", birth = "", signature = "", province = "", city = "", area = "";
		public String bg = "", bgId = "0";
		public String giftDay = "";
		public long readFollow, readVisit, readNotice;
		public int completion = -1;
		public int[] profiles = {3, 1, 1, 0, 5};
		public boolean inform;
		public int lessonLong = 45;
		public String schoolTime = "[]";
		public Map<String, Object> home, school;
		public String mate = "";
		/** the user I asked to walk with, until they answer */
		public String mateAsked = "";
		public double lat, lon;
		public long located;
		public int[] courseIds;
		public int[][] schedule;
		public String shareId = "";
		public Map<String, Long> cleared = new HashMap<String, Long>();
	}

	public static class Member {
		public String role;
		public int points;
	}

	public static class Family {
		public String jid, name, alias, category, desc, tags, logo, author;
		public long ctime;
		public boolean open;
		public Map<String, Member> members = new LinkedHashMap<String, Member>();
		public List<Topic> topics = new ArrayList<Topic>();
	}

	public static class Floor {
		public String rid, uid, content, image, address;
		public double lat, lon;
		public int no;
		public long time;
		public List<String[]> comments = new ArrayList<String[]>(); // cid, uid, content, time
		public JsonObject music; // a seeded music attachment: song_name, artist_name, url, content (cover)
	}

	public static class Topic {
		public String pid, jid, uid, title;
		public long time, active;
		public List<Floor> floors = new ArrayList<Floor>();
	}

	public static class Chat {
		public String id, from, to, content, images;
		public long time;
		public boolean read;
		public Set<String> hidden = new LinkedHashSet<String>();
	}

	public static class Album {
		public String id, uid, name, allow;
		public boolean def;
		public List<String[]> photos = new ArrayList<String[]>(); // photo id, url
	}

	public static class Visit {
		public String tid, uid, title, content, pointname;
		public double lat, lon;
		public int pointtype, rid;
		public long time;
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Family> families = new LinkedHashMap<String, Family>();
	public final Map<String, Topic> topics = new HashMap<String, Topic>();
	public final List<String[]> follows = new ArrayList<String[]>(); // from, to, time
	public final List<String[]> visits = new ArrayList<String[]>(); // visitor, host, time
	public final List<Chat> chats = new ArrayList<Chat>();
	public final List<String[]> notices = new ArrayList<String[]>(); // id, content, source, time
	public final Map<String, Album> albums = new LinkedHashMap<String, Album>();
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	public final Map<String, String> devices = new HashMap<String, String>();
	public final List<Visit> conversations = new ArrayList<Visit>();
	public final Map<Integer, String> courses = new LinkedHashMap<Integer, String>();
	public final JsonObject data;
	public String key;
	public String keyDay = "";
	private int seq = 10000;
	private int uidSeq = 4000000;

	public Store(File dataFile) throws Exception {
		InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
		data = JsonParser.parseReader(in).getAsJsonObject();
		in.close();
		for (JsonElement c : data.getAsJsonArray("courses")) {
			courses.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject().get("course").getAsString());
		}
		JsonObject sys = data.getAsJsonObject("system_user");
		User admin = register(sys.get("email").getAsString(), sys.get("password").getAsString(), sys.get("nickname").getAsString());
		long t = System.currentTimeMillis() - 86400000L;
		for (JsonElement e : data.getAsJsonArray("families")) {
			JsonObject o = e.getAsJsonObject();
			Family f = newFamily(o.get("jid").getAsString(), admin.uid, o.get("name").getAsString(), o.get("alias").getAsString(),
					o.get("category").getAsString(), o.get("desc").getAsString(), o.get("tags").getAsString());
			f.ctime = t;
			f.open = o.has("open") && o.get("open").getAsBoolean();
			for (JsonElement te : o.getAsJsonArray("topics")) {
				JsonObject to = te.getAsJsonObject();
				Topic tp = post(f, admin.uid, to.get("title").getAsString(), to.get("content").getAsString(), "", "", 0, 0);
				tp.time = tp.active = tp.floors.get(0).time = t;
				tp.floors.get(0).music = to.getAsJsonObject("music");
			}
		}
		// seeded users with a rank in a family (admin "100", banned "-1"), to sign in as
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = register(o.get("email").getAsString(), o.get("password").getAsString(), o.get("nickname").getAsString());
			for (Map.Entry<String, JsonElement> r : o.getAsJsonObject("roles").entrySet()) {
				Member m = new Member();
				m.role = r.getValue().getAsString();
				families.get(r.getKey()).members.put(u.uid, m);
			}
		}
		for (JsonElement e : data.getAsJsonArray("notices")) {
			JsonObject o = e.getAsJsonObject();
			notices.add(new String[] {next(), o.get("content").getAsString(), o.get("source").getAsString(), "" + t});
		}
	}

	public String next() {
		return "" + (++seq);
	}

	public int setting(String name) {
		return data.getAsJsonObject("settings").get(name).getAsInt();
	}

	// ---------- users ----------

	public User register(String email, String password, String nickname) {
		User u = new User();
		u.uid = "" + (uidSeq++);
		u.email = email;
		u.password = password;
		u.nickname = nickname;
		u.verify = token();
		u.avatar = color(u.uid);
		users.put(u.uid, u);
		Album a = new Album();
		a.id = next();
		a.uid = u.uid;
		a.name = "默认相册";
		a.allow = "all";
		a.def = true;
		albums.put(a.id, a);
		return u;
	}

	public static String token() {
		return Long.toHexString(RND.nextLong() & Long.MAX_VALUE) + Long.toHexString(RND.nextLong() & Long.MAX_VALUE);
	}

	/** A solid-colour placeholder picture picked from a seed (served by StubServer under /static/). */
	public static String color(String seed) {
		return PIC + "/static/" + String.format("%06x", (seed.hashCode() * 0x9E3779B1 >>> 8 & 0x7f7f7f) | 0x404040) + ".png";
	}

	public User byEmail(String email) {
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	public User byNick(String nick) {
		for (User u : users.values()) {
			if (u.nickname.equals(nick)) {
				return u;
			}
		}
		return null;
	}

	public User byVerify(String verify) {
		for (User u : users.values()) {
			if (u.verify.equals(verify)) {
				return u;
			}
		}
		return null;
	}

	public String genderText(User u) {
		return "1".equals(u.gender) ? "男" : "0".equals(u.gender) ? "女" : "保密";
	}

	public String age(User u) {
		if (u.birth.length() != 8) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		int y = Integer.parseInt(u.birth.substring(0, 4)), md = Integer.parseInt(u.birth.substring(4));
		int age = c.get(Calendar.YEAR) - y - ((c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH) < md ? 1 : 0);
		return age < 0 ? "" : "" + age;
	}

	static final int[] STAR_START = {120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222};
	static final String[] STARS = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

	public static String constellation(String birth) {
		if (birth.length() != 8) {
			return "";
		}
		int md = Integer.parseInt(birth.substring(4));
		int i = STARS.length - 1;
		for (int k = 0; k < STAR_START.length; k++) {
			if (md >= STAR_START[k]) {
				i = k;
			}
		}
		return STARS[i];
	}

	public boolean follows(String from, String to) {
		for (String[] f : follows) {
			if (f[0].equals(from) && f[1].equals(to)) {
				return true;
			}
		}
		return false;
	}

	/** type 0 mutual, 1 following, 2 fans; newest first, each with the follow time. */
	public List<String[]> relations(String uid, int type) {
		List<String[]> out = new ArrayList<String[]>();
		for (int i = follows.size() - 1; i >= 0; i--) {
			String[] f = follows.get(i);
			String other = type == 1 ? (f[0].equals(uid) ? f[1] : null) : (f[1].equals(uid) ? f[0] : null);
			if (other != null && (type != 0 || follows(uid, other))) {
				out.add(new String[] {other, f[2]});
			}
		}
		return out;
	}

	// ---------- families ----------

	public Family newFamily(String jid, String author, String name, String alias, String category, String desc, String tags) {
		Family f = new Family();
		f.jid = jid;
		f.author = author;
		f.name = name;
		f.alias = alias;
		f.category = category;
		f.desc = desc;
		f.tags = tags;
		f.logo = color("jz" + jid);
		f.ctime = System.currentTimeMillis();
		Member m = new Member();
		m.role = "110";
		f.members.put(author, m);
		families.put(jid, f);
		return f;
	}

	public boolean checking(Family f) {
		return System.currentTimeMillis() - f.ctime < setting("review_seconds") * 1000L;
	}

	public String role(Family f, User u) {
		Member m = u == null ? null : f.members.get(u.uid);
		return m == null ? "0" : m.role;
	}

	public static boolean admin(String role) {
		return "100".equals(role) || "110".equals(role);
	}

	public String[] level(int points) {
		String[] out = {"1", ""};
		for (JsonElement e : data.getAsJsonArray("levels")) {
			JsonObject o = e.getAsJsonObject();
			if (points >= o.get("points").getAsInt()) {
				out = new String[] {o.get("level").getAsString(), o.get("title").getAsString()};
			}
		}
		return out;
	}

	public void award(Family f, String uid, int points) {
		Member m = f.members.get(uid);
		if (m != null) {
			m.points += points;
		}
	}

	public String category(String id) {
		for (JsonElement e : data.getAsJsonArray("categories")) {
			if (e.getAsJsonObject().get("categoryId").getAsString().equals(id)) {
				return e.getAsJsonObject().get("categoryName").getAsString();
			}
		}
		return "";
	}

	public int posts(Family f) {
		int n = 0;
		for (Topic t : f.topics) {
			n += t.floors.size();
		}
		return n;
	}

	public Topic post(Family f, String uid, String title, String content, String image, String address, double lat, double lon) {
		Topic t = new Topic();
		t.pid = next();
		t.jid = f.jid;
		t.uid = uid;
		t.title = title;
		t.time = t.active = System.currentTimeMillis();
		f.topics.add(0, t);
		topics.put(t.pid, t);
		reply(t, uid, content, image, address, lat, lon);
		return t;
	}

	public Floor reply(Topic t, String uid, String content, String image, String address, double lat, double lon) {
		Floor fl = new Floor();
		fl.rid = next();
		fl.uid = uid;
		fl.content = content;
		fl.image = image;
		fl.address = address;
		fl.lat = lat;
		fl.lon = lon;
		fl.no = t.floors.isEmpty() ? 1 : t.floors.get(t.floors.size() - 1).no + 1;
		fl.time = t.active = System.currentTimeMillis();
		t.floors.add(fl);
		return fl;
	}

	public Floor floor(Topic t, String rid) {
		for (Floor fl : t.floors) {
			if (fl.rid.equals(rid)) {
				return fl;
			}
		}
		return null;
	}

	// ---------- views (field names as the app's Gson beans read them) ----------

	public static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	public Map<String, Object> info(User u) {
		return map("uid", u.uid, "avatar", u.avatar, "nickname", u.nickname, "gender", genderText(u), "birth", u.birth,
				"constellation", constellation(u.birth), "signature", u.signature, "province", u.province, "city", u.city, "area", u.area);
	}

	public Map<String, Object> friend(User u) {
		return map("uid", u.uid, "avatar_url", u.avatar, "nickname", u.nickname, "sex", genderText(u), "age", age(u), "intro", u.signature);
	}

	public Map<String, Object> newsUser(User u, String ms) {
		return map("uid", u.uid, "nickname", u.nickname, "addtime", time(Long.parseLong(ms)), "intro", u.signature, "avatar_url", u.avatar);
	}

	public Map<String, Object> familyItem(Family f, User viewer) {
		String role = role(f, viewer);
		Member m = viewer == null ? null : f.members.get(viewer.uid);
		String[] lv = m == null ? new String[] {"", ""} : level(m.points);
		return map("jid", f.jid, "name", f.name, "logo_url", f.logo, "mylevel", lv[1], "mylevel_id", lv[0],
				"type_injz", Integer.parseInt(role), "status", checking(f) ? "1" : "0", "post_num", "" + posts(f), "member_num", "" + f.members.size());
	}

	public Map<String, Object> sortItem(Family f) {
		return map("familyId", f.jid, "familyName", f.name, "familyLogo", f.logo, "familyPostnum", "" + posts(f),
				"familyMembernum", "" + f.members.size());
	}

	public Map<String, Object> topicItem(Topic t) {
		Floor first = t.floors.get(0);
		List<Object> images = new ArrayList<Object>();
		if (!first.image.equals("")) {
			images.add(map("content", first.image, "type", 1));
		}
		return map("pid", t.pid, "is_stick", 0, "is_digest", 0, "images", images, "title", t.title, "content", first.content,
				"nickname", users.get(t.uid).nickname, "add_time", time(t.time), "reply_num", "" + (t.floors.size() - 1));
	}

	public Map<String, Object> floorView(Family f, Floor fl, String userdisplay) {
		User u = users.get(fl.uid);
		Member m = f.members.get(u.uid);
		String[] lv = level(m == null ? 0 : m.points);
		List<Object> detail = new ArrayList<Object>();
		if (!fl.content.equals("")) {
			detail.add(map("type", 2, "content", fl.content));
		}
		if (!fl.image.equals("")) {
			detail.add(map("type", 1, "content", fl.image.replace(".jpg", "_520x.jpg")));
		}
		if (fl.music != null) {
			detail.add(map("type", 3, "content", fl.music.get("content").getAsString(), "song_name", fl.music.get("song_name").getAsString(),
					"artist_name", fl.music.get("artist_name").getAsString(), "url", fl.music.get("url").getAsString()));
		}
		return map("rid", fl.rid, "floor", "" + fl.no, "user", map("avatar", u.avatar, "uid", u.uid, "nickname", u.nickname,
				"mylevel", lv[1], "mylevel_id", lv[0], "userdisplay", userdisplay == null ? role(f, u) : userdisplay),
				"add_time", time(fl.time), "comment_num", "" + fl.comments.size(), "address", fl.address,
				"latitude", fl.lat, "longitude", fl.lon, "detail", detail);
	}

	public Map<String, Object> albumView(Album a) {
		String cover = a.photos.isEmpty() ? "" : a.photos.get(0)[1];
		return map("zhuanji_id", a.id, "zhuanji_name", a.name, "zhuanji_pic_num", "" + a.photos.size(), "zhuanji_cover_url", cover,
				"zhuanji_allow_visit", a.allow, "is_default", a.def ? "1" : "0");
	}

	public Map<String, Object> pic(Album a, String[] p) {
		return map("photo_id", p[0], "albumid", a.id, "photo_url", p[1], "photo_preview", p[1].replace(".jpg", "_100x100_1.jpg"));
	}

	public boolean canSee(Album a, User viewer) {
		return a.allow.equals("all") || viewer != null && (viewer.uid.equals(a.uid) || a.allow.equals("fans") && follows(viewer.uid, a.uid));
	}

	public Album defaultAlbum(String uid) {
		for (Album a : albums.values()) {
			if (a.uid.equals(uid) && a.def) {
				return a;
			}
		}
		return null;
	}

	/** Parses an upload reply (array of {result,url} or one {src}) into its picture URLs. */
	public static List<String> urls(String reply) {
		List<String> out = new ArrayList<String>();
		try {
			JsonElement e = JsonParser.parseString(reply);
			JsonArray arr = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
			if (e.isJsonObject()) {
				arr.add(e);
			}
			for (JsonElement x : arr) {
				JsonObject o = x.getAsJsonObject();
				out.add(o.has("url") ? o.get("url").getAsString() : o.get("src").getAsString());
			}
		} catch (Exception ex) {
			// not an upload reply: nothing to keep
		}
		return out;
	}
}
