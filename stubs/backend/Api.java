// Backend replacement for the app's server, used by the tests and the start command (stubs/server).
// It is not the real server: a small stand-in that keeps its state in memory and in state.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Model.*;

/** The JSON endpoints under /api/ (API.md §1): envelope {ok, message, stateCode, data}. */
class Api {
	static final String MSID = "MAYI_SELLER_MSID";
	static final long CODE_LIFE = 10 * 60 * 1000L;
	static final SecureRandom RND = new SecureRandom();
	/** Endpoints that need no session. */
	static final Set<String> OPEN = Set.of("/api/login/dologin.htm", "/api/login/getMinVerForAndroid.htm",
			"/api/register/regmobilephone.htm", "/api/register/sendmbcode.htm", "/api/register/activeuser.htm",
			"/api/pwd/sendmbcode.htm", "/api/pwd/mpnext.htm", "/api/pwd/resetpwd.htm", "/api/savelog.htm");

	final Model m;
	String msg;

	Api(Model m) {
		this.m = m;
	}

	/** A failed call: message, and the data to send (null = the endpoint's failure data). */
	static class Fail extends RuntimeException {
		final Object data;

		Fail(String message, Object data) {
			super(message);
			this.data = data;
		}
	}

	static void need(boolean ok, String message) {
		if (!ok)
			throw new Fail(message, null);
	}

	/** The data each parser can read even when the call fails (API.md §0.5). */
	static Object failData(String path) {
		switch (path) {
		case "/api/upload_img.htm":
			return map("remoteFileUrl", "", "imgWidth", "0", "imgHeight", "0");
		case "/api/shop/upload_head_portrait.htm":
			return map("head_portrait_url", "", "url", "");
		case "/api/chat/user_list.htm":
			return map("userList", new ArrayList<>());
		case "/api/chat/history.htm":
			return map("countRecord", "0", "list", new ArrayList<>());
		case "/api/login/dologin.htm": case "/api/register/activeuser.htm": case "/api/shortcut/load_home.htm":
		case "/api/user/account_info.htm": case "/api/shop/getinfo.htm": case "/api/product/get_product.htm":
			return new LinkedHashMap<>();
		case "/api/product/receive.htm":
			return new ArrayList<>();
		case "/api/pay_pwd/is_pay_pwd.htm":
			return false;
		case "/api/pay/yepay.htm":
			return 0;
		default:
			return "";
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static Map<String, Object> env(boolean ok, String message, String stateCode, Object data) {
		return map("ok", ok, "message", message, "stateCode", stateCode, "data", data);
	}

	Object handle(Server.Req r) {
		String path = r.path;
		Map<String, String> p = r.p;
		Object fd = failData(path);
		if (!Server.signOk(r.list))
			return env(false, "签名错误", "500", fd);
		Account a = null;
		Session ses = null;
		boolean simInfo = path.equals("/api/pay/confirm_pay.htm") && p.containsKey("mobileCountryCode");
		if (!OPEN.contains(path) && !simInfo) {
			ses = p.get(MSID) == null ? null : m.sessions.get(p.get(MSID));
			a = ses == null ? null : account(ses.userId);
			if (a == null)
				return env(false, "登陆已过期,请重新登陆", "300", fd);
			ses.lastSeen = System.currentTimeMillis();
		}
		msg = "操作成功";
		try {
			Object data = call(path, p, a, ses, r);
			return path.equals("/api/savelog.htm") ? "success" : env(true, msg, "200", data);
		} catch (Fail f) {
			return env(false, f.getMessage(), "500", f.data != null ? f.data : fd);
		}
	}

	Object call(String path, Map<String, String> p, Account a, Session ses, Server.Req r) {
		long now = System.currentTimeMillis();
		switch (path) {
		case "/api/login/dologin.htm": { // E1
			Account x = byPhone(p.get("loginVO.account"));
			if (x == null && m.tokens.values().stream().anyMatch(
					t -> "REGISTER".equals(t.kind) && t.mobile.equals(p.get("loginVO.account"))))
				throw new Fail("账号未激活", null);
			need(x != null && x.password.equals(p.get("loginVO.password")), "用户名或密码错误");
			msg = "登录成功";
			return map("sessionKey", newSession(x), "isSetShop", x.isSetShop, "headPortraitUrl", x.headPortraitUrl,
					"userId", x.userId, "nickname", x.nickname, "userMixId", x.userMixId, "hasPayPwd",
					x.payPwd == null ? "0" : "1", "isDistribution", x.isDistribution);
		}
		case "/api/login/checkIsMember.htm": // E2
			need(a.warehouseMember, "尚未加入蚂蚁仓库");
			return "";
		case "/api/login/checkIsMayi.htm": // E3
			need("1".equals(a.isSetShop), "尚未开店");
			return "";
		case "/api/login/getMinVerForAndroid.htm": // E4
			return m.minVersion;
		case "/api/register/regmobilephone.htm": { // E5
			String mob = p.get("registerVO.mobilephone"), pw = p.get("registerVO.password");
			need(mob != null && mob.matches("\\d{11}"), "请输入正确的手机号");
			need(pw != null && pw.length() >= 6, "密码不能少于6位");
			need(byPhone(mob) == null, "该手机号已注册");
			m.tokens.values().removeIf(t -> "REGISTER".equals(t.kind) && mob.equals(t.mobile));
			msg = "注册成功,请验证手机";
			sendSms(mob, "REGISTER");
			return newToken("REGISTER", mob, pw).key;
		}
		case "/api/register/sendmbcode.htm": { // E6
			Token t = token(p.get(MSID), "REGISTER");
			need(t != null, "请先注册");
			need(t.mobile.equals(p.get("registerVO.mobilephone")), "手机号与注册的不一致");
			sendSms(t.mobile, "REGISTER");
			msg = "验证码已发送";
			return "";
		}
		case "/api/register/activeuser.htm": { // E7
			Token t = token(p.get(MSID), "REGISTER");
			need(t != null, "注册已失效,请重新注册");
			need(t.mobile.equals(p.get("registerVO.mobilephone")), "手机号与注册的不一致");
			need(byPhone(t.mobile) == null, "该手机号已注册");
			need(useSms(t.mobile, p.get("registerVO.mpverifycode"), "REGISTER"), "验证码错误");
			Account x = newAccount(t.mobile, t.password);
			m.tokens.remove(t.key);
			msg = "激活成功";
			return map("sessionKey", newSession(x), "headPortraitUrl", x.headPortraitUrl, "userId", x.userId,
					"nickname", x.nickname, "userMixId", x.userMixId);
		}
		case "/api/pay/confirm_pay.htm": { // E8 (SIM info) and E24
			if (a == null) {
				Sim s = new Sim();
				s.mcc = p.get("mobileCountryCode");
				s.mnc = p.get("mobileNetworkCode");
				s.addr = r.addr;
				s.time = now;
				m.sims.add(s);
				return "";
			}
			Order o = order(p.get("orderSn"));
			need(o != null && o.seller.equals(a.userId), "订单不存在");
			need("TOPAY".equals(o.state), "订单状态已更改");
			o.state = "PAID";
			msg = "收款成功";
			return "";
		}
		case "/api/pwd/sendmbcode.htm": { // E9
			String mob = p.get("mobilephone");
			need(byPhone(mob) != null, "该手机号未注册");
			Token t = token(p.get(MSID), "FINDPWD");
			if (t == null || !t.mobile.equals(mob))
				t = newToken("FINDPWD", mob, null);
			sendSms(mob, "FINDPWD");
			msg = "短信发送成功";
			return t.key;
		}
		case "/api/pwd/mpnext.htm": { // E10
			Token t = token(p.get(MSID), "FINDPWD");
			need(t != null, "请先获取验证码");
			need(t.mobile.equals(p.get("findPwdVO.mobilephone")), "手机号不一致");
			need(useSms(t.mobile, p.get("findPwdVO.mpverifycode"), "FINDPWD"), "验证码错误");
			t.verified = true;
			return "";
		}
		case "/api/pwd/resetpwd.htm": { // E11
			Token t = token(p.get(MSID), "FINDPWD");
			need(t != null && t.verified, "请先验证手机");
			String pw = p.get("findPwdVO.password");
			need(pw != null && pw.length() >= 6, "密码不能少于6位");
			need(pw.equals(p.get("findPwdVO.repassword")), "两次密码不一致");
			byPhone(t.mobile).password = pw;
			m.tokens.remove(t.key);
			msg = "成功重置密码";
			return "";
		}
		case "/api/pay_pwd/sendmbcode.htm": { // E12
			String type = p.get("type");
			sendSms(a.mobilephone, type == null || type.isEmpty() ? "ADDPAYPWD_MOBILEPHONE" : type);
			msg = "验证码已发送";
			return "";
		}
		case "/api/pay_pwd/validated.htm": // E13: the type is not tied to add/forget (API.md §1.3)
			need(useSms(a.mobilephone, p.get("verifyCode"), "ADDPAYPWD_MOBILEPHONE", "FORGETPAYPWD_MOBILEPHONE",
					p.get("type")), "验证码错误");
			ses.payVerifiedUntil = now + CODE_LIFE;
			return "";
		case "/api/pay_pwd/add_pay_pwd.htm": case "/api/pay_pwd/forget_pay_pwd.htm": { // E14, E15
			need(ses.payVerifiedUntil > now, "请先验证手机");
			String pw = p.get("payPwd");
			need(pw != null && pw.matches("\\d{6}"), "支付密码须为6位数字");
			a.payPwd = pw;
			ses.payVerifiedUntil = 0;
			msg = "设置成功";
			return "";
		}
		case "/api/pay_pwd/validate_old_paypwd.htm": // E16
			need(a.payPwd != null && a.payPwd.equals(p.get("oldPayPwd")), "支付密码不正确");
			return "";
		case "/api/pay_pwd/modify_pay_pwd.htm": { // E17
			need(a.payPwd != null && a.payPwd.equals(p.get("oldPayPwd")), "原支付密码不正确");
			String pw = p.get("newPayPwd");
			need(pw != null && pw.matches("\\d{6}"), "支付密码须为6位数字");
			need(pw.equals(p.get("newConfirmPayPwd")), "两次密码不一致");
			a.payPwd = pw;
			msg = "修改成功";
			return "";
		}
		case "/api/pay_pwd/is_pay_pwd.htm": // E18
			return a.payPwd != null;
		case "/api/pay/yepay.htm": { // E19: data codes 1-4 on failure
			Order o = order(p.get("fkSn"));
			if (a.payPwd == null)
				throw new Fail("未设置支付密码", 1);
			if (!a.payPwd.equals(p.get("payPwd")))
				throw new Fail("支付密码不正确", 2);
			if (o == null || !"TOPAY".equals(o.state))
				throw new Fail("订单状态已更改", 3);
			if (a.balance < o.amount)
				throw new Fail("余额不足", 4);
			a.balance -= o.amount;
			o.state = "PAID";
			msg = "支付成功";
			return 0;
		}
		case "/api/shortcut/load_home.htm": { // E20
			int goods = 0, sold = 0;
			boolean unShip = false, problem = false;
			for (Product x : m.products)
				if (x.owner.equals(a.userId) && x.onShelf)
					goods++;
			for (Order o : m.orders)
				if (o.seller.equals(a.userId)) {
					sold += Set.of("PAID", "SHIPPED", "COMPLETED").contains(o.state) ? 1 : 0;
					unShip |= "PAID".equals(o.state);
					problem |= "PROBLEM".equals(o.state);
				}
			boolean unread = m.messages.stream().anyMatch(x -> a.userMixId.equals(x.receiveUserKey) && !x.read);
			boolean receive = m.receipts.stream().anyMatch(x -> x.owner.equals(a.userId) && "open".equals(x.status));
			return map("goodsNum", "" + goods, "orderNum", "" + sold, "unShippment", unShip, "questionOrder", problem,
					"unAnswered", unread, "receive", receive);
		}
		case "/api/user/account_info.htm": // E21
			return map("identityCard", a.identityCard, "realname", a.realname);
		case "/api/user/modify_user.htm": // E22
			if (p.get("user.headPortraitUrl") != null)
				a.headPortraitUrl = p.get("user.headPortraitUrl");
			if (p.get("user.nickname") != null)
				a.nickname = p.get("user.nickname");
			msg = "修改成功";
			return "";
		case "/api/shop/getinfo.htm": { // E25
			Shop s = a.shop;
			return map("sellerId", a.userId, "shopId", s.shopId, "isDelete", s.isDelete, "shopType", s.shopType,
					"shopName", s.shopName, "logoUrl", s.logoUrl, "isSecured", s.isSecured, "isSevenDay",
					s.isSevenDay, "isMayiWarehouse", s.isMayiWarehouse, "shopStrokesUrl", s.shopStrokesUrl,
					"afterSaleContent", s.afterSaleContent, "description", s.description);
		}
		case "/api/shop/modify.htm": // E26
			if (p.get("shop.shopName") != null)
				a.shop.shopName = p.get("shop.shopName");
			if (p.get("shop.description") != null)
				a.shop.description = p.get("shop.description");
			if (!a.shop.shopName.isEmpty())
				a.isSetShop = "1";
			msg = "修改成功";
			return "";
		case "/api/shop/upload_logo.htm": // E27
			a.shop.logoUrl = upload(r, a, "logo").url;
			msg = "上传成功";
			return a.shop.logoUrl;
		case "/api/shop/upload_strokes.htm": // E28
			a.shop.shopStrokesUrl = upload(r, a, "strokes").url;
			msg = "上传成功";
			return a.shop.shopStrokesUrl;
		case "/api/shop/upload_head_portrait.htm": { // E29
			String url = upload(r, a, "portrait").url;
			msg = "上传成功";
			return map("head_portrait_url", url, "url", url);
		}
		case "/api/upload_img.htm": { // E30
			Upload u = upload(r, a, "picture");
			msg = "上传成功";
			return map("remoteFileUrl", u.url, "imgWidth", "" + u.width, "imgHeight", "" + u.height);
		}
		case "/api/product/add_goods.htm": { // E31
			JsonObject j = json(p.get("productJson"));
			Product x = new Product();
			x.productId = id();
			x.owner = a.userId;
			x.created = now;
			editProduct(x, j);
			need(!x.productName.isEmpty(), "请输入商品名称");
			m.products.add(x);
			msg = "提交成功";
			return x.productId;
		}
		case "/api/product/modify_goods.htm": { // E32
			JsonObject j = json(p.get("productJson"));
			Product x = product(a, str(j, "productId"));
			editProduct(x, j);
			msg = "提交成功";
			return "";
		}
		case "/api/product/get_product.htm": { // E33
			Product x = product(a, p.get("productId"));
			List<Object> skus = new ArrayList<>(), attrs = new ArrayList<>(), pics = new ArrayList<>();
			for (Sku s : x.skus)
				skus.add(map("color", s.color, "qty", "" + s.qty, "referencePrice", s.referencePrice, "size", s.size,
						"productGoodsId", s.productGoodsId));
			for (Attr t : x.attributes)
				attrs.add(map("attrName", t.attrName, "valueName", t.valueName));
			for (Picture c : x.pictures)
				pics.add(map("isDetail", c.isDetail, "pictureUrl", c.pictureUrl, "pictureId", c.pictureId, "width",
						c.width, "height", c.height));
			return map("productId", x.productId, "productName", x.productName, "isDistribution", x.isDistribution,
					"productGoodsVos", skus, "productAttributeValues", attrs, "productPictures", pics);
		}
		case "/api/product/receive.htm": { // E34
			List<Object> list = new ArrayList<>();
			for (Receipt x : m.receipts)
				if (x.owner.equals(a.userId) && "open".equals(x.status))
					list.add(map("no", x.no, "type", x.type));
			return list;
		}
		case "/api/product/accept_complete.htm": // E35 (a) save a receipt from json, (b) complete or delete one
			if (p.containsKey("json")) {
				JsonElement j = parse(p.get("json"));
				String no = j != null && j.isJsonObject() ? str(j.getAsJsonObject(), "acceptNo") : "";
				Receipt x = receipt(a, no, "0", false);
				if (x == null) {
					x = new Receipt();
					x.no = "RK" + id();
					x.type = "0";
					x.owner = a.userId;
					x.created = now;
					m.receipts.add(x);
				}
				x.json = p.get("json");
				x.items.clear();
				items(j, x.items);
				return x.no;
			}
			finish(receipt(a, p.get("acceptNo"), "0", true), p.get("delete"));
			return "";
		case "/api/product/transfer_complete.htm": // E36
			finish(receipt(a, p.get("tn"), "1", true), p.get("delete"));
			return "";
		case "/api/distribution/create_distribu.htm": { // E37
			String d = p.get("distribu");
			need(d != null && !d.isEmpty(), "分销信息不能为空");
			Agreement g = new Agreement();
			g.protocolId = id();
			g.owner = a.userId;
			g.distribu = d;
			g.created = now;
			m.agreements.add(g);
			msg = "提交成功";
			return g.protocolId;
		}
		case "/api/distribution/update_invite_person.htm": { // E38
			Agreement g = m.agreements.stream().filter(x -> x.protocolId.equals(p.get("protocolId"))
					&& x.owner.equals(a.userId)).findFirst().orElse(null);
			need(g != null, "分销协议不存在");
			String who = p.get("invitePerson");
			need(who != null && !who.isEmpty(), "请选择邀请的人");
			g.invitees.add(who);
			return "";
		}
		case "/api/chat/user_list.htm": // E39
			return map("userList", contacts(a.userMixId));
		case "/api/chat/history.htm": { // E40: pages of 20, page 1 = newest, each page in time order
			String other = p.get("receiveUserKey");
			List<Object> conv = new ArrayList<>();
			for (Message x : m.messages)
				if ((a.userMixId.equals(x.sendUserKey) && x.receiveUserKey.equals(other))
						|| (a.userMixId.equals(x.receiveUserKey) && x.sendUserKey.equals(other)))
					conv.add(map("sendUserKey", x.sendUserKey, "receiveUserKey", x.receiveUserKey, "type", x.type,
							"sendDateTime", x.sendDateTime, "data", x.data));
			int size = num(p.get("onePageCount"), 20), page = Math.max(1, num(p.get("currentPage"), 1));
			int to = Math.max(0, conv.size() - (page - 1) * size), from = Math.max(0, to - size);
			return map("countRecord", "" + conv.size(), "list", conv.subList(from, to));
		}
		case "/api/chat/unread.htm": // E41
			return "" + m.messages.stream().filter(x -> a.userMixId.equals(x.receiveUserKey) && !x.read).count();
		case "/api/savelog.htm": { // E42: the log text was URL-encoded once by the app
			LogEntry l = new LogEntry();
			l.type = p.get("type");
			try {
				l.text = URLDecoder.decode(p.get("log"), StandardCharsets.UTF_8);
			} catch (RuntimeException e) {
				l.text = p.get("log");
			}
			l.addr = r.addr;
			l.time = now;
			m.logs.add(l);
			return "";
		}
		default:
			throw new Fail("接口不存在", null);
		}
	}

	// ---- helpers ----

	String id() {
		return "" + m.nextId++;
	}

	static String key() {
		return Long.toHexString(RND.nextLong() | Long.MIN_VALUE) + Long.toHexString(RND.nextLong() | Long.MIN_VALUE);
	}

	Account account(String userId) {
		return m.accounts.stream().filter(x -> x.userId.equals(userId)).findFirst().orElse(null);
	}

	Account byPhone(String phone) {
		return m.accounts.stream().filter(x -> x.mobilephone.equals(phone)).findFirst().orElse(null);
	}

	Account newAccount(String phone, String password) {
		Account x = new Account();
		x.userId = id();
		x.userMixId = key();
		x.mobilephone = phone;
		x.password = password;
		x.nickname = phone;
		x.shop.shopId = id();
		m.accounts.add(x);
		return x;
	}

	String newSession(Account x) {
		Session s = new Session();
		s.userId = x.userId;
		s.created = s.lastSeen = System.currentTimeMillis();
		String k = key();
		m.sessions.put(k, s);
		return k;
	}

	Token newToken(String kind, String mobile, String password) {
		Token t = new Token();
		t.key = key();
		t.kind = kind;
		t.mobile = mobile;
		t.password = password;
		t.created = System.currentTimeMillis();
		m.tokens.put(t.key, t);
		return t;
	}

	Token token(String k, String kind) {
		Token t = k == null ? null : m.tokens.get(k);
		return t != null && t.kind.equals(kind) ? t : null;
	}

	/** Makes a code and writes it to the outbox instead of texting it. */
	void sendSms(String phone, String purpose) {
		Sms s = new Sms();
		s.phone = phone;
		s.purpose = purpose;
		s.code = String.format("%06d", RND.nextInt(1000000));
		s.time = System.currentTimeMillis();
		m.sms.add(s);
		Server.appendOutbox(phone + " " + purpose + " " + s.code);
	}

	/** Consumes an unused, unexpired code for the phone with one of the purposes. */
	boolean useSms(String phone, String code, String... purposes) {
		long now = System.currentTimeMillis();
		for (Sms s : m.sms)
			if (!s.used && s.phone.equals(phone) && s.code.equals(code) && now - s.time < CODE_LIFE
					&& List.of(purposes).contains(s.purpose)) {
				s.used = true;
				return true;
			}
		return false;
	}

	Order order(String sn) {
		return sn == null ? null
				: m.orders.stream().filter(o -> sn.equals(o.orderSn) || sn.equals(o.fkSn)).findFirst().orElse(null);
	}

	Product product(Account a, String id) {
		Product x = m.products.stream().filter(y -> y.productId.equals(id) && y.owner.equals(a.userId)).findFirst()
				.orElse(null);
		need(x != null, "商品不存在");
		return x;
	}

	Upload upload(Server.Req r, Account a, String kind) {
		need(r.file != null, "没有上传文件");
		try {
			return Server.store(r.file, r.fileName, a.userId, kind);
		} catch (Exception e) {
			throw new Fail("上传失败", null);
		}
	}

	Receipt receipt(Account a, String no, String type, boolean must) {
		Receipt x = m.receipts.stream().filter(y -> y.no.equals(no) && y.type.equals(type)
				&& y.owner.equals(a.userId) && "open".equals(y.status)).findFirst().orElse(null);
		need(x != null || !must, type.equals("0") ? "收货单不存在或已完成" : "调拨单不存在或已完成");
		return x;
	}

	/** Completes a receipt/transfer (stock goes up) or, with a non-empty delete, drops it. */
	void finish(Receipt x, String delete) {
		if (delete != null && !delete.isEmpty()) {
			x.status = "deleted";
			return;
		}
		for (Item i : x.items)
			for (Product p : m.products)
				for (Sku s : p.skus)
					if (s.productGoodsId.equals(i.productGoodsId) && p.owner.equals(x.owner)) {
						s.qty += i.qty;
						Movement mv = new Movement();
						mv.productGoodsId = s.productGoodsId;
						mv.qty = i.qty;
						mv.reason = (x.type.equals("0") ? "receipt " : "transfer ") + x.no;
						mv.time = System.currentTimeMillis();
						m.movements.add(mv);
					}
		x.status = "completed";
	}

	/** Collects {productGoodsId, qty|num} objects anywhere in a receipt's json. */
	static void items(JsonElement j, List<Item> out) {
		if (j == null)
			return;
		if (j.isJsonArray())
			for (JsonElement e : j.getAsJsonArray())
				items(e, out);
		else if (j.isJsonObject()) {
			JsonObject o = j.getAsJsonObject();
			if (o.has("productGoodsId")) {
				Item i = new Item();
				i.productGoodsId = str(o, "productGoodsId");
				i.qty = num(o.has("qty") ? str(o, "qty") : str(o, "num"), 0);
				out.add(i);
			} else
				for (String k : o.keySet())
					items(o.get(k), out);
		}
	}

	/** Applies a CommodityBean json (E31 add, E32 modify). */
	void editProduct(Product x, JsonObject j) {
		if (j.has("productName"))
			x.productName = str(j, "productName");
		if (j.has("isDistribution"))
			x.isDistribution = num(str(j, "isDistribution"), 0);
		if (j.has("productAttributeValues")) {
			x.attributes.clear();
			for (JsonElement e : arr(j, "productAttributeValues")) {
				Attr t = new Attr();
				t.attrName = str(e.getAsJsonObject(), "attrName");
				t.valueName = str(e.getAsJsonObject(), "valueName");
				x.attributes.add(t);
			}
		}
		for (JsonElement e : arr(j, "productGoodsVos")) {
			JsonObject o = e.getAsJsonObject();
			String gid = str(o, "productGoodsId");
			Sku s = x.skus.stream().filter(y -> y.productGoodsId.equals(gid)).findFirst().orElse(null);
			if ("isDelete".equals(str(o, "flag"))) {
				x.skus.remove(s);
				continue;
			}
			if (s == null) {
				s = new Sku();
				s.productGoodsId = id();
				x.skus.add(s);
			}
			if (o.has("color"))
				s.color = str(o, "color");
			if (o.has("size"))
				s.size = str(o, "size");
			if (o.has("referencePrice"))
				s.referencePrice = str(o, "referencePrice");
			if (o.has("qty"))
				s.qty = num(str(o, "qty"), s.qty);
		}
		for (JsonElement e : arr(j, "deleteImg")) {
			String pid = e.isJsonObject() ? str(e.getAsJsonObject(), e.getAsJsonObject().has("picId") ? "picId"
					: "pictureId") : e.getAsString();
			x.pictures.removeIf(c -> c.pictureId.equals(pid));
		}
		JsonObject pp = j.has("productPictures") && j.get("productPictures").isJsonObject()
				? j.getAsJsonObject("productPictures") : new JsonObject();
		addPictures(x, arr(pp, "pictures"), "0");
		addPictures(x, arr(pp, "detailImgs"), "1");
		addPictures(x, arr(j, "piclist"), null);
	}

	void addPictures(Product x, JsonArray list, String isDetail) {
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject();
			String picId = str(o, "picId"), url = str(o, "pictureUrl");
			if (url.isEmpty() || x.pictures.stream().anyMatch(c -> c.pictureId.equals(picId)))
				continue;
			Picture c = new Picture();
			c.pictureId = id();
			c.pictureUrl = url;
			c.isDetail = isDetail != null ? isDetail : str(o, "isDetail").equals("1") ? "1" : "0";
			c.width = str(o, "width");
			c.height = str(o, "height");
			x.pictures.add(c);
		}
	}

	/** Chat contacts of userMixId: one row per other party, newest first. */
	List<Object> contacts(String me) {
		Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
		for (Message x : m.messages) {
			String other = me.equals(x.sendUserKey) ? x.receiveUserKey : me.equals(x.receiveUserKey) ? x.sendUserKey : null;
			if (other == null)
				continue;
			Map<String, Object> row = rows.remove(other);
			if (row == null) {
				String[] who = who(other);
				row = map("slaveUserKey", other, "nickname", who[0], "headPortraitUrl", who[1], "unreadQty", "0");
			}
			row.put("lastMessage", x.data == null ? "" : x.data);
			row.put("lastMessageDatetime", "" + x.time);
			if (me.equals(x.receiveUserKey) && !x.read)
				row.put("unreadQty", "" + (Integer.parseInt((String) row.get("unreadQty")) + 1));
			rows.put(other, row);
		}
		List<Object> out = new ArrayList<>(rows.values());
		java.util.Collections.reverse(out);
		return out;
	}

	/** Nickname and avatar of a userMixId (buyer or seller). */
	String[] who(String mixId) {
		for (Buyer b : m.buyers)
			if (b.userMixId.equals(mixId))
				return new String[] { b.nickname, b.headPortraitUrl };
		for (Account x : m.accounts)
			if (x.userMixId.equals(mixId))
				return new String[] { x.nickname, x.headPortraitUrl };
		return new String[] { "", "" };
	}

	static JsonElement parse(String s) {
		try {
			return s == null ? null : JsonParser.parseString(s);
		} catch (RuntimeException e) {
			return null;
		}
	}

	static JsonObject json(String s) {
		JsonElement j = parse(s);
		need(j != null && j.isJsonObject(), "商品数据格式错误");
		return j.getAsJsonObject();
	}

	static JsonArray arr(JsonObject o, String k) {
		return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
	}

	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
	}

	static int num(String s, int dflt) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}
}
