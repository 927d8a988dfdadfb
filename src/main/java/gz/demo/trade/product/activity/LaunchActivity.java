package gz.demo.trade.product.activity;

import android.app.Activity;

public class LaunchActivity extends Activity {
}
