/*
 * Builds a category screen of eighteen swipeable channel pages with a scrollable tab strip above
 * them. initView inflates the layout and finds the TabLayout and ViewPager, and initData then
 * fills two parallel lists, one of child fragments and one of titles, in the same order.
 * FragAdapter serves page i from both lists, so the fragment at index i is always paired with the
 * title at index i. initData reads the fields that initView sets, so initView must run first.
 */
package com.valtavel.wanbaowang.advfragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.ershoufang.Ershoufang;
import com.valtavel.wanbaowang.advfragment.channel.firstpage.FirstPageFragment;
import com.valtavel.wanbaowang.advfragment.channel.mtypepage.MTypePageFragment;
import com.valtavel.wanbaowang.advfragment.channel.video.Video;
import com.valtavel.wanbaowang.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类板块
 */

public class AdvFragment extends BaseFragment {

    /**
     * These three fields stay null until initView or initData assigns them, so anything that reads
     * them earlier gets null.
     */
    private ViewPager viewPager;
    private List<BaseFragment> fragments;
    private TabLayout tabLayout;


    @Override
    public View initView() {

        View view = View.inflate(context, R.layout.advfragment, null);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_adv);

        return view;
    }

    @Override
    public void initData() {
        // The order here is the page order, and it must match tabTitle entry for entry, because
        // getItem(i) and getPageTitle(i) read the same index. Ershoufang and Video take a string
        // id and MTypePageFragment takes an int.
        fragments = new ArrayList<BaseFragment>();

        fragments.add(FirstPageFragment.newInstance());
        fragments.add((Ershoufang.newInstance("1")));//招聘
        fragments.add((Ershoufang.newInstance("2")));//求职
        fragments.add((Ershoufang.newInstance("25")));//房产
        fragments.add((Ershoufang.newInstance("20")));//转让
        fragments.add((Ershoufang.newInstance("21")));//汽车
        fragments.add((Ershoufang.newInstance("22")));//二手
        fragments.add(MTypePageFragment.newInstance(3));//顺风车
        fragments.add(MTypePageFragment.newInstance(4));//生活服务
        fragments.add(MTypePageFragment.newInstance(5));//便民快讯
        fragments.add((Ershoufang.newInstance("23")));//教育
        fragments.add((Ershoufang.newInstance("12")));//婚恋交友
        fragments.add((Ershoufang.newInstance("13")));//宠物
        fragments.add((Ershoufang.newInstance("16")));//红包广告
        fragments.add(Video.newInstance("17"));//短视频
        fragments.add((Ershoufang.newInstance("19")));//创业圈
        fragments.add((Ershoufang.newInstance("24")));//收废旧
        fragments.add((Ershoufang.newInstance("26")));//其他

        // There are eighteen titles, one for each fragment above; a channel added or removed must
        // be changed in both lists and in the addTab calls.
        List<String> tabTitle = new ArrayList<>();
        tabTitle.add("首页");
        tabTitle.add("招聘");
        tabTitle.add("求职");
        tabTitle.add("房产");
        tabTitle.add("转让");
        tabTitle.add("汽车");
        tabTitle.add("二手");
        tabTitle.add("顺风车");
        tabTitle.add("生活服务");
        tabTitle.add("便民快讯");
        tabTitle.add("教育");
        tabTitle.add("婚恋交友");
        tabTitle.add("宠物");
        tabTitle.add("红包广告");
        tabTitle.add("短视频");
        tabTitle.add("创业圈");
        tabTitle.add("收废旧");
        tabTitle.add("其他");

        //当前页面加载的时候，添加Tabs
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Indexes 0 to 17 are fixed, so a title list shorter than eighteen throws
        // IndexOutOfBoundsException here. setupWithViewPager below rebuilds the tabs from the
        // adapter's getPageTitle once the adapter is set.
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(2)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(3)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(4)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(5)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(6)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(7)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(8)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(9)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(10)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(11)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(12)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(13)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(14)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(15)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(16)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(17)));


        // With the child fragment manager the pages are nested in this fragment and follow its
        // lifecycle, not the activity's.
        FragAdapter adapter = new FragAdapter(getChildFragmentManager(), fragments, tabTitle);

        //给ViewPager设置适配器
        viewPager.setAdapter(adapter);
        //TabLayout 指示器
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Gives other code the tab strip; it returns null if initView has not run yet.
     */
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * FragmentPagerAdapter keeps each page it creates in the fragment manager and calls getItem
     * only for a position it does not already hold, so every position always maps to the same
     * instance from the list.
     */
    private class FragAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> mFragments;
        private final List<String> tabTitle;

        public FragAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> tabs) {
            super(fm);

            mFragments = fragments;
            tabTitle = tabs;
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
            // The title lookup assumes tabTitle is at least as long as mFragments, which getCount
            // takes as the page count.
            return tabTitle.get(position);
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            BaseFragment baseFragment = fragments.get(position);
            baseFragment.initData();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
