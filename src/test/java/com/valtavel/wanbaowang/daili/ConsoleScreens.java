/*
 * Reaches the agent's coupon console the way staff do, through the first row of the zone picker,
 * and opens one of its pager tabs to hand back that tab's list. Subclasses call console() for a
 * fresh activity and tab() to switch pages and wait for rows.
 */
package com.valtavel.wanbaowang.daili;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.daili.dailikaquan.KaQuanFenPeiListActivity;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** The agent's coupon console and its tabs. */
public abstract class ConsoleScreens extends DailiScreens {
    /** The coupon console as the staff's zone picker opens it. */
    protected KaQuanFenPeiListActivity console() {
        SelectZoneProxyList pick = Robolectric.buildActivity(SelectZoneProxyList.class).setup().get();
        // The picker must show at least one zone before its first row is clicked; that click
        // starts the console.
        shadowOf(awaitRows((AdapterView<?>) pick.findViewById(R.id.QunMemberSelectList), 1)).performItemClick(0);
        return follow(pick, KaQuanFenPeiListActivity.class);
    }

    /** The list of the console's tab, once it shows the given number of rows. */
    protected static RecyclerView tab(KaQuanFenPeiListActivity console, int tab, int rows) {
        ViewPager pager = console.findViewById(R.id.viewpager_order);
        pager.setCurrentItem(tab);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The tab's fragment comes from the pager's adapter, cast to FragmentPagerAdapter; its
        // view is read only after the idle above has let the pager attach it.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return awaitRows((RecyclerView) page.findViewById(R.id.recycler_view_order_list), rows);
    }
}
