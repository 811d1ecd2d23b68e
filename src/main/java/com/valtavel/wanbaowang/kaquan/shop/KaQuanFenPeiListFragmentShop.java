/*
 * Shows a shop's card-voucher distribution records as a paged list with pull-to-refresh and
 * load-more. newInstance puts the shop id in the arguments, and onCreate reads it back and resets
 * the page. initView wires both gestures to initData, which posts the page and shop id to the
 * server. The reply either starts LoginWithWeixin, goes to processData, or shows the empty-state
 * text. The fields page and isLoadmore are shared by the listeners and the callback, and they
 * decide whether processData replaces the list or appends to it.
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

public class KaQuanFenPeiListFragmentShop extends BaseFragment {

    private RecyclerView recycler_view_order_list;
    private String shopid;
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans = new ArrayList<>();
    private KaQuanFenPeiListAdapterOfShop kaQuanadapter;
    /**
     * Zero-based page number sent as p. It is reset to 0 on create and on refresh, and goes up by
     * one on each load-more once an adapter exists.
     */
    private int page;//分页开始加载的页数

    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager manager;//线性布局管理器


    private TextView tv_nodata_orderlist;

    public static KaQuanFenPeiListFragmentShop newInstance(String shopid) {
        KaQuanFenPeiListFragmentShop kaQuanListFragment_store = new KaQuanFenPeiListFragmentShop();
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
                // finishRefresh(1000) stops the spinner after a fixed delay, not when the reply
                // arrives, so the indicator can stop before or after the list changes.
                refreshlayout.finishRefresh(1000);
            }
        });
        //加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Until a data reply has built the adapter, a load-more acts like a refresh: page
                // 0 in replace mode. After that it asks for the next page (0, then 1, then 2) in
                // append mode.
                page = kaQuanadapter == null ? 0 : page + 1;
                isLoadmore = kaQuanadapter != null;
                initData();
                refreshlayout.finishLoadMore(1000);
            }
        });
        return view;
    }

    /**
     * Set by the load-more listener before it requests. processData clears it after appending, and
     * refresh clears it before requesting.
     */
    private boolean isLoadmore = false;
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeansmore = new ArrayList<KaQuanFenFaBeans>();

    @Override
    public void initData() {
        // The page goes in the query string and the shop id in the POST form. Only onSuccess is
        // handled, so a failed request leaves the list as it was.
        PostRequest postRequest = OkGo.<String>post("https://www.coupon-shop.example/android/kaquan/getfenfakaquanofshop.php?action=getfenfakaquanofshop&p="
                + page).params("shopid", shopid);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // A body that parses as a negative integer, such as "-1", starts a login and
                // closes the host activity. isString2int is checked first so that parseInt only
                // sees numeric text.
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
                    kaQuanFenFaListBeans.clear();
                    if (kaQuanadapter != null) {
                        kaQuanadapter.notifyDataSetChanged();
                    }
                    tv_nodata_orderlist.setVisibility(View.VISIBLE);
                    recycler_view_order_list.setVisibility(View.GONE);
                }
            }
        });
    }

    private void processData(String body) {
        // Replace mode parses a fresh list and builds a new adapter and layout manager around it,
        // so the earlier list and adapter are no longer used.
        if (!isLoadmore) {
            kaQuanFenFaListBeans = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(body);
            kaQuanadapter = new KaQuanFenPeiListAdapterOfShop(context, kaQuanFenFaListBeans, shopid);
            recycler_view_order_list.setAdapter(kaQuanadapter);
            manager = new LinearLayoutManager(context);
            recycler_view_order_list.setLayoutManager(manager);


        } else {
            //加载更多
            kaQuanFenFaListBeansmore = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(body);
            // Reached only after a replace pass has built kaQuanadapter.
            kaQuanFenFaListBeans.addAll(kaQuanFenFaListBeansmore);
            kaQuanadapter.notifyDataSetChanged();
            isLoadmore = false;
        }
    }
}
