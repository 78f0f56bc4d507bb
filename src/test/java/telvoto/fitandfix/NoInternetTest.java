/*
 * Tests how the app reacts to network loss. `network` sets the shadow Wi-Fi state and sends the
 * connectivity broadcast, then idles the looper so receivers run. The first test checks that
 * losing the network starts InternetActivity once, with its dialog, and that reconnecting finishes
 * it. The second points the API at a port where nothing listens, so a request fails while offline
 * and the no-internet dialog appears.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.ServerSocket;

import telvoto.fitandfix.activities.AboutUsActivity;
import telvoto.fitandfix.activities.InternetActivity;
import telvoto.fitandfix.services.SiteUrls;

/** Losing the network opens the no-internet screen, getting it back closes it. */
public class NoInternetTest extends AppTest {

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receivers run on the main looper, so it is idled before any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void losingTheNetworkOpensTheAlertOnceAndGettingItBackClosesIt() {
        network(false);
        // The receiver starts the screen from the application, so the intent is read from the
        // app's shadow.
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(InternetActivity.class.getName(), alert.getComponent().getClassName());
        ActivityController<InternetActivity> screen = Robolectric.buildActivity(InternetActivity.class, alert).setup();
        try {
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals(app.getString(R.string.internetconnection), dialogMessage());

            network(false);
            // A second loss while the screen is open starts no second screen.
            assertNull(shadowOf(app).getNextStartedActivity());

            network(true);
            assertTrue(screen.get().isFinishing());
        } finally {
            // Done in `finally` so the screen is torn down even if an assert fails, which resets
            // the open flag checked below.
            screen.pause().stop().destroy();
        }
        assertFalse(InternetActivity.isOpen);
    }

    @Test
    public void aRequestFailingOfflineShowsTheNoInternetDialog() throws IOException {
        signIn("olga");
        // Port 0 asks for a free port; the socket closes at the end of the block, so nothing
        // listens there and requests to the new base URL are refused.
        try (ServerSocket gone = new ServerSocket(0)) {
            SiteUrls.baseUrl = "http://127.0.0.1:" + gone.getLocalPort();
        }
        // Offline, so the failed request is reported with the dialog rather than a toast.
        network(false);

        Robolectric.buildActivity(AboutUsActivity.class).setup();
        idleMainUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.internetconnection), dialogMessage());
    }
}
