/*
 * Chat screen with one other user. The peer's uid, name, the user's own id and an optional avatar
 * URL come from intent extras. Incoming messages arrive as "action.updateUI" broadcasts carrying
 * raw JSON, and only those whose fromUid matches the peer are appended. Outgoing text goes as JSON
 * over the service's shared socket and is echoed locally. The avatar is downloaded on a worker
 * thread and handed to the handler.
 */
package gz.demo.trade.websocket;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import gz.demo.trade.R;
import gz.demo.trade.util.DownloadImage;

import org.json.JSONObject;

/**
 * 聊天窗口
 */
public class ChatActivity extends Activity {
	private static final int ICONSUCCESS = 0x120;
	private String uid;
	private String userName;
	private String myId;
	private EditText et_chat;
	private ImageView iv_chat_icon;
	private ArrayAdapter<String> adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ICONSUCCESS) {
				// A null bitmap from a failed download is passed through as is.
				iv_chat_icon.setImageBitmap((Bitmap) msg.obj);
			}
		}
	};

	// 接收对方发来的消息
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				JSONObject json = new JSONObject(intent.getStringExtra("info"));
				// Messages from anyone else are dropped; malformed JSON or missing keys fall into
				// the empty catch.
				if (uid.equals(json.getString("fromUid"))) {
					adapter.add(userName + "：" + json.getString("msg"));
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		uid = getIntent().getStringExtra("uid");
		userName = getIntent().getStringExtra("userName");
		myId = getIntent().getStringExtra("myId");
		final String imgUrl = getIntent().getStringExtra("imgUrl");
		setTitle(userName);
		ListView lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_chat = (EditText) findViewById(R.id.et_chat);
		iv_chat_icon = (ImageView) findViewById(R.id.iv_chat_icon);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lv_chat.setAdapter(adapter);
		// Only senders holding the named permission are delivered; this registration is undone in
		// onDestroy.
		registerReceiver(receiver, new IntentFilter("action.updateUI"), "gz.demo.trade.permission.CHAT", null);
		if (imgUrl != null) {
			new Thread() {
				@Override
				public void run() {
					handler.obtainMessage(ICONSUCCESS, DownloadImage.download(imgUrl)).sendToTarget();
				}
			}.start();
		}
	}

	/**
	 * 发送消息
	 */
	public void sendClick(View view) {
		String text = et_chat.getText().toString();
		if (text.isEmpty()) {
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("fromUid", myId);
			json.put("toUid", uid);
			json.put("msg", text);
			json.put("username", getSharedPreferences("login", MODE_PRIVATE).getString("userName", null));
			// Sending comes before the echo, so if the socket is missing or send throws, the catch
			// skips the echo and the text stays in the box.
			ClientSocketConnectService.clientSocket.send(json.toString());
			adapter.add("我：" + text);
			et_chat.setText("");
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
