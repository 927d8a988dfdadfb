/*
 * Same icon-and-label cells as its parent with nothing added; it only passes its arguments on.
 */
package gz.demo.trade.adapter;

import android.content.Context;

/**
 * 个人页面列表：图标加文字
 */
public class PersonalIconAdapter extends ClassificationGridViewAdapter {

	public PersonalIconAdapter(Context context, String[] str, int[] icons) {
		super(context, str, icons);
	}
}
