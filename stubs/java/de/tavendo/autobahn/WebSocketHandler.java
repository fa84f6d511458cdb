// Stand-in for AutobahnAndroid (de.tavendo.autobahn, not served by a registry): the connection's
// callbacks, called on the main thread; override those needed.
package de.tavendo.autobahn;

public class WebSocketHandler {

	public void onOpen() {
	}

	public void onClose(int code, String reason) {
	}

	public void onTextMessage(String payload) {
	}

	public void onRawTextMessage(byte[] payload) {
	}

	public void onBinaryMessage(byte[] payload) {
	}
}
