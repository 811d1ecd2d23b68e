/*
 * Binds SmallVideoListBean items to grid cells that show a thumbnail, the decoded title, the play
 * count and, unless it is "0", the like count. The list is held by reference, so the owner can
 * append to it and then call notifyDataSetChanged. Clicks and long clicks are forwarded through
 * OnItemClickListener, which must be set before a cell is bound for that cell to get handlers.
 */
package com.valtavel.wanbaowang.advfragment.channel.video;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {


    /**
     * This is the caller's list itself, not a copy.
     */
    private ArrayList<SmallVideoListBean> datas;

    private LayoutInflater layoutInflater;
    private Context context;

    public VideoAdapter(Context context, ArrayList<SmallVideoListBean> datas) {
        this.context = context;
        this.datas = datas;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.video_list_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final VideoAdapter.MyViewHolder holder, final int position) {

        // "+" is replaced with "%20" before Uri.decode so it shows as a space. "&#160;" becomes a
        // plain space.
        holder.textview_content.setText(Uri.decode(datas.get(position).content.replace("&#160;", " ").replace("+", "%20")));

        // Glide loads the thumbnail from the site root with the item's relative images path
        // appended.
        Glide.with(context).load("https://www.portal.example/" + datas.get(position).images).into(holder.imageview_video);
        // points is shown as stored, inside the "播放…次" wording.
        holder.play_cishu.setText("播放" + datas.get(position).points + "次");

        // Likes are hidden only when zan is exactly "0"; any other value, including null, is shown
        // followed by "赞".
        if ("0".equals(datas.get(position).zan)){
            holder.play_dianzan.setVisibility(View.GONE);
        }else {
            holder.play_dianzan.setVisibility(View.VISIBLE);
            holder.play_dianzan.setText(datas.get(position).zan + "赞");
        }

        // Handlers are attached only if a listener is already set when the cell is bound.
        if (mOnItemClickListener != null) {
            //为ItemView设置监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time and is passed to the listener as
                    // the index into the list.
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView,position );
                    // Returning true consumes the long press, so the plain click handler does not
                    // also run.
                    return true;
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * Holds the four child views of video_list_item, found once per holder, so binding does not
     * look them up again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
         ImageView imageview_video;
         TextView textview_content, play_cishu, play_dianzan;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageview_video = (ImageView) itemView.findViewById(R.id.imageview_video);
            textview_content = (TextView) itemView.findViewById(R.id.textview_content);
            play_cishu = (TextView) itemView.findViewById(R.id.play_cishu);
            play_dianzan = (TextView) itemView.findViewById(R.id.play_dianzan);
        }
    }


    // 定义一个接口，定义 短 和 长 两个抽象方法，哪个类继承这个接口就去实现这个方法
    public interface OnItemClickListener {
        // 对 item 的短点击
        void onItemClick(View view, int position);

        // 对 item 长点击
        void onItemLongClick(View view, int position);
    }

    // 为 recyclerview 的 item（video_list_item） 添加点击事件
    private OnItemClickListener mOnItemClickListener;

    // 添加 set 方法，规范代码（在其他类中设置使用）
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        // Wired cells read this field at click time, so a new listener takes effect on them at
        // once. Cells bound while the field was null get no handlers until they are bound again.
        this.mOnItemClickListener = mOnItemClickListener;
    }

}
