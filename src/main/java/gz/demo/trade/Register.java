package gz.demo.trade;

import android.app.Activity;

public class Register extends Activity {
}
