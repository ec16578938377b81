// Stand-in for the outside map web services the app calls by host name (stubs/hosts points them at 127.0.0.1):
//   search1.mapabc.com   /sisserver?...&spatialXml=<xs>lon</xs><ys>lat</ys>  -> city phone code <telnum> (logic/CityManager)
//                        /geocoder?q=|lat=&lon=, n                            -> "lat,lon,name" lines (mapabc Geocoder stand-in)
//   www.ditu.at          /serviceapi/gps2map?type=1&long=..&lat=..            -> GPS-to-map datum offset XML (util/gps/GPSCorrect)
//   ditu.google.cn       /maps/geo?output=csv&q=lat,lon | q=address           -> CSV geocoding (logic/map/MapLogic)
//   www.startup-image(s).example  /any/path[_WxH].png                         -> a tiny PNG (LogoManager, MaapinLauncher)
// Answers are computed from the request and the small gazetteer stubs/server/map-places.txt.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class MapHosts {
	private static HttpServer server;
	private static List<Place> places;

	static class Place {
		boolean city;
		String name, extra; // extra: telnum for a city, city name for a place
		double lat, lon;

		String fullName() {
			return city || name.startsWith(extra) ? name : extra + name;
		}
	}

	/** Starts the stand-in on port 80 of the address stubs/hosts gives the map hosts (once; later calls do nothing). */
	public static synchronized void start() {
		if (server != null)
			return;
		try {
			places = load();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("search1.mapabc.com"), 80), 0);
			server.createContext("/", MapHosts::handle);
			server.start();
		} catch (IOException e) {
			server = null;
			throw new UncheckedIOException(e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static List<Place> load() throws IOException {
		File f = new File(System.getProperty("user.dir"), "stubs/server/map-places.txt");
		if (!f.exists()) {
			try { // target/test-classes -> project dir
				File classes = new File(MapHosts.class.getProtectionDomain().getCodeSource().getLocation().toURI());
				f = new File(classes.getParentFile().getParentFile(), "stubs/server/map-places.txt");
			} catch (Exception ignored) {
			}
		}
		List<Place> list = new ArrayList<>();
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			String[] c = line.split("\t");
			if (line.startsWith("#") || c.length < 5)
				continue;
			Place p = new Place();
			p.city = "city".equals(c[0]);
			p.name = c[1];
			p.lat = Double.parseDouble(c[2]);
			p.lon = Double.parseDouble(c[3]);
			p.extra = c[4];
			list.add(p);
		}
		return list;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT).replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if ("search1.mapabc.com".equals(host) && path.startsWith("/sisserver")) {
				send(ex, 200, "text/xml; charset=UTF-8", cityXml(q.get("spatialXml")).getBytes(StandardCharsets.UTF_8));
			} else if ("search1.mapabc.com".equals(host) && path.startsWith("/geocoder")) {
				send(ex, 200, "text/plain; charset=UTF-8", geocoderLines(q).getBytes(StandardCharsets.UTF_8));
			} else if ("www.ditu.at".equals(host) && path.startsWith("/serviceapi/gps2map")) {
				send(ex, 200, "text/xml; charset=UTF-8", gpsXml(num(q.get("lat")), num(q.get("long"))).getBytes(StandardCharsets.UTF_8));
			} else if ("ditu.google.cn".equals(host) && path.startsWith("/maps/geo")) {
				send(ex, 200, "text/plain; charset=UTF-8", geoCsv(q.get("q")).getBytes(StandardCharsets.UTF_8));
			} else if ("www.startup-image.example".equals(host) || "www.startup-images.example".equals(host)) {
				send(ex, 200, "image/png", png(path));
			} else {
				send(ex, 404, "text/plain", ("no stand-in for " + host + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	private static double num(String s) {
		if (s == null)
			throw new IllegalArgumentException("missing number");
		return Double.parseDouble(s.trim());
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	// ---- search1.mapabc.com ----

	/** nearest city of the table within 500 km; none -> no telnum */
	private static String cityXml(String spatialXml) {
		double lon = num(tag(spatialXml, "xs")), lat = num(tag(spatialXml, "ys"));
		Place best = null;
		for (Place p : places)
			if (p.city && (best == null || km(lat, lon, p) < km(lat, lon, best)))
				best = p;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><spatialbean>");
		if (best != null && km(lat, lon, best) <= 500)
			sb.append("<City><name>").append(best.name).append("</name><telnum>").append(best.extra).append("</telnum></City>");
		return sb.append("</spatialbean>").toString();
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(String.valueOf(xml));
		return m.find() ? m.group(1) : null;
	}

	private static String geocoderLines(Map<String, String> q) {
		int n = q.containsKey("n") ? Integer.parseInt(q.get("n")) : 1;
		List<Place> hits = q.containsKey("q") ? byName(q.get("q")) : nearest(num(q.get("lat")), num(q.get("lon")));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hits.size() && i < n; i++) {
			Place p = hits.get(i);
			sb.append(p.lat).append(',').append(p.lon).append(',').append(p.fullName()).append('\n');
		}
		return sb.toString();
	}

	// ---- ditu.google.cn: "200,8,lat,lon" forward, "200,8,\"name\"" reverse, "602,0,0,0" when nothing ----

	private static final Pattern LATLON = Pattern.compile("\\s*(-?[\\d.]+(?:E-?\\d+)?)\\s*,\\s*(-?[\\d.]+(?:E-?\\d+)?)\\s*");

	private static String geoCsv(String q) {
		if (q == null)
			return "601,0,0,0";
		Matcher m = LATLON.matcher(q);
		if (m.matches()) {
			List<Place> near = nearest(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
			// A coordinate query gets the name of the nearest gazetteer entry, however far away it
			// is, with the accuracy field fixed at 8. Google's CSV geocoder instead sets that
			// second field from how precisely the result matched.
			return near.isEmpty() ? "602,0,0,0" : "200,8,\"" + near.get(0).fullName() + "\"";
		}
		// An empty or all-blank q falls through to byName, which skips every place for empty text,
		// so this answers 602. Google's geocoder answers 601 for a q with no value as well as for
		// a missing one.
		List<Place> hits = byName(q);
		// Forward answers also always carry accuracy 8, even when the first hit only contains the
		// query text.
		return hits.isEmpty() ? "602,0,0,0" : "200,8," + hits.get(0).lat + "," + hits.get(0).lon;
	}

	/** places named in the text (longest name first, its city named too ranks higher), or whose name holds the text */
	private static List<Place> byName(String text) {
		String t = text.replace(" ", "");
		List<Place> hits = new ArrayList<>();
		Map<Place, Integer> score = new HashMap<>();
		for (Place p : places) {
			int s = 0;
			if (t.isEmpty())
				continue;
			if (t.contains(p.name))
				s = 10 * p.name.length() + (!p.city && t.contains(p.extra) ? 5 : 0);
			else if (p.name.contains(t))
				s = t.length();
			if (s > 0) {
				hits.add(p);
				score.put(p, s);
			}
		}
		hits.sort(Comparator.comparing((Place p) -> -score.get(p)));
		return hits;
	}

	private static List<Place> nearest(double lat, double lon) {
		List<Place> all = new ArrayList<>(places);
		all.sort(Comparator.comparingDouble((Place p) -> km(lat, lon, p)));
		return all;
	}

	private static double km(double lat, double lon, Place p) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(p.lat);
		double dLa = la2 - la1, dLo = Math.toRadians(p.lon - lon);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	// ---- www.ditu.at: offset of the China map datum (GCJ-02) from GPS (WGS-84) at the fix ----
	// The app computes map = gps - delta, so delta = gps - map. The offset holds within deltaradius degrees.

	private static String gpsXml(double lat, double lon) {
		double[] map = toMapDatum(lat, lon);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><gps2map><longlat>"
				+ "<centerlong>" + lon + "</centerlong><centerlat>" + lat + "</centerlat>"
				+ "<deltalong>" + (lon - map[1]) + "</deltalong><deltalat>" + (lat - map[0]) + "</deltalat>"
				+ "<deltaradius>0.05</deltaradius></longlat></gps2map>";
	}

	static double[] toMapDatum(double lat, double lon) {
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271)
			return new double[] { lat, lon };
		final double a = 6378245.0, ee = 0.00669342162296594323;
		double x = lon - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = Math.toRadians(lat);
		double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lon + dLon };
	}

	// ---- startup images: a PNG of the size named in the path ("..._320x480.png", else 1x1), colour from the path ----

	static byte[] png(String path) throws IOException {
		Matcher m = Pattern.compile("(\\d{1,4})x(\\d{1,4})").matcher(path);
		int w = 1, h = 1;
		if (m.find()) {
			w = Math.max(1, Math.min(1024, Integer.parseInt(m.group(1))));
			h = Math.max(1, Math.min(1024, Integer.parseInt(m.group(2))));
		}
		int rgb = path.hashCode();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[1 + 3 * w]; // filter byte 0, then RGB
			for (int i = 0; i < w; i++) {
				row[1 + 3 * i] = (byte) (rgb >> 16);
				row[2 + 3 * i] = (byte) (rgb >> 8);
				row[3 + 3 * i] = (byte) rgb;
			}
			for (int j = 0; j < h; j++)
				z.write(row);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(ihdr);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] { 8, 2, 0, 0, 0 }); // 8-bit, RGB
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", raw.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
