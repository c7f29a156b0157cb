package api;

import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONObject;

import com.welrevex.main.AppBuildInfo;
import com.welrevex.main.AppConfig;

import app.util.AppUtils;
import app.util.LogUtils;

public abstract class UserInfoParser {
    public static void parseUserInfo(JSONObject json, boolean clearToken) {
        if (json == null) {
            return;
        }

        LogUtils.info("WELREVEX_BASE", "UserInfoParser parse--->" + json);

        long userId = AppUtils.optLongField("uid", json);
        if (userId == 0L) {
            return;
        }

        long oldUserId = AppConfig.lastResumeTime;
        MMKV mmkv = MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0);
        // A forced reset or a different user than the stored one clears the previous user's data.
        if (clearToken || (oldUserId != 0L && oldUserId != userId)) {
            AppUtils.clearUserInfo();
            AppConfig.lastSyncTime = AppBuildInfo.defaultSyncSeconds * 1000L;
            mmkv.n(AppConfig.tickKey, AppConfig.lastSyncTime);
        }

        AppConfig.lastResumeTime = userId;
        if (userId != 0L) {
            MobclickAgent.onProfileSignIn(String.valueOf(userId));
        }
        AppConfig.lastError = AppUtils.optStringField("sessionId", json);
        AppConfig.startTime = AppUtils.optLongField("sessionExpires", json);
        AppConfig.loadCount = AppUtils.optIntField("point", json);
        AppConfig.lastPayload = AppUtils.optStringField("uidHy", json);
        AppConfig.networkType = AppUtils.optIntField("vipLevel", json);
        AppConfig.screenOrientation = AppUtils.optIntField("vipEndtime", json);
        AppConfig.channelId = AppUtils.optStringField("phone", json);
        AppConfig.launchTime = AppUtils.optLongField("addtime", json);

        mmkv.n(AppConfig.userIdKey, AppConfig.lastResumeTime);
        mmkv.o(AppConfig.uidHyKey, AppConfig.lastPayload);
        mmkv.o(AppConfig.sessionIdKey, AppConfig.lastError);
        mmkv.n(AppConfig.sessionExpiresKey, AppConfig.startTime);
        mmkv.m(AppConfig.pointKey, AppConfig.loadCount);
        mmkv.m(AppConfig.vipLevelKey, AppConfig.networkType);
        mmkv.m(AppConfig.vipEndTimeKey, AppConfig.screenOrientation);
        mmkv.o(AppConfig.phoneKey, AppConfig.channelId);
        mmkv.n("LOGIN_ADD_TIME", AppConfig.launchTime);

        AppConfig.currentPage = AppConfig.screenOrientation == 0 ? "" : AppConfig.getDateFormat("yyyy.MM.dd").format(new Date(AppConfig.screenOrientation * 1000L));
        mmkv.o(AppConfig.vipExpireDateKey, AppConfig.currentPage);
    }
}
