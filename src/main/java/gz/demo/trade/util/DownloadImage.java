/*
 * Fetches a URL with 3-second timeouts and decodes the response body as a bitmap. Any exception
 * yields null, and decodeStream also gives null for undecodable data, so callers get null in both
 * cases.
 */
package gz.demo.trade.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片，须在子线程调用
 */
public class DownloadImage {

	public static Bitmap download(String path) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
