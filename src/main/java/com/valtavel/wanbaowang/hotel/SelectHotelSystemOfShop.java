/*
 * Shows the shops returned by a server request as a list and opens the one that is tapped.
 * onCreate binds the views and then posts the request. Its callback shows either the list or the
 * empty-state text, and when there is data it hands the body to bindDatatoListView. That method
 * parses the body into quitQunBeans, which the inner adapter reads for each row. It also sets a
 * click listener that starts HotelHomeActivity with the row's userid as the "shopid" extra and
 * closes this page.
 */
package com.valtavel.wanbaowang.hotel;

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
import com.valtavel.wanbaowang.tabfragment.chat.qun.part.QuitQunBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

/**
 * 店铺选择页面
 */

public class SelectHotelSystemOfShop extends Activity {

    private Context context;

    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;
    /**
     * Rows shown by the list. It stays null until a response with data is parsed, and the adapter
     * is only created after it is filled.
     */
    private ArrayList<QuitQunBean> quitQunBeans;
    private ListView QunMemberSelectList;
    /**
     * Empty-state text, shown in place of the list when the response has no data.
     */
    private TextView tv_nodata;
    private String shopid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quitqun_select_list);
        context = this;
        findview();
        OkGo.<String>post("https://www.shop-host.example/android/customer/getmycustomermanagerofshops.php?action=getmycustomermanagerofshops")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        LogUtil.e(response.body());
                        // A body longer than 20 characters counts as data. Anything shorter, such
                        // as "[]" with length 2, shows the empty-state text instead.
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

    private void bindDatatoListView(String body) {
        // Parsing is done by QuitQunBean, and each entry's userid is later sent as the shop id.
        quitQunBeans = QuitQunBean.arrayQuitQunBeanFromData(body);
        adapter = new ListViewAdapter();
        QunMemberSelectList.setAdapter(adapter);
        QunMemberSelectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, HotelHomeActivity.class);
                intent.putExtra("shopid",quitQunBeans.get(position).userid);
                startActivity(intent);
                // finish removes this page from the back stack once a shop is entered, so going
                // back does not return here.
                finish();
            }
        });
    }

    private SelectHotelSystemOfShop.ListViewAdapter adapter;

    private void findview() {
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        title.setText("请选择店铺进入");
        saveRight = findViewById(R.id.save_right);
        // Alpha 0 hides the right-hand icon while it keeps its space in the title bar.
        saveRight.setAlpha(0f);
        QunMemberSelectList = findViewById(R.id.QunMemberSelectList);
        tv_nodata = findViewById(R.id.tv_nodata);
    }


    // 适配器
    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count comes straight from quitQunBeans, so the adapter must not be set before
            // that list is parsed.
            return quitQunBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return quitQunBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectHotelSystemOfShop.ListViewAdapter.ViewHolder viewHolder = null;
            // A new row is inflated and its child views are looked up once, then kept in the tag.
            // A recycled row reuses those lookups.
            if (convertView == null) {
                viewHolder = new SelectHotelSystemOfShop.ListViewAdapter.ViewHolder();
                convertView = View.inflate(context, R.layout.quit_qun_member_item, null);
                viewHolder.id_headimg = convertView.findViewById(R.id.id_headimg);
                viewHolder.tv_nickname = convertView.findViewById(R.id.tv_nickname);
                viewHolder.yaoqingenterqun = convertView.findViewById(R.id.yaoqingenterqun);
                viewHolder.right_arrow_enterqun = convertView.findViewById(R.id.right_arrow_enterqun);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SelectHotelSystemOfShop.ListViewAdapter.ViewHolder) convertView.getTag();
            }
            viewHolder.yaoqingenterqun.setText("进入");
            QuitQunBean quitQunBean1 = quitQunBeans.get(position);
            // The name falls back in order: the URL-decoded nickname, then wxnickname as it is,
            // then "佚名" when both are empty.
            viewHolder.tv_nickname.setText(TextUtils.isEmpty(quitQunBean1.nickname) ? (TextUtils.isEmpty(quitQunBean1.wxnickname) ? "佚名" : quitQunBean1.wxnickname) : Uri.decode(quitQunBean1.nickname));
            // RoundedCorners takes its radius in pixels, so the corners are rounded by 10 pixels.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
            // A non-empty headimg is a path joined to the host. Otherwise wxheadimgurl is loaded
            // as a full URL, and when both are empty a default image on the host is used.
            Glide.with(context)
                    .load(TextUtils.isEmpty(quitQunBean1.headimg) ? (TextUtils.isEmpty(quitQunBean1.wxheadimgurl) ? "https://www.shop-host.example/android/user/himg.jpg" : quitQunBean1.wxheadimgurl) : "https://www.shop-host.example/" + quitQunBean1.headimg)
                    .apply(options)
                    .into(viewHolder.id_headimg);
            return convertView;
        }

        /**
         * Holds one row's child views so getView avoids repeated findViewById calls.
         */
        class ViewHolder {
            ImageView id_headimg;
            TextView tv_nickname;
            TextView yaoqingenterqun;
            ImageView right_arrow_enterqun;
        }
    }
}
