package gz.demo.trade.personal.activity;

import android.app.Activity;

import gz.demo.trade.interfaces.OnLogoutListener;

public class PersonSetting extends Activity {
	private static OnLogoutListener onLogoutListener;

	public static void setOnLogoutListener(OnLogoutListener listener) {
		onLogoutListener = listener;
	}
}
