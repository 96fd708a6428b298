/* Stand-in for the Autobahn Android WebSocket client: the options type Service/Newservice names. */
package de.tavendo.autobahn;

/**
 * Holds no settings, unlike Autobahn's options class, and connect here takes no options argument.
 */
public class WebSocketOptions {
}
