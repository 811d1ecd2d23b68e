/*
 * Base for the post tests. Before each test it signs in bob, then alice. It inserts posts and
 * comments straight into the tables, with timestamps that rise with every call. Its helpers reach
 * the main screen's channel tabs, wait on list sizes, texts, toasts and table values, and lay out
 * or tap rows.
 */
package com.valtavel.wanbaowang.advfragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.Screens;
import com.valtavel.wanbaowang.activity.MainActivity;
import com.valtavel.wanbaowang.server.Rows;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** The posts as their readers reach them: signed-in users, the screens' own joins, the server stand-in. */
public abstract class AdvScreens extends Screens {
    /** bob publishes, alice (signed in last) reads. */
    protected String bob;
    protected String alice;
    /**
     * Starts an hour back, in seconds; every post or comment adds 60, so rows inserted in one test
     * are ordered by addtime in call order.
     */
    private long time = System.currentTimeMillis() / 1000 - 3600;

    @Before
    public void twoUsers() {
        bob = signInAs("bob");
        alice = signInAs("alice");
    }

    /** A post in the category (sort id) as the publish screen stores it, in 雁塔区, each one newer than the last. */
    protected String post(String userid, int sortid, String content, String images, String video) throws Exception {
        // time advances before the insert, so the first row gets now - 3540.
        time += 60;
        return String.valueOf(Rows.insert(rule.server, "INSERT INTO adv (userid, advclass, advclassnumber, content, images,"
                + " video, province, city, district, longitude, latitude, addtime) VALUES (?, '', ?, ?, ?, ?, '陕西省', '西安市',"
                + " '雁塔区', '108.94', '34.26', ?)", userid, sortid, content, images, video, time));
    }

    /** A comment as the reply screen stores it. */
    protected String comment(String advid, String userid, String content) throws Exception {
        // Shares the same clock as posts, so comments and posts interleave in call order.
        time += 60;
        return String.valueOf(Rows.insert(rule.server, "INSERT INTO comments (mid, userid, content, addtime) VALUES (?, ?, ?, ?)",
                advid, userid, content, time));
    }

    /** The main screen as the launcher leads to it, and its channel fragment. */
    protected MainActivity main() {
        // setup runs create, start and resume, so the fragments' views exist once it returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The channel page at tab i of the main screen, once selected. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T channel(MainActivity main, final int i) {
        final AdvFragment adv = main.getAdvFragment();
        TabLayout tabs = adv.getView().findViewById(R.id.tabLayout);
        tabs.getTabAt(i).select();
        // The tag FragmentPagerAdapter gives the page at position i of the pager with id
        // viewpager_adv.
        final String tag = "android:switcher:" + R.id.viewpager_adv + ":" + i;
        // The page is attached only after the tab is selected, so the wait lasts until the
        // fragment exists and has its view.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = adv.getChildFragmentManager().findFragmentByTag(tag);
                return f != null && f.getView() != null;
            }
        });
        return (T) adv.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Waits until the list shows the given number of rows. */
    protected static void awaitCount(final AdapterView<?> list, final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter stays null until the screen sets it, so null counts as not yet.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    protected static void awaitCount(final RecyclerView list, final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    protected void awaitValue(final String expected, final String sql, final Object... args) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polls the table until it holds the expected value; an error from value
                // propagates from the callable.
                return expected.equals(value(sql, args));
            }
        });
    }

    /** Waits until the view shows exactly the text (the shared one for any view: starts with it). */
    protected static void awaitText(final TextView view, final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /** Waits for a toast of exactly the text; the toast is kept (the shared one: starts with it, and forgets it). */
    protected static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a matching toast followed by another one
                // never satisfies the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Row i of a recycler, laid out as the screen would. */
    protected static View row(RecyclerView list, int i) {
        // A RecyclerView makes holders only for laid-out positions, so it is measured 720 wide and
        // at most 4000 tall, then laid out; a position past that height has no holder, and the
        // call below then fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Row i of a list view. */
    protected static View row(AdapterView<?> list, int i) {
        // Asks the adapter for a fresh view with no recycled one, so changes to it never reach the
        // list's own children.
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps row i of a list view, as the list reports it. */
    protected static void tapRow(AdapterView<?> list, int i) {
        // The position doubles as the row id reported to the listener.
        list.performItemClick(row(list, i), i, i);
    }

    /** The list was pulled up at its end: the refresh layout asks for more. */
    protected static void loadMore(View refreshLayout) {
        // Calls the refresh layout's listener field directly by reflection, with no drag gesture.
        ReflectionHelpers.<OnLoadMoreListener>getField(refreshLayout, "loadMoreListener").onLoadMore((RefreshLayout) refreshLayout);
    }
}
