/*
 * Lists the rider's orders waiting to be delivered, using the third tab of DriveOrderActivity, in
 * a pull-to-refresh list. initView binds the views and wires both the refresh and the load-more
 * gestures to initData. initData posts the cached zone and coordinates to the delivery-list
 * endpoint. A long reply is parsed by processData into a new adapter, and a "0" reply shows the
 * empty-state text. The adapter reports rows to drop through FreshorderListListener, and the
 * fragment removes them locally without fetching again.
 */
package com.valtavel.wanbaowang.market.drive;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.utils.CacheUtils;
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

public class DriveJiaoHuoFragment extends BaseFragment{
    private RecyclerView recycler_view_order_list;
    private DriverQuHuoListAdapter adapter;
    private boolean isLoadmore;
    /**
     * Replaced as a whole by each successful load in processData.
     */
    private ArrayList<DriveQuHuoListBean> driveQuHuoListBeans = new ArrayList<>();
    private ArrayList<DriveQuHuoListBean> driveQuHuoListBeansmore = new ArrayList<>();
    private LinearLayoutManager manager;
    private SmartRefreshLayout refreshLayout;
    private TextView tv_nodata_orderlist;

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.order_list_recycler, null);
        recycler_view_order_list = (RecyclerView) view.findViewById(R.id.recycler_view_order_list);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        tv_nodata_orderlist = (TextView) view.findViewById(R.id.tv_nodata_orderlist);

        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isLoadmore = false;
                initData();
                // finishRefresh(500) closes the indicator after 500 ms, whether or not the request
                // has returned. The list updates whenever the callback fires.
                refreshlayout.finishRefresh(500);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Both gestures call the same initData with the same parameters. Load-more
                // therefore requests the whole list again, and processData replaces it rather than
                // appending.
                isLoadmore = true;
                initData();
                refreshlayout.finishLoadMore(500);
            }
        });
        return view;
    }

    @Override
    public void initData() {
        OkGo.<String>post("https://www.market-app.example/android/market/getDriverJiaohuoOrderList.php?action=getDriverJiaohuoOrderList")
                .params("zone",
                        CacheUtils.getString(context, "city") + CacheUtils.getString(context, "district"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        if(Utils.isString2int(response.body())&& Integer.parseInt(response.body())<0){//登陆异常，重新登陆
                            LoginWithWeixin loginWithWeixin=new LoginWithWeixin(context);
                            loginWithWeixin.login();
                            // getActivity returns null once the fragment is detached, for example
                            // when the reply arrives after the user has left.
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }else{
                            // Replies longer than 20 characters are treated as a JSON list, and
                            // exactly "0" means there are no orders. Anything else, such as a
                            // short error word, leaves the current list and visibility untouched.
                            if(response.body().length()>20){
                                processData(response.body());
                                tv_nodata_orderlist.setVisibility(View.GONE);
                                recycler_view_order_list.setVisibility(View.VISIBLE);
                            }else if(response.body().equals("0")){
                                tv_nodata_orderlist.setVisibility(View.VISIBLE);
                                recycler_view_order_list.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    private void processData(String json) {
        // Every load builds a new adapter and a new layout manager, so the list scrolls back to
        // the top after each refresh.
        driveQuHuoListBeans = DriveQuHuoListBean.arrayDriveQuHuoListBeanFromData(json);
        adapter = new DriverQuHuoListAdapter(context,driveQuHuoListBeans);
        recycler_view_order_list.setAdapter(adapter);
        manager = new LinearLayoutManager(context);
        recycler_view_order_list.setLayoutManager(manager);
        adapter.notifyDataSetChanged();
        adapter.setOnFreshorderListListener(new DriverQuHuoListAdapter.FreshorderListListener() {
            @Override
            public void onFreshClick(int position) {
                // The position comes from the adapter. When the last row is removed, the
                // empty-state text replaces the list, the same as a "0" reply.
                driveQuHuoListBeans.remove(position);
                adapter.notifyDataSetChanged();
                if(driveQuHuoListBeans.isEmpty()){
                    tv_nodata_orderlist.setVisibility(View.VISIBLE);
                    recycler_view_order_list.setVisibility(View.GONE);
                }
            }
        });
    }

}
