/*
 * Shows a detail screen titled 红包详情 for the record whose id arrives as the oid_order_sn extra: the
 * sender's avatar, name, message and a count-and-total line, then a list of grab entries. onCreate
 * reads the id, binds views in initView, then sends one GET request through OkGo. A long enough
 * response body is parsed into HongbaoBean by proceedData, which fills the header and hands the
 * grab list to the inner adapter. Tapping any avatar opens UserHomeActivity for that user and
 * closes this screen.
 */
package com.valtavel.wanbaowang.tabfragment.chat.hongbao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * describe :红包详情
 */

public class HongBaoInforActivity extends Activity {
    private TextView title;
    private TextView right_submit_text;
    private TextView back_left;
    private Context context;
    /**
     * Appended unencoded to the query string; if the extra is absent, string concatenation puts
     * the text null into the URL.
     */
    private String oid_order_sn;
    private ImageView img_fahongbaoer_headimg;
    private TextView tv_fahongbaoer_nicheng, tv_hongbao_message, tv_hongbao_infor;
    private ListView lv_qianghongbaoinfor;
    /**
     * Stays null until proceedData assigns it, and MyAdapter reads this field directly, so the
     * adapter is only created after the assignment.
     */
    private List<HongbaoBean.QianglistBean> qianglists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hong_bao_infor);
        oid_order_sn = getIntent().getStringExtra("oid_order_sn");
        context = this;
        initView();
        getRedBagDatafromServer();
    }

    private void getRedBagDatafromServer() {
        LogUtil.e("https://www.app.example/android/hongbaoqianginfor.php?action=hongbaoquang&oid=" + oid_order_sn);
        OkGo.<String>get("https://www.app.example/android/hongbaoqianginfor.php?action=hongbaoquang&oid=" + oid_order_sn)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The callback can arrive after the user has left; returning here keeps it
                        // from touching views of a destroyed activity.
                        if (isDestroyed()) return;
                        LogUtil.e(response.body());
                        // Bodies of 10 characters or fewer are not parsed; they are shown as a
                        // toast instead, so a body such as "ok" becomes a toast while a JSON
                        // object goes to proceedData.
                        if (response.body().length() > 10) {
                            proceedData(response.body());
                        } else {
                            Toast.makeText(context, response.body(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void proceedData(String json) {
        // The bean is final so the click listener below can capture it and read the sender's user
        // id when tapped.
        final HongbaoBean hongbaoBean = HongbaoBean.objectFromData(json);
        Glide.with(context)
                .load(TextUtils.isEmpty(hongbaoBean.wxheadimgurl) ? "https://www.app.example/android/user/logo.png" : hongbaoBean.wxheadimgurl)
                .apply(new RequestOptions()
                        .centerCrop()
                        .priority(Priority.HIGH))
                .into(img_fahongbaoer_headimg);
        img_fahongbaoer_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userid", hongbaoBean.getUserid());
                startActivity(intent);
                // Finishing here means Back from the user's home screen skips this detail screen.
                finish();
            }
        });
        // Prefers nickname and falls back to wxnickname when nickname is null or empty.
        tv_fahongbaoer_nicheng.setText(TextUtils.isEmpty(hongbaoBean.nickname) ? hongbaoBean.wxnickname : hongbaoBean.nickname);
        tv_hongbao_message.setText(TextUtils.isEmpty(hongbaoBean.message) ? "恭喜发财,大吉大利" : hongbaoBean.message);
        // Joins the raw field values, so amount 5 and money 10 give 5个红包共10元.
        tv_hongbao_infor.setText(hongbaoBean.amount + "个红包共" + hongbaoBean.money + "元");
        qianglists = hongbaoBean.getQianglist();
        MyAdapter myAdapter = new MyAdapter();
        lv_qianghongbaoinfor.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();
    }

    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("红包详情");
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        // Alpha 0 hides the text while it still takes its place in the layout.
        right_submit_text.setAlpha(0);
        img_fahongbaoer_headimg = (ImageView) findViewById(R.id.img_fahongbaoer_headimg);
        tv_fahongbaoer_nicheng = (TextView) findViewById(R.id.tv_fahongbaoer_nicheng);
        tv_hongbao_message = (TextView) findViewById(R.id.tv_hongbao_message);
        tv_hongbao_infor = (TextView) findViewById(R.id.tv_hongbao_infor);
        lv_qianghongbaoinfor = (ListView) findViewById(R.id.lv_qianghongbaoinfor);
    }

    /**
     * Mirrors qianglists one-to-one, using the position as the item id.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return qianglists.size();
        }

        @Override
        public Object getItem(int position) {
            return qianglists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // When convertView is null a fresh row is inflated and its views are cached in a
                // ViewHolder tag, so recycled rows skip the findViewById calls.
                convertView = View.inflate(context, R.layout.qianghongbaoerlist_item, null);
                viewHolder.headimg = (ImageView) convertView.findViewById(R.id.headimg);
                viewHolder.nickname = (TextView) convertView.findViewById(R.id.qiangnickname);
                viewHolder.qiangtime = (TextView) convertView.findViewById(R.id.qianghongbaotime);
                viewHolder.money = (TextView) convertView.findViewById(R.id.qianghongbaomoney);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final HongbaoBean.QianglistBean qianglistBean = qianglists.get(position);
            // Glide binds this request to the image view, so a recycled row's earlier load is
            // replaced by the current item's avatar or the default logo.
            Glide.with(context)
                    .load(TextUtils.isEmpty(qianglistBean.wxheadimgurl) ? "https://www.app.example/android/user/logo.png" : qianglistBean.wxheadimgurl)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .priority(Priority.HIGH))
                    .into(viewHolder.headimg);
            viewHolder.nickname.setText(qianglistBean.wxnickname);
            // qiangtime must be a decimal count of seconds; it is scaled to milliseconds, so "60"
            // becomes 60000, and a non-numeric value makes parseLong throw NumberFormatException.
            viewHolder.qiangtime.setText(Utils.getFormatedDateTime(Long.parseLong(qianglistBean.qiangtime) * 1000));
            viewHolder.money.setText(qianglistBean.money + "元");
            // The listener is set again on every bind so a recycled row opens the current item's
            // user, not the one it showed before.
            viewHolder.headimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserHomeActivity.class);
                    intent.putExtra("userid", qianglistBean.userid);
                    startActivity(intent);
                    finish();
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView headimg;
            TextView nickname;
            TextView qiangtime;
            TextView money;
        }
    }
}
