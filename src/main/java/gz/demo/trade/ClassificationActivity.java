/*
 * Loads a product list on a worker thread and shows it in a list; tapping a row opens the product
 * viewer with the whole list and the tapped index. The query depends on the launching intent: with
 * isType true it filters by the encoded type extra, otherwise by the userId stored in the "login"
 * preferences. The thread hands the raw response text to the handler, which parses the "resData"
 * array on the UI thread. A default CookieManager is installed before the request so the session
 * cookie is kept for later requests.
 */
package gz.demo.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import gz.demo.trade.adapter.MainFragmentProAdapter;
import gz.demo.trade.bean.ProductClassification;
import gz.demo.trade.product.activity.ShowProductionActivity;
import gz.demo.trade.uploader.UploadImageAndWord;
import gz.demo.trade.util.JsonUtil;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 分类商品列表；没有isType时列出自己发布的商品（MyLaunch）
 */
public class ClassificationActivity extends Activity {
	private static final int SEARCHSUCCESS = 0x111;
	private static final int SOCKETTIMEOUT = 265;
	private ListView lv_classification;
	/**
	 * Null until the first response parses; rows, and so item clicks, exist only after the adapter
	 * is built from it.
	 */
	private ArrayList<ProductClassification> list;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SOCKETTIMEOUT) {
				Toast.makeText(ClassificationActivity.this, "网络不佳，请稍后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// The TypeToken carries the full generic type ArrayList<ProductClassification> to
				// the converter; if parsing throws, list and the adapter stay as they were.
				list = (ArrayList<ProductClassification>) JsonUtil.getInstance().fromJSON(
						new TypeToken<ArrayList<ProductClassification>>() {
						}.getType(), new JSONObject((String) msg.obj).getString("resData"));
				// Row images are sized from the screen width, e.g. a 1080-pixel-wide display gives
				// 360-pixel square thumbnails.
				lv_classification.setAdapter(new MainFragmentProAdapter(ClassificationActivity.this, list,
						getWindowManager().getDefaultDisplay().getWidth()));
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classification);
		lv_classification = (ListView) findViewById(R.id.lv_classification);
		lv_classification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ClassificationActivity.this, ShowProductionActivity.class);
				intent.putExtra("proList", list);
				intent.putExtra("proListIndex", position);
				startActivity(intent);
			}
		});
		// 保存服务器的会话cookie，返回时由DelCookie清除
		CookieHandler.setDefault(new CookieManager());
		new Thread() {
			@Override
			public void run() {
				try {
					// Encoding the type keeps spaces and non-ASCII names valid in the query; the
					// uid is appended as stored, and with no stored userId the query becomes
					// uid=null.
					String query = getIntent().getBooleanExtra("isType", false)
							? "type=" + URLEncoder.encode(getIntent().getStringExtra("type"), "UTF-8")
							: "uid=" + getSharedPreferences("login", MODE_PRIVATE).getString("userId", null);
					handler.obtainMessage(SEARCHSUCCESS, UploadImageAndWord.getInstance()
							.get("http://api.example/product.php?action=list&" + query)).sendToTarget();
				} catch (Exception e) {
					// Any exception, not only a timeout, reaches the user as the same network
					// toast.
					handler.sendEmptyMessage(SOCKETTIMEOUT);
				}
			}
		}.start();
	}
}
