package telvoto.fitandfix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import telvoto.fitandfix.activities.InternetActivity;

/**
 * On connectivity changes: opens InternetActivity when the network is lost, and sends
 * "finish_alert" to close it when the network is back.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppUtils.isNetworkConnected(context)) {
            // The static flag stops repeated broadcasts from stacking several copies of the
            // screen.
            if (!InternetActivity.isOpen) {
                Intent alert = new Intent(context, InternetActivity.class);
                // Required because a receiver's context is not an activity.
                alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                alert.putExtra("isOpen", "1");
                context.startActivity(alert);
            }
        } else {
            // Sent on every connected change, whether or not the screen is open.
            context.sendBroadcast(new Intent("finish_alert"));
        }
    }
}
