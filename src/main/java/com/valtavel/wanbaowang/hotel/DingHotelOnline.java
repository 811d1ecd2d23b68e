/*
 * Shows hotel rooms near the device's cached location and routes taps on each room to other
 * screens. onCreate binds the header views and then posts the cached longitude and latitude to the
 * server. A long enough reply is parsed into NearByRoomBeans and kept in a field that the inner
 * adapter reads for both its item count and each row's content. Each row shows the room's first
 * image, price, rooms left, shop name, address and distance. Taps on a row open the shop page, a
 * map, the phone dialer or the booking screen.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.hotel.bean.NearByRoomBeans;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.tabfragment.chat.location.ShowLocationMapActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.GlideRoundTransform;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;

public class DingHotelOnline extends Activity {
    /**
     * Set to this activity in onCreate before any other step, because the adapter, the Glide calls
     * and the cache lookups all need it.
     */
    private Context context;

    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;

    private RecyclerView recyclerview_list;
    private TextView tv_nodata;
    private LinearLayoutManager manager;

    /**
     * Assigned only in bindDatatoRecycleView, so it stays null until a long enough reply arrives;
     * the adapter is attached only after that.
     */
    private ArrayList<NearByRoomBeans> nearByRoomBeans;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ding_hotel_online);
        context=DingHotelOnline.this;
        findview();
        // Runs after findview because the network callback shows or hides tv_nodata and
        // recyclerview_list, which must already be found.
        getData();
    }

    private void getData() {
        // Coordinates are the strings cached under "longitude" and "latitude"; the adapter reads
        // the same cached values to work out each room's distance.
        OkGo.<String>post("https://www.hotelapp.example/android/hotel/getroomnearbylist.php?action=getroomnearbylist")
                .params("longitude",CacheUtils.getString(context,"longitude"))
                .params("latitude",CacheUtils.getString(context,"latitude"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // a body this short carries no room data
                        if (response.body().length()>20) {
                            // A reply of 21 or more characters shows the list. A shorter one, such
                            // as an empty JSON array "[]" with 2 characters or any reply of
                            // exactly 20, shows the no-data text instead.
                            tv_nodata.setVisibility(View.GONE);
                            recyclerview_list.setVisibility(View.VISIBLE);
                            bindDatatoRecycleView(response.body());
                        }else{
                            tv_nodata.setVisibility(View.VISIBLE);
                            recyclerview_list.setVisibility(View.GONE);
                            tv_nodata.setText("没有加载到数据!");
                        }
                    }
                });
    }

    private void bindDatatoRecycleView(String body) {
        // The list is parsed before setAdapter, so getItemCount already sees the full list when
        // the RecyclerView first asks for it.
        nearByRoomBeans=NearByRoomBeans.arrayNearByRoomBeansFromData(body);
        NearByRoomListAdapter adapter=new NearByRoomListAdapter();
        recyclerview_list.setAdapter(adapter);
        // A new vertical LinearLayoutManager is set on every successful load, together with a new
        // adapter.
        manager=new LinearLayoutManager(context);
        recyclerview_list.setLayoutManager(manager);
    }

    private void findview() {
        backLeft=findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title=findViewById(R.id.title);
        title.setText("附近的酒店客房");
        search=findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text=findViewById(R.id.right_text);
        right_text.setText("菜单");
        // Alpha 0 hides the text but keeps its space in the header, unlike search, which is set to
        // GONE and takes no space.
        right_text.setAlpha(0f);

        recyclerview_list=findViewById(R.id.recyclerview_list);
        tv_nodata=findViewById(R.id.tv_nodata);
    }

    class NearByRoomListAdapter extends RecyclerView.Adapter<NearByRoomListAdapter.MyViewHolder>{

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
            // attachToRoot is false, so the row gets the parent's layout params while the
            // RecyclerView attaches it itself.
            View inflateView= LayoutInflater.from(context).inflate(R.layout.nearbyroom_recycler_item,viewGroup,false);
            MyViewHolder myViewHolder=new MyViewHolder(inflateView);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            final NearByRoomBeans bean=nearByRoomBeans.get(i);
            myViewHolder.roomtypename.setText("房型: "+bean.roomtype);
            // roomimages holds relative paths separated by '|', and each one gets the site prefix.
            // For example, "a.jpg|b.jpg" becomes two absolute URLs, of which only the first is
            // loaded below.
            String[] images=bean.roomimages.split("\\|");
            for (int j = 0; j <images.length ; j++) {
                images[j]= "https://www.hotelapp.example/"+ images[j];
            }
            ArrayList<String> imageList=new ArrayList<String>(Arrays.asList(images));
            // Only the first image is shown. It is centre-cropped, rounded by
            // GlideRoundTransform(40) and replaced by the logo drawable if loading fails.
            Glide.with(context)
                    .load(imageList.get(0))
                    .apply(new RequestOptions()
                            .centerCrop()
                            .error(R.drawable.logo)
                            .priority(Priority.HIGH)
                            .transform(new GlideRoundTransform(40)))
                    .into(myViewHolder.roomtypeimg);
            myViewHolder.roomprice.setText("房费: "+bean.price+"元/晚");
            myViewHolder.shuliang.setText("剩余房间数: "+bean.onlineroomshu+"间");

            // The shop name arrives percent-encoded, and Uri.decode turns it back into readable
            // text before display.
            String shopname= Uri.decode(bean.name);
            myViewHolder.shopname.setText(shopname);
            myViewHolder.shopname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context,ShopHomeActivity.class);
                    intent.putExtra("shopid",bean.shopid);
                    context.startActivity(intent);
                }
            });
            myViewHolder.address.setText(bean.address);
            // Utils.GetJWDistance takes the device's cached coordinates and the room's coordinates
            // as strings, and its result is shown after the "距我" prefix.
            String juli= Utils.GetJWDistance(
                    CacheUtils.getString(context,"longitude"),
                    CacheUtils.getString(context,"latitude"),
                    bean.longitude,bean.latitude);
            myViewHolder.juli.setText("距我"+juli);

            // Tapping the address or the distance opens the same map screen. Both parse shopid,
            // latitude and longitude with Double.parseDouble, so a non-numeric value throws
            // NumberFormatException when tapped.
            myViewHolder.address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context, ShowLocationMapActivity.class);
                    intent.putExtra("shopid",Double.parseDouble(bean.shopid));
                    intent.putExtra("lat",Double.parseDouble(bean.latitude));
                    intent.putExtra("lng",Double.parseDouble(bean.longitude));
                    intent.putExtra("headimg","https://www.hotelapp.example/"+bean.headimg);
                    context.startActivity(intent);
                }
            });
            myViewHolder.juli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(context, ShowLocationMapActivity.class);
                    intent.putExtra("shopid",Double.parseDouble(bean.shopid));
                    intent.putExtra("lat",Double.parseDouble(bean.latitude));
                    intent.putExtra("lng",Double.parseDouble(bean.longitude));
                    intent.putExtra("headimg","https://www.hotelapp.example/"+bean.headimg);
                    context.startActivity(intent);
                }
            });
            myViewHolder.shoptel.setText(bean.phone);
            myViewHolder.shoptel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    Intent intent = new Intent(
                            Intent.ACTION_DIAL, Uri.parse("tel:"+bean.phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {//预订此房间
                    // Tapping anywhere else on the row opens the booking screen, passing the
                    // bean's id as "roomtypeid".
                    Intent intent=new Intent(context,PreOrderRoomActivity.class);
                    intent.putExtra("roomtypeid",bean.id);
                    context.startActivity(intent);
                }
            });
        }



        @Override
        public int getItemCount() {
            // Gives one row per parsed bean.
            return nearByRoomBeans.size();
        }

        /**
         * Looks up the row's eight child views once per inflated row, so onBindViewHolder can
         * reuse them without calling findViewById again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder{
            ImageView roomtypeimg;
            TextView roomtypename;
            TextView roomprice;
            TextView shuliang;
            TextView shopname;
            TextView address;
            TextView juli;
            TextView shoptel;
            public MyViewHolder(View itemView) {
                super(itemView);
                roomtypeimg=itemView.findViewById(R.id.roomtypeimg);
                roomtypename=itemView.findViewById(R.id.roomtypename);
                roomprice=itemView.findViewById(R.id.roomprice);
                shuliang=itemView.findViewById(R.id.shuliang);
                shopname=itemView.findViewById(R.id.shopname);
                address=itemView.findViewById(R.id.address);
                juli=itemView.findViewById(R.id.juli);
                shoptel=itemView.findViewById(R.id.shoptel);
            }
        }
    }
}
