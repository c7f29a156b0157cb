/*
 * Static helpers shared across the app: device and screen facts, login-token and server-clock
 * bookkeeping kept in the MMKV store "MAP_SHARE_LOGIN_TAG", WebView settings and cookies, log
 * buffering, Handler message helpers and toasts. Many getters read a static field in AppConfig or
 * AppBuildInfo first and fill it on first use, so a value lives for the whole process until a
 * clear method resets it. Several store methods call initMmkv before touching MMKV; it runs the
 * library setup once per process. Server time is estimated as serverTick seconds plus the local
 * milliseconds elapsed since localTick; refreshTokenAndServerTick sets that pair, and the validity
 * checks read it. PackageManager and TelephonyManager queries take the lock on the Xiaobanlong
 * class.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Build;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.CookieManager;
import com.welrevex.main.AppBuildInfo;
import com.welrevex.main.AppConfig;
import com.welrevex.main.BaseApplication;
import com.welrevex.main.R;
import com.welrevex.main.Xiaobanlong;
import com.welrevex.main.activity.BaseActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

import event.EventMessage;
import util.NetworkUtils;

public abstract class AppUtils {
    /**
     * Created lazily by getSecureRandom and then reused.
     */
    public static SecureRandom secureRandom;
    /**
     * The toast showToast showed last, kept so the next call can cancel it before showing its own.
     */
    public static Toast toast;
    /**
     * Set once getDeviceId has done a full lookup, so later calls return the cached AppConfig
     * value.
     */
    public static boolean deviceIdQueried;
    /**
     * Counts hasSim probes; after three failed probes hasSim stops asking TelephonyManager.
     */
    public static int simCheckCount;
    /**
     * The File that fileExists built most recently; each call replaces it.
     */
    public static File tempFile;
    /**
     * Caches the SIM operator code for getSimOperator; while it is empty the next call asks again.
     */
    public static String simOperator = "";

    /**
     * Sums the char codes onto a start value of 9 and reduces modulo 127, giving 0 to 126 unless
     * the sum overflows int. Example: "ab" gives 9 + 97 + 98 = 204, and 204 % 127 = 77. Null or
     * empty input gives 9. xorBytesToString uses the result as its key byte.
     */
    public static int checksum(String str) {
        int i = 9;
        if (!TextUtils.isEmpty(str)) {
            char[] charArray = str.toCharArray();
            int length = charArray.length;
            for (int i2 = 0; i2 < length; i2++) {
                i += charArray[i2];
            }
        }
        return i % 127;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Synchronized, and guarded by AppBuildInfo.initMMKV, so MMKV is set up only once even when
     * several callers race; it uses the application context so no Activity is held.
     */
    public static synchronized void initMmkv(Context context) {
        if (!AppBuildInfo.initMMKV) {
            long currentTimeMillis = System.currentTimeMillis();
            MMKV.initialize(context.getApplicationContext());
            Log.i("WELREVEX_BASE", "start-check Utils initThirdSdk--->init mmkv cost:" + (System.currentTimeMillis() - currentTimeMillis) + "");
            AppBuildInfo.initMMKV = true;
        }
    }

    public static int scaleDimension(int size) {
        // 0, MATCH_PARENT (-1) and WRAP_CONTENT (-2) are markers rather than sizes, so they pass
        // through unscaled.
        if (size == 0 || size == ViewGroup.LayoutParams.MATCH_PARENT || size == ViewGroup.LayoutParams.WRAP_CONTENT) return size;
        float scaled = ((float) size) * AppBuildInfo.screenScale;
        // A positive size that scales below one pixel is raised to 1 so it does not vanish.
        // Example: size 1 at scale 0.4 gives 0.4, returned as 1. Larger values truncate: 3 at 0.5
        // gives 1.5, returned as 1.
        if (scaled >= 1.0f || scaled <= 0.0f) return (int) scaled;
        return 1;
    }

    /**
     * With checkEmpty set, a zero-length file counts as missing. Any exception, such as a null
     * path, yields false.
     */
    public static boolean fileExists(String path, boolean checkEmpty) {
        boolean exists = false;
        try {
            tempFile = new File(path);
            if (tempFile.exists()) {
                if (!checkEmpty || tempFile.length() > 0) {
                    exists = true;
                }
            }
        } catch (Exception e) {
        }
        return exists;
    }

    public static boolean matchesPattern(String clipboardText) {
        return Pattern.compile("").matcher(clipboardText).matches();
    }

    public static String getDeviceId(Context ctx) {
        if (!TextUtils.isEmpty(AppConfig.channel) && AppConfig.channel.contains("")) {
            return AppConfig.telephonyDeviceId;
        }
        // A completed lookup is final for the process, even when it found nothing.
        if (deviceIdQueried) {
            return AppConfig.telephonyDeviceId;
        }
        // From Android 10 it returns "" without setting deviceIdQueried, so each later call
        // returns "" here again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        deviceIdQueried = true;
        // The stored id is read before the platform is asked; a fresh query runs only when the
        // cached id is empty or the stored value is "0" or "null", and READ_PHONE_STATE is
        // granted.
        MMKV sp = MMKV.mmkvWithID("DEFAULT_APP_METE", 0);
        String deviceId = sp.getString("KEY_TELEPHONY_SERVICE_DEVICE_ID", null);
        if ((TextUtils.isEmpty(AppConfig.telephonyDeviceId) || deviceId.equals("0") || deviceId.equals("null"))
                && ContextCompat.checkSelfPermission(ctx, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            try {
                deviceId = ((TelephonyManager) getAppContext(ctx).getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                sp.edit().putString("KEY_TELEPHONY_SERVICE_DEVICE_ID", deviceId);
            } catch (Exception ignored) {
                // A failed query stores "0" in memory, which marks the id as unknown for the
                // checks above.
                deviceId = "0";
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }
        AppConfig.telephonyDeviceId = deviceId;
        return deviceId;
    }

    public static int getLongSideScreen() {
        return Math.max(AppBuildInfo.screenWidth, AppBuildInfo.screenHeight);
    }

    /**
     * An empty Build value is cached as "", which fails the emptiness check, so Build is read
     * again on the next call; getMaker, getModel and getOsVersion work the same way.
     */
    public static String getBrand() {
        if (!TextUtils.isEmpty(AppConfig.deviceBrand)) {
            return AppConfig.deviceBrand;
        }
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) brand = "";
        AppConfig.deviceBrand = brand;
        return brand;
    }

    public static String getMaker() {
        if (!TextUtils.isEmpty(AppConfig.deviceManufacturer)) {
            return AppConfig.deviceManufacturer;
        }
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) manufacturer = "";
        AppConfig.deviceManufacturer = manufacturer;
        return manufacturer;
    }

    public static String getModel() {
        if (!TextUtils.isEmpty(AppConfig.deviceModel)) {
            return AppConfig.deviceModel;
        }
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) model = "";
        AppConfig.deviceModel = model;
        return model;
    }

    public static String getOsVersion() {
        if (!TextUtils.isEmpty(AppConfig.osVersion)) {
            return AppConfig.osVersion;
        }
        String version = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(version)) version = "";
        AppConfig.osVersion = version;
        return version;
    }

    /**
     * Falls back to the application singleton when ctx is null; returns null only if both are
     * missing, and callers must then skip their work.
     */
    public static Context getAppContext(Context ctx) {
        if (ctx == null) {
            ctx = BaseApplication.INSTANCE;
            if (ctx == null) {
                return null;
            }
        }
        return ctx.getApplicationContext();
    }

    /**
     * Fills the manufacturer cache the same way getMaker does, then matches it against three fixed
     * names, ignoring case.
     */
    public static boolean isOppoDevice() {
        if (TextUtils.isEmpty(AppConfig.deviceManufacturer)) {
            String manufacturer = Build.MANUFACTURER;
            if (TextUtils.isEmpty(manufacturer)) manufacturer = "";
            AppConfig.deviceManufacturer = manufacturer;
        }
        return "oppo".equalsIgnoreCase(AppConfig.deviceManufacturer)
                || "oneplus".equalsIgnoreCase(AppConfig.deviceManufacturer)
                || "realme".equalsIgnoreCase(AppConfig.deviceManufacturer);
    }

    /**
     * Empty text is ignored. The copy goes through the application context, and the toast appears
     * only when showToast is set.
     */
    public static void copyToClipboard(Context context, String text, boolean showToast) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Context appContext = getAppContext(context);
        if (appContext != null) {
            ((ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
            if (showToast) {
                ToastUtil.show(appContext, "");
            }
        }
    }

    public static String getMemberUrl() {
        // The channel and app version go into the query part of the fragment route, so the page
        // can read them on the client.
        return "https://design-site.example/#/member?device=1&channel=" + AppConfig.channel + "&version=" + getAppVersion(BaseApplication.INSTANCE);
    }

    public static String getPrivacyUrl() {
        return "https://design-site.example/#/privacy?showBack=0&device=1&channel=" + AppConfig.channel + "&version=" + getAppVersion(BaseApplication.INSTANCE);
    }

    public static String getTermsUrl() {
        return "https://design-site.example/#/terms?device=1&channel=" + AppConfig.channel + "&version=" + getAppVersion(BaseApplication.INSTANCE);
    }

    public static String getChildPolicyUrl() {
        return "https://design-site.example/#/child-policy?device=1&channel=" + AppConfig.channel + "&version=" + getAppVersion(BaseApplication.INSTANCE);
    }

    // Links 1 to 4 of the settings page (WebviewActivity cmd 3), in the order SplashActivity numbers them.
    public static String getFirstLinkUrl() {
        return getPrivacyUrl();
    }

    public static String getSecondLinkUrl() {
        return getTermsUrl();
    }

    public static String getThirdLinkUrl() {
        return getChildPolicyUrl();
    }

    public static String getFourthLinkUrl() {
        return getMemberUrl();
    }

    public static String getTermsOfServiceUrl() {
        return "https://www.app-portal.example/tos?hide_button";
    }

    public static String getPrivacyPolicyUrl() {
        return "https://www.app-portal.example/privacy?hide_button";
    }

    public static String getDomain() {
        return "app-server.example";
    }

    /**
     * Any orientation other than landscape, including undefined, counts as portrait; if the
     * configuration cannot be read it answers true.
     */
    public static boolean isPortrait(Context ctx) {
        if (ctx == null) ctx = BaseApplication.INSTANCE;
        try {
            return ctx.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static boolean isAppInstalled(Context ctx, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        // Each bit of LogUtils.hiddenAppMask makes one package report as absent: bit 1, bit 2 and
        // bit 4 each cover one of the three listed packages. Example: a mask of 5 hides the first
        // and third.
        if (("com.tencent.mm".equals(pkg) && (LogUtils.hiddenAppMask & 1) == 1)
                || (("com.tencent.mobileqq".equals(pkg) && (LogUtils.hiddenAppMask & 2) == 2)
                || ("com.ss.android.ugc.aweme".equals(pkg) && (LogUtils.hiddenAppMask & 4) == 4))) {
            return false;
        }
        try {
            // getApplicationInfo throws when the package is not installed, so reaching the next
            // line means it is installed.
            ctx.getPackageManager().getApplicationInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static SecureRandom getSecureRandom() {
        if (secureRandom == null) {
            secureRandom = new SecureRandom();
        }
        return secureRandom;
    }

    public static int getShortSideScreen() {
        return Math.min(AppBuildInfo.screenWidth, AppBuildInfo.screenHeight);
    }

    /**
     * True when the screen is less elongated than 16:9. Example: 2048x1536 gives 2048*1080 =
     * 2,211,840 < 1536*1920 = 2,949,120, so true; 1920x1080 gives equal products, so false.
     */
    public static boolean isTabletScreen() {
        return getLongSideScreen() * 1080 < getShortSideScreen() * 1920;
    }

    /**
     * Compares the milliseconds since AppConfig.launchTime (seconds) with AppConfig.pausedTime
     * (seconds). Without a server tick it uses the local clock; otherwise server time is
     * serverTick*1000 plus local time elapsed since localTick. Example: serverTick 1000 and 5000
     * ms since localTick give 1,005,000; launchTime 900 leaves 105,000, which is under a
     * pausedTime of 200 (200,000 ms), so true.
     */
    public static boolean isLoginTokenValid() {
        if (AppBuildInfo.serverTick == 0) {
            return System.currentTimeMillis() - AppConfig.launchTime * 1000L < AppConfig.pausedTime * 1000L;
        }
        return AppBuildInfo.serverTick * 1000L + System.currentTimeMillis()
                - AppBuildInfo.localTick - AppConfig.launchTime * 1000L < AppConfig.pausedTime * 1000L;
    }

    /**
     * Requires AppConfig.networkType to be 1, then checks the estimated current time against
     * AppConfig.screenOrientation, read as seconds. clearUserInfo stores these two fields under
     * vipLevelKey and vipEndTimeKey.
     */
    public static boolean isSubscriptionActive() {
        if (AppConfig.networkType != 1) {
            return false;
        }
        long serverTick = AppBuildInfo.serverTick;
        if (serverTick == 0) {
            return System.currentTimeMillis() < AppConfig.screenOrientation * 1000L;
        }
        return serverTick * 1000L + System.currentTimeMillis() - AppBuildInfo.localTick < AppConfig.screenOrientation * 1000L;
    }

    public static String getApiBaseUrl() {
        // Picks the first that applies: the microphone test page when both the audio test switch
        // and the stored record-test flag are on; the A/B target when the custom host is enabled
        // and set; the development server in the test environment; otherwise the production
        // server.
        return (LogUtils.audioTestEnabled && isUserRecordTestMode())
                ? "https://webrtc.github.io/samples/src/content/getusermedia/audio/"
                : (AppBuildInfo.customHostEnabled && !TextUtils.isEmpty(AppConfig.abTargetUrl))
                ? AppConfig.abTargetUrl
                : LogUtils.testEnvEnabled
                ? "https://dev.app-server.example/"
                : "https://app-server.example/";
    }

    /**
     * isNull covers both a missing key and a JSON null and returns the default; a value that is
     * not an int, or a null json, also returns the default.
     */
    public static int optIntField(String key, JSONObject json, int defaultValue) {
        try {
            if (json.isNull(key)) return defaultValue;
            return json.getInt(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long optLongField(String key, JSONObject json) {
        try {
            // JSON null reads back as the text "null" and gives 0, as does the literal string
            // "null"; a missing key or an unparsable value throws and also gives 0.
            return json.getString(key).equals("null") ? 0L : json.getLong(key);
        } catch (Exception e) {
            return 0L;
        }
    }

    public static int optIntField(String key, JSONObject json) {
        try {
            return json.getString(key).equals("null") ? 0 : json.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads a manifest meta-data string. It returns "" when the context or key is missing, and
     * null when the key is absent or the lookup fails.
     */
    public static String getMetaDataString(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        String value = null;
        try {
            BaseBundle bundle = null;
            // Shares the Xiaobanlong class lock with getAppVersion and hasSim, so these
            // PackageManager and TelephonyManager calls run one at a time.
            synchronized (Xiaobanlong.class) {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info != null) bundle = info.metaData;
            }
            if (bundle != null) value = bundle.getString(key);
        } catch (Exception ignored) {
        }
        return value;
    }

    // Reverses up to the last 30 characters, appends the salt, hashes, swaps two characters and hashes again.
    public static String hashWithSalt(String str) {
        StringBuilder builder = new StringBuilder();
        int i = str.length() - 1;
        // Walks back from the last character and stops after 30, so only the tail of a long string
        // counts. Example: "abc" becomes "cba" before the salt is appended.
        for (int count = 0; i >= 0 && count < 30; count++, i--) {
            builder.append(str.charAt(i));
        }
        String hash = Signer.digest(builder.append(AppConfig.hashSalt).toString()).toLowerCase();
        StringBuilder swapped = new StringBuilder(hash);
        // For a digest longer than 20 characters it swaps index 5 with index length-9; for a
        // 32-character digest that is index 23. Shorter digests are hashed again unchanged.
        if (hash.length() > 20) {
            swapped.setCharAt(hash.length() - 9, hash.charAt(5));
            swapped.setCharAt(5, hash.charAt(hash.length() - 9));
        }
        return Signer.digest(swapped.toString()).toLowerCase();
    }

    public static JSONObject optJsonObjectField(String key, JSONObject json) {
        try {
            // Missing, JSON null, a non-object value or a null json all give null, so callers must
            // check the result.
            return json.isNull(key) ? null : json.getJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String optStringField(String key, JSONObject json) {
        try {
            // JSON null, the literal "null", a missing key or a null json all give "", never null.
            return json.getString(key).equals("null") ? "" : json.getString(key);
        } catch (Exception e) {
            return "";
        }
    }

    public static void writeLog(String message) {
        // Locks on the class so concurrent callers do not interleave entries in the shared apiLog
        // string.
        synchronized (AppUtils.class) {
            // The in-memory buffer is cleared whole, not trimmed, once it passes 524288
            // characters, so it holds at most about 512K characters plus one entry. The file copy
            // is never cleared here.
            if (AppBuildInfo.apiLog.length() > 524288) AppBuildInfo.apiLog = "";
            Date now = Calendar.getInstance().getTime();
            AppBuildInfo.apiLog += AppConfig.formatDate("", now) + "\t" + message + "\n";
            FileUtils.appendToFile(AppBuildInfo.apiLogPath,
                    AppConfig.formatDate("yyyy-MM-dd HH:mm:ss", now) + "\t" + message + "\n");
        }
    }

    /**
     * Shares the appLog buffer with writeTaggedLog, but neither takes the class lock that writeLog
     * uses.
     */
    public static void writeDebugLog(String message) {
        if (AppBuildInfo.appLog.length() > 524288) {
            AppBuildInfo.appLog = "";
        }
        Date now = Calendar.getInstance().getTime();
        AppBuildInfo.appLog += AppConfig.formatDate("", now) + "\t" + message + "\n";
        FileUtils.appendToFile(AppBuildInfo.debugLogFile,
                AppConfig.formatDate("yyyy-MM-dd HH:mm:ss", now) + "\t" + message + "\n");
    }

    /**
     * Same as writeDebugLog except the file copy goes to appLogPath.
     */
    public static void writeTaggedLog(String tag, String message) {
        if (AppBuildInfo.appLog.length() > 524288) {
            AppBuildInfo.appLog = "";
        }
        Date now = Calendar.getInstance().getTime();
        AppBuildInfo.appLog += AppConfig.formatDate("", now) + "\t" + message + "\n";
        FileUtils.appendToFile(AppBuildInfo.appLogPath,
                AppConfig.formatDate("yyyy-MM-dd HH:mm:ss", now) + "\t" + message + "\n");
    }

    /**
     * Removing any queued message with the same what first leaves only the newest one pending.
     * Example: two calls 100 ms apart with a 500 ms delay fire once, 600 ms after the first call.
     */
    public static void postDelayedMessage(Handler handler, int what, long delayMillis) {
        if (handler == null) {
            return;
        }
        if (handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * True when no auth token is held (refreshTokenAndServerTick keeps it in AppConfig.lastUrl) or
     * when the estimated server time in milliseconds has passed the threshold from
     * getTokenRefreshInterval.
     */
    public static boolean needsTokenRefresh() {
        return TextUtils.isEmpty(AppConfig.lastUrl)
                || System.currentTimeMillis() - AppBuildInfo.localTick +
                AppBuildInfo.serverTick * 1000L > getTokenRefreshInterval();
    }

    /**
     * Without a ready SIM it only logs and returns. Otherwise the carrier pre-login gets 5000 ms,
     * and its callback goes to onPreLoginResult.
     */
    public static void preLoginVerify(Context context) {
        if (!hasSim(context)) {
            LogUtils.info("WELREVEX_LOGIN", "\u5f53\u524d\u7f51\u7edc\u73af\u5883\u4e0d\u652f\u6301\u8ba4\u8bc1");
            return;
        }
        JVerificationInterface.preLogin(context, 5000,
                (code, text, operator, securityNum, extJson) -> AppUtils.onPreLoginResult(code, text, operator, securityNum, extJson));
    }

    /**
     * Before any launch is counted, the threshold is the token expiry (seconds) times 1000. After
     * that it is lastSyncTime plus one minute per launch. Example: launchCount 5 gives
     * lastSyncTime + 300,000.
     */
    public static long getTokenRefreshInterval() {
        if (LogUtils.launchCount < 1) {
            return AppBuildInfo.tokenExpireTick * 1000L;
        }
        return AppConfig.lastSyncTime + (LogUtils.launchCount * 60 * 1000L);
    }

    public static void refreshTokenAndServerTick(JSONObject json) {
        LogUtils.info("WELREVEX_BASE", "refreshTokenAndServertick--->");
        // A null response changes nothing; each of the three blocks below applies only when its
        // own field is present.
        if (json == null) return;
        if (!json.isNull("")) {
            // The server tick and the local clock are captured together, so later code can add the
            // local time since this moment to get server time.
            AppBuildInfo.serverTick = optLongField("", json);
            AppBuildInfo.localTick = System.currentTimeMillis();
            // The tick pair is persisted only on the first sync of the process; later syncs update
            // memory only.
            if (!AppBuildInfo.tokenSynced) {
                AppBuildInfo.tokenSynced = true;
                AppUtils.initMmkv(BaseApplication.INSTANCE);
                SharedPreferences.Editor editor = MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0).edit();
                editor.putLong("KEY_REMOTESERVER_TICK", AppBuildInfo.serverTick);
                editor.putLong("KEY_LOCALCOMPARE_TICK", AppBuildInfo.localTick);
                editor.commit();
            }
        }
        if (!json.isNull("authToken")) {
            String authToken = AppUtils.optStringField("authToken", json);
            // The token is written to the store only when it changes, which avoids a commit on
            // every response. The log shows "***" instead of the token.
            if (!AppConfig.lastUrl.equals(authToken)) {
                AppUtils.initMmkv(BaseApplication.INSTANCE);
                AppConfig.lastUrl = AppUtils.optStringField("authToken", json);
                SharedPreferences.Editor editor2 = MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0).edit();
                editor2.putString("KEY_AUTH_TOKEN", AppConfig.lastUrl);
                editor2.commit();
                LogUtils.info("WELREVEX_BASE", "refreshTokenAndServertick--->authToken:" + (TextUtils.isEmpty(AppConfig.lastUrl) ? "" : "***") + ",url:" + AppUtils.optStringField("requestUrl", json));
            }
        }
        // Stored only when the expiry differs from the current one; it is saved both as raw
        // seconds and as formatted text.
        if (!json.isNull("authTokenExpire") && AppBuildInfo.tokenExpireTick != AppUtils.optLongField("authTokenExpire", json)) {
            AppUtils.initMmkv(BaseApplication.INSTANCE);
            AppBuildInfo.tokenExpireTick = AppUtils.optLongField("authTokenExpire", json);
            SharedPreferences.Editor editor3 = MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0).edit();
            editor3.putLong("KEY_TOKENEXPIRE_TICK", AppBuildInfo.tokenExpireTick);
            editor3.putString("KEY_TOKENEXPIRE_TIME", AppConfig.formatTime("yyyy-MM-dd HH:mm:ss", AppBuildInfo.tokenExpireTick * 1000L));
            editor3.commit();
        }
    }

    public static long getSmsObtainTick() {
        // -1 marks "not loaded yet"; the first call loads the stored value, which defaults to 0.
        if (AppConfig.smsObtainTick != -1) {
            return AppConfig.smsObtainTick;
        }
        AppUtils.initMmkv(BaseApplication.INSTANCE);
        AppConfig.smsObtainTick = MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0).getLong("KEY_SMS_OBTAIN_TICK", 0l);
        return AppConfig.smsObtainTick;
    }

    /**
     * Records the current time in memory and in the store.
     */
    public static void updateSmsObtainTick() {
        AppUtils.initMmkv(BaseApplication.INSTANCE);
        AppConfig.smsObtainTick = System.currentTimeMillis();
        MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0).edit().putLong("KEY_SMS_OBTAIN_TICK", AppConfig.smsObtainTick);
    }

    public static void clearSmsObtainTick() {
        AppUtils.initMmkv(BaseApplication.INSTANCE);
        // Resets to 0 rather than -1, so getSmsObtainTick returns 0 without reloading from the
        // store.
        AppConfig.smsObtainTick = 0l;
        MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0).edit().putLong("KEY_SMS_OBTAIN_TICK", AppConfig.smsObtainTick);
    }

    public static long getLastRequestTick() {
        // Uses the same -1 "not loaded" marker as getSmsObtainTick.
        if (AppConfig.waitStartTime != -1) {
            return AppConfig.waitStartTime;
        }
        AppUtils.initMmkv(BaseApplication.INSTANCE);
        AppConfig.waitStartTime = MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0).getLong("", 0l);
        return AppConfig.waitStartTime;
    }

    public static void updateLastRequestTick() {
        AppUtils.initMmkv(BaseApplication.INSTANCE);
        AppConfig.waitStartTime = System.currentTimeMillis();
        MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0).edit().putLong("", AppConfig.waitStartTime);
    }

    public static String getUserIdHash(Context ctx) {
        // Hashes the decimal text of the user id, so with no user it hashes "0".
        return Signer.digest(getStoredUserId(ctx) + "");
    }

    public static long getStoredUserId(Context context) {
        // 0 means not loaded or logged out, so while it stays 0 every call reads the store again.
        if (AppConfig.userId == 0) {
            AppConfig.userId = MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0).getLong(AppConfig.userIdKey, 0);
        }
        return AppConfig.userId;
    }

    public static boolean hasSim(Context context) {
        // Once a SIM is found ready the answer is cached as true. Otherwise at most three probes
        // run per process, because the counter rises even on failure. Example: the fourth call
        // after three failures returns false without asking.
        if (!AppConfig.simReady) {
            int checkCount = simCheckCount;
            simCheckCount = simCheckCount + 1;
            if (checkCount < 3) {
                synchronized (Xiaobanlong.class) {
                    Context ctx = AppUtils.getAppContext(context);
                    if (ctx != null && ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY) {
                        AppConfig.simReady = true;
                    }
                }
            }
        }
        return AppConfig.simReady;
    }

    public static String getSimOperator(Context context) {
        String operator = "";
        if (!TextUtils.isEmpty(simOperator)) {
            operator = simOperator;
        } else {
            // A null context from getAppContext, or a failed query, is caught and leaves "", so
            // the next call tries again.
            try {
                operator = ((TelephonyManager) getAppContext(context).getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            } catch (Exception ignored) {
            }
        }
        simOperator = operator;
        return operator;
    }

    /**
     * Null data or a missing charset throws. An unsupported charset falls back to the platform
     * default encoding instead of failing.
     */
    public static byte[] getBytesWithCharset(String data, String charset) {
        if (data == null) {
            throw new IllegalArgumentException("data may not be null");
        } else if (charset == null || charset.length() == 0) {
            throw new IllegalArgumentException("charset may not be null or empty");
        } else {
            try {
                return data.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                return data.getBytes();
            }
        }
    }

    public static String getAppVersion(Context context) {
        // Does the package lookup only while no version name is cached; each successful lookup
        // fills the cache.
        if (TextUtils.isEmpty(AppBuildInfo.versionName)) {
            try {
                PackageInfo packageInfo = null;
                synchronized (Xiaobanlong.class) {
                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                }
                // Also records the version code and whether it differs from the last stored one
                // (versionChanged), then updates the stored name and code so the next launch
                // compares against this version.
                AppBuildInfo.versionName = packageInfo.versionName;
                AppBuildInfo.versionCode = packageInfo.versionCode;
                AppBuildInfo.localVersionCode = BaseApplication.INSTANCE.getLocalVersionCode();
                String savedVersionName = BaseApplication.INSTANCE.getLocalVersionName();
                // An empty installed version name falls back to the name saved by the application.
                if (TextUtils.isEmpty(AppBuildInfo.versionName)) {
                    AppBuildInfo.versionName = savedVersionName;
                } else if (!AppBuildInfo.versionName.equals(savedVersionName)) {
                    BaseApplication.INSTANCE.setLocalVersionName(AppBuildInfo.versionName);
                }
                AppBuildInfo.versionChanged = AppBuildInfo.versionCode != AppBuildInfo.localVersionCode;
                if (AppBuildInfo.versionChanged) {
                    BaseApplication.INSTANCE.setLocalVersionCode(AppBuildInfo.versionCode);
                }
            } catch (Exception e) {
                // On failure the build default name is used, and versionChanged is left as it was.
                AppBuildInfo.versionName = AppBuildInfo.defaultVersionName;
            }
            if (!TextUtils.isEmpty(AppBuildInfo.versionName)) {
                // The first name seen is kept in savedVersionName. When the cache was empty on a
                // later call, the part after the last dot gets a "0" in front. Example: "3.2.5"
                // becomes "3.2.05".
                if (TextUtils.isEmpty(AppBuildInfo.savedVersionName)) {
                    AppBuildInfo.savedVersionName = AppBuildInfo.versionName;
                } else {
                    String versionName = AppBuildInfo.versionName;
                    AppBuildInfo.versionName = versionName.substring(0, versionName.lastIndexOf(".") + 1) + "0" + versionName.substring(versionName.lastIndexOf(".") + 1);
                }
            }
        }
        return AppBuildInfo.versionName;
    }

    /**
     * A null handler is ignored; otherwise it removes pending messages with this what code.
     */
    public static void cancelMessage(Handler handler, int what) {
        if (handler == null) {
            return;
        }
        if (handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
    }

    public static boolean hasPendingMessage(Handler handler, int what) {
        if (handler == null) {
            return false;
        }
        return handler.hasMessages(what);
    }

    /**
     * Flag bits choose what to scale: 1 left, 2 top, 4 right, 8 bottom margin, 16 width, 32
     * height. Example: 0x13 scales left, top and width. Padding on all four sides is scaled
     * whatever the flags, but only for views with margin layout params. Each call scales again, so
     * call it once per view.
     */
    public static void adjustMargins(View view, int flags) {
        if (view == null) {
            return;
        }
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if ((flags & 1) == 1) {
                layoutParams.leftMargin = scaleDimension(layoutParams.leftMargin);
            }
            if ((flags & 0x00000004) == 4) {
                layoutParams.rightMargin = scaleDimension(layoutParams.rightMargin);
            }
            if ((flags & 0x00000002) == 2) {
                layoutParams.topMargin = scaleDimension(layoutParams.topMargin);
            }
            if ((flags & 0x00000008) == 8) {
                layoutParams.bottomMargin = scaleDimension(layoutParams.bottomMargin);
            }
            view.setPadding(scaleDimension(view.getPaddingLeft()), scaleDimension(view.getPaddingTop()), scaleDimension(view.getPaddingRight()), scaleDimension(view.getPaddingBottom()));
            if ((flags & 0x00000010) == 16) {
                layoutParams.width = scaleDimension(layoutParams.width);
            }
            if ((flags & 0x00000020) == 32) {
                layoutParams.height = scaleDimension(layoutParams.height);
            }
        }
    }

    /**
     * Applies only from Android 9: the content is laid out full screen and into the short-edge
     * display cutout. Any failure leaves the window as it was.
     */
    public static void setFullScreenUi(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                DisplayCutoutUtils.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                activity.getWindow().setAttributes(lp);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each cookie gets the same expiry from getCookieExpireString and path "/", so the page reads
     * them on every path of the url's host.
     */
    public static void syncWebCookies(Activity activity, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, "version=" + AppBuildInfo.getVersion() + "; expires=" + getCookieExpireString() + "; path=/");
        cookieManager.setCookie(url, "channel=" + AppConfig.channel + "; expires=" + getCookieExpireString() + "; path=/");
        cookieManager.setCookie(url, "havewx=" + (isAppInstalled(activity, "com.tencent.mm") ? 1 : 0) + "; expires=" + getCookieExpireString() + "; path=/");
        cookieManager.setCookie(url, "havesim=" + (hasSim(activity) ? 1 : 0) + "; expires=" + getCookieExpireString() + "; path=/");
        // Width and height follow the current orientation. Example: a 1080x2340 screen in portrait
        // sends width 1080 and height 2340, and swaps them in landscape.
        cookieManager.setCookie(url, "screeWidth=" + (AppUtils.isPortrait(activity) ? AppUtils.getShortSideScreen() : AppUtils.getLongSideScreen()) + "; expires=" + getCookieExpireString() + "; path=/");
        cookieManager.setCookie(url, "screeHeight=" + (AppUtils.isPortrait(activity) ? AppUtils.getLongSideScreen() : AppUtils.getShortSideScreen()) + "; expires=" + getCookieExpireString() + "; path=/");
        cookieManager.setCookie(url, "" + getOsVersion() + "; expires=" + getCookieExpireString() + "; path=/");
        cookieManager.setCookie(url, "maker=" + getMaker() + "; expires=" + getCookieExpireString() + "; path=/");
        cookieManager.setCookie(url, "model=" + getModel() + "; expires=" + getCookieExpireString() + "; path=/");
        cookieManager.setAcceptCookie(true);
    }

    /**
     * Turns on JavaScript and DOM storage and allows file URLs, but not cross-origin reads from
     * them. Text zoom is fixed at 100 so the system font size does not scale pages.
     */
    public static void configureWebView(Activity activity, android.webkit.WebView webView) {
        android.webkit.WebSettings webSettings = webView.getSettings();
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON);
        webSettings.setRenderPriority(android.webkit.WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setTextZoom(100);
        // The appended markers carry the app version and network type between fixed delimiters, so
        // pages can parse them from the user agent.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + ";Browser=xbl;" + "XBLVERSION" + "/" + AppBuildInfo.getVersion() + "_END;XBLNETTYPE/" + NetworkUtils.getNetworkType(activity) + "_END");
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        // Remote debugging is turned on only in the test environment.
        if (LogUtils.testEnvEnabled) {
            android.webkit.WebView.setWebContentsDebuggingEnabled(true);
        }
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Removes these three JavaScript interface names in case any is registered on the view.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Mirrors configureWebView for the Tencent TBS WebView class, but caching is turned off and
     * wide viewport and overview mode are not set.
     */
    public static void configureTbsWebView(Activity activity, com.tencent.smtt.sdk.WebView webView) {
        com.tencent.smtt.sdk.WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(com.tencent.smtt.sdk.WebSettings.PluginState.ON);
        webSettings.setRenderPriority(com.tencent.smtt.sdk.WebSettings.RenderPriority.HIGH);
        webSettings.setSavePassword(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setTextZoom(100);
        webSettings.setUserAgentString(webSettings.getUserAgentString() + ";Browser=xbl;" + "XBLVERSION" + "/" + AppBuildInfo.getVersion() + "_END;XBLNETTYPE/" + NetworkUtils.getNetworkType(activity) + "_END");
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        if (LogUtils.testEnvEnabled) {
            com.tencent.smtt.sdk.WebView.setWebContentsDebuggingEnabled(true);
        }
        webSettings.setMixedContentMode(1);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * From Android 8 the session expiry in milliseconds is written in RFC 1123 form in GMT, the
     * form cookie expiry uses; older versions use the local pattern instead. An error gives "".
     */
    public static String getCookieExpireString() {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? Instant.ofEpochMilli(AppConfig.sessionExpires).atZone(ZoneId.of("GMT")).format(DateTimeFormatter.RFC_1123_DATE_TIME)
                    : AppConfig.formatTime("yyyy-MM-dd HH:mm:ss", AppConfig.sessionExpires);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Lookup order: the in-memory cache, then the "udid" key in the store, then ANDROID_ID. "0"
     * and "null" in the store count as missing.
     */
    public static String getDeviceUdid(Context context) {
        if (!TextUtils.isEmpty(AppConfig.deviceUdid)) {
            return AppConfig.deviceUdid;
        }
        AppUtils.initMmkv(context);
        MMKV sp = MMKV.mmkvWithID("DEFAULT_APP_METE", 0);
        AppConfig.deviceUdid = sp.getString("udid", null);
        if (TextUtils.isEmpty(AppConfig.deviceUdid) || AppConfig.deviceUdid.equals("0") || AppConfig.deviceUdid.equals("null")) {
            try {
                AppConfig.deviceUdid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                sp.edit().putString("udid", AppConfig.deviceUdid);
            } catch (Exception e) {
                // Returns "0" without caching it, so the next call tries again.
                return "0";
            }
        }
        return AppConfig.deviceUdid;
    }

    /**
     * Defaults to false; setUserRecordTestMode sets it and clearUserInfo clears it.
     */
    public static boolean isUserRecordTestMode() {
        return MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0).getBoolean("USER_RECORD_TEST_MODE", false);
    }

    /**
     * Once the token is empty, needsTokenRefresh returns true.
     */
    public static void clearAuthToken() {
        LogUtils.error("WELREVEX_BASE", "clearAuthToken--->");
        AppUtils.initMmkv(BaseApplication.INSTANCE);
        AppConfig.lastUrl = "";
        SharedPreferences.Editor editor = MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0).edit();
        editor.putString("KEY_AUTH_TOKEN", AppConfig.lastUrl);
        editor.commit();
    }

    public static void onPreLoginResult(int code, String content, String operator, String securityNum, JSONObject extJson) {
        LogUtils.info("WELREVEX_BASE", "LoginActivity JVerificationInterface preLogin onResult--->code:" + code + "" + content + ",operator:" + operator + ",securityNum:" + securityNum + ",jsonData:" + extJson);
        // Only code 7000 keeps the security number and operator. Any other code still marks
        // pre-login finished and posts the event, so screens waiting on it can go on.
        if (code == 7000) {
            AppBuildInfo.jVerifyPhone = securityNum;
            AppBuildInfo.operatorCode = operator;
        }
        AppBuildInfo.PRELOGIN_FINISHED = true;
        EventBus.getDefault().post(new EventMessage("JVerification_Prelogin_complete"));
    }

    /**
     * Resets each session field in memory, then writes each reset value back under its own key, so
     * a later load sees a logged-out user. An exception part way is printed and can leave the
     * reset partial.
     */
    public static void clearUserInfo() {
        try {
            LogUtils.error("WELREVEX_BASE", "clearUserInfo--->");
            AppConfig.userId = 0;
            AppConfig.sessionId = "";
            AppConfig.sessionExpires = 0;
            AppConfig.userPoint = 0;
            AppConfig.uidHy = "";
            AppConfig.networkType = 0;
            AppConfig.screenOrientation = 0;
            AppConfig.userPhone = "";
            AppConfig.lastSyncTime = 0;
            AppConfig.launchTime = 0;
            MMKV sp = MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0);
            sp.encode(AppConfig.userIdKey, AppConfig.userId);
            sp.encode(AppConfig.uidHyKey, AppConfig.uidHy);
            sp.encode(AppConfig.sessionIdKey, AppConfig.sessionId);
            sp.encode(AppConfig.sessionExpiresKey, AppConfig.sessionExpires);
            sp.encode(AppConfig.pointKey, AppConfig.userPoint);
            sp.encode(AppConfig.vipLevelKey, AppConfig.networkType);
            sp.encode(AppConfig.vipEndTimeKey, AppConfig.screenOrientation);
            sp.encode(AppConfig.phoneKey, AppConfig.userPhone);
            sp.encode(AppConfig.tickKey, AppConfig.lastSyncTime);
            sp.encode("USER_RECORD_TEST_MODE", false);
            sp.encode("LOGIN_ADD_TIME", AppConfig.launchTime);
            // The emptied currentPage is what gets stored under vipExpireDateKey.
            AppConfig.currentPage = "";
            sp.encode(AppConfig.vipExpireDateKey, AppConfig.currentPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUserRecordTestMode(boolean enabled) {
        MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0).edit().putBoolean("USER_RECORD_TEST_MODE", enabled);
    }

    public static boolean isPhoneNumber(String phone) {
        // Accepts exactly 11 digits that start with 1 and whose second digit is 3 to 9. A second
        // digit of 2, or a 10-digit string, fails.
        return !TextUtils.isEmpty(phone) && Pattern.compile("^1[3-9]\\d{9}$").matcher(phone).matches();
    }

    // A one-key login result, success or not, uses up the carrier pre-login.
    public static void handleLoginResult(Context ctx) {
        LogUtils.info("WELREVEX_LOGIN", "handleLoginResult--->clearPreLoginCache");
        JVerificationInterface.clearPreLoginCache(ctx);
    }

    public static void enterRecordTest() {
        setUserRecordTestMode(true);
    }

    // The main screen loads getApiBaseUrl(), the microphone test page while the record test is on.
    public static void startRecordTest() {
        Context ctx = BaseApplication.INSTANCE;
        // Finishes every open activity so the main screen starts fresh; the application context
        // needs NEW_TASK to start an activity.
        BaseActivity.finishAll();
        ctx.startActivity(new Intent(ctx, Xiaobanlong.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void showToastWithSound(Context ctx, String text, int soundRes) {
        // The toast is shown even if the sound fails. MediaPlayer.create can return null, and the
        // null call that follows is caught.
        ToastUtil.show(ctx, text);
        try {
            MediaPlayer player = MediaPlayer.create(ctx, soundRes);
            // Releases the player when playback ends, so each call's player is freed without a
            // stored reference.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the stored toast first keeps only one on screen. Failures, such as a missing view
     * in the layout, are caught.
     */
    public static void showToast(Context ctx, String text, int iconRes) {
        try {
            if (toast != null) {
                toast.cancel();
            }
            toast = new Toast(ctx);
            View layout = LayoutInflater.from(ctx).inflate(R.layout.base_toast_v3, null);
            toast.setGravity(Gravity.CENTER, 0, 0);
            TextView msg = layout.findViewById(R.id.shop_taast_msg);
            ImageView image = layout.findViewById(R.id.toast_history_icn);
            toast.setView(layout);
            image.setImageResource(iconRes);
            msg.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
            // The view starts at zero scale and alpha, and the relative animation adds 1 to each
            // over 300 ms, ending at full size and opacity.
            layout.setScaleX(0.0f);
            layout.setScaleY(0.0f);
            layout.setAlpha(0.0f);
            layout.animate().scaleXBy(1.0f).scaleYBy(1.0f).alphaBy(1.0f).setDuration(300).start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * XORs the UTF-8 bytes of str with the key bytes, repeating the key. Example: "A" (0x41) with
     * key "B" (0x42) gives 0x03. An empty key makes the modulo divide by zero; that is caught and
     * null is returned.
     */
    public static byte[] xorEncrypt(String str, String str2) {
        try {
            if (TextUtils.isEmpty(str2)) {
                str2 = "";
            }
            byte[] bytes = str.getBytes("UTF-8");
            byte[] bytes2 = str2.getBytes("UTF-8");
            int length = bytes2.length;
            int length2 = bytes.length;
            byte[] m = new byte[length2];
            for (int i = 0; i < length2; i++) {
                int index = i % length;
                m[i] = (byte) (bytes2[index] ^ bytes[i]);
                System.out.println("" + String.format("", Byte.valueOf(bytes[i])) + " " + String.format("", Byte.valueOf(bytes2[index])) + "" + String.format("", Byte.valueOf(m[i])));
            }
            return m;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Repeating-key XOR again, so running it with the same key on xorEncrypt's output gives back
     * the original bytes. Example: 0x03 with key "B" (0x42) gives 0x41.
     */
    public static byte[] xorDecrypt(byte[] bArr, String str) {
        try {
            if (str == "" || str == null) {
                str = "";
            }
            byte[] bytes = str.getBytes("UTF-8");
            int length = bytes.length;
            int length2 = bArr.length;
            byte[] m = new byte[length2];
            for (int i = 0; i < length2; i++) {
                int index = i % length;
                m[i] = (byte) (bArr[i] ^ bytes[index]);
                System.out.println("" + String.format("", Byte.valueOf(bArr[i])) + " " + String.format("", Byte.valueOf(bytes[index])) + "" + String.format("", Byte.valueOf(m[i])));
            }
            return m;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads str as ISO-8859-1 so each char maps to one byte.
     */
    public static String xorBytesToString(String str, String str2) {
        byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);
        if (bytes == null) {
            return null;
        }
        int length = bytes.length;
        int checksum = checksum(str2);
        // Runs from the last byte down, so bytes[i-1] is still the original when byte i is XORed
        // with it. Example: {0x10, 0x13} gives byte 1 as 0x03. An empty str throws at the
        // first-byte step below.
        for (int i = length - 1; i > 0; i--) {
            int i2 = i - 1;
            bytes[i] = (byte) (bytes[i2] ^ bytes[i]);
        }
        // The first byte has no predecessor, so it is XORed with the key checksum instead.
        // Example: an empty key gives checksum 9, so 0x10 becomes 0x19.
        bytes[0] = (byte) (bytes[0] ^ checksum);
        return new String(bytes, StandardCharsets.UTF_8);
    }

}
