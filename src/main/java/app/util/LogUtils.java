/*
 * Log helpers that write to Logcat and pass the same tag and message to AppUtils.writeTaggedLog,
 * each doing nothing unless debugEnabled is true. The static fields below the methods hold shared
 * flags and settings.
 */
package app.util;

import android.util.Log;

public abstract class LogUtils {

    public static int logLevel = -1;
    public static float scaleFactor = 1.0f;

    /**
     * warn always uses the WELREVEX_BASE tag, so unlike the methods below it has no tag check.
     */
    public static void warn(String message) {
        if (debugEnabled) {
            Log.w("WELREVEX_BASE", message);
            AppUtils.writeTaggedLog("WELREVEX_BASE", message);
        }
    }

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            // A null or empty tag drops the message, both from Logcat and from the tagged log.
            if (tag == null || tag.length() < 1) {
                return;
            }

            Log.d(tag, message);
            AppUtils.writeTaggedLog(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (debugEnabled) {
            if (tag == null || tag.length() < 1) {
                return;
            }

            Log.e(tag, message);
            AppUtils.writeTaggedLog(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (debugEnabled) {
            if (tag == null || tag.length() < 1) {
                return;
            }

            Log.i(tag, message);
            AppUtils.writeTaggedLog(tag, message);
        }
    }

    public static boolean cacheEnabled;
    // Gates every log method above
    public static boolean debugEnabled;
    public static boolean adEnabled;
    public static boolean fileLogEnabled;
    public static boolean audioTestEnabled;
    public static int hiddenAppMask;
    public static boolean testEnvEnabled;
    public static boolean trackingEnabled;
    public static boolean apiExplicitDebug;
    public static boolean releaseMode;
    public static boolean testMode;
    public static int waterMark;
    public static boolean debugMode;
    public static int sampleRate = 1;
    public static boolean forceUpdate;
    /**
     * Starts as https; the other fields take Java defaults except logLevel, scaleFactor and
     * sampleRate, which are set above.
     */
    public static String protocol = "https";
    public static int launchCount;
}
