/*
 * Hosts two posting pages, one for ads and one for goods, in a ViewPager tied to a TabLayout.
 * initView inflates the layout and finds both views. initData then builds the fragments and tab
 * titles in matching order, hands both lists to FragAdapter, and links the tabs to the pager.
 */
package com.valtavel.wanbaowang.tabfragment.fabu;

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

public class FabuFragment extends BaseFragment {
    private List<BaseFragment> fabufragments;

    private BaseFragment advFragment;
    private BaseFragment goodsFragment;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.advfragmentfabu, null);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_adv);
        return view;
    }

    @Override
    public void initData() {
        advFragment = new FabuAdvFragment();//发布广告信息
        goodsFragment = new FabuGoodsFragment();
        // The fragment order here must match the title order below, since both lists are read by
        // the same position.
        fabufragments = new ArrayList<>();
        fabufragments.add(advFragment);
        fabufragments.add(goodsFragment);
        List<String> tabTitle = new ArrayList<>();
        tabTitle.add("发布广告信息");
        tabTitle.add("发布商品服务");
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager below rebuilds the tabs from the adapter's page titles, so the text
        // shown comes from tabTitle via getPageTitle.
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitle.get(1)));
        // Uses the child fragment manager because the pages are nested inside this fragment.
        FragAdapter adapter = new FragAdapter(getChildFragmentManager(), fabufragments, tabTitle);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Serves the prebuilt fragments and titles by pager position; the page count is the size of
     * the fragment list.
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
            // Returns the instance already built in initData instead of creating a new one.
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
