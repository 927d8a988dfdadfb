// Stand-in for the app's HTTP backend (users, products, certification, pictures), for tests and the start.
package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class Backend {
	static final String PIC = "http://app-host.example/upload/";
	static final String[] CERT = {"name", "studentNum", "interTime", "leaveTime", "school", "major"};
	static final String[] USER = {"uid", "username", "tel", "telhide", "img"};
	static final Gson G = new GsonBuilder().serializeNulls().create();
	static final Type MAP = new TypeToken<Map<String, String>>() {}.getType();
	static final Map<String, byte[]> pics = new HashMap<>();
	static List<Map<String, String>> users, products, certs, msgs, feedback;
	static boolean started;
	static int seq;

	static final class Data {
		List<Map<String, String>> users, products, certs, msgs, feedback;
	}

	private Backend() {
	}

	public static synchronized void start() {
		if (started || System.getProperties().putIfAbsent("backend.running", "1") != null) return;
		started = true;
		Path dir = Path.of(System.getProperty("backend.data", "stubs/data"));
		try (Reader r = Files.newBufferedReader(dir.resolve("backend.json"), UTF_8);
				DirectoryStream<Path> up = Files.newDirectoryStream(dir.resolve("upload"))) {
			Data d = G.fromJson(r, Data.class);
			users = d.users;
			products = d.products;
			certs = d.certs;
			msgs = d.msgs;
			feedback = d.feedback;
			for (Path p : up) pics.put(p.getFileName().toString(), Files.readAllBytes(p));
			HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18080)), 0);
			for (String c : new String[] {"/ca_student.php", "/user.php", "/product.php", "/upload/"}) h.createContext(c, Backend::handle);
			h.setExecutor(Executors.newCachedThreadPool(Backend::daemon));
			// threads inherit daemon status: start the dispatcher from a daemon thread
			Thread t = daemon(h::start);
			t.start();
			t.join();
		} catch (BindException e) {
			// a backend already serves this port
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		new Chat().up();
	}

	static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "backend");
		t.setDaemon(true);
		return t;
	}

	static void handle(HttpExchange x) throws IOException {
		try (x) {
			String path = x.getRequestURI().getPath(), ct = x.getRequestHeaders().getFirst("Content-Type");
			byte[] body = x.getRequestBody().readAllBytes(), out;
			if (path.startsWith("/upload/")) {
				synchronized (Backend.class) {
					out = pics.get(path.substring(8));
				}
				if (out == null) {
					x.sendResponseHeaders(404, -1);
					return;
				}
				x.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
			} else {
				Map<String, String> p = form(x.getRequestURI().getRawQuery());
				boolean multi = ct != null && ct.startsWith("multipart/");
				if (!multi) p.putAll(form(new String(body, UTF_8)));
				if (path.equals("/product.php") && "list".equals(p.get("action")))
					x.getResponseHeaders().set("Set-Cookie", "PHPSESSID=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
				Object r;
				synchronized (Backend.class) {
					try {
						r = answer(path, p, multi ? part(ct, body) : body);
					} catch (RuntimeException e) {
						r = fail();
					}
					out = G.toJson(r).getBytes(UTF_8);
				}
				x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			}
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
		}
	}

	static Object answer(String path, Map<String, String> p, byte[] file) {
		String a = path + "?" + p.get("action"), uid = p.get("uid");
		Map<String, String> c = find(certs, "uid", uid), u = find(users, "uid", uid), r;
		switch (a) {
			case "/ca_student.php?isCheck":
				return c == null ? obj("code", "-1") : obj("code", c.get("isCheck"), "data", pick(c, CERT));
			case "/ca_student.php?notCheck":
				if ("pic".equals(p.get("type"))) {
					if (c == null || file.length == 0) return fail();
					c.put("pic", store(file));
					return ok();
				}
				for (String k : CERT) if (empty(p.get(k))) return fail();
				if (c != null && !"-2".equals(c.get("isCheck"))) return fail();
				certs.remove(c);
				r = pick(p, CERT);
				r.put("isCheck", "0");
				c = pick(p, "uid");
				c.putAll(r);
				certs.add(c);
				return ok("data", r);
			case "/user.php?uinfo":
				r = find(products, "orderNum", p.get("orderNum"));
				u = r == null ? null : find(users, "uid", r.get("uid"));
				if (u == null) return obj("code", "-1");
				c = find(certs, "uid", u.get("uid"));
				return obj("code", c == null ? "-1" : c.get("isCheck"), "resData", pick(u, USER));
			case "/user.php?login":
				for (Map<String, String> m : users)
					if (m.get("username").equals(p.get("username")) && m.get("password").equals(p.get("password")))
						return ok("resData", obj("userId", m.get("uid"), "userName", m.get("username"), "userIcon", empty(m.get("img")) ? null : m.get("img"),
								"tel", m.get("tel"), "telhide", m.get("telhide")));
				return fail();
			case "/user.php?register":
				if (empty(p.get("username")) || empty(p.get("password")) || find(users, "username", p.get("username")) != null) return fail();
				users.add(pick(Map.of("uid", next(users, "uid"), "username", p.get("username"), "password", p.get("password"), "telhide", "1"),
						"uid", "username", "password", "tel", "telhide", "img"));
				return ok();
			case "/user.php?update":
				r = find(users, "username", p.get("username"));
				if (u == null || empty(p.get("username")) || r != null && r != u) return fail();
				for (String k : new String[] {"username", "tel", "telhide"}) if (p.get(k) != null) u.put(k, p.get(k));
				if (!empty(p.get("icon"))) {
					byte[] b = Base64.getMimeDecoder().decode(p.get("icon").replace(' ', '+'));
					if (b.length > 0) u.put("img", store(b));
				}
				return ok("resData", pick(u, USER));
			case "/user.php?feedback":
				if (empty(p.get("content"))) return fail();
				feedback.add(pick(p, "uid", "content"));
				return ok();
			case "/product.php?list":
				List<Map<String, String>> l = new ArrayList<>();
				String t = p.get("type");
				for (Map<String, String> m : products)
					if ((empty(t) || t.equals(m.get("type"))) && (empty(uid) || uid.equals(m.get("uid")))) l.add(0, m);
				return ok("resData", l);
			case "/product.php?add":
				if (u == null || empty(p.get("title")) || empty(p.get("price"))) return fail();
				r = pick(p, "uid", "orderNum", "title", "price", "content", "dealSchool", "type");
				r.put("orderNum", next(products, "orderNum"));
				products.add(r);
				return ok("orderNum", r.get("orderNum"));
			case "/product.php?pic":
				r = find(products, "orderNum", p.get("orderNum"));
				if (r != null && file.length > 0)
					for (int k = 1; k <= 6; k++)
						if (!r.containsKey("img" + k)) {
							r.put("img" + k, store(file));
							return ok();
						}
				return fail();
			default:
				return fail();
		}
	}

	/** Chat: the chat list of uid u, one row per other user, newest first. */
	static synchronized String chatList(String u) {
		Map<String, Object> rows = new LinkedHashMap<>();
		for (int i = msgs.size() - 1; i >= 0; i--) {
			Map<String, String> m = msgs.get(i);
			String o = m.get(u.equals(m.get("fromUid")) ? "toUid" : u.equals(m.get("toUid")) ? "fromUid" : "-");
			Map<String, String> ou = find(users, "uid", o);
			if (o != null && !rows.containsKey(o))
				rows.put(o, obj("toUid", o, "fromUid", u, "username", ou == null ? "" : ou.get("username"), "msg", m.get("msg"), "lastChatTime", m.get("time")));
		}
		return G.toJson(obj("chatList", rows.values()));
	}

	/** Chat: stores a message sent by a client; returns its toUid, or null when malformed. */
	static synchronized String chat(String json) {
		try {
			Map<String, String> m = G.fromJson(json, MAP);
			if (empty(m.get("fromUid")) || empty(m.get("toUid")) || m.get("msg") == null) return null;
			m = pick(m, "fromUid", "toUid", "msg", "username");
			m.put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			msgs.add(m);
			return m.get("toUid");
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String store(byte[] b) {
		String n = "up" + ++seq + (b.length > 3 && b[1] == 'P' && b[2] == 'N' ? ".png" : ".jpg");
		pics.put(n, b);
		return PIC + n;
	}

	/** The first multipart part with a file name, else the first part. */
	static byte[] part(String ct, byte[] b) {
		int i = ct.indexOf("boundary=");
		if (i < 0) return new byte[0];
		String bd = "--" + ct.substring(i + 9).split(";")[0].replace("\"", "").trim(), s = new String(b, ISO_8859_1);
		byte[] first = null;
		for (int p = s.indexOf(bd), n, h; p >= 0; p = n + 2) {
			n = s.indexOf("\r\n" + bd, p + bd.length());
			h = s.indexOf("\r\n\r\n", p);
			if (n < 0 || h < 0 || h > n) break;
			byte[] d = Arrays.copyOfRange(b, h + 4, n);
			if (s.substring(p, h).contains("filename=")) return d;
			if (first == null) first = d;
		}
		return first == null ? new byte[0] : first;
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
		return m;
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static Map<String, String> find(List<Map<String, String>> l, String k, String v) {
		for (Map<String, String> m : l) if (v != null && v.equals(m.get(k))) return m;
		return null;
	}

	static Map<String, String> pick(Map<String, ?> m, String... keys) {
		Map<String, String> r = new LinkedHashMap<>();
		for (String k : keys) r.put(k, m.get(k) == null ? "" : m.get(k).toString());
		return r;
	}

	static String next(List<Map<String, String>> l, String k) {
		int n = 0;
		for (Map<String, String> m : l) n = Math.max(n, Integer.parseInt(m.get(k)));
		return "" + (n + 1);
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = obj("result", "success");
		m.putAll(obj(kv));
		return m;
	}

	static Map<String, Object> fail() {
		return obj("result", "fail");
	}
}
