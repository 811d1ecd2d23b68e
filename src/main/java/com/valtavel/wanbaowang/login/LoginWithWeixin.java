/*
 * Starts the WeChat authorization only: login returns right after sending the request, and the
 * answer arrives through a separate entry point.
 */
package com.valtavel.wanbaowang.login;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录: asks WeChat for an auth code. WeChat answers through wxapi.WXEntryActivity, which signs
 * in with the server and keeps the user in the cache.
 */
public class LoginWithWeixin {
    private final Context context;

    public LoginWithWeixin(Context context) {
        this.context = context;
    }

    public void login() {
        // The app id is registered before sendReq, which WeChat needs in order to accept the
        // request.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for the user's profile, and WeChat echoes state back together with
        // the code.
        req.scope = "snsapi_userinfo";
        req.state = "wanbaowang";
        api.sendReq(req);
    }
}
