/*
 * Checks a first launch on a fresh install. The splash must show the consent panel with three
 * links in its text and both buttons, and the privacy text size must follow the screen shape.
 */
package com.welrevex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Test
    @Config(qualifiers = "w768dp-h1024dp")
    public void firstLaunchShowsThePrivacyConsentPanel() {
        // The launcher intent matches the one a tap on the home-screen icon would send.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        float sp = splash.getResources().getDisplayMetrics().scaledDensity;
        // The text size is compared in pixels, as 18 sp times the scaledDensity, within half a
        // pixel; the 768x1024 dp qualifier is the 4:3 case.
        assertEquals(18 * sp, ((TextView) splash.findViewById(R.id.tv_privacy_content)).getTextSize(), 0.5f); // 4:3, the tablet layout

        assertEquals(View.VISIBLE, splash.findViewById(R.id.cl_privacy).getVisibility());
        TextView content = splash.findViewById(R.id.tv_privacy_content);
        assertEquals(3, ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class).length);
        assertTrue(splash.findViewById(R.id.tv_accept_button).isShown());
        assertTrue(splash.findViewById(R.id.tv_refuse_button).isShown());

        // New qualifiers apply only to activities built afterwards, which is why a second splash
        // is built to check the 14 sp phone size.
        RuntimeEnvironment.setQualifiers("w360dp-h800dp"); // a tall phone
        SplashActivity phone = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals(14 * sp, ((TextView) phone.findViewById(R.id.tv_privacy_content)).getTextSize(), 0.5f);
    }
}
