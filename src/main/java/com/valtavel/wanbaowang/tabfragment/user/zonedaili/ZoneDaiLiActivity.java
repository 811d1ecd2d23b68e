/*
 * Screen where the user views partner applications or applies for the area held in Constants.
 * initView binds views, loads a policy text and shows the area, and initData then fetches the
 * user's existing applications. A reply long enough to hold records is parsed into dailiBeans and
 * listed through DailiAdapter. Otherwise a prompt and the apply button appear, and pressing the
 * button posts the province, city and district. An "ok" reply reruns initData so the screen
 * reflects the new application.
 */
package com.valtavel.wanbaowang.tabfragment.user.zonedaili;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.Constants;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

public class ZoneDaiLiActivity extends AppCompatActivity {

    private Context context;
    private Button btn_shenqing;
    private TextView dailitext;
    private TextView daliquxian;
    private TextView title;
    private TextView right_submit_text;
    private TextView back_left;
    private ListView listvies_dalidedail;
    private TextView tv_nodata;
    /**
     * Filled only by processData. The adapter reads it for both count and rows, so the adapter
     * must not be attached before this list exists.
     */
    private ArrayList<DailiBean> dailiBeans;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_dai_li);
        context = this;
        initView();
        initData();
    }

    /**
     * Also called again after a successful application, which refetches the records and, if any
     * come back, hides the button and rebuilds the list.
     */
    private void initData() {
        OkGo.<String>get("https://www.partner-mall.example/android/dailiinforofsomeone.php?action=dailiinforofsomeone").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // Length, not content, decides the branch. An empty array "[]" or a short reply
                // counts as no records, while anything over ten characters is handed to Gson as a
                // JSON array.
                if (response.body().length()>10){
                    tv_nodata.setVisibility(View.GONE);
                    processData(response.body());
                    btn_shenqing.setVisibility(View.GONE);
                }else {
                        tv_nodata.setVisibility(View.VISIBLE);
                        tv_nodata.setText("申请城市合伙人");
                         btn_shenqing.setVisibility(View.VISIBLE);
                    // Each run of this branch replaces the previous listener rather than adding
                    // another, since a Button holds only one click listener.
                    btn_shenqing.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            LogUtil.e("申请城市合伙人");
                            OkGo.<String>post("https://www.partner-mall.example/android/dailishenqin.php?action=dailishenqin")
                                    .params("sheng",Constants.PROVINCE)
                                    .params("shi",Constants.CITY)
                                    .params("quxian",Constants.DISTRICT)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            // Only the exact body "ok" counts as success. Any
                                            // other reply, including "ok" with surrounding
                                            // whitespace, shows the failure toast.
                                            if (response.body().equals("ok")){
                                                Toast.makeText(context, "提交成功,等待审核,请电话客服或微信留言", Toast.LENGTH_SHORT).show();
                                                initData();
                                            }else {
                                                Toast.makeText(context, "网络不通", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    });

                }
            }
        });
    }

    /**
     * A new adapter is created on every load rather than notifying an existing one, so the list
     * always shows the latest array.
     */
    private void processData(String body) {
        dailiBeans = DailiBean.arrayDailiBeanFromData(body);
        DailiAdapter dailiAdapter = new DailiAdapter();
        listvies_dalidedail.setAdapter(dailiAdapter);
    }

    /**
     * The row count comes from dailiBeans. getItem and getItemId return fixed placeholders, so
     * rows are reached only by position in getView.
     */
    private class DailiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dailiBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups run
            // only when a row layout is first inflated.
            if (convertView == null) {
                view = View.inflate(context, R.layout.his_daililist_item, null);
                holder = new ViewHolder();
                holder.dailizone = view.findViewById(R.id.dailizone);
                holder.dailistarttime = view.findViewById(R.id.dailistarttime);
                holder.dailiendtime = view.findViewById(R.id.dailiendtime);
                holder.dailistate = view.findViewById(R.id.dailistate);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();

            }
            DailiBean dailiBean = dailiBeans.get(position);
            holder.dailizone.setText(dailiBean.quxian);
            holder.dailistarttime.setText("起"+ Utils.getFormatedDateTime2(dailiBean.starttime));
            holder.dailiendtime.setText("止"+ Utils.getFormatedDateTime2(dailiBean.endtime));
            // The state string picks the status text. For example, "0" and "4" each show a fixed
            // label, "2" shows the server's answer field, and any other value, such as "1", falls
            // through to a fourth fixed label.
            holder.dailistate.setText(dailiBean.state.equals("0") ? "待审核" : dailiBean.state.equals("2") ? dailiBean.answer : dailiBean.state.equals("4") ? "审核通过" : "无效");

            return view;
        }
    }


    class ViewHolder {
        TextView dailizone;
        TextView dailistarttime;
        TextView dailiendtime;
        TextView dailistate;
    }

    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title =  findViewById(R.id.title);
        title.setText("申请城市合伙人");
        right_submit_text = findViewById(R.id.right_submit_text);
        // The right-hand header text stays in the layout but is made fully transparent, so it is
        // not seen.
        right_submit_text.setAlpha(0f);
        dailitext = findViewById(R.id.dailitext);
        // 代理制度
        OkGo.<String>get("https://www.partner-mall.example/android/dailizhence.php?action=dailizhence").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The policy text replaces the layout default only when the reply is longer than
                // five characters, so an empty or very short reply leaves the default in place.
                if (response.body().length()>5){
                    dailitext.setText(response.body());
                }
            }
        });
        daliquxian = findViewById(R.id.daliquxian);
        // The area shown is read from the same Constants fields that the apply request sends,
        // joined with spaces.
        daliquxian.setText(Constants.PROVINCE + " " + Constants.CITY + " " + Constants.DISTRICT);

        btn_shenqing = findViewById(R.id.btn_shenqing);
        listvies_dalidedail = findViewById(R.id.listvies_dalidedail);
        tv_nodata = findViewById(R.id.tv_nodata);
    }
}
