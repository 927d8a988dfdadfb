/*
 * Builds a new row for every product, with a square image a third of the screen width beside three
 * lines of title, price and school. The first image is downloaded on a new thread per getView call
 * and posted back to the UI thread through a handler created with the adapter.
 */
package gz.demo.trade.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gz.demo.trade.bean.ProductClassification;
import gz.demo.trade.util.DownloadImage;

import java.util.ArrayList;

// 商品列表：第一张图片，标题、价格、学校
public class MainFragmentProAdapter extends ArrayAdapter<ProductClassification> {
	private int screenWidth;
	private Handler handler = new Handler();

	public MainFragmentProAdapter(Context context, ArrayList<ProductClassification> list, int screenWidth) {
		// Resource id 0 is passed because getView builds rows in code and never uses
		// ArrayAdapter's inflation.
		super(context, 0, list);
		this.screenWidth = screenWidth;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ProductClassification pro = getItem(position);
		LinearLayout row = new LinearLayout(getContext());
		final ImageView iv = new ImageView(getContext());
		// E.g. screenWidth 720 gives a 240 by 240 image.
		row.addView(iv, screenWidth / 3, screenWidth / 3);
		TextView tv = new TextView(getContext());
		tv.setText(pro.getTitle() + "\n￥" + pro.getPrice() + "\n" + pro.getDealSchool());
		row.addView(tv);
		new Thread() {
			public void run() {
				final Bitmap bm = DownloadImage.download(pro.getImg1());
				handler.post(new Runnable() {
					public void run() {
						iv.setImageBitmap(bm);
					}
				});
			}
		}.start();
		return row;
	}
}
