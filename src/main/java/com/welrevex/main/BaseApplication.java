/*
 * Application entry point that sets up shared state before any activity runs and keeps small
 * settings in the DEFAULT_APP_METE MMKV store. onCreate first publishes INSTANCE. It then starts
 * MMKV, applies the saved env setting, builds the app paths, creates the directories, removes old
 * files, reads the version, registers the foreground tracker and pre-initialises Umeng, in that
 * order. readConfigFile loads the login state from the separate MAP_SHARE_LOGIN_TAG store, and the
 * SDKs that need consent start only through initAllSdk.
 */
package com.welrevex.main;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import org.json.JSONObject;

import app.util.AppUtils;
import app.util.FileUtils;
import app.util.ForegroundTracker;
import app.util.LogUtils;
import app.util.OldFileCleaner;
import app.util.UmengInitializer;

public class BaseApplication extends Application {

    /**
     * Stays null until onCreate assigns it; getContext returns this same reference.
     */
    public static BaseApplication INSTANCE = null;
    public static long appStartTick = 0;
    /**
     * Makes initEnvs run once per instance; the tests clear it so the saved setting is applied
     * again.
     */
    public boolean initEnvsFlag = false;
    public boolean needPhoneVerifyCode = false;

    public static Context getContext() {
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other step, so any code reached from the calls below that goes through
        // INSTANCE or getContext finds the app.
        INSTANCE = this;
        // MMKV must start before initEnvs, which reads its setting from an MMKV store.
        AppUtils.initMmkv(this);
        initEnvs();
        AppBuildInfo.init(this);
        // AppBuildInfo.init must come first. The directories created here and the old files
        // cleaned next are the paths it sets; the tests see logDir and audioDir exist after
        // onCreate.
        FileUtils.createAppDirs();
        OldFileCleaner.deleteExpiredFiles();
        AppUtils.getAppVersion(this);
        ForegroundTracker.register(this);
        UmengInitializer.preInitUmeng(this);
    }

    /**
     * Each call looks up the store by the ID DEFAULT_APP_METE. The privacy flag, the version
     * values, the last content time and the env setting all live there.
     */
    private static MMKV appSettings() {
        return MMKV.mmkvWithID("DEFAULT_APP_METE", 0);
    }

    /**
     * Applies the saved env setting (a JSON object) to the LogUtils switches. It runs before
     * anything loads api.ApiRequests, whose URLs are fixed when it loads.
     */
    public void initEnvs() {
        if (initEnvsFlag) {
            return;
        }
        // The flag is set before parsing, so a setting that fails to parse is not retried on a
        // later call.
        initEnvsFlag = true;
        String envsetting = appSettings().getString(AppBuildInfo.KEY_ENVSETTING, "");
        // With no saved setting, the LogUtils switches keep their current values.
        if (TextUtils.isEmpty(envsetting)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(envsetting);
            // Each key falls back to the switch's current value, so a missing key leaves that
            // switch unchanged; for example, {"LOG_DEBUG":true} turns on only debugEnabled.
            LogUtils.testEnvEnabled = json.optBoolean("TEST_ENV", LogUtils.testEnvEnabled);
            LogUtils.apiExplicitDebug = json.optBoolean("APIEXPLICIT_DEBUG", LogUtils.apiExplicitDebug);
            // The TOKEN_VALID_MINUTES number is stored as an int in LogUtils.launchCount.
            LogUtils.launchCount = json.optInt("TOKEN_VALID_MINUTES", LogUtils.launchCount);
            LogUtils.debugEnabled = json.optBoolean("LOG_DEBUG", LogUtils.debugEnabled);
            LogUtils.fileLogEnabled = json.optBoolean("FILE_LOG", LogUtils.fileLogEnabled);
            LogUtils.audioTestEnabled = json.optBoolean("AUDIO_TEST", LogUtils.audioTestEnabled);
        } catch (Exception e) {
            // Text that is not a JSON object fails in the constructor, so no switch changes; the
            // error is only logged and initEnvsFlag stays true.
            LogUtils.error("WELREVEX_BASE", "BaseApplication initEnvs--->Exception:" + e.getMessage());
        }
    }

    public boolean isAcceptPrivacy() {
        // Returns false until setAcceptPrivacy(true) has stored the consent.
        return appSettings().getBoolean("KEY_ACCEPT_PRIVACY", false);
    }

    public void setAcceptPrivacy(boolean accept) {
        appSettings().putBoolean("KEY_ACCEPT_PRIVACY", accept);
    }

    public void setNeedPhoneVerifyCode(boolean need) {
        needPhoneVerifyCode = need;
    }

    public void setLastContentTime(long time) {
        appSettings().putLong("KEY_LAST_CONTENT_TIME", time);
    }

    public int getLocalVersionCode() {
        return appSettings().getInt("KEY_LOCAL_VERSION_CODE", 0);
    }

    public void setLocalVersionCode(int versionCode) {
        appSettings().putInt("KEY_LOCAL_VERSION_CODE", versionCode);
    }

    public String getLocalVersionName() {
        return appSettings().getString("KEY_LOCAL_VERSION_NAME", "");
    }

    public void setLocalVersionName(String versionName) {
        appSettings().putString("KEY_LOCAL_VERSION_NAME", versionName);
    }

    /** The channel comes from the BaiduMobAd_CHANNEL meta-data, as UmengInitializer reads it. */
    public void initChannelAndFactory() {
        // The meta-data is looked up only while the channel is empty, so a channel set earlier
        // wins.
        if (TextUtils.isEmpty(AppConfig.channel)) {
            AppConfig.channel = AppUtils.getMetaDataString(this, "BaiduMobAd_CHANNEL");
        }
    }

    /** Loads back the saved login state. */
    public void readConfigFile() {
        // Every key that is missing falls back to 0 or "", so a store with no login loads an empty
        // login state.
        MMKV mmkv = MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0);
        AppConfig.lastUrl = mmkv.getString("KEY_AUTH_TOKEN", "");
        AppBuildInfo.tokenExpireTick = mmkv.getLong("KEY_TOKENEXPIRE_TICK", 0);
        AppBuildInfo.tokenExpireTime = mmkv.getString("KEY_TOKENEXPIRE_TIME", "");
        AppBuildInfo.serverTick = mmkv.getLong("KEY_REMOTESERVER_TICK", 0);
        AppBuildInfo.localTick = mmkv.getLong("KEY_LOCALCOMPARE_TICK", 0);
        AppConfig.userId = mmkv.getLong(AppConfig.userIdKey, 0);
        AppConfig.uidHy = mmkv.getString(AppConfig.uidHyKey, "");
        AppConfig.sessionId = mmkv.getString(AppConfig.sessionIdKey, "");
        AppConfig.sessionExpires = mmkv.getLong(AppConfig.sessionExpiresKey, 0);
        AppConfig.userPoint = mmkv.getInt(AppConfig.pointKey, 0);
        AppConfig.networkType = mmkv.getInt(AppConfig.vipLevelKey, 0);
        AppConfig.screenOrientation = mmkv.getInt(AppConfig.vipEndTimeKey, 0);
        AppConfig.userPhone = mmkv.getString(AppConfig.phoneKey, "");
        AppConfig.lastSyncTime = mmkv.getLong(AppConfig.tickKey, 0);
        AppConfig.launchTime = mmkv.getLong("LOGIN_ADD_TIME", 0);
        AppConfig.currentPage = mmkv.getString(AppConfig.vipExpireDateKey, "");
        AppConfig.abTag = mmkv.getString("KEY_AB_TAG", "");
        AppConfig.abTargetUrl = mmkv.getString("KEY_AB_TARGETURL", "");
    }

    /** Starts the SDKs that may run only after the privacy consent. */
    public void initAllSdk() {
        // MMKV is started again before Umeng and the carrier pre-login.
        AppUtils.initMmkv(this);
        UmengInitializer.initUmeng(this);
        AppUtils.preLoginVerify(this);
    }
}
