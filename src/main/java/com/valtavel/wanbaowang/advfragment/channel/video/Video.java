/*
 * Lists short videos in a two-column grid with pull-to-refresh and load-more, fetching pages over
 * the network for the category passed as "houzhui". initData resets both lists, shows any cached
 * response for the current page, and then requests that page. Successful responses are cached
 * under their request URL and handed to processData, which builds a fresh adapter, or appends to
 * the existing list when isLoadmore is set. A tap counts a play and opens a list player starting
 * at the tapped video. A long press counts a play and opens the item's detail screen.
 */
package com.valtavel.wanbaowang.advfragment.channel.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.MediaPlayActivity;
import com.valtavel.wanbaowang.activity.gsyvideoplayer.ListVideoPlayerActivity;
import com.valtavel.wanbaowang.activity.gsyvideoplayer.Video_Bean;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  视频列表fragment，两列网格显示，支持下拉刷新和加载更多
 */

public class Video extends BaseFragment{
    /**
     * 显示列表
     */
    private RecyclerView recycler_view_video;
    /**
     * Category key from the "houzhui" argument, inserted into the request URL unchanged.
     */
    private String key;
    private VideoAdapter adapter;
    /**
     * Zero-based page number for the p parameter: it is reset in onCreate and on refresh, and
     * advanced by load-more.
     */
    private int page = 0;
    private GridLayoutManager manager;
    private SmartRefreshLayout refreshLayout;
    private ArrayList<SmallVideoListBean> videoListBeans;
    private ArrayList<SmallVideoListBean> videoListBeans_more;
    private boolean isLoadmore=false;//点击加载更多之后变为true,执行了加载更多之后再次变为false

    public static Video newInstance(String arg) {
        Video IndexFragment = new Video();
        Bundle bundle = new Bundle();
        bundle.putString("houzhui", arg);
        IndexFragment.setArguments(bundle);
        return IndexFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // key must be set before initData builds any request URL.
        key = getArguments().getString("houzhui");
        super.onCreate(savedInstanceState);
        page = 0;
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.video_recycler, null);
        recycler_view_video = (RecyclerView) view.findViewById(R.id.recycler_view_video);
        //设置刷新控件
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 0;
                isLoadmore=false;
                initData();
                //结束刷新
                refreshLayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // adapter is null only before the first response, so load-more then fetches page 0
                // as a normal load. Otherwise it asks for the next page (for example, 0 becomes 1)
                // and marks the result for appending.
                page = adapter == null ? 0 : page + 1;
                isLoadmore=adapter != null;
                getDataFromNetbyOkGo();
                //结束刷新
                refreshLayout.finishLoadMore(1000);
            }
        });

        return view;
    }

    @Override
    public void initData() {
        // Both lists start empty; a normal load in processData replaces videoListBeans with the
        // parsed list.
        videoListBeans = new ArrayList();
        videoListBeans_more = new ArrayList();
        String cache_string = CacheUtils.getString(context, "https://www.portal.example/android/index.php?key=" + key + "&p=" + page);
        if (!TextUtils.isEmpty(cache_string)) {
            processData(cache_string);
        }
        getDataFromNetbyOkGo();
    }
    private void getDataFromNetbyOkGo() {
        PostRequest request = OkGo.<String>post("https://www.portal.example/android/index.php?key=" + key + "&p=" + page).params("longitude",CacheUtils.getString(context,"longitude")).params("latitude",CacheUtils.getString(context,"latitude")) ;
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e(response.body());
                // A body that is just a negative integer triggers LoginWithWeixin's login and
                // finishes the hosting activity, without being cached or shown.
                if (Utils.isString2int(response.body()) && (Integer.parseInt(response.body()) < 0)) {
                    new LoginWithWeixin(context).login();
                    getActivity().finish();
                } else {
                    CacheUtils.putString(context, "https://www.portal.example/android/index.php?key=" + key + "&p=" + page, response.body());
                    processData(response.body());
                }
            }
        });
    }

    private void processData(String response) {
        if (!isLoadmore) {
            // VideoAdapter keeps a reference to this list object, so later appends to the same
            // list appear after notifyDataSetChanged.
            videoListBeans = SmallVideoListBean.arraySmallVideoListBeanFromData(response);
            adapter = new VideoAdapter(context, videoListBeans);
            recycler_view_video.setAdapter(adapter);
            manager = new GridLayoutManager(context, 2);
            recycler_view_video.setLayoutManager(manager);
        } else {
            videoListBeans_more = SmallVideoListBean.arraySmallVideoListBeanFromData(response);
            // The append must go into the very list the adapter holds; assigning a new list here
            // would leave the adapter showing the old one.
            videoListBeans.addAll(videoListBeans_more);
            adapter.notifyDataSetChanged();
            isLoadmore=false;
        }

        // The listener is set after every response, since a normal load creates a new adapter that
        // has no listener yet.
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The play is counted before any screen is opened.
                videoplayjia1(position);
                boolean jiekou = false;

                if (jiekou) {
                    Intent intent = new Intent(context, MediaPlayActivity.class);
                    intent.putExtra("resource", "https://www.portal.example/" + videoListBeans.get(position).video);
                    context.startActivity(intent);
                } else {

                    // Builds a playlist from the tapped item to the end of the loaded list; for
                    // example, tapping position 3 of 10 queues items 3 through 9. Titles are
                    // decoded the same way as in VideoAdapter.
                    List<Video_Bean> urls = new ArrayList();
                    for (int i = position; i < videoListBeans.size(); i++) {
                        Video_Bean video_bean = new Video_Bean();
                        video_bean.setUrl("https://www.portal.example/" + videoListBeans.get(i).video);
                        video_bean.setTitle(Uri.decode(videoListBeans.get(i).content.replace("&#160;", " ").replace("+", "%20")));
                        urls.add(video_bean);
                    }

                    Intent intent = new Intent(context, ListVideoPlayerActivity.class);
                    // The list goes into the intent as a Serializable extra, so Video_Bean must be
                    // serializable.
                    intent.putExtra("resource", (Serializable) urls);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                videoplayjia1(position);
                Intent intent = new Intent(context, AdvContentActivity.class);
                // The detail screen receives only the item's id.
                intent.putExtra("id", videoListBeans.get(position).id);
                context.startActivity(intent);
            }
        });
    }

    private void videoplayjia1(final int position) {
        // 通过id为id的内容播放量+1
        OkGo.<String>get("https://www.portal.example/android/videoplayjiayi.php?id=" + videoListBeans.get(position).id).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // points is stored as a string, so it is parsed, incremented and written back (for
                // example, "41" becomes "42"), and then the grid is redrawn.
                int moniPointInt = Integer.parseInt(videoListBeans.get(position).points);
                moniPointInt=moniPointInt+1;
                videoListBeans.get(position).points =moniPointInt+"";
                adapter.notifyDataSetChanged();
            }
        });
    }
}
