/*
 * Robolectric tests that drive HomeActivity's account flows against a local backend started once
 * per class. Helpers open screens from the "mine" tab (page 3), fill an activity's EditText
 * children in order, click its last child, then spin the main looper until a toast appears or the
 * activity finishes. back hands a finished activity's result to HomeActivity, standing in for the
 * normal return path. The main test registers, logs in, publishes a product, edits the account,
 * checks the seller info, logs out and logs back in.
 */
package gz.demo.trade;

import static gz.demo.trade.HomeActivityTest.page;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	static ActivityController<HomeActivity> home;
	static View mine;

	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	/**
	 * Mode 0 is MODE_PRIVATE.
	 */
	static android.content.SharedPreferences sp(String n) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(n, 0);
	}

	static void home() {
		// Builds and fully starts a new HomeActivity, keeping it and the view of its page 3.
		mine = page((home = Robolectric.buildActivity(HomeActivity.class).setup()).get(), 3);
	}

	static void login() {
		sp("login").edit().putBoolean("isLogin", true).putString("userIcon", "").commit();
	}

	/**
	 * An id above 3 is a view id to click, 0–3 are rows of lv_second, and a negative id clicks
	 * nothing and simply takes the activity HomeActivity started next.
	 */
	static ActivityController<Activity> open(int id) throws Exception {
		if (id > 3)
			mine.findViewById(id).performClick();
		else if (id >= 0)
			((ListView) mine.findViewById(R.id.lv_second)).performItemClick(null, id, id);
		Intent i = shadowOf(home.get()).getNextStartedActivity();
		return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
	}

	static View view(Activity a, int i) {
		ViewGroup f = (ViewGroup) shadowOf(a).getContentView();
		// A negative index picks the last child, which submit uses as the action button.
		return f.getChildAt(i < 0 ? f.getChildCount() - 1 : i);
	}

	static void submit(Activity a, String toast, String... texts) throws Exception {
		// i walks the children and k walks the texts; only EditText children take a text, so
		// (name, "1", "1") fills the first three EditTexts and skips other views.
		for (int i = 0, k = 0; k < texts.length; i++)
			if (view(a, i) instanceof EditText)
				((EditText) view(a, i)).setText(texts[k++]);
		view(a, -1).performClick();
		// With a null toast it waits for finishing, otherwise for that toast; 50 rounds of 100 ms,
		// about five seconds, before the assertion fails.
		for (int i = 0; !(toast == null ? a.isFinishing() : org.robolectric.shadows.ShadowToast.showedToast(toast)); i++) {
			assertTrue(i < 50);
			Thread.sleep(100);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		if (toast == null)
			back(a);
	}

	static void back(Activity a) {
		a.finish();
		// Delivers the finished activity's result code and intent to HomeActivity as if it had
		// returned.
		shadowOf(home.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	static int prompt() {
		// Cycles the home through pause and resume before reading the prompt's visibility from
		// MessageFragment's static view.
		home.pause().resume();
		return gz.demo.trade.fragment.MessageFragment.ll_login.getVisibility();
	}

	static void shows(String name) {
		assertEquals(name, ((TextView) mine.findViewById(R.id.tv_userNameLogin)).getText());
	}

	@Test
	public void registerLoginEditAccountRestart() throws Exception {
		// nanoTime gives a new name each run, so registration does not hit an existing user.
		String name = "u" + System.nanoTime();
		home();
		submit(open(R.id.reg).get(), null, name, "1", "1");
		submit(open(-1).get(), null, name, "1");
		shows(name);
		assertEquals(View.GONE, prompt());
		String uid = sp("login").getString("userId", "");
		assertEquals(uid, shadowOf(home.get()).getNextStartedService().getStringExtra("userId"));
		// Posts a product directly and keeps only the reply's digits as the order number, which
		// relies on the reply containing no other digits.
		String order = gz.demo.trade.uploader.UploadImageAndWord.getInstance().postForm("http://api.example/product.php?action=add",
				java.util.Map.of("uid", uid, "title", "t", "price", "1")).replaceAll("\\D", "");
		var a = open(R.id.ll_accountMsg).get();
		// Child 0 opens the picker; the result is injected with code 0 and a picPath list, the
		// same shape SelectedIconActivity returns.
		view(a, 0).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 0,
				new Intent().putExtra("picPath", new java.util.ArrayList<>(java.util.Set.of("stubs/data/upload/red.png"))));
		view(a, 3).performClick();
		submit(a, null, name += "x", "139");
		shows(name);
		String url = sp("login").getString("userUrl", ""), seller = new String(new java.net.URL(
				"http://api.example/user.php?action=uinfo&orderNum=" + order).openStream().readAllBytes());
		// The stored userUrl must be an http URL, and the seller info for the order must carry the
		// new name, tel 139, telhide "2" and that same URL.
		assertTrue(url.startsWith("http") && seller.contains(name + "\",\"tel\":\"139\",\"telhide\":\"2\",\"img\":\"" + url));
		// Row 3 logs out, which brings back the login prompt.
		submit(open(3).get(), null);
		assertEquals(View.VISIBLE, prompt());
		submit(open(R.id.login).get(), null, name, "1");
		assertEquals(View.GONE, prompt());
		a = open(R.id.ll_accountMsg).get();
		// After logging in again, the account screen shows the phone and a checked box at child 3.
		assertTrue("139".equals(((TextView) view(a, 2)).getText().toString()) && ((CheckBox) view(a, 3)).isChecked());
		// A fresh HomeActivity still shows the edited name.
		home();
		shows(name);
	}

	@Test
	public void refusalsToast() throws Exception {
		home();
		var a = open(R.id.reg).get();
		// "小明" must already exist in the backend for this refusal.
		submit(a, "用户名已存在", "小明", "1", "1");
		submit(a = open(R.id.login).get(), "用户名和密码不能为空", "小明", "");
		submit(a, "用户名或密码错误", "小明", "2");
		// After the refusals, the login screen stays open and no login flag is stored.
		assertFalse(a.isFinishing() || sp("login").contains("isLogin"));
	}

	@Test
	public void settingsRows() throws Exception {
		login();
		home();
		var warn = open(0);
		// Clicking the content toggles the switch; the preference is read only after that activity
		// is paused.
		shadowOf(warn.get()).getContentView().performClick();
		warn.pause();
		assertFalse(sp("setting").getBoolean("msgWarn", true));
		var a = open(1).get();
		submit(a, "反馈内容不能为空", "");
		submit(a, "反馈成功", "idea");
		// Row 2 must show non-empty text.
		assertTrue(((TextView) shadowOf(open(2).get()).getContentView()).getText().length() > 0);
		submit(open(3).get(), null);
		// Logging out clears isLogin and stops a service.
		assertTrue(!sp("login").contains("isLogin") && shadowOf(home.get()).getNextStoppedService() != null);
		// 0 is View.VISIBLE.
		assertEquals(0, mine.findViewById(R.id.rl_toptitles).getVisibility());
	}

	@Test
	public void backWithoutResult() throws Exception {
		home();
		login();
		// Each screen is opened and then backed out of with no result set.
		for (int id : new int[] { R.id.login, R.id.reg, R.id.ll_accountMsg, 3 })
			back(open(id).get());
		assertEquals(0, mine.findViewById(R.id.rl_toptitle).getVisibility());
		assertEquals(View.GONE, prompt());
	}
}
