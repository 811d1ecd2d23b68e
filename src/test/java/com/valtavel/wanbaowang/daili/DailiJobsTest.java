/*
 * Walks each of the agent's jobs from the screen that starts it, and checks both what the screens
 * show and what the server's tables hold afterwards. Private helpers build the routes several
 * tests share: workList goes from the user tab through the zone picker, staffGrid continues to the
 * manager grid, appoint adds a manager, handOut and forward drive the console's dialogs, and
 * oneToForward and logsOfTwo lay down coupon history for later tabs and logs. Tests set data with
 * sql and read it back with value, so each step is checked against the rows as well as the views.
 */
package com.valtavel.wanbaowang.daili;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.daili.dailikaquan.AllDaiLiManagersLogActivity;
import com.valtavel.wanbaowang.daili.dailikaquan.DaiLiManagerLogActivity;
import com.valtavel.wanbaowang.daili.dailikaquan.KaQuanFenPeiListActivity;
import com.valtavel.wanbaowang.daili.dailikaquan.UserKaQuanLogActivity;
import com.valtavel.wanbaowang.kaquan.KaQuanItemActivity;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.tabfragment.user.myproxy.DisposeJubaoActivity;
import com.valtavel.wanbaowang.tabfragment.user.myproxy.EmpowerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job, from the screen that starts it. */
public class DailiJobsTest extends ConsoleScreens {

    /**
     * Opens the zone picker from the user tab and takes its first zone, which gives the work menu
     * for that zone; the agent must have a zone for that row to appear.
     */
    private DailiWorkListActivity workList() {
        DaiLiZoneSelect pick = fromMyTab(R.id.rl_user_dailizone, DaiLiZoneSelect.class);
        shadowOf(awaitRows((ListView) pick.findViewById(R.id.QunMemberSelectList), 1)).performItemClick(0);
        return follow(pick, DailiWorkListActivity.class);
    }

    private DailiYuanGongActivity staffGrid() {
        DailiWorkListActivity menu = workList();
        menu.findViewById(R.id.rl_daili_yuangong).performClick();
        DailiYuanGongActivity grid = follow(menu, DailiYuanGongActivity.class);
        // The grid loads twice at its start (onCreate and onResume).
        awaitQuiet();
        return grid;
    }

    /** Makes a fan of the agent its account manager through the grid's "add" tile. */
    private void appoint(String fan) throws Exception {
        // Only fans of the agent are offered in the picker, so the follow comes first.
        follows(fan, agent);
        DailiYuanGongActivity grid = staffGrid();
        // Manager tiles come first, then the add tile, then the remove tile; with no managers
        // there are two tiles and position 0 is the add tile.
        GridView tiles = awaitRows((GridView) grid.findViewById(R.id.manager_gridview), 2);
        shadowOf(tiles).performItemClick(0);
        MyFrienttoManagerSelectListActivity fans = follow(grid, MyFrienttoManagerSelectListActivity.class);
        shadowOf(awaitRows((ListView) fans.findViewById(R.id.QunMemberSelectList), 1)).performItemClick(0);
        // The toast is the only sign the server accepted, and later steps rely on the new
        // dailiyuangong row.
        awaitToast("设置客户经理成功");
    }

    @Test
    public void picksTheAgentsZone() {
        DaiLiZoneSelect pick = fromMyTab(R.id.rl_user_dailizone, DaiLiZoneSelect.class);
        ListView zones = awaitRows((ListView) pick.findViewById(R.id.QunMemberSelectList), 1);
        // The zone row must read the agent's zone as the base class sets it up.
        assertEquals("陕西省 西安市 雁塔区", text(zones.getChildAt(0), R.id.tv_nickname));
        shadowOf(zones).performItemClick(0);
        assertTrue(pick.isFinishing());
        // The zone's id travels to the next screen as the dailiid extra.
        assertEquals(dailiid, shadowOf(pick).getNextStartedActivity().getStringExtra("dailiid"));
    }

    @Test
    public void workMenuOpensEachScreenForTheZone() {
        DailiWorkListActivity menu = workList();
        // rows and screens are parallel arrays: the i-th menu row must open the i-th screen, and
        // every screen must get the zone's dailiid.
        int[] rows = {R.id.rl_goto_jubao_list, R.id.rl_empower_vip, R.id.rl_daili_yuangong, R.id.rl_daili_zoneuserlist,
                R.id.rl_daili_zoneshoplist, R.id.rl_daili_zonepayuserlist};
        Class<?>[] screens = {DisposeJubaoActivity.class, EmpowerActivity.class, DailiYuanGongActivity.class,
                ZoneUserListActivity.class, ZoneShopListActivity.class, ZonePayuserListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes the intent off Robolectric's queue, so each round sees
            // only the click it just made.
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(dailiid, next.getStringExtra("dailiid"));
        }
    }

    @Test
    public void staffGridShowsTheManagersAndOpensTheirHome() throws Exception {
        String wang = resident("wang");
        appoint(wang);
        DailiYuanGongActivity grid = staffGrid();
        // With one manager the grid holds three tiles: wang at 0, the add tile at 1 and the remove
        // tile at 2.
        GridView tiles = awaitRows((GridView) grid.findViewById(R.id.manager_gridview), 3);
        assertEquals("wang", text(tiles.getChildAt(0), R.id.member_nickname));
        assertEquals("减客户经理", text(tiles.getChildAt(2), R.id.member_nickname));
        shadowOf(tiles).performItemClick(0);
        // A manager tile opens that user's home, while the remove tile opens the manager picker
        // for this zone.
        assertEquals(wang, follow(grid, UserHomeActivity.class).getIntent().getStringExtra("userid"));
        shadowOf(tiles).performItemClick(2);
        assertEquals(dailiid, follow(grid, MyManagerSelectListActivity.class).getIntent().getStringExtra("dailiid"));
    }

    @Test
    public void promotesAFanToManager() throws Exception {
        String wang = resident("wang");
        // Following the agent makes wang a fan, and so a candidate.
        follows(wang, agent);
        DailiYuanGongActivity grid = staffGrid();
        shadowOf(awaitRows((GridView) grid.findViewById(R.id.manager_gridview), 2)).performItemClick(0);
        MyFrienttoManagerSelectListActivity fans = follow(grid, MyFrienttoManagerSelectListActivity.class);
        ListView list = awaitRows((ListView) fans.findViewById(R.id.QunMemberSelectList), 1);
        assertEquals("wang", text(list.getChildAt(0), R.id.tv_nickname));
        shadowOf(list).performItemClick(0);
        awaitToast("设置客户经理成功");
        // The promoted fan drops out of the picker, leaving zero rows.
        assertEquals(0, list.getAdapter().getCount());
        // The table must hold wang as this zone's manager.
        assertEquals(wang, value("SELECT userid FROM dailiyuangong WHERE dailiid = ?", dailiid));
    }

    @Test
    public void d5aLongPressRemovesAManager() throws Exception {
        appoint(resident("wang"));
        DailiYuanGongActivity grid = staffGrid();
        GridView tiles = awaitRows((GridView) grid.findViewById(R.id.manager_gridview), 3);
        // The long-press listener is called directly with the first tile, which is the manager's.
        AdapterView.OnItemLongClickListener press = tiles.getOnItemLongClickListener();
        press.onItemLongClick(tiles, tiles.getChildAt(0), 0, 0);
        // The confirmation is shown in a popup window, and the application's shadow keeps the
        // latest one.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        TextView ask = popup.getContentView().findViewById(R.id.id_map_common);
        assertEquals("删除此客户经理吗？", text(ask));
        ask.performClick();
        awaitToast("已删除此客户经理了");
        // Back to two tiles, add and remove, once the only manager is gone.
        assertEquals(2, tiles.getAdapter().getCount());
        // value gives COUNT(*) back as a string, hence "0".
        assertEquals("0", value("SELECT COUNT(*) FROM dailiyuangong"));
    }

    @Test
    public void d5bManagerListRemovesTheTappedManager() throws Exception {
        appoint(resident("wang"));
        DailiYuanGongActivity grid = staffGrid();
        // Position 2 is the remove tile, which opens the list of managers to remove.
        shadowOf(awaitRows((GridView) grid.findViewById(R.id.manager_gridview), 3)).performItemClick(2);
        MyManagerSelectListActivity managers = follow(grid, MyManagerSelectListActivity.class);
        ListView list = awaitRows((ListView) managers.findViewById(R.id.QunMemberSelectList), 1);
        assertEquals("删客户经理", text(list.getChildAt(0), R.id.yaoqingenterqun));
        shadowOf(list).performItemClick(0);
        awaitToast("已删除此客户经理了");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("0", value("SELECT COUNT(*) FROM dailiyuangong"));
    }

    @Test
    public void listsTheZonesUsersByDay() throws Exception {
        String li = resident("li");
        resident("zhao");
        // Gives the agent a fixed join time apart from the residents', so the list splits into
        // more than one day.
        sql("UPDATE users SET addtime = 1600000000 WHERE userid = ?", agent);
        // Moving the boss user to another city keeps that user out of the zone, leaving the three
        // the title counts.
        sql("UPDATE users SET city = '北京市' WHERE wxnickname = 'boss'");
        DailiWorkListActivity menu = workList();
        menu.findViewById(R.id.rl_daili_zoneuserlist).performClick();
        ZoneUserListActivity users = follow(menu, ZoneUserListActivity.class);
        // The rows come newest first: zhao, then li, then the agent.
        RecyclerView list = awaitRows((RecyclerView) users.findViewById(R.id.customerlogList), 3);
        assertEquals("代理区域用户3人", text(users.findViewById(R.id.title)));
        assertEquals("zhao", text(row(list, 0), R.id.fans_nickname));
        // Row 1, li, is the second of its day, so it hides the day's summary and reads 2; row 2,
        // the agent's, starts its own day and shows it.
        assertEquals(android.view.View.GONE, row(list, 1).findViewById(R.id.ll_tongjiinfor).getVisibility());
        assertEquals("2", text(row(list, 1), R.id.sumshu));
        // Only the prefix of the distance text is checked.
        assertTrue(text(row(list, 1), R.id.nearby_person_juli).startsWith("相距"));
        assertEquals(android.view.View.VISIBLE, row(list, 2).findViewById(R.id.ll_tongjiinfor).getVisibility());
        // Tapping a row's picture opens that user's home, and row 1 is li.
        row(list, 1).findViewById(R.id.fans_headimg).performClick();
        assertEquals(li, follow(users, UserHomeActivity.class).getIntent().getStringExtra("userid"));
    }

    @Test
    public void listsTheZonesShopsWithTheirSystems() throws Exception {
        shop();
        // The customer's shopid must match the shop that shop() creates, which the later click
        // reads back as "5".
        sql("INSERT INTO customers (shopid) VALUES (5)");
        DailiWorkListActivity menu = workList();
        menu.findViewById(R.id.rl_daili_zoneshoplist).performClick();
        ZoneShopListActivity shops = follow(menu, ZoneShopListActivity.class);
        RecyclerView list = awaitRows((RecyclerView) shops.findViewById(R.id.customerlogList), 1);
        assertEquals("代理区域的店铺1", text(shops.findViewById(R.id.title)));
        assertTrue(text(row(list, 0), R.id.shoptitle).endsWith("开店\n老王小店"));
        // One customer and no records give the counts in the system line.
        assertEquals("客管系统:1个客户,0条记录", text(row(list, 0), R.id.customersystem));
        row(list, 0).findViewById(R.id.telphone).performClick();
        // The phone button starts a dial intent for the shop's number; it does not place the call.
        Intent dial = shadowOf(shops).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());
        // Tapping the row itself opens the shop's home with its id.
        row(list, 0).performClick();
        assertEquals("5", follow(shops, ShopHomeActivity.class).getIntent().getStringExtra("shopid"));
    }

    @Test
    public void listsTheZonesPayingUsers() throws Exception {
        String li = resident("li");
        resident("zhao");
        // Only li gets a paid year-fee row, so only li is listed as paying.
        sql("INSERT INTO yearfees (userid, level, fee, ispay, paytime, starttime, endtime)"
                + " VALUES (?, 1, 64, 1, 1700000000, 1700000000, 1731536000)", li);
        DailiWorkListActivity menu = workList();
        menu.findViewById(R.id.rl_daili_zonepayuserlist).performClick();
        ZonePayuserListActivity payers = follow(menu, ZonePayuserListActivity.class);
        RecyclerView list = awaitRows((RecyclerView) payers.findViewById(R.id.customerlogList), 1);
        assertEquals("代理区域付费用户1人", text(payers.findViewById(R.id.title)));
        assertEquals("li", text(row(list, 0), R.id.fans_nickname));
        // Only the start of the period line is checked.
        assertTrue(text(row(list, 0), R.id.sumshu).startsWith("起2023"));
        row(list, 0).findViewById(R.id.fans_headimg).performClick();
        assertEquals(li, follow(payers, UserHomeActivity.class).getIntent().getStringExtra("userid"));
    }

    @Test
    public void staffPicksTheZoneOfTheirAgent() throws Exception {
        // Signing in as clerk and adding clerk to dailiyuangong makes clerk staff of the agent's
        // zone, which the staff zone picker lists.
        String clerk = signInAs("clerk");
        sql("INSERT INTO dailiyuangong (dailiid, userid, addtime) VALUES (?, ?, 0)", dailiid, clerk);
        SelectZoneProxyList pick = Robolectric.buildActivity(SelectZoneProxyList.class).setup().get();
        ListView zones = awaitRows((ListView) pick.findViewById(R.id.QunMemberSelectList), 1);
        assertEquals("陕西省 西安市 雁塔区", text(zones.getChildAt(0), R.id.tv_nickname));
        shadowOf(zones).performItemClick(0);
        assertTrue(pick.isFinishing());
        assertEquals(dailiid, follow(pick, KaQuanFenPeiListActivity.class).getIntent().getStringExtra("dailiid"));
    }

    @Test
    public void consoleHasFourTabsAndTheLog() throws Exception {
        // One coupon kind with 20 in its pool gives the first tab its single row.
        kind("满百减十", 20);
        KaQuanFenPeiListActivity console = console();
        assertEquals("区域内卡券分发情况", text(console.findViewById(R.id.title)));
        android.support.design.widget.TabLayout tabs = console.findViewById(R.id.tabLayout_order);
        assertEquals(4, tabs.getTabCount());
        // The tests use tab 0 for the pool, 1 for coupons to forward, 2 for forwarded ones and 3
        // for taken ones.
        assertEquals("已完成", tabs.getTabAt(3).getText().toString());
        tab(console, 0, 1);
        // The title bar's right text opens the log for the whole zone.
        console.findViewById(R.id.right_text).performClick();
        assertEquals(dailiid, follow(console, AllDaiLiManagersLogActivity.class).getIntent().getStringExtra("dailiid"));
    }

    /** Hands out through the tab's dialog: the button, the count, 确定. */
    private void handOut(RecyclerView list, int button, String count) {
        // button chooses the kind of hand-out: tv_zhuanfa for forwarding, tv_dingshiqiang for the
        // timed grab.
        row(list, 0).findViewById(button).performClick();
        android.app.AlertDialog ask = dialog();
        ((EditText) ask.findViewById(R.id.fenfashu)).setText(count);
        // The dialog confirms with its neutral button, not the positive one.
        ask.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
    }

    @Test
    public void handsOutCouponsToForward() throws Exception {
        String kaid = kind("满百减十", 20);
        RecyclerView list = tab(console(), 0, 1);
        // Before any hand-out the row reports 0 given and all 20 left.
        assertEquals("已分配0张,剩余20张", text(row(list, 0), R.id.kaquanremainder));
        handOut(list, R.id.tv_zhuanfa, "3");
        awaitToast("此卡券分发成功");
        assertEquals(0, list.getAdapter().getItemCount());
        // pool reports what is left: 20 minus the 3 handed out gives 17.
        assertEquals("17", pool(kaid));
        // The three handed out are the lowest numbers, 1 to 3, marked for forwarding with isqiang
        // 0.
        assertEquals("1,2,3", value("SELECT LISTAGG(kano, ',') WITHIN GROUP (ORDER BY kano) FROM kaquanitems"
                + " WHERE kaid = ? AND proxyid = ? AND isqiang = 0", kaid, dailiid));
    }

    @Test
    public void handsOutCouponsToTheTimedGrab() throws Exception {
        String kaid = kind("满百减十", 20);
        RecyclerView list = tab(console(), 0, 1);
        handOut(list, R.id.tv_dingshiqiang, "5");
        awaitToast("此卡券分发成功");
        // 20 minus 5 leaves 15, and the timed-grab items carry isqiang 1.
        assertEquals("15", pool(kaid));
        assertEquals("5", value("SELECT COUNT(*) FROM kaquanitems WHERE kaid = ? AND proxyid = ? AND isqiang = 1",
                kaid, dailiid));
    }

    /** One coupon of a fresh kind handed out to forward. */
    private void oneToForward() throws Exception {
        kind("满百减十", 20);
        handOut(tab(console(), 0, 1), R.id.tv_zhuanfa, "1");
        awaitToast("此卡券分发成功");
    }

    /**
     * choice is the row in the pick dialog; 0 clicks nothing and relies on the first user being
     * chosen already.
     */
    private void forward(RecyclerView list, int choice) {
        row(list, 0).findViewById(R.id.tv_zhuanfa).performClick();
        android.app.AlertDialog choose = dialog();
        if (choice > 0) choose.getListView().performItemClick(null, choice, choice);
        choose.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void forwardsACouponToAUserOfTheZone() throws Exception {
        resident("li");
        String zhao = resident("zhao");
        oneToForward();
        // The single coupon now sits in tab 1 under its number.
        RecyclerView list = tab(console(), 1, 1);
        assertEquals("No.1", text(row(list, 0), R.id.kaquanitemno));
        row(list, 0).findViewById(R.id.tv_zhuanfa).performClick();
        android.app.AlertDialog choose = dialog();
        assertEquals("请选择要转发给谁", shadowOf(choose).getTitle().toString());
        // li is at 0 and zhao at 1 in the dialog's list.
        assertEquals("zhao", choose.getListView().getAdapter().getItem(1));
        choose.getListView().performItemClick(null, 1, 1);
        choose.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("此卡券已转发成功");
        assertEquals(0, list.getAdapter().getItemCount());
        // The forwarded coupon records zhao as touserid.
        assertEquals(zhao, value("SELECT touserid FROM kaquanitems WHERE proxyid = ?", dailiid));
    }

    @Test
    public void recallsAForwardedCoupon() throws Exception {
        resident("li");
        oneToForward();
        // forward with 0 sends the coupon to li, the only resident.
        forward(tab(console(), 1, 1), 0);
        awaitToast("此卡券已转发成功");
        RecyclerView list = tab(console(), 2, 1);
        assertEquals("li", text(row(list, 0), R.id.zhuanfatousername));
        assertEquals("撤回转发", text(row(list, 0), R.id.tv_zhuanfa));
        row(list, 0).findViewById(R.id.tv_zhuanfa).performClick();
        // Confirming the recall clears touserid, so the coupon comes back.
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("此卡券已辙回");
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(value("SELECT touserid FROM kaquanitems WHERE proxyid = ?", dailiid));
    }

    @Test
    public void showsTakenCouponsWithTheirHolder() throws Exception {
        String li = resident("li");
        oneToForward();
        forward(tab(console(), 1, 1), 0);
        awaitToast("此卡券已转发成功");
        // The user accepts it on their coupon screen (the kaquan area's, tested there).
        sql("UPDATE kaquanitems SET userid = touserid, touserid = NULL, state = 1 WHERE touserid IS NOT NULL");
        // Its id is read before the console opens, so it can be compared with the extra the coupon
        // screen gets.
        String item = value("SELECT id FROM kaquanitems WHERE userid IS NOT NULL");
        KaQuanFenPeiListActivity console = console();
        RecyclerView list = tab(console, 3, 1);
        assertEquals("此券的持有者", text(row(list, 0), R.id.kaquanremainder));
        assertEquals("li", text(row(list, 0), R.id.zhuanfatousername));
        row(list, 0).findViewById(R.id.zhuanfatousername).performClick();
        assertEquals(li, follow(console, UserHomeActivity.class).getIntent().getStringExtra("userid"));
        row(list, 0).findViewById(R.id.tv_zhuanfa).performClick();
        // The holder's button opens that coupon item, and the extra named kaid carries the item's
        // id.
        assertEquals(item, follow(console, KaQuanItemActivity.class).getIntent().getStringExtra("kaid"));
    }

    /** The agent hands one coupon out and forwards it to li; then the clerk hands out two. */
    private void logsOfTwo() throws Exception {
        resident("li");
        oneToForward();
        forward(tab(console(), 1, 1), 0);
        awaitToast("此卡券已转发成功");
        // Clerk signs in and is added as staff so the hand-out below is logged under clerk;
        // signing back in as agent at the end leaves the later steps as the agent.
        String clerk = signInAs("clerk");
        sql("INSERT INTO dailiyuangong (dailiid, userid, addtime) VALUES (?, ?, 0)", dailiid, clerk);
        // Clerk hands out 2 from the pool's single row.
        handOut(tab(console(), 0, 1), R.id.tv_zhuanfa, "2");
        awaitToast("此卡券分发成功");
        signInAs("agent");
    }

    @Test
    public void allManagersLogOfTheZone() throws Exception {
        logsOfTwo();
        AllDaiLiManagersLogActivity log = Robolectric.buildActivity(AllDaiLiManagersLogActivity.class,
                new Intent(app, AllDaiLiManagersLogActivity.class).putExtra("dailiid", dailiid)).setup().get();
        // Three entries, newest first: clerk's hand-out of 2, the agent's forward to li, and the
        // agent's hand-out of 1.
        RecyclerView list = awaitRows((RecyclerView) log.findViewById(R.id.customerlogList), 3);
        assertEquals("clerk", text(row(list, 0), R.id.tv_username_manager));
        assertEquals("分发了卡券「满百减十」2张", text(row(list, 0), R.id.tv_logcontent));
        assertEquals("转发了卡券「满百减十」No.1", text(row(list, 1), R.id.tv_logcontent));
        assertEquals("li", text(row(list, 1), R.id.tousernickname));
        // Tapping a manager's picture opens that manager's own log, with the zone and the
        // manager's userid as extras.
        row(list, 0).findViewById(R.id.userheadimg).performClick();
        Intent mine = shadowOf(log).getNextStartedActivity();
        assertEquals(DaiLiManagerLogActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(dailiid, mine.getStringExtra("dailiid"));
        assertEquals(value("SELECT userid FROM users WHERE wxnickname = 'clerk'"), mine.getStringExtra("muserid"));
    }

    @Test
    public void oneManagersLog() throws Exception {
        logsOfTwo();
        DaiLiManagerLogActivity log = Robolectric.buildActivity(DaiLiManagerLogActivity.class,
                new Intent(app, DaiLiManagerLogActivity.class).putExtra("dailiid", dailiid).putExtra("muserid", agent)).setup().get();
        // Only the agent's own two entries show here.
        RecyclerView list = awaitRows((RecyclerView) log.findViewById(R.id.customerlogList), 2);
        assertEquals("agent", text(row(list, 1), R.id.tv_username_manager));
        // The right text closes this log and opens the zone-wide one, which shows all three
        // entries.
        log.findViewById(R.id.right_text).performClick();
        assertTrue(log.isFinishing());
        awaitRows((RecyclerView) follow(log, AllDaiLiManagersLogActivity.class).findViewById(R.id.customerlogList), 3);
    }

    @Test
    public void myOwnCouponLog() throws Exception {
        logsOfTwo();
        // li, who received the forward, sees a single entry in the user's own log.
        signInAs("li");
        UserKaQuanLogActivity log = Robolectric.buildActivity(UserKaQuanLogActivity.class).setup().get();
        RecyclerView list = awaitRows((RecyclerView) log.findViewById(R.id.customerlogList), 1);
        assertEquals("我的卡券日志", text(log.findViewById(R.id.title)));
        assertEquals("转发了卡券「满百减十」No.1", text(row(list, 0), R.id.tv_logcontent));
    }
}
