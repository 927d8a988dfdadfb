/*
 * Vertical scroll picker built from fixed-height text rows in one LinearLayout. setItemsRight pads
 * the list with blank rows and sizes the view to 2·offset+1 rows. After each finger lift,
 * scrollerTask polls the scroll position every 50 ms until it stops, snaps to the nearest row and
 * reports the middle row. setOffset and the listener must be set before setItemsRight, because
 * that call runs the first check.
 */
package gz.demo.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：上下各留offset个空行，中间一行为选中项，下标含空行
 */
public class WheelView extends ScrollView {
	private int offset;
	private int itemHeight;
	/**
	 * Scroll position seen at the previous poll; -1 forces at least one more poll.
	 */
	private int lastY;
	private List<String> items = new ArrayList<String>();
	private LinearLayout ll_items;
	private OnWheelViewListener onWheelViewListener;
	// 滚动停下后对齐到最近的一行并通知
	private Runnable scrollerTask = new Runnable() {
		public void run() {
			int y = getScrollY();
			if (y != lastY) {
				lastY = y;
				postDelayed(this, 50);
			} else {
				// Rounds to the nearest top row: with itemHeight 120, y 190 gives (190+60)/120 =
				// 2, and the row reported is 2 + offset.
				int index = (y + itemHeight / 2) / itemHeight;
				smoothScrollTo(0, index * itemHeight);
				onWheelViewListener.onSelected(index + offset, items.get(index + offset));
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Rows are 40 dp high.
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		ll_items = new LinearLayout(context);
		ll_items.setOrientation(LinearLayout.VERTICAL);
		addView(ll_items);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * 空行之后先放一个空白选项，offset为2时下标2是空白项，下标3是list的第一项
	 */
	public void setItemsRight(List<String> list) {
		// offset+1 blanks, then the list, then offset blanks; offset 2 with [a, b] gives ["", "",
		// "", a, b, "", ""].
		for (int i = 0; i <= offset; i++) {
			items.add("");
		}
		items.addAll(list);
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		for (String item : items) {
			TextView tv = new TextView(getContext());
			tv.setText(item);
			tv.setGravity(Gravity.CENTER);
			ll_items.addView(tv, LayoutParams.MATCH_PARENT, itemHeight);
		}
		// Needs layout params already present, i.e. the view sits in a layout; offset 2 shows five
		// rows.
		getLayoutParams().height = itemHeight * (offset * 2 + 1);
		check();
	}

	private void check() {
		lastY = -1;
		// Removing first leaves at most one pending poll.
		removeCallbacks(scrollerTask);
		post(scrollerTask);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A check starts only on finger lift; the scroll itself is still handled by super.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			check();
		}
		return super.onTouchEvent(ev);
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}
}
