/*
 * Loads the coupon log for the logged-in user and shows it in a RecyclerView, or shows a no-data
 * message instead. onCreate sets the layout, then findview binds the header and list views, and
 * then getData posts to the server. On success, binddatatolist parses the body into KaQuanLogBean
 * objects and attaches a new DaiLiLogRecyclerAdapter with a LinearLayoutManager. findview must run
 * before getData because the callback uses customerlogList and tv_nodata.
 */
package com.valtavel.wanbaowang.daili.dailikaquan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.daili.bean.KaQuanLogBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

/**
 * 用户卡券日志（登录使用）
 */
public class UserKaQuanLogActivity extends Activity {

    private Context context;
    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private TextView tv_nodata;
    private DaiLiLogRecyclerAdapter logadapter;
    private RecyclerView customerlogList;
    private ArrayList<KaQuanLogBean> customerLogBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manager);
        context = this;
        findview();
        getData();
    }

    /**
     * The POST carries no parameters. A reply of 20 characters or fewer counts as empty: the list
     * is hidden and tv_nodata shows the message.
     */
    private void getData() {
        String url="https://www.shop-portal.example/android/kaquan/getkaquanLogforuser.php?action=getkaquanLogforuser";
        OkGo.
                <String>post(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s=response.body();
                        LogUtil.e(s);
                        if (response.body().length() > 20) {
                            binddatatolist(s);
                            customerlogList.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                        }else{
                            customerlogList.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText("此客户经理还没有登录过卡券系统!");
                        }
                    }
                });
    }

    private void binddatatolist(String json) {
        // Each call builds a new bean list, adapter and layout manager, replacing any earlier ones
        // instead of updating them.
        customerLogBeans = KaQuanLogBean.arrayKaQuanLogBeanFromData(json);
        // Turns off nested scrolling for this RecyclerView.
        customerlogList.setNestedScrollingEnabled(false);
        logadapter = new DaiLiLogRecyclerAdapter(context, customerLogBeans);
        customerlogList.setAdapter(logadapter);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        customerlogList.setLayoutManager(manager);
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
        title.setText("我的卡券日志");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("所有");
        // right_text gets its text but alpha 0, so it is invisible while still taking its place in
        // the layout.
        right_text.setAlpha(0);

        customerlogList = (RecyclerView) findViewById(R.id.customerlogList);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
    }
}
