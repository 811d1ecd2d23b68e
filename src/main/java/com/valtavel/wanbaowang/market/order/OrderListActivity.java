/*
 * Shows a purchase order screen with five tabs, each a list of orders. The tab index comes from
 * the launching intent's extras, and the screen opens on that page. onCreate binds views through
 * findView before initData runs, because initData uses the TabLayout and ViewPager fields that
 * findView fills. initData creates one OrderListFragment per tab index 0 to 4 and wraps them with
 * the matching titles in FragAdapter. It then links the pager to the tab strip, so swiping and tab
 * taps stay in step.
 */
package com.valtavel.wanbaowang.market.order;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends FragmentActivity {

    //获取控件
    private Context context;
    /**
     * Holds the five pages in tab order; FragAdapter reads it by position, so index 0 is the first
     * tab.
     */
    private List<BaseFragment> orderfragments;
    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;
    private TabLayout tabLayout_order;
    private ViewPager viewpager_order;

    /**
     * Expected in 0..4, matching the five pages built in initData.
     */
    private int tab_position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        context = OrderListActivity.this;
        Bundle bundle = getIntent().getExtras();
        // getInt yields 0 when the extras lack "tab", which opens the first page.
        tab_position = bundle.getInt("tab");
        findView();
        initData();
    }

    private void initData() {
        orderfragments = new ArrayList<>();
        // Each fragment gets its own tab index, which it later sends to the server to pick which
        // orders to list.
        OrderListFragment orderListFragment1 = OrderListFragment.newInstance(0);
        orderfragments.add(orderListFragment1);
        OrderListFragment orderListFragment2 = OrderListFragment.newInstance(1);
        orderfragments.add(orderListFragment2);
        OrderListFragment orderListFragment3 = OrderListFragment.newInstance(2);
        orderfragments.add(orderListFragment3);
        OrderListFragment orderListFragment4 = OrderListFragment.newInstance(3);
        orderfragments.add(orderListFragment4);
        OrderListFragment orderListFragment5 = OrderListFragment.newInstance(4);
        orderfragments.add(orderListFragment5);
        List<String> tabTitle = new ArrayList<>();
        tabTitle.add("待支付");
        tabTitle.add("待发货");
        tabTitle.add("待收货");
        tabTitle.add("待评价");
        tabTitle.add("所有订单");
        //直接添加tab
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(0)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(1)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(2)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(3)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(4)));

        // The adapter receives the same fragment and title lists. Position n in the pager maps to
        // fragment n and title n, so both lists must have the same length and order.
        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), orderfragments, tabTitle);
        viewpager_order.setAdapter(adapter);
        //将TabLayout和ViewPager进行关联，让两者联动起来
        tabLayout_order.setupWithViewPager(viewpager_order);
        TabLayout.Tab tab = tabLayout_order.getTabAt(tab_position);
        //初始化viewpager的时候，停留在传入的页
        viewpager_order.setCurrentItem(tab_position);


    }

    private void findView() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title = (TextView) findViewById(R.id.title);
        title.setText("购买订单列表");
        saveRight = (ImageView) findViewById(R.id.save_right);
        // Alpha 0 makes the right icon invisible while it keeps its place in the title bar layout.
        saveRight.setAlpha(0.0F);
        tabLayout_order = (TabLayout) findViewById(R.id.tabLayout_order);
        viewpager_order = (ViewPager) findViewById(R.id.viewpager_order);
    }

    /**
     * Serves pages from the prebuilt fragment list rather than creating them in getItem. getCount
     * follows the list size, which is five here.
     */
    private class FragAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> mFragments;
        private final List<String> tabTitle;

        public FragAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> tabTitle) {
            super(fm);
            this.mFragments = fragments;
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
