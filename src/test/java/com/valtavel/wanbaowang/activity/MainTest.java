/*
 * Drives MainActivity after a sign-in: switching between the channel page and the bottom tabs, the
 * scan button's camera check and the back key, a user listed in fenghao being sent out, the update
 * offer once a newer appversions row exists, and uploading a head image from the 我的 tab. Each test
 * reaches the main screen through main(), so the sign-in and its intents come first.
 */
package com.valtavel.wanbaowang.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.tabfragment.BottomFragment;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.zxing.SaoMaZxingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen as sign-in goes on to it. */
public class MainTest extends UserScreens {
    /**
     * The signed-in userid, set by main() and used to seed rows for this user.
     */
    private String me;

    /** Signs in; WXEntryActivity goes on to the main screen. */
    private MainActivity main() {
        me = signInAs("alice");
        Intent next = null;
        // The queue belongs to the application, so it holds WXEntryActivity's start of the main
        // screen; the last intent is kept.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) next = i;
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void switchesBetweenTheChannelsAndTheBottomTabs() {
        MainActivity main = main();
        BottomFragment bottom = main.getBottomFragment();
        assertTrue(main.getAdvFragment().isVisible());
        // At start the channel page shows and the bottom fragment is hidden.
        assertTrue(bottom.isHidden());
        RadioGroup tabs = main.findViewById(R.id.rg_bottom_tab);

        main.findViewById(R.id.rb_my).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(bottom.isVisible());
        ViewPager pages = bottom.getView().findViewById(R.id.bottom_viewpager);
        // rb_my selects page 3 of the bottom pager.
        assertEquals(3, pages.getCurrentItem());
        pages.setCurrentItem(1);
        assertEquals("a swipe moves the tab", R.id.find, tabs.getCheckedRadioButtonId());

        main.findViewById(R.id.app_logo).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getAdvFragment().isVisible());
        assertTrue(bottom.isHidden());
        // -1 is RadioGroup's value for no checked button.
        assertEquals(-1, tabs.getCheckedRadioButtonId());
        main.getAdvFragment().getTabLayout().getTabAt(2).select();
        // A long press on the logo sets the channel tabs back to the first one.
        main.findViewById(R.id.app_logo).performLongClick();
        assertEquals(0, main.getAdvFragment().getTabLayout().getSelectedTabPosition());

        main.findViewById(R.id.iv_shaoma).performClick();
        awaitToast("没相机权限");
        // Without the camera permission, the screen shows a toast and opens the app's settings
        // page instead of the scanner.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.iv_shaoma).performClick();
        nextOf(main, SaoMaZxingActivity.class);

        // true means the key is consumed; the first press only shows a toast and the screen stays
        // open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        awaitToast("再按一次退出程序");
        assertFalse(main.isFinishing());
    }

    @Test
    public void aBannedUserIsShownOut() throws Exception {
        assertFalse(main().isFinishing());
        sql("INSERT INTO fenghao (userid, addtime) VALUES (?, 0)", me);
        // signInAs clears the cached userid, so this second sign-in reaches a new screen, which
        // meets the fenghao row.
        MainActivity again = main();
        awaitToast("对不起,您已被封号!");
        assertTrue(again.isFinishing());
    }

    @Test
    public void offersAnUpdateOnlyWhenANewerOneIsStored() throws Exception {
        main();
        // One second of looper time lets the version check answer before the test looks for a
        // dialog.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull("the app's own version offers nothing", ShadowAlertDialog.getLatestAlertDialog());
        sql("INSERT INTO appversions (version, apk_file_url, update_log, target_size, md5, addtime)"
                + " VALUES ('3.9.0', 'https://www.app-server.example/android/download/wbw390.apk', '修复问题', '12M', 'x', 0)");
        main();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否升级到3.9.0版本？", shadowOf(offer).getTitle().toString());
        assertTrue("not forced", shadowOf(offer).isCancelable());
    }

    @Test
    public void uploadsTheNewHeadImage() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.rb_my).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tapping the head image starts a picker for a result, which the test answers with an 8x8
        // PNG.
        main.getBottomFragment().getUserFragment().getView().findViewById(R.id.id_his_headimg).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        File face = new File(app.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(face)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(face)));
        await(() -> CacheUtils.getString(app, "headimg").startsWith("https://www.app-server.example/upload/"));
        String path = value("SELECT headimg FROM users WHERE userid = ?", me);
        assertEquals("https://www.app-server.example/" + path, CacheUtils.getString(app, "headimg"));
        // The fragment's private headimg field holds the bare database path, while the cache holds
        // it with the site prefix.
        assertEquals(path, ReflectionHelpers.getField(main.getBottomFragment().getUserFragment(), "headimg"));
    }
}
