/*
 * Builds the home feed screen: a banner carousel, a ten-cell navigation grid and a paged list of
 * feed items inside a pull-to-refresh layout. initView inflates the views and starts the banner
 * request. initData shows any cached copy of the current page, then fetches that page from the
 * server and posts the stored location. Every feed response passes through processData, which
 * replaces the list, or appends to it and clears the flag when isLoadmore is set. The page and
 * isLoadmore fields are shared by the refresh and load-more listeners and the network callback, so
 * they must be set before getDataFromNetbyOkGo is called.
 */
package com.valtavel.wanbaowang.advfragment.channel.firstpage;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.MainActivity;
import com.valtavel.wanbaowang.activity.userhome.HisPullNewActivity;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.base.NavBarGridViewAdapter;
import com.valtavel.wanbaowang.kaquan.KaQuanDingShiQiangActivity;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.tabfragment.BottomFragment;
import com.valtavel.wanbaowang.tabfragment.find.FindFragment;
import com.valtavel.wanbaowang.tabfragment.find.NearbyPersonActivity;
import com.valtavel.wanbaowang.tabfragment.user.UserUpdateLevelActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.MyMoneyBagActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.view.NoScrollGridView;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

public class FirstPageFragment extends BaseFragment {
    private Banner banner;
    /**
     * firstRecycleViewBeans holds every item shown so far; firstRecycleViewBeans_more holds only
     * the latest parsed page, which processData adds onto the first list.
     */
    private ArrayList<FirstRecycleViewBean> firstRecycleViewBeans, firstRecycleViewBeans_more;
    private NoScrollGridView gridview_first_navbar;
    private RecyclerView recycler_view_firstitem;
    private NavBarGridViewAdapter adapter;
    private FirstPageAdvItemAdapter advadapter;
    /**
     * True only between a load-more request and the processData call that consumes its response;
     * it decides whether that response appends to the list or replaces it.
     */
    private boolean isLoadmore = false;
    private SmartRefreshLayout refreshLayout;
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Labels and icons are parallel arrays: index i of each describes grid cell i, and the click
     * switch in initgridView branches on the same index, so all three must change together.
     */
    private String[] arrText = new String[]{"商城", "优惠券", "订酒店民宿", "邀请好友", "VIP", "附近的人", "附近的店", "我的钱包", "短视频", "直播"};
    private int[] arrImages = new int[]{R.drawable.mall, R.drawable.quan, R.drawable.hotel2, R.drawable.yaoqing, R.drawable.kingcap, R.drawable.manypeople,R.drawable.mapf,R.drawable.moneybag,R.drawable.shortvideo,R.drawable.livevideo};
    private int page;// 页数

    /**
     * Creates the fragment with no arguments; all setup happens later in initView and initData.
     */
    public static final FirstPageFragment newInstance() {
        FirstPageFragment fragment = new FirstPageFragment();
        return fragment;
    }

    @Override
    public View initView() {
        // Starts the banner request before inflating; its callback runs asynchronously and writes
        // to the banner field assigned a few lines below.
        getFirstpageBannerImgs();
        View view = View.inflate(context, R.layout.firstpage_recycler, null);
        recycler_view_firstitem = (RecyclerView) view.findViewById(R.id.recycler_view_firstitem);
        banner = (Banner) view.findViewById(R.id.banner);
        gridview_first_navbar = (NoScrollGridView) view.findViewById(R.id.gridview_first_bar);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {//刷新
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh always restarts at page 0 in replace mode, then reloads through
                // initData: cache first, then network, then the location post.
                page = 0;
                isLoadmore = false;
                initData();
                // Closes the header after a fixed 1000 ms delay, whether or not the request has
                // finished.
                refreshLayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {//加载更多
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With items already loaded, the next page is requested and appended: from page 0
                // this asks for p=1, and processData adds its items to the list. With no list yet,
                // it falls back to page 0 in replace mode, so the first response fills the list
                // instead of appending to null.
                page = firstRecycleViewBeans == null ? 0 : page + 1;
                isLoadmore = firstRecycleViewBeans != null;
                // Unlike refresh, load-more skips both the cache read and the location post.
                getDataFromNetbyOkGo();
                refreshLayout.finishLoadMore(1000);
            }
        });
        initgridView();

        return view;
    }

    /*首页导航栏gridview*/
    private void initgridView() {
        adapter = new NavBarGridViewAdapter(context, arrText, arrImages);
        gridview_first_navbar.setAdapter(adapter);
        gridview_first_navbar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The cast assumes the fragment is hosted by MainActivity; the bottom and find
                // fragments are looked up again on every click.
                MainActivity mainActivity = (MainActivity) getActivity();
                BottomFragment bottomFragment = mainActivity.getBottomFragment();
                final FindFragment findFragment = bottomFragment.getFindFragment();
                switch (position) {
                    // Shop cell: switches the bottom bar and pager to index 1, then uses a
                    // one-shot 500 ms timer before selecting page 0 and the first tab of the find
                    // fragment.
                    case 0:
                        mainActivity.setBottomRadioButton(1);
                        bottomFragment.switchpager(1);
                        new CountDownTimer(500, 500) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }
                            @Override
                            public void onFinish() {
                                findFragment.setCurrentPage(0);
                                findFragment.getTabLayout().getTabAt(0).select();
                            }
                        }.start();
                        break;
                    // Cells 2 and 9 only show a toast built from their own label.
                    case 9:
                        Toast.makeText(context,arrText[position]+"模块内测中，敬请期待...",Toast.LENGTH_SHORT).show();
                        break;
                    // Short-video cell starts no activity; it selects the adv fragment's tab at
                    // index 14 inside MainActivity.
                    case 8:
                        ((MainActivity) getActivity()).getAdvFragment().getTabLayout().getTabAt(14).select();
                        break;
                    case 7:
                        Intent intent0 = new Intent(context, MyMoneyBagActivity.class);
                        context.startActivity(intent0);
                        break;
                    case 6:
                        Intent intent1 = new Intent(context, ShopListonMapActivity.class);
                        context.startActivity(intent1);
                        break;
                    case 5:
                        Intent intent2 = new Intent(context, NearbyPersonActivity.class);
                        context.startActivity(intent2);
                        break;
                    case 4:
                        Intent intent3 = new Intent(context, UserUpdateLevelActivity.class);
                        context.startActivity(intent3);
                        break;
                    // Invite cell passes the cached user id as the "userid" extra.
                    case 3:
                        Intent intent = new Intent(context, HisPullNewActivity.class);
                        intent.putExtra("userid", CacheUtils.getString(context, "userid"));
                        context.startActivity(intent);
                        break;
                    case 2:
                        Toast.makeText(context,arrText[position]+"模块内测中，敬请期待...",Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Intent intent4 = new Intent(context, KaQuanDingShiQiangActivity.class);
                        context.startActivity(intent4);
                        break;
                    default:
                        break;

                }
            }
        });
    }

    /**
     * Lets the banner library load each path, here a full URL string, through Glide.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    }

    /*获取顶部banner图片*/
    private void getFirstpageBannerImgs() {
        OkGo.<String>post("https://www.appserver.example/android/getfirstpagebannerimgs.php?action=getfirstpagebannerimgs")
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A body of 20 characters or fewer, or one without '&', counts as no data,
                        // and the banner is left unchanged. The expected shape is "p1|p2&id1|id2":
                        // relative image paths before '&', and ids at matching positions after it.
                        if (response.body().length() > 20 && response.body().contains("&")) {
                            String[] strsp = response.body().split("&");
                            String[] strs = strsp[0].split("\\|");
                            final String[] ids = strsp[1].split("\\|");
                            // Turns each relative path into an absolute URL on the app server, so
                            // "img/a.jpg" becomes the server prefix followed by "img/a.jpg".
                            for (int j = 0; j < strs.length; j++) {
                                strs[j] = "https://www.appserver.example/" + strs[j];
                            }
                            // The list is cleared and then replaced by a fresh list, so setImages
                            // receives a new list on each successful load.
                            imageUrls.clear();
                            imageUrls = new ArrayList<String>(Arrays.asList(strs));
                            //↓↓滑动图片↓↓
                            banner.setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(int position) {
                                    Intent intent = new Intent(context, AdvContentActivity.class);
                                    intent.putExtra("id", ids[position]);
                                    context.startActivity(intent);
                                }
                            });
                            // Each successful load restarts the carousel with a 4000 ms delay per
                            // slide.
                            banner.setImages(imageUrls)
                                    .setDelayTime(4000)
                                    .setImageLoader(new GlideImageLoader())
                                    .start();

                        }
                    }
                });

    }

    @Override
    public void initData() {
        // 获取缓存中的数据
        String cache = CacheUtils.getString(context, "https://www.1234bao.com/android/index.php?key=firstpage&p=" + page);
        // The cache key embeds the current page number and matches the key written in
        // getDataFromNetbyOkGo, so each page has its own cached body.
        if (!TextUtils.isEmpty(cache)) {
            processData(cache);
        } // 获取服务器的数据
        // The network fetch runs even on a cache hit; if it succeeds, processData runs a second
        // time and the fresh data replaces what the cache showed.
        getDataFromNetbyOkGo();

        freshlocation();
    }

    /**
     * Posts the cached region and coordinates to the server, sending the district value under both
     * "district" and "zone"; the response is only logged.
     */
    private void freshlocation() {
        OkGo.<String>post("https://www.appserver.example/android/freshlocation.php?action=freshlocation")
                .params("province", CacheUtils.getString(context, "province"))
                .params("city", CacheUtils.getString(context, "city"))
                .params("district", CacheUtils.getString(context, "district"))
                .params("zone", CacheUtils.getString(context, "district"))
                .params("town", CacheUtils.getString(context, "town"))
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());

                    }
                });
    }

    private void getDataFromNetbyOkGo() {
        // Fetches the current page with the cached location and device token; page is read when
        // the URL is built, so callers set it first.
        OkGo.<String>post("https://www.appserver.example/android/index.php?key=firstpage&p=" + page)
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .params("deviceToken", CacheUtils.getString(context, "deviceToken"))
                .params("province", CacheUtils.getString(context, "province"))
                .params("city", CacheUtils.getString(context, "city"))
                .params("district", CacheUtils.getString(context, "district"))
                .params("town", CacheUtils.getString(context, "town"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A body that parses as a negative integer starts the login flow and
                        // finishes the host activity; anything else, including zero or a positive
                        // number, is cached and parsed as feed data.
                        if (Utils.isString2int(response.body()) && Integer.parseInt(response.body()) < 0) {
                            LoginWithWeixin loginWithWeixin = new LoginWithWeixin(context);
                            loginWithWeixin.login();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        } else {
                            // The body is cached under this page's key before parsing, so the next
                            // initData for the same page can show it at once.
                            CacheUtils.putString(context, "https://www.1234bao.com/android/index.php?key=firstpage&p=" + page, response.body());
                            processData(response.body());
                        }
                    }
                });
    }

    // 解析数据
    private void processData(String json) {
        // Replace mode parses the whole body into a new list. Append mode parses it separately,
        // adds it to the existing list, and returns to replace mode so that a later cache or
        // refresh response does not append again.
        if (!isLoadmore) {
            firstRecycleViewBeans = FirstRecycleViewBean.arrayFirstRecycleViewBeanFromData(json);
        } else {
            firstRecycleViewBeans_more = FirstRecycleViewBean.arrayFirstRecycleViewBeanFromData(json);
            firstRecycleViewBeans.addAll(firstRecycleViewBeans_more);
            isLoadmore = false;
        }
        // A new adapter and layout manager are built and bound on every call, instead of updating
        // the existing adapter.
        advadapter = new FirstPageAdvItemAdapter(context, firstRecycleViewBeans);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recycler_view_firstitem.setLayoutManager(layoutManager);
        recycler_view_firstitem.setHasFixedSize(true);
        recycler_view_firstitem.setNestedScrollingEnabled(false);
        recycler_view_firstitem.setFocusableInTouchMode(false);
        recycler_view_firstitem.setAdapter(advadapter);
        advadapter.notifyDataSetChanged();
    }

}
