package gz.demo.trade.product.activity;

import android.app.Activity;

public class PersonalInfoActivity extends Activity {
}
