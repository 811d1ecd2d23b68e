/*
 * Base class for the hotel tests. It signs the boss in, gives him a hotel shop, and offers helpers
 * that reach each desk job the way staff do, by tapping through screens and following the intents
 * they start. The helpers build on each other: hotelWithRooms uses openHotel, roomTypes,
 * addRoomType and addRoom, and checkIn uses startOpening and stay. Each helper waits for its
 * screen's data before it returns, so the next step never runs ahead of an answer still on its
 * way. Dialogs, started intents and the print buffer are shared state: awaitDialog remembers the
 * last dialog it handed out, follow and pick take intents off the shadows' queues, and paper()
 * reads the static buffer of LinkPrintActivity, which the @Before empties.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.Screens;
import com.valtavel.wanbaowang.tabfragment.user.LinkPrintActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.util.MD5;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The hotel desk as its staff reach it: a signed-in boss with a hotel shop, and the screens' own joins. */
public abstract class HotelScreens extends Screens {
    /**
     * The authorisation password; the shop stores only its MD5, and the password gates accept this
     * value.
     */
    protected static final String PASSWORD = "8888";
    protected String boss;
    /**
     * The shop id is fixed, so that tests can use it in SQL and compare it with "shopid" extras.
     */
    protected String shopid = "6";

    @Before
    public void bossWithHotel() throws Exception {
        // Empty the static print buffer first, so that paper() sees only the slips this test
        // prints.
        ReflectionHelpers.<StringBuilder>getStaticField(LinkPrintActivity.class, "paper").setLength(0);
        // The boss signs in before the shop is inserted because the shop row needs his user id as
        // its owner.
        boss = signInAs("boss");
        // A shop as the market area's OpenShopActiviy opens it (its own test goes through that screen).
        sql("INSERT INTO shops (id, userid, name, phone, address, longitude, latitude, password)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", shopid, boss, "老王酒店", "02988886666", "西安钟楼", "108.94", "34.26", MD5.md5(PASSWORD));
        // The device is placed at the shop's coordinates, and postLog's awaitFix waits to see that
        // longitude.
        standAt(34.26, 108.94);
    }

    @Override
    protected String signInAs(String code) {
        String userid = super.signInAs(code);
        // The sign-in goes on to the main screen, which the desk's screens don't follow.
        shadowOf(app).clearNextStartedActivities();
        return userid;
    }

    // ---- the desk's ways in ----

    /** The publish tab's way in: the shop picker, then the shop's row. */
    protected HotelHomeActivity openHotel() {
        SelectHotelSystemOfShop pick = Robolectric.buildActivity(SelectHotelSystemOfShop.class).setup().get();
        // The first row is the shop bossWithHotel inserts, and it is listed only while the
        // signed-in user is its boss or a manager.
        shadowOf(awaitRows((ListView) pick.findViewById(R.id.QunMemberSelectList), 1)).performItemClick(0);
        return follow(pick, HotelHomeActivity.class);
    }

    /** The boss's authorisation password, asked as a screen opens. */
    protected static void password(String pw) {
        // The gate's confirm button is its neutral button.
        AlertDialog gate = awaitDialog();
        ((EditText) gate.findViewById(R.id.password)).setText(pw);
        gate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    }

    protected RoomTypeListActivity roomTypes(HotelHomeActivity home) {
        // The type list asks for the password as it opens, and the toast is awaited before the
        // list is used.
        menu(home, R.id.newroom);
        RoomTypeListActivity list = follow(home, RoomTypeListActivity.class);
        password(PASSWORD);
        awaitToast("授权密码正确");
        return list;
    }

    /** Adds a room type with one picture through the list's add tab; gives the detail screen it opens. */
    protected RoomTypeActivity addRoomType(RoomTypeListActivity list, String name, String price) throws Exception {
        return addRoomType(list, name, price, null);
    }

    /** The same, with the given number of its rooms put up for online booking (none when null). */
    protected RoomTypeActivity addRoomType(RoomTypeListActivity list, String name, String price, String online) throws Exception {
        list.findViewById(R.id.addroomtype).performClick();
        AddRoomTypeActivity add = follow(list, AddRoomTypeActivity.class);
        type(add, R.id.roomtypename, name);
        type(add, R.id.price, price);
        type(add, R.id.premoney, "100");
        // Only when online is given is the online switch turned on and the room count typed.
        if (online != null) {
            ((android.widget.Switch) add.findViewById(R.id.switch_isonline)).setChecked(true);
            type(add, R.id.onlineroomshu, online);
        }
        // The grid is laid out so that its first cell exists; that cell opens the picker, and one
        // picture is chosen.
        laidOut((RecyclerView) add.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        pick(add, photo("room.png"));
        add.findViewById(R.id.btn_addroomtype).performClick();
        // Saving closes the form and starts the type's detail screen.
        await(finishing(add));
        return newRoomType(add, name);
    }

    /** The detail screen a new room type's form opens, with the type and its (empty) room list loaded. */
    protected static RoomTypeActivity newRoomType(AddRoomTypeActivity add, String name) {
        RoomTypeActivity type = follow(add, RoomTypeActivity.class);
        awaitText(type, R.id.roomtypename, name);
        // The empty room list has come too, so it can't arrive after a room is added.
        awaitText(type, R.id.tv_nodata, "此房型还没有添加房间");
        return type;
    }

    protected static void addRoom(RoomTypeActivity type, String roomname, int rooms) {
        type.findViewById(R.id.btn_addroom).performClick();
        AlertDialog dialog = awaitDialog();
        ((EditText) dialog.findViewById(R.id.et_roomhao)).setText(roomname);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        awaitToast("房间增加成功了");
        awaitRows((RecyclerView) type.findViewById(R.id.recyclerview), rooms);
    }

    /** A hotel with one room type, 标准间 at 128 a night, and the given rooms; gives its room board. */
    protected HotelHomeActivity hotelWithRooms(String... rooms) throws Exception {
        RoomTypeActivity type = addRoomType(roomTypes(openHotel()), "标准间", "128");
        // The expected row count grows by one with each room added: i + 1 after room i.
        for (int i = 0; i < rooms.length; i++) addRoom(type, rooms[i], i + 1);
        // A fresh board is opened because the one openHotel gave before the rooms were added
        // doesn't show them.
        return board();
    }

    protected HotelHomeActivity board() {
        HotelHomeActivity home = openHotel();
        // Waiting for one room-type row shows that the board has loaded; for a shop with no rooms
        // this wait never succeeds.
        awaitRows((RecyclerView) home.findViewById(R.id.roomList), 1);
        return home;
    }

    /** The cell of the room at the index in the board's first room type. */
    protected static View room(HotelHomeActivity home, int index) {
        // The outer list is laid out to reach its first type row, then that row's inner grid is
        // laid out before a room cell is taken.
        RecyclerView types = laidOut((RecyclerView) home.findViewById(R.id.roomList));
        RecyclerView rooms = laidOut((RecyclerView) types.getChildAt(0).findViewById(R.id.recyclerviewofroomhao));
        return rooms.getChildAt(index);
    }

    /** Taps a free room on the board and gives the open-room screen, its room loaded. */
    protected static OpenRoomActivity startOpening(HotelHomeActivity home, int index) {
        room(home, index).performClick();
        // The form may start some time after the tap, so the started intent is awaited before
        // follow takes it.
        awaitStarted(home);
        OpenRoomActivity open = follow(home, OpenRoomActivity.class);
        // The room type's name appears once the form has loaded its room.
        awaitText(open, R.id.idroomtype, "标准间");
        return open;
    }

    /** A walk-in guest for two nights in the room at the index; gives the stay's screen. */
    protected RoomOrderInforActivity checkIn(HotelHomeActivity home, int index, String name, String mobile) {
        OpenRoomActivity open = startOpening(home, index);
        // Two nights at 128 give the 400 charge that the tests rely on.
        type(open, R.id.daylong, "2");
        type(open, R.id.et_id_name, name);
        type(open, R.id.et_id_phone, mobile);
        open.findViewById(R.id.btn_openroom).performClick();
        awaitToast("开房成功");
        return stay(open);
    }

    protected static RoomOrderInforActivity stay(Activity from) {
        RoomOrderInforActivity stay = follow(from, RoomOrderInforActivity.class);
        // The name label appears once the stay screen has loaded the order.
        awaitText(stay, R.id.tv_name, "姓名:");
        return stay;
    }

    /** Adds a goods or service item with its picture through the goods list (menu newgoods). */
    protected GoodsListActivity addGoods(HotelHomeActivity home, String name, String price) throws Exception {
        menu(home, R.id.newgoods);
        GoodsListActivity goods = follow(home, GoodsListActivity.class);
        password(PASSWORD);
        awaitToast("授权密码正确");
        goods.findViewById(R.id.adddata).performClick();
        // The form is started for a result; its intent is only peeked at, so follow can still take
        // it and receiveResult can answer it later.
        Intent form = shadowOf(goods).peekNextStartedActivityForResult().intent;
        final AddHotelGoodsActiviy add = follow(goods, AddHotelGoodsActiviy.class);
        add.findViewById(R.id.iv_data_img).performClick();
        pick(add, photo("goods.png"));
        // Picking the picture uploads it, and the form's customer_headimg_url field is set once
        // that is done, so the form isn't saved until then.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(add, "customer_headimg_url") != null;
            }
        });
        type(add, R.id.goods_name, name);
        type(add, R.id.goodsprice, price);
        add.findViewById(R.id.btn_newdata).performClick();
        await(finishing(add));
        // The list is answered for the form as cancelled, and the tests then read its rows.
        shadowOf(goods).receiveResult(form, Activity.RESULT_CANCELED, null);
        return goods;
    }

    /** Pays for more nights in the renewal dialog of the stay's screen. */
    protected static void extend(RoomOrderInforActivity stay, String nights, String money) {
        stay.findViewById(R.id.tv_xuroom).performClick();
        AlertDialog dialog = awaitDialog();
        ((EditText) dialog.findViewById(R.id.howmangnight)).setText(nights);
        ((EditText) dialog.findViewById(R.id.jiaofeeshu)).setText(money);
        // The renewal dialog's confirm button is its neutral button.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        awaitToast("交费续房成功");
    }

    protected static void checkOut(RoomOrderInforActivity stay) {
        // Check-out asks for confirmation first.
        stay.findViewById(R.id.tv_checkin).performClick();
        confirm();
        awaitToast("已结账成功");
    }

    /** Writes a staff log from the board's log tab, where the device stands; gives the own logs screen it opens. */
    protected StaffLogActivity postLog(HotelHomeActivity home, String content, String money, boolean paid) {
        home.findViewById(R.id.addlog).performClick();
        HotelLogFabuActivity fabu = follow(home, HotelLogFabuActivity.class);
        // The form needs a location fix before it can be sent.
        awaitFix(108.94);
        type(fabu, R.id.qun_comment, content);
        type(fabu, R.id.money, money);
        ((android.widget.Switch) fabu.findViewById(R.id.switch_nopay)).setChecked(paid);
        fabu.findViewById(R.id.submit_right).performClick();
        // Sending closes the form and starts the own-logs screen.
        await(finishing(fabu));
        awaitToast("日志发布成功");
        return follow(fabu, StaffLogActivity.class);
    }

    /** A colleague of the boss at the desk: a customer manager of the shop. */
    protected String colleague(String code) throws Exception {
        // The colleague stays signed in after this, so later screens run as them until the next
        // sign-in; the manager row is then added straight into the table.
        String userid = signInAs(code);
        // Managers are appointed among the boss's fans (MyFrienttoManagerSelectListActivity); following the boss is the
        // user area's screen, tested there.
        sql("INSERT INTO customermanagers (shopid, userid, addtime) VALUES (?, ?, 0)", shopid, userid);
        return userid;
    }

    protected static int icon(View cell) {
        // The drawable's source resource id lets tests compare icons with R.drawable constants.
        return shadowOf(((android.widget.ImageView) cell.findViewById(R.id.iv_image_icon)).getDrawable()).getCreatedFromResId();
    }

    protected static String paper() {
        return ReflectionHelpers.<StringBuilder>getStaticField(LinkPrintActivity.class, "paper").toString();
    }

    // ---- the screens ----

    /** Picks the first file in the system picker the screen started for a result, past the app's screens it started so. */
    protected static void pick(Activity screen, File... files) {
        // Screens of the app started for a result name a component and the system picker's intent
        // names none, so intents are skipped until one without a component is found.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        while (picker.getComponent() != null) picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker is the system's: it leaves no screen of the app behind to follow.
        shadowOf(screen.getApplication()).clearNextStartedActivities();
        // Only the first file is returned to the screen.
        Intent data = new Intent().setData(Uri.fromFile(files[0]));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, data);
    }

    /** The shared follow, which first says so when the screen started none. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Comparing true with the intent's text makes a failure show what was started, or "null"
        // when nothing was.
        assertEquals(screen.getName() + " started", true, next != null && next.getComponent() != null ? true : next + "");
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from the started intent, so it gets the extras its caller put there.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    protected static Intent awaitStarted(final Activity from) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // Peeking leaves the intent queued for follow to take.
        return shadowOf(from).peekNextStartedActivity();
    }

    /**
     * The last dialog handed out, kept so that a dialog already used is not returned again while
     * it is still showing.
     */
    private static AlertDialog seen;

    /** The next dialog the screens show. */
    protected static AlertDialog awaitDialog() {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                // A dialog counts as new only if it differs from the last one handed out and is
                // showing.
                return latest != null && latest != seen && latest.isShowing();
            }
        });
        seen = ShadowAlertDialog.getLatestAlertDialog();
        return seen;
    }

    protected static void confirm() {
        AlertDialog dialog = awaitDialog();
        // Confirming always uses the dialog's positive button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog hands the click to its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
