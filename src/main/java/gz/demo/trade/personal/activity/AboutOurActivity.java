/*
 * Shows a single text view with a fixed description of the app; it holds no state and has no
 * actions.
 */
package gz.demo.trade.personal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutOurActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv_about = new TextView(this);
		tv_about.setText("校园二手交易：同学之间买卖闲置物品");
		setContentView(tv_about);
	}
}
