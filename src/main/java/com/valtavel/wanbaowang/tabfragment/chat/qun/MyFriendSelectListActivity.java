/*
 * Shows a list of friends for the group whose id arrives in the "qunid" intent extra, and lets the
 * user invite one by tapping a row. onCreate finds the views and then posts the group id. A reply
 * longer than 20 characters is parsed by bindDatatoListView into qunMemberBeans, which both the
 * adapter and the row click handler read; a shorter reply shows the no-data text instead. Each tap
 * posts an invite for that friend's userid. On the expected reply, the row is dropped and the
 * adapter refreshed.
 */
package com.valtavel.wanbaowang.tabfragment.chat.qun;

import android.app.Activity;
import android.content.Context;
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

import java.util.ArrayList;

public class MyFriendSelectListActivity extends Activity {

    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;
    private Context context;
    private String qunid;
    private ListView QunMemberSelectList;
    private TextView tv_nodata;
    /**
     * Null until bindDatatoListView assigns it. The adapter is created only after that, so
     * getCount never runs on a null list.
     */
    private ArrayList<MyfriendBean> qunMemberBeans;

    private ListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qun_member_select_list);
        context = this;
        findview();

        qunid = getIntent().getStringExtra("qunid");

        // The request is issued only after findview has run, since its callback touches
        // QunMemberSelectList and tv_nodata.
        OkGo.<String>post("https://www.portal.example/android/getmyfriendlist.php?action=getmyfriendlist")
                .params("qunid", qunid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e( response.body());
                        // Bodies of 20 characters or fewer count as an empty result. For example,
                        // "[]" (length 2) hides the list and shows tv_nodata.
                        if(response.body().length()>20){
                            QunMemberSelectList.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                            bindDatatoListView(response.body());
                        }else{
                            QunMemberSelectList.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                        }

                    }
                });
    }

    /**
     * Each call replaces the list and creates a fresh adapter. The click listener reads the field
     * rather than a copy, so it always sees the current list.
     */
    private void bindDatatoListView(String data) {
        qunMemberBeans = MyfriendBean.arrayMyfriendBeanFromData(data);
        adapter = new ListViewAdapter();
        QunMemberSelectList.setAdapter(adapter);

        QunMemberSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped friend is captured when the row is tapped; the list is not changed
                // until this reply arrives.
                final MyfriendBean tappedBean = qunMemberBeans.get(position);
                OkGo.<String>post("https://www.portal.example/android/inviteenterqun.php?action=inviteenterqun")
                        .params("qunid", qunid)
                        .params("uid", tappedBean.userid)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // Only the exact body "alreadyexistinqun" leads to the success
                                // toast and removal of the row. Any other text, including an empty
                                // body, shows the failure toast and keeps the row.
                                if(response.body().equals("alreadyexistinqun")){
                                    Toast.makeText(context,"邀请进群成功",Toast.LENGTH_SHORT).show();
                                    // Removing by reference rather than by position keeps the
                                    // right row even if an earlier reply has already shifted the
                                    // indices.
                                    qunMemberBeans.remove(tappedBean);
                                    adapter.notifyDataSetChanged();

                                }else{
                                    Toast.makeText(context,"邀请进群失败",Toast.LENGTH_SHORT).show();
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
        title.setText("未进此群我的粉丝们");
        saveRight = findViewById(R.id.save_right);
        // The right-hand header icon is made fully transparent, and no click listener is attached
        // to it here.
        saveRight.setAlpha(0);

        QunMemberSelectList = findViewById(R.id.QunMemberSelectList);
        tv_nodata = findViewById(R.id.tv_nodata);
    }

    class ListViewAdapter extends BaseAdapter{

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
            // Ids are plain positions, so they shift whenever a row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Rows are inflated only when no recycled view is offered. The ViewHolder stored in
            // the tag spares the findViewById lookups on reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.qun_member_listview_item, null);

                viewHolder.id_headimg = (ImageView) convertView.findViewById(R.id.id_headimg);
                viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                viewHolder.yaoqingenterqun = (TextView) convertView.findViewById(R.id.yaoqingenterqun);
                convertView.setTag(viewHolder);

            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            MyfriendBean memberBean = qunMemberBeans.get(position);
            // The shown name falls back from nickname to wxnickname, and to a fixed placeholder
            // when both are empty.
            viewHolder.tv_nickname.setText(TextUtils.isEmpty(memberBean.nickname) ? (TextUtils.isEmpty(memberBean.wxnickname)?"佚名":memberBean.wxnickname) : memberBean.nickname );

            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
            // headimg is a site-relative path and gets the host prefixed, while wxheadimgurl is
            // used as a full URL. With both empty, a default image on the site is shown. Corners
            // are rounded with a 10-pixel radius.
            Glide.with(context).load( TextUtils.isEmpty(memberBean.headimg) ? (TextUtils.isEmpty(memberBean.wxheadimgurl) ? "https://www.portal.example/android/user/himg.jpg" : memberBean.wxheadimgurl) : "https://www.portal.example/"+memberBean.headimg).apply(options).into(viewHolder.id_headimg);


            return convertView;
        }
        class ViewHolder {

            TextView tv_nickname;
            ImageView id_headimg;
            TextView yaoqingenterqun;
        }
    }
}
