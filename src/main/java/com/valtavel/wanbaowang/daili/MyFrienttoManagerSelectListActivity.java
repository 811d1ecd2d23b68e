/*
 * Lets the user choose, from a server list, a friend to make a customer manager for the agent
 * whose id arrives in the launching Intent, and posts each choice back to the server. onCreate
 * wires the views through findview and then requests the list. Its callback either hides the list
 * and shows a notice, or hands the body to bindDatatoListView. That method parses the body into
 * qunMemberBeans and installs ListViewAdapter and a row click handler. Both the adapter and the
 * handler read qunMemberBeans, so a row removed after a matching reply vanishes on
 * notifyDataSetChanged.
 */
package com.valtavel.wanbaowang.daili;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.tabfragment.chat.qun.part.MyfriendBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

public class MyFrienttoManagerSelectListActivity extends Activity {

    private Context context;
    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;
    private ListView QunMemberSelectList;
    /**
     * Stays null until bindDatatoListView parses the reply, and the adapter indexes into it, so it
     * must be set before the adapter is attached.
     */
    private ArrayList<MyfriendBean> qunMemberBeans;
    private ListViewAdapter adapter;
    /**
     * Taken from the Intent's "dailiid" extra and is null when that extra is absent. It is sent
     * unchanged with the list request and with every selection request.
     */
    private String dailiid;
    private TextView tv_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qun_member_select_list);
        context = this;
        // findview has to run before the request goes out, because the success callback touches
        // QunMemberSelectList and tv_nodata.
        findview();

        Intent intent = getIntent();
        dailiid = intent.getStringExtra("dailiid");

        PostRequest px = OkGo.post("https://www.shop-host.example/android/daili/getmyfriendnotmanagerlist.php?action=getmyfriendnotmanagerlist");
        px.params("dailiid",dailiid);
        px.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // Body length alone separates empty from filled. A body of 20 characters or fewer
                // shows the notice; for example "[]" has 2 characters. A body of 21 or more
                // characters is parsed into rows.
                if (response.body().length()>20){
                    QunMemberSelectList.setVisibility(View.VISIBLE);
                    tv_nodata.setVisibility(View.GONE);
                    bindDatatoListView(response.body());
                }else {
                    QunMemberSelectList.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                    tv_nodata.setText("请先加好友，再加客户经理！");
                }
            }
        });
    }

    private void bindDatatoListView(String s) {
        // Each call replaces the list and the adapter with new instances built from this body.
        qunMemberBeans = MyfriendBean.arrayMyfriendBeanFromData(s);
        adapter = new ListViewAdapter();
        QunMemberSelectList.setAdapter(adapter);
        QunMemberSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                PostRequest pd =  OkGo.post("https://www.shop-host.example/android/daili/setfriendtocustomer.php?action=setfriendtocustomer");
                pd.params("dailiid",dailiid);
                // The bean is captured here rather than looked up again by position in the
                // callback, so the removal targets this entry even if rows shift before the reply
                // arrives.
                final MyfriendBean bean = qunMemberBeans.get(position);
                pd.params("uid",bean.userid);
                pd.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only the exact body "alreadyexist" takes the first branch, which shows
                        // one toast and drops the row. Any other body shows the other toast and
                        // leaves the list as it is.
                        if (response.body().equals("alreadyexist")){
                            Toast.makeText(context, "设置客户经理成功", Toast.LENGTH_LONG).show();
                            // ArrayList.remove(Object) deletes the first element equal to bean,
                            // and notifyDataSetChanged then redraws the shorter list.
                            qunMemberBeans.remove(bean);
                            adapter.notifyDataSetChanged();
                        }else {
                            Toast.makeText(context, "设置客户经理失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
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
        title.setText("选择加为代理客户经理");

        saveRight = findViewById(R.id.save_right);
        // With alpha 0 the right-hand button is invisible but keeps its space in the title bar.
        saveRight.setAlpha(0.0f);
        QunMemberSelectList = findViewById(R.id.QunMemberSelectList);
        tv_nodata = findViewById(R.id.tv_nodata);
    }

    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return qunMemberBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return qunMemberBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, so a given row's id changes once an earlier row is
            // removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered. The ViewHolder stored as
            // the tag spares the findViewById calls when a view is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.qun_member_listview_item, null);
                viewHolder.id_headimg = convertView.findViewById(R.id.id_headimg);
                viewHolder.tv_nickname = convertView.findViewById(R.id.tv_nickname);
                viewHolder.yaoqingenterqun = convertView.findViewById(R.id.yaoqingenterqun);
                viewHolder.right_arrow_enterqun = convertView.findViewById(R.id.right_arrow_enterqun);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.yaoqingenterqun.setText("+客户经理");

            MyfriendBean qunMemberBean = qunMemberBeans.get(position);

            // The name falls back in order: nickname, then wxnickname, then a fixed placeholder
            // when both are null or empty.
            if (TextUtils.isEmpty(qunMemberBean.nickname)) {
                if (TextUtils.isEmpty(qunMemberBean.wxnickname)) {
                    viewHolder.tv_nickname.setText("佚名");
                } else {
                    viewHolder.tv_nickname.setText(qunMemberBean.wxnickname);
                }
            } else {
                viewHolder.tv_nickname.setText(qunMemberBean.nickname);
            }
            // A non-empty headimg is treated as a path and prefixed with the site root. Otherwise
            // wxheadimgurl is loaded as given, and if both are empty a default server image is
            // used. Corners are rounded with a 10-pixel radius.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
            Glide
                    .with(context)
                    .load(TextUtils.isEmpty(qunMemberBean.headimg)?(TextUtils.isEmpty(qunMemberBean.wxheadimgurl)?"https://www.shop-host.example/android/user/himg.jpg":qunMemberBean.wxheadimgurl):"https://www.shop-host.example/" + qunMemberBean.headimg)
                    .apply(options)
                    .into(viewHolder.id_headimg);
            return convertView;
        }

        class ViewHolder{
            ImageView id_headimg;
            TextView tv_nickname;
            TextView yaoqingenterqun;
            ImageView right_arrow_enterqun;
        }
    }
}
