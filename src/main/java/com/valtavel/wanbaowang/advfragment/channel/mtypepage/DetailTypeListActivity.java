/*
 * Shows the second-level categories of one first-level column as swipeable tabs, with one
 * DetailTypeListFragment per category. onCreate reads the column index "key" and the starting tab
 * "tab" from the intent extras, then takes the matching id and name arrays from MyApplication.
 * findView must run before initData, because initData adds tabs to the TabLayout that findView
 * looks up. Each fragment receives its category id as a string, and once the adapter is attached
 * the ViewPager moves to the requested tab.
 */
package com.valtavel.wanbaowang.advfragment.channel.mtypepage;

import android.app.Activity;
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

import com.valtavel.wanbaowang.MyApplication;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.ershoufang.DetailTypeListFragment;
import com.valtavel.wanbaowang.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 没有banner和grid
 */
public class DetailTypeListActivity extends FragmentActivity {
    private Context context;
    /**
     * key selects the row of the application's per-column arrays and the entry of the first-level
     * title array, so it must be within the bounds of both.
     */
    private int key;//0号栏目，1号栏目
    private int tab_position=0;

    /**
     * arrSortid and arrText are parallel: entry i of each builds tab i, so arrSortid needs at
     * least as many entries as arrText.
     */
    private int[] arrSortid;
    private String[] arrText;//二级分类名称
    private String[] arrBigTypeText;//一级分类名称

    private TextView title;
    private ImageView backLeft;
    private ImageView saveRight;

    private TabLayout tabLayout_order;
    private ViewPager viewpager_order;
    private List<BaseFragment> fragments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_type_list);
        context=this;
        Bundle bundle=getIntent().getExtras();
        // getExtras() must be non-null here; missing ints read as 0, which opens column 0 on its
        // first tab.
        tab_position=bundle.getInt("tab");
        key=bundle.getInt("key");

        MyApplication application=(MyApplication) ((Activity)context).getApplication();
        arrSortid=application.getArrTypeId()[key];
        arrText=application.getArrTypeText()[key];
        arrBigTypeText=application.getArrBigTypeText();

        findView();

        initData();
    }

    private void initData() {
        fragments = new ArrayList<>();
        final List<String> TAB_TITLES = new ArrayList<>();
        //建立tab标题
        for (int i = 0; i < arrText.length; i++) {
            // The int id becomes a string by concatenation with "", so 12 is passed as "12".
            fragments.add(DetailTypeListFragment.newInstance(arrSortid[i]+""));
            TAB_TITLES.add(arrText[i]);
            tabLayout_order.addTab(tabLayout_order.newTab().setText(TAB_TITLES.get(i)));
        }
        // 设置TabLayout的模式,可以设置：固定的，可以滑动的
        tabLayout_order.setTabMode(TabLayout.MODE_SCROLLABLE);

        // TabLayout.MODE_FIXED这种模式一栏按钮是占满的;TabLayout.MODE_SCROLLABLE这种模式无论按钮文字多长，都是按实际文字定义key

        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), fragments, TAB_TITLES);
        viewpager_order.setAdapter(adapter);
        //指定TabLayout和ViewPager关联
        tabLayout_order.setupWithViewPager(viewpager_order);

        TabLayout.Tab tab= tabLayout_order.getTabAt(tab_position);
        // Selecting the page after setupWithViewPager also selects the matching tab; ViewPager
        // clamps a position past the last page to the last page.
        viewpager_order.setCurrentItem(tab_position);

    }

    private void findView() {
        backLeft=(ImageView)findViewById(R.id.back_left);
        //点击返回, 结束该activity
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title=(TextView)findViewById(R.id.title);
        // The screen title is the first-level name at the same key index.
        title.setText(arrBigTypeText[key]);
        saveRight=(ImageView)findViewById(R.id.save_right);
        // The right-hand button stays in the layout but is fully transparent.
        saveRight.setAlpha(0.f);

        tabLayout_order=(TabLayout)findViewById(R.id.tabLayout_order);
        viewpager_order=(ViewPager)findViewById(R.id.viewpager_order);

    }

    //viewpager适配器
    private class FragAdapter extends FragmentPagerAdapter {

        /**
         * The adapter serves the prebuilt fragments by position, with titles from the parallel
         * list; both lists are shared with initData and must stay the same size.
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
