/*
 * Prepares the customer search screen: onCreate reads the shopid extra, binds the header and list
 * views in findview, then calls setlinstener.
 */
package com.valtavel.wanbaowang.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;

public class SearchCustomerActivity extends Activity {

    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private ListView customerList;
    private TextView tv_nodata;
    private Context context;
    /**
     * Read from the launching Intent; it is null when the "shopid" extra is absent.
     */
    private String shopid;
    private TextView right_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customersystem_search);
        context = this;
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        findview();
        setlinstener();
    }

    private void setlinstener() {

    }

    /**
     * Back finishes the activity and the header search icon is hidden. The right-hand export text
     * is both set to alpha 0 and set to GONE, so it neither shows, takes space nor receives taps.
     */
    private void findview() {
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        title.setText("搜索客户");
        search = findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = findViewById(R.id.right_text);
        right_text.setText("导出");
        right_text.setAlpha(0f);
        right_text.setVisibility(View.GONE);
        customerList = findViewById(R.id.customerList);
        tv_nodata = findViewById(R.id.tv_nodata);
    }
}
