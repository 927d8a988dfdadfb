/*
 * Keeps one chat socket for the process in a static field, built for the userId in the start
 * intent. A new connection is made only when none exists or the old one is closed or closing, so
 * repeated starts reuse an open socket. warn raises a notification for incoming messages, except
 * those from the user and except when "msgWarn" in "setting" is false.
 */
package gz.demo.trade.websocket;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import gz.demo.trade.R;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientSocketConnectService extends Service {
	/**
	 * Static so ChatActivity can send through it directly.
	 */
	public static ClientSocket clientSocket;
	private String userId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Replaced on every start, even when the existing socket, opened with an earlier uid, is
		// kept.
		userId = intent.getStringExtra("userId");
		// 断网后旧的socket已关闭，重新连接
		if (clientSocket == null || clientSocket.isClosed() || clientSocket.isClosing()) {
			clientSocket = new ClientSocket(URI.create("ws://api.example:8088/?uid=" + userId), this);
			clientSocket.connect();
		}
		// The service is not recreated by the system after its process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (clientSocket != null) {
			// The field stays non-null after closing; the next start sees the closed socket and
			// reconnects.
			clientSocket.close();
		}
		super.onDestroy();
	}

	/**
	 * 别人发来的消息，开启消息提醒时通知
	 */
	void warn(String info) {
		try {
			JSONObject json = new JSONObject(info);
			// Defaults to true, so notifications stay on until turned off.
			if (json.getString("fromUid").equals(userId)
					|| !getSharedPreferences("setting", MODE_PRIVATE).getBoolean("msgWarn", true)) {
				return;
			}
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification.Builder builder = new Notification.Builder(this);
			// From API 26 a notification needs a channel, so the builder is remade with one.
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel("msg", "消息提醒",
						NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(this, "msg");
			}
			// Fixed id 1, so each new message replaces the previous notification.
			manager.notify(1, builder.setSmallIcon(R.drawable.icon)
					.setContentTitle(json.getString("username"))
					.setContentText(json.getString("msg")).build());
		} catch (JSONException e) {
		}
	}
}
