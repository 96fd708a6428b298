/*
 * Stand-in for the Autobahn Android WebSocket client, which no served registry holds:
 * the callback type the app's service implements. WebSocketConnection delivers to it.
 */
package de.tavendo.autobahn;

public interface WebSocket {

	interface ConnectionHandler {
		void onOpen();

		void onClose(int code, String reason);

		void onTextMessage(String payload);

		/**
		 * Never called by this stub's WebSocketConnection.
		 */
		void onRawTextMessage(byte[] payload);

		void onBinaryMessage(byte[] payload);
	}
}
