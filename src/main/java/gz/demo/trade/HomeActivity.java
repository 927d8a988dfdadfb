/*
 * Hosts the app's four main pages (home, categories, chat list, personal) in a pager driven by a
 * row of fading bottom icons. It also owns the chat socket service: the service is started at
 * launch when a stored user id exists, stopped when connectivity drops, restarted when it returns,
 * and stopped in onDestroy. Results from background work arrive through the public handler, which
 * updates the home fragment's list, the stored avatar or the pager page. Chat data arrives as
 * "action.updateUI" broadcasts, whose JSON is merged into the chat list that MessageFragment holds
 * in static fields.
 */
package gz.demo.trade;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import gz.demo.trade.adapter.HomeFragmentAdapter;
import gz.demo.trade.adapter.MainFragmentProAdapter;
import gz.demo.trade.adapter.MsgFragChatListAdapter;
import gz.demo.trade.bean.ChatListBean;
import gz.demo.trade.bean.ProductClassification;
import gz.demo.trade.fragment.ClassificationFragment;
import gz.demo.trade.fragment.LoginFragment;
import gz.demo.trade.fragment.MainFragment;
import gz.demo.trade.fragment.MessageFragment;
import gz.demo.trade.product.activity.LaunchActivity;
import gz.demo.trade.product.activity.ShowProductionActivity;
import gz.demo.trade.receiver.ConntivityNetChange;
import gz.demo.trade.util.JsonUtil;
import gz.demo.trade.view.HomeColorIcon;
import gz.demo.trade.view.ViewPagerForMain;
import gz.demo.trade.websocket.ClientSocketConnectService;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: HomeActivity.java
 * 
 * Description:首页的activity
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
	// 上一次点击时间
	private long exitTime = 0;
	// 主页面
	private MainFragment mainFragement;
	// 我的页面
	private LoginFragment loginFragment;
	// 信息列表
	private MessageFragment msgFragment;
	private LinearLayout ll_title;
	private LinearLayout ll_topTitle;
	// 是不是登录状态
	private boolean isLogin;

	/**
	 * 点击加号是否打开
	 */
	private boolean launchOPen = false;

	public List<ChatListBean> demoBeans;

	private List<ChatListBean> listBeans;

	// Runs on the thread that created the activity, so background code can post UI work here by
	// message code; each case reaches into fragment views, which exist because every page is
	// created in initData and kept alive by the offscreen page limit.
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONNECTTIMEOUT:
				mainFragement.swipeRefreshLayout.setRefreshing(false);
				Toast.makeText(getApplicationContext(), "连接超时", Toast.LENGTH_SHORT)
						.show();
				break;
			case SOCKETTIMEOUT:
				mainFragement.swipeRefreshLayout.setRefreshing(false);
				Toast.makeText(getApplicationContext(), "网络不佳，请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;
			case UPDATEICON: // 修改头像
				// The new avatar is stored as JPEG at quality 50, Base64 encoded, under "userIcon"
				// in the "login" preferences, and then shown in the personal page's static image
				// view.
				Bitmap bm = (Bitmap) msg.obj;
				try {
					SharedPreferences preferences = getSharedPreferences(
							"login", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
					String imgBase = new String(Base64.encode(
							outputStream.toByteArray(), Base64.DEFAULT));
					editor.putString("userIcon", imgBase);
					editor.commit();
					LoginFragment.civ_icon.setImageBitmap(bm);
				} catch (Exception e) {
				}
				break;
			case SEARCHSUCCESS:
				// Stopping the refresh spinner is wrapped on its own so a failure here does not
				// skip parsing the result below.
				try {
					mainFragement.swipeRefreshLayout.setRefreshing(false);
				} catch (Exception e) {
				}
				try {
					String result = (String) msg.obj;
					JSONObject json = new JSONObject(result);
					// Only a reply whose "result" equals "success" updates the list; any other
					// reply, or JSON that fails to parse, is dropped by the catch with no message.
					if (json.getString("result").equals("success")) {
						String strData = json.getString("resData");
						list = ((ArrayList<ProductClassification>) JsonUtil
								.getInstance().fromJSON(
										new TypeToken<ArrayList<ProductClassification>>() {
										}.getType(), strData));
						WindowManager wm = (WindowManager) HomeActivity.this
								.getSystemService(Context.WINDOW_SERVICE);
						// The screen width is read on each successful search and passed to the
						// adapter along with the parsed categories.
						screenWidth = wm.getDefaultDisplay().getWidth();
						MainFragmentProAdapter mainFragmentProAdapter = new MainFragmentProAdapter(
								HomeActivity.this, list, screenWidth);
						mainFragement.lv_pro.setAdapter(mainFragmentProAdapter);
						mainFragement
								.setListViewHeightBasedOnChildren(mainFragement.lv_pro);
						mainFragement.lv_pro
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent intent = new Intent(
												HomeActivity.this,
												ShowProductionActivity.class);
										// The detail page receives the whole category list plus
										// the tapped position, not a single item.
										intent.putExtra("proList", list);
										intent.putExtra("proListIndex", position);
										startActivity(intent);
									}
								});
					}
				} catch (Exception e) {
				}

				break;
			case VIEWPAGERTASK:
				// msg.obj must hold an Integer page index, or the cast throws.
				int currentItem = (Integer) msg.obj;
				MainFragment.viewPager.setCurrentItem(currentItem);
				break;
			default:
				break;
			}
		}
	};
	// The five message codes are distinct (two decimal, three hex) so handleMessage can tell them
	// apart; senders must use these same values.
	private final static int CONNECTTIMEOUT = 264;
	private final static int SOCKETTIMEOUT = 265;
	private final static int UPDATEICON = 0X110;
	private final static int SEARCHSUCCESS = 0X111;
	private final static int VIEWPAGERTASK = 0X112;
	// 图标对象
	private HomeColorIcon iconHome;
	// 菜单
	private ImageView iv_class;
	// 标题
	private TextView tv_title;
	// 搜索栏
	private AutoCompleteTextView et_search;
	// Titles double as the page order: initData adds fragments in this order, and onClick and
	// onPageScrolled index mIndicator, mTitle and the pager with the same 0 to 3 positions.
	private String[] mTitle = new String[] { "首页", "分类", "信息列表", "个人" };
	private ViewPagerForMain pager;
	private ImageView iconLaunch;
	private List<Fragment> frag = new ArrayList<Fragment>();
	private int screenWidth;
	private ArrayList<ProductClassification> list;
	/**
	 * 登录状态改变监听
	 */
	onLoginStateChangeListener changeListener;
	/**
	 * 当前网络状态
	 */
	public static boolean netState;
	private ConntivityNetChange conntivityNetChange;
	private UpdateUIBroadcastReceivers updateUIBroadcastReceivers;
	// Bottom icons in page order, filled in init right after the pager listener is set.
	private List<HomeColorIcon> mIndicator = new ArrayList<HomeColorIcon>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: init creates the views and fragments that setListener and the receivers
		// later use, and both receivers registered here are unregistered in onDestroy.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		init();
		initConntivityState();
		setListener();
		initSocket();
		initBroast();
		listBeans = new ArrayList<ChatListBean>();
	}
	
	
	/**
	 * 启动socket的service
	 */
	private void initSocket() {
		// Starts the service only when no socket exists and a user id was saved at login; with no
		// stored id, nothing starts.
		if (ClientSocketConnectService.clientSocket == null) {
			SharedPreferences sharedPreferences = getSharedPreferences("login",
					MODE_PRIVATE);
			String userId = sharedPreferences.getString("userId", null);
			if (userId != null) {
				Intent intent = new Intent(HomeActivity.this,
						ClientSocketConnectService.class);
				intent.putExtra("userId", userId);
				startService(intent);
				Log.i("socket", "socket is close");
			}
		}

	}

	private void stopSocket() {
		// Stops the service and closes the socket only when one exists; this runs when
		// connectivity is lost.
		if (ClientSocketConnectService.clientSocket != null) {
			Intent intent = new Intent(this, ClientSocketConnectService.class);
			stopService(intent);
			ClientSocketConnectService.clientSocket.close();
		}
	}

	private void resumeSocket() {
		// Restarts the service with the stored user id only while a socket object still exists, so
		// it acts only after one was started earlier.
		if (ClientSocketConnectService.clientSocket != null) {
			SharedPreferences sharedPreferences = getSharedPreferences("login",
					MODE_PRIVATE);
			String userId = sharedPreferences.getString("userId", null);
			if (userId != null) {
				Intent intent = new Intent(this, ClientSocketConnectService.class);
				intent.putExtra("userId", userId);
				startService(intent);
				Log.i("socket", "断网重连");
			}
		}

	}

	/**
	 * 初始化界面
	 */
	public void init() {
		et_search = (AutoCompleteTextView) findViewById(R.id.et_search);
		iv_class = (ImageView) findViewById(R.id.iv_classification);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		ll_topTitle = (LinearLayout) findViewById(R.id.ll_title_topTitle);
		iconLaunch = (ImageView) findViewById(R.id.iconLaunch);
		// 实例化viewPager
		pager = (ViewPagerForMain) findViewById(R.id.viewPager);
		// 拿到frag对象
		initData();
		// initData has filled frag by this point, so the adapter gets all four pages in title
		// order.
		HomeFragmentAdapter adapter = new HomeFragmentAdapter(
				getSupportFragmentManager(), frag);
		pager.setAdapter(adapter);
		// A limit of 4 keeps all four pages in memory, so the fragment views used by the handler
		// and the receiver are not destroyed when the user switches pages.
		pager.setOffscreenPageLimit(4);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The fade runs only while a next page is partly visible; for example, at position
				// 1 with offset 0.25, icon 1 gets alpha 0.75 and icon 2 gets 0.25, and the two
				// always sum to 1.
				if (positionOffset > 0) {
					HomeColorIcon left = mIndicator.get(position);
					HomeColorIcon right = mIndicator.get(position + 1);
					left.setIconAlpha(1 - positionOffset);
					right.setIconAlpha(positionOffset);
				}
				Log.i("scrollData", positionOffset + "");
				// Pages other than home show the plain title bar with the page name; the home page
				// hides both title bars.
				if (position != 0) {
					tv_title.setText(mTitle[position]);
					ll_title.setVisibility(View.VISIBLE);
					ll_topTitle.setVisibility(View.GONE);
				} else if (position == 0) {
					ll_title.setVisibility(View.GONE);
					ll_topTitle.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		pager.setScanScroll(false);
		iconHome = (HomeColorIcon) findViewById(R.id.icon_home);
		mIndicator.add(iconHome);
		HomeColorIcon iconDiscover = (HomeColorIcon) findViewById(R.id.icon_discover);
		mIndicator.add(iconDiscover);
		HomeColorIcon iconChat = (HomeColorIcon) findViewById(R.id.icon_chat);
		mIndicator.add(iconChat);
		HomeColorIcon iconPerson = (HomeColorIcon) findViewById(R.id.icon_person);
		mIndicator.add(iconPerson);
		iconHome.setOnClickListener(this);
		iconDiscover.setOnClickListener(this);
		iconChat.setOnClickListener(this);
		iconPerson.setOnClickListener(this);

		// Only the home icon starts fully shown; the others keep whatever alpha the view starts
		// with until a tap or a swipe sets them.
		iconHome.setIconAlpha(1.0f);

	}

	/**
	 * 初始化FRAGMENT数据
	 */
	private void initData() {
		// 遍历需要的fragment
		for (int i = 0; i < mTitle.length; i++) {
			// Each branch matches one title, so fragments enter frag in the order of mTitle.
			if (mTitle[i] == "分类") {
				ClassificationFragment classFragment = new ClassificationFragment();
				frag.add(classFragment);
			}
			if (mTitle[i] == "信息列表") {
				msgFragment = new MessageFragment();
				frag.add(msgFragment);
			}
			if (mTitle[i] == "个人") {
				loginFragment = new LoginFragment();
				frag.add(loginFragment);
			}
			// Only the home fragment receives its title as an argument.
			if (mTitle[i] == "首页") {
				mainFragement = new MainFragment();
				Bundle bundle = new Bundle();
				bundle.putString("title", mTitle[i]);
				mainFragement.setArguments(bundle);
				frag.add(mainFragement);
			}
		}

	}

	public void setListener() {
		et_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each tab clears every icon, lights the chosen one, and jumps to its page without
		// animation.
		switch (view.getId()) {

		case R.id.icon_home:
			setOtherAlpha();
			mIndicator.get(0).setIconAlpha(1.0f);
			pager.setCurrentItem(0, false);
			break;

		case R.id.icon_discover:
			setOtherAlpha();
			mIndicator.get(1).setIconAlpha(1.0f);
			tv_title.setText(mTitle[1]);
			pager.setCurrentItem(1, false);
			break;

		case R.id.icon_chat:
			setOtherAlpha();
			mIndicator.get(2).setIconAlpha(1.0f);
			tv_title.setText(mTitle[2]);
			pager.setCurrentItem(2, false);
			break;

		case R.id.icon_person:
			setOtherAlpha();
			mIndicator.get(3).setIconAlpha(1.0f);
			tv_title.setText(mTitle[3]);
			pager.setCurrentItem(3, false);
			// The personal page hides the plain title bar that the lines above would otherwise
			// leave showing.
			ll_title.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 初始化网络状态
	private void initConntivityState() {
		conntivityNetChange = new ConntivityNetChange();
		// Listens for the system connectivity broadcast; the callbacks set the static netState
		// flag and stop or resume the socket service.
		IntentFilter filter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(conntivityNetChange, filter);
		conntivityNetChange
				.setChangeListener(new ConntivityNetChange.onConntivityChangeListener() {

					@Override
					public void conntivityBreak() {
						Toast.makeText(HomeActivity.this, "无法连接到网络",
								Toast.LENGTH_SHORT).show();
						netState = false;
						stopSocket();
					}

					@Override
					public void conntivityResume() {
						netState = true;
						resumeSocket();
					}
				});
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit: a press at time t stores t, and a second press
			// at t+1500 sees a gap of 1500, which is not over 2000, so the activity finishes.
			if ((System.currentTimeMillis() - exitTime) > 2000) { // System.currentTimeMillis()无论何时调用，肯定大于2000
				Toast.makeText(getApplicationContext(),
						"再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true consumes every back press, so the default back handling never runs
			// for this key.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setOtherAlpha() {
		for (int i = 0; i < mIndicator.size(); i++) {
			mIndicator.get(i).setIconAlpha(0);
		}
	}

	/**
	 * 点击加号做出相应动作
	 * 
	 * @param view
	 */
	public void launchClick(View view) {
		// Login state is re-read from preferences on every tap, so a login or logout made
		// elsewhere takes effect at once.
		isLogin = getSharedPreferences("login", MODE_PRIVATE).getBoolean("isLogin", false);
		if (isLogin) {
			startActivity(new Intent(HomeActivity.this, LaunchActivity.class));
		} else {
			Toast.makeText(getApplicationContext(), "登录后，方可发布商品",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume, so a registered listener can refresh the personal page after
		// returning from another screen, such as after logging in.
		if (changeListener != null)
			changeListener.onChange();
	}

	public interface onLoginStateChangeListener {
		public void onChange();

	}

	@Override
	protected void onDestroy() {
		// Both receivers are registered in onCreate, so they are always registered when this runs.
		unregisterReceiver(conntivityNetChange);
		unregisterReceiver(updateUIBroadcastReceivers);
		// The catch swallows the failure when no socket exists at this point.
		try {
			Intent intent = new Intent(HomeActivity.this,
					ClientSocketConnectService.class);
			stopService(intent);
			ClientSocketConnectService.clientSocket.close();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * 注册BroadcastReceiver,接受通讯数据
	 */
	private void initBroast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.updateUI");
		updateUIBroadcastReceivers = new UpdateUIBroadcastReceivers();
		// Only senders holding this permission can deliver to the receiver.
		registerReceiver(updateUIBroadcastReceivers, filter, "gz.demo.trade.permission.CHAT", null);
	}
	
	/**
	 * BroadcastReceiver 更新ui
	 */
	private class UpdateUIBroadcastReceivers extends BroadcastReceiver {
		/**
		 * Kept as fields, so they carry over between broadcasts; isExist is reset for each chat
		 * message before the search.
		 */
		private int isExistIndex;
		private boolean isExist;

		@Override
		public void onReceive(Context context, Intent intent) {
			// One payload goes through three independent parse attempts (contact list, heartbeat,
			// chat message); a missing key only fails its own block.
			String info = intent.getStringExtra("info");
			// 检查JSON数据
			Log.i("socket", "HomeACtivity广播接收的数据" + info);
			//1.第一次联系人列表
			try {
				JSONObject jsons = new JSONObject(info);
				String string = jsons.getString("chatList");//联系人数据
				System.out.println(string);
				// A "chatList" key replaces the whole static chat list and its adapter, then hides
				// the fragment's progress view.
				MessageFragment.listDemo = ((ArrayList<ChatListBean>) JsonUtil
						.getInstance().fromJSON(
								new TypeToken<ArrayList<ChatListBean>>() {
								}.getType(), string));
				System.out.println(MessageFragment.listDemo.size() + "联系人数量");
				//适配器
				MessageFragment.msgFragChatList = new MsgFragChatListAdapter(
						MessageFragment.listDemo, HomeActivity.this);
				MessageFragment.lv_contactList.setAdapter(MessageFragment.msgFragChatList);
				MessageFragment.msgFragChatList.notifyDataSetChanged();
				msgFragment.bg_progress.setVisibility(View.GONE);
			} catch (Exception e) {
				Log.i("socket", "没有通讯列表");
			}

			//2.心跳测试
			try {
				JSONObject jsonObject = new JSONObject(info);
				// Heartbeat payloads carry "type" and are only printed.
				String strPing = jsonObject.getString("type");//心跳数据
				System.out.println(strPing);
			} catch (Exception e) {
			}

			//3.其他
			try {
				JSONObject json = new JSONObject(info);
				// A chat message needs all four keys; if any is missing, the JSONException below
				// skips the message entirely.
				String userId = json.getString("fromUid");//发来的userId
				String toUid = json.getString("toUid");//自己的userId
				String msg = json.getString("msg");//消息内容
				String userName = json.getString("username");//用户名
				System.out.println(userName+"username");
				System.out.println(userId+"userId");
				// 获取当前手机时间
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String strDate = format.format(date);

				try {
					isExist = false;
					// The loop does not stop at the first match, so if several entries share the
					// sender id, the last index wins.
					for (int i = 0; i < MessageFragment.listDemo.size(); i++) {
						if (MessageFragment.listDemo.get(i).getToUid().equals(userId)) {
							isExistIndex = i;
							isExist = true;
						}
					}
					System.out.println(isExist+"isExist");
					// An existing conversation moves to the top: with list [A, B, C] and a message
					// from B, index 1 is removed, giving [A, C], and the new entry makes [B', A,
					// C].
					if (isExist) {
						System.out.println("已经包含1");
						MessageFragment.listDemo.remove(isExistIndex);
						// 存储数据列表消息
						MessageFragment.chatListBean = new ChatListBean();
						MessageFragment.chatListBean.setMsg(msg);
						// In stored entries the other party goes in toUid and the own id in
						// fromUid, which is why the search above matches the sender against
						// getToUid.
						MessageFragment.chatListBean.setToUid(userId);
						MessageFragment.chatListBean.setFromUid(toUid);
						MessageFragment.chatListBean.setUsername(userName);
						MessageFragment.chatListBean.setLastChatTime(strDate);
						MessageFragment.listDemo.add(0,
								MessageFragment.chatListBean);
						
						
						// 刷新适配器
						MessageFragment.msgFragChatList.notifyDataSetChanged();
					} else {
						// 存储数据列表消息
						MessageFragment.chatListBean = new ChatListBean();
						MessageFragment.chatListBean.setMsg(msg);
						MessageFragment.chatListBean.setToUid(userId);
						MessageFragment.chatListBean.setFromUid(toUid);
						MessageFragment.chatListBean.setUsername(userName);
						MessageFragment.chatListBean.setLastChatTime(strDate);
						MessageFragment.listDemo.add(0,
								MessageFragment.chatListBean);
						// 刷新适配器
						MessageFragment.msgFragChatList.notifyDataSetChanged();
					}

				} catch (Exception e) {
					// If the search or the refresh throws, the same entry is built and prepended
					// here, without removing any older entry for that sender.
					Log.i("socket", "msg列表没消息");
					MessageFragment.chatListBean = new ChatListBean();
					MessageFragment.chatListBean.setMsg(msg);
					MessageFragment.chatListBean.setToUid(userId);
					MessageFragment.chatListBean.setFromUid(toUid);
					MessageFragment.chatListBean.setUsername(userName);
					MessageFragment.chatListBean.setLastChatTime(strDate);
					MessageFragment.listDemo.add(0,
							MessageFragment.chatListBean);
					// 刷新适配器
					MessageFragment.msgFragChatList.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				Log.i("info", "HomeActivityJsonError");
			}

		}
	};

	/**
	 * 监听登录后改变我的ui接口
	 * 
	 * @param changeListener
	 */
	public void setChangeListener(
			onLoginStateChangeListener changeListener) {
		// Only one listener is kept; a later call replaces the earlier one, and null turns the
		// onResume notification off.
		this.changeListener = changeListener;
	}
}
