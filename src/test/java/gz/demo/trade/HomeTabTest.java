/*
 * Exercises the home tab: the product list and its refresh errors, the auto-scrolling banner,
 * location lookup, and publishing a product with pictures. Geo, installed only for the location
 * test, resolves any location to one address whose admin area the test sets. Media answers the
 * picture picker's query with one file path. Time-outs and refused connections come from pointing
 * http.proxyPort first at a socket that never answers, then at a closed one. waitFor returns the
 * final state so callers can assert it.
 */
package gz.demo.trade;

import static gz.demo.trade.HomeActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.location.*;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.widget.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import gz.demo.trade.fragment.MainFragment;
import gz.demo.trade.product.activity.*;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	@Implements(Geocoder.class)
	public static class Geo {
		/**
		 * Shared by every call, and changed by the location test before each start.
		 */
		static Address address = new Address(null);

		@Implementation
		protected List<Address> getFromLocation(double a, double b, int n) {
			// Ignores the coordinates and the result limit and always returns this one address.
			return List.of(address);
		}
	}

	// the device's pictures
	public static class Media extends android.content.ContentProvider {
		/**
		 * Set before each pick; every query returns it.
		 */
		static String path;

		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// addRow needs one value per column, so this serves only queries for a single column.
			// A null projection cannot build the cursor.
			var c = new android.database.MatrixCursor(p);
			c.addRow(new Object[] { path });
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	static boolean waitFor(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		// Returns the state after the last poll, so a timeout can be asserted.
		return done.getAsBoolean();
	}

	static ListView list(HomeActivity a) throws Exception {
		ListView lv = (ListView) page(a, 0).findViewById(R.id.lv_pro);
		// The adapter appears once the product list has loaded.
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void productListAndTimeOut() throws Exception {
		var a = start();
		ListView lv = list(a);
		int last = lv.getCount() - 1;
		// The last row opens 联想笔记本电脑's detail page. The position is passed as the id too.
		lv.performItemClick(null, last, last);
		assertEquals("联想笔记本电脑", text(Robolectric.buildActivity(ShowProductionActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get().getWindow().getDecorView(), R.id.tv_showPro_proName));

		var srl = (SwipeRefreshLayout) page(a, 0).findViewById(R.id.swipeRefreshLayout);
		String port = System.getProperty("http.proxyPort");
		// Port 0 picks a free port. With no accept loop, the socket takes connections but never
		// replies, so the app's read times out.
		var silent = new java.net.ServerSocket(0);
		System.setProperty("http.proxyPort", "" + silent.getLocalPort());
		// The silent server gives "网络不佳，请稍后重试"; once it is closed, refused connections give
		// "连接超时".
		for (String expected : new String[] { "网络不佳，请稍后重试", "连接超时" }) {
			srl.setRefreshing(true);
			// The listener is private, so it is read by reflection and called as a pull-to-refresh
			// would call it. Setting refreshing first lets the wait below see the app turn it off.
			ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(srl, "mListener").onRefresh();
			// The app has to give up within the roughly 5 s that waitFor polls.
			assertTrue(waitFor(() -> !srl.isRefreshing()));
			assertEquals(expected, toast());
			silent.close(); // then no server at all
		}
		// Restored so later tests reach the backend.
		System.setProperty("http.proxyPort", port);
	}

	@Test
	public void banner() {
		start();
		// Advancing the main looper's clock by 3 s is enough for the banner to move on to page 1.
		ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofSeconds(3));
		assertEquals(1, MainFragment.viewPager.getCurrentItem());
	}

	@Test
	@Config(shadows = Geo.class)
	public void location() throws Exception {
		start();
		// There is no last known location yet, so locating fails.
		assertEquals("定位失败，请稍后重试", toast());
		var l = new Location("gps");
		l.setLatitude(23.096);
		l.setLongitude(113.298);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"))
				.setLastKnownLocation("gps", l);
		// The school list includes 华南理工大学 only for 广东省.
		for (String admin : List.of("广东省", "香港特别行政区")) {
			Geo.address.setAdminArea(admin);
			View page = page(start(), 0);
			// The school name is filled in after the location lookup, so it is awaited before the
			// other checks.
			assertTrue(waitFor(() -> text(page, R.id.tv_school).equals("中山大学")));
			assertEquals(admin, text(page, R.id.tv_location));
			assertEquals(admin.equals("广东省"), MainFragment.infos.contains("华南理工大学"));
		}
	}

	@Test
	public void publish() throws Exception {
		var home = start();
		View plus = home.findViewById(R.id.iconLaunch);
		plus.performClick();
		assertEquals("登录后，方可发布商品", toast());
		home.getSharedPreferences("login", 0).edit().putBoolean("isLogin", true)
				.putString("userId", "1").putString("userIcon", "").commit();
		plus.performClick();
		var l = Robolectric.buildActivity(LaunchActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		View publish = l.findViewById(R.id.btn_launch);
		publish.performClick();
		// An empty title and price block publishing.
		assertEquals("标题和价格不能为空", toast());
		// nanoTime keeps the title unique, so row 0 below can only match this product.
		String title = "台灯" + System.nanoTime();
		((EditText) l.findViewById(R.id.et_title)).setText(title);
		((EditText) l.findViewById(R.id.et_price)).setText("20");
		// Registered under the "media" authority, so MediaStore queries reach Media.
		Robolectric.buildContentProvider(Media.class).create("media");
		for (String pic : List.of("red", "green")) {
			Media.path = "stubs/data/upload/" + pic + ".png";
			l.findViewById(R.id.btn_addPic).performClick();
			var pick = shadowOf(l).getNextStartedActivity();
			var s = Robolectric.buildActivity(gz.demo.trade.personal.activity.SelectedIconActivity.class, pick).setup().get();
			((GridView) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
			shadowOf(l).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		}
		publish.performClick();
		// Publishing ends by finishing the launch screen.
		assertTrue(waitFor(l::isFinishing));
		assertEquals("发布成功", toast());
		ListView lv = list(start());
		// The backend lists products newest first, so row 0 is the one just published.
		var pro = (gz.demo.trade.bean.ProductClassification) lv.getItemAtPosition(0);
		assertEquals(title, pro.getTitle());
		// img2 is filled only when a second picture was uploaded after the first.
		assertNotNull(pro.getImg2());
		// The row's image loads in the background, so its drawable is awaited.
		var iv = (ImageView) ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0);
		assertTrue(waitFor(() -> iv.getDrawable() != null));
	}
}
