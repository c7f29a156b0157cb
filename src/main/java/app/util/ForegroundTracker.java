/*
 * Counts started activities to tell when the app leaves and returns to the foreground, and on
 * return may force the user back to login. ActivityCallbacks, registered through register, raises
 * foregroundCount on each start and lowers it on each stop, skipping SplashActivity; when the
 * count drops below one it stores the time in backgroundSince. The next start sees backgroundSince
 * above zero, resets it to -1 and, if privacy is accepted and AppUtils.needsTokenRefresh is true,
 * logs the user out.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.welrevex.main.AppBuildInfo;
import com.welrevex.main.AppConfig;
import com.welrevex.main.BaseApplication;
import com.welrevex.main.SplashActivity;
import com.welrevex.main.activity.BaseActivity;
import com.welrevex.main.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;

import api.ApiRequests;
import event.EventMessage;

public abstract class ForegroundTracker {

    public static BaseApplication app = BaseApplication.INSTANCE;
    public static ActivityCallbacks callbacks;
    /**
     * Activities started but not yet stopped, SplashActivity excluded; set back to zero whenever a
     * stop takes it below one.
     */
    public static int foregroundCount = 0;
    /**
     * -1 while in the foreground or before any trip to the background; otherwise the millisecond
     * time the count last dropped below one.
     */
    public static long backgroundSince = -1;

    public static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        public final String getActivityName(Activity activity) {
            try {
                return activity != null ? activity.getClass().getName() : "unKnownActivity";
            } catch (Exception unused) {
                return "unKnownActivity";
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            LogUtils.info("WELREVEX_ADVERT", "start-check ActivityLifeUtil " + getActivityName(activity) + ":onActivityCreated");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtils.info("WELREVEX_ADVERT", "start-check ActivityLifeUtil " + getActivityName(activity) + ":onActivityResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtils.info("WELREVEX_ADVERT", "start-check ActivityLifeUtil " + getActivityName(activity) + ":onActivityPaused");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            LogUtils.info("WELREVEX_ADVERT", "ActivityLifeUtil " + getActivityName(activity) + ":onActivitySaveInstanceState");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LogUtils.info("WELREVEX_ADVERT", "start-check ActivityLifeUtil " + getActivityName(activity) + ":onActivityDestroyed");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtils.info("WELREVEX_ADVERT", "start-check ActivityLifeUtil " + getActivityName(activity) + ":onActivityStarted");
            if (activity instanceof SplashActivity) {
                return;
            }

            ForegroundTracker.increaseForegroundCount();
            LogUtils.info("WELREVEX_ADVERT", "ActivityLifeUtil " + getActivityName(activity) + ":onActivityStarted activityForegroundAount:" + ForegroundTracker.getForegroundCount());

            // Only a start after a recorded trip to the background goes on; moving between
            // activities keeps the count above zero because the new activity starts before the old
            // one stops.
            if (ForegroundTracker.getBackgroundSince() <= 0) {
                return;
            }

            // Cleared first so the logout below runs at most once per return to the foreground.
            ForegroundTracker.setBackgroundSince(-1);

            if (!ForegroundTracker.app.isAcceptPrivacy() || !AppUtils.needsTokenRefresh()) {
                return;
            }

            // Clears the token and user info, posts the exit event and calls
            // BaseActivity.finishAll before opening the login screen.
            AppUtils.clearAuthToken();
            AppUtils.clearUserInfo();
            EventBus.getDefault().post(new EventMessage("EVENT_EXIT_LOGIN"));
            BaseActivity.finishAll();
            // The A/B tag and target URL are passed only once ApiRequests.configLoaded is set;
            // otherwise both extras are empty strings.
            activity.startActivity((
                    new Intent(activity, LoginActivity.class))
                    .putExtra("needKillProcessOnFinish", true)
                    .putExtra("abTag", ApiRequests.configLoaded ? AppConfig.abTag : "")
                    .putExtra("abTargetUrl", ApiRequests.configLoaded ? AppConfig.abTargetUrl : "")
            );
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogUtils.info("WELREVEX_ADVERT", "start-check ActivityLifeUtil " + getActivityName(activity) + ":onActivityStopped");

            if (activity instanceof SplashActivity) {
                return;
            }

            ForegroundTracker.decreaseForegroundCount();
            LogUtils.info("WELREVEX_ADVERT", "ActivityLifeUtil " + getActivityName(activity) + ":onActivityStopped activityForegroundAount:" + ForegroundTracker.getForegroundCount());

            // Example: a stop with the count at 1 gives 0, so the time is stored; a stop at 0
            // gives -1, which is set back to 0.
            if (ForegroundTracker.getForegroundCount() < 1) {
                ForegroundTracker.setForegroundCount(0);
                ForegroundTracker.setBackgroundSince(System.currentTimeMillis());
            }
        }
    }

    public static int getForegroundCount() {
        return foregroundCount;
    }

    public static int setForegroundCount(int count) {
        return foregroundCount = count;
    }

    public static int increaseForegroundCount() {
        return foregroundCount++;
    }

    public static int decreaseForegroundCount() {
        return foregroundCount--;
    }

    public static long getBackgroundSince() {
        return backgroundSince;
    }

    public static long setBackgroundSince(long since) {
        return backgroundSince = since;
    }

    /**
     * A second call returns early while AppBuildInfo.callbacksRegistered is set, so the callbacks
     * are not added twice.
     */
    public static void register(Application application) {
        if (AppBuildInfo.callbacksRegistered) {
            return;
        }
        AppBuildInfo.callbacksRegistered = true;
        application.registerActivityLifecycleCallbacks(callbacks = new ActivityCallbacks());
    }
}
