/*
 * Re-encodes an image file as JPEG at a chosen quality. It decodes the whole bitmap at full size,
 * writes it to the destination path and recycles it in every case.
 */
package com.valtavel.wanbaowang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class CompassImages {

    /**
     * Writes the image at src to dst as JPEG of the given quality (0-100) and returns dst, or
     * null when the image cannot be read or written.
     */
    public static String compressImage(String src, String dst, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return null;
        }
        try {
            // An IOException from opening, writing or closing the stream ends in null. The inner
            // finally closes the stream before that happens.
            FileOutputStream fos = new FileOutputStream(dst);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            } finally {
                fos.close();
            }
            return dst;
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        } finally {
            // Recycling runs after the return value is chosen, on success and on failure alike.
            bitmap.recycle();
        }
    }
}
