/*
 * Chat tab tests that seed rows with sql, sign users in, and drive the screens. Each checks both
 * what the screens show and what the server stored. Group 7 with two members is the usual start.
 * Every ChatActivity built here is tracked so it can be stopped, and tests stop their chats before
 * switching users. Screens started for a result are built by hand, and their result is passed back
 * with receiveResult. Small Callable helpers (stored, alpha, started, awaitGrid) turn row or view
 * states into conditions for await().
 */
package com.valtavel.wanbaowang.tabfragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.UserHomeActivity;
import com.valtavel.wanbaowang.tabfragment.chat.ChatActivity;
import com.valtavel.wanbaowang.tabfragment.chat.ChatFragment;
import com.valtavel.wanbaowang.tabfragment.chat.hongbao.HongBaoInforActivity;
import com.valtavel.wanbaowang.tabfragment.chat.hongbao.SubmitHongbaoActivity;
import com.valtavel.wanbaowang.tabfragment.chat.location.SubmitLocationActivity;
import com.valtavel.wanbaowang.tabfragment.chat.qun.BuildQunActivity;
import com.valtavel.wanbaowang.tabfragment.chat.qun.FindQunActivity;
import com.valtavel.wanbaowang.tabfragment.chat.qun.QunInforActivity;
import com.valtavel.wanbaowang.tabfragment.chat.qun.UpdateQunInforActivity;
import com.valtavel.wanbaowang.tabfragment.chat.textchat.ChatMessage;
import com.valtavel.wanbaowang.tabfragment.find.NearbyPersonActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The chat tab's jobs, from the bottom tab of the main screen along the screens' joins. */
public class ChatJobsTest extends TabScreens {
    /**
     * Every ChatActivity built through chat(Intent) goes here, so stopChats can take it through
     * pause, stop and destroy.
     */
    private final List<ActivityController<ChatActivity>> chats = new ArrayList<>();
    /**
     * The second member's user id, set by group() or followsSomeoneNearby.
     */
    private String other;

    /** Chats stop when the test ends: their poll thread ends with them. */
    @After
    public void stopChats() {
        // Pause, stop, destroy follows the lifecycle order. Clearing the list means a stopChats
        // call made mid-test is not repeated by @After.
        for (ActivityController<ChatActivity> chat : chats) chat.pause().stop().destroy();
        chats.clear();
    }

    /** Group 7, 钓友, of me (its owner) and other; allow 1 when entry needs the owner. */
    private void group(String allow) throws Exception {
        other = signInAs("other");
        // Signing in as "other" first and "me" last leaves me as the current user and the group's
        // owner.
        me = signInAs("me");
        // Name and summary are stored Uri-encoded; the screens show them decoded, so assertions
        // compare screens with plain text and rows with Uri.encode.
        sql("INSERT INTO qun (id, gname, summary, userid, allow, latitude, longitude, qunkey, vtime)"
                + " VALUES (7, ?, ?, ?, ?, ?, ?, 'k7', 0)", Uri.encode("钓友"), Uri.encode("周末钓鱼"), me, allow, "" + LAT, "" + LNG);
        // Both memberships go in one multi-row insert, so group 7 has exactly two members.
        sql("INSERT INTO qunmembers (qunid, userid, addtime) VALUES (7, ?, 0), (7, ?, 0)", me, other);
    }

    /** The group's chat as the chat tab opens it. */
    private ChatActivity chat() {
        // The title is Uri-encoded, matching the stored gname; the head image is empty.
        return chat(new Intent(app, ChatActivity.class).putExtra("qunid", "7").putExtra("quntitle", Uri.encode("钓友"))
                .putExtra("qunheadimg", ""));
    }

    private ChatActivity chat(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // polling are live on return.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chats.add(chat);
        return chat.get();
    }

    private static ChatMessage last(final ChatActivity chat, final int count) {
        // awaitRows waits for count rows; the last one is at index count − 1, so count 2 reads
        // item 1.
        ListView list = awaitRows((ListView) chat.findViewById(R.id.chat_listview), count);
        return (ChatMessage) list.getAdapter().getItem(count - 1);
    }

    private Callable<Boolean> stored(final String sql, final Object... args) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // True only when the query returns exactly "1", so a second matching row keeps the
                // wait going instead of passing.
                return "1".equals(value(sql, args));
            }
        };
    }

    @Test
    public void theChatTabListsMyGroupsAndTakesOneOff() throws Exception {
        group("0");
        // One message from the other member, so the group row shows one unread item ahead of its
        // text.
        sql("INSERT INTO msgs (qunid, sendid, ctype, content, sendtime) VALUES (7, ?, '0', ?, 100)", other, Uri.encode("在吗"));
        ChatFragment tab = tab(R.id.rb_sixin, ChatFragment.class);
        // With no groups the list has five fixed rows at positions 0–4. Group 7 adds a sixth, at
        // position 5.
        ListView list = awaitRows((ListView) tab.getView().findViewById(R.id.listview), 6);
        assertEquals("钓友", text(list.getChildAt(5).findViewById(R.id.qun_name)));
        assertEquals("[1条]在吗", text(list.getChildAt(5).findViewById(R.id.qun_chat_content)));
        shadowOf(list).performItemClick(5);
        assertEquals("7", next(ChatActivity.class).getStringExtra("qunid"));

        // Long-press on position 5 (id 5) opens the popup whose id_map_common item removes the
        // group from the list.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(5), 5, 5);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_map_common).performClick();
        awaitToast("已删除");
        assertEquals(5, list.getAdapter().getCount());
        // The membership row stays and is only marked hidden, so the user is still a member.
        assertEquals("1", value("SELECT hidden FROM qunmembers WHERE qunid = 7 AND userid = ?", me));
    }

    @Test
    public void sendsTextAndTheOtherMemberReceivesIt() throws Exception {
        group("0");
        ChatActivity mine = chat();
        type(mine, R.id.edit_sendmessage, "你好 朋友");
        mine.findViewById(R.id.id_btn_send).performClick();
        // The stored content is Uri-encoded, so the match uses the encoded text.
        await(stored("SELECT COUNT(*) FROM msgs WHERE sendid = ? AND ctype = '0' AND content = ?", me, Uri.encode("你好 朋友")));
        // The sender's chat is stopped before switching users, so its polling no longer runs for
        // the old session.
        stopChats();
        signInAs("other");
        ChatMessage got = last(chat(), 2);
        // The message was stored with ctype '0' but reaches the other member's list with ctype
        // "1".
        assertEquals("你好 朋友|1|" + me, got.getContent() + "|" + got.getCtype() + "|" + got.getUserid());
    }

    @Test
    public void sendsAPictureAPlaceAndAVideo() throws Exception {
        group("0");
        // The place message later carries this position, which is matched exactly against "34.26"
        // and "108.94".
        standAt(LAT, LNG);
        ChatActivity chat = chat();
        chat.findViewById(R.id.iv_jiahao).performClick();
        chat.findViewById(R.id.xiangce).performClick();
        pick(chat, photo("p.png"));
        // The picture row (ctype "2") is the second row in the sender's list, and the progress bar
        // has reached 100.
        assertEquals("2", last(chat, 2).getCtype());
        assertEquals("the upload's progress shown to its end", 100, ((ProgressBar) chat.findViewById(R.id.progressbar)).getProgress());
        // content LIKE 'upload/%' means the server kept the file and the message holds its site
        // path.
        await(stored("SELECT COUNT(*) FROM msgs WHERE ctype = '2' AND content LIKE 'upload/%'"));

        chat.findViewById(R.id.dingwei).performClick();
        // Robolectric does not start the next activity by itself. The location screen is built
        // from the requested intent, and its result is handed back with receiveResult.
        Intent where = shadowOf(chat).getNextStartedActivityForResult().intent;
        SubmitLocationActivity place = Robolectric.buildActivity(SubmitLocationActivity.class, where).setup().get();
        // Waits until the address field shows the coordinates as "34.26,108.94".
        awaitText(place, R.id.submit_location_address, LAT + "," + LNG);
        place.findViewById(R.id.submit_location_send).performClick();
        shadowOf(chat).receiveResult(where, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        // The place message is third, with ctype "8", and the server row holds the same latitude
        // and longitude.
        assertEquals("8", last(chat, 3).getCtype());
        await(stored("SELECT COUNT(*) FROM msgs WHERE ctype = '8' AND latitude = ? AND longitude = ?", "" + LAT, "" + LNG));

        chat.findViewById(R.id.video).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.select_local_video_file).performClick();
        // 2048 zero bytes are enough for a file to pick; only the type of the message and the
        // upload path are checked.
        File video = new File(app.getCacheDir(), "v.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[2048]);
        out.close();
        pick(chat, video);
        // The video message is fourth, with ctype "6".
        assertEquals("6", last(chat, 4).getCtype());
        await(stored("SELECT COUNT(*) FROM msgs WHERE ctype = '6' AND content LIKE 'upload/%'"));
    }

    @Test
    public void theRobotRowOpensTheRobotChat() throws Exception {
        ChatFragment tab = tab(R.id.rb_sixin, ChatFragment.class);
        // Position 4 of the five fixed rows opens the robot chat.
        shadowOf(awaitRows((ListView) tab.getView().findViewById(R.id.listview), 5)).performItemClick(4);
        ChatActivity robot = chat(next(ChatActivity.class));
        // The robot chat hides the button that opens pictures, places and video.
        assertEquals(View.GONE, robot.findViewById(R.id.iv_jiahao).getVisibility());
        type(robot, R.id.edit_sendmessage, "天气");
        robot.findViewById(R.id.id_btn_send).performClick();
        // Three rows, with the robot's answer last and user id "robot". The answer quotes the
        // typed word back.
        ChatMessage answer = last(robot, 3);
        assertEquals("robot|小宝还不知道“天气”,换个说法试试", answer.getUserid() + "|" + answer.getContent());
    }

    @Test
    public void aMemberGrabsTheRedPacketAndSeesWhoGotWhat() throws Exception {
        group("0");
        payPassword(walletWithReward(), "123456");
        ChatActivity mine = chat();
        mine.findViewById(R.id.iv_jiahao).performClick();
        mine.findViewById(R.id.hongbao).performClick();
        Intent form = shadowOf(mine).getNextStartedActivityForResult().intent;
        SubmitHongbaoActivity hongbao = Robolectric.buildActivity(SubmitHongbaoActivity.class, form).setup().get();
        // The form limits the packet count to 1 for this two-member group.
        awaitText(hongbao, R.id.qunofnumber, "最多能发1个拼手气红包");
        // 0.5 in total, split into one packet.
        type(hongbao, R.id.hongbaototalmoney, "0.5");
        type(hongbao, R.id.hongbaototalsum, "1");
        hongbao.findViewById(R.id.putinmoney).performClick();
        pay("123456");
        await(finishing(hongbao));
        // The packet form's result goes back to the chat by hand, which then shows the packet as
        // its second row.
        shadowOf(mine).receiveResult(form, shadowOf(hongbao).getResultCode(), shadowOf(hongbao).getResultIntent());
        // The sender sees ctype "10"; the other member sees the same packet with ctype "11" below.
        assertEquals("10", last(mine, 2).getCtype());
        stopChats();

        signInAs("other");
        ChatActivity his = chat();
        ChatMessage packet = last(his, 2);
        assertEquals("11", packet.getCtype());
        ((ListView) his.findViewById(R.id.chat_listview)).getChildAt(1).findViewById(R.id.item_left_img).performClick();
        // Tapping the packet's left-side image in row 1 opens a dialog some time later, so the
        // test polls until it is showing.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.hongbao_infor).performClick();
        HongBaoInforActivity infor = Robolectric.buildActivity(HongBaoInforActivity.class, next(HongBaoInforActivity.class)).setup().get();
        ListView grabbed = awaitRows((ListView) infor.findViewById(R.id.lv_qianghongbaoinfor), 1);
        // Only one packet, so the whole 0.50 goes to the other member, and their moneybag row
        // reads 0.50.
        assertEquals("1个红包共0.50元", text(infor.findViewById(R.id.tv_hongbao_infor)));
        // Everything but digits and the dot is stripped, leaving the bare amount.
        assertEquals("0.50", text(grabbed.getChildAt(0).findViewById(R.id.qianghongbaomoney)).replaceAll("[^0-9.]", ""));
        assertEquals("0.50", value("SELECT money FROM moneybag WHERE userid = ?", other));
    }

    @Test
    public void createsAGroupWithAHeadImage() throws Exception {
        ChatFragment tab = tab(R.id.rb_sixin, ChatFragment.class);
        ListView list = awaitRows((ListView) tab.getView().findViewById(R.id.listview), 5);
        // Position 2 of the fixed rows opens group creation.
        shadowOf(list).performItemClick(2);
        final BuildQunActivity build = start(BuildQunActivity.class, next(BuildQunActivity.class));
        type(build, R.id.id_qunname, "钓鱼群");
        type(build, R.id.qun_comment, "周末 钓鱼");
        ((Switch) build.findViewById(R.id.switch_shenpi)).setChecked(true);
        build.findViewById(R.id.id_headimg).performClick();
        pick(build, photo("q.png"));
        // Reads the private qun_headimg_url by reflection and waits until the upload has returned
        // an upload/ path. Submitting earlier would save the group without a head image, and the
        // LIKE check below would fail.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String head = ReflectionHelpers.getField(build, "qun_headimg_url");
                return head != null && head.startsWith("upload/");
            }
        });
        build.findViewById(R.id.btn_newqun).performClick();
        await(finishing(build));
        String qunid = next(QunInforActivity.class).getStringExtra("qunid");
        // The intent carries the id as text, so the id column is cast to VARCHAR for the match.
        // allow is 1 because the approval switch was turned on.
        assertEquals(Uri.encode("钓鱼群") + "|" + Uri.encode("周末 钓鱼") + "|1|" + me, value("SELECT gname || '|' || summary || '|'"
                + " || allow || '|' || userid FROM qun WHERE CAST(id AS VARCHAR) = ? AND gheadimg LIKE 'upload/%'", qunid));
        // Only the creator is a member of the new group.
        assertEquals("1", value("SELECT COUNT(*) FROM qunmembers WHERE CAST(qunid AS VARCHAR) = ?", qunid));
    }

    @Test
    public void findsNearbyGroupsAndOpensAnOpenOne() throws Exception {
        group("1");
        // Group 8 leaves allow unset and lies 0.01° north, about 1.1 km away; group 7 (allow "1")
        // is at the test position.
        sql("INSERT INTO qun (id, gname, userid, latitude, longitude, qunkey, vtime) VALUES (8, 'open', ?, ?, ?, 'k8', 0)",
                other, "" + (LAT + 0.01), "" + LNG);
        signInAs("stranger");
        standAt(LAT, LNG);
        ChatFragment tab = tab(R.id.rb_sixin, ChatFragment.class);
        // Position 3 of the fixed rows opens the group search.
        shadowOf(awaitRows((ListView) tab.getView().findViewById(R.id.listview), 5)).performItemClick(3);
        FindQunActivity find = start(FindQunActivity.class, next(FindQunActivity.class));
        ListView list = awaitRows((ListView) find.findViewById(R.id.qun_listview), 2);
        // Group 7 is listed first and shows its decoded name and summary.
        assertEquals("钓友", text(list.getChildAt(0).findViewById(R.id.qunname)));
        assertEquals("周末钓鱼", text(list.getChildAt(0).findViewById(R.id.qunsummary)));
        shadowOf(list).performItemClick(0);
        // Group 7 needs the owner, so the tap only shows a toast. Group 8 then opens its info
        // screen.
        awaitToast("此群只有被群主邀请才可进群");
        shadowOf(list).performItemClick(1);
        // Waits for any started activity before next() reads it.
        await(started(find));
        assertEquals("8", next(QunInforActivity.class).getStringExtra("qunid"));
    }

    @Test
    public void aVisitorSeesTheGroupAndEntersIt() throws Exception {
        group("0");
        String visitor = signInAs("visitor");
        QunInforActivity infor = start(QunInforActivity.class, new Intent().putExtra("qunid", "7"));
        awaitText(infor, R.id.id_nickname, "钓友");
        assertEquals("周末钓鱼", text(infor.findViewById(R.id.tv_quncomment)));
        // The visitor is not the owner, so the edit button is fully transparent.
        assertEquals(0f, infor.findViewById(R.id.save_right).getAlpha(), 0);
        // Waits until the member grid's adapter reports four items.
        awaitGrid(infor, 4);
        infor.findViewById(R.id.btn_enterqun).performClick();
        await(finishing(infor));
        Intent chat = next(ChatActivity.class);
        assertEquals("7|钓友", chat.getStringExtra("qunid") + "|" + chat.getStringExtra("quntitle"));
        // Entering the group adds the visitor's membership.
        assertEquals("1", value("SELECT COUNT(*) FROM qunmembers WHERE qunid = 7 AND userid = ?", visitor));
    }

    @Test
    public void theOwnerEditsHisGroupFromItsChat() throws Exception {
        group("0");
        ChatActivity chat = chat();
        // The owner's edit button turns fully opaque once the chat learns who owns the group.
        await(alpha(chat.findViewById(R.id.save_right)));
        chat.findViewById(R.id.save_right).performClick();
        QunInforActivity infor = start(QunInforActivity.class, next(QunInforActivity.class));
        awaitClickable(infor.findViewById(R.id.save_right));
        assertEquals(1f, infor.findViewById(R.id.save_right).getAlpha(), 0);
        infor.findViewById(R.id.save_right).performClick();
        UpdateQunInforActivity update = start(UpdateQunInforActivity.class, next(UpdateQunInforActivity.class));
        awaitText(update, R.id.id_qunname, "钓友");
        type(update, R.id.id_qunname, "夜钓");
        ((Switch) update.findViewById(R.id.switch_isvisiblebynearby)).setChecked(false);
        update.findViewById(R.id.btn_updatequninfor).performClick();
        await(finishing(update));
        assertEquals("7", next(QunInforActivity.class).getStringExtra("qunid"));
        // The new name is stored encoded, and turning the switch off stores visiblebynearby as 0.
        assertEquals(Uri.encode("夜钓") + "|0", value("SELECT gname || '|' || visiblebynearby FROM qun WHERE id = 7"));
    }

    @Test
    public void followsSomeoneNearby() throws Exception {
        other = signInAs("other");
        // The other user opens the nearby screen 0.01° north, and the test waits until that
        // position is stored on their user row.
        standAt(LAT + 0.01, LNG);
        Robolectric.buildActivity(NearbyPersonActivity.class).setup();
        await(stored("SELECT COUNT(*) FROM users WHERE userid = ? AND latitude <> ''", other));
        signInAs("me");
        standAt(LAT, LNG);
        ChatFragment tab = tab(R.id.rb_sixin, ChatFragment.class);
        // Position 1 of the fixed rows opens nearby people.
        shadowOf(awaitRows((ListView) tab.getView().findViewById(R.id.listview), 5)).performItemClick(1);
        NearbyPersonActivity near = start(NearbyPersonActivity.class, next(NearbyPersonActivity.class));
        ListView list = awaitRows((ListView) near.findViewById(R.id.listview_nearbyperson), 1);
        assertEquals("other", text(list.getChildAt(0).findViewById(R.id.fans_nickname)));
        list.getChildAt(0).findViewById(R.id.guanzhu).performClick();
        awaitToast("已关注");
        // In fans, userid is the one being followed and fansuid is the follower.
        assertEquals("1", value("SELECT COUNT(*) FROM fans WHERE userid = ? AND fansuid = ?", other, me));
        shadowOf(list).performItemClick(0);
        assertEquals(other, next(UserHomeActivity.class).getStringExtra("userid"));
    }

    /**
     * The adapter stays null until the member list arrives, so that case counts as not yet done.
     */
    private static void awaitGrid(final QunInforActivity infor, final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.GridView grid = infor.findViewById(R.id.qunmember_gridview);
                return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
            }
        });
    }

    private static Callable<Boolean> alpha(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exact match on 1f, the value the owner's edit button ends at.
                return view.getAlpha() == 1f;
            }
        };
    }

    private Callable<Boolean> started(final Activity from) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in place, so next() can still read it after the wait.
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        };
    }
}
