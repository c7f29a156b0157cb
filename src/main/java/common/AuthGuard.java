package common;

import android.content.Context;

import app.util.AppUtils;
import app.util.ToastUtil;

/**
 * Lock of the phone-code login. A 1315 answer (five wrong codes in a row) makes LoginActivity
 * store the time through AppUtils.updateLastRequestTick; submits are refused for 30 minutes from
 * that stored time.
 */
public class AuthGuard {
    public static final long LOCK_DURATION = 30 * 60 * 1000L; // 30分钟

    public static boolean isLocked(Context context) {
        return System.currentTimeMillis() - AppUtils.getLastRequestTick() < LOCK_DURATION;
    }

    public static void showLockTip(Context context) {
        ToastUtil.showMessage(context, "错误输入达到5次，请30分钟后再试");
    }
}
