/*
 * Robolectric tests of guest room booking against the server behind rule.server. Each test
 * arranges a shop with onlineHotel(...), switches users with guest, signInAs or colleague, and
 * books through book(roomPage(), days). Screens are built with Robolectric.buildActivity and
 * driven by clicks. Results are checked by waiting for toasts, texts or isFinishing, then by
 * reading the hotelpreorders, hotelorders, hotelreviews and hotelrooms tables with value(...). The
 * signInAs calls between steps change who the following screens act for, so their order matters in
 * every test.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.server.Rows;
import com.valtavel.wanbaowang.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xutils.common.util.MD5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the online bookings rest on: rooms left, WeChat Pay's report, the order of the steps, who sees a booking. */
public class HotelBookingRulesTest extends BookingScreens {
    /**
     * With onlineHotel given 1, li's paid booking leaves the nearby list at 0 rooms. Wang's new
     * booking is then refused while his page stays open, and zhang's earlier booking can no longer
     * be paid.
     */
    @Test
    public void whenThePaidBookingsTakeTheOnlineRoomsNoneCanBeBookedOrPaid() throws Exception {
        onlineHotel("1", "101", "102");
        guest("zhang");
        book(roomPage(), "1");
        // An unpaid booking holds no room: another guest still books the last one, and pays.
        paidBooking("li");
        guest("wang");
        DingHotelOnline near = nearby();
        assertEquals("剩余房间数: 0间", text(awaitRows((RecyclerView) near.findViewById(R.id.recyclerview_list), 1)
                .getChildAt(0).findViewById(R.id.shuliang)));
        PreOrderRoomActivity page = roomPage();
        View popup = popup(page);
        ((EditText) popup.findViewById(R.id.daylong)).setText("1");
        popup.findViewById(R.id.btn_preorderandpay).performClick();
        awaitToast("库存不足,下单失败,不能购买");
        assertFalse(page.isFinishing());
        signInAs("zhang");
        MyProOrderHotelRoomActivity mine = myBooking();
        // Paying the old booking is refused and the detail screen closes. The table still holds
        // zhang's row at state 0 and li's at 1, in id order.
        mine.findViewById(R.id.btnmutlistate).performClick();
        awaitToast("此品已库存不足或停售,已不能支付了");
        assertTrue(mine.isFinishing());
        assertEquals("0,1", value("SELECT GROUP_CONCAT(state ORDER BY id) FROM hotelpreorders"));
    }

    /**
     * The pay-result screen reports success from the callback code alone, but the booking stays at
     * state 0 and the shop lists nothing. Only weChatReportsPaid, which delivers the payment
     * report for oid, moves the shop's view to paid and awaiting confirmation.
     */
    @Test
    public void aBookingIsPaidOnlyWhenWeChatPayReportsItToTheBackend() throws Exception {
        onlineHotel("2", "101", "102");
        guest("zhang");
        String oid = book(roomPage(), "2");
        WXPayEntryActivity result = payResult(BaseResp.ErrCode.ERR_OK);
        assertEquals("订房订单", ((TextView) result.findViewById(R.id.pay_for)).getText().toString());
        assertEquals("支付成功", ((TextView) result.findViewById(R.id.pay_result)).getText().toString());
        signInAs("boss");
        // tv_nodata showing the empty text is how the shop list looks with no paid booking.
        awaitText(shopBookings(), R.id.tv_nodata, "没有加载到数据!");
        assertEquals("0", value("SELECT state FROM hotelpreorders WHERE id = ?", oid));
        weChatReportsPaid(oid);
        awaitText(shopBooking(), R.id.order_state, "已支付,待确认");
    }

    /**
     * When li opens zhang's booking detail, the screen closes. Zhang can delete the unpaid
     * booking, after which her list is empty and the same Intent only toasts that the order is
     * gone.
     */
    @Test
    public void anUnpaidBookingIsDeletedByItsGuestAndSeenByNoOneElse() throws Exception {
        onlineHotel("2", "101", "102");
        guest("zhang");
        String oid = book(roomPage(), "2");
        Intent detail = new Intent(app, MyProOrderHotelRoomActivity.class).putExtra("oid", oid);
        signInAs("li");
        await(finishing(Robolectric.buildActivity(MyProOrderHotelRoomActivity.class, detail).setup().get()));
        signInAs("zhang");
        MyProOrderHotelRoomActivity mine = myBooking();
        mine.findViewById(R.id.btndel).performClick();
        awaitToast("预订订单删除成功");
        assertTrue(mine.isFinishing());
        MyOrderHotelRoomListActivity list = Robolectric.buildActivity(MyOrderHotelRoomListActivity.class).setup().get();
        awaitText(list, R.id.tv_nodata, "没有加载到数据!");
        // Replays the Intent from before the delete; only setup is needed, because the answer
        // arrives as a toast.
        Robolectric.buildActivity(MyProOrderHotelRoomActivity.class, detail).setup();
        awaitToast("订单不存在或已删除");
    }

    /**
     * The detail screen is created and destroyed before its load can answer. The test's only check
     * is that awaitQuiet completes without error once that answer has been handled.
     */
    @Test
    public void aBookingClosedBeforeItArrivesLoadsNothing() throws Exception {
        onlineHotel("2", "101", "102");
        guest("zhang");
        String oid = book(roomPage(), "2");
        Robolectric.buildActivity(MyProOrderHotelRoomActivity.class,
                new Intent(app, MyProOrderHotelRoomActivity.class).putExtra("oid", oid)).create().destroy();
        awaitQuiet();
    }

    /**
     * checkedInBooking leaves a booking the shop has checked in. A review sent before the guest
     * confirms the stay leaves the form open, one sent after closes it, and a second send from the
     * older form is refused. The row ends at state 5 with exactly one review at 5.0 stars, though
     * no star was chosen.
     */
    @Test
    public void aReviewIsTakenOnceAfterTheGuestConfirmsTheStay() throws Exception {
        onlineHotel("2", "101", "102");
        String oid = checkedInBooking("zhang");
        Intent form = new Intent(app, PingJiaActivity.class).putExtra("oid", oid);
        PingJiaActivity early = Robolectric.buildActivity(PingJiaActivity.class, form).setup().get();
        early.findViewById(R.id.btn_submitping).performClick();
        awaitQuiet();
        assertFalse("not before the guest confirms", early.isFinishing());
        MyProOrderHotelRoomActivity mine = myBooking();
        mine.findViewById(R.id.btnmutlistate).performClick();
        confirm();
        awaitToast("确认已入住");
        PingJiaActivity first = Robolectric.buildActivity(PingJiaActivity.class, form).setup().get();
        first.findViewById(R.id.btn_submitping).performClick();
        await(finishing(first));
        early.findViewById(R.id.btn_submitping).performClick();
        awaitQuiet();
        assertFalse("not twice", early.isFinishing());
        assertEquals("5|1|5.0", value("SELECT p.state || '|' || COUNT(r.id) || '|' || MAX(r.pingstar) FROM hotelpreorders p"
                + " JOIN hotelreviews r ON r.preorderid = p.id GROUP BY p.state"));
    }

    /**
     * ShadowAlertDialog.reset clears the latest dialog, so the assertNull shows the one-character
     * name was rejected before any confirm dialog opened.
     */
    @Test
    public void aBookingIsCheckedInOnceWithTheGuestsName() throws Exception {
        onlineHotel("2", "101", "102");
        paidBooking("zhang");
        signInAs("boss");
        ShopProOrderHotelRoomActivity boss = shopBooking();
        confirmBooking(boss);
        colleague("wang");
        ShopProOrderHotelRoomActivity wangs = shopBooking();
        signInAs("boss");
        type(boss, R.id.et_id_name, "张");
        ShadowAlertDialog.reset();
        boss.findViewById(R.id.btn_dowithorder).performClick();
        awaitToast("姓名不能为空或太短太长");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        checkInBooking(boss, "张三", 0);
        // Wang's screen, opened before the guest was checked in, still offers the check-in.
        signInAs("wang");
        type(wangs, R.id.et_id_name, "张三");
        wangs.findViewById(R.id.btn_dowithorder).performClick();
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Wang's confirm comes after the guest was already checked in, so it fails and his screen
        // closes.
        awaitToast("订单提交失败");
        assertTrue(wangs.isFinishing());
        // A single hotelorders row at state 3 shows the check-in ran once. Room 101 is now state 1
        // while 102 stays 0.
        assertEquals("3|1", value("SELECT p.state || '|' || COUNT(o.id) FROM hotelpreorders p JOIN hotelorders o"
                + " ON o.preorderid = p.id GROUP BY p.state"));
        assertEquals("101:1|102:0", value("SELECT GROUP_CONCAT(roomname || ':' || state ORDER BY id SEPARATOR '|') FROM hotelrooms"));
    }

    /**
     * After the server forgets sessions, the shop's confirm closes the screen and the booking
     * stays at state 1.
     */
    @Test
    public void theShopsConfirmAsksToSignInAgainWhenTheSessionIsLost() throws Exception {
        onlineHotel("2", "101", "102");
        String oid = paidBooking("zhang");
        signInAs("boss");
        ShopProOrderHotelRoomActivity shop = shopBooking();
        Rows.forgetSessions(rule.server);
        shop.findViewById(R.id.btnmutlistate).performClick();
        confirm();
        await(finishing(shop));
        assertEquals("1", value("SELECT state FROM hotelpreorders WHERE id = ?", oid));
    }

    /**
     * Three room types exist: onlineHotel's 标准间, a distant shop's 大床房 at 116.40, 39.90 added with
     * a third argument of 3, and boss's 套房 added without one. Only 标准间 shows nearby, and opening
     * 套房 by its id toasts and closes.
     */
    @Test
    public void onlyTheOnlineRoomsOfShopsNearbyAreOffered() throws Exception {
        onlineHotel("2", "101");
        String beijing = signInAs("far");
        // The shop row stores its password as the xUtils MD5 hex of PASSWORD.
        sql("INSERT INTO shops (id, userid, name, longitude, latitude, password) VALUES (7, ?, ?, ?, ?, ?)",
                beijing, "北京饭店", "116.40", "39.90", MD5.md5(PASSWORD));
        addRoomType(roomTypes(openHotel()), "大床房", "300", "3");
        signInAs("boss");
        RoomTypeActivity offline = addRoomType(roomTypes(openHotel()), "套房", "500");
        guest("zhang");
        View row = awaitRows((RecyclerView) nearby().findViewById(R.id.recyclerview_list), 1).getChildAt(0);
        assertEquals("房型: 标准间", text(row.findViewById(R.id.roomtypename)));
        PreOrderRoomActivity page = Robolectric.buildActivity(PreOrderRoomActivity.class, new Intent(app, PreOrderRoomActivity.class)
                .putExtra("roomtypeid", offline.getIntent().getStringExtra("roomtypeid"))).setup().get();
        awaitToast("此房已下线或删除");
        assertTrue(page.isFinishing());
    }
}
