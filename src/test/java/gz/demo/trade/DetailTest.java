/*
 * Checks the product pages against the local backend: category lists, product details, the
 * seller's profile and phone dialogs, and the user's own listings. Robolectric records started
 * activities without launching them, so next builds each one from the recorded intent. open chains
 * a category list to a product page and waits for the loading dialog to close. waitFor polls for
 * about 5 s while draining the main looper. The network cases reroute the app's HTTP by changing
 * the http.proxyPort system property.
 */
package gz.demo.trade;

import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.widget.*;
import gz.demo.trade.bean.ProductClassification;
import gz.demo.trade.personal.activity.MyLaunch;
import gz.demo.trade.product.activity.*;
import java.net.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	static void waitFor(BooleanSupplier done) {
		// Gives up after 50 rounds of 100 ms without failing; an interrupt only cuts one sleep
		// short.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			ShadowLooper.idleMainLooper();
		}
	}

	static ListView list(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_classification);
		// The adapter is set once the list has loaded, so waiting for it waits for the load.
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	static Activity next(Activity a, Class<? extends Activity> c) {
		// Pops the intent that a started last, so each started activity can be followed once.
		return buildActivity(c, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	static ListView category(String type) {
		return list(buildActivity(ClassificationActivity.class, new Intent().putExtra("type", type).putExtra("isType", true)).setup().get());
	}

	static Activity open(String type, int fromEnd) {
		var lv = category(type);
		// The position is count minus fromEnd: 1 picks the last row, 2 the one before it.
		lv.performItemClick(null, lv.getCount() - fromEnd, 0);
		Activity a = next((Activity) lv.getContext(), ShowProductionActivity.class);
		// The product page shows a dialog while it loads; waiting for it to close waits for the
		// details.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int certify(Activity a) {
		// Reports which drawable resource the certify icon was made from, so the certified and
		// uncertified icons can be told apart.
		return shadowOf(((ImageView) a.findViewById(R.id.iv_showPro_certify)).getDrawable()).getCreatedFromResId();
	}

	static CharSequence tel(Activity a) {
		// A null activity reads the dialog already on screen, such as one opened by the previous
		// dialog's button, without a new click.
		if (a != null) a.findViewById(R.id.btn_showPro_contactTel).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	static String icon() {
		// Null when nothing has been stored under "icon" in sellerIcon.
		return RuntimeEnvironment.getApplication().getSharedPreferences("sellerIcon", 0).getString("icon", null);
	}

	@Test
	public void categories() {
		var h = HomeActivityTest.start();
		((GridView) HomeActivityTest.page(h, 1).findViewById(R.id.gv_list_class)).performItemClick(null, 0, 0);
		// Kept so the result can be routed back to home with the same intent.
		Intent intent = shadowOf(h).getNextStartedActivity();
		var c = buildActivity(ClassificationActivity.class, intent).setup().get();
		var lv = list(c);
		String nums = "";
		// Builds, for example, ",12,9,2,1" from the rows' orderNums, each with a leading comma.
		for (int n = 0; n < lv.getCount(); n++) nums += "," + ((ProductClassification) lv.getItemAtPosition(n)).getOrderNum();
		// The list must end with products 2 then 1. Anything before them is 9 or has two or more
		// digits, which leaves room for products that other tests publish. ",12,9,2,1" matches as
		// ",12", ",9", then ",2,1".
		assertTrue(nums.matches("(,9|,\\d\\d+)*,2,1"));
		// Loading the list leaves a session cookie in the default CookieManager.
		var cookies = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
		assertFalse(cookies.getCookies().isEmpty());
		c.finish();
		// Handing the category screen's result code back makes home start DelCookie. Robolectric
		// only records that, so the service is run by hand.
		shadowOf(h).receiveResult(intent, shadowOf(c).getResultCode(), null);
		buildService(DelCookie.class, shadowOf(h).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(cookies.getCookies().isEmpty());
	}

	@Test
	public void detail() {
		var s = open("电脑", 1);
		// The last 电脑 row is this product, with two pictures and a certified seller, 小明.
		assertEquals("联想笔记本电脑", text(s, R.id.tv_showPro_proName));
		assertEquals(2, ((ListView) s.findViewById(R.id.lv_showPro_img)).getCount());
		assertEquals("小明", text(s, R.id.tv_showPro_customName));
		assertEquals(R.drawable.icon_certify, certify(s));
		// The row before it belongs to an uncertified seller.
		assertEquals(R.drawable.icon_uncertify, certify(open("电脑", 2)));
		// Opening these products stores no seller icon.
		assertNull(icon());
		// orderNum 0 matches no product.
		var p = new com.google.gson.Gson().fromJson("{orderNum:'0'}", ProductClassification.class);
		// This property must already be set: System.setProperty rejects null, so the restore below
		// would throw.
		String port = System.getProperty("http.proxyPort");
		for (String to : new String[] { port, "1" }) { // no such product, then refused
			System.setProperty("http.proxyPort", to);
			buildActivity(ShowProductionActivity.class, new Intent().putExtra("proList", new java.util.ArrayList<>(java.util.List.of(p)))).setup();
			// Whether the lookup fails or the connection does, the loading dialog must close.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// Restored so later tests reach the backend again.
		System.setProperty("http.proxyPort", port);
		// The refused connection gives the latest error, shown as "连接超时".
		assertEquals("连接超时", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sellerProfile() {
		var s = open("电脑", 1);
		s.findViewById(R.id.ll_showPersonMsg).performClick();
		var p = next(s, PersonalInfoActivity.class);
		assertEquals("小明", text(p, R.id.tv_personalInfo_name));
		assertNotNull(((ImageView) p.findViewById(R.id.civ_personalInfo_portrait)).getDrawable());
	}

	@Test
	public void sellerPhone() {
		// The first tap shows a warning before any number.
		assertEquals("获取对方号码后，请用于合法途径", tel(open("电脑", 1)));
		// Confirming the warning opens a second dialog with the number, which tel(null) reads.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("联系电话:13800000001", tel(null));
		// The seller of the second-to-last 电脑 row hides the phone; the last 手机 seller left none.
		assertEquals("对方已隐藏联系电话，建议在线联系商家", tel(open("电脑", 2)));
		assertEquals("对方没有预留手机号码,建议在线联系商家", tel(open("手机", 1)));
	}

	@Test
	public void myLaunch() {
		// Page 3 is the profile tab.
		var mine = HomeActivityTest.page(HomeActivityTest.start(), 3).findViewById(R.id.ll_myLaunch);
		mine.performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Logs in through the preferences alone; the same view is then clicked again.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putBoolean("isLogin", true).putString("userId", "1").commit();
		mine.performClick();
		var lv = list(next((Activity) mine.getContext(), MyLaunch.class));
		// Math.max makes this read positions 0 to 2 at least, so it also demands three listings,
		// each owned by uid 1.
		for (int n = 0; n < Math.max(3, lv.getCount()); n++) assertEquals("1", ((ProductClassification) lv.getItemAtPosition(n)).getUid());
	}
}
