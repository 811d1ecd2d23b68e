/*
 * Opens each manager list with the zone's dailiid, waits for the seeded row, and then changes the
 * database behind the screen before the tap, so the server's request fails. Removing the staff row
 * before a delete tap must give no toast and leave the row listed. Removing the follow before a
 * promote tap must give the failure toast, keep the row and create no staff row.
 */
package com.valtavel.wanbaowang.daili;

import android.content.Intent;
import android.widget.ListView;

import com.valtavel.wanbaowang.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The agent's manager lists (opened from the staff grid with the zone's dailiid): the server's refusals keep the row. */
public class ManagerListsTest extends DailiScreens {

    @Test
    public void aFailedDeleteKeepsTheManagerListed() throws Exception {
        String wang = resident("wang");
        // Makes wang a staff member of this agent, so the manager list loads exactly one row.
        sql("INSERT INTO dailiyuangong (dailiid, userid, addtime) VALUES (?, ?, 0)", dailiid, wang);
        MyManagerSelectListActivity managers = Robolectric.buildActivity(MyManagerSelectListActivity.class,
                new Intent(app, MyManagerSelectListActivity.class).putExtra("dailiid", dailiid)).setup().get();
        final ListView list = awaitRows((ListView) managers.findViewById(R.id.QunMemberSelectList), 1);
        // Meanwhile wang is removed on another device: this delete finds nothing to delete.
        sql("DELETE FROM dailiyuangong");
        // Clears earlier toasts so the null check below sees only what this tap produces.
        ShadowToast.reset();
        org.robolectric.Shadows.shadowOf(list).performItemClick(0);
        // No toast is expected, so there is nothing to wait for; the main looper is idled 30
        // times, 10 ms apart, to let the request's reply reach the screen before its absence is
        // asserted.
        for (int i = 0; i < 30; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void onlyAFanOfTheAgentBecomesManager() throws Exception {
        String wang = resident("wang");
        follows(wang, agent);
        MyFrienttoManagerSelectListActivity fans = Robolectric.buildActivity(MyFrienttoManagerSelectListActivity.class,
                new Intent(app, MyFrienttoManagerSelectListActivity.class).putExtra("dailiid", dailiid)).setup().get();
        ListView list = awaitRows((ListView) fans.findViewById(R.id.QunMemberSelectList), 1);
        // The follow goes after the list has loaded, so the row is still shown but the server no
        // longer finds wang among the agent's fans.
        sql("DELETE FROM fans");
        org.robolectric.Shadows.shadowOf(list).performItemClick(0);
        awaitToast("设置客户经理失败");
        assertEquals(1, list.getAdapter().getCount());
        // value returns strings, so no staff row compares as "0".
        assertEquals("0", value("SELECT COUNT(*) FROM dailiyuangong"));
    }
}
