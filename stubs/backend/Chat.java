// Backend replacement for the app's server, used by the tests and the start command (stubs/server).
// It is not the real server: a small stand-in that keeps its state in memory and in state.json.
package backend;

import com.google.gson.JsonObject;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import backend.Model.*;

/** The chat WebSocket /websocket (API.md §3): CHAT frames are stored and sent on, READ marks read. */
class Chat extends WebSocketServer {
	final CountDownLatch started = new CountDownLatch(1);
	final Map<String, Set<WebSocket>> sockets = new HashMap<>();

	Chat(InetSocketAddress address) {
		super(address);
		setReuseAddr(true);
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		String rd = handshake.getResourceDescriptor();
		if (!rd.startsWith("/websocket")) {
			conn.close(1008, "no such path");
			return;
		}
		Server.Req q = new Server.Req();
		Server.parseForm(q, rd.contains("?") ? rd.substring(rd.indexOf('?') + 1) : "");
		synchronized (Server.LOCK) {
			Session s = q.p.get(Api.MSID) == null ? null : Server.model.sessions.get(q.p.get(Api.MSID));
			Account a = s == null ? null : Server.api.account(s.userId);
			String key = a != null ? a.userMixId : q.p.get("USER_MIX_ID");
			if (key != null && !key.isEmpty() && !key.equals("null"))
				bind(conn, key);
		}
	}

	void bind(WebSocket conn, String key) {
		conn.setAttachment(key);
		sockets.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(conn);
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		synchronized (Server.LOCK) {
			String key = conn.getAttachment();
			if (key != null && sockets.containsKey(key))
				sockets.get(key).remove(conn);
		}
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		JsonObject f = Api.parse(text) != null && Api.parse(text).isJsonObject() ? Api.parse(text).getAsJsonObject()
				: null;
		if (f == null)
			return;
		synchronized (Server.LOCK) {
			String from = Api.str(f, "sendUserKey"), to = Api.str(f, "receiveUserKey"), type = Api.str(f, "type");
			if (conn.getAttachment() == null && !from.isEmpty())
				bind(conn, from);
			if (from.isEmpty())
				from = conn.getAttachment() == null ? "" : conn.getAttachment();
			if (from.isEmpty() || to.isEmpty())
				return;
			if (type.equals("CHAT"))
				deliver(from, to, Api.str(f, "data"), Api.str(f, "sendDateTime"));
			else if (type.equals("READ"))
				for (Message x : Server.model.messages)
					if (x.sendUserKey.equals(to) && x.receiveUserKey.equals(from))
						x.read = true;
			Server.save();
		}
	}

	/** Stores a CHAT message and pushes it to the receiver's sockets. */
	int deliver(String from, String to, String data, String sendDateTime) {
		if (sendDateTime == null || sendDateTime.isEmpty())
			sendDateTime = new SimpleDateFormat("yyyy-M-d H:mm:ss").format(new Date());
		Message x = new Message();
		x.sendUserKey = from;
		x.receiveUserKey = to;
		x.type = "CHAT";
		x.data = data;
		x.sendDateTime = sendDateTime;
		x.time = System.currentTimeMillis();
		Server.model.messages.add(x);
		String frame = Server.COMPACT.toJson(Api.map("sendUserKey", from, "receiveUserKey", to, "type", "CHAT",
				"sendDateTime", sendDateTime, "data", data));
		int n = 0;
		for (WebSocket s : sockets.getOrDefault(to, Set.of()))
			if (s.isOpen()) {
				s.send(frame);
				n++;
			}
		return n;
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
		if (conn == null) // the server itself failed, e.g. the port is taken
			System.exit(1);
	}
}
