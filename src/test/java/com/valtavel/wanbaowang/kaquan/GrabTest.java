/*
 * Tests the timed grab screen, KaQuanDingShiQiangActivity, against the server's clock, which each
 * test moves with Rows.clockAt to a moment picked by next in Asia/Shanghai time. inThePool issues
 * a coupon and has an agent put all of it into the grab; grabList opens the screen and waits for
 * its rows; grabRow reads the first row; and awaitTips runs the main looper while it polls the
 * countdown text. inThePool leaves the agent signed in, so tests that grab sign in as the fan
 * afterwards.
 */
package com.valtavel.wanbaowang.kaquan;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.lzy.okgo.OkGo;
import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.server.Rows;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timed grab: the rounds at 13 and 20 o'clock, China time, the pool an agent fills. */
public class GrabTest extends KaquanScreens {
    /** The next moment of the day at the given China time. */
    private static ZonedDateTime next(int hour, int minute, int second) {
        // The current time is taken in China's zone, so the hour fields below mean China time
        // whatever the JVM's default zone is.
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Asia/Shanghai"));
        ZonedDateTime at = now.withHour(hour).withMinute(minute).withSecond(second).withNano(0);
        // The result is always strictly in the future. At 15:10, next(14, 0, 0) gives 14:00
        // tomorrow; at 13:05 it gives 14:00 today.
        return at.isAfter(now) ? at : at.plusDays(1);
    }

    /**
     * A coupon of the given number, all put into the grab by the agent of the shop's zone, as the agent's hand-out
     * (daili.KaQuanFenPeiListAdapter, tested in the daili area) asks the server.
     */
    private String inThePool(int amount) throws Exception {
        String kaid = issued(amount);
        // An agent pays for a zone on the user area's screen (tested there).
        String agent = signInAs("agent");
        // The daili row is inserted directly, and its generated id is read back below as dailiid.
        sql("INSERT INTO daili (zoneid, userid, ispay, endtime) VALUES (1, ?, 1, 1900000000)", agent);
        // All of the issued amount goes into the grab, and the server must answer with exactly ok.
        assertEquals("ok", call(OkGo.<String>post("https://www.cardshop.example/android/daili/kaquandingshiqiang.php?action=kaquandingshiqiang")
                .params("kaquanid", kaid).params("shuliang", "" + amount).params("dailiid", value("SELECT id FROM daili"))));
        return kaid;
    }

    private KaQuanDingShiQiangActivity grabList(final int rows) {
        KaQuanDingShiQiangActivity screen = Robolectric.buildActivity(KaQuanDingShiQiangActivity.class).setup().get();
        final RecyclerView list = screen.findViewById(R.id.kaquanList);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the exact row count keeps a screen that is still empty or still
                // loading from passing.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
            }
        });
        return screen;
    }

    private static View grabRow(KaQuanDingShiQiangActivity screen) {
        return row((RecyclerView) screen.findViewById(R.id.kaquanList), 0);
    }

    private static void awaitTips(final KaQuanDingShiQiangActivity screen, final String pattern) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances the main looper by 100 ms, which lets the countdown's posted
                // ticks run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // matches needs the whole text to fit the pattern.
                return text(screen.findViewById(R.id.dianshiqiangquantips)).matches(pattern);
            }
        });
    }

    @Test
    public void listsThePoolAndCountsDownToTheRoundsEnd() throws Exception {
        inThePool(4);
        String fan = fan("fan");
        // Holding one of the four items leaves x3 and shows 1 of 4 taken, which is 25% on both the
        // label and the bar.
        sql("UPDATE kaquanitems SET userid = ?, state = 1 WHERE kano = 1", fan);
        // 14:00 falls inside the 13–15 round, so about an hour remains; the pattern allows the
        // seconds that pass while the test runs.
        Rows.clockAt(next(14, 0, 0));
        KaQuanDingShiQiangActivity screen = grabList(1);
        View row = grabRow(screen);
        assertEquals("x3", text(row.findViewById(R.id.amount)));
        assertEquals("25%", text(row.findViewById(R.id.tv_age)));
        assertEquals(25, ((ProgressBar) row.findViewById(R.id.progress)).getProgress());
        assertEquals("满100元可用", text(row.findViewById(R.id.youhui_condition)));
        awaitTips(screen, "还有00:59:5\\d:\\d结束本次抢券");
    }

    @Test
    public void theLastSecondCountsDownToZero() throws Exception {
        // One second before 13:00 with an empty pool, the countdown runs toward the start of the
        // next round.
        Rows.clockAt(next(12, 59, 59));
        KaQuanDingShiQiangActivity screen = Robolectric.buildActivity(KaQuanDingShiQiangActivity.class).setup().get();
        awaitText(screen, R.id.tv_nodata, "该区域没有定时抢的优惠券!区域开发敬请期待");
        // Tenths show only below one second: the last second counts down to zero, not below.
        awaitTips(screen, "还有00:00:00:[1-9]开始下一波抢券");
    }

    @Test
    public void grabsACouponInTheRound() throws Exception {
        inThePool(2);
        String fan = signInAs("fan");
        // 20:30 falls inside the evening round.
        Rows.clockAt(next(20, 30, 0));
        KaQuanDingShiQiangActivity screen = grabList(1);
        grabRow(screen).findViewById(R.id.tv_zhuanfa).performClick();
        awaitToast("此卡券已抢到,请到我的卡券中兑付");
        // After a successful grab the screen closes itself and opens the grabbed item, keyed by
        // kaid.
        assertTrue(screen.isFinishing());
        String item = value("SELECT id FROM kaquanitems WHERE userid = ?", fan);
        started(screen, KaQuanItemActivity.class, "kaid", item);
        // A grabbed item carries state 1, the same state a held item has in the distribution
        // tests.
        assertEquals("1", value("SELECT state FROM kaquanitems WHERE id = ?", item));
    }

    @Test
    public void outsideTheRoundsNothingIsGrabbed() throws Exception {
        inThePool(1);
        signInAs("fan");
        // 10:00 is before both rounds, so the grab is refused and no item gets a holder.
        Rows.clockAt(next(10, 0, 0));
        grabRow(grabList(1)).findViewById(R.id.tv_zhuanfa).performClick();
        awaitToast("没有到抢券时间!每天13-15点,20~22点抢券");
        assertEquals("0", value("SELECT COUNT(*) FROM kaquanitems WHERE userid IS NOT NULL"));
    }

    @Test
    public void whatOthersGrabbedFirstLeavesTheList() throws Exception {
        inThePool(1);
        String fan = signInAs("fan");
        Rows.clockAt(next(13, 0, 0));
        KaQuanDingShiQiangActivity screen = grabList(1);
        // The item is given to the boss after the list has loaded, so the grab loses the race and
        // the row is dropped.
        sql("UPDATE kaquanitems SET userid = ?, state = 1", boss);
        grabRow(screen).findViewById(R.id.tv_zhuanfa).performClick();
        awaitToast("动作慢了,此卡券被别人抢走了");
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.kaquanList)).getAdapter().getItemCount());
        assertEquals("0", value("SELECT COUNT(*) FROM kaquanitems WHERE userid = ?", fan));
    }

    @Test
    public void noOneGrabsBeyondTheLimit() throws Exception {
        inThePool(11);
        String fan = signInAs("fan");
        // kano <= 10 gives the fan ten of the eleven items, so the eleventh must still have no
        // holder after the refused grab.
        sql("UPDATE kaquanitems SET userid = ?, state = 1 WHERE kano <= 10", fan);
        Rows.clockAt(next(14, 0, 0));
        grabRow(grabList(1)).findViewById(R.id.tv_zhuanfa).performClick();
        awaitToast("您的持卡数量已超出限额张了：10,请兑券或转发自己的卡券以空出位置！");
        assertEquals("1", value("SELECT COUNT(*) FROM kaquanitems WHERE userid IS NULL"));
    }

    @Test
    public void anUnknownSessionIsSentToSignIn() throws Exception {
        // With the server's sessions forgotten, the signed-in session no longer matches; the
        // screen shows the given toast and finishes.
        Rows.forgetSessions(rule.server);
        KaQuanDingShiQiangActivity screen = Robolectric.buildActivity(KaQuanDingShiQiangActivity.class).setup().get();
        awaitToast("请先安装微信");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sharesTheGrabToWeChat() throws Exception {
        inThePool(1);
        signInAs("fan");
        grabRow(grabList(1)).findViewById(R.id.tv_zhuanfatoweixin).performClick();
        // The message goes to the WeChat SDK, which refuses it here: no WeChat app is installed to sign for it.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The refusal shows up only in the SDK's log under this tag, so the log is polled
                // instead of the UI.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
                    if (item.msg.startsWith("sendReq failed")) return true;
                }
                return false;
            }
        });
        // Sharing gives no item a holder.
        assertEquals("0", value("SELECT COUNT(*) FROM kaquanitems WHERE userid IS NOT NULL"));
    }
}
