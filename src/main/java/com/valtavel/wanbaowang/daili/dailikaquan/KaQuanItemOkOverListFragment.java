/*
 * Shows a paged list of coupons for the agent id in the arguments, fetched from the
 * getkaquanitemokover endpoint and bound with KaQuanItemOkOverListAdapter. Pull-to-refresh reloads
 * page 0 and rebuilds the list. Load-more requests the next page and appends it. initData posts
 * the page and agent id, and processData uses the isLoadmore flag to choose between replacing and
 * appending.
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

public class KaQuanItemOkOverListFragment extends BaseFragment {

    private RecyclerView recycler_view_order_list;
    /**
     * The adapter holds this same list. A fresh load swaps in a new list and adapter, while
     * load-more appends here in place.
     */
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans = new ArrayList<>();
    private LinearLayoutManager manager;
    private KaQuanItemOkOverListAdapter kaQuanadapter;
    /**
     * Tells processData to append instead of replace. Load-more sets it; an append and a refresh
     * clear it.
     */
    private boolean isLoadmore = false;
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeansmore = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Zero-based page index, sent as the p query parameter.
     */
    private int page;
    private String dailiid;
    private TextView tv_nodata_orderlist;

    public static KaQuanItemOkOverListFragment newInstance(String dailiid) {
        Bundle args = new Bundle();

        KaQuanItemOkOverListFragment fragment = new KaQuanItemOkOverListFragment();
        args.putString("dailiid", dailiid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects construction through newInstance, which stores the agent id under this key.
        dailiid = getArguments().getString("dailiid");
        page = 0;


    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.order_list_recycler, null);
        recycler_view_order_list = (RecyclerView) view.findViewById(R.id.recycler_view_order_list);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        tv_nodata_orderlist = (TextView) view.findViewById(R.id.tv_nodata_orderlist);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // A refresh always restarts at page 0 and replaces the list rather than appending.
                page = 0;
                isLoadmore = false;

                initData();


                // Finishes the header animation after a fixed 1000 ms delay, independent of when
                // the response arrives.
                refreshLayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                // With no adapter yet, nothing has loaded, so load-more acts as a first-page load.
                // Once page 0 is shown, it requests page 1, then 2 and so on, appending each.
                page = kaQuanadapter == null ? 0 : page + 1;
                isLoadmore = kaQuanadapter != null;
                initData();

                // The footer uses the same fixed 1000 ms delay.
                refreshLayout.finishLoadMore(1000);
            }
        });
        return view;
    }

    @Override
    public void initData() {
        OkGo.<String>post("https://www.coupon-host.example/android/daili/getkaquanitemokover.php?action=getkaquanitemokover&p=" + page)
                .params("dailiid", dailiid)

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());


                        // Only numeric bodies reach parseInt, and a negative one sends the user to
                        // WeChat login and closes the activity. Bodies over 20 characters are
                        // treated as data. "0" shows the empty view on a refresh, or on a
                        // load-more while the list is still empty.
                        if (Utils.isString2int(response.body()) && (Integer.parseInt(response.body()) < 0)) {


                            new LoginWithWeixin(context).login();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }

                        } else if (response.body().length() > 20) {
                            // A data response always hides the empty text, undoing the view switch
                            // of any earlier "0" response.
                            processData(response.body());
                            tv_nodata_orderlist.setVisibility(View.GONE);
                            recycler_view_order_list.setVisibility(View.VISIBLE);
                        } else if (response.body().equals("0")) { //nodata
                            // A "0" on a load-more past the last page keeps the rows already
                            // shown.
                            if (!isLoadmore || kaQuanFenFaListBeans.isEmpty()) {
                                tv_nodata_orderlist.setVisibility(View.VISIBLE);
                                recycler_view_order_list.setVisibility(View.GONE);
                            }
                        }

                    }
                });
    }


    private void processData(String string) {

        // A fresh load creates a new adapter and layout manager, so the list starts again from its
        // first row.
        if (!isLoadmore) {
            //解析json数据
            kaQuanFenFaListBeans = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(string);

            kaQuanadapter = new KaQuanItemOkOverListAdapter(context, kaQuanFenFaListBeans, dailiid);

            recycler_view_order_list.setAdapter(kaQuanadapter);
            manager = new LinearLayoutManager(context);

            recycler_view_order_list.setLayoutManager(manager);

        } else
            {
            // The page is parsed into its own list and then appended to the list the adapter was
            // built on, before notifying it.
            kaQuanFenFaListBeansmore = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(string);
            kaQuanFenFaListBeans.addAll(kaQuanFenFaListBeansmore);
            kaQuanadapter.notifyDataSetChanged();
            // Resetting here makes the next response replace the list unless another load-more
            // sets the flag again.
            isLoadmore = false;
        }


    }


}
