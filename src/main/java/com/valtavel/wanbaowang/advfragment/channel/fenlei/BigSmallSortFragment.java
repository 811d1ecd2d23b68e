/*
 * Shows paged server content for one category key, first from a cached body and then from the
 * network. newInstance stores the key in the arguments and onCreate reads it back. initView wires
 * the pull-to-refresh layout: a refresh resets page to 0 and calls initData, which shows any
 * cached body for that page before posting a fresh request, while a load-more raises page and goes
 * straight to the network. Each successful reply is cached under the URL it came from and passed
 * to processData, unless it parses as a negative integer, which starts a login instead.
 */
package com.valtavel.wanbaowang.advfragment.channel.fenlei;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.video.Video;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.login.LoginWithWeixin;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.valtavel.wanbaowang.view.NoScrollGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class BigSmallSortFragment extends BaseFragment {

    private MyAdapter adapter;
    private RecyclerView recycler_view_adv_item;
    private NoScrollGridView gridview_small_sort;
    private SmartRefreshLayout refreshLayout;
    private String key;
    private int page;
    private boolean isLoadmore;

    public static BigSmallSortFragment newInstance(String key) {
        BigSmallSortFragment fragment = new BigSmallSortFragment();
        Bundle bundle = new Bundle();
        // The argument name must match the one onCreate reads, or key comes back null and every
        // request URL carries the text "null".
        bundle.putString("houzhui", key);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // key comes from the arguments set by newInstance, so the fragment must be built through
        // newInstance or getArguments returns null here; page starts at 0 for the first request.
        key = getArguments().getString("houzhui");
        super.onCreate(savedInstanceState);
        page=0;
    }
    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.recycler_bigsmallsortfragment, null);
        recycler_view_adv_item=view.findViewById(R.id.recycler_view_adv_item);
        gridview_small_sort=view.findViewById(R.id.gridview_small_sort);
        refreshLayout=view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh restarts at page 0 and re-runs initData, so the first page's cached
                // body is shown again before the network reply arrives.
                page=0;
                isLoadmore=false;
                initData();
                // The header closes after 1000 ms whether or not the request has finished.
                refreshlayout.finishRefresh(1000);

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more skips the cache and requests the next page directly, e.g. after two
                // load-mores page is 2 and the URL ends in &p=2.
                page++;
                isLoadmore=true;
                getDataFromNetbyOkGo();
                refreshlayout.finishLoadMore(1000);
            }
        });

        return view;
    }

    @Override
    public void initData() {
        //读取缓存
        final String jsonCache = CacheUtils.getString(context, "https://www.classifieds.example/android/index.php?key="+key+"&p="+page);
        if (!TextUtils.isEmpty(jsonCache)) {
            processData(jsonCache);
        }
        getDataFromNetbyOkGo();
    }



    private void getDataFromNetbyOkGo() {
        // The cached longitude and latitude go as POST fields, while key and page travel in the
        // query string.
        OkGo.<String>post("https://www.classifieds.example/android/index.php?key="+key+"&p="+page)
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        LogUtil.e(response.body());
                        // A body that parses as a negative integer starts the login and closes the
                        // host activity without caching; any other body, including "0" or JSON, is
                        // cached and processed.
                        if(Utils.isString2int(response.body()) && Integer.parseInt(response.body())<0){
                            new LoginWithWeixin(context).login();
                            getActivity().finish();
                        }else {
                            CacheUtils.putString(context, "https://www.classifieds.example/android/index.php?key="+key+"&p="+page, response.body());
                            processData(response.body());
                        }
                    }
                });


    }
    private void processData(String json) {
    }
    /**
     * Grid adapter over parallel arrays: arrText fixes the count, and arrImages must have at least
     * as many entries or getView throws for the later positions.
     */
    private class MyAdapter extends BaseAdapter {
        private final String[] arrText;
        private final int[] arrImages;

        public MyAdapter(String[] arrText, int[] arrImages) {
            this.arrText=arrText;
            this.arrImages=arrImages;
        }

        @Override
        public int getCount() {
            return arrText.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new cell is inflated and its two views are looked up once and stored as the tag;
            // recycled cells reuse that tag instead of calling findViewById again.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(context).inflate(R.layout.select_sort_gridview_item, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv_image_icon);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_sort_title);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.iv.setBackgroundResource(R.drawable.icon_background);
            holder.iv.setImageResource(arrImages[position]);

            holder.tv.setText(arrText[position]);

            return convertView;
        }


    }

    /**
     * Holds the icon and title views of one grid cell so they are found only once.
     */
    class Holder {
        ImageView iv;
        TextView tv;
    }


}
