/*
 * Reads this app's installed version name from the PackageManager and compares dotted version
 * strings part by part as integers, so callers can tell which of two versions is newer.
 */
package com.valtavel.wanbaowang.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed version name and dotted version comparison.
 */
public class APKVersion {

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found gives an empty name instead of an exception.
            return "";
        }
    }

    /**
     * Greater than 0 when a is newer than b, 0 when equal, less than 0 when older. Parts are
     * compared as numbers, a missing part counting as 0: "3.8.10" is newer than "3.8.7".
     */
    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            // Integer.parseInt throws NumberFormatException for a part such as "1-beta" or an
            // empty part, as in "1..2", and the exception reaches the caller. For example, "2"
            // against "2.0.1" runs three rounds: 2=2, then 0=0, then 0<1, so the result is -1.
            int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }
}
