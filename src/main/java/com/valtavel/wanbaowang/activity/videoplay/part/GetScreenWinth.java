/*
 * Returns the display's height in pixels, read from the context's resources.
 */
package com.valtavel.wanbaowang.activity.videoplay.part;

import android.content.Context;

/**
 * The screen's size.
 */
public class GetScreenWinth {
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
