// Stand-in for the maapin backend's shop side: the merchant home (get_client_detail, skin JSON, banners, pushes,
// update check), shops (pois) and their search, categories, business circles, cities, goods, productions,
// promotions, bulletins, famous stores/buildings with zones and children, remarks, check-ins, ads, weather, bookings.
// Each handler writes what goes inside its label element, in the shape the client's parser reads.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import standin.Backend.Ctx;
import standin.Backend.Fail;
import standin.Backend.H;
import standin.Store.Rec;
import standin.Wire.Item;
import standin.Wire.Out;

class ApiShops {

	// ------------------------------------------------------------------ shared helpers
	static Rec poi(Ctx c, String id) {
		Rec p = c.s.byId("poi", id);
		if (p == null)
			throw new Fail("没有找到该商家。");
		return p;
	}

	static String merchantId(Ctx c) {
		return c.s.settings().s("merchant");
	}

	static boolean live(Rec prom) {
		String t = prom.s("thru_date");
		return t.isEmpty() || t.compareTo(Store.today()) >= 0;
	}

	static int promNum(Ctx c, Rec p) {
		String id = p.s("id");
		return c.s.count("promotion", r -> id.equals(r.s("poi_id")) && live(r));
	}

	static int goodsNum(Ctx c, Rec p) {
		String id = p.s("id");
		return c.s.count("goods", r -> id.equals(r.s("poi_id")));
	}

	static List<Rec> remarks(Ctx c, String kind, String target) {
		return c.s.all("remark", r -> kind.equals(r.s("kind")) && target.equals(r.s("target")) && r.i("parent_id") == 0);
	}

	static int replies(Ctx c, String table, String id) {
		return c.s.count(table, r -> id.equals(r.s("parent_id")));
	}

	static String kpi(Ctx c, Rec p) {
		List<Rec> rs = remarks(c, "poi", p.s("id"));
		int n = 0, sum = 0;
		for (Rec r : rs)
			for (String k : new String[] { "kpi1_level", "kpi2_level", "kpi3_level" })
				if (r.i(k) > 0) {
					sum += r.i(k);
					n++;
				}
		return n == 0 ? p.s("kpi_level") : String.valueOf(Math.round((float) sum / n));
	}

	static String kpiN(Ctx c, Rec p, String k) {
		List<Rec> rs = remarks(c, "poi", p.s("id"));
		int n = 0, sum = 0;
		for (Rec r : rs)
			if (r.i(k) > 0) {
				sum += r.i(k);
				n++;
			}
		return n == 0 ? p.s(k) : String.valueOf(Math.round((float) sum / n));
	}

	static int hot(Ctx c, Rec p) {
		String id = p.s("id");
		return p.i("visit_counts") + 5 * c.s.count("check_in", r -> id.equals(r.s("poi_id")))
				+ 5 * remarks(c, "poi", id).size();
	}

	static String cateName(Ctx c, String id) {
		Rec r = c.s.byId("category", id);
		return r == null ? "" : r.s("name");
	}

	static String userName(Ctx c, String id) {
		Rec u = c.s.byId("user", id);
		return u == null ? "" : u.s("user_name");
	}

	static String userImg(Ctx c, String id) {
		Rec u = c.s.byId("user", id);
		return u == null ? "" : c.img(u.s("image"));
	}

	static boolean matches(String key, String... texts) {
		if (key == null || key.trim().isEmpty())
			return true;
		StringBuilder all = new StringBuilder();
		for (String t : texts)
			all.append(t == null ? "" : t.toLowerCase(Locale.ROOT)).append(' ');
		for (String k : key.trim().toLowerCase(Locale.ROOT).split("\\s+"))
			if (all.indexOf(k) < 0)
				return false;
		return true;
	}

	static boolean poiMatches(Ctx c, Rec p, String key) {
		return matches(key, p.s("name"), p.s("addr"), p.s("info"), p.s("tags"), p.s("cate2_names"),
				cateName(c, p.s("cate1")), cateName(c, p.s("cate2")));
	}

	/** Shops of the head city (all shops when the city code is unknown). */
	static Predicate<Rec> inCity(Ctx c) {
		boolean known = !c.city.isEmpty() && c.s.first("city", r -> c.city.equals(r.s("code"))) != null;
		return r -> !known || c.city.equals(r.s("city"));
	}

	static void sortPois(Ctx c, List<Rec> l, String sortBy) {
		Comparator<Rec> cmp;
		switch (sortBy == null ? "" : sortBy) {
		case "distance":
			cmp = Comparator.comparingLong(r -> {
				long m = c.meters(r);
				return m < 0 ? Long.MAX_VALUE : m;
			});
			break;
		case "hot_rate":
			cmp = Comparator.comparingInt((Rec r) -> hot(c, r)).reversed();
			break;
		case "promotion_num":
			cmp = Comparator.comparingInt((Rec r) -> promNum(c, r)).reversed();
			break;
		case "goods_num":
			cmp = Comparator.comparingInt((Rec r) -> goodsNum(c, r)).reversed();
			break;
		case "kpi_level":
			cmp = Comparator.comparingInt((Rec r) -> Wire.Item.num(kpi(c, r), 0)).reversed();
			break;
		default:
			return;
		}
		l.sort(cmp);
	}

	/** The common <poi> children (SearchPoiParser / PoiInfo names). */
	static Out poiLeaves(Ctx c, Out o, Rec p) {
		return o.leaves("poi_id", p.s("id"), "name", p.s("name"), "addr", p.s("addr"), "my_poi_1st_cate_id", p.s("cate1"),
				"my_poi_2nd_cate_names", p.s("cate2_names"), "kpi_level", kpi(c, p), "distance", c.dist(p), "promotion_num",
				promNum(c, p), "goods_num", goodsNum(c, p), "is_authen", p.s("is_authen"), "poi_lon", p.s("lon"), "poi_lat",
				p.s("lat"), "biz_type", p.s("biz_type"), "pguid", p.s("pguid"), "phone", p.s("phone"), "image_url",
				c.img(p.s("image")), "region_id", p.s("city"), "kpi1_name", p.s("kpi1_name"), "kpi2_name", p.s("kpi2_name"),
				"kpi3_name", p.s("kpi3_name"), "position", p.s("position"), "biz_base_name", p.s("name"));
	}

	/** poi_id, poi_lon, poi_lat, poi_name, poi_addr, distance (shop header / item poi fields). */
	static Out poiHead(Ctx c, Out o, Rec p) {
		if (p == null)
			return o;
		return o.leaves("poi_id", p.s("id"), "poi_lon", p.s("lon"), "poi_lat", p.s("lat"), "poi_name", p.s("name"),
				"poi_addr", p.s("addr"), "distance", c.dist(p));
	}

	static Out remarkItem(Ctx c, Out o, String tag, Rec r) {
		Rec g = "goods".equals(r.s("kind")) ? c.s.byId("goods", r.s("target")) : null;
		Rec p = "poi".equals(r.s("kind")) ? c.s.byId("poi", r.s("target")) : g != null ? c.s.byId("poi", g.s("poi_id")) : null;
		int lv = (r.i("kpi1_level") + r.i("kpi2_level") + r.i("kpi3_level"));
		if (tag != null)
			o.open(tag);
		o.leaves("id", r.s("id"), "user_id", r.s("user_id"), "user_name", userName(c, r.s("user_id")), "user_image_url",
				userImg(c, r.s("user_id")), "info", r.s("info"), "image_url", c.img(r.s("image")), "created_at",
				r.s("created_at"), "kpi_level", lv == 0 ? "" : String.valueOf(Math.round(lv / 3f)), "reply_counts",
				replies(c, "remark", r.s("id")), "goods_id", g == null ? "" : g.s("id"), "goods_name",
				g == null ? "" : g.s("name"), "poi_id", p == null ? "" : p.s("id"), "poi_name", p == null ? "" : p.s("name"));
		return tag != null ? o.close(tag) : o;
	}

	static List<Rec> sortedNewest(List<Rec> l) {
		l.sort(Comparator.comparing((Rec r) -> r.s("created_at")).reversed().thenComparing(
				Comparator.comparingInt((Rec r) -> r.i("id")).reversed()));
		return l;
	}

	static Out promItem(Ctx c, Out o, String tag, Rec r) {
		return o.item(tag, "id", r.s("id"), "name", r.s("name"), "info", r.s("info"), "image_url", c.img(r.s("image")),
				"start_date", r.s("start_date"), "thru_date", r.s("thru_date"));
	}

	static List<Rec> goodsOf(Ctx c, String poiId) {
		return c.s.all("goods", r -> poiId.equals(r.s("poi_id")));
	}

	static List<Rec> promsOf(Ctx c, String poiId) {
		return c.s.all("promotion", r -> poiId.equals(r.s("poi_id")) && live(r));
	}

	static String sysTime() {
		return Store.now();
	}

	static void focuses(Ctx c, Out o, String poiId) {
		o.open("focuses");
		for (Rec f : c.s.all("focus", r -> poiId.equals(r.s("poi_id"))))
			o.item("focus", "id", f.s("id"), "tab_id", f.s("tab_id"), "tab_name", f.s("tab_name"), "action_type",
					f.s("action_type"), "action_name", f.s("action_name"), "image_url", c.img(f.s("image")));
		o.close("focuses");
	}

	static void recBulletins(Ctx c, Out o, String poiId) {
		o.open("recommended_bulletins");
		for (Rec b : c.s.all("bulletin", r -> poiId.equals(r.s("poi_id")) && "1".equals(r.s("is_recommended"))))
			o.item("bulletin", "id", b.s("id"), "name", b.s("name"), "info", b.s("info"), "image_url", c.img(b.s("image")),
					"reply_counts", remarks(c, "bulletin", b.s("id")).size(), "created_at", b.s("created_at"));
		o.close("recommended_bulletins");
	}

	static void viewMore(Ctx c, Out o, Rec p) {
		o.open("view_more").leaves("addr", p.s("addr"), "phone", p.s("phone"), "info", p.s("info"), "traffic_around",
				p.s("traffic_around"), "workday_biz_time", p.s("workday_biz_time"), "holiday_biz_time",
				p.s("holiday_biz_time"), "consume_fee", p.s("consume_fee"), "tags", p.s("tags")).close("view_more");
	}

	/** Top-level fields of a shop home page (ClientDetailInfo). */
	static void homeTop(Ctx c, Out o, Rec p) {
		String id = p.s("id");
		o.leaves("id", id, "poi_id", id, "name", p.s("name"), "poi_lon", p.s("lon"), "poi_lat", p.s("lat"), "image_url",
				c.img(p.s("image")), "logo_image_url", c.img(p.s("logo")), "startup_image_url", startupPath(p.s("startup_image")),
				"banner", p.s("banner"), "download_url", p.s("download_url"), "kpi1_name", p.s("kpi1_name"), "kpi2_name",
				p.s("kpi2_name"), "kpi3_name", p.s("kpi3_name"), "check_in_num",
				c.s.count("check_in", r -> id.equals(r.s("poi_id")) && r.i("parent_id") == 0), "remark_num",
				remarks(c, "poi", id).size(), "visit_counts", p.s("visit_counts"), "kpi_level", kpi(c, p), "biz_type",
				p.s("biz_type"), "child_num", c.s.count("poi", r -> id.equals(r.s("parent_id"))));
	}

	/** A path on the startup image host: LogoManager puts "http://www.startup-image.example" before it. */
	static String startupPath(String name) {
		return name.isEmpty() ? "" : "/startup/" + name + ".png";
	}

	static void visit(Rec p) {
		p.put("visit_counts", String.valueOf(p.i("visit_counts") + 1));
	}

	static Rec skinOf(Ctx c, Rec p) {
		Rec s = c.s.first("skin", r -> p.s("id").equals(r.s("poi_id")));
		return s != null ? s : c.s.first("skin", r -> merchantId(c).equals(r.s("poi_id")));
	}

	/** PoiDetailParser shape (get_my_poi_detail, get_famous_store_detail without paging). */
	static void poiDetail(Ctx c, Out o, Rec p) {
		String id = p.s("id");
		visit(p);
		List<Rec> rem = sortedNewest(remarks(c, "poi", id));
		o.leaves("id", id, "name", p.s("name"), "addr", p.s("addr"), "phone", p.s("phone"), "info", p.s("info"), "poi_lon",
				p.s("lon"), "poi_lat", p.s("lat"), "kpi_level", kpi(c, p), "kpi1_level", kpiN(c, p, "kpi1_level"),
				"kpi2_level", kpiN(c, p, "kpi2_level"), "kpi3_level", kpiN(c, p, "kpi3_level"), "kpi1_name",
				p.s("kpi1_name"), "kpi2_name", p.s("kpi2_name"), "kpi3_name", p.s("kpi3_name"), "recomments",
				p.s("recomments"), "is_authen", p.s("is_authen"), "download_url", p.s("download_url"), "fee_status",
				p.s("fee_status"), "visit_counts", p.s("visit_counts"), "image_url", c.img(p.s("image")), "promotion_num",
				promNum(c, p), "goods_num", goodsNum(c, p), "check_in_num",
				c.s.count("check_in", r -> id.equals(r.s("poi_id")) && r.i("parent_id") == 0), "remark_num", rem.size(),
				"user_num", c.s.count("member", r -> id.equals(r.s("poi_id"))), "goodses_recommended",
				c.s.count("goods", r -> id.equals(r.s("poi_id")) && "1".equals(r.s("recommended"))), "child_num",
				c.s.count("poi", r -> id.equals(r.s("parent_id"))));
		List<Rec> pr = promsOf(c, id);
		if (!pr.isEmpty()) {
			Rec r = pr.get(pr.size() - 1);
			o.item("lasted_promotion", "id", r.s("id"), "name", r.s("name"), "info", r.s("info"), "image_url",
					c.img(r.s("image")), "start_date", r.s("start_date"), "thru_date", r.s("thru_date"));
		}
		List<Rec> gs = goodsOf(c, id);
		if (!gs.isEmpty()) {
			Rec g = gs.get(gs.size() - 1);
			o.item("lasted_goods", "id", g.s("id"), "name", g.s("name"), "price", g.s("price"), "image_url",
					c.img(g.s("image")), "lasted_edit_time", g.s("lasted_edit_time"));
		}
		if (!rem.isEmpty()) {
			Rec r = rem.get(0);
			int lv = r.i("kpi1_level") + r.i("kpi2_level") + r.i("kpi3_level");
			o.item("lasted_remark", "id", r.s("id"), "user_id", r.s("user_id"), "user_name", userName(c, r.s("user_id")),
					"user_image_url", userImg(c, r.s("user_id")), "info", r.s("info"), "image_url", c.img(r.s("image")),
					"created_at", r.s("created_at"), "kpi_level", lv == 0 ? "" : String.valueOf(Math.round(lv / 3f)));
		}
		List<Rec> ci = sortedNewest(c.s.all("check_in", r -> id.equals(r.s("poi_id")) && r.i("parent_id") == 0));
		if (!ci.isEmpty()) {
			Rec r = ci.get(0);
			o.item("lasted_check_in", "id", r.s("id"), "user_id", r.s("user_id"), "user_name", userName(c, r.s("user_id")),
					"user_image_url", userImg(c, r.s("user_id")), "info", r.s("info"), "image_url", c.img(r.s("image")),
					"created_at", r.s("created_at"), "reply_counts", replies(c, "check_in", r.s("id")));
		}
		o.item("view_more", "workday_biz_time", p.s("workday_biz_time"), "holiday_biz_time", p.s("holiday_biz_time"),
				"consume_fee", p.s("consume_fee"), "tags", p.s("tags"));
	}

	static List<Rec> children(Ctx c, String poiId) {
		return c.s.all("poi", r -> poiId.equals(r.s("parent_id")));
	}

	static void childPoi(Ctx c, Out o, Rec p) {
		o.item("poi", "poi_id", p.s("id"), "name", p.s("name"), "addr", p.s("addr"), "kpi_level", kpi(c, p),
				"promotion_num", promNum(c, p), "goods_num", goodsNum(c, p), "is_authen", p.s("is_authen"), "biz_type",
				p.s("biz_type"), "distance", c.dist(p), "image_url", c.img(p.s("image")), "position", p.s("position"));
	}

	static void sortGoods(Ctx c, List<Rec> l, String sortBy) {
		if ("price".equals(sortBy))
			l.sort(Comparator.comparingDouble(r -> Double.isNaN(r.d("price")) ? 1e12 : r.d("price")));
		else if ("distance".equals(sortBy))
			l.sort(Comparator.comparingLong(r -> {
				long m = c.meters(c.s.byId("poi", r.s("poi_id")));
				return m < 0 ? Long.MAX_VALUE : m;
			}));
		else if ("hot_rate".equals(sortBy))
			l.sort(Comparator.comparingInt((Rec r) -> r.i("hot_rate") + 3 * remarks(c, "goods", r.s("id")).size())
					.reversed());
	}

	static Rec need(Ctx c, String table, String id, String what) {
		Rec r = c.s.byId(table, id);
		if (r == null)
			throw new Fail("没有找到该" + what + "。");
		return r;
	}

	static String famousType(Rec p) {
		return p.s("famous");
	}

	// ------------------------------------------------------------------ handlers
	static void register(Map<String, H> m) {
		// ---- start path: merchant home, update check, banners, pushes
		m.put("get_client_detail", (c, it, o) -> {
			String id = it.p("poi_id");
			Rec p = poi(c, id.isEmpty() ? merchantId(c) : id);
			visit(p);
			String pid = p.s("id");
			homeTop(c, o, p);
			Rec skin = skinOf(c, p);
			o.leaf("skin", skin == null ? "{}" : skin.s("text"));
			viewMore(c, o, p);
			o.open("promotions");
			for (Rec r : promsOf(c, pid))
				if ("1".equals(r.s("recommended")))
					o.item("promotion", "id", r.s("id"), "name", r.s("name"), "image_url", c.img(r.s("image")),
							"start_date", r.s("start_date"), "thru_date", r.s("thru_date"));
			o.close("promotions");
			o.open("goodses");
			for (Rec g : goodsOf(c, pid))
				if ("1".equals(g.s("recommended")))
					o.item("goods", "id", g.s("id"), "price", g.s("price"), "name", g.s("name"), "image_url",
							c.img(g.s("image")));
			o.close("goodses");
			focuses(c, o, pid);
			recBulletins(c, o, pid);
		});
		m.put("check_version", (c, it, o) -> {
			String v = it.p("version");
			if (v.isEmpty())
				v = c.q.getOrDefault("ver", "");
			if (!v.isEmpty())
				c.s.settings().put("client_version", v);
		});
		m.put("get_banners", (c, it, o) -> {
			for (Rec b : c.s.all("banner", r -> r.s("city").isEmpty() || r.s("city").equals(c.city)))
				o.item("banner", "image_url", c.img(b.s("image")), "link", b.s("link"), "interval_time",
						b.s("interval_time"));
		});
		m.put("get_pushes", (c, it, o) -> {
			String poi = it.p("poi_id").isEmpty() ? merchantId(c) : it.p("poi_id");
			String since = it.p("push_time");
			List<Rec> l = c.s.all("push", r -> poi.equals(r.s("poi_id")) && r.s("created_at").compareTo(since) > 0
					&& r.s("created_at").compareTo(Store.now()) <= 0);
			l.sort(Comparator.comparing(r -> r.s("created_at")));
			if (!l.isEmpty()) {
				Rec r = l.get(l.size() - 1);
				o.item("push", "id", r.s("id"), "info", r.s("info"), "created_at", r.s("created_at"));
			}
		});
		m.put("get_sys_time", (c, it, o) -> o.leaf("sys_datetime", sysTime()));
		m.put("get_3days_weather_report", (c, it, o) -> {
			String code = c.city.isEmpty() ? c.s.byId("poi", merchantId(c)).s("city") : c.city;
			List<Rec> l = c.s.all("weather", r -> code.equals(r.s("city")));
			if (l.isEmpty())
				l = c.s.all("weather", r -> "010".equals(r.s("city")));
			Rec city = c.s.first("city", r -> code.equals(r.s("code")));
			String[] wk = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
			java.util.Calendar cal = java.util.Calendar.getInstance();
			for (Rec w : l) {
				java.util.Calendar d = (java.util.Calendar) cal.clone();
				d.add(java.util.Calendar.DATE, w.i("day"));
				o.item("weather", "date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(d.getTime()), "xq",
						wk[d.get(java.util.Calendar.DAY_OF_WEEK) - 1], "ct", city == null ? "" : city.s("name"), "citycode",
						code, "tq", w.s("tq"), "wd", w.s("wd"), "img", w.s("img"), "wai", w.s("wai"), "waid", w.s("waid"),
						"w_d", w.s("w_d"), "w_p", w.s("w_p"), "img_id", w.s("img"));
			}
		});
		m.put("get_advertisements", (c, it, o) -> {
			for (Rec a : c.page(c.s.all("ad", null), it))
				o.item("ad", "id", a.s("id"), "name", a.s("name"), "image_url", c.img(a.s("image")), "has_link",
						a.s("has_link"));
		});
		m.put("get_splendid_ad_detail", (c, it, o) -> {
			Rec a = need(c, "ad", it.p("id"), "广告");
			o.leaves("info", a.s("info"), "ad1_image_url", c.img(a.s("ad1")), "ad2_image_url", c.img(a.s("ad2")),
					"ad3_image_url", c.img(a.s("ad3")));
		});
		m.put("get_bookings", (c, it, o) -> {
			for (Rec b : c.page(c.s.all("booking", null), it))
				o.item("booking", "name", b.s("name"), "image_url", c.img(b.s("image")), "phone", b.s("phone"));
		});
		m.put("recommended_clients", (c, it, o) -> {
			List<Rec> ps = c.s.all("poi", r -> !r.s("app_name").isEmpty());
			sortPois(c, ps, "distance");
			for (Rec p : ps)
				o.item("poi", "poi_id", p.s("id"), "app_name", p.s("app_name"), "app_icon_image_url",
						c.img(p.s("app_icon")), "biz_type", p.s("biz_type"), "distance", c.dist(p));
			for (Rec p : ps) {
				List<Rec> pr = promsOf(c, p.s("id"));
				if (!pr.isEmpty()) {
					Rec r = pr.get(pr.size() - 1);
					o.item("last_promotion", "poi_id", p.s("id"), "promotion_id", r.s("id"), "name", r.s("name"),
							"image_url", c.img(r.s("image")), "poi_name", p.s("name"), "distance", c.dist(p));
				}
			}
			for (Rec p : ps) {
				List<Rec> gs = goodsOf(c, p.s("id"));
				if (!gs.isEmpty()) {
					Rec g = gs.get(gs.size() - 1);
					o.item("last_goods", "poi_id", p.s("id"), "goods_id", g.s("id"), "name", g.s("name"), "image_url",
							c.img(g.s("image")), "distance", c.dist(p));
				}
			}
		});

		// ---- pois, categories, circles, cities
		m.put("search_pois", (c, it, o) -> {
			int dist = Wire.Item.num(it.p("distance"), 0);
			String sort = it.p("sort_by");
			if (dist > 0 || "distance".equals(sort))
				c.needPos();
			String key = it.p("key_words"), bc = it.p("biz_circle_id"), c1 = it.p("my_poi_1st_cate_id"),
					c2 = it.p("my_poi_2nd_cate_id");
			Predicate<Rec> city = inCity(c);
			List<Rec> l = c.s.all("poi", p -> city.test(p) && poiMatches(c, p, key) && (bc.isEmpty() || "0".equals(bc)
					|| bc.equals(p.s("biz_circle"))) && (c1.isEmpty() || "0".equals(c1) || c1.equals(p.s("cate1")))
					&& (c2.isEmpty() || "0".equals(c2) || c2.equals(p.s("cate2")))
					&& (dist <= 0 || (c.meters(p) >= 0 && c.meters(p) <= dist)));
			sortPois(c, l, sort);
			o.leaf("provider_page", it.attrs.getOrDefault("provider_page", "0"));
			for (Rec p : c.page(l, it)) {
				o.open("poi");
				poiLeaves(c, o, p);
				o.close("poi");
			}
		});
		m.put("get_my_poi_detail", (c, it, o) -> poiDetail(c, o, poi(c, it.p("poi_id"))));
		m.put("get_provider_poi_detail", (c, it, o) -> {
			String pguid = it.p("pguid"), name = it.p("name");
			Rec p = c.s.first("poi", r -> (!pguid.isEmpty() && pguid.equals(r.s("pguid")))
					|| (!name.isEmpty() && name.equals(r.s("name"))));
			if (p == null) {
				String c2 = it.p("my_poi_2nd_cate_names");
				Rec cat2 = c.s.first("category", r -> !c2.isEmpty() && c2.equals(r.s("name")));
				p = c.s.insert("poi", "name", name, "addr", it.p("addr"), "phone", it.p("phone"), "lat", it.p("poi_lat"),
						"lon", it.p("poi_lon"), "city", it.p("region_id").isEmpty() ? c.city : it.p("region_id"), "pguid",
						pguid, "cate1", it.p("my_poi_1st_cate_id"), "cate2", cat2 == null ? "" : cat2.s("id"),
						"cate2_names", c2, "image", it.p("image_url"), "kpi_level", "0", "is_authen", "0", "visit_counts",
						"0", "kpi1_name", "口味", "kpi2_name", "环境", "kpi3_name", "服务", "biz_type", "0");
			}
			o.leaf("id", p.s("id"));
		});
		m.put("get_my_poi_2nd_cates_by_parent_id", (c, it, o) -> {
			String pid = it.p("parent_id").isEmpty() ? "0" : it.p("parent_id");
			for (Rec r : c.s.all("category", r -> pid.equals(r.s("parent_id"))))
				o.item("category", "category_id", r.s("id"), "category_name", r.s("name"));
		});
		m.put("get_biz_circles", (c, it, o) -> {
			for (Rec r : c.page(c.s.all("biz_circle", r -> c.city.equals(r.s("city"))), it))
				o.item("biz_circle", "id", r.s("id"), "name", r.s("name"));
		});
		m.put("get_cities", (c, it, o) -> {
			String pid = it.p("parent_id");
			for (Rec r : c.page(c.s.all("city", r -> pid.isEmpty() || pid.equals(r.s("province"))), it))
				o.item("city", "id", r.s("id"), "name", r.s("name"), "code", r.s("code"));
		});
		m.put("get_owned_city", (c, it, o) -> {
			Rec city = c.s.first("city", r -> !c.city.isEmpty() && c.city.equals(r.s("code")));
			if (city == null && c.hasPos()) {
				List<Rec> l = c.s.all("city", null);
				l.sort(Comparator.comparingLong(c::meters));
				city = l.isEmpty() ? null : l.get(0);
			}
			if (city != null)
				o.leaves("id", city.s("id"), "name", city.s("name"), "code", city.s("code"));
		});
		m.put("get_kpi_names", (c, it, o) -> {
			Rec p = c.s.byId("poi", it.p("poi_id").isEmpty() ? merchantId(c) : it.p("poi_id"));
			if (p != null)
				o.leaves("kpi1_name", p.s("kpi1_name"), "kpi2_name", p.s("kpi2_name"), "kpi3_name", p.s("kpi3_name"));
		});

		// ---- goods
		m.put("search_goodses", (c, it, o) -> {
			int dist = Wire.Item.num(it.p("distance"), 0);
			String sort = it.p("sort_by"), key = it.p("key_words"), bc = it.p("biz_circle_id");
			if (dist > 0 || "distance".equals(sort))
				c.needPos();
			Predicate<Rec> city = inCity(c);
			List<Rec> l = c.s.all("goods", g -> {
				Rec p = c.s.byId("poi", g.s("poi_id"));
				return p != null && city.test(p) && matches(key, g.s("name"), g.s("info"), p.s("name"))
						&& (bc.isEmpty() || "0".equals(bc) || bc.equals(p.s("biz_circle")))
						&& (dist <= 0 || (c.meters(p) >= 0 && c.meters(p) <= dist));
			});
			sortGoods(c, l, sort);
			if ("price".equals(sort)) // SearchGoodsesParams: price 按价格由高到低
				java.util.Collections.reverse(l);
			for (Rec g : c.page(l, it)) {
				Rec p = c.s.byId("poi", g.s("poi_id"));
				o.item("goods", "goods_id", g.s("id"), "name", g.s("name"), "poi_id", p.s("id"), "poi_addr", p.s("addr"),
						"remark_level", kpi(c, p), "distance", c.dist(p), "image_url", c.img(g.s("image")), "poi_name",
						p.s("name"), "poi_lat", p.s("lat"), "poi_lon", p.s("lon"), "price", g.s("price"), "unit",
						g.s("unit"));
			}
		});
		m.put("get_goods_detail", (c, it, o) -> {
			Rec g = need(c, "goods", it.p("id"), "商品");
			g.put("hot_rate", String.valueOf(g.i("hot_rate") + 1));
			Rec p = c.s.byId("poi", g.s("poi_id"));
			List<Rec> rem = sortedNewest(remarks(c, "goods", g.s("id")));
			o.leaves("id", g.s("id"), "name", g.s("name"), "info", g.s("info"), "price", g.s("price"), "image_url",
					c.img(g.s("image")), "lasted_edit_time", g.s("lasted_edit_time"), "unit", g.s("unit"), "remark_num",
					rem.size());
			poiHead(c, o, p);
			if (!rem.isEmpty())
				o.item("lasted_remark", "id", rem.get(0).s("id"), "info", rem.get(0).s("info"), "image_url",
						c.img(rem.get(0).s("image")), "created_at", rem.get(0).s("created_at"), "reply_counts",
						replies(c, "remark", rem.get(0).s("id")), "user_id", rem.get(0).s("user_id"), "user_name",
						userName(c, rem.get(0).s("user_id")), "user_image_url", userImg(c, rem.get(0).s("user_id")));
		});
		m.put("get_goodses_by_poi_id", (c, it, o) -> {
			Rec p = poi(c, it.p("poi_id"));
			poiHead(c, o, p);
			for (Rec g : c.page(goodsOf(c, p.s("id")), it))
				o.item("goods", "id", g.s("id"), "name", g.s("name"), "info", g.s("info"), "price", g.s("price"),
						"lasted_edit_time", g.s("lasted_edit_time"), "image_url", c.img(g.s("image")));
		});
		m.put("get_goods_list_by_poi_id", (c, it, o) -> {
			Rec p = poi(c, it.p("poi_id"));
			poiHead(c, o, p);
			o.leaves("remark_level", kpi(c, p), "sys_datetime", sysTime());
			o.open("goods_list");
			for (Rec g : c.page(goodsOf(c, p.s("id")), it))
				o.item("goods", "id", g.s("id"), "name", g.s("name"), "price", g.s("price"));
			o.close("goods_list");
		});
		m.put("search_client_goodses", (c, it, o) -> {
			String pid = it.p("poi_id").isEmpty() ? merchantId(c) : it.p("poi_id"), key = it.p("key_words");
			List<Rec> l = c.s.all("goods", g -> pid.equals(g.s("poi_id")) && matches(key, g.s("name"), g.s("info")));
			for (Rec g : c.page(l, it))
				o.item("goods", "goods_id", g.s("id"), "name", g.s("name"), "image_url", c.img(g.s("image")), "price",
						g.s("price"), "unit", g.s("unit"));
		});
		m.put("search_client_complex", (c, it, o) -> {
			String pid = it.p("poi_id").isEmpty() ? merchantId(c) : it.p("poi_id"), key = it.p("key_words");
			o.open("promotions");
			for (Rec r : promsOf(c, pid))
				if (matches(key, r.s("name"), r.s("info")))
					o.item("promotion", "id", r.s("id"), "name", r.s("name"), "start_date", r.s("start_date"),
							"thru_date", r.s("thru_date"), "image_url", c.img(r.s("image")));
			o.close("promotions").open("goodses");
			for (Rec g : goodsOf(c, pid))
				if (matches(key, g.s("name"), g.s("info")))
					o.item("goods", "id", g.s("id"), "name", g.s("name"), "price", g.s("price"), "image_url",
							c.img(g.s("image")));
			o.close("goodses");
		});
		m.put("get_remarks_by_goods_id", (c, it, o) -> {
			for (Rec r : c.page(sortedNewest(remarks(c, "goods", it.p("goods_id"))), it))
				remarkItem(c, o, "remark", r);
		});
		H replies = (c, it, o) -> { // parent remark at top level, replies as <remarks><remark>
			Rec parent = need(c, "remark", it.p("remark_id"), "点评");
			remarkItem(c, o, null, parent);
			o.open("remarks");
			for (Rec r : c.page(sortedNewest(c.s.all("remark", r -> parent.s("id").equals(r.s("parent_id")))), it))
				remarkItem(c, o, "remark", r);
			o.close("remarks");
		};
		m.put("get_goods_replies_by_remark_id", replies);
		m.put("get_replies_by_remark_id", replies);
		m.put("remark_goods", (c, it, o) -> {
			Rec u = c.me();
			String pid = it.p("parent_id");
			Rec parent = pid.isEmpty() || "0".equals(pid) ? null : need(c, "remark", pid, "点评");
			Rec g = need(c, "goods", parent != null ? parent.s("target") : it.p("goods_id"), "商品");
			if (it.p("info").isEmpty() && c.upload == null)
				throw new Fail("请输入点评内容。");
			c.s.insert("remark", "kind", "goods", "target", g.s("id"), "parent_id", pid.isEmpty() ? "0" : pid, "user_id",
					u.s("id"), "info", it.p("info"), "image", c.upload == null ? "" : c.upload, "sns_names",
					it.p("sns_names"));
			o.leaf("desc", "0".equals(pid) || pid.isEmpty() ? "点评成功！" : "回复成功！");
		});
		m.put("get_goods_remarks_by_user_id", (c, it, o) -> {
			String uid = it.p("user_id").isEmpty() ? c.uid() : it.p("user_id");
			for (Rec r : c.page(sortedNewest(c.s.all("remark", r -> "goods".equals(r.s("kind")) && uid.equals(r.s("user_id")))), it))
				remarkItem(c, o, "remark", r);
		});

		// ---- promotions
		H promDetail = (c, it, o) -> {
			Rec r = need(c, "promotion", it.p("id").isEmpty() ? it.p("pid") : it.p("id"), "优惠");
			Rec p = c.s.byId("poi", r.s("poi_id"));
			o.leaves("id", r.s("id"), "name", r.s("name"), "info", r.s("info"), "start_date", r.s("start_date"),
					"thru_date", r.s("thru_date"), "image_url", c.img(r.s("image")));
			poiHead(c, o, p);
			if (p != null)
				o.leaves("my_poi_1st_cate_id", p.s("cate1"), "my_poi_2nd_cate_names", p.s("cate2_names"), "poi_image_url",
						c.img(p.s("image")), "biz_type", p.s("biz_type"));
		};
		m.put("get_promotion_detail", promDetail);
		m.put("getprom", promDetail);
		m.put("get_promotions_by_poi_id", (c, it, o) -> {
			Rec p = poi(c, it.p("poi_id"));
			poiHead(c, o, p);
			o.leaves("remark_level", kpi(c, p), "sys_datetime", sysTime());
			for (Rec r : c.page(promsOf(c, p.s("id")), it))
				promItem(c, o, "promotion", r);
		});
		m.put("get_promotion_list_by_poi_id", (c, it, o) -> {
			Rec p = poi(c, it.p("poi_id"));
			poiHead(c, o, p);
			for (Rec r : c.page(promsOf(c, p.s("id")), it))
				promItem(c, o, "promotion", r);
		});
		m.put("search_promotions", (c, it, o) -> {
			int dist = Wire.Item.num(it.p("distance"), 0);
			String sort = it.p("sort_by"), key = it.p("key_words"), bc = it.p("biz_circle_id"),
					c1 = it.p("my_poi_1st_cate_id"), c2 = it.p("my_poi_2nd_cate_id");
			if (dist > 0 || "distance".equals(sort))
				c.needPos();
			Predicate<Rec> city = inCity(c);
			List<Rec> l = c.s.all("promotion", r -> {
				Rec p = c.s.byId("poi", r.s("poi_id"));
				return live(r) && p != null && city.test(p) && matches(key, r.s("name"), r.s("info"), p.s("name"))
						&& (bc.isEmpty() || "0".equals(bc) || bc.equals(p.s("biz_circle")))
						&& (c1.isEmpty() || "0".equals(c1) || c1.equals(p.s("cate1")))
						&& (c2.isEmpty() || "0".equals(c2) || c2.equals(p.s("cate2")))
						&& (dist <= 0 || (c.meters(p) >= 0 && c.meters(p) <= dist));
			});
			if ("distance".equals(sort))
				l.sort(Comparator.comparingLong(r -> {
					long mm = c.meters(c.s.byId("poi", r.s("poi_id")));
					return mm < 0 ? Long.MAX_VALUE : mm;
				}));
			else
				l.sort(Comparator.comparing((Rec r) -> r.s("start_date")).reversed());
			for (Rec r : c.page(l, it)) {
				Rec p = c.s.byId("poi", r.s("poi_id"));
				o.open("last_promotion").leaves("promotion_id", r.s("id"), "name", r.s("name"), "start_date",
						r.s("start_date"), "thru_date", r.s("thru_date"), "promotion_num", promNum(c, p), "image_url",
						c.img(r.s("image")));
				poiHead(c, o, p).leaf("biz_type", p.s("biz_type")).close("last_promotion");
			}
		});

		// ---- bulletins
		m.put("bulletins", (c, it, o) -> {
			String pid = it.p("poi_id").isEmpty() ? merchantId(c) : it.p("poi_id");
			for (Rec b : c.page(sortedNewest(c.s.all("bulletin", r -> pid.equals(r.s("poi_id")))), it))
				o.item("bulletin", "id", b.s("id"), "name", b.s("name"), "info", b.s("info"), "image_url",
						c.img(b.s("image")), "is_recommended", b.s("is_recommended"), "reply_counts",
						remarks(c, "bulletin", b.s("id")).size(), "created_at", b.s("created_at"));
		});
		m.put("get_bulletin_detail", (c, it, o) -> {
			Rec b = need(c, "bulletin", it.p("id"), "公告");
			List<Rec> rem = sortedNewest(remarks(c, "bulletin", b.s("id")));
			o.leaves("id", b.s("id"), "name", b.s("name"), "info", b.s("info"), "image_url", c.img(b.s("image")),
					"is_recommended", b.s("is_recommended"), "created_at", b.s("created_at"), "reply_counts", rem.size());
			if (!rem.isEmpty()) {
				Rec r = rem.get(0);
				o.item("lasted_remark", "id", r.s("id"), "user_id", r.s("user_id"), "user_name",
						userName(c, r.s("user_id")), "user_image_url", userImg(c, r.s("user_id")), "info", r.s("info"),
						"created_at", r.s("created_at"));
			}
		});
		m.put("get_remarks_by_bulletin_id", (c, it, o) -> {
			for (Rec r : c.page(sortedNewest(remarks(c, "bulletin", it.p("bulletin_id"))), it))
				remarkItem(c, o, "remark", r);
		});
		m.put("remark_bulletin", (c, it, o) -> {
			Rec u = c.me();
			Rec b = need(c, "bulletin", it.p("bulletin_id"), "公告");
			if (it.p("info").isEmpty() && c.upload == null)
				throw new Fail("请输入评论内容。");
			c.s.insert("remark", "kind", "bulletin", "target", b.s("id"), "parent_id", "0", "user_id", u.s("id"), "info",
					it.p("info"), "image", c.upload == null ? "" : c.upload);
			o.leaf("desc", "评论成功！");
		});

		// ---- poi remarks and check-ins
		m.put("remark_poi", (c, it, o) -> {
			Rec u = c.me();
			String pid = it.p("parent_id").isEmpty() ? "0" : it.p("parent_id");
			Rec parent = "0".equals(pid) ? null : need(c, "remark", pid, "点评");
			Rec p = poi(c, parent != null ? parent.s("target") : it.p("poi_id"));
			if (it.p("info").isEmpty() && c.upload == null)
				throw new Fail("请输入点评内容。");
			Rec r = c.s.insert("remark", "kind", "poi", "target", p.s("id"), "parent_id", pid, "user_id", u.s("id"), "info",
					it.p("info"), "image", c.upload == null ? "" : c.upload, "kpi1_level", it.p("kpi1_level"), "kpi2_level",
					it.p("kpi2_level"), "kpi3_level", it.p("kpi3_level"), "sns_names", it.p("sns_names"));
			ApiPeople.addPoints(u, parent == null ? 20 : 5);
			o.leaves("desc", parent == null ? "点评成功，获得20积分！" : "回复成功！", "id", r.s("id"));
		});
		m.put("get_remarks_by_poi_id", (c, it, o) -> {
			for (Rec r : c.page(sortedNewest(remarks(c, "poi", it.p("poi_id"))), it))
				remarkItem(c, o, "remark", r);
		});
		m.put("get_poi_remarks_by_user_id", (c, it, o) -> {
			String uid = it.p("user_id").isEmpty() ? c.uid() : it.p("user_id");
			for (Rec r : c.page(sortedNewest(c.s.all("remark", r -> "poi".equals(r.s("kind")) && uid.equals(r.s("user_id")))), it))
				remarkItem(c, o, "remark", r);
		});
		m.put("check_in", (c, it, o) -> {
			Rec u = c.me();
			String pid = it.p("parent_id").isEmpty() ? "0" : it.p("parent_id");
			Rec parent = "0".equals(pid) ? null : need(c, "check_in", pid, "签到");
			Rec p = poi(c, parent != null ? parent.s("poi_id") : it.p("poi_id"));
			c.s.insert("check_in", "poi_id", p.s("id"), "user_id", u.s("id"), "parent_id", pid, "info", it.p("info"),
					"image", c.upload == null ? "" : c.upload, "sns_names", it.p("sns_names"));
			ApiPeople.addPoints(u, parent == null ? 10 : 2);
			o.leaf("desc", parent == null ? "签到成功，获得10积分！" : "回复成功！");
		});
		m.put("get_check_ins_by_user_id", (c, it, o) -> {
			String uid = it.p("user_id").isEmpty() ? c.uid() : it.p("user_id");
			o.leaves("sys_datetime", sysTime(), "user_id", uid, "user_name", userName(c, uid), "user_image_url",
					userImg(c, uid));
			o.open("check_ins");
			for (Rec r : c.page(sortedNewest(c.s.all("check_in", r -> uid.equals(r.s("user_id")) && r.i("parent_id") == 0)), it)) {
				Rec p = c.s.byId("poi", r.s("poi_id"));
				o.open("check_in").leaf("id", r.s("id"));
				poiHead(c, o, p);
				o.leaves("info", r.s("info"), "image_url", c.img(r.s("image")), "created_at", r.s("created_at"),
						"reply_counts", replies(c, "check_in", r.s("id"))).close("check_in");
			}
			o.close("check_ins");
		});
		m.put("get_check_ins_by_poi_id", (c, it, o) -> {
			Rec p = poi(c, it.p("poi_id"));
			o.leaf("sys_datetime", sysTime());
			poiHead(c, o, p).leaf("kpi_level", kpi(c, p));
			o.open("check_ins");
			for (Rec r : c.page(sortedNewest(c.s.all("check_in", r -> p.s("id").equals(r.s("poi_id")) && r.i("parent_id") == 0)), it))
				o.item("check_in", "id", r.s("id"), "user_id", r.s("user_id"), "user_name", userName(c, r.s("user_id")),
						"user_image_url", userImg(c, r.s("user_id")), "poi_id", p.s("id"), "poi_lon", p.s("lon"),
						"poi_lat", p.s("lat"), "poi_name", p.s("name"), "info", r.s("info"), "image_url",
						c.img(r.s("image")), "created_at", r.s("created_at"), "reply_counts",
						replies(c, "check_in", r.s("id")));
			o.close("check_ins");
		});
		m.put("get_replies_by_check_in_id", (c, it, o) -> {
			Rec r = need(c, "check_in", it.p("check_in_id"), "签到");
			Rec p = c.s.byId("poi", r.s("poi_id"));
			o.leaves("id", r.s("id"), "user_id", r.s("user_id"), "user_name", userName(c, r.s("user_id")),
					"user_image_url", userImg(c, r.s("user_id")), "poi_id", p.s("id"), "poi_lon", p.s("lon"), "poi_lat",
					p.s("lat"), "poi_name", p.s("name"), "image_url", c.img(r.s("image")), "info", r.s("info"),
					"created_at", r.s("created_at"));
			o.open("check_ins");
			for (Rec x : c.page(sortedNewest(c.s.all("check_in", x -> r.s("id").equals(x.s("parent_id")))), it))
				o.item("check_in", "id", x.s("id"), "user_id", x.s("user_id"), "user_name", userName(c, x.s("user_id")),
						"user_image_url", userImg(c, x.s("user_id")), "info", x.s("info"), "image_url",
						c.img(x.s("image")), "created_at", x.s("created_at"));
			o.close("check_ins");
		});

		// ---- famous stores and buildings
		m.put("get_famous_stores", (c, it, o) -> famousList(c, it, o, "store"));
		m.put("get_famous_buildings", (c, it, o) -> famousList(c, it, o, "building"));
		m.put("famous_store_buildings", (c, it, o) -> {
			String bt = it.p("biz_type");
			List<Rec> l = c.s.all("poi", r -> !famousType(r).isEmpty() && (bt.isEmpty() || bt.equals(r.s("biz_type"))));
			sortPois(c, l, it.p("sort_by").isEmpty() ? "distance" : it.p("sort_by"));
			for (Rec p : c.page(l, it))
				o.item("poi", "poi_id", p.s("id"), "name", p.s("name"), "image_url", c.img(p.s("image")), "biz_type",
						p.s("biz_type"));
		});
		// with start/num: the *DetailSkinTask home page (ClientDetailInfo shape); without: GetFamousStoreDetailTask /
		// GetFamousBuildingDetailTask (PoiDetailParser shape + child_num + <zone>)
		H famDetail = (c, it, o) -> {
			Rec p = poi(c, it.p("poi_id"));
			if (it.attrs.containsKey("start"))
				famousHome(c, o, p, it.name.contains("building"));
			else {
				poiDetail(c, o, p);
				if (it.name.contains("store")) // only GetFamousStoreDetailTask reads <zone> (elsewhere its <id> would land on the shop)
					for (Rec z : c.s.all("zone", r -> p.s("id").equals(r.s("poi_id"))))
					o.item("zone", "id", z.s("id"), "k", z.s("k"), "v", z.s("v"));
			}
		};
		m.put("get_famous_store_detail", famDetail);
		m.put("get_famous_building_detail", famDetail);
		m.put("famous_store_search_children", (c, it, o) -> {
			Rec st = poi(c, it.p("poi_id"));
			String key = it.p("key_words");
			List<Rec> l = c.s.all("poi", r -> st.s("id").equals(r.s("parent_id")) && poiMatches(c, r, key));
			sortPois(c, l, it.p("sort_by"));
			for (Rec p : c.page(l, it))
				childPoi(c, o, p);
		});
		m.put("famous_building_search_children", (c, it, o) -> {
			Rec b = poi(c, it.p("poi_id"));
			String key = it.p("key_words"), zone = it.p("zone_id"), c1 = it.p("my_poi_1st_cate_id");
			List<Rec> l = c.s.all("poi", r -> b.s("id").equals(r.s("parent_id")) && poiMatches(c, r, key)
					&& (zone.isEmpty() || "0".equals(zone) || zone.equals(r.s("zone_id")))
					&& (c1.isEmpty() || "0".equals(c1) || c1.equals(r.s("cate1"))));
			sortPois(c, l, it.p("sort_by"));
			for (Rec p : c.page(l, it))
				childPoi(c, o, p);
		});
		m.put("famous_store_search_productions", (c, it, o) -> {
			Rec st = poi(c, it.p("poi_id"));
			String key = it.p("key_words");
			List<Rec> l = c.s.all("goods", g -> st.s("id").equals(g.s("poi_id")) && matches(key, g.s("name"), g.s("info")));
			sortGoods(c, l, it.p("sort_by"));
			if ("price".equals(it.p("sort_by"))) // FamousProductSearchListAct: 价格从高到低
				java.util.Collections.reverse(l);
			for (Rec g : c.page(l, it))
				production(c, o, g, st);
		});
		H famGoods = (c, it, o) -> {
			String bid = it.p("id").isEmpty() ? it.p("poi_id") : it.p("id");
			Rec b = poi(c, bid);
			String key = it.p("key_words");
			List<Rec> l = c.s.all("goods", g -> {
				Rec p = c.s.byId("poi", g.s("poi_id"));
				return p != null && (b.s("id").equals(p.s("parent_id")) || b.s("id").equals(p.s("id")))
						&& matches(key, g.s("name"), g.s("info"), p.s("name"));
			});
			sortGoods(c, l, it.p("sort_by"));
			if ("price".equals(it.p("sort_by"))) // FamousProductSearchListAct: 价格从高到低
				java.util.Collections.reverse(l);
			for (Rec g : c.page(l, it)) {
				Rec p = c.s.byId("poi", g.s("poi_id"));
				Rec z = c.s.byId("zone", p.s("zone_id"));
				o.item("goods", "goods_id", g.s("id"), "name", g.s("name"), "price", g.s("price"), "poi_id", p.s("id"),
						"biz_base_name", p.s("name"), "position", p.s("position"), "image_url", c.img(g.s("image")),
						"unit", g.s("unit"), "poi_lon", p.s("lon"), "poi_lat", p.s("lat"), "poi_name", p.s("name"),
						"zone_id", z == null ? "" : z.s("id"), "zone_k", z == null ? "" : z.s("k"), "zone_v",
						z == null ? "" : z.s("v"));
			}
		};
		m.put("search_famous_building_goodses", famGoods);
		m.put("search_famous_store_goodses", famGoods);
		m.put("get_production_detail", (c, it, o) -> {
			Rec g = need(c, "goods", it.p("id"), "产品");
			g.put("hot_rate", String.valueOf(g.i("hot_rate") + 1));
			o.leaves("id", g.s("id"), "name", g.s("name"), "price", g.s("price"), "unit", g.s("unit"), "info", g.s("info"),
					"is_recommended", g.s("recommended"), "lasted_edit_time", g.s("lasted_edit_time"), "image_url",
					c.img(g.s("image")));
		});
		m.put("famous_store_visit_production", (c, it, o) -> {
			Rec g = need(c, "goods", it.p("id").isEmpty() ? it.p("production_id") : it.p("id"), "产品");
			g.put("visit_counts", String.valueOf(g.i("visit_counts") + 1));
			o.leaf("desc", "访问量：" + g.s("visit_counts"));
		});
		m.put("clients_with_production", (c, it, o) -> {
			Rec g = need(c, "goods", it.p("production_id"), "产品");
			for (Rec p : c.page(clients(c, g), it))
				clientPoi(c, o, p);
		});
		m.put("clients_with_promotion", (c, it, o) -> {
			Rec r = need(c, "promotion", it.p("promotion_id"), "优惠");
			String bt = it.p("biz_type");
			List<Rec> l = clients(c, r);
			l.removeIf(p -> !bt.isEmpty() && !"0".equals(bt) && !bt.equals(p.s("biz_type")) && !famousType(p).isEmpty());
			for (Rec p : c.page(l, it))
				clientPoi(c, o, p);
		});
	}

	static List<Rec> clients(Ctx c, Rec owner) {
		List<Rec> l = new ArrayList<>();
		for (String id : owner.s("clients").split(","))
			if (c.s.byId("poi", id.trim()) != null)
				l.add(c.s.byId("poi", id.trim()));
		if (l.isEmpty() && c.s.byId("poi", owner.s("poi_id")) != null)
			l.add(c.s.byId("poi", owner.s("poi_id")));
		return l;
	}

	static void clientPoi(Ctx c, Out o, Rec p) {
		o.item("poi", "poi_id", p.s("id"), "name", p.s("name"), "addr", p.s("addr"), "kpi_level", kpi(c, p),
				"promotion_num", promNum(c, p), "goods_num", goodsNum(c, p), "is_authen", p.s("is_authen"), "image_url",
				c.img(p.s("image")), "distance", c.dist(p), "biz_type", p.s("biz_type"));
	}

	static void production(Ctx c, Out o, Rec g, Rec owner) {
		o.item("production", "id", g.s("id"), "name", g.s("name"), "price", g.s("price"), "unit", g.s("unit"), "info",
				g.s("info"), "is_recommended", g.s("recommended"), "lasted_edit_time", g.s("lasted_edit_time"),
				"image_url", c.img(g.s("image")), "biz_base_name", owner == null ? "" : owner.s("name"));
	}

	static void famousList(Ctx c, Item it, Out o, String kind) {
		List<Rec> l = c.s.all("poi", r -> kind.equals(famousType(r)));
		for (Rec p : c.page(l, it))
			o.item(kind, "id", p.s("id"), "poi_id", p.s("id"), "name", p.s("name"), "position", p.s("addr"), "image_url",
					c.img(p.s("image")), "has_link", "1", "start_date", p.s("start_date"), "thru_date", p.s("thru_date"),
					"biz_type", p.s("biz_type"));
	}

	/** get_famous_store_detail (paged form) / get_famous_building_detail: the ClientDetailInfo shape. */
	static void famousHome(Ctx c, Out o, Rec p, boolean building) {
		visit(p);
		String id = p.s("id");
		homeTop(c, o, p);
		Rec skin = skinOf(c, p);
		o.leaf("skin", skin == null ? "{}" : skin.s("text"));
		viewMore(c, o, p);
		List<Rec> kids = children(c, id);
		// first-level categories of the place's shops (FamousBizsSearchListAct's category choice)
		java.util.Set<String> cates = new java.util.LinkedHashSet<>();
		for (Rec k : kids)
			if (!k.s("cate1").isEmpty())
				cates.add(k.s("cate1"));
		o.leaf("my_poi_1st_cate_ids", String.join(",", cates));
		o.open("promotions");
		for (Rec r : promsOf(c, id))
			o.item("promotion", "id", r.s("id"), "name", r.s("name"), "image_url", c.img(r.s("image")), "start_date",
					r.s("start_date"), "thru_date", r.s("thru_date"));
		o.close("promotions");
		o.open("recommended_productions");
		List<Rec> prods = new ArrayList<>(goodsOf(c, id));
		for (Rec k : kids)
			prods.addAll(goodsOf(c, k.s("id")));
		for (Rec g : prods)
			if ("1".equals(g.s("recommended")))
				o.item("production", "id", g.s("id"), "price", g.s("price"), "name", g.s("name"), "image_url",
						c.img(g.s("image")), "info", g.s("info"), "unit", g.s("unit"));
		o.close("recommended_productions");
		o.open("recommended_promotions");
		List<Rec> owners = new ArrayList<>(kids);
		owners.add(0, p); // the place's own promotions first, then its shops'
		for (Rec k : owners)
			for (Rec r : promsOf(c, k.s("id")))
				o.item("promotion", "id", r.s("id"), "name", r.s("name"), "image_url", c.img(r.s("image")), "start_date",
						r.s("start_date"), "thru_date", r.s("thru_date"));
		o.close("recommended_promotions");
		focuses(c, o, id);
		recBulletins(c, o, id);
		if (building) {
			o.open("zones");
			for (Rec z : c.s.all("zone", r -> id.equals(r.s("poi_id"))))
				o.item("zone", "id", z.s("id"), "k", z.s("k"), "v", z.s("v"));
			o.close("zones").open("recommended_children");
			for (Rec k : kids)
				if ("1".equals(k.s("recommended")))
					o.item("poi", "poi_id", k.s("id"), "name", k.s("name"), "position", k.s("position"), "kpi_level",
							kpi(c, k), "promotion_num", promNum(c, k), "goods_num", goodsNum(c, k), "is_authen",
							k.s("is_authen"), "image_url", c.img(k.s("image")));
			o.close("recommended_children");
		}
	}
}
