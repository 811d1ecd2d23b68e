/*
 * A Holo light dialog with a fixed title and a layout holding two buttons. The detail button
 * dismisses the dialog and opens HongBaoInforActivity with params under the "oid_order_sn" extra;
 * the close button only dismisses. params is passed on exactly as given.
 */
package com.valtavel.wanbaowang.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.tabfragment.chat.hongbao.HongBaoInforActivity;

/**
 * The dialog shown after a red packet is grabbed. params is "orderid&qunid=qunid", the value the
 * red-packet detail screen appends to its oid= query.
 */
public class MyAdvertisementView extends Dialog {

    public MyAdvertisementView(final Context context, final String params) {
        super(context, android.R.style.Theme_Holo_Light_Dialog);
        setTitle("红包");
        setContentView(R.layout.dialog_my_advertisement);
        // The lookups come after setContentView, because findViewById searches the content set on
        // the line above.
        findViewById(R.id.hongbao_infor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(context, HongBaoInforActivity.class);
                intent.putExtra("oid_order_sn", params);
                // No NEW_TASK flag is added, so context is expected to be an Activity that can
                // start another one.
                context.startActivity(intent);
            }
        });
        findViewById(R.id.hongbao_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showDialog() {
        show();
    }
}
