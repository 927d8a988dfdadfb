/*
 * Builds the "mine" page once and keeps it. It shows either a logged-in header (name and avatar)
 * or a logged-out one, according to the "login" SharedPreferences file ("isLogin", "userName",
 * "userId", "userIcon"). Buttons and list rows open login, register, profile, certification,
 * launch, message, feedback, about and settings screens; profile, certification and launch first
 * check isLogin. onActivityResult acts on the result code the launched screen returns: 1 reopens
 * login, 0 applies a new login and starts the socket service, 3 handles settings and logout, and 4
 * applies profile edits. An avatar on the app host is downloaded on a worker thread and handed to
 * HomeActivity.handler as message 0x110; any other non-empty icon string is decoded from Base64 in
 * place.
 */
package gz.demo.trade.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gz.demo.trade.CertifyActivity;
import gz.demo.trade.HomeActivity;
import gz.demo.trade.LoginActivity;
import gz.demo.trade.R;
import gz.demo.trade.Register;
import gz.demo.trade.adapter.PersonalIconAdapter;
import gz.demo.trade.interfaces.OnLogoutListener;
import gz.demo.trade.personal.activity.AboutOurActivity;
import gz.demo.trade.personal.activity.FeedbackActivity;
import gz.demo.trade.personal.activity.MessageWarn;
import gz.demo.trade.personal.activity.MyLaunch;
import gz.demo.trade.personal.activity.PersonSetting;
import gz.demo.trade.personal.activity.PersonalMessage;
import gz.demo.trade.util.DownloadImage;
import gz.demo.trade.view.CircleImageView;
import gz.demo.trade.websocket.ClientSocket;
import gz.demo.trade.websocket.ClientSocketConnectService;

import java.io.ByteArrayInputStream;

public class LoginFragment extends Fragment {

	private LinearLayout ll_accountMsg;// 个人信息Id
	private LinearLayout ll_certify;// 身份认证Id
	private boolean isLogin;
	private TextView btn_login, btn_reg;
	/**
	 * Header layouts, name and avatar are public static so that code outside this fragment can
	 * switch them without holding a fragment reference.
	 */
	public static RelativeLayout rl_toptitle_Login, rl_toptitle_nonLogin;
	public static TextView tv_userName;
	private View view;
	private ListView lv_Second;
	private String[] lisSecond = new String[] { "消息提醒", "建议反馈", "关于我们", "设置" };
	private int[] dataFirst = new int[] { R.drawable.list_launch,
			R.drawable.list_launch, R.drawable.list_launch };
	private int[] dataSecond = new int[] { R.drawable.list_message,
			R.drawable.list_suggestion, R.drawable.list_about,
			R.drawable.list_setting };

	/**
	 * Refreshed from preferences on each guarded click, so a login made after the view was built
	 * is still seen.
	 */
	private boolean loginState;
	public static ClientSocket clientSocket;
	private String strUserId;
	private LinearLayout ll_myLaunch;
	public static CircleImageView civ_icon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only the first time. Later calls reuse it, so init() and
		// the listeners run once per fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.layout_mine, null);
			init();
			System.out.println("EnterLoginFragment");

			// Must come after init(), which sets the adapter; with no adapter the method returns
			// without resizing.
			setListViewHeightBasedOnChildren(lv_Second);
			setEvent();

			initListItem();

		}
		// The reused view may still hang on its old container, so it is detached before being
		// returned.
		ViewGroup pare = (ViewGroup) view.getParent();
		if (pare != null)
			pare.removeView(view);
		return view;
	}

	private void setEvent() {
		// Login uses request code 0 and register uses 1. onActivityResult ignores request codes
		// and switches only on result codes.
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);

			}
		});

		btn_reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), Register.class);
				startActivityForResult(intent, 1);
				getActivity().overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);

			}
		});

		ll_accountMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads "isLogin" fresh at click time instead of the isLogin field set in init(),
				// which can be stale.
				SharedPreferences preferences = getActivity()
						.getSharedPreferences("login", Context.MODE_PRIVATE);
				loginState = preferences.getBoolean("isLogin", false);
				if (loginState) {
					Intent intent = new Intent(getActivity(),
							PersonalMessage.class);
					startActivityForResult(intent, 4);
				} else {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		ll_certify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getActivity()
						.getSharedPreferences("login", Context.MODE_PRIVATE);
				loginState = preferences.getBoolean("isLogin", false);
				if (loginState) {
					Intent intent = new Intent(getActivity(),
							CertifyActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		ll_myLaunch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getActivity()
						.getSharedPreferences("login", Context.MODE_PRIVATE);
				loginState = preferences.getBoolean("isLogin", false);
				if (loginState) {
					Intent intent = new Intent(getActivity(), MyLaunch.class);
					startActivity(intent);
				} else {
					System.out.println(isLogin + "isLogin");
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	/***
	 * 动态设置ListView的高度
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Gives the ListView a fixed height equal to the sum of its rows, measured with
		// unspecified specs. For example, 4 rows of 50 px with a 2 px divider add (50 + 1) × 4 =
		// 204 in the loop, and the 3 gaps add 6, so the height is 210.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight()
					+ listView.getDividerHeight() / 2;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	private void initListItem() {

		lv_Second.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of lisSecond. Only settings is started for a result,
				// so its logout outcome reaches onActivityResult.
				switch (position) {
				case 0:
					startActivity(new Intent(getActivity(), MessageWarn.class));
					break;
				case 1:
					startActivity(new Intent(getActivity(), FeedbackActivity.class));
					break;
				case 2:
					startActivity(new Intent(getActivity(), AboutOurActivity.class));

					break;
				case 3:
					Intent intent = new Intent(getActivity(),
							PersonSetting.class);
					startActivityForResult(intent, 3);

					break;
				}

			}
		});
	}

	private void init() {
		btn_login = (TextView) view.findViewById(R.id.login);
		btn_reg = (TextView) view.findViewById(R.id.reg);
		lv_Second = (ListView) view.findViewById(R.id.lv_second);
		lv_Second.setAdapter(new PersonalIconAdapter(getActivity(), lisSecond,
				dataSecond));
		rl_toptitle_Login = (RelativeLayout) view
				.findViewById(R.id.rl_toptitle);
		rl_toptitle_nonLogin = (RelativeLayout) view
				.findViewById(R.id.rl_toptitles);
		tv_userName = (TextView) view.findViewById(R.id.tv_userNameLogin);
		ll_myLaunch = (LinearLayout) view.findViewById(R.id.ll_myLaunch);
		ll_accountMsg = (LinearLayout) view.findViewById(R.id.ll_accountMsg);
		ll_certify = (LinearLayout) view.findViewById(R.id.ll_certify);
		civ_icon = (CircleImageView) view.findViewById(R.id.headPortrait_isLogin);

		// 登陆状态判断
		SharedPreferences sp = getActivity().getSharedPreferences("login",
				Context.MODE_PRIVATE);
		// Decides which header is shown when the view is first built; later changes arrive through
		// onActivityResult or the logout listener.
		isLogin = sp.getBoolean("isLogin", false);
		if (isLogin) {
			String strUserName = sp.getString("userName", null);
			strUserId = sp.getString("userId", null);

			// 获取头像
			final String strUserIcon = sp.getString("userIcon", null);
			System.out.println(strUserIcon + "头像");
			// This branch only logs the icon string and does not affect what is displayed.
			if (strUserIcon.isEmpty()) {
				System.out.println("yes");
			} else {
				System.out.println("no");
				System.out.println(strUserIcon.length());
				System.out.println(strUserIcon.equals(""));
			}
			rl_toptitle_nonLogin.setVisibility(View.GONE);
			rl_toptitle_Login.setVisibility(View.VISIBLE);

			tv_userName.setText(strUserName);
			// 下载
			if (strUserIcon.contains("http://app-host.example")) {
				// The download runs off the main thread. The bitmap is passed to HomeActivity's
				// handler instead of being set here, because views may only be touched on the UI
				// thread.
				new Thread() {
					public void run() {
						Bitmap bitmap = DownloadImage.download(strUserIcon);
						Message message = new Message();
						message.obj = bitmap;
						message.what = 0x110;
						HomeActivity activity = (HomeActivity) getActivity();
						activity.handler.sendMessage(message);
					}
				}.start();
			} else {
				// A non-URL, non-empty string is taken as Base64 image bytes; an empty string
				// falls back to the bundled default icon.
				if (!strUserIcon.equals("")) {
					byte[] b = Base64.decode(strUserIcon.getBytes(),
							Base64.DEFAULT);
					ByteArrayInputStream isBm = new ByteArrayInputStream(b);
					civ_icon.setImageDrawable(Drawable.createFromStream(
							isBm, "img"));
				} else {
					civ_icon.setImageResource(R.drawable.icon);
				}
			}
		} else if (!isLogin) {
			rl_toptitle_nonLogin.setVisibility(View.VISIBLE);
			rl_toptitle_Login.setVisibility(View.GONE);
		}

		// Registers with PersonSetting so a logout flips the header back, independently of the
		// result-code path.
		PersonSetting.setOnLogoutListener(new OnLogoutListener() {

			@Override
			public void onLogout() {

				rl_toptitle_nonLogin.setVisibility(View.VISIBLE);
				rl_toptitle_Login.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle;
		// Each case reads extras from data, so the launched activity must supply them for result
		// codes 0, 3 and 4.
		switch (resultCode) {
		// Result code 1 (for example from registration) sends the user on to the login screen with
		// request code 0.
		case 1:
			startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
			break;
		case 0:
			// Sets the default avatar first so something shows until any downloaded bitmap
			// arrives.
			civ_icon.setImageResource(R.drawable.icon);
			bundle = data.getExtras();
			final String userName = bundle.getString("userName");
			final String userIcon=bundle.getString("userIcon");
			System.out.println(userIcon+"userIcon");
			// Compares against the text "null", not a Java null; only a non-"null" string triggers
			// a download.
			if(!userIcon.equals("null")){
				new Thread() {
					public void run() {
						try {
							System.out.println("enter");

							Bitmap bitmap = DownloadImage.download(userIcon);
							Message message = new Message();
							message.obj = bitmap;
							message.what = 0x110;
							HomeActivity activity = (HomeActivity) getActivity();
							activity.handler.sendMessage(message);


						} catch (Exception e) {

						}
					}

				}.start();
			}
			

			tv_userName.setText(userName);

			rl_toptitle_nonLogin.setVisibility(View.GONE);
			rl_toptitle_Login.setVisibility(View.VISIBLE);

			// The socket service is started only after the header has switched to the logged-in
			// state.
			connectSocket();
			break;
		case 3:
			bundle = data.getExtras();
			boolean isLogout = bundle.getBoolean("isLogout");// 退出登录
			// Settings reports "isLogout"; true restores the logged-out header, and false keeps
			// the logged-in header with the default icon.
			if (isLogout) {
				rl_toptitle_nonLogin.setVisibility(View.VISIBLE);
				rl_toptitle_Login.setVisibility(View.GONE);

			} else {
				rl_toptitle_nonLogin.setVisibility(View.GONE);
				rl_toptitle_Login.setVisibility(View.VISIBLE);
				civ_icon.setImageResource(R.drawable.icon);

				HomeActivity activity = (HomeActivity) getActivity();
				// Hands HomeActivity a callback that, when invoked, hides
				// MessageFragment.ll_login.
				activity.setChangeListener(new HomeActivity.onLoginStateChangeListener() {

					@Override
					public void onChange() {
						MessageFragment.ll_login.setVisibility(View.GONE);
						System.out.println("更新MsgFrag");
					}
				});

			}

			break;
		case 4:
			// 个人资料更改返回
			bundle = data.getExtras();
			String name = bundle.getString("userName");
			String icon = bundle.getString("userIcon");
			// Profile edits return the icon as Base64 text, or as an empty string to mean the
			// default icon.
			if (icon.equals("")) {
				civ_icon.setImageResource(R.drawable.icon);
			} else {
				byte[] b = Base64
						.decode(icon.getBytes(), Base64.DEFAULT);
				ByteArrayInputStream isBm = new ByteArrayInputStream(b);
				civ_icon.setImageDrawable(Drawable.createFromStream(isBm,
						"img"));
			}
			tv_userName.setText(name);
			break;

		default:
			break;
		}
	}

	/**
	 * Starts ClientSocketConnectService with the stored userId, but only while preferences say the
	 * user is logged in; otherwise it does nothing.
	 */
	public void connectSocket() {
		Intent service = new Intent(getActivity(),
				ClientSocketConnectService.class);
		SharedPreferences sp = getActivity().getSharedPreferences("login",
				Context.MODE_PRIVATE);
		boolean isLogin = sp.getBoolean("isLogin", false);
		if (isLogin) {
			service.putExtra("userId", sp.getString("userId", null));

			getActivity().startService(service);
		}

	}

}
