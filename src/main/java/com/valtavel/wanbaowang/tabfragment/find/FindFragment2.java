/*
 * Shows the discover screen as six tappable rows. Each row opens another activity: map location,
 * code scanning, an in-app web page, and nearby people, work and business listings. All click
 * handlers are attached in initView, so a row does nothing until that method has inflated and
 * bound the layout. initData only logs and defers to the base class.
 */
package com.valtavel.wanbaowang.tabfragment.find;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.LocationActivity;
import com.valtavel.wanbaowang.activity.WebViewActivity;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.zxing.SaoMaZxingActivity;

/**
 * 发现
 *
 */

public class FindFragment2 extends BaseFragment {
    /**
     * Row containers bound in initView; attaching each one's click listener is their only use.
     */
    private RelativeLayout rl_map_location, rb_saoma, rl_nearby_person,
            rl_nearby_work, rl_nearby_business, rl_to_webview_shopping;
    private View view;
    private final static String TAG = FindFragment2.class.getSimpleName();

    @Override
    public View initView() {
        Log.e(TAG, "发现  页面被初始化了...");
        view = View.inflate(context, R.layout.find_fragment2, null);

        rl_map_location = (RelativeLayout) view.findViewById(R.id.rl_map_location);
        //地图定位
        rl_map_location.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets LocationActivity's static isClickIn flag to true before the launch, so the
                // flag is already set when the new activity starts.
                Intent intent = new Intent(context, LocationActivity.class);
                LocationActivity.isClickIn = true;
                context.startActivity(intent);
            }
        });
        //扫码
        rb_saoma = (RelativeLayout) view.findViewById(R.id.rb_saoma);
        rb_saoma.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SaoMaZxingActivity.class);
                // Started through the fragment's own startActivity rather than through context,
                // unlike the other rows.
                startActivity(intent);
            }
        });


        rl_to_webview_shopping = (RelativeLayout) view.findViewById(R.id.rl_to_webview_shopping);

        rl_to_webview_shopping.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page address is passed to WebViewActivity in the "url" extra.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent
                        .putExtra("url",
                                "https://www.appshop.example/bao/");
                context.startActivity(intent);
            }
        });

        rl_nearby_person = (RelativeLayout) view.findViewById(R.id.rl_nearby_person);
        rl_nearby_person.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The nearby person, work and business rows each start their activity with no
                // extras.
                Intent intent = new Intent(context, NearbyPersonActivity.class);
                context.startActivity(intent);

            }
        });

        rl_nearby_work = (RelativeLayout) view.findViewById(R.id.rl_nearby_work);
        rl_nearby_work.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NearbyWorkActivity.class);
                context.startActivity(intent);

            }
        });

        rl_nearby_business = (RelativeLayout) view.findViewById(R.id.rl_nearby_business);
        rl_nearby_business.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NearbyBusinessopportunityActivity.class);
                context.startActivity(intent);

            }
        });
        return view;
    }

    @Override
    public void initData() {
        // Only logs here; any loading is left to BaseFragment.initData.
        Log.e(TAG, "发现  页面数据被初始化了...");
        super.initData();

    }
}
