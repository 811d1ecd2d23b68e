/*
 * Drives the discover menu, the "me" tab and the zone agent's screens inside Robolectric, against
 * a database the tests seed and then read back with SQL. Each test writes its own users, posts,
 * reports or fees through the TabScreens helpers. It then opens a screen in one of two ways: by
 * clicking a row and passing on the intent that click started, or by starting the activity with an
 * intent built by hand. It waits for rows, text, toasts or a polled condition instead of asserting
 * at once. signInAs switches the acting user, and resident() always ends signed in as "me", so
 * code after it acts as me.
 */
package com.valtavel.wanbaowang.tabfragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.LocationActivity;
import com.valtavel.wanbaowang.activity.WebViewActivity;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.tabfragment.find.FindFragment2;
import com.valtavel.wanbaowang.tabfragment.find.NearbyBusinessopportunityActivity;
import com.valtavel.wanbaowang.tabfragment.find.NearbyPersonActivity;
import com.valtavel.wanbaowang.tabfragment.find.NearbyWorkActivity;
import com.valtavel.wanbaowang.tabfragment.user.UserFragment;
import com.valtavel.wanbaowang.tabfragment.user.UserUpdateLevelActivity;
import com.valtavel.wanbaowang.tabfragment.user.myfavorite.MyFavoriteActivity;
import com.valtavel.wanbaowang.tabfragment.user.myproxy.DisposeJubaoActivity;
import com.valtavel.wanbaowang.tabfragment.user.myproxy.EmpowerActivity;
import com.valtavel.wanbaowang.tabfragment.user.zonedaili.ZoneDaiLiActivity;
import com.valtavel.wanbaowang.utils.Constants;
import com.valtavel.wanbaowang.zxing.SaoMaZxingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover menu, the "me" tab's pages and the zone agent's (H18, H20, H26, H30-H32), along the screens' joins. */
public class UserJobsTest extends TabScreens {
    /** Another user, living in the Yanta district (as the location refresh stores it); me signed in again. */
    private String resident(String code) throws Exception {
        String userid = signInAs(code);
        // Gives this user the same city and district as zone 1 in agent(). The report and grant
        // tests depend on this, because the agent handles only users of that zone.
        sql("UPDATE users SET city = '西安市', district = '雁塔区' WHERE userid = ?", userid);
        // Signs back in as me so the caller carries on as me, while the returned id still belongs
        // to the other user.
        signInAs("me");
        return userid;
    }

    /** Me as the agent of zone 1 (Xi'an, Yanta), as the back office makes one: its dailiid. */
    private String agent() throws Exception {
        sql("INSERT INTO daili (zoneid, userid, addtime) VALUES (1, ?, 0)", me);
        // MAX(id) is the row just inserted only if nothing else writes to daili between the two
        // statements.
        return value("SELECT MAX(id) FROM daili");
    }

    @Test
    public void theDiscoverMenuOpensItsScreens() {
        FindFragment2 menu = host(new FindFragment2());
        int[] rows = {R.id.rl_map_location, R.id.rb_saoma, R.id.rl_to_webview_shopping, R.id.rl_nearby_person, R.id.rl_nearby_work,
                R.id.rl_nearby_business};
        Class<?>[] screens = {LocationActivity.class, SaoMaZxingActivity.class, WebViewActivity.class, NearbyPersonActivity.class,
                NearbyWorkActivity.class, NearbyBusinessopportunityActivity.class};
        Intent[] started = new Intent[rows.length];
        // Each click must open the screen at the same index. Keep rows and screens the same length
        // and order, because started[2] is read below as the shopping web view's intent.
        for (int i = 0; i < rows.length; i++) {
            menu.getView().findViewById(rows[i]).performClick();
            started[i] = next(screens[i]);
        }
        // The map location row is expected to have set this static flag by the time
        // LocationActivity was opened.
        assertTrue(LocationActivity.isClickIn);
        assertEquals("https://www.appshop.example/bao/", started[2].getStringExtra("url"));
    }

    @Test
    public void listsJobsAndBusinessNearby() throws Exception {
        String other = resident("other");
        String job = post(other, 13, "招厨师");
        String far = post(other, 5, "北京招聘");
        // Moves the second post to about 39.90, 116.40, far from LAT/LNG, so the first post alone
        // is expected at row 0 of the nearby-work list.
        sql("UPDATE adv SET latitude = '39.90', longitude = '116.40' WHERE id = ?", far);
        String deal = post(other, 720, "招商加盟");
        // The position is set before the menu opens, so the nearby screens read it when they load.
        standAt(LAT, LNG);
        FindFragment2 menu = host(new FindFragment2());
        menu.getView().findViewById(R.id.rl_nearby_work).performClick();
        // Starts the activity from the intent the click produced, so the screen receives that
        // intent's extras.
        NearbyWorkActivity work = start(NearbyWorkActivity.class, next(NearbyWorkActivity.class));
        ListView jobs = awaitRows((ListView) work.findViewById(R.id.listview_nearbywork), 1);
        // Joins the nickname and the content with "|" so one assertion checks both, e.g.
        // "other|招厨师".
        assertEquals("other|招厨师", text(jobs.getChildAt(0).findViewById(R.id.title_head_name)) + "|"
                + text(jobs.getChildAt(0).findViewById(R.id.advtxt_content)));
        shadowOf(jobs).performItemClick(0);
        // Tapping a row must open AdvContentActivity with the post's id in the "id" extra.
        assertEquals(job, next(AdvContentActivity.class).getStringExtra("id"));
        // Reuses the same menu fragment; the business list must show the post made above as its
        // first row.
        menu.getView().findViewById(R.id.rl_nearby_business).performClick();
        NearbyBusinessopportunityActivity business = start(NearbyBusinessopportunityActivity.class, next(NearbyBusinessopportunityActivity.class));
        shadowOf(awaitRows((ListView) business.findViewById(R.id.listview_nearbybo), 1)).performItemClick(0);
        assertEquals(deal, next(AdvContentActivity.class).getStringExtra("id"));
    }

    @Test
    public void listsMyFavourites() throws Exception {
        String post = post(resident("other"), 13, "招厨师");
        // The favourite is inserted directly with me as its owner, before the tab opens, so the
        // list loads it.
        sql("INSERT INTO favorites (advid, userid, addtime) VALUES (?, ?, 0)", post, me);
        UserFragment user = tab(R.id.rb_my, UserFragment.class);
        user.getView().findViewById(R.id.rl_user_favorite).performClick();
        MyFavoriteActivity favourites = start(MyFavoriteActivity.class, next(MyFavoriteActivity.class));
        ListView list = awaitRows((ListView) favourites.findViewById(R.id.listview_myfavorite), 1);
        assertEquals("other|招厨师", text(list.getChildAt(0).findViewById(R.id.title_head_name)) + "|"
                + text(list.getChildAt(0).findViewById(R.id.advtxt_content)));
        shadowOf(list).performItemClick(0);
        assertEquals(post, next(AdvContentActivity.class).getStringExtra("id"));
    }

    @Test
    public void theAgentRestrictsOneReportedPostAndBansTheAuthorOfAnother() throws Exception {
        String other = resident("other");
        String spam = post(other, 13, "刷单");
        String fraud = post(other, 13, "诈骗");
        // Me reports both posts in one insert; the reports table then holds two rows.
        sql("INSERT INTO reports (advid, userid, addtime) VALUES (?, ?, 0), (?, ?, 0)", spam, me, fraud, me);
        DisposeJubaoActivity reports = start(DisposeJubaoActivity.class, new Intent().putExtra("dailiid", agent()));
        ListView list = awaitRows((ListView) reports.findViewById(R.id.listview_jubao_adv), 2);
        // The post made second (fraud) is expected at row 0, which leaves the spam post at row 1.
        assertEquals("诈骗", text(list.getChildAt(0).findViewById(R.id.advtxt_content)));
        // Clicks the delete button of row 1 (spam) and confirms through the dialog's positive
        // button.
        list.getChildAt(1).findViewById(R.id.delete_adv_common).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("操作成功");
        // "0|0" means the spam post is now offline but not deleted.
        assertEquals("0|0", value("SELECT isonline || '|' || isdelete FROM adv WHERE id = ?", spam));
        // Once that report is handled, the list should shrink to one row, with the fraud post at
        // row 0.
        list = awaitRows(list, 1);
        list.getChildAt(0).findViewById(R.id.overid).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // No toast is awaited after the ban, so the test polls until fenghao holds exactly one row
        // for the author.
        await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "1".equals(value("SELECT COUNT(*) FROM fenghao WHERE userid = ?", other));
            }
        });
        // "1|0" means the fraud post is deleted and no reports remain.
        assertEquals("1|0", value("SELECT isdelete || '|' || (SELECT COUNT(*) FROM reports) FROM adv WHERE id = ?", fraud));
    }

    @Test
    public void theAgentGrantsTheLevelAUserOfHisZoneOrdered() throws Exception {
        String other = resident("other");
        // resident() left me signed in, so the test switches to the other user to place the order.
        signInAs("other");
        UserUpdateLevelActivity level = start(UserUpdateLevelActivity.class, new Intent());
        awaitText(level, R.id.tv_level_tips, "您当前级别是:普通用户");
        level.findViewById(R.id.zs_user).performClick();
        level.findViewById(R.id.wx_pay_year_fee).performClick();
        // Waits for the level screen to finish after the fee payment is chosen.
        await(finishing(level));
        // Switches back to me as the agent; the dailiid extra comes from agent(), which was
        // created for zone 1.
        signInAs("me");
        EmpowerActivity grant = start(EmpowerActivity.class, new Intent().putExtra("dailiid", agent()));
        ListView list = awaitRows((ListView) grant.findViewById(R.id.listview_vip_user), 1);
        assertEquals("other", text(list.getChildAt(0).findViewById(R.id.vip_nickname)));
        assertEquals("授权vip", text(list.getChildAt(0).findViewById(R.id.empower_vip)));
        list.getChildAt(0).findViewById(R.id.empower_vip).performClick();
        awaitToast("授权成功");
        // "1|1|2" means ispay, empower and level after the grant.
        assertEquals("1|1|2", value("SELECT ispay || '|' || empower || '|' || level FROM yearfees WHERE userid = ?", other));
        signInAs("other");
        // A new level screen opened as the other user must show the granted level.
        awaitText(start(UserUpdateLevelActivity.class, new Intent()), R.id.tv_level_tips, "您当前级别是:钻石会员");
    }

    @Test
    public void appliesToBeTheCityPartnerAndWaits() throws Exception {
        // Seeds the partner rules text that the dailitext view is expected to show.
        sql("INSERT INTO dailizhence (content, addtime) VALUES ('城市合伙人负责本区县的信息审核', 0)");
        // The static location is set to zone 1's province, city and district, so the application
        // names 雁塔区.
        Constants.PROVINCE = "陕西省";
        Constants.CITY = "西安市";
        Constants.DISTRICT = "雁塔区";
        UserFragment user = tab(R.id.rb_my, UserFragment.class);
        user.getView().findViewById(R.id.rl_user_zonedaili).performClick();
        ZoneDaiLiActivity apply = start(ZoneDaiLiActivity.class, next(ZoneDaiLiActivity.class));
        awaitText(apply, R.id.dailitext, "城市合伙人负责本区县的信息审核");
        awaitText(apply, R.id.tv_nodata, "申请城市合伙人");
        apply.findViewById(R.id.btn_shenqing).performClick();
        awaitToast("提交成功,等待审核,请电话客服或微信留言");
        ListView list = awaitRows((ListView) apply.findViewById(R.id.listvies_dalidedail), 1);
        assertEquals("雁塔区|待审核", text(list.getChildAt(0).findViewById(R.id.dailizone)) + "|"
                + text(list.getChildAt(0).findViewById(R.id.dailistate)));
        // Once a pending application is listed, the apply button must be hidden.
        assertEquals(View.GONE, apply.findViewById(R.id.btn_shenqing).getVisibility());
        // Applying creates no daili row, so me is not yet an agent.
        assertEquals("pending: no agent yet", "0", value("SELECT COUNT(*) FROM daili WHERE userid = ?", me));
    }
}
