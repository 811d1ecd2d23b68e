/*
 * Shows one paged list of ads for the key passed in the "houzhui" argument, loaded from the
 * index_detail endpoint with the cached location. initData resets both lists; for a user with
 * cached wxunionid and userid it shows any cached reply for the current page at once and then
 * requests it again, otherwise it starts LoginWithWeixin. Pull-to-refresh goes back to page 0,
 * pull-up asks for the next page, and the isLoadmore flag makes processData append instead of
 * replace. Tapping a row opens AdvContentActivity with that ad's id and user id.
 */
package com.valtavel.wanbaowang.advfragment.channel.ershoufang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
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

import org.xutils.image.ImageOptions;

public class DetailTypeListFragment extends BaseFragment implements AdapterView.OnItemClickListener {


    /**
     * Category key from the arguments; part of every request URL and cache key.
     */
    private String key;
    /**
     * Set only while a load-more request is pending; processData reads it to append and then
     * clears it.
     */
    private boolean isLoadmore = false;
    private SmartRefreshLayout refreshLayout;
    public ImageOptions options;
    public MyListAdapterNineGridLzyView adapter;
    public ListView listView;

    public ArrayList<ItemEntity> itemEntities;
    /**
     * Zero-based page index, sent as the p query parameter.
     */
    private int page;
    private ArrayList<ItemEntity> itemEntities_more;

    /**
     * Stores the key under "houzhui" in the arguments, where onCreate reads it back.
     */
    public static final DetailTypeListFragment newInstance(String key) {
        DetailTypeListFragment f = new DetailTypeListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("houzhui", key);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.key = getArguments().getString("houzhui");
        super.onCreate(savedInstanceState);
        page = 0;
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.zhaopin, null);
        listView = view.findViewById(R.id.listview_zhaopin);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context).setEnableLastTime(true));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at page 0 in replace mode, so initData can show the page-0
                // cache right away. The 1000 ms finish is a fixed delay that does not wait for the
                // reply.
                page = 0;
                isLoadmore = false;
                initData();//重新获取数据
                refreshlayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // With no adapter yet there is nothing to append to, so load-more fetches page 0
                // in replace mode; after that the page goes up by one, e.g. 0 to 1, and the reply
                // is appended.
                page = adapter == null ? 0 : page + 1;
                isLoadmore = adapter != null;
                getDataFromNetbyOkGo();
                refreshlayout.finishLoadMore(1000);
            }
        });
        options = new ImageOptions.Builder()
                //设置加载失败后的图片
                .setFailureDrawableId(R.drawable.logo)
                //设置使用缓存
                .setUseMemCache(true)
                .setCircular(false)
                .build();
        return view;
    }

    @Override
    public void initData() {
        itemEntities = new ArrayList<>();
        itemEntities_more = new ArrayList<>();
        //登陆成功
        if (!TextUtils.isEmpty(CacheUtils.getString(context, "wxunionid")) && !TextUtils.isEmpty(CacheUtils.getString(context, "userid"))) {
            // The cache key is the full request URL, e.g. key k and page 0 give
            // index_detail.php?key=k&p=0, so each key and page is cached separately.
            String cacheString = CacheUtils.getString(context, "https://www.appserver.example/android/index_detail.php" + "?key=" + key + "&p=" + page);
            if (!TextUtils.isEmpty(cacheString)) {
                processData(cacheString);
            }
            // The request always follows, so a list shown from cache is replaced once the new
            // reply arrives.
            getDataFromNetbyOkGo();
        } else {
            //没有登陆
            new LoginWithWeixin(context).login();
            return;
        }

    }

    private void getDataFromNetbyOkGo() {
        OkGo.<String>post("https://www.appserver.example/android/index_detail.php" + "?key=" + key + "&p=" + page)
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A reply that is a bare integer is a status: a negative value starts
                        // login and closes the host activity, while a non-negative one is cached
                        // and parsed like any other text.
                        if (Utils.isString2int(response.body())) {
                            if (Integer.parseInt(response.body()) < 0) {
                                new LoginWithWeixin(context).login();//如果登陆过期 就重新登陆
                                getActivity().finish();
                            } else {
                                CacheUtils.putString(context, "https://www.appserver.example/android/index_detail.php" + "?key=" + key + "&p=" + page, response.body());
                                processData(response.body());
                            }
                        } else {
                            CacheUtils.putString(context, "https://www.appserver.example/android/index_detail.php" + "?key=" + key + "&p=" + page, response.body());
                            processData(response.body());
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtil.e(response.getException());
                    }
                });
    }

    public void processData(String result) {
        // Replace mode builds a new adapter over a new list; append mode adds the parsed page to
        // the list the adapter already holds and clears the flag, so later replies replace again.
        if (!isLoadmore) {
            itemEntities = ItemEntity.arrayItemEntityFromData(result);
            adapter = new MyListAdapterNineGridLzyView(context, itemEntities);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        } else {
            itemEntities_more = ItemEntity.arrayItemEntityFromData(result);
            itemEntities.addAll(itemEntities_more);
            adapter.notifyDataSetChanged();
            isLoadmore = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.e("整体item-----> " + parent + "   position:" + position + "   id:" + id);
        Intent intent = new Intent(context, AdvContentActivity.class);
        // The position indexes itemEntities, the same list the adapter was built over and appended
        // to.
        intent.putExtra("id", itemEntities.get(position).getId());
        intent.putExtra("muid", itemEntities.get(position).getUserid());
        context.startActivity(intent);
    }
}
