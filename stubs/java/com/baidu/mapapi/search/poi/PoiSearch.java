// Stand-in for Baidu's POI search (not served here).
package com.baidu.mapapi.search.poi;

public class PoiSearch {

	public boolean searchNearby(PoiNearbySearchOption option) {
		return false;
	}
}
