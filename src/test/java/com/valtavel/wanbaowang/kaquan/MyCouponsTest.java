/*
 * Drives the coupon screens a signed-in user sees, in Robolectric, against the same tables the
 * screens read. The helpers inherited from KaquanScreens put the boss's issued items into the
 * shop's pool and forward them. signInAs switches the account that every later screen and query
 * acts for, so each test signs in again before opening a screen for another user. fanHoldsOne
 * leaves "fan" holding one accepted item and must run before forwardToPal, which forwards that
 * item on. The tests call tab on myCoupons with a tab index and the row count they expect: 0 held,
 * 1 offered, 2 forwarded, 3 redeemed.
 */
package com.valtavel.wanbaowang.kaquan;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.daili.dailikaquan.UserKaQuanLogActivity;
import com.valtavel.wanbaowang.kaquan.user.KaQuanOfUserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A user's coupons: what they hold, are offered, forwarded and redeemed. */
public class MyCouponsTest extends KaquanScreens {
    /** The boss's first pool item, forwarded to and accepted by "fan"; gives its id. */
    private String fanHoldsOne() throws Exception {
        // The order is required: the follow link, the issued item and the forward must all exist
        // before "fan" can accept.
        fan("fan");
        issued(1);
        forwardFromShop();
        accept("fan");
        // No WHERE clause is needed because issued(1) leaves a single row in kaquanitems.
        return value("SELECT id FROM kaquanitems");
    }

    /** "fan" forwards what they hold to "pal", who follows them (as signed in "fan"). */
    private RecyclerView forwardToPal() throws Exception {
        // "pal" signs in first only to obtain its id, so that "fan" is the account signed in when
        // the coupon screen opens.
        String pal = signInAs("pal");
        String fan = signInAs("fan");
        // Writes the follow link directly with "fan" as userid and "pal" as fansuid; the dialog's
        // second entry comes from this row.
        sql("INSERT INTO fans (userid, fansuid, addtime) VALUES (?, ?, 0)", fan, pal);
        RecyclerView held = tab(myCoupons(), 0, 1);
        assertEquals("转发给ta", text(row(held, 0).findViewById(R.id.tv_zhuanfa)));
        row(held, 0).findViewById(R.id.tv_zhuanfa).performClick();
        // The recipient dialog appears asynchronously after the click, so the test polls until one
        // exists before reading its items.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // The ones the holder follows (the boss) and their followers.
        assertArrayEquals(new CharSequence[]{"boss", "pal"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        // Index 1 is "pal" in the order asserted above; confirm() then accepts the confirmation
        // that follows the pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm();
        awaitToast("此卡券已转发成功,请通知对方确认接收");
        // Returns the held tab's list, still attached to the screen, so callers can check that it
        // emptied after the forward.
        return held;
    }

    @Test
    public void listsWhatTheUserHoldsAndHasRedeemed() throws Exception {
        // The item id is later checked against the kaid extra of the detail screen that opens, so
        // the item is shown by its own id.
        String item = fanHoldsOne();
        signInAs("fan");
        KaQuanOfUserActivity mine = myCoupons();
        View held = row(tab(mine, 0, 1), 0);
        assertEquals("老王小店", text(held.findViewById(R.id.shoptitle)));
        assertEquals("雁塔区长安路1号", text(held.findViewById(R.id.shopaddress)));
        assertEquals("No.1", text(held.findViewById(R.id.kaquanitemno)));
        // The phone field starts a dial intent rather than a call, with the shop's number as a
        // tel: URI.
        held.findViewById(R.id.shoptel).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:029-88886666", dial.getDataString());
        held.findViewById(R.id.kaquanname).performClick();
        started(app, KaQuanItemActivity.class, "kaid", item);
        mine.findViewById(R.id.right_text).performClick();
        assertEquals(UserKaQuanLogActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        // The boss redeems by scanning the item's QR payload; "duiquansuccess" is the reply the
        // scan helper returns on success.
        signInAs("boss");
        assertEquals("duiquansuccess", scan(qr(item)));
        signInAs("fan");
        // Once redeemed, the item is listed on tab 3, and its button opens the same detail screen
        // instead of forwarding.
        View redeemed = row(tab(myCoupons(), 3, 1), 0);
        assertEquals("查看详情", text(redeemed.findViewById(R.id.tv_zhuanfa)));
        redeemed.findViewById(R.id.tv_zhuanfa).performClick();
        started(app, KaQuanItemActivity.class, "kaid", item);
    }

    @Test
    public void theHolderForwardsToAFollower() throws Exception {
        fanHoldsOne();
        RecyclerView held = forwardToPal();
        // The held adapter is expected to be empty right after the forward toast, without
        // reopening the screen.
        assertEquals(0, held.getAdapter().getItemCount());
        signInAs("pal");
        // On the recipient's side the same item is listed as an offer (tab 1), and the button
        // label reads as an accept action.
        View offered = row(tab(myCoupons(), 1, 1), 0);
        assertEquals("接 收", text(offered.findViewById(R.id.tv_zhuanfa)));
    }

    @Test
    public void theUserRejectsOneOfferAndAcceptsAnother() throws Exception {
        fan("fan");
        issued(2);
        // Two forwards are made from the shop, one for each issued item, so two offers are pending
        // for "fan".
        forwardFromShop();
        forwardFromShop();
        signInAs("fan");
        KaQuanOfUserActivity mine = myCoupons();
        RecyclerView offered = tab(mine, 1, 2);
        // tv_dingshiqiang on an offered row is the reject action. Afterward only one offer is
        // left, at row 0, so the next click on row 0 accepts the other item.
        row(offered, 0).findViewById(R.id.tv_dingshiqiang).performClick();
        confirm();
        awaitToast("此卡券已确认拒收成功");
        assertEquals(1, offered.getAdapter().getItemCount());
        row(offered, 0).findViewById(R.id.tv_zhuanfa).performClick();
        confirm();
        awaitToast("此卡券已确认接收成功");
        assertEquals(0, offered.getAdapter().getItemCount());
        // A freshly opened screen must list exactly the one accepted item on the held tab.
        tab(myCoupons(), 0, 1);
        signInAs("boss");
        // The boss's distribution pool holds one item again: the rejected item returns there and
        // the accepted one does not.
        assertEquals("the rejected one is back in the pool", 1, tab(distribution(), 0, 1).getAdapter().getItemCount());
    }

    @Test
    public void theHolderTakesBackAForwardNotYetAccepted() throws Exception {
        fanHoldsOne();
        forwardToPal();
        // Forwarded but not yet accepted, the item shows on tab 2 with the owner strip visible and
        // the recipient's name.
        RecyclerView forwarded = tab(myCoupons(), 2, 1);
        View row = row(forwarded, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.kaquanownerll).getVisibility());
        assertEquals("pal", text(row.findViewById(R.id.zhuanfatousername)));
        // Taking the item back removes it from the forwarded tab. The reopened held tab at the end
        // must list it again.
        row.findViewById(R.id.tv_zhuanfa).performClick();
        confirm();
        awaitToast("此卡券已辙回");
        assertEquals(0, forwarded.getAdapter().getItemCount());
        tab(myCoupons(), 0, 1);
    }
}
