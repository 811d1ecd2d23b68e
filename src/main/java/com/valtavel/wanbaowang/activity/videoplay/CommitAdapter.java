/*
 * RecyclerView adapter whose rows are bare TextViews, one per string in comments. The list starts
 * empty and nothing in the class adds to it, so getItemCount is 0 and no row is ever bound.
 */
package com.valtavel.wanbaowang.activity.videoplay;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment rows of the video pager; none are fetched or sent, so it holds none.
 */
public class CommitAdapter extends RecyclerView.Adapter<CommitAdapter.ViewHolder> {
    private final Context context;
    private final List<String> comments = new ArrayList<>();

    public CommitAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built in code, with no layout file and no layout params set.
        return new ViewHolder(new TextView(context));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(comments.get(position));
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
