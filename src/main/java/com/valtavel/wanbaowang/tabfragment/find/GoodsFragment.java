/*
 * Shows one category's goods in a two-column grid with pull-to-refresh and load-more paging. The
 * category key from the arguments, together with the page number, forms the request URL, and that
 * URL is also the cache key for the response body. initData first draws any cached body for the
 * current page, then posts a request; each usable response is cached and passed to processData.
 * The isLoadmore flag decides whether processData replaces the list and adapter or appends to the
 * existing list. The flag is cleared again after each append.
 */
package com.valtavel.wanbaowang.tabfragment.find;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.market.goods.GoodsListBean;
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

public class GoodsFragment extends BaseFragment {
    /**
     * Category key read from the "houzhui" argument and sent as the key query parameter.
     */
    private String key;
    private boolean isLoadmore;
    private GridLayoutManager manager;
    /**
     * Zero-based page number sent as p. It is reset to 0 on refresh and incremented on load-more.
     */
    private int page;

    private RecyclerView recycler_view_video;
    private ArrayList<GoodsListBean> goodsListBeans_more;
    private GoodsListAdapter goodsadapter;
    private SmartRefreshLayout refreshLayout;
    private ArrayList<GoodsListBean> goodsListBeans;

    public static GoodsFragment newInstance(String title) {
        GoodsFragment fragmentLesbian = new GoodsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("houzhui", title);
        fragmentLesbian.setArguments(bundle);
        return fragmentLesbian;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; with none, bundle is null and the next call
        // throws NullPointerException.
        Bundle bundle = getArguments();
        key = bundle.getString("houzhui");
        super.onCreate(savedInstanceState);
        page = 0;
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.goods_recycler, null);
        recycler_view_video = (RecyclerView) view.findViewById(R.id.recycler_view_video);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));//设置 Header 为 经典 样式
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh starts over at page 0 in replace mode. finishRefresh(1000) closes the
                // header after one second, whether or not the request has returned.
                page = 0;
                isLoadmore = false;
                initData();
                refreshLayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Before any adapter exists there is nothing to append to, so load-more fetches
                // page 0 in replace mode. Otherwise it asks for the next page to append; for
                // example, after page 2 is shown, page becomes 3.
                page = goodsadapter == null ? 0 : page + 1;
                isLoadmore = goodsadapter != null;
                getDataFromNetbyOkGo();
                refreshLayout.finishLoadMore(1000);
            }
        });
        return view;
    }

    @Override
    public void initData() {
        // Fresh lists each time. A cached body, if any, is drawn at once, and the network result
        // then draws again over it.
        goodsListBeans = new ArrayList<>();
        goodsListBeans_more = new ArrayList<>();
        String url = "https://www.appshop.example/android/market/getGoodsList.php?action=getGoodsList&key=" + key + "&p=" + page;
        String json = CacheUtils.getString(context, url);
        if (!TextUtils.isEmpty(json)) {
            processData(json);
        }
        getDataFromNetbyOkGo();
    }

    private void getDataFromNetbyOkGo() {
        String url = "https://www.appshop.example/android/market/getGoodsList.php?action=getGoodsList&key=" + key + "&p=" + page;
        PostRequest postRequest = OkGo.<String>post(url)
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"));
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // A body that is a negative integer starts the login flow and closes the host
                // activity. Otherwise, bodies of 20 characters or fewer are ignored and the grid
                // keeps what it shows.
                if (Utils.isString2int(response.body()) && Integer.parseInt(response.body()) < 0) {
                    LoginWithWeixin loginWithWeixin = new LoginWithWeixin(context);
                    loginWithWeixin.login();
                    getActivity().finish();
                } else if (response.body().length() > 20) {
                    // url already carries key and page, so each category page gets its own cache
                    // entry.
                    CacheUtils.putString(context, url, response.body());
                    processData(response.body());
                }
            }

        });
    }

    private void processData(String json) {
        if (!isLoadmore) {
            goodsListBeans = GoodsListBean.arrayGoodsListBeanFromData(json);
            goodsadapter = new GoodsListAdapter(context, goodsListBeans);
            recycler_view_video.setAdapter(goodsadapter);
            manager = new GridLayoutManager(context, 2);
            recycler_view_video.setLayoutManager(manager);
        } else {
            // The adapter holds this same goodsListBeans instance, so appending here and notifying
            // makes the new items appear after the old ones.
            goodsListBeans_more = GoodsListBean.arrayGoodsListBeanFromData(json);
            goodsListBeans.addAll(goodsListBeans_more);
            goodsadapter.notifyDataSetChanged();
            // 数据传完以后isLoadmore复位为false
            isLoadmore = false;
        }
    }
}
