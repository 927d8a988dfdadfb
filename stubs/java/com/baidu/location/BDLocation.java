// Stand-in for Baidu's location SDK (not served here): a located position with its address.
package com.baidu.location;

public class BDLocation {
	int locType;
	double latitude;
	double longitude;
	String addrStr;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
