/*
 * Recording starts on a long press and ends on the next up or cancel touch event, which
 * onTouchEvent handles only while a recorder exists. mRecorder, mFilePath and mStart are the state
 * of the one recording in progress; a failed start leaves mRecorder null, so later touches act as
 * plain button presses.
 */
package com.valtavel.wanbaowang.tabfragment.chat.luyin;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.valtavel.wanbaowang.utils.PictureUtil;

import java.io.File;

/**
 * Hold to record a voice clip, release to hand it on; a clip under one second is dropped.
 */
public class AudioRecorderButton extends Button {

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }

    private AudioFinishRecorderListener mListener;
    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStart;

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                start();
                return true;
            }
        });
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    private void start() {
        File dir = new File(PictureUtil.sdPath);
        dir.mkdirs();
        // Each clip gets a new file named after the current time in milliseconds, in
        // PictureUtil.sdPath; mkdirs makes the folder if it is missing.
        mFilePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
            mStart = System.currentTimeMillis();
            setText("松开 结束");
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mRecorder != null) {
            // Held for 850 ms this gives 0.85, under one second, so the file is deleted; 2300 ms
            // gives 2.3 and is reported.
            float seconds = (System.currentTimeMillis() - mStart) / 1000f;
            try {
                // stop throws when too little was recorded; the error is printed and release still
                // runs.
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
            setText("按住 说话");
            // A cancelled gesture or a missing listener also deletes the file, whatever its
            // length.
            if (seconds >= 1 && mListener != null && action == MotionEvent.ACTION_UP) {
                mListener.onFinish(seconds, mFilePath);
            } else {
                new File(mFilePath).delete();
            }
        }
        // The event always goes on to the Button, which is what detects the long press that starts
        // recording.
        return super.onTouchEvent(event);
    }
}
