/*
 * Shows a paged list of forwarded coupons that the agent given by dailiid can still recall, with
 * pull-to-refresh and load-more. newInstance puts the id into the arguments, onCreate reads it
 * back and starts at page 0, and the two listeners set page and isLoadmore before each initData
 * call. initData posts the page and id, then routes the reply to a re-login, to processData or to
 * the empty view. processData rebuilds the adapter on a fresh load or appends to the list the
 * adapter already holds, which is why that list and isLoadmore are shared state.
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

public class KaQuanItemZhanFaChehuiListFragment extends BaseFragment {
    /**
     * Zero-based page index sent as the p query parameter. Refresh sets it back to 0 and load-more
     * increases it by one.
     */
    private int page;
    private SmartRefreshLayout refreshLayout;
    private TextView tv_nodata_orderlist;
    private RecyclerView recycler_view_order_list;
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans = new ArrayList<KaQuanFenFaBeans>();
    private KaQuanItemZhuanFaCanbeChehuiListAdapter kaQuanadapter;
    private LinearLayoutManager manager;
    /**
     * Chooses between replacing and appending in processData. It is set before initData and read
     * only when the reply arrives.
     */
    private boolean isLoadmore = false;
    /**
     * Holds only the most recently parsed extra page. The rows that are shown live in
     * kaQuanFenFaListBeans.
     */
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeansmore = new ArrayList<>();
    private String dailiid;
    public static KaQuanItemZhanFaChehuiListFragment newInstance(String dailiid){
        KaQuanItemZhanFaChehuiListFragment kaQuanListFragment = new KaQuanItemZhanFaChehuiListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("dailiid", dailiid);
        kaQuanListFragment.setArguments(bundle);
        return kaQuanListFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the fragment to come from newInstance, the only shown code that sets these
        // arguments.
        dailiid = getArguments().getString("dailiid");
        page = 0;
    }

    @Override
    public View initView() {
        View view=View.inflate(context, R.layout.order_list_recycler,null);
        recycler_view_order_list =view.findViewById(R.id.recycler_view_order_list);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        tv_nodata_orderlist = view.findViewById(R.id.tv_nodata_orderlist) ;
        // The header also shows when the list was last refreshed.
        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 0;
                isLoadmore = false;
                initData();
                // The request in initData runs asynchronously, so the header closes after a fixed
                // 1000 ms and not when the reply arrives.
                refreshlayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // If no adapter exists yet, nothing has loaded, so load-more starts over as a
                // first load at page 0. Otherwise it asks for the next page, for example 2 becomes
                // 3.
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
        // Only the page goes in the query string. dailiid is sent as a POST parameter.
        String url="https://www.cardshop.example/android/daili/getzhuanfakaquancanbechehuiofdaili.php?action=getzhuanfakaquancanbechehuiofdaili&p="+page;
        OkGo.<String>post(url)
                .params("dailiid",dailiid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A reply that is a negative integer starts LoginWithWeixin and closes the
                        // host activity. The null check covers a fragment that has already been
                        // detached when the callback arrives.
                        if (Utils.isString2int(response.body())&&Integer.parseInt(response.body())<0){
                            new LoginWithWeixin(context).login();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }else {
                            // Bodies longer than 20 characters are list data. Shorter ones are
                            // status codes. Only "0" can show the empty view, and only on a refresh
                            // or while nothing is loaded, so an empty later page keeps the loaded
                            // rows visible. Any other short body changes nothing.
                            if (response.body().length()>20){
                                processData(response.body());
                                tv_nodata_orderlist.setVisibility(View.GONE);
                                recycler_view_order_list.setVisibility(View.VISIBLE);
                            }else{
                                if (response.body().equals("0")) {
                                    //如果全局变量值为空且也没有加载更多的数据
                                    if (!isLoadmore || kaQuanFenFaListBeans.isEmpty()) {
                                        tv_nodata_orderlist.setVisibility(View.VISIBLE);
                                        recycler_view_order_list.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                });
    }
    private void processData(String body){
        //第一次加载数据
        if (!isLoadmore){
            // The parsed list replaces the field and is handed to the new adapter by reference, so
            // the addAll below changes the adapter's own data.
            kaQuanFenFaListBeans = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(body);
            kaQuanadapter = new KaQuanItemZhuanFaCanbeChehuiListAdapter(context,kaQuanFenFaListBeans,dailiid);
            recycler_view_order_list.setAdapter(kaQuanadapter);
            manager = new LinearLayoutManager(context);
            recycler_view_order_list.setLayoutManager(manager);
        }else{//加载更多，在现有基础上添加
            kaQuanFenFaListBeansmore = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(body);
            kaQuanFenFaListBeans.addAll(kaQuanFenFaListBeansmore);
            kaQuanadapter.notifyDataSetChanged();
            // Clearing the flag means any later initData call that onLoadMore did not start
            // rebuilds the list instead of appending to it.
            isLoadmore=false;
        }

    }
}
