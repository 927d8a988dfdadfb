/*
 * Reads the reminder flag into a check box on create and writes it back on every pause, so leaving
 * the screen in any way saves the choice.
 */
package gz.demo.trade.personal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;

/** 新消息提醒："setting"的"msgWarn"，默认开 */
public class MessageWarn extends Activity {
	private CheckBox cb_msgWarn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cb_msgWarn = new CheckBox(this);
		cb_msgWarn.setText("新消息提醒");
		cb_msgWarn.setChecked(getSharedPreferences("setting", MODE_PRIVATE).getBoolean("msgWarn", true));
		setContentView(cb_msgWarn);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// commit writes synchronously, so the value is stored before the next screen reads it.
		getSharedPreferences("setting", MODE_PRIVATE).edit().putBoolean("msgWarn", cb_msgWarn.isChecked()).commit();
	}
}
