/*
 * Fragment that turns a tab title into a numeric key, posts the device's cached coordinates to the
 * listing endpoint for that key, and shows the returned ItemEntity list in a ListView. newInstance
 * stores the title in the arguments, onCreate reads it back, initView inflates the list, and
 * initData fetches the first page and installs a new adapter when the response arrives.
 */
package com.valtavel.wanbaowang.market.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.ershoufang.ItemEntity;
import com.valtavel.wanbaowang.advfragment.channel.ershoufang.MyListAdapterNineGridLzyView;
import com.valtavel.wanbaowang.base.BaseFragment;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class ShopTabBarAdv extends BaseFragment {

    private ListView recyclerview_shoptab;
    private String tabtitle;
    private MyListAdapterNineGridLzyView adapter;
    public ArrayList<ItemEntity> itemEntities;

    /**
     * 新建fragment，并将字符串加入fragment实例中
     * @param tabtitle
     * @return
     */
    public static ShopTabBarAdv newInstance(String tabtitle){
        ShopTabBarAdv shoptab = new ShopTabBarAdv();
        Bundle bundle = new Bundle();
        bundle.putString("tabtitle",tabtitle);
        shoptab.setArguments(bundle);
        return shoptab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read from the bundle written by newInstance, so the title is still available after the
        // fragment is recreated from its arguments.
        tabtitle = getArguments().getString("tabtitle");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.shoptabsbarlistview,null);
        recyclerview_shoptab = view.findViewById(R.id.recyclerview_shoptab);

        return view;
    }

    /**
     * Maps "goods" to key 1, "adv" to key 5 and any other title to key 9, then requests page 0
     * only; the response body is parsed without any length check.
     */
    @Override
    public void initData() {
        String key;
        if (tabtitle.equals("goods")) {
            key = "1";
        } else if (tabtitle.equals("adv")) {
            key = "5";
        } else {
            key = "9";
        }
        String url = "https://www.market-shop.example/android/index.php?key="+key+"&p=0";
        OkGo.<String>post(url)
                .params("longitude", CacheUtils.getString(context, "longitude"))
                .params("latitude", CacheUtils.getString(context, "latitude"))
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        itemEntities = ItemEntity.arrayItemEntityFromData(response.body());
                        // A new adapter is built for each response, replacing whatever list the
                        // ListView held.
                        adapter = new MyListAdapterNineGridLzyView(context, itemEntities);
                        recyclerview_shoptab.setAdapter(adapter);
                    }
                });
    }

}
