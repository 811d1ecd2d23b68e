/*
 * Lists the user's saved posts and opens one when it is tapped. onCreate binds the views and then
 * requests the list. A reply longer than 20 characters is parsed into MyFavoriteListBean objects
 * and shown through MyFavoriteListAdapter. A shorter reply hides the list and shows the empty
 * notice. Tapping a row starts AdvContentActivity with that row's id.
 */
package com.valtavel.wanbaowang.tabfragment.user.myfavorite;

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
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class MyFavoriteActivity extends Activity {

    private TextView back_left;
    private TextView title;
    private TextView right_submit_text;
    private String userid;
    private TextView tv_nodatatext;
    private ListView listview_myfavorite;
    private ArrayList<MyFavoriteListBean> myFavoriteListBeans;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);
        context=this;
        initView();
        // The request is sent after initView because its callback toggles views that initView
        // looks up.
        getmyFavorite();


    }

    private void getmyFavorite() {
        Intent intent = getIntent();
         userid = intent.getStringExtra("userid");
        OkGo.
                <String>post("https://www.service.example/android/getmyfavoritelist.php?action=getmyfavoritelist")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Length alone decides here: a short reply such as "0" or "[]" counts as
                        // no data, and only bodies over 20 characters reach the JSON parser.
                        if (response.body().length() > 20) {
                            proceedData(response.body());
                            tv_nodatatext.setVisibility(View.GONE);
                            listview_myfavorite.setVisibility(View.VISIBLE);
                        } else {
                            tv_nodatatext.setVisibility(View.VISIBLE);
                            listview_myfavorite.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void proceedData(String body) {
        myFavoriteListBeans = MyFavoriteListBean.arrayMyFavoriteListBeanFromData(body);
        // The adapter and the click listener share the same list, so position i in the listener is
        // the same bean the adapter drew at row i.
        listview_myfavorite.setAdapter(new MyFavoriteListAdapter(context,myFavoriteListBeans));
        listview_myfavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, AdvContentActivity.class);
                // Only the post id is passed, under the extra key "id".
                intent.putExtra("id", myFavoriteListBeans.get(i).id);
                startActivity(intent);
            }
        });

    }

    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("我的收藏");
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        // Hides the header's right-hand text without removing it from the layout.
        right_submit_text.setAlpha(0);
        tv_nodatatext = (TextView) findViewById(R.id.tv_nodata_myfavorite);
        listview_myfavorite = (ListView) findViewById(R.id.listview_myfavorite);
    }

}
