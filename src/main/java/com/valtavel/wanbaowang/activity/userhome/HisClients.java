/*
 * Shows the clients of the user whose id arrives in the "userid" intent extra, as a list fetched
 * from the server. onCreate binds the views in initView first, because getHisClients writes to the
 * title and later to the list and empty-state text. getHisClients picks a first-person or
 * third-person title by comparing the extra with the cached "userid", then posts that id. On reply
 * it either hands the body to proceedData or shows an empty-state message. Tapping a row opens
 * UserHomeActivity for that row's user, so browsing can go on from person to person.
 */
package com.valtavel.wanbaowang.activity.userhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class HisClients extends Activity {

    private TextView back_left;

    private TextView title;

    private TextView right_submit_text;

    private ListView listview_hisclient;

    private String userid;

    private TextView tv_nodatatext;

    private Context context;

    /**
     * Rows parsed from the last response; the click listener reads it by position, so it must stay
     * the same list that was given to the adapter.
     */
    private ArrayList<HisFocusBean> hisFocusBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_clients);
        context = this;

        initView();
        getHisClients();
    }

    private void getHisClients() {
        userid = getIntent().getStringExtra("userid");
        // Compares against the logged-in id kept by CacheUtils: a match shows "my clients",
        // anything else "their clients".
        if(userid.equals(CacheUtils.getString(context, "userid"))){
            title.setText("我的客户");
        }else{
            title.setText("Ta的客户");
        }

        OkGo.<String>post("https://www.app-host.example/android/getsomeoneclients.php?action=getclients")
                .params("userid", userid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Body length is the only emptiness test: a reply of 20 characters or
                        // fewer counts as no clients and is never parsed, so any short reply shows
                        // the empty message.
                        if (response.body().length() > 20) {
                            proceedData(response.body());
                            tv_nodatatext.setVisibility(View.GONE);
                            listview_hisclient.setVisibility(View.VISIBLE);
                        } else {
                            tv_nodatatext.setVisibility(View.VISIBLE);
                            if (userid.equals(CacheUtils.getString(context, "userid"))) {
                                tv_nodatatext.setText("我还没有客户");
                            } else {
                                tv_nodatatext.setText("Ta还没有客户");
                            }
                            listview_hisclient.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void proceedData(String body) {
        hisFocusBeans = HisFocusBean.arrayHisFocusBeanFromData(body);
        listview_hisclient.setAdapter(new HisFocusAdapter(context,hisFocusBeans));
        listview_hisclient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =new Intent(context, UserHomeActivity.class);
                // Reads the tapped row's userid from the same list that was passed to the adapter,
                // matched by position.
                intent.putExtra("userid",hisFocusBeans.get(position).userid);
                context.startActivity(intent);
            }
        });
    }

    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("Ta的客户");
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        // Alpha 0 hides the right-hand header text while it keeps its place in the layout.
        right_submit_text.setAlpha(0.0f);
        tv_nodatatext = (TextView) findViewById(R.id.tv_nodata_hisclient);
        listview_hisclient = (ListView) findViewById(R.id.listview_hisclient);
    }
}
