/*
 * Lists shops returned by a nearby-shop endpoint and lets the user narrow them with a keyword. On
 * creation it fetches the unfiltered list using location strings cached by CacheUtils. Later the
 * search box re-posts the same request with a keyword, triggered by the search key, the search
 * icon, or a text change. Each successful reply of more than 20 characters is parsed into
 * ShopBeans and bound to the RecyclerView through a fresh adapter; a shorter reply hides the list
 * and shows a message instead. Tapping a row opens ShopHomeActivity for that shop, and tapping its
 * phone number opens the dialer.
 */
package com.valtavel.wanbaowang.advfragment.channel.firstpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class SearchShopActivity extends Activity {
    private Context context;
    private ImageView backLeft;
    private ImageView searching_go;
    private EditText search_edittext;
    private TextView tv_nodata;
    private ProgressBar webProgressBar;
    private RecyclerView customerList;
    private ArrayList<ShopBeans> shopBeans;
    private SarchShopAdapter shopsadapter;
    /**
     * Counter bumped by every keyword request; a reply is applied only if the number it captured
     * still equals this value.
     */
    private int searchSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shop);
        context = this;

        findview();
        setlinstener();
        // Runs the unfiltered load before any keyword is typed; its reply is not checked against
        // searchSeq.
        getnearbysearchlistofshop();
    }

    private void setlinstener() {
        // 点击搜索键
        search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor's default handling of the action in place
                // after the search is sent.
                search();
                return false;
            }
        });
        // 点击搜索图标
        searching_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        // 输入文字变化
        search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the raw, untrimmed length, so a search starts on each change while the
                // field holds 1 to 14 characters; search() then trims and applies its own 1 to 15
                // limit. For example, pasting a 16-character string starts no search here.
                if (s.length() > 0 && s.length() < 15) {
                    search();
                }
            }
        });
    }

    //    检查是否有此类店铺
    private void search() {
        String keyword = search_edittext.getText().toString().trim();
        // Valid keywords are 1 to 15 characters after trimming; anything else shows a toast and
        // moves the cursor to the end of the field instead of sending a request.
        if (TextUtils.isEmpty(keyword) || keyword.length() < 1 || keyword.length() > 15) {
            Toast.makeText(context, "搜索关键词不能太短或太长", Toast.LENGTH_SHORT).show();
            search_edittext.setFocusable(true);
            search_edittext.requestFocus();
            search_edittext.setSelection(search_edittext.length());
        } else {
            // For example, typing "a" then "ab" sends requests 1 and 2; if reply 1 arrives after
            // request 2 was sent, 1 no longer equals searchSeq and that reply is dropped.
            final int seq = ++searchSeq;
            // Same endpoint and location parameters as the initial load, plus the keyword filter.
            OkGo.<String>post("https://www.shopapp.example/android/market/getnearbyshoplist.php?action=getnearbyshoplist")
                    .params("longitude", CacheUtils.getString(context, "longitude"))
                    .params("latitude", CacheUtils.getString(context, "latitude"))
                    .params("province", CacheUtils.getString(context, "province"))
                    .params("city", CacheUtils.getString(context, "city"))
                    .params("district", CacheUtils.getString(context, "district"))
                    .params("keyword", keyword)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (seq != searchSeq) return;
                            LogUtil.e(response.body());
                            // Treats a body of 20 characters or fewer as an empty result, so only
                            // longer bodies are parsed as a list.
                            if (response.body().length() > 20) {
                                customerList.setVisibility(View.VISIBLE);
                                tv_nodata.setVisibility(View.GONE);
                                binddatatolist(response.body());
                            } else {
                                customerList.setVisibility(View.GONE);
                                tv_nodata.setVisibility(View.VISIBLE);
                                tv_nodata.setText("没有搜索到相似的结果");
                            }
                        }
                    });
        }
    }

    private void getnearbysearchlistofshop() {
        String url = "https://www.shopapp.example/android/market/getnearbyshoplist.php?action=getnearbyshoplist";

        OkGo.<String>post(url)
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .params("province", CacheUtils.getString(context, "province"))
                .params("city", CacheUtils.getString(context, "city"))
                .params("district", CacheUtils.getString(context, "district"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s = response.body();
                        LogUtil.e(s);
                        // Same 20-character threshold as search(), but here the list is bound
                        // before it is made visible.
                        if (response.body().length() > 20) {
                            binddatatolist(s);
                            customerList.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                        } else {
                            customerList.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText("您的附近还没有开店数据!");
                        }
                    }
                });
    }

    /**
     * Replaces shopBeans and installs a new adapter and layout manager on every call, so the list
     * shows only the latest reply.
     */
    private void binddatatolist(String s) {
        // Must be assigned before setAdapter, because the adapter reads this field for its count
        // and its rows.
        shopBeans = ShopBeans.arrayShopBeansFromData(s);
        customerList.setNestedScrollingEnabled(false);
        shopsadapter = new SarchShopAdapter();
        customerList.setAdapter(shopsadapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        customerList.setLayoutManager(linearLayoutManager);
    }

    /**
     * Binds the views the listeners use, so onCreate calls it before setlinstener; the back arrow
     * simply finishes the activity.
     */
    private void findview() {
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searching_go = findViewById(R.id.searching_go);
        search_edittext = findViewById(R.id.search_edittext);
        tv_nodata = findViewById(R.id.tv_nodata);
        webProgressBar = findViewById(R.id.webProgressBar);
        customerList = findViewById(R.id.customerList);
    }

    /**
     * Reads the activity's shopBeans field at bind time rather than holding its own copy of the
     * list.
     */
    class SarchShopAdapter extends RecyclerView.Adapter<SarchShopAdapter.MyViewHolder> {

        @Override
        public SarchShopAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.shopbeanitem, viewGroup, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder myViewHolder, int i) {
            final ShopBeans shopbean = shopBeans.get(i);
            // The shop image is a path relative to the site root, so the host is prefixed here.
            Glide.with(context).load("https://www.shopapp.example/" + shopbean.headimg).into(myViewHolder.shopimg);

            // Uri.decode turns percent-encoded text in the name into plain characters for display.
            myViewHolder.shoptitle.setText(Uri.decode(shopbean.name));

//            计算与商家的距离
            String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"), CacheUtils.getString(context, "latitude"), shopbean.longitude, shopbean.latitude);
            myViewHolder.address.setText(shopbean.address + "   距我" + xtoy);

            myViewHolder.telphone.setText(shopbean.phone);
            myViewHolder.telphone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only fills the number into the dialer; the user still places the
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopbean.phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });

            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
//                    跳到某个指定的店铺
                    Intent intent = new Intent(context, ShopHomeActivity.class);
                    // ShopHomeActivity receives the shop id under the "shopid" extra, the same key
                    // the map screen uses.
                    intent.putExtra("shopid", shopbean.id);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // shopBeans is assigned in binddatatolist before this adapter is created, so it is set
            // when first counted.
            return shopBeans.size();
        }

        /**
         * Looks up the four row views once per inflated item, so each bind reuses them.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView shopimg;
            TextView shoptitle;
            TextView address;
            TextView telphone;

            public MyViewHolder(final View itemView) {
                super(itemView);
                shopimg = itemView.findViewById(R.id.shopimg);
                shoptitle = itemView.findViewById(R.id.shoptitle);
                address = itemView.findViewById(R.id.address);
                telphone = itemView.findViewById(R.id.telphone);
            }
        }
    }
}
