/* Stand-in for the Autobahn Android WebSocket client: the exception connect throws. */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

	/**
	 * Autobahn also has a message-only constructor; this stub keeps only the one connect uses.
	 */
	public WebSocketException(String message, Throwable cause) {
		super(message, cause);
	}
}
