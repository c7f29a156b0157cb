/*
 * Wraps the in-process LocalBroadcastManager behind a lazily created singleton, so broadcasts sent
 * here reach only receivers registered here in the same app process.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrevex.main.BaseApplication;

public class BroadcastRegistrar {

    public static BroadcastRegistrar instance;

    public LocalBroadcastManager manager;

    public BroadcastRegistrar(Context context) {
        this.manager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * The first call builds the instance from BaseApplication.getContext, so the application must
     * be set up before this is reached.
     */
    public static BroadcastRegistrar getInstance() {
        if (BroadcastRegistrar.instance == null) {
            BroadcastRegistrar.instance = new BroadcastRegistrar(BaseApplication.getContext());
        }
        return BroadcastRegistrar.instance;
    }

    /**
     * All actions go into one filter, so the receiver gets any of them; an empty array registers a
     * filter that matches nothing. Unregister later with the same receiver object.
     */
    public void registerActions(String[] actions, BroadcastReceiver broadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions)
            intentFilter.addAction(action);

        this.manager.registerReceiver(broadcastReceiver, intentFilter);
    }

    public void sendBroadcast(Intent intent) {
        if (this.manager != null)
            this.manager.sendBroadcast(intent);
    }

    public void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
        if (this.manager != null)
            this.manager.unregisterReceiver(broadcastReceiver);
    }
}
