/*
 * Link-style span that draws its text black and turns off the underline.
 */
package com.valtavel.wanbaowang.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class NoUnderlineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.BLACK);
        ds. setUnderlineText(false);
    }
}
