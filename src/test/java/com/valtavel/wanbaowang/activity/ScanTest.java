/*
 * Drives the scan screen by handing decoded text straight to the callback it gives its camera.
 * Each test then checks which screen is started next, which toast is shown and what rows the
 * tables gain. The setup signs in admin, bob and alice in that order, so alice is the current user
 * and scans unless a test signs someone in again. Codes come as literal URLs, from userCode, or
 * from the picture the invite dialog draws. The shared sql and value helpers seed and read the
 * tables behind them.
 */
package com.valtavel.wanbaowang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.userhome.HisPullNewActivity;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.kaquan.KaQuanDuiFuResultActivity;
import com.valtavel.wanbaowang.market.goods.GoodsActivity;
import com.valtavel.wanbaowang.push.umeng.MipushTestActivity;
import com.valtavel.wanbaowang.tabfragment.chat.qun.QunInforActivity;
import com.valtavel.wanbaowang.zxing.SaoMaZxingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan screen's dispatch of what it reads, the invite screen and its code, a tapped push. */
public class ScanTest extends UserScreens {
    /**
     * The id signInAs returned for bob, compared against started screens' extras and table
     * columns.
     */
    private String bob;
    private String alice;

    /**
     * The order of the sign-ins matters: the last one leaves alice as the signed-in user for every
     * test.
     */
    @Before
    public void bobAndAlice() {
        // admin takes the first account, so bob's id is never the first one.
        signInAs("admin");
        bob = signInAs("bob");
        alice = signInAs("alice");
    }

    @Test
    public void opensGoodsOrThePageItReads() {
        // A goods share link: its goodsid parameter (42) becomes the GoodsActivity extra, and the
        // scanner finishes once it has dispatched.
        SaoMaZxingActivity goods = scan("https://www.app.example/android/user/zhuanfagoodstoweixin.php?kk=a&goodsid=42");
        awaitToast("扫码成功");
        assertEquals("42", nextOf(goods, GoodsActivity.class).getStringExtra("goodsid"));
        assertTrue(goods.isFinishing());
        // Any other URL falls through to the web view, with the whole scanned text as its url
        // extra.
        SaoMaZxingActivity page = scan("https://example.org/a");
        assertEquals("https://example.org/a", nextOf(page, WebViewActivity.class).getStringExtra("url"));

        // The failure path needs no text, so the screen is built directly rather than through
        // scan.
        SaoMaZxingActivity failed = Robolectric.buildActivity(SaoMaZxingActivity.class).setup().get();
        camera(failed).onAnalyzeFailed();
        awaitToast("扫码失败了");
        assertTrue(failed.isFinishing());
    }

    @Test
    public void theShopRedeemsTheCouponItsCustomerShows() throws Exception {
        // bob's shop and a coupon of it alice holds (the kaquan area's screens make them)
        long now = System.currentTimeMillis() / 1000;
        sql("INSERT INTO shops (id, userid, name) VALUES (8, ?, '老王小店')", bob);
        sql("INSERT INTO kaquan (id, shopid, userid, kaquanname, starttime, endtime, amount, addtime) VALUES (3, 8, ?, '满100减10', ?, ?, 1, ?)",
                bob, now - 60, now + 86400, now);
        sql("INSERT INTO kaquanitems (id, kaid, shopid, kaquansn, kano, userid, state, addtime) VALUES (21, 3, 8, 'SN21', 1, ?, 1, ?)", alice, now);
        // The code carries the item's serial (SN21) and row id (21); the result screen gets the id
        // back as kaid.
        String code = "ct.php?sn=SN21&id=21";

        // alice holds the coupon but is not staff of shop 8, so her scan is refused and the screen
        // closes.
        SaoMaZxingActivity notStaff = scan(code);
        awaitToast("不是店铺员工，不能兑券");
        assertTrue(notStaff.isFinishing());

        // Signing in again makes bob, owner of shop 8, the current user, so his scan redeems the
        // item.
        signInAs("bob");
        SaoMaZxingActivity staff = scan(code);
        awaitToast("此卡券承兑成功!请刷新");
        Intent result = nextOf(staff, KaQuanDuiFuResultActivity.class);
        assertEquals("1", result.getStringExtra("res"));
        assertEquals("21", result.getStringExtra("kaid"));

        // A second scan of the item just redeemed gets the invalid-coupon reply carrying code -2.
        scan(code);
        awaitToast("此卡券已经失效,请重新刷新此券或领新券,代码:-2");
    }

    @Test
    public void scanningBobsCodeMakesAliceHisClientAndOpensHisProfile() throws Exception {
        // alice scans bob's invite code: a clients row (bob, alice) and a pullnew row crediting
        // bob are written, and the profile opened is bob's.
        SaoMaZxingActivity scanner = scan(userCode(bob));
        awaitToast("已加客户关系");
        assertEquals(bob, nextOf(scanner, UserHomeActivity.class).getStringExtra("userid"));
        assertEquals("1", value("SELECT COUNT(*) FROM clients WHERE userid = ? AND clientid = ?", bob, alice));
        assertEquals(bob, value("SELECT userid FROM pullnew WHERE newuserid = ?", alice));

        // Scanning her own code is refused.
        scan(userCode(alice));
        awaitToast("不能加自己为客户");
        // Prefixing the key with x keeps the user id but breaks the key match, so the code is
        // reported as expired.
        scan(userCode(bob).replace("kk=", "kk=x"));
        awaitToast("二维码已失效");
    }

    @Test
    public void scanningAGroupsCodeJoinsAnOpenGroup() throws Exception {
        // bob's groups, one open, one invite-only (the chat area's screens make them)
        sql("INSERT INTO qun (id, gname, userid, allow, qunkey, vtime) VALUES (31, '车友群', ?, '0', 'K31', 0), (32, '家人', ?, '1', 'K32', 0)", bob, bob);
        // the code QunInforActivity shows
        String open = "https://www.portal.example/android/qrcode_qun.php?a=q&k=K31&qunid=31";
        // Group 31 has allow '0' and its qunkey matches k, so alice is added to qunmembers and its
        // info screen opens with the qunid.
        SaoMaZxingActivity scanner = scan(open);
        awaitToast("加入此群成功");
        assertEquals("31", nextOf(scanner, QunInforActivity.class).getStringExtra("qunid"));
        assertEquals("1", value("SELECT COUNT(*) FROM qunmembers WHERE qunid = 31 AND userid = ?", alice));
        // Scanning the same group again reports that she is already a member.
        scan(open);
        awaitToast("已经在此群中");
        // Group 32 has allow '1', so scanning it is refused.
        scan("https://www.portal.example/android/qrcode_qun.php?a=q&k=K32&qunid=32");
        awaitToast("此群只有群主邀请才能进入");
    }

    @Test
    public void bobsInviteCodeScannedFromAPictureOpensHisProfile() throws Exception {
        // The rule row's text is what the invite screen shows in pullnewuserreward.
        sql("INSERT INTO pullnewrule (rule) VALUES ('邀请一位新用户奖励1元')");
        // bob signs in again so the invite screen is his own and carries the own-user title.
        signInAs("bob");
        HisPullNewActivity invite = start(HisPullNewActivity.class, "userid", bob);
        assertEquals("我邀请的", text(invite, R.id.title));
        awaitText(invite.findViewById(R.id.pullnewuserreward), "邀请一位新用户奖励1元");
        // No WeChat app is installed under the test runtime, so sharing stops at its toast.
        invite.pullnewuserbutton.performClick();
        awaitToast("请先安装微信");

        // The QR button opens a dialog titled with bob's nickname; its image is found as the first
        // child of the label's parent.
        invite.pullnewuserbuttonqrcode.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("bob", shadowOf(dialog).getTitle().toString());
        View label = withText(dialog.getWindow().getDecorView(), "扫码加好友关注");
        final ImageView code = (ImageView) ((ViewGroup) label.getParent()).getChildAt(0);
        // The code image is drawn after the dialog shows, so the test waits for the drawable
        // before saving it.
        await(() -> code.getDrawable() != null);
        // The image is saved as a lossless PNG in the app cache, so the picker can return it as a
        // file URI.
        File picture = new File(app.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            ((BitmapDrawable) code.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // alice decodes a picture instead of the camera: save_right opens a popup, image_qrcode
        // starts a picker for a result, and the test answers it with the saved file.
        signInAs("alice");
        SaoMaZxingActivity scanner = Robolectric.buildActivity(SaoMaZxingActivity.class).setup().get();
        scanner.findViewById(R.id.save_right).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.image_qrcode).performClick();
        Intent picker = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        awaitToast("已加客户关系");
        assertEquals(bob, nextOf(scanner, UserHomeActivity.class).getStringExtra("userid"));
    }

    @Test
    public void aTappedPushOpensThePostItNames() {
        // A push body whose extra has id 77 opens that post, and the screen finishes after
        // dispatching.
        MipushTestActivity push = start(MipushTestActivity.class, "body", "{\"msg_id\":\"m\",\"extra\":{\"id\":\"77\"}}");
        await(finishing(push));
        assertEquals("77", nextOf(push, AdvContentActivity.class).getStringExtra("id"));
        // A body with no extra still opens a post, with the fixed id asserted below.
        MipushTestActivity bare = start(MipushTestActivity.class, "body", "{\"msg_id\":\"m\"}");
        await(finishing(bare));
        assertEquals("11036", nextOf(bare, AdvContentActivity.class).getStringExtra("id"));
    }

    /**
     * Depth-first search that checks a view before its children, so the first TextView in
     * pre-order with exactly the given text wins; returns null when nothing matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(text(root))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
