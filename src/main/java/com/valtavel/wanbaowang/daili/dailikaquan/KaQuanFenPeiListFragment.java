/*
 * Shows a paged list of coupons handed out by the agent whose id arrives in the arguments, with
 * pull-to-refresh and load-more. Each gesture sets page and isLoadmore, then initData posts that
 * page and the agent id to the server. processData either builds a new list and adapter for a
 * fresh load or appends to the existing list. The response body decides the outcome: a negative
 * number forces WeChat login, long bodies are parsed as data, and "0" shows the empty-text view.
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

public class KaQuanFenPeiListFragment extends BaseFragment {

    private RecyclerView recycler_view_order_list;
    /**
     * The adapter is built on this list. A fresh load replaces both the list and the adapter,
     * while load-more appends to the list in place.
     */
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeans = new ArrayList<>();
    private LinearLayoutManager manager;
    private KaQuanFenPeiListAdapter kaQuanadapter;
    /**
     * Set by load-more so that processData appends instead of replacing. processData clears it
     * after appending, and a refresh clears it too.
     */
    private boolean isLoadmore = false;
    private ArrayList<KaQuanFenFaBeans> kaQuanFenFaListBeansmore = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private int page;
    private String dailiid;
    private TextView tv_nodata_orderlist;

    public static KaQuanFenPeiListFragment newInstance(String dailiid) {
        Bundle args = new Bundle();

        KaQuanFenPeiListFragment fragment = new KaQuanFenPeiListFragment();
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

                page = 0;
                isLoadmore = false;

                initData();


                // Ends the header animation after a fixed 1000 ms delay, whether or not the
                // response has arrived.
                refreshLayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                // With no adapter yet, nothing has loaded, so load-more falls back to a first-page
                // load (page 0, replace). Otherwise, for example after page 0, it requests page 1
                // and appends the result.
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
        OkGo.<String>post("https://www.coupon-host.example/android/daili/getfenfakaquanofdaili.php?action=getfenfakaquanofdaili&p=" + page)
                .params("dailiid", dailiid)

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());


                        // parseInt runs only when isString2int accepts the body. A negative value
                        // sends the user to WeChat login and closes the hosting activity if one is
                        // attached.
                        if (Utils.isString2int(response.body()) && (Integer.parseInt(response.body()) < 0)) {


                            new LoginWithWeixin(context).login();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }

                        } else if (response.body().length() > 20) {
                            // Any body longer than 20 characters is treated as list data. Short
                            // bodies other than "0" or a negative number change nothing.
                            processData(response.body());
                            tv_nodata_orderlist.setVisibility(View.GONE);
                            recycler_view_order_list.setVisibility(View.VISIBLE);
                        } else if (response.body().equals("0")) { //nodata
                            // On a refresh, or on a load-more with nothing shown, "0" empties the
                            // list and shows the empty text. A load-more past the last page leaves
                            // the rows already shown.
                            if (!isLoadmore || kaQuanFenFaListBeans.isEmpty()) {
                                // Cleared in place and the adapter notified, because the adapter
                                // was built on this same list object.
                                kaQuanFenFaListBeans.clear();
                                if (kaQuanadapter != null) {
                                    kaQuanadapter.notifyDataSetChanged();
                                }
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

            kaQuanadapter = new KaQuanFenPeiListAdapter(context, kaQuanFenFaListBeans, dailiid);

            recycler_view_order_list.setAdapter(kaQuanadapter);
            manager = new LinearLayoutManager(context);

            recycler_view_order_list.setLayoutManager(manager);

        } else
            {
            // The page is parsed into its own list and appended to the list handed to the
            // adapter's constructor, so notifyDataSetChanged redraws the rows including the new
            // ones.
            kaQuanFenFaListBeansmore = KaQuanFenFaBeans.arrayKaQuanFenFaBeansFromData(string);
            kaQuanFenFaListBeans.addAll(kaQuanFenFaListBeansmore);
            kaQuanadapter.notifyDataSetChanged();
            isLoadmore = false;
        }


    }


}
