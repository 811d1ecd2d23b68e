/*
 * Static helpers used across the app. The distance helpers parse string coordinates, compute a
 * great-circle distance with the haversine formula on a sphere, and format it in metres or
 * kilometres. The time helpers turn second-based strings into relative text or SimpleDateFormat
 * patterns in the China locale and the device time zone. The rest cover folder sizes, string
 * tidying, number checks, a mobile number pattern and a camera probe. Bad input is absorbed:
 * unparseable coordinates become -1 inside the class, and unparseable times count as 0.
 */
package com.valtavel.wanbaowang.utils;

import android.hardware.Camera;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers for dates, distances, numbers, files and input checks. Times are seconds since
 * the epoch, passed as strings.
 */
public class Utils {

    /**
     * A sphere of this radius in metres is used for every distance; Earth's flattening is not
     * modelled.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Distance in metres between two points given in degrees, or -1 when a value is not a number.
     */
    private static double distanceMeters(String lng1, String lat1, String lng2, String lat2) {
        double x1, y1, x2, y2;
        try {
            x1 = Double.parseDouble(lng1);
            y1 = Double.parseDouble(lat1);
            x2 = Double.parseDouble(lng2);
            y2 = Double.parseDouble(lat2);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
        double radLat1 = Math.toRadians(y1);
        double radLat2 = Math.toRadians(y2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(x1) - Math.toRadians(x2);
        // s is the central angle in radians between the points, and multiplying it by the radius
        // gives metres. Two points 0.01 degrees of latitude apart come out at about 1113 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    private static String formatMeters(double meters) {
        if (meters < 1000) {
            // Below 1000 m the value is shown in whole metres, so 349.6 gives "350m". From 1000 m
            // up it is shown in kilometres with one decimal, so 1234 gives "1.2km".
            return Math.round(meters) + "m";
        }
        return new DecimalFormat("0.0").format(meters / 1000) + "km";
    }

    /**
     * Display text for the distance from (lng1, lat1) to (lng2, lat2), e.g. "350m" or "1.2km".
     */
    public static String GetJWDistance(String lng1, String lat1, String lng2, String lat2) {
        double meters = distanceMeters(lng1, lat1, lng2, lat2);
        // The -1 from distanceMeters is shown as a fixed text instead of a number.
        return meters < 0 ? "未知" : formatMeters(meters);
    }

    /**
     * The same distance in kilometres; 0 when a coordinate is not known.
     */
    public static double GetJWDistanceKm(String lng1, String lat1, String lng2, String lat2) {
        double meters = distanceMeters(lng1, lat1, lng2, lat2);
        // Unknown coordinates give 0 km, the same as two identical points.
        return meters < 0 ? 0 : meters / 1000;
    }

    /**
     * A distance in metres from the server, as display text.
     */
    public static String convertJuLi(String juli) {
        try {
            return formatMeters(Double.parseDouble(juli));
        } catch (NumberFormatException | NullPointerException e) {
            // Input that cannot be parsed is returned unchanged, and null stays null.
            return juli;
        }
    }

    private static long seconds(String time) {
        try {
            // trim allows padded input. Null or non-numeric text gives 0, which the formatters
            // below read as the start of the epoch.
            return Long.parseLong(time.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static String format(String pattern, long millis) {
        // A new formatter on each call keeps these static methods free of a shared
        // SimpleDateFormat, which is not thread-safe. The device's default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * How long ago the time was: 刚刚, N分钟前, N小时前, N天前, N个月前 or N年前.
     */
    public static String convertTimeToFormat(String addtime) {
        // diff is in seconds, and a time in the future gives a negative diff that falls in the
        // first branch. Months are fixed 30-day spans and years 365-day spans: 7200 s gives 2
        // hours, and 40 days gives 3456000 / 2592000 = 1 month.
        long diff = System.currentTimeMillis() / 1000 - seconds(addtime);
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 24 * 3600) {
            return diff / 3600 + "小时前";
        } else if (diff < 30L * 24 * 3600) {
            return diff / (24 * 3600) + "天前";
        } else if (diff < 365L * 24 * 3600) {
            return diff / (30L * 24 * 3600) + "个月前";
        }
        return diff / (365L * 24 * 3600) + "年前";
    }

    /**
     * Chat list time: HH:mm today, MM-dd this year, yyyy-MM-dd before.
     */
    public static String convertTimeToFormat_x(long time) {
        // This overload takes seconds as a long, unlike the String-based helpers.
        long millis = time * 1000;
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // The year is compared first because DAY_OF_YEAR repeats every year. A time from the same
        // day last year therefore shows the full date.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format("yyyy-MM-dd", millis);
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return format("MM-dd", millis);
        }
        return format("HH:mm", millis);
    }

    public static String getFormatedDateTime(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    public static String getFormatedDateTime2(String time) {
        return format("yyyy-MM-dd HH:mm", seconds(time) * 1000);
    }

    public static String getFormatedDateTime3(String time) {
        return format("yyyy-MM-dd", seconds(time) * 1000);
    }

    /**
     * The current time in seconds.
     */
    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String timeStampToYear(String time) {
        return format("yyyy", seconds(time) * 1000);
    }

    public static String timeStampToMonth(String time) {
        return format("M", seconds(time) * 1000);
    }

    public static String timeStampToDay(String time) {
        return format("d", seconds(time) * 1000);
    }

    /**
     * Age in whole years of someone born at the given time.
     */
    public static int getage(String birthtime) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(seconds(birthtime) * 1000);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // When this year's birthday is still ahead, one year is taken off. Someone born in October
        // who is asked in June gets the year difference minus one.
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        // A birth time in the future would give a negative age, so the result is clamped to 0.
        return Math.max(age, 0);
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Size in bytes of a file, or of everything inside a folder.
     */
    public static long getFileSizeBt(String path) {
        return sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        // Folders are summed recursively. A null from listFiles counts as 0, and a missing path is
        // not a directory and has length 0.
        if (file.isDirectory()) {
            long size = 0;
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    size += sizeOf(f);
                }
            }
            return size;
        }
        return file.length();
    }

    /**
     * Readable size of a file or folder, e.g. "1.25MB".
     */
    public static String getAutoFileOrFilesSize(String path) {
        long size = getFileSizeBt(path);
        DecimalFormat df = new DecimalFormat("0.00");
        // Thresholds step by 1024: 1310720 bytes is 1310720 / 1048576 = 1.25, shown as "1.25MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String replaceBlank(String str) {
        // \\s matches spaces, tabs and line breaks, and null gives an empty string.
        return str == null ? "" : str.replaceAll("\\s", "");
    }

    /**
     * Collapses each run of c into a single c, e.g. "a,,b" with ',' gives "a,b".
     */
    public static String removeRepeatChar(String str, char c) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // A c is dropped only when the last kept character is already c. Other characters may
            // repeat freely.
            if (ch == c && sb.length() > 0 && sb.charAt(sb.length() - 1) == c) {
                continue;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Removes c from both ends, e.g. ",a,b," with ',' gives "a,b".
     */
    public static String trimFirstAndLastChar(String str, char c) {
        int start = 0;
        int end = str.length();
        // The end > start condition stops the second loop from passing start, so a string made
        // only of c, such as ",,,", gives "".
        while (start < end && str.charAt(start) == c) {
            start++;
        }
        while (end > start && str.charAt(end - 1) == c) {
            end--;
        }
        return str.substring(start, end);
    }

    /**
     * Two decimals, e.g. 3.5 gives "3.50".
     */
    public static String format2(double value) {
        // The decimal separator comes from the device's default locale.
        return new DecimalFormat("0.00").format(value);
    }

    public static boolean isString2int(String str) {
        try {
            // parseInt rejects null with NumberFormatException, so null gives false here too.
            // Values outside the int range, such as "3000000000", also give false.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isString2double(String str) {
        try {
            // parseDouble trims whitespace and reads exponents, so " 2.5 " and "1e3" both count as
            // numbers.
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * A 1, then a digit from 3 to 9, then nine more digits, eleven in all. Spaces and a country
     * prefix are not accepted.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isChinaPhoneLegal(String phone) {
        return isMobile(phone);
    }

    /**
     * Whether the camera can be opened now.
     */
    public static boolean isCameraUseable() {
        Camera camera = null;
        try {
            // Camera.open() returns null when the device has no back-facing camera. It throws a
            // RuntimeException when the camera is busy or access is refused.
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                // The probe releases the camera at once, so it stays free for real use.
                camera.release();
            }
        }
    }
}
