/*
 * A test that only prints: after start-up it walks the view tree, printing each visible non-empty
 * TextView, and asserts nothing.
 */
package gz.demo.trade;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the backend replacement, then HomeActivity as Android opens it; prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		backend.Backend.start();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// About 3 s of 100 ms sleeps, each followed by draining the main looper so background
		// loads can reach the views.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view with no visible area on screen is skipped together with all its children.
		if (!view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			// Depth-first in child order, so a parent's text prints before its children's.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
