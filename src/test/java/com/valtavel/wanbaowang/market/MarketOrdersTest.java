/*
 * Drives the market's screens under Robolectric against the test server and checks both what they
 * show and the rows they leave behind. Each test signs users in and writes shops and goods through
 * helpers. It then opens a screen with the extras that screen reads, clicks or types, and waits on
 * a toast, a text, a row count or the screen finishing before reading the database with value().
 * Steps share state only through the server's tables, the signed-in user and the two fields set by
 * bossWithShop. The rider tests move one delivery's drivestate from 2 to 4 across the rider
 * screen's three pages.
 */
package com.valtavel.wanbaowang.market;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.market.drive.AskforDriverActivity;
import com.valtavel.wanbaowang.market.drive.DriveOrderActivity;
import com.valtavel.wanbaowang.market.express.ExpressActivity;
import com.valtavel.wanbaowang.market.goods.AddAddressActivtiy;
import com.valtavel.wanbaowang.market.goods.OrderActivtiy;
import com.valtavel.wanbaowang.market.goods.ShowPingJiaListActivity;
import com.valtavel.wanbaowang.market.order.PingJiaActivity;
import com.valtavel.wanbaowang.server.Rows;
import com.valtavel.wanbaowang.tabfragment.fabu.AddGoodsVideoActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The market's order page, addresses, reviews, tracking, riders and goods videos, each from sign-in along the screens'
 * own joins; shops and goods are written as rows.
 */
public class MarketOrdersTest extends MarketScreens {
    /**
     * Set only by bossWithShop; receivedOrder reads shopid, so a test must call bossWithShop
     * before it.
     */
    private String boss;
    private String shopid;

    /**
     * Signs in as the boss before writing the shop, so the shop belongs to that user. Any later
     * signInAs switches the session but leaves both fields in place.
     */
    private void bossWithShop(double lat) throws Exception {
        boss = signInAs("boss");
        shopid = shop(boss, "老王小店", lat);
    }

    @Test
    public void ordersAndAsksWeChatPayWhichLeavesItUnpaid() throws Exception {
        bossWithShop(LAT);
        String goodsid = goods(shopid, "肉夹馍", "12.50", "10.00", 5, 0, 0);
        signInAs("buyer");
        // The third argument lands in the order's ishe column and the fourth in stype, as the
        // asserted rows in this and the next test show. Here a two-piece joint buy is made with
        // pickup.
        OrderActivtiy order = order(goodsid, 2, "1", "0");
        assertEquals("¥10.00元/件", text(order.findViewById(R.id.order_price)));
        // Two pieces at the ¥10.00 unit price shown above give 20.00. The total fills in
        // asynchronously, so it is awaited rather than read at once.
        awaitText(order.findViewById(R.id.payorder_money), "20.00");
        String oid = submit(order);
        awaitToast("请先安装微信");
        // The pay path records where it started in the cache before asking WeChat, so the key is
        // set even though the WeChat step stops at the install toast.
        assertEquals("buygoods", CacheUtils.getString(app, "payfrom"));
        // State 0 and the stored 20.00 show the order was written before payment. The ishe and
        // isfaqi flags and the customselect value come from the order screen's setup.
        assertEquals("0|20.00|1|1|大份", value("SELECT state || '|' || paymoney || '|' || ishe || '|' || isfaqi || '|' || customselect"
                + " FROM orders WHERE id = ?", oid));
        // A non-empty prepayid proves the server was asked for a payment, while the state check
        // above shows nothing was paid.
        assertFalse("a pay request was made", value("SELECT prepayid FROM orders WHERE id = ?", oid).isEmpty());
    }

    @Test
    public void picksTheAddressForADeliveryPricedByDistance() throws Exception {
        // FAR_LAT puts the shop far enough away for the delivery fee to depend on distance.
        bossWithShop(FAR_LAT);
        String goodsid = goods(shopid, "凉皮", "8.00", "7.00", 5, 1, 0);
        signInAs("buyer");
        OrderActivtiy order = order(goodsid, 1, "0", "1");
        // Both the fee and the total are fixed values the screen must reach; they are awaited
        // because they arrive after the distance lookup.
        awaitText(order.findViewById(R.id.tv_yunfee), "8.0元");
        awaitText(order.findViewById(R.id.payorder_money), "16.00");
        order.findViewById(R.id.submit_order).performClick();
        // With stype 1 and no address filled in, submitting is refused with this toast. That
        // refusal is also what opens the address screen followed below.
        awaitToast("收货姓名、手机、地址不能为空");
        // The city and district line is preset from the location the test environment supplies,
        // and the user adds only the street part.
        AddAddressActivtiy address = follow(order, AddAddressActivtiy.class);
        assertEquals("陕西省西安市雁塔区", text(address.findViewById(R.id.city_district)));
        type(address, R.id.et_shouhuoname, "张三");
        type(address, R.id.et_phone, "13800000001");
        type(address, R.id.et_town, "长安路2号");
        address.findViewById(R.id.btn_newaddress).performClick();
        await(finishing(address));
        // The address screen hands the picked address back as its result intent. Robolectric does
        // not deliver it on its own, so the next line replays it into the order screen.
        Intent picked = shadowOf(address).getResultIntent();
        // Passing the exact intent the order screen started for lets onActivityResult match its
        // request code.
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertEquals("张三", text(order.findViewById(R.id.shouhuo_nickname)));
        assertTrue(text(order.findViewById(R.id.shouhuo_address)).endsWith("长安路2号"));
        String oid = submit(order);
        // The row keeps the delivery type, the 8.00 fee, the 16.00 total and the picked receiver,
        // so the result intent's fields reached the submitted order.
        assertEquals("1|8.00|16.00|张三|13800000001", value("SELECT stype || '|' || yunfee || '|' || paymoney || '|' || name || '|' || phone"
                + " FROM orders WHERE id = ?", oid));
    }

    @Test
    public void setsAnotherDefaultAddress() throws Exception {
        signInAs("buyer");
        AddAddressActivtiy first = start(AddAddressActivtiy.class, new Intent());
        type(first, R.id.et_shouhuoname, "张三");
        type(first, R.id.et_phone, "13800000001");
        type(first, R.id.et_town, "长安路2号");
        first.findViewById(R.id.btn_newaddress).performClick();
        await(finishing(first));
        AddAddressActivtiy second = start(AddAddressActivtiy.class, new Intent());
        type(second, R.id.et_shouhuoname, "李四");
        type(second, R.id.et_phone, "13900000002");
        type(second, R.id.et_town, "小寨1号");
        second.findViewById(R.id.btn_newaddress).performClick();
        await(finishing(second));
        // Opening the screen with an empty intent shows the saved list instead of the form.
        AddAddressActivtiy list = start(AddAddressActivtiy.class, new Intent());
        // Row 0 is already labelled as the default before any click. Rows are read from the
        // ListView's children, so both must be laid out.
        ListView rows = awaitRows((ListView) list.findViewById(R.id.address_list), 2);
        assertEquals("默认地址", text(rows.getChildAt(0).findViewById(R.id.mo_ren)));
        // Tapping row 1's default label finishes the list and returns that address. The result and
        // the single status = 1 row both read 张三, the first-added address, so the default has
        // moved to it.
        rows.getChildAt(1).findViewById(R.id.mo_ren).performClick();
        await(finishing(list));
        assertEquals("张三", shadowOf(list).getResultIntent().getStringExtra("name"));
        assertEquals("张三", value("SELECT name FROM addresses WHERE status = 1"));
    }

    @Test
    public void readsTheGoodsReviews() throws Exception {
        bossWithShop(LAT);
        String goodsid = goods(shopid, "肉夹馍", "12.50", "10.00", 5, 0, 0);
        String buyer = signInAs("buyer");
        // A finished order (state 4) with a 4.0 star rating, text and one image path is written
        // directly, standing in for a review made through the app.
        sql("INSERT INTO orders (userid, shopid, goodsid, geshu, customselect, price, paymoney, state, addtime,"
                + " pingstar, pingcontent, pingimgs, pingtime) VALUES (?, ?, ?, 1, '大份', 10, 10, 4, 0, '4.0', '好吃', 'upload/p.png', 100)",
                buyer, shopid, goodsid);
        ShowPingJiaListActivity list = start(ShowPingJiaListActivity.class, new Intent().putExtra("goodsid", goodsid));
        RecyclerView rows = awaitRows((RecyclerView) list.findViewById(R.id.recyclerview_pingjialist), 1);
        View row = rows.getChildAt(0);
        assertEquals("好吃", text(row.findViewById(R.id.pingjiatxtcontent)));
        // The row shows the order's customselect after a fixed 选择: prefix.
        assertEquals("选择:大份", text(row.findViewById(R.id.buygoodscustomselect)));
        // The stored '4.0' is read back as a float rating; a delta of 0 demands the exact value.
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.ratingBar1)).getRating(), 0);
        // The image grid is shown because pingimgs is non-empty.
        assertEquals(View.VISIBLE, row.findViewById(R.id.gridview).getVisibility());
    }

    /** A received order of the buyer's (shipped by courier); gives its id. */
    private String receivedOrder(String buyer, String goodsid) throws Exception {
        // State 3 with receivetime set makes the order reviewable. The courier name, waybill
        // number and label feed the tracking screen.
        sql("INSERT INTO orders (userid, shopid, goodsid, geshu, price, paymoney, stype, name, phone, address, state,"
                + " addtime, paytime, sendtime, receivetime, kuaidiname, kuaididanhao, kuaididanlabel) VALUES (?, ?, ?, 1, 10, 10, '1',"
                + " '张三', '13800000001', '长安路2号', 3, 100, 200, 300, 400, '顺丰速运', 'SF123', 'SF')", buyer, shopid, goodsid);
        // Takes the highest id as the new row's, which holds while this thread is the only writer.
        return value("SELECT MAX(id) FROM orders");
    }

    @Test
    public void reviewsAReceivedOrderWithAPhoto() throws Exception {
        bossWithShop(LAT);
        String goodsid = goods(shopid, "肉夹馍", "12.50", "10.00", 5, 0, 0);
        String oid = receivedOrder(signInAs("buyer"), goodsid);
        PingJiaActivity ping = start(PingJiaActivity.class, new Intent().putExtra("oid", oid));
        ((RatingBar) ping.findViewById(R.id.ratingBar1)).setRating(4);
        type(ping, R.id.et_ping_content, "好吃");
        // addPictures opens the image picker from the grid, and pick then answers it with one
        // file, so exactly one image is uploaded.
        addPictures((RecyclerView) ping.findViewById(R.id.goodsimages_recyclerview));
        pick(ping, photo("p.png"));
        ping.findViewById(R.id.btn_submitping).performClick();
        await(finishing(ping));
        assertEquals(0x177, shadowOf(ping).getResultCode());
        // State 4 shows the review closed the order. The last field counts 'upload/' occurrences,
        // since each replacement drops one character: 'upload/p.png' has length 12 and
        // 'uploadp.png' has length 11, giving 1.
        assertEquals("4|4.0|好吃|1", value("SELECT state || '|' || pingstar || '|' || pingcontent || '|'"
                + " || (LENGTH(pingimgs) - LENGTH(REPLACE(pingimgs, 'upload/', 'upload')) ) FROM orders WHERE id = ?", oid));
    }

    @Test
    public void tracksTheDelivery() throws Exception {
        bossWithShop(LAT);
        String oid = receivedOrder(signInAs("buyer"), goods(shopid, "肉夹馍", "12.50", "10.00", 5, 0, 0));
        ExpressActivity express = start(ExpressActivity.class, new Intent().putExtra("oid", oid));
        // Three steps are expected for the single courier order: signed for, picked up and
        // processing.
        ListView steps = awaitRows((ListView) express.findViewById(R.id.listview_express), 3);
        assertEquals("顺丰速运", text(express.findViewById(R.id.expressname)));
        // Steps are listed newest first. The signed-for step names the receiver from the order,
        // and the pickup step below names the courier and waybill number.
        assertEquals("已签收,签收人:张三", text(steps.getChildAt(0).findViewById(R.id.accept_station)));
        assertEquals("顺丰速运已揽收,运单号:SF123", text(steps.getChildAt(1).findViewById(R.id.accept_station)));
        assertEquals("订单正在处理中...", text(steps.getChildAt(2).findViewById(R.id.accept_station)));
    }

    @Test
    public void addsAVideoToTheBossesGoods() throws Exception {
        bossWithShop(LAT);
        String goodsid = goods(shopid, "肉夹馍", "12.50", "10.00", 5, 0, 0);
        AddGoodsVideoActivity add = start(AddGoodsVideoActivity.class, new Intent().putExtra("goodsid", goodsid));
        add.findViewById(R.id.btn_submit_video).performClick();
        // Submitting with no video chosen is refused, and no row is written yet.
        awaitToast("请选择或拍摄一段短视频");
        add.findViewById(R.id.video_face).performClick();
        pick(add, photo("v.mp4"));
        type(add, R.id.et_video_content, "现做现卖");
        add.findViewById(R.id.btn_submit_video).performClick();
        await(finishing(add));
        // The chosen file must be stored under an upload/ path, exactly once for these goods.
        assertEquals("1", value("SELECT COUNT(*) FROM goodsvideos WHERE goodsid = ? AND video LIKE 'upload/%'", goodsid));
        // The caption is stored URL-encoded, so it is decoded as UTF-8 before comparing.
        assertEquals("现做现卖", URLDecoder.decode(value("SELECT content FROM goodsvideos WHERE goodsid = ?", goodsid), "UTF-8"));
    }

    // ---- riders ----

    /** A paid delivery of take-away goods from the shop (3.2 km north) to the buyer; gives its id. */
    private String paidDelivery() throws Exception {
        bossWithShop(FAR_LAT);
        String goodsid = goods(shopid, "凉皮", "8.00", "7.00", 5, 1, 0);
        signInAs("buyer");
        // Writes a default (status 1) address for the user whose wxunionid is 'wx-buyer', which is
        // the union id the buyer's sign-in is expected to have.
        sql("INSERT INTO addresses (userid, name, mobile, area, address, status, addtime)"
                + " SELECT userid, '张三', '13800000001', '西安市', '长安路2号', 1, 0 FROM users WHERE wxunionid = 'wx-buyer'");
        OrderActivtiy order = order(goodsid, 1, "0", "1");
        // Waiting for the default receiver to fill in ensures the submitted delivery carries an
        // address rather than being refused for a missing one.
        awaitText(order.findViewById(R.id.shouhuo_nickname), "张三");
        String oid = submit(order);
        paid(oid);
        return oid;
    }

    /** A rider the zone's operator took on (the user's phone and the wallet's real name are set on other areas' screens). */
    private void rider(String code) throws Exception {
        String rider = signInAs(code);
        // The phone and the wallet's real name are the two things the apply path checks. They are
        // set directly, as appliesToBeARiderAndStandsBy does after its first refusal.
        sql("UPDATE users SET mobile = '13700000007' WHERE userid = ?", rider);
        sql("INSERT INTO moneybag (userid, truename) VALUES (?, '王骑手')", rider);
        // State 1 marks a rider who has been taken on, and the zone matches the one an application
        // records.
        sql("INSERT INTO drivers (userid, zone, state, addtime) VALUES (?, '西安市雁塔区', 1, 0)", rider);
    }

    @Test
    public void appliesToBeARiderAndStandsBy() throws Exception {
        String me = signInAs("rider");
        AskforDriverActivity ask = fromMyTab(R.id.rl_user_driver, AskforDriverActivity.class);
        await(visible(ask, R.id.rl_askfordriver));
        ask.findViewById(R.id.askfordriver_tv).performClick();
        // The first tap is refused because the user has no phone yet, and no drivers row is
        // written.
        awaitToast("请在我的中填入手机号");
        sql("UPDATE users SET mobile = '13700000007' WHERE userid = ?", me);
        sql("INSERT INTO moneybag (userid, truename) VALUES (?, '王骑手')", me);
        ask.findViewById(R.id.askfordriver_tv).performClick();
        awaitText(ask.findViewById(R.id.tv_tips), "您的骑手申请已提交");
        // State 0 is a pending application. The zone comes from the test location, the same one
        // rider() writes.
        assertEquals("西安市雁塔区|0", value("SELECT zone || '|' || state FROM drivers WHERE userid = ?", me));
        // the zone's operator takes the rider on
        sql("UPDATE drivers SET state = 1 WHERE userid = ?", me);
        AskforDriverActivity again = fromMyTab(R.id.rl_user_driver, AskforDriverActivity.class);
        // Reopening from the tab after the state change shows the stand-by layout instead of the
        // application layout.
        await(visible(again, R.id.rl_standbydriver));
        again.findViewById(R.id.tv_standbydriver).performClick();
        assertTrue(again.isFinishing());
        follow(again, DriveOrderActivity.class);
    }

    @Test
    public void theRiderTakesANearbyDelivery() throws Exception {
        String oid = paidDelivery();
        rider("rider");
        DriveOrderActivity drive = start(DriveOrderActivity.class, new Intent());
        // Page 0 lists deliveries waiting for a rider. The paid delivery's 8.00 fee is shown as
        // the rider's pay.
        RecyclerView rows = awaitRows((RecyclerView) page(drive, R.id.viewpager_order, 0).findViewById(R.id.recycler_view_order_list), 1);
        assertEquals("配送费:8.00元", text(rows.getChildAt(0).findViewById(R.id.yunfee)));
        rows.getChildAt(0).findViewById(R.id.tv_carryon_btn).performClick();
        confirm();
        awaitRows(rows, 0);
        // Taking the order removes it from page 0 and records the rider with drivestate 2.
        assertEquals("2", value("SELECT drivestate FROM orders WHERE id = ? AND driveruid IS NOT NULL", oid));
    }

    @Test
    public void theRiderPicksUpAndHandsOver() throws Exception {
        String oid = paidDelivery();
        rider("rider");
        // Assigns the only rider, since drivers has one row. This skips the taking step so the
        // test starts at pickup.
        sql("UPDATE orders SET driveruid = (SELECT userid FROM drivers), drivestate = 2 WHERE id = ?", oid);
        DriveOrderActivity drive = start(DriveOrderActivity.class, new Intent());
        // Page 1 lists orders taken by this rider and not yet picked up.
        RecyclerView pickUp = awaitRows((RecyclerView) page(drive, R.id.viewpager_order, 1).findViewById(R.id.recycler_view_order_list), 1);
        assertEquals("王骑手  负责配送此单", text(pickUp.getChildAt(0).findViewById(R.id.tv_driver_name)));
        pickUp.getChildAt(0).findViewById(R.id.tv_carryon_btn).performClick();
        confirm();
        awaitToast("确认取货成功");
        // Pickup moves drivestate to 3 and the order's own state to 2.
        assertEquals("3|2", value("SELECT drivestate || '|' || state FROM orders WHERE id = ?", oid));
        DriveOrderActivity again = start(DriveOrderActivity.class, new Intent());
        // A fresh screen is opened so page 2, the hand-over list, is loaded after the pickup.
        RecyclerView handOver = awaitRows((RecyclerView) page(again, R.id.viewpager_order, 2).findViewById(R.id.recycler_view_order_list), 1);
        assertEquals("已送到,确认交货", text(handOver.getChildAt(0).findViewById(R.id.tv_carryon_btn)));
        handOver.getChildAt(0).findViewById(R.id.tv_carryon_btn).performClick();
        confirm();
        awaitToast("确认交货成功");
        assertEquals("4", value("SELECT drivestate FROM orders WHERE id = ?", oid));
    }

    // ---- rules ----

    @Test
    public void aPromotionOfTheShopIsBoughtOnceInThreeDays() throws Exception {
        bossWithShop(LAT);
        // The last goods argument is 1 for both items, marking them as the shop's promotion goods.
        String first = goods(shopid, "特价肉夹馍", "12.50", "5.00", 5, 0, 1);
        String second = goods(shopid, "特价凉皮", "8.00", "4.00", 5, 0, 1);
        signInAs("buyer");
        paid(submit(order(first, 1, "0", "0")));
        // The full set of extras the order screen reads is given by hand. The screen refuses on
        // open because a paid promotion from this shop already exists, then finishes.
        OrderActivtiy again = start(OrderActivtiy.class, new Intent().putExtra("goodsid", second).putExtra("geshu", 1)
                .putExtra("he", "0").putExtra("isfaqi", "0").putExtra("uid", "0").putExtra("stype", "0").putExtra("oid", "0"));
        awaitToast("本店的促销品3天内只能购买1件");
        assertTrue(again.isFinishing());
    }

    @Test
    public void anOrderBeyondTheStockIsRefused() throws Exception {
        bossWithShop(LAT);
        // The stock argument is 1 while 2 are ordered, so submitting is refused and no order row
        // exists.
        String goodsid = goods(shopid, "肉夹馍", "12.50", "10.00", 1, 0, 0);
        signInAs("buyer");
        OrderActivtiy order = order(goodsid, 2, "0", "0");
        order.findViewById(R.id.submit_order).performClick();
        awaitToast("库存不足,下单失败");
        assertEquals("0", value("SELECT COUNT(*) FROM orders"));
    }

    @Test
    public void theCountButtonsWaitForTheGoods() throws Exception {
        bossWithShop(LAT);
        // Stock is 0 here.
        String goodsid = goods(shopid, "肉夹馍", "12.50", "10.00", 0, 0, 0);
        signInAs("buyer");
        OrderActivtiy order = start(OrderActivtiy.class, new Intent().putExtra("goodsid", goodsid).putExtra("geshu", 1)
                .putExtra("he", "0").putExtra("isfaqi", "0").putExtra("uid", "0").putExtra("stype", "0").putExtra("oid", "0"));
        // Lets the goods finish loading first; the minus then plus taps leave the count at 1.
        awaitQuiet();
        order.findViewById(R.id.jian).performClick();
        order.findViewById(R.id.jia).performClick();
        assertEquals("1", text(order.findViewById(R.id.geshutv)));
    }

    @Test
    public void aSecondBuyerJoinsAPaidJointBuy() throws Exception {
        bossWithShop(LAT);
        String goodsid = goods(shopid, "肉夹馍", "12.50", "10.00", 5, 0, 0);
        String first = signInAs("first");
        String started = submit(order(goodsid, 1, "1", "0"));
        paid(started);
        signInAs("second");
        // uid and oid name the first buyer and their paid order, which is how the screen knows
        // which joint buy to join.
        OrderActivtiy join = start(OrderActivtiy.class, new Intent().putExtra("goodsid", goodsid).putExtra("geshu", 1)
                .putExtra("he", "1").putExtra("isfaqi", "0").putExtra("uid", first).putExtra("stype", "0").putExtra("oid", started));
        awaitText(join.findViewById(R.id.order_price), "10.00");
        String joined = submit(join);
        // The joined order points at the started one through heoid and pays for its single piece
        // alone.
        assertEquals(started + "|10.00", value("SELECT heoid || '|' || paymoney FROM orders WHERE id = ?", joined));
    }

    @Test
    public void anUnknownSessionSignsInAgain() throws Exception {
        bossWithShop(LAT);
        String goodsid = goods(shopid, "肉夹馍", "12.50", "10.00", 5, 0, 0);
        // Drops every session on the server, so the session the client still holds for the boss is
        // unknown there.
        Rows.forgetSessions(rule.server);
        // Clears earlier toasts so only one raised after this point can satisfy the wait below.
        ShadowToast.reset();
        OrderActivtiy order = start(OrderActivtiy.class, new Intent().putExtra("goodsid", goodsid).putExtra("geshu", 1)
                .putExtra("he", "0").putExtra("isfaqi", "0").putExtra("uid", "0").putExtra("stype", "0").putExtra("oid", "0"));
        // The order screen finishes on the rejected session and sends the user back to sign in.
        // The WeChat toast shows that sign-in was attempted again.
        await(finishing(order));
        awaitToast("请先安装微信");
    }

    /**
     * Builds a condition for await that looks the view up again on every call, so it tracks
     * changes made after the screen opened.
     */
    private static Callable<Boolean> visible(final Activity screen, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }
}
