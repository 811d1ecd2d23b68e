/*
 * Configures and starts a Baidu LocationClient in high-accuracy mode, with GPS, address lookup and
 * bd09ll coordinates. Each fix goes to a MyLocationListener built with the same context.
 */
package com.valtavel.wanbaowang.utillocation;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Starts Baidu location with MyLocationListener, which keeps each fix in the cache and in
 * Constants. Callers stop mLocationClient when done.
 */
public class BDLocationUtils {

    private final Context context;
    public LocationClient mLocationClient;

    public BDLocationUtils(Context context) {
        this.context = context;
    }

    public void doLocation() {
        // Each call builds a fresh client and stores it in mLocationClient, which is the field
        // callers stop.
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(new MyLocationListener(context));
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        // A span of 2000 ms makes the client report fixes repeatedly until it is stopped.
        option.setScanSpan(2000);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }
}
