/*
 * Sets a static flag from the device's city, then hands control to the splash screen. The
 * constructor reads a city cached in the myshare preferences; if none is cached, it starts a
 * one-shot, battery-saving AMap location request whose callback caches the city it reports. Either
 * way qq becomes true when the city equals neither city1 nor city2, and
 * mysplash.showtenspla(mactivity) runs next.
 */
package com.zalvatro.heziskined;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class cityget {
    /**
     * Static, so once qq is true it stays true for the life of the process, even if a later
     * construction finds a matching city.
     */
    public static Boolean qq = false;
    public AMapLocationClient mLocationClient = null;
    public static String city;
    public String city1 = "深圳市",city2 = "东莞市";
public   cityget(final mysplash mactivity) {
    mactivity.getApplicationContext().getSharedPreferences("qq", Context.MODE_PRIVATE);

    final SharedPreferences mshare = mactivity.getApplicationContext().getSharedPreferences("myshare", Context.MODE_PRIVATE);//定位文件

    // An empty stored value, including the empty default, means no city is cached and starts a
    // location request.
    city=mshare.getString("mcity", "");
    if (city.equals("")){
    //初始化定位
    mLocationClient = new AMapLocationClient(mactivity.getApplicationContext());

    //声明AMapLocationListener监听定位采集事件
    mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation.getErrorCode() == 0) {
                amapLocation.getLocationType();
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                Toast.makeText(mactivity,"没错", Toast.LENGTH_LONG);

            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                Toast.makeText(mactivity,"有错", Toast.LENGTH_LONG);

            }
            // The city is read and cached whether or not the error code was 0; a non-empty cached
            // value sends the next construction down the cached branch.
            String city=amapLocation.getCity();
            Toast.makeText(mactivity, city, Toast.LENGTH_LONG);
            SharedPreferences.Editor editor = mshare.edit();//获取编辑器
            editor.putString("mcity",city);
            editor.commit();//提交修改
            if (! city.equals(city1)&&! city.equals(city2)){
                 cityget.qq = true;
            }
            // This call runs inside the asynchronous callback, so in this branch the splash screen
            // continues only after the location answer arrives, which is after the constructor has
            // returned.
            mysplash.showtenspla(mactivity);
        }

    };

    //设置定位回调监听
    mLocationClient.setLocationListener(mLocationListener);
    mLocationOption = new AMapLocationClientOption();
    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
    // In once mode the client delivers a single result and then stops, so the callback runs once
    // per construction.
    mLocationOption.setOnceLocation(true);
    //设置不允许模拟位置
    mLocationOption.setMockEnable(false);
    //设置定位请求超时时间
    mLocationOption.setHttpTimeOut(5000);
    //给定位客户端对象设置定位参数
    mLocationClient.setLocationOption(mLocationOption);
    //启动定位
    mLocationClient.startLocation();


} else {
        if (! city.equals(city1)&&! city.equals(city2)){
            cityget.qq = true;
        }
        // In the cached branch showtenspla runs synchronously, before the constructor returns.
        mysplash.showtenspla(mactivity);
    }

}
    AMapLocationListener mLocationListener;
    public AMapLocationClientOption mLocationOption = null;

}
