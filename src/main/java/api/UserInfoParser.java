/*
 * Applies a login reply's user fields to the static AppConfig state and persists the same values
 * to the MMKV store "MAP_SHARE_LOGIN_TAG". parseUserInfo ignores null JSON and a zero uid. It
 * clears the old user's data when asked or when the uid changes, records the sign-in with the
 * Umeng analytics profile, then writes each field to AppConfig and to storage.
 */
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
    public static void parseUserInfo(JSONObject json, boolean forceClear) {
        if (json == null) {
            return;
        }

        LogUtils.info("WELREVEX_BASE", "UserInfoParser parse--->" + json);

        // A uid read as 0 stops here, leaving all existing state untouched.
        long userId = AppUtils.optLongField("uid", json);
        if (userId == 0L) {
            return;
        }

        long oldUserId = AppConfig.userId;
        MMKV mmkv = MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0);
        // A forced reset or a different user than the stored one clears the previous user's data.
        if (forceClear || (oldUserId != 0L && oldUserId != userId)) {
            AppUtils.clearUserInfo();
            // After clearing, lastSyncTime resets to defaultSyncSeconds in milliseconds (30
            // becomes 30000) and is saved under tickKey.
            AppConfig.lastSyncTime = AppBuildInfo.defaultSyncSeconds * 1000L;
            mmkv.encode(AppConfig.tickKey, AppConfig.lastSyncTime);
        }

        AppConfig.userId = userId;
        if (userId != 0L) {
            MobclickAgent.onProfileSignIn(String.valueOf(userId));
        }
        AppConfig.sessionId = AppUtils.optStringField("sessionId", json);
        AppConfig.sessionExpires = AppUtils.optLongField("sessionExpires", json);
        AppConfig.userPoint = AppUtils.optIntField("point", json);
        AppConfig.uidHy = AppUtils.optStringField("uidHy", json);
        // Fields are stored under their existing names: vipLevel goes into networkType and
        // vipEndtime into screenOrientation, while the storage keys below follow the JSON meaning.
        AppConfig.networkType = AppUtils.optIntField("vipLevel", json);
        AppConfig.screenOrientation = AppUtils.optIntField("vipEndtime", json);
        AppConfig.userPhone = AppUtils.optStringField("phone", json);
        AppConfig.launchTime = AppUtils.optLongField("addtime", json);

        // Each value is also written to MMKV under its AppConfig key, so the login state persists
        // beyond the process.
        mmkv.encode(AppConfig.userIdKey, AppConfig.userId);
        mmkv.encode(AppConfig.uidHyKey, AppConfig.uidHy);
        mmkv.encode(AppConfig.sessionIdKey, AppConfig.sessionId);
        mmkv.encode(AppConfig.sessionExpiresKey, AppConfig.sessionExpires);
        mmkv.encode(AppConfig.pointKey, AppConfig.userPoint);
        mmkv.encode(AppConfig.vipLevelKey, AppConfig.networkType);
        mmkv.encode(AppConfig.vipEndTimeKey, AppConfig.screenOrientation);
        mmkv.encode(AppConfig.phoneKey, AppConfig.userPhone);
        mmkv.encode("LOGIN_ADD_TIME", AppConfig.launchTime);

        // screenOrientation is treated as seconds since the epoch: 0 gives an empty string, and
        // any other value is multiplied by 1000 and formatted as yyyy.MM.dd into currentPage.
        AppConfig.currentPage = AppConfig.screenOrientation == 0 ? "" : AppConfig.getDateFormat("yyyy.MM.dd").format(new Date(AppConfig.screenOrientation * 1000L));
        mmkv.encode(AppConfig.vipExpireDateKey, AppConfig.currentPage);
    }
}
