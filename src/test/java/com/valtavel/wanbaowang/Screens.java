/*
 * Base for the Robolectric screen tests. Each test gets the ServerRule's server and the
 * application, and the helpers build activities, tap views, play system results and wait for
 * replies. Every wait goes through ServerRule.await, which runs the main looper between checks, so
 * network replies reach the screens only while a helper waits or idles the looper. Tests usually
 * sign in first, seed or read the database with sql and value, then start a screen and await its
 * rows, text or toasts.
 */
package com.valtavel.wanbaowang;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valtavel.wanbaowang.activity.MainActivity;
import com.valtavel.wanbaowang.server.Rows;
import com.valtavel.wanbaowang.tabfragment.user.UserFragment;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screens as the program joins them, against the server stand-in; the helpers every area's tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    @Rule
    public ServerRule rule = new ServerRule();
    protected Application app;

    @Before
    public void theApp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Signs in anew as the WeChat user of the code (the cached userid is dropped first, so the new one is awaited). */
    protected String signInAs(String code) {
        // Without this, signIn's wait for a non-empty userid would return at once with the
        // previous user's id.
        CacheUtils.putString(app, "userid", "");
        return rule.signIn(code);
    }

    protected int sql(String sql, Object... args) throws Exception {
        // Runs the statement on the server's database through Rows and returns what Rows.update
        // returns.
        return Rows.update(rule.server, sql, args);
    }

    protected String value(String sql, Object... args) throws Exception {
        return Rows.value(rule.server, sql, args);
    }

    /** Where the device is: Android's last known location, which the Baidu location stand-in hands on. */
    protected void standAt(double lat, double lng) {
        // Both permissions and an enabled GPS provider are set before the location is simulated,
        // and the fix is stamped with the current time.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
    }

    /** Waits until the screen's location has cached where the device stands. */
    protected void awaitFix(final double lng) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check compares text, so the cached value must equal Java's string form of
                // the double: 116.4 matches "116.4", while a cached "116.40" would never match.
                return CacheUtils.getString(app, "longitude").equals("" + lng);
            }
        });
    }

    /** A picture file on the device. */
    protected File photo(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // A real 8x8 PNG, so a screen that decodes the picture gets a valid image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** A picture uploaded earlier, kept by the server; its site-relative path. */
    protected String uploaded(String name) throws Exception {
        return Rows.upload(rule.server, photo(name));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass lets a caller pass a bare intent that carries only extras; setup takes the
        // screen through create, start and resume until it is visible.
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    /** The intent of the screen the given one started, checked to be for the given screen. */
    protected static Intent nextOf(Activity from, Class<?> screen) {
        // Takes the next intent off the queue, so each call uses up one; if none was started, next
        // is null and getComponent throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The screen the given one started, built from its intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Builds and sets up the started screen from that same intent, as startActivity would.
        return Robolectric.buildActivity(screen, nextOf(from, screen)).setup().get();
    }

    /** The main screen with the bottom tab of the radio button shown: the tab's page of the given class. */
    protected <T extends Fragment> T tab(int radio, Class<T> page) {
        // A new MainActivity on every call; idling lets the tab switch's fragment transaction
        // commit before the page is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return page(main.getBottomFragment(), page);
    }

    /** The page of the given class among the fragment's pages. */
    protected static <T extends Fragment> T page(Fragment parent, Class<T> page) {
        // Only the direct children in the parent's child fragment manager are searched.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return page.cast(f);
        }
        throw new AssertionError(page.getSimpleName() + " is not shown");
    }

    /** The screen a row of the main screen's 我的 tab starts, the row tapped. */
    protected <T extends Activity> T fromMyTab(int row, Class<T> screen) {
        UserFragment me = tab(R.id.rb_my, UserFragment.class);
        // The row is tapped on the fragment's view, and the started screen is read from the
        // fragment's activity.
        me.getView().findViewById(row).performClick();
        return follow(me.getActivity(), screen);
    }

    /** Picks files in the system picker the screen started for a result. */
    protected static void pick(Activity screen, File... files) {
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The first file is the data URI. With several files, the ClipData repeats the first as
        // item one and adds the rest, so three files give a clip of three items.
        Intent data = new Intent().setData(Uri.fromFile(files[0]));
        if (files.length > 1) {
            data.setClipData(android.content.ClipData.newRawUri("", Uri.fromFile(files[0])));
            for (int i = 1; i < files.length; i++) data.getClipData().addItem(new android.content.ClipData.Item(Uri.fromFile(files[i])));
        }
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, data);
    }

    /** An item of the menu the screen's title bar opens. */
    protected static void menu(Activity screen, int item) {
        screen.findViewById(R.id.right_text).performClick();
        // getLatestPopupMenu gives the most recent popup menu shown in the test, so the tap must
        // open one.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    protected static <V extends View> V laidOut(V view) {
        // A fixed 1080 by 4000 pixel pass, tall enough for lists to create child views for their
        // rows; a list that has never been laid out has none.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    protected static void await(Callable<Boolean> condition) {
        // All waits share ServerRule's 30-second limit and fail with an AssertionError.
        ServerRule.await(condition);
    }

    protected static Callable<Boolean> finishing(final Activity screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        };
    }

    protected static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches a prefix, so a toast with extra text after it still counts.
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(text);
            }
        });
        // Resetting means a later awaitToast cannot match this same toast again.
        ShadowToast.reset();
    }

    protected static void awaitText(final View view, final String start) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(view).startsWith(start);
            }
        });
    }

    protected static void awaitText(final Activity screen, final int id, final String start) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(screen.findViewById(id)).startsWith(start);
            }
        });
    }

    protected static void awaitVisible(final View view) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** The dialog the screen shows, once it shows. */
    protected static AlertDialog dialog() {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog must be showing, not only created.
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for a list or a RecyclerView to show the given number of rows, and lays it out. */
    protected static <V extends View> V awaitRows(final V list, final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count is -1 while no adapter is set, so a wait for zero rows cannot pass
                // before the screen attaches its adapter; a view of neither type throws
                // ClassCastException.
                int n = list instanceof RecyclerView
                        ? ((RecyclerView) list).getAdapter() == null ? -1 : ((RecyclerView) list).getAdapter().getItemCount()
                        : ((AdapterView<?>) list).getAdapter() == null ? -1 : ((AdapterView<?>) list).getAdapter().getCount();
                return n == count;
            }
        });
        return laidOut(list);
    }

    /** Waits until no request is out and the main looper has handed every reply to the screens (ServerRule.QUIET). */
    protected static void awaitQuiet() {
        await(ServerRule.QUIET);
    }
}
