/*
 * Drives WebviewActivity, WXPayEntryActivity, WXEntryActivity, EmptyActivity and PrivacyActivity
 * under Robolectric. It checks page loading and fallback, the JavaScript bridge commands, WeChat
 * pay and login responses, the debug popup and the bundled HTML assets. Activities are launched
 * through start(), which keeps each controller in screens so tearDown can pause, stop and destroy
 * it. Tests that need an account call login(), which starts one ApiServer on first use and leaves
 * the token in AppConfig.lastUrl. The instance subscribes to the default EventBus, so events holds
 * every EventMessage name in the order it was posted. await() polls and idles the main looper for
 * background results, while idle() advances the looper clock for timers.
 */
package com.welrevex.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.*;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.*;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welrevex.main.activity.*;
import com.welrevex.main.wxapi.*;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.ApiRequests;
import app.util.AppUtils;
import app.util.LogUtils;
import dialog.ConfirmDialog;
import event.EventMessage;
import testing.ApiServer;

/** In-app pages, their bundled HTML and bridge, WeChat pay and responses, the debug popup, the privacy page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class WebPagesTest {
    /**
     * Base address of the bundled settings pages; a route such as setting or buy is appended after
     * the hash.
     */
    private static final String PAGES = "file:///android_asset/settingpages/index.html#/";
    private static final String NONET = "file:///android_asset/nonetwork.html";
    /**
     * The cmd 7 message that pay() and the offline case in the pay test pass to
     * transValueToPlatform; its fields match those the bundled buy() is checked to send.
     */
    private static final String BUY = "{'cmd':7,'goodsId':1,'goodsType':1,'goodsName':'月度会员','priceTotal':3000,'priceBuy':1800,'buyver':'1'}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every activity started through start(), kept so tearDown can finish their
     * lifecycle; page() drops finished ones earlier.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Names of posted EventMessages in arrival order; assertLoggedOut reads the last one.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Created by the first login() of a test and closed in tearDown; some tests close it early so
     * that later requests find no server.
     */
    private ApiServer server;

    @Subscribe
    public void onEvent(EventMessage e) {
        events.add(e.getEventName());
    }

    @Before
    public void setUp() {
        LogUtils.testEnvEnabled = LogUtils.apiExplicitDebug = true; // test hosts, plain bodies, before ApiRequests loads
        // Off by default so API calls stay out of AppBuildInfo.apiLog; tests that read that log or
        // the log view switch it on.
        LogUtils.debugEnabled = false;
        AppBuildInfo.isHybrid = true;
        // Registered before any activity starts so events posted during setup are captured;
        // tearDown unregisters it so instances from earlier tests receive nothing.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Finished controllers are destroyed too, so no activity outlives its test.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        // Null when the test never called login().
        if (server != null) server.close();
    }

    @Test
    public void a_pageLoadsWithQueryGoesBackClosesAndFallsBackToNonetwork() {
        String terms = AppUtils.getTermsUrl();
        WebviewActivity a = page(terms, true);
        ShadowWebView w = shadowOf(web(a));
        // The activity appends a query that starts with appname=xblai to the given URL, which
        // already carries its own query.
        assertTrue(w.getLastLoadedUrl().startsWith(terms + "&appname=xblai&"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(a).getSettings().getMixedContentMode());
        // The chrome client grants the camera to one origin and denies it to the other.
        assertEquals("grant", askCamera(a, "https://design-site.example"));
        assertEquals("deny", askCamera(a, "https://www.example.com"));
        ProgressBar bar = a.findViewById(R.id.pb_waiting);
        // Progress 40 is shown on the bar; 100 hides it. idle lets the posted updates run before
        // the checks.
        w.getWebChromeClient().onProgressChanged(web(a), 40);
        idle(400);
        assertEquals(40, bar.getProgress());
        w.getWebChromeClient().onProgressChanged(web(a), 100);
        idle(400);
        assertEquals(View.GONE, bar.getVisibility());
        // With history, back steps the web view back once and keeps the activity open.
        w.setCanGoBack(true);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(w.getGoBackInvocations() == 1 && !a.isFinishing());
        // Error -2 for the main address replaces the page with the no-network page.
        w.getWebViewClient().onReceivedError(web(a), -2, "net::ERR", terms);
        assertEquals(NONET, w.getLastLoadedUrl());
        ((WebviewActivity) w.getJavascriptInterface("Android")).refresh(); // nonetwork.html's retry
        idle(10);
        assertTrue(w.getLastLoadedUrl().startsWith(terms + "&appname="));
        // The back view is shown here because this page was opened with closeBtnVisible true, and
        // clicking it finishes the activity.
        a.findViewById(R.id.view_back).performClick();
        assertTrue(a.isFinishing());

        // Turned off for the second page only; setUp sets it back for the next test.
        AppBuildInfo.isHybrid = false;
        WebviewActivity b = page(PAGES + "setting", false);
        ShadowWebView v = shadowOf(web(b));
        // A URL without a query gets a bare question mark appended.
        assertEquals(PAGES + "setting?", v.getLastLoadedUrl());
        assertFalse(b.findViewById(R.id.view_back).isShown());
        // Finishing before the timeout cancels the 15 s check, so 16 s of idle leaves the address
        // unchanged.
        v.getWebViewClient().onPageFinished(web(b), PAGES + "setting?"); // loaded in time
        idle(16000);
        assertEquals(PAGES + "setting?", v.getLastLoadedUrl());
        // refresh restarts the load and its timer; with no onPageFinished, the page falls back to
        // the no-network page.
        b.refresh();
        idle(16000); // not finished in 15 s
        assertEquals(NONET, v.getLastLoadedUrl());
        // Once that page has loaded, the activity sets its title through a javascript: URL.
        v.getWebViewClient().onPageFinished(web(b), NONET);
        assertTrue(v.getLastLoadedUrl().startsWith("javascript:setTitle("));
        b.onKeyDown(KeyEvent.KEYCODE_BACK, null); // no history
        assertTrue(b.isFinishing());
    }

    @Test
    public void b_bundledPagesSendTheCmdsAndFieldsTheAppReads() throws Exception {
        // The HTML is read as text and matched with regexes; no page is run.
        String index = asset("settingpages/index.html");
        List<String> sent = new ArrayList<>();
        // Only the part before the buy div is searched, so the buy button's onclick is not
        // counted; the lazy group captures each object literal passed to send.
        Matcher m = Pattern.compile("onclick=\"send\\((\\{.*?\\})\\)\"").matcher(index.substring(0, index.indexOf("<div id=\"buy\"")));
        while (m.find()) sent.add(m.group(1));
        assertEquals(List.of("{cmd: 1}", "{cmd: 2}", "{cmd: 3, index: 1}", "{cmd: 3, index: 2}", "{cmd: 3, index: 3}",
                "{cmd: 3, index: 4}", "{cmd: 4}"), sent);
        // (?s) lets the dots cross lines. The pattern needs send to call the Android bridge, buy
        // to build cmd 7 with these fields in this order, and a showPayResult(n) function.
        assertTrue(index.matches("(?s).*onclick=\"buy\\(.*function send\\(obj\\) \\{\\s*window\\.Android\\.transValueToPlatform\\(.*"
                + "function buy\\(.*cmd: 7, goodsId.*goodsType.*goodsName.*priceTotal.*priceBuy.*buyver.*function showPayResult\\(n\\).*"));
        String nonet = asset("nonetwork.html");
        assertTrue(nonet.contains("function setTitle(") && nonet.contains("window.Android.refresh()"));
        assertTrue(asset("privacyxieyi.html").contains("window.XBL.back()"));
    }

    @Test
    public void c_bridgeOpensLinksAndUrlsNotifiesClosesLogsOutAndDeletes() throws Exception {
        login("13800138001");
        WebviewActivity a = page(PAGES + "setting", false);
        List<String> links = new ArrayList<>();
        // cmd 3 with index 1 to 4 opens a closable WebviewActivity on one of four addresses, in
        // the order listed below.
        for (int i = 1; i <= 4; i++) {
            a.transValueToPlatform("{'cmd':3,'index':" + i + "}");
            Intent link = next();
            assertTrue(link.getComponent().getClassName().endsWith(".WebviewActivity") && link.getBooleanExtra("closeBtnVisible", false));
            links.add(link.getStringExtra("startUrl"));
        }
        assertEquals(List.of(AppUtils.getPrivacyUrl(), AppUtils.getTermsUrl(), AppUtils.getChildPolicyUrl(), AppUtils.getMemberUrl()), links);
        // cmd 5 opens the given address with ACTION_VIEW.
        a.transValueToPlatform("{'cmd':5,'url':'https://www.example.com/help'}");
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/help", view.getAction() + " " + view.getDataString());
        // With checkActivities on, starting an intent that nothing resolves throws, so passing
        // this step with next() null means the empty URL started nothing.
        shadowOf(app).checkActivities(true); // no app opens an empty address
        a.transValueToPlatform("{'cmd':5,'url':''}");
        shadowOf(app).checkActivities(false);
        assertNull(next());
        // While the web view is on an address outside the bundled pages, copy does not put that
        // text on the clipboard and cmd 4 keeps the activity open.
        shadowOf(web(a)).getWebViewClient().onPageStarted(web(a), "https://www.example.com/help", null); // a link away
        a.copy("away");
        a.transValueToPlatform("{'cmd':4}");
        assertFalse(a.isFinishing() || "away".equals(String.valueOf(app.getSystemService(ClipboardManager.class).getText())));
        shadowOf(web(a)).getWebViewClient().onPageStarted(web(a), PAGES + "setting", null); // and back
        // cmd 6 posts onVendorPurchaseProductResult, the only event of this test so far.
        a.transValueToPlatform("{'cmd':6}");
        assertEquals(List.of("onVendorPurchaseProductResult"), events);
        a.transValueToPlatform("{'cmd':4}");
        assertTrue(a.isFinishing());

        WebviewActivity b = page(PAGES + "setting", false);
        // cmd 1 logs out: token and userId cleared, EVENT_EXIT_LOGIN posted, LoginActivity started
        // and the page finished.
        b.transValueToPlatform("{'cmd':1}");
        assertLoggedOut(b, "EVENT_EXIT_LOGIN");

        login("13800138002");
        // The second account's token is kept to be sent again once that account is deleted.
        String token = AppConfig.lastUrl;
        WebviewActivity c = page(PAGES + "setting", false);
        // cmd 2 deletes the account on the server; the progress dialog is dismissed once the
        // success toast appears.
        c.transValueToPlatform("{'cmd':2}");
        await(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("注销中..", shadowOf(progress).getTitle().toString());
        assertFalse(progress.isShowing());
        assertLoggedOut(c, "EVENT_DELETE_ACCOUNT");

        // The server no longer knows this token, so deletion ends in the login-expired toast with
        // the dialog closed.
        AppConfig.lastUrl = token; // the deleted account's: unknown to the server now
        WebviewActivity d = page(PAGES + "setting", false);
        d.transValueToPlatform("{'cmd':2}");
        await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the server closed the request cannot connect, which gives a different toast and
        // leaves the page open.
        server.close(); // no network
        d.transValueToPlatform("{'cmd':2}");
        await(() -> "注销失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || d.isFinishing());
        LogUtils.debugEnabled = true; // API calls reach the api log
        // Emptied so the search below only sees lines from this call.
        AppBuildInfo.apiLog = "";
        // While the answering(500) resource is open, the deletion call must write its failure line
        // to the api log, and the page stays open.
        try (AutoCloseable failing = ApiServer.answering(500)) {
            d.transValueToPlatform("{'cmd':2}");
            await(() -> AppBuildInfo.apiLog.contains("注销账号接口调用失败"));
        }
        assertFalse(d.isFinishing());
    }

    @Test
    public void d_wechatPaySuccessAndCancelReachThePage() throws Exception {
        login("13800138003");
        WebviewActivity a = page(PAGES + "buy", false);
        ShadowWebView w = shadowOf(web(a));
        LogUtils.debugEnabled = true; // API calls reach the api log
        // Sends the order and returns the EmptyActivity that waits for WeChat's answer.
        EmptyActivity empty = pay(a);
        // errCode 0 reports payment; EmptyActivity finishes on the response.
        start(WXPayEntryActivity.class, wx(WXPayEntryActivity.class, new PayResp(), 0)); // WeChat: paid
        assertTrue(empty.isFinishing());
        // After the response the app queries the order; the server reports it unpaid, so a
        // ConfirmDialog with the already-charged message appears and the page gets
        // showPayResult(0).
        await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertTrue(AppBuildInfo.apiLog.contains("微信支付查单接口调用成功")); // the server: unpaid
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertTrue(message.getText().toString().startsWith("如果您已扣款"));
        assertEquals("javascript:showPayResult(0)", w.getLastLoadedUrl());

        // Resets the last loaded URL so the next check sees only what the cancel delivers.
        web(a).loadUrl("about:blank");
        empty = pay(a);
        // errCode -2 finishes both activities and, after the looper runs, also sends
        // showPayResult(0).
        WXPayEntryActivity cancel = start(WXPayEntryActivity.class, wx(WXPayEntryActivity.class, new PayResp(), -2));
        assertTrue(empty.isFinishing() && cancel.isFinishing());
        idle(10);
        assertEquals("javascript:showPayResult(0)", w.getLastLoadedUrl());

        // Without a server, placing the order ends in the network toast.
        server.close();
        a.transValueToPlatform(BUY);
        await(() -> "网络不给力啊，请稍后再试~".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void e_wechatResponsesToastAndClose() {
        // errCode -4 and -2 each show a toast; 0 shows none, so the count stays at 2 and all three
        // activities finish.
        WXEntryActivity denied = start(WXEntryActivity.class, wx(WXEntryActivity.class, new SendAuth.Resp(), -4));
        assertEquals("用户拒绝授权", ShadowToast.getTextOfLatestToast());
        WXEntryActivity cancelled = start(WXEntryActivity.class, wx(WXEntryActivity.class, new SendAuth.Resp(), -2));
        assertEquals("取消微信登录", ShadowToast.getTextOfLatestToast());
        WXEntryActivity ok = start(WXEntryActivity.class, wx(WXEntryActivity.class, new SendAuth.Resp(), 0));
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(denied.isFinishing() && cancelled.isFinishing() && ok.isFinishing());
    }

    @Test
    public void f_debugPopupShowsCopiesAndClearsTheLogs() throws Exception {
        // With the test environment off the debug button is grey.
        LogUtils.testEnvEnabled = false;
        View grey = page(PAGES + "setting", false).findViewById(R.id.view_debug_button);
        assertEquals(R.drawable.debug_button_back_grey, shadowOf(grey.getBackground()).getCreatedFromResId());
        // Nineteen clicks open nothing; the twentieth opens the popup.
        for (int i = 0; i < 19; i++) grey.performClick();
        assertNull(shadowOf(app).getLatestPopupWindow());
        grey.performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        shadowOf(app).getLatestPopupWindow().dismiss();

        // With debugging on the button is yellow, and the page's startBrowseUrl line reaches the
        // log.
        LogUtils.debugEnabled = true;
        WebviewActivity a = page(PAGES + "setting", false); // logs through LogUtils
        View button = a.findViewById(R.id.view_debug_button);
        assertEquals(R.drawable.debug_button_back_yellow, shadowOf(button.getBackground()).getCreatedFromResId());
        TextView log = a.findViewById(R.id.tv_logview);
        // Viewing the log shows the scroll view and also puts the same text on the clipboard.
        click(tap3(button), R.id.viewlog);
        assertTrue(a.findViewById(R.id.sv_logview).isShown());
        assertTrue(log.getText().toString().contains("startBrowseUrl"));
        assertEquals(log.getText().toString(), clipboard());
        // The info dialog's negative button copies device and account text that starts with uuid:.
        click(tap3(button), R.id.phoneinf);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("设备与账号信息", shadowOf(info).getTitle().toString());
        info.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(clipboard().startsWith("uuid:"));

        LogUtils.debugEnabled = false; // no more lines; trace keeps the button at 3 taps
        LogUtils.testEnvEnabled = true;
        // Confirming deletion empties the file at appLogPath; viewing an empty log then only
        // toasts.
        click(tap3(button), R.id.deletelog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick(); // 删除
        await(() -> new File(AppBuildInfo.appLogPath).length() == 0);
        click(tap3(button), R.id.viewlog);
        assertEquals("ybAppLog日志为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void g_privacyPageOpensTheUrlOrTheBundledPageAndCloses() {
        // Without startUrl the bundled privacy page loads, and back finishes the activity.
        PrivacyActivity p = start(PrivacyActivity.class, new Intent(app, PrivacyActivity.class));
        assertEquals("file:///android_asset/privacyxieyi.html", shadowOf(p.webView).getLastLoadedUrl());
        p.onBackPressed();
        assertTrue(p.isFinishing());

        PrivacyActivity q = start(PrivacyActivity.class, new Intent(app, PrivacyActivity.class).putExtra("startUrl", "www.example.com/privacy"));
        assertEquals("http://www.example.com/privacy", shadowOf(q.webView).getLastLoadedUrl());
        // The close view is the web view parent's second child.
        View close = ((android.view.ViewGroup) q.webView.getParent()).getChildAt(1);
        assertEquals(R.drawable.close, shadowOf(close.getBackground()).getCreatedFromResId());
        assertEquals("关闭", ((TextView) close).getText().toString());
        // 120 scaled by the smaller of the two scales, truncated: scales 1.5 and 1.2 give 144.
        assertEquals((int) (120.0d * Math.min(AppBuildInfo.widthScale, AppBuildInfo.heightScale)), close.getLayoutParams().width);
        assertTrue(close.isShown());
        close.performClick();
        assertTrue(q.isFinishing());
    }

    /** How the page's chrome client answers a camera request from the origin. */
    private static String askCamera(WebviewActivity a, String origin) {
        // An array lets the anonymous request record the answer; none remains if the client
        // neither grants nor denies during the call.
        String[] answer = {"none"};
        shadowOf(web(a)).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(origin); }
            @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { answer[0] = "grant"; }
            @Override public void deny() { answer[0] = "deny"; }
        });
        return answer[0];
    }

    /** The buy page's cmd 7: the order is kept and EmptyActivity sends it to WeChat. */
    private EmptyActivity pay(WebviewActivity a) throws Exception {
        // Cleared so await waits for this order rather than an earlier one.
        AppBuildInfo.payReq = null;
        a.transValueToPlatform(BUY);
        await(() -> AppBuildInfo.payReq != null);
        Intent started = next();
        assertEquals(EmptyActivity.class.getName(), started.getComponent().getClassName());
        // The order must carry a prepayId starting with wx and a non-empty sign.
        assertTrue(AppBuildInfo.payReq.prepayId.startsWith("wx") && !AppBuildInfo.payReq.sign.isEmpty());
        assertEquals("正在支付中……", ShadowToast.getTextOfLatestToast());
        // EmptyActivity stays open until a WeChat response arrives.
        EmptyActivity empty = start(EmptyActivity.class, started);
        assertFalse(empty.isFinishing());
        return empty;
    }

    /** The intent WeChat starts its entry activity with; the real SDK's handleIntent parses it. */
    private Intent wx(Class<?> type, BaseResp resp, int errCode) {
        // errCode is set before toBundle so it is written into the extras.
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The extras mirror a launch by WeChat, so handleIntent accepts the intent.
        String content = "weixin://", pkg = "com.tencent.mm";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent(app, type).putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", pkg)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, pkg));
    }

    private void login(String phone) throws Exception {
        // One server serves every login in a test.
        if (server == null) server = ApiServer.start();
        // Cleared so the await below waits for the new token.
        AppConfig.lastUrl = "";
        // Requests a code, reads the code the server issued for this phone and logs in with it.
        ApiRequests.startReqLoginCode(phone);
        await(() -> server.lastCode(phone) != null);
        ApiRequests.startCodeLogin(phone, server.lastCode(phone));
        await(() -> !AppConfig.lastUrl.isEmpty());
    }

    private void assertLoggedOut(WebviewActivity page, String event) {
        assertTrue(AppConfig.lastUrl.isEmpty() && AppConfig.userId == 0);
        assertEquals(event, events.get(events.size() - 1));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    private View tap3(View button) {
        // Three clicks open the debug popup; its content view is returned so click() can find menu
        // items.
        for (int i = 0; i < 3; i++) button.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static void click(View popup, int id) {
        popup.findViewById(id).performClick();
        // Lets the work the item posts run before the caller checks.
        idle(10);
    }

    private String clipboard() {
        return app.getSystemService(ClipboardManager.class).getText().toString();
    }

    private String asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            // Decoded as UTF-8 so the pages' Chinese text matches the patterns.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private WebviewActivity page(String url, boolean close) {
        // destroy() returns the controller, so the non-null test is always true and only finished
        // screens are destroyed and removed.
        screens.removeIf(c -> c.get().isFinishing() && c.pause().stop().destroy() != null); // as Android would
        return start(WebviewActivity.class, new Intent(app, WebviewActivity.class).putExtra("startUrl", url).putExtra("closeBtnVisible", close));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the views are attached
        // before the test reads them.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    private Intent next() {
        // Pops the oldest intent not yet read; null when nothing else was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static WebView web(WebviewActivity a) {
        // The layout holds a com.tencent.smtt.sdk.WebView; its getView result is cast to the
        // platform WebView that the shadows work on.
        return (WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.webcontentview)).getView();
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms, running tasks due in that time, such as the 15 s load
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 s: the sleep lets background threads work, and idle
        // runs the callbacks they post.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }
}
