/*
 * Shows the jobs near the user's cached location. It uses the same request, 20-character threshold
 * and empty-state switching as the nearby-person screen. Rows are parsed as MyFavoriteListBean and
 * displayed through MyFavoriteListAdapter. Tapping a row opens AdvContentActivity with that row's
 * id.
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

import java.util.ArrayList;

public class NearbyWorkActivity extends Activity {

    private TextView back_left, title, right_submit_text,tv_nodatatext;
    private Context context;
    private ListView listview_nearbywork;
    /**
     * Set in proceedData; the adapter and the item click listener both use it.
     */
    private ArrayList<MyFavoriteListBean> myFavoriteListBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_work);
        context=this;
        initView();
        getNearbyWork();
    }

    private void getNearbyWork() {
        OkGo.<String>post("https://www.app.example/android/mynearbywork.php?action=getmynearbywork")
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Replies of 20 characters or fewer, such as "[]", show the no-data text
                        // instead of the list.
                        if (response.body().length() > 20) {
                            proceedData(response.body());
                            tv_nodatatext.setVisibility(View.GONE);
                            listview_nearbywork.setVisibility(View.VISIBLE);
                        } else {
                            tv_nodatatext.setVisibility(View.VISIBLE);
                            listview_nearbywork.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void proceedData(String string) {
        myFavoriteListBeans=MyFavoriteListBean.arrayMyFavoriteListBeanFromData(string);
        // The adapter gets the same list reference that the click listener indexes, so a tapped
        // position picks the matching bean.
        listview_nearbywork.setAdapter(new MyFavoriteListAdapter(context,myFavoriteListBeans));
        listview_nearbywork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context, AdvContentActivity.class);
                // AdvContentActivity receives the record under the extra key "id".
                intent.putExtra("id",myFavoriteListBeans.get(position).id);
                startActivity(intent);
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
        title = findViewById(R.id.title);
        title.setText("附近的工作");
        right_submit_text = findViewById(R.id.right_submit_text);
        // Alpha 0 hides the unused right-hand header text while it keeps its layout space.
        right_submit_text.setAlpha(0);
        tv_nodatatext = findViewById(R.id.tv_nodata_nearbywork);
        listview_nearbywork=findViewById(R.id.listview_nearbywork);
    }
}
