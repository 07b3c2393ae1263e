// Stand-in for the AMap location SDK's AMapLocationClient (no location service here): where the
// device is comes from the system property amap.city. startLocation() reports one location on
// the main looper: error code 0 with that city when the property is set (non-empty), otherwise a
// location error with an empty city.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final String CITY_PROPERTY = "amap.city";

    private static final int LOCATION_FAILED = 12;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        String city = System.getProperty(CITY_PROPERTY);
        final AMapLocation location;
        if (city != null && city.length() > 0) {
            location = new AMapLocation(0, "success", city);
        } else {
            location = new AMapLocation(LOCATION_FAILED,
                    "no location: system property " + CITY_PROPERTY + " is not set", "");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
