package gz.demo.trade.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import gz.demo.trade.R;
import gz.demo.trade.adapter.MsgFragChatListAdapter;
import gz.demo.trade.bean.ChatListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息列表：聊天过的联系人
 */
public class MessageFragment extends Fragment {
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
		boolean isLogin = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE)
				.getBoolean("isLogin", false);
		ll_login.setVisibility(isLogin ? View.GONE : View.VISIBLE);
		msgFragChatList = new MsgFragChatListAdapter(listDemo, getActivity());
		lv_contactList.setAdapter(msgFragChatList);
		return view;
	}
}
