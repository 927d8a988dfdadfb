/*
 * Publishes a product in two stages: a form post that returns an order number, then one image
 * upload per picked path, tagged with that number. Pictures come back from SelectedIconActivity
 * through onActivityResult, are appended to paths and previewed in the ll_pics row. launchClick
 * validates on the main thread, runs all network work on a new thread, and reports back through
 * the handler. The handler toasts the message it receives and closes the screen only on success.
 */
package gz.demo.trade.product.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import gz.demo.trade.R;
import gz.demo.trade.imageloader.ImageLoader;
import gz.demo.trade.personal.activity.SelectedIconActivity;
import gz.demo.trade.uploader.UploadImageAndWord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 发布商品：先表单，再逐张上传图片
public class LaunchActivity extends Activity {
	private final static int LAUNCHSUCCESS = 1;
	private final static int LAUNCHFAIL = 2;
	/**
	 * Base address; the action is appended, "add" for the form and "pic&orderNum=…" for each
	 * image.
	 */
	private final static String URL = "http://api.example/product.php?action=";
	private String[] types = new String[] { "电脑", "手机", "相机", "数码配件", "家具用品",
			"交通工具", "电脑配件", "书籍周刊", "男装", "女装", "个性物品", "运动器材" };
	private Spinner sp_type;
	private ArrayList<String> paths = new ArrayList<String>();

	/**
	 * Built during field initialisation on the main thread, so it runs there; msg.obj is always
	 * the String sent by launchClick.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(LaunchActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			if (msg.what == LAUNCHSUCCESS) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		sp_type = (Spinner) findViewById(R.id.sp_type);
		sp_type.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, types));
	}

	public void addPicClick(View view) {
		// At most six pictures; further clicks do nothing.
		if (paths.size() < 6) {
			startActivityForResult(new Intent(this, SelectedIconActivity.class), 0);
		}
	}

	/**
	 * Whitespace is trimmed, so a field holding only spaces counts as empty.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	public void launchClick(View view) {
		final Map<String, String> params = new HashMap<String, String>();
		// A missing userId is sent as an empty string.
		params.put("uid", getSharedPreferences("login", MODE_PRIVATE).getString("userId", ""));
		params.put("title", text(R.id.et_title));
		params.put("price", text(R.id.et_price));
		params.put("content", text(R.id.et_content));
		// The spinner's position indexes types, the same array its adapter displays.
		params.put("type", types[sp_type.getSelectedItemPosition()]);
		params.put("dealSchool", text(R.id.et_school));
		// Only title and price are required; the other fields may be blank.
		if (params.get("title").isEmpty() || params.get("price").isEmpty()) {
			Toast.makeText(this, "标题和价格不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			public void run() {
				UploadImageAndWord uploader = UploadImageAndWord.getInstance();
				try {
					// The reply must be JSON with an "orderNum" field; if parsing fails or the
					// field is missing, this throws before any image is sent and the failure
					// branch reports.
					String orderNum = new JSONObject(uploader.postForm(URL + "add", params)).getString("orderNum");
					// Images go up one at a time in pick order; an exception partway stops the
					// rest and reports failure, even though the form was already accepted.
					for (String path : paths) {
						uploader.postImage(path, URL + "pic&orderNum=" + orderNum);
					}
					handler.obtainMessage(LAUNCHSUCCESS, "发布成功").sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(LAUNCHFAIL, "发布失败").sendToTarget();
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A back press from the picker also arrives with code 0, but with null data, so the null
		// check is what filters it out.
		if (resultCode == 0 && data != null) {
			// Only the first element of the returned list is used.
			String path = data.getStringArrayListExtra("picPath").get(0);
			paths.add(path);
			ImageView iv = new ImageView(this);
			iv.setAdjustViewBounds(true);
			((LinearLayout) findViewById(R.id.ll_pics)).addView(iv);
			ImageLoader.getInstance().loadImage(path, iv);
		}
	}
}
