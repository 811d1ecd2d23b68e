/*
 * Plays the beep4 raw sound once and vibrates once. Each call to playBeepSoundAndVibrate runs init
 * first, which builds a new MediaPlayer in the static field, loads and prepares the sound
 * synchronously, and fetches the vibrator. The completion and error listeners release the player
 * and clear the shared field. Because the fields are static, a second call replaces the player
 * stored by the first.
 */
package com.valtavel.wanbaowang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.valtavel.wanbaowang.R;

import java.io.IOException;

/**
 * 这个工具类实现播放BEEP音樂
 */
public class BeepManage {
    /**
     * Full gain on both channels; MediaPlayer volumes range from 0.0 to 1.0.
     */
    private static final float BEEP_VOLUME = 1.00f;
    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Null after playback ends, after a player error, or when init hits an IOException.
     */
    private static MediaPlayer mediaPlayer;
    private static Vibrator vibrator;
    private static android.content.res.AssetFileDescriptor file;

    /**
     * The null check covers an init that failed; vibration runs whether or not the sound could
     * play.
     */
    public static void playBeepSoundAndVibrate(Activity context) {
        init(context);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        vibrator.vibrate(VIBRATE_DURATION);
    }

    public static void init(Activity context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        //创建MediaPlayer对象
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //注册完成监听器
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Releasing frees the native player once the sound has finished, so each beep gets a
            // new player on the next call.
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                mediaPlayer = null;
            }
        });
        //注册错误监听器
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer player, int arg1, int arg2) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                player.release();
                mediaPlayer = null;
                return true;
            }
        });
        //读取音频文件beep4
        file = context.getResources().openRawResourceFd(R.raw.beep4);
        // The descriptor can be closed right after setDataSource returns, and prepare must finish
        // before start is called.
        try {
            //找到文件,准备播放
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            //关闭文件
            file.close();
            //设置音量
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            //MediaPlayer处于prepare状态
            mediaPlayer.prepare();

        } catch (IOException io) {
            // Clearing the field makes playBeepSoundAndVibrate skip start and only vibrate.
            mediaPlayer = null;
        }
    }
}
