/*
 * A plain stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which cannot
 * be had here: only the members the app calls. Nothing is sent anywhere; it keeps what it is told.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    /** The user id of the last onProfileSignIn, or null. */
    public static String profileId;
    /** True once onKillProcess has been called. */
    public static boolean killed;

    public static void onProfileSignIn(String userId) {
        profileId = userId;
        Log.i("MobclickAgent", "onProfileSignIn " + userId);
    }

    public static void onKillProcess(Context context) {
        killed = true;
        Log.i("MobclickAgent", "onKillProcess");
    }
}
