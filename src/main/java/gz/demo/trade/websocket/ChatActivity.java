package gz.demo.trade.websocket;

import android.app.Activity;

public class ChatActivity extends Activity {
}
