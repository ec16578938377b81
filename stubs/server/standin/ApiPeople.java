// Stand-in for the maapin backend's people side: accounts (login, register, profile, avatar, password, privacy,
// points, phone/SNS bindings, invitations, feedback), friends, fresh news, favourites, subscriptions, shares,
// private letters, system and real-time messages, shop member groups ("clients") with posts and letters,
// insurance (types, agents, applications, offers, policies) and bank cards.
// Each handler writes what goes inside its label element, in the shape the client's parser reads.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Backend.Ctx;
import standin.Backend.Fail;
import standin.Backend.H;
import standin.Store.Rec;
import standin.Wire.Out;

import static standin.ApiShops.need;
import static standin.ApiShops.poi;
import static standin.ApiShops.sortedNewest;
import static standin.ApiShops.userImg;
import static standin.ApiShops.userName;

class ApiPeople {

	static void addPoints(Rec u, int n) {
		u.put("points", String.valueOf(u.i("points") + n));
	}

	static boolean friends(Ctx c, String a, String b) {
		return c.s.first("friend", r -> "1".equals(r.s("state")) && ((a.equals(r.s("user_id")) && b.equals(r.s("to_user_id")))
				|| (b.equals(r.s("user_id")) && a.equals(r.s("to_user_id"))))) != null;
	}

	static List<String> friendIds(Ctx c, String uid) {
		List<String> l = new ArrayList<>();
		for (Rec r : c.s.all("friend", r -> "1".equals(r.s("state"))))
			if (uid.equals(r.s("user_id")))
				l.add(r.s("to_user_id"));
			else if (uid.equals(r.s("to_user_id")))
				l.add(r.s("user_id"));
		return l;
	}

	static String gender(String id) {
		return "1".equals(id) ? "男" : "0".equals(id) ? "女" : "保密";
	}

	/** <synl> of the SNS kinds with the user's bindings (LoginHander / UserRegisterHandler read the attributes). */
	static void synl(Ctx c, Out o, Rec u) {
		o.open("synl");
		for (Rec s : c.s.all("sns", null)) {
			boolean bound = c.s.first("sns_binding", r -> u.s("id").equals(r.s("user_id")) && s.s("name").equals(r.s("sns_name"))
					&& "1".equals(r.s("state"))) != null;
			o.raw("<syn syni='" + Wire.esc(s.s("id")) + "' synt='" + Wire.esc(s.s("title")) + "' syn0mg='"
					+ Wire.esc(c.img(s.s("img0"))) + "' syn1mg='" + Wire.esc(c.img(s.s("img1"))) + "' syns='"
					+ (bound ? "1" : "0") + "' sns_name='" + Wire.esc(s.s("name")) + "'>"
					+ Wire.esc(c.img(bound ? s.s("img1") : s.s("img0"))) + "</syn>");
		}
		o.close("synl");
	}

	static void userBlock(Ctx c, Out o, Rec u) {
		o.item("user", "user_id", u.s("id"), "user_name", u.s("user_name"), "image", c.img(u.s("image")), "gender",
				gender(u.s("gender_id")));
	}

	static void freshItem(Ctx c, Out o, String tag, Rec r) {
		Rec p = c.s.byId("poi", r.s("poi_id"));
		o.item(tag, "id", r.s("id"), "user_id", r.s("user_id"), "user_name", userName(c, r.s("user_id")), "user_image_url",
				userImg(c, r.s("user_id")), "info", r.s("info"), "image_url", c.img(r.s("image")), "poi_id", r.s("poi_id"),
				"name_or_addr", r.s("name_or_addr").isEmpty() && p != null ? p.s("name") : r.s("name_or_addr"),
				"created_at", r.s("created_at"), "reply_counts", ApiShops.replies(c, "fresh_news", r.s("id")));
	}

	static List<Rec> topNews(Ctx c) {
		return c.s.all("fresh_news", r -> r.i("parent_id") == 0 && r.s("group").isEmpty());
	}

	static String scope(String v) {
		return "self".equals(v) || "all".equals(v) ? v : "friend";
	}

	static int unread(Ctx c, String table, String uid) {
		return c.s.count(table, r -> uid.equals(r.s("to_user_id")) && !"1".equals(r.s("read")));
	}

	static List<Rec> subscribeProms(Ctx c, String uid) {
		List<Rec> l = new ArrayList<>();
		for (Rec s : c.s.all("subscribe", r -> uid.equals(r.s("user_id"))))
			l.addAll(ApiShops.promsOf(c, s.s("poi_id")));
		return l;
	}

	static Rec member(Ctx c, String poiId, String uid) {
		return c.s.first("member", r -> poiId.equals(r.s("poi_id")) && uid.equals(r.s("user_id")));
	}

	static void rt(Ctx c, String to, String type, String from, String info) {
		c.s.insert("rt_msg", "user_id", to, "msg_type", type, "from_user_id", from, "info", info, "thru_date",
				Store.resolve("@+3d"));
	}

	static void gpLetter(Ctx c, Out o, Rec r) {
		o.item("message", "id", r.s("id"), "info", r.s("info"), "reply_counts", ApiShops.replies(c, "client_msg", r.s("id")),
				"created_at", r.s("created_at"), "user_id", r.s("user_id"), "user_name", userName(c, r.s("user_id")),
				"user_image_url", userImg(c, r.s("user_id")));
	}

	static int poiPoints(Ctx c, String uid, String poiId) {
		return 10 * c.s.count("check_in", r -> uid.equals(r.s("user_id")) && poiId.equals(r.s("poi_id")) && r.i("parent_id") == 0)
				+ 20 * c.s.count("remark", r -> "poi".equals(r.s("kind")) && uid.equals(r.s("user_id"))
						&& poiId.equals(r.s("target")) && r.i("parent_id") == 0);
	}

	static List<Rec> pointPois(Ctx c, String uid) {
		List<Rec> l = new ArrayList<>();
		for (Rec p : c.s.all("poi", null))
			if (poiPoints(c, uid, p.s("id")) > 0)
				l.add(p);
		return l;
	}

	static void register(Map<String, H> m) {
		// ---- accounts
		m.put("login", (c, it, o) -> {
			String name = it.p("user_name"), pass = it.p("password");
			Rec u = c.s.first("user", r -> name.equalsIgnoreCase(r.s("user_name")) || name.equalsIgnoreCase(r.s("mail")));
			if (u == null || !pass.equals(u.s("password")))
				throw new Fail("用户名或密码错误！");
			c.user = u;
			o.leaves("status", "1", "desc", "登录成功！");
			userBlock(c, o, u);
			synl(c, o, u);
		});
		H reg = (c, it, o) -> {
			String name = it.p("user_name"), pass = it.p("password");
			String mail = it.p("mail_addr").isEmpty() ? it.p("email_addr") : it.p("mail_addr");
			if (name.isEmpty() || pass.length() < 6)
				throw new Fail("用户名不能为空，密码不少于6位！");
			if (c.s.first("user", r -> name.equalsIgnoreCase(r.s("user_name"))) != null)
				throw new Fail("该用户名已被注册！");
			if (!mail.isEmpty() && c.s.first("user", r -> mail.equalsIgnoreCase(r.s("mail"))) != null)
				throw new Fail("该邮箱已被注册！");
			String inviter = it.p("inviter_name");
			Rec inv = inviter.isEmpty() ? null : c.s.first("user", r -> inviter.equalsIgnoreCase(r.s("user_name")));
			Rec u = c.s.insert("user", "user_name", name, "password", pass, "mail", mail, "gender_id", "2", "image", "avatar_new",
					"points", "50", "mailbox_scope", "friend", "footprint_scope", "friend", "personal_info_scope", "friend",
					"inviter", inv == null ? "" : inv.s("id"));
			if (inv != null) {
				addPoints(inv, 50);
				c.s.insert("friend", "user_id", inv.s("id"), "to_user_id", u.s("id"), "state", "1");
			}
			c.s.insert("normal_msg", "to_user_id", u.s("id"), "msg_type", "3", "user_id", "", "info",
					"欢迎加入" + ApiShops.poi(c, ApiShops.merchantId(c)).s("name") + "，注册赠送50积分！");
			c.user = u;
			o.leaves("desc", "注册成功！", "user_id", u.s("id"), "user_name", name, "image", c.img(u.s("image")), "gender",
					gender(u.s("gender_id")));
			synl(c, o, u);
		};
		m.put("register", reg);
		m.put("user_register", reg);
		m.put("change_password", (c, it, o) -> {
			Rec u = c.me();
			if (!it.p("old_password").equals(u.s("password")))
				throw new Fail("原密码错误！");
			if (it.p("password").length() < 6)
				throw new Fail("新密码不能少于6位！");
			u.put("password", it.p("password"));
			o.leaf("desc", "密码修改成功！");
		});
		m.put("change_my_personal_info", (c, it, o) -> {
			Rec u = c.me();
			Rec city = c.s.byId("city", it.p("city_id"));
			u.with("real_name", it.p("real_name"), "gender_id", it.p("gender").isEmpty() ? u.s("gender_id") : it.p("gender"),
					"xingzuo_id", it.p("xingzuo_id"), "birthday", it.p("birthday"), "city_id", it.p("city_id"), "city_name",
					city == null ? u.s("city_name") : city.s("name"), "phone", it.p("phone"), "mail", it.p("mail"));
			o.leaf("desc", "个人资料修改成功！");
		});
		m.put("change_head", (c, it, o) -> { // ChangeHeadTask: the avatar comes as the multipart part image_file
			Rec u = c.me();
			if (c.upload == null)
				throw new Fail("请选择头像图片。");
			u.put("image", c.upload);
			o.leaves("image_url", c.upload, "desc", "头像上传成功！");
		});
		m.put("get_personal_info_by_user_id", (c, it, o) -> {
			String uid = it.p("user_id").isEmpty() ? c.uid() : it.p("user_id");
			Rec u = need(c, "user", uid, "用户");
			boolean self = u.s("id").equals(c.uid()), fr = !self && user(c) && friends(c, c.uid(), uid);
			String sc = scope(u.s("personal_info_scope"));
			boolean show = self || "all".equals(sc) || ("friend".equals(sc) && fr);
			o.leaves("user_id", uid, "user_name", u.s("user_name"), "image_url", c.img(u.s("image")), "is_friend",
					fr ? "1" : "0", "footprint_scope", scope(u.s("footprint_scope")), "personal_info_scope", sc);
			if (show)
				o.leaves("real_name", u.s("real_name"), "gender_id", u.s("gender_id"), "gender", gender(u.s("gender_id")),
						"xingzuo_id", u.s("xingzuo_id"), "birthday", u.s("birthday"), "city_name", u.s("city_name"),
						"city_id", u.s("city_id"), "phone", u.s("phone"), "mail", u.s("mail"));
		});
		m.put("get_my_privacy", (c, it, o) -> {
			Rec u = c.me();
			o.leaves("mailbox_scope", scope(u.s("mailbox_scope")), "footprint_scope", scope(u.s("footprint_scope")),
					"personal_info_scope", scope(u.s("personal_info_scope")));
		});
		m.put("set_my_privacy", (c, it, o) -> {
			Rec u = c.me();
			for (String k : new String[] { "mailbox_scope", "footprint_scope", "personal_info_scope" })
				if (!it.p(k).isEmpty())
					u.put(k, scope(it.p(k)));
			o.leaf("desc", "隐私设置已保存！");
		});
		m.put("get_my_panel", (c, it, o) -> {
			if (c.user == null) {
				o.leaves("user_name", "", "points", "0", "msg_counts", "0", "image_url", "", "subscribe_msg_counts", "0",
						"private_letter_msg_counts", "0", "share_msg_counts", "0", "sys_msg_counts", "0");
				return;
			}
			String uid = c.uid();
			int sub = subscribeProms(c, uid).size(), pl = unread(c, "letter", uid), sh = unread(c, "share", uid),
					sys = unread(c, "normal_msg", uid);
			o.leaves("user_name", c.user.s("user_name"), "points", c.user.s("points"), "msg_counts", sub + pl + sh + sys,
					"image_url", c.img(c.user.s("image")), "subscribe_msg_counts", sub, "private_letter_msg_counts", pl,
					"share_msg_counts", sh, "sys_msg_counts", sys);
		});
		m.put("get_my_sys_points_detail", (c, it, o) -> {
			Rec u = c.me();
			List<Rec> us = c.s.all("user", null);
			us.sort(Comparator.comparingInt((Rec r) -> r.i("points")).reversed());
			int rank = us.indexOf(u) + 1;
			// The stub keeps a single points total, so available points equal that total. The
			// month and year rankings are the same rank among all users, and last month's ranking
			// is simply rank + 1, capped at the user count.
			o.leaves("sys_points", u.s("points"), "available_sys_points", u.s("points"), "curr_month_ranking", rank,
					"curr_year_ranking", rank, "last_month_ranking", Math.min(us.size(), rank + 1));
		});
		m.put("get_my_pois_with_points", (c, it, o) -> {
			String uid = c.me().s("id"), c1 = it.p("my_poi_1st_cate_id");
			List<Rec> l = pointPois(c, uid);
			l.removeIf(p -> !c1.isEmpty() && !"0".equals(c1) && !c1.equals(p.s("cate1")));
			if ("biz_base_points".equals(it.p("sort_by")) || "points".equals(it.p("sort_by")))
				l.sort(Comparator.comparingInt((Rec p) -> poiPoints(c, uid, p.s("id"))).reversed());
			else
				ApiShops.sortPois(c, l, it.p("sort_by"));
			for (Rec p : c.page(l, it)) {
				int pts = poiPoints(c, uid, p.s("id"));
				o.item("poi", "id", p.s("id"), "poi_lon", p.s("lon"), "poi_lat", p.s("lat"), "name", p.s("name"), "addr",
						p.s("addr"), "my_poi_1st_cate_id", p.s("cate1"), "my_poi_2nd_cate_names", p.s("cate2_names"),
						"kpi_level", ApiShops.kpi(c, p), "distance", c.dist(p), "promotion_num", ApiShops.promNum(c, p),
						"is_authen", p.s("is_authen"), "image_url", c.img(p.s("image")), "biz_base_points", pts,
						"available_biz_base_points", pts, "goods_num", ApiShops.goodsNum(c, p));
			}
		});
		m.put("get_my_biz_base_points_list", (c, it, o) -> {
			String uid = c.me().s("id");
			for (Rec p : c.page(pointPois(c, uid), it)) {
				int pts = poiPoints(c, uid, p.s("id"));
				o.item("poi", "id", p.s("id"), "addr", p.s("addr"), "distance", c.dist(p), "goods_num",
						ApiShops.goodsNum(c, p), "is_authen", p.s("is_authen"), "kpi_level_spec", ApiShops.kpi(c, p),
						"my_poi_1st_cate_name", ApiShops.cateName(c, p.s("cate1")), "my_poi_2nd_cate_name",
						p.s("cate2_names"), "name", p.s("name"), "poi_lat", p.s("lat"), "poi_lon", p.s("lon"),
						"promotion_num", ApiShops.promNum(c, p), "available_biz_base_points", pts, "biz_base_points", pts,
						"image_url", c.img(p.s("image")));
			}
		});
		m.put("code_by_user_phone", (c, it, o) -> {
			String phone = it.p("phone");
			if (!phone.matches("1\\d{10}")) {
				o.leaves("flg", "1", "desc", "请输入正确的手机号码！");
				return;
			}
			// This stub makes the six-digit code from the phone's hash and the current minute. It
			// returns the code inside desc, and also as a system message when someone is logged
			// in. The reply text says the code was sent to the phone, but the stub only sends it
			// back to the caller.
			String code = String.valueOf(100000 + Math.abs(phone.hashCode() + (int) (System.currentTimeMillis() / 60000)) % 900000);
			c.s.delete("phone_code", r -> phone.equals(r.s("phone")));
			c.s.insert("phone_code", "phone", phone, "code", code, "user_id", c.uid());
			if (c.user != null)
				c.s.insert("normal_msg", "to_user_id", c.uid(), "msg_type", "2", "user_id", "", "info", "您的手机绑定验证码：" + code);
			o.leaves("flg", "0", "desc", "验证码已发送到 " + phone + "（验证码：" + code + "）");
		});
		m.put("user_bind_phone", (c, it, o) -> { // the client swaps phone and code: accept either order
			String a = it.p("phone"), b = it.p("code");
			Rec pc = c.s.first("phone_code", r -> (a.equals(r.s("phone")) && b.equals(r.s("code")))
					|| (b.equals(r.s("phone")) && a.equals(r.s("code"))));
			if (pc == null) {
				o.leaves("flg", "1", "desc", "验证码错误！");
				return;
			}
			if (c.user != null)
				c.user.put("phone", pc.s("phone"));
			c.s.delete("phone_code", r -> r == pc);
			o.leaves("flg", "0", "desc", "手机号码 " + pc.s("phone") + " 绑定成功！");
		});
		m.put("syn_config_by_sns_name", (c, it, o) -> {
			Rec u = c.me();
			String sns = it.p("sns_name");
			Rec kind = c.s.first("sns", r -> sns.equals(r.s("name")));
			if (kind == null)
				throw new Fail("不支持的微博：" + sns);
			boolean cancel = "1".equals(it.p("is_canceled"));
			if (!cancel && (it.p("sns_username").isEmpty() || it.p("sns_pwd").isEmpty()))
				throw new Fail("请输入" + kind.s("title") + "帐号和密码！");
			c.s.delete("sns_binding", r -> u.s("id").equals(r.s("user_id")) && sns.equals(r.s("sns_name")));
			if (!cancel)
				c.s.insert("sns_binding", "user_id", u.s("id"), "sns_name", sns, "sns_username", it.p("sns_username"), "state", "1");
			o.leaf("desc", (cancel ? "已取消同步到" : "已同步到") + kind.s("title"));
		});
		m.put("invite", (c, it, o) -> {
			Rec u = c.me();
			if (it.p("mail").isEmpty())
				throw new Fail("请输入邮箱帐号！");
			c.s.insert("invite", "user_id", u.s("id"), "mail", it.p("mail"), "channel", it.p("inviting_channel"));
			o.leaf("desc", "已通过 " + it.p("mail") + " 向您的联系人发出邀请！");
		});
		m.put("feedback", (c, it, o) -> {
			if (it.p("info").isEmpty())
				throw new Fail("请输入反馈内容！");
			c.s.insert("feedback", "user_id", c.uid(), "info", it.p("info"), "contacted_by", it.p("contacted_by"));
			o.leaf("desc", "感谢您的反馈，我们会尽快处理！");
		});

		// ---- friends and users
		m.put("get_friends_by_user_id", (c, it, o) -> {
			String uid = it.p("user_id").isEmpty() ? c.me().s("id") : it.p("user_id");
			List<Rec> rel = c.s.all("friend", r -> "1".equals(r.s("state")) && (uid.equals(r.s("user_id")) || uid.equals(r.s("to_user_id"))));
			for (Rec r : c.page(rel, it)) {
				String other = uid.equals(r.s("user_id")) ? r.s("to_user_id") : r.s("user_id");
				o.item("friend", "id", r.s("id"), "to_user_id", other, "name", userName(c, other), "image_url",
						userImg(c, other), "is_friend", user(c) && friends(c, c.uid(), other) ? "1" : "0");
			}
		});
		H around = (c, it, o) -> {
			c.needPos();
			List<Rec> us = c.s.all("user", r -> !r.s("id").equals(c.uid()));
			Map<String, Long> d = new HashMap<>();
			for (Rec u : us) {
				List<Rec> ci = sortedNewest(c.s.all("check_in", r -> u.s("id").equals(r.s("user_id"))));
				Rec p = ci.isEmpty() ? null : c.s.byId("poi", ci.get(0).s("poi_id"));
				long mm = p == null ? -1 : c.meters(p);
				d.put(u.s("id"), mm < 0 ? Long.MAX_VALUE : mm);
			}
			us.removeIf(u -> d.get(u.s("id")) > 20000);
			us.sort(Comparator.comparingLong(u -> d.get(u.s("id"))));
			for (Rec u : c.page(us, it))
				o.item("friend", "user_id", u.s("id"), "user_name", u.s("user_name"), "id", u.s("id"), "to_user_id", u.s("id"),
						"name", u.s("user_name"), "image_url", c.img(u.s("image")), "is_friend",
						user(c) && friends(c, c.uid(), u.s("id")) ? "1" : "0");
		};
		m.put("get_user_around_list", around);
		m.put("get_users_around", around);
		m.put("find_users", (c, it, o) -> {
			String name = it.p("user_name");
			List<Rec> us = c.s.all("user", r -> !r.s("id").equals(c.uid()) && ApiShops.matches(name, r.s("user_name"), r.s("real_name")));
			for (Rec u : c.page(us, it))
				o.item("user", "user_id", u.s("id"), "user_name", u.s("user_name"), "is_friend",
						user(c) && friends(c, c.uid(), u.s("id")) ? "1" : "0");
		});
		H addFriend = (c, it, o) -> {
			Rec me = c.me();
			String ids = it.p("to_user_id").isEmpty() ? it.p("ids") : it.p("to_user_id");
			int n = 0;
			for (String to : ids.split(",")) {
				String t = to.trim();
				Rec u = c.s.byId("user", t);
				if (u == null || t.equals(me.s("id")) || friends(c, me.s("id"), t))
					continue;
				Rec back = c.s.first("friend", r -> t.equals(r.s("user_id")) && me.s("id").equals(r.s("to_user_id")));
				if (back != null) { // the other side asked already: become friends
					back.put("state", "1");
				} else if (c.s.first("friend", r -> me.s("id").equals(r.s("user_id")) && t.equals(r.s("to_user_id"))) == null) {
					c.s.insert("friend", "user_id", me.s("id"), "to_user_id", t, "state", "0");
					c.s.insert("normal_msg", "to_user_id", t, "msg_type", "1", "user_id", me.s("id"), "info",
							me.s("user_name") + " 请求加您为好友");
					rt(c, t, "1", me.s("id"), me.s("user_name") + " 请求加您为好友");
				}
				n++;
			}
			if (n == 0)
				throw new Fail("对方已经是您的好友或用户不存在！");
			o.leaf("desc", "好友请求已发送！");
		};
		m.put("add_friend", addFriend);
		m.put("add_as_friends", addFriend);
		m.put("agree", (c, it, o) -> {
			Rec me = c.me();
			String from = it.p("user_id");
			Rec r = c.s.first("friend", x -> from.equals(x.s("user_id")) && me.s("id").equals(x.s("to_user_id")) && "0".equals(x.s("state")));
			if (r == null)
				throw new Fail("没有该好友请求！");
			r.put("state", "1");
			c.s.delete("normal_msg", x -> "1".equals(x.s("msg_type")) && from.equals(x.s("user_id")) && me.s("id").equals(x.s("to_user_id")));
			c.s.insert("normal_msg", "to_user_id", from, "msg_type", "3", "user_id", me.s("id"), "info",
					me.s("user_name") + " 同意了您的好友请求");
			o.leaf("desc", "已添加 " + userName(c, from) + " 为好友！");
		});
		m.put("refuse", (c, it, o) -> {
			Rec me = c.me();
			String from = it.p("user_id");
			c.s.delete("friend", x -> from.equals(x.s("user_id")) && me.s("id").equals(x.s("to_user_id")) && "0".equals(x.s("state")));
			c.s.delete("normal_msg", x -> "1".equals(x.s("msg_type")) && from.equals(x.s("user_id")) && me.s("id").equals(x.s("to_user_id")));
			o.leaf("desc", "已拒绝 " + userName(c, from) + " 的好友请求。");
		});
		m.put("del_friend", (c, it, o) -> {
			Rec me = c.me();
			String other = it.p("user_id");
			boolean done = c.s.delete("friend", r -> (me.s("id").equals(r.s("user_id")) && other.equals(r.s("to_user_id")))
					|| (other.equals(r.s("user_id")) && me.s("id").equals(r.s("to_user_id"))));
			if (!done)
				throw new Fail("对方不是您的好友！");
			o.leaf("desc", "已删除好友 " + userName(c, other) + "。");
		});

		// ---- fresh news
		m.put("make_fresh_news", (c, it, o) -> {
			Rec u = c.me();
			String pid = it.p("parent_id").isEmpty() ? "0" : it.p("parent_id");
			if (!"0".equals(pid))
				need(c, "fresh_news", pid, "新鲜事");
			if (it.p("info").isEmpty() && c.upload == null)
				throw new Fail("请输入内容！");
			c.s.insert("fresh_news", "user_id", u.s("id"), "parent_id", pid, "poi_id", it.p("poi_id"), "name_or_addr",
					it.p("name_or_addr"), "info", it.p("info"), "image", c.upload == null ? "" : c.upload, "group", "",
					"sns_names", it.p("sns_names"));
			o.leaf("desc", "0".equals(pid) ? "发布成功！" : "回复成功！");
		});
		m.put("get_hot_fresh_newses", (c, it, o) -> {
			List<Rec> l = sortedNewest(topNews(c));
			l.sort(Comparator.comparingInt((Rec r) -> ApiShops.replies(c, "fresh_news", r.s("id"))
					+ 2 * c.s.count("favorite", f -> "user_fresh_newses".equals(f.s("tab_name")) && r.s("id").equals(f.s("tab_id")))).reversed());
			for (Rec r : c.page(l, it))
				freshItem(c, o, "fresh_news", r);
		});
		m.put("get_creative_fresh_newses", (c, it, o) -> {
			List<Rec> l = sortedNewest(topNews(c));
			l.removeIf(r -> r.s("image").isEmpty());
			for (Rec r : c.page(l, it))
				freshItem(c, o, "fresh_news", r);
		});
		m.put("get_lasted_fresh_newses", (c, it, o) -> {
			for (Rec r : c.page(sortedNewest(topNews(c)), it))
				freshItem(c, o, "fresh_news", r);
		});
		m.put("get_friend_fresh_newses", (c, it, o) -> {
			List<String> fr = friendIds(c, c.me().s("id"));
			List<Rec> l = sortedNewest(topNews(c));
			l.removeIf(r -> !fr.contains(r.s("user_id")));
			for (Rec r : c.page(l, it))
				freshItem(c, o, "fresh_news", r);
		});
		m.put("get_user_ranking_on_fresh_news", (c, it, o) -> {
			List<Rec> us = c.s.all("user", null);
			Map<String, Integer> n = new HashMap<>();
			for (Rec u : us)
				n.put(u.s("id"), c.s.count("fresh_news", r -> u.s("id").equals(r.s("user_id"))));
			us.removeIf(u -> n.get(u.s("id")) == 0);
			us.sort(Comparator.comparingInt((Rec u) -> n.get(u.s("id"))).reversed());
			int rank = it.start();
			for (Rec u : c.page(us, it))
				o.item("user", "user_id", u.s("id"), "user_name", u.s("user_name"), "user_image_url", c.img(u.s("image")),
						"image_url", c.img(u.s("image")), "ranking", ++rank, "fresh_news_counts", n.get(u.s("id")));
		});
		m.put("get_fresh_newses_by_user_id", (c, it, o) -> {
			String uid = it.p("user_id").isEmpty() ? c.uid() : it.p("user_id");
			List<Rec> l = sortedNewest(c.s.all("fresh_news", r -> uid.equals(r.s("user_id")) && r.i("parent_id") == 0 && r.s("group").isEmpty()));
			for (Rec r : c.page(l, it))
				freshItem(c, o, "fresh_news", r);
		});
		m.put("get_favorite_fresh_newses_by_user_id", (c, it, o) -> {
			String uid = it.p("user_id").isEmpty() ? c.uid() : it.p("user_id");
			for (Rec f : c.page(sortedNewest(favs(c, uid, "user_fresh_newses")), it)) {
				Rec r = c.s.byId("fresh_news", f.s("tab_id"));
				if (r == null)
					continue;
				o.item("fresh_news", "id", f.s("id"), "fresh_news_id", r.s("id"), "user_id", r.s("user_id"), "user_name",
						userName(c, r.s("user_id")), "user_image_url", userImg(c, r.s("user_id")), "info", r.s("info"),
						"image_url", c.img(r.s("image")), "poi_id", r.s("poi_id"), "name_or_addr", r.s("name_or_addr"),
						"created_at", r.s("created_at"), "reply_counts", ApiShops.replies(c, "fresh_news", r.s("id")));
			}
		});
		m.put("get_replies_by_fresh_news_id", (c, it, o) -> {
			Rec parent = need(c, "fresh_news", it.p("fresh_news_id"), "新鲜事");
			Rec p = c.s.byId("poi", parent.s("poi_id"));
			o.leaves("id", parent.s("id"), "user_id", parent.s("user_id"), "user_name", userName(c, parent.s("user_id")),
					"user_image_url", userImg(c, parent.s("user_id")), "info", parent.s("info"), "image_url",
					c.img(parent.s("image")), "poi_id", parent.s("poi_id"), "name_or_addr",
					parent.s("name_or_addr").isEmpty() && p != null ? p.s("name") : parent.s("name_or_addr"), "created_at",
					parent.s("created_at"), "reply_counts", ApiShops.replies(c, "fresh_news", parent.s("id")));
			o.open("fresh_newses");
			List<Rec> l = c.s.all("fresh_news", r -> parent.s("id").equals(r.s("parent_id")));
			l.sort(Comparator.comparing((Rec r) -> r.s("created_at")).thenComparingInt(r -> r.i("id")));
			for (Rec r : c.page(l, it))
				freshItem(c, o, "fresh_news", r);
			o.close("fresh_newses");
		});

		// ---- favourites, subscriptions, shares
		H addFav = (c, it, o) -> {
			Rec u = c.me();
			String tn = it.p("tab_name"), ti = it.p("tab_id");
			if (ti.isEmpty() && "pois".equals(tn))
				ti = ApiShops.merchantId(c);
			String tid = ti;
			if (favTable(tn) == null)
				throw new Fail("不支持收藏该内容：" + tn);
			need(c, favTable(tn), tid, "内容");
			if (c.s.first("favorite", r -> u.s("id").equals(r.s("user_id")) && tn.equals(r.s("tab_name")) && tid.equals(r.s("tab_id"))) != null) {
				o.leaf("desc", "您已经收藏过了。");
				return;
			}
			c.s.insert("favorite", "user_id", u.s("id"), "tab_name", tn, "tab_id", tid);
			o.leaf("desc", "收藏成功！");
		};
		m.put("add_favorite", addFav);
		m.put("del_favorite", (c, it, o) -> {
			Rec u = c.me();
			String id = it.p("id");
			if (!c.s.delete("favorite", r -> id.equals(r.s("id")) && u.s("id").equals(r.s("user_id"))))
				throw new Fail("没有该收藏。");
			o.leaf("desc", "已取消收藏。");
		});
		m.put("get_favorite_pois_by_user_id", (c, it, o) -> {
			String uid = it.p("user_id").isEmpty() ? c.me().s("id") : it.p("user_id");
			for (Rec f : c.page(sortedNewest(favs(c, uid, "pois")), it)) {
				Rec p = c.s.byId("poi", f.s("tab_id"));
				if (p == null)
					continue;
				String kpi = ApiShops.kpi(c, p);
				o.item("poi", "id", f.s("id"), "poi_id", p.s("id"), "name", p.s("name"), "addr", p.s("addr"), "distance",
						c.dist(p), "goods_num", ApiShops.goodsNum(c, p), "is_authen", p.s("is_authen"), "kpi_level", kpi,
						"kpi_level_spec", kpi, "my_poi_1st_cate_id", p.s("cate1"), "my_poi_1st_cate_name",
						ApiShops.cateName(c, p.s("cate1")), "my_poi_2nd_cate_names", p.s("cate2_names"),
						"my_poi_2nd_cate_name", p.s("cate2_names"), "poi_lat", p.s("lat"), "poi_lon", p.s("lon"),
						"promotion_num", ApiShops.promNum(c, p));
			}
		});
		m.put("get_favorite_promotions_by_user_id", (c, it, o) -> {
			String uid = it.p("user_id").isEmpty() ? c.me().s("id") : it.p("user_id");
			for (Rec f : c.page(sortedNewest(favs(c, uid, "biz_base_promotions")), it)) {
				Rec r = c.s.byId("promotion", f.s("tab_id"));
				if (r == null)
					continue;
				o.open("promotion").leaves("id", f.s("id"), "promotion_id", r.s("id"), "name", r.s("name"), "start_date",
						r.s("start_date"), "thru_date", r.s("thru_date"));
				ApiShops.poiHead(c, o, c.s.byId("poi", r.s("poi_id"))).close("promotion");
			}
		});
		m.put("get_favorite_goodses_by_user_id", (c, it, o) -> {
			String uid = it.p("user_id").isEmpty() ? c.me().s("id") : it.p("user_id");
			for (Rec f : c.page(sortedNewest(favs(c, uid, "biz_base_goodses")), it)) {
				Rec g = c.s.byId("goods", f.s("tab_id"));
				if (g == null)
					continue;
				o.open("goods").leaves("id", f.s("id"), "goods_id", g.s("id"), "name", g.s("name"), "price", g.s("price"));
				ApiShops.poiHead(c, o, c.s.byId("poi", g.s("poi_id"))).close("goods");
			}
		});
		m.put("add_subscribe", (c, it, o) -> {
			Rec u = c.me();
			Rec p = poi(c, it.p("poi_id").isEmpty() ? ApiShops.merchantId(c) : it.p("poi_id"));
			if (c.s.first("subscribe", r -> u.s("id").equals(r.s("user_id")) && p.s("id").equals(r.s("poi_id"))) != null) {
				o.leaf("desc", "您已经订阅了 " + p.s("name") + "。");
				return;
			}
			c.s.insert("subscribe", "user_id", u.s("id"), "poi_id", p.s("id"));
			o.leaf("desc", "订阅成功，" + p.s("name") + " 的优惠信息会及时通知您！");
		});
		m.put("del_subscribe", (c, it, o) -> {
			Rec u = c.me();
			String pid = it.p("poi_id");
			if (!c.s.delete("subscribe", r -> u.s("id").equals(r.s("user_id")) && pid.equals(r.s("poi_id"))))
				throw new Fail("您没有订阅该商家。");
			o.leaf("desc", "已取消订阅。");
		});
		m.put("get_subscribe_pois_by_user_id", (c, it, o) -> {
			String uid = it.p("user_id").isEmpty() ? c.me().s("id") : it.p("user_id");
			for (Rec s : c.page(c.s.all("subscribe", r -> uid.equals(r.s("user_id"))), it)) {
				Rec p = c.s.byId("poi", s.s("poi_id"));
				if (p != null) {
					o.open("poi");
					ApiShops.poiLeaves(c, o, p);
					o.close("poi");
				}
			}
		});
		m.put("get_subscribe_msgs_by_user_id", (c, it, o) -> {
			String uid = it.p("user_id").isEmpty() ? c.me().s("id") : it.p("user_id");
			List<Rec> l = subscribeProms(c, uid);
			l.sort(Comparator.comparing((Rec r) -> r.s("start_date")).reversed());
			for (Rec r : c.page(l, it)) {
				Rec p = c.s.byId("poi", r.s("poi_id"));
				o.item("promotion", "id", r.s("id"), "name", r.s("name"), "info", r.s("info"), "image_url",
						c.img(r.s("image")), "start_date", r.s("start_date"), "thru_date", r.s("thru_date"), "poi_id",
						r.s("poi_id"), "poi_name", p == null ? "" : p.s("name"));
			}
		});
		m.put("share", (c, it, o) -> {
			Rec u = c.me();
			String tn = it.p("tab_name"), tid = it.p("tab_id").isEmpty() && "pois".equals(tn) ? ApiShops.merchantId(c) : it.p("tab_id");
			String title = favTable(tn) == null || c.s.byId(favTable(tn), tid) == null ? "" : titleOf(c, tn, c.s.byId(favTable(tn), tid));
			int n = 0;
			for (String to : it.p("to_user_ids").split(",")) {
				String t = to.trim();
				if (c.s.byId("user", t) == null)
					continue;
				c.s.insert("share", "user_id", u.s("id"), "to_user_id", t, "tab_id", tid, "tab_name", tn, "info",
						u.s("user_name") + " 向您分享了：" + title);
				rt(c, t, "4", u.s("id"), u.s("user_name") + " 向您分享了：" + title);
				n++;
			}
			String sns = it.p("sns_names");
			if (n == 0 && sns.isEmpty())
				throw new Fail("请选择分享对象！");
			if (!sns.isEmpty())
				c.s.insert("sns_post", "user_id", u.s("id"), "sns_names", sns, "tab_id", tid, "tab_name", tn, "info", title);
			o.leaf("desc", "分享成功！");
		});
		m.put("get_shared_msgs_by_user_id", (c, it, o) -> {
			String uid = it.p("user_id").isEmpty() ? c.me().s("id") : it.p("user_id");
			List<Rec> l = sortedNewest(c.s.all("share", r -> uid.equals(r.s("to_user_id"))));
			for (Rec r : c.page(l, it)) {
				r.put("read", "1");
				o.item("msg", "id", r.s("id"), "user_id", r.s("user_id"), "user_name", userName(c, r.s("user_id")), "info",
						r.s("info"), "tab_id", r.s("tab_id"), "tab_name", r.s("tab_name"), "friend_id", r.s("to_user_id"),
						"friend_name", userName(c, r.s("to_user_id")), "created_at", r.s("created_at"));
			}
		});
		m.put("del_shared_msg", (c, it, o) -> {
			String me = c.me().s("id"), id = it.p("id");
			if (!c.s.delete("share", r -> id.equals(r.s("id")) && me.equals(r.s("to_user_id"))))
				throw new Fail("没有该消息。");
			o.leaf("desc", "删除成功！");
		});

		// ---- letters and messages
		m.put("send_private_letter", (c, it, o) -> {
			Rec u = c.me();
			Rec to = need(c, "user", it.p("to_user_id"), "用户");
			String box = scope(to.s("mailbox_scope"));
			if ("self".equals(box) || ("friend".equals(box) && !friends(c, u.s("id"), to.s("id"))))
				throw new Fail(to.s("user_name") + " 只接收好友的私信。");
			if (it.p("info").isEmpty())
				throw new Fail("请输入私信内容！");
			c.s.insert("letter", "user_id", u.s("id"), "to_user_id", to.s("id"), "info", it.p("info"));
			rt(c, to.s("id"), "2", u.s("id"), u.s("user_name") + "：" + it.p("info"));
			o.leaf("desc", "私信已发送！");
		});
		m.put("get_private_letters", (c, it, o) -> {
			String me = c.me().s("id"), other = it.p("user_id"), since = it.p("lasted_datetime");
			List<Rec> l = sortedNewest(c.s.all("letter", r -> (me.equals(r.s("to_user_id")) && (other.isEmpty() || other.equals(r.s("user_id"))))
					|| (me.equals(r.s("user_id")) && !other.isEmpty() && other.equals(r.s("to_user_id")))));
			l.removeIf(r -> !since.isEmpty() && r.s("created_at").compareTo(since) <= 0);
			for (Rec r : c.page(l, it)) {
				if (me.equals(r.s("to_user_id")))
					r.put("read", "1");
				o.item("private_letter", "id", r.s("id"), "info", r.s("info"), "user_id", r.s("user_id"), "user_name",
						userName(c, r.s("user_id")), "created_at", r.s("created_at"));
			}
		});
		m.put("del_private_letter", (c, it, o) -> {
			String me = c.me().s("id"), id = it.p("id");
			if (!c.s.delete("letter", r -> id.equals(r.s("id")) && (me.equals(r.s("to_user_id")) || me.equals(r.s("user_id")))))
				throw new Fail("没有该私信。");
			o.leaf("desc", "删除成功！");
		});
		m.put("get_normal_msgs", (c, it, o) -> {
			String me = c.me().s("id");
			for (Rec r : c.page(sortedNewest(c.s.all("normal_msg", x -> me.equals(x.s("to_user_id")))), it)) {
				r.put("read", "1");
				o.item("msg", "id", r.s("id"), "msg_type", r.s("msg_type"), "user_id", r.s("user_id"), "user_name",
						r.s("user_id").isEmpty() ? "系统消息" : userName(c, r.s("user_id")), "info", r.s("info"), "created_at",
						r.s("created_at"));
			}
		});
		m.put("del_normal_msg", (c, it, o) -> {
			String me = c.me().s("id"), id = it.p("id");
			if (!c.s.delete("normal_msg", r -> id.equals(r.s("id")) && me.equals(r.s("to_user_id"))))
				throw new Fail("没有该消息。");
			o.leaf("desc", "删除成功！");
		});
		m.put("get_real_message", (c, it, o) -> {
			String me = c.me().s("id");
			for (Rec r : c.page(sortedNewest(c.s.all("rt_msg", x -> me.equals(x.s("user_id")))), it))
				o.item("msg", "id", r.s("id"), "sendor_name",
						r.s("from_user_id").isEmpty() ? "系统" : userName(c, r.s("from_user_id")), "info", r.s("info"));
		});
		m.put("get_real_msgs", (c, it, o) -> { // one undelivered message (RtMsgHandler: last values win; id is an int)
			if (c.user == null)
				return;
			String me = c.uid();
			Rec r = c.s.first("rt_msg", x -> me.equals(x.s("user_id")) && !"1".equals(x.s("delivered")));
			if (r == null)
				return;
			r.put("delivered", "1");
			o.leaves("id", r.s("id"), "msg_type", r.s("msg_type"), "info", r.s("info"), "user_id", r.s("from_user_id"),
					"user_name", userName(c, r.s("from_user_id")), "thru_date", r.s("thru_date"));
		});

		// ---- member groups ("clients")
		m.put("is_in_a_client", (c, it, o) -> {
			String pid = it.p("poi_id").isEmpty() ? ApiShops.merchantId(c) : it.p("poi_id");
			o.leaf("answer", c.user != null && member(c, pid, c.uid()) != null ? "1" : "0");
		});
		m.put("join_in_a_client", (c, it, o) -> {
			Rec u = c.me();
			Rec p = poi(c, it.p("poi_id").isEmpty() ? ApiShops.merchantId(c) : it.p("poi_id"));
			if (member(c, p.s("id"), u.s("id")) != null) {
				o.leaf("desc", "您已经是 " + p.s("name") + " 的会员。");
				return;
			}
			c.s.insert("member", "poi_id", p.s("id"), "user_id", u.s("id"), "is_biz_admin", "0");
			o.leaf("desc", "欢迎加入 " + p.s("name") + " 会员群！");
		});
		m.put("exit_from_a_client", (c, it, o) -> {
			String me = c.me().s("id"), id = it.p("id");
			if (!c.s.delete("member", r -> me.equals(r.s("user_id")) && (id.equals(r.s("id")) || id.equals(r.s("poi_id")))))
				throw new Fail("您不在该群组中。");
			o.leaf("desc", "已退出该群组。");
		});
		m.put("get_my_clients", (c, it, o) -> {
			String me = c.me().s("id");
			for (Rec r : c.page(c.s.all("member", x -> me.equals(x.s("user_id"))), it)) {
				Rec p = c.s.byId("poi", r.s("poi_id"));
				if (p == null)
					continue;
				o.item("client", "id", r.s("id"), "poi_id", p.s("id"), "poi_lon", p.s("lon"), "poi_lat", p.s("lat"),
						"poi_name", p.s("name"), "poi_addr", p.s("addr"), "image_url", c.img(p.s("image")));
			}
		});
		m.put("get_client_users", (c, it, o) -> {
			String pid = it.p("poi_id"), me = c.uid();
			boolean inc = !"0".equals(it.p("include_me"));
			List<Rec> ms = c.s.all("member", r -> pid.equals(r.s("poi_id")) && (inc || !me.equals(r.s("user_id"))));
			ms.sort(Comparator.comparingInt((Rec r) -> r.i("is_biz_admin")).reversed());
			for (Rec r : c.page(ms, it)) {
				Rec u = c.s.byId("user", r.s("user_id"));
				if (u == null)
					continue;
				o.item("user", "id", u.s("id"), "name", u.s("user_name"), "image_url", c.img(u.s("image")), "is_friend",
						!me.isEmpty() && friends(c, me, u.s("id")) ? "1" : "0", "is_biz_admin", r.s("is_biz_admin"),
						"gender", gender(u.s("gender_id")));
			}
		});
		H gpPosts = (c, it, o) -> {
			String pid = it.p("poi_id");
			boolean mine = it.name.startsWith("get_my_");
			String me = mine ? c.me().s("id") : c.uid();
			Rec p = poi(c, pid);
			ApiShops.poiHead(c, o, p);
			List<Rec> l = sortedNewest(c.s.all("fresh_news", r -> pid.equals(r.s("group")) && r.i("parent_id") == 0
					&& (!mine || me.equals(r.s("user_id")))));
			for (Rec r : c.page(l, it))
				o.item("fresh_news", "id", r.s("id"), "info", r.s("info"), "image_url", c.img(r.s("image")), "created_at",
						r.s("created_at"), "reply_counts", ApiShops.replies(c, "fresh_news", r.s("id")), "user_id",
						r.s("user_id"), "user_name", userName(c, r.s("user_id")), "user_image_url", userImg(c, r.s("user_id")));
		};
		m.put("get_client_fresh_newses", gpPosts);
		m.put("get_my_client_fresh_newses", gpPosts);
		m.put("make_client_fresh_news", (c, it, o) -> {
			Rec u = c.me();
			String pid = it.p("parent_id").isEmpty() ? "0" : it.p("parent_id");
			Rec parent = "0".equals(pid) ? null : need(c, "fresh_news", pid, "留言");
			Rec p = poi(c, parent != null && !parent.s("group").isEmpty() ? parent.s("group") : it.p("poi_id"));
			if (member(c, p.s("id"), u.s("id")) == null)
				throw new Fail("请先加入 " + p.s("name") + " 会员群！");
			if (it.p("info").isEmpty())
				throw new Fail("请输入留言内容！");
			Rec r = c.s.insert("fresh_news", "user_id", u.s("id"), "parent_id", pid, "poi_id", p.s("id"), "name_or_addr",
					p.s("name"), "info", it.p("info"), "image", c.upload == null ? "" : c.upload, "group", p.s("id"),
					"sns_names", it.p("sns_names"));
			o.leaves("desc", parent == null ? "留言成功！" : "回复成功！", "id", r.s("id"));
		});
		m.put("make_client_msg", (c, it, o) -> {
			Rec u = c.me();
			String pid = it.p("parent_id").isEmpty() ? "0" : it.p("parent_id");
			Rec parent = "0".equals(pid) ? null : need(c, "client_msg", pid, "群信");
			String poiId = parent != null ? parent.s("poi_id") : it.p("poi_id");
			poi(c, poiId);
			String to = it.p("to_user_ids");
			if (parent != null && to.isEmpty())
				to = parent.s("user_id");
			if (it.p("info").isEmpty())
				throw new Fail("请输入内容！");
			c.s.insert("client_msg", "poi_id", poiId, "parent_id", pid, "user_id", u.s("id"), "to_user_ids", to, "info",
					it.p("info"));
			for (String t : to.split(","))
				if (c.s.byId("user", t.trim()) != null)
					rt(c, t.trim(), "5", u.s("id"), u.s("user_name") + "：" + it.p("info"));
			o.leaf("desc", parent == null ? "发送成功！" : "回复成功！");
		});
		m.put("get_my_client_msgs", (c, it, o) -> {
			String me = c.me().s("id"), pid = it.p("poi_id");
			List<Rec> l = sortedNewest(c.s.all("client_msg", r -> r.i("parent_id") == 0 && (pid.isEmpty() || pid.equals(r.s("poi_id")))
					&& (me.equals(r.s("user_id")) || ("," + r.s("to_user_ids").replace(" ", "") + ",").contains("," + me + ","))));
			for (Rec r : c.page(l, it))
				gpLetter(c, o, r);
		});
		m.put("get_client_msg_details", (c, it, o) -> {
			Rec parent = need(c, "client_msg", it.p("parent_id"), "群信");
			List<Rec> l = new ArrayList<>();
			l.add(parent);
			List<Rec> rs = c.s.all("client_msg", r -> parent.s("id").equals(r.s("parent_id")));
			rs.sort(Comparator.comparing((Rec r) -> r.s("created_at")).thenComparingInt(r -> r.i("id")));
			l.addAll(rs);
			for (Rec r : c.page(l, it))
				gpLetter(c, o, r);
		});
		m.put("del_client_msg", (c, it, o) -> {
			String me = c.me().s("id"), id = it.p("id");
			Rec r = need(c, "client_msg", id, "群信");
			boolean admin = c.s.first("member", x -> me.equals(x.s("user_id")) && r.s("poi_id").equals(x.s("poi_id"))
					&& "1".equals(x.s("is_biz_admin"))) != null;
			if (!me.equals(r.s("user_id")) && !admin && !("," + r.s("to_user_ids") + ",").contains("," + me + ","))
				throw new Fail("不能删除该群信。");
			c.s.delete("client_msg", x -> id.equals(x.s("id")) || id.equals(x.s("parent_id")));
			o.leaf("desc", "删除成功！");
		});

		// ---- insurance
		m.put("insurance_types", (c, it, o) -> {
			String pid = it.p("poi_id").isEmpty() ? ApiShops.merchantId(c) : it.p("poi_id");
			List<Rec> l = c.s.all("insurance_type", r -> pid.equals(r.s("poi_id")));
			if (l.isEmpty())
				l = c.s.all("insurance_type", r -> r.s("poi_id").isEmpty());
			for (Rec r : l)
				o.leaf("type", r.s("name"));
		});
		H agents = (c, it, o) -> {
			String kind = it.name.endsWith("claim_query") ? "claim" : "policy";
			for (Rec r : c.s.all("insurance_agent", x -> kind.equals(x.s("kind"))))
				o.item("insurance_agent", "name", r.s("name"), "url", r.s("url"));
		};
		m.put("insurance_agents_for_claim_query", agents);
		m.put("insurance_agents_for_policy_query", agents);
		m.put("my_policies", (c, it, o) -> {
			String me = c.me().s("id"), pid = it.p("poi_id");
			boolean isPoi = c.s.byId("poi", pid) != null;
			for (Rec r : c.s.all("policy", x -> me.equals(x.s("user_id")) && (!isPoi || pid.equals(x.s("poi_id")))))
				o.leaf("baodan", r.s("text"));
		});
		m.put("my_insurance_apps", (c, it, o) -> {
			String me = c.me().s("id"), pid = it.p("poi_id");
			boolean isPoi = c.s.byId("poi", pid) != null && !pid.equals(me);
			for (Rec r : sortedNewest(c.s.all("offer", x -> me.equals(x.s("user_id")) && "0".equals(x.s("state"))
					&& (!isPoi || pid.equals(x.s("poi_id"))))))
				o.item("offer", "id", r.s("id"), "info", r.s("info"));
		});
		m.put("insure", (c, it, o) -> {
			Rec u = c.me();
			Rec p = poi(c, it.p("poi_id").isEmpty() ? ApiShops.merchantId(c) : it.p("poi_id"));
			String type = it.p("biz_type");
			if (type.isEmpty())
				throw new Fail("请选择险种！");
			if (!it.p("phone").matches("[0-9+\\- ]{7,}"))
				throw new Fail("请输入正确的联系电话！");
			// The premium is a made-up figure rather than a quote: 300 plus the hash of type and
			// info modulo 2700, so it falls between 300 and 2999. The same type and info always
			// give the same price.
			int price = 300 + Math.abs((type + it.p("info")).hashCode()) % 2700;
			c.s.insert("offer", "user_id", u.s("id"), "poi_id", p.s("id"), "biz_type", type, "apply_info", it.p("info"),
					"phone", it.p("phone"), "state", "0", "price", String.valueOf(price),
					"info", p.s("name") + " 报价：" + type + "，保费 " + price + " 元/年（" + it.p("info") + "）");
			o.leaf("desc", "投保申请已提交，" + p.s("name") + " 的报价已发送到“我的投保”。");
		});
		H confirm = (c, it, o) -> {
			String me = c.me().s("id");
			Rec r = c.s.first("offer", x -> it.p("id").equals(x.s("id")) && me.equals(x.s("user_id")));
			if (r == null || !"0".equals(r.s("state")))
				throw new Fail("没有该报价。");
			boolean agree = it.name.startsWith("agree");
			r.put("state", agree ? "1" : "2");
			if (agree) {
				// The policy number is built from today's date and the offer id padded to four
				// digits. For example, offer 7 on a date written 2024-05-01 would give
				// MP202405010007.
				String no = "MP" + Store.today().replace("-", "") + String.format("%04d", r.i("id"));
				c.s.insert("policy", "user_id", me, "poi_id", r.s("poi_id"), "text",
						"保单号 " + no + "：" + r.s("biz_type") + "，保费 " + r.s("price") + " 元，生效日期 " + Store.today());
			}
			o.leaf("desc", agree ? "已确认投保，保单已生成！" : "已拒绝该报价。");
		};
		m.put("agree_insure", confirm);
		m.put("refuse_insure", confirm);

		// ---- bank cards
		m.put("get_my_bank_cards", (c, it, o) -> {
			Rec u = c.me();
			String sel = "," + u.s("bank_cards") + ",";
			for (Rec r : c.s.all("bank_card", null))
				o.item("card", "id", r.s("id"), "name", r.s("name"), "is_selected", sel.contains("," + r.s("id") + ",") ? "1" : "0");
		});
		m.put("modify_my_bank_cards", (c, it, o) -> {
			Rec u = c.me();
			StringBuilder b = new StringBuilder();
			for (String id : it.p("selected_ids").split(","))
				if (c.s.byId("bank_card", id.trim()) != null)
					b.append(b.length() == 0 ? "" : ",").append(id.trim());
			u.put("bank_cards", b.toString());
			o.leaf("desc", "银行卡设置已保存！");
		});
	}

	static boolean user(Ctx c) {
		return c.user != null;
	}

	static String favTable(String tabName) {
		switch (tabName == null ? "" : tabName) {
		case "pois":
			return "poi";
		case "biz_base_goodses":
			return "goods";
		case "biz_base_promotions":
			return "promotion";
		case "user_fresh_newses":
			return "fresh_news";
		case "bulletin":
		case "bulletins":
			return "bulletin";
		default:
			return null;
		}
	}

	static String titleOf(Ctx c, String tabName, Rec r) {
		return "user_fresh_newses".equals(tabName) ? r.s("info") : r.s("name");
	}

	static List<Rec> favs(Ctx c, String uid, String tab) {
		return c.s.all("favorite", r -> uid.equals(r.s("user_id")) && tab.equals(r.s("tab_name")));
	}
}
