/*
 * Screen showing how one shop's coupons have been handed out, split across four tabs: to forward,
 * to recall, to redeem and completed. onCreate reads the shop id from the launching intent, then
 * calls findView, which must run first because initData uses the tab and pager views it looks up.
 * initData builds one fragment per tab from that shop id and passes the fragments and titles in
 * matching order to FragAdapter. It then links the TabLayout to the ViewPager. The title bar's
 * right text opens a log screen for the same shop.
 */
package com.valtavel.wanbaowang.kaquan.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.daili.dailikaquan.AllDaiLiManagersLogActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本店卡券分发情况
 */
public class ShopKaQuanMingXiActivity extends FragmentActivity {
    private Context context;
    //标题栏
    private ImageView backLeft;
    private TextView title;
    private TextView right_text;
    private ImageView search;
    //控件
    private TabLayout tabLayout_order;
    private ViewPager viewpager_order;
    /**
     * Taken from the "shopid" extra; getStringExtra gives null when it is absent, and that value
     * is passed on unchanged to every fragment and to the log screen.
     */
    private String shopid;
    private List<BaseFragment> orderfragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaquan_dailiyuangongfenfa_list);
        context = this;
        shopid=getIntent().getStringExtra("shopid");
        // Must precede initData, which uses the tab and pager views assigned here.
        findView();
        initData();
    }

    private void initData() {
        orderfragments = new ArrayList<>();
        // The fragment order must match the tabTitle order, because getItem and getPageTitle read
        // the same position from the two lists.
        orderfragments.add(KaQuanItemP2PListFragmentShop.newInstance(shopid));
        orderfragments.add(KaQuanItemZhanFaChehuiListFragmentShop.newInstance(shopid));
        orderfragments.add(KaQuanItemWaitDuiListFragmentShop.newInstance(shopid));
        orderfragments.add(KaQuanItemOkOverListFragmentShop.newInstance(shopid));
        List<String> tabTitle = new ArrayList<>();
        tabTitle.add("待转发");
        tabTitle.add("待撤回");
        tabTitle.add("待兑付");
        tabTitle.add("已完成");
        // setupWithViewPager below removes these tabs and rebuilds them from the adapter, so the
        // visible titles come from getPageTitle.
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(0)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(1)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(2)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(3)));
        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), orderfragments, tabTitle);
        viewpager_order.setAdapter(adapter);
        // Links the two views so swiping changes the selected tab and tapping a tab changes the
        // page.
        tabLayout_order.setupWithViewPager(viewpager_order);
        tabLayout_order.getTabAt(0);
        //设置初始显示页面
        viewpager_order.setCurrentItem(0);
    }

    private void findView() {
        //标题栏
        backLeft = findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        title.setText("本店卡券分发情况");
        right_text = findViewById(R.id.right_text);
        search = findViewById(R.id.search);
        search.setVisibility(View.GONE);
        // The right-hand text is shown fully opaque as a "日志" button; the search icon above is
        // hidden.
        right_text.setAlpha(1.0f);
        right_text.setText("日志");
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the log screen for the same shop id this screen received.
                Intent intent = new Intent(context, AllDaiLiManagersLogActivity.class);
                intent.putExtra("shopid",shopid);
                startActivity(intent);
            }
        });

        //标签与页面控件
        tabLayout_order = findViewById(R.id.tabLayout_order);
        viewpager_order = findViewById(R.id.viewpager_order);
    }

    //Fragment适配器
    private class FragAdapter extends FragmentPagerAdapter {
        /**
         * Holds the list built in initData; FragmentPagerAdapter asks getItem only for positions
         * whose fragment is not already in the fragment manager.
         */
        private final List<BaseFragment> mFragments;
        private final List<String> tabTitle;

        public FragAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> tabTitle) {
            super(fm);
            mFragments = fragments;
            this.tabTitle = tabTitle;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitle.get(position);
        }
    }
}
