// Stand-in for the maapin backend's wire format (see com.ralvitor.http.HttpTaskFactory.Worker):
// reads the client's <il><i n='NAME' v='3.0' start='S' num='N'><param>value</param>...</i>...</il> leniently
// (values some tasks send unescaped, <i> elements that are never closed), writes escaped answer XML, and
// draws the small PNGs served for image URLs.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Wire {
	/** One requested task: <i n v start num> and its flat parameter children. */
	static class Item {
		String name = "", v = "3.0";
		final Map<String, String> attrs = new LinkedHashMap<>();
		final Map<String, String> p = new LinkedHashMap<>();

		String p(String k) {
			String s = p.get(k);
			s = s == null ? "" : s.trim();
			return "null".equals(s) ? "" : s;
		}

		int start() {
			return num(attrs.get("start"), 0);
		}

		/** Page size; -1 when the request names none (all rows). */
		int num() {
			return num(attrs.get("num"), -1);
		}

		static int num(String s, int def) {
			try {
				return Integer.parseInt(s.trim());
			} catch (Exception e) {
				return def;
			}
		}

		String label() {
			return name + "_v_" + v.replace('.', '_');
		}
	}

	/** Lenient reader for the decoded il value. */
	static List<Item> parseIl(String il) {
		List<Item> out = new ArrayList<>();
		int pos = 0;
		while (true) {
			int i = il.indexOf("<i ", pos);
			int j = il.indexOf("<i>", pos);
			if (i < 0 || (j >= 0 && j < i))
				i = j;
			if (i < 0)
				break;
			int gt = il.indexOf('>', i);
			if (gt < 0)
				break;
			Item it = new Item();
			String head = il.substring(i + 2, gt);
			boolean selfClosed = head.endsWith("/");
			readAttrs(selfClosed ? head.substring(0, head.length() - 1) : head, it.attrs);
			it.name = it.attrs.getOrDefault("n", "");
			it.v = it.attrs.getOrDefault("v", "3.0");
			pos = gt + 1;
			out.add(it);
			if (selfClosed)
				continue;
			// children: <name>raw text</name> until </i>, the next <i ...> or </il>
			while (pos < il.length()) {
				int lt = il.indexOf('<', pos);
				if (lt < 0) {
					pos = il.length();
					break;
				}
				if (il.startsWith("</i>", lt)) {
					pos = lt + 4;
					break;
				}
				if (il.startsWith("</il>", lt) || il.startsWith("<i ", lt) || il.startsWith("<i>", lt)) {
					pos = lt;
					break;
				}
				int e = il.indexOf('>', lt);
				if (e < 0 || il.charAt(lt + 1) == '/') {
					pos = e < 0 ? il.length() : e + 1;
					continue;
				}
				String tag = il.substring(lt + 1, e).trim();
				if (tag.endsWith("/")) {
					it.p.put(tag.substring(0, tag.length() - 1).trim(), "");
					pos = e + 1;
					continue;
				}
				int sp = tag.indexOf(' ');
				if (sp > 0)
					tag = tag.substring(0, sp);
				String close = "</" + tag + ">";
				int c = il.indexOf(close, e + 1);
				int stop = nextBoundary(il, e + 1);
				if (c < 0 || (stop >= 0 && c > stop)) { // never closed: text up to the next tag boundary
					int lt2 = il.indexOf('<', e + 1);
					int end = lt2 < 0 ? il.length() : lt2;
					it.p.put(tag, unescape(il.substring(e + 1, end)));
					pos = end;
				} else {
					it.p.put(tag, unescape(il.substring(e + 1, c)));
					pos = c + close.length();
				}
			}
		}
		return out;
	}

	private static int nextBoundary(String s, int from) {
		int a = s.indexOf("</i>", from), b = s.indexOf("<i ", from);
		if (a < 0)
			return b;
		return b < 0 ? a : Math.min(a, b);
	}

	private static void readAttrs(String s, Map<String, String> m) {
		int k = 0;
		while (k < s.length()) {
			int eq = s.indexOf('=', k);
			if (eq < 0)
				break;
			String key = s.substring(k, eq).trim();
			int q = eq + 1;
			while (q < s.length() && s.charAt(q) == ' ')
				q++;
			if (q >= s.length())
				break;
			char quote = s.charAt(q);
			int end;
			String val;
			if (quote == '\'' || quote == '"') {
				end = s.indexOf(quote, q + 1);
				if (end < 0)
					end = s.length();
				val = s.substring(q + 1, end);
				end++;
			} else {
				end = s.indexOf(' ', q);
				if (end < 0)
					end = s.length();
				val = s.substring(q, end);
			}
			m.put(key, unescape(val));
			k = end;
		}
	}

	static String unescape(String s) {
		if (s.indexOf('&') < 0)
			return s;
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	static String esc(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c == '<')
				b.append("&lt;");
			else if (c == '>')
				b.append("&gt;");
			else if (c == '&')
				b.append("&amp;");
			else if (c >= 0x20 || c == '\n' || c == '\t' || c == '\r')
				b.append(c);
		}
		return b.toString();
	}

	/** Answer writer: elements without attributes (the client rejects a label element with attributes). */
	static class Out {
		final StringBuilder b = new StringBuilder();

		Out open(String tag) {
			b.append('<').append(tag).append('>');
			return this;
		}

		Out close(String tag) {
			b.append("</").append(tag).append('>');
			return this;
		}

		Out leaf(String tag, Object value) {
			b.append('<').append(tag).append('>').append(esc(value == null ? "" : String.valueOf(value)))
					.append("</").append(tag).append('>');
			return this;
		}

		/** Leaves from pairs: tag, value, tag, value... */
		Out leaves(Object... kv) {
			for (int j = 0; j + 1 < kv.length; j += 2)
				leaf(String.valueOf(kv[j]), kv[j + 1]);
			return this;
		}

		/** <tag> leaves </tag> */
		Out item(String tag, Object... kv) {
			return open(tag).leaves(kv).close(tag);
		}

		Out raw(String s) {
			b.append(s);
			return this;
		}
	}

	// ---- PNG ----
	static byte[] png(int w, int h, String seed) {
		int hash = seed.hashCode();
		int r = 90 + (hash & 0x7f), g = 90 + ((hash >> 7) & 0x7f), bl = 90 + ((hash >> 14) & 0x7f);
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					boolean band = ((x + y) / 8) % 2 == 0;
					raw.write(band ? r : r - 40);
					raw.write(band ? g : g - 40);
					raw.write(band ? bl : bl - 40);
				}
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(raw.toByteArray());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream ih = new DataOutputStream(ihdr);
			ih.writeInt(w);
			ih.writeInt(h);
			ih.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(data);
		CRC32 c = new CRC32();
		c.update(t);
		c.update(data);
		d.writeInt((int) c.getValue());
	}
}
