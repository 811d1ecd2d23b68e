/*
 * Lists every hotel log for the shop id from the intent and offers a popup menu that opens
 * HotelBillActivity in three modes. onCreate binds the views, reusing the customer-manager layout
 * with a new title and the search icon hidden, then posts the shop id. A reply longer than 20
 * characters is parsed into HotelLogBeans and shown through HotelLogRecyclerAdapter; anything
 * shorter shows the no-logs text. The menu items differ only in the nopay extra they pass: none,
 * "0" or "1".
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.hotel.bean.HotelLogBeans;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class HotelAllLogActivity extends Activity {

    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private RecyclerView customerlogList;
    private TextView tv_nodata;
    private Context context;
    private String shopid;
    /**
     * Null until the first reply longer than 20 characters has been parsed.
     */
    private ArrayList<HotelLogBeans> customerLogBeans;
    private HotelLogRecyclerAdapter logadapter;
    private String muserid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manager);
        context = this;
        shopid = getIntent().getStringExtra("shopid");
        // findview runs first because the request callback writes to the list and to the no-data
        // label.
        findview();
        getData();
    }

    private void getData() {
        OkGo.<String>post("https://www.shop-host.example/android/hotel/getallhotelLogbyshopid.php?action=getallhotelLogbyshopid")
                .params("shopid",shopid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s = response.body();
                        LogUtil.e(s);
                        // A short response means there are no logs
                        if (response.body().length()>20){
                            // Only replies of 21 characters or more reach here; one of 20 or fewer
                            // takes the empty branch.
                            binddatatolist(s);
                            customerlogList.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                        }else {
                            customerlogList.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText("此客户经理还没有写入任何客户日志!");
                        }
                    }
                });
    }

    private void binddatatolist(String jsondata) {
        customerLogBeans = HotelLogBeans.arrayHotelLogBeansFromData(jsondata);
        customerlogList.setNestedScrollingEnabled(false);
        // The adapter receives the shop id along with the parsed beans.
        logadapter = new HotelLogRecyclerAdapter(context, customerLogBeans,shopid);
        customerlogList.setAdapter(logadapter);
        // A fresh layout manager is installed with each bind, so the list always starts scrolled
        // to the top.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        customerlogList.setLayoutManager(manager);
    }

    private void showPopupMenu() {
        // Anchored to the menu text in the title bar, so the menu drops down from there.
        PopupMenu popupMenu = new PopupMenu(this, right_text);
        popupMenu.inflate(R.menu.hotelalllogmenu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // bill passes no nopay extra, paybill passes "0" and nopaybill passes "1"; the
                    // target screen is the same for all three.
                    case R.id.bill:
                        Intent intent1 = new Intent(context, HotelBillActivity.class);
                        intent1.putExtra("shopid",shopid);
                        startActivity(intent1);
                        return true;
                    case R.id.paybill:
                        Intent intent = new Intent(context, HotelBillActivity.class);
                        intent.putExtra("shopid",shopid);
                        intent.putExtra("nopay","0");
                        startActivity(intent);
                        return true;
                    case R.id.nopaybill:
                        Intent intent2 = new Intent(context, HotelBillActivity.class);
                        intent2.putExtra("shopid",shopid);
                        intent2.putExtra("nopay","1");
                        startActivity(intent2);
                        return true;
                    default:
                        // Unknown items return false so the click is not consumed.
                        return false;
                }
            }
        });

        popupMenu.show();
    }

    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("全部酒店日志");
        search = (ImageView) findViewById(R.id.search);
        // The shared layout's search icon is hidden, since this screen offers no search.
        search.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("菜单");
        // The right-hand title text serves as the button that opens the bill menu.
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });
        customerlogList = (RecyclerView) findViewById(R.id.customerlogList);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
    }

}
