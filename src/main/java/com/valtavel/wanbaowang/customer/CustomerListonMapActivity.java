/*
 * Shows a shop's nearby customers as avatar markers on a Baidu map and opens a customer screen
 * when a marker is tapped. onCreate reads cached coordinates and the intent's shop id, centres the
 * map, checks the coordinates, configures the location client and posts the cached coordinates and
 * shop id to the server. Each parsed entry gets its avatar loaded by Glide into an inflated
 * circular view, which becomes that marker's icon once ready, with the entry itself stored in the
 * marker's extra bundle. onStart and onStop switch the location layer and client on and off, and
 * the other lifecycle calls are forwarded to the MapView.
 */
package com.valtavel.wanbaowang.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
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
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CustomerListonMapActivity extends Activity
{

    private Context context;
    private LocationClient mLocationClient;
    private TextView title;
    private TextView right_submit_text;
    /**
     * Cached latitude read as a float in onCreate; it centres the map and feeds the check in
     * islocation, while the server request sends the cached string values instead.
     */
    private double lat;
    private double lng;
    private MapView mMapView;
    private String shopid;  //接收传递过来的店铺id
    /**
     * Latest fix handed to MyLocationListener.
     */
    private BDLocation location1;
    private boolean isFirstIn = true;
    private BaiduMap mBaiduMap;
    private MyLocationListener mlocationListener;
    /**
     * Initial map centre built in initView from the cached lat and lng.
     */
    private LatLng mLoactionLatLng;
    private LocationManager locationManager;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_liston_map);
        context = this;
        // Two caches are read: floats under "latitude_" and "longitude_" here, and strings under
        // "latitude" and "longitude" in islocation and getshoplistdata.
        lat = CacheUtils.getFloat(CustomerListonMapActivity.this, "latitude_");
        lng = CacheUtils.getFloat(context, "longitude_");
        shopid =this.getIntent().getStringExtra("shopid");

        // initView comes first because it creates mBaiduMap, which the listener and addoverlay
        // use; initLocation must run here so onStart finds mLocationClient.
        initView();
        // finish() inside islocation does not end onCreate, so the location setup and request
        // below still run.
        islocation();//检查定位信息是否存在
        initLocation();
        getshoplistdata();
    }


    private void islocation()
    {
        LogUtil.e("lat:" + lat + "|lng:" + lng + "|longitude:" + CacheUtils.getString(context, "longitude")+"|latitude:"+CacheUtils.getString(context, "latitude"));
        // Any value below 1 counts as missing: an unset float latitude of 0.0 fails, and so does a
        // negative coordinate; Double.parseDouble throws if a cached string is not a number.
        if (lat < 1 || lng < 1||Double.parseDouble(CacheUtils.getString(context, "longitude"))<1||Double.parseDouble(CacheUtils.getString(context, "latitude"))<1)   //如果无法获取到经纬度   提示并退出
        {
            Toast.makeText(context, "请开位置信息及权限,没有位置信息,app只能退出运行.",Toast.LENGTH_LONG).show();
            finish();
        }

    }



    /*** 获取附近客户列表*/
    private void getshoplistdata()
    {
        // Sends the cached string coordinates and the shop id as POST params; the response body
        // goes to addoverlay.
        PostRequest<String> request = OkGo.<String>post("https://www.app-host.example/android/customer/getcustomerlistdata.php?action=getcustomerlistdata")
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .params("shopid", shopid);
        request.execute(new StringCallback()
        {
            @Override
            public void onSuccess(Response<String> response)
            {
                // The response can arrive after the activity is destroyed; returning here keeps
                // the callback from touching the map or showing a toast.
                if (isDestroyed()) return;
                LogUtil.e(response.body());
                // A body of 20 characters or fewer is treated as no usable data and only a toast
                // is shown; e.g. a 15-character error string never reaches the parser.
                if (response.body().length()>20)
                {
                    addoverlay(response.body());
                }else
                {
                    Toast.makeText(context, "网络好像不通吧!",Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    /*** 添加所有附近的数据覆盖信件*/
    private void addoverlay(String result)
    {

        // Null entries in the parsed list are skipped later by initLocationMarkInfos.
        ArrayList<NearByShopsList> nearByFriendList = NearByShopsList.arrayNearByFriendFromData(result);


        initLocationMarkInfos(nearByFriendList);

        // One listener serves every marker; each one is told apart by the entry stored under
        // "nearcustomer" by putDataToMarkerOptions.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
        {
            /**
             * 点击地图上的marker标记 进入客户的资料
             * @param maker
             * @return
             */

            @Override
            public boolean onMarkerClick(Marker maker)
            {
                Bundle bundle = maker.getExtraInfo();
                NearByShopsList nearByShopsList = (NearByShopsList) bundle.getSerializable("nearcustomer");
                Intent intent=new Intent(context, CustomerActivity.class);
                intent.putExtra("shopid",shopid); //传递店铺id
                // The customer screen receives this screen's shop id plus the tapped entry's id as
                // "cid".
                intent.putExtra("cid", nearByShopsList.id); //传递cid  客户id
                context.startActivity(intent);

                return false;
            }
        });

    }






    /**
     * The client is only configured here; onStart starts it, so a fix arrives about every 2000 ms
     * while the activity is visible, and onStop stops it.
     */
    private void initLocation()
    {
        mLocationClient = new LocationClient(context);
        mlocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mlocationListener);  //注册监听函数


        LocationClientOption option = new LocationClientOption();


        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //设置定位模式为高精度
        option.setCoorType("bd09ll");// 设置返回的定位结果坐标系



        option.setIsNeedAddress(true);
        // 设置需要地址信息


        option.setOpenGps(true);
        //开启gps定位


        option.setScanSpan(2000);
        //设置发起定位请求的时间间隔 单位毫秒


        mLocationClient.setLocOption(option);
    }


    /**
     * 批量设定地图点的信息
     *
     * @param nearByShopList
     */

    private void initLocationMarkInfos(List<NearByShopsList> nearByShopList)
    {
        // clear removes every overlay, so a repeat call replaces the markers rather than adding to
        // them.
        mBaiduMap.clear(); //清除地图标注后重新标注

        for (int i = 0; i < nearByShopList.size(); i++)
        {
            if (nearByShopList.get(i) != null)
            {
                final NearByShopsList nearByshop = nearByShopList.get(i);

                // A one-element array lets the anonymous callback store the descriptor, since
                // captured locals must be effectively final.
                final BitmapDescriptor[] pic = {null};

                // An empty headimg falls back to the default logo; otherwise headimg is appended
                // to the site root, e.g. "img/a.png" becomes the root URL followed by "img/a.png".
                if (!TextUtils.isEmpty(nearByshop.headimg))
                {
                    // The marker is added inside the callback, so markers appear in image-load
                    // order rather than list order, and an image that never loads leaves that
                    // customer without a marker.
                    returnPictureView("https://www.app-host.example/" + nearByshop.headimg, new ResultListener()
                    {
                        @Override
                        public void onReturnResult(View result)
                        {
                            pic[0] = BitmapDescriptorFactory.fromView(result);
                            putDataToMarkerOptions(pic[0], nearByshop);
                        }
                    });
                } else
                    {
                        returnPictureView("https://www.app-host.example/logo23.png", new ResultListener()
                        {
                            @Override
                            public void onReturnResult(View result)
                            {
                                pic[0] = BitmapDescriptorFactory.fromView(result);
                                putDataToMarkerOptions(pic[0], nearByshop);
                            }
                        });
                    }
            }

        }

    }

    /**
     * Hands back the inflated avatar view once its image has been set.
     */
    private interface ResultListener
    {
        void onReturnResult(View v);
    }

    /**
     * Each call inflates its own avatar layout, so every marker gets a separate view; Glide loads
     * the image asynchronously and its target callback runs on the main thread.
     */
    private void returnPictureView(String imagUrl, final ResultListener resultListener)
    {/*** 返回图片视图配置*/
        final View markerView;
        // A null parent is enough because the view is never attached to a window, only rendered
        // into a bitmap.
        markerView = LayoutInflater.from(this).inflate(R.layout.avator_view, null);
        final CircleImageView friendTouxiang = (CircleImageView) markerView.findViewById(R.id.profile_image);
        Glide.with(this).load(imagUrl).into(new SimpleTarget<Drawable>()
        {
            @Override
            public void onResourceReady(Drawable r, Transition<? super Drawable> glideAnimation)
            {

                friendTouxiang.setImageDrawable(r);
                // The drawable must be set before the callback, because
                // BitmapDescriptorFactory.fromView captures the view as it is at that moment.
                resultListener.onReturnResult(markerView);
            }
        });


    }

    private void putDataToMarkerOptions(BitmapDescriptor pic, NearByShopsList nearByshop)
    {
        LatLng point;   //定义一个 latlng类型的点

        // Both coordinates arrive as strings; Double.parseDouble throws if either is null or not
        // numeric, which ends this marker's creation.
        double lat = Double.parseDouble(nearByshop.latitude);
        double lon = Double.parseDouble(nearByshop.longitude);
        point = new LatLng(lat, lon);
//构建MarkerOption ，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(point)
                .icon(pic).zIndex(21)
                .draggable(false)
                .animateType(MarkerOptions.MarkerAnimateType.grow);
//在地图上添加Marker，并显示

        Marker marker = (Marker) mBaiduMap.addOverlay(option);

        BaiduMap.OnMarkerClickListener listener = new BaiduMap.OnMarkerClickListener()
        {
            //自定义item的点击事件
            @Override
            public boolean onMarkerClick(Marker marker)
            {

                return false;
            }
        };


        Bundle bundle = new Bundle();

        // The whole entry is stored so the map-wide click listener in addoverlay can read its id
        // later.
        bundle.putSerializable("nearcustomer", nearByshop);
        marker.setExtraInfo(bundle);
        // Raises the newest marker above overlapping ones.
        marker.setToTop();
    }





    /**
     * Runs on every fix; it only moves the my-location dot and icon, never the camera, so the view
     * stays where initView centred it.
     */
    private class MyLocationListener implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            location1 = location;


            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())//设置精度
                    .latitude(location.getLatitude())//设置纬度
                    .longitude(location.getLongitude())//设置经度
                    .build();
            mBaiduMap.setMyLocationData(locData);


            //定位图标
            BitmapDescriptor mIconLocation = BitmapDescriptorFactory.fromResource(R.drawable.maker);
            // The configuration is rebuilt on each fix: NORMAL mode, direction enabled, custom
            // drawable as the icon.
            MyLocationConfiguration config = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL, true, mIconLocation);
            mBaiduMap.setMyLocationConfigeration(config);


            // Only clears the flag; no action is tied to the first fix.
            if (isFirstIn)
            {


                isFirstIn = false;

            }

        }

    }


    @Override
    protected void onStop()
    {
        super.onStop();

        // Disabling the layer and stopping the client stops fixes while hidden; onStart reverses
        // both.
        mBaiduMap.setMyLocationEnabled(false);
        mLocationClient.stop();

    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The MapView must receive the activity's destroy, resume and pause calls so its rendering
        // follows the activity.
        mMapView.onDestroy();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        mMapView.onResume();
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        mMapView.onPause();

    }


    @Override
    protected void onStart()
    {
        super.onStart();

        //开启定位
        mBaiduMap.setMyLocationEnabled(true);
        // Starts the client only when it is not already running.
        if (!mLocationClient.isStarted())
        {
            mLocationClient.start();
        }

    }


    private void initView()
    {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        title = (TextView) findViewById(R.id.title);
        title.setText("附近的客户");

        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        // Alpha 0 makes the right-hand text invisible while it still keeps its place in the
        // layout.
        right_submit_text.setAlpha(0);

        mMapView = (MapView) findViewById(R.id.bmapView);//获取地图控件引用
        mBaiduMap = mMapView.getMap();//实例化BaiduMap,通过MapView得到


        // Zoom and centre are applied as two separate status updates, zoom first.
        MapStatusUpdate msu1 = MapStatusUpdateFactory.zoomTo(22.0f); //设置缩放级别
        mBaiduMap.setMapStatus(msu1);


        // If the float cache is empty this centre is (0,0) until islocation finishes the activity.
        mLoactionLatLng = new LatLng(lat, lng);


        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(mLoactionLatLng);
        mBaiduMap.setMapStatus(msu);

    }


}
