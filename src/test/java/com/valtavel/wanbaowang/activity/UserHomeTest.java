/*
 * Exercises UserHomeActivity and the lists it links to (posts, fans, follows, clients, invitees),
 * as alice views bob's data or her own. Rows are seeded with sql and read back with value. Follows
 * and client links are made through the screens themselves, so both the tables and the rendered
 * rows get checked. Tests wait for asynchronous loads with await, awaitRows and awaitToast, and
 * find the screen started next with nextOf or follow.
 */
package com.valtavel.wanbaowang.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.userhome.HisClients;
import com.valtavel.wanbaowang.activity.userhome.HisFanslist;
import com.valtavel.wanbaowang.activity.userhome.HisFocus;
import com.valtavel.wanbaowang.activity.userhome.HisPublish;
import com.valtavel.wanbaowang.activity.userhome.HisPullNewActivity;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.server.Rows;
import com.valtavel.wanbaowang.tabfragment.chat.ChatActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile and his lists, as alice sees bob's. */
public class UserHomeTest extends UserScreens {
    /**
     * The id signInAs returned for bob, used as the userid extra and in table lookups.
     */
    private String bob;
    private String alice;

    @Before
    public void bobAndAlice() throws Exception {
        // the scan screen opens a profile for a reply above 1 only, so bob is not the first account
        signInAs("admin");
        bob = signInAs("bob");
        alice = signInAs("alice");
    }

    /** Bob's profile as a list row opens it, loaded. */
    private UserHomeActivity home(String userid) {
        // The fans label is filled only once the profile has loaded, so non-empty text there marks
        // the load as done.
        UserHomeActivity home = start(UserHomeActivity.class, "userid", userid);
        await(() -> !text(home, R.id.id_his_fans).isEmpty());
        return home;
    }

    @Test
    public void showsBobsProfileAndOpensHisShopAvatarAndLists() throws Exception {
        // credit '2' yields the level text asserted below, city and district are joined in the
        // zone label, and headimg is a site-relative path.
        sql("UPDATE users SET credit = '2', city = '西安市', district = '雁塔区', headimg = 'upload/bob.png' WHERE userid = ?", bob);
        sql("INSERT INTO adv (userid, content, addtime) VALUES (?, 'a', 1)", bob);
        sql("INSERT INTO shops (id, userid, name) VALUES (5, ?, '老王小店')", bob);
        UserHomeActivity home = home(bob);
        assertEquals("bob", text(home, R.id.title));
        assertEquals("钻石会员", text(home, R.id.id_head_level));
        assertEquals("西安市雁塔区", text(home, R.id.id_his_zone));
        // The post and fan counts carry their unit suffixes.
        assertEquals("1条", text(home, R.id.id_his_fabu));
        assertEquals("0人", text(home, R.id.id_his_fans));
        assertEquals("+关注", text(home, R.id.guanzhu));

        // The shop row turns visible only when its own lookup returns, which can come after the
        // profile load.
        await(() -> home.findViewById(R.id.rl_his_shop).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.rl_his_shop).performClick();
        assertEquals("5", nextOf(home, ShopHomeActivity.class).getStringExtra("shopid"));
        home.findViewById(R.id.id_his_headimg).performClick();
        // The relative headimg is prefixed with the site base, so the pager receives a full URL.
        ArrayList<?> images = (ArrayList<?>) nextOf(home, ImagePagerActivity.class).getSerializableExtra("image_urls");
        assertEquals("the custom avatar is a site path", "https://api.example/upload/bob.png", images.get(0));
        home.findViewById(R.id.right_arrow_clients).performClick();
        assertEquals(bob, nextOf(home, HisClients.class).getStringExtra("userid"));
    }

    @Test
    public void ownProfileHasNoFollowButtonAndNoShop() {
        // On her own profile, alice gets neither the follow button nor the shop row.
        UserHomeActivity home = home(alice);
        assertEquals(View.GONE, home.findViewById(R.id.guanzhu).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rl_his_shop).getVisibility());
    }

    @Test
    public void anUnknownUserOrSessionClosesTheProfile() {
        // An id with no user gets a no-data toast and the screen closes.
        UserHomeActivity nobody = start(UserHomeActivity.class, "userid", "999");
        awaitToast("没有查询到数据");
        assertTrue(nobody.isFinishing());

        // After the server drops every session, the profile closes and the WeChat sign-in prompt
        // appears.
        Rows.forgetSessions(rule.server);
        UserHomeActivity expired = start(UserHomeActivity.class, "userid", bob);
        await(finishing(expired));
        awaitToast("请先安装微信");

        // The check runs without waiting, so this id makes the screen close during start itself.
        assertTrue(start(UserHomeActivity.class, "userid", "robot").isFinishing());
    }

    @Test
    public void followsAndUnfollowsBob() throws Exception {
        UserHomeActivity home = home(bob);
        // The button toggles: the first click writes a fans row (bob, alice) and relabels the
        // button, the second deletes the row.
        home.findViewById(R.id.guanzhu).performClick();
        awaitToast("已关注");
        assertEquals("已关注", text(home, R.id.guanzhu));
        assertEquals("1", value("SELECT COUNT(*) FROM fans WHERE userid = ? AND fansuid = ?", bob, alice));
        // A freshly opened profile reads the count again, so it shows one fan.
        assertEquals("1人", text(home(bob), R.id.id_his_fans));

        home.findViewById(R.id.guanzhu).performClick();
        awaitToast("取消关注");
        assertEquals("+关注", text(home, R.id.guanzhu));
        // The count covers the whole table, so unfollowing leaves no fans rows at all.
        assertEquals("0", value("SELECT COUNT(*) FROM fans"));
    }

    @Test
    public void startsAPrivateChatWithBob() throws Exception {
        UserHomeActivity home = home(bob);
        // The chat button finishes the profile and opens a chat whose qunid names a group holding
        // both users.
        home.findViewById(R.id.btn_gotochat).performClick();
        await(finishing(home));
        Intent chat = nextOf(home, ChatActivity.class);
        String qunid = chat.getStringExtra("qunid");
        assertEquals(bob, chat.getStringExtra("hisuserid"));
        // qunid is cast to text to compare it with the string extra.
        assertEquals("2", value("SELECT COUNT(*) FROM qunmembers WHERE CAST(qunid AS VARCHAR) = ?", qunid));
        // Chatting with bob again reuses the same group instead of making a new one.
        UserHomeActivity again = home(bob);
        again.findViewById(R.id.btn_gotochat).performClick();
        await(finishing(again));
        assertEquals("the same chat again", qunid, nextOf(again, ChatActivity.class).getStringExtra("qunid"));

        // Chat is refused on her own profile.
        home(alice).findViewById(R.id.btn_gotochat).performClick();
        awaitToast("不能与自己聊天");
        // With the cached wxunionid cleared, the chat button falls back to the WeChat prompt.
        CacheUtils.putString(app, "wxunionid", "");
        home(bob).findViewById(R.id.btn_gotochat).performClick();
        awaitToast("请先安装微信");
    }

    @Test
    public void listsBobsPostsByDay() throws Exception {
        // A fixed epoch second: one post a day before it, one at it with three images, and one a
        // minute before it on the same day.
        long day = 1700000000L;
        sql("INSERT INTO adv (userid, content, images, addtime) VALUES (?, 'old+one', '', ?), (?, '%E6%96%B0', 'a.jpg|b.jpg|c.jpg', ?),"
                + " (?, 'same day', 'd.jpg', ?)", bob, day - 86400, bob, day, bob, day - 60);
        UserHomeActivity home = home(bob);
        home.findViewById(R.id.right_arrow_fabu).performClick();
        HisPublish posts = follow(home, HisPublish.class);
        // Rows come newest first: day, then day - 60, then the day before.
        ListView rows = awaitRows((ListView) posts.findViewById(R.id.listview_hispublish), 3);
        View first = rows.getChildAt(0);
        // Content is URL-decoded: percent escapes here, the plus sign in row 2.
        assertEquals("新", text(first.findViewById(R.id.adv_txt_content)));
        // images is split on '|', so three names show a count of 3; row 1, with one image, hides
        // the count.
        assertEquals("3张", text(first.findViewById(R.id.image_shuliang)));
        // A row shows its date only when its day differs from the row above.
        assertEquals("same day: no date", View.GONE, rows.getChildAt(1).findViewById(R.id.day).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.image_shuliang).getVisibility());
        assertEquals("old one", text(rows.getChildAt(2).findViewById(R.id.adv_txt_content)));
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.day).getVisibility());
        shadowOf(rows).performItemClick(0);
        // Tapping row 0 opens that post, by its id, in AdvContentActivity.
        assertEquals(value("SELECT id FROM adv WHERE content = '%E6%96%B0'"), nextOf(posts, AdvContentActivity.class).getStringExtra("id"));
    }

    @Test
    public void listsBobsFansWithTheirFollowButtons() throws Exception {
        // alice has no fans yet, and her own list gets the own-user title.
        HisFanslist none = start(HisFanslist.class, "userid", alice);
        assertEquals("我的粉丝", text(none, R.id.title));
        awaitText(none.findViewById(R.id.tv_nodata_hisfans), "我还没有粉丝");

        // signInAs switches the current user, so carol follows bob before alice does; alice's
        // later follow is listed first.
        String carol = signInAs("carol");
        home(bob).findViewById(R.id.guanzhu).performClick();
        awaitToast("已关注");
        signInAs("alice");
        home(bob).findViewById(R.id.guanzhu).performClick();
        awaitToast("已关注");
        UserHomeActivity home = home(bob);
        home.findViewById(R.id.right_arrow_fans).performClick();
        HisFanslist fans = follow(home, HisFanslist.class);
        assertEquals("Ta的粉丝", text(fans, R.id.title));
        ListView rows = awaitRows((ListView) fans.findViewById(R.id.listview_hisfans), 2);
        assertTrue(text(rows.getChildAt(0).findViewById(R.id.tv_time_date)).endsWith("日增加"));
        // The row for the viewer herself hides its follow button.
        assertEquals("alice sees no button on her own row", View.GONE, rows.getChildAt(0).findViewById(R.id.guanzhu).getVisibility());
        View carolRow = rows.getChildAt(1);
        assertEquals("carol", text(carolRow.findViewById(R.id.fans_nickname)));
        assertEquals("+关注", text(carolRow.findViewById(R.id.guanzhu)));
        // Following carol from her row relabels that row in place.
        carolRow.findViewById(R.id.guanzhu).performClick();
        awaitToast("已关注");
        assertEquals("已关注", text(carolRow.findViewById(R.id.guanzhu)));
        shadowOf(rows).performItemClick(1);
        assertEquals(carol, nextOf(fans, UserHomeActivity.class).getStringExtra("userid"));
    }

    @Test
    public void listsWhomAliceFollowsAndUnfollowsThere() throws Exception {
        // alice follows bob through his profile, so her own focus list holds exactly him.
        home(bob).findViewById(R.id.guanzhu).performClick();
        awaitToast("已关注");
        UserHomeActivity own = home(alice);
        own.findViewById(R.id.right_arrow_focus).performClick();
        HisFocus focus = follow(own, HisFocus.class);
        assertEquals("我关注的", text(focus, R.id.title));
        View row = awaitRows((ListView) focus.findViewById(R.id.listview_hisfocus), 1).getChildAt(0);
        assertEquals("bob", text(row.findViewById(R.id.fans_nickname)));
        assertEquals("已关注", text(row.findViewById(R.id.guanzhu)));
        row.findViewById(R.id.guanzhu).performClick();
        awaitToast("取消关注");
        assertEquals("+关注", text(row.findViewById(R.id.guanzhu)));

        // bob follows no one, and another user's empty list uses the third-person text.
        HisFocus bobs = start(HisFocus.class, "userid", bob);
        awaitText(bobs.findViewById(R.id.tv_nodata_hisfocus), "Ta还没有关注别人");
    }

    @Test
    public void a15a16BobsClientsAndInviteesAreWhoScannedHisCode() throws Exception {
        // Both lists are empty before any scan.
        HisClients none = start(HisClients.class, "userid", bob);
        awaitText(none.findViewById(R.id.tv_nodata_hisclient), "Ta还没有客户");
        HisPullNewActivity noneInvited = start(HisPullNewActivity.class, "userid", bob);
        awaitText(noneInvited.findViewById(R.id.tv_nodata_hispullnew), "Ta还没有邀请别人");

        // A single scan of bob's code by alice makes her both his client and his invitee.
        scan(userCode(bob));
        awaitToast("已加客户关系");

        HisClients clients = start(HisClients.class, "userid", bob);
        View row = awaitRows((ListView) clients.findViewById(R.id.listview_hisclient), 1).getChildAt(0);
        assertEquals("alice", text(row.findViewById(R.id.fans_nickname)));
        HisPullNewActivity invited = start(HisPullNewActivity.class, "userid", bob);
        ListView rows = awaitRows((ListView) invited.findViewById(R.id.listview_hispullnew), 1);
        // Invitee rows hide the follow button.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.guanzhu).getVisibility());
        assertTrue(text(rows.getChildAt(0).findViewById(R.id.tv_time_date)).endsWith("日增加"));
        shadowOf(rows).performItemClick(0);
        assertEquals(alice, nextOf(invited, UserHomeActivity.class).getStringExtra("userid"));
    }
}
