/*
 * Sets up the UMConfigure analytics SDK: preInitUmeng registers early with a channel read through
 * AppUtils.getMetaDataString, and initUmeng completes setup after reporting the policy grant.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.welrevex.main.AppConfig;

public abstract class UmengInitializer {

    public static void initUmeng(Context context) {
        UMConfigure.submitPolicyGrantResult(context, true);

        // AppConfig.channel is filled from the meta-data only when empty; unlike preInitUmeng
        // there is no default channel here.
        if (TextUtils.isEmpty(AppConfig.channel)) {
            AppConfig.channel = AppUtils.getMetaDataString(context, "BaiduMobAd_CHANNEL");
        }

        UMConfigure.init(context, "YOUR_UMENG_APP_KEY",
                AppConfig.channel, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");

        // The OAID arrives asynchronously through the listener and is only logged.
        UMConfigure.getOaid(context, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                Log.i("mob", "oaid" + oaid);
            }
        });
    }

    public static void preInitUmeng(Context context) {
        String channelId = AppUtils.getMetaDataString(context, "BaiduMobAd_CHANNEL");
        // An empty channel falls back to a fixed default name.
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", TextUtils.isEmpty(channelId) ? "xbl_other" : channelId);
    }
}
