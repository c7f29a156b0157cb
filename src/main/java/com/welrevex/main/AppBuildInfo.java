/*
 * Holds process-wide state as public statics: broadcast action names, launch and login switches,
 * token clocks, version facts, screen sizes and app paths. Each process starts with the defaults
 * written here. init fills the path fields from a Context, initScreenSize fills the screen fields,
 * and initDeviceInfo writes AppConfig.totalMemoryMb, so readers see empty strings or zeros until
 * those have run. BaseApplication.onCreate calls init, and the tests reset several of these fields
 * by hand because statics outlive a single test.
 */
package com.welrevex.main;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;

/** Build facts, device and screen facts, run-time switches and the broadcast actions the app uses. */
public abstract class AppBuildInfo {

    // Broadcast actions and extras; where the code sends and receives one action under two names,
    // both names carry the same value.
    public static final String ACTION_ONECLICK_LOGIN_RESULT = "ACTION_ONECLICK_LOGIN_RESULT";
    public static final String ACTION_LOCAL_DIRECT_LOGIN = ACTION_ONECLICK_LOGIN_RESULT;
    public static final String ACTION_SMS_CODE_RESULT = "ACTION_SMS_CODE_RESULT";
    public static final String ACTION_SMS_CODE_SENT = ACTION_SMS_CODE_RESULT;
    public static final String ACTION_PHONE_LOGIN_RESULT = "ACTION_PHONE_LOGIN_RESULT";
    public static final String ACTION_RECEIVE_LOGIN_PHONE = ACTION_PHONE_LOGIN_RESULT;
    public static final String ACTION_SYSTEM_CONFIG_RESULT = "ACTION_SYSTEM_CONFIG_RESULT";
    public static final String ACTION_RECEIVE_SYSTEM_CONFIG = ACTION_SYSTEM_CONFIG_RESULT;
    public static final String RECEIVE_SYSTEM_CONFIG = ACTION_SYSTEM_CONFIG_RESULT;
    public static final String ACTION_ACCOUNT_DELETE_RESULT = "ACTION_ACCOUNT_DELETE_RESULT";
    public static final String ACTION_DELETE_ACCOUNT_RESULT = ACTION_ACCOUNT_DELETE_RESULT;
    public static final String ACTION_UID_LOGIN_RESULT = "ACTION_UID_LOGIN_RESULT";
    /**
     * The pay-result name holds the ACTION_EMPTY_FINISH string, so a broadcast sent under either
     * this name or emptyFinishAction reaches receivers registered under the other.
     */
    public static final String payResultAction = "ACTION_EMPTY_FINISH";
    public static final String emptyFinishAction = payResultAction;
    public static final String EXTRA_ENVSETTING = "envsetting";
    public static final String KEY_ENVSETTING = EXTRA_ENVSETTING;

    // Launch state
    public static boolean IS_FIRST_INSTALL = false;
    public static boolean IS_FIRST_LAUNCH = false;
    public static boolean SKIP_SPLASH_AD = true;
    public static int LAST_VERSION_CODE = 0;
    public static boolean PRELOGIN_FINISHED = false;
    public static String PRELOGIN_TOKEN = "";
    public static String jVerifyPhone = "";
    public static String operatorCode = "";
    public static boolean abTestEnabled = true;
    public static boolean isHybrid = true;
    public static boolean customHostEnabled = false;
    public static boolean isMainUiActive = false;
    public static boolean isExiting = false;
    public static boolean exitAnimEnabled = false;
    public static boolean callbacksRegistered = false;
    public static boolean initMMKV = false;
    public static int recordPermissionState = -1;
    public static Runnable focusRunnable = null;
    public static PayReq payReq = null;
    public static Map<String, String> apiStatusMap = new HashMap<>();

    // Token and clocks
    public static long tokenExpireTick = 0;
    /**
     * readConfigFile loads this text form from KEY_TOKENEXPIRE_TIME next to tokenExpireTick, which
     * the tests set in epoch seconds; with nothing stored it falls back to "" and 0.
     */
    public static String tokenExpireTime = "";
    /**
     * readConfigFile loads serverTick and localTick from KEY_REMOTESERVER_TICK and
     * KEY_LOCALCOMPARE_TICK, with 0 when the keys are absent.
     */
    public static long serverTick = 0;
    public static long localTick = 0;
    public static boolean tokenSynced = false;
    public static long defaultSyncSeconds = System.currentTimeMillis() / 1000L; // process start (s); UserInfoParser records it as the login time

    // Versions
    public static String versionName = "";
    public static int versionCode = 0;
    public static int localVersionCode = 0;
    public static boolean versionChanged = false;
    public static String savedVersionName = "";
    public static String defaultVersionName = "1.0.0";
    public static String fakeVersion = "";
    public static String buglyVersion = "";
    public static String buildTime = "";

    // Screen
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int visualScreenWidth = 0;
    public static int visualScreenHeight = 0;
    /**
     * initScreenSize sets these from the 1334x750 design. Until it runs, widthScale and
     * heightScale stay 0 while screenScale starts at 1, so early readers get an unscaled size.
     */
    public static float widthScale = 0.0f;
    public static float heightScale = 0.0f;
    public static float screenScale = 1.0f;

    // Files and logs
    public static String rootDir = "";
    public static String baseDir = "";
    public static String logDir = "";
    public static String tempDir = "";
    public static String downloadDir = "";
    public static String audioDir = "";
    public static String imageDir = "";
    public static String videoDir = "";
    public static String cacheDir = "";
    public static String savePath = "";
    public static String appLogPath = "";
    public static String apiLogPath = "";
    public static String ybLogPath = "";
    public static String debugLogFile = "";
    public static String appLog = "";
    public static String apiLog = "";

    /** Sets the app's directories and log files under its external files dir. */
    public static void init(Context context) {
        // Each path ends in '/' so file names can be appended directly, and every directory is
        // built under rootDir. init only builds the strings; no directory is created here.
        rootDir = context.getExternalFilesDir("") + "/youban/";
        baseDir = rootDir + ".xiaobanlong/";
        logDir = baseDir + "log/";
        tempDir = baseDir + "temp/";
        downloadDir = baseDir + "download/";
        audioDir = baseDir + "audio/";
        imageDir = baseDir + "image/";
        videoDir = baseDir + "video/";
        cacheDir = baseDir + "cache/";
        // savePath is the same string as baseDir.
        savePath = baseDir;
        appLogPath = logDir + "appLog.txt";
        apiLogPath = logDir + "apiLog.txt";
        debugLogFile = logDir + "debugLog.txt";
        // The yb log sits directly in baseDir, not in logDir like the other three log files.
        ybLogPath = baseDir + "ybLog2.txt";
    }

    /** Reads the screen's real and visible sizes and their scale against the 1334x750 design. */
    public static void initScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics real = new DisplayMetrics();
        // getRealMetrics includes the system bars. The resources' metrics read next may be smaller
        // when bars take up space, which is why both sizes are kept.
        wm.getDefaultDisplay().getRealMetrics(real);
        DisplayMetrics visual = context.getResources().getDisplayMetrics();
        screenWidth = real.widthPixels;
        screenHeight = real.heightPixels;
        visualScreenWidth = visual.widthPixels;
        visualScreenHeight = visual.heightPixels;
        // Max and min make the scales independent of orientation. For example, a 2400x1080 screen,
        // held either way round, gives widthScale 2400/1334 ≈ 1.80 and heightScale 1080/750 =
        // 1.44.
        widthScale = Math.max(screenWidth, screenHeight) / 1334.0f;
        heightScale = Math.min(screenWidth, screenHeight) / 750.0f;
        // The smaller factor keeps the whole design inside the screen: 1.44 in the example above.
        screenScale = Math.min(widthScale, heightScale);
    }

    /** Reads the device's memory (MB) and its udid for the device info. */
    public static void initDeviceInfo() {
        // Reaches the app through BaseApplication.INSTANCE, so this must run after
        // BaseApplication.onCreate has set it.
        ActivityManager am = (ActivityManager) BaseApplication.INSTANCE.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is in bytes, and dividing by 1024*1024 truncates to whole MB; for example,
        // 2048L << 20 bytes gives 2048.
        AppConfig.totalMemoryMb = (int) (info.totalMem / (1024 * 1024));
        AppUtils.getDeviceUdid(BaseApplication.INSTANCE);
    }

    public static String getVersion() {
        // Like initDeviceInfo, this reads through INSTANCE and needs onCreate to have run.
        return AppUtils.getAppVersion(BaseApplication.INSTANCE);
    }

    /**
     * Returns the same value as getVersion.
     */
    public static String getApiVersion() {
        return getVersion();
    }
}
