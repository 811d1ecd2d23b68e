/*
 * Shows a seller's orders as five swipeable pages, one per order-status filter, and opens on the
 * page index passed in the launching intent's "tab" extra. onCreate reads that index, findView
 * binds the header and the tab and pager views, and initData builds five SellOrderListFragment
 * pages with a parallel list of titles for FragAdapter. The tab strip is linked to the pager, so
 * its tab text comes from the adapter's page titles. The fragment list and title list have to keep
 * the same length and order.
 */
package com.valtavel.wanbaowang.market.sell;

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

/**
 * 卖家订单列表
 */
public class SellOrderListActivity extends FragmentActivity {

    private Context context;
    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;
    private ViewPager viewpager_order;
    private TabLayout tabLayout_order;

    private int tab_position;
    private List<BaseFragment> orderfragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        context = this;
        // The value is used as a page index into the five pages built in initData.
        tab_position = getIntent().getExtras().getInt("tab");
        // findView has to run first because initData uses tabLayout_order and viewpager_order,
        // which are assigned there.
        findView();
        initData();
    }

    private void initData() {
        orderfragments = new ArrayList<>();
        // Each page receives its own position as its tab argument, which the fragment sends to the
        // server as the tab filter, so page index, title and server filter line up.
        orderfragments.add(SellOrderListFragment.newInstance(0));
        orderfragments.add(SellOrderListFragment.newInstance(1));
        orderfragments.add(SellOrderListFragment.newInstance(2));
        orderfragments.add(SellOrderListFragment.newInstance(3));
        orderfragments.add(SellOrderListFragment.newInstance(4));

        List<String> mtabTitle = new ArrayList<>();
        mtabTitle.add("待支付");
        mtabTitle.add("待出货");
        mtabTitle.add("待收货");
        mtabTitle.add("待评价");
        mtabTitle.add("所有订单");

        // After setupWithViewPager, the tab text shown is taken from the adapter's getPageTitle.
        tabLayout_order.addTab(tabLayout_order.newTab().setText(mtabTitle.get(0)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(mtabTitle.get(1)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(mtabTitle.get(2)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(mtabTitle.get(3)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(mtabTitle.get(4)));

        // The adapter keeps references to both lists, not copies.
        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), orderfragments, mtabTitle);
        viewpager_order.setAdapter(adapter);
        //关联
        tabLayout_order.setupWithViewPager(viewpager_order);
        tabLayout_order.getTabAt(tab_position);
        // Because the tab strip and pager are linked, moving the pager to tab_position also
        // selects the matching tab.
        viewpager_order.setCurrentItem(tab_position);
    }

    private void findView() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        // The back arrow closes this screen and returns to whatever launched it.
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("销售订单列表");

        saveRight = (ImageView) findViewById(R.id.save_right);
        // Alpha 0 makes the right-hand header icon invisible while it keeps its space in the
        // layout, so the title does not shift.
        saveRight.setAlpha(0.0F);

        tabLayout_order = (TabLayout) findViewById(R.id.tabLayout_order);
        viewpager_order = (ViewPager) findViewById(R.id.viewpager_order);
    }


    /**
     * Serves pages and titles by position from two parallel lists. FragmentPagerAdapter keeps the
     * fragments it has created in the FragmentManager, so getItem is asked for a position only
     * when that page is first needed.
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
            // The title at the same index as the fragment is returned, so a title list shorter
            // than the fragment list would throw here.
            return tabTitle.get(position);
        }
    }
}
