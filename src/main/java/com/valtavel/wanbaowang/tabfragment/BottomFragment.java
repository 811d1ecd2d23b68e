/*
 * Hosts four tab fragments in a ViewPager and keeps the pager in step with the host activity's
 * bottom buttons. initView must run before initData, because initData sets the adapter on the
 * pager that initView found. initData creates ChatFragment, FindFragment, FabuFragment and
 * UserFragment and lists them in that order, so pages 0 to 3 follow that order. Swiping reports
 * the new index to MainActivity, and switchpager moves the pager when asked from outside.
 */
package com.valtavel.wanbaowang.tabfragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.MainActivity;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.tabfragment.chat.ChatFragment;
import com.valtavel.wanbaowang.tabfragment.fabu.FabuFragment;
import com.valtavel.wanbaowang.tabfragment.find.FindFragment;
import com.valtavel.wanbaowang.tabfragment.user.UserFragment;

import java.util.ArrayList;
import java.util.List;

public class BottomFragment extends BaseFragment {

    /**
     * Shared with MyAdapter; the list order fixes which page index each tab has.
     */
    private List<BaseFragment> fragments;

    private ChatFragment chatFragment;
    private FindFragment findFragment;
    private FabuFragment fabuFragment;
    private UserFragment userFragment;

    private ViewPager bottom_viewpager;

    /**
     * Returns null until initData has created the fragments.
     */
    public UserFragment getUserFragment() {
        return userFragment;
    }

    public FindFragment getFindFragment() {
        return findFragment;
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.bottom_frame_layout,null);
        bottom_viewpager = (ViewPager)view.findViewById(R.id.bottom_viewpager);
        return view;

    }

    @Override
    public void initData() {
        super.initData();
        chatFragment = new ChatFragment();
        findFragment = new FindFragment();
        fabuFragment = new FabuFragment();
        userFragment = new UserFragment();

        fragments = new ArrayList<>();
        fragments.add(chatFragment);
        fragments.add(findFragment);
        fragments.add(fabuFragment);
        fragments.add(userFragment);
        // The child fragment manager ties the page fragments to this fragment rather than directly
        // to the activity.
        bottom_viewpager.setAdapter(new MyAdapter(getChildFragmentManager(),fragments));
        // The listener pushes swipe changes outward; switchpager handles changes coming inward.
        bottom_viewpager.addOnPageChangeListener(new MyOnPageChangeListener());

    }




    /**
     * Pager adapter over the shared list: a position maps straight to a list index, so reordering
     * the list changes which fragment each bottom button shows.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        private final List<BaseFragment> fragments;

        public MyAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * Only page selection is handled; the cast means this fragment must be attached to a
     * MainActivity, or onPageSelected throws ClassCastException.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {

            ((MainActivity) getActivity()).setBottomRadioButton(position);

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * When the position differs from the current page, the pager fires onPageSelected, which also
     * updates the bottom button through MainActivity.
     */
    public void switchpager(int position) {

        bottom_viewpager.setCurrentItem(position);
    }
}
