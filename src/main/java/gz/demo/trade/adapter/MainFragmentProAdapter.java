package gz.demo.trade.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import gz.demo.trade.bean.ProductClassification;

import java.util.ArrayList;

public class MainFragmentProAdapter extends BaseAdapter {
	private ArrayList<ProductClassification> list;

	public MainFragmentProAdapter(Context context, ArrayList<ProductClassification> list, int screenWidth) {
		this.list = list;
	}

	@Override
	public int getCount() {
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
		return new View(parent.getContext());
	}
}
