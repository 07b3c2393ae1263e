package com.example.oppom3d;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class cityget {
	public static String city;
	public static Boolean qq = false;
	public static String city1 = "潍坊市";
	public static String city2 = "nn";

	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	AMapLocationListener mLocationListener;

	public cityget(final tenspla mactivity) {

		final SharedPreferences qqshare = mactivity.getApplicationContext()
				.getSharedPreferences("qq", Context.MODE_PRIVATE);
		final Editor qqeditor = qqshare.edit();
		final SharedPreferences mshare = mactivity.getApplicationContext()
				.getSharedPreferences("myshare", Context.MODE_PRIVATE);

		city = mshare.getString("mcity", "");

		if (city.equals("")) {
			mLocationClient = new AMapLocationClient(
					mactivity.getApplicationContext());
			mLocationListener = new AMapLocationListener() {

				@Override
				public void onLocationChanged(AMapLocation amapLocation) {
					String mcity = amapLocation.getCity();
					Toast.makeText(mactivity, mcity, Toast.LENGTH_LONG);
					Editor meditor = mshare.edit();
					meditor.putString("mcity", mcity);
					meditor.commit();
					if (!mcity.equals(city1) && !mcity.equals(city2)) {
						qq = true;
					}
					tenspla.showtenspla(mactivity);

				}

			};
			mLocationClient.setLocationListener(mLocationListener);

			mLocationOption = new AMapLocationClientOption();
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			mLocationOption.setOnceLocation(true);
			mLocationOption.setWifiActiveScan(false);
			mLocationOption.setMockEnable(false);
			mLocationOption.setHttpTimeOut(5000);
			// 给定位客户端对象设置定位参数
			mLocationClient.setLocationOption(mLocationOption);
			mLocationClient.startLocation();
		} else {
			if (!city.equals(city1) && !city.equals(city2)) {
				qq = true;
			}
			tenspla.showtenspla(mactivity);

		}

	}

}
