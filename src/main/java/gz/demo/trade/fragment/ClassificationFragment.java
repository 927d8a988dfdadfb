/*
 * Shows a grid of twelve goods categories, each with its icon. Tapping a cell opens
 * ClassificationActivity for a result, passing the category name as "type" and "isType" = true.
 * When that activity returns result code 0, the DelCookie service is started.
 */
package gz.demo.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import gz.demo.trade.ClassificationActivity;
import gz.demo.trade.DelCookie;
import gz.demo.trade.R;
import gz.demo.trade.adapter.ClassificationGridViewAdapter;

public class ClassificationFragment extends Fragment {

	/**
	 * str and icons are parallel arrays: str[i] is the label shown beside icons[i], so both must
	 * keep the same length and order.
	 */
	private String[] str = new String[] { "电脑", "手机", "相机", "数码配件", "家具用品",
			"交通工具", "电脑配件", "书籍周刊", "男装", "女装", "个性物品", "运动器材" };
	private int[] icons = new int[] { R.drawable.icon_comput,
			R.drawable.icon_telephone, R.drawable.icon_camera,
			R.drawable.icon_digital, R.drawable.icon_furniiture,
			R.drawable.icon_bike, R.drawable.icon_comput_fittings,
			R.drawable.icon_book, R.drawable.icon_mens, R.drawable.icon_womens,
			R.drawable.icon_charact, R.drawable.icon_basketballs };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_classification, null);
		GridView gv_class = (GridView) view.findViewById(R.id.gv_list_class);
		gv_class.setAdapter(new ClassificationGridViewAdapter(getActivity(),
				str, icons));
		// One Intent is reused for every click; its extras are overwritten each time, so only the
		// last tapped category is sent.
		final Intent intent = new Intent(getActivity(),
				ClassificationActivity.class);
		gv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String items = str[position];// 0电脑 1手机 2相机 3数码配件 4家具用品 5交通工具
				intent.putExtra("type", items);
				intent.putExtra("isType", true);
				startActivityForResult(intent, 0);

			}
		});
		
		// Detaches the inflated view if it already has a parent, because a view can belong to only
		// one parent when the fragment manager adds it.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onPause() {
		System.out.println("ClassificationFragment暂停");
		super.onPause();
	}

	@Override
	public void onResume() {
		System.out.println("ClassificationFragment Resume");
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 equals Activity.RESULT_CANCELED, so this also runs when the user just
		// backs out of ClassificationActivity.
		if (resultCode == 0) {

			Intent service = new Intent(getActivity(), DelCookie.class);
			getActivity().startService(service);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
