/*
 * Shows one image per row, three quarters of the screen width tall, cropped to fill. The
 * constructor starts one download thread per non-null URL; each result returns to the UI thread
 * with its index in arg1, is stored in bitmaps and triggers a redraw. Rows without a bitmap yet
 * show the app icon.
 */
package gz.demo.trade.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import gz.demo.trade.R;
import gz.demo.trade.util.DownloadImage;

import java.util.List;

/**
 * 商品图片，一行一张，在子线程下载
 */
public class ProShowImageAdapter extends BaseAdapter {
	private static final int DOWNLOADSUCCESS = 0x113;
	private Context context;
	private List<String> list;
	/**
	 * Indexed like list and sized once in the constructor, so the list must not change length
	 * afterwards.
	 */
	private Bitmap[] bitmaps;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			bitmaps[msg.arg1] = (Bitmap) msg.obj;
			notifyDataSetChanged();
		}
	};

	public ProShowImageAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
		bitmaps = new Bitmap[list.size()];
		for (int i = 0; i < list.size(); i++) {
			// Copies the loop index into a final local so each thread downloads and reports its
			// own position.
			final int position = i;
			if (list.get(i) != null) {
				new Thread() {
					@Override
					public void run() {
						Bitmap bitmap = DownloadImage.download(list.get(position));
						// Whatever the download returns, null included, is stored, and a null
						// entry keeps the placeholder.
						handler.obtainMessage(DOWNLOADSUCCESS, position, 0, bitmap).sendToTarget();
					}
				}.start();
			}
		}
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
		ImageView iv_img = new ImageView(context);
		// Example: a 1080-pixel-wide screen gives 810-pixel rows; -1 is MATCH_PARENT for the
		// width.
		int height = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
		iv_img.setMinimumHeight(height);
		iv_img.setLayoutParams(new AbsListView.LayoutParams(-1, height));
		iv_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (bitmaps[position] != null) {
			iv_img.setImageBitmap(bitmaps[position]);
		} else {
			iv_img.setImageResource(R.drawable.icon);
		}
		return iv_img;
	}
}
