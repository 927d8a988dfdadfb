/*
 * Covers HomeActivity's four-tab shell: tab labels and switching, the page title, disabled
 * swiping, the double-back exit, the category grid and the profile header driven by the "login"
 * preferences. start builds the activity through its full start-up. page finds a tab's fragment by
 * the tag FragmentPagerAdapter gives it; the other test classes here reuse both. The header test
 * also waits for the avatar download from the local backend, which replaces the URL in the
 * preferences.
 */
package gz.demo.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import gz.demo.trade.view.ViewPagerForMain;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	static HomeActivity start() {
		// setup takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	static View page(HomeActivity activity, int n) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". A page not
		// yet created gives a null fragment, and this line then throws.
		Fragment fragment = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + n);
		return fragment.getView();
	}

	@Test
	public void tabsShowTheirPageAndTitleAndSwipingIsOff() {
		HomeActivity activity = start();
		ViewPagerForMain pager = (ViewPagerForMain) activity.findViewById(R.id.viewPager);
		TextView title = (TextView) activity.findViewById(R.id.tv_title);
		String[] tabs = { "首页", "分类", "信息列表", "个人" };
		int[] icons = { R.id.icon_home, R.id.icon_discover, R.id.icon_chat, R.id.icon_person };
		// Tabs in order: home, categories, chat list, profile. Their indices are the pager
		// positions that page expects.
		for (int i = 0; i < 4; i++) {
			assertEquals(tabs[i], ((TextView) activity.findViewById(icons[i])).getText());
		}
		activity.findViewById(R.id.icon_discover).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("分类", title.getText());
		// Switching tabs keeps the title bar shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_title).getVisibility());
		activity.findViewById(R.id.icon_chat).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("信息列表", title.getText());

		long now = SystemClock.uptimeMillis();
		// A press at x 300, y 100 is neither intercepted nor handled, and the page stays at 2, so
		// swiping does nothing.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0);
		assertFalse(pager.onInterceptTouchEvent(down));
		assertFalse(pager.onTouchEvent(down));
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void backTwiceWithinTwoSecondsFinishes() {
		HomeActivity activity = start();
		// The same event is sent twice with no wait, well inside two seconds.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first press only warns.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void categoriesShowTwelveLabelledIcons() {
		HomeActivity activity = start();
		GridView grid = (GridView) page(activity, 1).findViewById(R.id.gv_list_class);
		// Twelve categories, from 电脑 at 0 to 运动器材 at 11.
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("电脑", grid.getAdapter().getItem(0));
		assertEquals("运动器材", grid.getAdapter().getItem(11));
	}

	@Test
	public void profileHeaderFollowsTheLoginPrefs() {
		View mine = page(start(), 3);
		// Logged out, the guest header shows and the user header is hidden.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_toptitles).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.rl_toptitle).getVisibility());

		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putBoolean("isLogin", true).putString("userId", "3").putString("userName", "小刚")
				.putString("userIcon", "").commit();
		mine = page(start(), 3);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_toptitle).getVisibility());
		assertEquals("小刚", ((TextView) mine.findViewById(R.id.tv_userNameLogin)).getText());
		assertEquals(R.drawable.icon, shadowOf(((ImageView) mine.findViewById(R.id.headPortrait_isLogin))
				.getDrawable()).getCreatedFromResId());

		SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
		// The backend answers /upload/ paths from its picture folder, by file name.
		login.edit().putString("userIcon", "http://app-host.example/upload/portrait1.png").commit();
		start();
		// Starting home downloads the avatar and rewrites userIcon. The loop waits up to about 5 s
		// for the value to stop starting with http.
		for (int i = 0; i < 50 && login.getString("userIcon", "").startsWith("http"); i++) {
			SystemClock.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String base64 = login.getString("userIcon", "");
		assertTrue(base64.length() > 0 && !base64.startsWith("http"));
		// the stored Base64 avatar is shown on the next start
		mine = page(start(), 3);
		// A BitmapDrawable sets the decoded picture apart from the resource default.
		assertTrue(((ImageView) mine.findViewById(R.id.headPortrait_isLogin)).getDrawable() instanceof BitmapDrawable);
	}
}
