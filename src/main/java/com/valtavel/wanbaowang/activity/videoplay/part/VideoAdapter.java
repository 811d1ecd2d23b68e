/*
 * Builds one full-screen row per URL from jzvideo_item, each holding a MyVideoPlayer plus back and
 * comment buttons. Binding sets the player's source but does not start it. The buttons report to
 * one listener with a click type, the clicked view, the player and the whole row, so the activity
 * can act on the page without looking views up again.
 */
package com.valtavel.wanbaowang.activity.videoplay.part;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtavel.wanbaowang.R;

import java.util.List;

/**
 * One full-screen page a video URL; its back and comment words report "back" and "commit".
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    private final Context context;
    private final List<String> urls;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, String clickType, View view, View viewOther, View testView);
    }

    public VideoAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    public void setOnItemClickListerer(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.jzvideo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A null URL skips setUp, leaving the player's source untouched.
        if (urls.get(position) != null) {
            holder.jzVideo.setUp(urls.get(position));
        }
        // Listeners are set anew on every bind; getAdapterPosition is read at click time, so the
        // position stays right after items move.
        holder.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), "back", v, holder.jzVideo, holder.itemView);
                }
            }
        });
        holder.commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition(), "commit", v, holder.jzVideo, holder.itemView);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final MyVideoPlayer jzVideo;
        final View back;
        final View commit;

        ViewHolder(View itemView) {
            super(itemView);
            // The cast requires the jzVideo view in jzvideo_item to be a MyVideoPlayer.
            jzVideo = (MyVideoPlayer) itemView.findViewById(R.id.jzVideo);
            back = itemView.findViewById(R.id.video_back);
            commit = itemView.findViewById(R.id.video_commit);
        }
    }
}
