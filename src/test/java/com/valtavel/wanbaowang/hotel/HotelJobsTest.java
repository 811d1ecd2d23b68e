/*
 * Drives each everyday job of the hotel desk through the real screens under Robolectric. Every
 * test starts from the signed-in boss and the shop that HotelScreens sets up, then moves from
 * screen to screen by following the intents each screen starts. It checks both what the screens
 * show and the rows that value() reads back with SQL. Most tests build one room type, 标准间 at 128 a
 * night, with hotelWithRooms, and book through checkIn, which always takes two nights. That is why
 * the 400 charge and the 272 balance come up again and again.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the hotel desk, each from sign-in along the screens' own joins, against the server stand-in. */
public class HotelJobsTest extends HotelScreens {
    @Test
    public void picksTheShopAndOpensItsRoomBoard() {
        SelectHotelSystemOfShop pick = Robolectric.buildActivity(SelectHotelSystemOfShop.class).setup().get();
        // The shop list fills in after the screen is built, so it is awaited for one row before
        // row 0 is read; the only expected row is the shop bossWithHotel inserts.
        ListView shops = awaitRows((ListView) pick.findViewById(R.id.QunMemberSelectList), 1);
        assertEquals("老王酒店", text(shops.getChildAt(0).findViewById(R.id.tv_nickname)));
        shadowOf(shops).performItemClick(0);
        // Picking a shop closes the picker, and follow then builds the desk from the intent the
        // picker started.
        assertTrue(pick.isFinishing());
        HotelHomeActivity home = follow(pick, HotelHomeActivity.class);
        // The desk learns its shop only from the "shopid" extra, which the menu screens are
        // expected to pass on, as the loop in the next test checks.
        assertEquals(shopid, home.getIntent().getStringExtra("shopid"));
        // A new shop has no rooms, so the board shows its empty text instead of room types.
        awaitText(home, R.id.tv_nodata, "本店还没有添加房间");
    }

    @Test
    public void showsTheRoomStatesAndOpensTheMenusScreens() throws Exception {
        // Both rooms share one type, so the type list has one entry with a count of 2.
        HotelHomeActivity home = hotelWithRooms("101", "102");
        RecyclerView types = (RecyclerView) home.findViewById(R.id.roomList);
        assertEquals("标准间×2", text(types.getChildAt(0).findViewById(R.id.rightroomitemtitle)));
        assertEquals("标准间", text(awaitRows((RecyclerView) home.findViewById(R.id.lv_menu), 1).getChildAt(0).findViewById(R.id.roomtypename)));
        // Icons are compared by the drawable resource they were made from: hotelfree before the
        // check-in, hoteldoing after it.
        assertEquals(R.drawable.hotelfree, icon(room(home, 0)));
        checkIn(home, 0, "张三", "13800000001");
        // The earlier board doesn't pick up the check-in, so a fresh board is opened to read the
        // new state.
        home = board();
        assertEquals(R.drawable.hoteldoing, icon(room(home, 0)));
        // Tapping an occupied room goes straight to its stay screen, and the intent carries the
        // room's database id rather than its name.
        room(home, 0).performClick();
        Intent stay = shadowOf(home).getNextStartedActivity();
        assertEquals(RoomOrderInforActivity.class.getName(), stay.getComponent().getClassName());
        assertEquals(value("SELECT id FROM hotelrooms WHERE roomname = '101'"), stay.getStringExtra("roomid"));
        // items[i] and screens[i] pair up by index, so both arrays must keep the same length and
        // order.
        int[] items = {R.id.newgoods, R.id.orderlist, R.id.newroom, R.id.bill, R.id.managerbill, R.id.submitmoney, R.id.customerlist};
        Class<?>[] screens = {GoodsListActivity.class, FinishOrderListActivity.class, RoomTypeListActivity.class, HotelBillActivity.class,
                HotelBillgroupbyActivity.class, SubmitMoneyActivity.class, HotelCustomerListActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Each menu tap only starts its screen; getNextStartedActivity takes that intent off
            // the queue, so the next pass sees its own.
            menu(home, items[i]);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(shopid, next.getStringExtra("shopid"));
        }
        // Online pre-booking starts no screen and only shows a toast.
        menu(home, R.id.onlinepreorder);
        awaitToast("模块内测中");
    }

    @Test
    public void opensAFreeRoomForAWalkInGuest() throws Exception {
        HotelHomeActivity home = hotelWithRooms("101");
        // startOpening returns once the form has loaded the room, so the room number can be read
        // at once.
        OpenRoomActivity open = startOpening(home, 0);
        assertEquals("101", text(open.findViewById(R.id.roomhao)));
        type(open, R.id.daylong, "2");
        // Typing the nights recomputes the amount: 2 × 128 = 256, plus 64 is 320, and 320 / 100 =
        // 3.2; rounding up gives 4, and 4 × 100 = 400.
        assertEquals("ceil((2*128 + 64) / 100) * 100", "400", text(open.findViewById(R.id.income_money)));
        type(open, R.id.et_id_name, "张三");
        type(open, R.id.et_id_phone, "13800000001");
        // A successful opening closes the form and starts the stay screen, which stay() follows.
        open.findViewById(R.id.btn_openroom).performClick();
        awaitToast("开房成功");
        assertTrue(open.isFinishing());
        RoomOrderInforActivity stay = stay(open);
        assertEquals("101", text(stay.findViewById(R.id.roomhao)));
        // One query joins the room, its order and the customer: the room's state is 1, the order
        // holds the 400.00 charged, and the customer row holds the name typed.
        assertEquals("1|400.00|张三", value("SELECT r.state || '|' || o.money || '|' || c.name FROM hotelrooms r"
                + " JOIN hotelorders o ON o.id = r.orderid JOIN hotelcustomers c ON c.id = o.customerid"));
    }

    @Test
    public void showsTheStayAndPrintsTheCheckInSlip() throws Exception {
        RoomOrderInforActivity stay = checkIn(hotelWithRooms("101"), 0, "张三", "13800000001");
        // The two nights booked by checkIn, with the first of them counted as the current one.
        assertEquals("2夜", text(stay.findViewById(R.id.days)));
        assertEquals("第1夜", text(stay.findViewById(R.id.day)));
        assertEquals("收费:¥400.00", text(stay.findViewById(R.id.tv_money)));
        // The balance is 272 = 400 taken less the 128 of the one night counted so far.
        assertEquals("余:¥272.00", text(stay.findViewById(R.id.tv_remainmoney)));
        // The staff member who opened the room is the signed-in boss.
        assertEquals("boss", text(stay.findViewById(R.id.oswhoer)));
        assertEquals("手机:13800000001", text(stay.findViewById(R.id.tv_mobile)));
        assertEquals("支付方式:现金", text(stay.findViewById(R.id.tv_paytype)));
        // Printing appends to the static paper buffer of LinkPrintActivity, which bossWithHotel
        // empties before each test, so paper() holds only this test's slips.
        stay.findViewById(R.id.tv_printinbill).performClick();
        assertTrue(paper(), paper().contains("--入住小票--") && paper().contains("老王酒店") && paper().contains("实收:400.00元"));
        // Tapping the guest's picture opens the image pager on a single URL, which the test
        // expects to end in the user head image path.
        stay.findViewById(R.id.id_headimg).performClick();
        Intent pager = shadowOf(stay).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertTrue(((ArrayList<?>) pager.getSerializableExtra("image_urls")).get(0).toString().endsWith("/android/user/himg.jpg"));
    }

    @Test
    public void extendsTheStay() throws Exception {
        RoomOrderInforActivity stay = checkIn(hotelWithRooms("101"), 0, "张三", "13800000001");
        // One more night for 200 more: the charge becomes 400 + 200 = 600 and the nights become 2
        // + 1 = 3.
        extend(stay, "1", "200");
        awaitText(stay, R.id.tv_money, "收费:¥600.00");
        assertEquals("3夜", text(stay.findViewById(R.id.days)));
        assertTrue(paper(), paper().contains("--交费 续房小票--") && paper().contains("实收:200元"));
    }

    @Test
    public void movesTheGuestToAnotherRoom() throws Exception {
        RoomOrderInforActivity stay = checkIn(hotelWithRooms("101", "102"), 0, "张三", "13800000001");
        // Moving asks for confirmation, then puts the guest in the next room, 102, and replaces
        // this stay screen with a new one.
        stay.findViewById(R.id.tv_exchangeroom).performClick();
        confirm();
        assertTrue(stay.isFinishing());
        awaitToast("换房成功");
        RoomOrderInforActivity moved = stay(stay);
        assertEquals("102", text(moved.findViewById(R.id.roomhao)));
        // Afterwards the old room 101 holds state 2 and 102 holds 1, the state an occupied room
        // has in the check-in tests.
        assertEquals("101:2|102:1", value("SELECT GROUP_CONCAT(roomname || ':' || state ORDER BY id SEPARATOR '|') FROM hotelrooms"));
    }

    @Test
    public void checksOutAndTheRoomIsCleanedAfter() throws Exception {
        HotelHomeActivity home = hotelWithRooms("101");
        RoomOrderInforActivity stay = checkIn(home, 0, "张三", "13800000001");
        // Checking out gives back the 272 balance, prints the check-out slip and closes the stay
        // screen.
        checkOut(stay);
        assertTrue(stay.isFinishing());
        assertTrue(paper(), paper().contains("--结账小票--") && paper().contains("272.00元"));
        home = board();
        // The room just left shows the unclean icon; tapping it asks to mark it clean, which puts
        // its state back to 0.
        assertEquals(R.drawable.hotelunclean, icon(room(home, 0)));
        room(home, 0).performClick();
        confirm();
        awaitToast("房间状态为空闲,待销售状态.");
        assertEquals("0", value("SELECT state FROM hotelrooms"));
    }

    @Test
    public void addsConsumptionToTheRoom() throws Exception {
        HotelHomeActivity home = hotelWithRooms("101");
        // The goods item is added before the stay screen opens, so that the add-consumption screen
        // lists it.
        addGoods(home, "矿泉水", "5");
        RoomOrderInforActivity stay = checkIn(home, 0, "张三", "13800000001");
        stay.findViewById(R.id.tv_addconsume).performClick();
        AddConsumeActivity add = follow(stay, AddConsumeActivity.class);
        View water = awaitRows((RecyclerView) add.findViewById(R.id.recyclerviewgoods), 1).getChildAt(0);
        // Two taps on the plus button put two of the item in the cart: the badge shows 2 and the
        // total is 2 × 5 = 10.0.
        water.findViewById(R.id.jia).performClick();
        water.findViewById(R.id.jia).performClick();
        assertEquals("2", text(add.findViewById(R.id.red_dot_cartshu)));
        assertEquals("订单列表合计:10.0元", text(add.findViewById(R.id.tv_cartgoods)));
        // Submitting asks for confirmation, then closes the screen and starts a fresh stay screen
        // that lists the consumption with its total.
        add.findViewById(R.id.tv_submit).performClick();
        confirm();
        await(finishing(add));
        RoomOrderInforActivity after = stay(add);
        awaitText(after, R.id.allconsumemoney, "以下为此房间顾客增加消费合计10.0元");
        View item = awaitRows((RecyclerView) after.findViewById(R.id.recyclerviewaddconsume), 1).getChildAt(0);
        assertEquals("矿泉水", text(item.findViewById(R.id.goodsname)));
        // The row's amount is quantity times price, 2 × 5 = 10.0.
        assertEquals("10.0元", text(item.findViewById(R.id.number)));
    }

    @Test
    public void searchesAndDeletesGoods() throws Exception {
        HotelHomeActivity home = openHotel();
        addGoods(home, "矿泉水", "5");
        // addGoods returns the goods list left open behind the closed form; the list from this
        // second call is kept and must show both items.
        GoodsListActivity goods = addGoods(home, "方便面", "6");
        RecyclerView rows = awaitRows((RecyclerView) goods.findViewById(R.id.recyclerview), 2);
        // Each change to the search text filters the rows: "面" leaves only the item whose name
        // contains it.
        type(goods, R.id.search_edittext, "面");
        assertEquals("方便面", text(awaitRows(rows, 1).getChildAt(0).findViewById(R.id.goodsname)));
        // Clearing the search brings both rows back; since 矿泉水 is what remains after deleting row
        // 0, the test expects row 0 to be the item added later.
        type(goods, R.id.search_edittext, "");
        awaitRows(rows, 2).getChildAt(0).findViewById(R.id.iv_del).performClick();
        confirm();
        awaitToast("此商品服务已删除成功");
        assertEquals(1, rows.getAdapter().getItemCount());
        // Deleting only sets the row's isdelete flag; 矿泉水 is the only row still at 0.
        assertEquals("矿泉水", value("SELECT goodsname FROM hotelgoods WHERE isdelete = 0"));
    }

    @Test
    public void addsAGoodsItemWithItsPicture() throws Exception {
        GoodsListActivity goods = addGoods(openHotel(), "矿泉水", "5");
        View row = awaitRows((RecyclerView) goods.findViewById(R.id.recyclerview), 1).getChildAt(0);
        // The price shows as typed, with no decimals.
        assertEquals("5元", text(row.findViewById(R.id.goodsprice)));
        // The stored picture path lies under upload/ and ends in the picked file's name.
        assertTrue(value("SELECT goodsimage FROM hotelgoods").matches("upload/.*goods.png"));
    }

    @Test
    public void addsARoomTypeWithItsPicture() throws Exception {
        RoomTypeListActivity list = roomTypes(openHotel());
        // A new shop's type list first shows its empty text.
        awaitText(list, R.id.tv_nodata, "本店还没有添加房型");
        RoomTypeActivity type = addRoomType(list, "标准间", "128");
        // The detail title joins the shop name and the type name with a dot.
        assertEquals("老王酒店.标准间", text(type.findViewById(R.id.title)));
        assertEquals("128元每晚", text(type.findViewById(R.id.roomprice)));
        // The picked room.png is stored under upload/; the pattern also accepts jpg, so the stored
        // extension isn't pinned down.
        assertTrue(value("SELECT roomimages FROM hotelroomtypes").matches("upload/.*\\.(png|jpg)"));
        // The list opened earlier isn't refreshed, so a new desk and type list are opened, passing
        // the password gate again, to see the saved type.
        list = roomTypes(openHotel());
        RecyclerView rows = awaitRows((RecyclerView) list.findViewById(R.id.roomtypeList), 1);
        assertEquals("房型: 标准间", text(rows.getChildAt(0).findViewById(R.id.roomtypename)));
        rows.getChildAt(0).findViewById(R.id.roomtypedetail).performClick();
        // The detail button passes the type's database id as "roomtypeid".
        assertEquals(value("SELECT id FROM hotelroomtypes"), shadowOf(list).getNextStartedActivity().getStringExtra("roomtypeid"));
    }

    @Test
    public void addsAndDeletesRoomsThenTheRoomType() throws Exception {
        RoomTypeActivity type = addRoomType(roomTypes(openHotel()), "标准间", "128");
        // addRoom returns once the room list has 1 row.
        addRoom(type, "101", 1);
        RecyclerView rooms = (RecyclerView) type.findViewById(R.id.recyclerview);
        assertEquals("101", text(rooms.getChildAt(0).findViewById(R.id.tvroomname)));
        // A type that still has rooms can't be deleted; the screen only shows a toast.
        type.findViewById(R.id.btn_delthisroomtype).performClick();
        awaitToast("要删除此房型,请先删除此房型下的所有房间");
        rooms.getChildAt(0).findViewById(R.id.iv_delroom).performClick();
        confirm();
        awaitToast("此房间已删除成功");
        // Deleting the room empties the list and shows its empty text; only after that does
        // deleting the type succeed and close the screen.
        awaitRows(rooms, 0);
        assertEquals(View.VISIBLE, type.findViewById(R.id.tv_nodata).getVisibility());
        type.findViewById(R.id.btn_delthisroomtype).performClick();
        confirm();
        awaitToast("此房型已删除成功");
        assertTrue(type.isFinishing());
        // The type row stays with isdelete set, so the count of types not deleted is 0.
        assertEquals("0", value("SELECT COUNT(*) FROM hotelroomtypes WHERE isdelete = 0"));
    }

    @Test
    public void updatesARoomType() throws Exception {
        addRoomType(roomTypes(openHotel()), "标准间", "128");
        // The picture path is read before the edit, to check that an update made without a new
        // picture keeps it.
        String images = value("SELECT roomimages FROM hotelroomtypes");
        RoomTypeListActivity list = roomTypes(openHotel());
        awaitRows((RecyclerView) list.findViewById(R.id.roomtypeList), 1).getChildAt(0).findViewById(R.id.roomtypeupdate).performClick();
        UpdateRoomTypeActivity edit = follow(list, UpdateRoomTypeActivity.class);
        // The form is filled from the saved type, so it is awaited before the price is typed over.
        awaitText(edit, R.id.price, "128");
        type(edit, R.id.price, "168");
        ((Switch) edit.findViewById(R.id.switch_iszhongdian)).setChecked(true);
        // With hour rooms on, the three-hour price follows the nightly one: 60% of 168 is 100.8,
        // shown as 101.
        assertEquals("60% of the price", "101", text(edit.findViewById(R.id.price3h)));
        edit.findViewById(R.id.btn_addroomtype).performClick();
        await(finishing(edit));
        // Saving closes the form and opens the type's detail screen with the new values.
        RoomTypeActivity type = follow(edit, RoomTypeActivity.class);
        awaitText(type, R.id.roomprice, "168元每晚");
        assertEquals("可开钟点房,3小时房价101元", text(type.findViewById(R.id.tv_hourroom)));
        assertEquals("the pictures stay", images, value("SELECT roomimages FROM hotelroomtypes"));
    }

    @Test
    public void postsAStaffLogWithAnOwedAmount() throws Exception {
        // With paid false the switch stays off, and the bill is stored as owed: nopay is 1 and the
        // amount is kept as 150.00.
        StaffLogActivity own = postLog(openHotel(), "收押金", "150", false);
        View log = awaitRows((RecyclerView) own.findViewById(R.id.customerlogList), 1).getChildAt(0);
        assertEquals("收押金", text(log.findViewById(R.id.tv_advcontent_manager)));
        // An owed log shows the collect button.
        assertEquals(View.VISIBLE, log.findViewById(R.id.nopay_payact).getVisibility());
        assertEquals("150.00|1", value("SELECT money || '|' || nopay FROM hotelbills"));
    }

    @Test
    public void showsAllLogsAndOneStaffMembersLogs() throws Exception {
        // The boss's log has no amount and is marked paid.
        postLog(openHotel(), "打扫完毕", "", true);
        // colleague signs wang in and makes him a manager, so the next log is written as wang.
        colleague("wang");
        postLog(openHotel(), "收押金", "100", false);
        HotelHomeActivity home = openHotel();
        home.findViewById(R.id.lookatlog).performClick();
        HotelAllLogActivity all = follow(home, HotelAllLogActivity.class);
        RecyclerView rows = awaitRows((RecyclerView) all.findViewById(R.id.customerlogList), 2);
        // All logs are listed newest first, so wang's log is row 0 and the boss's is row 1.
        assertEquals("wang", text(rows.getChildAt(0).findViewById(R.id.tv_username_manager)));
        rows.getChildAt(1).findViewById(R.id.userheadimg).performClick();
        StaffLogActivity bossLogs = follow(all, StaffLogActivity.class);
        // Tapping a writer's picture opens that user's own logs, passing the user id as "muserid".
        assertEquals(boss, bossLogs.getIntent().getStringExtra("muserid"));
        assertEquals("打扫完毕", text(awaitRows((RecyclerView) bossLogs.findViewById(R.id.customerlogList), 1)
                .getChildAt(0).findViewById(R.id.tv_advcontent_manager)));
        // The all-logs menu leads to the unpaid bills, where only wang's 100 is owed.
        menu(all, R.id.nopaybill);
        HotelBillActivity unpaid = follow(all, HotelBillActivity.class);
        assertEquals("全部未收账单", text(unpaid.findViewById(R.id.title)));
        assertEquals("100.00", text(awaitRows((RecyclerView) unpaid.findViewById(R.id.customerlogList), 1).getChildAt(0).findViewById(R.id.money)));
        menu(home, R.id.customerlist);
        HotelCustomerListActivity logs = follow(home, HotelCustomerListActivity.class);
        // The desk's customer list shows both logs as well.
        awaitRows((RecyclerView) logs.findViewById(R.id.customerlogList), 2);
    }

    @Test
    public void receivesAnOwedAmount() throws Exception {
        StaffLogActivity own = postLog(openHotel(), "收押金", "100", false);
        RecyclerView rows = awaitRows((RecyclerView) own.findViewById(R.id.customerlogList), 1);
        // The collect button asks for confirmation before marking the bill as received.
        rows.getChildAt(0).findViewById(R.id.nopay_payact).performClick();
        confirm();
        awaitToast("确定此单已收账成功");
        // The row is laid out again so the changed item is read: the content gains the received
        // marker and the button is hidden.
        View log = laidOut(rows).getChildAt(0);
        assertEquals("收押金\n[此订单已收款]", text(log.findViewById(R.id.tv_advcontent_manager)));
        assertEquals(View.GONE, log.findViewById(R.id.nopay_payact).getVisibility());
        // Both the log and its bill have nopay cleared to 0.
        assertEquals("0|0", value("SELECT l.nopay || '|' || b.nopay FROM hotellogs l JOIN hotelbills b ON b.logid = l.id"));
    }

    @Test
    public void showsTheBillsNewestFirstWithSubtotals() throws Exception {
        // The check-in bill of 400 and the renewal bill of 200 both fall on the same day.
        extend(checkIn(hotelWithRooms("101"), 0, "张三", "13800000001"), "1", "200");
        HotelHomeActivity home = board();
        menu(home, R.id.bill);
        HotelBillActivity bills = follow(home, HotelBillActivity.class);
        RecyclerView rows = awaitRows((RecyclerView) bills.findViewById(R.id.customerlogList), 2);
        // Row 0 is the newest, the 200 renewal, with its guest, its staff member and the day's
        // subtotal 400 + 200 = 600.
        View newest = rows.getChildAt(0);
        assertEquals("200.00", text(newest.findViewById(R.id.money)));
        assertEquals("张三", text(newest.findViewById(R.id.customername)));
        assertEquals("boss", text(newest.findViewById(R.id.managername)));
        assertEquals("600.00", text(newest.findViewById(R.id.daybillmoney)));
        // Row 1 falls on the same day, so its day header with the subtotal is hidden.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.ll_day).getVisibility());
    }

    @Test
    public void showsTheDailyBills() throws Exception {
        extend(checkIn(hotelWithRooms("101"), 0, "张三", "13800000001"), "1", "200");
        HotelHomeActivity home = board();
        menu(home, R.id.managerbill);
        HotelBillgroupbyActivity days = follow(home, HotelBillgroupbyActivity.class);
        // Grouped by day and staff member, the two bills make one row of 600.
        View today = awaitRows((RecyclerView) days.findViewById(R.id.customerlogList), 1).getChildAt(0);
        assertEquals("600.00", text(today.findViewById(R.id.money)));
        assertEquals("boss", text(today.findViewById(R.id.managername)));
    }

    @Test
    public void listsTheFinishedStays() throws Exception {
        HotelHomeActivity home = hotelWithRooms("101");
        checkOut(checkIn(home, 0, "张三", "13800000001"));
        menu(home, R.id.orderlist);
        FinishOrderListActivity done = follow(home, FinishOrderListActivity.class);
        View row = awaitRows((RecyclerView) done.findViewById(R.id.customerlogList), 1).getChildAt(0);
        // This list reuses the bill row's views: managername holds the room name and customername
        // holds the payment type.
        assertEquals("101", text(row.findViewById(R.id.managername)));
        assertEquals("现金", text(row.findViewById(R.id.customername)));
        // The finished order's money is the one night used, 128.00, not the 400 taken at check-in.
        assertEquals("one night", "128.00", text(row.findViewById(R.id.money)));
        row.performClick();
        Intent detail = shadowOf(done).getNextStartedActivity();
        assertEquals(FinishOrderInforActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the order's id as "oid".
        assertEquals(value("SELECT id FROM hotelorders"), detail.getStringExtra("oid"));
    }

    @Test
    public void handsInTheTakings() throws Exception {
        HotelHomeActivity home = hotelWithRooms("101");
        checkOut(checkIn(home, 0, "张三", "13800000001"));
        menu(home, R.id.submitmoney);
        SubmitMoneyActivity submit = follow(home, SubmitMoneyActivity.class);
        // The takings are what the desk still holds: the 400 taken at check-in less the 272 given
        // back at check-out is 128, and the amount field is filled with it.
        awaitText(submit, R.id.moneyyu, "总余额\n128.00元");
        assertEquals("128", text(submit.findViewById(R.id.upmoney)));
        // Handing the money in closes the screen; opened again with nothing left to hand in, the
        // screen shows a toast and closes at once.
        submit.findViewById(R.id.btn_upmoney).performClick();
        awaitToast("上交营业款成功!");
        assertTrue(submit.isFinishing());
        menu(home, R.id.submitmoney);
        SubmitMoneyActivity again = follow(home, SubmitMoneyActivity.class);
        awaitToast("无款可交");
        assertTrue(again.isFinishing());
    }
}
