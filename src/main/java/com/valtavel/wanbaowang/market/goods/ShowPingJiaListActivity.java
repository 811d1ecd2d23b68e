/*
 * Shows the reviews for one goods item. onCreate reads the goods id from the launching intent,
 * looks up and sets up the views in findView, then calls initData, which posts the id to the
 * server. The asynchronous reply chooses one of three outcomes: start login and close, fill the
 * list, or show the empty placeholder. findView has to run before initData because the callback
 * touches the views it assigns.
 */
package com.valtavel.wanbaowang.market.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class ShowPingJiaListActivity extends Activity {
    private Context context;
    private ImageView backLeft;
    private TextView title;
    private TextView saveRight;
    private String goodsid;
    private RecyclerView recyclerview_pingjialist;
    private ArrayList<PingJiaListBean> pingJiaListBeans = new ArrayList<>();
    private ShowPingJiaListAdapter pingjialistadapter;
    private LinearLayoutManager manager;
    private TextView nopingjiadata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ping_jia_list);
        this.context = this;
        Intent intent = getIntent();
        goodsid = intent.getStringExtra("goodsid");
        findView();
        initData();
    }

    private void initData() {
        // The goods id is sent as a form parameter; the reply body alone decides what the screen
        // shows.
        OkGo.<String>post("https://www.market.example/android/market/pingjiagoodslist.php?action=pingjiagoodslist")
                .params("goodsid",goodsid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A negative numeric reply means the user has to log in again
                        if(Utils.isString2int(response.body()) && Integer.parseInt(response.body())<0){
                            LoginWithWeixin loginWithWeixin = new LoginWithWeixin(context);
                            loginWithWeixin.login();
                            // Closing the screen after starting login means the user returns to
                            // the previous screen rather than to an empty review list.
                            finish();
                        }else if(response.body().length()>10){
                            recyclerview_pingjialist.setVisibility(View.VISIBLE);
                            nopingjiadata.setVisibility(View.GONE);
                            bindData(response.body());
                        }else {
                            recyclerview_pingjialist.setVisibility(View.GONE);
                            nopingjiadata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
    private void bindData(String s) {
        // The field is replaced by the parsed list, and a fresh adapter and layout manager are
        // attached on each call.
        pingJiaListBeans = PingJiaListBean.arrayPingJiaListBeanFromData(s);
        pingjialistadapter = new ShowPingJiaListAdapter(context,pingJiaListBeans);
        recyclerview_pingjialist.setAdapter(pingjialistadapter);
        manager = new LinearLayoutManager(context);
        recyclerview_pingjialist.setLayoutManager(manager);
    }

    private void findView() {
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        title.setText("用户评价");
        saveRight = findViewById(R.id.right_submit_text);
        // Alpha 0 makes the right-side text invisible while it still takes up its place in the
        // title bar.
        saveRight.setAlpha(0);
        saveRight.setText("分享");
        recyclerview_pingjialist = findViewById(R.id.recyclerview_pingjialist);
        nopingjiadata = findViewById(R.id.nopingjiadata);
    }
}
