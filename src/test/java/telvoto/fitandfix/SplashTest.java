/*
 * Checks the splash screen's timing. splashAfter builds the splash and then advances the main
 * looper clock by a given number of milliseconds, which runs every delayed task that falls due in
 * that time. The splash starts the login screen when 4000 ms have passed. With a stored user, the
 * login screen goes straight on to home and finishes.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import telvoto.fitandfix.activities.HomePage;
import telvoto.fitandfix.activities.LoginActivity;
import telvoto.fitandfix.activities.SplashScreenActivity;

public class SplashTest extends AppTest {

    private SplashScreenActivity splashAfter(long millis) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return splash;
    }

    /** The logo shows, nothing opens before the delay, then the login screen replaces the splash. */
    @Test
    public void showsLogoThenOpensLogin() {
        // After 3900 ms the delay has not yet run out, so no activity has been started and the
        // splash is still open.
        SplashScreenActivity splash = splashAfter(3900);
        ImageView logo = (ImageView) splash.findViewById(R.id.gif);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertNotNull(logo.getDrawable());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Another 100 ms brings the clock to 4000 ms, which is when the login screen is started
        // and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        LoginActivity login = startedNext(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
        // No user is stored, so the login screen stays open and starts nothing.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** With a stored user id the login screen forwards straight to home. */
    @Test
    public void storedUserGoesOnToHome() {
        signIn("sam");
        // 4000 ms reaches the delay in one step. The stored user then makes the login screen start
        // home.
        LoginActivity login = startedNext(splashAfter(4000), LoginActivity.class);
        startedNext(login, HomePage.class);
        assertTrue(login.isFinishing());
    }
}
