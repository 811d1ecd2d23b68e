/*
 * Plays the app's start: the welcome screen, the button tap, a WeChat sign-in, then the main
 * screen built from the intent that sign-in started. The main screen gets three seconds of looper
 * time before it is drawn and its text is printed.
 */
package com.valtavel.wanbaowang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavel.wanbaowang.activity.MainActivity;
import com.valtavel.wanbaowang.activity.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the server stand-in, then the launcher as Android starts it, the sign-in and
 * the main screen it goes on to; saves a screenshot of that screen to target/screen.png and prints
 * its visible text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void start() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A new user taps 微信登录; WeChat's answer signs him in, and WXEntryActivity goes on to the main screen.
        welcome.findViewById(R.id.btn_weixin_login).performClick();
        rule.signIn("wanbaowang");
        Intent next = null;
        // Drains every intent started so far and keeps the last one, the one from
        // WXEntryActivity's success path; the earlier ones are dropped.
        for (Intent i = shadowOf(welcome).getNextStartedActivity(); i != null; i = shadowOf(welcome).getNextStartedActivity()) next = i;
        Activity screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the main screen's first replies come in (they arrive on OkHttp's threads)
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }
        show(screen);
    }

    static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // 720 by 1280 pixels is 360 by 640 dp at xhdpi's factor of 2, matching the @Config
        // qualifiers.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes draw render real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " (screenshot: target/screen.png)");
        printText(root);
    }

    private static void printText(View view) {
        // Invisible and gone views are skipped along with everything under them.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their labels and contents print as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printText(((ViewGroup) view).getChildAt(i));
        }
    }
}
