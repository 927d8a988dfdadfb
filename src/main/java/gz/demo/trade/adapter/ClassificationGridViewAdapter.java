/*
 * Adapts two parallel arrays into icon-and-label cells, inflating item_icon_text only when no
 * recycled view is passed in.
 */
package gz.demo.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gz.demo.trade.R;

/**
 * 图标加文字的适配器：第i项显示icons[i]和str[i]
 */
public class ClassificationGridViewAdapter extends BaseAdapter {
	private Context context;
	private String[] str;
	private int[] icons;

	public ClassificationGridViewAdapter(Context context, String[] str, int[] icons) {
		this.context = context;
		this.str = str;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		// The count comes from str alone, so icons must be at least as long or getView throws
		// ArrayIndexOutOfBoundsException.
		return str.length;
	}

	@Override
	public Object getItem(int position) {
		return str[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but attachToRoot false applies the layout params while
			// leaving it to the list to add the view.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_icon_text, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.iv_item_icon)).setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.tv_item_text)).setText(str[position]);
		return convertView;
	}
}
