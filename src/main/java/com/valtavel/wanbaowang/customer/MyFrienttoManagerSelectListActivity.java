/*
 * Lists the shop's friends who are not yet customer managers and promotes one when its row is
 * tapped. onCreate posts shopid, and a reply longer than 20 characters is parsed into MyfriendBean
 * objects kept in qunMemberBeans. Both the inner ListViewAdapter and the item-click handler read
 * that list. A tap sends the friend's userid to the server, and on the accepted reply the bean is
 * removed from the shared list and the adapter is refreshed, so the row disappears.
 */
package com.valtavel.wanbaowang.customer;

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

import java.util.ArrayList;

public class MyFrienttoManagerSelectListActivity extends Activity {
    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;
    private ListView qunMemberSelectList;
    private TextView tv_nodata;
    private ArrayList<MyfriendBean> qunMemberBeans;
    private Context context;
    private ListViewAdapter adapter;
    private String shopid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qun_member_select_list);
        context = this;
        // findview runs before the request so the callback finds qunMemberSelectList and tv_nodata
        // already assigned.
        findview();
        Intent intent=getIntent();
        shopid=intent.getStringExtra("shopid");
        OkGo.<String>post("https://www.shopapp.example/android/customer/getmyfriendnotmanagerlist.php?action=getmyfriendnotmanagerlist")
                .params("shopid",shopid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Replies of 20 characters or fewer are treated as having no candidates
                        // and show the hint to add friends first.
                        if (response.body().length() > 20) {
                            qunMemberSelectList.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                            bindDatatoListView(response.body());
                        } else {
                            qunMemberSelectList.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText("请先加好友，再加客户经理！");
                        }
                    }
                });
    }

    private void bindDatatoListView(String result) {
        // The click listener is attached here rather than in findview because it needs
        // qunMemberBeans and adapter, which exist only once data has arrived.
        qunMemberBeans = MyfriendBean.arrayMyfriendBeanFromData(result);
        adapter = new ListViewAdapter();
        qunMemberSelectList.setAdapter(adapter);
        qunMemberSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Captured as final so that the callback can remove this same object after the
                // reply, whatever its index is by then.
                final MyfriendBean bean = qunMemberBeans.get(position);
                OkGo.<String>post("https://www.shopapp.example/android/customer/setfriendtocustomer.php?action=setfriendtocustomer")
                        .params("shopid",shopid)
                        .params("uid",bean.userid)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // Only a body exactly equal to "alreadyexist" takes the success
                                // path, which drops the row and redraws the list. Any other reply
                                // shows the failure toast and leaves the row in place.
                                if (response.body().equals("alreadyexist")) {
                                    Toast.makeText(context, "设置客户经理成功", Toast.LENGTH_LONG).show();
                                    qunMemberBeans.remove(bean);
                                    adapter.notifyDataSetChanged();
                                } else {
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
        title.setText("我的粉丝们非客户经理");
        saveRight = (ImageView) findViewById(R.id.save_right);
        saveRight.setAlpha(0f);

        qunMemberSelectList = findViewById(R.id.QunMemberSelectList);
        tv_nodata = findViewById(R.id.tv_nodata);
    }

    /**
     * Reads the activity's qunMemberBeans field directly and keeps no copy, so removals made by
     * the click handler appear after notifyDataSetChanged.
     */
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated, and its child views cached in a ViewHolder tag, only when
            // convertView is null; recycled rows reuse the cached holder.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.qun_member_listview_item, null);
                holder.id_headimg = convertView.findViewById(R.id.id_headimg);
                holder.tv_nickname = convertView.findViewById(R.id.tv_nickname);
                holder.yaoqingenterqun = convertView.findViewById(R.id.yaoqingenterqun);
                holder.right_arrow_enterqun = convertView.findViewById(R.id.right_arrow_enterqun);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.yaoqingenterqun.setText("+客户经理");

            MyfriendBean bean = qunMemberBeans.get(position);
            String romapnickname;
            // The display name falls back from nickname to wxnickname to a fixed placeholder, and
            // an empty string counts as missing just as null does.
            if (!TextUtils.isEmpty(bean.nickname)) {
                romapnickname = bean.nickname;
            } else if (!TextUtils.isEmpty(bean.wxnickname)) {
                romapnickname = bean.wxnickname;
            } else {
                romapnickname = "佚名";
            }
            holder.tv_nickname.setText(romapnickname);
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10));
            // The avatar source is chosen in order: headimg appended to the site root, else
            // wxheadimgurl used as a full URL, else the default head image. For example, headimg
            // "a.jpg" loads the site root followed by "a.jpg". Corners are rounded with a radius
            // of 10.
            Glide.with(context)
                    .load(TextUtils.isEmpty(bean.headimg) ? TextUtils.isEmpty(bean.wxheadimgurl) ? "https://www.shopapp.example/android/user/himg.jpg" : bean.wxheadimgurl : "https://www.shopapp.example/" + bean.headimg)
                    .apply(requestOptions)
                    .into(holder.id_headimg);
            return convertView;
        }

        /**
         * Caches the row's child views so that findViewById runs only once per inflated row.
         */
        class ViewHolder {
            ImageView id_headimg;
            TextView tv_nickname;
            TextView yaoqingenterqun;
            ImageView right_arrow_enterqun;
        }
    }
}
