/*
 * Walks each booking job through the screens a user would tap, checking the text shown and then
 * the stored rows. On the guest's side it lists nearby rooms and follows a row's links, books and
 * gets a prepay id, pays again from the booking, and confirms and reviews the stay. On the shop's
 * side it confirms a paid booking and checks the guest in. Payment is simulated with
 * weChatReportsPaid, since the pay attempts end at the missing WeChat.
 */
package com.valtavel.wanbaowang.hotel;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.tabfragment.chat.location.ShowLocationMapActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the online bookings, from the guest's or the shop's sign-in along the screens' joins. */
public class HotelBookingJobsTest extends BookingScreens {
    @Test
    public void listsTheOnlineRoomsNearTheGuest() throws Exception {
        // Two rooms, both up for online booking.
        String roomtypeid = onlineHotel("2", "101", "102");
        guest("zhang");
        DingHotelOnline near = nearby();
        View row = awaitRows((RecyclerView) near.findViewById(R.id.recyclerview_list), 1).getChildAt(0);
        assertEquals("房型: 标准间", text(row.findViewById(R.id.roomtypename)));
        assertEquals("剩余房间数: 2间", text(row.findViewById(R.id.shuliang)));
        // The distance is measured from the guest's cached fix.
        assertEquals("距我1.4km", text(row.findViewById(R.id.juli)));
        // Tapping the shop name starts the shop's home with its shopid.
        row.findViewById(R.id.shopname).performClick();
        Intent shop = shadowOf(near).getNextStartedActivity();
        assertEquals(ShopHomeActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(shopid, shop.getStringExtra("shopid"));
        row.findViewById(R.id.juli).performClick();
        // The map gets latitude 34.26, not the guest's 34.27, compared within 1e-9.
        assertEquals(34.26, follow(near, ShowLocationMapActivity.class).getIntent().getDoubleExtra("lat", 0), 1e-9);
        row.performClick();
        assertEquals(roomtypeid, follow(near, PreOrderRoomActivity.class).getIntent().getStringExtra("roomtypeid"));
    }

    @Test
    public void booksARoomAndAsksWeChatToPay() throws Exception {
        onlineHotel("2", "101", "102");
        guest("zhang");
        PreOrderRoomActivity page = roomPage();
        // Stock shown before any booking: both online rooms.
        assertEquals("剩余:2间", text(page.findViewById(R.id.kuchun_tv)));
        String oid = book(page, "2");
        // The pay origin is cached under payfrom by the time WeChat is asked.
        assertEquals("orderroom", CacheUtils.getString(app, "payfrom"));
        // The concatenation reads state 0, money 2 × 128 = 256.00, days 2 and the first two
        // characters of the prepay id.
        assertEquals("unpaid, with WeChat Pay's prepay id", "0|256.00|2|wx", value("SELECT state || '|' || money || '|' || days"
                + " || '|' || LEFT(prepayid, 2) FROM hotelpreorders WHERE id = ?", oid));
    }

    @Test
    public void showsTheGuestsBookingAndPaysAgain() throws Exception {
        onlineHotel("2", "101", "102");
        guest("zhang");
        String oid = book(roomPage(), "2");
        MyProOrderHotelRoomActivity mine = myBooking();
        // Unpaid, the booking offers both paying again and deletion.
        assertEquals("未支付,待支付", text(mine.findViewById(R.id.order_state)));
        assertEquals("¥256.00元", text(mine.findViewById(R.id.truepaymoney)));
        assertTrue(shown(mine, R.id.btndel));
        // Paying again also stops at the missing WeChat, so the state stays 0.
        mine.findViewById(R.id.btnmutlistate).performClick();
        await(finishing(mine));
        awaitToast("请先安装微信");
        assertEquals("still unpaid", "0", value("SELECT state FROM hotelpreorders WHERE id = ?", oid));
        weChatReportsPaid(oid);
        // Reopened, because the earlier screen finished on the pay attempt.
        mine = myBooking();
        awaitText(mine, R.id.order_state, "已支付,待确认");
        // Once paid, neither paying nor deleting is offered.
        assertFalse(shown(mine, R.id.btnmutlistate));
        assertFalse(shown(mine, R.id.btndel));
    }

    @Test
    public void theGuestConfirmsTheStayAndReviewsIt() throws Exception {
        onlineHotel("2", "101", "102");
        // Booked, paid, confirmed and checked in by the shop, with the guest signed in again.
        String oid = checkedInBooking("zhang");
        MyProOrderHotelRoomActivity mine = myBooking();
        awaitText(mine, R.id.order_state, "已入住,待评价");
        assertEquals("确认入住", text(mine.findViewById(R.id.btnmutlistate)));
        mine.findViewById(R.id.btnmutlistate).performClick();
        confirm();
        awaitToast("确认已入住,您支付的款项已转给酒店");
        // The boss's wallet holds the 256.00 paid and its log line names the booking payment; the
        // join by userid yields one row only while there is one log line.
        assertEquals("256.00|酒店订房款", value("SELECT w.money || '|' || l.summary FROM moneybag w JOIN moneylog l ON l.userid = w.userid"
                + " WHERE w.userid = ?", boss));
        mine = myBooking();
        assertEquals("评价酒店", text(mine.findViewById(R.id.btnmutlistate)));
        mine.findViewById(R.id.btnmutlistate).performClick();
        // The review form is started for a result and built here from that intent.
        Intent form = shadowOf(mine).getNextStartedActivityForResult().intent;
        PingJiaActivity ping = Robolectric.buildActivity(PingJiaActivity.class, form).setup().get();
        ((RatingBar) ping.findViewById(R.id.ratingBar1)).setRating(4);
        type(ping, R.id.et_ping_content, "干净安静");
        ping.findViewById(R.id.btn_submitping).performClick();
        await(finishing(ping));
        awaitToast("评价完成,多谢");
        // The result is handed back by hand, and the booking screen updates its state from it
        // without reloading.
        shadowOf(mine).receiveResult(form, shadowOf(ping).getResultCode(), null);
        assertEquals("已评价,交易完成", text(mine.findViewById(R.id.order_state)));
        assertFalse(shown(mine, R.id.btnmutlistate));
        // After the review the booking is at state 5, and the rating of 4 is stored as 4.0.
        assertEquals("5|4.0|干净安静", value("SELECT p.state || '|' || r.pingstar || '|' || r.pingcontent FROM hotelpreorders p"
                + " JOIN hotelreviews r ON r.preorderid = p.id WHERE p.id = ?", oid));
    }

    @Test
    public void theShopConfirmsTheBookingAndChecksTheGuestIn() throws Exception {
        onlineHotel("2", "101", "102");
        String oid = paidBooking("zhang");
        // A mobile number is set so the shop's row can show it beside the nickname.
        sql("UPDATE users SET mobile = '13800000001' WHERE wxnickname = 'zhang'");
        signInAs("boss");
        OnlinePreOrderActivity list = shopBookings();
        View row = awaitRows((RecyclerView) list.findViewById(R.id.recyclerview_list), 1).getChildAt(0);
        assertEquals("zhang 13800000001", text(row.findViewById(R.id.username)) + " " + text(row.findViewById(R.id.usertel)));
        row.performClick();
        ShopProOrderHotelRoomActivity shop = follow(list, ShopProOrderHotelRoomActivity.class);
        awaitText(shop, R.id.order_state, "已支付,待确认");
        // The guest-arrival section stays hidden until the shop confirms.
        assertFalse(shown(shop, R.id.ll_toshop));
        confirmBooking(shop);
        assertTrue(shown(shop, R.id.ll_toshop));
        // Index 1 of the free rooms is room 102, as the stay screen then shows.
        RoomOrderInforActivity stay = checkInBooking(shop, "张三", 1);
        assertEquals("102", text(stay.findViewById(R.id.roomhao)));
        assertEquals("2夜", text(stay.findViewById(R.id.days)));
        // The charge is the booking's 256.00 for two nights.
        assertEquals("收费:¥256.00", text(stay.findViewById(R.id.tv_money)));
        // The booking ends at state 3, its order tied to room 102, which is at state 1.
        assertEquals("3|102:1", value("SELECT p.state || '|' || r.roomname || ':' || r.state FROM hotelpreorders p"
                + " JOIN hotelorders o ON o.id = p.orderid JOIN hotelrooms r ON r.id = o.roomid WHERE p.id = ?", oid));
    }
}
