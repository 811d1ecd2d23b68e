/*
 * Builds a product-category screen: a scrollable TabLayout above a ViewPager whose thirteen pages
 * are GoodsFragment instances, one per category key ("hot", then "2" through "13"). initView
 * inflates the layout and keeps the two views. initData depends on them, so it must run after
 * initView; it creates the page fragments and titles, adds the tabs and attaches FragAdapter. The
 * adapter reads pages and titles from two parallel lists at the same position, so entry i of
 * goodsfragments appears under title i. Other code can switch pages through setCurrentPage or
 * reach the views and page list through the getters.
 */
package com.valtavel.wanbaowang.tabfragment.find;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类页面
 * <p>
 * 用TabLayout实现
 */

public class FindFragment extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Page fragments in tab order. This is null until initData runs, and FragAdapter keeps this
     * same list instance.
     */
    private List<BaseFragment> goodsfragments;

    public ViewPager getViewPager() {
        return viewPager;
    }

    public List<BaseFragment> getGoodsfragments() {
        return goodsfragments;
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.advfragment, null);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewpager_adv);
        return view;
    }

    @Override
    public void initData() {
        // There are thirteen pages, and each key becomes the category query of that page's
        // request. The first tab loads key hot and the last loads key 13.
        goodsfragments = new ArrayList<>();
        goodsfragments.add(GoodsFragment.newInstance("hot"));
        goodsfragments.add(GoodsFragment.newInstance("2"));
        goodsfragments.add(GoodsFragment.newInstance("3"));
        goodsfragments.add(GoodsFragment.newInstance("4"));
        goodsfragments.add(GoodsFragment.newInstance("5"));
        goodsfragments.add(GoodsFragment.newInstance("6"));
        goodsfragments.add(GoodsFragment.newInstance("7"));
        goodsfragments.add(GoodsFragment.newInstance("8"));
        goodsfragments.add(GoodsFragment.newInstance("9"));
        goodsfragments.add(GoodsFragment.newInstance("10"));
        goodsfragments.add(GoodsFragment.newInstance("11"));
        goodsfragments.add(GoodsFragment.newInstance("12"));
        goodsfragments.add(GoodsFragment.newInstance("13"));
        // Titles must match goodsfragments in count and order. getPageTitle looks a title up with
        // positions running to goodsfragments.size() - 1, so a shorter title list would throw
        // IndexOutOfBoundsException.
        List<String> tabTitle = new ArrayList<>();
        tabTitle.add("促销热销");
        tabTitle.add("美食餐饮");
        tabTitle.add("服装鞋帽");
        tabTitle.add("酒店民宿");
        tabTitle.add("生活服务");
        tabTitle.add("家用电器");
        tabTitle.add("生活超市");
        tabTitle.add("通讯办公");
        tabTitle.add("电影娱乐");
        tabTitle.add("美妆养生");
        tabTitle.add("农副产品");
        tabTitle.add("景区旅游");
        tabTitle.add("其他");
        //设置TabLayout显示的模式
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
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

        // The pages are nested in this fragment, so the child fragment manager owns them rather
        // than the activity's manager.
        FragAdapter adapter = new FragAdapter(getChildFragmentManager(), goodsfragments, tabTitle);
        viewPager.setAdapter(adapter);
        // Links tabs and pager in both directions. TabLayout then rebuilds its tabs from the
        // adapter's page titles, so the shown texts come from tabTitle through getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * 适配器
     */
    private class FragAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> mFragments;
        private final List<String> tabTitle;

        public FragAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> tabTitle) {
            super(fm);
            this.mFragments = fragments;
            this.tabTitle = tabTitle;
        }

        //完成ViewPager-Fragment的绑定
        //返回对应页的Fragment，mFragments是Fragment的集合
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        //返回每页的标题，TabLayout用它显示tab文字
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitle.get(position);
        }
    }

    /**
     * On selection this calls initData on that page's fragment. For a GoodsFragment, that resets
     * its lists and reloads the current page from cache and network.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            //当页面被选择时，调用每个页面的initData()方法
            goodsfragments.get(position).initData();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * position is an index into goodsfragments. ViewPager clamps values outside 0 to 12 to the
     * nearest page.
     */
    public void setCurrentPage(int position) {//设置当前ViewPager的页面
        viewPager.setCurrentItem(position);
    }

}
