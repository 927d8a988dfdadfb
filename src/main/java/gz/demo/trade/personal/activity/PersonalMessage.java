/*
 * Edits the stored profile: name, phone, whether the phone is hidden, and the icon. Fields start
 * from the login preferences and the icon from LoginFragment's current image; tapping the icon
 * picks a picture, shown scaled through ImageLoader. Saving posts the fields to the update action,
 * a newly picked image JPEG-compressed and Base64-encoded, and a success writes the reply back to
 * preferences and returns result 4 with the new name and icon.
 */
package gz.demo.trade.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import gz.demo.trade.LoginActivity;
import gz.demo.trade.fragment.LoginFragment;
import gz.demo.trade.imageloader.ImageLoader;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class PersonalMessage extends Activity {
	private EditText et_userName, et_tel;
	private CheckBox cb_telHide;
	private ImageView iv_icon;
	/**
	 * picPath stays null until a picture is chosen; icon is set on every save and read again by
	 * mHandler, so it must be set before the reply arrives.
	 */
	private String picPath, icon;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 按返回键离开时不能以0（登录成功）返回
		setResult(2);
		sp = getSharedPreferences("login", MODE_PRIVATE);
		LinearLayout ll_msg = LoginActivity.form(this);
		iv_icon = new ImageView(this);
		iv_icon.setImageDrawable(LoginFragment.civ_icon.getDrawable());
		ll_msg.addView(iv_icon, 160, 160);
		et_userName = LoginActivity.add(ll_msg, new EditText(this), "用户名");
		et_tel = LoginActivity.add(ll_msg, new EditText(this), "手机号");
		cb_telHide = LoginActivity.add(ll_msg, new CheckBox(this), "隐藏手机号");
		et_userName.setText(sp.getString("userName", ""));
		et_tel.setText(sp.getString("tel", ""));
		// "2" means hidden; with nothing stored the default "1" leaves the box unchecked.
		cb_telHide.setChecked("2".equals(sp.getString("telhide", "1")));
		iv_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(PersonalMessage.this, SelectedIconActivity.class), 0);
			}
		});
		LoginActivity.add(ll_msg, new Button(this), "保存").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				icon = sp.getString("userIcon", "");
				if (picPath != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Quality 50 of 100 shrinks the data before it is encoded.
					BitmapFactory.decodeFile(picPath).compress(Bitmap.CompressFormat.JPEG, 50, out);
					icon = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
				}
				// The icon field goes out empty when no new picture was chosen, while icon still
				// holds the stored value for preferences.
				LoginActivity.post(mHandler, "修改失败", "update", "uid", sp.getString("userId", ""),
						"username", et_userName.getText().toString().trim(), "tel", et_tel.getText().toString().trim(),
						"telhide", cb_telHide.isChecked() ? "2" : "1", "icon", picPath == null ? "" : icon);
			}
		});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == LoginActivity.FAIL) {
				Toast.makeText(PersonalMessage.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject data = (JSONObject) msg.obj;
			String name = data.optString("username");
			sp.edit().putString("userName", name).putString("tel", data.optString("tel"))
					.putString("telhide", data.optString("telhide")).putString("userIcon", icon)
					.putString("userUrl", data.optString("img")).commit();
			// 网址不是Base64，回""
			setResult(4, new Intent().putExtra("userName", name)
					.putExtra("userIcon", icon.startsWith("http") ? "" : icon));
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick returns no data and leaves picPath unchanged; only the first selected
		// path is used.
		if (data != null) {
			picPath = data.getStringArrayListExtra("picPath").get(0);
			ImageLoader.getInstance().loadImage(picPath, iv_icon);
		}
	}
}
