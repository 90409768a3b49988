/*
 * On each broadcast it receives, it checks whether an active network is available and, if one is,
 * sends a NETWORK_COLECT broadcast. When no network is available, nothing is sent.
 */
package utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {
/**
 * Action of the broadcast sent when connectivity is available; receivers listen for this string.
 */
public static final String NETWORK_COLECT = "network_colect";
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取代表联网状态的NetWorkInfo对象
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        // 获取当前的网络连接是否可用
        if (null != networkInfo && networkInfo.isAvailable()) {
            Intent msgIntent = new Intent(NETWORK_COLECT);
            context.sendBroadcast(msgIntent);


     }
    }
}
