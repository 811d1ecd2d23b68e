/*
 * Checks the guards that stop a task part way: each test pushes a screen into a refused case, then
 * asserts both the message shown and that no row was written or money moved. Several tests walk
 * the guards in the order the screen checks them, fixing one condition at a time and rebuilding
 * the screen so that it loads again. The editor helper opens the publish screen with a fixed
 * category and text. As in TabJobsTest, screens act for whoever signed in last, so the order of
 * signInAs calls matters.
 */
package com.valtavel.wanbaowang.tabfragment;

import android.content.Intent;
import android.widget.ListView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.server.Rows;
import com.valtavel.wanbaowang.tabfragment.chat.hongbao.SubmitHongbaoActivity;
import com.valtavel.wanbaowang.tabfragment.chat.qun.QunMemberSelectListActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.MyMoneyBagActivity;

import com.valtavel.wanbaowang.activity.MainActivity;
import com.valtavel.wanbaowang.activity.WelcomeActivity;
import com.valtavel.wanbaowang.tabfragment.fabu.EditFabuContentActivity2;
import com.valtavel.wanbaowang.tabfragment.fabu.PingLunMainTieActivity;
import com.valtavel.wanbaowang.tabfragment.user.myproxy.DisposeJubaoActivity;
import com.valtavel.wanbaowang.tabfragment.user.mypublish.HongbaoAdvsubmitActivity;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the tabs' jobs rest on: the wallet's guards, who may take whom out of a group. */
public class TabRulesTest extends TabScreens {
    @Test
    public void withdrawingNeedsThePayPasswordAndTheRealName() throws Exception {
        MyMoneyBagActivity bag = walletWithReward();
        bag.findViewById(R.id.tixian).performClick();
        // With no real name bound, the wallet refuses first, before it looks at the pay password.
        awaitToast("请绑定真实姓名,提现时微信需要校验真实姓名");
        sql("UPDATE moneybag SET truename = '张三'");
        // The wallet is rebuilt to read the new real name; waiting for the balance makes sure its
        // load has finished before the click.
        bag = Robolectric.buildActivity(MyMoneyBagActivity.class).setup().get();
        awaitText(bag, R.id.mymoney, "¥1.00");
        bag.findViewById(R.id.tixian).performClick();
        // The next guard is the pay password, which is set only after this refusal.
        awaitToast("请设置支付密码");
        payPassword(bag, "123456");
        bag = Robolectric.buildActivity(MyMoneyBagActivity.class).setup().get();
        awaitText(bag, R.id.mymoney, "¥1.00");
        bag.findViewById(R.id.tixian).performClick();
        // A wrong password is refused after the dialog, and the balance stays at 1.00.
        pay("000000");
        awaitToast("支付密码错误");
        assertEquals("1.00", value("SELECT money FROM moneybag WHERE userid = ?", me));
    }

    @Test
    public void aRedPacketNeedsEnoughInTheWallet() throws Exception {
        // Group 9 has me as owner and other as member; signInAs("other") runs inside the argument,
        // so me signs in again on the next lines.
        sql("INSERT INTO qun (id, gname, userid, qunkey, vtime) VALUES (9, 'g', ?, 'k', 0)", me);
        sql("INSERT INTO qunmembers (qunid, userid, addtime) VALUES (9, ?, 0)", me);
        sql("INSERT INTO qunmembers (qunid, userid, addtime) VALUES (9, ?, 0)", signInAs("other"));
        signInAs("me");
        payPassword(walletWithReward(), "123456");
        SubmitHongbaoActivity form = Robolectric.buildActivity(SubmitHongbaoActivity.class,
                new Intent(app, SubmitHongbaoActivity.class).putExtra("qunid", "9")).setup().get();
        // Two members allow one packet.
        awaitText(form, R.id.qunofnumber, "最多能发1个拼手气红包");
        type(form, R.id.hongbaototalmoney, "5");
        type(form, R.id.hongbaototalsum, "1");
        form.findViewById(R.id.putinmoney).performClick();
        // 5 yuan against a 1.00 balance: the pay dialog still comes first and the balance is
        // refused after the password, so the form stays open and no hongbao row exists.
        pay("123456");
        awaitToast("余额不足,请给钱包中充值");
        assertFalse(form.isFinishing());
        assertEquals("0", value("SELECT COUNT(*) FROM hongbao"));
    }

    @Test
    public void aRedPacketOfJustAPointAsksForTheAmount() throws Exception {
        // No group row is written for id 9; this test asserts only the form's reaction to the
        // amount.
        SubmitHongbaoActivity form = Robolectric.buildActivity(SubmitHongbaoActivity.class,
                new Intent(app, SubmitHongbaoActivity.class).putExtra("qunid", "9")).setup().get();
        type(form, R.id.hongbaototalmoney, ".");
        // A lone point shows as zero in the preview, and submitting then asks for the amount.
        assertEquals("0.0元", text(form.findViewById(R.id.show_money)));
        type(form, R.id.hongbaototalsum, "1");
        form.findViewById(R.id.putinmoney).performClick();
        awaitToast("请输入红包总金额");
    }

    @Test
    public void aMemberMayTakeOnlyHimselfOutOfTheGroup() throws Exception {
        // After these two calls, member is the signed-in user.
        String owner = signInAs("owner");
        String member = signInAs("member");
        sql("INSERT INTO qun (id, gname, userid, qunkey, vtime) VALUES (5, 'g', ?, 'k', 0)", owner);
        sql("INSERT INTO qunmembers (qunid, userid, addtime) VALUES (5, ?, 0)", owner);
        sql("INSERT INTO qunmembers (qunid, userid, addtime) VALUES (5, ?, 0)", member);
        QunMemberSelectListActivity pick = Robolectric.buildActivity(QunMemberSelectListActivity.class,
                new Intent(app, QunMemberSelectListActivity.class).putExtra("qunid", "5")).setup().get();
        // The member sees only his own row, and clicking it makes him leave the group rather than
        // remove anyone.
        shadowOf(awaitRows((ListView) pick.findViewById(R.id.QunMemberSelectList), 1)).performItemClick(0);
        awaitToast("退群成功");
        // CAST turns the id into text so it compares with the String from signInAs; the owner is
        // the one left.
        assertEquals(owner, value("SELECT CAST(userid AS VARCHAR) FROM qunmembers WHERE qunid = 5"));
    }

    @Test
    public void aPostNeedsALocationAndTenMinutesSinceTheLastOne() throws Exception {
        // No location has been set yet, so submitting asks about the permission.
        EditFabuContentActivity2 edit = editor("招厨师");
        edit.findViewById(R.id.submit_right).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("位置权限不可用,发布失败", shadowOf(ask).getTitle().toString());
        // Declining ends the post: a toast appears and the screen finishes without writing a row.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitToast("发布失败,没有位置的信息无法让附近的人看见,请打开获取粗略位置的权限");
        await(finishing(edit));
        // With a location cached, the same post goes through and opens the post's page.
        standAt(LAT, LNG);
        edit = editor("招厨师");
        edit.findViewById(R.id.submit_right).performClick();
        await(finishing(edit));
        next(com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity.class);
        edit = editor("再招一名");
        edit.findViewById(R.id.submit_right).performClick();
        // A second post by the same user right after is refused by the ten-minute rule, and the
        // app returns to the main screen; only the first post is stored.
        awaitToast("您发信息太快了,频率10分钟-3");
        next(MainActivity.class);
        assertEquals("1", value("SELECT COUNT(*) FROM adv WHERE userid = ?", me));
    }

    private EditFabuContentActivity2 editor(String text) {
        // Uses the same sortid 13 that the tests pass to post.
        EditFabuContentActivity2 edit = start(EditFabuContentActivity2.class, new Intent().putExtra("sort", "民企招聘").putExtra("sortid", 13));
        type(edit, R.id.qun_comment, text);
        return edit;
    }

    @Test
    public void aReplyWithALostSessionSignsInAgain() throws Exception {
        String id = post(me, 13, "招厨师");
        // The server drops every session, so the app's stored login no longer counts.
        Rows.forgetSessions(rule.server);
        PingLunMainTieActivity reply = start(PingLunMainTieActivity.class, new Intent().putExtra("id", id));
        type(reply, R.id.qun_comment, "还招人吗");
        reply.findViewById(R.id.submit_right).performClick();
        // The reply is refused, sends the user to the welcome screen and closes itself; no comment
        // row is written.
        awaitToast("请先登录");
        next(WelcomeActivity.class);
        assertTrue(reply.isFinishing());
        assertEquals("0", value("SELECT COUNT(*) FROM comments"));
    }

    @Test
    public void anAgentSeesOnlyHisZonesReportedPosts() throws Exception {
        String post = post(signInAs("other"), 13, "碑林的信息");
        // The post is moved to a district other than the agent's zone 1.
        sql("UPDATE adv SET district = '碑林区' WHERE id = ?", post);
        sql("INSERT INTO reports (advid, userid, addtime) VALUES (?, ?, 0)", post, me);
        signInAs("me");
        sql("INSERT INTO daili (zoneid, userid, addtime) VALUES (1, ?, 0)", me);
        // Opened as agent of zone 1, the report screen shows its empty view, while the report
        // itself stays in the table.
        DisposeJubaoActivity reports = start(DisposeJubaoActivity.class, new Intent().putExtra("dailiid", "1"));
        final View none = reports.findViewById(R.id.tv_nodata_jubao_adv);
        awaitVisible(none);
        assertEquals("1", value("SELECT COUNT(*) FROM reports"));
    }

    @Test
    public void aPostsRedPacketsAreTheAuthorsAndAtMostOneYuanEach() throws Exception {
        payPassword(walletWithReward(), "123456");
        HongbaoAdvsubmitActivity boost = start(HongbaoAdvsubmitActivity.class, new Intent().putExtra("advid", post(me, 13, "招厨师")));
        // 6 yuan is outside the 0.05 to 5 range, so it is refused before any payment.
        type(boost, R.id.hongbaototalmoney, "6");
        type(boost, R.id.hongbaototalsum, "5");
        boost.findViewById(R.id.putinmoney).performClick();
        awaitToast("发红包总金额应在0.05~5元之间");
        // The post is made by other, and the screen opens while other is signed in; me signs in
        // again before paying.
        boost = start(HongbaoAdvsubmitActivity.class, new Intent().putExtra("advid", post(signInAs("other"), 13, "别人的")));
        signInAs("me");
        type(boost, R.id.hongbaototalmoney, "0.5");
        type(boost, R.id.hongbaototalsum, "5");
        boost.findViewById(R.id.putinmoney).performClick();
        pay("123456");
        // The server refuses a packet on someone else's post after the password, the screen
        // closes, no advhongbao row is made and the balance stays at 1.00.
        awaitToast("只能给自己的信息发红包");
        assertTrue(boost.isFinishing());
        assertEquals("0|1.00", value("SELECT (SELECT COUNT(*) FROM advhongbao) || '|' || money FROM moneybag WHERE userid = ?", me));
    }
}
