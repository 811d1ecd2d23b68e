/*
 * Binds a list of goods beans to grid cards, each showing the first image, the name, a red price
 * and a sold-count label, and opening GoodsActivity for that goods item when tapped. Each holder
 * sizes its image once, when it is created, from the screen width and the column count, so
 * recycled cards keep that height. onBindViewHolder only fills in text, image and click target for
 * the row's bean. The adapter reads the list the caller passed in, so getItemCount always reflects
 * that list's current size.
 */
package com.valtavel.wanbaowang.market.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.ScreenSizeUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

class OtherGoodsSelledStar3Adapter extends RecyclerView.Adapter<OtherGoodsSelledStar3Adapter.MyViewHolder> {
    private ArrayList<GoodsListBean> datas;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Column count of the grid, used as the divisor for the image height, so it must be nonzero;
     * for example, a 1080 px screen with row 3 gives 360 px images.
     */
    private final int row;

    public OtherGoodsSelledStar3Adapter(Context context,ArrayList<GoodsListBean> datas,int row) {
        this.context = context;
        this.datas = datas;
        this.row = row;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only so the layout's params resolve.
        View view = layoutInflater.inflate(R.layout.othergoodsselledstar3item, viewGroup, false);
        MyViewHolder goodsHolder = new MyViewHolder(view);
        return goodsHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        final GoodsListBean bean = datas.get(i);
        String img = bean.images;
        // images holds several relative paths joined by '|'; only the first is loaded as the
        // cover, prefixed with the site's base address.
        String[] imgs = img.split("\\|");
        Glide.with(context).load("https://www.market.example/"+imgs[0]).into(myViewHolder.frontgoodsimg);
        myViewHolder.itemgoodsname.setText(bean.goodsname);
        // The markup draws the currency sign small and the amount large, both in red;
        // Html.fromHtml turns it into styled spans for the TextView.
        String alongprice = "<font color='#FF0000'><small>¥</small><big>"+bean.alongprice+"</big></font>";
        myViewHolder.itemgoodsprice.setText(Html.fromHtml(alongprice));
        myViewHolder.itemgoodsprice.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);

        // Only the exact string "0" hides the label. Both branches set visibility because a
        // recycled holder may still be GONE from an earlier row.
        if("0".equals(bean.goodscount)){
            myViewHolder.itemgoodsselledamount.setVisibility(View.GONE);
        }else {
            myViewHolder.itemgoodsselledamount.setVisibility(View.VISIBLE);
            myViewHolder.itemgoodsselledamount.setText("售"+bean.goodscount);
        }
        // The listener is rebuilt on every bind and captures the final bean, so a tap opens the
        // goods bound to this holder most recently.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,GoodsActivity.class);
                // The goods id travels under the extra key "goodsid".
                intent.putExtra("goodsid",bean.id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView frontgoodsimg;
        TextView itemgoodsname;
        TextView itemgoodsprice;
        TextView itemgoodsselledamount;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            frontgoodsimg = itemView.findViewById(R.id.frontgoodsimg);
            // Image height is the screen width divided by the number of columns
            int i = ScreenSizeUtils.getInstance(context).getScreenWidth();
            int h = i / row;
            // The existing params are changed in place, with full width and the computed height,
            // and then reapplied so the layout picks them up.
            ViewGroup.LayoutParams lp = frontgoodsimg.getLayoutParams();
            lp.width=ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height=h;
            frontgoodsimg.setLayoutParams(lp);

            itemgoodsname = itemView.findViewById(R.id.itemgoodsname);
            itemgoodsprice = itemView.findViewById(R.id.itemgoodsprice);
            itemgoodsselledamount = itemView.findViewById(R.id.itemgoodsselledamount);
        }
    }
}
