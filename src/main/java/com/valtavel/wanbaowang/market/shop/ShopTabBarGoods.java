/*
 * Fragment for one tab of the shop page, chosen by the "goods", "adv" or "video" title stored in
 * its arguments together with the shop id. initData posts to the matching per-shop list endpoint
 * and, for a body longer than 20 characters, parses it, sets a layout manager and adapter on the
 * shared RecyclerView, and hides the no-data text. Shorter bodies show the no-data text instead.
 * On the video tab, a tap or long press first asks the server to count a view and then opens the
 * player or the content page.
 */
package com.valtavel.wanbaowang.market.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.MediaPlayActivity;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.advfragment.channel.ershoufang.ItemEntity;
import com.valtavel.wanbaowang.advfragment.channel.ershoufang.MyListAdapterNineGridLzyRecyclerView;
import com.valtavel.wanbaowang.advfragment.channel.video.SmallVideoListBean;
import com.valtavel.wanbaowang.advfragment.channel.video.VideoAdapter;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.market.goods.GoodsListBean;
import com.valtavel.wanbaowang.tabfragment.find.GoodsListAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class ShopTabBarGoods extends BaseFragment {

    private RecyclerView recyclerview_shoptab;
    private String tabtitle;
    private String shopid;

    private RecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private GridLayoutManager manager;
    /**
     * Shown whenever a list request returns 20 characters or fewer, and hidden once a list is
     * bound.
     */
    private TextView no_data_text;

    private ArrayList<ItemEntity> itemEntities;
    private MyListAdapterNineGridLzyRecyclerView advadapter;

    private ArrayList<GoodsListBean> goodsListBeans;
    private GoodsListAdapter goodsadapter;

    private ArrayList<SmallVideoListBean> videoListBeans;
    private VideoAdapter videoadapter;
    private GridLayoutManager videomanager;

    /**
     * 新建fragment，并将字符串加入fragment实例中
     * @param tabtitle
     * @return
     */
    public static ShopTabBarGoods newInstance(String tabtitle, String shopid){
        ShopTabBarGoods shoptab = new ShopTabBarGoods();
        Bundle bundle = new Bundle();
        bundle.putString("tabtitle",tabtitle);
        bundle.putString("shopid",shopid);
        shoptab.setArguments(bundle);
        return shoptab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both values come from the bundle built in newInstance; initData uses them to pick the
        // endpoint and fill in the shop id.
        tabtitle = getArguments().getString("tabtitle");
        shopid = getArguments().getString("shopid");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.shoptabsbarrecyclerview,null);
        recyclerview_shoptab = view.findViewById(R.id.recyclerview_shoptab);
        no_data_text = view.findViewById(R.id.no_data_text);

        return view;
    }

    /**
     * A title other than the three known keys sends no request, so the view keeps its layout
     * defaults.
     */
    @Override
    public void initData() {
        if ("goods".equals(tabtitle)) {
            String url = "https://www.market-shop.example/android/market/getshopGoodsList.php?action=getshopGoodsList&shopid="+shopid;
            OkGo.<String>post(url)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Same threshold as the shop page: a short body such as an empty array
                            // or a status word counts as "no items" and is not parsed.
                            if (response.body().length()>20) {
                                goodsListBeans = GoodsListBean.arrayGoodsListBeanFromData(response.body());
                                // Goods use a two-column grid, ads a single vertical list, and
                                // videos a two-column grid; each branch builds its own layout
                                // manager.
                                manager = new GridLayoutManager(context, 2);
                                recyclerview_shoptab.setLayoutManager(manager);
                                goodsadapter = new GoodsListAdapter(context, goodsListBeans);
                                recyclerview_shoptab.setAdapter(goodsadapter);
                                no_data_text.setVisibility(View.GONE);
                            } else {
                                no_data_text.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else if ("adv".equals(tabtitle)) {
            OkGo.<String>post("https://www.market-shop.example/android/getshopadvList.php?action=getshopadvList&shopid="+shopid)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.body().length()>20) {
                            itemEntities = ItemEntity.arrayItemEntityFromData(response.body());
                            mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                            recyclerview_shoptab.setLayoutManager(mLayoutManager);
                            advadapter = new MyListAdapterNineGridLzyRecyclerView(context, itemEntities);
                            recyclerview_shoptab.setAdapter(advadapter);
                            no_data_text.setVisibility(View.GONE);
                            } else {
                                no_data_text.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        } else if ("video".equals(tabtitle)) {
            OkGo.<String>post("https://www.market-shop.example/android/getshopvideoList.php?action=getshopvideoList&shopid="+shopid)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.body().length()>20) {
                                videoListBeans = SmallVideoListBean.arraySmallVideoListBeanFromData(response.body());
                                videomanager = new GridLayoutManager(context, 2);
                                recyclerview_shoptab.setLayoutManager(videomanager);
                                videoadapter = new VideoAdapter(context, videoListBeans);
                                recyclerview_shoptab.setAdapter(videoadapter);
                                // Both click paths call videoplayjia1 first; the count request
                                // runs asynchronously while the next screen opens straight away.
                                videoadapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        videoplayjia1(position);
                                        Intent intent = new Intent(context, MediaPlayActivity.class);
                                        // The item's video field is a path relative to the site
                                        // root, so the host is prepended before the player gets
                                        // it.
                                        intent.putExtra("resource", "https://www.market-shop.example/"+videoListBeans.get(position).video);
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onItemLongClick(View view, int position) {
                                        videoplayjia1(position);
                                        Intent intent = new Intent(context, AdvContentActivity.class);
                                        // A long press opens the item's detail page by id instead
                                        // of playing the video.
                                        intent.putExtra("id", videoListBeans.get(position).id);
                                        context.startActivity(intent);
                                    }
                                });
                                no_data_text.setVisibility(View.GONE);
                            } else {
                                no_data_text.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }

    }

    /**
     * 浏览量加一
     * @param i
     */
    private void videoplayjia1(final int i) {
        // Reports a view for the video at index i and, when the request succeeds, bumps the local
        // count so the list shows it without reloading; the response body is not inspected.
        OkGo.<String>get("https://www.market-shop.example/android/videoplayjiayi.php?id="+ videoListBeans.get(i).id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // points is kept as a string: "12" is parsed, incremented and stored back
                        // as "13", then the adapter redraws. A non-numeric value throws
                        // NumberFormatException here.
                        int points = Integer.parseInt(videoListBeans.get(i).points);
                        points = points+1;
                        videoListBeans.get(i).points = ""+points;
                        videoadapter.notifyDataSetChanged();
                    }
                });
    }

}
