/*
 * Holds process-wide mutable state as public static fields: device identifiers, cache key names
 * for login data, session, payment, UI and feature flags. It also provides date formatting helpers
 * that share one per-pattern formatter cache. The class is abstract and has only static members,
 * so callers read and write the fields directly with no locking or change notification.
 * getDateFormat is the single path by which formatNow, formatTime and formatDate obtain
 * formatters. initLibraries delegates entirely to AppUtils.
 */
package com.welrevex.main;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;

public abstract class AppConfig {

    public static String abTag = "";
    public static String abTargetUrl = "";
    public static String deviceUdid = "";
    public static String telephonyDeviceId = "";

    /** SIM卡已就绪 */
    public static  boolean simReady = false;
    public static String oaid = "";
    /** 默认头像 */
    public static String defaultAvatarUrl = "https://img.kidsapp.example/default_headimg.png";
    public static String userPhone = "";
    public static String channel = ""; // 下包渠道
    public static String hashSalt = "";
    public static boolean isSupportHwpay = false;
    public static boolean isSupportOppopay = false;

    public static String deviceId="";//设备识别码

    public static int pageSize =2;// 默认每页显示数量

    public static String envSettingKey = "KEY_ENV_SETTING";//设置对象的缓存key

    /**
     * Each *Key value is only a fixed cache key name, not the data itself; renaming one leaves
     * entries already stored under the old name unreachable through these keys.
     */
    public static String userIdKey="USER_LOGIN_USERID";//缓存Key--userId
    public static String pointKey="USER_LOGIN_POINT";//缓存Key--point
    public static String phoneKey="USER_LOGIN_PHONE";//缓存Key--phone
    public static String sessionIdKey="USER_LOGIN_SESSIONID";//缓存Key--sessionid
    public static String sessionExpiresKey="USER_LOGIN_SESSIONEXPIRES";//缓存Key--sessionexpires
    public static String tickKey="USER_LOGIN_TICK";//缓存Key--tick
    public static String uidHyKey="USER_LOGIN_UIDHY";//缓存Key--uidhy
    public static String vipLevelKey="USER_LOGIN_VIPLEVEL";//缓存Key--vip等级
    public static String vipEndTimeKey="USER_LOGIN_VIPENDTIME";//缓存Key--vip结束时间
    public static String vipExpireDateKey="USER_LOGIN_VIPEXPIREDATE";//缓存Key--vip到期时间

    public static String defaultOption="1";//默认的选项id

    public static int retryCount; // 请求失败重试次数
    public static long lastRequestTime; // 上次请求时间
    public static String lastUrl = ""; // 上次请求URL
    public static String sessionId = "";
    public static long lastSyncTime;
    public static long sessionExpires;
    public static int userPoint;
    public static String uidHy = "";
    public static long userId;


    public static int networkType; // 网络类型
    public static int screenOrientation; // 屏幕方向

    // 页面状态
    public static String currentPage = ""; // 当前页面
    /**
     * Stored in seconds since the epoch, not milliseconds, and set once when the class is first
     * initialized, which is the first access to AppConfig rather than necessarily process start.
     */
    public static long launchTime = System.currentTimeMillis() / 1000L; // 启动时间
    public static long pausedTime = 0; // 暂停时间
    public static long smsObtainTick = -1;
    public static long waitStartTime = -1; // 等待开始时间

    // 支付相关
    public static String pushCid = "";
    public static String umToken = "";
    public static int payStatus = 0; // 支付状态
    public static String payChannel = ""; // 支付渠道
    public static String payToken = ""; // 支付令牌
    public static String payTitle = ""; // 支付标题
    public static String extraInfo = "";

    // 微信相关
    public static String wxAppId = ""; // 微信AppId
    public static String wxSecret = ""; // 微信Secret
    public static String wxCode = ""; // 微信授权码
    public static String wxOpenId = ""; // 微信OpenId
    public static boolean isWxInstalled = false; // 是否安装微信

    // 分享相关
    public static boolean isShareEnabled = false; // 是否启用分享
    public static String deviceManufacturer = "";
    public static String deviceBrand = "";
    public static String deviceModel = "";
    public static String osVersion = "";
    public static float sd = -1.0f;

    // 设备状态
    public static boolean isDebug = false; // 是否调试模式
    public static boolean isTestMode = false; // 是否测试模式
    public static boolean isAdEnabled = false; // 是否启用广告
    public static boolean isPushEnabled = false; // 是否启用推送
    public static boolean isUpdateRequired = false; // 是否需要更新
    public static boolean isFirstLaunch = false; // 是否首次启动

    // 其他状态
    public static int totalMemoryMb = 0;
    public static int adIndex = 0; // 广告索引
    public static String adUrl = ""; // 广告URL
    public static String adTitle = ""; // 广告标题
    public static int tabIndex = 0; // 标签页索引
    public static int badgeCount = 0; // 角标数量
    public static String errorMessage = "";
    public static int errorCode = 0;
    public static String cookie = ""; // Cookie
    public static boolean isNetworkAvailable = false; // 网络是否可用
    public static boolean isWebReady = false; // WebView是否就绪
    public static boolean isPageLoaded = false; // 页面是否加载完成

    // 日期格式缓存
    public static Map dateFormatCache = new HashMap();
    /**
     * If the map has been set to null it is recreated and the formatter is built fresh; otherwise
     * a cached instance is returned when present. For example, the first "yyyy-MM-dd" call builds
     * and stores a formatter, and the second returns that same object.
     */
    public static SimpleDateFormat getDateFormat(String pattern) {
        if (dateFormatCache == null) {
            dateFormatCache = new HashMap();
        } else if (dateFormatCache.containsKey(pattern)) {
            return (SimpleDateFormat) dateFormatCache.get(pattern);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        dateFormatCache.put(pattern, sdf);
        return sdf;
    }

    /**
     * Formats the current moment using the default time zone and locale that SimpleDateFormat
     * picks up.
     */
    public static String formatNow(String pattern) {
        Calendar calendar = Calendar.getInstance();
        return formatDate(pattern, calendar.getTime());
    }

    /**
     * time is epoch milliseconds; the Calendar only supplies a Date object whose value is
     * immediately overwritten, so the result equals formatting new Date(time). Example:
     * formatTime("yyyy", 0) gives "1970" under a UTC+8 default zone.
     */
    public static String formatTime(String pattern, long time) {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        date.setTime(time);
        return formatDate(pattern, date);
    }

    /**
     * An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException
     * before anything is cached, so every later call with that pattern throws again.
     */
    public static String formatDate(String pattern, Date date) {
        return getDateFormat(pattern).format(date);
    }
    /**
     * Only clears the stored auth token and then the user info through AppUtils; it initializes
     * nothing else here.
     */
    public static void initLibraries() {
        AppUtils.clearAuthToken();
        AppUtils.clearUserInfo();
    }
}
