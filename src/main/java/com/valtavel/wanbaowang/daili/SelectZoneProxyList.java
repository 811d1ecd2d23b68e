/*
 * Fetches a list of agent areas and lets the user pick one, then opens KaQuanFenPeiListActivity
 * with that area's dailiid and closes itself. onCreate wires the views through findview and sends
 * the request. The callback either shows a notice or passes the body to bindDatatoListView. That
 * method parses the body into quitQunBeans and attaches ListViewAdapter and a click handler, both
 * of which read that same list. Unlike the other selection screens here, no id arrives from the
 * Intent, and tapping a row makes no further server call.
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
import com.valtavel.wanbaowang.daili.dailikaquan.KaQuanFenPeiListActivity;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

public class SelectZoneProxyList extends Activity {

    private Context context;
    private android.widget.ImageView backLeft;
    private android.widget.TextView title;
    private android.widget.ImageView saveRight;
    private android.widget.ListView QunMemberSelectList;
    private ArrayList<DaiLiBeans> quitQunBeans;
    private ListViewAdapter adapter;
    private TextView tv_nodata;
    private String shopid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quitqun_select_list);
        context = this;
        findview();

        // No parameters are posted, so which areas come back depends only on the server and the
        // request itself.
        PostRequest px = OkGo.post("https://www.shop-host.example/android/daili/daiLiZoneSelect.php?action=daiLiZoneSelect");
        px.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // Body length alone decides the branch. A body of 20 characters or fewer, such as
                // a 2-character "[]", shows the notice. A body of 21 or more characters is parsed
                // into rows.
                if (response.body().length()>20){
                    QunMemberSelectList.setVisibility(View.VISIBLE);
                    tv_nodata.setVisibility(View.GONE);
                    bindDatatoListView(response.body());
                }else {
                    QunMemberSelectList.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                    tv_nodata.setText("没有找到您所在的代理区域");
                }

            }
        });

    }

    private void bindDatatoListView(String s) {
        // Replaces the list with a fresh parse each time it is called, and builds a new adapter
        // around it.
        quitQunBeans = DaiLiBeans.arrayDaiLiBeansFromData(s);
        adapter = new ListViewAdapter();
        QunMemberSelectList.setAdapter(adapter);
        QunMemberSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent =  new Intent(context, KaQuanFenPeiListActivity.class);
                // The chosen row's dailiid is the only extra handed on. Calling finish after
                // startActivity takes this screen off the back stack, so backing out of the next
                // screen skips it.
                intent.putExtra("dailiid",quitQunBeans.get(position).dailiid);
                startActivity(intent);
                finish();
            }
        });
    }

    private void findview() {
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = findViewById(R.id.title);
        title.setText("请选择要进的区域");

        saveRight = findViewById(R.id.save_right);
        // Alpha 0 hides the right-hand button while it keeps its space in the title bar.
        saveRight.setAlpha(0.0f);
        QunMemberSelectList = findViewById(R.id.QunMemberSelectList);
        tv_nodata = findViewById(R.id.tv_nodata);
    }

    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return quitQunBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return quitQunBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is supplied. The tagged ViewHolder
            // keeps the single lookup from being repeated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Only tv_nickname is bound from this layout; anything else in it keeps its layout
                // defaults.
                convertView = View.inflate(context, R.layout.singlelinetextandimg, null);
                viewHolder.tv_nickname = convertView.findViewById(R.id.tv_nickname);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DaiLiBeans quitQunBean = quitQunBeans.get(position);
            // The label joins province, city and district with single spaces. A null field prints
            // as "null": province "A", city "B" and a null district give "A B null".
            viewHolder.tv_nickname.setText(quitQunBean.province+" "+quitQunBean.city + " " + quitQunBean.district);
            return convertView;
        }

        /**
         * Holds only the one text view that each row fills.
         */
        class ViewHolder{
            TextView tv_nickname;

        }
    }
}
