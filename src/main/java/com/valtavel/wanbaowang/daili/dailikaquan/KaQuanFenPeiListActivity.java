/*
 * Builds a screen of four swipeable coupon-list pages for the id read from the launching Intent
 * under "dailiid", and that same id is handed to every page and to the log screen. onCreate
 * inflates the layout, then findView wires the toolbar and looks up the tab strip and pager, and
 * only after that does initData build the pages. The inner FragAdapter serves pages and titles
 * from two lists kept in the same order, so index i of one matches index i of the other.
 */
package com.valtavel.wanbaowang.daili.dailikaquan;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 代理可查看到区域内的卡券发布情况
 */

public class KaQuanFenPeiListActivity extends FragmentActivity {

    private ImageView backLeft;
    private ImageView search;
    private TextView title;
    private TextView right_text;
    private Context context;
    /**
     * Read once in onCreate and passed on as it stands; it is null when the launching Intent
     * carries no such extra.
     */
    private String dailiid;
    private TabLayout tabLayout_order;
    private ViewPager viewpager_order;
    /**
     * Page fragments in tab order; FragAdapter reads this same list, so its size sets the page
     * count.
     */
    private List<BaseFragment> orderfragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kaquan_dailiyuangongfenfa_list);
        context = this;
        dailiid = getIntent().getStringExtra("dailiid");

        // findView must run first, because initData dereferences tabLayout_order and
        // viewpager_order, which findView assigns; in the reverse order initData would throw a
        // NullPointerException.
        findView();
        initData();
    }

    private void initData() {
        orderfragments = new ArrayList<>();
        orderfragments.add(KaQuanFenPeiListFragment.newInstance(dailiid));//待分配
        orderfragments.add(KaQuanItemP2PListFragment.newInstance(dailiid));//待转发
        orderfragments.add(KaQuanItemZhanFaChehuiListFragment.newInstance(dailiid));//待撤回
        orderfragments.add(KaQuanItemOkOverListFragment.newInstance(dailiid));//已完成
        // Titles are matched to fragments by position, so both lists must hold four entries in the
        // same order.
        List<String> tabTitle = new ArrayList<>();
        tabTitle.add("待分配>");
        tabTitle.add("待转发>");
        tabTitle.add("待撤回>");
        tabTitle.add("已完成");
        //创建TabLayout的标题
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(0)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(1)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(2)));
        tabLayout_order.addTab(tabLayout_order.newTab().setText(tabTitle.get(3)));

        // The adapter gets the same tabTitle list; linking the tab strip to the pager below
        // rebuilds the tabs from getPageTitle, so the four tabs added above are replaced by ones
        // with the same text.
        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), orderfragments, tabTitle);
        viewpager_order.setAdapter(adapter);
        //TabLayout 指示器添加文本(将TabLayout和ViewPager关联起来)
        tabLayout_order.setupWithViewPager(viewpager_order);
//        预设获得什么位置的tab,默认获取0
        TabLayout.Tab tab = tabLayout_order.getTabAt(0);
        // Opens on the first page.
        viewpager_order.setCurrentItem(0);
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
        title.setText("区域内卡券分发情况");

        right_text = (TextView) findViewById(R.id.right_text);

        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.GONE);


        // The right-hand text is made fully opaque and opens the log screen, passing the same id
        // on.
        right_text.setAlpha(1);
        right_text.setText("日志");
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AllDaiLiManagersLogActivity.class);
                intent.putExtra("dailiid", dailiid);
                startActivity(intent);
            }
        });

        tabLayout_order = (TabLayout) findViewById(R.id.tabLayout_order);
        viewpager_order = (ViewPager) findViewById(R.id.viewpager_order);
    }

    /**
     * FragmentPagerAdapter asks getItem only when the fragment manager has no fragment yet for a
     * position, so the prebuilt list is read once per page; fewer titles than fragments would make
     * getPageTitle throw IndexOutOfBoundsException.
     */
    private class FragAdapter extends FragmentPagerAdapter {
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
