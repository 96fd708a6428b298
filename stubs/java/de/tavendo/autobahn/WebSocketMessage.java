/* Stand-in for the Autobahn Android WebSocket client: the message type Service/Newservice names. */
package de.tavendo.autobahn;

public class WebSocketMessage {

	/**
	 * Empty, without the message subclasses Autobahn's type has; nothing shown here creates one.
	 */
	public static class Message {
	}
}
