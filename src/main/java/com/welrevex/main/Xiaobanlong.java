/*
 * Hosts the main WebView screen: it sets a session cookie and loads the API base URL, either at
 * once or after an A/B system config arrives by broadcast or an 8-second timeout passes. While the
 * page loads, a full-screen overlay shows a progress value on a 0–1000 scale that creeps up by one
 * every 50 ms and animates to ten times each WebView progress report. Pages talk back through the
 * JavaScript bridge named Android, which can turn the screen, open settings or pricing pages, or
 * ask for microphone access, whose result goes back as a window event. One mainHandler on the UI
 * thread carries all timed messages and retry tasks.
 */
package com.welrevex.main;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.umeng.analytics.MobclickAgent;
import com.welrevex.main.activity.BaseActivity;
import com.welrevex.main.activity.WebviewActivity;
import com.welrevex.main.util.SoundUtil;

import api.ApiRequests;

import app.util.AppUtils;
import app.util.BroadcastRegistrar;
import app.util.KeyboardResizeHelper;
import app.util.LogUtils;
import app.util.NetworkChangeReceiver;
import app.util.PermissionUtils;
import app.util.ToastUtil;

import dialog.ConfirmDialog;

import event.EventMessage;

import java.util.LinkedList;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import ui.ViewUtil;

public class Xiaobanlong extends BaseActivity implements  Handler.Callback
{
    /**
     * Request code checked in onRequestPermissionsResult for the microphone request.
     */
    private static final int REQUEST_CODE_FOR_RECORD_AUDIO = 1000;

    /**
     * The live activity, set in initLocalData and cleared in onDestroy only while it still points
     * at that activity; the static helpers below do nothing while it is null.
     */
    public static  Xiaobanlong  instance = null;

    /**
     * Request code for the single-Uri upload callback handled in onActivityResult.
     */
    private static final int FILECHOOSER_REQUEST_CODE = 202;

    /**
     * Message codes for mainHandler. While the timeout message is still queued, the page has not
     * been entered yet, and the config receiver relies on that. Code 2 drives the stay-time label
     * and is used as a bare number.
     */
    private static final int MSG_REQ_SYSTEM_CONFIG_TIMEOUT = 4;
    private static final int MSG_SHOW_LOAD_PROGRESS = 5;
    private static final int MSG_HIDE_LOAD_PROGRESS = 6;

    /**
     * Request code for the image picker opened by the WebView file chooser; its result goes to
     * uploadMessage.
     */
    public static final int REQUEST_SELECT_FILE = 201;

    private  Handler mainHandler = null ;

    private   AudioManager audioManager = null ;

    /**
     * Time setup finished, in milliseconds; the debug label shows the seconds elapsed since then.
     */
    private   long createTick = 0 ;

    /**
     * Written in onResume and onPause; volatile, so a read on another thread sees the latest
     * write.
     */
    private volatile boolean onForegroundState = false ;

    /**
     * True for five seconds after a first back press; a second press inside that window exits.
     */
    private boolean hasPressedBackOnce = false ;

    /**
     * Set when the settings screen is opened from the microphone guide, so that onResume knows to
     * retry.
     */
    private    boolean openedRecordSettings = false;

    /**
     * Static task that reports microphone access to the page. It is stored while access is missing
     * and posted once access is granted, either from onRequestPermissionsResult or from onResume.
     */
    private static Runnable recordTask ;

    private ValueCallback<Uri> mUploadMessage;

    /**
     * Pending file chooser callback from the WebView; it is answered once and then cleared.
     */
    public ValueCallback<Uri[]> uploadMessage;

    private WebView webView ;

    private ConstraintLayout cs_container ;
    private ConstraintLayout cs_heeyo_loading ;

    private ProgressBar pb_heeyo_loading ;

    /**
     * Digit views for the hundreds and tens of the overlay value, plus the percent sign view.
     */
    private View view_progress_value1;
    private View view_progress_value2;
    private View view_progress_percent ;

    private View view_heeyo_setting;

    /**
     * A/B tag and target URL, first taken from the launching intent and then replaced from
     * AppConfig when a config broadcast succeeds. Both must be non-empty to skip the config
     * request.
     */
    private String ab_Tag = "";
    private String ab_TargetUrl = "";

    /**
     * Cached result of refreshHeeyoSettingView, read by the WebView client to hide or show the
     * settings button as pages change.
     */
    private boolean needShowHeeyoSettingButton = false ;

    /**
     * Last digits drawn by refreshProgressValue, kept so a background is set only when a digit
     * changes. Because the low digit starts at 0, a first low digit of 0 matches it and keeps the
     * layout's own background.
     */
    private int currentDigitHigh = 0 ;
    private int currentDigitLow = 0 ;

    /**
     * Cleared once the overlay is hidden. After that, WebView progress reports are no longer
     * queued and the creep stops rescheduling itself.
     */
    private  boolean isProgressUiVisible = true ;
    /**
     * Shown progress on a 0–1000 scale. The creep adds 1 to it, and an animation sets it to its
     * target when the animation starts.
     */
    private int currentProgress = 0 ;
    /**
     * True while a progress animation runs; new targets are only queued during that time.
     */
    private boolean isRefreshProgressByAnim = false ;
    /**
     * Targets from onProgressChanged, each ten times the WebView percentage, taken one at a time
     * by startRefreshProgress.
     */
    private Queue<Integer> pendingProgressTargets = new LinkedList<Integer>() ;
    private TextView tv_stayTime;

    private NetworkChangeReceiver mNetReceiver ;

    /**
     * Tip overlays for portrait and landscape, built lazily and kept for the life of the activity.
     */
    private  View permissionTipsContainer ;

    private  View permissionTipsContainer_h ;

    private  TextView tv_prompt_title ;

    private TextView tv_prompt_memo ;

    private  TextView tv_prompt_title_h ;

    private TextView tv_prompt_memo_h ;




    /**
     * Called by EventBus on the main thread once initLocalData has registered the activity. Logout
     * and account deletion close this screen. A purchase result or a user-info refresh both tell
     * the page to reload user info through sendRefreshUserInfo. Other event names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dispatchEventMsg(EventMessage entryEvent) {
        LogUtils.info("WELREVEX_BASE", "Xiaobanlong dispatchEventMsg--->"  );
        if (entryEvent == null) {
            return;
        }
        String event = entryEvent.getEventName() ;
        switch (event) {
            case "EVENT_EXIT_LOGIN" :
            case "EVENT_DELETE_ACCOUNT":{
                LogUtils.info("WELREVEX_BASE", "Xiaobanlong dispatchEventMsg--->"  + event );
                finish();
            }
            break;
            case "onVendorPurchaseProductResult" :
            {
                LogUtils.info("WELREVEX_BASE", "Xiaobanlong dispatchEventMsg--->EVENT_WECHAT_SCAN_PAYSUCCESS" );
                sendRefreshUserInfo() ;
            }
            break;
            case "onRefreshUserInfo":
            {
                LogUtils.info("WELREVEX_BASE", "Xiaobanlong dispatchEventMsg--->EVENT_ON_REFRESH_USERINFO" );
                sendRefreshUserInfo() ;
            }
            break;
            default:{

            }
                break;
        }
    }

    /**
     * Receives the system config result through BroadcastRegistrar. RESULT 1 means success; a
     * missing RESULT defaults to 2 and takes the failure toast path.
     */
    private BroadcastReceiver systemConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("RECEIVE_TRANSLATE_SIGNAL")) {
                //此处不处理
            } else if (action.equals(AppBuildInfo.RECEIVE_SYSTEM_CONFIG)) {
                LogUtils.info("WELREVEX_BASE", "LoginActivity onReceive--->" + "RECEIVE_SYSTEM_CONFIG");
                int what = intent.getIntExtra("RESULT", 2);
                String errorMsg = "网络异常,请刷新重试" ;
                // On success the A/B values come from AppConfig and the settings button is
                // refreshed, even if the page is already open.
                if (what == 1) {
                    ab_Tag = AppConfig.abTag ;
                    ab_TargetUrl = AppConfig.abTargetUrl ;
                    refreshHeeyoSettingView();
                    int fromType =  intent.getIntExtra("fromType" ,1) ;
                    // Only a reply with fromType 1, which is also the default, can start the page.
                    // If either value is still empty, the user gets the network error toast and
                    // stays on the overlay. Otherwise the page is entered only while the timeout
                    // message is still queued. If the timeout already fired, startEnterHeeyo has
                    // already run, so this reply does not load the page a second time.
                    if(fromType  ==  1)
                    {
                        if(TextUtils.isEmpty(ab_Tag) ||  TextUtils.isEmpty(ab_TargetUrl))
                        {
                          ToastUtil.show(mContext,errorMsg);
                        }else {
                            if(AppUtils.hasPendingMessage(mainHandler ,MSG_REQ_SYSTEM_CONFIG_TIMEOUT))
                            {
                                startEnterHeeyo() ;
                            }
                        }
                    }
                } else if (what == 2 ||  what == 3) {
                    // Codes 2 and 3 show the server's message, or the default text when none is
                    // given.
                    String failMsg = intent.getStringExtra("FAILMSG");
                    ToastUtil.show(mContext,TextUtils.isEmpty(failMsg)?errorMsg : failMsg);
                }
            }
        }
    };

    /**
     * Unmutes the music stream, creating the AudioManager on first use; any failure is only
     * printed.
     */
    private void ensureAudioNormal()
    {
        try {
            if(audioManager==null) {
                audioManager =  (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            }
            if(audioManager!=null)
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets code without a reference to this activity run work on its UI thread; does nothing when
     * no instance is live.
     */
    public static  void   execOnUiThread(final Runnable runnable)
    {
        if(instance!=null) {
            instance.runOnUiThread(runnable);
        }
    }

    /**
     * Posts the runnable on mainHandler after the delay, then runs it through runOnUiThread.
     * Returns true when an instance exists and false otherwise. Pending posts are removed in
     * onDestroy along with the rest of mainHandler's queue.
     */
    public static  boolean   execOnUiThreadDelay(final Runnable runnable ,long delayMilliSeconds)
    {
        if(instance!=null)
        {
            Handler  ui_handler =  instance.mainHandler ;
            if(ui_handler !=null)
            {
                ui_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The outer run already executes on the main thread, so runOnUiThread runs
                        // the task at once.
                        instance.runOnUiThread(runnable);
                    }
                },delayMilliSeconds);
            }
            return true ;
        }
        return false ;
    }


    private   void    initRemoteData()
    {

    }

    /**
     * Registers a connectivity receiver whose listener only logs; destroyResource clears the
     * listener and unregisters the receiver.
     */
    @SuppressLint("WrongConstant")
    private void  regNetstateChangeReceiver()
    {
        mNetReceiver =  new NetworkChangeReceiver();
        mNetReceiver.setListener(new NetworkChangeReceiver.NetworkListener() {
            @Override
            public void onDisconnected() {
                LogUtils.error("WELREVEX_BASE" , "onMobile  onNetStateHadChangeListener(0)--->");
            }

            @Override
            public void onWifiConnected() {
                LogUtils.error("WELREVEX_BASE" , "onMobile  onNetStateHadChangeListener(2)--->");
            }

            @Override
            public void onMobileConnected() {
                LogUtils.error("WELREVEX_BASE" , "onMobile  onNetStateHadChangeListener(2)--->");
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetReceiver, filter);
    }

    /**
     * Handles the system broadcasts registered in setupBroadcast. A date change posts message 3 to
     * mainHandler, and a close-dialogs broadcast logs its reason; the other branches do nothing.
     */
    public  class SystemEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.info("WELREVEX_BASE","action = " + action);
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
            } else if(action.equals(Intent.ACTION_DATE_CHANGED))
            {
                mainHandler.sendEmptyMessage(3);
            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                LogUtils.info("WELREVEX_BASE","present");
            }  else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                LogUtils.info("WELREVEX_BASE","ACTION_CLOSE_SYSTEM_DIALOGS reason:"+reason);
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        //返回Home键
                    } else if (reason.equalsIgnoreCase("recentapps")) {
                        //返回多任务键
                    }  else if (reason.equals("fs_gesture")) {
                    }
                }
            }
        }
    }


    /**
     * Registers both receivers used by this screen. It must run after mainHandler exists, because
     * SystemEventReceiver posts to it. The config receiver goes through BroadcastRegistrar for two
     * actions; the system receiver is created once and reused.
     */
    private void setupBroadcast() {
        BroadcastRegistrar.getInstance().registerActions(new String[] { "RECEIVE_TRANSLATE_SIGNAL", AppBuildInfo.RECEIVE_SYSTEM_CONFIG }, systemConfigReceiver);
        if(systemEventReceiver==null) {
            systemEventReceiver =  new SystemEventReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL); //去电广播
        filter.addAction(Intent.ACTION_DATE_CHANGED);//跨天
        filter.addAction(Intent.ACTION_TIME_TICK);//跨分钟
        filter.addAction(Intent.ACTION_TIME_CHANGED);//设置了系统时间
        // Priority only matters for ordered broadcasts, and it applies to the whole filter,
        // including the action added after it.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(systemEventReceiver, filter);
        regNetstateChangeReceiver();
    }


    /**
     * Undoes setupBroadcast and regNetstateChangeReceiver. The fields are nulled after
     * unregistering, so a second call skips those two receivers. Called from both onDestroy and
     * killProcessArbitrary.
     */
    private  void   destroyResource()
    {
        if(systemEventReceiver!=null) {
            unregisterReceiver(systemEventReceiver);
            systemEventReceiver = null;
        }
        BroadcastRegistrar.getInstance().unregisterReceiver(systemConfigReceiver);
        if(mNetReceiver!=null)
        {
            mNetReceiver.setListener(null);
            unregisterReceiver(mNetReceiver);
            mNetReceiver = null;
        }

    }

    /**
     * Releases the receivers, drops all queued messages and tasks, clears the static instance only
     * if it is this activity, and leaves EventBus. The isRegistered check covers a setup that
     * failed before registering.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyResource();
        // initLocalData may have stopped before it made the handler.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (instance == this) {
            instance = null;
        }
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    private  SystemEventReceiver systemEventReceiver ;

    /**
     * Runs all setup from onCreate inside one try block, so an exception stops the remaining steps
     * and is only printed. Order matters: mainHandler is created before setupBroadcast and
     * setupWebview post to it, and the views are looked up before refreshHeeyoSettingView and
     * setupWebview use them.
     */
    private void initLocalData() {
        try {
            instance = this ;
            AppBuildInfo.isMainUiActive = true ;
            // Keeps the screen on while this window is shown.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            AppBuildInfo.init(this);
            mainHandler = new Handler(this) ;
            Intent intent  = getIntent() ;
            // Either extra may be missing, which leaves the field null; TextUtils.isEmpty below
            // treats null as empty.
            ab_Tag = intent.getStringExtra("abTag") ;
            ab_TargetUrl = intent.getStringExtra("abTargetUrl") ;

            setupBroadcast() ;
            ensureAudioNormal()  ;
            // Requests transient audio focus on the music stream right after unmuting it.
            muteAudio(true) ;
            cs_container =  findViewById(R.id.fl_container) ;
            webView = findViewById(R.id.condition_webview);
            view_heeyo_setting =  findViewById(R.id.view_heeyo_setting) ;
            cs_heeyo_loading = findViewById(R.id.cs_heeyo_loading);
            pb_heeyo_loading = findViewById(R.id.pb_heeyo_loading);
            view_progress_value1 = findViewById(R.id.view_progress_value1)  ;
            view_progress_value2 = findViewById(R.id.view_progress_value2)  ;
            view_progress_percent = findViewById(R.id.view_heeyo_value_symbol)   ;
            // An empty listener makes the loading overlay consume taps, so nothing beneath it
            // reacts.
            cs_heeyo_loading.setOnClickListener(v -> {
                //拦截加载层的点击
            });
            EventBus.getDefault().register(this);
            setupWebview();
            refreshHeeyoSettingView();
            // The settings button opens the bundled settings page in WebviewActivity with its
            // close button hidden.
            ViewUtil.setOnClick(view_heeyo_setting, () -> {
               startActivity(new Intent(this,WebviewActivity.class)
                       .putExtra("startUrl","file:///android_asset/settingpages/index.html#/setting")
                       .putExtra("closeBtnVisible" , false));
            });
            // With A/B testing on and either value missing, the page waits for a config reply. If
            // no usable reply comes first, the timeout message enters the page after 8000 ms.
            // Otherwise the page loads at once.
            if(AppBuildInfo.abTestEnabled &&
                    (TextUtils.isEmpty(ab_Tag) ||  TextUtils.isEmpty(ab_TargetUrl)))
            {
                AppUtils.postDelayedMessage(mainHandler , MSG_REQ_SYSTEM_CONFIG_TIMEOUT , 8*1000);
                ApiRequests.startReqSystemConfig( 1 ,false) ;
            }else {
                startEnterHeeyo();
            }
            createTick = System.currentTimeMillis() ;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With true, requests transient audio focus on STREAM_MUSIC through
     * mOnAudioFocusChangeListener; with false, abandons focus, passing a null listener. Returns
     * whether the system answered AUDIOFOCUS_REQUEST_GRANTED. Creates the AudioManager if
     * ensureAudioNormal has not.
     */
    public   boolean  muteAudio(boolean bMute) {
        boolean  bOk = false ;
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if(bMute)
        {
            bOk =  (audioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) ;
        }else
        {
            bOk =  audioManager.abandonAudioFocus( null)== AudioManager.AUDIOFOCUS_REQUEST_GRANTED ;
        }
        LogUtils.info("WELREVEX_BASE", "Xiaobanlong muteAudio--->bMute:" + bMute  +",result:" + bOk);
        return  bOk;
    }

    /**
     * Only logs focus changes; losing focus does not change playback here.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtils.info("WELREVEX_BASE", "Xiaobanlong onAudioFocusChange--->focusChange:" + focusChange  );
        }
    };



    /**
     * Loads the app page with the user's session. It first cancels the config timeout, so
     * whichever of the timeout or the config reply arrives first is the one that loads. The cookie
     * holds session, domain, expiry, path / and Secure. It is set for the API base URL and flushed
     * before the page loads, so the first request carries it.
     */
    private void startEnterHeeyo() {
        LogUtils.info("WELREVEX_BASE", "Xiaobanlong startEnterHeeyo--->" + "abTag:" + AppConfig.abTag + ",abTargetUrl:" + AppConfig.abTargetUrl);
        AppUtils.cancelMessage(mainHandler , MSG_REQ_SYSTEM_CONFIG_TIMEOUT);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookieString = "session=" + AppConfig.sessionId + ";domain=" + AppUtils.getDomain() +  ";expires="+ AppUtils.getCookieExpireString() + ";path=/;Secure";
        // Only the part from ;domain= onward is logged, which keeps the session value out of the
        // log.
        LogUtils.info("WELREVEX_BASE", "Xiaobanlong initLocalData--->" + "[cookie-setting] start set cookie as:session=***" + cookieString.substring(cookieString.indexOf(";domain=")));
        cookieManager.setCookie(AppUtils.getApiBaseUrl(), cookieString);
        cookieManager.flush();
        // Reads the cookie back and logs true only if it is non-empty and contains the session id.
        String currentCookie = cookieManager.getCookie(AppUtils.getApiBaseUrl());
        LogUtils.info("WELREVEX_BASE", "Xiaobanlong initLocalData--->" + "[cookie-setting] cookie set result:" + ((!TextUtils.isEmpty(currentCookie)&&currentCookie.contains(AppConfig.sessionId))?"true":"false"));
        webView.loadUrl(AppUtils.getApiBaseUrl());
    }

    private void refreshHeeyoSettingView() {
        // The settings button shows only when the A/B test is on and abTag equals "A", ignoring
        // case.
        needShowHeeyoSettingButton = AppBuildInfo.abTestEnabled && "A".equalsIgnoreCase(AppConfig.abTag) ;
        view_heeyo_setting.setVisibility(needShowHeeyoSettingButton?View.VISIBLE:View.GONE);
    }


    /**
     * Starts the overlay creep after 100 ms and a hard stop after 50000 ms. Then it configures the
     * WebView, exposes this activity to pages as the JavaScript object Android, and installs both
     * clients.
     */
    @SuppressLint("NewApi")
    private void setupWebview()
    {
        AppUtils.postDelayedMessage(mainHandler , MSG_SHOW_LOAD_PROGRESS , 100);
        AppUtils.postDelayedMessage(mainHandler , MSG_HIDE_LOAD_PROGRESS , 50000);
        AppUtils.configureWebView(this,webView);
        KeyboardResizeHelper.assistActivity(this) ;
        webView.addJavascriptInterface(this, "Android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Page requests for protected resources are granted in full only when isAppOrigin
                // accepts the requesting origin; all others are denied.
                if (isAppOrigin(request.getOrigin())) {
                    request.grant(request.getResources());//授予网页请求的权限
                } else {
                    request.deny();
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                LogUtils.info("WELREVEX_SHARE", "Xiaobanlong WebView progress onProgressChanged--->" + "newProgress:" + newProgress);
                // The WebView reports 0–100, and multiplying by ten puts it on the overlay's
                // 0–1000 scale, so 47 becomes target 470.
                if(isProgressUiVisible) {
                    pendingProgressTargets.add(newProgress * 10);
                    startRefreshProgress();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // An older pending callback is answered with null first, because each callback
                // must receive a value once. The new one is then kept until onActivityResult
                // delivers the picked image.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                selectImage(REQUEST_SELECT_FILE);
                // Returning true tells the WebView this activity handles the chooser.
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtils.info("WELREVEX_SHARE", "Xiaobanlong WebView onLoadResource --->" + url);
                super.onLoadResource(view, url);
                // These resource paths hide the settings button; onPageFinished shows it again
                // only for URLs containing the API base URL.
                if(needShowHeeyoSettingButton && (url.contains("library/visit") || url.contains("storybook/illustrations")))
                {
                    view_heeyo_setting.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.info("WELREVEX_SHARE", "Xiaobanlong WebView onPageFinished --->" + url);
                super.onPageFinished(view, url);
                if(needShowHeeyoSettingButton) {
                    if (url.contains(AppUtils.getApiBaseUrl()))
                    {
                        view_heeyo_setting.setVisibility(View.VISIBLE);
                    }

                    // On a house page, injects a style that hides the first button in each
                    // .absolute element.
                    if (url.contains("heeyo.life/house"))
                    {
                        String script = "(function() {" +
                                "const s = document.createElement('style');\n" +
                                "s.innerHTML = '.absolute>button:first-child {display: none}';\n" +
                                "document.head.appendChild(s);\n" +
                                "})();";
                        webView.loadUrl("javascript:"+script);
                    }
                }

                // On any page under the API base URL, injects a style that hides the text-primary
                // button in that nested layout. Both injections add a style element to the
                // document head through a javascript: URL.
                if(url.startsWith(AppUtils.getApiBaseUrl()))
                {
                    String script = "(function() {" +
                            "const s = document.createElement('style');\n" +
                            "s.innerHTML = '.relative>.flex>.w-full>button.text-primary {display: none}';\n" +
                            "document.head.appendChild(s);\n" +
                            "})();";
                    webView.loadUrl("javascript:"+script);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.info("WELREVEX_SHARE", "Xiaobanlong WebView onPageStarted --->" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtils.info("WELREVEX_SHARE", "Xiaobanlong WebView onReceivedError--->" + errorCode + ","
                        + "progress:" + view.getProgress() +","
                        + "description:" + description +","
                        + "failingUrl:" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                LogUtils.info("WELREVEX_SHARE", "Xiaobanlong WebView onReceivedSslError --->");
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();// Android默认的处理方式
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.info("WELREVEX_SHARE", "Xiaobanlong WebView shouldOverrideUrlLoading--->" + url);
                // Returning the default keeps every navigation inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }



    /**
     * Accepts an origin whose host equals the API base URL's host, ignoring case. It also accepts
     * a host that equals, or is a subdomain of, the cookie domain with its leading dot removed.
     * Example: domain .example.com becomes example.com, so a.example.com and example.com pass,
     * while badexample.com fails because the suffix must start with a dot. A null origin, an empty
     * host or an empty domain fails.
     */
    private boolean isAppOrigin(Uri origin) {
        if (origin == null || TextUtils.isEmpty(origin.getHost())) return false;
        String originHost = origin.getHost().toLowerCase();
        String baseHost = Uri.parse(AppUtils.getApiBaseUrl()).getHost();
        if (!TextUtils.isEmpty(baseHost) && originHost.equals(baseHost.toLowerCase())) return true;
        String cookieHost = AppUtils.getDomain();
        if (TextUtils.isEmpty(cookieHost)) return false;
        cookieHost = cookieHost.toLowerCase();
        if (cookieHost.startsWith(".")) cookieHost = cookieHost.substring(1);
        return !cookieHost.isEmpty() && (originHost.equals(cookieHost) || originHost.endsWith("." + cookieHost));
    }

    /**
     * Moves the overlay toward the next queued target. The creep message is cancelled first, so it
     * never runs during an animation. If an animation is already running, the new target just
     * waits in the queue. A target not above the current value is dropped, and the creep resumes
     * after 50 ms.
     */
    private  void   startRefreshProgress()
    {
        AppUtils.cancelMessage(mainHandler ,MSG_SHOW_LOAD_PROGRESS);
        if(isRefreshProgressByAnim)return;
        LogUtils.info("WELREVEX_SHARE", "Xiaobanlong WebView progress startRefreshProgress--->"  + "nextwishProgressList:" +  pendingProgressTargets.toString());
        int nextProgress = pendingProgressTargets.poll();
        if(nextProgress <= currentProgress) {
            AppUtils.postDelayedMessage(mainHandler , MSG_SHOW_LOAD_PROGRESS , 50);
            return;
        }
        isRefreshProgressByAnim = true ;
        // Animates the bar's progress property over 1500 ms with deceleration. currentProgress
        // jumps to the target at once, so later targets are compared against it, while the digits
        // follow the animated value.
        ObjectAnimator animator = ObjectAnimator.ofInt(pb_heeyo_loading, "progress", currentProgress, nextProgress);
        animator.setDuration(1500);
        animator.setInterpolator(new DecelerateInterpolator());
        int startProgress = currentProgress;
        currentProgress = nextProgress ;
        // 更新数值
        animator.addUpdateListener(animation -> {
            // Example: going from 200 to 700, fraction 0.5 gives 450, shown as high digit 4 and
            // low digit 5.
            int animatedProgress = (int) (startProgress + animation.getAnimatedFraction() * (nextProgress - startProgress));
            refreshProgressValue(animatedProgress/100,(animatedProgress/10)%10);
        });
        // 设置动画结束监听
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                isRefreshProgressByAnim = false ;
                // When the animation ends, the next queued target runs unless this target exceeded
                // 999. Only a 100% report, which gives 1000, does that, and it hides the overlay.
                // With nothing queued, the creep resumes; if the target was 1000, the next creep
                // step passes 999 and hides the overlay there.
                if(pendingProgressTargets.size() > 0) {
                    if(nextProgress  <=  999) {
                        startRefreshProgress();
                    }else
                    {
                        //直接全完成了 , 不需要再那个轮询了
                        isProgressUiVisible =  false ;
                        cs_heeyo_loading.setVisibility(View.GONE);
                    }
                } else {
                    AppUtils.postDelayedMessage(mainHandler , MSG_SHOW_LOAD_PROGRESS , 50);
                }
            }
        });
        // 启动动画
        animator.start();
    }

    /**
     * Draws the two digits as background images. The high digit is the hundreds and the low digit
     * the tens on the 0–1000 scale, so 470 shows 4 and 7. A high digit below 1 hides the first
     * view. Each view is changed only when its digit differs from the cached one.
     */
    private void refreshProgressValue(int highDigit, int lowDigit) {
        if(highDigit < 1)
        {
            view_progress_value1.setVisibility(View.GONE);
        }else if(currentDigitHigh  !=  highDigit )
        {
            currentDigitHigh = highDigit  ;
            view_progress_value1.setVisibility(View.VISIBLE);
            // Digit n from 1 to 9 uses the bg_num_dot_big_ image with suffix n−1. A high digit of
            // 10, reached at 1000, falls to default and leaves the background as it was.
            switch (highDigit)
            {
                case 1:
                    view_progress_value1.setBackgroundResource(R.mipmap.bg_num_dot_big_0) ;
                    break;
                case 2:
                    view_progress_value1.setBackgroundResource(R.mipmap.bg_num_dot_big_1) ;
                    break;

                case 3:
                    view_progress_value1.setBackgroundResource(R.mipmap.bg_num_dot_big_2) ;
                    break;
                case 4:
                    view_progress_value1.setBackgroundResource(R.mipmap.bg_num_dot_big_3) ;
                    break;
                case 5:
                    view_progress_value1.setBackgroundResource(R.mipmap.bg_num_dot_big_4) ;
                    break;
                case 6:
                    view_progress_value1.setBackgroundResource(R.mipmap.bg_num_dot_big_5) ;
                    break;
                case 7:
                    view_progress_value1.setBackgroundResource(R.mipmap.bg_num_dot_big_6) ;
                    break;
                case 8:
                    view_progress_value1.setBackgroundResource(R.mipmap.bg_num_dot_big_7) ;
                    break;
                case 9:
                    view_progress_value1.setBackgroundResource(R.mipmap.bg_num_dot_big_8) ;
                    break;
                default:
                    break;
            }
        }
        if(currentDigitLow  !=  lowDigit )
        {
            currentDigitLow = lowDigit   ;
            // Low digit 0 has its own left_0 image; digits 1 to 9 use the same images as the high
            // digit, with suffix n−1.
            switch (lowDigit)
            {
                case 0:
                    view_progress_value2.setBackgroundResource(R.mipmap.bg_num_dot_big_left_0) ;
                    break;
                case 1:
                    view_progress_value2.setBackgroundResource(R.mipmap.bg_num_dot_big_0) ;
                    break;
                case 2:
                    view_progress_value2.setBackgroundResource(R.mipmap.bg_num_dot_big_1) ;
                    break;
                case 3:
                    view_progress_value2.setBackgroundResource(R.mipmap.bg_num_dot_big_2) ;
                    break;
                case 4:
                    view_progress_value2.setBackgroundResource(R.mipmap.bg_num_dot_big_3) ;
                    break;
                case 5:
                    view_progress_value2.setBackgroundResource(R.mipmap.bg_num_dot_big_4) ;
                    break;
                case 6:
                    view_progress_value2.setBackgroundResource(R.mipmap.bg_num_dot_big_5) ;
                    break;
                case 7:
                    view_progress_value2.setBackgroundResource(R.mipmap.bg_num_dot_big_6) ;
                    break;
                case 8:
                    view_progress_value2.setBackgroundResource(R.mipmap.bg_num_dot_big_7) ;
                    break;
                case 9:
                    view_progress_value2.setBackgroundResource(R.mipmap.bg_num_dot_big_8) ;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens a system chooser for any openable image; the result returns to onActivityResult under
     * the given request code.
     */
    private void selectImage(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), requestCode);
    }

    /**
     * Fires the window event onRefreshUserInfo in the page. Its EventBus callers run on the main
     * thread, which evaluateJavascript needs.
     */
    private   void    sendRefreshUserInfo() {
        LogUtils.info("WELREVEX_BASE", "Xiaobanlong sendRefreshUserInfo--->");
        String js = "window.dispatchEvent(new CustomEvent('onRefreshUserInfo'))";
        webView.evaluateJavascript(js, null);
    }

    /**
     * Fires onRequireUserMediaPermissionResult with detail set to a JSON string, for example
     * {"result":"granted"}. Both callers run on the UI thread.
     */
    private void sendRecordPermissionResult(String result) {
        LogUtils.info("WELREVEX_BASE", "Xiaobanlong sendRecordPermissionResult--->" + "param:" + result );
        String content = "window.dispatchEvent(new CustomEvent('onRequireUserMediaPermissionResult',{detail:\'{\"result\":\"" + result + "\"}\'}))";
        webView.evaluateJavascript(content, null);
    }

    /**
     * Entry point for messages from the page through the Android bridge. The payload is JSON, and
     * its type field picks the action. Unknown types do nothing, and malformed JSON is only
     * printed. Bridge calls arrive on a WebView thread rather than the UI thread, so view changes
     * and the permission flow are posted to mainHandler.
     */
    @JavascriptInterface
    public void  postMessage(String content) {
        try {
            LogUtils.info("WELREVEX_BASE", "Xiaobanlong postMessage--->" + "message:" + content );
            JSONObject  jsonObject =  new JSONObject(content) ;
            String event = AppUtils.optStringField("type" ,jsonObject);
            if("onSetScreenOrientation".equalsIgnoreCase(event))
            {
                int orientation = AppUtils.optIntField("orientation" ,jsonObject) ;
                // Orientation 3 sizes the container to short side by long side and asks for sensor
                // portrait. Orientation 5 resets the container to fill its parent and asks for
                // sensor landscape. Other values are ignored.
                if(orientation == 3)
                {
                    mainHandler.post(() -> {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppUtils.getShortSideScreen(), AppUtils.getLongSideScreen());
                        cs_container.setLayoutParams(layoutParams);
                        cs_container.requestLayout();
                        Xiaobanlong.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    });
                }else if(orientation == 5)
                {
                    mainHandler.post(() -> {
                        ViewGroup.LayoutParams layoutParams = cs_container.getLayoutParams();
                        if( null != layoutParams){
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                        cs_container.requestLayout();
                        Xiaobanlong.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    });
                }
            }else if("onOpenPricing".equalsIgnoreCase(event)) {
                Intent intent = new Intent(this,WebviewActivity.class)
                        .putExtra("startUrl","file:///android_asset/settingpages/index.html#/buy")
                        .putExtra("closeBtnVisible" , false);
                startActivity(intent);
            }else if("onOpenSetting".equalsIgnoreCase(event)) {
                Intent intent = new Intent(this,WebviewActivity.class)
                        .putExtra("startUrl","file:///android_asset/settingpages/index.html#/setting")
                        .putExtra("closeBtnVisible" , false);
                startActivity(intent);
            }else if("onRequireUserMediaPermission".equalsIgnoreCase(event))
            {
              mainHandler.post(() -> applyRecordPermission());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the microphone flow for the page. recordTask is cleared first so a task from an
     * earlier request cannot fire. If access is held, the page gets granted at once. Otherwise a
     * task is stored before any request is shown, so it is ready when onRequestPermissionsResult
     * or onResume posts it. That task checks again and either reports granted or asks again.
     */
    private  void  applyRecordPermission() {
        recordTask = null ;
        runOnUiThread(() -> {
          checkRecordPermissionWithTask(() -> {
              sendRecordPermissionResult("granted");
          },()->{
              recordTask = new Runnable() {
                  @Override
                  public void run() {
                      if (PermissionUtils.hasRecordPermission(Xiaobanlong.this)) {
                          sendRecordPermissionResult("granted");
                      } else {
                          PermissionUtils.requestRecordPermissionOnUi(Xiaobanlong.this);
                      }
                  }
              };
          });
        });
    }



    /**
     * Builds the portrait tip overlay once, and only in portrait, hidden and filling cs_container.
     * On failure the field stays null and showPermissionTipsContainer skips it.
     */
    private void addPermissionTipsContainer()
    {
        if(!AppUtils.isPortrait(this)) return;
        if(permissionTipsContainer!=null) return;
        try {
            permissionTipsContainer = LayoutInflater.from(this).inflate(R.layout.view_toast_permission_bar,null);
            permissionTipsContainer.setVisibility(View.GONE);
            cs_container.addView(permissionTipsContainer ,  new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_PARENT));
            permissionTipsContainer.setBackgroundColor(Color.TRANSPARENT);
            tv_prompt_title = permissionTipsContainer.findViewById(R.id.tv_prompt_title) ;
            tv_prompt_memo = permissionTipsContainer.findViewById(R.id.tv_prompt_memo) ;
        }catch (Exception e)
        {
            permissionTipsContainer = null ;
        }
    }

    /**
     * Landscape twin of addPermissionTipsContainer, built only when not in portrait; it looks up
     * the same view ids in its own layout.
     */
    private void addPermissionTipsContainerH()
    {
        if(AppUtils.isPortrait(this)) return;
        if(permissionTipsContainer_h!=null)return;
        try {
            permissionTipsContainer_h = LayoutInflater.from(this).inflate(R.layout.view_toast_permission_bar_h,null);
            permissionTipsContainer_h.setVisibility(View.GONE);
            cs_container.addView(permissionTipsContainer_h ,  new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_PARENT));
            permissionTipsContainer_h.setBackgroundColor(Color.TRANSPARENT);
            tv_prompt_title_h = permissionTipsContainer_h.findViewById(R.id.tv_prompt_title) ;
            tv_prompt_memo_h = permissionTipsContainer_h.findViewById(R.id.tv_prompt_memo) ;
        }catch (Exception e)
        {
            permissionTipsContainer_h = null ;
        }
    }

    /**
     * Hides both overlays, then shows only the one for the current orientation, if it was built.
     * An overlay exists only for the orientation it was built in, so after a rotation neither may
     * show.
     */
    private void showPermissionTipsContainer(String title ,String memo)
    {
        hidePermissionTipsContainer() ;
        if(AppUtils.isPortrait( this)) {
            if(permissionTipsContainer !=null) {
                permissionTipsContainer.setVisibility(View.VISIBLE);
                tv_prompt_title.setText(title);
                tv_prompt_memo.setText(memo);
            }
            if(permissionTipsContainer_h !=null) {
                permissionTipsContainer_h.setVisibility(View.GONE);
            }
        }else
        {
            if(permissionTipsContainer !=null) {
                permissionTipsContainer.setVisibility(View.GONE);
            }
            if(permissionTipsContainer_h !=null) {
                permissionTipsContainer_h.setVisibility(View.VISIBLE);
                tv_prompt_title_h.setText(title);
                tv_prompt_memo_h.setText(memo);
            }
        }
    }

    private void hidePermissionTipsContainer()
    {
        if(permissionTipsContainer !=null) {
            permissionTipsContainer.setVisibility(View.GONE);
        }
        if(permissionTipsContainer_h !=null) {
            permissionTipsContainer_h.setVisibility(View.GONE);
        }
    }

    /**
     * Runs success when access is held. Otherwise it runs fail first, builds the tip overlays, and
     * then chooses by AppBuildInfo.recordPermissionState. A value of -1 or 1 shows the tip and
     * asks the system. Any other value, such as the 0 set after a denial, shows the settings
     * guide. Exceptions are swallowed.
     */
    private void checkRecordPermissionWithTask(Runnable success, Runnable fail) {
        try {
            if (PermissionUtils.hasRecordPermission(this)) {
                if (success != null) success.run();
            } else {
                if (fail != null) fail.run();
                addPermissionTipsContainer();
                addPermissionTipsContainerH();
                int recordPermissionState = AppBuildInfo.recordPermissionState ;
                if( recordPermissionState == -1 ||
                        recordPermissionState == 1) {
                    LogUtils.info("WELREVEX_BASE", "开始申请【麦克风】权限1");
                    showPermissionTipsContainer("麦克风权限", "方便用户使用对话功能进行口语练习");
                    PermissionUtils.requestRecordPermissionIfMissing(this);
                } else  {
                    LogUtils.info("WELREVEX_BASE", "跳转手动打开【麦克风】权限界面2");
                    showRecordPermissionGuide() ;
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Shows the tip overlay and a dialog offering the app's settings page. Cancel hides the tip.
     * Confirm with a non-zero which opens the app details settings and sets openedRecordSettings,
     * so onResume retries recordTask; the dialog is dismissed in both confirm cases.
     */
    private  void   showRecordPermissionGuide()
    {
        LogUtils.info("WELREVEX_SOUND_RECOG", "Xiaobanlong acceptedVoiceOnGlThread-showRecordPermissionGuide--->");
        addPermissionTipsContainer();
        addPermissionTipsContainerH();
        showPermissionTipsContainer("麦克风权限" ,"方便用户使用对话功能进行口语练习");
        ConfirmDialog confirmDialog = new ConfirmDialog(this, R.layout.confirm_dialog);
        confirmDialog.setTitle("温馨提示");
        confirmDialog.setMessage("需要麦克风权限才能录音，\n是否前往设置?");
        confirmDialog.setCancelText("取消");
        confirmDialog.setConfirmText("设置");
        confirmDialog.setCancelListener(which -> {
            hidePermissionTipsContainer();
        });
        confirmDialog.setConfirmListener(which -> {
            if (which != 0) {
                openedRecordSettings = true ;
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
            confirmDialog.dismiss();
        });
        confirmDialog.showDialog();
    }


    /**
     * The layout must be set before initLocalData looks up its views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demarcate_webview);
        initLocalData();
        LogUtils.info("WELREVEX_BASE", "Xiaobanlong onCreate--->" + "apiExplicitFlag:" + LogUtils.apiExplicitDebug  );
    }

    @Override
    public void onResume() {
        super.onResume();
        onForegroundState = true;
        // Adds the debug stay-time label on the first resume where it can be created.
        addStayTimeView() ;
        // openedRecordSettings is set only when the settings screen was opened from the permission
        // guide. The stored task is retried only if the permission is now held.
        if (this.openedRecordSettings) {
            this.openedRecordSettings = false;
            if(PermissionUtils.hasRecordPermission(this))
            {
                if (recordTask != null)
                    mainHandler.post(recordTask);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        onForegroundState = false ;
    }

    /**
     * Back never takes the default path. The first press arms a five-second window and shows a
     * toast, and a second press inside that window kills the process. Other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(hasPressedBackOnce) {
                    killProcessArbitrary(false);
                }else   {
                    //5秒内再按一次返回键才退出
                    hasPressedBackOnce = true ;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hasPressedBackOnce = false ;
                        }
                    },5*1000) ;
                    // The toast uses the static instance as its context.
                    mainHandler.post(() -> Toast.makeText(instance,"再点一次退出程序", Toast.LENGTH_SHORT).show());
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @SuppressLint("MissingPermission")
    public void killProcessArbitrary(boolean  bRestart) {
        LogUtils.info("WELREVEX_MAINUI", "killProcessArbitrary--->");
        AppBuildInfo.isExiting  =  true ;
        AppBuildInfo.isMainUiActive =  false ;
        BroadcastRegistrar.getInstance().unregisterReceiver(systemConfigReceiver);
        MobclickAgent.onKillProcess(this.getApplicationContext());
        destroyResource();
        BaseApplication.appStartTick = 0 ;
        BaseActivity.finishAll();
        SplashActivity.close();
        SoundUtil.getInstance().stopAll();
        MobclickAgent.onKillProcess(this);
        finish();
        instance = null ;
        if(bRestart) {
            final Intent intent = new Intent();
            intent.setClass(this, SplashActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
            // context rather than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
        ActivityManager activityManager = (ActivityManager) AppUtils.getAppContext(this).getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses("com.welrevex.main");
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Runs only when both the test and debug flags are on. It adds, once, a small red label at the
     * bottom left of the content's first child, if that child is a FrameLayout, and then starts
     * message 2. On failure the field is cleared, so a later resume tries again.
     */
    private void addStayTimeView() {
        if(!(LogUtils.testEnvEnabled && LogUtils.debugEnabled))return;
        if(tv_stayTime!=null)return;
        try {
            View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
            rootView = ((FrameLayout)rootView).getChildAt(0);
            if(rootView instanceof  FrameLayout) {
                tv_stayTime = new TextView(this);
                tv_stayTime.setTextColor(0xaaff0000);
                tv_stayTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity =  Gravity.BOTTOM | Gravity.LEFT;
                ((FrameLayout)rootView).addView(tv_stayTime,layoutParams);
                AppUtils.postDelayedMessage(mainHandler,2,1000);
            }
        }catch (Exception e)
        {
            tv_stayTime =  null ;
        }
    }

    /**
     * Runs on the UI thread for every message on mainHandler. Returning false lets the Handler run
     * its own handleMessage too, which does nothing for a plain Handler. True is returned only
     * when the creep passes 999.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what )
        {
            case MSG_REQ_SYSTEM_CONFIG_TIMEOUT:
            {
                LogUtils.info("WELREVEX_BASE" , "Xiaobanlong handleMessage--->" + "MSG_REQ_SYSTEM_CONFIG_TIMEOUT");
                startEnterHeeyo();
            }
            break;
            // Message 2 writes the current time and the seconds since createTick into the label
            // and reposts itself every 1000 ms, even while the label is absent.
            case 2:{
                //每秒刷新停留时长
                if(tv_stayTime!=null) {
                    tv_stayTime.setText("      " + AppConfig.formatNow("yyyy-MM-dd HH:mm:ss") + " - " + (System.currentTimeMillis() - createTick) / 1000 + "s");
                }
                AppUtils.postDelayedMessage(mainHandler,2,1000);
            }
            break;
            case MSG_SHOW_LOAD_PROGRESS:{
                try {
                    // The creep adds one unit every 50 ms while the overlay is visible. Starting
                    // from 0, it would need about 50 s to pass 999, which matches the 50000 ms
                    // hard stop.
                    currentProgress += 1 ;
                    if(currentProgress > 999) {
                       //间隔轮询完事  , 就没啥必要显示了
                        isProgressUiVisible = false ;
                        cs_heeyo_loading.setVisibility(View.GONE);
                        return true ;
                    }
                    pb_heeyo_loading.setProgress(currentProgress);
                    refreshProgressValue(currentProgress/100,(currentProgress/10)%10);
                    if(isProgressUiVisible) {
                        AppUtils.postDelayedMessage(mainHandler , MSG_SHOW_LOAD_PROGRESS , 50);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            break;
            // The hard stop hides the overlay after 50000 ms and cancels the creep, whatever
            // progress was reached. It falls through into default, which only breaks.
            case MSG_HIDE_LOAD_PROGRESS:{
                LogUtils.info("WELREVEX_BASE" , "Xiaobanlong webview progress handleMessage--->" + "MSG_HIDE_LOAD_PROGRESS");
                isProgressUiVisible = false ;
                cs_heeyo_loading.setVisibility(View.GONE);
                AppUtils.cancelMessage(mainHandler,MSG_SHOW_LOAD_PROGRESS);
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Delivers picker results to the waiting WebView callback and clears it, so the next chooser
     * starts fresh. parseResult turns a cancelled pick into null; the FILECHOOSER branch sends
     * null unless the result is RESULT_OK with data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_REQUEST_CODE) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null)
                return;
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;
        }
    }

    /**
     * Handles request code 1000 only, and hides the tip overlay first. A single granted result
     * posts recordTask if one is stored. Otherwise recordPermissionState becomes 0 when access is
     * actually held or shouldShowRequestPermissionRationale returns false, and 1 otherwise. The
     * guide dialog is shown in both cases, and the next check uses this state to choose between
     * asking and the guide.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode  == REQUEST_CODE_FOR_RECORD_AUDIO)
        {
            hidePermissionTipsContainer();
            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if(recordTask!=null)mainHandler.post(recordTask);
            }else
            {
                AppBuildInfo.recordPermissionState = (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED  || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) ?
                        0 : 1 ;
                showRecordPermissionGuide() ;
            }
        }
    }


}
