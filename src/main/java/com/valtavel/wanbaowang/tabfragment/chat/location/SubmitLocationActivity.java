/*
 * Starts location updates in onCreate and keeps the latest fix: each one moves a single marker,
 * recentres the map and shows the address, while send hands that fix back to the caller and back
 * only closes. The map view receives resume, pause and destroy from the activity's own lifecycle,
 * and the location client is stopped on destroy.
 */
package com.valtavel.wanbaowang.tabfragment.chat.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utillocation.BDLocationUtils;

/**
 * Picks the current location to send in a chat: shows the latest fix on the map and, on 发送,
 * returns result 234 with mLantitude, mLongtitude and mAddress.
 */
public class SubmitLocationActivity extends Activity {

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private BDLocationUtils bdLocationUtils;
    private TextView submit_location_address;
    /**
     * Null until the first fix arrives; send checks it so no result goes out without coordinates.
     */
    private BDLocation lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_location);
        findViewById(R.id.submit_location_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit_location_address = (TextView) findViewById(R.id.submit_location_address);
        mMapView = (MapView) findViewById(R.id.submit_location_mapview);
        mBaiduMap = mMapView.getMap();
        // Zoom is set once before any fix; later moves change only the centre, so level 17 stays.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17.0f));
        bdLocationUtils = new BDLocationUtils(this);
        bdLocationUtils.doLocation();
        bdLocationUtils.mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                lastLocation = location;
                LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                // Clearing first removes the previous marker, so only the newest fix is marked.
                mBaiduMap.clear();
                mBaiduMap.addOverlay(new MarkerOptions().position(point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.logo)));
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
                submit_location_address.setText(address(location));
            }
        });
        findViewById(R.id.submit_location_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any fix only shows a toast and keeps the screen open.
                if (lastLocation == null) {
                    Toast.makeText(SubmitLocationActivity.this, "正在定位,请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("mLantitude", lastLocation.getLatitude());
                data.putExtra("mLongtitude", lastLocation.getLongitude());
                data.putExtra("mAddress", address(lastLocation));
                // The extras go out under these exact key names, spelt mLantitude and mLongtitude,
                // so a reader must use the same spelling along with result code 234.
                setResult(234, data);
                finish();
            }
        });
    }

    /**
     * The street address of the fix, or its coordinates when no address is known.
     */
    private static String address(BDLocation location) {
        // Each missing part adds nothing: province "P", city "C", district null and street "S"
        // give "PCS" rather than text with null in it.
        String address = orEmpty(location.getProvince()) + orEmpty(location.getCity())
                + orEmpty(location.getDistrict()) + orEmpty(location.getStreet());
        if (TextUtils.isEmpty(address)) {
            // Only when all four parts are missing: latitude 30.5 and longitude 114.3 give
            // "30.5,114.3".
            address = location.getLatitude() + "," + location.getLongitude();
        }
        return address;
    }

    private static String orEmpty(String part) {
        // Needed because Java string concatenation turns null into the text "null".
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
        // Stopping the client first ends the fixes before the map they draw on is destroyed.
        bdLocationUtils.mLocationClient.stop();
        mMapView.onDestroy();
        super.onDestroy();
    }
}
