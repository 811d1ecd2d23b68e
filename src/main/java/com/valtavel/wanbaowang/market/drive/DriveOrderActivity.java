/*
 * Hosts the rider's three order lists in swipeable tabs: orders to accept, orders to pick up and
 * orders to deliver. onCreate binds the title bar, tab strip and pager first. initData then builds
 * the three fragments and their matching titles and hands both lists to FragAdapter. It links the
 * TabLayout to the ViewPager and finally opens the page at tab_position.
 */
package com.valtavel.wanbaowang.market.drive;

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

public class DriveOrderActivity extends FragmentActivity
{
    private  TabLayout tabLayout_order;
    private  ViewPager viewpager_order;
    private  List<BaseFragment> driveorderfragments;
    private ImageView backLeft, saveRight;
    private TextView title;
    private Context context;
    /**
     * Starts at 0, so the first page opens; no code here changes it.
     */
    private int tab_position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_order);
        context=this;
        findView();
        initData();
    }

    private void initData() {
        // FragAdapter reads this list and tabTitle by the same index. They must keep the same
        // order and length, or getPageTitle throws IndexOutOfBoundsException.
        driveorderfragments = new ArrayList<>();
        driveorderfragments.add(new DriveOrderListFragment());
        driveorderfragments.add(new DriveQuHuoFragment());
        driveorderfragments.add(new DriveJiaoHuoFragment());
        List<String> tabTitle = new ArrayList<>();
        tabTitle.add("待承运");
        tabTitle.add("待取货");
        tabTitle.add("待交货");

        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(0)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(1)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(2)));
        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), driveorderfragments, tabTitle);
        viewpager_order.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter once an adapter is set. The labels
        // shown therefore come from getPageTitle rather than from the addTab calls.
        tabLayout_order.setupWithViewPager(viewpager_order);
        gotoDefaultPage(tab_position);
    }

    public void gotoDefaultPage(int position) {
        // The returned tab is discarded. Selection is driven by setCurrentItem, which the linked
        // TabLayout follows.
        tabLayout_order.getTabAt(position);
        viewpager_order.setCurrentItem(position);
    }
    private void findView()
    {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("骑手运单列表");
        saveRight = (ImageView) findViewById(R.id.save_right);
        saveRight.setAlpha(0.0f);
        tabLayout_order = (TabLayout)findViewById(R.id.tabLayout_order);
        viewpager_order = (ViewPager) findViewById(R.id.viewpager_order);
    }

    /**
     * getItem returns the prebuilt instances from the list. FragmentPagerAdapter keeps each
     * created fragment in the FragmentManager.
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
