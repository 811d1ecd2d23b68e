/*
 * Plays a serialized list of Video_Bean entries in one VideoView, in order. play shows the entry's
 * title and starts it, and each completion starts the next index; after the last one ends,
 * playback stops. The MediaController gives the user pause and seek.
 */
package com.valtavel.wanbaowang.activity.gsyvideoplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.valtavel.wanbaowang.R;

import java.util.List;

/**
 * Plays the videos of the extra resource (a List of Video_Bean) one after another, showing each
 * one's title.
 */
public class ListVideoPlayerActivity extends Activity {

    private List<Video_Bean> videos;
    /**
     * Index of the entry playing now; the completion listener reads it to pick the next one.
     */
    private int current;
    private VideoView videoView;
    private TextView title;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_video_player);
        videos = (List<Video_Bean>) getIntent().getSerializableExtra("resource");
        title = (TextView) findViewById(R.id.list_video_title);
        videoView = (VideoView) findViewById(R.id.list_video_videoview);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With three videos, finishing index 2 gives 3 < 3, so nothing more plays.
                if (current + 1 < videos.size()) {
                    play(current + 1);
                }
            }
        });
        if (videos != null && !videos.isEmpty()) {
            play(0);
        }
    }

    private void play(int index) {
        current = index;
        Video_Bean video = videos.get(index);
        title.setText(video.getTitle());
        videoView.setVideoURI(Uri.parse(video.getUrl()));
        videoView.start();
    }
}
