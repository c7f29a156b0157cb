/*
 * Drives LoginActivity under Robolectric in landscape against a local ApiServer that is started
 * fresh for each test, and checks views, toasts and the intents the app starts. Tests open a
 * screen through open(), which first destroys any earlier one. They type and submit through
 * request() and submit(), and wait for server replies with await(), which sleeps and drains the
 * main looper until a condition holds. setUp resets the static flags in AppBuildInfo, AppConfig,
 * AppUtils and LogUtils, which outlive a test in the same JVM, so one test's login or lock does
 * not carry into the next.
 */
package com.welrevex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.welrevex.main.activity.LoginActivity;
import com.welrevex.main.activity.WebviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.util.AppUtils;
import app.util.LogUtils;
import dialog.ConfirmDialog;
import testing.ApiServer;

/** Phone-code and one-key login through the API server stand-in, the saved login, agreement links, the record-test choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LoginTest {

    /**
     * The Robolectric application, cast so setAcceptPrivacy can be called; its shadow also records
     * every started activity, which next() reads.
     */
    private BaseApplication app;
    /**
     * Closed in tearDown; lastCode(phone) gives the code it issued to that number, or null until
     * one is sent.
     */
    private ApiServer server;
    /**
     * Controllers of screens not yet destroyed, walked by closeScreens.
     */
    private final List<ActivityController<LoginActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        AppBuildInfo.initMMKV = false;
        AppUtils.initMmkv(app); // this test's store
        LogUtils.testEnvEnabled = LogUtils.apiExplicitDebug = true; // test hosts, plain bodies, before ApiRequests loads
        LogUtils.fileLogEnabled = LogUtils.audioTestEnabled = false;
        AppBuildInfo.jVerifyPhone = "";
        AppConfig.waitStartTime = -1; // an earlier test's 1315 lock
        AppConfig.simReady = false; // the SIM check, counted
        AppUtils.simCheckCount = 0;
        server = ApiServer.start();
    }

    @After
    public void tearDown() {
        closeScreens(); // their receivers stay registered with the app-wide registrar until destroyed
        server.close();
    }

    @Test
    public void phoneCodeLoginWithConsentPanelAndPerNumberResendCountdown() throws Exception {
        LoginActivity a = open();
        // Ten digits keep 登录 disabled; the eleventh enables it and shows the clear button.
        a.phoneEditText.setText("1380013800");
        assertFalse(a.loginButton.isEnabled());
        a.phoneEditText.setText("13800138000");
        assertTrue(a.loginButton.isEnabled() && a.clearButton.isShown());
        a.loginButton.performClick(); // no consent yet
        assertTrue(a.authView.isShown());
        a.agreeAndContinueButton.performClick(); // 同意并继续 continues the request
        assertTrue(a.verifyView.isShown() && !a.authView.isShown());
        // The send reply arrives through the server, so the toast is awaited rather than read at
        // once.
        await(() -> "验证码已发送，请查收短信".equals(toast()));
        // No digits typed yet, so 验证 stays disabled.
        assertFalse(a.verifyButton.isEnabled());
        // Back on the number view, asking again for the same number is refused on the click
        // itself, with no await, and the code view does not open.
        a.backContainer.performClick();
        request(a, "13800138000");
        assertEquals("验证码发送太频繁，请稍后再试", toast());
        assertFalse(a.verifyView.isShown());

        request(a, "13900139000"); // another number at once
        // Also waits for loadingDialog to clear, so the code view is ready before the boxes are
        // filled.
        await(() -> server.lastCode("13900139000") != null && a.loadingDialog == null);
        submit(a, server.lastCode("13900139000"));
        await(() -> "登录成功".equals(toast()));
        // next() pops the first started intent, which must be the main screen.
        assertEquals(Xiaobanlong.class.getName(), next().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The login lands in AppConfig statics, which the restart test zeroes to act as a new
        // process.
        assertEquals("13900139000", AppConfig.userPhone);
        assertTrue(AppConfig.userId > 0 && !AppConfig.lastUrl.isEmpty());
    }

    @Test
    public void serverErrorSpacedNumberWrongCodeAndTheLockAfterFiveWrongCodes() throws Exception {
        LoginActivity a = open();
        LogUtils.debugEnabled = true; // API calls reach the api log
        // Until this block closes the server answers 500; closing it restores normal replies for
        // the next request.
        try (AutoCloseable failing = ApiServer.answering(500)) {
            request(a, "13600136001");
            await(() -> "获取验证码失败".equals(toast()));
        }
        // The failure line reaches apiLog only while debugEnabled is on, so it is switched off
        // again right after.
        assertTrue(AppBuildInfo.apiLog.contains("获取验证码接口调用失败"));
        LogUtils.debugEnabled = false;
        request(a, "137 0013 7000"); // the button takes inner spaces, and so does the request
        await(() -> server.lastCode("13700137000") != null && a.loadingDialog == null);
        String code = server.lastCode("13700137000");
        // A code that surely differs from the real one: 0000, or 1111 when the real code is 0000.
        String wrong = code.equals("0000") ? "1111" : "0000";
        for (int i = 1; i <= 5; i++) {
            // The toast text repeats for tries one to four, so a new toast is detected by the
            // count rising, not by the text.
            int shown = ShadowToast.shownToastCount();
            submit(a, wrong);
            await(() -> ShadowToast.shownToastCount() > shown);
            assertEquals(i < 5 ? "验证码错误" : "验证码错误次数过多，请30分钟后再试", toast()); // 1282, then 1315
        }
        // clearCode empties the four boxes so submit can fill them again.
        a.verificationInput.clearCode();
        // Once locked, even the right code is refused on the click, the screen stays open and
        // nothing starts.
        submit(a, code);
        assertEquals("错误输入达到5次，请30分钟后再试", toast());
        assertFalse(a.isFinishing());
        assertNull(next());
    }

    @Test
    public void oneKeyLoginThroughTheCarrierAndTheServer() throws Exception {
        // Operator code and line number are set before the screen opens, so it starts on the
        // one-key view.
        withSim("46000");
        LoginActivity a = open();
        assertTrue(a.oneKeyView.isShown());
        // The withSim line number is shown with its middle four digits masked.
        assertEquals("137****7000", a.phoneNumberText.getText().toString());
        assertEquals("中国移动提供认证服务", a.operatorText.getText().toString());
        a.switchToCodeText.performClick(); // 其他方式登录
        assertTrue(a.codeView.isShown() && a.sendCodeButton.isShown() && !a.oneKeyView.isShown());
        a.switchToOneKeyLayout.performClick();
        assertTrue(a.oneKeyView.isShown() && !a.codeView.isShown());
        a.oneKeyLoginButton.performClick();
        a.agreeAndContinueButton.performClick(); // consent in the panel
        await(() -> "登录成功".equals(toast()));
        assertEquals(Xiaobanlong.class.getName(), next().getComponent().getClassName());
        assertEquals("13700137000", AppConfig.userPhone);

        // With the SIM gone, a new screen's one-key tap ends in a failure toast and starts
        // nothing.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        LoginActivity b = open();
        // Ticking the checkbox gives consent up front, so no consent panel is needed.
        b.agreeCheckBox.performClick();
        b.oneKeyLoginButton.performClick();
        await(() -> String.valueOf(toast()).startsWith("一键登录失败"));
        assertNull(next());
    }

    @Test
    public void theNextLaunchAfterALoginGoesStraightToTheMainScreen() throws Exception {
        codeLogin(open(), "13600136000");
        long uid = AppConfig.userId;
        next();
        closeScreens();
        // a new process: nothing of the login in memory, only in the store
        AppConfig.userId = AppBuildInfo.tokenExpireTick = 0;
        AppConfig.lastUrl = AppConfig.userPhone = "";
        // SplashActivity starts as from the launcher; 300 ms of looper time is enough for it to
        // open the main screen, and the asserted userId and phone can only come back from the
        // store.
        app.setAcceptPrivacy(true);
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Xiaobanlong.class.getName(), next().getComponent().getClassName());
        assertEquals(uid, AppConfig.userId);
        assertEquals("13600136000", AppConfig.userPhone);
    }

    @Test
    public void everyAgreementLinkOpensItsPage() throws Exception {
        withSim("46003"); // 天翼账号服务与隐私协议 ends in the same words as 隐私协议
        LoginActivity a = open();
        // Each link's words mapped to the WebviewActivity startUrl its click should carry.
        Map<String, String> pages = new HashMap<>(Map.of("用户服务协议", AppUtils.getTermsUrl(),
                "隐私协议", AppUtils.getPrivacyPolicyUrl(), "儿童隐私协议", AppUtils.getChildPolicyUrl(),
                "会员服务协议", AppUtils.getMemberUrl(), "Terms of Service", AppUtils.getTermsOfServiceUrl(),
                "Privacy Policy", AppUtils.getPrivacyPolicyUrl()));
        Map<String, String> withCarrier = new HashMap<>(pages);
        // Only the one-key views add the carrier agreement; the code-login views list just the
        // app's pages.
        withCarrier.put("天翼账号服务与隐私协议", "https://ctaccount.21cn.com/agreementList.html?hidetop=true&appKey=YOUR_APP_KEY");

        assertEquals(withCarrier, links(a.oneKeyAgreementText));
        // A one-key tap without consent opens the consent panel, whose text carries the carrier
        // link too; after sending from code login, the same panel lists only the app's pages.
        a.oneKeyLoginButton.performClick();
        assertEquals(withCarrier, links(a.authAgreementText));
        a.switchToCodeText.performClick();
        assertEquals(pages, links(a.codeLoginAgreementText));
        a.phoneEditText.setText("13800138000");
        a.sendCodeButton.performClick();
        assertEquals(pages, links(a.authAgreementText));
    }

    @Test
    public void withFileLogsALoginAsksForTheRecordTest() throws Exception {
        // With both flags on, a successful login shows a ConfirmDialog first and starts nothing
        // until a button is chosen.
        LogUtils.fileLogEnabled = LogUtils.audioTestEnabled = true;
        LoginActivity a = open();
        codeLogin(a, "13500135000");
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof ConfirmDialog && choice.isShowing());
        assertNull(next());
        choice.findViewById(R.id.dialog_cancel).performClick(); // 进入录音测试
        // Choosing the record test turns the mode on and switches the API base URL to an audio
        // test page before the main screen starts.
        assertTrue(AppUtils.isUserRecordTestMode());
        assertEquals("https://webrtc.github.io/samples/src/content/getusermedia/audio/", AppUtils.getApiBaseUrl());
        assertEquals(Xiaobanlong.class.getName(), next().getComponent().getClassName());
        assertTrue(a.isFinishing() && !choice.isShowing());

        // A second login that picks the other button leaves the mode off and the base URL normal.
        LoginActivity b = open();
        codeLogin(b, "13400134000");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick(); // 进入HeeYo
        assertFalse(AppUtils.isUserRecordTestMode());
        assertFalse(AppUtils.getApiBaseUrl().contains("getusermedia"));
        assertEquals(Xiaobanlong.class.getName(), next().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    private LoginActivity open() {
        // Earlier screens are destroyed first, so only one LoginActivity is alive at a time.
        closeScreens();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        screens.add(screen);
        return screen.get();
    }

    private void closeScreens() {
        // Lifecycle order pause, stop, destroy; clearing the list keeps a later call from
        // destroying them twice.
        for (ActivityController<LoginActivity> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    /** Types the number, gives consent and taps 登录. */
    private static void request(LoginActivity a, String phone) {
        a.phoneEditText.setText(phone);
        // The toggle is clicked only while agreed is false, so a screen that already has consent
        // is not toggled again.
        if (!a.agreed) a.agreeToggleView.performClick();
        a.loginButton.performClick();
    }

    /** Fills the four boxes and taps 验证. */
    private static void submit(LoginActivity a, String code) {
        TextView[] boxes = {a.verificationInput.codeEditText1, a.verificationInput.codeEditText2,
                a.verificationInput.codeEditText3, a.verificationInput.codeEditText4};
        // One character per box, so the code must have at least four characters; verify must be
        // enabled once all four are filled.
        for (int i = 0; i < 4; i++) boxes[i].setText(code.substring(i, i + 1));
        assertTrue(a.verifyButton.isEnabled());
        a.verifyButton.performClick();
    }

    private void codeLogin(LoginActivity a, String phone) throws Exception {
        request(a, phone);
        await(() -> server.lastCode(phone) != null && a.loadingDialog == null);
        submit(a, server.lastCode(phone));
        await(() -> "登录成功".equals(toast()));
    }

    private void withSim(String operator) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow TelephonyManager gets a ready SIM, an operator code and a line number, then
        // preLoginVerify runs and the looper is drained so its main-thread results land before any
        // screen opens.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator(operator);
        shadowOf(tm).setLine1Number("13700137000");
        AppUtils.preLoginVerify(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each link's words and the page its click opens. */
    private Map<String, String> links(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        Map<String, String> pages = new HashMap<>();
        // Each span is clicked and the intent it started is popped at once, pairing the link's
        // words with its startUrl.
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            span.onClick(text);
            Intent page = next();
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
            int start = spanned.getSpanStart(span), end = spanned.getSpanEnd(span);
            // a link covers one whole item of the list
            assertTrue((start == 0 || "、 ".indexOf(spanned.charAt(start - 1)) >= 0) && (end == spanned.length() || spanned.charAt(end) == '、'));
            // The map is keyed by the words, so two spans with the same words keep only the last
            // page.
            pages.put(spanned.subSequence(start, end).toString(), page.getStringExtra("startUrl"));
        }
        return pages;
    }

    private Intent next() {
        // Pops the oldest unread started intent, or null when none; each call consumes one.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The latest toast's text, the icon toast's included. */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // An icon toast holds its text in a custom view; a plain one falls back to the text
        // Robolectric recorded.
        TextView icon = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.shop_taast_msg);
        return icon != null ? icon.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a 50 ms sleep and a main-looper drain, about ten seconds, so replies
        // posted to the main thread get handled.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails here rather than later.
        assertTrue(done.getAsBoolean());
    }
}
