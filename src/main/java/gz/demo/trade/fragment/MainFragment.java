/*
 * Home page with a three-color auto-advancing banner, the user's location and nearest school, and
 * a product list refreshed by pull-down or on resume. Results do not come back here: the refresh
 * thread and banner task post message codes to the HomeActivity handler borrowed in onCreateView,
 * so that handler is where list data and banner positions are applied. The banner task runs only
 * while resumed and is removed in onPause.
 */
package gz.demo.trade.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import gz.demo.trade.HomeActivity;
import gz.demo.trade.R;
import gz.demo.trade.baidumap.LocationBaidu;
import gz.demo.trade.uploader.UploadImageAndWord;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 首页：轮播图、定位、商品列表
 */
public class MainFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	public SwipeRefreshLayout swipeRefreshLayout;
	public ListView lv_pro;
	/**
	 * Static, so it refers to the pager of the most recently created view.
	 */
	public static ViewPager viewPager;
	// 定位所在省份的学校
	public static List<String> infos;
	private View view;
	private Handler handler;
	// 轮播图的颜色
	private int[] banners = { 0xffe57373, 0xff64b5f6, 0xff81c784 };
	private Runnable bannerTask = new Runnable() {
		public void run() {
			// Sends the next index with wraparound, e.g. from page 2 of 3 it sends (2+1)%3 = 0;
			// the handler, not this task, turns the page. It then reposts itself every 3000 ms.
			handler.obtainMessage(0x112,
					(viewPager.getCurrentItem() + 1) % banners.length).sendToTarget();
			viewPager.postDelayed(this, 3000);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main, container, false);
		// Must be set before any refresh or banner tick, since both send through it; the host must
		// be a HomeActivity or the cast fails.
		handler = ((HomeActivity) getActivity()).handler;
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(this);
		lv_pro = (ListView) view.findViewById(R.id.lv_pro);
		lv_pro.setFocusable(false);
		viewPager = (ViewPager) view.findViewById(R.id.vp_banner);
		viewPager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return banners.length;
			}

			public boolean isViewFromObject(View v, Object o) {
				// Each page's key object is the ImageView itself, as instantiateItem returns it.
				return v == o;
			}

			public Object instantiateItem(ViewGroup vg, int position) {
				ImageView iv = new ImageView(getActivity());
				iv.setBackgroundColor(banners[position]);
				vg.addView(iv);
				return iv;
			}

			public void destroyItem(ViewGroup vg, int position, Object o) {
				vg.removeView((View) o);
			}
		});
		final TextView tv_school = (TextView) view.findViewById(R.id.tv_school);
		PoiSearch poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			public void onGetPoiResult(PoiResult result) {
				if (result.getAllPoi() != null) {
					// Only the first result's name is shown.
					tv_school.setText(result.getAllPoi().get(0).name);
				}
			}
		});
		// Hands the location text, progress bar and icon, plus the school text and the search
		// whose listener above fills tv_school.
		new LocationBaidu(getActivity(), (TextView) view.findViewById(R.id.tv_location),
				(ProgressBar) view.findViewById(R.id.pb_location),
				(ImageView) view.findViewById(R.id.iv_location), tv_school, poiSearch);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads products on every resume, so returning from another screen shows fresh data.
		onRefresh();
		// Scheduled here and removed in onPause so a single banner loop runs while the page is
		// visible.
		viewPager.postDelayed(bannerTask, 3000);
	}

	@Override
	public void onPause() {
		viewPager.removeCallbacks(bannerTask);
		super.onPause();
	}

	// 子线程加载商品列表
	@Override
	public void onRefresh() {
		new Thread() {
			public void run() {
				// Socket timeouts send 265 and failed connections 264; other errors send nothing,
				// leaving the list as it was.
				try {
					handler.obtainMessage(0x111, UploadImageAndWord.getInstance()
							.get("http://api.example/product.php?action=list")).sendToTarget();
				} catch (SocketTimeoutException e) {
					handler.sendEmptyMessage(265);
				} catch (ConnectTimeoutException | ConnectException e) {
					handler.sendEmptyMessage(264);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * 列表放在ScrollView里，按子项算出完整高度
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Measures every item unconstrained and adds one divider per item, e.g. 5 rows of 120 px
		// with 2 px dividers give 610 px; an adapter must already be set.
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
