// Stand-in for the app's server: an HTTP server (JDK httpserver) answering every *.example host the app names.
// Requests with abaca_module/abaca_action go to the module handlers; SSO, uploads, pictures and web pages are
// served here. Usage: java -cp <classes>:<gson jar> stubserver.StubServer [port] (default 80, on 127.0.0.1).
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer implements HttpHandler {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	/** One request: host, path, the query and form parameters merged, uploaded files and the session user. */
	public static class Req {
		public String host = "", path, method;
		public Map<String, String> p = new HashMap<String, String>();
		public Map<String, byte[]> files = new HashMap<String, byte[]>();
		public Map<String, String> cookies = new HashMap<String, String>();
		public List<String> setCookies = new ArrayList<String>();
		Store store;

		public String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		public int i(String k, int def) {
			try {
				return Integer.parseInt(p(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public double d(String k) {
			try {
				return Double.parseDouble(p(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** The user the login cookie (or an upload's verify token) names. */
		public Store.User session() {
			Store.User u = store.users.get(cookies.containsKey("gx_uid") ? cookies.get("gx_uid") : "");
			if (u != null && u.verify.equals(cookies.get("gx_verify"))) {
				return u;
			}
			return p("verify").equals("") ? null : store.byVerify(p("verify"));
		}

		/** The acting user: the uid parameter the app sends, else the session. */
		public Store.User me() {
			Store.User u = store.users.get(p("uid"));
			return u != null ? u : session();
		}
	}

	public static Map<String, Object> ok(String msg, Object data) {
		return Store.map("code", "E0000000", "msg", msg, "data", data);
	}

	public static Map<String, Object> err(String code, String msg) {
		return Store.map("code", code, "msg", msg, "data", "");
	}

	final Store store;

	StubServer(Store store) {
		this.store = store;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File dir = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File data = new File("stubs/server/data.json");
		while (!data.exists() && dir != null) {
			data = new File(dir, "stubs/server/data.json");
			dir = dir.getParentFile();
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 1 ? args[1] : "127.0.0.1", port), 50);
		server.createContext("/", new StubServer(new Store(data)));
		server.start();
		System.out.println("stub server on " + server.getAddress());
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			Req r = parse(ex);
			Object out;
			synchronized (store) {
				out = route(r);
			}
			byte[] body;
			String type;
			if (out instanceof byte[]) {
				body = (byte[]) out;
				type = "image/" + (r.path.endsWith(".png") ? "png" : "jpeg");
			} else if (out instanceof String) {
				body = ((String) out).getBytes("UTF-8");
				type = "text/html; charset=UTF-8";
			} else {
				body = GSON.toJson(out).getBytes("UTF-8");
				type = "application/json; charset=UTF-8";
			}
			int status = out == null ? 404 : 200;
			if (out == null) {
				body = new byte[0];
				System.err.println("stub server: nothing at " + r.host + r.path + " " + r.p);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			for (String c : r.setCookies) {
				ex.getResponseHeaders().add("Set-Cookie", c);
			}
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
				// connection already gone
			}
		} finally {
			ex.close();
		}
	}

	Req parse(HttpExchange ex) throws Exception {
		Req r = new Req();
		r.store = store;
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getRawPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
		form(r.p, ex.getRequestURI().getRawQuery());
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				String[] kv = c.trim().split("=", 2);
				r.cookies.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/form-data")) {
			multipart(r, buf.toByteArray(), ct.replaceAll("^.*boundary=\"?([^\";]+)\"?.*$", "$1"));
		} else if (buf.size() > 0) {
			form(r.p, buf.toString("UTF-8"));
		}
		return r;
	}

	static void form(Map<String, String> p, String s) throws Exception {
		if (s == null) {
			return;
		}
		// '?' too: URLs built as "host?&abaca_action=..." may get a second '?'
		for (String kv : s.split("[&?]")) {
			if (kv.length() > 0) {
				String[] a = kv.split("=", 2);
				p.put(URLDecoder.decode(a[0], "UTF-8"), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
			}
		}
	}

	static void multipart(Req r, byte[] body, String boundary) throws Exception {
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			String head = new String(body, start, headEnd - start, "UTF-8");
			byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				r.files.put(name, value);
			} else {
				r.p.put(name, new String(value, "UTF-8"));
			}
			pos = next;
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	Object route(Req r) throws Exception {
		String module = r.p("abaca_module"), action = r.p("abaca_action");
		if (!action.equals("")) {
			String key = module + "/" + action;
			Object out = UserApi.handle(key, r, store);
			if (out == null) {
				out = FamilyApi.handle(key, r, store);
			}
			if (out == null) {
				out = PluginApi.handle(key, r, store);
			}
			if (out == null) {
				System.err.println("stub server: unknown action " + key);
				out = err("E0000001", "接口不存在: " + key);
			}
			return out;
		}
		String path = r.path;
		if (path.endsWith("/upload.php") || path.endsWith("/index.dfs.php")) {
			return upload(r);
		}
		if (path.startsWith("/upload/") || path.startsWith("/static/")) {
			return picture(path);
		}
		if (path.equals("/common/track")) {
			return ok("", "");
		}
		if (path.equals("/appInfo.php")) {
			return store.data.getAsJsonArray("apps");
		}
		if (path.equals("/question.php")) {
			return PluginApi.question(r, store);
		}
		if (path.equals("/music.php") || path.equals("/music_black.php")) {
			return page("音乐", "<embed src=\"" + r.p("id").replace("\"", "") + "\"/>");
		}
		Object sso = UserApi.sso(r, store);
		if (sso != null) {
			return sso;
		}
		JsonElement pg = store.data.getAsJsonObject("pages").get(path);
		if (pg != null) {
			JsonArray a = pg.getAsJsonArray();
			return page(a.get(0).getAsString(), a.get(1).getAsString());
		}
		return null;
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + body
				+ "</p></body></html>";
	}

	/** Keeps an uploaded picture and answers as the upload hosts do: upload.php a JSON array, index.dfs.php {code,data.src}. */
	Object upload(Req r) throws Exception {
		boolean dfs = r.path.endsWith("/index.dfs.php");
		Store.User u = r.session();
		byte[] file = r.files.isEmpty() ? null : r.files.values().iterator().next();
		if (u == null || file == null || file.length == 0) {
			String msg = u == null ? "请先登录" : "请选择上传文件";
			return dfs ? err("E0000001", msg) : new Object[] {Store.map("result", "error", "message", msg)};
		}
		String id = store.next() + "_" + u.uid;
		store.uploads.put(id, file);
		String url = Store.PIC + "/upload/" + id + ".jpg";
		if (dfs) {
			return ok("上传成功", Store.map("src", url, "bigSrc", url, "originalSrc", url));
		}
		return new Object[] {Store.map("result", "ok", "url", url, "type", r.p("type"))};
	}

	/** Uploaded pictures by id (size suffixes such as _100x100_1 or _520x give the same picture) and solid-colour PNGs. */
	Object picture(String path) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\..*$", "");
		if (path.startsWith("/upload/")) {
			String[] parts = name.split("_");
			return parts.length < 2 ? null : store.uploads.get(parts[0] + "_" + parts[1]);
		}
		if (!name.matches("[0-9a-f]{6}")) {
			return null;
		}
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(name, 16);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
