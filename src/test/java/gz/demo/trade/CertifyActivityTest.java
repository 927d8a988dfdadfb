/*
 * Robolectric tests for CertifyActivity against the local backend. open logs in as a given uid
 * through preferences, starts home, clicks the certify entry on page 3 and waits for the loading
 * dialog to close. pick drives a WheelView year picker by scrolling, lifting a finger and
 * confirming. The tests cover a new user submitting, the states fetched for uids "1" and "2", and
 * a refused connection.
 */
package gz.demo.trade;

import static gz.demo.trade.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.*;
import android.widget.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@org.junit.runner.RunWith(RobolectricTestRunner.class)
public class CertifyActivityTest {
	static CertifyActivity a;

	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	/**
	 * Polls up to 50×100 ms and returns the final check, so each caller decides whether a timeout
	 * should fail.
	 */
	static boolean await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 50 && !done.call(); i++) {
			Thread.sleep(100);
			idleMainLooper();
		}
		return done.call();
	}

	static void open(String uid) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
				.putBoolean("isLogin", true).putString("userId", uid).putString("userIcon", "").apply();
		var home = HomeActivityTest.start();
		HomeActivityTest.page(home, 3).findViewById(ll_certify).performClick();
		a = Robolectric.buildActivity(CertifyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// The result is ignored, so open does not fail if the dialog stays up.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static void shows(int id, String text) {
		assertEquals(text, "" + ((TextView) a.findViewById(id)).getText());
	}

	static void pick(int id, int index) {
		a.findViewById(id).performClick();
		idleMainLooper();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		View wheel = d.findViewById(wheel_view_wv_year);
		// Treats the wheel as five rows high (offset 2); scrolling index−2 rows puts row index in
		// the middle, e.g. index 4 scrolls two rows and reports 4.
		wheel.scrollTo(0, (index - 2) * wheel.getHeight() / 5);
		// The lift starts WheelView's polling check.
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Advancing a second lets the 50 ms polls see the scroll stop and snap.
		idleMainLooper(1, TimeUnit.SECONDS);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static void submit() {
		a.findViewById(btn_certify_submit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleMainLooper();
	}

	@Test
	public void newUserSubmits() throws Exception {
		// A fresh uid has no certification yet.
		String uid = "" + System.nanoTime();
		open(uid);
		shows(tv_certify_statue, "未认证");
		for (int id : new int[] { et_certify_realName, et_certify_studyNumber, et_certify_school, et_certify_major })
			((EditText) a.findViewById(id)).setText("王");
		pick(tv_certify_joinSchTime, 4);
		pick(tv_certify_graduateTime, 3);
		// Index 4 with offset 2 is the list's second entry, shown as "2015".
		shows(tv_certify_joinSchTime, "2015");
		ImageView iv = a.findViewById(iv_certify_selePic);
		Object old = iv.getDrawable();
		iv.performClick();
		// Injects a picker result in the shape SelectedIconActivity returns.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 0, new Intent()
				.putStringArrayListExtra("picPath", new ArrayList<>(List.of("src/main/res/drawable/icon.png"))));
		// The drawable changes once the chosen image has loaded.
		assertTrue(await(() -> iv.getDrawable() != old));
		submit();
		await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.getSharedPreferences("certifyInfo", 0).getBoolean("isCertify", false));
		// Reopening as the same uid now shows the pending state.
		open(uid);
		shows(tv_certify_statue, "认证中");
	}

	@Test
	public void approvedRejectedEmpty() throws Exception {
		// setProperty returns the old value, which is restored below.
		String port = System.setProperty("http.proxyPort", "1"); // refused
		open("1");
		// The loading dialog still closes when the request fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		System.setProperty("http.proxyPort", port);
		open("1");
		shows(tv_certify_statue, "已认证");
		open("2");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		pick(tv_certify_joinSchTime, 3);
		// Index 2 is the blank entry before the list, so the text becomes empty.
		pick(tv_certify_joinSchTime, 2);
		shows(tv_certify_joinSchTime, "");
		a.findViewById(tv_certify_graduateTime).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleMainLooper(); // OK at once: the blank first choice
		submit();
		// Empty fields are rejected with this toast and no dialog remains.
		assertEquals("信息均不可为空", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
