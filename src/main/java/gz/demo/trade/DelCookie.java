/*
 * Empties the cookie store of the process-wide default CookieManager, then stops itself at once.
 * The cast needs ClassificationActivity to have installed a CookieManager as the default handler
 * first.
 */
package gz.demo.trade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * 清除ClassificationActivity保存的cookie后停止
 */
public class DelCookie extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
