/*
 * A plain stand-in for the Umeng analytics SDK (com.umeng.commonsdk.UMConfigure), which cannot be
 * had here: only the members the app calls. It records the consent, pre-init and init it is given;
 * getOaid answers "" (no OAID on this device).
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static boolean policyGranted;
    public static boolean preInited;
    public static boolean inited;
    public static String appKey;
    public static String channel;

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static void preInit(Context context, String key, String channelName) {
        preInited = true;
        appKey = key;
        channel = channelName;
    }

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        inited = true;
        appKey = key;
        channel = channelName;
    }

    public static void getOaid(Context context, OnGetOaidListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onGetOaid(""));
        }
    }
}
