/*
 * Shows a paged, pull-to-refresh list of KaQuanFenFaBeans entries for one dailiid, drawn by
 * KaQuanItemWaitDuiListAdapter from the getkaquanitemwaitdui endpoint. newInstance stores the id
 * and onCreate reads it back. The refresh and load-more gestures wired in initView set page and
 * isLoadmore, then call initData to post them. A reply long enough to be list data goes to
 * processData, which either rebuilds the adapter around a new list or appends to the list that
 * adapter already holds.
 */
package com.valtavel.wanbaowang.daili.dailikaquan;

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

public class KaQuanItemWaitDuiListFragment extends BaseFragment {


    /**
     * Zero-based page index sent as the p query parameter. It is reset on refresh and advanced by
     * one on load more.
     */
    private int page;
    private RecyclerView recycler_view_order_list;
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans = new ArrayList<>();
    /**
     * Selects append rather than rebuild in processData. It is set only by load more with an
     * adapter present and cleared after each append.
     */
    private boolean isLoadmore = false;
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeansmore = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager manager;
    private KaQuanItemWaitDuiListAdapter kaQuanadapter;
    private TextView tv_nodata_orderlist;
    private String dailiid;


    public static KaQuanItemWaitDuiListFragment newInstance(String dailiid) {
        KaQuanItemWaitDuiListFragment fragment = new KaQuanItemWaitDuiListFragment();
        Bundle args = new Bundle();
        args.putString("dailiid", dailiid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the bundle set in newInstance; a fragment created another way has no arguments
        // and fails here.
        dailiid = getArguments().getString("dailiid");
        page = 0;
    }


    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.order_list_recycler,null);
        recycler_view_order_list = view.findViewById(R.id.recycler_view_order_list);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        tv_nodata_orderlist = view.findViewById(R.id.tv_nodata_orderlist);

        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always requests page 0 in rebuild mode, replacing every row.
                page = 0;
                isLoadmore = false;
                initData();
                // Stops the header animation after a fixed 1000 ms, whether or not the request has
                // finished.
                refreshlayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {//上拉加载更多
                // With no adapter yet, a pull-up is handled as a first load at page 0. Example: an
                // adapter present at page 1 gives a request for page 2 that appends.
                page = kaQuanadapter == null ? 0 : page + 1;
                isLoadmore = kaQuanadapter != null;
                initData();
                refreshlayout.finishLoadMore(1000);
            }
        });


        return view;
    }

    @Override
    public void initData() {
        OkGo.<String>post("https://www.coupon-portal.example/android/daili/getkaquanitemwaitdui.php?action=getkaquanitemwaitdui&p="+page)
                .params("dailiid",dailiid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A reply parsing as a negative integer starts LoginWithWeixin.login() and
                        // finishes the hosting activity if it is still attached.
                        if (Utils.isString2int(response.body())&&Integer.parseInt(response.body())<0) {
                            LoginWithWeixin loginWithWeixin = new LoginWithWeixin(context);
                            loginWithWeixin.login();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }else if (response.body().length()>20){
                            processData(response.body());
                            tv_nodata_orderlist.setVisibility(View.GONE);
                            recycler_view_order_list.setVisibility(View.VISIBLE);
                        }else if (response.body().equals("0")&&(!isLoadmore || kaQuanFenFaListBeans.isEmpty())){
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

    /**
     * A rebuild replaces the list field, so a new adapter must wrap the new object. An append
     * mutates the object the adapter already holds and only needs a notify.
     */
    private void processData(String body) {
        if(!isLoadmore){//第一次加载
            kaQuanFenFaListBeans = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(body);
            kaQuanadapter = new KaQuanItemWaitDuiListAdapter(context,kaQuanFenFaListBeans,dailiid);
            recycler_view_order_list.setAdapter(kaQuanadapter);
            manager = new LinearLayoutManager(context);
            recycler_view_order_list.setLayoutManager(manager);
        }else{//加载更多
            kaQuanFenFaListBeansmore = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(body);
            kaQuanFenFaListBeans.addAll(kaQuanFenFaListBeansmore);
            kaQuanadapter.notifyDataSetChanged();
            // Reset after each append, so a later reply rebuilds unless onLoadMore sets the flag
            // again.
            isLoadmore = false;
        }
    }
}
