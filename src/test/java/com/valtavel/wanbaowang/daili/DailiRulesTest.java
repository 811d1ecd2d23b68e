/*
 * Tests the limits the agent's screens and the server keep: who sees a zone, hand-out counts, how
 * many coupons a user may hold and who may get one, recalls of taken coupons, a lost session,
 * paging, and display rules in the list adapters. handOut and forwardTo are local versions of the
 * console steps; forwardTo reopens the console at tab 1 each time, waits for the given number of
 * rows and clicks the choice in the user dialog. Some tests call an adapter's createViewHolder and
 * bindViewHolder directly, binding rows in an order a scrolling list would not use.
 */
package com.valtavel.wanbaowang.daili;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.daili.dailikaquan.AllDaiLiManagersLogActivity;
import com.valtavel.wanbaowang.daili.dailikaquan.KaQuanFenPeiListActivity;
import com.valtavel.wanbaowang.server.Rows;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the agent's jobs rest on: who may do what, the server's refusals, and the mended slips. */
public class DailiRulesTest extends ConsoleScreens {

    /**
     * Always hands out for forwarding and confirms with the neutral button.
     */
    private void handOut(RecyclerView list, String count) {
        row(list, 0).findViewById(R.id.tv_zhuanfa).performClick();
        AlertDialog ask = dialog();
        ((EditText) ask.findViewById(R.id.fenfashu)).setText(count);
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    }

    /**
     * Always clicks the choice, so 0 is an explicit click on the first user.
     */
    private void forwardTo(int choice, int rows) {
        RecyclerView list = tab(console(), 1, rows);
        row(list, 0).findViewById(R.id.tv_zhuanfa).performClick();
        AlertDialog choose = dialog();
        choose.getListView().performItemClick(null, choice, choice);
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void onlyTheAgentSeesItsZone() throws Exception {
        resident("li");
        // A user with no zone gets each screen's no-data text, and the user list stays empty even
        // when it is opened with the real zone id.
        signInAs("nobody");
        DaiLiZoneSelect mine = fromMyTab(R.id.rl_user_dailizone, DaiLiZoneSelect.class);
        awaitText(mine.findViewById(R.id.tv_nodata), "没有找到您所代理的区域");
        SelectZoneProxyList staffs = Robolectric.buildActivity(SelectZoneProxyList.class).setup().get();
        awaitText(staffs.findViewById(R.id.tv_nodata), "没有找到您所在的代理区域");
        ZoneUserListActivity users = Robolectric.buildActivity(ZoneUserListActivity.class,
                new Intent(app, ZoneUserListActivity.class).putExtra("dailiid", dailiid)).setup().get();
        awaitText(users.findViewById(R.id.tv_nodata), "代理区域内还没有一个用户数据!");
    }

    @Test
    public void handOutCountsAreWholeNumbersCappedAtWhatIsLeft() throws Exception {
        String big = kind("满百减十", 12);
        RecyclerView list = tab(console(), 0, 1);
        // An empty count and 0 are both refused, and nothing leaves the pool, which stays at 12.
        handOut(list, "");
        handOut(list, "0");
        assertEquals("12", pool(big));
        // A count of 50 is cut down to the 12 that are left.
        handOut(list, "50");
        awaitToast("此卡券分发成功");
        assertEquals("0", pool(big));
        String small = kind("满百减五", 5);
        // Asking for 1 of 5 still moves all 5.
        handOut(tab(console(), 0, 1), "1");
        awaitToast("此卡券分发成功");
        assertEquals("fewer than 10 left go out together", "0", pool(small));
    }

    @Test
    public void aUserHoldsTenCouponsAtMostAndOnlyUsersOfTheZoneGetOne() throws Exception {
        String li = resident("li");
        String kaid = kind("满百减十", 20);
        // li holds ten of them already (accepted, as on the kaquan area's screens).
        sql("UPDATE kaquanitems SET userid = ?, state = 1 WHERE kaid = ? AND kano > 10", li, kaid);
        handOut(tab(console(), 0, 1), "2");
        awaitToast("此卡券分发成功");
        // After the hand-out of 2, tab 1 shows two rows, and choice 0 is li, who already holds
        // ten.
        forwardTo(0, 2);
        awaitToast("此人持卡数量已超出限额了10");
        // Setting state 2 on one of li's ten takes it out of the count, so the next forward goes
        // through.
        sql("UPDATE kaquanitems SET state = 2 WHERE kaid = ? AND kano = 20", kaid);
        forwardTo(0, 2);
        awaitToast("此卡券已转发成功");
        resident("zhao");
        RecyclerView list = tab(console(), 1, 1);
        row(list, 0).findViewById(R.id.tv_zhuanfa).performClick();
        AlertDialog choose = dialog();
        // zhao's district changes after the dialog has listed zhao, so the refusal comes from the
        // server's check when the forward is made.
        sql("UPDATE users SET district = '碑林区' WHERE wxnickname = 'zhao'");
        choose.getListView().performItemClick(null, 2, 2);
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("此卡券不能发给此人");
        // MAX(touserid) being li shows that no coupon went to zhao.
        assertEquals(li, value("SELECT MAX(touserid) FROM kaquanitems"));
    }

    @Test
    public void aTakenCouponCantBeCalledBack() throws Exception {
        resident("li");
        kind("满百减十", 20);
        handOut(tab(console(), 0, 1), "1");
        awaitToast("此卡券分发成功");
        forwardTo(0, 1);
        awaitToast("此卡券已转发成功");
        RecyclerView list = tab(console(), 2, 1);
        // The holder takes the coupon after the forwarded tab is already shown, so the stale row
        // still offers a recall.
        sql("UPDATE kaquanitems SET userid = touserid, touserid = NULL, state = 1 WHERE touserid IS NOT NULL");
        row(list, 0).findViewById(R.id.tv_zhuanfa).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the confirm dialog to close, then checks that the row was not removed.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aLostSessionSendsTheConsoleToSignIn() throws Exception {
        // Dropping the server's sessions makes the console's first request fail, and the activity
        // then finishes.
        Rows.forgetSessions(rule.server);
        KaQuanFenPeiListActivity console = Robolectric.buildActivity(KaQuanFenPeiListActivity.class,
                new Intent(app, KaQuanFenPeiListActivity.class).putExtra("dailiid", dailiid)).setup().get();
        await(finishing(console));
        awaitToast("请先安装微信");
    }

    @Test
    public void tabsPageByTenAndSayWhenEmpty() throws Exception {
        KaQuanFenPeiListActivity empty = console();
        tab(empty, 0, -1);
        final View nodata = ((android.support.v4.app.FragmentPagerAdapter) ((android.support.v4.view.ViewPager)
                empty.findViewById(R.id.viewpager_order)).getAdapter()).getItem(0).getView().findViewById(R.id.tv_nodata_orderlist);
        // An empty console's pool tab shows its no-data view.
        awaitVisible(nodata);
        // Twelve kinds make two pages at ten a page, so the list first shows 10.
        for (int i = 0; i < 12; i++) kind("券" + i, 20);
        RecyclerView list = tab(console(), 0, 10);
        View refresh = (View) list.getParent();
        laidOut(refresh);
        // A pull up at the end of the list loads the next page.
        list.scrollBy(0, 100000);
        long t = SystemClock.uptimeMillis();
        // A drag on the refresh layout from y 3000 up to 1000, made after the list is scrolled to
        // its end.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 3000, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 2000, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, 1000, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 500, 1000, 0));
        // The second page adds the remaining 2.
        awaitRows(list, 12);
    }

    @Test
    public void dayCountsHoldWhenRowsAreBoundOutOfOrder() throws Exception {
        resident("li");
        resident("zhao");
        resident("wu");
        sql("UPDATE users SET addtime = 1600000000 WHERE userid = ?", agent);
        ZoneUserListActivity users = Robolectric.buildActivity(ZoneUserListActivity.class,
                new Intent(app, ZoneUserListActivity.class).putExtra("dailiid", dailiid)).setup().get();
        RecyclerView list = awaitRows((RecyclerView) users.findViewById(R.id.customerlogList), 4);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is reused for every position, so any state the adapter kept between binds
        // would show up in the text.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        String counts = "";
        for (int position : new int[]{2, 1, 0, 3}) {
            adapter.bindViewHolder(holder, position);
            counts += text(holder.itemView, R.id.sumshu);
        }
        // Three residents share a day at positions 0 to 2 and the agent starts its own day at 3,
        // so binding 2, 1, 0, 3 must read 3, 2, 1, 1 whatever the order.
        assertEquals("3211", counts);
    }

    @Test
    public void aUserWithoutOwnPictureShowsTheWeixinOne() throws Exception {
        // li gets a WeChat picture URL built on an uploaded file and no picture of their own.
        sql("UPDATE users SET wxheadimgurl = ? WHERE userid = ?", "https://wx.example/" + uploaded("li.png"), resident("li"));
        ZoneUserListActivity users = Robolectric.buildActivity(ZoneUserListActivity.class,
                new Intent(app, ZoneUserListActivity.class).putExtra("dailiid", dailiid)).setup().get();
        final RecyclerView list = awaitRows((RecyclerView) users.findViewById(R.id.customerlogList), 2);
        // Either of the two rows may be li's, so the wait accepts a picture on either one.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // only li's WeChat picture is there to load
                return ((ImageView) laidOut(list).getChildAt(0).findViewById(R.id.fans_headimg)).getDrawable() != null
                        || ((ImageView) list.getChildAt(1).findViewById(R.id.fans_headimg)).getDrawable() != null;
            }
        });
    }

    @Test
    public void aLogRowWithANamelessTargetHidesThePreviousTarget() throws Exception {
        resident("li");
        resident("zhao");
        kind("满百减十", 20);
        handOut(tab(console(), 0, 1), "2");
        awaitToast("此卡券分发成功");
        forwardTo(0, 2);
        awaitToast("此卡券已转发成功");
        // The first forward goes to li (choice 0, two rows), the second to zhao (choice 1, one row
        // left).
        forwardTo(1, 1);
        awaitToast("此卡券已转发成功");
        // zhao's nickname is emptied after the forward, so the newest log row has a target with no
        // name.
        sql("UPDATE users SET wxnickname = '' WHERE wxnickname = 'zhao'");
        AllDaiLiManagersLogActivity log = Robolectric.buildActivity(AllDaiLiManagersLogActivity.class,
                new Intent(app, AllDaiLiManagersLogActivity.class).putExtra("dailiid", dailiid)).setup().get();
        RecyclerView list = awaitRows((RecyclerView) log.findViewById(R.id.customerlogList), 3);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        // Binding row 1, li's forward, shows the target block; binding row 0 into the same holder
        // must then hide it and not keep li's.
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.touserlinearlayout).getVisibility());
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.touserlinearlayout).getVisibility());
        assertTrue(text(holder.itemView, R.id.tv_logcontent).startsWith("转发了卡券"));
    }
}
