package com.welrevex.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.util.LogUtils;

/** Scratch runner (helper of issue 3; deleted after use). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Scratch3Run {
    Application app;
    Activity front;

    void run(int steps) throws Exception {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("STARTED " + next.getComponent().getShortClassName() + " " + next.getExtras());
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                front = Robolectric.buildActivity(type, next).setup().get();
            }
        }
        System.out.println("FRONT " + front.getClass().getSimpleName() + " finishing=" + front.isFinishing());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) System.out.println("DIALOG showing");
    }

    void launch(String env) throws Exception {
        java.lang.reflect.Field f = SplashActivity.class.getDeclaredField("isStartXBL");
        f.setAccessible(true);
        f.set(null, false);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        if (env != null) intent.putExtra("envsetting", env);
        System.out.println("=== LAUNCH env=" + env);
        front = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void flow() throws Exception {
        testing.ApiServer server = testing.ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("46000");
        shadowOf(tm).setLine1Number("13800138000");
        launch("{\"TEST_ENV\":true,\"APIEXPLICIT_DEBUG\":true}");
        System.out.println("traceEnabled=" + LogUtils.traceEnabled + " upload=" + LogUtils.uploadEnabled);
        front.findViewById(R.id.tv_accept_button).performClick();
        run(10);
        // login screen: one-key
        front.findViewById(R.id.icon_agree_toggle).performClick();
        front.findViewById(R.id.tv_one_key_login).performClick();
        run(20);
        MMKV m = MMKV.mmkvWithID("MAP_SHARE_LOGIN_TAG", 0);
        System.out.println("SAVED token=" + m.getString("KEY_AUTH_TOKEN", "") + " uid=" + m.getLong(AppConfig.userIdKey, 0)
            + " expire=" + m.getLong("KEY_TOKENEXPIRE_TICK", 0) + " tick=" + m.getLong(AppConfig.tickKey, 0) + " now=" + System.currentTimeMillis());
        launch(null);
        run(10);
        launch("{\"TOKEN_VALID_MINUTES\":1}");
        System.out.println("launchCount=" + LogUtils.launchCount);
        run(4);
        m.putLong(AppConfig.tickKey, System.currentTimeMillis() - 120000);
        launch(null);
        run(4);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            System.out.println("DIALOG msg=" + ((TextView) d.findViewById(R.id.dialog_message)).getText());
            d.findViewById(R.id.dialog_confirm).performClick();
            run(10);
        }
        System.out.println("AFTER relogin: token='" + m.getString("KEY_AUTH_TOKEN", "") + "'");
        server.close();
    }
}
