/*
 * Sets up market tests: before each test the device is put at a fixed place, the same place and
 * its province, city and district are written to the cache, and the media player is told every
 * sound lasts 800 ms. Helpers write shop and goods rows straight to the server and read back the
 * new id with MAX(id). Others mark an order paid, open the order page with the extras the goods
 * page sends, and submit it, reading the new order's id from the cache. The last helpers click a
 * grid's add cell, confirm the latest dialog, wait for text, and bring up a ViewPager page.
 */
package com.valtavel.wanbaowang.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.Screens;
import com.valtavel.wanbaowang.market.goods.OrderActivtiy;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Callable;

/** The market as its users reach it: signed in through WeChat, the device at a known place, the screens' own joins. */
public abstract class MarketScreens extends Screens {
    /** Where the tests stand, and a shop 3.2 km north of it. */
    protected static final double LAT = 34.26, LNG = 108.94, FAR_LAT = 34.2888;

    @Before
    public void atAKnownPlace() {
        // The device position and the cached coordinates are set to the same place, so a screen
        // gets the same answer whichever one it reads.
        standAt(LAT, LNG);
        // Doubles are cached as strings built with "" + value, so LNG is stored as "108.94" and
        // LAT as "34.26".
        CacheUtils.putString(app, "longitude", "" + LNG);
        CacheUtils.putString(app, "latitude", "" + LAT);
        CacheUtils.putString(app, "province", "陕西省");
        CacheUtils.putString(app, "city", "西安市");
        CacheUtils.putString(app, "district", "雁塔区");
        // the device plays any sound (the new-delivery ring): 800 ms each
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                // MediaInfo(800, 0) is an 800 ms duration with no preparation delay, and it is
                // given for every data source.
                return new ShadowMediaPlayer.MediaInfo(800, 0);
            }
        });
    }

    // ---- what no screen in this build makes: rows written as the screens of other areas (or WeChat Pay) would ----

    /** A shop of the user, at the given place; gives its id. */
    protected String shop(String boss, String name, double lat) throws Exception {
        // Longitude is always LNG and only latitude varies. FAR_LAT − LAT = 0.0288° of latitude,
        // which is about 0.0288 × 111 km ≈ 3.2 km due north.
        sql("INSERT INTO shops (userid, name, address, phone, worktime, headimg, latitude, longitude, images,"
                + " addtime) VALUES (?, ?, '长安路1号', '02988886666', '9:00-21:00', 'upload/head.png', ?, ?, 'upload/a.png', 0)",
                boss, name, "" + lat, "" + LNG);
        // MAX(id) is taken as the row just inserted, which holds only while nothing else inserts
        // shops at the same time.
        return value("SELECT MAX(id) FROM shops");
    }

    /** A goods item of the shop: single and joint price, stock, take-away (waimai) and promotion flags; gives its id. */
    protected String goods(String shopid, String name, String alone, String along, int stock, int waimai, int promo) throws Exception {
        // INSERT … SELECT copies the owner's userid from the shop row. If shopid matches no shop,
        // nothing is inserted and the MAX(id) below returns an earlier goods id. The order page's
        // "大份" choice is one of the two options written here.
        sql("INSERT INTO goods (shopid, userid, category, categoryid, goodsname, aloneprice, alongprice, kuchunshu,"
                + " waimai, ischuxiaoping, customeroption, images, addtime) SELECT id, userid, '美食', 1, ?, ?, ?, ?, ?, ?, '小份,大份',"
                + " 'upload/g1.png|upload/g2.png', 0 FROM shops WHERE id = ?", name, alone, along, stock, waimai, promo, shopid);
        return value("SELECT MAX(id) FROM goods");
    }

    /** WeChat Pay's report to the backend that the order was paid (WeChat Pay can't be had here). */
    protected void paid(String oid) throws Exception {
        // paytime is in whole seconds: 12_345 ms becomes 12. State 1 is the paid state these tests
        // expect.
        sql("UPDATE orders SET state = 1, paytime = ? WHERE id = ?", System.currentTimeMillis() / 1000, oid);
    }

    /** The order page as the goods page opens it: buying alone or starting a joint buy, to the shop or home. */
    protected OrderActivtiy order(String goodsid, int geshu, String he, String stype) {
        // he is sent twice, as he and as isfaqi. uid and oid are both "0", and the choice is
        // always "大份".
        OrderActivtiy order = start(OrderActivtiy.class, new Intent().putExtra("goodsid", goodsid).putExtra("geshu", geshu)
                .putExtra("customselect", "大份").putExtra("he", he).putExtra("isfaqi", he).putExtra("uid", "0")
                .putExtra("stype", stype).putExtra("oid", "0"));
        // Returns only once the amount label shows its "实付款" text, so callers get a page whose
        // goods details have arrived.
        awaitText(order.findViewById(R.id.payorder_money), "实付款");
        return order;
    }

    /**
     * Clicks submit and waits for the order page to finish. It then returns the "oid" the page
     * left in the cache, so it must be called on a page returned by order().
     */
    protected String submit(OrderActivtiy order) throws Exception {
        order.findViewById(R.id.submit_order).performClick();
        await(finishing(order));
        return CacheUtils.getString(app, "oid");
    }

    // ---- driving the screens ----

    /** The "add" cell of a picture grid, which opens the picker. */
    protected static void addPictures(RecyclerView grid) {
        // Layout must run first or the grid has no children. The add cell is the last adapter
        // position, and it is looked up by child index, so this works only when every item from
        // position 0 is laid out.
        laidOut(grid);
        grid.getChildAt(grid.getAdapter().getItemCount() - 1).performClick();
    }

    protected static void confirm() {
        // Positive button of the latest alert dialog; the reset stops the next dialog() call from
        // finding this one again.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
    }

    /** Waits until the view's text holds the part anywhere (the shared one: at its start). */
    protected static void awaitText(final View view, final String part) {
        // Polls until the condition is true; the text can be any substring, such as a prefix or a
        // figure inside a label.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view).contains(part);
            }
        });
    }

    /** The view of a tab page of the screen's ViewPager, once that page is shown. */
    protected static View page(Activity screen, int pagerId, int index) {
        ViewPager pager = screen.findViewById(pagerId);
        // Switching pages and then laying out the whole window lets the pager add the fragment for
        // that page.
        pager.setCurrentItem(index);
        laidOut(screen.getWindow().getDecorView());
        // Asking the adapter for a position it already holds returns that page's fragment.
        // finishUpdate commits any transaction the call began, so getView() is not null.
        android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, index);
        pager.getAdapter().finishUpdate(pager);
        return fragment.getView();
    }
}
