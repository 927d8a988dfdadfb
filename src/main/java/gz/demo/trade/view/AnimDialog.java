/*
 * Loading dialog whose message can be set before or after it is built. setMsg stores the text and,
 * once onCreate has found the TextView, updates it at once; onCreate applies any text stored
 * earlier.
 */
package gz.demo.trade.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import gz.demo.trade.R;

/**
 * 加载中的对话框
 */
public class AnimDialog extends Dialog {
	private TextView tv_msg;
	private String msg;

	public AnimDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_anim);
		tv_msg = (TextView) findViewById(R.id.tv_dialog_msg);
		tv_msg.setText(msg);
	}

	public void setMsg(String msg) {
		this.msg = msg;
		if (tv_msg != null) {
			tv_msg.setText(msg);
		}
	}
}
