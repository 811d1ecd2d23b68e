package com.valtavel.wanbaowang.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valtavel.wanbaowang.R;

/**
 * Plays the video at the URL given in the extra resource.
 */
public class MediaPlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_play);
        VideoView videoView = (VideoView) findViewById(R.id.media_videoview);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("resource")));
        videoView.start();
    }
}
