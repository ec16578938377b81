// Stand-in for the maapin backend server (the real one cannot be had). Serves
//   /maapin/api?lat=..&lon=..&city=<phone code>&uid=..&mt=..&sp=0|1&pl=maapin&il=<URL-encoded <il>...</il>>
//     (GET, or multipart POST with the part image_file) -> <s> head + one element per task label,
//   /img/.../<name>.png -> an uploaded image or a small generated PNG,
//   /download/...       -> a dummy APK for UpdateAct,
//   /maapin/admin?key=value -> changes seed settings at run time (e.g. latest_version to get the update prompt).
// Answers are computed from Store (seeded from stubs/server/backend-seed.xml); handlers are in ApiShops/ApiPeople.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Backend {
	/** Handler error: answered as a head error (code bit 0x01) with the text in <aps><code0>. */
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	interface H {
		void run(Ctx c, Wire.Item it, Wire.Out o);
	}

	/** Per-request context: the URL head, the signed-in user, an uploaded image. */
	static class Ctx {
		Backend b;
		Store s;
		Map<String, String> q = new HashMap<>();
		Store.Rec user;
		String upload; // URL of the image posted with this request
		double lat = Double.NaN, lon = Double.NaN;
		String city = "";
		boolean sp;

		Store.Rec me() {
			if (user == null)
				throw new Fail("请先登录！");
			return user;
		}

		String uid() {
			return user == null ? "" : user.s("id");
		}

		String img(String name) {
			if (name == null || name.isEmpty())
				return "";
			if (name.startsWith("http://") || name.startsWith("https://"))
				return name;
			return "http://localhost:" + b.port + "/img/" + name + ".png";
		}

		boolean hasPos() {
			return !Double.isNaN(lat) && !Double.isNaN(lon) && !(lat == 0 && lon == 0);
		}

		/** Meters from the head position to a row with lat/lon, or -1. */
		long meters(Store.Rec r) {
			double la = r.d("lat"), lo = r.d("lon");
			if (!hasPos() || Double.isNaN(la) || Double.isNaN(lo))
				return -1;
			double p1 = Math.toRadians(lat), p2 = Math.toRadians(la);
			double dp = p2 - p1, dl = Math.toRadians(lo - lon);
			double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
			return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
		}

		String dist(Store.Rec r) {
			long m = r == null ? -1 : meters(r);
			return m < 0 ? "" : String.valueOf(m);
		}

		/** Near-by requests need a usable position; the client opens SetMyLocAct on this exact text. */
		void needPos() {
			if (!hasPos())
				throw new Fail("经纬度不合法，请到地图中设置您的位置！");
		}

		<T> List<T> page(List<T> l, Wire.Item it) {
			int st = Math.max(0, it.start()), n = it.num();
			if (st >= l.size())
				return new ArrayList<>();
			int end = n < 0 ? l.size() : Math.min(l.size(), st + n);
			return new ArrayList<>(l.subList(st, end));
		}
	}

	private HttpServer server;
	int port;
	Store store;
	final Map<String, H> handlers = new LinkedHashMap<>();
	final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private final java.util.concurrent.atomic.AtomicInteger uploadNo = new java.util.concurrent.atomic.AtomicInteger();

	private static final Map<Integer, Backend> running = new HashMap<>();
	private java.util.concurrent.ExecutorService pool;

	/** Starts the stand-in on the port with a fresh store from the seed; a running one on that port is returned as is. */
	public static synchronized Backend start(int port) {
		if (running.containsKey(port))
			return running.get(port);
		try {
			Backend b = new Backend();
			b.port = port;
			b.store = new Store(seedFile());
			ApiShops.register(b.handlers);
			ApiPeople.register(b.handlers);
			b.server = HttpServer.create(new InetSocketAddress(port), 0);
			b.server.createContext("/maapin/api", b::api);
			b.server.createContext("/img/", b::image);
			b.server.createContext("/download/", b::download);
			b.server.createContext("/maapin/admin", b::admin);
			b.pool = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "standin-backend");
				t.setDaemon(true);
				return t;
			});
			b.server.setExecutor(b.pool);
			b.server.start();
			running.put(port, b);
			return b;
		} catch (Exception e) {
			throw new RuntimeException("stand-in backend failed to start: " + e, e);
		}
	}

	public void stop() {
		synchronized (Backend.class) {
			running.remove(port, this);
		}
		if (server != null)
			server.stop(0);
		if (pool != null)
			pool.shutdownNow();
		server = null;
	}

	/** Changes a seed setting at run time (e.g. latest_version, min_version, client_version). */
	public void set(String key, String value) {
		store.settings().put(key, value);
	}

	public static void main(String[] args) throws Exception {
		int p = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(p);
		System.out.println("maapin stand-in backend on http://localhost:" + p + "/maapin/api");
		Thread.currentThread().join();
	}

	static File seedFile() {
		String prop = System.getProperty("standin.seed");
		if (prop != null)
			return new File(prop);
		for (String cand : new String[] { "stubs/server/backend-seed.xml", "/work/main/stubs/server/backend-seed.xml",
				"../stubs/server/backend-seed.xml" }) {
			File f = new File(cand);
			if (f.exists())
				return f;
		}
		java.net.URL u = Backend.class.getResource("/backend-seed.xml");
		if (u != null)
			return new File(u.getFile());
		throw new IllegalStateException("backend-seed.xml not found (set -Dstandin.seed=...)");
	}

	// ---------------------------------------------------------------- /maapin/api
	private void api(HttpExchange ex) throws IOException {
		String body;
		try {
			Ctx c = new Ctx();
			c.b = this;
			c.s = store;
			readQuery(ex.getRequestURI().getRawQuery(), c.q);
			byte[] in = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (in.length > 0 && ct != null && ct.contains("multipart/form-data")) {
				byte[] img = multipartImage(in, ct);
				if (img != null) {
					String name = "up" + uploadNo.incrementAndGet();
					uploads.put(name, img);
					c.upload = c.img(name);
				}
			} else if (in.length > 0 && ct != null && ct.contains("application/x-www-form-urlencoded")) {
				readQuery(new String(in, StandardCharsets.UTF_8), c.q);
			}
			body = answer(c);
		} catch (Exception e) {
			e.printStackTrace();
			body = head(1, "", "服务器内部错误：" + e);
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	String answer(Ctx c) {
		c.lat = num(c.q.get("lat"));
		c.lon = num(c.q.get("lon"));
		c.city = c.q.getOrDefault("city", "").trim();
		c.sp = "1".equals(c.q.get("sp"));
		String uid = c.q.getOrDefault("uid", "").trim();
		if (!uid.isEmpty())
			c.user = store.byId("user", uid);
		List<Wire.Item> items = Wire.parseIl(c.q.getOrDefault("il", ""));
		StringBuilder out = new StringBuilder();
		try {
			for (Wire.Item it : items) {
				H h = handlers.get(it.name);
				if (h == null) {
					if (c.upload != null)
						h = handlers.get("change_head");
					else
						throw new Fail("不支持的请求：" + it.name);
				}
				Wire.Out o = new Wire.Out();
				synchronized (store) {
					h.run(c, it, o);
				}
				for (String label : labels(it)) {
					if (label.equals("s"))
						continue; // check_version: the client reads the head itself
					out.append('<').append(label).append('>').append(o.b).append("</").append(label).append(">\n");
				}
			}
		} catch (Fail f) {
			return head(1, c.uid(), f.getMessage());
		}
		return head(0, c.uid(), null) + "\n" + out;
	}

	/** Labels the client looks for; some tasks read a label that differs from the request name. */
	static List<String> labels(Wire.Item it) {
		List<String> l = new ArrayList<>();
		switch (it.name) {
		case "check_version":
			l.add("s");
			break;
		case "add_as_friends":
			l.add("add_friend_v_3_0");
			break;
		case "search_famous_store_goodses":
			l.add("search_famous_building_goodses_v_3_0");
			break;
		case "get_favorite_pois_by_user_id": // GetFavoritePoiListTask reads the promotions label
			l.add(it.label());
			l.add("get_favorite_promotions_by_user_id_v_3_0");
			break;
		default:
			l.add(it.label());
		}
		return l;
	}

	/** The <s> head: binary code (0x02 force update, 0x04 prompt update, 0x01 error), mt, download_url, aps
	 * (code0 = error text; update text in code2 and code3, both read by the client, the later one wins). */
	String head(int err, String uid, String msg) {
		Store.Rec st = store.settings();
		String client = st.s("client_version");
		int code = err;
		String upd = "";
		if (older(client, st.s("min_version"))) {
			code |= 0x02;
			upd = st.s("update_info");
		} else if (older(client, st.s("latest_version"))) {
			code |= 0x04;
			upd = st.s("update_info");
		}
		Wire.Out o = new Wire.Out();
		o.open("s").leaf("code", Integer.toBinaryString(code)).leaf("mt", uid.isEmpty() ? "" : "mt" + uid)
				.leaf("download_url", st.s("download_url").replace("localhost:18080/", "localhost:" + port + "/")).open("aps");
		o.leaf("code0", msg == null ? "" : msg).leaf("code1", "").leaf("code2", upd).leaf("code3", upd).leaf("code4", "")
				.leaf("code5", "");
		o.close("aps").close("s");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + o.b;
	}

	static boolean older(String a, String b) {
		if (a == null || b == null || a.isEmpty() || b.isEmpty())
			return false;
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? (int) num(x[i]) : 0, q = i < y.length ? (int) num(y[i]) : 0;
			if (p != q)
				return p < q;
		}
		return false;
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	static void readQuery(String raw, Map<String, String> q) {
		if (raw == null)
			return;
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
			try {
				q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				q.put(k, v);
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	/** Bytes of the image_file part of a multipart body, or null. */
	static byte[] multipartImage(byte[] body, String ct) {
		int bi = ct.indexOf("boundary=");
		if (bi < 0)
			return null;
		String boundary = ct.substring(bi + 9).replace("\"", "").trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int name = text.indexOf("name=\"image_file\"");
		if (name < 0)
			return null;
		int start = text.indexOf("\r\n\r\n", name);
		if (start < 0)
			return null;
		start += 4;
		int end = text.indexOf("\r\n--" + boundary, start);
		if (end < 0)
			end = body.length;
		byte[] img = new byte[end - start];
		System.arraycopy(body, start, img, 0, img.length);
		return img.length == 0 ? null : img;
	}

	// ---------------------------------------------------------------- images, download
	private void image(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String[] seg = path.split("/");
		String last = seg.length == 0 ? "x" : seg[seg.length - 1];
		String name = last.endsWith(".png") ? last.substring(0, last.length() - 4) : last;
		byte[] data = uploads.get(name);
		if (data == null) {
			int w = 48, h = 48;
			for (String s : seg) { // sized URLs (YeetouchUtil.getSizedImg: .../s|m|l/name.png) or a WxH segment
				if (s.equals("s") || s.equals("m") || s.equals("l"))
					w = h = s.equals("s") ? 48 : s.equals("m") ? 120 : 240;
				if (s.matches("\\d{1,4}[xX*_]\\d{1,4}")) {
					String[] wh = s.split("[xX*_]");
					w = Math.max(1, Math.min(320, Integer.parseInt(wh[0])));
					h = Math.max(1, Math.min(320, Integer.parseInt(wh[1])));
				}
			}
			data = Wire.png(w, h, name);
		}
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	/** /maapin/admin?latest_version=2.1.0.0&... changes seed settings (for trying update prompts by hand). */
	private void admin(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		readQuery(ex.getRequestURI().getRawQuery(), q);
		q.forEach(this::set);
		byte[] data = store.settings().toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private void download(HttpExchange ex) throws IOException {
		byte[] data = "PK stand-in apk".getBytes(StandardCharsets.US_ASCII);
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}
}
