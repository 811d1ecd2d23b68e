/*
 * Entry screen that skips straight to MainActivity when both a cached userid and wxunionid exist,
 * and otherwise shows a WeChat sign-in button.
 */
package com.valtavel.wanbaowang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.utils.CacheUtils;

/**
 * 欢迎页: the start. A signed-in user goes on to the main screen; anyone else signs in with WeChat.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values must be non-empty; finish keeps this screen off the back stack, and return
        // skips inflating the layout.
        if (!TextUtils.isEmpty(CacheUtils.getString(this, "userid")) && !TextUtils.isEmpty(CacheUtils.getString(this, "wxunionid"))) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_weixin_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoginWithWeixin(WelcomeActivity.this).login();
            }
        });
    }
}
