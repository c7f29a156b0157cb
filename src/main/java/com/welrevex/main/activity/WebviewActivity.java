/*
 * Hosts a hybrid web page in the Tencent SDK WebView and connects it to native account, payment
 * and debug features. onCreate reads the start URL, load mode and close-button flag from the
 * intent, sets up views, clients and the "Android" JavaScript bridge, registers for broadcasts and
 * EventBus, then calls startBrowseUrl, which appends device and user query parameters and arms a
 * 15-second load timeout. A simulated progress bar advances on mHandler messages until real
 * onProgressChanged callbacks take over, with animations chained through currentProgress,
 * nextwishProgress and isAnimStart. Page commands reach transValueToPlatform and run only while
 * pageUrl is one of the app's own pages, and payment and account-deletion outcomes return as
 * broadcasts handled by broadcastReceiver.
 */
package com.welrevex.main.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.welrevex.main.AppBuildInfo;
import com.welrevex.main.AppConfig;
import com.welrevex.main.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiRequests;

import app.util.BroadcastRegistrar;
import app.util.DebugInfoDialog;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.AppUtils;
import util.NetworkUtils;
import app.util.ToastUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import ui.ViewUtil;

import dialog.ConfirmDialog;

import event.EventMessage;

public class WebviewActivity extends BaseActivity {
    private ProgressBar pb_waiting;
    private ScrollView sv_logview;
    private WebView webView;
    private View view_back;
    private ProgressDialog proDialog;
    /**
     * Progress value waiting for the running animation to end; -1 means nothing is queued, and
     * startProgressAnimation resets it to -1 each time an animation starts.
     */
    private int nextwishProgress = -1;
    /**
     * Counts onProgressChanged calls since the last setCountDown; once it passes 1, the real
     * callbacks drive the bar and the simulated MSG_REFRESH_PROGRESS ticks stop.
     */
    private int progressChangeCount = 0;
    /**
     * Start value for the next progress animation; it only moves forward, raised either to the
     * bar's drawn value or to a finished animation's target.
     */
    private int currentProgress = 0;
    /**
     * True while a progress animation runs, so refreshWebviewProgress queues new values instead of
     * starting a second animator.
     */
    private boolean isAnimStart = false;

    private PopupWindow commonDialog;
    private TextView tv_prompt_info;
    private View view_debug_button;
    private TextView tv_logview;
    private String startUrl = "";
    /**
     * Set again in onPageStarted on each navigation; it is volatile because the bridge methods
     * that test it may run off the UI thread.
     */
    private volatile String pageUrl = "";//当前页面地址, 桥接口只对本应用页面开放
    /**
     * Any value other than "loadUrl" (case-insensitive) selects the branch in startBrowseUrl that
     * checks the network, sets orientation and starts the simulated progress.
     */
    private String visitUrlMode = "loadUrl";//加载页面的方式
    private boolean closeBtnVisible = false;
    private String nettype = "";
    private boolean onPageStartedExecuted = false;
    private boolean isScreenLandscape = false;
    private boolean isOnReceivedErrorCalled = false;
    private int screenBigSideSize = 0;
    private int screenLittleSideSize = 0;
    /**
     * Order id from the latest pay-info broadcast; it is needed both to report the pay status and
     * to let showPayResult call into the page.
     */
    private String bid = "";
    /**
     * True from the moment the pay request is handed off until a result broadcast arrives;
     * onResume uses it to detect a return without any result.
     */
    private boolean weixinAppVisited = false;
    private long weixinAppLeaveTick = 0;
    private Toast toast = null;
    private boolean needShowDebugButton = false;
    /**
     * Counts debug-button taps; the log popup opens on every 3rd tap in test or debug mode and on
     * every 20th tap otherwise.
     */
    private int debugButtonClickTimes = 0;
    /**
     * Set when the timeout or a load error replaces the page with the bundled no-network page, so
     * onPageFinished then sets that page's title through JavaScript.
     */
    private boolean isnetAbnormal = false;
    /**
     * Marks a reload requested by the page through refresh(), so an offline retry shows a toast
     * instead of replacing the current page.
     */
    private boolean isJsRefresh = false;

    /**
     * Handles account-deletion, payment-flow and log-view broadcasts; for every action, a missing
     * RESULT extra falls back to 2, which each branch treats as a failure or cancellation.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.debug("WELREVEX_BASE", "action : " + action);

            if (AppBuildInfo.ACTION_DELETE_ACCOUNT_RESULT.equals(action)) {
                // 1 is success; 2 and 3 both show the server's FAILMSG when present, or a default
                // message otherwise.
                int result = intent.getIntExtra("RESULT", 2);
                // Dismisses the progress dialog shown by transValueToPlatform command 2 before any
                // outcome is reported.
                closeProDialog();
                if (result == 1) {
                    ToastUtil.show(mContext, "注销成功");
                    AppUtils.clearUserInfo();
                    AppUtils.clearAuthToken();
                    EventBus.getDefault().post(new EventMessage("EVENT_DELETE_ACCOUNT"));
                    // Opens login with needKillProcessOnFinish set, and passes the A/B tag and
                    // target URL only after ApiRequests has loaded the config, otherwise empty
                    // strings.
                    startActivity(new Intent(WebviewActivity.this, LoginActivity.class)
                            .putExtra("needKillProcessOnFinish", true)
                            .putExtra("abTag", ApiRequests.configLoaded ? AppConfig.abTag : "")
                            .putExtra("abTargetUrl", ApiRequests.configLoaded ? AppConfig.abTargetUrl : ""));
                    finish();
                } else if (result == 2 || result == 3) {
                    String failMsg = intent.getStringExtra("FAILMSG");
                    ToastUtil.show(mContext, TextUtils.isEmpty(failMsg) ? "注销失败，请稍后再试" : failMsg);
                }
            } else if ("ACTION_RECEIVE_WXPAYINFO".equals(action)) {
                int result = intent.getIntExtra("RESULT", 2);
                if (result == 1) {
                    LogUtils.info("WELREVEX_PAY", "ACTION_RECEIVE_PAYINFO--->1");
                    String partnerId = intent.getStringExtra("partnerid");
                    // Stored before validation, so an empty bid also leaves showPayResult inactive
                    // for this flow.
                    bid = intent.getStringExtra("bid");
                    // Both partner id and bid are required to build a pay request; without them
                    // the start page is reloaded instead.
                    if (!TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(bid)) {
                        LogUtils.info("WELREVEX_PAY", "ACTION_RECEIVE_PAYINFO--->bid:" + bid);
                        PayReq req = new PayReq();
                        req.appId = AppConfig.wxAppId;
                        req.partnerId = partnerId;
                        req.prepayId = intent.getStringExtra("prepayid");
                        req.nonceStr = intent.getStringExtra("noncestr");
                        req.timeStamp = intent.getStringExtra("timestamp");
                        req.packageValue = intent.getStringExtra("package");
                        req.sign = intent.getStringExtra("sign");
                        req.extData = "app data";
                        Toast.makeText(WebviewActivity.this, "正在支付中……", Toast.LENGTH_LONG).show();
                        // The request is handed over through the static AppBuildInfo.payReq field
                        // and EmptyActivity is started, and weixinAppVisited marks the flow as
                        // waiting for a result.
                        AppBuildInfo.payReq = req;
                        EmptyActivity.start(WebviewActivity.this);
                        weixinAppVisited = true;
                        LogUtils.info("WELREVEX_PAY", "WebviewActivity onReceive set weixinAppVisited=true");
                    } else {
                        startBrowseUrl(startUrl);
                    }
                } else if (result == 2) {
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    if (toast != null) {
                        toast.cancel();
                    }
                } else if (result == 3) {
                    Toast.makeText(WebviewActivity.this, "网络不给力啊，请稍后再试~", Toast.LENGTH_SHORT).show();
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    if (toast != null) {
                        toast.cancel();
                    }
                }
            } else if (action.equals("ACTION_WXPAY_RESULT")) {
                int result = intent.getIntExtra("RESULT", 2);
                LogUtils.info("WELREVEX_PAY", "ACTION_WXPAY_RESULT--->set weixinAppVisited=false,result:" + result);
                // On success the order is reported with the stored bid and a waiting popup is
                // shown until ACTION_PAYPROCESS_RESULT hides it or MSG_CANCEL_MODEL ends it after
                // 21 seconds.
                if (result == 1) {
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    if (toast != null) {
                        toast.cancel();
                    }
                    ApiRequests.reportPayStatus(WebviewActivity.this, bid);
                    showWaitingModel("支付完成,正在确认订单……");
                } else if (result == 2 || result == 3) {
                    LogUtils.info("WELREVEX_PAY", "ACTION_PAY_FAILURE--->set weixinAppVisited=false");
                    weixinAppVisited = false;
                    weixinAppLeaveTick = System.currentTimeMillis();
                    showPayResult(PAY_FAIL);
                    if (toast != null) {
                        toast.cancel();
                    }
                }
            } else if (action.equals("ACTION_PAYPROCESS_RESULT")) {
                int result = intent.getIntExtra("RESULT", 2);
                LogUtils.info("WELREVEX_PAY", "ACTION_PAYPROCESS_RESULT--->result:" + result);
                hideWaitingModel();
                if (result == 1) {
                    EventBus.getDefault().post(new EventMessage("onRefreshUserInfo"));
                    showPayResult(PAY_SUCCESS);
                } else if (result == 2 || result == 3) {
                    LogUtils.info("WELREVEX_PAY", "ACTION_PAYSTATUS_FAILURE--->");
                    showPayResult(PAY_FAIL);
                    ConfirmDialog dialog = new ConfirmDialog(WebviewActivity.this, R.layout.confirm_dialog);
                    dialog.setTitle("温馨提示");
                    dialog.setMessage("如果您已扣款，请稍作等待，数据\n同步后为您自动开通");
                    dialog.setCancelText("知道了");
                    dialog.setConfirmText("设置");
                    dialog.setCancelListener(which -> {
                    });
                    dialog.setConfirmListener(which -> dialog.dismiss());
                    dialog.showDialog();
                }
            } else if (action.equals("RECEIVE_LOGVIEW_RESULT")) {
                String logType = intent.getStringExtra("EXTRA");
                // Clears old text first, so a log type that finds nothing does not leave a
                // previous log on screen.
                tv_logview.setText("");
                if ("yblog".equalsIgnoreCase(logType)) {
                    if (AppUtils.fileExists(AppBuildInfo.ybLogPath, false)) {
                        String logText = FileUtils.readFileToString(new File(AppBuildInfo.ybLogPath));
                        if (!TextUtils.isEmpty(logText)) {
                            sv_logview.setVisibility(View.VISIBLE);
                            tv_logview.setText(logText);
                            AppUtils.copyToClipboard(WebviewActivity.this, logText, true);
                            // Returns after showing the file so the "log is empty" toast below is
                            // reached only when the file is missing or blank.
                            return;
                        }
                    }
                    ToastUtil.show(mContext, "ybLog日志为空！");
                } else if ("ybapilog".equalsIgnoreCase(logType)) {
                    if (!TextUtils.isEmpty(AppBuildInfo.apiLog)) {
                        sv_logview.setVisibility(View.VISIBLE);
                        tv_logview.setText(AppBuildInfo.apiLog);
                        AppUtils.copyToClipboard(WebviewActivity.this, AppBuildInfo.apiLog, true);
                    } else {
                        ToastUtil.show(mContext, "ybApiLog日志为空！");
                    }
                } else if ("ybapplog".equalsIgnoreCase(logType)) {
                    if (!TextUtils.isEmpty(AppBuildInfo.appLog)) {
                        sv_logview.setVisibility(View.VISIBLE);
                        tv_logview.setText(AppBuildInfo.appLog);
                        AppUtils.copyToClipboard(WebviewActivity.this, AppBuildInfo.appLog, true);
                    } else {
                        ToastUtil.show(mContext, "ybAppLog日志为空！");
                    }
                }
            }
        }
    };

    /**
     * Values passed to the page's showPayResult JavaScript function.
     */
    private static final int PAY_FAIL = 0;
    private static final int PAY_SUCCESS = 1;

    /**
     * mHandler message codes: hide the waiting popup, check for a stalled load, advance the
     * simulated progress, and hide the progress bar after the countdown.
     */
    private static final int MSG_CANCEL_MODEL = 1;
    private static final int MSG_CHECK_TIMEOUT = 2;
    private static final int MSG_REFRESH_PROGRESS = 3;
    private static final int MSG_COUNT_DOWN = 4;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dispatchEventMsg(EventMessage event) {
        LogUtils.info("WELREVEX_BASE", "SplashActivity dispatchEventMsg--->");
        if (event == null) {
            return;
        }
        event.getEventName().hashCode();
    }

    /**
     * Only requests a change when the wanted orientation differs from isScreenLandscape; URLs
     * containing "Horizontalscreen" want landscape and all others want portrait.
     */
    private void checkScreenOrientation(String url) {
        int orientation = -1;

        if (url.contains("Horizontalscreen")) {
            if (!isScreenLandscape) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                return;
            }
        } else {
            if (isScreenLandscape) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                return;
            }
        }

        WebviewActivity.this.setRequestedOrientation(orientation);
    }

    /**
     * Clears the field after dismissing so later calls, for example a repeated deletion broadcast,
     * do nothing.
     */
    private void closeProDialog() {
        if (proDialog != null) {
            proDialog.dismiss();
            proDialog = null;
        }
    }

    /**
     * Builds the unencoded query string sent to hybrid pages; it carries either uid, udid and
     * deviceid or an authToken taken from AppConfig.lastUrl, followed by device, network and build
     * details.
     */
    private String getQueryStr() {
        LogUtils.info("WELREVEX_PAY", "Settings.isSupportHwpay:" + AppConfig.isSupportHwpay + ",Settings.isSupportOppopay:" + AppConfig.isSupportOppopay);

        StringBuilder sb = new StringBuilder();
        sb.append("appname=").append("xblai");
        sb.append(TextUtils.isEmpty(AppConfig.lastUrl) ?
                ("&uid=" + AppUtils.getStoredUserId(this) + "&udid=" + AppUtils.getDeviceUdid(this) + "&deviceid=" + AppUtils.getDeviceId(this) + "&device=1")
                : "&authToken=" + AppConfig.lastUrl);
        sb.append("&").append("channel=").append(AppConfig.channel);
        sb.append("&").append("env=").append(LogUtils.testEnvEnabled ? "1" : "0");
        sb.append("&").append("skid=").append(AppUtils.getUserIdHash(this));
        sb.append("&").append("havesim=").append(AppUtils.hasSim(this) ? "1" : "0");
        sb.append("&").append("havewx=").append(AppUtils.isAppInstalled(this, "com.tencent.mm") ? "1" : "0");
        // Width is the short screen side in portrait and the long side otherwise; a 1080 by 2340
        // screen in portrait gives screeWidth=1080 and screeHeight=2340, and in landscape the two
        // swap.
        sb.append("&").append("screeWidth=").append(AppUtils.isPortrait(this) ? (screenLittleSideSize) : (screenBigSideSize));
        sb.append("&").append("screeHeight=").append(AppUtils.isPortrait(this) ? (screenBigSideSize) : (screenLittleSideSize));
        sb.append("&").append("version=").append(AppBuildInfo.getVersion());
        sb.append("&").append("os=").append(AppUtils.getOsVersion());
        sb.append("&").append("maker=").append(AppUtils.getMaker());
        sb.append("&").append("model=").append(AppUtils.getModel());
        // Uses the network type stored by the last startBrowseUrl check when there is one, else
        // asks NetworkUtils now.
        sb.append("&").append("netenv=").append(TextUtils.isEmpty(nettype) ? NetworkUtils.getNetworkType(this) : nettype);
        sb.append("&").append("mno=").append(AppUtils.getSimOperator(this));
        sb.append("&").append("hd=").append(AppConfig.pageSize);
        sb.append("&").append("channelPay=").append("normal");

        return sb.toString();
    }

    /**
     * Removes the pending auto-hide message as well, so a timer from an earlier popup cannot close
     * a newer one; any exception during dismissal is ignored.
     */
    private void hideWaitingModel() {
        try {
            mHandler.removeMessages(MSG_CANCEL_MODEL);
            if (commonDialog != null) {
                commonDialog.dismiss();
                commonDialog = null;
                tv_prompt_info = null;
            }
        } catch (Exception e) {
        }
    }

    private void loadDefaultUrl() {
        String url = "file:///android_asset/nonetwork.html";
        LogUtils.info("WELREVEX_PAY", "title-visible-set loadDefaultUrl--->");
        if (!TextUtils.isEmpty(url) && webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Relies on closeBtnVisible and startUrl already being read from the intent, which onCreate
     * does before calling this.
     */
    private void prepareViews() {
        pb_waiting = this.findViewById(R.id.pb_waiting);
        view_back = this.findViewById(R.id.view_back);
        if (closeBtnVisible) {
            view_back.setVisibility(View.VISIBLE);
        } else {
            view_back.setVisibility(View.GONE);
        }
        webView = findViewById(R.id.webcontentview);
        view_debug_button = this.findViewById(R.id.view_debug_button);
        sv_logview = this.findViewById(R.id.sv_logview);
        tv_logview = this.findViewById(R.id.tv_logview);

        // The debug button appears only on the settings page, meaning a start URL ending with
        // "index.html#/setting".
        needShowDebugButton = startUrl.endsWith("index.html#/setting");
        view_debug_button.setVisibility(needShowDebugButton ? View.VISIBLE : View.GONE);

        ViewUtil.setOnClick(view_back, () -> {
            WebviewActivity.this.finish();
        });

        if (needShowDebugButton) {
            view_debug_button.setBackgroundResource(LogUtils.testEnvEnabled || LogUtils.debugEnabled ? R.drawable.debug_button_back_yellow : R.drawable.debug_button_back_grey);
            ViewUtil.setOnClick(view_debug_button, () -> {
                try {
                    if (sv_logview.getVisibility() == View.VISIBLE) {
                        sv_logview.setVisibility(View.GONE);
                    }

                    // The count is taken before incrementing, so in test or debug mode taps 3, 6,
                    // 9 (counts 2, 5, 8) open the popup, and otherwise taps 20, 40 (counts 19, 39)
                    // do.
                    if ((debugButtonClickTimes++) % ((LogUtils.testEnvEnabled || LogUtils.debugEnabled) ? 3 : 20) == ((LogUtils.testEnvEnabled || LogUtils.debugEnabled) ? 2 : 19)) {
                        DebugInfoDialog.showLogPopup(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Starts an animation at once when none is running; otherwise it stores only the latest value,
     * so with an animation to 50 running, values 70 then 80 leave 80 queued.
     */
    private void refreshWebviewProgress(int nextValue) {
        if (!isAnimStart) {
            startProgressAnimation(nextValue);
        } else {
            synchronized (this) {
                nextwishProgress = nextValue;
            }
        }
    }

    /**
     * The timeout is cancelled by onPageFinished and onReceivedError; if neither comes within 15
     * seconds, MSG_CHECK_TIMEOUT judges the load as stalled.
     */
    private void sendCheckTimeoutMessage() {
        AppUtils.postDelayedMessage(
                mHandler,
                MSG_CHECK_TIMEOUT,
                15000L);
    }

    /**
     * Created with the no-argument constructor during activity construction, so it handles
     * messages on the main thread's looper, and every view change below runs there.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WebviewActivity.MSG_CANCEL_MODEL: {
                    hideWaitingModel();
                    break;
                }
                case WebviewActivity.MSG_CHECK_TIMEOUT: {
                    int progress = webView.getProgress();
                    LogUtils.info("WELREVEX_PAY", "MSG_CHECK_TIMEOUT--->progress:" + progress);
                    mHandler.removeMessages(WebviewActivity.MSG_CHECK_TIMEOUT);
                    // A load counts as stalled when fewer than two real progress callbacks have
                    // arrived or progress is still under 16 after 15 seconds, and then the bundled
                    // no-network page replaces it.
                    if (progressChangeCount < 2 || progress < 16) {
                        isnetAbnormal = true;
                        webView.loadUrl("file:///android_asset/nonetwork.html");
                    }
                    break;
                }
                case WebviewActivity.MSG_REFRESH_PROGRESS:{
                    if(progressChangeCount>1){
                        //一旦被onProgressChanged接管后，这里就不再处理
                        return;
                    }

                    // Adds 5 to the bar's drawn value every 300 ms; from 85 the next step is 90,
                    // and from 90 the step to 95 exceeds 90, so the simulated progress stops there
                    // and waits for real callbacks.
                    currentProgress = pb_waiting.getProgress();
                    int nextWishProgress = currentProgress + 5;

                    LogUtils.info("WELREVEX_PAY", "MSG_REFRESH_PROGRESS --->currentProgress:" + currentProgress + ",newProgress:" + nextWishProgress);

                    if (nextWishProgress > 90) {
                        return;
                    }

                    refreshWebviewProgress(nextWishProgress);
                    mHandler.sendEmptyMessageDelayed(WebviewActivity.MSG_REFRESH_PROGRESS, 300L);
                    break;
                }
                case WebviewActivity.MSG_COUNT_DOWN:{
                    // Hides the bar 15 or 20 seconds after setCountDown unless onPageFinished or a
                    // finished animation to 100 removes this message first.
                    pb_waiting.setVisibility(View.GONE);
                    break;
                }
            }
        }
    };

    /**
     * Calls the page's receiveMessageFromNative function with the message placed inside single
     * quotes as a string literal.
     */
    private void sendMessageToJavaScript(String message) {
        String javascript = String.format("window.receiveMessageFromNative('%s')", message);
        webView.evaluateJavascript(javascript, null);
    }

    /**
     * Resets all progress state before each load, starts the simulated 300 ms steps, and sets a
     * countdown of randomly 15 or 20 seconds after which the bar is hidden.
     */
    private void setCountDown() {
        isAnimStart = false;
        currentProgress = 0;
        nextwishProgress = -1;
        progressChangeCount = 0;
        pb_waiting.setProgress(0);
        pb_waiting.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(WebviewActivity.MSG_REFRESH_PROGRESS, 300L);
        mHandler.sendEmptyMessageDelayed(WebviewActivity.MSG_COUNT_DOWN, (AppUtils.getSecureRandom().nextBoolean() ? 15 : 20) * 1000);
    }

    private void setWebClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // The origin goes through String.valueOf, so a null origin becomes the text
                // "null", which has no host and is denied.
                if (isAppPage(String.valueOf(request.getOrigin()))) {
                    request.grant(request.getResources());  // 授权本应用页面请求的资源
                } else {
                    request.deny();
                }
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                progressChangeCount++;
                // The first callback still lets the simulated ticks run; from the second one on
                // they are cancelled, and the handler branch also returns without rescheduling.
                if (progressChangeCount > 1) {
                    mHandler.removeMessages(MSG_REFRESH_PROGRESS);
                }

                // 更新进度条的进度
                if (pb_waiting.getVisibility() == View.VISIBLE) {
                    int uiProgress = pb_waiting.getProgress();
                    // Raises currentProgress to what the bar shows so that a new animation never
                    // starts below the drawn value and runs backwards.
                    if (currentProgress < uiProgress) {
                        currentProgress = uiProgress;
                    }

                    if (currentProgress < newProgress) {
                        refreshWebviewProgress(newProgress);
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                LogUtils.info("WELREVEX_LOGIN", "onLoadResource --->" + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.info("WELREVEX_LOGIN", "onPageFinished --->" + url);
                super.onPageFinished(view, url);
                // A finished page cancels both the stall check and the hide countdown; the bar
                // itself is hidden when its animation reaches 100.
                mHandler.removeMessages(MSG_CHECK_TIMEOUT);
                mHandler.removeMessages(MSG_COUNT_DOWN);
                if(isnetAbnormal){
                    WebviewActivity.this.webView.loadUrl("javascript:setTitle(\"小伴龙微信\")");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                LogUtils.info("WELREVEX_LOGIN", "onPageStarted --->" + url);
                // Records the page being loaded so the bridge checks in copy and
                // transValueToPlatform follow navigations away from the app's own pages.
                pageUrl = url;
                super.onPageStarted(view, url, bitmap);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtils.info("WELREVEX_LOGIN", "onReceivedError--->" + errorCode + ",progress:" + view.getProgress()+",description:"+description);
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only an error early in the load, with progress under 16, replaces the page with
                // the no-network page; the stall check is cancelled in both cases.
                if (view.getProgress() < 16) {
                    isnetAbnormal = true;
                    view.loadUrl("file:///android_asset/nonetwork.html");
                }

                mHandler.removeMessages(MSG_CHECK_TIMEOUT);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(view, sslErrorHandler, sslError);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
    }

    @SuppressLint("NewApi")
    private void setupWebview() {
        if (webView != null) {
            // The tag marks the view as configured, so clients and the "Android" bridge are added
            // only once even if this runs again.
            if (webView.getTag() == null) {
                webView.setTag(1);
                AppUtils.configureTbsWebView(this, webView);
                setWebClient();
                // Exposes this activity's @JavascriptInterface methods to page scripts as
                // window.Android.
                webView.addJavascriptInterface(this, "Android");
            }
        }
    }

    private void showPayResult(int payResult) {
        LogUtils.info("WELREVEX_PAY", "WebviewActivity showPayResult--->payResult:" + payResult + ",webView==null:" + (webView == null) + ",bid:" + bid);

        // Without a bid no pay flow from this activity is active, so the page is not notified.
        if (webView != null && !TextUtils.isEmpty(bid)) {
            LogUtils.info("WELREVEX_PAY", "WebviewActivity showPayResult--->call javascript:showPayResult(" + payResult + ")");
            webView.loadUrl("javascript:showPayResult(" + payResult + ")");
        }
    }

    /**
     * Replaces any existing popup with a full-screen, focusable, transparent one showing the
     * prompt, and schedules MSG_CANCEL_MODEL to remove it after 21 seconds; failures are ignored.
     */
    private void showWaitingModel(String promptinfo) {
        try {
            hideWaitingModel();
            View contentView = LayoutInflater.from(this).inflate(R.layout.commondialog_layout, null);
            commonDialog = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            commonDialog.setContentView(contentView);
            commonDialog.setFocusable(true);
            commonDialog.setTouchable(true);
            commonDialog.update();
            commonDialog.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);

            View contentImage = contentView.findViewById(R.id.iv_content_view);
            tv_prompt_info = contentView.findViewById(R.id.tv_prompt_info);
            View dialogProgress = contentView.findViewById(R.id.pb_waiting);
            contentView.findViewById(R.id.transdialog).setBackgroundColor(Color.TRANSPARENT);
            contentView.findViewById(R.id.contentview).setBackgroundColor(Color.TRANSPARENT);
            tv_prompt_info.getPaint().setFakeBoldText(true);
            tv_prompt_info.setText(promptinfo);

            AppUtils.adjustMargins(contentImage, 63);
            AppUtils.adjustMargins(dialogProgress, 63);
            AppUtils.adjustMargins(tv_prompt_info, 63);

            mHandler.sendEmptyMessageDelayed(MSG_CANCEL_MODEL, 21000);
        } catch (Exception e) {
        }
    }

    /**
     * Synchronized with the queue updates in refreshWebviewProgress and the end listener, so
     * checks on isAnimStart and nextwishProgress do not interleave.
     */
    @SuppressLint("NewApi")
    private synchronized void startProgressAnimation(final int targetProgress) {
        isAnimStart = true;
        nextwishProgress=-1;
        // Animates from currentProgress to the target capped at 100, so a target of 120 animates
        // to 100 but is still treated as complete at the end.
        ObjectAnimator animator = ObjectAnimator.ofInt(pb_waiting, "progress",
                new int[]{currentProgress, (targetProgress < 100 ? targetProgress : 100)}
        );

        // 设置动画的持续时间
        animator.setDuration(300); // 持续时间为 300 毫秒

        // 设置动画的插值器，实现平滑效果
        animator.setInterpolator(new DecelerateInterpolator());

        // 添加动画监听器，如果需要在动画结束时执行一些操作
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Keeps currentProgress from going backwards if another path raised it past this
                // target during the animation.
                if (currentProgress < targetProgress) {
                    currentProgress = targetProgress;
                }

                // A target of 100 or more means the load finished, so the bar is hidden and the
                // hide countdown is no longer needed.
                if (targetProgress >= 100) {
                    //动画已经完成, 隐藏进度条
                    pb_waiting.setVisibility(View.GONE);
                    mHandler.removeMessages(MSG_COUNT_DOWN);
                } else {
                    synchronized (WebviewActivity.this) {
                        // Clears the running flag before checking the queue so the chained call
                        // below can start; with a target of 50 and 80 queued, the next animation
                        // runs from 50 to 80.
                        isAnimStart = false;
                        if(targetProgress<nextwishProgress){
                            LogUtils.info("WELREVEX_PAY", "self call--->startProgressAnimation:" + nextwishProgress +
                                    ",currentProgress:" + currentProgress);
                            if (!isAnimStart) {
                                startProgressAnimation(nextwishProgress);
                            }
                        }
                    }
                }
            }
        });

        // 开始动画
        animator.start();
    }

    /**
     * Bridge callback that behaves like the hardware back key; it runs on the UI thread because
     * WebView calls must be made there, and onKeyDown does not read the null event.
     */
    @JavascriptInterface
    public void back() {
        this.runOnUiThread(() -> this.onKeyDown(KeyEvent.KEYCODE_BACK, null));
    }

    @JavascriptInterface
    public void copy(String text) {
        // Copies only while the current page is one of the app's own pages, so other sites cannot
        // write to the clipboard.
        if (isAppPage(pageUrl)) {
            AppUtils.copyToClipboard(this, text, true);
        }
    }

    // 本应用的页面: 内置页面, 或与起始页同协议同域名的页面
    private boolean isAppPage(String url) {
        Uri page = Uri.parse(url);
        Uri start = Uri.parse(startUrl);
        return url.startsWith("file:///android_asset/") || (page.getHost() != null
                && page.getHost().equalsIgnoreCase(start.getHost()) && TextUtils.equals(page.getScheme(), start.getScheme()));
    }

    /**
     * Overridden only to expose finish to page scripts through the bridge.
     */
    @Override
    @JavascriptInterface
    public void finish() {
        super.finish();
    }

    /**
     * Bridge callback; the view change is posted to the UI thread.
     */
    @JavascriptInterface
    public void hideCloseBtn() {
        if (view_back != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view_back.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        // Intent extras are read before prepareViews and setupWebview because both depend on
        // startUrl and closeBtnVisible.
        startUrl = getIntent().getStringExtra("startUrl");
        pageUrl = startUrl;
        visitUrlMode = getIntent().hasExtra("visitUrlMode") ? getIntent().getStringExtra("visitUrlMode") : "loadUrl";
        closeBtnVisible = getIntent().getBooleanExtra("closeBtnVisible", false);
        screenBigSideSize = AppUtils.getLongSideScreen();
        screenLittleSideSize = AppUtils.getShortSideScreen();
        prepareViews();
        setupWebview();

        // Every action the receiver handles is registered before the first load, so results from
        // earlier requests are not missed.
        BroadcastRegistrar.getInstance().registerActions(
                new String[]{
                        AppBuildInfo.ACTION_DELETE_ACCOUNT_RESULT,
                        "ACTION_RECEIVE_WXPAYINFO",
                        "ACTION_WXPAY_RESULT",
                        "ACTION_RECEIVE_WXPAYINFO",
                        "ACTION_PAYPROCESS_RESULT",
                        "RECEIVE_LOGVIEW_RESULT",
                },
                broadcastReceiver
        );

        EventBus.getDefault().register(this);

        // Cookies for the start URL are synced before the first load so they are sent with that
        // request.
        AppUtils.syncWebCookies(this, startUrl);

        startBrowseUrl(startUrl);
    }

    @Override
    public void onDestroy() {
        // Clearing all handler messages and callbacks keeps delayed timeout, progress and onResume
        // tasks from touching the destroyed WebView.
        super.onDestroy();
        BroadcastRegistrar.getInstance().unregisterReceiver(broadcastReceiver);
        mHandler.removeCallbacksAndMessages(null);
        webView.destroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Back walks the WebView history first and finishes only when nothing is left; the key is
     * always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Waits 2 seconds so a result broadcast that arrives on return can clear weixinAppVisited
        // first; if the flag is still set and more than 2000 ms have passed since
        // weixinAppLeaveTick, a RESULT 2 pay-info broadcast ends the pending flow.
        mHandler.postDelayed(() -> {
            LogUtils.info("WELREVEX_PAY", "weixinAppVisited:" + weixinAppVisited
                    + ",weixinAppLeaveTick:" + weixinAppLeaveTick
                    + ",currentTick:" + System.currentTimeMillis());

            if (weixinAppVisited) {
                weixinAppVisited = false;
                if ((System.currentTimeMillis() - weixinAppLeaveTick) > 2000) {
                    BroadcastRegistrar.getInstance().sendBroadcast(
                            new Intent(
                                    "ACTION_RECEIVE_WXPAYINFO")
                                    .putExtra("RESULT", 2));
                }
            }
        }, 2000);
    }

    /**
     * Bridge callback that reloads the start page on the UI thread; isJsRefresh makes an offline
     * retry show a toast with sound and keep the current page.
     */
    @JavascriptInterface
    public void refresh() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isJsRefresh = true;
                startBrowseUrl(startUrl);
            }
        });
    }

    /**
     * Bridge callback; the view change is posted to the UI thread.
     */
    @JavascriptInterface
    public void showCloseBtn() {
        if (view_back != null) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view_back.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void startBrowseUrl(String url) {
        try {
            // Query parameters are added only in hybrid builds; otherwise queryStr is empty.
            String queryStr = AppBuildInfo.isHybrid ? getQueryStr() : "";
            if ("loadUrl".equalsIgnoreCase(visitUrlMode)) {
                String visiturl = startUrl + ((startUrl.contains("?") ? (startUrl.endsWith("?") ? "" : "&") : "?") + queryStr);
                LogUtils.info("WELREVEX_PAY", "WebviewActivity urllist startBrowseUrl--->1 visiturl:" + visiturl);
                webView.loadUrl(visiturl);
                sendCheckTimeoutMessage();
            } else {
                LogUtils.info("WELREVEX_PAY", "WebviewActivity urllist startBrowseUrl--->2 visiturl:" + startUrl + ",queryStr:" + queryStr);

                nettype = NetworkUtils.getNetworkType(this);
                // An empty network type means no connection: a page-requested refresh only shows a
                // toast, and any other load shows the bundled no-network page.
                if (TextUtils.isEmpty(nettype)) {
                    if (isJsRefresh) {
                        AppUtils.showToastWithSound(this, "请检查网络设置", R.raw.nonetwork);
                        isJsRefresh = false;
                    } else {
                        //显示无网络提示
                        loadDefaultUrl();
                    }
                } else {
                    isJsRefresh = false;

                    onPageStartedExecuted = false;
                    checkScreenOrientation(url);
                    isOnReceivedErrorCalled = false;

                    //MSG_CHECK_TIMEOUT延迟消息 需要在onReceivedError 和onPageFinished中去消除
                    if (url.contains("appserver.example")) {
                        webView.postUrl(url, AppUtils.getBytesWithCharset(queryStr, "BASE64"));
                    } else {
                        LogUtils.info("WELREVEX_PAY", "WebviewActivity urllist startBrowseUrl--->3");
                        webView.loadUrl(url);
                        sendCheckTimeoutMessage();
                    }

                    // Starts the simulated progress bar and countdown for this load.
                    setCountDown();
                    sendCheckTimeoutMessage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for page commands, given as JSON with a numeric "cmd"; it always returns an
     * empty string, ignores calls from pages outside the app, and invalid JSON or a missing
     * activity for cmd 5 is caught and logged.
     */
    @JavascriptInterface
    public String transValueToPlatform(String jsonValue) {
        try {
            LogUtils.info("WELREVEX_SHARE", "WebviewActivity transValueToPlatform--->jsonValue:" + jsonValue);

            if (!isAppPage(pageUrl)) {
                return "";
            }
            JSONObject obj = new JSONObject(jsonValue);
            int cmd = AppUtils.optIntField("cmd", obj);

            // Command 1 logs out: it clears stored user data and token, posts EVENT_EXIT_LOGIN and
            // opens login with the same extras as a finished account deletion.
            if (cmd == 1) {
                AppUtils.clearUserInfo();
                AppUtils.clearAuthToken();

                // 发送EVENT_EXIT_LOGIN事件消息
                EventBus.getDefault().post(new EventMessage("EVENT_EXIT_LOGIN"));
                startActivity(new Intent(WebviewActivity.this, LoginActivity.class).putExtra("needKillProcessOnFinish", true)
                        .putExtra("abTag", ApiRequests.configLoaded ? AppConfig.abTag : "")
                        .putExtra("abTargetUrl", ApiRequests.configLoaded ? AppConfig.abTargetUrl : ""));

                finish();
            } else if (cmd == 2) {
                // The progress dialog is created through mHandler because this bridge call may run
                // off the UI thread; the receiver closes it when ACTION_DELETE_ACCOUNT_RESULT
                // arrives.
                mHandler.post(() -> {
                    proDialog = ProgressDialog.show(mContext, "注销中..", "账号注销中..请稍候....", true,
                            true);
                });

                ApiRequests.startAccountDelete();
            } else if (cmd == 3) {
                String browseUrl = "";
                int index = AppUtils.optIntField("index", obj);
                // Index 1 to 4 picks one of the configured link URLs; any other index, or an empty
                // link, opens nothing.
                if (index == 1) {
                    browseUrl = AppUtils.getFirstLinkUrl();
                } else if (index == 2) {
                    browseUrl = AppUtils.getSecondLinkUrl();
                } else if (index == 3) {
                    browseUrl = AppUtils.getThirdLinkUrl();
                } else if (index == 4) {
                    browseUrl = AppUtils.getFourthLinkUrl();
                }

                if (!TextUtils.isEmpty(browseUrl)) {
                    // Opens the link in a new instance of this activity with the close button
                    // shown.
                    startActivity(new Intent(WebviewActivity.this, WebviewActivity.class).putExtra("startUrl", browseUrl)
                            .putExtra("closeBtnVisible", true));
                }
            } else if (cmd == 4) {
                finish();
            } else if (cmd == 5) {
                String url = AppUtils.optStringField("url", obj);
                // Command 5 opens the given "url" in an external app; NEW_TASK is added so the
                // target starts in its own task.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else if (cmd == 6) {
                LogUtils.info("WELREVEX_SHARE", "WebviewActivity transValueToPlatform--->wechat scan pay success!");
                EventBus.getDefault().post(new EventMessage("onVendorPurchaseProductResult"));
            } else if (cmd == 7) {
                int specialGoodsId = obj.optInt("goodsId");
                // Command 7 forwards the whole JSON object to request prepay info, and the outcome
                // returns as an ACTION_RECEIVE_WXPAYINFO broadcast.
                ApiRequests.obtainPrepayInfo(this, obj);
            }
        } catch (JSONException | ActivityNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }
}
