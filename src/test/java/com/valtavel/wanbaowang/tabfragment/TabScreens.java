/*
 * Gives the tab tests their shared setup and helpers on top of Screens: a fresh sign-in as me
 * before each test, ways to reach the wallet with its reward and a pay password, and waits that
 * poll until a screen has applied a server reply. The waits are built on await, which retries its
 * condition, so tests never assume when an asynchronous reply lands. signInAs empties the queue of
 * started screens, so next sees only screens the test itself started. walletWithReward and
 * payPassword leave wallet rows that later steps depend on.
 */
package com.valtavel.wanbaowang.tabfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.Screens;
import com.valtavel.wanbaowang.activity.MainActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.MyMoneyBagActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.ShuafaceActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tabs' screens as a signed-in user reaches them, against the server stand-in. */
public abstract class TabScreens extends Screens {
    /**
     * The user id of me, set again before each test by signedIn.
     */
    protected String me;
    /** Xi'an, Yanta district (zone 1 of the seeded agent zones). */
    protected static final double LAT = 34.22, LNG = 108.95;

    @Before
    public void signedIn() {
        me = signInAs("me");
    }

    /** A page nothing in the app shows, shown on the main screen in place of its tabs. */
    protected <T extends Fragment> T host(T page) {
        // MainActivity is fully set up so that its fragment container exists; commitNow adds the
        // page at once, and idling the main looper runs what the page posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(R.id.fl_main_content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** The intent of the screen started last, checked to be for the given screen. */
    protected Intent next(Class<?> screen) {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next one;
        // when nothing was started it returns null and this line throws.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Where the device is, as the location listener caches it (and Android's last known location). */
    @Override
    protected void standAt(double lat, double lng) {
        super.standAt(lat, lng);
        // The location goes in both as strings and as floats under the underscored keys, so either
        // form reads the same point.
        CacheUtils.putString(app, "latitude", "" + lat);
        CacheUtils.putString(app, "longitude", "" + lng);
        CacheUtils.putFloat(app, "latitude_", (float) lat);
        CacheUtils.putFloat(app, "longitude_", (float) lng);
        // The district matches LAT and LNG, which the agent-zone test in TabRulesTest depends on.
        CacheUtils.putString(app, "province", "陕西省");
        CacheUtils.putString(app, "city", "西安市");
        CacheUtils.putString(app, "district", "雁塔区");
    }

    /** Waits until the view shows and does something on a click (the screen set it up from a reply). */
    protected static void awaitClickable(final View view) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are checked because a view can become visible before its click
                // listener is set from the reply.
                return view.getVisibility() == View.VISIBLE && view.hasOnClickListeners();
            }
        });
    }

    /** A post as the publish screen stores it, in the Yanta district. */
    protected String post(String userid, int sortid, String content) throws Exception {
        // The post sits at LAT and LNG, with the category stored as text and addtime 100.
        sql("INSERT INTO adv (userid, advclass, advclassnumber, content, province, city, district, longitude,"
                + " latitude, addtime) VALUES (?, '', ?, ?, '陕西省', '西安市', '雁塔区', ?, ?, 100)", userid, "" + sortid, content,
                "" + LNG, "" + LAT);
        // MAX(id) is the row just inserted, as long as ids grow with each insert.
        return value("SELECT MAX(id) FROM adv");
    }

    /** Signs in as the WeChat user of the code; the screens sign-in goes on to are left aside. */
    @Override
    protected String signInAs(String code) {
        String userid = super.signInAs(code);
        // Each call pops one started intent, so the empty loop drains the queue.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the main screen
        }
        return userid;
    }

    /** The wallet's new-user reward (1 yuan), which a user invited by someone gets on opening his wallet. */
    protected MyMoneyBagActivity walletWithReward() throws Exception {
        // Java evaluates arguments left to right, so friend signs in first and me last, which
        // leaves me signed in and recorded as invited by friend.
        sql("INSERT INTO pullnew (userid, newuserid, pullnewtime) VALUES (?, ?, 0)", signInAs("friend"), signInAs("me"));
        MyMoneyBagActivity bag = Robolectric.buildActivity(MyMoneyBagActivity.class).setup().get();
        awaitToast("新人奖励已到您的账户，请查账");
        // the balance asked at the start may come before or after the reward's; the one the reward asks comes later
        awaitQuiet();
        // After the quiet wait, the balance shown is the one fetched after the reward: 1.00.
        assertEquals("¥1.00", text(bag.findViewById(R.id.mymoney)));
        return bag;
    }

    /** Sets the pay password through the wallet's face-photo screen. */
    protected void payPassword(MyMoneyBagActivity bag, String pwd) throws Exception {
        bag.findViewById(R.id.shuaface).performClick();
        ShuafaceActivity face = follow(bag, ShuafaceActivity.class);
        face.findViewById(R.id.iv_face).performClick();
        // The photo pick is answered by hand: a three-byte file is written to the cache dir and
        // returned as the picker's RESULT_OK data.
        Intent picker = shadowOf(face).getNextStartedActivityForResult().intent;
        File photo = new File(app.getCacheDir(), "face.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{1, 2, 3});
        out.close();
        shadowOf(face).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        awaitToast("刷脸成功,请设置支付密码");
        // Both fields get the same value so the password is accepted.
        type(face, R.id.et_ppwd, pwd);
        type(face, R.id.et_ppwd2, pwd);
        face.findViewById(R.id.btn_setppwd).performClick();
        awaitToast("支付密码已设置");
    }

    /** Types the password into the pay dialog the screen shows and confirms it. */
    protected static void pay(String pwd) {
        // Takes the dialog shown last, so it must follow right after the click that opens the pay
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_paypwd)).setText(pwd);
        dialog.findViewById(R.id.btn_paypwd_ok).performClick();
    }

    /** Waits until the view shows exactly the text (the shared one: starts with it). */
    protected static void awaitText(final Activity screen, final int id, final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is looked up again on each poll, so a replaced view is still read.
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        });
    }

    /**
     * Same wait for a root view such as a list row or a dialog.
     */
    protected static void awaitText(final View root, final int id, final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) root.findViewById(id)).getText().toString());
            }
        });
    }

    /** Waits for a toast of exactly the text; the toast is kept (the shared one: starts with it, and forgets it). */
    protected static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest toast stays latest until another is shown, so waiting again for the
                // same text returns at once.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The list once it holds the given number of rows, laid out at its own height (the shared one: 1080x4000). */
    protected static ListView awaitRows(final ListView list, final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may be set only after the reply, so null is polled instead of
                // failing.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        // measure(0, 0) passes unspecified specs; laying out 10000 high makes the ListView create
        // child views for its rows, without which getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    /** The grid or list once it holds the given number of items, laid out. */
    protected static RecyclerView awaitItems(final RecyclerView list, final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        // The width is exactly 1080 and the height unspecified, then the same tall layout lets the
        // items bind their views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 10000);
        return list;
    }
}
