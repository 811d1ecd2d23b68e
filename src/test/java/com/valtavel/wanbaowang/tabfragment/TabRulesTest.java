package com.valtavel.wanbaowang.tabfragment;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.server.Rows;
import com.valtavel.wanbaowang.tabfragment.chat.hongbao.SubmitHongbaoActivity;
import com.valtavel.wanbaowang.tabfragment.chat.qun.QunMemberSelectListActivity;
import com.valtavel.wanbaowang.tabfragment.chat.textchat.ChatMessage;
import com.valtavel.wanbaowang.tabfragment.chat.textchat.ChatWithownthink;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.MyMoneyBagActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The rules the tabs' jobs rest on: the robot's answers, the wallet's guards, who may take whom out of a group. */
public class TabRulesTest extends TabScreens {
    @Test
    public void h4TheRobotAnswersFromTheGroupsAndPostsKept() throws Exception {
        Rows.update(rule.server, "INSERT INTO qun (gname, userid, qunkey, vtime) VALUES (?, ?, 'k', 0)", Uri.encode("钓鱼之家"), me);
        ChatMessage answer = ChatWithownthink.sendMessage(Uri.encode("钓鱼"));
        assertEquals("关于“钓鱼”: 有1个群(钓鱼之家),有0条信息", answer.getContent());
        assertEquals("1", answer.getCtype());
        assertEquals("robot", answer.getUserid());
        assertEquals("小宝还不知道“天气”,换个说法试试", ChatWithownthink.sendMessage(Uri.encode("天气")).getContent());
    }

    @Test
    public void withdrawingNeedsThePayPasswordAndTheRealName() throws Exception {
        MyMoneyBagActivity bag = walletWithReward();
        bag.findViewById(R.id.tixian).performClick();
        awaitToast("请绑定真实姓名,提现时微信需要校验真实姓名");
        Rows.update(rule.server, "UPDATE moneybag SET truename = '张三'");
        bag = Robolectric.buildActivity(MyMoneyBagActivity.class).setup().get();
        awaitText(bag, R.id.mymoney, "¥1.00");
        bag.findViewById(R.id.tixian).performClick();
        awaitToast("请设置支付密码");
        payPassword(bag, "123456");
        bag = Robolectric.buildActivity(MyMoneyBagActivity.class).setup().get();
        awaitText(bag, R.id.mymoney, "¥1.00");
        bag.findViewById(R.id.tixian).performClick();
        pay("000000");
        awaitToast("支付密码错误");
        assertEquals("1.00", sql("SELECT money FROM moneybag WHERE userid = ?", me));
    }

    @Test
    public void aRedPacketNeedsEnoughInTheWallet() throws Exception {
        Rows.update(rule.server, "INSERT INTO qun (id, gname, userid, qunkey, vtime) VALUES (9, 'g', ?, 'k', 0)", me);
        Rows.update(rule.server, "INSERT INTO qunmembers (qunid, userid, addtime) VALUES (9, ?, 0)", me);
        Rows.update(rule.server, "INSERT INTO qunmembers (qunid, userid, addtime) VALUES (9, ?, 0)", signInAs("other"));
        signInAs("me");
        payPassword(walletWithReward(), "123456");
        SubmitHongbaoActivity form = Robolectric.buildActivity(SubmitHongbaoActivity.class,
                new Intent(app, SubmitHongbaoActivity.class).putExtra("qunid", "9")).setup().get();
        awaitText(form, R.id.qunofnumber, "最多能发1个拼手气红包");
        type(form, R.id.hongbaototalmoney, "5");
        type(form, R.id.hongbaototalsum, "1");
        form.findViewById(R.id.putinmoney).performClick();
        pay("123456");
        awaitToast("余额不足,请给钱包中充值");
        assertFalse(form.isFinishing());
        assertEquals("0", sql("SELECT COUNT(*) FROM hongbao"));
    }

    @Test
    public void aMemberMayTakeOnlyHimselfOutOfTheGroup() throws Exception {
        String owner = signInAs("owner");
        String member = signInAs("member");
        Rows.update(rule.server, "INSERT INTO qun (id, gname, userid, qunkey, vtime) VALUES (5, 'g', ?, 'k', 0)", owner);
        Rows.update(rule.server, "INSERT INTO qunmembers (qunid, userid, addtime) VALUES (5, ?, 0)", owner);
        Rows.update(rule.server, "INSERT INTO qunmembers (qunid, userid, addtime) VALUES (5, ?, 0)", member);
        QunMemberSelectListActivity pick = Robolectric.buildActivity(QunMemberSelectListActivity.class,
                new Intent(app, QunMemberSelectListActivity.class).putExtra("qunid", "5")).setup().get();
        shadowOf(awaitRows((ListView) pick.findViewById(R.id.QunMemberSelectList), 1)).performItemClick(0);
        awaitToast("退群成功");
        assertEquals(owner, sql("SELECT CAST(userid AS VARCHAR) FROM qunmembers WHERE qunid = 5"));
    }
}
