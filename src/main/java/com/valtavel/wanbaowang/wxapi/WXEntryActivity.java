/*
 * Receives WeChat's sign-in answer through the SDK's handleIntent, which calls onReq or onResp. A
 * successful auth answer posts its code to the login URL. The reply is parsed as a JSON object,
 * its user fields are written to the cache, and the main screen is started. Every path ends in
 * finish, so the screen stays open only until the reply or the error arrives.
 */
package com.valtavel.wanbaowang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valtavel.wanbaowang.activity.MainActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.Constants;

/**
 * WeChat starts this with its answer to LoginWithWeixin. The auth code signs in with the server,
 * which answers with the user; the user is kept in the cache and the main screen opens.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Keys copied from the reply into the cache. Each one is written on every sign-in, so a key
     * that the reply lacks replaces any earlier value with an empty string.
     */
    private static final String[] USER_KEYS = {"userid", "wxunionid", "wxnickname", "wxheadimgurl", "nickname", "userkey"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any answer other than a successful SendAuth.Resp, such as a cancel, ends here and sends
        // no request.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        OkGo.<String>post(Constants.LOGINBYWEIXINURL)
                .params("code", ((SendAuth.Resp) resp).code)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JsonObject user;
                        try {
                            // JsonParser throws a runtime exception for text that is not JSON, and
                            // getAsJsonObject throws one for an array or a primitive; both count
                            // as a failed sign-in.
                            user = new JsonParser().parse(response.body()).getAsJsonObject();
                        } catch (RuntimeException e) {
                            user = null;
                        }
                        if (user == null || !user.has("userid")) {
                            Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        } else {
                            for (String key : USER_KEYS) {
                                // A JSON null is cached as an empty string and numbers come out as
                                // their text, so a reply of {"userid":5} caches "5" for userid and
                                // "" for the other five keys.
                                CacheUtils.putString(WXEntryActivity.this, key, user.has(key) && !user.get(key).isJsonNull() ? user.get(key).getAsString() : "");
                            }
                            startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
                        }
                        finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Toast.makeText(WXEntryActivity.this, "网络错误,登录失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }
}
