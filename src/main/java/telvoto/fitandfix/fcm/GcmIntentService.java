package telvoto.fitandfix.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;

import telvoto.fitandfix.services.AppUtils;

/**
 * Started without a message, saves the device's push token under "notiToke" and broadcasts
 * "complete". Started with a push message (extras type, message, id), broadcasts it locally as
 * "pushNotification" for the screen in front.
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the "message" extra picks the branch. A null intent, or one without "message", is
        // handled as a token request.
        if (intent != null && intent.hasExtra("message")) {
            // Each extra is copied as a string; one absent from the push arrives here as null.
            Intent push = new Intent("pushNotification");
            push.putExtra("type", intent.getStringExtra("type"));
            push.putExtra("message", intent.getStringExtra("message"));
            push.putExtra("id", intent.getStringExtra("id"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(push);
        } else {
            String token = FirebaseInstanceId.getInstance().getToken();
            AppUtils.setLoggedInString(this, "notiToke", token);
            // Sent after the token is stored, so a receiver of "complete" can already read
            // "notiToke".
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("complete"));
        }
    }
}
