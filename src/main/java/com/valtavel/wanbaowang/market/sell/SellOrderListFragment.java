/*
 * Loads one status tab of the seller's orders page by page from the server and shows them in a
 * RecyclerView inside a pull-to-refresh layout. The tab comes from the arguments set in
 * newInstance. page and isLoadmore are shared state that the refresh and load-more listeners set
 * before calling initData, and processData reads isLoadmore to decide between replacing the list
 * and adapter and appending to them. A reply that is a negative whole number starts
 * LoginWithWeixin and closes the host activity, and a reply of "0" can show the no-data message.
 */
package com.valtavel.wanbaowang.market.sell;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.market.order.OrderListBean;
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

public class SellOrderListFragment extends BaseFragment {

    /**
     * Sent as the tab query parameter.
     */
    private int tab;
    /**
     * Zero-based page index sent as p. It is reset to 0 on refresh and moved forward on load-more.
     */
    private int page;
    private RecyclerView recycler_view_order_list;
    private TextView tv_nodata_orderlist;
    private ArrayList<OrderListBean> orderListBeans = new ArrayList<>();
    /**
     * Holds only the most recently appended page, while the rows shown live in orderListBeans.
     */
    private ArrayList<OrderListBean> orderListBeansmore = new ArrayList<>();
    private SellOrderListAdapter orderadapter;
    /**
     * onLoadMore sets this to true once an adapter exists, and both a refresh and the append in
     * processData clear it.
     */
    private boolean isLoadmore;//用来判断是加载更多用的
    private LinearLayoutManager manager;
    private SmartRefreshLayout refreshLayout;

    /**
     * The tab is stored in the arguments bundle, so it survives when the system recreates the
     * fragment, and onCreate reads it back.
     */
    public static SellOrderListFragment newInstance(int tab) {
        SellOrderListFragment orderListFragment = new SellOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab", tab);
        orderListFragment.setArguments(bundle);
        return orderListFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tab = getArguments().getInt("tab");
        page = 0;
    }

    @Override
    public View initView() {
        View inflate = View.inflate(context, R.layout.order_list_recycler, null);
        recycler_view_order_list = (RecyclerView) inflate.findViewById(R.id.recycler_view_order_list);
        refreshLayout = (SmartRefreshLayout) inflate.findViewById(R.id.refreshLayout);
        tv_nodata_orderlist = (TextView) inflate.findViewById(R.id.tv_nodata_orderlist);
        // The classic header also shows the time of the last refresh.
        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts at page 0 in replace mode, so processData builds a fresh
                // list.
                page = 0;
                isLoadmore = false;
                initData();
                // The spinner stops after 1000 ms whatever the state of the asynchronous request.
                refreshLayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // When nothing has been loaded yet, load-more fetches page 0 as a first load.
                // Otherwise it fetches the next page, so with pages 0 and 1 shown, page becomes 2.
                page = orderadapter == null ? 0 : page + 1;
                isLoadmore = orderadapter != null;
                initData();
                refreshLayout.finishLoadMore(1000);
            }
        });
        return inflate;
    }

    @Override
    public void initData() {
        // Tab and page are sent as query parameters: tab 2 and page 1 give "tab=2&p=1".
        String url = "https://www.shop.example/android/market/getSellList.php?action=getSellList&tab="
                + tab + "&p=" + page;
        OkGo.<String>post(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // A whole-number reply below zero starts the login flow and closes the host
                // activity, and the return skips all list handling.
                if (Utils.isString2int(response.body())) {
                    if (Integer.parseInt(response.body()) < 0) {
                        //调起登录界面，登录数据
                        new LoginWithWeixin(context).login();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                        return;
                    }
                }
                // A body over 20 characters is treated as order data, and "0" means no orders. Any
                // other short body changes nothing. A "0" for page 0 clears the loaded rows, while a
                // load-more that returns "0" keeps the rows already shown.
                if (response.body().length() > 20) {
                    processData(response.body());
                    tv_nodata_orderlist.setVisibility(View.GONE);
                    recycler_view_order_list.setVisibility(View.VISIBLE);
                } else if (response.body().equals("0")) {
                    if (page == 0) {
                        orderListBeans.clear();
                        if (orderadapter != null) {
                            orderadapter.notifyDataSetChanged();
                        }
                    }
                    // The no-data message replaces the list only when no rows remain.
                    if (orderListBeans.isEmpty()) {
                        tv_nodata_orderlist.setVisibility(View.VISIBLE);
                        recycler_view_order_list.setVisibility(View.GONE);
                    }
                }

            }
        });
    }


    private void processData(String body) {
        // On refresh, the list, adapter and layout manager are all replaced. Load-more appends to
        // the same list the adapter holds, which is why notifyDataSetChanged is enough. Load-more
        // that arrives before orderadapter exists is shown as the first list instead.
        if (!isLoadmore) {
            // The reply is parsed into a new list, and a new adapter wraps that list.
            orderListBeans = OrderListBean.arrayOrderListBeanFromData(body);
            orderadapter = new SellOrderListAdapter(context, orderListBeans);
            recycler_view_order_list.setAdapter(orderadapter);
            manager = new LinearLayoutManager(context);
            recycler_view_order_list.setLayoutManager(manager);
        } else {
            //加载更多
            orderListBeansmore = OrderListBean.arrayOrderListBeanFromData(body);
            orderListBeans.addAll(orderListBeansmore);
            // The list was changed in place, so redrawing every row brings the appended orders
            // into view.
            orderadapter.notifyDataSetChanged();
            // Clearing the flag means the next reply replaces the list unless onLoadMore sets the
            // flag again.
            isLoadmore = false;
        }

    }
}
