package gz.demo.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.List;

public class WheelView extends ScrollView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOffset(int offset) {
	}

	public void setItemsRight(List<String> list) {
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
	}

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}
}
