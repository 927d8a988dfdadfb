package gz.demo.trade.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import gz.demo.trade.R;

import java.util.List;

/**
 * 首页：轮播图、定位、商品列表
 */
public class MainFragment extends Fragment {
	public SwipeRefreshLayout swipeRefreshLayout;
	public ListView lv_pro;
	public static ViewPager viewPager;
	// 定位所在省份的学校
	public static List<String> infos;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main, container, false);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		lv_pro = (ListView) view.findViewById(R.id.lv_pro);
		viewPager = (ViewPager) view.findViewById(R.id.vp_banner);
		return view;
	}

	/**
	 * 列表放在ScrollView里，按子项算出完整高度
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight() + listView.getDividerHeight();
		}
		listView.getLayoutParams().height = height;
		listView.requestLayout();
	}
}
