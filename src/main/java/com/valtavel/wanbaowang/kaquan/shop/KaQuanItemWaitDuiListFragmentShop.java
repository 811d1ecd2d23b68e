/*
 * Loads a shop's list of KaQuanFenFaBeans page by page from the getkaquanwaitduiofshop endpoint
 * and shows it through KaQuanItemWaitDuiListAdapterOfShop inside a pull-to-refresh layout. Refresh
 * resets page and isLoadmore, and load-more advances them; both then call initData. Its callback
 * sends list bodies to processData, which either builds a new adapter over a freshly parsed list
 * or appends to the existing one. A negative integer body starts LoginWithWeixin's login and
 * finishes the host activity. A "0" body on a first load, or when the list is empty, clears the
 * list and shows the empty-state text.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class KaQuanItemWaitDuiListFragmentShop extends BaseFragment {

    private RecyclerView recycler_view_order_list;
    private String shopid;
    private KaQuanItemWaitDuiListAdapterOfShop kaQuanadapter;
    /**
     * Once processData has built the adapter, this list object is shared with it, so clear and
     * addAll here change what the adapter shows.
     */
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans=new ArrayList<>();
    private LinearLayoutManager manager;
    private SmartRefreshLayout refreshLayout;
    /**
     * Zero-based page sent as p; refresh sets it to 0, and each load-more adds one.
     */
    private int page;
    private boolean isLoadmore=false;
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeansmore = new ArrayList<>();
    private TextView tv_nodata_orderlist;

    public static KaQuanItemWaitDuiListFragmentShop newInstance(String shopid) {
        KaQuanItemWaitDuiListFragmentShop kaQuanListFragment = new KaQuanItemWaitDuiListFragmentShop();
        Bundle bundle = new Bundle();
        bundle.putString("shopid",shopid);
        kaQuanListFragment.setArguments(bundle);
        return kaQuanListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "shopid" argument is written by newInstance and is sent as a POST parameter with
        // every request.
        shopid = getArguments().getString("shopid");
        page=0;
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.order_list_recycler, null);
        recycler_view_order_list = view.findViewById(R.id.recycler_view_order_list);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        tv_nodata_orderlist = view.findViewById(R.id.tv_nodata_orderlist);
        //设置 Header 为 刷新
        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        //刷新列表
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page=0;
                isLoadmore=false;
                initData();
                // Ends the refresh animation after 1000 ms whether or not the response has
                // arrived.
                refreshLayout.finishRefresh(1000);
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With no adapter yet, load-more loads page 0 as a first load; after that, page 0
                // becomes 1 and the result is appended.
                page = kaQuanadapter == null ? 0 : page + 1;
                isLoadmore = kaQuanadapter != null;
                initData();
                refreshLayout.finishLoadMore(1000);
            }
        });
        return view;
    }


    @Override
    public void initData() {
        String url="https://www.kaquan-shop.example/android/kaquan/getkaquanwaitduiofshop.php?action=getkaquanwaitduiofshop&p="+page;
        OkGo.<String>post(url)
                .params("shopid",shopid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A negative integer body such as "-1" leads to login. Bodies longer than
                        // 20 characters are list data, and "0" (one character) means no rows.
                        if(Utils.isString2int(response.body()) && Integer.parseInt(response.body())<0){
                            new LoginWithWeixin(context).login();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        } else if(response.body().length()>20){
                                processData(response.body());
                                tv_nodata_orderlist.setVisibility(View.GONE);
                                recycler_view_order_list.setVisibility(View.VISIBLE);
                            }else if(response.body().equals("0")&&(!isLoadmore||kaQuanFenFaListBeans.isEmpty())){
                                // Clearing the shared list before notifying drops the adapter's
                                // count to zero, so stale rows from an earlier load are gone even
                                // though the RecyclerView is then hidden.
                                kaQuanFenFaListBeans.clear();
                                if(kaQuanadapter!=null){
                                    kaQuanadapter.notifyDataSetChanged();
                                }
                                tv_nodata_orderlist.setVisibility(View.VISIBLE);
                                recycler_view_order_list.setVisibility(View.GONE);
                            }
                    }
                });
    }

    /*
     * 解析json，展示列表
     * */
    private void processData(String responseData) {

        // isLoadmore false means a first load or refresh: the parsed list replaces the old one,
        // and a new adapter and layout manager are attached.
        if(!isLoadmore){
            //非加载更多的话
            //请求返回列表数据
            kaQuanFenFaListBeans=KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(responseData);
            //设置适配器
            kaQuanadapter=new KaQuanItemWaitDuiListAdapterOfShop(context,kaQuanFenFaListBeans,shopid);
            recycler_view_order_list.setAdapter(kaQuanadapter);
            //设置layoutManager
            manager = new LinearLayoutManager(context);
            recycler_view_order_list.setLayoutManager(manager);

        }else {
            //加载更多的话
            //返回列表数据
            kaQuanFenFaListBeansmore=KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(responseData);
            // Appends the new page into the list the adapter already holds, so
            // notifyDataSetChanged is enough to show it.
            kaQuanFenFaListBeans.addAll(kaQuanFenFaListBeansmore);
            // RecyclerView.Adapter有自带的通知机制
            kaQuanadapter.notifyDataSetChanged();
            // Reset here so the next request is treated as a first load unless load-more sets it
            // again.
            isLoadmore=false;
        }
    }


}
