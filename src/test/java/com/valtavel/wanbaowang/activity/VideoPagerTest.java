/*
 * Opens a short-video post's detail, taps its play key to reach MediaPlayActivity, and checks that
 * the first page plays the post's video. It then checks that scrolling loads one more stored
 * video, and exercises the comment panel and the back key.
 */
package com.valtavel.wanbaowang.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.server.Rows;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vertical short-video pager, as a post's play key opens it. */
public class VideoPagerTest extends Screens {
    @Test
    public void comingToTheLastPageLoadsTheNextVideo() throws Exception {
        String me = signInAs("alice");
        // Rows.insert returns the new row's id, which becomes the detail screen's id extra.
        String post = String.valueOf(Rows.insert(rule.server, "INSERT INTO adv (userid, advclass, advclassnumber, content,"
                + " images, video, province, city, district, longitude, latitude, addtime) VALUES (?, '', 5, '短视频', ?,"
                + " 'upload/opened.mp4', '陕西省', '西安市', '雁塔区', '108.94', '34.26', 1)", me, uploaded("still.png")));
        // Two more videos with category '17'; new.mp4 has the later addtime and is the one the
        // pager loads next.
        sql("INSERT INTO adv (userid, advclass, video, addtime) VALUES (?, '17', 'upload/old.mp4', 2), (?, '17', 'upload/new.mp4', 3)", me, me);
        AdvContentActivity detail = start(AdvContentActivity.class, "id", post);
        View play = detail.findViewById(R.id.content_video_play_key);
        awaitVisible(play);
        play.performClick();
        MediaPlayActivity pager = follow(detail, MediaPlayActivity.class);
        RecyclerView pages = pager.findViewById(R.id.recyclerView);
        // The pager starts with a single page.
        assertEquals(1, pages.getAdapter().getItemCount());
        ShadowVideoView player = shadowOf((VideoView) pages.getChildAt(0).findViewById(R.id.jzVideo));
        // The relative video path gets a base URL prefix, and playback starts at once.
        assertEquals("https://www.appsite.example/upload/opened.mp4", player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // Scrolling, then idling the main looper for a second, lets the scroll settle so the pager
        // asks for another video.
        pages.smoothScrollBy(0, 200);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        awaitRows(pages, 2);
        assertEquals("the newest stored video comes next", "https://www.shop.example/upload/new.mp4",
                ReflectionHelpers.<List<String>>getField(pager, "myData").get(1));

        View page = pages.getChildAt(0);
        page.findViewById(R.id.video_commit).performClick();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.commit).getVisibility());
        // Sending from the open comment panel reports success; cancel then hides the panel.
        pager.findViewById(R.id.tv_send).performClick();
        awaitToast("评论成功");
        pager.findViewById(R.id.ll_cancel).performClick();
        assertEquals(View.GONE, pager.findViewById(R.id.commit).getVisibility());

        // The page's back key finishes the pager.
        page.findViewById(R.id.video_back).performClick();
        assertTrue(pager.isFinishing());
    }
}
