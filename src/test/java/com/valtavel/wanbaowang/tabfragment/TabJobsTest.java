/*
 * Drives whole user tasks through the real screens, then checks both what the screens show and the
 * rows the server side writes, read back with value and sql. Each test starts signed in as me from
 * the shared setup. Withdrawing and paying both need the reward balance and then a pay password,
 * so walletWithReward must run before payPassword. Every group comes from groupOf, which always
 * writes group id 7, so a test holds one group. Screens act for whoever signed in last, so tests
 * sign back in as me before opening their own screens.
 */
package com.valtavel.wanbaowang.tabfragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.tabfragment.chat.hongbao.SubmitHongbaoActivity;
import com.valtavel.wanbaowang.tabfragment.chat.qun.MyFriendSelectListActivity;
import com.valtavel.wanbaowang.tabfragment.chat.qun.QunMemberSelectListActivity;
import com.valtavel.wanbaowang.tabfragment.user.UserUpdateLevelActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.ChongzhiActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.MoneyMingxiActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.MyMoneyBagActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.TiXianListActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the tabs' screens, from sign-in along the screens' joins. */
public class TabJobsTest extends TabScreens {
    @Test
    public void theWalletShowsTheRewardAndBindsTheRealName() throws Exception {
        // The wallet opens with a balance of 1.00 from the invite reward, and no real name is
        // bound yet.
        MyMoneyBagActivity bag = walletWithReward();
        assertEquals("否", text(bag.findViewById(R.id.tv_isbindtruename)));
        bag.findViewById(R.id.rl_bindtruename).performClick();
        // The bind row opens an AlertDialog whose custom view is a LinearLayout; the name's
        // EditText is its second child, so this cast depends on that child order.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(1)).setText("张三");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label changes only once the server replies, so the test polls instead of asserting
        // at once.
        awaitText(bag, R.id.tv_isbindtruename, "是");
        assertEquals("张三", value("SELECT truename FROM moneybag WHERE userid = ?", me));
    }

    @Test
    public void withdrawsTheBalanceWithThePayPassword() throws Exception {
        MyMoneyBagActivity bag = walletWithReward();
        payPassword(bag, "123456");
        // The real name is written straight into the table, so the wallet is built again to read
        // it on creation; the earlier instance keeps what it loaded.
        sql("UPDATE moneybag SET truename = '张三'");
        bag = Robolectric.buildActivity(MyMoneyBagActivity.class).setup().get();
        awaitText(bag, R.id.mymoney, "¥1.00");
        bag.findViewById(R.id.tixian).performClick();
        // The withdraw button shows the pay dialog; the whole 1.00 balance is asked for, as the
        // toast and the zero balance below confirm.
        pay("123456");
        awaitToast("提现申请已提交,提现1.00元");
        TiXianListActivity list = follow(bag, TiXianListActivity.class);
        ListView rows = awaitRows((ListView) list.findViewById(R.id.listview_tixiannotes), 1);
        // The list prints the amount as 1.0, unlike the wallet's two-place ¥1.00, and a new
        // withdrawal shows as not completed.
        assertEquals("1.0元", text(rows.getChildAt(0).findViewById(R.id.tv_fee)));
        assertEquals("提现未完成", text(rows.getChildAt(0).findViewById(R.id.tv_result_code)));
        assertEquals("0.00", value("SELECT money FROM moneybag WHERE userid = ?", me));
    }

    @Test
    public void rechargeMakesAnUnpaidWeChatOrder() throws Exception {
        ChongzhiActivity top = Robolectric.buildActivity(ChongzhiActivity.class).setup().get();
        // The amount is typed in yuan and stored in cents: 12.5 becomes 1250 in payorders.fee.
        type(top, R.id.et_money_input, "12.5");
        top.findViewById(R.id.chongzhi_next_btn).performClick();
        // The screen hands off to WeChat Pay by finishing, after recording the source of the
        // payment under the cache key payfrom.
        await(finishing(top));
        assertEquals("chongzhi", CacheUtils.getString(app, "payfrom"));
        // Joining columns with || checks two fields in one value; paid 0 means the order still
        // waits for payment.
        assertEquals("1250|0", value("SELECT fee || '|' || paid FROM payorders WHERE userid = ? AND payfrom = 'chongzhi'", me));
        // Nothing is credited before payment, so moneylog stays empty.
        assertEquals("unpaid: nothing credited", "0", value("SELECT COUNT(*) FROM moneylog WHERE userid = ?", me));
    }

    @Test
    public void theStatementListsIncomeAndBalance() throws Exception {
        // Only the reward's rows are needed here, so the returned wallet is ignored; the reward
        // shows as one income row with its running balance.
        walletWithReward();
        MoneyMingxiActivity statement = Robolectric.buildActivity(MoneyMingxiActivity.class).setup().get();
        ListView rows = awaitRows((ListView) statement.findViewById(R.id.listview_shouzhimingxi), 1);
        assertEquals("新人奖励", text(rows.getChildAt(0).findViewById(R.id.sz_summary)));
        assertEquals("+1.00", text(rows.getChildAt(0).findViewById(R.id.sz_fee)));
        assertEquals("1.00", text(rows.getChildAt(0).findViewById(R.id.yu_e)));
    }

    @Test
    public void retriesAnUnpaidWithdrawal() throws Exception {
        MyMoneyBagActivity bag = walletWithReward();
        payPassword(bag, "123456");
        // A withdrawal row with fee 50 and a waiting message is written directly, so the list has
        // a row to retry.
        sql("INSERT INTO tixian (userid, fee, message, addtime) VALUES (?, 50, '等待微信转账', 0)", me);
        TiXianListActivity list = Robolectric.buildActivity(TiXianListActivity.class).setup().get();
        ListView rows = awaitRows((ListView) list.findViewById(R.id.listview_tixiannotes), 1);
        rows.getChildAt(0).findViewById(R.id.tv_redo_tixianpaybtn).performClick();
        pay("123456");
        awaitToast("已重新提交");
        // The retry puts its notice in front of the stored message instead of replacing it.
        assertEquals("已重新提交,等待微信转账", value("SELECT message FROM tixian WHERE userid = ?", me));
    }

    @Test
    public void membershipFeeGoesToWeChatPay() throws Exception {
        UserUpdateLevelActivity level = Robolectric.buildActivity(UserUpdateLevelActivity.class).setup().get();
        // A fresh user starts at the ordinary level, and the label fills in after the server
        // replies.
        awaitText(level, R.id.tv_level_tips, "您当前级别是:普通用户");
        level.findViewById(R.id.zs_user).performClick();
        // Choosing the level sets the button's price; the order below stores 3200 yuan as 320000
        // cents with level 2.
        assertEquals("微信支付:3200元", text(level.findViewById(R.id.wx_pay_year_fee)));
        level.findViewById(R.id.wx_pay_year_fee).performClick();
        await(finishing(level));
        assertEquals("yearfee", CacheUtils.getString(app, "payfrom"));
        assertEquals("320000|2|0", value("SELECT fee || '|' || level || '|' || paid FROM payorders WHERE userid = ?", me));
    }

    @Test
    public void sendsARedPacketFromTheWalletIntoTheGroup() throws Exception {
        // Arguments run left to right: me is the field set at setup, then a and b sign in, so the
        // group has three members and b is signed in until the next line.
        String qunid = groupOf(me, signInAs("a"), signInAs("b"));
        signInAs("me");
        MyMoneyBagActivity bag = walletWithReward();
        payPassword(bag, "654321");
        SubmitHongbaoActivity form = Robolectric.buildActivity(SubmitHongbaoActivity.class,
                new Intent(app, SubmitHongbaoActivity.class).putExtra("qunid", qunid)).setup().get();
        // With three members the form allows at most two packets, one fewer than the member count;
        // TabRulesTest shows that two members allow one.
        awaitText(form, R.id.qunofnumber, "最多能发2个拼手气红包");
        // Three packets trips the limit before any pay dialog, so the second try with two goes on
        // to payment.
        type(form, R.id.hongbaototalmoney, "0.5");
        type(form, R.id.hongbaototalsum, "3");
        form.findViewById(R.id.putinmoney).performClick();
        awaitToast("最多能发2个红包");
        type(form, R.id.hongbaototalsum, "2");
        form.findViewById(R.id.putinmoney).performClick();
        pay("654321");
        await(finishing(form));
        // The finished form returns the packet's id, which ties the split parts and the group
        // message together.
        String oid = shadowOf(form).getResultIntent().getStringExtra("oid_nonce_sn");
        assertEquals(357, shadowOf(form).getResultCode());
        // 0.50 yuan is split into exactly two parts that sum to the whole amount, and the wallet
        // drops from 1.00 to 0.50.
        assertEquals("2|0.50", value("SELECT COUNT(*) || '|' || SUM(money) FROM hongbaoparts WHERE oid = ?", oid));
        assertEquals("0.50", value("SELECT money FROM moneybag WHERE userid = ?", me));
        // The group message of type 10 holds the group id, the packet id and 0, joined by bars.
        assertEquals(qunid + "|" + oid + "|0", value("SELECT content FROM msgs WHERE ctype = '10'"));
    }

    @Test
    public void invitesAFanIntoTheGroup() throws Exception {
        String fan = signInAs("fan");
        signInAs("me");
        String qunid = groupOf(me);
        // This row makes fan a fan of me, which is what puts fan in the invite list.
        sql("INSERT INTO fans (userid, fansuid, addtime) VALUES (?, ?, 0)", me, fan);
        MyFriendSelectListActivity pick = Robolectric.buildActivity(MyFriendSelectListActivity.class,
                new Intent(app, MyFriendSelectListActivity.class).putExtra("qunid", qunid)).setup().get();
        ListView rows = awaitRows((ListView) pick.findViewById(R.id.QunMemberSelectList), 1);
        shadowOf(rows).performItemClick(0);
        awaitToast("邀请进群成功");
        // The invited user leaves the list at once, and the group then holds the owner and fan.
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals("2", value("SELECT COUNT(*) FROM qunmembers WHERE qunid = ?", qunid));
    }

    @Test
    public void theOwnerRemovesAMemberAndAMemberLeaves() throws Exception {
        String other = signInAs("other");
        signInAs("me");
        String qunid = groupOf(me, other);
        QunMemberSelectListActivity pick = open(qunid);
        // The owner sees both rows, and row 1 is the other member.
        ListView rows = awaitRows((ListView) pick.findViewById(R.id.QunMemberSelectList), 2);
        shadowOf(rows).performItemClick(1);
        awaitToast("已将此人成功移出此群");
        assertEquals("1", value("SELECT COUNT(*) FROM qunmembers WHERE qunid = ?", qunid));
        // The removed member is put back straight into the table so that he can leave on his own.
        sql("INSERT INTO qunmembers (qunid, userid, addtime) VALUES (?, ?, 0)", qunid, other);
        signInAs("other");
        pick = open(qunid);
        // Signed in as the member, the list shows one row; clicking it leaves the group and closes
        // the screen.
        shadowOf(awaitRows((ListView) pick.findViewById(R.id.QunMemberSelectList), 1)).performItemClick(0);
        awaitToast("退群成功");
        assertTrue(pick.isFinishing());
    }

    /**
     * Opens the member list of the group for whoever is signed in now.
     */
    private QunMemberSelectListActivity open(String qunid) {
        return Robolectric.buildActivity(QunMemberSelectListActivity.class,
                new Intent(app, QunMemberSelectListActivity.class).putExtra("qunid", qunid)).setup().get();
    }

    /** A group owned by the first user with the others as members. */
    private String groupOf(String owner, String... members) throws Exception {
        // The id is always 7, and it is returned as text because the screens take qunid as a
        // String extra.
        sql("INSERT INTO qun (id, gname, userid, qunkey, vtime) VALUES (7, 'g', ?, 'k', 0)", owner);
        sql("INSERT INTO qunmembers (qunid, userid, addtime) VALUES (7, ?, 0)", owner);
        for (String m : members) sql("INSERT INTO qunmembers (qunid, userid, addtime) VALUES (7, ?, 0)", m);
        return "7";
    }
}
