/*
 * Robolectric tests of a hotel shop's front-desk screens against the server behind rule.server. A
 * shop is set up with hotelWithRooms or openHotel and staff switch with signInAs and colleague.
 * From the room board returned by board(), the tests reach opening, stay, check-out, goods and
 * takings screens, moving on with follow(...) and stay(...), which return the screen the last step
 * started. Each server answer is awaited with awaitToast, awaitText or await on a Callable before
 * the hotelrooms, hotelbills, hotelorders, hotelcustomers and hotellogs tables are read back.
 * Several tests drop the session or the server address partway to check that a screen closes or
 * keeps its form instead of finishing the job.
 */
package com.valtavel.wanbaowang.hotel;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.server.Rows;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the desk's jobs rest on: room locks, balances, the password gate, who works the desk, and failed answers. */
public class HotelRulesTest extends HotelScreens {
    /**
     * Wang's board loads before boss starts opening room 0, so its tile still looks for sale.
     * Tapping it is refused by the server, after which the board shows the locking icon, and a
     * second tap offers to unlock, which returns the row to state 0.
     */
    @Test
    public void aRoomAColleagueIsOpeningCantBeOpenedUntilUnlocked() throws Exception {
        hotelWithRooms("101");
        colleague("wang");
        HotelHomeActivity wangs = board();
        signInAs("boss");
        startOpening(board(), 0);
        signInAs("wang");
        room(wangs, 0).performClick();
        awaitToast("此房房态已不是待销售状态,不能开房");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon(room(wangs, 0)) == R.drawable.hotellocking;
            }
        });
        room(wangs, 0).performClick();
        confirm();
        awaitToast("房态已解锁");
        assertEquals("0", value("SELECT state FROM hotelrooms"));
    }

    @Test
    public void leavingTheFormUnlocksTheRoomButAnOpenedRoomStaysTaken() throws Exception {
        HotelHomeActivity home = hotelWithRooms("101", "102");
        room(home, 0).performClick();
        // The form is built from the Intent the tap started, and room 101 reads state 4 while it
        // is open.
        ActivityController<OpenRoomActivity> form = Robolectric.buildActivity(OpenRoomActivity.class, awaitStarted(home)).setup();
        // Takes that started Intent off the queue so later started-activity checks do not see it.
        shadowOf(home).getNextStartedActivity();
        assertEquals("4", value("SELECT state FROM hotelrooms WHERE roomname = '101'"));
        // Tearing the form down releases room 101 back to state 0, which is polled because the
        // release is a server call.
        form.pause().stop().destroy();
        await(stateIs("101", "0"));
        OpenRoomActivity open = startOpening(board(), 1);
        type(open, R.id.daylong, "1");
        type(open, R.id.et_id_name, "张三");
        open.findViewById(R.id.btn_openroom).performClick();
        awaitToast("开房成功");
        // A second form for the already opened room 102 is created and torn down. Once the single
        // bill exists, room 102 must still read 1.
        Robolectric.buildActivity(OpenRoomActivity.class, open.getIntent()).setup().pause().stop().destroy();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "1".equals(value("SELECT COUNT(*) FROM hotelbills"));
            }
        });
        assertEquals("1", value("SELECT state FROM hotelrooms WHERE roomname = '102'"));
    }

    @Test
    public void theTakingsScreenClosesOnAnErrorText() throws Exception {
        HotelHomeActivity home = hotelWithRooms("101");
        // The balance endpoint answers with an error text, which the takings screen treats as
        // nothing to hand in: it toasts and closes.
        Rows.answer(rule.server, "/android/hotel/getmoneyshopyue.php", "系统错误,请稍后再试");
        menu(home, R.id.submitmoney);
        SubmitMoneyActivity submit = follow(home, SubmitMoneyActivity.class);
        awaitToast("无款可交");
        assertTrue(submit.isFinishing());
    }

    /**
     * checkIn leaves 400 paid against a 128 room. Adding the 300 goods puts the balance at 400 -
     * 128 - 300 = -28, so check-out is refused. Paying 100 more makes the charge 500, and
     * check-out then writes 500 - 128 - 300 = 72 given back, stored as -72.00.
     */
    @Test
    public void checkOutWaitsWhileTheGuestOwesMoney() throws Exception {
        HotelHomeActivity home = hotelWithRooms("101");
        addGoods(home, "红酒", "300");
        RoomOrderInforActivity stay = checkIn(home, 0, "张三", "13800000001");
        stay.findViewById(R.id.tv_addconsume).performClick();
        AddConsumeActivity add = follow(stay, AddConsumeActivity.class);
        // jia on the only goods row adds one unit of it before the submit.
        awaitRows((RecyclerView) add.findViewById(R.id.recyclerviewgoods), 1).getChildAt(0).findViewById(R.id.jia).performClick();
        add.findViewById(R.id.tv_submit).performClick();
        confirm();
        await(finishing(add));
        stay = stay(add);
        awaitText(stay, R.id.allconsumemoney, "以下为此房间顾客增加消费合计300.0元");
        stay.findViewById(R.id.tv_checkin).performClick();
        awaitToast("余额小于0,不能退房,先交费,再退房");
        extend(stay, "0", "100");
        awaitText(stay, R.id.tv_money, "收费:¥500.00");
        checkOut(stay);
        assertEquals("400 + 100 - 128 - 300 back", "-72.00", value("SELECT money FROM hotelbills ORDER BY id DESC LIMIT 1"));
    }

    /**
     * early is built while the server property points to an unreachable port, so its room never
     * loads. The property is restored before the taps, so any request they made would reach the
     * server. None of the four buttons acts: nothing new is printed and the room stays at state 1.
     */
    @Test
    public void theStaysButtonsWaitForItsRoom() throws Exception {
        RoomOrderInforActivity stay = checkIn(hotelWithRooms("101"), 0, "张三", "13800000001");
        String printed = paper();
        // Requests take the server address from the wanbaowang.server system property.
        System.setProperty("wanbaowang.server", "http://127.0.0.1:1");
        RoomOrderInforActivity early = Robolectric.buildActivity(RoomOrderInforActivity.class, stay.getIntent()).setup().get();
        awaitQuiet();
        System.setProperty("wanbaowang.server", rule.server.url());
        early.findViewById(R.id.tv_checkin).performClick();
        early.findViewById(R.id.tv_xuroom).performClick();
        early.findViewById(R.id.tv_exchangeroom).performClick();
        early.findViewById(R.id.tv_printinbill).performClick();
        awaitQuiet();
        assertEquals(printed, paper());
        assertEquals("1", value("SELECT state FROM hotelrooms"));
    }

    /**
     * A wrong authorisation password for the goods screen toasts and closes it.
     */
    @Test
    public void aWrongShopPasswordClosesTheScreen() {
        HotelHomeActivity home = openHotel();
        menu(home, R.id.newgoods);
        GoodsListActivity goods = follow(home, GoodsListActivity.class);
        password("0000");
        awaitToast("请询问老板正确的授权密码!");
        assertTrue(goods.isFinishing());
    }

    /**
     * li, not yet a colleague, gets an empty shop picker and an empty board, even when the shop is
     * opened by id. After colleague("li"), the board lists the room type with its room count,
     * 标准间×1.
     */
    @Test
    public void onlyTheShopsBossAndManagersWorkItsDesk() throws Exception {
        hotelWithRooms("101");
        signInAs("li");
        SelectHotelSystemOfShop pick = Robolectric.buildActivity(SelectHotelSystemOfShop.class).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pick.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE;
            }
        });
        HotelHomeActivity home = Robolectric.buildActivity(HotelHomeActivity.class,
                new Intent(app, HotelHomeActivity.class).putExtra("shopid", shopid)).setup().get();
        awaitText(home, R.id.tv_nodata, "本店还没有添加房间");
        colleague("li");
        assertEquals("标准间×1", text(laidOut((RecyclerView) board().findViewById(R.id.roomList)).getChildAt(0).findViewById(R.id.rightroomitemtitle)));
    }

    /**
     * The move dialog is opened for room 101, then room 102 is checked in from the board before
     * the choice is confirmed. The move fails, no screen starts and both rooms stay at state 1.
     */
    @Test
    public void aRoomTakenMeanwhileCantBeMovedTo() throws Exception {
        HotelHomeActivity home = hotelWithRooms("101", "102");
        RoomOrderInforActivity stay = checkIn(home, 0, "张三", "13800000001");
        stay.findViewById(R.id.tv_exchangeroom).performClick();
        android.app.AlertDialog choose = awaitDialog();
        checkIn(board(), 1, "李四", "13900000002");
        choose.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("换房失败");
        assertNull(shadowOf(stay).getNextStartedActivity());
        assertEquals("101:1|102:1", value("SELECT GROUP_CONCAT(roomname || ':' || state ORDER BY id SEPARATOR '|') FROM hotelrooms"));
    }

    /**
     * The form is filled completely, photo included, so the save reaches the server, where the
     * lost session fails it with the -1 toast. The form stays open and no screen starts.
     */
    @Test
    public void aRoomTypeNotSavedKeepsItsForm() throws Exception {
        RoomTypeListActivity list = roomTypes(openHotel());
        list.findViewById(R.id.addroomtype).performClick();
        AddRoomTypeActivity add = follow(list, AddRoomTypeActivity.class);
        type(add, R.id.roomtypename, "标准间");
        type(add, R.id.price, "128");
        type(add, R.id.premoney, "100");
        laidOut((RecyclerView) add.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        pick(add, photo("room.png"));
        Rows.forgetSessions(rule.server);
        add.findViewById(R.id.btn_addroomtype).performClick();
        awaitToast("房型保存失败,稍候重试-1");
        assertFalse(add.isFinishing());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    /**
     * The first guest's picked face photo is uploaded, and the private customer_headimg_url field
     * is polled until that upload has answered. Searching the same mobile in a second form fills
     * name and company. Both orders point to one hotelcustomers row whose headimg is an upload
     * path ending in face.png.
     */
    @Test
    public void aReturningGuestIsFoundByMobileWithHerPicture() throws Exception {
        HotelHomeActivity home = hotelWithRooms("101", "102");
        final OpenRoomActivity first = startOpening(home, 0);
        first.findViewById(R.id.id_headimg).performClick();
        pick(first, photo("face.png"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(first, "customer_headimg_url") != null;
            }
        });
        type(first, R.id.daylong, "1");
        type(first, R.id.et_id_name, "张三");
        type(first, R.id.et_id_phone, "13800000001");
        ((EditText) first.findViewById(R.id.et_company)).setText("西安钢厂");
        first.findViewById(R.id.btn_openroom).performClick();
        awaitToast("开房成功");
        stay(first);
        OpenRoomActivity again = startOpening(board(), 1);
        type(again, R.id.et_id_phone, "13800000001");
        again.findViewById(R.id.searchcustomer).performClick();
        awaitToast("找到此手机号的顾客");
        assertEquals("张三", text(again.findViewById(R.id.et_id_name)));
        assertEquals("西安钢厂", text(again.findViewById(R.id.et_company)));
        type(again, R.id.daylong, "1");
        again.findViewById(R.id.btn_openroom).performClick();
        awaitToast("开房成功");
        assertTrue(value("SELECT COUNT(*) || '|' || headimg FROM hotelcustomers GROUP BY headimg").matches("1\\|upload/.*face.png"));
        assertEquals("2", value("SELECT COUNT(*) FROM hotelorders o JOIN hotelcustomers c ON c.id = o.customerid"));
    }

    /**
     * With the hour-room switch on, a price of 128 gives a 3-hour price of 77 on the form. After
     * the switch change, the opening form shows 0 days at that 77 price and the stay reads as a 3h
     * hour room. prelefttime - intime comes to 10800, which is 3 × 3600 seconds.
     */
    @Test
    public void anHourRoomIsForThreeHoursAtItsOwnPrice() throws Exception {
        RoomTypeListActivity list = roomTypes(openHotel());
        list.findViewById(R.id.addroomtype).performClick();
        AddRoomTypeActivity add = follow(list, AddRoomTypeActivity.class);
        type(add, R.id.roomtypename, "标准间");
        type(add, R.id.price, "128");
        type(add, R.id.premoney, "100");
        ((Switch) add.findViewById(R.id.switch_iszhongdian)).setChecked(true);
        assertEquals("77", text(add.findViewById(R.id.price3h)));
        laidOut((RecyclerView) add.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        pick(add, photo("room.png"));
        add.findViewById(R.id.btn_addroomtype).performClick();
        await(finishing(add));
        // Adds room 101 under the new type, so the board shows it at position 0.
        addRoom(newRoomType(add, "标准间"), "101", 1);
        OpenRoomActivity open = startOpening(board(), 0);
        ((Switch) open.findViewById(R.id.switch_3hourroom)).setChecked(false);
        assertEquals("0", text(open.findViewById(R.id.daylong)));
        assertEquals("77", text(open.findViewById(R.id.et_roomprice)));
        type(open, R.id.et_id_name, "张三");
        open.findViewById(R.id.btn_openroom).performClick();
        awaitToast("开房成功");
        RoomOrderInforActivity stay = stay(open);
        assertEquals("钟点房3h", text(stay.findViewById(R.id.days)));
        assertEquals("10800", value("SELECT prelefttime - intime FROM hotelorders"));
    }

    /**
     * awaitFix waits for a location fix before the log is sent. With the session forgotten, the
     * send toasts a sign-in request with -1 and stores no log.
     */
    @Test
    public void aLogSentWithoutASessionAsksToSignInAgain() throws Exception {
        HotelHomeActivity home = openHotel();
        home.findViewById(R.id.addlog).performClick();
        HotelLogFabuActivity fabu = follow(home, HotelLogFabuActivity.class);
        awaitFix(108.94);
        type(fabu, R.id.qun_comment, "交班");
        Rows.forgetSessions(rule.server);
        fabu.findViewById(R.id.submit_right).performClick();
        awaitToast("会话失败,请重新登录-1");
        assertEquals("0", value("SELECT COUNT(*) FROM hotellogs"));
    }

    /**
     * Gives await a poll that turns true once the named room's state column equals state.
     */
    private Callable<Boolean> stateIs(final String room, final String state) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return state.equals(value("SELECT state FROM hotelrooms WHERE roomname = ?", room));
            }
        };
    }
}
