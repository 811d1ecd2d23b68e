/*
 * Receives Meizu push messages, lets the base receiver handle each one first, then logs its "body"
 * extra under the "news" tag; String.valueOf logs a missing body as the text "null".
 */
package com.valtavel.wanbaowang.push.umeng;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver {
    @Override
    public void onMessage(final Context context, final Intent meizuIntent) {
        super.onMessage(context, meizuIntent);
        String body = meizuIntent.getStringExtra("body");
        Log.i("news", String.valueOf(body));
    }

}
