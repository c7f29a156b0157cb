package com.welrevex.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import java.time.Duration;
import testing.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ZzScratchMainRun {
    Application ap;
    void idle(long ms) throws Exception { for (long t = 0; t < ms; t += 100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10); } }
    static void p(Object o) { System.out.println("SCRATCH " + o); }

    Activity follow(Activity front, int steps) throws Exception {
        boolean accepted = false, clicked = false;
        for (int i = 0; i < steps && !(front instanceof Xiaobanlong); i++) {
            if (!accepted && front instanceof SplashActivity && front.findViewById(R.id.tv_accept_button) != null && front.findViewById(R.id.tv_accept_button).isShown()) {
                front.findViewById(R.id.tv_accept_button).performClick(); accepted = true; p("accepted");
            }
            if (!clicked && front.getClass().getSimpleName().equals("LoginActivity")) {
                View agree = front.findViewById(R.id.icon_agree_toggle), go = front.findViewById(R.id.tv_one_key_login);
                if (agree != null && go != null) { agree.performClick(); go.performClick(); clicked = true; p("one-key clicked"); }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            Intent next = shadowOf(ap).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                p("started " + next.getComponent().getClassName() + " " + next.getExtras());
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                front = Robolectric.buildActivity(type, next).setup().get();
            }
        }
        return front;
    }

    @Test
    public void run() throws Exception {
        String tag = System.getProperty("scratchTag", "A");
        try (ApiServer server = ApiServer.start("--tag", tag)) {
            ap = RuntimeEnvironment.getApplication();
            TelephonyManager tm = (TelephonyManager) ap.getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
            shadowOf(tm).setSimOperator("46000");
            shadowOf(tm).setLine1Number("13800138000");
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(ap, SplashActivity.class)
                    .putExtra("envsetting", "{\"TEST_ENV\":true,\"APIEXPLICIT_DEBUG\":true}");
            Activity front = follow(Robolectric.buildActivity(SplashActivity.class, intent).setup().get(), 60);
            p("front " + front + " userName=" + AppConfig.userName + " session=" + AppConfig.lastError);
            ((Xiaobanlong) front).finish();
            org.robolectric.util.ReflectionHelpers.setStaticField(SplashActivity.class, "isStartXBL", false);
            Intent again = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(ap, SplashActivity.class);
            Activity s2 = Robolectric.buildActivity(SplashActivity.class, again).setup().get();
            Intent next = null;
            for (int i = 0; i < 40 && next == null; i++) { idle(100); next = shadowOf(ap).getNextStartedActivity(); }
            p("2nd start -> " + next + " " + (next == null ? null : next.getExtras()));
            boolean killServer = Boolean.getBoolean("scratchKill");
            if (killServer) { server.close(); System.setProperty("http.proxyHost", "127.0.0.1"); System.setProperty("http.proxyPort", String.valueOf(server.port)); }
            Xiaobanlong x = Robolectric.buildActivity(Xiaobanlong.class, next).setup().get();
            ShadowWebView wv = shadowOf((WebView) x.findViewById(R.id.condition_webview));
            long t0 = System.currentTimeMillis();
            int i = 0;
            for (; i < 100 && wv.getLastLoadedUrl() == null; i++) { idle(100); Thread.sleep(40); }
            p("2nd loaded after " + i + " idle steps (" + (System.currentTimeMillis() - t0) + " ms wall) url=" + wv.getLastLoadedUrl() + " toast=" + ShadowToast.getTextOfLatestToast());
            p("2nd setting vis=" + x.findViewById(R.id.view_heeyo_setting).getVisibility() + " userName=" + AppConfig.userName);
            View load = x.findViewById(R.id.cs_heeyo_loading);
            ProgressBar pb = x.findViewById(R.id.pb_heeyo_loading);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(48000 - i * 100));
            p("at ~48s vis=" + load.getVisibility() + " pb=" + pb.getProgress());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            p("at ~50.1s vis=" + load.getVisibility() + " pb=" + pb.getProgress());
        }
    }
}
