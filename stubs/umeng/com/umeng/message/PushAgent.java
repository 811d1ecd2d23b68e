// Stand-in for Umeng push's PushAgent (com.umeng.message), which no registry serves: there is no push service here; the device
// token is a random UUID made once and kept in the app's SharedPreferences, and register hands it on on the main thread.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
    private final Context context;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context.getApplicationContext());
    }

    public void onAppStart() {
    }

    public void register(final IUmengRegisterCallback callback) {
        final String deviceToken = getRegistrationId();
        // onFailure is never called in this stub, unlike the library, which reports a failed
        // registration through it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public String getRegistrationId() {
        SharedPreferences preferences = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String deviceToken = preferences.getString("device_token", null);
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString();
            preferences.edit().putString("device_token", deviceToken).apply();
        }
        return deviceToken;
    }
}
