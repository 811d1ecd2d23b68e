/*
 * Shows the result of a coupon redemption and lets the user either go back or open that coupon's
 * detail screen. onCreate reads the "res" and "kaid" extras, findview looks up the views and sets
 * up the title bar, and binddata then wires the two buttons and picks the result icon and text.
 * binddata must run after findview because it uses the views found there. kaid is never used here
 * except to pass it on to KaQuanItemActivity.
 */
package com.valtavel.wanbaowang.kaquan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.kaquan.beans.KaQuanBean;

public class KaQuanDuiFuResultActivity extends Activity {
    private ImageView backLeft;
    private TextView title;
    private ImageView search;
    private TextView right_text;
    private String res = "";

    private ImageView tipsimg;
    private TextView tipstext;
    private Button btnjixu;
    private Button btnshowquan;
    private Context context;
    private KaQuanBean kaQuanBean;
    private String kaid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ka_quanduifujieguo);
        context = this;
        Intent intent = this.getIntent();
        res = intent.getStringExtra("res");
        kaid = intent.getStringExtra("kaid");
        findview();
        binddata();
    }

    private void binddata() {
        btnjixu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnshowquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen for the same kaid and closes this one, so pressing back
                // from the details skips this result page.
                Intent intent = new Intent(context, KaQuanItemActivity.class);
                intent.putExtra("kaid", kaid);
                startActivity(intent);
                finish();
            }
        });
        // Only "1" and "0" change the view. Any other non-empty value leaves the layout's default
        // icon and text. A null or empty value closes the screen after a toast, before the user
        // sees anything.
        if (!TextUtils.isEmpty(res)) {
            if ("1".equals(res)) {
                tipsimg.setImageResource(R.drawable.dok);
                tipstext.setText("兑付成功，请刷新卡券");
            } else if ("0".equals(res)) {
                tipsimg.setImageResource(R.drawable.dnook);
                tipstext.setText("兑付失败,此卡券码已经失效,请重新刷新此券或领新券");
                tipstext.setTextColor(Color.RED);
            }
        } else {
            Toast.makeText(context, "没有兑付结果，返回主页", Toast.LENGTH_SHORT).show();
            finish();
        }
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
        title.setText("卡券兑付结果");
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("修改");
        // Alpha 0 hides the right-hand title text while keeping its space in the bar. No click
        // listener is set on it here.
        right_text.setAlpha(0);

        tipsimg = (ImageView) findViewById(R.id.tipsimg);
        tipstext = (TextView) findViewById(R.id.tipstext);

        btnjixu = (Button) findViewById(R.id.btnjixu);
        btnshowquan = (Button) findViewById(R.id.btnshowquan);
    }
}
