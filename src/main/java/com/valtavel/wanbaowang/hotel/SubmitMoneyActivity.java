/*
 * Lets a shop submit business takings to the server. onCreate reads the shop id from the Intent,
 * binds the views, loads the balance with getData and then attaches the submit listener. The
 * balance reply is a "total|submittable" pair, which bindDatatoView shows and uses to prefill the
 * amount field. Pressing the button checks the amount and posts it with the optional note, and the
 * page closes only when the server answers "ok".
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

/**
 * 上交营业款页面
 */

public class SubmitMoneyActivity extends Activity {

    private Context context;

    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private TextView moneyyu;
    private TextView cansubmitmoney;
    private EditText upmoney;
    private Button btn_upmoney;
    private EditText et_beizhu;
    /**
     * Shop id from the starting Intent, sent with both the balance request and the submit request.
     */
    private String shopid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_money);
        context = this;
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        findview();
        getData();
        // The listener is attached right away, so the button can be pressed before the balance
        // reply has prefilled the amount.
        setlistener();
    }

    private void setlistener() {
        btn_upmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String beizhustr = et_beizhu.getText().toString().trim();
                String upmoneystr = upmoney.getText().toString().trim();
                // The amount must be a whole number of at least 1. An empty field or, say, "0"
                // gets the toast and no request is sent.
                if (TextUtils.isEmpty(upmoneystr) || Integer.parseInt(upmoneystr) < 1) {
                    Toast.makeText(context, "上交营业款最少为1元", Toast.LENGTH_LONG).show();
                    upmoney.setFocusable(true);
                    return;
                }
                // The trimmed text as typed is sent as money, and the note may be an empty string.
                OkGo.<String>post("https://www.shop-host.example/android/hotel/submitmoneyact.php?action=submitmoneyact")
                        .params("shopid", shopid)
                        .params("money", upmoneystr)
                        .params("beizhu", beizhustr)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                LogUtil.e(response.body());
                                // Only an exact "ok" body closes the page. Any other reply leaves
                                // it open with no message.
                                if (response.body().equals("ok")) {
                                    Toast.makeText(context, "上交营业款成功!", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        });


            }
        });
    }

    private void getData() {
        OkGo.<String>post("https://www.shop-host.example/android/hotel/getmoneyshopyue.php?action=getmoneyshopyue")
                .params("shopid", shopid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A body of 2 characters or fewer, or one without the '|' of the amounts,
                        // means there is nothing to submit. The page shows a toast and closes.
                        if (response.body().length() > 2 && response.body().contains("|")){
                            bindDatatoView(response.body());
                        }else {
                            Toast.makeText(context,"无款可交",Toast.LENGTH_LONG).show();
                            finish();
                        }

                    }
                });
    }

    private void bindDatatoView(String body) {
        // split takes a regular expression, so the bar is escaped. For "350|200" the first part is
        // the total balance and the second is the amount that can be submitted.
        String[] split = body.split("\\|");
        String moneyyuStr = split[0];
        String cansubmitmoneystr = split[1];
        moneyyu.setText("总余额\n" + moneyyuStr + "元");
        cansubmitmoney.setText("可上交金额\n" + cansubmitmoneystr + "元");
        // The amount field is prefilled with the full submittable amount, here "200", and the user
        // may lower it.
        upmoney.setText(cansubmitmoneystr+"");
    }

    private void findview() {
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        title.setText("上交营业款");
        search = findViewById(R.id.search);
        search.setVisibility(View.GONE);

        right_text = findViewById(R.id.right_text);
        right_text.setText("菜单");
        // Alpha 0 hides the menu text, which gets no click listener on this page.
        right_text.setAlpha(0);
        moneyyu = findViewById(R.id.moneyyu);
        cansubmitmoney = findViewById(R.id.cansubmitmoney);
        upmoney = findViewById(R.id.upmoney);
        et_beizhu = findViewById(R.id.et_beizhu);
        btn_upmoney = findViewById(R.id.btn_upmoney);
    }
}
