package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ApiServer;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

/**
 * Hosts the app as Android would: the API replacement from stubs/ on this machine with SiteUrls
 * pointed at it, and the app installed with a signing certificate.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;
    protected Application app;

    @Before
    public void startHost() {
        // A new server for each test, so seed edits and stops do not carry into the next test.
        server = ApiServer.start();
        // Must be set before any activity is built, since screens call the API as soon as they
        // start.
        SiteUrls.baseUrl = server.url();
        app = RuntimeEnvironment.getApplication();
        install(app);
    }

    @After
    public void stopHost() {
        server.stop();
        // AccessToken's current token is static. Clearing it keeps one test's login out of the
        // next.
        AccessToken.setCurrentAccessToken(null);
    }

    /** An installed app has a signing certificate; Robolectric's package has none. */
    static void install(Application app) {
        // Fills in the missing signature so code that reads the package's signatures finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("3082")};
    }

    /** Runs the main looper until the condition holds (Retrofit answers on its own threads). */
    public static void idleMainUntil(BooleanSupplier done) {
        // At most 1000 rounds of 10 ms looper time plus 10 ms real sleep: about 10 s of each
        // before failing.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Advances the paused main looper's clock, running posted tasks and delayed tasks that
            // fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // Gives the network threads real time to answer; idling the looper alone does not
                // wait for them.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // Checked once more so that a timeout fails with this message.
        assertTrue("condition not met in time", done.getAsBoolean());
    }

    /** Registers a user on the server and stores the session as the app does after login. */
    protected JsonObject signIn(String userName) {
        JsonObject body = new JsonObject();
        body.addProperty("UserName", userName);
        body.addProperty("Password", "secret1");
        body.addProperty("Email", userName + "@example.com");
        body.addProperty("Name", "Full " + userName);
        body.addProperty("GenderId", "1");
        JsonObject auth = server.register(body);
        // The keys the app reads its session from, so screens call the API as this user.
        AppUtils.setLoggedInString(app, "userId", auth.get("UserId").getAsString());
        AppUtils.setLoggedInString(app, "token", auth.get("ApiToken").getAsString());
        AppUtils.setLoggedInString(app, "deviceId", auth.get("DeviceId").getAsString());
        return auth;
    }

    /** The activity that `from` started next, checked to be of the given class, set up. */
    protected static <T extends Activity> T startedNext(Activity from, Class<T> type) {
        // Takes the intent off Robolectric's queue. A second call returns the next one, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The map the maps stand-in hands to the screen's MapView. */
    protected static GoogleMap map(Activity activity, int id) {
        // One-element array because the lambda cannot assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(id)).getMapAsync(g -> map[0] = g);
        idleMainUntil(() -> map[0] != null);
        return map[0];
    }

    /** Taps a row of a list as it is laid out on the screen. */
    protected static void click(AbsListView list, int position) {
        // Idle first so the list has laid out its rows before getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
        // Children are only the visible rows. Child index = position − first visible position;
        // e.g. position 5 with row 3 at the top is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " is not on the screen", row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Runs whatever the click handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The non-empty texts visible in a view tree, in order. */
    protected static List<String> shown(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // INVISIBLE and GONE views are skipped along with everything below them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels are collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Depth-first, so a parent's text comes before its children's, in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
