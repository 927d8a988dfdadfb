/*
 * Turns connectivity broadcasts into two callbacks: resume when an active network exists and is
 * connected, break otherwise. Until a listener is set, every broadcast is ignored.
 */
package gz.demo.trade.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态改变：断开时conntivityBreak，连上时conntivityResume
 */
public class ConntivityNetChange extends BroadcastReceiver {
	private onConntivityChangeListener changeListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (changeListener == null) {
			return;
		}
		// No active network at all (null info) counts as a break, not a resume.
		if (info != null && info.isConnected()) {
			changeListener.conntivityResume();
		} else {
			changeListener.conntivityBreak();
		}
	}

	public void setChangeListener(onConntivityChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public interface onConntivityChangeListener {
		void conntivityBreak();

		void conntivityResume();
	}
}
