/*
 * Builds a text-and-button form with LoginActivity's helpers and posts non-empty feedback with the
 * stored userId to the feedback action. Replies arrive at mHandler, which toasts the failure text
 * or a success message and closes the screen only on success.
 */
package gz.demo.trade.personal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import gz.demo.trade.LoginActivity;

public class FeedbackActivity extends Activity {
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout ll_feedback = LoginActivity.form(this);
		et_content = LoginActivity.add(ll_feedback, new EditText(this), "请输入您的建议");
		LoginActivity.add(ll_feedback, new Button(this), "提交").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = et_content.getText().toString().trim();
				if (content.isEmpty())
					Toast.makeText(FeedbackActivity.this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
				else
					LoginActivity.post(mHandler, "提交失败", "feedback", "uid",
							getSharedPreferences("login", MODE_PRIVATE).getString("userId", ""), "content", content);
			}
		});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(FeedbackActivity.this, msg.what == LoginActivity.FAIL ? (String) msg.obj : "反馈成功", Toast.LENGTH_SHORT).show();
			if (msg.what == LoginActivity.SUCCESS)
				finish();
		}
	};
}
