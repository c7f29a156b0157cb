/*
 * Turns connectivity-change broadcasts into calls on a NetworkListener set through setListener.
 * With a listener set, a connectivity action received and an app context found, exactly one
 * callback runs per broadcast: disconnected, mobile or Wi-Fi.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public ConnectivityManager connectivityManager;

    public NetworkListener listener;

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo networkInfo;
            // Swaps in the context from AppUtils.getAppContext; a null result drops the broadcast.
            context = AppUtils.getAppContext(context);
            if (context == null) {
                return;
            }

            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取当前激活的网络链接信息
            networkInfo = connectivityManager.getActiveNetworkInfo();

            // No active network, or one not available, counts as disconnected. Any type other than
            // Wi-Fi goes to onMobileConnected; Wi-Fi reaches the else branch, where it differs
            // from the mobile type, so onWifiConnected runs.
            if (networkInfo != null && networkInfo.isAvailable()) {
                if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) { // 流量
                    listener.onMobileConnected();

                } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET
                        || networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) { // WIFI
                    listener.onWifiConnected();
                }
            } else {// 无网络

                listener.onDisconnected();
            }
        }
    }

    public interface NetworkListener {
        public void onDisconnected();
        public void onMobileConnected();
        public void onWifiConnected();
    }
}
