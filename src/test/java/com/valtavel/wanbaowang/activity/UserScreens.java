/*
 * Builds the text of a user's invite code from the users table and feeds any text to a freshly
 * set-up scan screen through the callback it keeps for its camera.
 */
package com.valtavel.wanbaowang.activity;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.valtavel.wanbaowang.zxing.SaoMaZxingActivity;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Users with their codes, and the scan screen. */
public abstract class UserScreens extends Screens {
    /** The text of the user's invite QR code (HisPullNewActivity's). */
    protected String userCode(String userid) throws Exception {
        // kk carries the user's userkey and uu the id; a test that alters kk breaks the key match.
        return "https://www.pullnew-app.example/android/qrcode_user.php?a=q&kk="
                + value("SELECT userkey FROM users WHERE userid = ?", userid) + "&uu=" + userid + "&notice=3";
    }

    /** The scan screen as MainActivity opens it, its camera reading the text. */
    protected SaoMaZxingActivity scan(String text) {
        SaoMaZxingActivity scanner = Robolectric.buildActivity(SaoMaZxingActivity.class).setup().get();
        camera(scanner).onAnalyzeSuccess(null, text);
        return scanner;
    }

    /** What the scan screen hands its camera to tell of what it reads (the camera is a device that can't be had). */
    protected static CodeUtils.AnalyzeCallback camera(SaoMaZxingActivity scanner) {
        // Reads the private analyzeCallback field by reflection, so renaming that field breaks
        // every scan-based test.
        return ReflectionHelpers.getField(scanner, "analyzeCallback");
    }
}
