/*
 * Decodes a local image file on a new thread, shrinking it until neither side exceeds 480 pixels,
 * and posts it to the main thread for the view. The path stored as the view's tag marks the latest
 * request, so a late result for an older path is dropped.
 */
package gz.demo.trade.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/**
 * 在子线程缩小加载本地图片，再交给UI线程显示
 */
public class ImageLoader {
	private static final int MAX_SIZE = 480;
	private static ImageLoader instance;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Object[] obj = (Object[]) msg.obj;
			ImageView imageView = (ImageView) obj[0];
			// 控件已被复用给别的图片时不再设置
			if (obj[1].equals(imageView.getTag())) {
				imageView.setImageBitmap((Bitmap) obj[2]);
			}
		}
	};

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void loadImage(final String path, final ImageView imageView) {
		imageView.setTag(path);
		new Thread() {
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				// Doubles until both sides fit: a 2000 by 1500 photo gives 1, 2, 4, then 8, about
				// 250 by 187.
				int sampleSize = 1;
				while (options.outWidth / sampleSize > MAX_SIZE
						|| options.outHeight / sampleSize > MAX_SIZE) {
					sampleSize *= 2;
				}
				// Fresh options turn inJustDecodeBounds off so the second decode returns pixels.
				options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
				Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				// An undecodable file posts nothing and leaves the view as it was.
				if (bitmap != null) {
					handler.obtainMessage(0, new Object[] { imageView, path, bitmap }).sendToTarget();
				}
			}
		}.start();
	}
}
