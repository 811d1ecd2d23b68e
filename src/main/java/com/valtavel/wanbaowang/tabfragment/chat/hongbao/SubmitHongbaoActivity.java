/*
 * Lets the user send red packets to the group whose id arrives in the "qunid" extra. On create it
 * asks the server for the group's member count, which sets memberofqun and decides whether the
 * count field is editable. The amount field shows a live value rounded to two decimals. The submit
 * button parses the amount and count, checks them against memberofqun and the per-packet limits,
 * and then opens a PayDialog. The entered password is MD5-hashed and posted with the packet data.
 * A 32-character reply goes back to the caller as "oid_nonce_sn" with result code 357; any other
 * reply is toasted.
 */
package com.valtavel.wanbaowang.tabfragment.chat.hongbao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.view.paypwd.PayDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.xutils.common.util.MD5;

/**
 * describe :发红包
 */

public class SubmitHongbaoActivity extends Activity {
    private TextView title;
    private TextView right_submit_text;
    private TextView back_left;
    private Context context;
    private EditText hongbaototalmoney;
    private EditText hongbaototalsum;
    private EditText hongbaomessage;
    private TextView show_money;
    private Button putinmoney;
    /**
     * Default amount and count; both are overwritten from the fields on every submit click.
     */
    private double money = 0.01;
    private int ge = 1;
    private String msg;
    private String qunid;
    private RelativeLayout rl_qun_member;
    /**
     * Stays 0 until a numeric count reply arrives; the submit check compares the count against it.
     */
    private int memberofqun;
    private TextView qunofnumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_hongbao);
        context = this;
        qunid = getIntent().getStringExtra("qunid");
        initView();
        LogUtil.e(qunid + " **************");
        OkGo.<String>post("https://www.app.example/android/getnumberofqun.php?action=getnumberofqun")
                .tag(this)
                .params("qunid", qunid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // Only a numeric reply greater than zero updates the member count; any
                        // other reply leaves memberofqun and the views unchanged.
                        if (Utils.isString2int(response.body())) {
                            if (Integer.parseInt(response.body()) > 0) {
                                memberofqun = Integer.parseInt(response.body());
                                // Small groups only allow a single red packet
                                if (memberofqun <= 2) {
                                    hongbaototalsum.setEnabled(false);
                                    rl_qun_member.setVisibility(View.GONE);
                                    qunofnumber.setVisibility(View.GONE);
                                } else {
                                    hongbaototalsum.setEnabled(true);
                                    rl_qun_member.setVisibility(View.VISIBLE);
                                    qunofnumber.setVisibility(View.VISIBLE);
                                }
                                // The limit is members minus one, so 5 members give at most 4
                                // packets.
                                qunofnumber.setText("最多能发" + (memberofqun - 1) + "个拼手气红包");
                            }
                        }
                    }
                });
    }

    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("发红包啦");

        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        right_submit_text.setAlpha(0);
        rl_qun_member = (RelativeLayout) findViewById(R.id.rl_qun_member);
        hongbaototalmoney = (EditText) findViewById(R.id.hongbaototalmoney);
        hongbaototalmoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        // Rounds to two decimals by scaling by 100, rounding, and dividing back.
                        // For example, 3.456 becomes 345.6, then 346, then 3.46.
                        double v = (double) Math.round(Double.parseDouble(s.toString()) * 100) / 100;
                        show_money.setText(v + "元");
                    } catch (NumberFormatException e) {
                        show_money.setText("0.0元");
                    }
                } else {
                    show_money.setText("0.0元");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        hongbaototalsum = (EditText) findViewById(R.id.hongbaototalsum);
        hongbaomessage = (EditText) findViewById(R.id.hongbaomessage);
        show_money = (TextView) findViewById(R.id.show_money);
        putinmoney = (Button) findViewById(R.id.putinmoney);
        qunofnumber = (TextView) findViewById(R.id.qunofnumber);
        putinmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(hongbaototalmoney.getText().toString().trim())) {
                    try {
                        // The amount is parsed on each click. Non-numeric text leaves money
                        // unchanged, shows a toast and stops the submit.
                        money = Double.parseDouble(hongbaototalmoney.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(SubmitHongbaoActivity.this, "请输入红包总金额", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(SubmitHongbaoActivity.this, "请输入红包总金额", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!TextUtils.isEmpty(hongbaototalsum.getText().toString().trim())) {
                    ge = Integer.parseInt(hongbaototalsum.getText().toString().trim());
                } else {
                    Toast.makeText(SubmitHongbaoActivity.this, "请输入红包个数", Toast.LENGTH_LONG).show();
                    return;
                }
                // The trimmed message passes through Uri.decode, so percent-escaped sequences in
                // the typed text are decoded before sending.
                msg = Uri.decode(hongbaomessage.getText().toString().trim());
                // The upper limit from the group size is checked before the minimum of one. On
                // failure the cursor moves to the end of the offending field.
                if (ge > memberofqun - 1) {
                    Toast.makeText(SubmitHongbaoActivity.this, "最多能发" + (memberofqun - 1) + "个红包", Toast.LENGTH_LONG).show();
                    hongbaototalsum.setSelection(hongbaototalsum.getText().length());
                    return;
                }
                if (ge < 1) {
                    Toast.makeText(SubmitHongbaoActivity.this, "至少发1个红包", Toast.LENGTH_LONG).show();
                    hongbaototalsum.setSelection(hongbaototalsum.getText().length());
                    return;
                }
                // Each packet must hold between 0.01 and 200 yuan
                if (money < ge * 0.01 || money > ge * 200) {
                    // The range scales with the count. For example, ge 3 allows 0.03 to 600 yuan.
                    Toast.makeText(SubmitHongbaoActivity.this, "发红包总金额应在" + (ge * 0.01) + "~" + (ge * 200) + "元之间", Toast.LENGTH_LONG).show();
                    hongbaototalmoney.setSelection(hongbaototalmoney.getText().length());
                    return;
                }
                // Runs only after every check has passed; money and ge now hold the validated
                // values that the request sends.
                inputpwandsubmit();
            }
        });
    }

    private void inputpwandsubmit() {
        // passparam receives the password typed into the dialog, and the order is posted only from
        // there.
        PayDialog payDialog = new PayDialog(context, new PayDialog.PriorityListener() {
            @Override
            public void passparam(String result) {
                OkGo.<String>post("https://www.app.example/android/hongbao_order.php?action=normalhongbao")
                        .tag(this)
                        .params("money", money)
                        .params("amount", ge)
                        .params("msg", msg)
                        .params("qunid", qunid)
                        .params("ppwd", MD5.md5(result))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                LogUtil.e(response.body());
                                // A 32-character reply is the new red packet's order number
                                if (response.body().length() == 32) {
                                    Intent intent = new Intent();
                                    intent.putExtra("oid_nonce_sn", response.body());
                                    // The caller must read result code 357 and the "oid_nonce_sn"
                                    // extra to receive the new order number.
                                    setResult(357, intent);
                                    finish();
                                } else {
                                    // Any reply of another length is shown to the user, and the
                                    // screen stays open so they can retry.
                                    Toast.makeText(context, response.body(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        payDialog.show();
    }

}
