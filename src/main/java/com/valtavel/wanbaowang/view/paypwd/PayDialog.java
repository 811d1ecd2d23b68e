/*
 * Shows a password field with two buttons: confirm trims the input and, if it is not empty, closes
 * the dialog and hands the text to the listener given to the constructor; cancel only closes it.
 */
package com.valtavel.wanbaowang.view.paypwd;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;

/**
 * Asks for the wallet pay password and hands it to the listener on 确定.
 */
public class PayDialog extends Dialog {

    public interface PriorityListener {
        void passparam(String pwd);
    }

    public PayDialog(final Context context, final PriorityListener listener) {
        super(context);
        setTitle("请输入支付密码");
        setContentView(R.layout.dialog_pay_pwd);
        final EditText et_paypwd = (EditText) findViewById(R.id.et_paypwd);
        findViewById(R.id.btn_paypwd_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input of only spaces trims to empty and gets the toast, and the dialog stays
                // open for another try.
                String pwd = et_paypwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(context, "请输入支付密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dismissed before the listener runs, so whatever the listener shows
                // is not covered by it.
                dismiss();
                listener.passparam(pwd);
            }
        });
        findViewById(R.id.btn_paypwd_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
