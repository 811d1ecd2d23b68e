/*
 * Fetches and lists one shop's online hotel room pre-orders. onCreate reads the shop id from the
 * intent, wires the header and list views, then requests the orders; onResume requests them again,
 * so a first launch sends two requests and each return to the screen refreshes the list. A
 * successful response longer than 20 characters is parsed into beans that the inner adapter
 * renders as rows; a shorter one hides the list and shows a no-data message. Tapping a row opens
 * ShopProOrderHotelRoomActivity with that order's id under "oid".
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class OnlinePreOrderActivity extends Activity {

    private ImageView backLeft, search;
    private TextView title, right_text, tv_nodata;
    private RecyclerView recyclerview_list;
    private Context context;
    private String shopid;
    /**
     * Replaced on each successful fetch; the adapter reads this field directly, so it must be
     * assigned before an adapter is attached.
     */
    private ArrayList<MyPreRoomOrderBeans> nearByRoomBeans;
    private LinearLayoutManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ding_hotel_online);
        context = this;
        // Read once and sent as the "shopid" form parameter by every getData call.
        shopid = getIntent().getStringExtra("shopid");
        // Must run before getData, because the response callback changes tv_nodata and
        // recyclerview_list.
        findview();
        getData();
    }

    private void getData() {

        // Only onSuccess is overridden, so a failed request leaves whatever the screen already
        // shows in place.
        OkGo.<String>post("https://www.app-backend.example/android/hotel/getonlineorderlistofshop.php?action=getonlineorderlistofshop")
                .params("shopid", shopid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A body of 20 characters or fewer is treated as having no orders
                        if (response.body().length() > 20) {
                            tv_nodata.setVisibility(View.GONE);
                            recyclerview_list.setVisibility(View.VISIBLE);
                            bindDatatoRecycleView(response.body());
                        } else {

                            // For example, a body of "[]" (length 2) lands here: the list is
                            // hidden and the message text is set.
                            tv_nodata.setVisibility(View.VISIBLE);
                            recyclerview_list.setVisibility(View.GONE);
                            tv_nodata.setText("没有加载到数据!");
                        }
                    }
                });
    }

    private void bindDatatoRecycleView(String body) {
        // Assigned before the adapter is created, because getItemCount and onBindViewHolder read
        // nearByRoomBeans.
        nearByRoomBeans = MyPreRoomOrderBeans.arrayMyPreRoomOrderBeansFromData(body);
        // A new adapter and layout manager are built on every successful fetch, so each refresh
        // rebuilds the list from scratch.
        NearByRoomListAdapter adapter = new NearByRoomListAdapter();
        recyclerview_list.setAdapter(adapter);
        manager = new LinearLayoutManager(context);
        recyclerview_list.setLayoutManager(manager);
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
        title.setText("在线预订酒店订单列表");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("菜单");
        // Alpha 0 keeps the text laid out in the header but makes it invisible.
        right_text.setAlpha(0.0f);

        recyclerview_list = (RecyclerView) findViewById(R.id.recyclerview_list);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);

    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }


    class NearByRoomListAdapter extends RecyclerView.Adapter<NearByRoomListAdapter.MyViewHolder> {

        @Override
        public NearByRoomListAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(context).inflate(R.layout.shoppreorderroom_recycler_item, viewGroup, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;

        }


        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            // The bean is also captured by the row's click listener below, so the tap opens the
            // order bound at this position.
            MyPreRoomOrderBeans bean = nearByRoomBeans.get(i);
            myViewHolder.roomtypename.setText("房型: " + bean.roomtype);
            // roomimages holds "|"-separated relative paths; each is prefixed with the site root,
            // e.g. "a.jpg|b.jpg" becomes two absolute URLs, of which only the first is loaded. An
            // empty string still yields one element, the bare root URL.
            String[] split = bean.roomimages.split("\\|");
            for (int j = 0;j<split.length;j++){
                split[j]="https://www.app-backend.example/"+split[j];
            }
            ArrayList<String> imageUrls = new ArrayList<>(Arrays.asList(split));
            // The logo drawable is shown if the image fails to load; the corners are rounded with
            // a radius argument of 40.
            Glide.with(context).load(imageUrls.get(0))
                    .apply(new RequestOptions()
                            .centerCrop().error(R.drawable.logo)
                            .priority(Priority.HIGH)
                            .transform(new GlideRoundTransform(40)))
                    .into(myViewHolder.roomtypeimg);
            myViewHolder.roomprice.setText("房费: " + bean.price + "元/晚");
            // The "\n" puts each formatted time on its own line below its label.
            myViewHolder.shuliang.setText("预计进店时间: " + "\n"+ Utils.getFormatedDateTime2(bean.toshoptime));
            myViewHolder.preordertime.setText("下订单时间: "+ "\n"+Utils.getFormatedDateTime2(bean.addtime));
            myViewHolder.username.setText(bean.nickname);
            myViewHolder.usertel.setText(bean.mobile);
            // The avatar path is also relative to the site root and is cropped to a circle.
            Glide.with(context).load("https://www.app-backend.example/" + bean.wxheadimg)
                    .apply(RequestOptions.circleCropTransform()).
                    into(myViewHolder.userimg);

            myViewHolder.itemView.setOnClickListener(new View.OnClickListener(){


                @Override
                public void onClick(View v) {
                    // The activity is used as the context, so the detail screen starts as a normal
                    // activity launch from this one.
                    Intent intent=new Intent(context,ShopProOrderHotelRoomActivity.class);


                    intent.putExtra("oid",bean.id);
                    context.startActivity(intent);

                }
            });

        }

        @Override
        public int getItemCount() {
            // Safe to call only once nearByRoomBeans is set, which bindDatatoRecycleView ensures
            // before attaching the adapter.
            return nearByRoomBeans.size();
        }

        /**
         * Looks up the row's views once when the row is inflated, so onBindViewHolder can fill
         * them without repeated findViewById calls.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView roomtypeimg,userimg;
            TextView roomtypename, roomprice, shuliang, preordertime, username, usertel;

            public MyViewHolder(View itemView) {
                super(itemView);
                roomtypeimg = (ImageView) itemView.findViewById(R.id.roomtypeimg);
                roomtypename = (TextView) itemView.findViewById(R.id.roomtypename);
                roomprice = (TextView) itemView.findViewById(R.id.roomprice);
                shuliang = (TextView) itemView.findViewById(R.id.shuliang);
                preordertime = (TextView) itemView.findViewById(R.id.preordertime);
                userimg = (ImageView) itemView.findViewById(R.id.userimg);
                username = (TextView) itemView.findViewById(R.id.username);
                usertel = (TextView) itemView.findViewById(R.id.usertel);
            }
        }
    }
}
