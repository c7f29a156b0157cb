/*
 * Logs in through ApiRequests against an ApiServer started with a tag, launches SplashActivity
 * with the saved login, and then runs the Xiaobanlong intent it starts. The tests check its
 * WebView page, loading overlay, JavaScript bridge, microphone permission, file chooser, EventBus
 * events and back key. enter() chains loginAndStart, the activity start and a wait for the first
 * page load, and it leaves x and web set for post() and the assertions. Every controller that is
 * started is kept and torn down afterwards, and failures from screens that have already finished
 * are ignored.
 */
package com.welrevex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.ApiRequests;
import app.util.AppUtils;
import app.util.LogUtils;
import app.util.NetworkChangeReceiver;
import event.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import testing.ApiServer;

/** The main screen, entered from the start (SplashActivity) after a login against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainScreenTest {

    private static final String PHONE = "13800138000";
    /**
     * The exact script the activity should evaluate once RECORD_AUDIO is granted, compared as text
     * with the WebView's last evaluated JavaScript.
     */
    private static final String MIC_GRANTED = "window.dispatchEvent(new CustomEvent('onRequireUserMediaPermissionResult',{detail:'{\"result\":\"granted\"}'}))";
    /**
     * Bridge message asking for the microphone, single-quoted for post().
     */
    private static final String MIC = "{'type':'onRequireUserMediaPermission'}";
    /**
     * The script expected after a purchase-result or refresh-user event.
     */
    private static final String REFRESH = "window.dispatchEvent(new CustomEvent('onRefreshUserInfo'))";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Splash and main controllers alike, so tearDown reaches all of them.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private ApiServer server;
    /**
     * The intent SplashActivity started; tests reuse it to start Xiaobanlong, once or twice.
     */
    private Intent mainIntent;
    private Xiaobanlong x;
    private WebView web;

    /** parseResult has no Robolectric shadow (it throws): the picked item, or null. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * A result counts only with RESULT_OK, an intent and a data URI, giving a one-element
         * array; a cancel, a null intent or no URI all give null.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[] {data.getData()} : null;
        }
    }

    @Before
    public void setUp() {
        LogUtils.testEnvEnabled = true;
        LogUtils.apiExplicitDebug = true;
        // Emptied so loginAndStart can wait until a login fills it.
        AppConfig.sessionId = "";
        AppConfig.abTag = "";
        AppBuildInfo.recordPermissionState = -1;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Destroy failures are ignored, since some screens have already finished through
            // events or the back key.
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        if (server != null) server.close();
    }

    private void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then, so delays pass
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // ok keeps the reading that ended the loop, and the assertion uses that same reading.
        for (int i = 0; i < 200 && !(ok = done.getAsBoolean()); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(ok);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start and resume before the activity is returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** Logs in with an SMS code, then starts the app: the saved login leads SplashActivity to the main screen. */
    private void loginAndStart(String tag) throws Exception {
        // The tag given to the server is the one the main screen later reads into AppConfig.abTag.
        server = ApiServer.start("--tag", tag);
        ApiRequests.startReqLoginCode(PHONE);
        waitFor(() -> server.lastCode(PHONE) != null);
        ApiRequests.startCodeLogin(PHONE, server.lastCode(PHONE));
        // The code login is done once sessionId has been filled.
        waitFor(() -> !AppConfig.sessionId.isEmpty());
        ((BaseApplication) app).setAcceptPrivacy(true);
        // Privacy is accepted and envsetting asks for test hosts and explicit debug, so the splash
        // screen goes on to the main screen.
        start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class).putExtra("envsetting", "{\"TEST_ENV\":true,\"APIEXPLICIT_DEBUG\":true}"));
        // The assignment inside the condition keeps the intent that ended the wait.
        waitFor(() -> (mainIntent = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Xiaobanlong.class.getName(), mainIntent.getComponent().getClassName());
    }

    private ShadowWebView enter(String tag) throws Exception {
        loginAndStart(tag);
        x = start(Xiaobanlong.class, mainIntent);
        web = x.findViewById(R.id.condition_webview);
        // Waits for the WebView's first loadUrl.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web);
    }

    private void post(String json) {
        // Single quotes become double quotes so the JSON can be written without escapes; a real
        // single quote in a value would be changed too.
        x.postMessage(json.replace('\'', '"'));
        // 100 ms of looper time lets the activity handle the message.
        idle(100);
    }

    private void assertWebviewStarted(String page) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.welrevex.main.activity.WebviewActivity", next.getComponent().getClassName());
        assertEquals("file:///android_asset/settingpages/index.html#/" + page, next.getStringExtra("startUrl"));
    }

    @Test
    public void a_entersOnTheConfigWithCookieAndSettingsForTagA() throws Exception {
        ShadowWebView shadow = enter("A");
        // The intent itself carries an empty abTag; the tag reaches AppConfig from the server.
        assertEquals("", mainIntent.getStringExtra("abTag"));
        assertEquals("A", AppConfig.abTag);
        assertEquals(AppUtils.getApiBaseUrl(), shadow.getLastLoadedUrl());
        // The session cookie is set for the base URL that the page loads.
        assertTrue(CookieManager.getInstance().getCookie(AppUtils.getApiBaseUrl()).contains("session=" + AppConfig.sessionId));
        assertTrue(AppConfig.sessionExpires > System.currentTimeMillis()); // the session cookie's expiry, in milliseconds
        View setting = x.findViewById(R.id.view_heeyo_setting);
        assertEquals(View.VISIBLE, setting.getVisibility());
        setting.performClick();
        assertWebviewStarted("setting");
    }

    @Test
    public void a_noSettingsForAnotherTag() throws Exception {
        enter("B");
        assertEquals("B", AppConfig.abTag);
        assertEquals(View.GONE, x.findViewById(R.id.view_heeyo_setting).getVisibility());
    }

    @Test
    public void a_entersAfter8sWhenConfigFails() throws Exception {
        loginAndStart("A");
        // Requests now go through a proxy on the closed server's port, so the config request
        // fails.
        server.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port));
        long created = SystemClock.uptimeMillis();
        x = start(Xiaobanlong.class, mainIntent);
        web = x.findViewById(R.id.condition_webview);
        waitFor(() -> "网络异常,请刷新重试".equals(ShadowToast.getTextOfLatestToast()));
        // Runs the looper up to 7.9 s after creation and no page has loaded; 200 ms more, past 8
        // s, and the base URL loads anyway.
        idle(created + 7900 - SystemClock.uptimeMillis());
        assertNull(shadowOf(web).getLastLoadedUrl());
        idle(200);
        assertEquals(AppUtils.getApiBaseUrl(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void b_loadingOverlayMovesThenHides() throws Exception {
        ShadowWebView shadow = enter("A");
        ProgressBar bar = x.findViewById(R.id.pb_heeyo_loading);
        int before = bar.getProgress();
        idle(500);
        // The bar advances on its own before any real page progress.
        assertTrue(bar.getProgress() > before);
        // Page progress 57 must bring the bar to at least 570, so the bar counts in tenths of a
        // percent and stays below 1000 until the page finishes.
        shadow.getWebChromeClient().onProgressChanged(web, 57);
        idle(1600);
        int p = bar.getProgress();
        assertTrue(p >= 570 && p < 1000);
        // The bar value's hundreds and tens digits pick the two digit images: 0 uses the left-zero
        // image and any other digit d uses image d-1; for p 634 that gives digit 6 as image 5 and
        // digit 3 as image 2.
        for (int[] view : new int[][] {{R.id.view_progress_value1, p / 100}, {R.id.view_progress_value2, p / 10 % 10}}) {
            String digit = view[1] == 0 ? "bg_num_dot_big_left_0" : "bg_num_dot_big_" + (view[1] - 1);
            assertEquals(x.getResources().getIdentifier(digit, "mipmap", x.getPackageName()),
                    shadowOf(x.findViewById(view[0]).getBackground()).getCreatedFromResId());
        }
        // At 100 the overlay is gone within two seconds.
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        idle(2000);
        assertEquals(View.GONE, x.findViewById(R.id.cs_heeyo_loading).getVisibility());
    }

    @Test
    public void c_bridgeTurnsScreenAndOpensPages() throws Exception {
        enter("A");
        // Orientation 3 sizes the container short side by long side and requests sensor portrait.
        post("{'type':'onSetScreenOrientation','orientation':3}");
        ViewGroup.LayoutParams lp = x.findViewById(R.id.fl_container).getLayoutParams();
        assertEquals(AppUtils.getShortSideScreen() + "x" + AppUtils.getLongSideScreen(), lp.width + "x" + lp.height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, x.getRequestedOrientation());
        ActivityController<?> c = controllers.get(controllers.size() - 1);
        Configuration portrait = new Configuration(x.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // about:blank marks the last load, so any reload during the turn would replace it.
        web.loadUrl("about:blank");
        c.configurationChange(portrait); // the screen turns: the activity lives on and its page is not loaded again
        assertSame(x, c.get());
        assertSame(web, x.findViewById(R.id.condition_webview));
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        post("{'type':'onSetScreenOrientation','orientation':5}");
        lp = x.findViewById(R.id.fl_container).getLayoutParams();
        assertEquals("-1x-1", lp.width + "x" + lp.height); // MATCH_PARENT
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, x.getRequestedOrientation());
        // Pricing opens the buy page, and setting opens the setting page.
        post("{'type':'onOpenPricing'}");
        assertWebviewStarted("buy");
        post("{'type':'onOpenSetting'}");
        assertWebviewStarted("setting");
        // Malformed JSON starts nothing.
        post("{'type':'onOpenSetting'");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private ShadowActivity.PermissionsRequest askMicrophone() {
        post(MIC);
        TextView title = x.findViewById(R.id.tv_prompt_title);
        assertTrue(title.isShown());
        assertEquals("麦克风权限", title.getText().toString());
        // The prompt shows while RECORD_AUDIO is requested; the request is returned so its result
        // can be sent back.
        ShadowActivity.PermissionsRequest request = shadowOf(x).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        return request;
    }

    @Test
    public void c_microphoneGranted() throws Exception {
        enter("A");
        ShadowActivity.PermissionsRequest request = askMicrophone();
        // Granted on the app too, so later checks see the permission held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        x.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle(100);
        assertEquals(MIC_GRANTED, shadowOf(web).getLastEvaluatedJavascript());
        // An empty script replaces the last evaluated one, so the next assertion proves a fresh
        // send: with the permission held, a second request is answered with granted.
        web.evaluateJavascript("", null);
        post(MIC);
        assertEquals(MIC_GRANTED, shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void c_microphoneDeniedThenGrantedInSettings() throws Exception {
        enter("A");
        ShadowActivity.PermissionsRequest request = askMicrophone();
        x.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        idle(100);
        // A denial shows a guide dialog whose 设置 button opens this app's details page in settings.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        TextView confirm = guide.findViewById(R.id.dialog_confirm);
        assertEquals("设置", confirm.getText().toString());
        confirm.performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Pause and resume stand for the return from settings; on resume the granted result is
        // sent to the page.
        x.onPause();
        x.onResume();
        idle(100);
        assertEquals(MIC_GRANTED, shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void d_fileChooserGetsImageOrNull() throws Exception {
        ShadowWebView shadow = enter("A");
        Uri image = Uri.parse("content://media/external/images/media/7");
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;
        // The first round returns an image URI and the second a cancel with no intent, which the
        // shadow parseResult turns into a one-element array and null.
        for (Intent data : new Intent[] {new Intent().setData(image), null}) {
            assertTrue(shadow.getWebChromeClient().onShowFileChooser(web, callback, null));
            Intent chooser = shadowOf(x).getNextStartedActivityForResult().intent;
            assertEquals("image/*", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
            shadowOf(x).receiveResult(chooser, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        }
        assertEquals(2, answers.size());
        assertArrayEquals(new Uri[] {image}, answers.get(0));
        assertNull(answers.get(1));
    }

    @Test
    public void e_eventsRefreshPageOrClose() throws Exception {
        enter("A");
        // A NetworkChangeReceiver is registered for connectivity changes while the screen lives.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).stream()
                .anyMatch(r -> r instanceof NetworkChangeReceiver));
        for (String event : new String[] {"onVendorPurchaseProductResult", "onRefreshUserInfo"}) {
            // Clearing the last script first shows that each event sends the refresh on its own.
            web.evaluateJavascript("", null);
            EventBus.getDefault().post(new EventMessage(event));
            assertEquals(REFRESH, shadowOf(web).getLastEvaluatedJavascript());
        }
        for (String event : new String[] {"EVENT_EXIT_LOGIN", "EVENT_DELETE_ACCOUNT"}) {
            // Exit login finishes x, so the delete-account case posts to a freshly started screen.
            Xiaobanlong screen = event.startsWith("EVENT_EXIT") ? x : start(Xiaobanlong.class, mainIntent);
            EventBus.getDefault().post(new EventMessage(event));
            assertTrue(event, screen.isFinishing());
        }
    }

    @Test
    public void f_backOnceToastsTwiceExits() throws Exception {
        enter("A");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed and shows the exit toast.
        assertTrue(x.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle(100);
        assertEquals("再点一次退出程序", ShadowToast.getTextOfLatestToast());
        // A back 5 s later only toasts again, so the exit window is shorter than that.
        idle(5000);
        assertTrue(x.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle(100);
        assertEquals(2, ShadowToast.shownToastCount());
        SecurityManager before = System.getSecurityManager();
        // The next back, inside the window, calls System.exit; this manager allows everything but
        // exit, which it turns into an exception carrying the status, and the old manager is
        // restored in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            x.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the app did not end");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Before exiting, the activity finished and cleared its static instance.
        assertTrue(x.isFinishing());
        assertNull(Xiaobanlong.instance);
    }
}
