// Stand-in for the maapin backend's database: tables of records (field -> text), seeded from
// stubs/server/backend-seed.xml (each child of <seed> is one row of the table named by its tag; attributes are the
// fields, non-blank text goes into the field "text"). Values "@-2d", "@+3h", "@date+30" are times relative to start-up.
// Everything the stand-in writes (users, remarks, check-ins, favourites, letters...) goes into the same tables.
package standin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class Store {
	/** One row: ordered field -> value. */
	static class Rec extends LinkedHashMap<String, String> {
		String s(String k) {
			String v = get(k);
			return v == null ? "" : v;
		}

		int i(String k) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k).trim());
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}

		Rec with(String... kv) {
			for (int j = 0; j + 1 < kv.length; j += 2)
				put(kv[j], kv[j + 1]);
			return this;
		}
	}

	final Map<String, List<Rec>> tables = new TreeMap<>();

	Store(File seed) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed).getDocumentElement();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			Rec r = new Rec();
			NamedNodeMap at = e.getAttributes();
			for (int j = 0; j < at.getLength(); j++)
				r.put(at.item(j).getNodeName(), resolve(at.item(j).getNodeValue()));
			String text = e.getTextContent().trim();
			if (!text.isEmpty())
				r.put("text", text);
			table(e.getTagName()).add(r);
		}
	}

	static String resolve(String v) {
		if (!v.startsWith("@") || v.length() < 3)
			return v;
		boolean dateOnly = v.startsWith("@date");
		String x = dateOnly ? v.substring(5) : v.substring(1);
		char unit = x.charAt(x.length() - 1);
		long n;
		try {
			n = Long.parseLong(x.substring(0, x.length() - 1).replace("+", ""));
		} catch (NumberFormatException e) {
			return v;
		}
		long ms = unit == 'h' ? 3600_000L : unit == 'm' ? 60_000L : 86400_000L;
		Date d = new Date(System.currentTimeMillis() + n * ms);
		return dateOnly ? new SimpleDateFormat("yyyy-MM-dd").format(d) : fmt(d);
	}

	static String fmt(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	static String now() {
		return fmt(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	synchronized List<Rec> table(String name) {
		return tables.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	List<Rec> all(String t, Predicate<Rec> p) {
		List<Rec> out = new ArrayList<>();
		synchronized (table(t)) {
			for (Rec r : table(t))
				if (p == null || p.test(r))
					out.add(r);
		}
		return out;
	}

	Rec first(String t, Predicate<Rec> p) {
		List<Rec> l = all(t, p);
		return l.isEmpty() ? null : l.get(0);
	}

	Rec byId(String t, String id) {
		if (id == null || id.trim().isEmpty())
			return null;
		String k = id.trim();
		return first(t, r -> k.equals(r.get("id")));
	}

	int count(String t, Predicate<Rec> p) {
		return all(t, p).size();
	}

	/** Adds a row with the next numeric id (and created_at if missing); returns it. */
	synchronized Rec insert(String t, String... kv) {
		int max = 0;
		for (Rec r : all(t, null))
			max = Math.max(max, r.i("id"));
		Rec r = new Rec();
		r.put("id", String.valueOf(max + 1));
		r.with(kv);
		if (!r.containsKey("created_at"))
			r.put("created_at", now());
		table(t).add(r);
		return r;
	}

	boolean delete(String t, Predicate<Rec> p) {
		synchronized (table(t)) {
			return table(t).removeIf(p);
		}
	}

	Rec settings() {
		Rec r = first("settings", null);
		return r == null ? new Rec() : r;
	}
}
