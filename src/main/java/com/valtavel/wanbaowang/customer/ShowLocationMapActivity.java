/*
 * Shows a single marker on a Baidu map at coordinates passed in the launching Intent, and overlays
 * the device's own position on the same map. `onCreate` reads the extras, `initView` centres the
 * map on them at zoom 19, and `initLocation` configures the location client, which `onStart` later
 * starts and `onStop` stops. `addoverlay` then places the marker, using the `headimg` image as a
 * round icon or the app logo as a fallback. When both `shopid` and `cid` differ from 1, tapping
 * the marker opens `CustomerActivity`. Each location fix from `MyLocationListener` refreshes the
 * my-location layer.
 */
package com.valtavel.wanbaowang.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.valtavel.wanbaowang.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShowLocationMapActivity extends Activity {
    private Context context;
    private BaiduMap mBaiduMap;
    private TextView right_submit_text;
    private TextView save_right;
    private MapView mMapView;
    private LocationClient mLocationClient;
    private MyLocationListener mlocationListener;
    private LatLng mLoactionLatLng;
    private double lat;
    private double lng;
    /**
     * Only ever set to false inside the listener and not read anywhere else.
     */
    private boolean isFirstIn=true;
    private TextView title;
    /**
     * The value 1 serves as the "not provided" value for both `shopid` and `cid`, and `addoverlay`
     * enables marker taps only when neither equals it.
     */
    private double shopid=1;
    private double cid=1;
    private String headimg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location_map);
        context=this;
        Intent i=getIntent();
        // Read as doubles, so the sender must put double extras, because a missing extra or one of
        // another type yields the default 1.
        shopid=i.getDoubleExtra("shopid",1);
        cid=i.getDoubleExtra("cid",1);
        // Default coordinates used when no lat/lng extras are present.
        lat=i.getDoubleExtra("lat",33.0919468328);
        lng=i.getDoubleExtra("lng",107.0351899903);
        headimg=i.getStringExtra("headimg");
        // Must precede `addoverlay`, which uses `mBaiduMap` from `initView`. Both also need
        // lat/lng, which are read above.
        initView();
        initLocation();

        NearByShop  nearByShop=new NearByShop();
        // `NearByShop` holds coordinates as strings, so lat 30.5 becomes "30.5" here and is parsed
        // back in `putDataToMarkerOptions`. The id becomes "5.0" for shopid 5, unlike the
        // whole-number form used on click.
        nearByShop.latitude=""+lat;
        nearByShop.longitude=""+lng;
        nearByShop.headimg=headimg;
        nearByShop.id=""+shopid;
        addoverlay(nearByShop);
    }
    private void addoverlay(NearByShop nearByShop) {
        initLocationMarkInfos(nearByShop);
        // With no braces, this condition guards only the listener registration, so the marker is
        // always drawn but is tappable only with real ids.
        if(shopid!=1&&cid!=1)
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle extraInfo = marker.getExtraInfo();
                NearByShop nearByShop = (NearByShop) extraInfo.getSerializable("nearShop");
                Intent intent=new Intent(context, CustomerActivity.class);
                // Both ids are sent as whole-number strings, e.g. "5" and "12".
                intent.putExtra("shopid",""+(long)shopid);
                intent.putExtra("cid",""+(long)cid);
                context.startActivity(intent);
                return false;
            }
        });
    }
    private void initLocationMarkInfos(NearByShop nearByShop) {
        // Clearing all overlays first leaves at most one marker from this path.
        mBaiduMap.clear();
        if(nearByShop==null) {
            return;
        }
        // A one-element array lets the anonymous callback assign the descriptor.
        final BitmapDescriptor[] pic={null};
        if (!TextUtils.isEmpty(nearByShop.headimg)) {
            // The image is fetched asynchronously, so the marker is added only once Glide delivers
            // it, after `onCreate` has returned.
            returnPictureView(nearByShop.headimg, new ResultListener() {
                @Override
                public void onReturnResult(View view) {
                    pic[0] = BitmapDescriptorFactory.fromView(view);
                    putDataToMarkerOptions(pic[0], nearByShop);
                }
            });
        } else {
            pic[0] = BitmapDescriptorFactory.fromResource(R.drawable.logo);
            putDataToMarkerOptions(pic[0], nearByShop);
        }
    }
    private void returnPictureView(String imagUrl, final ResultListener resultListener) {
        // Inflated with no parent as an off-screen view, which `BitmapDescriptorFactory.fromView`
        // turns into the marker bitmap.
        final View markerView = LayoutInflater.from(this).inflate(R.layout.avator_view, null);
        final CircleImageView friendTouxiang = (CircleImageView) markerView.findViewById(R.id.profile_image);
        Glide.with(this).load(imagUrl).into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                friendTouxiang.setImageDrawable(resource);//将获取到的图片，设置为自定义的imageview中的图片
                resultListener.onReturnResult(markerView);
            }

        });

    }
    private interface ResultListener {
        void onReturnResult(View view);
    }
    private void putDataToMarkerOptions(BitmapDescriptor pic, NearByShop nearByshop) {
        // Parsing round-trips the strings built from doubles in `onCreate`, while a non-numeric
        // string would throw `NumberFormatException`.
        double lat = Double.parseDouble(nearByshop.latitude);
        double lon = Double.parseDouble(nearByshop.longitude);
        LatLng point = new LatLng(lat, lon);
        // z-index 15, not draggable, and shown with a grow animation.
        MarkerOptions overlayOptions = new MarkerOptions().position(point).icon(pic).zIndex(15).draggable(false).animateType(MarkerOptions.MarkerAnimateType.grow);
        Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
        Bundle bundle = new Bundle();
        // Stores the shop under "nearShop" so the click listener can read it back, which requires
        // `NearByShop` to be `Serializable`.
        bundle.putSerializable("nearShop", nearByshop);
        marker.setExtraInfo(bundle);
        marker.setToTop();
    }
    private void initLocation() {
        mLocationClient = new LocationClient(context);
        mlocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mlocationListener);
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with GPS on, bd09ll coordinates to match the map, and a 2000 ms scan
        // span, so fixes repeat about every 2 seconds.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setScanSpan(2000);
        // The client is configured here but not started, because `onStart` starts it.
        mLocationClient.setLocOption(option);
    }
    @Override
    protected void onStop() {
        super.onStop();
        mBaiduMap.setMyLocationEnabled(false);
        // Paired with the start in `onStart`, so no fixes arrive while the activity is not
        // visible.
        mLocationClient.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }
    @Override
    protected void onStart() {
        super.onStart();
        mBaiduMap.setMyLocationEnabled(true);
        // When `onStart` runs again after a restart, the check avoids starting a client that is
        // already running.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }
    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title=(TextView)findViewById(R.id.title);
        title.setText("地图位置服务");
        right_submit_text=(TextView)findViewById(R.id.right_submit_text);

        // Alpha 0 hides the right-hand text while keeping its layout space.
        right_submit_text.setAlpha(0);
        mMapView = (MapView)findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        // Zoom and centre are applied as two separate status updates, first zoom 19 and then the
        // Intent coordinates.
        float zoom=19.0f;
        MapStatusUpdate msu1 = MapStatusUpdateFactory.zoomTo(zoom);
        mBaiduMap.setMapStatus(msu1);
        mLoactionLatLng = new LatLng(lat,lng);
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(mLoactionLatLng);
        mBaiduMap.setMapStatus(msu);
    }
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // Each fix is passed on with its radius as the accuracy circle.
            MyLocationData data= new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(data);
            // A new icon and `NORMAL`-mode configuration, with direction enabled, are built and
            // applied on every fix.
            BitmapDescriptor mIconLocation = BitmapDescriptorFactory.fromResource(R.drawable.maker);
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,true,mIconLocation);
            mBaiduMap.setMyLocationConfigeration(config);
            if (isFirstIn) {
                isFirstIn = false;

            }
        }
    }
}
