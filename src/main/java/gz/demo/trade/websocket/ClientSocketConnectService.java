package gz.demo.trade.websocket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ClientSocketConnectService extends Service {
	public static ClientSocket clientSocket;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
