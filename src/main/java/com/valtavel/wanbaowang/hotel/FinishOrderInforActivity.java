/*
 * Sets up the header of the completed-order screen. onCreate stores the "shopid" and "oid" extras
 * from the launching intent, then findview wires the back button to finish, sets the title,
 * removes the search icon and makes the right-hand text invisible.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;

public class FinishOrderInforActivity extends Activity {
    private Context context;
    /**
     * The default "0" is overwritten in onCreate by getStringExtra, which returns null when the
     * launching intent has no "shopid" extra.
     */
    private String shopid="0";
    private String oid;

    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private TextView tv_nodata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_order_infor);
        context=FinishOrderInforActivity.this;
        Intent intent=getIntent();
        shopid=intent.getStringExtra("shopid");
        oid=intent.getStringExtra("oid");
        findview();
        getData();
    }

    private void getData() {
    }

    private void findview() {
        backLeft=findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title=findViewById(R.id.title);
        title.setText("已完成的订单");
        search=findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text=findViewById(R.id.right_text);
        right_text.setText("菜单");
        // Alpha 0 keeps this text's space in the header while hiding it.
        right_text.setAlpha(0f);

    }

}
