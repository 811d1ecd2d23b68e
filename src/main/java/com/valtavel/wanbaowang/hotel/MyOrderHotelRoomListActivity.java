/*
 * Lists hotel room pre-orders fetched from the server, reloading each time the screen resumes. The
 * POST carries no parameters in this code. A reply longer than 20 characters is parsed by
 * MyPreRoomOrderBeans and shown through an inner adapter, and anything shorter shows an empty-data
 * message instead. The adapter reads the activity's bean list field, so each reload replaces that
 * list and installs a fresh adapter. Tapping a row opens the order detail screen with that order's
 * id.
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
import com.valtavel.wanbaowang.hotel.bean.MyPreRoomOrderBeans;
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

public class MyOrderHotelRoomListActivity extends Activity {

    private ImageView backLeft;
    private TextView right_text;
    private TextView title;
    private ImageView search;
    private RecyclerView recyclerview_list;
    private Context context;
    private LinearLayoutManager manager;
    /**
     * Replaced on every successful load; the inner adapter indexes it directly.
     */
    private ArrayList<MyPreRoomOrderBeans> nearByRoomBeans;
    private TextView tv_nodata;


    /**
     * findview must run before getData, because the request callback touches tv_nodata and
     * recyclerview_list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ding_hotel_online);
        context = this;
        findview();
        getData();
    }

    private void getData() {
        OkGo.<String>post("https://www.hotel-service.example/android/hotel/getmyhotelroompreorderlist.php?action=getmyhotelroompreorderlist")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Bodies of 20 characters or fewer count as no data; for example a
                        // 2-character body shows the message, while any longer reply goes to the
                        // parser.
                        if (response.body().length()>20){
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

    /**
     * Creates a new adapter and layout manager on every call rather than updating the existing
     * ones, so the list is rebuilt from scratch each load.
     */
    private void bindDatatoRecycleView(String body) {
        nearByRoomBeans = MyPreRoomOrderBeans.arrayMyPreRoomOrderBeansFromData(body);
        NearByRoomListAdapter adapter = new NearByRoomListAdapter();
        recyclerview_list.setAdapter(adapter);
        manager = new LinearLayoutManager(context);
        recyclerview_list.setLayoutManager(manager);

    }

    /**
     * Runs getData on every resume, including the first one right after onCreate, so opening the
     * screen sends the request twice and each return to it sends it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    /**
     * Zero alpha hides the menu label while it keeps its place in the title bar layout.
     */
    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("我订的酒店客房列表");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("菜单");
        right_text.setAlpha(0.0f);
        recyclerview_list = (RecyclerView) findViewById(R.id.recyclerview_list);

        tv_nodata = (TextView) findViewById(R.id.tv_nodata);

    }


    /**
     * Inner class so it can read the activity's context and nearByRoomBeans without its own
     * copies.
     */
    class NearByRoomListAdapter extends RecyclerView.Adapter<NearByRoomListAdapter.MyViewHolder> {


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemview = LayoutInflater.from(context).inflate(R.layout.mypreorderroom_recycler_item, parent, false);
            final MyViewHolder myViewHolder = new MyViewHolder(itemview);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder myViewHolder, int position) {
            final MyPreRoomOrderBeans nearByRoomBean = nearByRoomBeans.get(position);
            myViewHolder.roomtypename.setText("房型: "+nearByRoomBean.roomtype);
            // roomimages is a "|"-separated list of relative paths, and only the first one,
            // prefixed with the server root, is loaded. For example "r1.jpg|r2.jpg" loads just
            // r1.jpg. get(0) always exists because split returns at least one element, and a
            // failed load shows the logo drawable.
            String substring = nearByRoomBean.roomimages;
            String[] split = substring.split("\\|");
            for (int i = 0; i < split.length; i++) {
                split[i] = "https://www.hotel-service.example/" + split[i];
            }
            ArrayList<String> imageUrls = new ArrayList<>(Arrays.asList(split));
            Glide.with(context).load(imageUrls.get(0)).apply(new RequestOptions()
                    .centerCrop()
                    .error(R.drawable.logo)
                    .priority(Priority.HIGH)
                    .transform(new GlideRoundTransform(40)))
                    .into(myViewHolder.roomtypeimg);
            myViewHolder.roomprice.setText("房费: "+nearByRoomBean.price+"元/晚");
            myViewHolder.shuliang.setText("预计进店时间: "+"\n"+ Utils.getFormatedDateTime2(nearByRoomBean.toshoptime));
            myViewHolder.preordertime.setText("下订单时间: "+"\n"+Utils.getFormatedDateTime2(nearByRoomBean.addtime));
            myViewHolder.shopname.setText(Uri.decode(nearByRoomBean.name));
            myViewHolder.address.setText(nearByRoomBean.address);

            // Distance comes from Utils.GetJWDistance using the longitude and latitude cached
            // under those keys and the shop's coordinates, and its result is shown after the label
            // as returned.
            String xtoy = Utils.GetJWDistance(CacheUtils.getString(context, "longitude"),
                    CacheUtils.getString(context, "latitude"),
                    nearByRoomBean.longitude,
                    nearByRoomBean.latitude);//算出距离
            myViewHolder.juli.setText("距我" + xtoy);
            myViewHolder.shoptel.setText(nearByRoomBean.phone);


            // Passes the order id as "oid" to the detail screen.
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MyProOrderHotelRoomActivity.class);
                    intent.putExtra("oid",nearByRoomBean.id);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // nearByRoomBeans is assigned before this adapter is created, so the count reflects
            // the latest parsed reply.
            return nearByRoomBeans.size();
        }


        /**
         * Holds the row's views, found once when the row is inflated.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView shoptel;
            TextView juli;
            TextView address;
            TextView shopname;
            ImageView roomtypeimg;
            TextView roomtypename;
            TextView roomprice;
            TextView shuliang;
            TextView preordertime;

            public MyViewHolder(View itemView) {
                super(itemView);
                roomtypeimg = (ImageView) itemView.findViewById(R.id.roomtypeimg);
                roomtypename = (TextView) itemView.findViewById(R.id.roomtypename);
                roomprice = (TextView) itemView.findViewById(R.id.roomprice);
                shuliang = (TextView) itemView.findViewById(R.id.shuliang);
                shopname = (TextView) itemView.findViewById(R.id.shopname);
                address = (TextView) itemView.findViewById(R.id.address);
                juli = (TextView) itemView.findViewById(R.id.juli);
                shoptel = (TextView) itemView.findViewById(R.id.shoptel);
                preordertime = (TextView) itemView.findViewById(R.id.preordertime);

            }
        }
    }
     }
