/*
 * Shows one tab's order list and pages orders from the server, sending its tab index and a page
 * number. Pulling down resets the page to 0 and replaces the list. Pulling up asks for the next
 * page and appends it, or does a first load when no adapter exists yet. Both paths go through
 * initData, whose reply handler does one of three things. A negative number sends the user to
 * login, a body over 20 characters is parsed by processData, and exactly "0" updates the no-orders
 * view. The page and isLoadmore fields carry the pull listeners' choice to processData, which
 * either rebuilds the list and adapter or appends to them.
 */
package com.valtavel.wanbaowang.market.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.base.BaseFragment;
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

public class OrderListFragment extends BaseFragment {

    //定义控件
    private int tab;
    private RecyclerView recycler_view_order_list;
    private ArrayList<OrderListBean> orderListBeans = new ArrayList<>();
    private OrderListAdapter orderadapter;
    private LinearLayoutManager manager;
    private SmartRefreshLayout refreshLayout;
    private int page;
    private boolean isLoadmore = false;
    private ArrayList<OrderListBean> orderListBeansmore = new ArrayList<>();
    private TextView tv_nodata_orderlist;

    /**
     * Keeps the tab in the fragment arguments instead of a constructor parameter, so onCreate can
     * read it back from getArguments.
     */
    public static OrderListFragment newInstance(int tab) {

        //Bundle 类用作携带数据，它类似于Map，用于存放key-value名值对形式的值。
        OrderListFragment orderListFragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab", tab);
        //fragment保存参数
        orderListFragment.setArguments(bundle);
        return orderListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //fragment取值
        tab = getArguments().getInt("tab");
        page = 0;
    }

    /**
     * Inflates the layout and registers the pull listeners; the request itself is sent by
     * initData.
     */
    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.order_list_recycler, null);
        recycler_view_order_list = view.findViewById(R.id.recycler_view_order_list);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        tv_nodata_orderlist = view.findViewById(R.id.tv_nodata_orderlist);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        //下拉刷新监听事件
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 0;
                isLoadmore = false;
                initData();
                // Hides the refresh header after 1000 ms, whether or not the reply has arrived by
                // then.
                refreshlayout.finishRefresh(1000);
            }
        });
        //设置上拉加载监听事件：
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Before any list has loaded, orderadapter is null, so a pull-up asks for page 0
                // and processData builds a fresh list. Otherwise page 2 becomes 3 and the results
                // are appended.
                page = orderadapter == null ? 0 : page + 1;
                isLoadmore = orderadapter != null;
                initData();
                refreshlayout.finishLoadMore(1000);
            }
        });

        return view;
    }

    @Override
    public void initData() {
        //OkGo网络请求
        //0待支付，1待发货，2待收货，3待评价，4所有订单
        OkGo.<String>post("https://www.market.example/android/market/getOrderList.php?action=getOrderList&tab=" + tab + "&p=" + page)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());

                        //返回负数时跳转到登录界面
                        if (Utils.isString2int(response.body()) && Integer.parseInt(response.body()) < 0) {
                            new LoginWithWeixin(context).login();
                            // The reply can arrive after the fragment has left its activity, where
                            // getActivity returns null.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                            return;
                        }
                        // Bodies over 20 characters are treated as order JSON, and exactly "0"
                        // means no orders for this request. Any other short body changes nothing.
                        // A "0" for page 0 clears the loaded rows and shows the "no orders" text,
                        // while a "0" on a later page keeps the current rows.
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
                            if (orderListBeans.isEmpty()) {
                                //显示“没有订单”
                                tv_nodata_orderlist.setVisibility(View.VISIBLE);
                                recycler_view_order_list.setVisibility(View.GONE);
                            }

                        }
                    }
                });
    }

    /**
     * When isLoadmore is false, the list field and the adapter are replaced together, so the
     * delete callback removes from the same list object the adapter displays. When it is true, the
     * new orders are added to the existing list.
     */
    private void processData(String body) {
        if (!isLoadmore) {
            orderListBeans = OrderListBean.arrayOrderListBeanFromData(body);
            orderadapter = new OrderListAdapter(context, orderListBeans);
            //为RecycleView设置适配器
            recycler_view_order_list.setAdapter(orderadapter);
            //为RecycleView设置布局管理者中的每条数据用怎么样的方式展示
            manager = new LinearLayoutManager(context);
            recycler_view_order_list.setLayoutManager(manager);
            //设置删除的接口回调,对OrderListAdapter中的内部接口实现
            orderadapter.setOnDeleteListener(new OrderListAdapter.OnDeleteListener() {

                @Override
                public void onDelete(int position) {
                    //按删除，执行的代码
                    orderListBeans.remove(position);
                    orderadapter.notifyDataSetChanged();

                }
            });
        } else {
            // Appends a later page to the list the current adapter already holds, so earlier rows
            // keep their places.
            orderListBeansmore = OrderListBean.arrayOrderListBeanFromData(body);
            orderListBeans.addAll(orderListBeansmore);
            orderadapter.notifyDataSetChanged();
            //加载完以后，记得把isLoadmore还原回去
            isLoadmore = false;
        }

    }
}
