/*
 * Shows the shops in an area, fetched from the server for the id passed in the intent extra
 * "dailiid". It follows the same flow as the paying-user list and reuses its layout. onCreate
 * binds the views, then getData posts the id. A long enough reply is parsed by binddatatolist into
 * shopBeans behind a new adapter; a short one shows a no-data message. Each row shows the shop's
 * image, opening date and name, address with distance, phone and item counts. Tapping the phone
 * opens the dialer, and tapping elsewhere on the row opens the shop page.
 */
package com.valtavel.wanbaowang.daili;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.firstpage.ShopBeans;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class ZoneShopListActivity extends Activity {
    /**
     * Assigned only in binddatatolist, just before the adapter that reads it is attached.
     */
    private ArrayList<ShopBeans> shopBeans;
    private ZoneShopRecyclerAdapter shopsadapter;
    private RecyclerView customerlogList;
    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private TextView tv_nodata;
    private Context context;
    private String dailiid="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen shares the paying-user list's layout, so it uses the same view ids,
        // including customerlogList.
        setContentView(R.layout.activity_zone_user_list);
        context = this;
        dailiid=getIntent().getStringExtra("dailiid");
        findview();
        getData();

    }

    private void  getData(){
        String url="https://www.zoneapp.example/android/daili/getzoneshoplist.php?action=getzoneshoplist";
        // Posts dailiid as a form parameter. Only onSuccess is handled, so the initial title stays
        // until a reply arrives.
        OkGo.<String>post(url)
                .params("dailiid",dailiid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s =response.body();
                        LogUtil.e(s);
                        // A body of 20 characters or fewer is treated as no shops; only longer
                        // bodies are parsed into the list.
                        if (response.body().length()>20) {
                            binddatatolist(s);
                            customerlogList.setVisibility(View.VISIBLE);
                            tv_nodata.setVisibility(View.GONE);
                        }else {
                            customerlogList.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                            tv_nodata.setText("代理区域内还没有开店数据!");
                        }
                    }
                });
    }

    private void binddatatolist(String json){
        // The list and adapter are rebuilt on every call. The title appends the count directly, so
        // five shops give the base title followed by 5.
        shopBeans = ShopBeans.arrayShopBeansFromData(json);
        customerlogList.setNestedScrollingEnabled(false);
        shopsadapter = new ZoneShopRecyclerAdapter();
        customerlogList.setAdapter(shopsadapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        customerlogList.setLayoutManager(linearLayoutManager);
        title.setText("代理区域的店铺"+shopBeans.size());
    }

    private void findview(){
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("代理区域的店铺");
        search=(ImageView)findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text=(TextView)findViewById(R.id.right_text);
        right_text.setText("所有");
        right_text.setAlpha(0);
        customerlogList=(RecyclerView)findViewById(R.id.customerlogList);
        tv_nodata=(TextView)findViewById(R.id.tv_nodata);
    }

    class ZoneShopRecyclerAdapter extends RecyclerView.Adapter<ZoneShopRecyclerAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated against the parent for its layout params without attaching, since
            // RecyclerView attaches rows itself.
            View view = LayoutInflater.from(context).inflate(R.layout.zoneshopitem, viewGroup, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(  MyViewHolder myViewHolder, final int i) {
            final ShopBeans shopbean=shopBeans.get(i);
            // The image path is appended to the site root with no fallback for an empty headimg.
            Glide.with(context).load("https://www.zoneapp.example/" + shopbean.headimg).into(myViewHolder.shopimg);
            // The formatted opening time and the opening label sit on the first line, and the
            // URL-decoded shop name sits on the second.
            myViewHolder.shoptitle.setText(Utils.getFormatedDateTime3(shopbean.addtime)+"开店\n"+Uri.decode(shopbean.name));
            String xtoy= Utils.GetJWDistance(CacheUtils.getString(context,"longitude"),CacheUtils.getString(context,"latitude"),shopbean.longitude,shopbean.latitude);
            // Distance from this device's cached coordinates to the shop, appended after the
            // address.
            myViewHolder.address.setText(shopbean.address+"   距我"+xtoy);
            myViewHolder.telphone.setText(shopbean.phone);
            myViewHolder.telphone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only fills in the number in the dialer, so placing the call is
                    // left to the user.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopbean.phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            // A tap on the phone view goes to that view's own listener; a tap anywhere else on the
            // row opens the shop page with its id.
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入店铺去
                    Intent intent = new Intent(context, ShopHomeActivity.class);
                    intent.putExtra("shopid",shopbean.id);
                    startActivity(intent);

                }
            });
            // TextUtils.isEmpty is true for both null and "", so a missing count shows as 0. For
            // example, gshu "" gives 0 goods online.
            myViewHolder.goodssystem.setText("商城系统:"+(TextUtils.isEmpty(shopbean.gshu)?"0":shopbean.gshu)+"个商品在线,");
            myViewHolder.customersystem.setText("客管系统:"+(TextUtils.isEmpty(shopbean.cshu)?"0":shopbean.cshu)+"个客户,"+( TextUtils.isEmpty(shopbean.clshu)?"0":shopbean.clshu)+"条记录");
            // The condition is written negated here, but it gives the same result: rshu when
            // non-empty, otherwise 0.
            myViewHolder.hotelsystem.setText("酒管系统:"+( !TextUtils.isEmpty(shopbean.rshu)?shopbean.rshu:"0")+"个客房");
        }

        @Override
        public int getItemCount() {
            // Only called once the adapter is attached, which binddatatolist does after filling
            // shopBeans.
            return shopBeans.size();
        }

        /**
         * Holds the row's child views, found once when the row is inflated.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
           ImageView shopimg;
           TextView shoptitle;
           TextView address;
           TextView telphone;
           TextView goodssystem;
           TextView customersystem;
           TextView hotelsystem;
            public MyViewHolder(View itemView) {
                super(itemView);
                shopimg=(ImageView)itemView.findViewById(R.id.shopimg);
                shoptitle =(TextView)itemView.findViewById(R.id.shoptitle);
                address=(TextView)itemView.findViewById(R.id.address);
                telphone=(TextView)itemView.findViewById(R.id.telphone);
                goodssystem =(TextView)itemView.findViewById(R.id.goodssystem);
                customersystem =(TextView)itemView.findViewById(R.id.customersystem);
                hotelsystem =(TextView)itemView.findViewById(R.id.hotelsystem);
            }
        }
    }
}
