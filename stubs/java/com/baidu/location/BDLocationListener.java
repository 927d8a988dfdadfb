// Stand-in for Baidu's location SDK (not served here).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
