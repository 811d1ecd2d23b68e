/*
 * Drives the online hotel bookings end to end for the subclasses. onlineHotel builds the boss's
 * hotel through the hotel helpers, and guest signs a user in and caches a location fix. The screen
 * helpers open each list, tap its first row and follow the started intent to the detail screen.
 * The helpers depend on a fixed order: a booking needs onlineHotel and a signed-in guest, the
 * shop's screens need the boss signed in and the booking paid through weChatReportsPaid, and
 * check-in needs the booking confirmed. Every sign-in switches the session, so each helper acts as
 * whoever signed in last.
 */
package com.valtavel.wanbaowang.hotel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.ServerRule;
import com.valtavel.wanbaowang.utillocation.BDLocationUtils;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The online bookings as guests and the shop reach them. Nothing in the tree starts the guest's list of nearby rooms
 * (the home grid's "订酒店民宿" and the room board's "onlinepreorder" item only say the module is in testing), nor the
 * guest's bookings list, nor the shop's; they are started here as a caller would, with the extras their code reads
 * (none; the shop's list its shopid). The screens they open are followed through their own intents.
 */
public abstract class BookingScreens extends HotelScreens {
    /**
     * A screen started that the manifest doesn't register fails, as on a device. The device's own screens are there: its
     * picture picker, and storage was allowed to the app already (the system's permission screen is not).
     */
    @Before
    public void onlyRegisteredScreens() {
        // The picker is registered for an openable image GET_CONTENT intent, so screens that pick
        // a picture still resolve an activity while checkActivities is on.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "com.android.documentsui.picker.PickActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE), picker);
        // Granting storage up front keeps the screens from starting the system's permission
        // request.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From here on, starting an activity that no registered component resolves throws instead
        // of being recorded.
        shadowOf(app).checkActivities(true);
    }

    /** The boss's hotel with one room type, 标准间 at 128 a night, of which the given number is up for online booking. */
    protected String onlineHotel(String online, String... rooms) throws Exception {
        // The online count is passed as a string to the room type screen, at a price of 128 a
        // night.
        RoomTypeActivity type = addRoomType(roomTypes(openHotel()), "标准间", "128", online);
        // Each name becomes a room of the type at position i + 1, so "101" and "102" get 1 and 2.
        for (int i = 0; i < rooms.length; i++) addRoom(type, rooms[i], i + 1);
        // The room type's id is read from its screen's intent extra, the same value the room page
        // is later started with.
        return type.getIntent().getStringExtra("roomtypeid");
    }

    /** A guest signed in, standing some 1.4 km from the hotel with the device's fix cached. */
    protected String guest(String code) {
        String userid = signInAs(code);
        standAt(34.27, 108.95);
        BDLocationUtils location = new BDLocationUtils(app);
        // The fix is requested and awaited before the client is stopped, so the client reports
        // nothing further during the test.
        location.doLocation();
        awaitFix(108.95);
        location.mLocationClient.stop();
        return userid;
    }

    protected DingHotelOnline nearby() {
        // Started without extras, as a caller from the home grid would.
        return Robolectric.buildActivity(DingHotelOnline.class).setup().get();
    }

    /** The room page, from the nearby list's first row. */
    protected PreOrderRoomActivity roomPage() {
        DingHotelOnline near = nearby();
        // getChildAt(0) is the first laid-out row; awaitRows returns once at least one row is
        // there.
        awaitRows((RecyclerView) near.findViewById(R.id.recyclerview_list), 1).getChildAt(0).performClick();
        // follow builds the activity from the intent the tap started on the list.
        PreOrderRoomActivity page = follow(near, PreOrderRoomActivity.class);
        // The title joins shop name and room type with a dot; waiting for it means the page has
        // loaded the room type.
        awaitText(page, R.id.title, "老王酒店.标准间");
        return page;
    }

    /** Books the nights in the page's popup and pays with WeChat; gives the booking's id the page caches. */
    protected String book(PreOrderRoomActivity page, String nights) {
        // The booking is created before WeChat is asked to pay. Without WeChat the page finishes
        // and toasts, and the order id stays cached under "oid".
        View popup = popup(page);
        ((EditText) popup.findViewById(R.id.daylong)).setText(nights);
        popup.findViewById(R.id.btn_preorderandpay).performClick();
        // The page finishing comes before the toast, and both are awaited so the pay attempt is
        // over when book returns.
        await(finishing(page));
        awaitToast("请先安装微信");
        return CacheUtils.getString(app, "oid");
    }

    protected View popup(PreOrderRoomActivity page) {
        page.findViewById(R.id.ll_bottom_doublebuy).performClick();
        // The latest popup window is the one the bottom bar's tap just showed.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** WeChat Pay's report to the backend that the booking was paid: it stands in for WeChat, which doesn't run here. */
    protected void weChatReportsPaid(String oid) throws Exception {
        // The state = 0 guard makes a repeated report, or one on a booking already moved on,
        // change nothing.
        sql("UPDATE hotelpreorders SET state = 1 WHERE id = ? AND state = 0", oid);
    }

    /** WeChat's pay result, as WeChat starts the pay result screen with it on the device. */
    protected static WXPayEntryActivity payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // fromWeChat builds the intent WeChat would start for a pay command with this response.
        Intent intent = ServerRule.fromWeChat(WXPayEntryActivity.class, ConstantsAPI.COMMAND_PAY_BY_WX, resp);
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    /** A guest's booking of two nights, paid. */
    protected String paidBooking(String code) throws Exception {
        guest(code);
        // Two nights at 128 make 256.00, the amount the tests check.
        String oid = book(roomPage(), "2");
        weChatReportsPaid(oid);
        return oid;
    }

    /** The signed-in guest's first booking, from the guest's bookings list. */
    protected MyProOrderHotelRoomActivity myBooking() {
        // Started without extras, so it lists the bookings of whoever is signed in.
        MyOrderHotelRoomListActivity list = Robolectric.buildActivity(MyOrderHotelRoomListActivity.class).setup().get();
        awaitRows((RecyclerView) list.findViewById(R.id.recyclerview_list), 1).getChildAt(0).performClick();
        MyProOrderHotelRoomActivity mine = follow(list, MyProOrderHotelRoomActivity.class);
        awaitText(mine, R.id.goodsname, "标准间");
        return mine;
    }

    protected OnlinePreOrderActivity shopBookings() {
        // shopid is the only extra the shop's list reads.
        return Robolectric.buildActivity(OnlinePreOrderActivity.class,
                new Intent(app, OnlinePreOrderActivity.class).putExtra("shopid", shopid)).setup().get();
    }

    /** The shop's first booking, from its bookings list, for the signed-in boss. */
    protected ShopProOrderHotelRoomActivity shopBooking() {
        OnlinePreOrderActivity list = shopBookings();
        awaitRows((RecyclerView) list.findViewById(R.id.recyclerview_list), 1).getChildAt(0).performClick();
        ShopProOrderHotelRoomActivity shop = follow(list, ShopProOrderHotelRoomActivity.class);
        awaitText(shop, R.id.goodsname, "标准间");
        return shop;
    }

    /** The shop confirms the booking on its screen. */
    protected static void confirmBooking(ShopProOrderHotelRoomActivity shop) {
        // The same multi-state button that confirms for the shop; confirm() accepts the dialog it
        // raises.
        shop.findViewById(R.id.btnmutlistate).performClick();
        confirm();
        awaitToast("确认顾客可以入住成功!");
        // Waiting for the state text shows the screen has reloaded after the server's answer.
        awaitText(shop, R.id.order_state, "已确认,待入住");
    }

    /** The guest arrives: the shop checks the named guest into the room at the index of the free rooms offered. */
    protected static RoomOrderInforActivity checkInBooking(ShopProOrderHotelRoomActivity shop, String name, int room) {
        // The name is checked before any room is offered: a one-character name is refused with a
        // toast.
        type(shop, R.id.et_id_name, name);
        shop.findViewById(R.id.btn_dowithorder).performClick();
        android.app.AlertDialog rooms = awaitDialog();
        // The index counts among the free rooms in the dialog, so 0 is the first free room, not
        // necessarily room 101.
        shadowOf(rooms).clickOnItem(room);
        rooms.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("开房成功");
        // stay gives the stay's screen that the check-in starts.
        return stay(shop);
    }

    /** A paid booking the shop confirmed and checked the guest in for; the guest is signed in again. */
    protected String checkedInBooking(String code) throws Exception {
        String oid = paidBooking(code);
        // Only the shop's owner may confirm and check in, so the session switches to the boss
        // here.
        signInAs("boss");
        ShopProOrderHotelRoomActivity shop = shopBooking();
        confirmBooking(shop);
        checkInBooking(shop, "张三", 0);
        // Signs the guest back in so callers go on as the guest.
        signInAs(code);
        return oid;
    }

    protected static boolean shown(Activity screen, int id) {
        // Only VISIBLE counts as shown; both INVISIBLE and GONE give false.
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
