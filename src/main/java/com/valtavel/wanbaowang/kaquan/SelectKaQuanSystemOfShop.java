/*
 * Fetches a list of entries from the server and shows each one as a row with an avatar and a name;
 * tapping a row opens BossFaKaQuanListActivity for it. onCreate calls findview and then posts a
 * request with no parameters. A reply longer than 20 characters is parsed into quitQunBeans and
 * bound through the inner ListViewAdapter, while a shorter reply shows the empty-state text.
 * quitQunBeans is shared by the adapter and the click listener, and both are set up only after the
 * list is filled.
 */
package com.valtavel.wanbaowang.kaquan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.kaquan.shop.BossFaKaQuanListActivity;
import com.valtavel.wanbaowang.tabfragment.chat.qun.part.QuitQunBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class SelectKaQuanSystemOfShop extends Activity {

    private Context context;
    private ArrayList<QuitQunBean> quitQunBeans;
    private ListViewAdapter adapter;
    private TextView tv_nodata;
    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;
    private ListView QunMemberSelectList;
    private String shopid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quitqun_select_list);
        context = this;
        findview();

        String url = "https://www.coupon-shop.example/android/customer/getmycustomermanagerofshops.php?action=getmycustomermanagerofshops";
        OkGo.<String>post(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Replies of 20 characters or fewer count as no data. Only longer replies
                        // are parsed and shown.
                        if (response.body().length() > 20) {
                            QunMemberSelectList.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                            bindDatatoListView(response.body());
                        } else {
                            QunMemberSelectList.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void bindDatatoListView(String json) {
        quitQunBeans = QuitQunBean.arrayQuitQunBeanFromData(json);
        adapter = new ListViewAdapter();
        QunMemberSelectList.setAdapter(adapter);
        QunMemberSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, BossFaKaQuanListActivity.class);
                // The row's userid is what is sent as the "shopid" extra. This selector then
                // closes, so pressing back skips it.
                intent.putExtra("shopid", quitQunBeans.get(position).userid);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The adapter reads quitQunBeans directly, so it works only after bindDatatoListView has
     * filled that list. Item ids are simply the positions.
     */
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when the ListView has no recycled view to offer. A recycled
            // row carries its ViewHolder in the tag, which avoids repeated findViewById calls.
            // Every field is set again below, because a recycled row still shows the previous
            // item's data.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.quit_qun_member_item, null);
                viewHolder.id_headimg = (ImageView) convertView.findViewById(R.id.id_headimg);
                viewHolder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                viewHolder.yaoqingenterqun = (TextView) convertView.findViewById(R.id.yaoqingenterqun);
                viewHolder.right_arrow_enterqun = (ImageView) convertView.findViewById(R.id.right_arrow_enterqun);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.yaoqingenterqun.setText("进入");
            QuitQunBean quitQunBean = quitQunBeans.get(position);
            // The name is chosen in this order: the URL-decoded nickname, then wxnickname as it
            // is, then a fixed anonymous label when both are empty.
            viewHolder.tv_nickname.setText(TextUtils.isEmpty(quitQunBean.nickname) ? TextUtils.isEmpty(quitQunBean.wxnickname) ? "佚名" : quitQunBean.wxnickname : Uri.decode(quitQunBean.nickname));
            // The avatar falls back in this order. A headimg path gets the site root as a prefix;
            // without one, wxheadimgurl is used as a full URL; with neither, a default server
            // image loads. Corners are rounded with a 10-pixel radius.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
            Glide.with(context)
                    .load(TextUtils.isEmpty(quitQunBean.headimg) ? (TextUtils.isEmpty(quitQunBean.wxheadimgurl) ? "https://www.coupon-shop.example/android/user/himg.jpg" : quitQunBean.wxheadimgurl) : "https://www.coupon-shop.example/" + quitQunBean.headimg)
                    .apply(options)
                    .into(viewHolder.id_headimg);
            return convertView;
        }

        class ViewHolder {
            ImageView id_headimg, right_arrow_enterqun;
            TextView tv_nickname, yaoqingenterqun;
        }
    }

    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("请选择店铺进入");
        saveRight = (ImageView) findViewById(R.id.save_right);
        // Alpha 0 hides the save icon while keeping its place in the title bar.
        saveRight.setAlpha(0);
        QunMemberSelectList = (ListView) findViewById(R.id.QunMemberSelectList);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
    }
}
