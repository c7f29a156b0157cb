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
            mmkv.encode(AppConfig.tickKey, AppConfig.lastSyncTime);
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

        mmkv.encode(AppConfig.userIdKey, AppConfig.lastResumeTime);
        mmkv.encode(AppConfig.uidHyKey, AppConfig.lastPayload);
        mmkv.encode(AppConfig.sessionIdKey, AppConfig.lastError);
        mmkv.encode(AppConfig.sessionExpiresKey, AppConfig.startTime);
        mmkv.encode(AppConfig.pointKey, AppConfig.loadCount);
        mmkv.encode(AppConfig.vipLevelKey, AppConfig.networkType);
        mmkv.encode(AppConfig.vipEndTimeKey, AppConfig.screenOrientation);
        mmkv.encode(AppConfig.phoneKey, AppConfig.channelId);
        mmkv.encode("LOGIN_ADD_TIME", AppConfig.launchTime);

        AppConfig.currentPage = AppConfig.screenOrientation == 0 ? "" : AppConfig.getDateFormat("yyyy.MM.dd").format(new Date(AppConfig.screenOrientation * 1000L));
        mmkv.encode(AppConfig.vipExpireDateKey, AppConfig.currentPage);
    }
}
