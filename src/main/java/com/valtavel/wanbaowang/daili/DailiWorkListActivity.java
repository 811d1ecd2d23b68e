/*
 * Shows the menu of work functions for one agent region. It reads the region id passed as
 * "dailiid" and hands that same id to whichever of six screens the user taps: reports, VIP
 * authorisation, staff, users, shops and payment records. onCreate reads the id, then initView
 * binds every row, then setListener attaches the click handlers. That order matters because the
 * handlers are set on the fields that initView fills.
 */
package com.valtavel.wanbaowang.daili;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.tabfragment.user.myproxy.DisposeJubaoActivity;
import com.valtavel.wanbaowang.tabfragment.user.myproxy.EmpowerActivity;

/**
 * 区域代理功能选择
 */
public class DailiWorkListActivity extends Activity {

    private ImageView backLeft; // 返回键
    private TextView title; // 标题
    private TextView right_text; // 修改
    private ImageView search;
    private Context context;

    /**
     * Taken once from the launching Intent; if the extra is absent it stays null, and null is what
     * each target screen receives.
     */
    private String dailiid;

    private RelativeLayout rl_goto_jubao_list, rl_empower_vip, rl_daili_yuangong, rl_daili_zoneuserlist, rl_daili_zoneshoplist, rl_daili_zonepayuserlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daili_work_list);
        context = this;
        dailiid = getIntent().getStringExtra("dailiid");
        initView();
        // Must follow initView, otherwise the row fields are still null when the listeners are
        // attached.
        setListener();
    }

    private void setListener() {
        // Each handler below builds a fresh Intent and forwards only dailiid. None of them
        // finishes this activity, so the menu stays on the back stack and back returns here.
        rl_goto_jubao_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DisposeJubaoActivity.class);
                intent.putExtra("dailiid", dailiid);
                startActivity(intent);
            }
        });
        rl_empower_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, EmpowerActivity.class);
                intent.putExtra("dailiid", dailiid);
                startActivity(intent);
            }
        });
        /**
         * 区域代理员工
         */
        rl_daili_yuangong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DailiYuanGongActivity loads its staff grid for this region from the forwarded
                // dailiid.
                Intent intent = new Intent(context, DailiYuanGongActivity.class);
                intent.putExtra("dailiid", dailiid);
                startActivity(intent);
            }
        });

        /**
         * 区域用户列表
         */
        rl_daili_zoneuserlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ZoneUserListActivity.class);
                intent.putExtra("dailiid", dailiid);
                startActivity(intent);
            }
        });
        /**
         * 区域商家列表
         */
        rl_daili_zoneshoplist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ZoneShopListActivity.class);
                intent.putExtra("dailiid", dailiid);
                startActivity(intent);
            }
        });

        /**
         * 区域消费记录
         */
        rl_daili_zonepayuserlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ZonePayuserListActivity.class);
                intent.putExtra("dailiid", dailiid);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When launched from DaiLiZoneSelect, that picker has already finished itself, so
                // back goes past it to the screen before.
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("区域代理功能选择");
        search = (ImageView) findViewById(R.id.search);
        // GONE removes the search icon from the layout entirely, unlike the text below, which only
        // turns transparent.
        search.setVisibility(View.GONE);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText("修改");
        // Alpha 0 keeps "修改" in the layout but invisible; no click handler is set on it here.
        right_text.setAlpha(0);

        rl_goto_jubao_list = (RelativeLayout) findViewById(R.id.rl_goto_jubao_list);// 处理举报信息
        rl_empower_vip = (RelativeLayout) findViewById(R.id.rl_empower_vip);// 授权用户vip
        rl_daili_yuangong = (RelativeLayout) findViewById(R.id.rl_daili_yuangong);// 区域代理员工
        rl_daili_zoneuserlist = (RelativeLayout) findViewById(R.id.rl_daili_zoneuserlist);// 区域用户列表
        rl_daili_zoneshoplist = (RelativeLayout) findViewById(R.id.rl_daili_zoneshoplist);// 区域商家列表
        rl_daili_zonepayuserlist = (RelativeLayout) findViewById(R.id.rl_daili_zonepayuserlist);// 区域消费记录

    }
}
