/*
 * Runs GcmIntentService's onHandleIntent directly on the test thread, then drains the main looper
 * so anything the service posted there has run before the checks. With an empty intent the service
 * is expected to store the push token under "notiToke" and send one local "complete" broadcast;
 * with a signed-in user and HomePage open, each push should show its message in a dialog whose
 * positive button opens the promotion only when the push carries an id.
 */
package telvoto.fitandfix.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import telvoto.fitandfix.AppTest;
import telvoto.fitandfix.R;
import telvoto.fitandfix.activities.HomePage;
import telvoto.fitandfix.activities.PromotionsDetailsActivity;
import telvoto.fitandfix.services.AppUtils;

/** The push token is saved and announced; push messages reach the open screen. */
public class PushTest extends AppTest {

    /**
     * A fresh service for each call; the idle step then runs what it posted to the main looper.
     */
    private static void handle(Intent intent) {
        Robolectric.buildService(GcmIntentService.class).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent push(String type, String message, String id) {
        return new Intent().putExtra("type", type).putExtra("message", message).putExtra("id", id);
    }

    @Test
    public void theTokenIsSavedAndCompleteIsBroadcast() {
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("complete"));

        handle(new Intent());

        // Matches only because the stub FirebaseInstanceId keeps one token per process.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), AppUtils.getLoggedInString(app, "notiToke"));
        // List equality also checks that "complete" came exactly once.
        assertEquals(List.of("complete"), heard);
    }

    @Test
    public void aMessageShowsADialogAndAPromotionPushOpensThePromotion() {
        signIn("pia");
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();

        // Type "1" with no id: clicking the button must start nothing.
        handle(push("1", "Your car is ready", null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your car is ready", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());

        // Type "2" with id "2": the button is expected to open that promotion.
        handle(push("2", "Oil change offer this month", "2"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oil change offer this month", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // peek leaves the intent queued, so startedNext below can still take it.
        Intent next = shadowOf(home).peekNextStartedActivity();
        assertEquals("2", next.getStringExtra("id"));
        PromotionsDetailsActivity details = startedNext(home, PromotionsDetailsActivity.class);
        TextView title = (TextView) details.findViewById(R.id.txt_title);
        // Waits for the seeded promotion's title instead of reading it once.
        idleMainUntil(() -> title.getText().toString().equals("Oil change offer"));
        // requests() keeps raw queries, so the prefix check matches the id as sent.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /fitandfix/api/PromotionDetails?id=2")));
    }
}
