// Stand-in for AutobahnAndroid (de.tavendo.autobahn, not served by a registry): the error thrown
// when a connection cannot be started.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

	public WebSocketException(String message) {
		super(message);
	}
}
