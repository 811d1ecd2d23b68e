/*
 * Robolectric tests of the nearby-shop map and the shop search. Both read shops rows that shop()
 * writes straight into the server database. The @Before caches a device position near the seeded
 * shops, so both screens search around the same point. The map test reads the Baidu map's marker
 * list and marker click listener through ReflectionHelpers fields. The search test types into the
 * search box and waits for the list to be replaced.
 */
package com.valtavel.wanbaowang.advfragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.firstpage.SearchShopActivity;
import com.valtavel.wanbaowang.advfragment.channel.firstpage.ShopListonMapActivity;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The nearby shops on the map, and the shop search. */
public class ShopsTest extends AdvScreens {

    @Before
    public void here() {
        // Position used by both screens; shop 8 at 108.95/34.27 is nearer to it than shop 9 at
        // 109.20/34.50.
        CacheUtils.putString(app, "longitude", "108.94");
        CacheUtils.putString(app, "latitude", "34.26");
    }

    /** A shop as the market area's opening screen stores it (its name URL-encoded, its picture uploaded). */
    private void shop(String id, String name, String longitude, String latitude) throws Exception {
        // Every shop shares one address and phone, and bob owns it. The name is URL-encoded and
        // the picture path comes from uploaded(), which the map needs before it places a marker.
        sql("INSERT INTO shops (id, userid, name, address, phone, longitude, latitude, headimg, addtime) VALUES (?, ?, ?,"
                + " '长安路1号', '029-88886666', ?, ?, ?, 0)", id, bob, URLEncoder.encode(name, "UTF-8"), longitude, latitude,
                uploaded(id + ".png"));
    }

    @Test
    public void theMapMarksNearbyShopsAndOpensTheTappedOne() throws Exception {
        shop("8", "老王小店", "108.95", "34.27"); // its marker comes once its picture has loaded
        ShopListonMapActivity map = Robolectric.buildActivity(ShopListonMapActivity.class).setup().get();
        final BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Markers are added asynchronously, so the test waits until exactly one is in the
                // map's list.
                return ReflectionHelpers.<List<Marker>>getField(baiduMap, "markers").size() == 1;
            }
        });
        Marker marker = ReflectionHelpers.<List<Marker>>getField(baiduMap, "markers").get(0);
        assertEquals(108.95, marker.getPosition().longitude, 1e-9);
        // The registered listener is invoked directly with the marker. That opens the shop's home
        // page with its id.
        ReflectionHelpers.<BaiduMap.OnMarkerClickListener>getField(baiduMap, "onMarkerClickListener").onMarkerClick(marker);
        assertEquals("8", nextOf(map, ShopHomeActivity.class).getStringExtra("shopid"));
        // The title bar's right action opens the shop search.
        map.findViewById(R.id.right_submit_text).performClick();
        nextOf(map, SearchShopActivity.class);
    }

    @Test
    public void theSearchListsNearbyShopsAndFindsByName() throws Exception {
        SearchShopActivity none = Robolectric.buildActivity(SearchShopActivity.class).setup().get();
        // With no shops nearby, the list stays empty and a no-data message shows.
        awaitText((TextView) none.findViewById(R.id.tv_nodata), "您的附近还没有开店数据!");

        shop("8", "老王小店", "108.95", "34.27");
        shop("9", "李记面馆", "109.20", "34.50");
        SearchShopActivity search = Robolectric.buildActivity(SearchShopActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.customerList);
        awaitCount(list, 2);
        // Both shops are listed, nearest first.
        assertEquals("老王小店", text(row(list, 0), R.id.shoptitle));

        ((EditText) search.findViewById(R.id.search_edittext)).setText("面馆");
        // Typing alone filters the list to matching names, without any submit.
        awaitCount(list, 1);
        View found = row(list, 0);
        assertEquals("李记面馆", text(found, R.id.shoptitle));
        // The phone button starts an ACTION_DIAL Intent with a tel: URI of the shop's number.
        found.findViewById(R.id.telphone).performClick();
        Intent dial = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:029-88886666", dial.getDataString());
        found.performClick();
        assertEquals("9", nextOf(search, ShopHomeActivity.class).getStringExtra("shopid"));

        ((EditText) search.findViewById(R.id.search_edittext)).setText("火锅");
        // A search with no match shows a different no-data message from the empty-area one.
        awaitText((TextView) search.findViewById(R.id.tv_nodata), "没有搜索到相似的结果");
    }
}
