/*
 * Adds two shorthands over the base Screens: starting an activity with a single string extra, and
 * reading the text of a view found by id in a screen.
 */
package com.valtavel.wanbaowang.activity;

import android.app.Activity;
import android.content.Intent;

/** The area's screens as the program joins them, against the server stand-in; the helpers the tests share. */
public abstract class Screens extends com.valtavel.wanbaowang.Screens {
    protected <T extends Activity> T start(Class<T> screen, String key, String value) {
        return start(screen, new Intent().putExtra(key, value));
    }

    protected static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }
}
