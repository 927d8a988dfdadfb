/*
 * Tab label whose text colour blends from grey to green as alpha goes from 0 to 1. ArgbEvaluator
 * interpolates each colour channel separately, so 0.5 gives the midpoint of each channel.
 */
package gz.demo.trade.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 底部标签，alpha为1时高亮，为0时灰色
 */
public class HomeColorIcon extends TextView {
	private static final int COLOR_NORMAL = 0xFF888888;
	private static final int COLOR_SELECTED = 0xFF45C01A;

	public HomeColorIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIconAlpha(float alpha) {
		setTextColor((Integer) new ArgbEvaluator().evaluate(alpha, COLOR_NORMAL, COLOR_SELECTED));
	}
}
