/*
 * Drives the app's chat features end to end under Robolectric, against the local backend that up
 * starts once per JVM. login seeds the "login" preferences, opens the chat-list tab and runs the
 * socket service the app asked to start, since Robolectric only records such requests. send then
 * feeds broadcasts to the app's receivers. The service's static clientSocket is shared by all
 * tests, so down closes and clears it after each one. waitFor bridges to background threads by
 * sleeping and then draining the main looper.
 */
package gz.demo.trade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static gz.demo.trade.websocket.ClientSocketConnectService.clientSocket;

import android.app.*;
import android.content.*;
import android.net.*;
import android.view.*;
import android.widget.*;

import gz.demo.trade.bean.*;
import gz.demo.trade.product.activity.*;
import gz.demo.trade.websocket.*;

import java.util.*;
import java.util.function.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Set by login and read by service and send, so each test must call login before either of
	 * them.
	 */
	static Application app;

	@BeforeClass
	public static void up() {
		// Backend.start returns at once when a backend already runs in this JVM, so every test
		// class can call it.
		backend.Backend.start();
	}

	@After
	public void down() {
		// Every test here logs in, which starts the service, so clientSocket is set by now;
		// clearing it keeps a closed socket from reaching the next test.
		clientSocket.close();
		clientSocket = null;
	}

	static void waitFor(BooleanSupplier c) throws Exception {
		// Polls at most 50 times, about 5 s, and returns quietly on timeout, so callers assert the
		// condition again. Sleeping first gives background threads time to post their results,
		// which idleMainLooper then runs.
		for (int i = 0; i < 50 && !c.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}

	static ListView login(String uid) throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Written before HomeActivity starts, so it comes up logged in as uid. An empty userIcon
		// gives the default avatar, as HomeActivityTest checks.
		app.getSharedPreferences("login", 0).edit().putBoolean("isLogin", true).putString("userId", uid)
				.putString("userIcon", "").commit();
		// Page 2 is the chat-list tab ("信息列表"); its progress view hides once the list has loaded.
		View page = HomeActivityTest.page(HomeActivityTest.start(), 2);
		service();
		waitFor(() -> page.findViewById(R.id.bg_progress).getVisibility() == View.GONE);
		return page.findViewById(R.id.lv_contactList);
	}

	static void service() {
		// Takes the next recorded service intent, which also removes it from the queue, and drives
		// onCreate and then onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(ClientSocketConnectService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
	}

	static ChatListBean row(ListView lv, int n) {
		return (ChatListBean) lv.getItemAtPosition(n);
	}

	static void send(String action, String info) {
		// Receivers run on the main looper, so it is drained at once. info may be null, as in
		// network.
		app.sendBroadcast(new Intent(action).putExtra("info", info));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void chatList() throws Exception {
		// Before any new message, 小红 heads user 1's list.
		ListView lv = login("1");
		assertEquals("小红", row(lv, 0).getUsername());
		// A message from uid 3 puts 小刚's row on top.
		send("action.updateUI", "{fromUid:'3',toUid:'1',msg:'a',username:'小刚'}");
		assertEquals("小刚", row(lv, 0).getUsername());
		// 小红 already has a row, so that row is updated and moved up rather than added: the count
		// stays 2 and row 0 shows msg b.
		send("action.updateUI", "{fromUid:'2',toUid:'1',msg:'b',username:'小红'}");
		assertEquals(2, lv.getCount());
		assertEquals("b", row(lv, 0).getMsg());
		// uid 12 is not uid 2
		for (String from : new String[] { "12", "2", "2" })
			send("action.updateUI", "{fromUid:'" + from + "',toUid:'1',msg:'c',username:'x'}");
		// Trace: after 12, 2, 2 the rows from the top are 2, 12, 3. A row's toUid holds the other
		// user's id, so row 1 is 12.
		assertEquals("12", row(lv, 1).getToUid());

		// Row 0 is uid 2, and the chat it opens carries that user as its uid extra.
		lv.performItemClick(null, 0, 0);
		assertEquals("2", shadowOf(app).getNextStartedActivity().getStringExtra("uid"));
	}

	@Test
	public void network() throws Exception {
		login("1");
		// Kept because the check below looks at a new clientSocket after the service starts again.
		var old = clientSocket;
		var cm = shadowOf(app.getSystemService(ConnectivityManager.class));
		// A null active network is how ConnectivityManager reports no connection.
		cm.setActiveNetworkInfo(null);
		send(ConnectivityManager.CONNECTIVITY_ACTION, null);
		assertEquals("无法连接到网络", ShadowToast.getTextOfLatestToast());
		// waitFor lets the close finish in case it happens off the main thread.
		waitFor(old::isClosed);
		assertTrue(old.isClosed());

		// Type 1 is TYPE_WIFI, with subtype 0, available and CONNECTED.
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, 1, 0, true, NetworkInfo.State.CONNECTED));
		send(ConnectivityManager.CONNECTIVITY_ACTION, null);
		// Reconnecting makes the app start the service again. Robolectric only records that, so
		// service() runs it.
		service();
		waitFor(() -> clientSocket.isOpen());
		assertTrue(clientSocket.isOpen());
	}

	@Test
	public void chatWithSeller() throws Exception {
		// Gson reads this single-quoted JSON leniently into a product whose seller is uid 2.
		var p = new com.google.gson.Gson().fromJson("{uid:'2',orderNum:'2'}", ProductClassification.class);
		var show = Robolectric.buildActivity(ShowProductionActivity.class,
				new Intent().putExtra("proList", new ArrayList<>(List.of(p)))).setup().get();
		TextView name = show.findViewById(R.id.tv_showPro_customName);
		// The seller's name loads in the background; an empty name means it has not arrived yet.
		waitFor(() -> name.length() > 0);
		View btn = show.findViewById(R.id.btn_showPro_chatOnline);
		btn.performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		// Logs in as the seller, uid 2, so its chat list and socket are live. The preferences are
		// then switched to the buyer, 小明 (uid 1), without restarting anything.
		ListView seller = login("2");
		app.getSharedPreferences("login", 0).edit().putString("userId", "1").putString("userName", "小明").commit();
		btn.performClick();
		// The button started a ChatActivity addressed to the seller, whose name 小红 becomes the
		// title.
		var chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(show).getNextStartedActivity()).setup().get();
		assertEquals("小红", chat.getTitle());
		// A chat window addressed to uid 1 plays the seller's side and receives 小明's messages.
		ListView open = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", "1").putExtra("userName", "小明")).setup().get().findViewById(R.id.lv_chat);
		btn = chat.findViewById(R.id.btn_chat_send);
		// The field is still empty here, so this click must send nothing.
		btn.performClick();
		// nanoTime keeps the text unique within this run.
		var text = "" + System.nanoTime();
		((EditText) chat.findViewById(R.id.et_chat)).setText(text);
		btn.performClick();
		waitFor(() -> open.getCount() > 0);
		// empty not sent
		assertEquals(1, open.getCount());
		// An incoming line reads as the sender's name, a full-width colon, then the text.
		assertEquals("小明：" + text, open.getItemAtPosition(0));
		// The seller's chat list shows the same text as its newest row.
		assertEquals(text, row(seller, 0).getMsg());
		// the seller is told of it, unless alerts are off
		var m = app.getSystemService(NotificationManager.class);
		// The notification is titled with the sender's name.
		assertEquals("小明", shadowOf(m).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		// Cleared so the next check sees only what the second message raises.
		m.cancelAll();
		// With msgWarn false in the "setting" preferences, the message still arrives but raises no
		// notification.
		app.getSharedPreferences("setting", 0).edit().putBoolean("msgWarn", false).commit();
		((EditText) chat.findViewById(R.id.et_chat)).setText(text);
		btn.performClick();
		waitFor(() -> open.getCount() > 1);
		assertEquals(2, open.getCount());
		assertTrue(shadowOf(m).getAllNotifications().isEmpty());
		// chat data is taken from this app alone
		for (var r : shadowOf(app).getRegisteredReceivers())
			assertTrue(!r.intentFilter.hasAction("action.updateUI") || "gz.demo.trade.permission.CHAT".equals(r.broadcastPermission));
	}
}
