/*
 * Shows chat contacts from a static shared list and opens a chat with the tapped contact. The
 * list, adapter and views are static, so they outlive any one instance and are replaced each time
 * the view is created. onResume shows or hides the login prompt from the isLogin flag.
 */
package gz.demo.trade.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import gz.demo.trade.R;
import gz.demo.trade.adapter.MsgFragChatListAdapter;
import gz.demo.trade.bean.ChatListBean;
import gz.demo.trade.websocket.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息列表：聊天过的联系人
 */
public class MessageFragment extends Fragment {
	/**
	 * Shared by every instance and never cleared here; the adapter reads it directly, so it should
	 * change on the UI thread.
	 */
	public static List<ChatListBean> listDemo = new ArrayList<ChatListBean>();
	public static MsgFragChatListAdapter msgFragChatList;
	public static ListView lv_contactList;
	public static ChatListBean chatListBean;
	// 未登录时的提示
	public static LinearLayout ll_login;
	// 列表到达前显示
	public ProgressBar bg_progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		lv_contactList = (ListView) view.findViewById(R.id.lv_contactList);
		ll_login = (LinearLayout) view.findViewById(R.id.ll_login);
		bg_progress = (ProgressBar) view.findViewById(R.id.bg_progress);
		// Values are read at click time, so a login after the view was built still supplies the
		// current userId and userUrl.
		final SharedPreferences sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		msgFragChatList = new MsgFragChatListAdapter(listDemo, getActivity());
		lv_contactList.setAdapter(msgFragChatList);
		// 打开与该联系人的聊天
		lv_contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ChatListBean bean = listDemo.get(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// toUid is the other party; myId and imgUrl come from the logged-in user's
				// preferences and are null when nothing is stored.
				intent.putExtra("uid", bean.getToUid());
				intent.putExtra("userName", bean.getUsername());
				intent.putExtra("myId", sp.getString("userId", null));
				intent.putExtra("imgUrl", sp.getString("userUrl", null));
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次回到首页都按登录状态显示提示
		boolean isLogin = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("isLogin", false);
		ll_login.setVisibility(isLogin ? View.GONE : View.VISIBLE);
	}
}
