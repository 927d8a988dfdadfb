/*
 * Starts a Baidu location client in high-accuracy mode as soon as it is built and reacts to the
 * first fix it reports. On a fix with locType 161, the listener cuts the address down to its
 * province part and turns that into a province code. It loads school info for that code into
 * MainFragment.infos, starts a nearby "学校" POI search through the given PoiSearch, and shows the
 * province while hiding the progress bar. Any other locType shows a failure toast. Either way the
 * client is stopped after that one callback.
 */
package gz.demo.trade.baidumap;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;

import gz.demo.trade.fragment.MainFragment;
import gz.demo.trade.util.GetSchool;
import gz.demo.trade.util.ProvinceToProvinceCode;

public class LocationBaidu {
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private TextView tv;
	private Context context;
	private ProgressBar bar;
	double longitude;// 经度
	double latitude;// 纬度
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private String addrStr;
	private ImageView iv;
	private PoiSearch poiSearch;
	private TextView tv_school;

	public LocationBaidu(Context context, TextView tv, ProgressBar bar,
			ImageView iv, TextView tv_school,PoiSearch poiSearch) {
		this.context = context;
		this.tv = tv;
		this.bar = bar;
		this.iv = iv;
		this.tv_school = tv_school;
		this.poiSearch=poiSearch;

		// The progress bar stays visible until the listener gets a result, whether it succeeds or
		// fails.
		bar.setVisibility(View.VISIBLE);
		iv.setVisibility(View.GONE);

		// 定位初始化

		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// A 1000 ms scan span would repeat fixes, but the listener stops the client after its
		// first callback, so each construction yields one result.
		option.setScanSpan(1000);
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	public void onReceivePoi(BDLocation poiLocation) {
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			int code = location.getLocType();
			Log.i("info", "定位返回码：" + code);

			if (location == null)
				return;

			// Only locType 161 is treated as success here; every other code goes to the failure
			// branch.
			if (code == 161) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				addrStr = location.getAddrStr();
				Log.i("info", latitude + "," + longitude);
				Log.i("info", addrStr);
				int index;
				// Keeps the text up to and including "省", e.g. "广东省广州市…" has index 2, so
				// substring(0, 3) gives "广东省".
				if (addrStr.contains("省")) {
					 index = addrStr.indexOf("省");
					addrStr = addrStr.substring(0, (index + 1));// 获取省份
				} else if (addrStr.contains("自治区")) {
					
						index = addrStr.indexOf("自治区");
						// The +3 keeps the whole three-character "自治区" suffix.
						addrStr = addrStr.substring(0, (index + 3));
					
				} else if (addrStr.contains("市")) {
					index = addrStr.indexOf("市");
					// Unlike the two branches above, this drops "市" itself, e.g. "北京市朝阳区" becomes
					// "北京". If none of the three markers is found, the full address is passed on
					// unchanged.
					addrStr = addrStr.substring(0, (index));
				}
				String provinceCode=ProvinceToProvinceCode.toProvinceCode(addrStr);
				MainFragment.infos=(new GetSchool()).getInfo(Integer.parseInt(provinceCode));
				/*
				 * 定位到学校
				 */
				LatLng latlng=new LatLng(latitude, longitude);
				// Asks for up to 20 schools within 1000 m of the fix, nearest first. Results
				// arrive through whatever listener the caller attached to poiSearch.
				poiSearch.searchNearby((new PoiNearbySearchOption())
						.keyword("学校")
						.location(latlng)
						.radius(1000).pageCapacity(20)
						.sortType(PoiSortType.distance_from_near_to_far));
				tv.setText(addrStr);
				bar.setVisibility(View.GONE);
				iv.setVisibility(View.VISIBLE);
				tv_school.setText("");
			} else {
				Toast.makeText(context, "定位失败，请稍后重试", Toast.LENGTH_SHORT)
						.show();
				bar.setVisibility(View.GONE);
				iv.setVisibility(View.VISIBLE);
				
			}

			mLocClient.stop();

		}
	}

}
