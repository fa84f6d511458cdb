// Stand-in for AutobahnAndroid (de.tavendo.autobahn, not served by a registry): a websocket client
// connection handing on to Java-WebSocket's WebSocketClient, with the handler's callbacks delivered
// on the main thread as the original library does.
package de.tavendo.autobahn;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import android.os.Handler;
import android.os.Looper;

public class WebSocketConnection {

	private final Handler main = new Handler(Looper.getMainLooper());
	private WebSocketClient client;

	/** Opens a new connection; fails when one is open or opening, or the uri is bad. */
	public synchronized void connect(String wsUri, final WebSocketHandler handler) throws WebSocketException {
		if (client != null && !client.isClosed()) {
			throw new WebSocketException("already connected");
		}
		URI uri;
		try {
			uri = new URI(wsUri);
		} catch (Exception e) {
			throw new WebSocketException("invalid websockets uri: " + wsUri);
		}
		if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
			throw new WebSocketException("unsupported scheme for websockets uri");
		}
		client = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				main.post(new Runnable() {
					@Override
					public void run() {
						handler.onOpen();
					}
				});
			}

			@Override
			public void onMessage(final String message) {
				main.post(new Runnable() {
					@Override
					public void run() {
						handler.onTextMessage(message);
					}
				});
			}

			@Override
			public void onMessage(ByteBuffer bytes) {
				final byte[] payload = new byte[bytes.remaining()];
				bytes.get(payload);
				main.post(new Runnable() {
					@Override
					public void run() {
						handler.onBinaryMessage(payload);
					}
				});
			}

			@Override
			public void onClose(final int code, final String reason, boolean remote) {
				main.post(new Runnable() {
					@Override
					public void run() {
						handler.onClose(code, reason);
					}
				});
			}

			@Override
			public void onError(Exception ex) {
			}
		};
		client.connect();
	}

	public synchronized boolean isConnected() {
		return client != null && client.isOpen();
	}

	public synchronized void disconnect() {
		if (client != null) {
			client.close();
		}
	}

	public synchronized void sendTextMessage(String payload) {
		if (client != null && client.isOpen()) {
			client.send(payload);
		}
	}
}
