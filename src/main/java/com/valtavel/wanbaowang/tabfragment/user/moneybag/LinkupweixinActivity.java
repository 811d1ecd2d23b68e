/*
 * Shows one button. A tap registers the app with the WeChat SDK, checks that WeChat is installed,
 * sends an authorisation request with scope snsapi_userinfo and state "linkupweixin", and closes
 * this screen. The reply never comes back here, so the state value is what lets the receiving
 * activity tell this request apart from others. bmpToByteArray is a separate static helper that
 * turns a bitmap into JPEG bytes.
 */
package com.valtavel.wanbaowang.tabfragment.user.moneybag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valtavel.wanbaowang.R;

import java.io.ByteArrayOutputStream;

/**
 * Links the wallet to WeChat for withdrawals: asks WeChat to authorise this app. WeChat answers
 * through wxapi.WXEntryActivity, whose sign-in gives the server the WeChat account.
 */
public class LinkupweixinActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkup_weixin);
        findViewById(R.id.btn_linkup_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument turns on signature checking in the SDK.
                IWXAPI api = WXAPIFactory.createWXAPI(LinkupweixinActivity.this, "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                // Without WeChat installed the request is not sent and the screen stays open.
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(LinkupweixinActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "linkupweixin";
                api.sendReq(req);
                // Finishing right after sendReq leaves nothing on this screen waiting for the
                // answer.
                finish();
            }
        });
    }

    /**
     * The bitmap as JPEG bytes, small enough for a WeChat message thumbnail.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Written as JPEG at quality 90 of 100.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
        // Recycling comes after compress because the bytes are already in output; the caller must
        // not draw bmp afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
