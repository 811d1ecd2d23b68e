/*
 * Covers the shop owner's coupon screens: choosing the shop, the shop's coupon list, the create
 * and update forms, and the coupon page. follow() reads the screen each step started, and value()
 * checks the rows those steps wrote. create() from KaquanScreens opens the form from the list,
 * saves it and returns the KaQuanActivity shown next. issue() issues that coupon and returns its
 * kaid. Stored times are epoch seconds; tests compare them with the clock within 60 seconds, and
 * two tests fix the default zone to UTC.
 */
package com.valtavel.wanbaowang.kaquan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.daili.dailikaquan.AllDaiLiManagersLogActivity;
import com.valtavel.wanbaowang.kaquan.shop.BossFaKaQuanListActivity;
import com.valtavel.wanbaowang.kaquan.shop.CreateKaQuanActivity;
import com.valtavel.wanbaowang.kaquan.shop.ShopKaQuanMingXiActivity;
import com.valtavel.wanbaowang.kaquan.shop.UpdateKaQuanActivity;
import com.valtavel.wanbaowang.market.shop.UpdateShopActiviy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop's coupons: pick the shop, list, create, view, issue, delete and edit a coupon. */
public class ShopCouponsTest extends KaquanScreens {
    @Test
    public void picksTheShopAndOpensItsCoupons() {
        SelectKaQuanSystemOfShop pick = Robolectric.buildActivity(SelectKaQuanSystemOfShop.class).setup().get();
        // The picker's list loads asynchronously, so the test waits for the one shop row before
        // reading it.
        ListView shops = awaitRows((ListView) pick.findViewById(R.id.QunMemberSelectList), 1);
        assertEquals("老王小店", text(shops.getChildAt(0).findViewById(R.id.tv_nickname)));
        // Picking a shop finishes the picker and starts the shop's coupon list. With no coupons
        // yet, the list shows its no-data text.
        shadowOf(shops).performItemClick(0);
        assertTrue(pick.isFinishing());
        BossFaKaQuanListActivity list = follow(pick, BossFaKaQuanListActivity.class);
        awaitText(list, R.id.tv_nodata, "本店还没有发卡券");
    }

    @Test
    public void listsTheShopsCouponsAndOpensThem() {
        // The first coupon is issued and the second is not. The list puts the newest first, so row
        // 0 is the unissued second coupon.
        issue(create(couponsOfShop(), "满减券", "20", "100", "5"));
        KaQuanActivity other = create(couponsOfShop(), "代金券", "10", "0", "3");
        BossFaKaQuanListActivity list = couponsOfShop();
        ListView rows = awaitRows((ListView) list.findViewById(R.id.kaquanList), 2);
        View newest = rows.getChildAt(0);
        assertEquals("代金券", text(newest.findViewById(R.id.kaquanname)));
        // A minimum spend of 0 gives the no-threshold condition text. The 100 used elsewhere gives
        // the text naming the 100-yuan minimum instead.
        assertEquals("全品类无门槛代金券", text(newest.findViewById(R.id.youhui_condition)));
        // An amount of "3" typed on the form is shown on the row as "×3".
        assertEquals("×3", text(newest.findViewById(R.id.amount)));
        // The issued badge is hidden on the unissued row and shown on the issued one at row 1.
        assertEquals(View.GONE, newest.findViewById(R.id.fabued).getVisibility());
        assertEquals("the issued one", View.VISIBLE, rows.getChildAt(1).findViewById(R.id.fabued).getVisibility());
        newest.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        // A row click opens the coupon with both its kaid and the shop's id as extras.
        assertEquals(other.getIntent().getStringExtra("kaid"), open.getStringExtra("kaid"));
        assertEquals(shopid, open.getStringExtra("shopid"));
        // The search button opens the log of all managers and the right-hand text opens the detail
        // list, both scoped by shopid.
        list.findViewById(R.id.search).performClick();
        started(list, AllDaiLiManagersLogActivity.class, "shopid", shopid);
        list.findViewById(R.id.right_text).performClick();
        started(list, ShopKaQuanMingXiActivity.class, "shopid", shopid);
    }

    @Test
    public void createsACouponWithItsBackground() throws Exception {
        // Pinning the zone keeps date conversions in the form from shifting the start by the
        // device's offset.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        BossFaKaQuanListActivity list = couponsOfShop();
        list.findViewById(R.id.addkaquan).performClick();
        // The add button starts the form for a result with request code 123, which the list is
        // expected to use.
        assertEquals(123, shadowOf(list).peekNextStartedActivityForResult().requestCode);
        final CreateKaQuanActivity form = follow(list, CreateKaQuanActivity.class);
        // The background control starts a picker. The test writes an 8×8 PNG into the cache
        // directory and returns it as a file Uri with RESULT_OK.
        form.findViewById(R.id.id_quan_bg).performClick();
        File photo = new File(app.getCacheDir(), "bg.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The background upload finishes asynchronously. The test waits until the form's
        // customer_headimg_url field is set before submitting, so that the saved background can be
        // checked.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(form, "customer_headimg_url") != null;
            }
        });
        type(form, R.id.kaquan_name, "满减券");
        type(form, R.id.quan_money, "20");
        type(form, R.id.id_minmoney, "100");
        type(form, R.id.id_amount, "50");
        type(form, R.id.longdays, "7");
        type(form, R.id.beizhu, "周末可用");
        // After the four characters typed into the note, the counter is expected to show 1020
        // characters left.
        assertEquals("还可输入1020个字", text(form.findViewById(R.id.tv_wordnum)));
        // Saving finishes the form and starts the coupon page with the new kaid, which the queries
        // below use.
        form.findViewById(R.id.btn_newkaquan).performClick();
        await(finishing(form));
        Intent shown = shadowOf(form).getNextStartedActivity();
        assertEquals(KaQuanActivity.class.getName(), shown.getComponent().getClassName());
        String kaid = shown.getStringExtra("kaid");
        assertTrue(value("SELECT background FROM kaquan WHERE id = ?", kaid).startsWith("upload/"));
        long start = Long.parseLong(value("SELECT starttime FROM kaquan WHERE id = ?", kaid));
        // The start must be within a minute of now, whatever the zone.
        assertTrue("starts now, whatever the device's zone", Math.abs(System.currentTimeMillis() / 1000 - start) < 60);
        // The end is the start plus the 7 days typed into longdays: start + 7 × 86400 = start +
        // 604800 seconds.
        assertEquals(start + 7 * 86400, Long.parseLong(value("SELECT endtime FROM kaquan WHERE id = ?", kaid)));
    }

    @Test
    public void theFormRefusesAShortName() throws Exception {
        BossFaKaQuanListActivity list = couponsOfShop();
        list.findViewById(R.id.addkaquan).performClick();
        CreateKaQuanActivity form = follow(list, CreateKaQuanActivity.class);
        // A one-character name is rejected with a toast before anything is saved. The form stays
        // open and the kaquan table stays empty.
        type(form, R.id.kaquan_name, "券");
        form.findViewById(R.id.btn_newkaquan).performClick();
        assertEquals("名称不能为空或太短太长", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals("0", value("SELECT COUNT(*) FROM kaquan"));
    }

    @Test
    public void aClearedStartLeftInThePickerStartsTheCouponNow() throws Exception {
        BossFaKaQuanListActivity list = couponsOfShop();
        list.findViewById(R.id.addkaquan).performClick();
        CreateKaQuanActivity form = follow(list, CreateKaQuanActivity.class);
        type(form, R.id.kaquan_name, "满减券");
        type(form, R.id.quan_money, "20");
        type(form, R.id.id_minmoney, "100");
        type(form, R.id.id_amount, "50");
        type(form, R.id.longdays, "7");
        // Clearing the start and then cancelling the date picker must still save the current time
        // as the start, not 0.
        form.findViewById(R.id.cleartimestart).performClick();
        form.findViewById(R.id.setdatestart).performClick();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        form.findViewById(R.id.btn_newkaquan).performClick();
        await(finishing(form));
        String kaid = follow(form, KaQuanActivity.class).getIntent().getStringExtra("kaid");
        long start = Long.parseLong(value("SELECT starttime FROM kaquan WHERE id = ?", kaid));
        assertTrue("starts now, not in 1970", Math.abs(System.currentTimeMillis() / 1000 - start) < 60);
    }

    @Test
    public void andF3AShopWithoutAddressIsSentToItsProfile() throws Exception {
        // A shop with a blank address cannot add coupons. Opening the list toasts, finishes it and
        // sends the owner to the shop's update screen.
        sql("UPDATE shops SET address = '' WHERE id = ?", shopid);
        BossFaKaQuanListActivity list = couponsOfShop();
        awaitToast("请先更新店铺信息再添加卡券");
        assertTrue(list.isFinishing());
        assertEquals(UpdateShopActiviy.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheCouponAndItsActionsUntilIssued() {
        KaQuanActivity coupon = create(couponsOfShop(), "满减券", "20", "100", "50");
        assertEquals("老王小店", text(coupon.findViewById(R.id.shoptitleonka)));
        assertEquals("20", text(coupon.findViewById(R.id.money)));
        assertEquals("全品类,满100元可用", text(coupon.findViewById(R.id.youhui_condition)));
        assertEquals("发行数量:50", text(coupon.findViewById(R.id.amount)));
        // The edit and delete controls (rl_opreate) show before issuing. After issuing, a reopened
        // page with the same extras hides them and shows the issued badge.
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.rl_opreate).getVisibility());
        String kaid = issue(coupon);
        KaQuanActivity again = Robolectric.buildActivity(KaQuanActivity.class, new Intent(app, KaQuanActivity.class)
                .putExtra("shopid", shopid).putExtra("kaid", kaid)).setup().get();
        awaitText(again, R.id.kaquanname, "满减券");
        assertEquals(View.GONE, again.findViewById(R.id.rl_opreate).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.fabued).getVisibility());
    }

    @Test
    public void issuingPutsTheNumberedItemsInTheShopsPool() throws Exception {
        String kaid = issue(create(couponsOfShop(), "满减券", "20", "100", "50"));
        assertEquals("此卡券已发行成功", ShadowToast.getTextOfLatestToast());
        // Issuing 50 creates 50 pool items with distinct serials, state 0 and no userid, numbered
        // 1 to 50 (so MAX(kano) is 50), and sets isfabu to 1.
        assertEquals("50", value("SELECT COUNT(DISTINCT kaquansn) FROM kaquanitems WHERE kaid = ? AND state = 0 AND userid IS NULL", kaid));
        assertEquals("50", value("SELECT MAX(kano) FROM kaquanitems WHERE kaid = ?", kaid));
        assertEquals("1", value("SELECT isfabu FROM kaquan WHERE id = ?", kaid));
    }

    @Test
    public void deletesAnUnissuedCoupon() {
        KaQuanActivity coupon = create(couponsOfShop(), "满减券", "20", "100", "50");
        // Deleting an unissued coupon needs a confirmation, then finishes the page and empties the
        // list.
        coupon.findViewById(R.id.btndeletekajuan).performClick();
        confirm();
        await(finishing(coupon));
        assertEquals("此卡券已删除", ShadowToast.getTextOfLatestToast());
        awaitText(couponsOfShop(), R.id.tv_nodata, "本店还没有发卡券");
        // Reopening with the deleted coupon's own intent shows the "may have been deleted" toast
        // and finishes.
        KaQuanActivity gone = Robolectric.buildActivity(KaQuanActivity.class, coupon.getIntent()).setup().get();
        awaitToast("此卡券可能已被删除");
        assertTrue(gone.isFinishing());
    }

    @Test
    public void editsTheCouponKeepingItsStartAndBackground() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        KaQuanActivity coupon = create(couponsOfShop(), "满减券", "20", "100", "50");
        String kaid = coupon.getIntent().getStringExtra("kaid");
        // Start and end are both moved one day later and a background is set directly in the
        // table. The edit must keep both the start and the background.
        sql("UPDATE kaquan SET starttime = starttime + 86400, endtime = endtime + 86400, background = 'upload/bg.png' WHERE id = ?", kaid);
        String start = value("SELECT starttime FROM kaquan WHERE id = ?", kaid);
        coupon.findViewById(R.id.btnupdate).performClick();
        assertTrue(coupon.isFinishing());
        UpdateKaQuanActivity form = follow(coupon, UpdateKaQuanActivity.class);
        awaitText(form, R.id.kaquan_name, "满减券");
        // The form shows 7 days because end minus start is unchanged at 7 × 86400 when both are
        // shifted by 86400.
        assertEquals("7", text(form.findViewById(R.id.longdays)));
        // Only the name and the amount change. The page shown after saving reflects the new amount
        // of 30.
        type(form, R.id.kaquan_name, "周末券");
        type(form, R.id.id_amount, "30");
        form.findViewById(R.id.btn_newkaquan).performClick();
        await(finishing(form));
        KaQuanActivity shown = follow(form, KaQuanActivity.class);
        awaitText(shown, R.id.kaquanname, "周末券");
        assertEquals("发行数量:30", text(shown.findViewById(R.id.amount)));
        assertEquals(start, value("SELECT starttime FROM kaquan WHERE id = ?", kaid));
        assertEquals("upload/bg.png", value("SELECT background FROM kaquan WHERE id = ?", kaid));
    }

    @Test
    public void aClearedStartStartsTheCouponNow() throws Exception {
        KaQuanActivity coupon = create(couponsOfShop(), "满减券", "20", "100", "50");
        String kaid = coupon.getIntent().getStringExtra("kaid");
        // Only the start is moved a day ahead. Clearing it on the edit form must save the current
        // time as the start instead.
        sql("UPDATE kaquan SET starttime = starttime + 86400 WHERE id = ?", kaid);
        coupon.findViewById(R.id.btnupdate).performClick();
        UpdateKaQuanActivity form = follow(coupon, UpdateKaQuanActivity.class);
        awaitText(form, R.id.kaquan_name, "满减券");
        form.findViewById(R.id.cleartimestart).performClick();
        form.findViewById(R.id.btn_newkaquan).performClick();
        await(finishing(form));
        long start = Long.parseLong(value("SELECT starttime FROM kaquan WHERE id = ?", kaid));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - start) < 60);
    }
}
