/*
 * Shows chat contacts from a list held by reference, one recycled item_chat_list row each with
 * name, last message and time. Changes to that list appear after notifyDataSetChanged.
 */
package gz.demo.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gz.demo.trade.R;
import gz.demo.trade.bean.ChatListBean;

import java.util.List;

/**
 * 信息列表：联系人、最后一条消息、时间
 */
public class MsgFragChatListAdapter extends BaseAdapter {
	private List<ChatListBean> list;
	private Context context;

	public MsgFragChatListAdapter(List<ChatListBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Reads the live size on each call, so entries added to the shared list appear on the next
		// refresh.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_list, parent, false);
		}
		// Fields may be null; the bean itself makes no checks.
		ChatListBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_chat_username)).setText(bean.getUsername());
		((TextView) convertView.findViewById(R.id.tv_chat_msg)).setText(bean.getMsg());
		((TextView) convertView.findViewById(R.id.tv_chat_time)).setText(bean.getLastChatTime());
		return convertView;
	}
}
