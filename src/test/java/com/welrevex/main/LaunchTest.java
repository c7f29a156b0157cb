/*
 * Robolectric tests that drive SplashActivity through real launch intents and find where it sends
 * the user by reading the next started activity. The @Before method rebuilds a process by hand. It
 * resets the static switches that leak between tests, clears the tracker, reruns onCreate and
 * removes the SIM, so the carrier pre-login is skipped unless withSim is called. Tests that need a
 * login either run one against ApiServer or write the login store directly with saveLogin. Time
 * passes only through the paused main looper: idle moves its clock, and await polls results from
 * other threads for about ten seconds.
 */
package com.welrevex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;
import com.welrevex.main.activity.LoginActivity;
import com.welrevex.main.activity.WebviewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import api.ApiRequests;
import app.util.AppUtils;
import app.util.ForegroundTracker;
import app.util.LogUtils;
import event.EventMessage;
import testing.ApiServer;

/** Launches as a user makes them: consent, startApp's steps, routing, the env setting, return from background. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LaunchTest {

    private BaseApplication app;
    private final List<String> events = new ArrayList<>();

    @Before
    public void newProcess() {
        // The app keeps its state in statics, which the tests of one class share: start it afresh.
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Removes the lifecycle callbacks registered by an earlier onCreate, so the next
        // registration does not add a second set.
        if (ForegroundTracker.callbacks != null) app.unregisterActivityLifecycleCallbacks(ForegroundTracker.callbacks);
        // Clearing these flags lets onCreate and the splash redo their one-time steps: MMKV start,
        // callback registration and the pre-login.
        AppBuildInfo.initMMKV = AppBuildInfo.callbacksRegistered = AppBuildInfo.PRELOGIN_FINISHED = AppConfig.simReady = false;
        AppBuildInfo.versionName = AppBuildInfo.savedVersionName = "";
        AppConfig.lastUrl = AppConfig.abTag = AppConfig.abTargetUrl = ""; // an earlier test's login
        AppConfig.userId = AppBuildInfo.tokenExpireTick = 0; // an earlier login's expiry: a login of the same second would not store it
        AppUtils.simCheckCount = LogUtils.launchCount = 0;
        LogUtils.testEnvEnabled = LogUtils.apiExplicitDebug = true; // test hosts, before ApiRequests loads
        // Points the tracker and the splash at this test's app object and resets the tracker's
        // counters to their start values.
        ForegroundTracker.app = SplashActivity.mBaseApplication = app;
        ForegroundTracker.backgroundSince = -1;
        ForegroundTracker.foregroundCount = 0;
        // With the flag cleared, onCreate reapplies the saved env setting as a new process would.
        app.initEnvsFlag = false;
        app.onCreate();
        telephony().setSimState(TelephonyManager.SIM_STATE_ABSENT); // Robolectric's default is a ready SIM
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        // Collects the names of events posted while this test is registered on the EventBus.
        events.add(message.getEventName());
    }

    @Test
    public void consentPanelAgreementsAcceptanceAndRefusal() throws Exception {
        SplashActivity splash = launch(null, null);
        TextView content = splash.findViewById(R.id.tv_privacy_content);
        List<String> urls = new ArrayList<>();
        // Each link must open WebviewActivity with a close button, and the URLs must come in text
        // order: privacy, terms, then member.
        for (ClickableSpan span : ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)) {
            span.onClick(content);
            Intent web = next();
            assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getBooleanExtra("closeBtnVisible", false));
            urls.add(web.getStringExtra("startUrl"));
        }
        assertEquals(List.of(AppUtils.getPrivacyUrl(), AppUtils.getTermsUrl(), AppUtils.getMemberUrl()), urls);

        splash.findViewById(R.id.tv_accept_button).performClick();
        assertLogin(next()); // no SIM: at once

        SplashActivity later = launch(null, null); // the process still runs: the splash starts the app again
        assertTrue(app.isAcceptPrivacy());
        assertFalse(later.findViewById(R.id.cl_privacy).isShown());
        // With consent already given, routing waits on the main looper, so nothing starts until
        // the looper runs; 300 ms of looper time is enough to reach login.
        assertNull(next());
        idle(300);
        assertLogin(next());

        app.setAcceptPrivacy(false);
        SplashActivity refused = launch(null, null);
        SecurityManager none = System.getSecurityManager();
        // Refusing ends the process. A SecurityManager that rejects exit turns System.exit(0) into
        // an exception the test can catch, while every other permission check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            refused.findViewById(R.id.tv_refuse_button).performClick();
            throw new AssertionError("the process goes on");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Puts the earlier manager back so the JVM can exit normally after the tests.
            System.setSecurityManager(none);
        }
        assertTrue(refused.isFinishing());
    }

    @Test
    public void startAppLoadsTheSavedStateAndStartsTheSdks() throws Exception {
        try (ApiServer server = ApiServer.start()) {
            // A real login and a system-config call fill the stores; a non-empty abTag shows the
            // config answer was saved.
            login();
            ApiRequests.startReqSystemConfig(0, false);
            await(() -> !AppConfig.abTag.isEmpty());
        }
        // Snapshot of the restored fields, to compare after the simulated restart.
        String[] saved = loginState();
        // a new process: nothing of it in memory
        AppConfig.lastUrl = AppConfig.userPhone = AppConfig.abTag = AppConfig.abTargetUrl = AppConfig.channel = "";
        AppConfig.userId = AppConfig.lastSyncTime = AppBuildInfo.tokenExpireTick = AppBuildInfo.screenWidth = AppConfig.totalMemoryMb = 0;
        UMConfigure.inited = false;
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048 MB expressed in bytes; initDeviceInfo must report it as 2048.
        memory.totalMem = 2048L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // A ready SIM lets the carrier pre-login run, which fills jVerifyPhone.
        withSim();
        app.setAcceptPrivacy(true);
        launch(null, null);
        idle(300);

        assertArrayEquals(saved, loginState());
        assertEquals("xbl_official", AppConfig.channel);
        // The class-level land qualifier makes the width the longer side.
        assertTrue(AppBuildInfo.screenWidth > AppBuildInfo.screenHeight);
        assertEquals(2048, AppConfig.totalMemoryMb);
        assertTrue(UMConfigure.inited);
        assertEquals("138****8000", AppBuildInfo.jVerifyPhone); // the carrier pre-login ran
    }

    @Test
    public void routingByPreLoginSavedLoginAndExpiry() throws Exception {
        withSim();
        launch(null, null).findViewById(R.id.tv_accept_button).performClick();
        assertNull(next()); // waits for the carrier pre-login
        // idle(0) runs the queued pre-login result; login follows because no account is saved yet.
        idle(0);
        assertLogin(next());

        // The token expires an hour from now, in epoch seconds, so the saved login is valid.
        saveLogin(System.currentTimeMillis() / 1000 + 3600);
        SplashActivity splash = launch(Uri.parse("xblpy://wview/test.app.example/page?type=1"), null);
        idle(300);
        Intent main = next();
        assertEquals(Xiaobanlong.class.getName(), main.getComponent().getClassName());
        assertEquals("https://test.app.example/page?type=1", main.getStringExtra("pushurl"));
        assertEquals(1, main.getIntExtra("pushtype", 0));
        // The splash finishes itself only after a delay; 3 s of looper time covers it.
        idle(3000);
        assertTrue(splash.isFinishing());

        // An expiry one second in the past makes the splash clear the stored token and user id and
        // go to login.
        saveLogin(System.currentTimeMillis() / 1000 - 1);
        launch(null, null);
        idle(300);
        assertLogin(next());
        assertEquals("", loginStore().getString("KEY_AUTH_TOKEN", "?"));
        assertEquals(0, loginStore().getLong(AppConfig.userIdKey, -1));
    }

    @Test
    public void envSettingAppliedAtEveryStartAndTokenMinutesDialog() throws Exception {
        try (ApiServer server = ApiServer.start()) {
            login();
        }
        app.setAcceptPrivacy(true);
        // TOKEN_VALID_MINUTES 2 is the value read back later from launchCount and in the 2分钟
        // dialog text.
        String env = "{\"TEST_ENV\":true,\"APIEXPLICIT_DEBUG\":true,\"TOKEN_VALID_MINUTES\":2,\"LOG_DEBUG\":true,\"FILE_LOG\":true,\"AUDIO_TEST\":true}";
        // Cleared so that only the intent's setting can turn these switches on.
        LogUtils.testEnvEnabled = LogUtils.apiExplicitDebug = false;
        launch(null, env);
        // The envsetting extra is saved under KEY_ENVSETTING, which is why later starts apply it
        // too.
        assertEquals(env, MMKV.mmkvWithID("DEFAULT_APP_METE", 0).getString(AppBuildInfo.KEY_ENVSETTING, ""));
        assertSwitches();
        idle(300);
        assertEquals(Xiaobanlong.class.getName(), next().getComponent().getClassName()); // logged in just now

        LogUtils.testEnvEnabled = LogUtils.apiExplicitDebug = LogUtils.debugEnabled = LogUtils.fileLogEnabled = LogUtils.audioTestEnabled = false;
        LogUtils.launchCount = 0;
        // Clearing the flag and rerunning onCreate simulates a new process that reads the saved
        // setting.
        app.initEnvsFlag = false;
        app.onCreate(); // a later start
        assertSwitches();

        loginStore().putLong(AppConfig.tickKey, System.currentTimeMillis() - 3 * 60000); // logged in 3 minutes ago
        launch(null, null);
        idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick(); // 继续使用 goes on
        assertEquals(Xiaobanlong.class.getName(), next().getComponent().getClassName());

        // A second launch with the same old login shows the dialog again, and its message names
        // the 2 minutes from the setting.
        launch(null, null);
        idle(300);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertTrue(message.getText().toString().contains("2分钟"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick(); // 重新登录
        // Choosing 重新登录 clears the in-memory login at once; the login screen starts on the next
        // looper run.
        assertEquals("", AppConfig.lastUrl);
        assertEquals(0, AppConfig.userId);
        idle(0);
        assertLogin(next());
    }

    @Test
    public void returnFromBackgroundWithExpiredTokenLogsOut() throws Exception {
        app.setAcceptPrivacy(true);
        saveLogin(System.currentTimeMillis() / 1000 + 3600);
        launch(null, null);
        idle(300);
        ActivityController<Xiaobanlong> main = Robolectric.buildActivity(Xiaobanlong.class, next()).setup();
        main.pause().stop(); // to the background
        // The expiry is moved into the past only after the app has gone to the background, so the
        // logout must come from the return to the foreground, not from the launch.
        AppBuildInfo.tokenExpireTick = System.currentTimeMillis() / 1000 - 1;
        // Registered only around restart, so events collects just what the return posts.
        EventBus.getDefault().register(this);
        try {
            main.restart();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Exactly one event is expected, so the logout is posted only once.
        assertEquals(List.of("EVENT_EXIT_LOGIN"), events);
        assertEquals("", AppConfig.lastUrl);
        assertEquals(0, loginStore().getLong(AppConfig.userIdKey, -1));
        assertLogin(next());
    }

    @Test
    public void startHousekeeping() throws Exception {
        // The paths lie under the external files dir, and onCreate has already created the
        // directories.
        assertTrue(AppBuildInfo.logDir.startsWith(app.getExternalFilesDir("").getPath()));
        assertTrue(new File(AppBuildInfo.logDir).isDirectory() && new File(AppBuildInfo.audioDir).isDirectory());
        assertEquals("1.0.0", AppBuildInfo.versionName);
        assertEquals(1, app.getLocalVersionCode());
        // One file is named with an old yyyyMMdd date and one with today's date; only the old one
        // must be removed.
        File old = new File(AppBuildInfo.cacheDir, "20200101.dat");
        File recent = new File(AppBuildInfo.cacheDir, new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + ".dat");
        assertTrue(old.getParentFile().mkdirs() && old.createNewFile() && recent.createNewFile());
        // A second onCreate runs the cleaner again; the deletion may finish off the main thread,
        // so await polls for it.
        app.onCreate();
        await(() -> !old.exists());
        assertTrue(recent.exists());
    }

    /** A launcher start of SplashActivity; the process may have run one before. */
    private SplashActivity launch(Uri data, String envsetting) throws Exception {
        // Carries the LAUNCHER category and optional deep-link data, as the system would send.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class).setData(data);
        // The splash saves this extra as the env setting.
        if (envsetting != null) intent.putExtra("envsetting", envsetting);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private Intent next() {
        // Takes the oldest started activity not yet read, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private void idle(long millis) {
        // Advances the paused main looper's clock and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    private void withSim() {
        telephony().setSimState(TelephonyManager.SIM_STATE_READY);
        // The operator and line number feed the carrier pre-login, whose result the tests expect
        // masked as 138****8000.
        telephony().setSimOperator("46000");
        telephony().setLine1Number("13800138000");
    }

    private static MMKV loginStore() {
        return MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0);
    }

    private static void saveLogin(long expireSeconds) {
        // Writes a login as the app stores it: a token, user 100001 and an expiry in epoch
        // seconds.
        loginStore().putString("KEY_AUTH_TOKEN", "token").putLong(AppConfig.userIdKey, 100001).putLong("KEY_TOKENEXPIRE_TICK", expireSeconds);
    }

    /** The one-key sign-in the login screen makes, through the server stand-in. */
    private static void login() throws Exception {
        // The token is the jv. prefix followed by the phone number in unpadded URL-safe Base64.
        // The call returns before the answer arrives, so await waits for userId to be set.
        ApiRequests.localDirectLogin("jv." + Base64.getUrlEncoder().withoutPadding().encodeToString("13800138000".getBytes()));
        await(() -> AppConfig.userId != 0);
    }

    private static String[] loginState() {
        // The fields a restart must restore, as strings so a single array comparison covers them
        // all.
        return new String[] {AppConfig.lastUrl, "" + AppConfig.userId, AppConfig.userPhone, "" + AppBuildInfo.tokenExpireTick,
                "" + AppConfig.lastSyncTime, AppConfig.abTag, AppConfig.abTargetUrl};
    }

    private static void assertLogin(Intent intent) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // A login screen started from the splash must ask to end the process when it finishes.
        assertTrue(intent.getBooleanExtra("needKillProcessOnFinish", false));
    }

    private static void assertSwitches() {
        assertTrue(LogUtils.testEnvEnabled && LogUtils.apiExplicitDebug && LogUtils.debugEnabled && LogUtils.fileLogEnabled && LogUtils.audioTestEnabled);
        // The TOKEN_VALID_MINUTES value of 2 lands in launchCount.
        assertEquals(2, LogUtils.launchCount);
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, running main-looper tasks between checks
        // so posted callbacks can complete.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
