// Stand-in for Baidu's location SDK (not served here): Android's LocationManager and Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

/**
 * Unlike Baidu's client, this stub reports Android's last known GPS fix unconverted, repeats even
 * at scan span 0, and calls the listener with type 0 on failure.
 */
public class LocationClient extends Handler implements Runnable {
	private Context context;
	private BDLocationListener listener;
	private int scanSpan;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		scanSpan = option.scanSpan;
	}

	public void start() {
		post(this);
	}

	public void stop() {
		removeCallbacks(this);
	}

	/** Again every scan span until stop(). */
	public void run() {
		postDelayed(this, scanSpan);
		BDLocation loc = new BDLocation();
		try {
			Location l = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			loc.latitude = l.getLatitude();
			loc.longitude = l.getLongitude();
			Address a = new Geocoder(context).getFromLocation(loc.latitude, loc.longitude, 1).get(0);
			loc.addrStr = (a.getAdminArea() + a.getLocality() + a.getSubLocality() + a.getThoroughfare()).replace("null", "");
			loc.locType = 161;
		} catch (Exception e) {
		}
		listener.onReceiveLocation(loc);
	}
}
