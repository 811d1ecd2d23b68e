/*
 * Robolectric tests that drive the main screen's channel pager against the server behind
 * rule.server. Each test seeds posts with post(...), builds MainActivity with main(), picks a
 * channel fragment by pager position with channel(main, index), then taps rows and checks the
 * Intent each tap started through nextOf, or reads rows back from the server's tables with
 * value(...). The screens load over the network, so every check on a list, text or toast waits
 * first with a polling helper (await, awaitCount, awaitText, awaitToast, awaitValue). Positions 0,
 * 1, 8 and 14 are the channels used. The signed-in user is alice, as the follow and location
 * checks show, and bob authors the posts.
 */
package com.valtavel.wanbaowang.advfragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.MainActivity;
import com.valtavel.wanbaowang.activity.MediaPlayActivity;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.activity.gsyvideoplayer.ListVideoPlayerActivity;
import com.valtavel.wanbaowang.activity.gsyvideoplayer.Video_Bean;
import com.valtavel.wanbaowang.activity.userhome.HisPullNewActivity;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.advfragment.channel.ershoufang.DetailTypeListFragment;
import com.valtavel.wanbaowang.advfragment.channel.ershoufang.Ershoufang;
import com.valtavel.wanbaowang.advfragment.channel.firstpage.FirstPageFragment;
import com.valtavel.wanbaowang.advfragment.channel.firstpage.ShopListonMapActivity;
import com.valtavel.wanbaowang.advfragment.channel.mtypepage.DetailTypeListActivity;
import com.valtavel.wanbaowang.advfragment.channel.mtypepage.MTypePageFragment;
import com.valtavel.wanbaowang.advfragment.channel.video.Video;
import com.valtavel.wanbaowang.kaquan.KaQuanDingShiQiangActivity;
import com.valtavel.wanbaowang.server.Rows;
import com.valtavel.wanbaowang.tabfragment.find.NearbyPersonActivity;
import com.valtavel.wanbaowang.tabfragment.user.UserUpdateLevelActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.MyMoneyBagActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The channel tabs of the main screen, the home page and its grid, the feed cards, the channel lists, videos. */
public class ChannelsTest extends AdvScreens {

    /**
     * Pins the channel order that the other tests index by: 18 tabs, with the fragment classes at
     * positions 0, 3, 9 and 14 that channel(...) hands back.
     */
    @Test
    public void theMainScreenShowsEighteenChannels() {
        MainActivity main = main();
        TabLayout tabs = main.getAdvFragment().getView().findViewById(R.id.tabLayout);
        assertEquals(18, tabs.getTabCount());
        assertEquals("首页", tabs.getTabAt(0).getText());
        assertEquals("短视频", tabs.getTabAt(14).getText());
        assertTrue(channel(main, 0) instanceof FirstPageFragment);
        assertTrue(channel(main, 3) instanceof Ershoufang);
        assertTrue(channel(main, 9) instanceof MTypePageFragment);
        assertTrue(channel(main, 14) instanceof Video);
    }

    /**
     * The second post carries two pipe-separated image paths. The feed lists newest first, so that
     * post is row 0. It is also the only post in the banner, whose adapter ends up holding exactly
     * one page.
     */
    @Test
    public void homeShowsTheNewestPostsAndTheBannerOpensOne() throws Exception {
        post(bob, 5, "招聘厨师", "", "");
        String pictured = post(bob, 110, "出租两居室", "upload/3f2a9c1e-0d4b-4a57_a.jpg|upload/6c1f0a2b-7d11-4e0f_b.jpg", "");
        // The home page sends these cached coordinates to the server, and the await below checks
        // that they land in alice's users row.
        CacheUtils.putString(app, "longitude", "108.95");
        CacheUtils.putString(app, "latitude", "34.27");
        MainActivity main = main();
        View home = channel(main, 0).getView();
        RecyclerView feed = home.findViewById(R.id.recycler_view_firstitem);
        awaitCount(feed, 2);
        assertEquals("出租两居室", text(row(feed, 0), R.id.tv_advcontent));
        assertEquals("bob", text(row(feed, 0), R.id.tv_username));
        // Polled because the location reaches the server asynchronously, with nothing on screen to
        // wait for.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "108.95".equals(value("SELECT longitude FROM users WHERE userid = ?", alice));
            }
        });
        // Banner keeps its pages in a ViewPager as child 0. Its adapter fills only after the
        // banner request answers, hence the wait for a count of 1.
        final ViewPager pictures = (ViewPager) ((Banner) home.findViewById(R.id.banner)).getChildAt(0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pictures.getAdapter() != null && pictures.getAdapter().getCount() == 1;
            }
        });
        ((View) pictures.getAdapter().instantiateItem(pictures, 0)).performClick();
        // instantiateItem builds page 0's view so it can be clicked without laying out the pager.
        // The click must open the pictured post, carried in the id extra.
        assertEquals(pictured, nextOf(main, AdvContentActivity.class).getStringExtra("id"));
    }

    /**
     * The banner endpoint answers with a plain error text instead of rows, yet the feed must still
     * show its one post. awaitQuiet waits for the outstanding requests to settle before the row is
     * read.
     */
    @Test
    public void homeShowsItsPostsWhenTheBannerAnswersAnErrorText() throws Exception {
        post(bob, 5, "招聘厨师", "", "");
        Rows.answer(rule.server, "/android/getfirstpagebannerimgs.php", "Warning: the database is not reachable");
        RecyclerView feed = channel(main(), 0).getView().findViewById(R.id.recycler_view_firstitem);
        awaitCount(feed, 1);
        awaitQuiet();
        assertEquals("招聘厨师", text(row(feed, 0), R.id.tv_advcontent));
    }

    /**
     * Tiles 1 and 3 to 7 start screens, and tile 3 passes alice's id. Tile 2 only shows a toast,
     * and tile 8 moves the main pager to position 14, the short-video channel per the first test.
     * Each nextOf is given the class expected from the tap just before it, so taps and checks
     * alternate in this order.
     */
    @Test
    public void homeGridTilesOpenTheirScreens() {
        MainActivity main = main();
        GridView grid = channel(main, 0).getView().findViewById(R.id.gridview_first_bar);
        tapRow(grid, 1);
        nextOf(main, KaQuanDingShiQiangActivity.class);
        tapRow(grid, 3);
        assertEquals(alice, nextOf(main, HisPullNewActivity.class).getStringExtra("userid"));
        tapRow(grid, 4);
        nextOf(main, UserUpdateLevelActivity.class);
        tapRow(grid, 5);
        nextOf(main, NearbyPersonActivity.class);
        tapRow(grid, 6);
        nextOf(main, ShopListonMapActivity.class);
        tapRow(grid, 7);
        nextOf(main, MyMoneyBagActivity.class);
        tapRow(grid, 2);
        assertEquals("订酒店民宿模块内测中，敬请期待...", ShadowToast.getTextOfLatestToast());
        tapRow(grid, 8);
        assertEquals(14, ((ViewPager) main.getAdvFragment().getView().findViewById(R.id.viewpager_adv)).getCurrentItem());
    }

    /**
     * One card is put through follow, like, report, play, avatar and card taps in turn. Each step
     * looks up row 0 again because the list is rebound after server answers.
     */
    @Test
    public void aFeedCardFollowsLikesReportsAndPlays() throws Exception {
        String id = post(bob, 5, "招聘厨师", "upload/c.jpg", "upload/v.mp4");
        MainActivity main = main();
        RecyclerView feed = channel(main, 0).getView().findViewById(R.id.recycler_view_firstitem);
        awaitCount(feed, 1);
        TextView follow = row(feed, 0).findViewById(R.id.guanzhu);
        assertEquals("+关注", follow.getText().toString());
        follow.performClick();
        awaitToast("已关注");
        // Following writes one fans row with bob as the followed user and alice as the follower.
        assertEquals("1", value("SELECT COUNT(*) FROM fans WHERE userid = ? AND fansuid = ?", bob, alice));
        assertEquals("the card stays followed when the list is bound again", "已关注", text(row(feed, 0), R.id.guanzhu));
        // A second tap does not unfollow. It only shows a toast pointing to the user's home page.
        row(feed, 0).findViewById(R.id.guanzhu).performClick();
        assertEquals("如果要取消关注，请到该用户主页", ShadowToast.getTextOfLatestToast());

        TextView zan = row(feed, 0).findViewById(R.id.zan);
        assertEquals("点赞", zan.getText().toString());
        zan.performClick();
        // Once the server answers, the like count replaces the label, here going to 1.
        awaitText(zan, "1");

        row(feed, 0).findViewById(R.id.report_alarm).performClick();
        // The report menu is a PopupWindow, taken from the application shadow as the latest one
        // shown.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.report_police).performClick();
        awaitToast("举报成功,谢谢");
        assertEquals("1", value("SELECT COUNT(*) FROM reports WHERE advid = ? AND userid = ?", id, alice));

        row(feed, 0).findViewById(R.id.video_play_key).performClick();
        // The player receives the stored video path prefixed with the server host, and starting
        // playback raises the post's points to 1.
        assertEquals("https://www.classifieds.example/upload/v.mp4", nextOf(main, MediaPlayActivity.class).getStringExtra("resource"));
        awaitValue("1", "SELECT points FROM adv WHERE id = ?", id);

        row(feed, 0).findViewById(R.id.iv_avatar).performClick();
        assertEquals(bob, nextOf(main, UserHomeActivity.class).getStringExtra("userid"));
        // Tapping the card outside its buttons opens the post itself by id.
        row(feed, 0).performClick();
        assertEquals(id, nextOf(main, AdvContentActivity.class).getStringExtra("id"));
    }

    /**
     * Posts are added oldest first: first at type 5, ten at type 10, then one at type 110. Row 0
     * is 招聘10, not the newer type-110 post, so that post is not in this channel. A page holds 10
     * rows, newest first, so first arrives only after one pull-up, as row 10.
     */
    @Test
    public void aCategoryChannelListsItsPostsAPageAtATime() throws Exception {
        String first = post(bob, 5, "招聘0", "", "");
        for (int i = 1; i <= 10; i++) post(bob, 10, "招聘" + i, "", "");
        post(bob, 110, "出租", "", "");
        MainActivity main = main();
        Ershoufang jobs = channel(main, 1);
        ListView list = jobs.getView().findViewById(R.id.listview_zhaopin);
        awaitCount(list, 10);
        assertEquals("招聘10", text(row(list, 0), R.id.tv_advcontent));
        // loadMore pulls up the refresh layout, which requests the next page.
        loadMore(jobs.getView().findViewById(R.id.refreshLayout));
        awaitCount(list, 11);
        tapRow(list, 10);
        assertEquals(first, nextOf(main, AdvContentActivity.class).getStringExtra("id"));
    }

    /**
     * With the cached wxunionid cleared, opening the channel shows the toast and never sets an
     * adapter on the list.
     */
    @Test
    public void aCategoryChannelAsksForSignInFirst() throws Exception {
        post(bob, 5, "招聘厨师", "", "");
        CacheUtils.putString(app, "wxunionid", "");
        MainActivity main = main();
        ListView list = channel(main, 1).getView().findViewById(R.id.listview_zhaopin);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(null, list.getAdapter());
    }

    /**
     * Same cleared wxunionid, but a pull-up before anything has loaded still fetches and shows the
     * first page.
     */
    @Test
    public void aCategoryChannelPulledUpBeforeItsFirstPageShowsThatPage() throws Exception {
        post(bob, 5, "招聘厨师", "", "");
        CacheUtils.putString(app, "wxunionid", "");
        Ershoufang jobs = channel(main(), 1);
        loadMore(jobs.getView().findViewById(R.id.refreshLayout));
        ListView list = jobs.getView().findViewById(R.id.listview_zhaopin);
        awaitCount(list, 1);
        assertEquals("招聘厨师", text(row(list, 0), R.id.tv_advcontent));
    }

    /**
     * Once the server forgets every session, the main screen shows the sign-in toast and finishes
     * itself. isFinishing is polled because that only happens after a network answer.
     */
    @Test
    public void anExpiredSessionSignsInAgain() {
        Rows.forgetSessions(rule.server);
        final MainActivity main = main();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.isFinishing();
            }
        });
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The type-660 and type-670 posts both show in channel 8's nav list and the type-5 post does
     * not, giving 2 rows. Grid tile 1 then opens DetailTypeListActivity with key 4.
     */
    @Test
    public void aSubCategoryTileOpensItsTab() throws Exception {
        post(bob, 660, "美发店开业", "", "");
        String cleaning = post(bob, 670, "保洁阿姨", "", "");
        post(bob, 5, "招聘厨师", "", "");
        MainActivity main = main();
        View life = channel(main, 8).getView();
        awaitCount((RecyclerView) life.findViewById(R.id.recycler_view_navitem), 2);
        tapRow((GridView) life.findViewById(R.id.gridview_navbar), 1);
        Intent intent = nextOf(main, DetailTypeListActivity.class);
        assertEquals(4, intent.getIntExtra("key", -1));

        // The started Intent is replayed into a real DetailTypeListActivity so its title and tabs
        // can be checked. It opens on tab 1 of 6.
        final DetailTypeListActivity detail = Robolectric.buildActivity(DetailTypeListActivity.class, intent).setup().get();
        assertEquals("生活服务", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        TabLayout tabs = detail.findViewById(R.id.tabLayout_order);
        assertEquals(6, tabs.getTabCount());
        assertEquals("保姆保洁", tabs.getTabAt(1).getText());
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewpager_order)).getCurrentItem());
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so this tag finds tab 1's fragment once the pager has attached it.
        final String tag = "android:switcher:" + R.id.viewpager_order + ":1";
        // The fragment and its view exist only after the pager lays out, so both are polled before
        // use.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DetailTypeListFragment page = (DetailTypeListFragment) detail.getSupportFragmentManager().findFragmentByTag(tag);
                return page != null && page.getView() != null;
            }
        });
        ListView list = detail.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listview_zhaopin);
        awaitCount(list, 1);
        tapRow(list, 0);
        // Only the type-670 post shows under this tab, and tapping it opens cleaning.
        assertEquals(cleaning, nextOf(detail, AdvContentActivity.class).getStringExtra("id"));
    }

    /**
     * Only the two posts with a video path appear, newest first, each showing a play count of 0
     * with the like marker hidden.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void shortVideosPlayFromTheTappedOneOn() throws Exception {
        String first = post(bob, 5, "第一个视频", "upload/c1.jpg", "upload/v1.mp4");
        String second = post(bob, 5, "第二个视频", "upload/c2.jpg", "upload/v2.mp4");
        post(bob, 5, "没有视频", "", "");
        MainActivity main = main();
        RecyclerView grid = channel(main, 14).getView().findViewById(R.id.recycler_view_video);
        awaitCount(grid, 2);
        assertEquals("播放0次", text(row(grid, 0), R.id.play_cishu));
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.play_dianzan).getVisibility());
        // Tapping row 1, the older post, starts the player with a list from that row to the end,
        // here one item. Its URL is the video path under the portal host and its title is the post
        // text.
        row(grid, 1).performClick();
        List<Video_Bean> playlist = (List<Video_Bean>) nextOf(main, ListVideoPlayerActivity.class).getSerializableExtra("resource");
        assertEquals(1, playlist.size());
        assertEquals("https://www.portal.example/upload/v1.mp4", playlist.get(0).getUrl());
        assertEquals("第一个视频", playlist.get(0).getTitle());
        // Playing also raises that post's points to 1.
        awaitValue("1", "SELECT points FROM adv WHERE id = ?", first);
        // A long press opens the newer post's detail instead of playing.
        row(grid, 0).performLongClick();
        assertEquals(second, nextOf(main, AdvContentActivity.class).getStringExtra("id"));
    }
}
