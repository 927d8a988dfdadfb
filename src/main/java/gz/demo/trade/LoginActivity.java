/*
 * Builds a code-only form for login or, when the instance is a Register, for registration with a
 * confirm-password field. After local checks, post sends the fields to the user endpoint on a
 * worker thread and reports SUCCESS or FAIL to mHandler on the UI thread. On login success the
 * returned user data is written to the "login" preferences and returned with result 0; on register
 * success result 1 is set. form, add and post are static and reused by other screens to build
 * simple forms and submit requests.
 */
package gz.demo.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gz.demo.trade.uploader.UploadImageAndWord;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity {
	/**
	 * Message codes produced by post; other activities compare against them as well.
	 */
	public static final int SUCCESS = 0x101, FAIL = 0x102;
	private EditText et_userName, et_password, et_rePassword;
	private boolean isReg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 按返回键离开时不能以0（登录成功）返回
		setResult(2);
		// Register adds no code, so this type test is the only thing that switches the screen into
		// registration mode.
		isReg = this instanceof Register;
		LinearLayout ll_login = form(this);
		et_userName = add(ll_login, new EditText(this), "用户名");
		et_password = add(ll_login, new EditText(this), "密码");
		et_rePassword = add(ll_login, new EditText(this), "确认密码");
		et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et_rePassword.setInputType(et_password.getInputType());
		et_rePassword.setVisibility(isReg ? View.VISIBLE : View.GONE);
		add(ll_login, new Button(this), isReg ? "注册" : "登录").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = et_userName.getText().toString().trim();
				String password = et_password.getText().toString().trim();
				if (name.isEmpty() || password.isEmpty())
					Toast.makeText(LoginActivity.this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
				else if (isReg && !password.equals(et_rePassword.getText().toString().trim()))
					Toast.makeText(LoginActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				else
					post(mHandler, isReg ? "用户名已存在" : "用户名或密码错误", isReg ? "register" : "login",
							"username", name, "password", password);
			}
		});
	}

	public static LinearLayout form(Activity activity) {
		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(ll);
		return ll;
	}

	/**
	 * Edit fields get the text as a hint, other text views as their label; the view comes back
	 * with its own type so callers can chain, e.g. a Button straight into setOnClickListener.
	 */
	public static <T extends TextView> T add(LinearLayout ll, T view, String text) {
		if (view instanceof EditText)
			view.setHint(text);
		else
			view.setText(text);
		ll.addView(view);
		return view;
	}

	/** 子线程提交user.php（键、值交替）：SUCCESS带resData，FAIL带提示 */
	public static void post(final Handler handler, final String fail, final String action, String... kv) {
		// Arguments are read in pairs, key then value; an odd count throws
		// ArrayIndexOutOfBoundsException on the caller's thread before any request starts, and a
		// repeated key keeps its last value.
		final Map<String, String> params = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			params.put(kv[i], kv[i + 1]);
		new Thread() {
			public void run() {
				// The message starts as a timeout failure, so any exception, including an
				// unparseable reply, is reported with that text.
				Message msg = handler.obtainMessage(FAIL, "连接超时");
				try {
					JSONObject json = new JSONObject(UploadImageAndWord.getInstance()
							.postForm("http://api.example/user.php?action=" + action, params));
					// A reply that parses but is not a success carries the caller's own failure
					// text; only "success" switches to SUCCESS with resData, which is null when
					// that key is absent.
					msg.obj = fail;
					if ("success".equals(json.optString("result"))) {
						msg.what = SUCCESS;
						msg.obj = json.optJSONObject("resData");
					}
				} catch (Exception e) {
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == FAIL) {
				Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				return;
			}
			if (isReg) {
				// LoginFragment收到1后打开登录
				setResult(1);
			} else {
				JSONObject data = (JSONObject) msg.obj;
				// 没有头像：回"null"，存""
				String icon = data.optString("userIcon"), url = data.isNull("userIcon") ? "" : icon;
				getSharedPreferences("login", MODE_PRIVATE).edit().putBoolean("isLogin", true)
						.putString("userId", data.optString("userId"))
						.putString("userName", data.optString("userName"))
						.putString("tel", data.optString("tel")).putString("telhide", data.optString("telhide"))
						.putString("userIcon", url).putString("userUrl", url).commit();
				setResult(0, new Intent().putExtra("userName", data.optString("userName"))
						.putExtra("userIcon", icon));
			}
			// Both branches end here so the caller receives the result set just above.
			finish();
		}
	};
}
