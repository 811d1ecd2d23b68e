/*
 * Shows one tab of the user's own coupons in a list that supports pull-to-refresh and load-more. A
 * refresh resets page to 0, while load-more advances page and sets isLoadmore. initData then posts
 * page and tab and branches on the reply. A negative number triggers a WeChat login and closes the
 * host, and a long body is parsed by processData, which either builds a fresh adapter or appends
 * to the current list. A "0" reply shows the empty view.
 */
package com.valtavel.wanbaowang.kaquan.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.daili.dailikaquan.KaQuanFenFaBeans;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class KaQuanItemOfUserOwnerListFragment extends BaseFragment
{
    /**
     * Overwritten from the arguments in onCreate. It is sent as the tab parameter and handed to
     * the adapter.
     */
    private String tab = "1";
    private RecyclerView recycler_view_order_list;
    private SmartRefreshLayout refreshLayout;
    /**
     * Zero-based page index, sent in the query string as p.
     */
    private int page;
    private LinearLayoutManager manager;
    private KaQuanOfUserListAdapter kaQuanadapter;
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans = new ArrayList<>();
    /**
     * True only between a load-more gesture and the processData call that appends its page.
     */
    private boolean isLoadmore = false;
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeansmore = new ArrayList<>();
    private TextView tv_nodata_orderlist;

    /**
     * The tab is stored in the arguments Bundle, which the fragment framework keeps when it
     * recreates the fragment.
     */
    public static KaQuanItemOfUserOwnerListFragment newInstance(String tab)
    {
        KaQuanItemOfUserOwnerListFragment kaQuanListFragment = new KaQuanItemOfUserOwnerListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tab", tab);
        kaQuanListFragment.setArguments(bundle);
        return kaQuanListFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was built through newInstance.
        tab = getArguments().getString("tab");
        page = 0;
    }


    @Override
    public View initView()
    {
        View view = View.inflate(context, R.layout.order_list_recycler, null);
        recycler_view_order_list = view.findViewById(R.id.recycler_view_order_list);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        tv_nodata_orderlist = view.findViewById(R.id.tv_nodata_orderlist);

        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));//设置经典风格 Header 并显示上次刷新时间
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {   // 设置刷新监听
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page=0;
                isLoadmore =false;
                initData();
                // The header closes after a fixed second, whether or not the request has returned.
                refreshLayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
        {   // 设置加载加载监听
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Before any page has loaded the adapter is null, so load-more acts as a first
                // load; otherwise page 2 becomes 3 and rows are appended.
                page = kaQuanadapter == null ? 0 : page + 1;
                isLoadmore = kaQuanadapter != null;
                initData();
                refreshLayout.finishLoadMore(1000);
            }
        });
        return view;
    }


    @Override
    public void initData()
    {
        OkGo.<String>post("https://www.coupon-shop.example/android/kaquan/getuserownerkaquan.php?action=getuserownerkaquan&p="+page)
                .params("tab",tab)
                .execute(new StringCallback()
                {
                    @Override
                    public void onSuccess(Response<String> response)
                    {
                        LogUtil.e(response.body());
                        // A negative integer reply means the user is not logged in.
                        if(Utils.isString2int(response.body()) && Integer.parseInt(response.body()) <0)
                        {
                            new LoginWithWeixin(KaQuanItemOfUserOwnerListFragment.this.context).login();
                            if(getActivity() != null)
                            {
                                getActivity().finish();
                            }
                        }
                        else if(response.body().length()>20)
                        {
                            KaQuanItemOfUserOwnerListFragment.this.processData(response.body());
                            tv_nodata_orderlist.setVisibility(View.GONE);
                            recycler_view_order_list.setVisibility(View.VISIBLE);
                        }else if(response.body().equals("0") && (!isLoadmore || kaQuanFenFaListBeans.isEmpty()))
                        {
                            //无数据时显示的布局
                            tv_nodata_orderlist.setVisibility(View.VISIBLE);
                            recycler_view_order_list.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 处理网络请求返回的数据
     *
     */
    private void processData(String ordersString)
    {
        if(!isLoadmore)
        {
            // Each non-append load replaces the list and builds a new adapter and layout manager.
            kaQuanFenFaListBeans = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(ordersString);
            kaQuanadapter = new KaQuanOfUserListAdapter(context, kaQuanFenFaListBeans,tab);
            recycler_view_order_list.setAdapter(kaQuanadapter);
            manager = new LinearLayoutManager(context);
            recycler_view_order_list.setLayoutManager(manager);

        }else
        {
            kaQuanFenFaListBeansmore = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(ordersString);
            // New rows go into the same list object the adapter holds, so notifyDataSetChanged is
            // enough to show them.
            kaQuanFenFaListBeans.addAll(kaQuanFenFaListBeansmore);
            kaQuanadapter.notifyDataSetChanged();
            // Reset here so that the next request replaces the list unless another load-more sets
            // this flag again.
            isLoadmore =false;
        }
    }
}
