/*
 * Every CRM test starts with the device placed at a fixed spot, the boss signed in, and a shop
 * opened through the shop form. The helpers then drive the screens with taps, typed text and
 * picked files, and follow the activity each screen starts. They chain together: openShop() goes
 * through the shop picker to the customer list, addCustomer and openCustomer work from that list,
 * and postLog and submit return the customer screen the log form opens once it finishes. The
 * longitude given to standAt is kept so awaitFix can wait for that same position. The map helpers
 * read the map's private marker list and click listener by reflection.
 */
package com.valtavel.wanbaowang.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.lzy.okgo.OkGo;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.Screens;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.market.shop.OpenShopActiviy;
import com.valtavel.wanbaowang.market.shop.ShopYuanGongActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The CRM as its users reach it: a signed-in boss who opened his shop on the shop form, the device at a known place, and
 * the screens' own joins.
 */
public abstract class CrmScreens extends Screens {
    /**
     * User id that signInAs gave for the boss; fansOfTheBoss opens the profile of this user
     * through the userid extra.
     */
    protected String boss;
    /**
     * Id of the shop opened in the set-up; staffTile passes it to the staff screen, and a test may
     * replace it with the id of a second shop.
     */
    protected String shopid;
    /**
     * Longitude of the last standAt; awaitFix waits on the longitude alone, so this is all that
     * needs keeping.
     */
    private double longitude;

    /**
     * Order matters: the place comes first because openShop calls awaitFix, and the sign-in comes
     * before the form because the shop is opened for the signed-in user.
     */
    @Before
    public void bossWithShop() throws Exception {
        atAKnownPlace();
        boss = signInAs("boss");
        shopid = openShop(start(OpenShopActiviy.class), "老王小店");
    }

    protected void atAKnownPlace() {
        standAt(34.26, 108.94);
    }

    /** A screen started as its callers start it with no extras (the publish tab's goods page starts the shop form so). */
    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent());
    }

    /** Opens the signed-in user's shop on the shop form, with a head image and a picture of the shop; gives its id. */
    protected String openShop(final OpenShopActiviy form, String name) throws Exception {
        // A tap on the head image opens the picker, and pick answers it with the photo.
        form.findViewById(R.id.id_shopheadimg).performClick();
        pick(form, photo("head.png"));
        // The form keeps the uploaded head image's path in shop_headimg_url; polling until it
        // starts with upload/ waits for the upload's reply, so the saved shop carries the image.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.<String>getField(form, "shop_headimg_url").startsWith("upload/");
            }
        });
        // The first child of the shop images list is the tile that opens the picker; laidOut is
        // needed first, or the list has no children to tap.
        laidOut((RecyclerView) form.findViewById(R.id.recycler_view_shopimages)).getChildAt(0).performClick();
        pick(form, photo("shop.png"));
        type(form, R.id.id_dianname, name);
        type(form, R.id.id_dianaddress, "长安路1号");
        type(form, R.id.id_dianphone, "02988886666");
        type(form, R.id.id_workingtime, "9:00-21:00");
        // The form sends the cached position with the shop, so the save waits until that position
        // is there.
        awaitFix();
        form.findViewById(R.id.btn_newshop).performClick();
        await(finishing(form));
        // The finished form starts the next screen with the new shop's id as its shopid extra;
        // getNextStartedActivity takes that intent off the queue.
        return shadowOf(form).getNextStartedActivity().getStringExtra("shopid");
    }

    @Override
    protected void standAt(double lat, double lng) {
        super.standAt(lat, lng);
        // Keeps the longitude for awaitFix after the inherited placing has run.
        longitude = lng;
    }

    /** The publish tab's way in: the shop picker, then the shop's row. */
    protected CustomerListActivity openShop() {
        // Built fresh each call, so the picker always loads the shops of whoever is signed in at
        // that moment.
        SelectCustomerSystemOfShop pick = Robolectric.buildActivity(SelectCustomerSystemOfShop.class).setup().get();
        ListView shops = pick.findViewById(R.id.QunMemberSelectList);
        // Row 0 is only tapped once the signed-in user's shop has arrived; if none arrives, the
        // wait fails the test.
        awaitRows(shops, 1);
        shadowOf(shops).performItemClick(0);
        return follow(pick, CustomerListActivity.class);
    }

    /** Adds a customer through the list's "add" tab, where the device stands; gives its id. */
    protected String addCustomer(CustomerListActivity list, String name, String mobile) {
        list.findViewById(R.id.addcustomer).performClick();
        // Peeked, not taken, so follow can still take the intent; the intent is kept to return a
        // result for it later.
        Intent form = shadowOf(list).peekNextStartedActivity();
        AddCustomerActivity add = follow(list, AddCustomerActivity.class);
        type(add, R.id.et_id_name, name);
        type(add, R.id.et_id_phone, mobile);
        awaitFix();
        add.findViewById(R.id.btn_newcustomer).performClick();
        await(finishing(add));
        String cid = shadowOf(add).getNextStartedActivity().getStringExtra("cid");
        // Hands the list a cancelled result for the add form, as if the user came back from it, so
        // the list has run its return path before the next step.
        shadowOf(list).receiveResult(form, Activity.RESULT_CANCELED, null);
        return cid;
    }

    /** The customer's screen as the list opens it (a tap on the name). */
    protected CustomerActivity openCustomer(CustomerListActivity list, int row) {
        ListView rows = list.findViewById(R.id.customerList);
        // The tap goes to the row's name view, not the row; row 0 is the newest customer, because
        // the list shows the last added first.
        laidOut(rows).getChildAt(row).findViewById(R.id.name).performClick();
        CustomerActivity customer = follow(list, CustomerActivity.class);
        // The sex field holds 性别 only once the customer's details have been filled in, so the
        // caller gets a loaded screen.
        awaitText(customer, R.id.sex, "性别");
        return customer;
    }

    /** Writes a log on the customer's screen; gives the customer's screen the log screen opens afterwards. */
    protected CustomerActivity postLog(CustomerActivity customer, String text, String money, boolean paid) {
        customer.findViewById(R.id.addcustomerlog).performClick();
        CustomLogFabuActivity fabu = follow(customer, CustomLogFabuActivity.class);
        type(fabu, R.id.qun_comment, text);
        type(fabu, R.id.money, money);
        ((Switch) fabu.findViewById(R.id.switch_nopay)).setChecked(paid);
        return submit(fabu);
    }

    /**
     * Submits a filled log form, waits for it to finish, and returns the customer screen it opens;
     * the position is awaited first because the form sends it with the log.
     */
    protected CustomerActivity submit(CustomLogFabuActivity fabu) {
        awaitFix();
        fabu.findViewById(R.id.submit_right).performClick();
        await(finishing(fabu));
        CustomerActivity after = follow(fabu, CustomerActivity.class);
        awaitText(after, R.id.sex, "性别");
        return after;
    }

    /** A customer of the shop with an unpaid bill of 100 and, when asked, a paid one of 50 after it; gives its screen. */
    protected CustomerActivity customerWithLogs(boolean paidToo) {
        CustomerListActivity list = openShop();
        addCustomer(list, "张三", "13800000001");
        awaitRows((ListView) list.findViewById(R.id.customerList), 1);
        CustomerActivity customer = postLog(openCustomer(list, 0), "送货", "100", false);
        // With paidToo the customer has two logs, 100 unpaid and then 50 paid, so the bill screens
        // total 150.00.
        return paidToo ? postLog(customer, "回款", "50", true) : customer;
    }

    /** The boss's log of an unpaid bill, then one of the manager "wang"; gives the customer's screen as wang sees it. */
    protected CustomerActivity managerWritesToo() throws Exception {
        customerWithLogs(false);
        // Appointing signs in as wang and then back as the boss, so wang must sign in again here
        // before the shop shows for him.
        appoint("wang");
        signInAs("wang");
        CustomerListActivity list = openShop();
        awaitRows((ListView) list.findViewById(R.id.customerList), 1);
        // wang's log has no amount and is marked paid, so it leaves the 100 as the only unpaid
        // bill.
        return postLog(openCustomer(list, 0), "回访", "", true);
    }

    /** The fans list of the boss's shop, the user of the code among the fans: he follows the boss on the boss's profile. */
    protected MyFrienttoManagerSelectListActivity fansOfTheBoss(String code) throws Exception {
        signInAs(code);
        final UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class,
                new Intent(app, UserHomeActivity.class).putExtra("userid", boss)).setup().get();
        // The follow button is shown only once the profile's reply has come, so it is awaited
        // before the tap.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.guanzhu).getVisibility() == View.VISIBLE;
            }
        });
        home.findViewById(R.id.guanzhu).performClick();
        // The button text changing to 已关注 shows the follow was saved; only then does the boss sign
        // back in to see the fan.
        awaitText(home, R.id.guanzhu, "已关注");
        signInAs("boss");
        return staffTile(MyFrienttoManagerSelectListActivity.class, 2);
    }

    /** The boss's list of the shop's managers. */
    protected MyManagerSelectListActivity managers() {
        return staffTile(MyManagerSelectListActivity.class, 1);
    }

    /**
     * The shop's managers screen as the publish tab's goods page opens it for the boss, and a tap on one of the two tiles
     * it puts after the managers: 加客户经理 (second from the end) or 减客户经理 (the last).
     */
    private <T extends Activity> T staffTile(Class<T> screen, int fromEnd) {
        // Example: with no managers the grid holds only the two tiles, so getCount() is 2; fromEnd
        // 2 taps index 0 (加客户经理) and fromEnd 1 taps index 1 (减客户经理).
        ShopYuanGongActivity staff = Robolectric.buildActivity(ShopYuanGongActivity.class,
                new Intent(app, ShopYuanGongActivity.class).putExtra("shopid", shopid)).setup().get();
        // The tiles come from a reply, so every reply is handled before the grid is laid out and
        // counted.
        awaitReplies();
        GridView tiles = laidOut((GridView) staff.findViewById(R.id.manager_gridview));
        shadowOf(tiles).performItemClick(tiles.getAdapter().getCount() - fromEnd);
        return follow(staff, screen);
    }

    protected void appoint(String code) throws Exception {
        MyFrienttoManagerSelectListActivity fans = fansOfTheBoss(code);
        // Tapping the first fan appoints that fan; fansOfTheBoss makes the given user the only
        // fan.
        shadowOf(awaitRows((ListView) fans.findViewById(R.id.QunMemberSelectList), 1)).performItemClick(0);
        awaitToast("设置客户经理成功");
    }

    /** Waits until the screen's location has cached where the device stands. */
    protected void awaitFix() {
        awaitFix(longitude);
    }

    /** Waits until every request has had its reply handled. */
    protected static void awaitReplies() {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done when OkGo's client has no call in flight.
                return OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
            }
        });
        // Replies hand their results to the main thread, so that looper is idled until those
        // callbacks have run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The markers on the map, once the given number are there. */
    protected static List<Marker> awaitMarkers(View mapView, final int count) {
        final BaiduMap map = ((MapView) mapView).getMap();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the map's private markers field until it holds exactly count markers.
                return ReflectionHelpers.<List<Marker>>getField(map, "markers").size() == count;
            }
        });
        return ReflectionHelpers.getField(map, "markers");
    }

    /** A tap on a marker, as the map hands it to the listener the screen set. */
    protected static void tap(View mapView, Marker marker) {
        BaiduMap map = ((MapView) mapView).getMap();
        // Calls the listener the screen set directly, with no hit-testing on the map.
        ReflectionHelpers.<BaiduMap.OnMarkerClickListener>getField(map, "onMarkerClickListener").onMarkerClick(marker);
    }

    protected static void confirm() {
        // Clicks the positive button of the most recent dialog, which is the confirm step of
        // delete and of marking a bill as received.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
