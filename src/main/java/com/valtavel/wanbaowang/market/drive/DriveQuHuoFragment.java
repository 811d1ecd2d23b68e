/*
 * Lists the orders a driver has to pick up, for a zone built from the cached city and district
 * plus the cached coordinates. Pull-to-refresh and load-more both rerun initData, which posts the
 * query and branches on the response body. Bodies that look like JSON go to processData. It
 * replaces the list and the adapter and wires a callback that removes a row. When no rows remain,
 * the callback shows the empty text. Unlike the open-order list, no tone is played.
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
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class DriveQuHuoFragment extends BaseFragment {
    private ArrayList<DriveQuHuoListBean> driveQuHuoListBeans = new ArrayList<>();
    private ArrayList<DriveQuHuoListBean> driveQuHuoListBeansmore = new ArrayList<>();
    private RecyclerView recycler_view_order_list;
    private DriverQuHuoListAdapter adapter;
    private LinearLayoutManager manager;
    private boolean isLoadmore;
    private SmartRefreshLayout refreshLayout;
    private TextView tv_nodata_orderlist;
    @Override
    public View initView() {
        View view=View.inflate(context,R.layout.order_list_recycler,null);
        recycler_view_order_list= (RecyclerView) view.findViewById(R.id.recycler_view_order_list);
        refreshLayout= (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        tv_nodata_orderlist=view.findViewById(R.id.tv_nodata_orderlist);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh and load-more run the same request. The 500 ms finish calls end the
                // animations on a timer, not when the asynchronous request completes.
                isLoadmore=false;
                initData();
                refreshlayout.finishRefresh(500);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                isLoadmore=true;
                initData();
                refreshlayout.finishLoadMore(500);
            }

        });
        return view;
    }

    @Override
    public void initData() {

        // zone is the plain concatenation of the cached city and district strings, with no
        // separator between them.
        PostRequest postRequest = (PostRequest) OkGo.<String>post("https://www.shop.example/android/market/getDriverQunhuoOrderList.php?action=getDriverQunhuoOrderList")
                .params("zone",CacheUtils.getString(context,"city")
                        + CacheUtils.getString(context,"district"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .params("longitude", CacheUtils.getString(context, "longitude"));
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // Same body rules as the open-order list. A negative integer triggers a new login
                // and closes the activity. A body over 20 characters is parsed as JSON, and
                // exactly "0" shows the empty text. Anything else, such as "3", changes nothing on
                // screen.
                if(Utils.isString2int(response.body())&&Integer.parseInt(response.body())<0){
                    //重新登录
                    new LoginWithWeixin(context).login();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }else if(response.body().length()>20){
                    processData(response.body());
                    tv_nodata_orderlist.setVisibility(View.GONE);
                    recycler_view_order_list.setVisibility(View.VISIBLE);
                }
                else if(response.body().equals("0")){//数据库为空
                    tv_nodata_orderlist.setVisibility(View.VISIBLE);
                    recycler_view_order_list.setVisibility(View.GONE);
                }
            }
        });
    }

    private void processData(String json) {

            // Every response replaces the list and the adapter as a whole, so earlier rows are
            // dropped rather than appended to.
            driveQuHuoListBeans = DriveQuHuoListBean.arrayDriveQuHuoListBeanFromData(json);
            adapter = new DriverQuHuoListAdapter(context,driveQuHuoListBeans);
            recycler_view_order_list.setAdapter(adapter);
            manager = new LinearLayoutManager(context);
            recycler_view_order_list.setLayoutManager(manager);
            adapter.notifyDataSetChanged();
            adapter.setOnFreshorderListListener(new DriverQuHuoListAdapter.FreshorderListListener() {
                @Override
                public void onFreshClick(int position) {
                    // Removal and notify act on the list that was handed to this adapter. Once the
                    // last row is removed, the empty text replaces the list view.
                    driveQuHuoListBeans.remove(position);
                    adapter.notifyDataSetChanged();
                    //判断数据空
                    if(driveQuHuoListBeans.isEmpty()){
                        tv_nodata_orderlist.setVisibility(View.VISIBLE);
                        recycler_view_order_list.setVisibility(View.GONE);
                    }
                }
            });


    }
}
