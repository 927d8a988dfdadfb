// Stand-in for the app's chat backend (WebSocket on 127.0.0.1:8088), for tests and the start.
package backend;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class Chat extends WebSocketServer {
	private final CountDownLatch ready = new CountDownLatch(1);

	Chat() {
		super(new InetSocketAddress("127.0.0.1", 8088));
		setReuseAddr(true);
		setDaemon(true);
	}

	/** Starts the server and waits until it listens (or failed to bind). */
	void up() {
		start();
		try {
			ready.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void onStart() {
		ready.countDown();
	}

	@Override
	public void onOpen(WebSocket c, ClientHandshake h) {
		String d = h.getResourceDescriptor(), u = Backend.form(d.substring(d.indexOf('?') + 1)).get("uid");
		c.setAttachment(u == null ? "" : u);
		c.send(Backend.chatList(c.getAttachment()));
	}

	@Override
	public void onMessage(WebSocket c, String m) {
		String to = Backend.chat(m);
		if (to != null) for (WebSocket w : getConnections()) if (to.equals(w.getAttachment()) && w.isOpen()) w.send(m);
	}

	@Override
	public void onClose(WebSocket c, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket c, Exception e) {
		// c == null: the server could not start (e.g. port taken by another backend)
		if (c == null) ready.countDown();
	}
}
