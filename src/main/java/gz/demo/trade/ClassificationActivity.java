package gz.demo.trade;

import android.app.Activity;

public class ClassificationActivity extends Activity {
}
