/*
 * Produces Bitmaps from a local video frame, from a remote video frame scaled to a thumbnail size,
 * and from an image downloaded over HTTP. Both video methods follow one pattern: open a
 * MediaMetadataRetriever, take a frame, log and return null on RuntimeException, and release the
 * retriever in every case.
 */
package com.valtavel.wanbaowang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Bitmaps from videos and from the network.
 */
public class ImageUtils {

    /**
     * The first frame of a local video file, or null.
     */
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws IllegalArgumentException for a bad path. That is a
            // RuntimeException, so the catch turns it into null.
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            LogUtil.e(e);
            return null;
        } finally {
            try {
                // release is wrapped so that an exception there is only logged. It cannot replace
                // the frame or the null already being returned.
                retriever.release();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Downloads and decodes an image. Blocks, so call it off the main thread.
     */
    public static Bitmap getBitMBitmap(String url) throws IOException {
        // Connecting and reading each wait at most 10 seconds. A timeout or an HTTP error status
        // throws IOException from getInputStream, before anything is decoded.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        InputStream in = conn.getInputStream();
        try {
            // decodeStream returns null for data that is not an image, and that null is passed on
            // to the caller.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
            conn.disconnect();
        }
    }

    /**
     * A frame of the video at url, scaled to the thumbnail kind (MediaStore MINI_KIND 512x384 or
     * MICRO_KIND 96x96), or null when the video cannot be read.
     */
    public static Bitmap createVideoThumbnail(String url, int kind) {
        Bitmap bitmap;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The header map overload is the one meant for network URIs; an empty map sends no
            // extra headers.
            retriever.setDataSource(url, new HashMap<String, String>());
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            LogUtil.e(e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        if (bitmap == null) {
            return null;
        }
        if (kind == MediaStore.Video.Thumbnails.MICRO_KIND) {
            // A micro thumbnail is center-cropped to 96x96. OPTIONS_RECYCLE_INPUT recycles the
            // full frame once the crop is made.
            return ThumbnailUtils.extractThumbnail(bitmap, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        // For other kinds, the longer side is capped at 512 and the aspect ratio is kept. A
        // 1920x1080 frame scales by 0.2667 to 512x288, while a smaller frame is returned
        // unchanged.
        if (max > 512) {
            float scale = 512f / max;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(scale * width), Math.round(scale * height), true);
        }
        return bitmap;
    }
}
