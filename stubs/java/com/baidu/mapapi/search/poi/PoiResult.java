// Stand-in for Baidu's POI search (not served here).
package com.baidu.mapapi.search.poi;

import java.util.List;

public class PoiResult {
	List<PoiInfo> pois;

	public List<PoiInfo> getAllPoi() {
		return pois;
	}

	public static class PoiInfo {
		public String name;
	}
}
