/*
 * Shows shops near the user as markers on a Baidu map, with the user's own position drawn in a
 * location layer. onCreate reads cached float coordinates to centre the map at zoom 17, configures
 * the location client, and posts the cached string coordinates to a shop-list endpoint. A reply
 * over 20 characters is parsed into NearByShopsList entries and turned into markers. Each marker
 * carries its shop in a Bundle, which the marker-click listener reads to open ShopHomeActivity.
 * The location client runs between onStart and onStop, and the MapView receives the resume, pause
 * and destroy calls.
 */
package com.valtavel.wanbaowang.advfragment.channel.firstpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的店铺
 */
public class ShopListonMapActivity extends Activity {

    private Context context;
    private LocationClient mLocationClient;
    private MyLocationListener mlocationListener;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private double lat;
    private double lng;
    private boolean isFirstIn = true;
    private LatLng mLoactionLatLng;
    private TextView title;
    private TextView right_submit_text;
    private BDLocation location1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_liston_map);

        context = this;
        // Centring uses the float entries under "latitude_" and "longitude_", while the shop
        // request sends the string entries under "latitude" and "longitude".
        lat = CacheUtils.getFloat(this, "latitude_");
        lng = CacheUtils.getFloat(context, "longitude_");

        // initView must run first because it sets mBaiduMap, which location fixes and marker
        // creation both use.
        initView();
        initLocation();
        getshoplistdata();
    }

    private void getshoplistdata() {
        OkGo.<String>post("https://www.shopapp.example/android/getshoplistdata.php?action=getshoplistdata")
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        // A reply that arrives after the activity is destroyed is ignored, since
                        // onDestroy has already destroyed the map view.
                        if (isDestroyed()) return;
                        LogUtil.e(response.body());
                        if (response.body().length() > 20) {
//                            有数据
                            addoverlay(response.body());
                        } else {
//                        没数据
                            Toast.makeText(context, "网络好像不通吧!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // Wired when the request is sent, not when it answers, so the search button works even if
        // the shop list never loads.
        right_submit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                搜索店铺
                Intent intent = new Intent(context,SearchShopActivity.class);
                startActivity(intent);
            }
        });
    }

    private void addoverlay(String data) {
        ArrayList<NearByShopsList> nearByShopList = NearByShopsList.arrayNearByFriendFromData(data);
        initLocationMarkInfos(nearByShopList);
        // The click listener belongs to the map, not to single markers, so markers added later
        // once their images load are covered too.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Reads back the shop stored under "nearShop" in putDataToMarkerOptions; both
                // places must use the same key.
                NearByShopsList nearByShopsList = (NearByShopsList) marker.getExtraInfo().getSerializable("nearShop");

//                跳转到店铺
                Intent intent = new Intent(context, ShopHomeActivity.class);
                intent.putExtra("shopid", nearByShopsList.id);
                context.startActivity(intent);
                return false;
            }
        });
    }

    private void initLocation() {
        mLocationClient = new LocationClient(context);// 创建一个LocationClient的实例
        mlocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mlocationListener);// 注册监听函数

        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 可选，设置定位模式，默认高精度

        option.setCoorType("bd09ll");
        // 可选，设置返回经纬度坐标类型，默认gcj02

        option.setIsNeedAddress(true);
        // 可选，设置是否需要地址信息，默认不需要

        option.setOpenGps(true);
        // 可选，默认false,设置是否使用gps

        option.setScanSpan(2000);
        // 可选，默认0，即仅定位一次，设置发起连续定位请求的间隔
        // 需要大于等于1000ms才是有效的

        mLocationClient.setLocOption(option);
        // 将配置好的LocationClientOption对象传递给LocationClient对象使用
    }

    private void initLocationMarkInfos(List<NearByShopsList> nearByShopList) {
        // Removes every overlay already on the map before the new markers are added.
        mBaiduMap.clear();
        for (int i = 0; i < nearByShopList.size(); i++) {
            if (nearByShopList.get(i) != null) {
                final NearByShopsList nearByshop = nearByShopList.get(i);
                // A one-element array lets the anonymous callback assign the descriptor, since
                // captured locals must be final.
                final BitmapDescriptor[] pic = {null};
                if (!TextUtils.isEmpty(nearByshop.headimg)) {
                    // With an avatar path, the marker is added only when Glide delivers the image,
                    // so markers can appear out of list order; without one, the app logo is used
                    // and the marker is added at once.
                    returnPictureView("https://www.shopapp.example/" + nearByshop.headimg, new ResultListener() {
                        @Override
                        public void onReturnResult(View view) {
                            pic[0] = BitmapDescriptorFactory.fromView(view);
                            putDataToMarkerOptions(pic[0], nearByshop);
                        }
                    });
                } else {
                    pic[0] = BitmapDescriptorFactory.fromResource(R.drawable.logo);
                    putDataToMarkerOptions(pic[0], nearByshop);
                }
            }
        }
    }


    private  void returnPictureView(String imagUrl, final ResultListener resultListener){
        // Inflated with no parent because the view is only rendered into a bitmap and never
        // attached to a window.
        final View markerView = LayoutInflater.from(this).inflate(R.layout.avator_view, null);
        final CircleImageView friendTouxiang = markerView.findViewById(R.id.profile_image);
        Glide.with(this)
                .load(imagUrl)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // The drawable is set on the circular image before the whole view is
                        // handed over, so fromView captures the avatar inside its frame.
                        friendTouxiang.setImageDrawable(resource);
                        resultListener.onReturnResult(markerView);
                    }
                });
    }

    private void putDataToMarkerOptions( BitmapDescriptor pic , NearByShopsList nearByshop){
        // A shop with missing or non-numeric coordinates gets no marker.
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(nearByshop.latitude);
            lon = Double.parseDouble(nearByshop.longitude);
        } catch (NumberFormatException | NullPointerException e) {
            return;
        }

        LatLng point = new LatLng(lat, lon);

        MarkerOptions overlayOptions = new MarkerOptions()
                .position(point)
                .icon(pic)
                .zIndex(15)
                .draggable(false)
                .animateType(MarkerOptions.MarkerAnimateType.grow);
        //在地图上添加Marker，并显示
        Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);

//                信息
        Bundle bundle = new Bundle();
        // NearByShopsList is stored as Serializable so the click listener can get the whole object
        // back.
        bundle.putSerializable("nearShop", nearByshop);
        marker.setExtraInfo(bundle);
        // Raises this marker above any overlapping ones.
        marker.setToTop();
    }

//    图片加载完成后的回调
private  interface ResultListener{
    /**
     * Receives the inflated avatar view once its image has loaded.
     */
    void onReturnResult(View view);
}

    @Override
    protected void onStop() {
        // 关闭定位图层
        super.onStop();
        // Paired with onStart: the location layer and client are off while the activity is not
        // visible, so no fixes arrive in the background.
        mBaiduMap.setMyLocationEnabled(false);
        mLocationClient.stop();

    }

    protected void onDestroy() {
        super.onDestroy();
        // activity 销毁时同时销毁地图控件
        mMapView.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        // activity 恢复时同时恢复地图控件
        mMapView.onResume();
    }

    protected void onPause() {
        super.onPause();
        // activity 暂停时同时暂停地图控件
        mMapView.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mBaiduMap.setMyLocationEnabled(true);

        // Starts the client only if it is not already running, so a repeated onStart does not
        // start it twice.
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
        title = findViewById(R.id.title);
        title.setText("附近的店铺");

        right_submit_text = findViewById(R.id.right_submit_text);
        right_submit_text.setText("搜索");

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        // Zoom and centre are applied as two separate status updates, zoom first.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
        mBaiduMap.setMapStatus(msu);

        mLoactionLatLng = new LatLng(lat, lng);
        msu = MapStatusUpdateFactory.newLatLng(mLoactionLatLng);
        mBaiduMap.setMapStatus(msu);

    }

    /**
     * Receives a fix about every 2000 ms while the client runs, as configured in initLocation.
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            location1 = location;
            // Each fix only updates the location layer's data; the camera is not moved here, so
            // the view stays where initView centred it.
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(location.getRadius())// 设置定位数据的精度信息，单位：米
                    .latitude(location.getLatitude())// 设置定位数据的纬度
                    .longitude(location.getLongitude())// 设置定位数据的经度
                    .build();

            mBaiduMap.setMyLocationData(data);

            // The icon and the NORMAL-mode configuration are rebuilt on every fix; the true
            // argument turns on direction display.
            BitmapDescriptor mIconLocation = BitmapDescriptorFactory
                    .fromResource(R.drawable.maker);
            // 配置定位图层显示方式,默认的
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true,
                    mIconLocation);

            mBaiduMap.setMyLocationConfigeration(config);

            if (isFirstIn) {
                isFirstIn = false;
            }
        }
    }


}
