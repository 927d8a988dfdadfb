// Stand-in for Baidu's POI search (not served here): searches stubs/data/poi.txt (name,latitude,longitude,kind).
package com.baidu.mapapi.search.poi;

import android.os.Handler;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TreeMap;

/**
 * Unlike Baidu's online search, this stub matches the keyword against name and kind in a local
 * file and always sorts nearest first, ignoring the sort type.
 */
public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/** Nearest first, answered later. */
	public boolean searchNearby(PoiNearbySearchOption o) {
		TreeMap<Double, PoiResult.PoiInfo> found = new TreeMap<>();
		try {
			for (String line : Files.readAllLines(Paths.get("stubs/data/poi.txt"))) {
				String[] f = line.split(",");
				double lat = Double.parseDouble(f[1]);
				double d = 111000 * Math.hypot(lat - o.location.latitude,
						(Double.parseDouble(f[2]) - o.location.longitude) * Math.cos(Math.toRadians(lat)));
				if ((f[0] + f[3]).contains(o.keyword) && d <= o.radius) {
					PoiResult.PoiInfo info = new PoiResult.PoiInfo();
					info.name = f[0];
					found.put(d, info);
				}
			}
		} catch (Exception e) {
			return false;
		}
		PoiResult result = new PoiResult();
		result.pois = found.isEmpty() ? null : found.values().stream().limit(o.pageCapacity).toList();
		new Handler().post(() -> listener.onGetPoiResult(result));
		return true;
	}
}
