/*
 * Shows the WeChat Pay result screen. onCreate fills the label from the cached payfrom and passes
 * the launching intent to the SDK, which calls onResp. onNewIntent does the same for a later
 * intent delivered to the running screen.
 */
package com.valtavel.wanbaowang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.CacheUtils;

/**
 * WeChat starts this screen with the pay result. It shows paid only for errCode 0, together with
 * what was paid for (the payfrom the paying screen cached).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private TextView pay_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_entry);
        // pay_result must be found before handleIntent is called, because onResp writes to it and
        // handleIntent can call onResp straight away.
        pay_result = (TextView) findViewById(R.id.pay_result);
        ((TextView) findViewById(R.id.pay_for)).setText(payFor(CacheUtils.getString(this, "payfrom")));
        findViewById(R.id.pay_result_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the latest intent instead of the one that first started
        // the screen.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Maps the cached payfrom to its label. An unknown value gives an empty label, and so does
     * null, because equals called on a constant is false for null.
     */
    private static String payFor(String payfrom) {
        if ("chongzhi".equals(payfrom)) {
            return "钱包充值";
        } else if ("yearfee".equals(payfrom)) {
            return "会员年费";
        } else if ("buygoods".equals(payfrom)) {
            return "商品订单";
        } else if ("orderroom".equals(payfrom)) {
            return "订房订单";
        }
        return "";
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Answers of any other type leave the result text as the layout set it.
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            pay_result.setText("支付成功");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            pay_result.setText("支付已取消");
        } else {
            pay_result.setText("支付失败");
        }
    }
}
