/*
 * Renders each RoomTypeBean of a caller-supplied list as a RecyclerView row showing its first
 * image, type name, price and premoney text. The adapter keeps the list by reference and the shop
 * id given at construction; onCreateViewHolder inflates the row and caches its views in
 * MyViewHolder, and onBindViewHolder fills them and wires taps. The update button opens
 * UpdateRoomTypeActivity, while the detail button and the row itself open RoomTypeActivity, each
 * passing the shop id and the bean's id as extras.
 */
package com.valtavel.wanbaowang.hotel.bean;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.hotel.RoomTypeActivity;
import com.valtavel.wanbaowang.hotel.UpdateRoomTypeActivity;
import com.valtavel.wanbaowang.utils.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;

public class RoomTypeListAdapter extends RecyclerView.Adapter<RoomTypeListAdapter.MyViewHolder> {
    private Context context;
    /**
     * Held by reference, so the caller's later edits to this list appear once the adapter is
     * notified.
     */
    private ArrayList<RoomTypeBean> roomTypeBeans;
    private String shopid;

    public RoomTypeListAdapter(Context context, ArrayList<RoomTypeBean> roomTypeBeans, String shopid) {
        this.context = context;
        this.roomTypeBeans = roomTypeBeans;
        this.shopid = shopid;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.roomtype_recycler_item, viewGroup, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, int i) {
        // Captured as final so each click listener below reads the id of the bean bound at this
        // position, not a later one after the holder is recycled.
        final RoomTypeBean bean = roomTypeBeans.get(i);

        viewHolder.roomtypename.setText("房型: " + bean.roomtype);
        // roomimages holds relative paths joined by '|', escaped because split takes a regex; for
        // "a.jpg|b.jpg" this yields two entries, and a null field yields none.
        String[] split = bean.roomimages == null ? new String[0] : bean.roomimages.split("\\|");
        for (int j = 0; j < split.length; j++) {
            // Each path is prefixed with the host, so "a.jpg" becomes the host URL ending in
            // /a.jpg.
            String url = "https://www.shop-host.example/" + split[j];
            split[j] = url;
        }
        final ArrayList<String> imageUrls = new ArrayList<>(Arrays.asList(split));
        // Only the first URL is shown; an empty list loads null instead of calling get(0), which
        // would throw on an empty list.
        Glide.with(context)
                .load(imageUrls.isEmpty() ? null : imageUrls.get(0))
                .apply(new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.logo)
                        .priority(Priority.HIGH)
                        .transform(new GlideRoundTransform(40)))
                .into(viewHolder.roomtypeimg);
        viewHolder.roomprice.setText("房费: " + bean.price + "元/每晚");
        viewHolder.premoney.setText("预授权费: " + bean.premoney + "元/每晚");
        // Listeners are set on every bind, replacing the ones left by whatever bean the recycled
        // holder showed before.
        viewHolder.roomtypeupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,UpdateRoomTypeActivity.class);
                intent.putExtra("shopid",shopid);
                intent.putExtra("roomtypeid",bean.id);
                context.startActivity(intent);
            }
        });
        viewHolder.roomtypedetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,RoomTypeActivity.class);
                intent.putExtra("shopid",shopid);
                intent.putExtra("roomtypeid",bean.id);
                context.startActivity(intent);
            }
        });
        // Tapping anywhere else on the row goes to the same detail screen as the detail button.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,RoomTypeActivity.class);
                intent.putExtra("shopid",shopid);
                intent.putExtra("roomtypeid",bean.id);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return roomTypeBeans.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView roomtypeimg;
        TextView roomtypename,roomprice,premoney,roomtypeupdate,roomtypedetail;

        public MyViewHolder(View itemView) {
            super(itemView);
            roomtypeimg = itemView.findViewById(R.id.roomtypeimg);
            roomtypename = itemView.findViewById(R.id.roomtypename);
            roomprice = itemView.findViewById(R.id.roomprice);
            premoney = itemView.findViewById(R.id.premoney);
            roomtypeupdate = itemView.findViewById(R.id.roomtypeupdate);
            roomtypedetail = itemView.findViewById(R.id.roomtypedetail);
        }
    }
}
