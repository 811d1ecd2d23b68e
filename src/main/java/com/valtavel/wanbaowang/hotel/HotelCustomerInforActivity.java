/*
 * Shows a header-only screen for the shop and order ids passed in the Intent: back finishes the
 * activity, the title is fixed, the search icon is hidden and the menu label is laid out but
 * invisible.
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

public class HotelCustomerInforActivity extends Activity {
    private ImageView backLeft;
    private TextView title;
    private TextView right_text;
    private ImageView search;
    private String shopid="0";
    private String oid;
    private Context context;
    private TextView tv_nodata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_customer_infor);
        context=this;
        Intent intent = getIntent();
        // Both extras are read before findview; getStringExtra returns null for a missing key,
        // replacing the "0" default.
        shopid=intent.getStringExtra("shopid");
        oid=intent.getStringExtra("oid");
        findview();
        getData();
    }
    private void getData(){
    }

    private void findview() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        // A fixed completed-orders title, set with nothing else changing it.
        title.setText("已完成的订单");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("菜单");
        // Alpha 0 hides the label, but it still takes up space, and no click listener is attached
        // to it.
        right_text.setAlpha(0);
    }
}
