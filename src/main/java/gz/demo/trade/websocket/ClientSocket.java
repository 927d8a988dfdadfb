/*
 * WebSocket client that forwards each text message twice: first to the owning service's warn for a
 * possible notification, then as an "action.updateUI" broadcast with the raw text in "info". Open,
 * close and error events do nothing.
 */
package gz.demo.trade.websocket;

import android.content.Intent;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 聊天socket：收到的数据以广播action.updateUI发出
 */
public class ClientSocket extends WebSocketClient {
	private ClientSocketConnectService service;

	public ClientSocket(URI uri, ClientSocketConnectService service) {
		super(uri);
		this.service = service;
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
	}

	@Override
	public void onMessage(String info) {
		service.warn(info);
		Intent intent = new Intent("action.updateUI");
		intent.putExtra("info", info);
		service.sendBroadcast(intent);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
	}

	@Override
	public void onError(Exception e) {
	}
}
