/*
 * Drives the market's shop, goods, order and sale screens under Robolectric as a signed-in user
 * would. Each test types into fields, clicks views and waits for the asynchronous replies. It then
 * checks the views, the next intent a screen started, or the stored rows read back through
 * value(). openShop and addGoods build the shared starting state, and openShop records the boss's
 * id in boss. orderOfABuyer builds on both and leaves the buyer signed in, so tests that act as
 * the seller sign in as "boss" again first.
 */
package com.valtavel.wanbaowang.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.gsyvideoplayer.ListVideoPlayerActivity;
import com.valtavel.wanbaowang.customer.MyFrienttoManagerSelectListActivity;
import com.valtavel.wanbaowang.market.goods.AddGoodsActiviy;
import com.valtavel.wanbaowang.market.goods.GoodsActivity;
import com.valtavel.wanbaowang.market.goods.GoodsListBean;
import com.valtavel.wanbaowang.market.goods.GoodsListRecyclerAdapter;
import com.valtavel.wanbaowang.market.goods.OrderActivtiy;
import com.valtavel.wanbaowang.market.goods.UpdateGoodsActivity;
import com.valtavel.wanbaowang.market.order.OrderInforActivity;
import com.valtavel.wanbaowang.market.order.OrderListActivity;
import com.valtavel.wanbaowang.market.order.PingJiaActivity;
import com.valtavel.wanbaowang.market.sell.SellOrderInforActivity;
import com.valtavel.wanbaowang.market.sell.SellOrderListActivity;
import com.valtavel.wanbaowang.market.shop.OpenShopActiviy;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.market.shop.ShopYuanGongActivity;
import com.valtavel.wanbaowang.market.shop.UpdateShopActiviy;
import com.valtavel.wanbaowang.tabfragment.chat.location.ShowLocationMapActivity;
import com.valtavel.wanbaowang.tabfragment.fabu.AddGoodsVideoActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The market's jobs on the shop, goods, order and sale screens, each from sign-in along the
 * screens' own joins.
 */
public class MarketJobsTest extends MarketScreens {
    /**
     * The id signInAs("boss") returned inside openShop; it is only set once openShop has run, and
     * opensAShop matches the shop row's userid against it.
     */
    private String boss;

    /** The way a shop opens: the boss opens a shop on its form, with a head image and a picture; gives its id. */
    private String openShop(String name) throws Exception {
        // Signing in comes before the form starts, so the shop is saved under the boss and the
        // returned id can be kept for later checks.
        boss = signInAs("boss");
        final OpenShopActiviy open = start(OpenShopActiviy.class, new Intent());
        // The form fills in its location asynchronously; waiting until the cached "longitude_"
        // reaches 10 or more lets the saved row carry the latitude that opensAShop compares with
        // LAT.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CacheUtils.getFloat(app, "longitude_") >= 10;
            }
        });
        // The click opens a picker that pick answers with head.png. The wait below reads the
        // private field shop_headimg_url by reflection until it holds an "upload/" path, so the
        // steps after it only run once the upload reply has come.
        open.findViewById(R.id.id_shopheadimg).performClick();
        pick(open, photo("head.png"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.<String>getField(open, "shop_headimg_url").startsWith("upload/");
            }
        });
        // The shop-images list gets a picture the same way; it becomes the images column that
        // opensAShop expects to start with "upload/".
        addPictures((RecyclerView) open.findViewById(R.id.recycler_view_shopimages));
        pick(open, photo("a.png"));
        type(open, R.id.id_dianname, name);
        type(open, R.id.id_dianaddress, "长安路1号");
        type(open, R.id.id_dianphone, "02988886666");
        type(open, R.id.id_workingtime, "9:00-21:00");
        // The text, link included, is stored as typed; opensAShop expects it back unchanged in the
        // information column.
        type(open, R.id.dian_comment, "老字号 http://www.shop.example/menu");
        open.findViewById(R.id.btn_newshop).performClick();
        // The form finishes after a successful save, and the shop's id is taken from the "shopid"
        // extra of the screen it starts next, so callers need no table lookup.
        await(finishing(open));
        return shadowOf(open).getNextStartedActivity().getStringExtra("shopid");
    }

    /** The way goods are added: the boss adds goods of the sort picked on the publish tab; gives the goods page it opens. */
    private GoodsActivity addGoods(String name, String alone, String along, boolean waimai) throws Exception {
        // The sort name and sortid 3 come in as extras; addsGoods expects them back as category
        // "美食" and categoryid 3.
        AddGoodsActiviy add = start(AddGoodsActiviy.class, new Intent().putExtra("sort", "美食").putExtra("sortid", 3));
        type(add, R.id.et_goodsname, name);
        type(add, R.id.et_shopprice, alone);
        type(add, R.id.et_sellprice, along);
        type(add, R.id.et_kuchunshu, "5");
        // The spaces and the trailing comma are part of the input: addsGoods expects
        // customeroption stored as "小份,大份", and the goods page shows exactly two option buttons
        // for it.
        type(add, R.id.et_small_sort, "小份, 大份,");
        type(add, R.id.et_goods_comment, "现做");
        ((Switch) add.findViewById(R.id.switch_waibai_foods)).setChecked(waimai);
        addPictures((RecyclerView) add.findViewById(R.id.goodsimages));
        pick(add, photo("g.png"));
        add.findViewById(R.id.btn_newgoods).performClick();
        await(finishing(add));
        // The goods page the form opened is followed and waited on until its title shows the name,
        // so callers get a loaded page whose intent carries the goods id.
        GoodsActivity goods = follow(add, GoodsActivity.class);
        awaitText(goods.findViewById(R.id.title), name);
        return goods;
    }

    /**
     * The goods page's own "goodsid" extra is the key the tests use for the goods table and for
     * starting the goods screens again.
     */
    private static String goodsid(GoodsActivity goods) {
        return goods.getIntent().getStringExtra("goodsid");
    }

    @Test
    public void opensAShop() throws Exception {
        // Expected row, joined with "|" in SQL: name, the information text, isnavigation 1, phone
        // and the latitude LAT; the userid condition ties it to the boss.
        String shopid = openShop("老王小店");
        assertEquals("老王小店|老字号 http://www.shop.example/menu|1|02988886666|" + LAT, value("SELECT name || '|' || information || '|'"
                + " || isnavigation || '|' || phone || '|' || latitude FROM shops WHERE id = ? AND userid = ?", shopid, boss));
        assertTrue(value("SELECT images FROM shops WHERE id = ?", shopid).startsWith("upload/"));
    }

    @Test
    public void editsTheShopWithDelivery() throws Exception {
        String shopid = openShop("老王小店");
        // Started without extras, the edit form loads the signed-in user's shop;
        // aUserWithoutAShopIsToldToOpenOne covers a user with none.
        UpdateShopActiviy update = start(UpdateShopActiviy.class, new Intent());
        awaitText(update.findViewById(R.id.id_dianname), "老王小店");
        // As on the opening form, saving waits for the location to arrive.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CacheUtils.getFloat(app, "longitude_") >= 10;
            }
        });
        type(update, R.id.id_dianname, "王记面");
        ((Switch) update.findViewById(R.id.switch_has_waibai)).setChecked(true);
        // Turning delivery on reveals the delivery-fee block that holds kdf_firstkm.
        assertEquals(View.VISIBLE, update.findViewById(R.id.id_ll_kuaidefei).getVisibility());
        type(update, R.id.kdf_firstkm, "4");
        update.findViewById(R.id.btn_newshop).performClick();
        await(finishing(update));
        assertEquals(shopid, follow(update, ShopHomeActivity.class).getIntent().getStringExtra("shopid"));
        // Traced: the new name, haswaimai 1 from the switch, firstkm 4 as typed, and afterkm 0
        // because that field is never typed into.
        assertEquals("王记面|1|4|0", value("SELECT name || '|' || haswaimai || '|' || firstkm || '|' || afterkm FROM shops WHERE id = ?", shopid));
    }

    @Test
    public void showsTheShopAndLetsItsBossUpdateIt() throws Exception {
        String shopid = openShop("老王小店");
        ShopHomeActivity home = start(ShopHomeActivity.class, new Intent().putExtra("shopid", shopid));
        awaitText(home.findViewById(R.id.dianname), "老王小店");
        assertEquals("营业时间:9:00-21:00", text(home.findViewById(R.id.workingtime)));
        // The address is followed by three spaces and a distance from the user.
        assertTrue(text(home.findViewById(R.id.shopaddress)).startsWith("长安路1号   距我"));
        home.findViewById(R.id.shopaddress).performClick();
        // Tapping the address opens the map at the shop's stored latitude, matched to within 1e-6.
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowLocationMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(LAT, map.getDoubleExtra("lat", 0), 1e-6);
        home.findViewById(R.id.dial_phone).performClick();
        // The phone row starts a dial intent with a "tel:" URI of the stored number.
        assertEquals("tel:02988886666", shadowOf(home).getNextStartedActivity().getDataString());
        // For the shop's own boss the edit link is fully opaque, and clicking it finishes the home
        // page and opens the edit form.
        assertEquals(1f, home.findViewById(R.id.right_submit_text).getAlpha(), 0);
        home.findViewById(R.id.right_submit_text).performClick();
        assertTrue(home.isFinishing());
        follow(home, UpdateShopActiviy.class);

        // A different user sees the same shop with the edit link at alpha 0.
        signInAs("visitor");
        ShopHomeActivity visit = start(ShopHomeActivity.class, new Intent().putExtra("shopid", shopid));
        awaitText(visit.findViewById(R.id.dianname), "老王小店");
        assertEquals(0f, visit.findViewById(R.id.right_submit_text).getAlpha(), 0);
    }

    @Test
    public void aShopClosedBeforeItArrivesLoadsNothing() throws Exception {
        String shopid = openShop("老王小店");
        // The home page is created and destroyed at once, before its requests are answered.
        // awaitQuiet then lets those answers arrive, and the test holds only if handling them on a
        // destroyed screen raises nothing.
        Robolectric.buildActivity(ShopHomeActivity.class,
                new Intent(app, ShopHomeActivity.class).putExtra("shopid", shopid)).create().destroy();
        awaitQuiet();
    }

    @Test
    public void listsTheShopsGoodsNewsAndVideosInItsTabs() throws Exception {
        String shopid = openShop("老王小店");
        addGoods("肉夹馍", "12.5", "10", false);
        // the boss's news and a video, as the publish screens (the tabfragment area's) post them
        sql("INSERT INTO adv (userid, advclass, advclassnumber, content, addtime) VALUES (?, '店铺资讯', 5000, '开业', 0)", boss);
        // This second row carries a video; together with the news row above it, each of the home
        // page's second and third tabs has one row to list.
        sql("INSERT INTO adv (userid, advclass, advclassnumber, content, video, addtime) VALUES (?, '美食', 100, '', 'upload/v.mp4', 0)", boss);
        ShopHomeActivity home = start(ShopHomeActivity.class, new Intent().putExtra("shopid", shopid));
        // page returns the view of the pager's tab at that index; tab 0 lists goods, and its
        // no-data text is hidden once a row exists.
        View goodsTab = page(home, R.id.viewpager_shophome, 0);
        awaitRows((RecyclerView) goodsTab.findViewById(R.id.recyclerview_shoptab), 1);
        assertEquals(View.GONE, goodsTab.findViewById(R.id.no_data_text).getVisibility());
        awaitRows((RecyclerView) page(home, R.id.viewpager_shophome, 1).findViewById(R.id.recyclerview_shoptab), 1);
        awaitRows((RecyclerView) page(home, R.id.viewpager_shophome, 2).findViewById(R.id.recyclerview_shoptab), 1);
    }

    @Test
    public void theBossManagesTheShopsCustomerManagers() throws Exception {
        String shopid = openShop("老王小店");
        // wang signs in once only to get an id; the boss then signs in again so the staff screen
        // is opened by the shop's owner.
        String wang = signInAs("wang");
        signInAs("boss");
        sql("INSERT INTO customermanagers (shopid, userid, addtime) VALUES (?, ?, 0)", shopid, wang);
        ShopYuanGongActivity staff = start(ShopYuanGongActivity.class, new Intent().putExtra("shopid", shopid));
        // With one manager the grid holds three cells: cell 1 opens the friend picker with the
        // shop id, and a long press on cell 0 offers the manager's removal.
        android.widget.GridView grid = awaitRows((android.widget.GridView) staff.findViewById(R.id.manager_gridview), 3);
        shadowOf(grid).performItemClick(1);
        Intent add = shadowOf(staff).getNextStartedActivity();
        assertEquals(MyFrienttoManagerSelectListActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(shopid, add.getStringExtra("shopid"));
        // The shadow offers only item clicks, so the long-click listener is called directly for
        // cell 0 at position 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        // The popup's id_map_common button confirms the removal, which the toast and the empty
        // table then show.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_map_common).performClick();
        awaitToast("已删除此客户经理了");
        assertEquals("0", value("SELECT COUNT(*) FROM customermanagers"));
    }

    @Test
    public void addsGoods() throws Exception {
        openShop("老王小店");
        GoodsActivity goods = addGoods("肉夹馍", "12.5", "10", true);
        // Traced: category and categoryid from the extras, 12.5 stored as 12.50 and 10 as 10.00,
        // stock 5, options without spaces or empty entry, iswaimai 0 and waimai 1 from the switch.
        assertEquals("美食|3|12.50|10.00|5|小份,大份|0|1", value("SELECT category || '|' || categoryid || '|' || aloneprice || '|'"
                + " || alongprice || '|' || kuchunshu || '|' || customeroption || '|' || iswaimai || '|' || waimai FROM goods WHERE id = ?",
                goodsid(goods)));
    }

    @Test
    public void theSellersGoodsRowLeadsToItsActions() throws Exception {
        // The adapter is tested on its own, with a plain Activity as host and a hand-built bean,
        // so no server reply is involved.
        Activity host = Robolectric.setupActivity(Activity.class);
        GoodsListBean bean = new GoodsListBean();
        bean.id = "42";
        bean.images = "upload/g.png";
        bean.goodsname = "肉夹馍";
        bean.alongprice = "10.00";
        bean.goodscount = "3";
        // With issell "0" the row's toggle reads "停售" and stopsell_img is shown; goodscount 3
        // gives "销3件".
        bean.issell = "0";
        bean.kuchunshu = "5";
        ArrayList<GoodsListBean> beans = new ArrayList<>();
        beans.add(bean);
        // Holds the positions the delete and on/off listeners received; -1 means not called, and
        // both should end at 0, the only row.
        final int[] asked = {-1, -1};
        GoodsListRecyclerAdapter adapter = new GoodsListRecyclerAdapter(host, beans);
        adapter.setOnDeleteListener(new GoodsListRecyclerAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                asked[0] = position;
            }
        });
        adapter.setIssellListener(new GoodsListRecyclerAdapter.OnIssellListener() {
            @Override
            public void onIssell(int position) {
                asked[1] = position;
            }
        });
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(host));
        list.setAdapter(adapter);
        // The list is laid out before child 0 is read, since a RecyclerView that has not been laid
        // out has no children.
        RecyclerView.ViewHolder row = list.getChildViewHolder(laidOut(list).getChildAt(0));
        assertEquals("停售", text(row.itemView.findViewById(R.id.onoffissell_txt)));
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.stopsell_img).getVisibility());
        assertEquals("销3件", text(row.itemView.findViewById(R.id.itemgoodsselledamount)));
        // Edit, add-video and the row itself each start a screen carrying the bean's id "42" as
        // "goodsid".
        row.itemView.findViewById(R.id.update_goods_txt).performClick();
        assertEquals("42", nextOf(host, UpdateGoodsActivity.class).getStringExtra("goodsid"));
        row.itemView.findViewById(R.id.addsmallvideo).performClick();
        assertEquals("42", nextOf(host, AddGoodsVideoActivity.class).getStringExtra("goodsid"));
        row.itemView.performClick();
        assertEquals("42", nextOf(host, GoodsActivity.class).getStringExtra("goodsid"));
        // Delete and the on/off toggle start nothing; they only report the row's position to the
        // listeners set above.
        row.itemView.findViewById(R.id.delete_goods).performClick();
        row.itemView.findViewById(R.id.onoffissell_txt).performClick();
        assertEquals(0, asked[0]);
        assertEquals(0, asked[1]);
    }

    @Test
    public void editsGoodsAndKeepsItsStartTime() throws Exception {
        openShop("老王小店");
        String goodsid = goodsid(addGoods("肉夹馍", "12.5", "10", false));
        UpdateGoodsActivity update = start(UpdateGoodsActivity.class, new Intent().putExtra("goodsid", goodsid));
        awaitText(update.findViewById(R.id.et_goodsname), "肉夹馍");
        // The form shows the goods' sort as loaded from the server, here "美食" from addGoods.
        assertEquals("美食", text(update.findViewById(R.id.userselectsort)));
        type(update, R.id.et_sellprice, "9");
        ((Switch) update.findViewById(R.id.switch_chuxiao_goods)).setChecked(true);
        update.findViewById(R.id.btn_updategoods).performClick();
        await(finishing(update));
        assertEquals(goodsid, follow(update, GoodsActivity.class).getIntent().getStringExtra("goodsid"));
        assertEquals("9.00|1|0", value("SELECT alongprice || '|' || ischuxiaoping || '|' || miaostarttime FROM goods WHERE id = ?", goodsid));

        UpdateGoodsActivity again = start(UpdateGoodsActivity.class, new Intent().putExtra("goodsid", goodsid));
        awaitText(again.findViewById(R.id.et_goodsname), "肉夹馍");
        // Saving again straight after the first save is refused with the "too fast" toast; the
        // length of the wait it enforces is not tested here.
        again.findViewById(R.id.btn_updategoods).performClick();
        awaitToast("您更新的太快了");
    }

    @Test
    public void showsGoodsAndOrdersItToTheShop() throws Exception {
        openShop("老王小店");
        String goodsid = goodsid(addGoods("肉夹馍", "12.5", "10", false));
        signInAs("buyer");
        GoodsActivity goods = start(GoodsActivity.class, new Intent().putExtra("goodsid", goodsid));
        // The buyer's view of the page is loaded only after all three replies.
        awaitQuiet(); // the goods, the shop and its sales come in three replies
        assertEquals("老王小店", text(goods.findViewById(R.id.shop_title)));
        // One goods on sale and none sold yet.
        assertEquals("本店在售总共1种商品,共销0件", text(goods.findViewById(R.id.shop_goods_sellinfor)));
        assertEquals("库存:5", text(goods.findViewById(R.id.kuchun_tv)));
        // The saving is the single price minus the group price: 12.50 - 10.00 = 2.50.
        assertEquals("合买比单买优惠2.50元", text(goods.findViewById(R.id.price_shuoming)));
        RadioGroup options = goods.findViewById(R.id.selecttype_txt_item);
        assertEquals(2, options.getChildCount());
        // RadioGroup.check takes a view id, so 1 picks the button whose id is 1, which the order
        // carries as "大份".
        options.check(1);
        // One press of jia makes the count 2, the "geshu" extra checked below.
        goods.findViewById(R.id.jia).performClick();
        goods.findViewById(R.id.ll_bottom_alonebuy).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // This goods was added with delivery off, and the to-home choice is hidden in the popup.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.ll_tohome).getVisibility());
        popup.getContentView().findViewById(R.id.ll_toshop).performClick();
        Intent order = shadowOf(goods).getNextStartedActivity();
        assertEquals(OrderActivtiy.class.getName(), order.getComponent().getClassName());
        // The order screen's extras joined with "|": customselect, geshu, he, isfaqi and stype.
        assertEquals("大份|2|0|1|0", order.getStringExtra("customselect") + "|" + order.getIntExtra("geshu", 0) + "|"
                + order.getStringExtra("he") + "|" + order.getStringExtra("isfaqi") + "|" + order.getStringExtra("stype"));
    }

    @Test
    public void playsGoodsVideosAndTheBossDeletesOne() throws Exception {
        openShop("老王小店");
        String goodsid = goodsid(addGoods("肉夹馍", "12.5", "10", false));
        // INSERT ... SELECT copies the goods row's id, shopid and userid, so the video belongs to
        // the boss's goods; the content is stored URL-encoded and the row shows it decoded as
        // "现做".
        sql("INSERT INTO goodsvideos (goodsid, shopid, userid, content, image, video, addtime)"
                + " SELECT id, shopid, userid, '%E7%8E%B0%E5%81%9A', 'upload/v.jpg', 'upload/v.mp4', 0 FROM goods WHERE id = ?", goodsid);
        GoodsActivity goods = start(GoodsActivity.class, new Intent().putExtra("goodsid", goodsid));
        RecyclerView videos = awaitRows((RecyclerView) goods.findViewById(R.id.recyclerview_goodsvideo), 1);
        View row = videos.getChildAt(0);
        assertEquals("现做", text(row.findViewById(R.id.goodsvideocontent)));
        row.findViewById(R.id.face_img).performClick();
        // Tapping the cover starts the player with a serializable "resource" extra.
        assertNotNull(nextOf(goods, ListVideoPlayerActivity.class).getSerializableExtra("resource"));
        // Deletion needs the confirm dialog; afterwards both the list and the table are empty.
        row.findViewById(R.id.shopbossdeletevideo).performClick();
        confirm();
        awaitRows(videos, 0);
        assertEquals("0", value("SELECT COUNT(*) FROM goodsvideos"));
    }

    @Test
    public void showsTheGoodsShareCodeAndSavesIt() throws Exception {
        openShop("老王小店");
        final GoodsActivity goods = addGoods("肉夹馍", "12.5", "10", false);
        // The share code is drawn after a reply, so the test waits for the ImageView's drawable.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) goods.findViewById(R.id.goodsqrcode)).getDrawable() != null;
            }
        });
        // Storage is marked mounted before the long press saves the code; the check expects
        // exactly one file in the "shopapp" folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        goods.findViewById(R.id.goodsqrcode).performLongClick();
        awaitToast("此二维码已保存至存贮卡的 shopapp 文件夹中");
        File[] saved = new File(Environment.getExternalStorageDirectory(), "shopapp").listFiles();
        assertEquals(1, saved.length);
        // Sharing is only clicked; the test holds as long as this raises nothing.
        goods.findViewById(R.id.ll_bottom_shareweixing).performClick();
    }

    // ---- orders: the buyer's and the seller's ----

    /** A shop with goods, and an order of it the buyer submitted (to the shop); gives the order's id. */
    private String orderOfABuyer() throws Exception {
        openShop("老王小店");
        String goodsid = goodsid(addGoods("肉夹馍", "12.5", "10", false));
        signInAs("buyer");
        // An order of 2 at the single price of 12.50 comes to 25.00, the amount the order tests
        // show; the buyer stays signed in afterwards.
        return submit(order(goodsid, 2, "0", "0"));
    }

    @Test
    public void listsTheBuyersOrdersAndDeletesAnUnpaidOne() throws Exception {
        String oid = orderOfABuyer();
        // fromMyTab opens the list from the rl_user_order row of the user's own tab.
        OrderListActivity list = fromMyTab(R.id.rl_user_order, OrderListActivity.class);
        // The pager's first page holds the unpaid order.
        RecyclerView rows = awaitRows((RecyclerView) page(list, R.id.viewpager_order, 0).findViewById(R.id.recycler_view_order_list), 1);
        View row = rows.getChildAt(0);
        assertEquals("老王小店", text(row.findViewById(R.id.shoptitle)));
        assertEquals("实付金额:¥25.00元", text(row.findViewById(R.id.payallmoney)));
        row.findViewById(R.id.btnmutlistate).performClick();
        assertEquals(oid, nextOf(list, OrderInforActivity.class).getStringExtra("oid"));
        // Deleting removes the row from the list, but the order stays in the table with isdelete
        // set to 1.
        row.findViewById(R.id.btndel).performClick();
        awaitRows(rows, 0);
        assertEquals("1", value("SELECT isdelete FROM orders WHERE id = ?", oid));
    }

    @Test
    public void paysAnUnpaidOrderFromItsPage() throws Exception {
        String oid = orderOfABuyer();
        // payfrom is cleared first so the later check shows the pay button set it to "buygoods".
        CacheUtils.putString(app, "payfrom", "");
        OrderInforActivity infor = start(OrderInforActivity.class, new Intent().putExtra("oid", oid));
        awaitText(infor.findViewById(R.id.order_state), "未支付,待支付");
        assertEquals("¥25.00元", text(infor.findViewById(R.id.truepaymoney)));
        assertEquals("微信支付", text(infor.findViewById(R.id.btnmutlistate)));
        // Without WeChat installed the page finishes with a toast, and the order's state stays 0,
        // unpaid.
        infor.findViewById(R.id.btnmutlistate).performClick();
        await(finishing(infor));
        awaitToast("请先安装微信");
        assertEquals("buygoods", CacheUtils.getString(app, "payfrom"));
        assertEquals("0", value("SELECT state FROM orders WHERE id = ?", oid));
    }

    @Test
    public void theBuyerAsksForMediationThenReceivesAndReviews() throws Exception {
        String oid = orderOfABuyer();
        paid(oid);
        // The order becomes shipped (state 2) with sendtime 11 days back in seconds:
        // currentTimeMillis / 1000 - 11 * 86400 = 950400 seconds earlier.
        sql("UPDATE orders SET state = 2, sendtime = ? WHERE id = ?", System.currentTimeMillis() / 1000 - 11 * 86400, oid);
        OrderInforActivity infor = start(OrderInforActivity.class, new Intent().putExtra("oid", oid));
        awaitText(infor.findViewById(R.id.order_state), "已出货,待收货");
        infor.findViewById(R.id.btn_zhenyitiaojie).performClick();
        confirm();
        awaitToast("争议调解,暂停交易");
        // Mediation sets dispute to 1; confirming receipt below moves the order to state 3 and
        // clears dispute back to 0.
        assertEquals("1", value("SELECT dispute FROM orders WHERE id = ?", oid));
        infor.findViewById(R.id.btn_express).performClick();
        assertEquals(oid, shadowOf(infor).getNextStartedActivity().getStringExtra("oid"));
        infor.findViewById(R.id.btnmutlistate).performClick();
        confirm();
        awaitText(infor.findViewById(R.id.btnmutlistate), "评价商品");
        assertEquals("3|0", value("SELECT state || '|' || dispute FROM orders WHERE id = ?", oid));
        infor.findViewById(R.id.btnmutlistate).performClick();
        // The review screen is started for a result; feeding back result code 375 turns the state
        // text to "reviewed, trade complete".
        Intent review = shadowOf(infor).getNextStartedActivityForResult().intent;
        assertEquals(PingJiaActivity.class.getName(), review.getComponent().getClassName());
        shadowOf(infor).receiveResult(review, 375, null);
        assertEquals("已评价,交易完成", text(infor.findViewById(R.id.order_state)));
    }

    @Test
    public void listsTheSellersPaidOrders() throws Exception {
        String oid = orderOfABuyer();
        paid(oid);
        signInAs("boss");
        SellOrderListActivity list = fromMyTab(R.id.rl_user_sellorder, SellOrderListActivity.class);
        // The seller's list keeps paid orders on the pager's second page.
        RecyclerView rows = awaitRows((RecyclerView) page(list, R.id.viewpager_order, 1).findViewById(R.id.recycler_view_order_list), 1);
        View row = rows.getChildAt(0);
        assertEquals("buyer", text(row.findViewById(R.id.buyername)));
        assertEquals("已支付,待出货", text(row.findViewById(R.id.orderstate)));
        row.performClick();
        assertEquals(oid, nextOf(list, SellOrderInforActivity.class).getStringExtra("oid"));
    }

    @Test
    public void theSellerShipsAndLaterReceivesForTheBuyer() throws Exception {
        String oid = orderOfABuyer();
        paid(oid);
        signInAs("boss");
        SellOrderInforActivity sell = start(SellOrderInforActivity.class, new Intent().putExtra("oid", oid));
        awaitText(sell.findViewById(R.id.btnmutlistate), "确认发货");
        sell.findViewById(R.id.btnmutlistate).performClick();
        // The express popup appears only after a reply, so the test waits until one exists.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).getLatestPopupWindow() != null;
            }
        });
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((RadioGroup) popup.findViewById(R.id.select_express_com)).check(0);
        ((android.widget.EditText) popup.findViewById(R.id.et_express_danhao)).setText("SF123");
        popup.findViewById(R.id.submit_express_danhao).performClick();
        await(finishing(sell));
        assertEquals("2|顺丰速运|SF123|SF", value("SELECT state || '|' || kuaidiname || '|' || kuaididanhao || '|' || kuaididanlabel"
                + " FROM orders WHERE id = ?", oid));

        // sendtime is moved 21 days back: 21 * 86400 = 1814400 seconds. The reopened page then
        // offers "改快递" and the seller's own confirm-receipt button.
        sql("UPDATE orders SET sendtime = ? WHERE id = ?", System.currentTimeMillis() / 1000 - 21 * 86400, oid);
        SellOrderInforActivity later = start(SellOrderInforActivity.class, new Intent().putExtra("oid", oid));
        awaitText(later.findViewById(R.id.btnmutlistate), "改快递");
        assertEquals(View.VISIBLE, later.findViewById(R.id.btn_maijiazhudongsureshouhuo).getVisibility());
        later.findViewById(R.id.btn_maijiazhudongsureshouhuo).performClick();
        confirm();
        // Confirming receipt for the buyer finishes the page and moves the order to state 3.
        await(finishing(later));
        assertEquals("3", value("SELECT state FROM orders WHERE id = ?", oid));
    }

    // ---- rules ----

    @Test
    public void aVisitorCannotEditAnotherShopsGoods() throws Exception {
        openShop("老王小店");
        String goodsid = goodsid(addGoods("肉夹馍", "12.5", "10", false));
        signInAs("visitor");
        UpdateGoodsActivity update = start(UpdateGoodsActivity.class, new Intent().putExtra("goodsid", goodsid));
        // A user other than the shop's boss gets "查无此品" and the edit form closes.
        awaitToast("查无此品");
        assertTrue(update.isFinishing());
    }

    @Test
    public void aUserWithoutAShopIsToldToOpenOne() throws Exception {
        signInAs("nobody");
        UpdateShopActiviy update = start(UpdateShopActiviy.class, new Intent());
        awaitToast("您还没有开店");
        assertTrue(update.isFinishing());
        // The user is told to open a shop and the form closes, but the cached userid stays set, so
        // the user is not signed out.
        assertFalse(CacheUtils.getString(app, "userid").isEmpty());
    }
}
