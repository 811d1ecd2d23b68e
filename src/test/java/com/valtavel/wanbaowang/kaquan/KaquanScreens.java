/*
 * Base for the coupon screen tests, built on Screens. Before each test the boss signs in and shop
 * 8 is inserted; after each test the server clock and the default time zone are put back. The
 * helpers chain into the flows that tests reuse: couponsOfShop, create and issue together make
 * issued; distribution and myCoupons open the two tabbed lists, which tab, row and noData reach
 * into; and confirm followed by awaitToast completes an action that goes through a dialog. The
 * screens load from the server asynchronously, so most helpers wait through await rather than
 * returning at once.
 */
package com.valtavel.wanbaowang.kaquan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.Screens;
import com.valtavel.wanbaowang.kaquan.shop.BossFaKaQuanListActivity;
import com.valtavel.wanbaowang.kaquan.shop.CreateKaQuanActivity;
import com.valtavel.wanbaowang.kaquan.shop.ShopKaQuanMingXiActivity;
import com.valtavel.wanbaowang.kaquan.user.KaQuanOfUserActivity;
import com.valtavel.wanbaowang.server.Rows;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The coupons as their users reach them: a signed-in boss with a shop, the screens' own joins, the server stand-in. */
public abstract class KaquanScreens extends Screens {
    /**
     * The boss's user id, set in bossWithShop and used as the shop's and the followers' owner.
     */
    protected String boss;
    /**
     * The id of the inserted shop, and the extra that every shop screen here opens with.
     */
    protected final String shopid = "8";
    /**
     * Captured when the test object is built, so realTime can restore it even if a test changes
     * the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void bossWithShop() throws Exception {
        // signInAs gives back the user id of the code, which the shop row below then points to.
        boss = signInAs("boss");
        // A shop as the market area's screens open it (tested there).
        sql("INSERT INTO shops (id, userid, name, address, phone, city, district, latitude, longitude) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                shopid, boss, "老王小店", "长安路1号", "029-88886666", "西安市", "雁塔区", "34.26", "108.94");
    }

    @After
    public void realTime() {
        // A clock set by Rows.clockAt would otherwise stay in place for the next test, including
        // after a failure.
        Rows.systemClock();
        TimeZone.setDefault(zone);
    }

    /** A follower of the boss (following is the user area's screen, tested there); the boss is signed in after. */
    protected String fan(String code) throws Exception {
        // Signing in as the code gives their id; the boss signs back in so that the fans row names
        // the boss as userid and the follower as fansuid.
        String fan = signInAs(code);
        signInAs("boss");
        sql("INSERT INTO fans (userid, fansuid, addtime) VALUES (?, ?, 0)", boss, fan);
        return fan;
    }

    /** The shop's coupon list, as the shop picker opens it. */
    protected BossFaKaQuanListActivity couponsOfShop() {
        return Robolectric.buildActivity(BossFaKaQuanListActivity.class,
                new Intent(app, BossFaKaQuanListActivity.class).putExtra("shopid", shopid)).setup().get();
    }

    /** Fills and sends the form the list's "add" opens; gives the new coupon's screen. */
    protected KaQuanActivity create(BossFaKaQuanListActivity list, String name, String money, String minmoney, String amount) {
        // follow then builds the form that this click started.
        list.findViewById(R.id.addkaquan).performClick();
        CreateKaQuanActivity form = follow(list, CreateKaQuanActivity.class);
        type(form, R.id.kaquan_name, name);
        type(form, R.id.quan_money, money);
        type(form, R.id.id_minmoney, minmoney);
        type(form, R.id.id_amount, amount);
        // The validity is fixed at seven days; DistributionTest's expiry scan at eight days
        // depends on it.
        type(form, R.id.longdays, "7");
        form.findViewById(R.id.btn_newkaquan).performClick();
        // The form closes only after the server has taken the coupon, and only then has it started
        // the coupon's screen.
        await(finishing(form));
        KaQuanActivity coupon = follow(form, KaQuanActivity.class);
        // Waiting for the name makes sure the coupon screen has loaded its data before issue
        // clicks on it.
        awaitText(coupon, R.id.kaquanname, name);
        return coupon;
    }

    /** Issues the coupon on its screen; gives its id. */
    protected String issue(KaQuanActivity coupon) {
        coupon.findViewById(R.id.btnfabu).performClick();
        // Issuing asks for confirmation in a dialog before it is sent.
        confirm();
        await(finishing(coupon));
        // The id is read from the coupon screen's own intent, as the form started it.
        return coupon.getIntent().getStringExtra("kaid");
    }

    /** A coupon of the shop ("满100减20", 7 days from now) issued in the given number; gives its id. */
    protected String issued(int amount) {
        // Creates a coupon with 20 off purchases of at least 100, passing the amount to the form
        // as text.
        return issue(create(couponsOfShop(), "满减券", "20", "100", "" + amount));
    }

    /** The shop forwards the first item of its pool to the first user offered (the default choice). */
    protected void forwardFromShop() {
        // -1 accepts any non-empty pool, because the pool size varies between tests.
        RecyclerView pool = tab(distribution(), 0, -1);
        row(pool, 0).findViewById(R.id.tv_zhuanfa).performClick();
        confirm();
        // awaitToast matches only the start, so the longer forward toast also passes.
        awaitToast("此卡券已转发成功");
    }

    /** The user of the code accepts the first coupon offered to them ("我的卡券", tab 待接收); the boss is signed in after. */
    protected void accept(String code) {
        signInAs(code);
        // Tab 1 of 我的卡券 lists the items offered to the user and not yet accepted.
        row(tab(myCoupons(), 1, -1), 0).findViewById(R.id.tv_zhuanfa).performClick();
        confirm();
        awaitToast("此卡券已确认接收成功");
        signInAs("boss");
    }

    /** The QR code's text of the item. */
    protected String qr(String item) throws Exception {
        // For item 5 with serial abc this gives ct.php?sn=abc&id=5.
        return "ct.php?sn=" + value("SELECT kaquansn FROM kaquanitems WHERE id = ?", item) + "&id=" + item;
    }

    /** What the scan of a coupon's QR code (zxing.SaoMaZxingActivity) asks the server, as the signed-in user; its answer. */
    protected static String scan(String qr) {
        // The QR text begins with ct.php, which completes the script name shaomaduikaquanact.php,
        // so the request carries the serial and the id and then appends action.
        return call(OkGo.<String>get("https://www.app.example/android/kaquan/shaomaduikaquana" + qr + "&action=shaomaduikaquanact"));
    }

    /** The request's answer, once it has come. */
    protected static String call(com.lzy.okgo.request.base.Request<String, ?> request) {
        // A one-element array lets the anonymous callback write the body; it stays null until
        // onSuccess runs.
        final String[] body = new String[1];
        // Only onSuccess fills the body, so after an error the await below keeps waiting.
        request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        body[0] = response.body();
                    }
                });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return body[0] != null;
            }
        });
        return body[0];
    }

    /** The boss's "卡券明细", as the coupon list's header opens it. */
    protected ShopKaQuanMingXiActivity distribution() {
        return Robolectric.buildActivity(ShopKaQuanMingXiActivity.class,
                new Intent(app, ShopKaQuanMingXiActivity.class).putExtra("shopid", shopid)).setup().get();
    }

    /** "我的卡券" of whoever is signed in, as the 我的 tab opens it. */
    protected KaQuanOfUserActivity myCoupons() {
        return fromMyTab(R.id.rl_user_kaquan, KaQuanOfUserActivity.class);
    }

    /** The list of the screen's tab, shown; once it holds the given number of rows (-1: any). */
    protected static RecyclerView tab(Activity screen, int index, final int rows) {
        // Every tabbed screen used here holds its pager under viewpager_order.
        ViewPager pager = screen.findViewById(R.id.viewpager_order);
        pager.setCurrentItem(index);
        // Laying out after switching pages gives the page's fragment a view to search.
        laidOut(screen.getWindow().getDecorView());
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        final RecyclerView list = page.getView().findViewById(R.id.recycler_view_order_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A negative rows accepts any non-empty list; otherwise the count must match
                // exactly.
                return list.getAdapter() != null && (rows < 0 ? list.getAdapter().getItemCount() > 0 : list.getAdapter().getItemCount() == rows);
            }
        });
        return list;
    }

    /** The tab, shown, once it says it has nothing. */
    protected static void noData(Activity screen, int index) {
        ViewPager pager = screen.findViewById(R.id.viewpager_order);
        pager.setCurrentItem(index);
        laidOut(screen.getWindow().getDecorView());
        final View none = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.tv_nodata_orderlist);
        awaitVisible(none);
    }

    /** The row's view, laid out. */
    protected static View row(RecyclerView list, int index) {
        laidOut(list);
        // findViewByPosition returns null for a position that is not bound, so callers scroll to
        // far rows first.
        return list.getLayoutManager().findViewByPosition(index);
    }

    /** The next screen the given one started: its class and the given extra. */
    protected static void started(Activity from, Class<?> screen, String extra, String value) {
        // The intent comes from nextOf, and its extra must equal value.
        assertEquals(value, nextOf(from, screen).getStringExtra(extra));
    }

    /**
     * This variant reads the application's queue of started activities, for starts that did not
     * come from a built activity.
     */
    protected static void started(Application app, Class<?> screen, String extra, String value) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(extra));
    }

    protected static void confirm() {
        AlertDialog dialog = dialog();
        // Toasts are cleared before the click, so awaitToast only sees toasts caused by this
        // action.
        ShadowToast.reset();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dialogs are cleared so that the next confirm or getLatestAlertDialog does not find this
        // dialog again.
        ShadowAlertDialog.reset();
    }

    /** Waits for a toast that starts with the text; the toast is kept (the shared one forgets it). */
    protected static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches on the start of the text, so a caller can give only the fixed part of a
                // toast.
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(text);
            }
        });
    }

    /** Waits until the view shows exactly the text (the shared one: starts with it). */
    protected static void awaitText(final Activity screen, final int id, final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Unlike awaitToast, this requires the whole text to be equal.
                return text.equals(text(screen.findViewById(id)));
            }
        });
    }
}
