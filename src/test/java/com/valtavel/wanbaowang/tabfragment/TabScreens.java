package com.valtavel.wanbaowang.tabfragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.ServerRule;
import com.valtavel.wanbaowang.activity.MainActivity;
import com.valtavel.wanbaowang.server.Rows;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.MyMoneyBagActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.ShuafaceActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static com.valtavel.wanbaowang.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tabs' screens as a signed-in user reaches them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class TabScreens {
    @Rule
    public ServerRule rule = new ServerRule();
    protected Application app;
    protected String me;
    /** Xi'an, Yanta district (zone 1 of the seeded agent zones). */
    protected static final double LAT = 34.22, LNG = 108.95;

    @Before
    public void signedIn() {
        app = RuntimeEnvironment.getApplication();
        me = signInAs("me");
    }

    /** The main screen with the bottom tab of the radio button shown: the tab's page of the given class. */
    protected <T extends Fragment> T tab(int radio, Class<T> page) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return page(main.getBottomFragment(), page);
    }

    /** A page nothing in the app shows, shown on the main screen in place of its tabs. */
    protected <T extends Fragment> T host(T page) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(R.id.fl_main_content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** The page of the given class among the fragment's pages. */
    protected static <T extends Fragment> T page(Fragment parent, Class<T> page) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) return page.cast(f);
        }
        throw new AssertionError(page.getSimpleName() + " is not shown");
    }

    /** The intent of the screen started last, checked to be for the given screen. */
    protected Intent next(Class<?> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    /** Where the device is, as the location listener caches it (and Android's last known location). */
    protected void standAt(double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
        CacheUtils.putString(app, "latitude", "" + lat);
        CacheUtils.putString(app, "longitude", "" + lng);
        CacheUtils.putFloat(app, "latitude_", (float) lat);
        CacheUtils.putFloat(app, "longitude_", (float) lng);
        CacheUtils.putString(app, "province", "陕西省");
        CacheUtils.putString(app, "city", "西安市");
        CacheUtils.putString(app, "district", "雁塔区");
    }

    /** Waits until the view shows and does something on a click (the screen set it up from a reply). */
    protected static void awaitClickable(final View view) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE && view.hasOnClickListeners();
            }
        });
    }

    protected static Callable<Boolean> finishing(final Activity screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        };
    }

    /** A picture file on the device. */
    protected File photo(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Answers the picker the screen started for a result with the file. */
    protected static void pick(Activity screen, File file) {
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A post as the publish screen stores it, in the Yanta district. */
    protected String post(String userid, int sortid, String content) throws Exception {
        Rows.update(rule.server, "INSERT INTO adv (userid, advclass, advclassnumber, content, province, city, district, longitude,"
                + " latitude, addtime) VALUES (?, '', ?, ?, '陕西省', '西安市', '雁塔区', ?, ?, 100)", userid, "" + sortid, content,
                "" + LNG, "" + LAT);
        return sql("SELECT MAX(id) FROM adv");
    }

    /** Signs in as the WeChat user of the code; the screens sign-in goes on to are left aside. */
    protected String signInAs(String code) {
        CacheUtils.putString(app, "userid", "");
        String userid = rule.signIn(code);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the main screen
        }
        return userid;
    }

    protected String sql(String sql, Object... args) throws Exception {
        return Rows.value(rule.server, sql, args);
    }

    /** The wallet's new-user reward (1 yuan), which a user invited by someone gets on opening his wallet. */
    protected MyMoneyBagActivity walletWithReward() throws Exception {
        Rows.update(rule.server, "INSERT INTO pullnew (userid, newuserid, pullnewtime) VALUES (?, ?, 0)", signInAs("friend"), signInAs("me"));
        MyMoneyBagActivity bag = Robolectric.buildActivity(MyMoneyBagActivity.class).setup().get();
        awaitToast("新人奖励已到您的账户，请查账");
        awaitText(bag, R.id.mymoney, "¥1.00");
        return bag;
    }

    /** Sets the pay password through the wallet's face-photo screen. */
    protected void payPassword(MyMoneyBagActivity bag, String pwd) throws Exception {
        bag.findViewById(R.id.shuaface).performClick();
        ShuafaceActivity face = follow(bag, ShuafaceActivity.class);
        face.findViewById(R.id.iv_face).performClick();
        Intent picker = shadowOf(face).getNextStartedActivityForResult().intent;
        File photo = new File(app.getCacheDir(), "face.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{1, 2, 3});
        out.close();
        shadowOf(face).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        awaitToast("刷脸成功,请设置支付密码");
        type(face, R.id.et_ppwd, pwd);
        type(face, R.id.et_ppwd2, pwd);
        face.findViewById(R.id.btn_setppwd).performClick();
        awaitToast("支付密码已设置");
    }

    /** Types the password into the pay dialog the screen shows and confirms it. */
    protected static void pay(String pwd) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_paypwd)).setText(pwd);
        dialog.findViewById(R.id.btn_paypwd_ok).performClick();
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void awaitText(final Activity screen, final int id, final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        });
    }

    protected static void awaitText(final View root, final int id, final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) root.findViewById(id)).getText().toString());
            }
        });
    }

    protected static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The list once it holds the given number of rows, laid out. */
    protected static ListView awaitRows(final ListView list, final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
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
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    protected static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
