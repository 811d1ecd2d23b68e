/*
 * Lists every customer log of the shop whose id arrives in the "shopid" intent extra. onCreate
 * binds the header and list views and then posts the shop id to the server. A long enough reply is
 * parsed into CustomerLogBean objects and shown in a vertical RecyclerView; otherwise the list is
 * hidden and a no-data message is shown in its place. The back arrow closes the screen.
 */
package com.valtavel.wanbaowang.customer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.customer.bean.CustomerLogBean;
import com.valtavel.wanbaowang.customer.bean.CustomerLogRecyclerAdapter;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class AllManagersLogActivity extends Activity {
    private ImageView backLeft;
    private Context context;
    private TextView title;
    private TextView right_text;
    private ImageView search;
    private String shopid;
    private RecyclerView customerlogList;
    private ArrayList<CustomerLogBean> customerLogBeans;
    private CustomerLogRecyclerAdapter logadapter;
    private TextView tv_nodata;

    private String muserid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manager);
        context = this;
        shopid = getIntent().getStringExtra("shopid");
        findview();
        getData();
    }


    private void getData() {
        String geturl = "https://www.shop-app.example/android/customer/getallmanagerLogbyshopid.php?action=getallmanagerLogbyshopid";
        OkGo.<String>post(geturl)
                .params("shopid", shopid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        LogUtil.e(body);
                        // Any reply of 20 characters or fewer, such as an empty JSON array "[]",
                        // counts as having no logs, and the reply is not parsed.
                        if (response.body().length() > 20) {
                            binddatatolist(body);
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

    private void binddatatolist(String responseBody) {
        // Each successful load makes a new list and a new adapter, so a repeat call replaces the
        // rows rather than adding to them; the adapter also receives the shop id.
        customerLogBeans = CustomerLogBean.arrayCustomerLogBeanFromData(responseBody);
        // Nested scrolling is turned off for the list.
        customerlogList.setNestedScrollingEnabled(false);
        logadapter = new CustomerLogRecyclerAdapter(context, customerLogBeans,shopid);
        customerlogList.setAdapter(logadapter);
        // A default LinearLayoutManager lays the logs out in one vertical column.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        customerlogList.setLayoutManager(manager);
    }
    private void findview() {
        backLeft = (ImageView) this.findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) this.findViewById(R.id.title);
        title.setText("全部客户日志");
        search = (ImageView) this.findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = (TextView) this.findViewById(R.id.right_text);
        // The label is set and then hidden, so it has no visible effect on this screen.
        right_text.setText("修改");
        right_text.setAlpha(0F);
        right_text.setVisibility(View.GONE);
        customerlogList = this.findViewById(R.id.customerlogList);
        tv_nodata = this.findViewById(R.id.tv_nodata);
    }

}
