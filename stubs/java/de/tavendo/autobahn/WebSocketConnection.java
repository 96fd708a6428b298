/*
 * Stand-in for the Autobahn Android WebSocket client, which no served registry holds.
 * A small working client that hands on to Java-WebSocket; like Autobahn it delivers the
 * handler's callbacks on the main thread.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection {

	private final Handler main = new Handler(Looper.getMainLooper());
	private WebSocketClient client;

	public void connect(String url, final WebSocket.ConnectionHandler handler) throws WebSocketException {
		try {
			client = new WebSocketClient(new URI(url)) {
				@Override
				public void onOpen(ServerHandshake handshake) {
					main.post(handler::onOpen);
				}

				@Override
				public void onMessage(String message) {
					main.post(() -> handler.onTextMessage(message));
				}

				@Override
				public void onMessage(ByteBuffer bytes) {
					byte[] payload = new byte[bytes.remaining()];
					bytes.get(payload);
					main.post(() -> handler.onBinaryMessage(payload));
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					// Passes on Java-WebSocket's close codes (such as 1000, or -1 when it never
					// connected), not Autobahn's own close constants.
					main.post(() -> handler.onClose(code, reason));
				}

				// Errors are dropped; a failed connect reaches the handler only as onClose.
				@Override
				public void onError(Exception ex) {
				}
			};
			client.connect();
		} catch (Exception e) {
			throw new WebSocketException(e.getMessage(), e);
		}
	}

	public boolean isConnected() {
		return client != null && client.isOpen();
	}

	public boolean reconnect() {
		try {
			return client != null && client.reconnectBlocking();
		} catch (InterruptedException e) {
			return false;
		}
	}

	public void disconnect() {
		if (client != null) {
			client.close();
		}
	}

	public void sendTextMessage(String payload) {
		client.send(payload);
	}
}
