/*
 * Shows a map zoomed to street level, with a dot for the user's position and the address of each
 * location fix. The map first centres on the fixed coordinates in Constants. Each fix from
 * BDLocationUtils moves the dot and rewrites the address, and only the first fix after isClickIn
 * was set also recentres the map. The MapView follows the activity's lifecycle through onResume,
 * onPause and onDestroy.
 */
package com.valtavel.wanbaowang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utillocation.BDLocationUtils;
import com.valtavel.wanbaowang.utils.Constants;

/**
 * The map of where the user is, with the address of the latest fix. When the user clicked in
 * (isClickIn), the map moves to the first fix.
 */
public class LocationActivity extends Activity {

    /**
     * Static and set from outside; the first fix that finds it true clears it, so one entry
     * recentres the map at most once.
     */
    public static boolean isClickIn;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private BDLocationUtils bdLocationUtils;
    private TextView location_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        findViewById(R.id.location_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        location_address = (TextView) findViewById(R.id.location_address);
        mMapView = (MapView) findViewById(R.id.location_mapview);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(Constants.LATITUDE, Constants.LONGITUDE)));
        mBaiduMap.setMyLocationEnabled(true);
        bdLocationUtils = new BDLocationUtils(this);
        bdLocationUtils.doLocation();
        bdLocationUtils.mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                mBaiduMap.setMyLocationData(new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build());
                // Joins province, city, district and street with no separator; orEmpty turns a
                // missing part into an empty piece instead of the text "null".
                location_address.setText(orEmpty(location.getProvince()) + orEmpty(location.getCity())
                        + orEmpty(location.getDistrict()) + orEmpty(location.getStreet()));
                if (isClickIn) {
                    isClickIn = false;
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
                            new LatLng(location.getLatitude(), location.getLongitude())));
                }
            }
        });
    }

    private static String orEmpty(String part) {
        return part == null ? "" : part;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates before the map is torn down, so no fix arrives for a destroyed
        // MapView.
        bdLocationUtils.mLocationClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        super.onDestroy();
    }
}
