/*
 * Shows the delivery orders open to a driver near the cached location, and fetches them again on
 * pull-to-refresh or load-more. initData posts the cached longitude and latitude and branches on
 * the response body. Bodies that look like JSON go to processData, which plays a notification
 * tone, rebuilds the adapter and registers a removal callback. The adapter keeps a reference to
 * the fragment's list, so removing a row in the callback also changes what the adapter shows.
 * isRelease and mPlayer tie processData to onPause: the tone plays once and plays again only after
 * onPause has released a playing player.
 */
package com.valtavel.wanbaowang.market.drive;

import android.media.MediaPlayer;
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

public class DriveOrderListFragment extends BaseFragment {
    private ArrayList<DriveOrderListBean> orderListBeans = new ArrayList<>();
    private ArrayList<DriveOrderListBean> orderListBeansmore = new ArrayList<>();
    private int tab;
    private RecyclerView recycler_view_order_list;
    private DriverOrderListAdapter adapter;
    private LinearLayoutManager manager;
    private boolean isLoadmore;
    private SmartRefreshLayout refreshLayout;
    private TextView tv_nodata_orderlist;
    /**
     * True while no player is held; processData plays the tone only when this is true and then
     * sets it to false.
     */
    private boolean isRelease=true;
    private MediaPlayer mPlayer = null;
    @Override
    public View initView() {
        View view=View.inflate(context,R.layout.order_list_recycler,null);
        recycler_view_order_list= (RecyclerView) view.findViewById(R.id.recycler_view_order_list);
        refreshLayout= (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        tv_nodata_orderlist=view.findViewById(R.id.tv_nodata_orderlist);
        // setEnableLastTime(true) makes the classic header show when the list was last refreshed.
        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isLoadmore=false;
                initData();
                // Both listeners call the same initData. finishRefresh(500) and
                // finishLoadMore(500) close the animations after a fixed 500 ms, not when the
                // asynchronous response arrives.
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

        PostRequest postRequest = (PostRequest) OkGo.<String>post("https://www.shop.example/android/market/getDriveOrderList.php?action=getDriveOrderList").params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"));
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    LogUtil.e(response.body());
                    // Responses are told apart by content. A body that Utils.isString2int accepts
                    // and that parses below zero forces a new login and closes the host activity.
                    // A body longer than 20 characters is treated as the JSON order array, and
                    // exactly "0" shows the empty-list text. Any other body, such as "5" or a
                    // short error string, leaves the views as they were.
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
        refreshOrderList();
    }

    private void refreshOrderList() {

    }
    private void processData(String json) {
        if(isRelease){
            // The tone plays on the first successful load, and again only after onPause has
            // released the player and set isRelease back to true.
            mPlayer = MediaPlayer.create(context, R.raw.order);
            isRelease=false;
            mPlayer.start();//铃声提示
        }
            // Each call replaces the list and builds a new adapter around it, so both load-more
            // and refresh show only the latest response.
            orderListBeans = DriveOrderListBean.arrayDriveOrderListBeanFromData(json);
            adapter = new DriverOrderListAdapter(context,orderListBeans);
            recycler_view_order_list.setAdapter(adapter);
            manager = new LinearLayoutManager(context);
            recycler_view_order_list.setLayoutManager(manager);
            adapter.notifyDataSetChanged();
            adapter.setOnFreshorderListListener(new DriverOrderListAdapter.FreshorderListListener() {
                @Override
                public void onFreshClick(int position) {
                    orderListBeans.remove(position);
                    adapter.notifyDataSetChanged();
                    //判断数据空
                    if(orderListBeans.isEmpty()){
                        tv_nodata_orderlist.setVisibility(View.VISIBLE);
                        recycler_view_order_list.setVisibility(View.GONE);
                    }

                }
            });
    }
    @Override
    public void onPause() {//界面暂停 停止播放
        // Only a player that is still playing is released here. The null check also covers a
        // fragment that never received data.
        if (mPlayer != null&&mPlayer.isPlaying()) {
            mPlayer.pause();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            isRelease=true;
        }
        super.onPause();
    }

}
