package com.valtavel.wanbaowang.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.videoplay.JZVideoActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A18: the vertical short-video pager. */
public class VideoPagerTest extends Screens {
    @Test
    public void a18ComingToTheLastPageLoadsTheNextVideo() throws Exception {
        String me = signInAs("alice");
        sql("INSERT INTO adv (userid, advclass, video, addtime) VALUES (?, '17', 'upload/old.mp4', 1), (?, '17', 'upload/new.mp4', 2)", me, me);
        JZVideoActivity pager = start(JZVideoActivity.class, "resource", "https://www.shop.example/upload/opened.mp4");
        RecyclerView pages = pager.findViewById(R.id.recyclerView);
        assertEquals(1, pages.getAdapter().getItemCount());

        pages.smoothScrollBy(0, 200);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        awaitRows(pages, 2);
        assertEquals("the newest stored video comes next", "https://www.shop.example/upload/new.mp4",
                ReflectionHelpers.<List<String>>getField(pager, "myData").get(1));

        View page = pages.getChildAt(0);
        page.findViewById(R.id.video_commit).performClick();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.commit).getVisibility());
        pager.findViewById(R.id.tv_send).performClick();
        awaitToast("评论成功");
        pager.findViewById(R.id.ll_cancel).performClick();
        assertEquals(View.GONE, pager.findViewById(R.id.commit).getVisibility());

        page.findViewById(R.id.video_back).performClick();
        assertTrue(pager.isFinishing());
    }
}
