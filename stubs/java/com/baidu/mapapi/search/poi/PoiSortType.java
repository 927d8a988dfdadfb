// Stand-in for Baidu's POI search (not served here).
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
	distance_from_near_to_far
}
