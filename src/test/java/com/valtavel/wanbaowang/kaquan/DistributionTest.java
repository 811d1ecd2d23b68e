/*
 * Checks how the shop hands its issued coupon items out and how they are redeemed, using only the
 * helpers of KaquanScreens. Each test issues items with issued, moves them with forwardFromShop
 * and accept, and then opens distribution and reads its tabs by index: 0 is the shop's pool, 1
 * holds forwards not yet accepted, 2 holds held items and 3 holds redeemed items. Redemption goes
 * through scan with the text qr builds, and the server's answer codes are compared directly. fan
 * and accept end with the boss signed in again, so a test that needs another user calls signInAs
 * itself.
 */
package com.valtavel.wanbaowang.kaquan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.daili.dailikaquan.AllDaiLiManagersLogActivity;
import com.valtavel.wanbaowang.kaquan.shop.ShopKaQuanMingXiActivity;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.server.Rows;

import org.junit.Test;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.ZonedDateTime;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop gives its coupon items out and redeems them by their QR code. */
public class DistributionTest extends KaquanScreens {
    @Test
    public void thePoolAndTheForwardsNotYetAccepted() throws Exception {
        fan("fan");
        // Three items are issued and one is forwarded, so two stay in the pool; No.1 went to the
        // fan, which makes No.2 the first pool row.
        issued(3);
        forwardFromShop();
        ShopKaQuanMingXiActivity screen = distribution();
        RecyclerView pool = tab(screen, 0, 2);
        assertEquals("No.2", text(row(pool, 0).findViewById(R.id.kaquanitemno)));
        assertEquals("老王小店", text(row(pool, 0).findViewById(R.id.shoptitle)));
        assertEquals("fan", text(row(tab(screen, 1, 1), 0).findViewById(R.id.zhuanfatousername)));
        // Nobody has accepted yet, so the held tab must show its empty-state view instead of rows.
        noData(screen, 2);
        screen.findViewById(R.id.right_text).performClick();
        // right_text opens the agents' log for this shop, carrying the shop id as an extra.
        started(screen, AllDaiLiManagersLogActivity.class, "shopid", shopid);
    }

    @Test
    public void theHeldAndTheRedeemedShowTheirHolder() throws Exception {
        String fan = fan("fan");
        issued(2);
        forwardFromShop();
        accept("fan");
        forwardFromShop();
        accept("fan");
        // The lowest id is the item that the redeemed tab below must show as No.1.
        String item = value("SELECT MIN(id) FROM kaquanitems");
        // Redeeming one of the two held items splits them, leaving one row in the held tab and one
        // in the redeemed tab.
        assertEquals("duiquansuccess", scan(qr(item)));
        ShopKaQuanMingXiActivity screen = distribution();
        View held = row(tab(screen, 2, 1), 0);
        assertEquals("此券持有者:", text(held.findViewById(R.id.kaquanremainder)));
        // Tapping the holder's name opens that user's home page, keyed by their user id.
        held.findViewById(R.id.zhuanfatousername).performClick();
        started(screen, UserHomeActivity.class, "userid", fan);
        View redeemed = row(tab(screen, 3, 1), 0);
        assertEquals("No.1", text(redeemed.findViewById(R.id.kaquanitemno)));
        // In a redeemed row the tv_zhuanfa button opens the item's own screen, keyed by kaid.
        redeemed.findViewById(R.id.tv_zhuanfa).performClick();
        started(screen, KaQuanItemActivity.class, "kaid", item);
    }

    @Test
    public void thePoolComesTenAtATimeAndLoadsMoreBelow() {
        // Twelve items are more than one page of ten, so the first load shows only ten rows.
        issued(12);
        ShopKaQuanMingXiActivity screen = distribution();
        RecyclerView pool = tab(screen, 0, 10);
        SmartRefreshLayout pull = ((View) pool.getParent()).findViewById(R.id.refreshLayout);
        // The listener is read from SmartRefreshLayout's private field and called directly because
        // no pull gesture is simulated; the next page adds the last two rows, giving 12.
        ReflectionHelpers.<OnLoadMoreListener>getField(pull, "loadMoreListener").onLoadMore(pull);
        tab(screen, 0, 12);
        // row only finds views the layout manager has bound, so position 11 has to be scrolled
        // into view first.
        pool.scrollToPosition(11);
        assertEquals("No.12", text(row(pool, 11).findViewById(R.id.kaquanitemno)));
        // A refresh reloads from the first page, so the list drops back to ten rows.
        ReflectionHelpers.<OnRefreshListener>getField(pull, "refreshListener").onRefresh(pull);
        tab(screen, 0, 10);
    }

    @Test
    public void theShopForwardsAnItemToAFollower() throws Exception {
        String fan = fan("fan");
        issued(2);
        RecyclerView pool = tab(distribution(), 0, 2);
        row(pool, 0).findViewById(R.id.tv_zhuanfa).performClick();
        // The follower to forward to is picked in an AlertDialog, which appears only after the
        // click has been processed.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // The only follower offered is the one that fan created above.
        assertArrayEquals(new CharSequence[]{"fan"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        confirm();
        awaitToast("此卡券已转发成功,请通知对方确认接收");
        // The forwarded item leaves the pool, so the count goes from 2 to 1.
        assertEquals(1, pool.getAdapter().getItemCount());
        // A forward records the target in touserid, not userid, because the item is offered but
        // not yet held.
        assertEquals(fan, value("SELECT touserid FROM kaquanitems WHERE kano = 1"));
    }

    @Test
    public void noOneHoldsMoreThanTheLimit() throws Exception {
        String fan = fan("fan");
        issued(12);
        // Ten held already (accepting them one by one on the screens is the path f9 and f16 take).
        sql("UPDATE kaquanitems SET userid = ?, state = 1 WHERE kano > 2", fan);
        RecyclerView pool = tab(distribution(), 0, 2);
        row(pool, 0).findViewById(R.id.tv_zhuanfa).performClick();
        confirm();
        // The limit in the toast is 10, so this forward is refused, and the pool must still hold
        // both rows.
        awaitToast("此人持卡数量已超出限额了10");
        assertEquals(2, pool.getAdapter().getItemCount());
    }

    @Test
    public void theShopTakesBackAForward() throws Exception {
        String fan = fan("fan");
        issued(1);
        forwardFromShop();
        ShopKaQuanMingXiActivity screen = distribution();
        RecyclerView forwarded = tab(screen, 1, 1);
        // The head image, like the name, opens the target user's home page.
        row(forwarded, 0).findViewById(R.id.zhuanfatouserheadimg).performClick();
        started(screen, UserHomeActivity.class, "userid", fan);
        // In the forwarded tab the same tv_zhuanfa button takes the forward back instead of
        // forwarding.
        assertEquals("撤回转发", text(row(forwarded, 0).findViewById(R.id.tv_zhuanfa)));
        row(forwarded, 0).findViewById(R.id.tv_zhuanfa).performClick();
        confirm();
        awaitToast("此卡券已辙回");
        assertEquals(0, forwarded.getAdapter().getItemCount());
        // A freshly opened distribution screen shows the taken-back item in the pool again.
        assertEquals(1, tab(distribution(), 0, 1).getAdapter().getItemCount());
    }

    @Test
    public void theHeldItemShowsItsQrCodeAndLog() throws Exception {
        fan("fan");
        issued(1);
        forwardFromShop();
        accept("fan");
        // myCoupons lists the coupons of whoever is signed in, so the fan has to be signed in
        // here.
        signInAs("fan");
        View mine = row(tab(myCoupons(), 0, 1), 0);
        assertEquals("兑 付", text(mine.findViewById(R.id.tv_dingshiqiang)));
        mine.findViewById(R.id.tv_dingshiqiang).performClick();
        // The start is read from the application's queue because 我的卡券 was reached through the 我的
        // tab. Its intent is then reused to build KaQuanItemActivity, so that screen gets the same
        // kaid.
        Intent shown = shadowOf(app).getNextStartedActivity();
        KaQuanItemActivity item = Robolectric.buildActivity(KaQuanItemActivity.class, shown).setup().get();
        awaitText(item, R.id.kaquanitemno, "No.1");
        // The address is the shop's district followed by its street, both as inserted in
        // bossWithShop.
        assertEquals("雁塔区长安路1号", text(item.findViewById(R.id.address)));
        assertEquals("029-88886666", text(item.findViewById(R.id.phone)));
        final ImageView code = item.findViewById(R.id.kaquan_erweima);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.getDrawable() != null;
            }
        });
        // The shown QR image is decoded back and must equal qr for the same kaid, so the image
        // carries exactly the text that scan sends.
        assertEquals(qr(shown.getStringExtra("kaid")), decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
        final RecyclerView log = item.findViewById(R.id.customerloglist);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After one forward and one accept, the item's log is expected to show two rows.
                return log.getAdapter() != null && log.getAdapter().getItemCount() == 2;
            }
        });
        item.findViewById(R.id.gotoshop).performClick();
        started(item, ShopHomeActivity.class, "shopid", shopid);
    }

    @Test
    public void theShopsScanRedeemsTheItemAndShowsTheResult() throws Exception {
        fan("fan");
        issued(1);
        forwardFromShop();
        accept("fan");
        String item = value("SELECT id FROM kaquanitems");
        assertEquals("duiquansuccess", scan(qr(item)));
        // A held item carries state 1, and redemption moves it to 2.
        assertEquals("2", value("SELECT state FROM kaquanitems"));
        // What the scan screen starts on success.
        KaQuanDuiFuResultActivity result = Robolectric.buildActivity(KaQuanDuiFuResultActivity.class,
                new Intent(app, KaQuanDuiFuResultActivity.class).putExtra("res", "1").putExtra("kaid", item)).setup().get();
        // With res "1" the result screen shows the success tip.
        assertEquals("兑付成功，请刷新卡券", text(result.findViewById(R.id.tipstext)));
        result.findViewById(R.id.btnshowquan).performClick();
        // The button closes the result screen and opens the redeemed item's screen.
        assertTrue(result.isFinishing());
        started(result, KaQuanItemActivity.class, "kaid", item);
    }

    @Test
    public void onlyTheShopsStaffRedeemAValidHeldItemOnce() throws Exception {
        fan("fan");
        issued(2);
        // Item 2 is never forwarded, so it stays in the pool, and scanning it gives -5.
        String offered = value("SELECT id FROM kaquanitems WHERE kano = 2");
        forwardFromShop();
        accept("fan");
        String item = value("SELECT id FROM kaquanitems WHERE kano = 1");
        // The id is real but "x" is not its kaquansn, so the server finds no matching code.
        assertEquals("no such code", "-1", scan("ct.php?sn=x&id=" + item));
        assertEquals("still in the shop's pool", "-5", scan(qr(offered)));
        signInAs("fan");
        // The fan holds the item but is not the shop's staff; the boss, signed in next, is.
        assertEquals("not the shop's staff", "0", scan(qr(item)));
        signInAs("boss");
        // Eight days ahead passes the seven-day validity that create enters in longdays. The clock
        // is put back before the scan that must succeed.
        Rows.clockAt(ZonedDateTime.now().plusDays(8));
        assertEquals("expired", "-3", scan(qr(item)));
        Rows.systemClock();
        assertEquals("duiquansuccess", scan(qr(item)));
        // Scanning the same code a second time is refused.
        assertEquals("redeemed already", "-2", scan(qr(item)));
    }

    /**
     * Reads the bitmap's ARGB pixels row by row into RGBLuminanceSource, binarizes them with
     * HybridBinarizer and lets MultiFormatReader find any supported code. It throws when no code
     * is found, which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
