/*
 * Sends the app's account, SMS code, system config and payment requests, parses the replies, and
 * reports each outcome as a broadcast through BroadcastRegistrar carrying an integer RESULT extra
 * (1 success, 2 server rejection, 3 local or network failure; the payment status parser uses only
 * 1 and 2). Each request method first calls buildCommonParams, then toJsonObject, and answers a
 * null body with a RESULT 3 broadcast instead of sending anything. Replies are handled in the
 * HttpPostRequest or ApiClient callbacks, and most parsers pass the reply, with requestUrl added,
 * to AppUtils.refreshTokenAndServerTick before acting on rc. The code shares static state: parsers
 * set the loggedIn and configLoaded flags, and the config reply writes AppConfig.abTag, which
 * later login requests send.
 */
package api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.welrevex.main.AppBuildInfo;
import com.welrevex.main.AppConfig;
import com.welrevex.main.BaseApplication;
import com.welrevex.main.Xiaobanlong;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.BroadcastRegistrar;
import app.util.LogUtils;

/**
 * 【接口请求辅助类】
 */

public abstract class ApiRequests {
    /**
     * Read once when the class initialises, so BaseApplication.INSTANCE must already be set at
     * that point, or this field stays null until something reassigns it. Methods that take no
     * Context pass it to buildCommonParams.
     */
    public static BaseApplication app = BaseApplication.INSTANCE; //引用Application

    /**
     * Each URL string is fixed at class load from LogUtils.testEnvEnabled: false gives https with
     * the bare host, true gives http with "test." in front of the host. Changing testEnvEnabled
     * later does not rebuild any of these fields.
     */
    public static String loginOneClickUrl = (LogUtils.testEnvEnabled ? "http://" : "https://") + (LogUtils.testEnvEnabled ? "test." : "") + "app.example/session/login/oneclick"; //本机号码一键登录接口Api
    public static String loginPhoneUrl = (LogUtils.testEnvEnabled ? "http://" : "https://") + (LogUtils.testEnvEnabled ? "test." : "") + "app.example/session/login/phone"; //验证码/本机号码登录接口Api
    public static String loginUidUrl = (LogUtils.testEnvEnabled ? "http://" : "https://") + (LogUtils.testEnvEnabled ? "test." : "") + "app.example/session/login/uid"; //按照uid号登录接口Api
    public static String logonUidUrl = (LogUtils.testEnvEnabled ? "http://" : "https://") + (LogUtils.testEnvEnabled ? "test." : "") + "app.example/session/logon/uid";
    public static String smsLoginCodeUrl = (LogUtils.testEnvEnabled ? "http://" : "https://") + (LogUtils.testEnvEnabled ? "test." : "") + "app.example/v2/sms/logincode"; //获取登录验证码接口Api
    public static String smsVerifyCodeUrl = (LogUtils.testEnvEnabled ? "http://" : "https://") + (LogUtils.testEnvEnabled ? "test." : "") + "app.example/v2/sms/verifycode"; //检测验证码接口Api
    public static String accountDeleteUrl = (LogUtils.testEnvEnabled ? "http://" : "https://") + (LogUtils.testEnvEnabled ? "test." : "") + "app.example/account/delete"; //注销帐号接口Api
    public static String systemConfigUrl = (LogUtils.testEnvEnabled ? "http://" : "https://") + (LogUtils.testEnvEnabled ? "test." : "") + "app.example/system/config"; //配置系统Ab包
    public static String phoneVerifyCodeUrl = (LogUtils.testEnvEnabled ? "http://" : "https://") + (LogUtils.testEnvEnabled ? "test." : "") + "user.app.example/v2/sms/phone/verifycode"; //手机获取验证码接口Api
    public static String prepayUrl = (LogUtils.testEnvEnabled ? "http://" : "https://") + (LogUtils.testEnvEnabled ? "test." : "") + "app.example/pay/hy/weixin/prepare"; //创建微信支付订单
    /**
     * The negated tests pick the same result as the lines above: https with no prefix normally,
     * and http with "test." in the test environment.
     */
    public static String payStatusUrl = (!LogUtils.testEnvEnabled ? "https://" : "http://") + (!LogUtils.testEnvEnabled ? "" : "test.") + "app.example/pay/hy/weixin/status"; //查询微信支付状态

    /**
     * Set to true only in parseLoginInfo, after a successful reply with uinfo passes the uid
     * check; no method here sets it back to false.
     */
    public static boolean loggedIn = false; //是否登录成功,默认false
    /**
     * Set to true only when the system config reply has rc 0; no method here resets it.
     */
    public static boolean configLoaded = false; //是否拉到了系统配置,默认false

    /* 一键登录处理 */
    public static boolean handleLoginInfo(String requestUrl, String jsonInfo, String actionName, boolean uidChangeConfirmed) {
        return parseLoginInfo(requestUrl, jsonInfo, actionName, uidChangeConfirmed);
    }

    /* 创建支付订单处理 */
    public static void handlePrepayResult(String paramObj) {
        parsePrepayInfo(paramObj);
    }

    /* 上报支付状态处理 */
    public static void handleReportResult(String requestUrl, String paramObj) {
        parseReportInfo(requestUrl, paramObj);
    }

    /*将map转成jsonObject*/
    public static JSONObject toJsonObject(HashMap params) {
        JSONObject returnObj = null;
        try {
            JSONObject paramsObj = new JSONObject();
            Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                paramsObj.put(entry.getKey(), entry.getValue());
            }
            returnObj = paramsObj;
        } catch (Exception ignored) {

        }
        // A null return is the only failure signal. Every request method checks for it and
        // broadcasts RESULT 3 instead of posting.
        return returnObj;
    }

    /*构建公共参数*/
    public static HashMap buildCommonParams(Context context) {
        HashMap params = new HashMap<>();
        params.put("app", "0");//平台
        params.put("skid", AppUtils.getUserIdHash(context));//哈希校验值
        //调试版本才会加的参数
        if (LogUtils.testEnvEnabled) {
            params.put("pushcid", TextUtils.isEmpty(AppConfig.pushCid) ? "" : AppConfig.pushCid);
            params.put("umtoken", !TextUtils.isEmpty(AppConfig.umToken) ? AppConfig.umToken : "");
        }
        params.put("version", AppBuildInfo.getVersion());//版本号
        params.put("oaid", AppConfig.oaid);//oaid
        params.put("channel", AppConfig.channel);//下包渠道
        params.put("havesim", AppUtils.hasSim(context) ? "1" : "0");//是否插入了Sim卡
        params.put("havewx", (AppUtils.isAppInstalled(context, "com.tencent.mm")) ? "1" : "0");//是否安装了微信
        params.put("os", AppUtils.getOsVersion());//系统版本
        params.put("maker", AppUtils.getMaker());//设备制造者
        params.put("model", AppUtils.getModel());//设备型号
        // Sent as the decimal string of AppConfig.pageSize; for example, 20 becomes "20".
        params.put("hd", String.valueOf(AppConfig.pageSize));
        // The two branches are exclusive. When needsTokenRefresh is true, the request carries
        // device identifiers and the stored uid. Otherwise it carries authToken, taken from
        // AppConfig.lastUrl, plus uid and udid only in test builds.
        if (AppUtils.needsTokenRefresh()) {
            params.put("udid", AppUtils.getDeviceUdid(context));//手机系统读取的udid参数
            params.put("deviceid", AppUtils.getDeviceId(context));//手机系统读取的deviceid参数
            params.put("device", AppConfig.defaultOption);
            // Concatenating with "" sends the stored id as a string, the same as in the test-only
            // branch below.
            params.put("uid", "" + AppUtils.getStoredUserId(context));
        } else {
            params.put("authToken", AppConfig.lastUrl);
            //调试版本才会加的参数
            if (LogUtils.testEnvEnabled) {
                // This branch reads the stored uid through Xiaobanlong.instance rather than the
                // context argument used everywhere else in the method.
                params.put("uid", "" + AppUtils.getStoredUserId(Xiaobanlong.instance));
                params.put("udid", AppUtils.getDeviceUdid(context));//手机系统读取的udid参数
            }
        }
        return params;
    }

    /* 调用一键登录接口 */
    public static void localDirectLogin(String localLoginCode) {
        LogUtils.info("WELREVEX_BASE", "ApiRequests localDirectLogin--->");
        if (LogUtils.debugEnabled)
            AppUtils.writeLog("调用本机一键登录接口:" + loginOneClickUrl);
        //参数拼装,+转义为%2B
        HashMap<String, String> params = buildCommonParams(app);
        // Only '+' is escaped: "ab+c/d" is sent as "ab%2Bc/d", and other characters pass
        // unchanged. A null localLoginCode throws here, before any broadcast.
        params.put("loginToken", localLoginCode.replace("+", "%2B"));
        // Uses whatever abTag startReqSystemConfig last stored, which may be empty if config has
        // not arrived yet.
        params.put("tag", AppConfig.abTag);
        //转jsonObject
        JSONObject jsonObject = toJsonObject(params);
        // This failure is reported on the same one-click action that the network callbacks use, so
        // listeners see RESULT 3 either way.
        if (jsonObject == null) {
            BroadcastRegistrar.getInstance().sendBroadcast(new Intent(AppBuildInfo.ACTION_ONECLICK_LOGIN_RESULT).putExtra("RESULT", 3));
            return;
        }
        LogUtils.info("WELREVEX_BASE", "ApiRequests " + "localDirectLogin" + "--->APIEXPLICIT_DEBUG:" + LogUtils.apiExplicitDebug); //(程序调用方法)
        // Network failure broadcasts RESULT 3 itself. A reply is handed to parseLoginInfo with
        // uidChangeConfirmed true, so the previous user's info is always cleared before the new
        // uinfo is applied, and the status map is updated after parsing.
        new HttpPostRequest(loginOneClickUrl, "/session/login/oneclick", jsonObject, new HttpPostRequest.Callback() {
            @Override
            public void onError(Throwable throwable, int code, String url) {
                LogUtils.info("WELREVEX_BASE", "ApiRequests " + "localDirectLogin" + " onError--->exception:" + (throwable == null ? "empty" : throwable.getMessage())); //(接口回调方法)
                BroadcastRegistrar.getInstance().sendBroadcast(new Intent(AppBuildInfo.ACTION_ONECLICK_LOGIN_RESULT).putExtra("RESULT", 3));
                recordApiStatus("session/login/oneclick接口", "调用失败(网络?)");
                if (LogUtils.debugEnabled)
                    AppUtils.writeLog("本机一键登录接口调用失败,回调onError接口");

            }

            @Override
            public void onSuccess(String responseInfo, String requestUrl) {
                LogUtils.info("WELREVEX_BASE", "ApiRequests " + "localDirectLogin" + " onNext--->rs:" + responseInfo); //(接口回调方法)
                if (LogUtils.debugEnabled)
                    AppUtils.writeLog("本机一键登录接口调用成功,返回数据:" + responseInfo);
                //处理结果
                ApiRequests.handleLoginInfo(loginOneClickUrl, responseInfo, AppBuildInfo.ACTION_ONECLICK_LOGIN_RESULT, true); //解析json对象
                recordApiStatus("session/login/oneclick接口", "正常回调onNext"); //更新状态
            }
        });
    }

    /* 调用创建支付订单接口 */
    public static void obtainPrepayInfo(Context context, JSONObject goodItemInfo) {
        LogUtils.info("WELREVEX_BASE", "ApiRequests obtainPrepayinfo--->");
        if (LogUtils.debugEnabled)
            AppUtils.writeLog("调用创建微信支付订单接口:" + prepayUrl);
        //参数拼装
        HashMap params = buildCommonParams(context);
        JSONObject payParamsJson = toJsonObject(params);
        if (payParamsJson == null) {
            BroadcastRegistrar.getInstance().sendBroadcast(new Intent("ACTION_RECEIVE_WXPAYINFO").putExtra("RESULT", 3));
            return;
        }
        // The opt getters turn missing goods fields into "" or 0. If goodItemInfo is null, the
        // first optString throws, the exception is only printed, and the request is still sent
        // without any goods fields.
        try {
            payParamsJson.put("buyver", goodItemInfo.optString("buyver"));
            payParamsJson.put("goodsId", goodItemInfo.optInt("goodsId"));//当前窗口的商品ID
            payParamsJson.put("goodsType", goodItemInfo.optInt("goodsType"));//商品类型
            payParamsJson.put("goodsName", goodItemInfo.optString("goodsName"));//当前窗口的商品名称
            payParamsJson.put("priceTotal", goodItemInfo.optInt("priceTotal"));//当前窗口的商品价格
            payParamsJson.put("priceBuy", goodItemInfo.optInt("priceBuy"));//当前套餐的商品价格
            // buyway is fixed at 2 whatever goodItemInfo contains.
            payParamsJson.put("buyway", 2);//购买方式本类目只有类型：2、微信
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        LogUtils.info("WELREVEX_BASE", "ApiRequests obtainPrepayinfo--->");
        // onError reports RESULT 3 on the payment info action. onSuccess passes the raw body to
        // parsePrepayInfo, which always sends its own broadcast. Neither callback calls
        // recordApiStatus.
        new HttpPostRequest(prepayUrl, "/pay/hy/weixin/prepare", payParamsJson, new HttpPostRequest.Callback() {
            @Override
            public void onError(Throwable throwable, int code, String url) {
                LogUtils.info("WELREVEX_BASE", "ApiRequests " + "obtainPrepayinfo" + " onError--->exception:" + (throwable == null ? "empty" : throwable.getMessage())); //(接口回调方法)
                //广播通知结果
                BroadcastRegistrar.getInstance().sendBroadcast(new Intent("ACTION_RECEIVE_WXPAYINFO").putExtra("RESULT", 3));
                //统计错误
                HashMap logHashMap = new HashMap();
                if (code == -2) logHashMap.put("errcode", "weixin_prepare_" + "datadirty");
                else if (code == -1) logHashMap.put("errcode", "weixin_prepare_" + "nonet");
                else logHashMap.put("errcode", "weixin_prepare_" + String.valueOf(code));
                if (LogUtils.debugEnabled)
                    AppUtils.writeLog("创建微信支付订单接口调用失败,回调onError接口");
            }

            @Override
            public void onSuccess(String responseInfo, String requestUrl) {
                LogUtils.info("WELREVEX_BASE", "ApiRequests " + "obtainPrepayinfo" + " onNext--->rs:" + responseInfo); //(接口回调方法)
                if (LogUtils.debugEnabled)
                    AppUtils.writeLog("创建微信支付订单接口调用成功,返回数据:" + responseInfo);
                //处理结果
                ApiRequests.handlePrepayResult(responseInfo); //解析json对象,rs json格式
            }
        });
    }

    /* 调用接口后回调处理-->登录接口 */
    public static boolean parseLoginInfo(String requestUrl, String rs, String actionName, boolean uidChangeConfirmed) {
        LogUtils.info("WELREVEX_BASE", "ApiRequests parseLoginInfo--->action:" + actionName);
        // An empty or null actionName leaves loginIntent null. Parsing and user state updates
        // still happen, but nothing is broadcast.
        Intent loginIntent = null;
        if (!TextUtils.isEmpty(actionName)) {//判断广播action是否为空
            loginIntent = new Intent(actionName);
        }
        try {
            JSONObject jsonObject = new JSONObject(rs);
            // A missing rc defaults to -1, so a reply without rc takes the failure branch.
            int rc = AppUtils.optIntField("rc", jsonObject, -1);//请求登录结果
            // put returns the same object, so the reply itself gains a requestUrl key before the
            // token and server time are refreshed from it.
            AppUtils.refreshTokenAndServerTick(jsonObject.put("requestUrl", requestUrl));
            if (rc == 0) {//表示登录成功
                // True only for the UID-login action when the caller has not confirmed a change of
                // user. Every other caller in this class passes true, so for them this check is
                // always false.
                boolean mustMatchStoredUid = actionName.equals(AppBuildInfo.ACTION_UID_LOGIN_RESULT) && !uidChangeConfirmed;
                // If rc is 0 but uinfo is missing or null, the result is still RESULT 1, but no
                // user data changes and loggedIn is left as it was.
                if (!jsonObject.isNull("uinfo")) {
                    JSONObject jsonUinfoObj = AppUtils.optJsonObjectField("uinfo", jsonObject); //用户登录信息
                    // Cleared before the uid comparison, so even a reply ignored for a uid
                    // mismatch resets the SMS timestamp.
                    AppUtils.clearSmsObtainTick(); //清除"获取验证码时间戳"
                    //uid与当前用户不符时忽略,否则清除上一个用户信息
                    if (mustMatchStoredUid) {
                        // Only a UID login with an unconfirmed referer reaches this check. A
                        // stored userId of 0 accepts any uid. A non-zero one that differs
                        // from uinfo.uid returns true early, with no broadcast, no user reset and
                        // loggedIn left as it was.
                        if (AppConfig.userId != 0 && AppConfig.userId != AppUtils.optLongField("uid", jsonUinfoObj)) {
                            return true;
                        }
                    } else {
                        // Without the uid check, the old user's data is cleared first so that
                        // parseUserInfo starts from empty state.
                        AppUtils.clearUserInfo();
                    }
                    // Set before parseUserInfo runs. If parsing the user then throws, the catch
                    // below broadcasts RESULT 3 while loggedIn stays true.
                    loggedIn = true;
                    UserInfoParser.parseUserInfo(jsonUinfoObj, uidChangeConfirmed);//解析用户数据
                }
                //没有异常码
                if (loginIntent != null)
                    loginIntent.putExtra("RESULT", 1);
            } else {
                // For a non-zero rc, the opt getters supply "" for a missing msg or uniqid and 0
                // for a missing code.
                if (loginIntent != null) {
                    loginIntent.putExtra("RESULT", 2);//当前请求返回的异常码
                    loginIntent.putExtra("FAILMSG", jsonObject.optString("msg"));
                    loginIntent.putExtra("FAILCODE", jsonObject.optInt("code"));
                    loginIntent.putExtra("FAILUNIQID", jsonObject.optString("uniqid"));
                }
            }
        } catch (Exception exception) {
            // Any exception lands here, including malformed JSON from new JSONObject. The
            // broadcast then carries RESULT 3 and the flag, and the method returns false.
            exception.printStackTrace();
            LogUtils.info("WELREVEX_TEST", "parseLoginInfo--->Exception:" + exception.getMessage());
            if (loginIntent != null)
                loginIntent.putExtra("RESULT", 3);//当前请求返回的异常码
            if (loginIntent != null)
                loginIntent.putExtra("isuidSureChanged", uidChangeConfirmed);
            if (loginIntent != null) BroadcastRegistrar.getInstance().sendBroadcast(loginIntent);
            return false;
        }
        // The uidChangeConfirmed value is attached on both exit paths, so receivers always get it next
        // to RESULT.
        if (loginIntent != null)
            loginIntent.putExtra("isuidSureChanged", uidChangeConfirmed);
        if (loginIntent != null) BroadcastRegistrar.getInstance().sendBroadcast(loginIntent);
        return true;
    }

    /* 调用接口后回调处理-->创建支付订单 */
    public static void parsePrepayInfo(String paramObj) {
        Intent broadcast = new Intent("ACTION_RECEIVE_WXPAYINFO");
        // Every payment field starts as "", so a missing data object still yields defined, empty
        // extras.
        String appid = "", partnerid = "", prepayid = "", packageVal = "", noncestr = "", timestamp = "", sign = "";
        String msg = "", bid = "";
        try {
            if (!TextUtils.isEmpty(paramObj)) {
                JSONObject jsonObject = new JSONObject(paramObj);
                //请求成功,拉到数据
                if (!jsonObject.isNull("rc") && jsonObject.getInt("rc") == 0) {
                    JSONObject dataObj = null;
                    if (!jsonObject.isNull("data")) {
                        dataObj = jsonObject.getJSONObject("data");
                    }
                    if (dataObj != null) {
                        appid = AppUtils.optStringField("appid", dataObj);
                        partnerid = AppUtils.optStringField("partnerid", dataObj);
                        prepayid = AppUtils.optStringField("prepayid", dataObj);
                        packageVal = AppUtils.optStringField("package", dataObj);
                        noncestr = AppUtils.optStringField("noncestr", dataObj);
                        timestamp = AppUtils.optStringField("timestamp", dataObj);
                        sign = AppUtils.optStringField("sign", dataObj);
                    }
                    // bid is read from the top level of the reply, not from data.
                    bid = AppUtils.optStringField("bid", jsonObject);
                } else {
                    //rc字段代表是否请求成功,msg代表请求失败的原因
                    msg = AppUtils.optStringField("msg", jsonObject);
                }
            }
        } catch (Exception exp) {
            LogUtils.info("WELREVEX_PAY", "parse parsePrepayInfo exception");
        }

        //广播通知结果
        if (!TextUtils.isEmpty(bid)) {
            broadcast.putExtra("appid", appid);
            broadcast.putExtra("partnerid", partnerid);
            broadcast.putExtra("prepayid", prepayid);
            broadcast.putExtra("package", packageVal);
            broadcast.putExtra("noncestr", noncestr);
            broadcast.putExtra("timestamp", timestamp);
            broadcast.putExtra("sign", sign);
            broadcast.putExtra("bid", bid);
            broadcast.putExtra("RESULT", 1);
        } else {
            broadcast.putExtra("RESULT", 3);
            // msg is filled only on the non-zero rc branch, so parse errors and empty replies send
            // RESULT 3 without it.
            if (!TextUtils.isEmpty(msg)) broadcast.putExtra("msg", msg);
        }
        BroadcastRegistrar.getInstance().sendBroadcast(broadcast);
    }

    /* 调用接口后回调处理-->上报支付状态 */
    public static void parseReportInfo(String requestUrl, String paramObj) {
        int result = 0;
        try {
            if (!TextUtils.isEmpty(paramObj)) {
                JSONObject jsonObject = new JSONObject(paramObj);
                int rc = AppUtils.optIntField("rc", jsonObject, -1);
                // The refresh runs even when the status is not 1, so the token and server time
                // update on every parsable reply.
                AppUtils.refreshTokenAndServerTick(jsonObject.put("requestUrl", requestUrl));
                LogUtils.info("WELREVEX_BASE", "parseReportInfo 返回信息========="+jsonObject);
                if (rc == 0 && AppUtils.optIntField("status", jsonObject) == 1) {
                    result = 1;
                }
            }
        } catch (Exception exp) {
            LogUtils.info("WELREVEX_PAY", "parse parseReportInfo exception");
        }
        Intent broadcast = new Intent("ACTION_PAYPROCESS_RESULT");
        broadcast.putExtra("RESULT", result == 1 ? 1 : 2);//1:成功 2:失败
        BroadcastRegistrar.getInstance().sendBroadcast(broadcast);
    }

    /* 记录接口动态统计数据 */
    public static void recordApiStatus(String apiClass, String apiStatus) {
        if (AppBuildInfo.apiStatusMap != null)
            AppBuildInfo.apiStatusMap.put(apiClass, apiStatus);
    }

    /* 调用微信支付上报支付状态接口 */
    public static void reportPayStatus(Context context, String orderId) {
        LogUtils.info("WELREVEX_BASE", "ApiRequests reportPayStatus--->");
        if (LogUtils.debugEnabled)
            AppUtils.writeLog("调用微信支付查单接口:" + payStatusUrl);
        //参数拼装
        HashMap params = buildCommonParams(context);
        // Sent under the same key that parsePrepayInfo reads the order id from in the prepay
        // reply.
        params.put("bid", orderId);
        //转jsonObject
        JSONObject jsonObject = toJsonObject(params);
        // Listeners on this action can receive 3 from here, or 1 or 2 from parseReportInfo.
        if (jsonObject == null) {
            BroadcastRegistrar.getInstance().sendBroadcast(new Intent("ACTION_PAYPROCESS_RESULT").putExtra("RESULT", 3));
            return;
        }
        new HttpPostRequest(payStatusUrl, "/pay/hy/weixin/status", jsonObject, new HttpPostRequest.Callback() {
            @Override
            public void onError(Throwable throwable, int code, String url) {
                LogUtils.info("WELREVEX_BASE", "ApiRequests " + "reportPayStatus" + " onError--->exception:" + (throwable == null ? "empty" : throwable.getMessage())); //(接口回调方法)
                // This broadcast carries no RESULT extra, so receivers read whatever default they
                // supply for it.
                BroadcastRegistrar.getInstance().sendBroadcast(new Intent("ACTION_PAYPROCESS_RESULT"));
                if (LogUtils.debugEnabled)
                    AppUtils.writeLog("微信支付查单接口调用失败,回调onError接口");
            }

            @Override
            public void onSuccess(String responseInfo, String requestUrl) {
                LogUtils.info("WELREVEX_BASE", "ApiRequests " + "reportPayStatus" + " onNext--->rs:" + responseInfo); //(接口回调方法)
                if (LogUtils.debugEnabled)
                    AppUtils.writeLog("微信支付查单接口调用成功,返回数据:" + responseInfo);
                //处理结果
                ApiRequests.handleReportResult(payStatusUrl, responseInfo); //回调处理
            }
        });
    }

    /* 调用帐号注销接口 */
    public static void startAccountDelete() {
        LogUtils.info("WELREVEX_BASE", "ApiRequests startAccountDelete--->");
        if (LogUtils.debugEnabled)
            AppUtils.writeLog("调用注销账号接口:" + smsLoginCodeUrl);
        //参数拼装
        HashMap params = buildCommonParams(app);
        //转jsonObject
        JSONObject jsonObject = toJsonObject(params);
        // A null body is reported on the one-click login action, so account deletion listeners
        // receive nothing in that case.
        if (jsonObject == null) {
            BroadcastRegistrar.getInstance().sendBroadcast(new Intent(AppBuildInfo.ACTION_ONECLICK_LOGIN_RESULT).putExtra("RESULT", 3));
            return;
        }
        LogUtils.info("WELREVEX_BASE", "ApiRequests " + "startAccountDelete" + "--->APIEXPLICIT_DEBUG:" + LogUtils.apiExplicitDebug); //(程序调用方法)
        new HttpPostRequest(accountDeleteUrl, "/account/delete", jsonObject, new HttpPostRequest.Callback() {
            @Override
            public void onError(Throwable throwable, int code, String url) {
                LogUtils.info("WELREVEX_BASE", "ApiRequests " + "startAccountDelete" + " onError--->exception:" + (throwable == null ? "empty" : throwable.getMessage())); //(接口回调方法)
                BroadcastRegistrar.getInstance().sendBroadcast(new Intent(AppBuildInfo.ACTION_ACCOUNT_DELETE_RESULT).putExtra("RESULT", 3));
                recordApiStatus("account/delete接口", "调用失败(网络?)");
                if (LogUtils.debugEnabled)
                    AppUtils.writeLog("注销账号接口调用失败,回调onError接口");

            }

            @Override
            public void onSuccess(String responseInfo, String requestUrl) {
                // rc 0 gives RESULT 1, a non-zero rc gives RESULT 2 with FAILMSG, and a body that
                // is not JSON gives RESULT 3. The status map records a normal call for both 1 and
                // 2. Only JSONException is caught, so other runtime exceptions escape the callback
                // without a broadcast.
                Intent broadcast = new Intent(AppBuildInfo.ACTION_ACCOUNT_DELETE_RESULT);
                try {
                    if (LogUtils.debugEnabled)
                        AppUtils.writeLog("注销帐号接口调用成功,返回数据:" + responseInfo);
                    JSONObject jsonObject = new JSONObject(responseInfo);
                    LogUtils.info("WELREVEX_BASE", "ApiRequests " + "startAccountDelete" + " onNext--->rs:" + responseInfo); //(接口回调方法)
                    int rc = AppUtils.optIntField("rc", jsonObject, -1);
                    AppUtils.refreshTokenAndServerTick(jsonObject.put("requestUrl", ApiRequests.accountDeleteUrl));
                    if (rc == 0) {
                        broadcast.putExtra("RESULT", 1);
                    } else {
                        broadcast.putExtra("FAILMSG", AppUtils.optStringField("msg", jsonObject));
                        broadcast.putExtra("RESULT", 2);
                    }
                    recordApiStatus("account/delete接口", "调用正常"); //更新状态
                } catch (JSONException jsonExp) {
                    broadcast.putExtra("RESULT", 3);
                    recordApiStatus("account/delete接口", "返回数据异常"); //更新状态
                }
                BroadcastRegistrar.getInstance().sendBroadcast(broadcast);
            }
        });
    }

    /* 调用手机号登录接口 */
    public static void startCodeLogin(String phone, String code) {
        LogUtils.info("WELREVEX_BASE", "ApiRequests startCodeLogin--->");
        if (LogUtils.debugEnabled)
            AppUtils.writeLog("调用手机号/验证码登录接口:" + loginPhoneUrl);
        //参数拼装
        HashMap params = buildCommonParams(app);
        // phone and code are sent as given, with no '+' escaping, unlike the one-click token.
        params.put("phone", phone);
        params.put("code", code);
        params.put("tag", AppConfig.abTag);
        //转jsonObject
        JSONObject jsonObject = toJsonObject(params);
        if (jsonObject == null) {
            BroadcastRegistrar.getInstance().sendBroadcast(new Intent(AppBuildInfo.ACTION_ONECLICK_LOGIN_RESULT).putExtra("RESULT", 3));
            return;
        }
        LogUtils.debug("WELREVEX_BASE", "ApiRequests " + "startCodeLogin" + "--->"); //(程序调用方法)
        new HttpPostRequest(loginPhoneUrl, "/session/login/phone", jsonObject, new HttpPostRequest.Callback() {
            @Override
            public void onError(Throwable throwable, int code, String url) {
                LogUtils.info("WELREVEX_BASE", "ApiRequests " + "startCodeLogin" + " onError--->exception:" + (throwable == null ? "empty" : throwable.getMessage())); //(接口回调方法)
                BroadcastRegistrar.getInstance().sendBroadcast(new Intent(AppBuildInfo.ACTION_PHONE_LOGIN_RESULT).putExtra("RESULT", 3));
                recordApiStatus("login/phone接口", "调用失败(网络?)"); //更新状态
                if (LogUtils.debugEnabled)
                    AppUtils.writeLog("手机号/验证码登录接口调用失败,回调onError接口");
            }

            @Override
            public void onSuccess(String responseInfo, String requestUrl) {
                LogUtils.info("WELREVEX_BASE", "ApiRequests " + "startCodeLogin" + " onNext--->rs:" + responseInfo); //(接口回调方法)
                if (LogUtils.debugEnabled)
                    AppUtils.writeLog("手机号/验证码登录接口调用成功,返回数据:" + responseInfo);
                //处理结果
                ApiRequests.handleLoginInfo(loginPhoneUrl, responseInfo, AppBuildInfo.ACTION_PHONE_LOGIN_RESULT, true); //解析json对象
                recordApiStatus("login/phone接口", "正常回调onNext"); //更新状态
            }
        });
    }

    /* 调用获取短信验证码接口 */
    public static void startReqLoginCode(String phone) {
        LogUtils.info("WELREVEX_BASE", "ApiRequests " + "startReqLoginCode" + "--->url:" + loginPhoneUrl); //(程序调用方法)
        if (LogUtils.debugEnabled)
            AppUtils.writeLog("调用获取验证码接口:" + smsLoginCodeUrl);
        //参数拼装
        HashMap params = buildCommonParams(app);
        params.put("phone", phone);
        // sign is derived from the phone number by AppUtils.hashWithSalt. version overwrites the
        // common param with the same value.
        params.put("sign", AppUtils.hashWithSalt(phone));
        params.put("version", AppBuildInfo.getVersion());
        //转jsonObject
        JSONObject jsonObject = toJsonObject(params);
        if (jsonObject == null) {
            BroadcastRegistrar.getInstance().sendBroadcast(new Intent(AppBuildInfo.ACTION_ONECLICK_LOGIN_RESULT).putExtra("RESULT", 3));
            return;
        }
        LogUtils.info("WELREVEX_BASE", "ApiRequests " + "startReqLoginCode" + "--->APIEXPLICIT_DEBUG:" + LogUtils.apiExplicitDebug); //(程序调用方法)
        ApiClient.getInstance().post(smsLoginCodeUrl, "/v2/sms/logincode", jsonObject, new ApiClient.Callback() {
            @Override
            public void onError(String errMsg) {
                LogUtils.info("WELREVEX_BASE", "ApiRequests " + "startReqLoginCode" + " onError--->exception:" + errMsg); //(接口回调方法)
                BroadcastRegistrar.getInstance().sendBroadcast(new Intent(AppBuildInfo.ACTION_SMS_CODE_RESULT).putExtra("RESULT", 3));
                ApiRequests.recordApiStatus("sms/logincode接口", "调用失败(网络?)"); //更新状态
                if (LogUtils.debugEnabled)
                    AppUtils.writeLog("获取验证码接口调用失败,回调onError接口");
            }

            @Override
            public void onSuccess(String responseInfo) {
                // The RESULT values follow the login parser: 1 for rc 0, 2 with FAILMSG, FAILCODE
                // and FAILUNIQID for a non-zero rc (missing rc counts as -1), and 3 when the body
                // is not JSON.
                Intent broadcast = new Intent(AppBuildInfo.ACTION_SMS_CODE_RESULT);
                try {
                    if (LogUtils.debugEnabled)
                        AppUtils.writeLog("获取验证码接口调用成功,返回数据:" + responseInfo);
                    JSONObject jsonObject = new JSONObject(responseInfo);
                    LogUtils.info("WELREVEX_BASE", "ApiRequests " + "startReqLoginCode" + " onNext--->rs:" + responseInfo); //(接口回调方法)
                    int rc = AppUtils.optIntField("rc", jsonObject, -1);
                    AppUtils.refreshTokenAndServerTick(jsonObject.put("requestUrl", ApiRequests.smsLoginCodeUrl));
                    if (rc == 0) {
                        broadcast.putExtra("RESULT", 1);
                    } else {
                        broadcast.putExtra("RESULT", 2);
                        broadcast.putExtra("FAILMSG", jsonObject.optString("msg"));
                        broadcast.putExtra("FAILCODE", jsonObject.optInt("code"));
                        broadcast.putExtra("FAILUNIQID", jsonObject.optString("uniqid"));
                    }
                    ApiRequests.recordApiStatus("sms/logincode接口", "调用正常"); //更新状态
                } catch (JSONException jsonExp) {
                    broadcast.putExtra("RESULT", 3);
                    ApiRequests.recordApiStatus("sms/logincode接口", "返回数据异常"); //更新状态
                }
                BroadcastRegistrar.getInstance().sendBroadcast(broadcast);
            }
        });
    }

    /* 调用AB包配置信息接口 */
    public static void startReqSystemConfig(int fromType, boolean needContinueLogin) {
        LogUtils.info("WELREVEX_BASE", "ApiRequests startReqSystemConfig--->url:" + systemConfigUrl);
        if (LogUtils.debugEnabled)
            AppUtils.writeLog("调用AB包配置信息接口:" + systemConfigUrl);
        //参数拼装
        HashMap params = buildCommonParams(app);
        //转jsonObject
        JSONObject jsonObject = toJsonObject(params);
        if (jsonObject == null) {
            BroadcastRegistrar.getInstance().sendBroadcast(new Intent(AppBuildInfo.ACTION_ONECLICK_LOGIN_RESULT).putExtra("RESULT", 3));
            return;
        }
        LogUtils.info("WELREVEX_BASE", "ApiRequests " + "startReqSystemConfig" + "--->"); //(程序调用方法)
        ApiClient.getInstance().post(systemConfigUrl, "/system/config", jsonObject, new ApiClient.Callback() {
            @Override
            public void onError(String errMsg) {
                LogUtils.info("WELREVEX_BASE", "ApiRequests " + "startReqLoginCode" + " onError--->exception:" + errMsg); //(接口回调方法)
                // Network failure still carries fromType and needContinueLogin, together with
                // RESULT 3.
                BroadcastRegistrar.getInstance().sendBroadcast(new Intent(AppBuildInfo.ACTION_SYSTEM_CONFIG_RESULT).putExtra("RESULT", 3).putExtra("fromType", fromType).putExtra("needContinueLogin", needContinueLogin));
                ApiRequests.recordApiStatus("system/config接口", "调用失败(网络?)"); //更新状态
                if (LogUtils.debugEnabled)
                    AppUtils.writeLog("获取AB包配置信息调用失败,回调onError接口");
            }

            @Override
            public void onSuccess(String responseInfo) {
                Intent broadcast = new Intent(AppBuildInfo.ACTION_SYSTEM_CONFIG_RESULT);
                try {
                    if (LogUtils.debugEnabled)
                        AppUtils.writeLog("获取AB包配置信息接口调用成功,返回数据:" + responseInfo);
                    // If the body is not JSON, the catch sends RESULT 3 without fromType or
                    // needContinueLogin, and receivers fall back to their own defaults.
                    JSONObject jsonObject = new JSONObject(responseInfo);
                    LogUtils.info("WELREVEX_BASE", "ApiRequests " + "startReqLoginCode" + " onNext--->rs:" + responseInfo); //(接口回调方法)
                    int rc = AppUtils.optIntField("rc", jsonObject, -1);
                    AppUtils.refreshTokenAndServerTick(jsonObject.put("requestUrl", ApiRequests.systemConfigUrl));
                    if (rc == 0) {
                        // tag and targetUrl are copied into AppConfig only on rc 0. abTag is
                        // what the phone and one-click logins send as "tag", so a login started
                        // before this reply arrives sends the older value.
                        configLoaded = true;
                        broadcast.putExtra("RESULT", 1);
                        broadcast.putExtra("fromType", fromType);
                        broadcast.putExtra("needContinueLogin", needContinueLogin);
                        // Missing tag or targetUrl fields are stored as whatever optStringField
                        // returns for absent keys, which replaces the previous values.
                        AppConfig.abTag = AppUtils.optStringField("tag", jsonObject); //AB包tag
                        AppConfig.abTargetUrl = AppUtils.optStringField("targetUrl", jsonObject); //AB包targetUrl
                        // Written to MMKV so that the tag and target URL outlive the process;
                        // reading them back is not done in this class.
                        MMKV mmkv = MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0);
                        mmkv.encode("KEY_AB_TAG", AppConfig.abTag);
                        mmkv.encode("KEY_AB_TARGETURL", AppConfig.abTargetUrl);
                    } else {
                        broadcast.putExtra("RESULT", 2);
                        broadcast.putExtra("FAILMSG", jsonObject.optString("msg"));
                        broadcast.putExtra("FAILCODE", jsonObject.optInt("code"));
                        broadcast.putExtra("FAILUNIQID", jsonObject.optString("uniqid"));
                        broadcast.putExtra("fromType", fromType);
                        broadcast.putExtra("needContinueLogin", needContinueLogin);
                    }
                    ApiRequests.recordApiStatus("system/config接口", "调用正常"); //更新状态
                } catch (JSONException jsonExp) {
                    broadcast.putExtra("RESULT", 3);
                    ApiRequests.recordApiStatus("system/config接口", "返回数据异常"); //更新状态
                }
                // Exactly one ACTION_SYSTEM_CONFIG_RESULT broadcast is sent per reply, whichever
                // branch ran.
                BroadcastRegistrar.getInstance().sendBroadcast(broadcast);
            }
        });
    }
}
