/*
 * Shows a shop's voucher records from the getkaquanokoverofshop endpoint as a paged list with
 * pull-to-refresh and load-more. The shop id travels through the fragment arguments to onCreate.
 * initView connects both gestures to initData, and initData posts the current page. Its success
 * callback starts a login, passes data to processData, or shows the empty-state text. page and
 * isLoadmore are shared state: they choose between rebuilding the list with a new
 * KaQuanItemOkOverListFragmentAdapterOfShop and appending to the list that adapter already holds.
 */
package com.valtavel.wanbaowang.kaquan.shop;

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
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class KaQuanItemOkOverListFragmentShop extends BaseFragment {

    private RecyclerView recycler_view_order_list;
    private String shopid;
    /**
     * processData replaces this list in replace mode and passes the same object to the adapter, so
     * later addAll calls reach the adapter's data directly.
     */
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans = new ArrayList<>();
    private KaQuanItemOkOverListFragmentAdapterOfShop kaQuanadapter;
    private int page;//分页开始加载的页数

    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager manager;//线性布局管理器


    private TextView tv_nodata_orderlist;

    public static KaQuanItemOkOverListFragmentShop newInstance(String shopid) {
        KaQuanItemOkOverListFragmentShop kaQuanListFragment_store = new KaQuanItemOkOverListFragmentShop();
        Bundle arguments = new Bundle();
        arguments.putString("shopid", shopid);
        kaQuanListFragment_store.setArguments(arguments);
        return kaQuanListFragment_store;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was built through newInstance or given
        // arguments some other way, and then this line throws.
        shopid = getArguments().getString("shopid");
        page = 0;
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.order_list_recycler, null);
        recycler_view_order_list = (RecyclerView) view.findViewById(R.id.recycler_view_order_list);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);

        tv_nodata_orderlist = (TextView) view.findViewById(R.id.tv_nodata_orderlist);

        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 0;
                isLoadmore = false;
                initData();
                // The spinner stops after a fixed 1000 ms, whether or not the reply has arrived.
                refreshlayout.finishRefresh(1000);
            }
        });
        //加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Before the first data reply creates the adapter, load-more falls back to page 0
                // in replace mode. After that it asks for page + 1 (0, then 1, then 2) and
                // appends.
                page = kaQuanadapter == null ? 0 : page + 1;
                isLoadmore = kaQuanadapter != null;
                initData();
                refreshlayout.finishLoadMore(1000);
            }
        });
        return view;
    }

    private boolean isLoadmore = false;
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeansmore = new ArrayList<KaQuanFenFaBeans>();

    @Override
    public void initData() {
        // Page number in the query string and shop id as a form field. Only onSuccess is
        // overridden, so a network failure changes nothing on screen.
        PostRequest postRequest = OkGo.<String>post("https://www.coupon-shop.example/android/kaquan/getkaquanokoverofshop.php?action=getkaquanokoverofshop&p="
                + page).params("shopid", shopid);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // A body that parses as a negative integer, for example "-1", starts
                // LoginWithWeixin and finishes the host activity.
                if (Utils.isString2int(response.body()) && Integer.parseInt(response.body()) < 0) {
                    LoginWithWeixin loginWithWeixin = new LoginWithWeixin(context);
                    loginWithWeixin.login();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else if (response.body().length() > 20) {
                    processData(response.body());
                    tv_nodata_orderlist.setVisibility(View.GONE);
                    recycler_view_order_list.setVisibility(View.VISIBLE);
                } else if (response.body().equals("0") && (!isLoadmore || kaQuanFenFaListBeans.isEmpty())) {
                    tv_nodata_orderlist.setVisibility(View.VISIBLE);
                    recycler_view_order_list.setVisibility(View.GONE);
                }
            }
        });
    }

    private void processData(String body) {
        if (!isLoadmore) {
            // Replace mode parses a fresh list and gives it to a new adapter and layout manager.
            kaQuanFenFaListBeans = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(body);
            kaQuanadapter = new KaQuanItemOkOverListFragmentAdapterOfShop(context, kaQuanFenFaListBeans, shopid);
            recycler_view_order_list.setAdapter(kaQuanadapter);
            manager = new LinearLayoutManager(context);
            recycler_view_order_list.setLayoutManager(manager);


        } else {
            //加载更多
            kaQuanFenFaListBeansmore = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(body);
            // Appends to the list object the adapter holds, then redraws every row. isLoadmore is
            // cleared once the page is merged.
            kaQuanFenFaListBeans.addAll(kaQuanFenFaListBeansmore);
            kaQuanadapter.notifyDataSetChanged();
            isLoadmore = false;
        }
    }
}
