/*
 * Logout screen: clears the login preferences, stops the socket connection service, notifies the
 * registered listener and returns result 3 with isLogout true.
 */
package gz.demo.trade.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import gz.demo.trade.LoginActivity;
import gz.demo.trade.interfaces.OnLogoutListener;
import gz.demo.trade.websocket.ClientSocketConnectService;

public class PersonSetting extends Activity {
	/**
	 * Static, so one listener serves all instances; it must be set before the button is pressed or
	 * the call throws NullPointerException.
	 */
	private static OnLogoutListener onLogoutListener;

	public static void setOnLogoutListener(OnLogoutListener listener) {
		onLogoutListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		// 按返回键离开时isLogout为未登录
		setResult(3, new Intent().putExtra("isLogout", !sp.getBoolean("isLogin", false)));
		LoginActivity.add(LoginActivity.form(this), new Button(this), "退出登录")
				.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clear removes every stored key, userId and isLogin included, not just the login
				// flag.
				sp.edit().clear().commit();
				stopService(new Intent(PersonSetting.this, ClientSocketConnectService.class));
				onLogoutListener.onLogout();
				setResult(3, new Intent().putExtra("isLogout", true));
				finish();
			}
		});
	}
}
