/*
 * Shows the user's card vouchers in four tabs, each a list fragment created with a status code
 * from "1" to "4". onCreate loads the layout, then findView binds the header and pager views, then
 * initData builds the fragments and titles and wires them to the pager. findView must run first,
 * because initData uses the tab layout and pager it looks up. The header's right text opens the
 * log screen, and the back arrow closes this one.
 */
package com.valtavel.wanbaowang.kaquan.user;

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
import com.valtavel.wanbaowang.daili.dailikaquan.UserKaQuanLogActivity;

import java.util.ArrayList;
import java.util.List;

public class KaQuanOfUserActivity extends FragmentActivity {
    private ImageView backLeft;
    private TextView title;
    private TextView right_text;
    private ImageView search;

    private TabLayout tabLayout_order;
    private ViewPager viewpager_order;

    /**
     * Pages in tab order; entry i pairs with title i in initData's title list.
     */
    private List<BaseFragment> orderfragments;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaquan_dailiyuangongfenfa_list);
        // Kept so the anonymous click listener in findView can build its Intent.
        context = this;
        findView();
        initData();
    }

    private void initData() {

        orderfragments = new ArrayList<>();
        // The string argument selects which voucher status the fragment lists; its position here
        // must match the title at the same index.
        orderfragments.add(KaQuanItemOfUserOwnerListFragment.newInstance("1"));
        orderfragments.add(KaQuanItemOfUserOwnerListFragment.newInstance("2"));
        orderfragments.add(KaQuanItemOfUserOwnerListFragment.newInstance("3"));
        orderfragments.add(KaQuanItemOfUserOwnerListFragment.newInstance("4"));

        List<String> tabTitle = new ArrayList<>();
        tabTitle.add("待兑付");
        tabTitle.add("待接收");
        tabTitle.add("待撤回");
        tabTitle.add("已兑付");
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(0)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(1)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(2)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(3)));
        // The adapter receives these same list objects, not copies.
        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), orderfragments, tabTitle);
        viewpager_order.setAdapter(adapter);
        // This rebuilds the tabs from the adapter's getPageTitle values, so the labels shown come
        // from tabTitle through the adapter.
        tabLayout_order.setupWithViewPager(viewpager_order);
        tabLayout_order.getTabAt(0);

        // 默认选中第一项
        viewpager_order.setCurrentItem(0);
    }

    private void findView() {

        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("我的卡券");

        right_text = (TextView) findViewById(R.id.right_text);
        search = (ImageView) findViewById(R.id.search);
        // The search icon is hidden; the right text is repurposed as the log entry point.
        search.setVisibility(View.GONE);
        right_text.setAlpha(1f);
        right_text.setText("日志");
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开新页面查看日志
                Intent intent = new Intent(context, UserKaQuanLogActivity.class);
                startActivity(intent);
            }
        });

        tabLayout_order = (TabLayout) findViewById(R.id.tabLayout_order);
        viewpager_order = (ViewPager) findViewById(R.id.viewpager_order);
    }

    /**
     * Pages come from the activity's prebuilt list rather than being created on demand in getItem.
     */
    private class FragAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> mFragments;

        private final List<String> tabTitle;

        public FragAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
            super(fm);
            mFragments = fragments;
            tabTitle = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // The count follows the fragment list, so tabTitle needs at least as many entries or
            // getPageTitle throws IndexOutOfBoundsException.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitle.get(position);
        }
    }


}
