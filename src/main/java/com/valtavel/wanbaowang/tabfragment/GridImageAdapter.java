/*
 * Shows a list of LocalMedia as picture cells plus one trailing add cell, the two told apart by
 * position alone. The host gives the add-click callback at construction, then the list, the limit
 * and the item-click listener through setters; the adapter keeps the list it is given, so the
 * host's later changes to it show on the next bind. Every cell uses one layout whose two children
 * are switched between visible and gone.
 */
package com.valtavel.wanbaowang.tabfragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.entity.LocalMedia;
import com.valtavel.wanbaowang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the photos picked with PictureSelector, followed by an add cell while fewer than
 * selectMax are picked. A tap on a photo reports its position; the add cell calls
 * onAddPicClick.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private final Context context;
    private final onAddPicClickListener mOnAddPicClickListener;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Default limit of nine, changed by setSelectMax; it decides only whether the add cell is
     * offered.
     */
    private int selectMax = 9;
    private OnItemClickListener mOnItemClickListener;

    public GridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this.context = context;
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // With selectMax 9 and 3 pictures the count is 4, the add cell at index 3; with 9 pictures
        // it is 9 and the add cell drops out.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The add cell is the one position equal to list.size(); when the list is full that
        // position is never asked for.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, since both kinds share gridimage_item.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.gridimage_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.grid_add.setVisibility(View.VISIBLE);
            holder.grid_image.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        holder.grid_add.setVisibility(View.GONE);
        holder.grid_image.setVisibility(View.VISIBLE);
        LocalMedia media = list.get(position);
        // The compressed file is shown when PictureSelector made one, otherwise the original path.
        String path = TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath();
        Glide.with(context).load(path)
                .apply(new RequestOptions().centerCrop().error(R.drawable.logo))
                .into(holder.grid_image);
        // The listener is set anew on each bind, replacing the one a recycled holder had, and
        // reads the position at click time so it stays right after inserts or moves.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView grid_image;
        final TextView grid_add;

        ViewHolder(View view) {
            super(view);
            grid_image = (ImageView) view.findViewById(R.id.grid_image);
            grid_add = (TextView) view.findViewById(R.id.grid_add);
        }
    }
}
