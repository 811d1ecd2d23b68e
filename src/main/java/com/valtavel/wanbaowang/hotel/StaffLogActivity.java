/*
 * Lists the work log of one staff member of one shop and opens that member's bills from a menu.
 * The shop id and member id come from the starting Intent and are reused for the log request, the
 * adapter and every bill screen. onCreate binds the views, with the "菜单" text opening the popup.
 * It then calls getData, whose callback either fills the RecyclerView through binddatatolist or
 * shows a no-log message.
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

/**
 * 员工日志表
 */

public class StaffLogActivity extends Activity {

    private Context context;

    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private ArrayList<HotelLogBeans> customerLogBeans;
    private TextView right_text;
    private RecyclerView customerlogList;
    private TextView tv_nodata;
    private String shopid;
    private HotelLogRecyclerAdapter logadapter;
    /**
     * Id of the staff member whose log is shown. It is sent along with shopid to the server and to
     * HotelBillActivity.
     */
    private String muserid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manager);
        context = this;
        Intent intent = getIntent();
        // Both extras are read once here and kept in fields for the later request and menu clicks.
        shopid = intent.getStringExtra("shopid");
        muserid = intent.getStringExtra("muserid");
        findview();
        getData();
    }

    private void getData() {
        OkGo.<String>post("https://www.shop-host.example/android/hotel/getstaffLogofshopbyuid.php?action=getstaffLogofshopbyuid")
                .params("shopid", shopid)
                .params("muserid", muserid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        LogUtil.e(body);
                        // A body of 20 characters or fewer, for example "[]", is treated as having
                        // no log entries.
                        if (response.body().length() > 20) {
                            binddatatolist(body);
                            customerlogList.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                        } else {
                            customerlogList.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                            // This branch also replaces the empty-state text with a staff-specific
                            // message.
                            tv_nodata.setText("此员工还没有写入日志!");
                        }
                    }
                });
    }

    private void binddatatolist(String result) {
        // Parsing is done by HotelLogBeans, and the adapter also receives shopid.
        customerLogBeans = HotelLogBeans.arrayHotelLogBeansFromData(result);
        // Turns off nested scrolling so the list does not coordinate its scroll with a scrolling
        // parent.
        customerlogList.setNestedScrollingEnabled(false);
        logadapter = new HotelLogRecyclerAdapter(context, customerLogBeans, shopid);
        customerlogList.setAdapter(logadapter);
        // A LinearLayoutManager with default settings stacks the rows vertically. Without a layout
        // manager the RecyclerView would lay out no rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        customerlogList.setLayoutManager(linearLayoutManager);
    }

    private void showPopupMenu() {
        // 这里的view代表popupMenu需要依附的view
        PopupMenu popupMenu = new PopupMenu(this, right_text);
        // 获取布局文件
        popupMenu.inflate(R.menu.hotelstafflogmenu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // All three items open HotelBillActivity with the same shop and member. They
                // differ only in the "nopay" extra: it is absent for R.id.bill, "0" for
                // R.id.paybill and "1" for R.id.nopaybill.
                switch (item.getItemId()) {
                    case R.id.bill:
                        Intent intent1 = new Intent(context, HotelBillActivity.class);
                        intent1.putExtra("shopid",shopid);
                        intent1.putExtra("muserid",muserid);
                        startActivity(intent1);
                        // Returning true marks the click as handled. Any other id falls through to
                        // false.
                        return true;
                    case R.id.paybill:
                        Intent intent2 = new Intent(context, HotelBillActivity.class);
                        intent2.putExtra("shopid",shopid);
                        intent2.putExtra("muserid",muserid);
                        intent2.putExtra("nopay","0");
                        startActivity(intent2);
                        return true;
                    case R.id.nopaybill:
                        Intent intent3 = new Intent(context, HotelBillActivity.class);
                        intent3.putExtra("shopid",shopid);
                        intent3.putExtra("muserid",muserid);
                        intent3.putExtra("nopay","1");
                        startActivity(intent3);
                        return true;
                    default:
                        return false;
                }
            }
        });
        // Each tap on the menu text builds and shows a new popup.
        popupMenu.show();
    }

    private void findview() {
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        title.setText("此员工日志");
        search = findViewById(R.id.search);
        // The search icon of the shared title bar is hidden on this page.
        search.setVisibility(View.GONE);
        right_text = findViewById(R.id.right_text);
        right_text.setText("菜单");
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });
        customerlogList = findViewById(R.id.customerlogList);
        tv_nodata = findViewById(R.id.tv_nodata);
    }
}
