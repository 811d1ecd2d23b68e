/*
 * Turns the server's order JSON into a WeChat PayReq and sends it through the WeChat SDK. It stops
 * with a toast if the JSON lacks a field or WeChat is not installed.
 */
package com.valtavel.wanbaowang.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valtavel.wanbaowang.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts WeChat Pay with the order the server prepared. WeChat reports the outcome to
 * WXPayEntryActivity.
 */
public class WXAppStartPay {

    /**
     * body is the server's JSON answer with appid, partnerid, prepayid, package, noncestr,
     * timestamp and sign. A body that is not such JSON is shown as the server's message.
     */
    public static void proceedData(Context context, String body) {
        PayReq req = new PayReq();
        try {
            // getString throws JSONException for a missing key as well as for text that is not
            // JSON, so one absent field stops the payment before any SDK call.
            JSONObject json = new JSONObject(body);
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
        } catch (JSONException e) {
            LogUtil.e(e);
            Toast.makeText(context, body, Toast.LENGTH_SHORT).show();
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        // Registering comes before the install check and sendReq; if WeChat is absent, no request
        // is sent and only the toast shows.
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.sendReq(req);
    }
}
