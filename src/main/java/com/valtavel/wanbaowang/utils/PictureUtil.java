/*
 * Shrinks picked images for upload. It reads the image bounds first, picks a power-of-two sample
 * size, decodes at that size and writes a JPEG copy into the folder at sdPath.
 */
package com.valtavel.wanbaowang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes smaller JPEG copies of picked images for upload. The copies go to sdPath, which callers
 * delete after posting.
 */
public class PictureUtil {

    /**
     * Computed once, when the class loads, from the external storage root plus
     * CreateSDFile.FILEDIR. The field is public and not final, so any assignment moves where later
     * copies go.
     */
    public static String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + CreateSDFile.FILEDIR;

    private static final int MAX_SIDE = 1280;

    /**
     * Scales the image at srcPath down to at most 1280 pixels a side, saves it as JPEG (quality
     * 80) in sdPath under the same file name and returns the copy's path.
     */
    public static String bitmapToPath(String srcPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode fills only outWidth and outHeight and allocates no pixels. For a file
        // that is not an image both stay -1, so sample stays 1 and the second decode returns null,
        // which leads to the IOException.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // Each doubling halves both sides until they fit. For 4000x3000, sample 2 gives 2000x1500,
        // which is still too wide, and sample 4 gives 1000x750, which fits.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + srcPath);
        }
        File dir = new File(sdPath);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + sdPath);
        }
        // The copy keeps the source's file name even when it was not .jpg, and a later image with
        // the same name overwrites it.
        File out = new File(dir, getfilepath(srcPath));
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } finally {
            // The stream is closed and the bitmap recycled even when compress throws.
            fos.close();
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }

    /**
     * The file name at the end of a path.
     */
    public static String getfilepath(String path) {
        // With no '/', lastIndexOf gives -1, so the whole string is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
