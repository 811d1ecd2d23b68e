/*
 * Lists business opportunities near the user's cached location. onCreate binds the views in
 * initView before posting the request, because the response callback toggles the list and the
 * empty-text view. A body longer than 20 characters is parsed into MyFavoriteListBean items and
 * shown through MyFavoriteListAdapter; anything shorter shows the no-data text. Tapping an item
 * opens AdvContentActivity with that item's id.
 */
package com.valtavel.wanbaowang.tabfragment.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.tabfragment.user.myfavorite.MyFavoriteListAdapter;
import com.valtavel.wanbaowang.tabfragment.user.myfavorite.MyFavoriteListBean;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

public class NearbyBusinessopportunityActivity extends Activity {
    private Context context;
    private TextView tv_nodatatext;
    private ListView listview_nearbybo;
    /**
     * Replaced on every parsed response, and the item click listener reads ids from whichever list
     * is current.
     */
    private ArrayList<MyFavoriteListBean> myFavoriteListBeans;
    private TextView right_submit_text;
    // 头部标题
    private TextView title;

    // 标题左侧返回按钮
    private TextView back_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_businessopportunity);

        // context is this activity, kept for building requests, adapters and intents.
        context = this;
        initView();
        getbusinessopportunity();
    }

    private void getbusinessopportunity() {
        // Longitude and latitude are the strings CacheUtils holds under those keys, sent exactly
        // as stored.
        PostRequest postRequest = OkGo.<String>post("https://www.appshop.example/android/mynearbybusinessopportunity.php?action=getmynearbybusiness")
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"));
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // Bodies of 20 characters or fewer, including empty ones, count as no data.
                if (response.body().length() > 20) {
                    proceedData(response.body());
                    tv_nodatatext.setVisibility(View.GONE);
                    listview_nearbybo.setVisibility(View.VISIBLE);
                } else {
                    tv_nodatatext.setVisibility(View.VISIBLE);
                    listview_nearbybo.setVisibility(View.GONE);
                }
            }
        });
    }

    private void proceedData(String s) {
        myFavoriteListBeans = MyFavoriteListBean.arrayMyFavoriteListBeanFromData(s);
        MyFavoriteListAdapter myFavoriteListAdapter = new MyFavoriteListAdapter(context, myFavoriteListBeans);
        listview_nearbybo.setAdapter(myFavoriteListAdapter);
        // 设置某一item的点击事件
        listview_nearbybo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes myFavoriteListBeans directly; this lines up because the adapter
                // was built from that same list.
                Intent intentitem = new Intent(context, AdvContentActivity.class);
                intentitem.putExtra("id", myFavoriteListBeans.get(position).id);
                startActivity(intentitem);

            }
        });

    }

    private void initView() {
        // 标题栏左边返回按钮
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 标题
        title = (TextView) findViewById(R.id.title);
        title.setText("附近的商机");
        // 标题栏右边的按钮，设为透明
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        // Alpha 0 hides the right title button visually, but it stays laid out in the bar.
        right_submit_text.setAlpha(0);

        tv_nodatatext = findViewById(R.id.tv_nodata_nearbybo);
        listview_nearbybo = findViewById(R.id.listview_nearbybo);

    }

}
