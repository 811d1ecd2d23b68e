/*
 * Robolectric tests of AdvContentActivity and the screens it opens: the red packet details and the
 * nearby-people picker used for a group push. open() builds the detail screen for a post id and
 * waits until the publish time is shown, so later reads see the loaded post. round() writes a red
 * packet round for bob straight into the server database. Outcomes are checked both in the views
 * and with SQL against server tables such as fans, favorites, comments, moneybag and advpush. Some
 * tests change the signed-in user with signInAs before opening the screen, since ownership decides
 * which controls show and what a tap does.
 */
package com.valtavel.wanbaowang.advfragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.MainActivity;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.activity.WebViewActivity;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.advfragment.channel.SelectNearByPersonActivity;
import com.valtavel.wanbaowang.advfragment.channel.hongbao.AdvHongbaoinforActivity;
import com.valtavel.wanbaowang.server.Rows;
import com.valtavel.wanbaowang.tabfragment.fabu.PingLunMainTieActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post's detail screen, its actions and comments, its red packets and the zone agent's group push. */
public class PostDetailTest extends AdvScreens {
    /**
     * Serial written into every round here; the red packet details screen must receive it back
     * unchanged in its "sn" extra.
     */
    private static final String SN = "0123456789abcdef0123456789abcdef";

    /** The detail screen as every list opens it, once the post is shown. */
    private AdvContentActivity open(String id) {
        // Built the way the lists start it, from an Intent carrying only the post id.
        AdvContentActivity detail = Robolectric.buildActivity(AdvContentActivity.class,
                new Intent(app, AdvContentActivity.class).putExtra("id", id)).setup().get();
        final TextView time = detail.findViewById(R.id.tv_infor_fabutime);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The publish time is set only once the post's reply has been applied, so
                // non-empty text means the screen is ready.
                return time.getText().length() > 0;
            }
        });
        return detail;
    }

    /** A round of red packets bob paid for on the post. */
    private void round(String advid, String money, int amount) throws Exception {
        // A round of amount packets worth money in total. addtime is in seconds, hence the
        // division of the millisecond clock by 1000.
        Rows.insert(rule.server, "INSERT INTO advhongbao (sn, advid, userid, money, amount, addtime) VALUES (?, ?, ?, ?, ?, ?)",
                SN, advid, bob, money, amount, System.currentTimeMillis() / 1000);
    }

    @Test
    public void theDetailShowsThePostAndOpensItsLinks() throws Exception {
        String id = post(bob, 5, "招聘厨师,详见 http://jobs.example.com/cook", "", "");
        AdvContentActivity detail = open(id);
        TextView content = detail.findViewById(R.id.tv_advcontent);
        assertEquals("招聘厨师,详见 http://jobs.example.com/cook", content.getText().toString());
        assertEquals("bob", ((TextView) detail.findViewById(R.id.tv_username)).getText().toString());
        // The location line starts with the district name followed by the distance, which is
        // computed from the cached position.
        assertTrue(((TextView) detail.findViewById(R.id.tv_infor_location)).getText().toString().startsWith("雁塔区 相距"));
        assertEquals("0", ((TextView) detail.findViewById(R.id.ping)).getText().toString());
        // The group-send action is hidden by making it fully transparent, not by setting it GONE,
        // so the check is on alpha.
        assertEquals("no group send for who is not the zone's agent", 0f, detail.findViewById(R.id.right_submit_text).getAlpha(), 0);
        // The URL in the text is wrapped in exactly one MyURLSpan, and clicking it opens
        // WebViewActivity with that URL.
        AdvContentActivity.MyURLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), AdvContentActivity.MyURLSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(content);
        assertEquals("http://jobs.example.com/cook", nextOf(detail, WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void aWrongOrRemovedPostLeadsToTheMainScreen() throws Exception {
        // A malformed id finishes the screen during setup itself, so no wait is needed. A deleted
        // post is only known after the reply, so the second case waits for finishing.
        AdvContentActivity wrong = Robolectric.buildActivity(AdvContentActivity.class,
                new Intent(app, AdvContentActivity.class).putExtra("id", "abc")).setup().get();
        assertTrue(wrong.isFinishing());
        nextOf(wrong, MainActivity.class);

        String id = post(bob, 5, "招聘厨师", "", "");
        // A post marked deleted with isdelete '1' is treated like a missing one and sends the user
        // to the main screen.
        sql("UPDATE adv SET isdelete = '1' WHERE id = ?", id);
        final AdvContentActivity removed = Robolectric.buildActivity(AdvContentActivity.class,
                new Intent(app, AdvContentActivity.class).putExtra("id", id)).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return removed.isFinishing();
            }
        });
        nextOf(removed, MainActivity.class);
    }

    @Test
    public void theDetailLikesStarsFollowsAndShares() throws Exception {
        String id = post(bob, 5, "招聘厨师", "", "");
        AdvContentActivity detail = open(id);
        // Liking from the bottom bar updates both the bottom counter and the header counter.
        detail.findViewById(R.id.ll_dianzan).performClick();
        awaitText((TextView) detail.findViewById(R.id.zan_bottom), "1");
        assertEquals("1", ((TextView) detail.findViewById(R.id.zan)).getText().toString());

        // The star toggles: the first tap adds a favorites row for alice and the second removes
        // it.
        ImageView star = detail.findViewById(R.id.favorite);
        star.performClick();
        awaitToast("已收藏");
        assertEquals("1", value("SELECT COUNT(*) FROM favorites WHERE advid = ? AND userid = ?", id, alice));
        star.performClick();
        awaitToast("已取消收藏");
        assertEquals("0", value("SELECT COUNT(*) FROM favorites WHERE advid = ?", id));

        TextView follow = detail.findViewById(R.id.guanzhu);
        assertEquals("+关注", follow.getText().toString());
        follow.performClick();
        awaitToast("已关注");
        assertEquals("1", value("SELECT COUNT(*) FROM fans WHERE userid = ? AND fansuid = ?", bob, alice));
        follow.performClick();
        assertEquals("如果要取消关注，请到该用户主页", ShadowToast.getTextOfLatestToast());

        // Sharing records the post id under sharewxadvid in the cache.
        detail.findViewById(R.id.ll_zhuanfa).performClick();
        assertEquals(id, CacheUtils.getString(app, "sharewxadvid"));
        detail.findViewById(R.id.iv_avatar).performClick();
        assertEquals(bob, nextOf(detail, UserHomeActivity.class).getStringExtra("userid"));
    }

    @Test
    public void sharingOrOpeningTheAuthorOfAPostThatFailedToLoadDoesNothing() throws Exception {
        String id = post(bob, 5, "招聘厨师", "", "");
        // Points the app at a local address where nothing answers, so the post's load fails before
        // any content is applied.
        System.setProperty("wanbaowang.server", "http://127.0.0.1:1");
        AdvContentActivity detail = Robolectric.buildActivity(AdvContentActivity.class,
                new Intent(app, AdvContentActivity.class).putExtra("id", id)).setup().get();
        awaitQuiet();
        // The real server address is put back so requests made later in this test reach the test
        // server.
        System.setProperty("wanbaowang.server", rule.server.url());
        // Activities queued so far are cleared, so only an activity started by the taps below
        // would be found.
        shadowOf(app).clearNextStartedActivities();
        detail.findViewById(R.id.ll_zhuanfa).performClick();
        detail.findViewById(R.id.iv_avatar).performClick();
        // Neither tap acts without a loaded post: nothing is stored for sharing and no activity
        // starts.
        assertEquals("", CacheUtils.getString(app, "sharewxadvid"));
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void commentsAreLikedRepliedToAndDeletedByThePostsAuthor() throws Exception {
        // alice writes the post herself, so she sees it as its author: no follow button, and
        // delete controls on comments.
        String id = post(alice, 5, "我的帖子", "", "");
        comment(id, bob, "我有兴趣");
        AdvContentActivity detail = open(id);
        assertEquals("no follow button on one's own post", View.GONE, detail.findViewById(R.id.guanzhu).getVisibility());
        RecyclerView comments = detail.findViewById(R.id.listview_pinglun);
        awaitCount(comments, 1);
        assertEquals("bob", text(row(comments, 0), R.id.tv_username_manager));
        assertEquals("我有兴趣", text(row(comments, 0), R.id.tv_advcontent_manager));
        // A comment's like works like the post's: the label becomes the count after the reply.
        TextView like = row(comments, 0).findViewById(R.id.pingofzan);
        assertEquals("赞", like.getText().toString());
        like.performClick();
        awaitText(like, "1");

        detail.findViewById(R.id.ll_pinglun).performClick();
        Intent reply = nextOf(detail, PingLunMainTieActivity.class);
        assertEquals(id, reply.getStringExtra("id"));
        // The comment that the reply screen would post is inserted directly. Its result is then
        // delivered under request code 37, and the detail answers by reloading its comments and
        // the comment count.
        comment(id, bob, "还招人吗");
        shadowOf(detail).receiveResult(reply, 37, new Intent());
        awaitCount(comments, 2);
        awaitText((TextView) detail.findViewById(R.id.ping), "2");
        // The newer comment is listed first.
        assertEquals("还招人吗", text(row(comments, 0), R.id.tv_advcontent_manager));

        // Deleting asks for confirmation. Only the positive button removes the comment on the
        // server, leaving one in the comments table.
        row(comments, 0).findViewById(R.id.tiemasterdeleteping).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitCount(comments, 1);
        assertEquals("1", value("SELECT COUNT(*) FROM comments WHERE mid = ?", id));
    }

    @Test
    public void othersCommentsOnOthersPostsCannotBeDeleted() throws Exception {
        String id = post(bob, 5, "招聘厨师", "", "");
        comment(id, bob, "补充一句");
        RecyclerView comments = open(id).findViewById(R.id.listview_pinglun);
        awaitCount(comments, 1);
        // The comment's author is bob, who also wrote the post, but alice is signed in. Without
        // owning either, she gets no delete button.
        assertEquals(View.GONE, row(comments, 0).findViewById(R.id.tiemasterdeleteping).getVisibility());
    }

    @Test
    public void aRedPacketIsGrabbedOnce() throws Exception {
        String id = post(bob, 5, "发红包了", "", "");
        round(id, "1.00", 1);
        AdvContentActivity detail = open(id);
        final ImageView packet = detail.findViewById(R.id.ninghongbaoimg);
        // The red packet image appears only after the rounds are fetched, so the test waits until
        // it is visible.
        awaitVisible(packet);
        packet.performClick();
        // A round of one packet worth 1.00 gives the whole sum. The toast shows it as 1.0, while
        // moneybag stores 1.00.
        awaitToast("抢到1.0元,已存入钱包中");
        // A grab also opens the round's details with its serial and the post id.
        Intent details = nextOf(detail, AdvHongbaoinforActivity.class);
        assertEquals(SN, details.getStringExtra("sn"));
        assertEquals(id, details.getStringExtra("id"));
        assertEquals("1.00", value("SELECT money FROM moneybag WHERE userid = ?", alice));
        // A second tap only says the packet was already grabbed, and the wallet stays at 1.00.
        packet.performClick();
        awaitToast("已经抢过了,请查看详情");
        assertEquals("1.00", value("SELECT money FROM moneybag WHERE userid = ?", alice));
    }

    @Test
    public void theSenderOnlyViewsHisRound() throws Exception {
        String id = post(bob, 5, "发红包了", "", "");
        round(id, "2.00", 5);
        // Signed in as bob, the sender, the tap only offers to view the round's details.
        signInAs("bob");
        final ImageView packet = open(id).findViewById(R.id.ninghongbaoimg);
        awaitVisible(packet);
        packet.performClick();
        awaitToast("查看红包详情");
        // No moneybag row is created for bob, so his own round cannot pay him.
        assertEquals(null, value("SELECT money FROM moneybag WHERE userid = ?", bob));
    }

    @Test
    public void theRoundsDetailsShowItsSenderAndWhoGrabbed() throws Exception {
        String id = post(bob, 5, "发红包了", "", "");
        round(id, "1.00", 2);
        AdvContentActivity detail = open(id);
        final ImageView packet = detail.findViewById(R.id.ninghongbaoimg);
        awaitVisible(packet);
        packet.performClick();
        // With 1.00 split into 2 packets, the grabbed amount is not fixed. The test therefore only
        // waits for a toast starting with "抢到" and reads the amount from advhongbaoling further
        // down.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("抢到");
            }
        });
        AdvHongbaoinforActivity info = Robolectric.buildActivity(AdvHongbaoinforActivity.class,
                nextOf(detail, AdvHongbaoinforActivity.class)).setup().get();
        awaitText((TextView) info.findViewById(R.id.tv_fahongbaoer_nickname), "bob");
        // The summary counts the sender's rounds (1), the packets (2) and the total (1.00).
        assertEquals("发1次,共2个红包,总计1.00元", ((TextView) info.findViewById(R.id.tv_hongbao_information)).getText().toString());
        ListView grabbed = info.findViewById(R.id.lv_linghongbaoinfor);
        awaitCount(grabbed, 1);
        assertEquals("alice", text(row(grabbed, 0), R.id.qiangnickname));
        assertEquals(value("SELECT money FROM advhongbaoling WHERE userid = ?", alice) + "元", text(row(grabbed, 0), R.id.qianghongbaomoney));
        info.findViewById(R.id.iv_fahongbaoer_headimg).performClick();
        assertEquals(bob, nextOf(info, UserHomeActivity.class).getStringExtra("userid"));
    }

    @Test
    public void theZoneAgentPushesAPostToNearbyPeople() throws Exception {
        // carol sits at 108.95/34.27 and bob at 109.20/34.50. Both become known nearby people
        // before alice signs in again.
        String carol = locatedAt("carol", "108.95", "34.27");
        locatedAt("bob", "109.20", "34.50");
        signInAs("alice");
        CacheUtils.putString(app, "longitude", "108.94");
        // alice's cached position is 108.94/34.26, closest to carol.
        CacheUtils.putString(app, "latitude", "34.26");
        // alice is the agent of 雁塔区 (zone 1), as the back office makes one
        sql("INSERT INTO daili (zoneid, userid, addtime) VALUES (1, ?, 0)", alice);
        String id = post(bob, 5, "招聘厨师", "", "");
        AdvContentActivity detail = open(id);
        TextView groupSend = detail.findViewById(R.id.right_submit_text);
        // An agent of the post's zone sees the group-send action labelled "群发".
        assertEquals("群发", groupSend.getText().toString());
        groupSend.performClick();
        Intent pick = nextOf(detail, SelectNearByPersonActivity.class);
        assertEquals(id, pick.getStringExtra("advid"));

        SelectNearByPersonActivity select = Robolectric.buildActivity(SelectNearByPersonActivity.class, pick).setup().get();
        ListView people = select.findViewById(R.id.listview_nearbyperson);
        // Both located users are listed nearest first, so carol comes before bob.
        awaitCount(people, 2);
        View nearest = row(people, 0);
        assertEquals("carol", text(nearest, R.id.fans_nickname));
        nearest.performClick();
        // The title counts the people selected so far.
        assertEquals("选择附近的人:1", ((TextView) select.findViewById(R.id.title)).getText().toString());
        select.findViewById(R.id.right_submit_text).performClick();
        // Submitting pushes to the one selected person, closes the picker, and stores an advpush
        // row for carol against the post.
        awaitToast("本次群发通知共完成1人次");
        assertTrue(select.isFinishing());
        assertEquals(carol, value("SELECT userid FROM advpush WHERE advid = ?", id));
    }

    /** Signs in as the code's user, who opens the main screen at the given place (so the server knows it). */
    private String locatedAt(String code, final String longitude, String latitude) {
        final String userid = signInAs(code);
        CacheUtils.putString(app, "longitude", longitude);
        CacheUtils.putString(app, "latitude", latitude);
        main();
        awaitValue(longitude, "SELECT longitude FROM users WHERE userid = ?", userid);
        return userid;
    }
}
