/*
 * Loads the regions the user acts as agent for and shows each as a province, city and district
 * row. Tapping a row opens DailiWorkListActivity for that region and closes this screen. onCreate
 * binds the views first, then posts one request. Its reply either fills quitQunBeans and attaches
 * the inner adapter, or swaps the list for a no-data text. The adapter reads quitQunBeans
 * directly, so the list is parsed before the adapter is set.
 */
package com.valtavel.wanbaowang.daili;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.daili.bean.DaiLiBeans;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

/**
 * 区域代理选择
 */
public class DaiLiZoneSelect extends Activity {

    private ImageView backLeft; // 返回键
    private TextView title; // 标题
    private ImageView saveRight; // 保存

    /**
     * Shown instead of the list when the server reply is too short to hold any region.
     */
    private TextView tv_nodata;

    private Context context;
    private ListView QunMemberSelectList;
    private ListViewAdapter adapter;
    /**
     * Assigned only in bindDatatoListView, so it stays null until a reply with data arrives; both
     * the adapter and the click handler index into it.
     */
    private ArrayList<DaiLiBeans> quitQunBeans;
    private String shopid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quitqun_select_list);
        context = this;
        // Views must be found before the request is sent, because the callback touches
        // QunMemberSelectList and tv_nodata.
        findview();

        OkGo.<String>post("https://www.app-server.example/android/daiLiZoneSelect.php?action=daiLiZoneSelect")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Length is the only check on the reply: a body of 20 characters or fewer,
                        // such as "[]", counts as no regions, while anything longer is handed to
                        // the parser.
                        if (response.body().length() > 20) {
                            QunMemberSelectList.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                            bindDatatoListView(response.body());
                        } else {
                            QunMemberSelectList.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText("没有找到您所代理的区域");
                        }

                    }
                });
    }

    private void bindDatatoListView(String details) {
        quitQunBeans = DaiLiBeans
                .arrayDaiLiBeansFromData(details);
        adapter = new ListViewAdapter();
        QunMemberSelectList.setAdapter(adapter);

        QunMemberSelectList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The clicked region's id travels on as "dailiid". finish() removes this
                        // picker, so going back from the function list skips past it.
                        Intent intent = new Intent(context, DailiWorkListActivity.class);
                        intent.putExtra("dailiid", quitQunBeans.get(position).id);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("请选择代理区域");

        saveRight = (ImageView) findViewById(R.id.save_right);
        // Alpha 0 hides the save icon while keeping its place in the title bar layout.
        saveRight.setAlpha(0.0F);
        QunMemberSelectList = (ListView) findViewById(R.id.QunMemberSelectList);

        tv_nodata = (TextView) findViewById(R.id.tv_nodata);

    }

    // 内嵌的ListViewAdapter
    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter is created only after quitQunBeans has been assigned, so the list exists
            // by the time this is asked.
            return quitQunBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return quitQunBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the row id; the click handler works from position, not id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then reused; the holder kept in the view tag avoids
            // calling findViewById again on each bind.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.singlelinetextandimg, null);
                viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DaiLiBeans quitQunBean = quitQunBeans.get(position);

            // Each row is the three region names joined by single spaces.
            viewHolder.tv_nickname.setText(quitQunBean.province + " " + quitQunBean.city + " " + quitQunBean.district);

            return convertView;
        }

        class ViewHolder {
            TextView tv_nickname;
        }
    }
}
