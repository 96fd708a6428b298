// Backend replacement for the app's server, used by the tests and the start command (stubs/server).
// It is not the real server: a small stand-in that keeps its state in memory and in state.json.
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Model.*;

/**
 * Admin requests for tests and developers: /admin/..., GET or POST with form params, JSON
 * replies {"ok":true,...} or {"ok":false,"message":...}, no sign.
 */
class Admin {
	final Model m;

	Admin(Model m) {
		this.m = m;
	}

	Object handle(Server.Req r) {
		Map<String, String> p = r.p;
		Api api = Server.api;
		try {
			switch (r.path) {
			case "/admin/seller": { // phone, password, [nickname, isSetShop, shopName, warehouse, balance, isDistribution]
				String phone = p.get("phone"), pw = p.get("password");
				Api.need(phone != null && phone.matches("\\d{11}"), "phone: 11 digits");
				Api.need(pw != null && pw.length() >= 6, "password: at least 6 characters");
				Api.need(api.byPhone(phone) == null, "phone already registered");
				Account a = api.newAccount(phone, pw);
				if (p.get("nickname") != null)
					a.nickname = p.get("nickname");
				a.isSetShop = "1".equals(p.get("isSetShop")) ? "1" : "0";
				a.shop.shopName = p.getOrDefault("shopName", a.isSetShop.equals("1") ? "Shop " + phone : "");
				a.warehouseMember = "1".equals(p.get("warehouse"));
				a.shop.isMayiWarehouse = a.warehouseMember ? "1" : "0";
				a.balance = Double.parseDouble(p.getOrDefault("balance", "0"));
				a.isDistribution = "1".equals(p.get("isDistribution")) ? 1 : 0;
				return Api.map("ok", true, "userId", a.userId, "userMixId", a.userMixId, "shopId", a.shop.shopId);
			}
			case "/admin/buyer": { // [nickname, headPortraitUrl]
				Buyer b = new Buyer();
				b.userId = api.id();
				b.userMixId = Api.key();
				b.nickname = p.getOrDefault("nickname", "buyer" + b.userId);
				b.headPortraitUrl = p.getOrDefault("headPortraitUrl", "");
				m.buyers.add(b);
				return Api.map("ok", true, "userId", b.userId, "userMixId", b.userMixId);
			}
			case "/admin/minversion": // version
				Api.need(p.get("version") != null && p.get("version").matches("\\d+(\\.\\d+)*"), "version: numbers like 1.0 or 1.2.3");
				m.minVersion = p.get("version");
				return Api.map("ok", true, "minVersion", m.minVersion);
			case "/admin/chat": { // from (buyer userMixId), to (seller), text
				Api.need(p.get("from") != null && p.get("text") != null, "from and text needed");
				int n = Server.chat.deliver(p.get("from"), seller(p.get("to")).userMixId, p.get("text"), null);
				return Api.map("ok", true, "delivered", n);
			}
			case "/admin/order": { // seller, amount, [state, orderSn, buyer, description]
				Order o = new Order();
				o.seller = seller(p.get("seller")).userId;
				o.orderSn = o.fkSn = p.getOrDefault("orderSn", "D" + api.id());
				Api.need(api.order(o.orderSn) == null, "orderSn exists");
				o.amount = Double.parseDouble(p.getOrDefault("amount", "0"));
				o.state = p.getOrDefault("state", "TOPAY");
				Api.need(List.of("TOPAY", "PAID", "SHIPPED", "COMPLETED", "PROBLEM").contains(o.state),
						"state: TOPAY, PAID, SHIPPED, COMPLETED or PROBLEM");
				o.buyerMixId = p.getOrDefault("buyer", "");
				o.description = p.getOrDefault("description", "");
				o.created = System.currentTimeMillis();
				m.orders.add(o);
				return Api.map("ok", true, "orderSn", o.orderSn);
			}
			case "/admin/receipt": { // seller, type (0 receipt, 1 transfer), items productGoodsId:qty,...
				Receipt x = new Receipt();
				x.owner = seller(p.get("seller")).userId;
				x.type = "1".equals(p.get("type")) ? "1" : "0";
				x.no = (x.type.equals("0") ? "RK" : "DB") + api.id();
				x.created = System.currentTimeMillis();
				for (String it : p.getOrDefault("items", "").split(",")) {
					if (it.isBlank())
						continue;
					Item i = new Item();
					i.productGoodsId = it.split(":")[0].trim();
					i.qty = Api.num(it.contains(":") ? it.split(":")[1] : "1", 1);
					x.items.add(i);
				}
				m.receipts.add(x);
				return Api.map("ok", true, "no", x.no);
			}
			case "/admin/state": { // [seller]: that account's data, else the whole state
				if (p.get("seller") == null)
					return m;
				Account a = seller(p.get("seller"));
				List<Session> sessions = new ArrayList<>();
				m.sessions.values().forEach(s -> { if (s.userId.equals(a.userId)) sessions.add(s); });
				return Api.map("ok", true, "account", a, "sessions", sessions,
						"products", m.products.stream().filter(x -> x.owner.equals(a.userId)).toArray(),
						"orders", m.orders.stream().filter(x -> x.seller.equals(a.userId)).toArray(),
						"receipts", m.receipts.stream().filter(x -> x.owner.equals(a.userId)).toArray(),
						"movements", m.movements, "agreements",
						m.agreements.stream().filter(x -> x.owner.equals(a.userId)).toArray(),
						"messages", m.messages.stream().filter(x -> x.sendUserKey.equals(a.userMixId)
								|| x.receiveUserKey.equals(a.userMixId)).toArray(),
						"uploads", m.uploads.stream().filter(x -> a.userId.equals(x.owner)).toArray(),
						"logs", m.logs, "sims", m.sims, "minVersion", m.minVersion);
			}
			case "/admin/outbox": { // [phone]: lines "phone purpose code"; code = the newest one
				java.nio.file.Path f = Server.dir.resolve("outbox.txt");
				List<String> lines = new ArrayList<>();
				for (String l : Files.exists(f) ? Files.readAllLines(f, StandardCharsets.UTF_8) : List.<String>of())
					if (p.get("phone") == null || l.startsWith(p.get("phone") + " "))
						lines.add(l);
				String code = lines.isEmpty() ? "" : lines.get(lines.size() - 1).replaceAll(".* ", "");
				return Api.map("ok", true, "lines", lines, "code", code);
			}
			default:
				return Api.map("ok", false, "message", "unknown admin request");
			}
		} catch (Exception e) {
			return Api.map("ok", false, "message", String.valueOf(e.getMessage()));
		}
	}

	/** An account by phone, userId or userMixId. */
	Account seller(String k) {
		for (Account a : m.accounts)
			if (a.mobilephone.equals(k) || a.userId.equals(k) || a.userMixId.equals(k))
				return a;
		throw new Api.Fail("no such seller: " + k, null);
	}
}
