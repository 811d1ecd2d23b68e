/*
 * Takes a top-up amount from the user and starts a WeChat payment for it. onCreate builds the
 * views, then focuses the amount field and pops up the keyboard. The next button checks the
 * amount, converts it to hundredths and posts it. A usable reply goes to WXAppStartPay, "chongzhi"
 * is recorded under "payfrom" and the screen closes. Back goes to MyMoneyBagActivity.
 */
package com.valtavel.wanbaowang.tabfragment.user.moneybag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.wxapi.WXAppStartPay;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Timer;
import java.util.TimerTask;

public class ChongzhiActivity extends Activity {
    private TextView title;
    private TextView right_submit_text;
    private TextView back_left;
    private Context context;
    private EditText et_money_input;
    private Button chongzhi_next_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chongzhi);
        context = ChongzhiActivity.this;
        initView();
        setEditTextState();
    }

    private void initView() {
        findViewById(R.id.back_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts MyMoneyBagActivity explicitly before finishing, rather than only
                // popping this screen.
                startActivity(new Intent(context, MyMoneyBagActivity.class));
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("充值");
        right_submit_text = (TextView) findViewById(R.id.right_submit_text);
        right_submit_text.setAlpha(0);
        et_money_input = (EditText) findViewById(R.id.et_money_input);
        // Restricts the keyboard to digits and a decimal point; the parse below still catches text
        // that this input type lets through.
        et_money_input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chongzhi_next_btn = (Button) findViewById(R.id.chongzhi_next_btn);
        chongzhi_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String money = et_money_input.getText().toString().trim();
                // Empty input after trimming only shows a toast, and no request is sent.
                if ("".equals(money)) {
                    Toast.makeText(context, "请输入金额", Toast.LENGTH_SHORT).show();
                } else {
                    double moneyNum;
                    try {
                        moneyNum = Double.parseDouble(money);
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "请输入金额", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Bounds are in whole currency units, inclusive: 0.01 and 20000 pass, while
                    // 0.005 or 20000.01 are rejected before any request.
                    if (moneyNum < 0.01 || moneyNum > 20000) {
                        Toast.makeText(context, "充值金额应在0.01~20k之间", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Converts to hundredths with rounding so floating error does not drop a unit:
                    // 12.34 * 100 can give 1233.999…, and round makes it 1234. The maximum of
                    // 20000 becomes 2000000, which fits in an int.
                    int moneyfen = (int) Math.round(moneyNum * 100);

                    OkGo.<String>post("https://www.paysite.example/android/chongzhi.php?action=chongzhi")
                            .params("money", moneyfen)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.e(response.body());

                                    // Only replies longer than 10 characters go on to payment;
                                    // otherwise nothing happens and the screen stays open.
                                    if (response.body().length() > 10) {
                                        WXAppStartPay.proceedData(context, response.body());
                                        CacheUtils.putString(context, "payfrom", "chongzhi");
                                        finish();

                                    }
                                }
                            });
                }
            }
        });

    }

    /**
     * Focuses the amount field, then asks for the soft keyboard 100 ms later from a Timer task,
     * which runs off the main thread after onCreate has returned.
     */
    private void setEditTextState() {
        //使得输入框获得焦点
        et_money_input.setFocusable(true);
        et_money_input.setFocusableInTouchMode(true);
        et_money_input.requestFocus();
        //调用自动弹出软键盘函数
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) et_money_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_money_input, 0);
            }
        }, 100);

    }
}
