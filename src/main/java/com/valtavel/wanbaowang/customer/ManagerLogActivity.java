/*
 * Shows the log entries written by one customer manager of a shop. onCreate reads the shopid and
 * muserid extras, binds the header in findview, then getData posts both ids to the server. The
 * reply either fills the RecyclerView through binddatatolist or swaps in a no-data message. Both
 * ids stay in fields so the header menu built by showPopupMenu can pass them on to the all-logs,
 * bill, paid-bill and unpaid-bill screens.
 */
package com.valtavel.wanbaowang.customer;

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
import com.valtavel.wanbaowang.customer.bean.CustomerLogBean;
import com.valtavel.wanbaowang.customer.bean.CustomerLogRecyclerAdapter;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class ManagerLogActivity extends Activity {

    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private RecyclerView customerlogList;
    private TextView tv_nodata;
    private Context context;
    private ArrayList<CustomerLogBean> customerLogBeans;
    /**
     * Read once from the launching Intent and null when the "shopid" extra is absent; the request
     * and every screen opened from the menu reuse this same value.
     */
    private String shopid;
    /**
     * Identifies the manager whose logs are fetched; it is forwarded to the bill screens but not
     * to the all-logs screen.
     */
    private String muserid;
    private TextView right_text;
    /**
     * A new adapter is built on each call to binddatatolist rather than refilling an existing one.
     */
    private CustomerLogRecyclerAdapter logadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manager);
        context = this;
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        muserid = intent.getStringExtra("muserid");
        // findview must run first so that customerlogList and tv_nodata are assigned before the
        // response callback touches them.
        findview();
        getData();
    }

    private void getData() {
        OkGo.<String>post("https://www.shopapp.example/android/customer/getmanagerLogbyuid.php?action=getmanagerLogbyuid")
                .params("shopid", shopid)
                .params("muserid", muserid)
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String str=response.body();
                LogUtil.e(str);
                // A body longer than 20 characters counts as a log list. For example, a
                // 15-character reply takes the else branch and shows the empty message, while a
                // 21-character reply is parsed.
                if (response.body().length() > 20) {
                    // Binding happens before the list is made visible, so it appears already
                    // populated.
                    binddatatolist(str);
                    customerlogList.setVisibility(View.VISIBLE);
                    tv_nodata.setVisibility(View.GONE);
                } else {
                    customerlogList.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                    tv_nodata.setText("此客户经理还没有写入任何客户日志!");
                }
            }
        });
    }

    private void binddatatolist(String result) {
        // The whole JSON body is parsed in one step, and the resulting list is handed to the
        // adapter together with shopid.
        customerLogBeans = CustomerLogBean.arrayCustomerLogBeanFromData(result);
        customerlogList.setNestedScrollingEnabled(false);
        logadapter = new CustomerLogRecyclerAdapter(context, customerLogBeans, shopid);
        customerlogList.setAdapter(logadapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        customerlogList.setLayoutManager(layoutManager);
    }

    private void showPopupMenu() {
        // Anchored to right_text, so the menu opens from the header's menu label.
        PopupMenu popupMenu = new PopupMenu(ManagerLogActivity.this, right_text);
        popupMenu.inflate(R.menu.menumanage);
        // menu的item点击事件

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each known item starts another screen and returns true to consume the click; any
                // other id falls through to return false.
                switch (item.getItemId()) {
                    case R.id.alllog:
                        // The all-logs screen receives only shopid, while the bill screens also
                        // receive muserid.
                        Intent intent = new Intent(context, AllManagersLogActivity.class);
                        intent.putExtra("shopid", shopid);
                        startActivity(intent);
                        return true;
                    case R.id.bill:
                        Intent intent2 = new Intent(context, CustomerBillActivity.class);
                        intent2.putExtra("muserid", muserid);
                        intent2.putExtra("shopid", shopid);
                        startActivity(intent2);
                        return true;
                    // The paid and unpaid entries open the same screen and differ only in the
                    // nopay extra: "0" for paybill and "1" for nopaybill.
                    case R.id.paybill:
                        Intent intent3 = new Intent(context, CustomerBillIsPayActivity.class);
                        intent3.putExtra("shopid", shopid);
                        intent3.putExtra("muserid", muserid);
                        intent3.putExtra("nopay", "0");
                        startActivity(intent3);
                        return true;
                    case R.id.nopaybill:
                        Intent intent4 = new Intent(context, CustomerBillIsPayActivity.class);
                        intent4.putExtra("shopid", shopid);
                        intent4.putExtra("muserid", muserid);
                        intent4.putExtra("nopay", "1");
                        startActivity(intent4);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        popupMenu.show(); // 一定要调用这个方法，别忘啦
    }

    /**
     * Wires the shared header: back finishes the activity, the search icon is hidden, and the
     * right text becomes the button that opens the popup menu.
     */
    private void findview() {
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        title.setText("客户经理日志");
        search = findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = findViewById(R.id.right_text);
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
