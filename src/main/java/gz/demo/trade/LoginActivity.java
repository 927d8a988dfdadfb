package gz.demo.trade;

import android.app.Activity;

public class LoginActivity extends Activity {
}
