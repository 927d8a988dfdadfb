package gz.demo.trade;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DelCookie extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
