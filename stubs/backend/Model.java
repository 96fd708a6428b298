// Backend replacement for the app's server, used by the tests and the start command (stubs/server).
// It is not the real server: a small stand-in that keeps its state in memory and in state.json.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The whole state of the server, saved to and loaded from state.json with Gson. */
class Model {
	long nextId = 1000;
	String minVersion = "1.0";
	List<Account> accounts = new ArrayList<>();
	List<Buyer> buyers = new ArrayList<>();
	Map<String, Session> sessions = new LinkedHashMap<>();
	Map<String, Token> tokens = new LinkedHashMap<>();
	List<Sms> sms = new ArrayList<>();
	List<Product> products = new ArrayList<>();
	List<Receipt> receipts = new ArrayList<>();
	List<Movement> movements = new ArrayList<>();
	List<Order> orders = new ArrayList<>();
	List<Agreement> agreements = new ArrayList<>();
	List<Message> messages = new ArrayList<>();
	List<Upload> uploads = new ArrayList<>();
	List<LogEntry> logs = new ArrayList<>();
	List<Sim> sims = new ArrayList<>();

	static class Account {
		String userId, userMixId, mobilephone, password, nickname = "", headPortraitUrl = "";
		String realname = "", identityCard = "", payPwd, isSetShop = "0";
		int isDistribution;
		boolean warehouseMember;
		double balance;
		Shop shop = new Shop();
	}

	static class Shop {
		String shopId, shopName = "", description = "", logoUrl = "", shopStrokesUrl = "", shopType = "0";
		String isDelete = "0", isSecured = "0", isSevenDay = "0", isMayiWarehouse = "0", afterSaleContent = "";
	}

	/** A chat partner of the sellers; the app never creates them (admin request /admin/buyer). */
	static class Buyer {
		String userId, userMixId, nickname = "", headPortraitUrl = "";
	}

	static class Session {
		String userId;
		long created, lastSeen, payVerifiedUntil;
	}

	/** Registration token (kind REGISTER) or password reset token (kind FINDPWD). */
	static class Token {
		String key, kind, mobile, password;
		boolean verified;
		long created;
	}

	static class Sms {
		String phone, purpose, code;
		long time;
		boolean used;
	}

	static class Product {
		String productId, owner, productName = "";
		int isDistribution;
		boolean onShelf = true;
		List<Attr> attributes = new ArrayList<>();
		List<Sku> skus = new ArrayList<>();
		List<Picture> pictures = new ArrayList<>();
		long created;
	}

	static class Attr {
		String attrName = "", valueName = "";
	}

	static class Sku {
		String productGoodsId, color = "", size = "", referencePrice = "";
		int qty;
	}

	static class Picture {
		String pictureId, pictureUrl = "", isDetail = "0", width = "", height = "";
	}

	/** Receipt (type "0", no = acceptNo) or cloud-warehouse transfer (type "1", no = tn). */
	static class Receipt {
		String no, type, owner, status = "open", json;
		List<Item> items = new ArrayList<>();
		long created;
	}

	static class Item {
		String productGoodsId;
		int qty;
	}

	/** Stock in/out record of one SKU. */
	static class Movement {
		String productGoodsId, reason;
		int qty;
		long time;
	}

	/** state: TOPAY, PAID, SHIPPED, COMPLETED or PROBLEM. */
	static class Order {
		String orderSn, fkSn, seller, buyerMixId = "", description = "", state = "TOPAY";
		double amount;
		long created;
	}

	static class Agreement {
		String protocolId, owner, distribu;
		List<String> invitees = new ArrayList<>();
		long created;
	}

	static class Message {
		String sendUserKey, receiveUserKey, type, data, sendDateTime;
		long time;
		boolean read;
	}

	static class Upload {
		String url, file, owner, kind;
		int width, height;
		long time;
	}

	static class LogEntry {
		String type, text, addr;
		long time;
	}

	static class Sim {
		String mcc, mnc, addr;
		long time;
	}
}
