/*
 * Shows one first-level column: a grid of its second-level categories above a pull-to-refresh list
 * of items fetched page by page. newInstance passes the column index as the "houzhui" argument,
 * and onCreate reads it before initView uses it to take the column's id, name and image arrays
 * from MyApplication. initData first renders any cached response for the current page and then
 * requests the same page over the network. Each successful response is cached under its request
 * URL and passed to processData, which either replaces the list or, when isLoadmore is set,
 * appends to it. Tapping a grid cell opens DetailTypeListActivity on the matching tab.
 */
package com.valtavel.wanbaowang.advfragment.channel.mtypepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valtavel.wanbaowang.MyApplication;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.firstpage.FirstPageAdvItemAdapter;
import com.valtavel.wanbaowang.advfragment.channel.firstpage.FirstRecycleViewBean;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.base.NavBarGridViewAdapter;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.view.NoScrollGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * 带有下拉刷新，recylerview
 * 对应各个一级栏目的各个fragment,可以足够灵活
 */

public class MTypePageFragment extends BaseFragment{

    /**
     * Zero-based page number sent as the p query parameter: it is reset to 0 in onCreate and on
     * pull-to-refresh, and advanced by one on each load-more.
     */
    private int page;
    private int key;//0号栏目，1号栏目

    private RecyclerView recycler_view_navitem;   // 根据json数据条目数目动态添加的
    private FirstPageAdvItemAdapter advadapter;
    private ArrayList<FirstRecycleViewBean> firstRecycleViewBeans;
    /**
     * Holds only the most recently loaded extra page until it is appended to
     * firstRecycleViewBeans.
     */
    private ArrayList<FirstRecycleViewBean> firstRecycleViewBeans_more;

    private NoScrollGridView gridview_navbar;
    private int[] arrSortid;
    private int[] arrImages;
    private String[] arrText;
    private NavBarGridViewAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private boolean isLoadmore=false;//点击加载更多之后变为true,执行了加载更多之后再次变为false

    public static final MTypePageFragment newInstance(int i) {         //静态方法，创建 MTypePageFragment 并传入栏目编号
        MTypePageFragment fragment = new MTypePageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("houzhui", i);                       //栏目编号以 houzhui 为键传入
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // key must be set before initView, which reads the column arrays through getArgu.
        key = getArguments().getInt("houzhui");
        super.onCreate(savedInstanceState);
        page=0;
    }

    @Override
    public View initView() {
        // Must run before initgridView, which builds the grid adapter from arrText and arrImages.
        getArgu();//获得传入的参数, key
        View view = View.inflate(context, R.layout.mtypepage_recycler, null);
        recycler_view_navitem = (RecyclerView) view.findViewById(R.id.recycler_view_navitem);
        gridview_navbar = (NoScrollGridView)view.findViewById(R.id.gridview_navbar);

        //设置刷新控件
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at page 0 and clears isLoadmore, so processData replaces the
                // list instead of appending to it.
                page=0;
                isLoadmore=false;
                initData();
                //结束刷新
                refreshLayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // If nothing has loaded yet, load-more behaves like a first load of page 0.
                // Otherwise it asks for the next page (for example, page 2 becomes 3) and sets
                // isLoadmore so the result is appended.
                page = firstRecycleViewBeans == null ? 0 : page + 1;
                isLoadmore=firstRecycleViewBeans != null;
                // The request is asynchronous; the load-more indicator is closed after a fixed
                // 1000 ms delay, independent of when the response arrives.
                getDataFromNetbyOkGo();
                //结束刷新
                refreshLayout.finishLoadMore(1000);
            }
        });

        initgridView();
        return view;
    }

    private void getArgu() {
        // The fragment's context is cast to Activity to reach the application, so context must be
        // an Activity.
        MyApplication application=(MyApplication) ((Activity)context).getApplication();
        arrSortid=application.getArrTypeId()[key];
        arrText=application.getArrTypeText()[key];
        arrImages=application.getArrTypeImages()[key];
    }


    private void initgridView() {
        adapter=new NavBarGridViewAdapter(context, arrText, arrImages);
        gridview_navbar.setAdapter(adapter);
        gridview_navbar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //二级分类列表
                Intent intent=new Intent(context,DetailTypeListActivity.class);
                intent.putExtra("key", key);
                intent.putExtra("tab", position);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // The cache key is the full request URL, so each column and page is cached separately.
        String cache_string = CacheUtils.getString(context, "https://www.portal.example/android/indexwithnavbar.php?key="+ key + "&p=" + page);
        if (!TextUtils.isEmpty(cache_string)) {
            processData(cache_string);
        }

        // Cached data, if any, is shown first and is then replaced by the network response.
        getDataFromNetbyOkGo();
    }

    private void getDataFromNetbyOkGo() {
        String url = "https://www.portal.example/android/indexwithnavbar.php?key="+ key + "&p=" + page;
        // The saved longitude and latitude strings are sent as POST parameters with every page
        // request.
        PostRequest request = OkGo.<String>post(url).params("longitude",CacheUtils.getString(context,"longitude")).params("latitude",CacheUtils.getString(context,"latitude")) ;
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // A body that is just a negative integer is neither cached nor shown. Instead,
                // LoginWithWeixin's login runs and the hosting activity is finished.
                if (Utils.isString2int(response.body()) && (Integer.parseInt(response.body()) < 0)) {
                    new LoginWithWeixin(context).login();
                    getActivity().finish();
                } else {
                    CacheUtils.putString(context, "https://www.portal.example/android/indexwithnavbar.php?key="+ key + "&p=" + page, response.body());
                    processData(response.body());
                }

            }
        });
    }

    private void processData(String response) {
        // isLoadmore is cleared after one append, so only the response to a load-more is appended.
        if (!isLoadmore) {
            firstRecycleViewBeans = FirstRecycleViewBean.arrayFirstRecycleViewBeanFromData(response);
        } else {
            firstRecycleViewBeans_more = FirstRecycleViewBean.arrayFirstRecycleViewBeanFromData(response);
            // Appending needs firstRecycleViewBeans to be non-null; onLoadMore ensures this by
            // setting isLoadmore only when a list already exists.
            firstRecycleViewBeans.addAll(firstRecycleViewBeans_more);
            isLoadmore=false;
        }
        // A new adapter and layout manager are attached on every response, so the whole list is
        // rebuilt, including after an append.
        advadapter = new FirstPageAdvItemAdapter(context, firstRecycleViewBeans);
        LinearLayoutManager layout = new LinearLayoutManager(context);
        // 设置布局管理器
        layout.setSmoothScrollbarEnabled(true);
        layout.setAutoMeasureEnabled(true);//排列的子视图大小可能会改变
        recycler_view_navitem.setLayoutManager(layout);
        // 如果可以确定每个Item的高度是固定的，设置这个选项可以提高性能
        recycler_view_navitem.setHasFixedSize(true);
        recycler_view_navitem.setNestedScrollingEnabled(false);
        recycler_view_navitem.setFocusableInTouchMode(false);
        recycler_view_navitem.setAdapter(advadapter);

        advadapter.notifyDataSetChanged();

    }
}
