/*
 * Lists every hotel log entry of one shop and serves as an entry point to the bill screens.
 * onCreate reads shopid, and findview binds the views and wires the search-row icon to a popup
 * menu. getData posts shopid to the log endpoint. On success, binddatatolist parses the body into
 * HotelLogBeans for a HotelLogRecyclerAdapter, while a short body shows a no-log message instead.
 * Each menu item opens HotelBillActivity for the same shop, differing only in the nopay extra.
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
import android.widget.EditText;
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

public class HotelCustomerListActivity extends Activity {
    private ImageView backLeft;
    /**
     * The only value read from the Intent and the only parameter of the request; getStringExtra
     * gives null if it is missing.
     */
    private String shopid;
    private String muserid;
    private Context context;
    private RecyclerView customerlogList;
    private TextView tv_nodata;
    private HotelLogRecyclerAdapter logadapter;
    private ArrayList<HotelLogBeans> customerLogBeans;
    private EditText search_edittext;
    private TextView tv_cartgoods;
    private TextView tv_submit;
    private ImageView iv_searching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_hotellist);
        context = this;
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        // Views are bound before getData so the asynchronous callback can toggle the list and
        // message views.
        findview();
        getData();
    }
    private void getData(){
        // A single chained POST, with the result handled asynchronously in onSuccess.
        OkGo.<String>post("https://www.hotel-service.example/android/hotel/getallhotelLogbyshopid.php?action=getallhotelLogbyshopid").params("shopid",shopid).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtil.e(body);
                // 20 characters is the cut-off: a 10-character reply shows the no-log message, and
                // anything longer is parsed into the list.
                if(response.body().length()>20) {
                    binddatatolist(body);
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

    /**
     * A new adapter and layout manager are set on each call, with shopid handed to the adapter.
     */
    private void binddatatolist(String body) {
        customerLogBeans = HotelLogBeans.arrayHotelLogBeansFromData(body);
        // Turns off nested scrolling so the list does not forward scroll events to a scrolling
        // parent.
        customerlogList.setNestedScrollingEnabled(false);
        logadapter = new HotelLogRecyclerAdapter(context, customerLogBeans,shopid);
        customerlogList.setAdapter(logadapter);
        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        customerlogList.setLayoutManager(layoutManager);
    }
    private void showPopupMenu() {
        // 这里的view代表popupMenu需要依附的view
        PopupMenu popupMenu = new PopupMenu(HotelCustomerListActivity.this, iv_searching);
        // 获取布局文件
        popupMenu.inflate(R.menu.hotelalllogmenu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.bill:
                        // No nopay extra, so HotelBillActivity sends no paid-state filter, sends
                        // cid as 0 and keeps its all-bills title.
                        Intent intent = new Intent(context, HotelBillActivity.class);
                        intent.putExtra("shopid", shopid);
                        startActivity(intent);
                        return true;
                    case R.id.nopaybill:
                        //未收菜单
                        Intent intent1 = new Intent(context,HotelBillActivity.class);
                        intent1.putExtra("shopid",shopid);
                        // nopay "1" gives the unpaid filter and the unpaid-bills title in
                        // HotelBillActivity.
                        intent1.putExtra("nopay","1");
                        startActivity(intent1);
                        return true;
                    case R.id.paybill:
                        //已收列表
                        Intent intent2 = new Intent(context,HotelBillActivity.class);
                        intent2.putExtra("shopid",shopid);
                        // "0" is sent as the filter, and because it is not "1" the paid-bills
                        // title is shown.
                        intent2.putExtra("nopay","0");
                        startActivity(intent2);
                        return true;
                }
                // Other item ids return false and leave the click unconsumed.
                return false;
            }

        });
        // 显示菜单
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
        search_edittext = (EditText) findViewById(R.id.search_edittext);
        iv_searching = (ImageView) findViewById(R.id.iv_searching);
        // Tapping the icon opens the bill menu instead of running a search.
        iv_searching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });
        customerlogList = (RecyclerView) findViewById(R.id.customerlogList);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
    }
}
