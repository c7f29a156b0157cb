/*
 * Runs the login screen, offering carrier one-key login and SMS-code login through three view
 * groups inflated on demand (one-key, phone entry, code entry) and a consent panel that intercepts
 * any attempt made before the agreement is ticked. Button handlers send requests through
 * ApiRequests or the JVerification SDK, and the server results come back as broadcasts to
 * loginReceiver, which closes dialogs, starts resend countdowns or moves on to the home screen.
 * The fields agreed, currentState, pendingType, requestType and phoneNumber carry the flow between
 * views. When AB testing is on and the tag or target URL is missing, a system-config request runs
 * first and the receiver resumes the interrupted login.
 */
package com.welrevex.main.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.umeng.analytics.MobclickAgent;
import com.welrevex.main.AppBuildInfo;
import com.welrevex.main.AppConfig;
import com.welrevex.main.BaseApplication;
import com.welrevex.main.R;
import com.welrevex.main.SplashActivity;
import com.welrevex.main.Xiaobanlong;
import com.welrevex.main.util.SoundUtil;
import com.welrevex.main.widget.ScaleFontEditText;
import com.welrevex.main.widget.VerificationInputUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import api.ApiRequests;
import app.util.AppUtils;
import common.AuthGuard;
import app.util.BroadcastRegistrar;
import app.util.LogUtils;
import app.util.ToastUtil;
import dialog.ConfirmDialog;
import ui.ViewUtil;

/**
 * Implements Handler.Callback so the main-thread handler built in initLocalData delivers the login
 * timeout message to handleMessage, and View.OnTouchListener for the press-scale effect on the
 * send-code button.
 */
public class LoginActivity extends BaseActivity implements Handler.Callback, View.OnTouchListener {

    /**
     * Captured once when the class is loaded; the SMS-sent branch of loginReceiver uses it to flag
     * that a phone verification code is pending.
     */
    public static BaseApplication appInstance = BaseApplication.INSTANCE; // App 单例

    /**
     * Shared by the one-key checkbox and the code-view toggle: showCodeLogin and showOneKeyView
     * reset it to false, each toggle flips it, and the consent panel's continue button sets it
     * true, so startQuickLogin and requestVerifyCode read whichever of these last changed it.
     */
    public boolean agreed = false; // 是否已勾选同意协议
    /**
     * VLD_SHOW_TYPE_ONE_KEY continues one-key login; any other value is passed to requestVerifyCode.
     */
    public int pendingType = 0; // 授权面板确认后继续执行的操作类型
    /**
     * Set by showVerifyLayer to the action type that opened the code-entry view; both resend links
     * pass it back to requestVerifyCode, so a resend repeats the original action.
     */
    public int requestType = 0; // 获取验证码时的操作类型（用于重新获取验证码）
    /**
     * Written by showCodeLogin, showOneKeyView and showVerifyLayer; SendCodeTimer refreshes the
     * resend text only in state 4, and the system-config branch of loginReceiver resumes one-key
     * login in state 1 and code submission in any other state.
     */
    public int currentState = 0; // 当前视图状态：1=一键登录, 2/3=验证码登录, 4=验证码校验

    /**
     * These three are filled by initLocalData from the operator code; for an unmatched code they
     * keep their empty initial values.
     */
    public String operatorName = ""; // 运营商认证服务说明
    public String agreementName = ""; // 运营商协议标题
    public String agreementUrl = ""; // 运营商协议链接
    /**
     * Saved by requestVerifyCode with spaces removed and then reused by submitVerifyCode, the
     * resend texts and the countdown key, so edits to the input field after a send don't change
     * which number a code is checked against.
     */
    public String phoneNumber = ""; // 输入的手机号码
    /**
     * Raw map from a space-free phone number to remaining resend seconds, created by showCodeLogin
     * before the phone field can exist. Example: a number that is absent or was set to 0 by
     * onFinish may request again, while one still at 45 is refused with a too-frequent toast.
     */
    public Map countdownMap = null; // 验证码重新获取倒计时 Map<手机号, 剩余秒数>
    /**
     * Each successful send adds a timer and none are removed, so onDestroy cancels every one and
     * no tick runs against the views after the activity is gone.
     */
    private final List<SendCodeTimer> sendCodeTimers = new ArrayList<>(); // 页面销毁时取消

    /**
     * True for PRESS_EXIT_TIME after a first back press; a second back press inside that window
     * exits.
     */
    public boolean exitPending = false; // 是否准备退出（双击返回键退出）
    /**
     * Read from the needKillProcessOnFinish extra in onCreate; chooses between
     * killProcessArbitrary and a plain finish on the second back press.
     */
    public boolean killProcessOnFinish = false; // 退出时是否杀死进程
    /**
     * Taken from the launch intent and later from AppConfig after a successful system-config
     * broadcast; when AB testing is enabled, either value being empty makes initRemoteData,
     * startQuickLogin and submitVerifyCode fetch the config first.
     */
    public String abTagValue = ""; // 系统配置 abTag
    public String abTargetUrlValue = ""; // 系统配置 abTargetUrl

    // ========== View ==========

    // 一键登录视图
    public View oneKeyView; // 视图inflate容器
    /**
     * Each view group below is inflated from its ViewStub on first show and afterwards only
     * switched between VISIBLE and GONE, so its init method runs once and its listeners keep the
     * arguments of that first call.
     */
    public ViewStub oneKeyViewStub; // 延迟加载占位
    public ConstraintLayout oneKeyContainer; // 内容容器
    public TextView phoneNumberText; // 手机号码
    public TextView operatorText; // 运营商认证服务说明
    public TextView oneKeyLoginButton; // 一键登录按钮
    public ImageView agreeCheckBox; // 同意协议复选框
    public TextView oneKeyAgreementText; // 一键登录协议文本
    public TextView switchToCodeText; // 切换到验证码登录

    // 验证码登录视图
    public View codeView; // 视图inflate容器
    public ViewStub codeViewStub; // 延迟加载占位
    public ConstraintLayout codeContainer; // 内容容器
    public ScaleFontEditText phoneEditText; // 手机号输入框
    public View agreeToggleView; // 同意/不同意切换按钮
    public TextView codeLoginAgreementText; // 验证码登录协议文本
    public ConstraintLayout switchToOneKeyLayout; // 切换到一键登录
    public TextView sendCodeButton; // 发送验证码按钮
    public TextView loginButton; // 登录按钮
    public View clearButton; // 清除按钮

    // 验证码校验视图
    public View verifyView; // 视图inflate容器
    public ViewStub verifyViewStub; // 延迟加载占位
    public ConstraintLayout verifyContainer; // 内容容器
    public VerificationInputUI verificationInput; // 验证码输入控件
    public TextView resendText; // 重新获取提示
    public ConstraintLayout backContainer; // 返回容器
    public TextView verifyButton; // 验证按钮
    /**
     * Holds the progress dialog from startQuickLogin or requestVerifyCode; closeProDialog
     * dismisses and clears it, so the receiver and the timeout can both call it without a second
     * dismiss.
     */
    public ProgressDialog loadingDialog; // 加载中对话框

    // 授权确认面板
    public View authView; // 授权面板容器
    public ViewStub authViewStub; // 延迟加载占位
    public ConstraintLayout authContainer; // 内容容器
    public ConstraintLayout authCloseContainer; // 关闭按钮容器
    public TextView authTitleText; // 标题文本
    public TextView authAgreementText; // 协议文本
    public TextView agreeAndContinueButton; // 同意并继续按钮
    public View authCloseView; // 关闭图标

    /**
     * Created in initLocalData with this activity as its callback; it carries the back-press
     * reset, the exit toast and the login timeout message.
     */
    public Handler handler; // 主线程Handler

    /**
     * initLocalData runs first because it creates the handler and reads the AB extras that
     * initRemoteData checks; the receiver is registered before initRemoteData sends its request,
     * so the config result already has a listener. An empty one-key phone number opens the
     * code-login view, any other number the one-key view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.info("WELREVEX_BASE", "LoginActivity onCreate--->JVerification_Phone:" + AppBuildInfo.jVerifyPhone +
                ",uid:" + AppConfig.userId);
        super.onCreate(savedInstanceState);
        killProcessOnFinish = getIntent().getBooleanExtra("needKillProcessOnFinish", false);
        setContentView(R.layout.activity_login);
        // ADJUST_PAN moves the window instead of resizing it when the keyboard opens over the
        // phone or code field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        initLocalData();
        setupBroadcast();
        initRemoteData();

        // 有一键登录号码时展示一键登录页面
        if (TextUtils.isEmpty(AppBuildInfo.jVerifyPhone)) {
            // 登录验证码页面
            showCodeLogin(VALUE.VLD_SHOW_TYPE_CODE_LOGIN);
        } else {
            // 一键登录页面
            showOneKeyView();
        }
    }

    /**
     * Unregisters the receiver and cancels every resend timer so no broadcast or countdown tick
     * reaches the views after destroy.
     */
    @Override
    public void onDestroy() {
        // 注销广播
        BroadcastRegistrar.getInstance().unregisterReceiver(loginReceiver);
        for (SendCodeTimer timer : sendCodeTimers) {
            timer.cancel();
        }

        super.onDestroy();
    }

    /**
     * Every key but back goes to the superclass, and back is always consumed. The first press arms
     * exitPending, posts its reset after PRESS_EXIT_TIME (5000 ms) and shows the exit toast; a
     * second press within those 5 s kills the process or just finishes, as killProcessOnFinish
     * selects.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        if (exitPending) {
            if (killProcessOnFinish) {
                killProcessArbitrary();
            } else {
                finish();
            }
        } else {
            exitPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }

            }, VALUE.PRESS_EXIT_TIME);

            handler.post(this::showExitToast);
        }

        return true;
    }

    /**
     * Shrinks the send-code button to 0.9 on press and restores 1.0 on release or cancel; touches
     * on other views change nothing. Returning false leaves the event unconsumed, so the button's
     * own click handling still runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // 监听发送验证码按钮的按下/松开事件，实现缩放视觉反馈
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (view.getId() == R.id.tv_send_code) {
                    scale(new View[]{sendCodeButton}, 0.9f);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (view.getId() == R.id.tv_send_code) {
                    scale(new View[]{sendCodeButton}, 1.0f);
                }
                break;

        }
        return false;
    }

    /**
     * One receiver serves four actions: the one-key login result, the SMS-code send result, the
     * code-login result and the system-config result.
     */
    public final void setupBroadcast() {
        String[] actions = new String[]{
                AppBuildInfo.ACTION_LOCAL_DIRECT_LOGIN,
                AppBuildInfo.ACTION_SMS_CODE_SENT,
                AppBuildInfo.ACTION_RECEIVE_LOGIN_PHONE,
                AppBuildInfo.ACTION_RECEIVE_SYSTEM_CONFIG};
        BroadcastRegistrar.getInstance().registerActions(actions, loginReceiver);
    }

    /**
     * Link span used by every agreement and resend text; updateDrawState applies the colour and
     * underline fixed at construction and removes any shadow, replacing the default link look.
     */
    public class ClickSpan extends ClickableSpan implements View.OnClickListener {
        public final View.OnClickListener listener;
        public int spanColor;
        public boolean underlined;

        public ClickSpan(int color, boolean underlined, View.OnClickListener l) {
            spanColor = color;
            this.underlined = underlined;
            listener = l;
        }

        @Override
        public void onClick(View widget) {
            resumeClickedView(widget);
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(underlined);
            ds.clearShadowLayer();
            ds.setColor(spanColor);
        }
    }

    /**
     * 重新获取验证码倒计时
     */
    public class SendCodeTimer extends CountDownTimer {

        /**
         * The map key this timer writes, fixed at creation so a later change to phoneNumber
         * doesn't redirect the countdown.
         */
        public String phoneKey;

        /**
         * @param phoneKey          手机号
         * @param millisInFuture    倒计时总时长（毫秒）
         * @param countDownInterval 回调间隔（毫秒）
         */
        public SendCodeTimer(String phoneKey, long millisInFuture, long countDownInterval) {

            // The map is seeded with the full length in seconds (120000 ms gives 120), so the
            // number is throttled from the moment the timer exists, before its first tick.
            super(millisInFuture, countDownInterval);
            this.phoneKey = phoneKey;
            countdownMap.put(this.phoneKey, (int) (millisInFuture / 1000L));
        }

        @Override
        public void onFinish() {
            // Writing 0 lets requestVerifyCode accept this number again, and in state 4 the resend
            // text turns into the tappable link.
            countdownMap.put(phoneKey, 0);
            if (currentState == VALUE.VLD_SHOW_TYPE_VERIFY_CODE) {
                updateResendCountdown(0);
            }
        }

        /**
         * millisUntilFinished is ignored; the seconds left come from the stored SMS send time, and
         * the hard-coded 120 matches the 120000 ms passed at creation. Example: 30.4 s after the
         * send gives 120 - 30 = 90, which is stored in the map and shown only in state 4.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // 按发送时间计算剩余秒数
            int time = 120 - (int) ((System.currentTimeMillis() - AppUtils.getSmsObtainTick()) / 1000L);
            countdownMap.put(phoneKey, time);
            if (currentState == VALUE.VLD_SHOW_TYPE_VERIFY_CODE) {
                updateResendCountdown(time);
            }
        }
    }

    /**
     * 一键登录授权结果回调
     */
    public final void onOneKeyAuthResult(int code, String content, String operator, JSONObject jsonData) {
        LogUtils.info("WELREVEX_LOGIN", "LoginActivity JVerificationInterface loginAuth onResult--->code:"
                + code + ",operator:" + operator + ",jsonData:" + jsonData);
        // Only code 6000 counts as success: the returned content goes to localDirectLogin, whose
        // outcome arrives later as the LOCAL_DIRECT_LOGIN broadcast, and the pre-login cache is
        // cleared. Any other code shows a toast, with the code appended only in test or debug
        // builds, and closes the progress dialog.
        if (code == 6000) {
            // 获取登录验证 token 成功
            ApiRequests.localDirectLogin(content);

            // 清除预取号缓存
            JVerificationInterface.clearPreLoginCache(mContext);
        } else {
            // 登录验证 token 失败
            ToastUtil.showMessage(mContext, (LogUtils.testEnvEnabled || LogUtils.debugEnabled)
                    ? "一键登录失败," + "错误码:" + code : "一键登录失败");

            // 关闭进度蒙层
            closeProDialog();
        }
    }

    /**
     * Creates the handler before anything that posts to it, reads the AB extras, then picks the
     * carrier text, agreement title and agreement URL from AppBuildInfo.operatorCode; with none of
     * the three codes matched all three fields stay empty.
     */
    public final void initLocalData() {

        handler = new Handler(this); // 创建主线程Handler

        Intent intent = getIntent(); // 获取Intent
        abTagValue = intent.getStringExtra("abTag"); // AB标签
        abTargetUrlValue = intent.getStringExtra("abTargetUrl"); // AB目标URL

        if ("CU".equals(AppBuildInfo.operatorCode)) { // 中国联通
            operatorName = "中国联通提供认证服务";
            agreementName = "联通统\u2f00认证服务条款";
            agreementUrl = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
        } else if ("CM".equals(AppBuildInfo.operatorCode)) { // 中国移动
            operatorName = "中国移动提供认证服务";
            agreementName = "中国移动认证服务条款";
            agreementUrl = "https://wap.cmpassport.com/resources/html/contract.html";
        } else if ("CT".equals(AppBuildInfo.operatorCode)) { // 中国电信
            operatorName = "中国电信提供认证服务";
            agreementName = "天翼账号服务与隐私协议";
            agreementUrl = "https://ctaccount.21cn.com/agreementList.html?hidetop=true&appKey=YOUR_APP_KEY";
        } else {
            return;
        }
    }

    /**
     * Fetches system config only when AB testing is enabled and the launch intent left the tag or
     * the target URL empty. Example: enabled with a tag but no URL sends the request; disabled
     * never does. The receiver resumes a login only when the broadcast carries needContinueLogin.
     */
    public final void initRemoteData() {

        if (!(AppBuildInfo.abTestEnabled && (TextUtils.isEmpty(abTagValue) || TextUtils.isEmpty(abTargetUrlValue)))) {
            return;
        }

        ApiRequests.startReqSystemConfig(0, false);
    }

    public final void showExitToast() {
        Toast.makeText(this, "再点一次退出程序", Toast.LENGTH_SHORT).show();
    }

    /**
     * A second call finds the field null and does nothing.
     */
    public final void closeProDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Tears the whole app down: sets the exit flags, unregisters the receiver, reports the kill to
     * the analytics agent, resets the start tick, finishes every activity including the splash
     * screen, stops sounds, then kills background processes for the package and finally this
     * process.
     */
    public void killProcessArbitrary() {
        LogUtils.info("WELREVEX_MAINUI", "killProcessArbitrary--->");

        // 设置退出标记
        AppBuildInfo.isExiting = true;
        AppBuildInfo.isMainUiActive = false;
        BroadcastRegistrar.getInstance().unregisterReceiver(loginReceiver); // 注销广播
        MobclickAgent.onKillProcess(getApplicationContext());
        BaseApplication.appStartTick = 0L;
        BaseActivity.finishAll(); // 结束所有Activity
        SplashActivity.close(); // 关闭SplashActivity
        SoundUtil.getInstance().stopAll(); // 停止播放
        MobclickAgent.onKillProcess(this);
        finish();

        ActivityManager am = (ActivityManager) AppUtils.getAppContext(this).getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses("com.welrevex.main");
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Cancel callback of the debug dialog; the record test starts only when the reported button is
     * BUTTON_POSITIVE.
     */
    public static void onEnterRecordChoice(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AppUtils.enterRecordTest();
            AppUtils.startRecordTest();
        }
    }

    /**
     * Binds the one-key view right after its first inflation, showing the operator text and the
     * prefetched number. The agreement line is the carrier title plus fixed titles, and each span
     * is found by searching the text rather than by fixed offsets, because the carrier title's
     * length depends on the operator.
     */
    private void initOneKeyView() {

        oneKeyContainer = oneKeyView.findViewById(R.id.layout_one_key_container);
        phoneNumberText = oneKeyView.findViewById(R.id.tv_phone_number);
        operatorText = oneKeyView.findViewById(R.id.tv_operator);
        oneKeyLoginButton = oneKeyView.findViewById(R.id.tv_one_key_login);
        agreeCheckBox = oneKeyView.findViewById(R.id.icon_agree_toggle);
        oneKeyAgreementText = oneKeyView.findViewById(R.id.tv_one_key_login_agreement);
        switchToCodeText = oneKeyView.findViewById(R.id.tv_code_login_text);

        // operatorName was set by initLocalData, which onCreate runs before any view is shown.
        operatorText.setText(operatorName);
        phoneNumberText.setText(String.valueOf(AppBuildInfo.jVerifyPhone));

        ViewUtil.setOnClick(oneKeyLoginButton, () -> startQuickLogin());

        // 切换同意协议勾选状态
        ViewUtil.setOnClick(agreeCheckBox, () -> {
            // The image is picked from the old value before the flip, so an unticked box becomes
            // the selected image.
            agreeCheckBox.setBackgroundResource(agreed ? R.mipmap.icon_agree_unselected : R.mipmap.icon_agree_selected);
            agreed = !agreed;
        });

        ViewUtil.setOnClick(switchToCodeText, () -> this.showCodeLogin(VALUE.VLD_SHOW_TYPE_VERIFY_AGAIN));

        // 生成协议点击区域
        String text = "我同意并愿意遵守 " + agreementName
                + "、用户服务协议、隐私协议、儿童隐私协议、会员服务协议、Terms of Service、Privacy Policy";
        // Example: for a non-empty title of n characters the carrier span runs from 9 to 9 + n,
        // because the prefix before it is eight characters plus a space.
        int carrierIdx = text.indexOf(agreementName);
        SpannableString spannableString = new SpannableString(text);
        ClickSpan carrierSpan = new ClickSpan(Color.WHITE, true, (v) -> {
            Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
            intent.putExtra("startUrl", agreementUrl);
            intent.putExtra("closeBtnVisible", true);
            startActivity(intent);
        });
        spannableString.setSpan(carrierSpan, carrierIdx, carrierIdx + agreementName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // lastIndexOf lands in the fixed suffix for titles that appear there once, since the
        // suffix is the last part of the text, even if the carrier title held the same words.
        int userAgreementIdx = text.lastIndexOf("用户服务协议");
        ClickSpan userAgreementSpan = new ClickSpan(Color.WHITE, true, (v) -> {
            Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
            intent.putExtra("startUrl", AppUtils.getTermsUrl());
            intent.putExtra("closeBtnVisible", true);
            startActivity(intent);
        });
        // The fixed lengths 6, 4, 6, 6, 16 and 14 used in these spans are the character counts of
        // each title and must follow any change in wording.
        spannableString.setSpan(userAgreementSpan, userAgreementIdx, userAgreementIdx + 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The search starts after the carrier agreement name (天翼账号服务与隐私协议 ends in the same
        // words) and hits the standalone 隐私协议 only because it comes before 儿童隐私协议 in the text.
        // Reordering the list would move this link onto the wrong words.
        int privacyIdx = text.indexOf("隐私协议", carrierIdx + agreementName.length());
        ClickSpan privacySpan = new ClickSpan(Color.WHITE, true, (v) -> {
            Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
            intent.putExtra("startUrl", AppUtils.getPrivacyPolicyUrl());
            intent.putExtra("closeBtnVisible", true);
            startActivity(intent);
        });
        spannableString.setSpan(privacySpan, privacyIdx, privacyIdx + 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int childPrivacyIdx = text.indexOf("儿童隐私协议");
        ClickSpan childPrivacySpan = new ClickSpan(Color.WHITE, true, (v) -> {
            Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
            intent.putExtra("startUrl", AppUtils.getChildPolicyUrl());
            intent.putExtra("closeBtnVisible", true);
            startActivity(intent);
        });
        spannableString.setSpan(childPrivacySpan, childPrivacyIdx, childPrivacyIdx + 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int memberIdx = text.lastIndexOf("会员服务协议");
        ClickSpan memberSpan = new ClickSpan(Color.WHITE, true, (v) -> {
            Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
            intent.putExtra("startUrl", AppUtils.getMemberUrl());
            intent.putExtra("closeBtnVisible", true);
            startActivity(intent);
        });
        spannableString.setSpan(memberSpan, memberIdx, memberIdx + 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int termsEnIdx = text.lastIndexOf("Terms of Service");
        ClickSpan termsEnSpan = new ClickSpan(Color.WHITE, true, (v) -> {
            Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
            intent.putExtra("startUrl", AppUtils.getTermsOfServiceUrl());
            intent.putExtra("closeBtnVisible", true);
            startActivity(intent);
        });
        spannableString.setSpan(termsEnSpan, termsEnIdx, termsEnIdx + 16,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyEnIdx = text.lastIndexOf("Privacy Policy");
        ClickSpan privacyEnSpan = new ClickSpan(Color.WHITE, true, (v) -> {
            Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
            intent.putExtra("startUrl", AppUtils.getPrivacyPolicyUrl());
            intent.putExtra("closeBtnVisible", true);
            startActivity(intent);
        });
        spannableString.setSpan(privacyEnSpan, privacyEnIdx, privacyEnIdx + 14,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        oneKeyAgreementText.setText(spannableString);

        // 设置点击效果的颜色为透明
        oneKeyAgreementText.setHighlightColor(Color.TRANSPARENT);
        // 响应点击事件必须设置
        oneKeyAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Binds the phone-entry view once, on first inflation. showType decides whether the login
     * button or the send-code button with the one-key switch is visible, and it is captured by the
     * shared click handler and by the agreement text; since showCodeLogin only toggles visibility
     * afterwards, a later call with another type keeps this first type in those places.
     */
    private void initCodeView(int showType) {

        codeContainer = codeView.findViewById(R.id.layout_code_login_container);
        phoneEditText = codeView.findViewById(R.id.edt_phone);
        agreeToggleView = codeView.findViewById(R.id.view_agree_toggle);
        codeLoginAgreementText = codeView.findViewById(R.id.tv_agreement_code);
        switchToOneKeyLayout = codeView.findViewById(R.id.layout_one_key_login_text);
        sendCodeButton = codeView.findViewById(R.id.tv_send_code);
        loginButton = codeView.findViewById(R.id.tv_login);
        clearButton = codeView.findViewById(R.id.icon_clear);

        // Both buttons start disabled; the text watcher enables one only once the input is a valid
        // phone number.
        sendCodeButton.setEnabled(false);
        loginButton.setEnabled(false);

        if (showType == VALUE.VLD_SHOW_TYPE_VERIFY_AGAIN) {
            loginButton.setVisibility(View.GONE);
            switchToOneKeyLayout.setVisibility(View.VISIBLE);
            sendCodeButton.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
        }

        // Both buttons run the same requestVerifyCode; they differ only in which one is visible
        // for the current type.
        ViewUtil.setOnClickForAll(() -> this.requestVerifyCode(showType), sendCodeButton, loginButton);

        ViewUtil.setOnClick(switchToOneKeyLayout, () -> this.showOneKeyView());

        // 切换同意协议勾选状态
        ViewUtil.setOnClick(agreeToggleView, () -> {
            agreeToggleView.setBackgroundResource(agreed ? R.mipmap.icon_agree_unselected : R.mipmap.icon_agree_selected);
            agreed = !agreed;
        });

        // 设置点击事件：清空phoneEditText
        ViewUtil.setOnClick(clearButton, () -> {
            phoneEditText.setText("");
            // After clearing, the large size stays only while the field is focused, the same rule
            // the focus listener uses for empty input.
            phoneEditText.setFontSize(phoneEditText.isFocused() ? 86 : 48);
        });

        // Example: gaining focus with an empty field gives size 86 and no hint; losing focus with
        // a number typed keeps 86 because the stripped text is non-empty; losing focus while empty
        // gives 48 and shows the hint.
        phoneEditText.setOnFocusChangeListener((v, hasFocus) -> {
            String phone = phoneEditText.getText().toString().replace(" ", "");

            // 获焦或有输入时使用大字号
            phoneEditText.setFontSize(hasFocus || (!TextUtils.isEmpty(phone) && phone.length() > 0) ? 86 : 48);

            // 非获焦态时显示提示文字
            phoneEditText.setHint(hasFocus ? "" : "请输入手机号码");

            if (hasFocus) {
                InputMethodManager inputMethodManager = (InputMethodManager) AppUtils
                        .getAppContext(LoginActivity.this)
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(phoneEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // 输入变化时更新清除按钮和发送按钮状态（忽略空格）
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

                // Spaces are stripped before every check, so a number typed with spaces validates
                // the same as a bare one.
                String phone = text.toString().replace(" ", "");

                if (TextUtils.isEmpty(phone)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }

                // Only the visible button is updated; the hidden one keeps the state set by
                // initCodeView or showCodeLogin.
                if (sendCodeButton.getVisibility() == View.VISIBLE) {
                    sendCodeButton.setBackgroundResource(AppUtils.isPhoneNumber(phone)
                            ? R.drawable.bg_login_able : R.drawable.bg_login_disable);
                    sendCodeButton.setEnabled(AppUtils.isPhoneNumber(phone));
                    sendCodeButton.setTextColor(AppUtils.isPhoneNumber(phone)
                            ? Color.WHITE : 0xFFB1CFFB);
                }

                if (loginButton.getVisibility() == View.VISIBLE) {
                    loginButton.setBackgroundResource(AppUtils.isPhoneNumber(phone)
                            ? R.drawable.bg_login_able : R.drawable.bg_login_disable);
                    loginButton.setEnabled(AppUtils.isPhoneNumber(phone));
                    loginButton.setTextColor(AppUtils.isPhoneNumber(phone)
                            ? Color.WHITE : 0xFFB1CFFB);
                }
            }

            @Override
            public void afterTextChanged(Editable text) {

            }
        });

        // 当焦点在phoneEditText时，如果点击整个页面非phoneEditText的区域，就失焦phoneEditText
        codeContainer.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (phoneEditText.isFocused()) {
                        Rect rect = new Rect();
                        phoneEditText.getGlobalVisibleRect(rect);

                        float x = event.getRawX();
                        float y = event.getRawY();
                        if (!rect.contains((int) x, (int) y)) {

                            phoneEditText.clearFocus();
                            InputMethodManager imm = (InputMethodManager) AppUtils
                                    .getAppContext(LoginActivity.this)
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
                        }
                    }
                    break;
            }
            return true;
        });

        SpannableString spannableString;

        // The one-key branch builds the same searched, carrier-titled text as initOneKeyView; the
        // other branch puts spans at fixed offsets into a constant string.
        if (showType == VALUE.VLD_SHOW_TYPE_ONE_KEY) {
            String text = "我同意并愿意遵守 " + agreementName
                    + "、用户服务协议、隐私协议、儿童隐私协议、会员服务协议、Terms of Service、Privacy Policy";
            int carrierIdx = text.indexOf(agreementName);
            spannableString = new SpannableString(text);
            ClickSpan carrierSpan = new ClickSpan(Color.WHITE, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", agreementUrl);
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            spannableString.setSpan(carrierSpan, carrierIdx, carrierIdx + agreementName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int userAgreementIdx = text.lastIndexOf("用户服务协议");
            ClickSpan userAgreementSpan = new ClickSpan(Color.WHITE, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getTermsUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            spannableString.setSpan(userAgreementSpan, userAgreementIdx, userAgreementIdx + 6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int privacyIdx = text.indexOf("隐私协议", carrierIdx + agreementName.length());
            ClickSpan privacySpan = new ClickSpan(Color.WHITE, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getPrivacyPolicyUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            spannableString.setSpan(privacySpan, privacyIdx, privacyIdx + 4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int childPrivacyIdx = text.indexOf("儿童隐私协议");
            ClickSpan childPrivacySpan = new ClickSpan(Color.WHITE, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getChildPolicyUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            spannableString.setSpan(childPrivacySpan, childPrivacyIdx, childPrivacyIdx + 6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int memberIdx = text.lastIndexOf("会员服务协议");
            ClickSpan memberSpan = new ClickSpan(Color.WHITE, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getMemberUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            spannableString.setSpan(memberSpan, memberIdx, memberIdx + 6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int termsEnIdx = text.lastIndexOf("Terms of Service");
            ClickSpan termsEnSpan = new ClickSpan(Color.WHITE, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getTermsOfServiceUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            spannableString.setSpan(termsEnSpan, termsEnIdx, termsEnIdx + 16,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int privacyEnIdx = text.lastIndexOf("Privacy Policy");
            ClickSpan privacyEnSpan = new ClickSpan(Color.WHITE, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getPrivacyPolicyUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            spannableString.setSpan(privacyEnSpan, privacyEnIdx, privacyEnIdx + 14,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            // Offsets count characters of this exact string: the nine-character prefix puts 用户服务协议
            // at 9..14, so its span is 9 to 15; 隐私协议 sits at 16..19, 儿童隐私协议 at 21..26, 会员服务协议 at
            // 28..33, Terms of Service at 35..50 and Privacy Policy at 52..65. Any edit to the
            // wording shifts all of them.
            String agreementStr = "我同意并愿意遵守 用户服务协议、隐私协议、儿童隐私协议、会员服务协议、Terms of Service、Privacy Policy";
            spannableString = new SpannableString(agreementStr);

            spannableString.setSpan(new ClickSpan(Color.WHITE, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getTermsUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            }), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//超链接开始处和结束处

            spannableString.setSpan(new ClickSpan(Color.WHITE, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getPrivacyPolicyUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            }), 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//超链接开始处和结束处

            spannableString.setSpan(new ClickSpan(Color.WHITE, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getChildPolicyUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            }), 21, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//超链接开始处和结束处

            spannableString.setSpan(new ClickSpan(Color.WHITE, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getMemberUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            }), 28, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//超链接开始处和结束处

            spannableString.setSpan(new ClickSpan(Color.WHITE, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getTermsOfServiceUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            }), 35, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//超链接开始处和结束处

            spannableString.setSpan(new ClickSpan(Color.WHITE, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getPrivacyPolicyUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            }), 52, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//超链接开始处和结束处
        }

        codeLoginAgreementText.setText(spannableString);

        // 设置点击效果的颜色为透明
        codeLoginAgreementText.setHighlightColor(Color.TRANSPARENT);
        // 响应点击事件必须设置
        codeLoginAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Binds the code-entry view once; the back button returns to showCodeLogin with the actionType
     * of this first call, because later showVerifyLayer calls skip this method.
     */
    private void initVerifyView(int actionType) {
        verifyContainer = verifyView.findViewById(R.id.layout_verify_container);
        verificationInput = verifyView.findViewById(R.id.layout_verification_input);
        resendText = verifyView.findViewById(R.id.tv_resend);
        backContainer = verifyView.findViewById(R.id.icon_back_container);
        verifyButton = verifyView.findViewById(R.id.tv_verify);
        verifyButton.setEnabled(false);

        ViewUtil.setOnClick(backContainer, () -> this.showCodeLogin(actionType));

        // 验证按钮点击事件
        ViewUtil.setOnClick(verifyButton, () -> submitVerifyCode());

        // The verify button is enabled only while the input reports a complete code, and
        // submitVerifyCode reads the code from the same control.
        verificationInput.setOnCodeInputListener((index, complete) -> {
            // 响应验证按钮状态变更
            verifyButton.setEnabled(complete);
            verifyButton.setTextColor(complete ? Color.WHITE : 0xFFB1CFFB);
            verifyButton.setBackgroundResource(complete ? R.drawable.bg_login_able : R.drawable.bg_login_disable);
        });

        // 点击verifyContainer时收起键盘
        verifyContainer.setOnClickListener(v -> {
            verificationInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) AppUtils
                    .getAppContext(LoginActivity.this)
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(verificationInput.getWindowToken(), 0);
        });
    }

    /**
     * A positive time shows an HTML line with the seconds left and a resend label that can't be
     * tapped; zero or less shows a plain line whose resend label is a ClickSpan. Example: time 59
     * renders the sent-to message, then 59秒后可 and the label; time 0 makes the label tappable.
     */
    public final void updateResendCountdown(int time) {
        // 验证码已发送至XXXXXXXX，X秒后可重新获取
        if (time > 0) {
            String str = "<font color='#A8CDFF'>验证码已发送至"
                    + phoneNumber + "，请进入短信查收。"
                    + (time > 0 ? time + "秒后可 " : "") +
                    "</font>" +
                    "<font color='#FFFFFF'>重新获取验证码</font>";
            resendText.setText(Html.fromHtml(str));
        } else {
            String str = "验证码已发送至"
                    + phoneNumber + "，请进入短信查收。"
                    + (time > 0 ? time + "秒后可 " : "")
                    + "重新获取验证码";

            // 定义重新获取验证码按钮
            String linkText = "重新获取验证码";

            int idx = str.indexOf(linkText);
            SpannableString linkSpanString = new SpannableString(str);
            ClickSpan resendSpan = new ClickSpan(Color.WHITE, false, (v) -> onResendLinkClick(linkSpanString, v));
            linkSpanString.setSpan(resendSpan, idx, idx + linkText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            resendText.setText(linkSpanString);

            // 设置点击效果的颜色为透明
            resendText.setHighlightColor(Color.TRANSPARENT);
            // 响应点击事件必须设置
            resendText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Resends with requestType and then restores the same spanned text; if requestVerifyCode
     * refuses, only its toast appears and the link stays tappable.
     */
    public final void onResendLinkClick(SpannableString linkSpanString, View v) {

        requestVerifyCode(requestType);

        resendText.setText(linkSpanString);
        resendText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Used when the send broadcast reports failure: no timer was started, so the resend link is
     * tappable at once.
     */
    public final void showResendLink() {
        // 验证码发送至XXXXXXX失败，请点击 重新获取验证码
        String str = "验证码发送至" + phoneNumber +
                "失败，请点击 重新获取验证码";
        // 定义重新获取验证码按钮
        String linkText = "重新获取验证码";

        int idx = str.indexOf(linkText);
        SpannableString linkSpanString = new SpannableString(str);
        ClickSpan resendSpan = new ClickSpan(Color.WHITE, false, (v) -> onResendTextClick(linkSpanString, v));
        linkSpanString.setSpan(resendSpan, idx, idx + linkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        resendText.setText(linkSpanString);

        // 设置点击效果的颜色为透明
        resendText.setHighlightColor(Color.TRANSPARENT);
        // 响应点击事件必须设置
        resendText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Same behaviour as onResendLinkClick, for the failure text built by showResendLink.
     */
    public final void onResendTextClick(SpannableString linkSpanString, View v) {
        requestVerifyCode(requestType);

        resendText.setText(linkSpanString);
        resendText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Switches to state 4, records actionType for later resends, hides the other three views and
     * shows the code-entry view. A reused view has its verify button reset to the disabled look;
     * on first use the view is inflated and bound instead.
     */
    public final void showVerifyLayer(int actionType) {

        currentState = VALUE.VLD_SHOW_TYPE_VERIFY_CODE;
        requestType = actionType;

        if (authView != null && authView.getVisibility() == View.VISIBLE) {
            authView.setVisibility(View.GONE);
        }

        if (oneKeyView != null && oneKeyView.getVisibility() == View.VISIBLE) {
            oneKeyView.setVisibility(View.GONE);
        }

        if (codeView != null && codeView.getVisibility() == View.VISIBLE) {
            codeView.setVisibility(View.GONE);
        }

        if (verifyView != null) {
            verifyView.setVisibility(View.VISIBLE);
            verifyButton.setBackgroundResource(R.drawable.bg_login_disable);
            verifyButton.setEnabled(false);
            verifyButton.setTextColor(0xFFB1CFFB);
            return;
        }

        verifyViewStub = findViewById(R.id.view_stub_verify_code);
        verifyView = verifyViewStub.inflate();

        initVerifyView(actionType);
    }

    /**
     * Sets the state to actionType, creates countdownMap once, hides the other views (clearing any
     * typed code) and unticks the agreement. On reuse it also empties the phone field, hides the
     * clear button and disables the visible button: VERIFY_AGAIN (3) shows the send-code button
     * and the one-key switch, any other type the login button.
     */
    public final void showCodeLogin(int actionType) {
        currentState = actionType;

        if (countdownMap == null) {
            countdownMap = new HashMap();
        }

        if (authView != null && authView.getVisibility() == View.VISIBLE) {
            authView.setVisibility(View.GONE);
        }

        if (oneKeyView != null && oneKeyView.getVisibility() == View.VISIBLE) {
            oneKeyView.setVisibility(View.GONE);
        }

        if (verifyView != null && verifyView.getVisibility() == View.VISIBLE) {
            verifyView.setVisibility(View.GONE);
            verificationInput.clearCode();
        }

        // agreed is reset here, so the unticked image set below matches it.
        agreed = false;
        if (codeView != null) {
            codeView.setVisibility(View.VISIBLE);
            if (actionType == VALUE.VLD_SHOW_TYPE_VERIFY_AGAIN) {
                loginButton.setVisibility(View.GONE);
                switchToOneKeyLayout.setVisibility(View.VISIBLE);
                sendCodeButton.setVisibility(View.VISIBLE);
                sendCodeButton.setBackgroundResource(R.drawable.bg_login_disable);
                sendCodeButton.setEnabled(false);
                sendCodeButton.setTextColor(0xFFB1CFFB);
            } else {
                loginButton.setVisibility(View.VISIBLE);
                loginButton.setBackgroundResource(R.drawable.bg_login_disable);
                loginButton.setEnabled(false);
                loginButton.setTextColor(0xFFB1CFFB);
            }
            agreeToggleView.setBackgroundResource(R.mipmap.icon_agree_unselected);

            // 清空phoneEditText文本
            phoneEditText.setText("");
            phoneEditText.setFontSize(phoneEditText.isFocused() ? 86 : 48);

            // 隐藏clearButton按钮
            clearButton.setVisibility(View.GONE);
            return;
        }

        codeViewStub = findViewById(R.id.view_stub_code_login);
        codeView = codeViewStub.inflate();

        initCodeView(actionType);
    }

    /**
     * Sets state 1, unticks the agreement, hides the other views and shows the one-key view,
     * inflating and binding it only the first time.
     */
    public final void showOneKeyView() {
        currentState = VALUE.VLD_SHOW_TYPE_ONE_KEY;

        agreed = false;
        if (authView != null && authView.getVisibility() == View.VISIBLE) {
            authView.setVisibility(View.GONE);
        }

        if (codeView != null && codeView.getVisibility() == View.VISIBLE) {
            codeView.setVisibility(View.GONE);
        }

        if (verifyView != null && verifyView.getVisibility() == View.VISIBLE) {
            verifyView.setVisibility(View.GONE);
            verificationInput.clearCode();
        }

        if (oneKeyView != null) {
            oneKeyView.setVisibility(View.VISIBLE);
            agreeCheckBox.setBackgroundResource(R.mipmap.icon_agree_unselected);
            return;
        }

        oneKeyViewStub = findViewById(R.id.view_stub_one_key);
        oneKeyView = oneKeyViewStub.inflate();

        initOneKeyView();
    }

    /**
     * Binds the consent panel once; continue sets agreed and resumes the pending action, close
     * only hides the panel.
     */
    private void initAuthView() {
        authContainer = authView.findViewById(R.id.layout_auth_container);
        authCloseContainer = authView.findViewById(R.id.icon_close_container);

        authTitleText = authView.findViewById(R.id.tv_title);

        authAgreementText = authView.findViewById(R.id.tv_agreement);

        agreeAndContinueButton = authView.findViewById(R.id.tv_alt_login);

        authCloseView = authView.findViewById(R.id.icon_close);

        // 点击面板空白处不穿透到下层
        authView.setOnClickListener(v -> ignoreClick(v));

        ViewUtil.setOnClick(agreeAndContinueButton, () -> {
            // Consent given in the panel counts as agreement, so the blocked action goes ahead.
            // pendingType VLD_SHOW_TYPE_ONE_KEY continues one-key login; any other value is the code-view action type
            // handed back to requestVerifyCode. On the code path, showVerifyLayer hides this
            // panel.
            agreed = true; // 同意后继续执行被拦截的操作
            if (pendingType == VALUE.VLD_SHOW_TYPE_ONE_KEY) {
                startQuickLogin();
            } else {
                requestVerifyCode(pendingType);
            }
        });

        // Closing leaves agreed false, so the next login attempt opens the panel again.
        ViewUtil.setOnClick(authCloseView, () -> authView.setVisibility(View.GONE));
    }

    /**
     * Has no body; the listener that calls it makes the panel clickable, and that alone keeps taps
     * from reaching the views beneath.
     */
    public static void ignoreClick(View v) {
    }

    /**
     * Rebuilt on every showAuthPanel because the carrier title appears only when the pending
     * action is one-key login. The links use their own colour, and the text drops the
     * nine-character prefix, so the fixed offsets in the else branch are the code-view ones minus
     * 9: 用户服务协议 runs 0 to 6, Privacy Policy 43 to 57.
     */
    public final void setupAuthPanelAgreementText(int actionType) {
        SpannableString authSpannableString;
        int linkColor = 0xFF2B8DF4;

        if (actionType == VALUE.VLD_SHOW_TYPE_ONE_KEY) {
            String text = agreementName
                    + "、用户服务协议、隐私协议、儿童隐私协议、会员服务协议、Terms of Service、Privacy Policy";
            int carrierIdx = text.indexOf(agreementName);
            authSpannableString = new SpannableString(text);
            ClickSpan carrierSpan = new ClickSpan(linkColor, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", agreementUrl);
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            authSpannableString.setSpan(carrierSpan, carrierIdx, carrierIdx + agreementName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int userAgreementIdx = text.lastIndexOf("用户服务协议");
            ClickSpan userAgreementSpan = new ClickSpan(linkColor, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getTermsUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            authSpannableString.setSpan(userAgreementSpan, userAgreementIdx, userAgreementIdx + 6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int privacyIdx = text.indexOf("隐私协议", carrierIdx + agreementName.length());
            ClickSpan privacySpan = new ClickSpan(linkColor, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getPrivacyPolicyUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            authSpannableString.setSpan(privacySpan, privacyIdx, privacyIdx + 4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int childPrivacyIdx = text.indexOf("儿童隐私协议");
            ClickSpan childPrivacySpan = new ClickSpan(linkColor, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getChildPolicyUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            authSpannableString.setSpan(childPrivacySpan, childPrivacyIdx, childPrivacyIdx + 6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int memberIdx = text.lastIndexOf("会员服务协议");
            ClickSpan memberSpan = new ClickSpan(linkColor, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getMemberUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            authSpannableString.setSpan(memberSpan, memberIdx, memberIdx + 6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int termsEnIdx = text.lastIndexOf("Terms of Service");
            ClickSpan termsEnSpan = new ClickSpan(linkColor, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getTermsOfServiceUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            authSpannableString.setSpan(termsEnSpan, termsEnIdx, termsEnIdx + 16,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int privacyEnIdx = text.lastIndexOf("Privacy Policy");
            ClickSpan privacyEnSpan = new ClickSpan(linkColor, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getPrivacyPolicyUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            });
            authSpannableString.setSpan(privacyEnSpan, privacyEnIdx, privacyEnIdx + 14,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String agreementStr = "用户服务协议、隐私协议、儿童隐私协议、会员服务协议、Terms of Service、Privacy Policy";
            authSpannableString = new SpannableString(agreementStr);

            authSpannableString.setSpan(new ClickSpan(linkColor, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getTermsUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            }), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 超链接开始处和结束处

            authSpannableString.setSpan(new ClickSpan(linkColor, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getPrivacyPolicyUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            }), 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 超链接开始处和结束处

            authSpannableString.setSpan(new ClickSpan(linkColor, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getChildPolicyUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            }), 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 超链接开始处和结束处

            authSpannableString.setSpan(new ClickSpan(linkColor, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getMemberUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            }), 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 超链接开始处和结束处

            authSpannableString.setSpan(new ClickSpan(linkColor, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getTermsOfServiceUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            }), 26, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 超链接开始处和结束处

            authSpannableString.setSpan(new ClickSpan(linkColor, true, (v) -> {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("startUrl", AppUtils.getPrivacyPolicyUrl());
                intent.putExtra("closeBtnVisible", true);
                startActivity(intent);
            }), 43, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 超链接开始处和结束处
        }

        authAgreementText.setText(authSpannableString);

        // 设置点击效果的颜色为透明
        authAgreementText.setHighlightColor(Color.TRANSPARENT);
        // 响应点击事件必须设置
        authAgreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The AB extras are passed on only when AB testing is enabled. With file logging on, a dialog
     * chooses between the record test and the home screen; otherwise the home screen starts and
     * this activity finishes at once.
     */
    public final void navigateToHome() {
        Intent intent = new Intent(LoginActivity.this, Xiaobanlong.class);
        if (AppBuildInfo.abTestEnabled) { // 传递AB标签和AB目标URL
            intent.putExtra("abTag", abTagValue);
            intent.putExtra("abTargetUrl", abTargetUrlValue);
        }
        if (LogUtils.fileLogEnabled) { // 弹出选择进入录音测试还是主页的对话框
            ConfirmDialog dialog = new ConfirmDialog(LoginActivity.this, R.layout.popu_dialog);
            dialog.setTitle("温馨提示");
            dialog.setMessage("登录成功！请选择进入录音测试，还是进入HeeYo主页?");
            dialog.setCancelText("进入录音测试");
            dialog.setConfirmText("进入HeeYo");
            dialog.setCancelListener(LoginActivity::onEnterRecordChoice);
            dialog.setConfirmListener((which) -> onDebugDialogChoice(intent, dialog, which));
            dialog.showDialog();
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Record-test mode is turned on only when which is 0; either way the prepared home intent
     * starts, this activity finishes and the dialog is dismissed.
     */
    public final void onDebugDialogChoice(Intent intent, ConfirmDialog dialog, int which) {
        AppUtils.setUserRecordTestMode(which == 0);
        startActivity(intent);
        finish();
        dialog.dismiss();
    }

    /**
     * Stores the blocked action in pendingType, shows the panel (inflating and binding it on first
     * use) and rebuilds its agreement text for that action.
     */
    public final void showAuthPanel(int pendingType) {
        this.pendingType = pendingType;
        if (authView != null) {
            authView.setVisibility(View.VISIBLE);
        } else {
            authViewStub = findViewById(R.id.view_stub_auth_panel);
            authView = authViewStub.inflate();

            initAuthView();
        }

        setupAuthPanelAgreementText(pendingType);
    }

    /**
     * Without consent it opens the panel with pendingType 1 and returns. Otherwise it shows the
     * progress dialog and posts the 11000 ms timeout, which outlasts the 10000 ms given to
     * loginAuth.
     */
    public final void startQuickLogin() {
        if (!agreed) {
            showAuthPanel(VALUE.VLD_SHOW_TYPE_ONE_KEY);
            return;
        }

        // 进度蒙层
        loadingDialog = ProgressDialog.show(mContext, "登录中..", "登录中..请稍候....", true, true);

        // 开始蒙层
        this.loadingDialog.show();

        // 设置登录超时回调
        AppUtils.postDelayedMessage(handler, VALUE.MSG_LOGIN_TIMEOUT, 11000L);

        // When config is fetched first, the receiver later cancels the timeout, closes the dialog
        // and calls this method again; agreed is still true, so the second run opens a new dialog,
        // posts a new timeout and reaches loginAuth.
        if (AppBuildInfo.abTestEnabled && (TextUtils.isEmpty(abTagValue) || TextUtils.isEmpty(abTargetUrlValue))) {
            ApiRequests.startReqSystemConfig(0, true);
        } else {
            JVerificationInterface.loginAuth(mContext, 10000, this::onOneKeyAuthResult);
        }
    }

    /**
     * Checks run in order: consent (opening the panel with actionType as pendingType), phone
     * format, then the per-number countdown. Only then does it show a dialog, send the request and
     * switch to the code-entry view, without waiting for the send result. Example: the same number
     * 40 s after a successful send has 80 left and is refused.
     */
    public final void requestVerifyCode(int actionType) {

        if (!agreed) {
            showAuthPanel(actionType);
            return;
        }
        // Every space is removed, as the text watcher does before enabling the buttons.
        phoneNumber = phoneEditText.getText().toString().replace(" ", "");
        if (!AppUtils.isPhoneNumber(phoneNumber)) {
            ToastUtil.showMessage(mContext, "手机号格式错误");
            return;
        }

        // The cast unboxes the Integer stored by SendCodeTimer.
        if (countdownMap.containsKey(phoneNumber) &&
                (int) countdownMap.get(phoneNumber) > 0) {
            ToastUtil.showMessage(mContext, "验证码发送太频繁，请稍后再试");
            return;
        }

        // 进度蒙层
        loadingDialog = ProgressDialog.show(this, "获取中..", "获取中..请稍候....", true, true);

        // 开始蒙层
        this.loadingDialog.show();

        // 发送验证码请求
        ApiRequests.startReqLoginCode(phoneNumber);

        // The view changes before the result arrives; on failure the receiver replaces the resend
        // text with showResendLink.
        showVerifyLayer(actionType);
    }

    /**
     * AuthGuard's lock is checked first and ends with its own tip; the 30-minute window below is a
     * separate check.
     */
    public final void submitVerifyCode() {

        if (AuthGuard.isLocked(LoginActivity.this)) {
            AuthGuard.showLockTip(mContext);
            return;
        }

        // 错误输入锁定30分钟的剩余秒数
        int duration = 1800 - (int) ((System.currentTimeMillis() - AppUtils.getLastRequestTick()) / 1000L);

        // duration is the seconds left of an 1800 s window that starts at the last request tick,
        // which loginReceiver updates on failure code 1315. Example: a tick 600 s ago leaves 1200
        // and blocks submission; after 1800 s duration is 0 or less and submission goes ahead.
        if (duration > 0) {
            // The wait is appended only in the test environment. Example: 125 s prints 2分5秒 and 45 s
            // prints 45秒.
            ToastUtil.showMessage(mContext, "错误输入达到5次，请30分钟后再试" +
                    (LogUtils.testEnvEnabled ? ((duration > 60 ? ",还需等待" + duration / 60 + "分" + duration % 60 + "秒"
                            : ",还需等待" + String.format("%02d", duration % 60) + "秒")) : ""));

            return;
        }

        // 显示进度蒙层
        showWaitDialog("验证中...请勿退出");

        // Same config-first rule as startQuickLogin; the receiver resumes through submitVerifyCode
        // because currentState is 4 here, not 1. phoneNumber is the number saved when the code was
        // requested.
        if (AppBuildInfo.abTestEnabled && (TextUtils.isEmpty(abTagValue) || TextUtils.isEmpty(abTargetUrlValue))) {
            ApiRequests.startReqSystemConfig(0, true);
        } else {
            String code = verificationInput.getVerificationCode();
            ApiRequests.startCodeLogin(phoneNumber, code);
        }
    }

    /**
     * Shared constants; types 2 and 3 both show the phone-entry view and differ only in which
     * buttons appear there.
     */
    public class VALUE {
        /**
         * These values are shared by currentState, pendingType and requestType.
         */
        public static final long PRESS_EXIT_TIME = 5000L; // 双击返回键退出的间隔
        public static final int VLD_SHOW_TYPE_ONE_KEY = 1;
        public static final int VLD_SHOW_TYPE_CODE_LOGIN = 2;
        public static final int VLD_SHOW_TYPE_VERIFY_AGAIN = 3;
        public static final int VLD_SHOW_TYPE_VERIFY_CODE = 4;
        /**
         * The what value of the 11000 ms timeout posted by startQuickLogin and cancelled by the
         * one-key and system-config branches of the receiver.
         */
        public static final int MSG_LOGIN_TIMEOUT = 1; // 一键登录超时消息
    }

    /**
     * 登录广播接收器
     * 处理本次登录流程中的所有广播：一键免密登录结果、验证码发送结果、
     * 验证码登录结果、系统配置获取结果
     */
    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        // A missing RESULT extra defaults to 2, so every branch that reads it treats that case as
        // a failure.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String reason;
            if (action.equals(AppBuildInfo.ACTION_LOCAL_DIRECT_LOGIN)) { // 一键免密登录结果
                LogUtils.info("WELREVEX_BASE", "LoginActivity onReceive--->LOCAL_DIRECT_LOGIN");
                int resultCode = intent.getIntExtra("RESULT", 2);

                // The timeout is cancelled before anything else so it can't fire again after this
                // result.
                AppUtils.cancelMessage(handler, VALUE.MSG_LOGIN_TIMEOUT);

                closeProDialog();
                AppUtils.handleLoginResult(LoginActivity.this);

                if (resultCode == 1) { // 成功
                    ToastUtil.showSuccess(LoginActivity.this, "登录成功");
                    navigateToHome();
                } else if (resultCode == 2 || resultCode == 3) { // 失败或超时
                    reason = intent.getStringExtra("FAILMSG");
                    ToastUtil.showMessage(mContext, TextUtils.isEmpty(reason) ? "网络异常,请刷新重试" : reason);
                }
            } else if (action.equals(AppBuildInfo.ACTION_SMS_CODE_SENT)) { // 验证码发送结果
                int resultCode = intent.getIntExtra("RESULT", 2);
                if (resultCode == 1) { // 成功

                    // verifyButton exists by now because requestVerifyCode switched to the
                    // code-entry view before sending.
                    verifyButton.setEnabled(false);
                    verifyButton.setBackgroundResource(R.drawable.bg_login_disable);

                    // Re-evaluates the phone-entry buttons from the current field text, using the
                    // same rule as the text watcher.
                    String phone = phoneEditText.getText().toString().replace(" ", "");
                    if (sendCodeButton.getVisibility() == View.VISIBLE) {
                        sendCodeButton.setBackgroundResource(AppUtils.isPhoneNumber(phone)
                                ? R.drawable.bg_login_able : R.drawable.bg_login_disable);
                        sendCodeButton.setEnabled(AppUtils.isPhoneNumber(phone));
                    }

                    if (loginButton.getVisibility() == View.VISIBLE) {
                        loginButton.setBackgroundResource(AppUtils.isPhoneNumber(phone)
                                ? R.drawable.bg_login_able : R.drawable.bg_login_disable);
                        loginButton.setEnabled(AppUtils.isPhoneNumber(phone));
                    }

                    // The timer is keyed by phoneNumber as it was when the code was requested.
                    // start() delivers its first tick through the main looper after this receiver
                    // returns, so updateSmsObtainTick below has already run when onTick first reads
                    // the send time.
                    SendCodeTimer timer = new SendCodeTimer(phoneNumber,
                            120000L, // 120s
                            1000L);
                    // Kept so onDestroy can cancel it.
                    sendCodeTimers.add(timer);
                    timer.start();

                    AppUtils.showToast(LoginActivity.this, "验证码已发送，请查收短信", R.mipmap.icon_toast_ok);
                    closeProDialog();

                    appInstance.setNeedPhoneVerifyCode(true);
                    AppUtils.updateSmsObtainTick();
                } else if (resultCode == 2 || resultCode == 3) { // 失败或超时
                    closeProDialog();

                    // Shows the server message when present, otherwise the default, then swaps the
                    // resend text for the tappable retry link.
                    String errorMsg = intent.getStringExtra("FAILMSG");
                    intent.getIntExtra("FAILCODE", 0);
                    String toastStr = "获取验证码失败";
                    if (!TextUtils.isEmpty(errorMsg)) {
                        toastStr = errorMsg;
                    }

                    Toast.makeText(LoginActivity.this, toastStr, Toast.LENGTH_SHORT).show();

                    showResendLink();
                }
            } else if (AppBuildInfo.ACTION_RECEIVE_LOGIN_PHONE.equals(intent.getAction())) { // 验证码登录结果
                LogUtils.info("WELREVEX_BASE", "VerificationCodeActivity ApiRequests broadcastReceiver onReceive--->RECEIVE_LOGIN_PHONE");
                // 关闭请求进度对话框
                closeWaitDialog();

                // 判断广播返回值 成功or失败
                int resultCode = intent.getIntExtra("RESULT", 2);
                String errorMsg = null;
                String toastStr = "";
                switch (resultCode) {
                    case 1: // 成功
                        toastStr = "登录成功";
                        ToastUtil.showSuccess(mContext, toastStr);
                        navigateToHome();

                        break;
                    default: // 失败、超时或其它异常
                        errorMsg = intent.getStringExtra("FAILMSG");
                        int errorCode = intent.getIntExtra("FAILCODE", 0);
                        // Codes 1282, 1283 and 1285 get fixed messages; any other code shows
                        // FAILMSG or the default, and 1315 also restarts the 1800 s window that
                        // submitVerifyCode checks.
                        if (errorCode == 1282) {
                            ToastUtil.showMessage(mContext, "验证码错误");
                        } else if (errorCode == 1283) {
                            ToastUtil.showMessage(mContext, "验证码过期");
                        } else if (errorCode == 1285) {
                            ToastUtil.showMessage(mContext, "帐号已登录超过5个设备");
                        } else {
                            if (errorCode == 1315) {
                                AppUtils.updateLastRequestTick();
                            }

                            toastStr = "网络异常，请刷新重试";
                            if (!TextUtils.isEmpty(errorMsg)) {
                                toastStr = errorMsg;
                            }
                            ToastUtil.showMessage(mContext, toastStr);
                        }
                        break;
                }
            } else if ("CHANGE_PHONE_VERIFY_CODE".equals(intent.getAction())) {
                LogUtils.info("WELREVEX_BASE", "VerificationCodeActivity ApiRequests broadcastReceiver onReceive--->CHANGE_PHONE_VERIFY_CODE");
                closeWaitDialog();
            } else if (action.equals(AppBuildInfo.ACTION_RECEIVE_SYSTEM_CONFIG)) { // 系统配置获取结果
                LogUtils.info("WELREVEX_BASE", "LoginActivity onReceive--->RECEIVE_SYSTEM_CONFIG");
                int resultCode = intent.getIntExtra("RESULT", 2);
                // On success the fields take the AppConfig values, even empty ones. Only a
                // broadcast carrying needContinueLogin resumes anything: both dialogs and the
                // timeout are cleared, then startQuickLogin runs in state 1 and submitVerifyCode
                // in any other state, unless a value is still empty.
                if (resultCode == 1) { // 成功
                    abTagValue = AppConfig.abTag;
                    abTargetUrlValue = AppConfig.abTargetUrl;
                    if (intent.getBooleanExtra("needContinueLogin", false)) {
                        closeProDialog();
                        closeWaitDialog();

                        // 停止登录超时计时
                        AppUtils.cancelMessage(handler, VALUE.MSG_LOGIN_TIMEOUT);

                        if (TextUtils.isEmpty(abTagValue) || TextUtils.isEmpty(abTargetUrlValue)) {
                            ToastUtil.showMessage(mContext, "网络异常,请刷新重试");
                        } else {
                            if (currentState == VALUE.VLD_SHOW_TYPE_ONE_KEY) {
                                startQuickLogin();
                            } else {
                                submitVerifyCode();
                            }
                        }
                    }
                } else if (resultCode == 2 || resultCode == 3) { // 失败或超时
                    // Dialogs close only for a broadcast tied to a pending login; the failure
                    // toast is shown either way.
                    if (intent.getBooleanExtra("needContinueLogin", false)) {
                        closeProDialog();
                        closeWaitDialog();
                    }
                    reason = intent.getStringExtra("FAILMSG");
                    ToastUtil.showMessage(mContext, TextUtils.isEmpty(reason) ? "网络异常,请刷新重试" : reason);
                }
            }
        }
    };

    /**
     * Runs 11000 ms after startQuickLogin unless a result broadcast cancelled the message: closes
     * the progress dialog and shows a failure toast. Returning false for every message lets the
     * Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == VALUE.MSG_LOGIN_TIMEOUT) {
            LogUtils.info("WELREVEX_BASE", "LoginActivity handleMessage--->MSG_LOGIN_TIMEOUT");

            closeProDialog();
            ToastUtil.showMessage(this, "登录失败,请稍候再试！");
        }
        return false;
    }
}
