package gz.demo.trade.personal.activity;

import android.app.Activity;

public class AboutOurActivity extends Activity {
}
