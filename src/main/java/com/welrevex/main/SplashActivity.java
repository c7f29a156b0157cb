/*
 * Launch screen that switches to full-screen landscape, shows a privacy consent panel until
 * consent is stored, then initializes the application and sends the user either to LoginActivity
 * or to the main Xiaobanlong screen. onCreate builds the layout and calls accordWithCaictRequire,
 * which either schedules startApp after 300 ms or waits for the accept button; startApp runs SDK
 * and config setup, handles token expiry and hands off to startLoginOrMain. Logged-out users with
 * a SIM wait in a once-per-second poll on mainHandler until pre-login finishes, a token appears,
 * an EventBus event arrives or six ticks pass. The login and main hand-offs both close this screen
 * later through a delayed MSG_FINISH_ACTIVITY, and several methods are exposed to WebView
 * JavaScript.
 */
package com.welrevex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.mmkv.MMKV;
import com.welrevex.main.activity.LoginActivity;
import com.welrevex.main.activity.PrivacyActivity;
import com.welrevex.main.activity.WebviewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.ViewUtil;

import dialog.ConfirmDialog;

import event.EventMessage;

import app.util.AudioPlayer;
import app.util.LogUtils;
import app.util.AppUtils;

public class SplashActivity extends Activity implements View.OnClickListener,Handler.Callback {

    /**
     * Set in onCreate only after the task-root check passes, so close() can reach the live splash
     * from elsewhere; cleared by close() and onDestroy.
     */
    public static SplashActivity instance = null;

    /**
     * Guards accordWithCaictRequire so the consent panel or the delayed startApp is set up at most
     * once per instance.
     */
    private boolean isStartXBL = false; //是否已启动

    /**
     * Message code for the pre-login poll; handleMessage reposts it every 1000 ms until a stop
     * condition holds.
     */
    private static final int MSG_PRELOGIN_HEART_TICK = 2; //预取号结果轮询
    private static final int MSG_FINISH_ACTIVITY = 1;//用于finish页面定时器
    public static BaseApplication mBaseApplication = BaseApplication.INSTANCE;
    private ConstraintLayout cl_container = null;
    private ConstraintLayout cl_privacy = null;
    private TextView tv_accept_button = null;
    private TextView tv_privacy_content = null;
    private TextView tv_refuse_button = null;
    private boolean isBeiAn = false;
    /**
     * Counts poll ticks that found no pre-login result; handleMessage gives up once it has reached
     * 5.
     */
    private int preLoginHeartTickTimes = 0;

    /**
     * Link color applied by ClickListenerSpan.updateDrawState to the agreement titles.
     */
    private String clickColor = "#387CF6";

    //===================入口相关变量===================
    private boolean isScheme = false;
    /**
     * Data URI of the launch intent, filled in startLoginOrMain when the user is already logged
     * in.
     */
    private String scheme = "";
    /**
     * Target address built from a deeplink; stays empty when the URI is only the bare prefix with
     * no path.
     */
    private String startUrl = "";
    //deeplink类型，默认为3
    private int deeplinkType = 3;

    //=================================================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dispatchEventMsg(EventMessage message){
        LogUtils.info("WELREVEX_BASE","SplashActivity dispatchEventMsg--->");
        if(message == null)return;
        switch (message.getEventName()){
            case "JVerification_Prelogin_complete":{
                LogUtils.info("WELREVEX_BASE","SplashActivity dispatchEventMsg--->EVENT_JIVERIFICATION_PRELOGIN_COMPLETE");
                // Only acts while the user is logged out, no pre-login token exists and a poll
                // tick is still queued, so login opens early instead of waiting for the next tick;
                // the pending check keeps this from running twice when the poll has already led to
                // login.
                if(AppConfig.userId == 0 && TextUtils.isEmpty(AppBuildInfo.PRELOGIN_TOKEN) && AppUtils.hasPendingMessage(mainHandler,MSG_PRELOGIN_HEART_TICK)){
                    AppUtils.cancelMessage(mainHandler,MSG_PRELOGIN_HEART_TICK);
                    guideLoginActivity();
                }
            }
            break;
        }
    }

    private void checkIsHasEnvsetting(){
        Log.i("WELREVEX_BASE","SplashActivity checkIsHasEnvsetting--->");
        Intent intent = this.getIntent();
        // Runs from onCreate and from onNewIntent, so an environment value passed in a later
        // intent is also picked up.
        if(intent != null && intent.hasExtra(AppBuildInfo.EXTRA_ENVSETTING)){
            String envsetting = intent.getStringExtra(AppBuildInfo.EXTRA_ENVSETTING);
            Log.i("WELREVEX_BASE","SplashActivity checkIsHasEnvsetting--->envsetting:" + envsetting);
            if(!TextUtils.isEmpty(envsetting)){
                AppUtils.initMmkv(this);
                // Stores the value in the MMKV instance with this ID and then clears initEnvsFlag
                // so that initEnvs runs its setup again rather than skipping it.
                MMKV mmkv = MMKV.mmkvWithID("DEFAULT_APP_METE", 0);
                mmkv.edit().putString(AppBuildInfo.KEY_ENVSETTING, envsetting);
                // 重新初始化环境配置
                mBaseApplication.initEnvsFlag = false;
                mBaseApplication.initEnvs();
            }
        }
    }

    public Handler mainHandler;

    /**
     * Finishes the current splash through finishSelf, which calls Activity.finish directly, then
     * drops the static reference; it does nothing when no instance is set.
     */
    public static void close() {
        LogUtils.info("WELREVEX_BASE", "start-check SplashActivity close--->");
        if (instance != null) {
            instance.finishSelf();
            instance = null;
        }
    }

    /**
     * Sticky-free immersive mode: the navigation and status bars stay hidden until the user
     * swipes, and the layout keeps its size when they appear.
     */
    public void hideBottomUIMenu() {
        //沉浸式全屏，隐藏导航栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves the splash; it only reapplies the hidden
        // system bars.
        hideBottomUIMenu();
        LogUtils.error("WELREVEX_BASE", "onBackPressed");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0, 0); //取消页面加载动画效果
        // Only clears the static reference if it still points here, so a newer splash that has
        // replaced it is not lost.
        if (instance == this) {
            instance = null;
        }
        // The non-root path in onCreate finishes before registering, so unregister is guarded by
        // isRegistered.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    //立即结束
    private void finishSelf() {
        super.finish();
    }

    //起定时器结束
    private void finishSplashActivityDelay(final int delayMillis) {
        // The Handler binds to the calling thread's looper; after delayMillis the Runnable calls
        // Activity.finish and suppresses the exit animation.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                SplashActivity.super.finish();
                overridePendingTransition(0, 0); //取消页面切换动画
            }
        }, delayMillis);
    }


    //设置页面UI
    private void accordWithCaictRequire() {
        // Already run for this instance; a second call would attach the click handlers again or
        // post a second startApp.
        if (isStartXBL) {
            return;
        }
        isStartXBL = true;

        // Consent stored earlier: skip the panel and start the app 300 ms later on mainHandler.
        if (mBaseApplication.isAcceptPrivacy()) {
            LogUtils.info("WELREVEX_BASE", "start-check SplashActivity accordWithCaictRequire--->startApp");
            mainHandler.postDelayed(() -> { startApp(); }, 300);
        } else {
            cl_privacy = findViewById(R.id.cl_privacy);
            cl_privacy.setVisibility(View.VISIBLE);
            tv_accept_button = findViewById(R.id.tv_accept_button);
            tv_refuse_button = findViewById(R.id.tv_refuse_button);
            tv_privacy_content = findViewById(R.id.tv_privacy_content);

            String content = "感谢您信任并使用小伴龙AI!\n" +
                    "请您在使用我们的产品/服务前仔细阅读《小伴龙用户隐私保护协议》、《小伴龙用户服务使用协议》以及《小伴龙会员服务协议》，若您同意，请点击“同意并继续”从而开始使用我们的产品/服务。\n" +
                    "我们将按照法律法规要求，根据您使用的具体功能来收集用户信息，并采用安全防护措施来保护您的信息安全。" +
                    "本App使用过程中需要联网，可能会产生流量费用，具体资费标准请咨询当地运营商。在应用启动时，为了提供产品的一致性服务，我们将读取设备唯一可识别信息(IMEl、AndroidID、MAC地址、OAID等相关信息)。此外，应用会在您授权同意后获取麦克风、存储、读取媒体影音数据等权限，用于语音对话、上传图片等。App无法禁止所接入的第三方SDK获取您的相关设备信息，但我们会尽可能限制第三方SDK必须在您同意《小伴龙用户隐私保护协议》后才能初始化和收集信息。我们会依法或依您的同意收集和使用您和/或您孩子的个人信息，并提供实现管理个人信息权利的方式。";

            // indexOf picks the first copy of this title, the one in the reading sentence; the
            // second copy lies inside the bold paragraph below and so is bold but not clickable.
            int privacyIndex = content.indexOf("《小伴龙用户隐私保护协议》");
            int privacyLen = "《小伴龙用户隐私保护协议》".length();


            SpannableString spannableString = new SpannableString(content);

            ClickListenerSpan privacyLinkSpan = new ClickListenerSpan(v -> {
                Intent intent = new Intent(SplashActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getPrivacyUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
            spannableString.setSpan(privacyLinkSpan, privacyIndex, privacyIndex + privacyLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int termsIndex = content.lastIndexOf("《小伴龙用户服务使用协议》");
            int termsLen = "《小伴龙用户服务使用协议》".length();

            ClickListenerSpan termsLinkSpan = new ClickListenerSpan(v -> {
                Intent intent = new Intent(SplashActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getTermsUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            spannableString.setSpan(termsLinkSpan, termsIndex, termsIndex + termsLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            // The length 11 covers the title with both brackets: two bracket characters plus nine
            // characters between them.
            int memberIndex = content.lastIndexOf("《小伴龙会员服务协议》");
            int memberLen = 11;

            ClickListenerSpan memberLinkSpan = new ClickListenerSpan(v -> {
                Intent intent = new Intent(SplashActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getMemberUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            spannableString.setSpan(memberLinkSpan, memberIndex, memberIndex + memberLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            // The paragraph runs to the end of content, so lastIndexOf finds it and the bold span
            // ends exactly at the text's end.
            int explainIndex = content.lastIndexOf("本App使用过程中需要联网，可能会产生流量费用，具体资费标准请咨询当地运营商。在应用启动时，为了提供产品的一致性服务，我们将读取设备唯一可识别信息(IMEl、AndroidID、MAC地址、OAID等相关信息)。此外，应用会在您授权同意后获取麦克风、存储、读取媒体影音数据等权限，用于语音对话、上传图片等。App无法禁止所接入的第三方SDK获取您的相关设备信息，但我们会尽可能限制第三方SDK必须在您同意《小伴龙用户隐私保护协议》后才能初始化和收集信息。我们会依法或依您的同意收集和使用您和/或您孩子的个人信息，并提供实现管理个人信息权利的方式。");
            int explainLen = "本App使用过程中需要联网，可能会产生流量费用，具体资费标准请咨询当地运营商。在应用启动时，为了提供产品的一致性服务，我们将读取设备唯一可识别信息(IMEl、AndroidID、MAC地址、OAID等相关信息)。此外，应用会在您授权同意后获取麦克风、存储、读取媒体影音数据等权限，用于语音对话、上传图片等。App无法禁止所接入的第三方SDK获取您的相关设备信息，但我们会尽可能限制第三方SDK必须在您同意《小伴龙用户隐私保护协议》后才能初始化和收集信息。我们会依法或依您的同意收集和使用您和/或您孩子的个人信息，并提供实现管理个人信息权利的方式。".length();
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(boldSpan, explainIndex, explainIndex + explainLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            tv_privacy_content.setText(spannableString);
            // A transparent highlight removes the colored box that would otherwise flash over a
            // tapped link.
            tv_privacy_content.setHighlightColor(Color.TRANSPARENT);
            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            tv_privacy_content.setMovementMethod(LinkMovementMethod.getInstance());

            ViewUtil.setOnClick(tv_accept_button, () -> {
                // Consent is stored before the SDKs are initialized, so the next launch takes the
                // 300 ms path above.
                mBaseApplication.setAcceptPrivacy(true);

                // 调用Application 初始化第三方SDK
                mBaseApplication.initAllSdk();

                SplashActivity.this.startApp();
            });

            // Refusing ends the whole process through killProcess instead of just closing the
            // screen.
            ViewUtil.setOnClick(tv_refuse_button, this::killProcess);
        }
    }


    //距上次记录的启动时间超过2分钟，则重新记录启动时间
    private void checkAppStartTick() {
        // Example: if appStartTick was recorded 100000 ms ago it is kept; at 130000 ms, past the
        // 120000 ms limit, it is reset to now.
        long currentTick = System.currentTimeMillis();
        long sinceLastStart = (currentTick - BaseApplication.appStartTick);
        if(sinceLastStart > 120000){
            BaseApplication.appStartTick = currentTick;
        }
    }

    private boolean isNeedShowColdSplashAd() {
        // True only when the ad is not skipped, no subscription is active and the login token is
        // not valid.
        boolean isWall =  (!AppBuildInfo.SKIP_SPLASH_AD && !AppUtils.isSubscriptionActive() && !AppUtils.isLoginTokenValid());
        return isWall;
    }

    private void checkFirstInstall(){
        if(AppBuildInfo.IS_FIRST_INSTALL){
            mBaseApplication.setLastContentTime(0);//重置最后浏览时间
            AppBuildInfo.IS_FIRST_LAUNCH = true;
            // SKIP_SPLASH_AD becomes true only when LAST_VERSION_CODE is 0.
            AppBuildInfo.SKIP_SPLASH_AD = AppBuildInfo.LAST_VERSION_CODE == 0;
        }
    }

    @Override
    public void onClick(View view) {
    }



    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the main thread because mainHandler was created in onCreate with this activity
        // as its callback.
        switch (msg.what){
            case MSG_FINISH_ACTIVITY:{
                finish();
            }
            break;
            case MSG_PRELOGIN_HEART_TICK:{
                LogUtils.info("WELREVEX_BASE","SplashActivity handleMessage--->MSG_PRELOGIN_HEART_TICK preLoginHeartTickTimes:" + preLoginHeartTickTimes);
                // Short-circuit order matters: the counter only advances when neither a finished
                // pre-login nor a token is seen. Trace: the first tick comes 1 s after
                // startLoginOrMain, ticks at 1 s to 5 s see counts 0 to 4 and repost, and the tick
                // at 6 s sees 5 and opens login.
                if(AppBuildInfo.PRELOGIN_FINISHED ||
                (!TextUtils.isEmpty(AppBuildInfo.PRELOGIN_TOKEN))||
                (preLoginHeartTickTimes ++) >= 5){
                    AppUtils.cancelMessage(mainHandler,MSG_PRELOGIN_HEART_TICK);

                    guideLoginActivity();
                }
                else{
                    AppUtils.postDelayedMessage(mainHandler,MSG_PRELOGIN_HEART_TICK,1000);
                }
            }
            break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    /**
     * Non-static inner class because updateDrawState reads the outer activity's clickColor; it
     * forwards taps to the supplied listener.
     */
    public class ClickListenerSpan extends ClickableSpan implements View.OnClickListener {

        public final View.OnClickListener listener;

        public ClickListenerSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link without underline or shadow, in clickColor.
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
            ds.setColor(Color.parseColor(clickColor));
        }
    }

    /**
     * Mapping: 1 opens the privacy URL, 2 the terms URL and any other value the member URL. This
     * differs from startXieYi, where 0 means terms.
     */
    private void visitUrl(int pageType) {
        String url = AppUtils.getMemberUrl();
        if (pageType == 1) {
            url = AppUtils.getPrivacyUrl();
        } else if (pageType == 2) {
            url = AppUtils.getTermsUrl();
        }
        Intent intent = new Intent();
        intent.putExtra("startUrl", url);
        intent.setClass(this, PrivacyActivity.class);
        startActivity(intent);
    }

    @JavascriptInterface
    public void back() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideBottomUIMenu();
            }
        });
    }

    @JavascriptInterface
    public void exitApp() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                killProcess();
            }
        });
    }

    @JavascriptInterface
    public void openlink(int pageType) {
        // Runs startXieYi on the calling JavaScript thread without posting to the UI thread.
        startXieYi(pageType);
    }

    @JavascriptInterface
    public void openPrivacy(int pageType) {
        runOnUiThread(() -> visitUrl(pageType));

    }

    /**
     * Mapping: 0 terms, 1 privacy, 2 member. Any other value still opens PrivacyActivity, but with
     * no startUrl extra.
     */
    public void startXieYi(int pageType) {
        Intent intent = new Intent(BaseApplication.getContext(), PrivacyActivity.class);
        String url = "";
        switch (pageType) {
            case 0:
                url = AppUtils.getTermsUrl();
                intent.putExtra("startUrl", url);
                break;
            case 1:
                url = AppUtils.getPrivacyUrl();
                intent.putExtra("startUrl", url);
                break;
            case 2:
                url = AppUtils.getMemberUrl();
                intent.putExtra("startUrl", url);
                break;
        }
        startActivity(intent);
    }



    @SuppressLint("MissingPermission")
    private void killProcess() {
        // The activity is finished before the process is killed; System.exit only runs if
        // killProcess has not already ended the process.
        super.finish();//先结束当前页面再结束进程
        ActivityManager am = (ActivityManager) AppUtils.getAppContext(this).getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses("com.xiaobanlonghd.main");
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Screen size is read before super.onCreate and read again in startApp.
        AppBuildInfo.initScreenSize(this);

        Log.i("WELREVEX_BASE","SplashActivity onCreate--->SCREEN_WIDTH:" + AppBuildInfo.screenWidth + ",SCREEN_HEIGHT:" + AppBuildInfo.screenHeight);

        super.onCreate(savedInstanceState);

        // A second launch into an existing task ends here, before the static instance, mainHandler
        // and the EventBus registration are set up.
        if (!isTaskRoot()) {
            //该activity不是当前任务栈中的第一个时无需继续初始化
            finish();
            return;
        }

        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   //保持屏幕常亮
        AppUtils.setFullScreenUi(this);

        SplashActivity.instance = this;
        hideBottomUIMenu();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Must exist before accordWithCaictRequire, which posts startApp on it, and before any
        // poll or finish message is posted.
        mainHandler = new Handler(this);

        //注册事件总线
        EventBus.getDefault().register(this);

        //超过2分钟则重新记录启动时间
        checkAppStartTick();

        // The layout is chosen by the tablet check; both layouts need to provide the container and
        // privacy views looked up later.
        setContentView(AppUtils.isTabletScreen() ? R.layout.welcome_screen_tablet : R.layout.welcome_screen_phone);
        cl_container = findViewById(R.id.cl_container);


        //判断是否有envsetting环境切换参数
        checkIsHasEnvsetting();

        //隐私协议确认后启动
        accordWithCaictRequire();

    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.i("WELREVEX_BASE","SplashActivity onNewIntent--->");
        super.onNewIntent(intent);
        // Replacing the stored intent lets checkIsHasEnvsetting and the deeplink parsing in
        // startLoginOrMain read the new extras and data.
        setIntent(intent);
        checkIsHasEnvsetting();
    }

    public void startApp() {
        try {
            // Setup order is channel and factory, screen and device info, local config file, then
            // the SDKs; the token checks below run only after all of them.
            mBaseApplication.initChannelAndFactory();

            AppBuildInfo.initScreenSize(this);
            AppBuildInfo.initDeviceInfo();

            //读取本地配置文件参数
            mBaseApplication.readConfigFile();

            //初始化其他第三方SDK
            mBaseApplication.initAllSdk();


            LogUtils.info("WELREVEX_BASE","SplashActivity startApp--->token expire time:" + AppConfig.formatTime("yyyy-MM-dd HH:mm:ss" , AppUtils.getTokenRefreshInterval()));


            // launchCount above zero selects the interactive path: an expired token with a stored
            // lastUrl asks the user instead of silently clearing the login.
            if (LogUtils.launchCount > 0) {
                LogUtils.info("WELREVEX_BASE","SplashActivity startApp--->TOKEN_VALID_MINUTES>0");
                // 检查token是否过期
                if (AppUtils.needsTokenRefresh() &&
                        !TextUtils.isEmpty(AppConfig.lastUrl)) {
                    // token已超过环境参数指定的有效分钟数，弹框询问是否重新登录
                    LogUtils.info("WELREVEX_BASE","SplashActivity startApp--->TOKEN_VALID_MINUTES>0 show commDialog!");
                    // The dialog waits for a choice, so routing happens only from its listeners.
                    ConfirmDialog commDialog = new ConfirmDialog(this, 2131296290);
                    commDialog.setTitle("温馨提示");
                    commDialog.setMessage("检测到环境切换参数中指定了token失效时间为"+LogUtils.launchCount+"分钟，此刻您登录时间已经超过"+LogUtils.launchCount+"分钟，是否退出登录状态并重新登录？");
                    commDialog.setCancelText("继续使用");
                    commDialog.setConfirmText("重新登录");
                    commDialog.setCancelListener(v -> {
                        // 继续使用
                        startLoginOrMain();
                    });
                    // Only type 1 clears the token and user info before routing; any other type
                    // just closes the dialog without routing.
                    commDialog.setConfirmListener(getType -> {
                        if(getType == 1){
                            AppUtils.clearAuthToken();
                            AppUtils.clearUserInfo();
                            startLoginOrMain();
                        }
                        commDialog.dismiss();
                    });
                    commDialog.showDialog();

                } else {
                    LogUtils.info("WELREVEX_BASE","SplashActivity startApp--->authToken is valid!");
                    startLoginOrMain();
                }
                return;
            }

            // Non-interactive path: an expired token with a stored lastUrl is cleared, so
            // startLoginOrMain then sees a logged-out user.
            if (AppUtils.needsTokenRefresh() &&
                    !TextUtils.isEmpty(AppConfig.lastUrl)) {
                LogUtils.info("WELREVEX_BASE","SplashActivity startApp--->clearAuthToken and clearUserInfo");
                AppUtils.clearAuthToken();
                AppUtils.clearUserInfo();
            }

            startLoginOrMain();
        }
        catch (Exception e){
            LogUtils.error("WELREVEX_BASE","SplashActivity startApp->Exception:" + e.getMessage());
        }



    }

    //引导至登录页面
    private void guideLoginActivity(){
        Intent intent = new Intent(this, LoginActivity.class);
        // LoginActivity receives empty abTag and abTargetUrl values along with
        // needKillProcessOnFinish set to true.
        intent.putExtra("needKillProcessOnFinish",true);

        //引导渠道标识和地址
        String abTag = "";
        String abTargetUrl = "";
        intent.putExtra("abTag", abTag);
        intent.putExtra("abTargetUrl", abTargetUrl);
        startActivity(intent);

        // 延迟1秒结束当前页面
        AppUtils.postDelayedMessage(mainHandler, MSG_FINISH_ACTIVITY, 1000);
    }

    private void startLoginOrMain() {
        if (AppConfig.userId == 0) {
            // With no SIM, or with pre-login already done, the user goes straight to login;
            // otherwise the poll starts and handleMessage or dispatchEventMsg opens login later.
            if(!AppUtils.hasSim(this) || AppBuildInfo.PRELOGIN_FINISHED){
                guideLoginActivity();
            }
            else{
                //否则，轮询检查预取号是否成功后再进入登录界面

                AppUtils.postDelayedMessage(mainHandler,MSG_PRELOGIN_HEART_TICK, 1000);
            }
        } else {
            Intent intent = new Intent(SplashActivity.this, Xiaobanlong.class);
                String abDeepLink = "xblpy://wview";
                String abTag = "";
                String abTargetUrl = "";

                intent.putExtra("abTag", abTag);
                intent.putExtra("abTargetUrl", abTargetUrl);

                Intent launchIntent = getIntent();
                try {
                    // A launch intent without data gives an empty scheme, so none of the deeplink
                    // fields change.
                    scheme = launchIntent.getData() == null ? "" : launchIntent.getData().toString();
                    if (!TextUtils.isEmpty(scheme) && scheme.startsWith(abDeepLink)) {
                        isScheme = true;

                        if (scheme.startsWith(abDeepLink + "/")) {
                            startUrl = scheme.replace(abDeepLink + "/",
                                    scheme.contains("http") ? "" : "https://");
                        }
                        // Type is matched as a substring anywhere in the URI, and "type=1" is
                        // checked first; without either, the default 3 is used.
                        if (scheme.contains("type=1")) {
                            deeplinkType = 1;
                        } else if (scheme.contains("type=2")) {
                            deeplinkType = 2;
                        } else {
                            deeplinkType = 3;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isScheme && !TextUtils.isEmpty(startUrl)) {
                    intent.putExtra("pushtype",deeplinkType);
                    intent.putExtra("pushurl",startUrl);

                }

                startActivity(intent);
                // The splash audio starts right after the main screen is launched, and the splash
                // finishes 3 seconds later.
                AudioPlayer.getInstance().playAsset(SplashActivity.this, "splashaudio.mp3");

                // 延迟3秒结束当前页面
                AppUtils.postDelayedMessage(mainHandler, MSG_FINISH_ACTIVITY, 3000);
        }
    }
}
