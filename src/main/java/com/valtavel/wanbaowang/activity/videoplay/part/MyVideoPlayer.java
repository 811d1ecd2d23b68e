/*
 * VideoView wrapper for the pager pages. setUp sets the source, and startVideo plays it while
 * recording this player in the static current. The static pause and resume calls act on current
 * and do nothing before any startVideo.
 */
package com.valtavel.wanbaowang.activity.videoplay.part;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A page's video player; the one started last is the one paused and resumed with the screen.
 */
public class MyVideoPlayer extends VideoView {
    /**
     * Shared by every instance; only the last one started is paused or resumed.
     */
    private static MyVideoPlayer current;

    public interface OnItemClickListener {
        void onItemClick();
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url) {
        setVideoURI(Uri.parse(url));
    }

    public void startVideo() {
        current = this;
        start();
    }

    /**
     * Replaces any earlier completion listener; the listener fires at every end of playback.
     */
    public void setFinishListerer(final OnItemClickListener listener) {
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onItemClick();
            }
        });
    }

    /**
     * True when the player took the back press itself; it has no full-screen mode to leave.
     */
    public static boolean backPress() {
        return false;
    }

    public static void goOnPlayOnResume() {
        if (current != null) {
            current.start();
        }
    }

    public static void goOnPlayOnPause() {
        if (current != null) {
            current.pause();
        }
    }
}
