/*
 * Shows the users that the "userid" extra's user follows, fetched from the server and listed with
 * HisFocusAdapter. onCreate binds views in initView before getHisFocus, which needs the title and
 * list views. getHisFocus sets a first- or third-person title and posts the id to the fans
 * endpoint with an extra s=focus query value. It then either passes a long enough body to
 * proceedData or shows an empty message. Tapping a row opens UserHomeActivity for that followed
 * user.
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

public class HisFocus extends Activity {

    private TextView back_left;

    private TextView title;

    private TextView right_submit_text;

    private ListView listview_hisfocus;

    private String userid;

    private TextView tv_nodatatext;

    private Context context;

    /**
     * Parsed rows from the last reply; the click listener looks up the tapped user here by
     * position.
     */
    private ArrayList<HisFocusBean> hisFocusBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_his_focus);
        context = this;
        initView();
        getHisFocus();
    }

    private void getHisFocus() {
        userid = getIntent().getStringExtra("userid");
        // A match with the cached logged-in "userid" means the viewer is looking at their own
        // follows.
        if (userid.equals(CacheUtils.getString(context, "userid"))) {
            title.setText("我关注的");
        } else {
            title.setText("Ta关注的");
        }

        OkGo.<String>post("https://www.app-host.example/android/getsomeonefans.php?action=getfans&s=focus")
                .params("userid", userid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Only the body length decides: 20 characters or fewer is treated as
                        // following no one and shown as the empty message without parsing.
                        if (response.body().length() > 20) {
                            proceedData(response.body());
                            tv_nodatatext.setVisibility(View.GONE);
                            listview_hisfocus.setVisibility(View.VISIBLE);
                        } else {
                            tv_nodatatext.setVisibility(View.VISIBLE);
                            // The empty message also switches between first and third person using
                            // the same id check.
                            if (userid.equals(CacheUtils.getString(context, "userid"))) {
                                tv_nodatatext.setText("我还没有关注别人");
                            } else {
                                tv_nodatatext.setText("Ta还没有关注别人");
                            }
                            listview_hisfocus.setVisibility(View.GONE);
                        }
                    }
                });

    }

    private void proceedData(String body) {
        hisFocusBeans = HisFocusBean.arrayHisFocusBeanFromData(body);
        HisFocusAdapter adapter = new HisFocusAdapter(context, hisFocusBeans);
        listview_hisfocus.setAdapter(adapter);
        listview_hisfocus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid", hisFocusBeans.get(position).userid);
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
        // Placeholder title until getHisFocus replaces it by the id check, which runs right after
        // in onCreate.
        title.setText("Ta的关注");
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        // Alpha 0 makes the header's right text invisible while it still takes up its space.
        right_submit_text.setAlpha(0.0f);
        tv_nodatatext = (TextView) findViewById(R.id.tv_nodata_hisfocus);
        listview_hisfocus = (ListView) findViewById(R.id.listview_hisfocus);
    }
}
