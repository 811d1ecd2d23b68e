/*
 * Shows the coupons a shop has created, fetched by the shop id passed in the intent, and links to
 * creating a coupon, the proxy managers' log, the shop's coupon details and each coupon's own
 * page. getData posts the shop id and sorts the plain-text reply into three cases: a coupon list,
 * a request to update the shop first, or nothing. The list case parses the reply into kaquanBeans
 * and installs a fresh ListViewAdapter, which reads that field for every row. getData runs from
 * onCreate, onResume and onActivityResult, so the list is refetched whenever the screen comes back
 * into view.
 */
package com.valtavel.wanbaowang.kaquan.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.daili.dailikaquan.AllDaiLiManagersLogActivity;
import com.valtavel.wanbaowang.kaquan.KaQuanActivity;
import com.valtavel.wanbaowang.kaquan.beans.KaQuanBean;
import com.valtavel.wanbaowang.market.shop.UpdateShopActiviy;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

// 顾名思义查看自己店铺所有添加发布过的卡券
public class BossFaKaQuanListActivity extends Activity {

    private Context context;
    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private ListView kaquanList;
    private TextView tv_nodata;
    private TextView addkaquan;


    /**
     * Replaced on each successful load; the adapter reads this field directly, so it must be set
     * before the adapter is attached.
     */
    private ArrayList<KaQuanBean> kaquanBeans;
    private ListViewAdapter adapter;
    /**
     * Shop id from the launching intent's "shopid" extra; it is sent with the request and
     * forwarded to every screen opened from here.
     */
    private String shopid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopboss_fa_kaquan_home);
        context = this;
        // Read before findview and getData, since both the click handlers and the request use
        // shopid.
        shopid = getIntent().getStringExtra("shopid");
        findview();

        getData();

        setlinstener();
    }

    private void setlinstener() {
        addkaquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CreateKaQuanActivity.class);
                intent.putExtra("shopid", shopid);
                // Request code 123 is not checked when the result comes back; any return triggers
                // a reload.
                startActivityForResult(intent, 123);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads regardless of request or result code, so even a cancelled create refreshes the
        // list.
        super.onActivityResult(requestCode, resultCode, data);
        //接受从创建卡券页跳转回来的返回值
        getData();
    }

    private void getData() {

        String url = "https://www.kaquan-host.example/android/kaquan/getkaquanofshop.php?action=getkaquanofshop";
        OkGo.<String>post(url)
                .params("shopid", this.shopid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());


                        // Decides by reply length: anything over 20 characters is treated as a
                        // coupon JSON array, so the 10-character "updateshop" and short replies
                        // such as "[]" (2 characters) fall through to the later checks.
                        if (response.body().length() > 20) {

                            // 有卡券
                            kaquanList.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                            bindDatatoListView(response.body());

                        } else if ("updateshop".equals(response.body())) {

                            //没有店铺信息, 提示填写
                            Toast.makeText(context, "请先更新店铺信息再添加卡券", Toast.LENGTH_SHORT).show();
                            // As the toast asks, the shop must be updated before coupons are
                            // added; finish takes this screen off the back stack so returning does
                            // not land here again.
                            Intent intent = new Intent(context, UpdateShopActiviy.class);
                            startActivity(intent);
                            finish();

                        } else {
                            // 没有卡券 展示没有卡券的提示
                            kaquanList.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText("本店还没有发卡券");
                        }
                    }
                });
    }


    /**
     * Parses the whole reply with Gson into kaquanBeans and attaches a new adapter instead of
     * notifying the old one, so each load rebuilds all rows.
     */
    private void bindDatatoListView(String kaquanlist) {
        // 解析json
        kaquanBeans = KaQuanBean.arrayKaQuanBeanFromData(kaquanlist);
        // 设置数据
        adapter = new ListViewAdapter();
        kaquanList.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and after every return from another screen, so the list is refetched
        // each time it comes into view.
        getData();
    }

    private void findview() {
        backLeft = (ImageView) this.findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        title = (TextView) this.findViewById(R.id.title);
        title.setText("此店铺的卡券");

        search = (ImageView) this.findViewById(R.id.search);
        // The search icon slot is reused as a log button with the rizhi image, opening
        // AllDaiLiManagersLogActivity for this shop.
        search.setVisibility(View.VISIBLE);

        search.setImageResource(R.drawable.rizhi);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AllDaiLiManagersLogActivity.class);
                intent.putExtra("shopid", shopid);
                startActivity(intent);

            }
        });



        right_text = (TextView) this.findViewById(R.id.right_text);
        //卡券明细
        right_text.setText("卡券明细");
        // Alpha 1 makes the right-hand text fully opaque so the coupon detail link is shown
        // clearly.
        right_text.setAlpha(1);
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShopKaQuanMingXiActivity.class);
                intent.putExtra("shopid", shopid);
                startActivity(intent);
            }
        });

        kaquanList = (ListView) findViewById(R.id.kaquanList);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);

        addkaquan = (TextView) this.findViewById(R.id.addkaquan);

    }

    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Only valid once bindDatatoListView has filled kaquanBeans; in this code the adapter
            // is created only after that assignment.
            return kaquanBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return kaquanBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, since the bean ids are strings.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Views are looked up once per inflated row and cached in its tag; recycled rows reuse
            // the holder instead of searching again.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.fabukaquan_item, null);
                holder.kaquan_ll_bgimg = (LinearLayout) view.findViewById(R.id.kaquan_ll_bgimg);
                holder.kaquanname = view.findViewById(R.id.kaquanname);
                holder.shoptitle = view.findViewById(R.id.shoptitle);
                holder.money = view.findViewById(R.id.money);
                holder.times = view.findViewById(R.id.times);
                holder.youhui_condition = view.findViewById(R.id.youhui_condition);
                holder.amount = view.findViewById(R.id.amount);
                holder.fabued =  view.findViewById(R.id.fabued);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final KaQuanBean bean = kaquanBeans.get(i);

            // Only the exact string "1" shows the published badge; null or any other value hides
            // it, and both branches are needed because rows are recycled.
            if ("1".equals(bean.isfabu)) {
                holder.fabued.setVisibility(View.VISIBLE);
            } else{
                holder.fabued.setVisibility(View.GONE);
            }

            // Cancels any Glide load still pending for this recycled row and resets the default
            // coupon background, so an image meant for an earlier bean cannot land on this one.
            Glide.with(context).clear(holder.kaquan_ll_bgimg);
            holder.kaquan_ll_bgimg.setBackground(getResources().getDrawable(R.drawable.quanbg));
            if (!TextUtils.isEmpty(bean.background)) {
                // Relative paths such as uploads/images/hong.png are joined to the host. A custom
                // ViewTarget is used because a LinearLayout shows no image, so the loaded drawable
                // becomes its background; inside the target, view is the ViewTarget's own
                // LinearLayout, not the getView parameter.
                Glide.with(context).load("https://www.kaquan-host.example/" + bean.background).into(new ViewTarget<LinearLayout, Drawable>(holder.kaquan_ll_bgimg) {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        view.setBackground(resource);
                    }
                });
            } else {
                holder.kaquan_ll_bgimg.setBackground(getResources().getDrawable(R.drawable.quanbg));
            }
            holder.kaquanname.setText(bean.kaquanname);
            // The shop title is passed through Uri.decode for display, undoing any
            // percent-encoding in the text.
            holder.shoptitle.setText(Uri.decode(bean.shoptitle));
            holder.money.setText(bean.money);
            // Exact text match: only "0" gives the no-threshold wording, while minmoney "21.00"
            // with goodstype 火锅 reads 火锅,满21.00元可用, and "0.00" also takes that branch. An empty
            // goodstype is shown as 全品类.
            if ("0".equals(bean.minmoney)) {
                holder.youhui_condition.setText("" + (!TextUtils.isEmpty(bean.goodstype) ? bean.goodstype : "全品类") + "无门槛" + bean.kaquanname);
            } else {
                holder.youhui_condition.setText("" + (!TextUtils.isEmpty(bean.goodstype) ? bean.goodstype : "全品类") + ",满" + bean.minmoney + "元可用");
            }

            // The raw start and end strings from the bean go to Utils.getFormatedDateTime3 and are
            // joined with a tilde.
            holder.times.setText("有效期:" + Utils.getFormatedDateTime3(bean.starttime) + "~" + Utils.getFormatedDateTime3(bean.endtime) );
            holder.amount.setText("×" +  bean.amount);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the coupon's own page with its id as kaid plus the shop id; bean is
                    // final so this listener keeps the record of its own row.
                    Intent intent = new Intent(context, KaQuanActivity.class);
                    intent.putExtra("kaid", bean.id);
                    intent.putExtra("shopid", shopid);
                    startActivity(intent);

                }
            });
            return view;
        }

        /**
         * Cached child views of one fabukaquan_item row, filled once when the row is inflated.
         */
        class ViewHolder {

            LinearLayout kaquan_ll_bgimg;
            TextView kaquanname;
            TextView shoptitle;
            TextView money;
            TextView times;

            TextView youhui_condition;
            TextView amount;

            ImageView fabued;

        }
    }
}
