/*
 * Robolectric tests for the home page. `clickMenu` taps the menu button and steps the drawer
 * animation frame by frame, `drawerOpen` checks the drawer's state, and `menuRow` scrolls a drawer
 * row into view and returns it. `assertOpened` consumes the next started intent and checks its
 * target class, so clicks and checks must alternate. The tests cover opening and closing the
 * drawer, every drawer row and home button, and a logout that succeeds and one that fails.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import telvoto.fitandfix.activities.AboutUsActivity;
import telvoto.fitandfix.activities.BranchedActivity;
import telvoto.fitandfix.activities.ContactUsActivity;
import telvoto.fitandfix.activities.FeedBackActivity;
import telvoto.fitandfix.activities.HomePage;
import telvoto.fitandfix.activities.LanguageActivity;
import telvoto.fitandfix.activities.LoginActivity;
import telvoto.fitandfix.activities.NonTiresActivity;
import telvoto.fitandfix.activities.PromotionsActivity;
import telvoto.fitandfix.activities.ServicesActivity;
import telvoto.fitandfix.activities.TiresActivity;
import telvoto.fitandfix.activities.UserProfileActivity;
import telvoto.fitandfix.services.AppUtils;

/** Home: the drawer, its menu rows and the home buttons, and logging out from the drawer. */
public class HomeTest extends AppTest {

    /** Clicks the home page's menu button and runs the frames of the drawer's slide. */
    static void clickMenu(HomePage home) {
        home.findViewById(R.id.menu_img).performClick();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_lay);
        // 40 frames of 16 ms (about 640 ms) with `computeScroll` on each frame drive the drawer's
        // scroller until the slide finishes; idling alone would not move it.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    static boolean drawerOpen(HomePage home, int gravity) {
        return ((DrawerLayout) home.findViewById(R.id.drawer_lay)).isDrawerOpen(gravity);
    }

    /** The drawer row at that position, scrolled into view. */
    static View menuRow(HomePage home, int index) {
        ListView list = (ListView) home.findViewById(R.id.left_drawer);
        list.setSelection(index);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Children are numbered from the first visible row, so index 10 with row 4 at the top is
        // child 6.
        return list.getChildAt(index - list.getFirstVisiblePosition()).findViewById(R.id.lin_side);
    }

    private static void assertOpened(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void menuButtonOpensAndClosesTheDrawerOnTheLeftInEnglish() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();

        clickMenu(home);
        assertTrue(drawerOpen(home, Gravity.LEFT));
        clickMenu(home);
        assertFalse(drawerOpen(home, Gravity.LEFT));
    }

    @Test
    public void everyMenuRowAndHomeButtonOpensItsScreen() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        clickMenu(home);

        // Drawer rows 0 to 9 in order; row 10 is logout, used by the logout tests.
        Class<?>[] rows = {BranchedActivity.class, ServicesActivity.class, PromotionsActivity.class,
                TiresActivity.class, NonTiresActivity.class, ContactUsActivity.class, FeedBackActivity.class,
                LanguageActivity.class, UserProfileActivity.class, AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            menuRow(home, i).performClick();
            assertOpened(home, rows[i]);
        }

        // The buttons in layout order: branches, services, promotion, tires, nontires, contactus.
        Class<?>[] buttons = {BranchedActivity.class, ServicesActivity.class, PromotionsActivity.class,
                TiresActivity.class, NonTiresActivity.class, ContactUsActivity.class};
        // The drawer's first child is the main content. Only its Button children are clicked, and
        // they are matched to `buttons` in layout order.
        ViewGroup content = (ViewGroup) ((ViewGroup) home.findViewById(R.id.drawer_lay)).getChildAt(0);
        int b = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Button) {
                content.getChildAt(i).performClick();
                assertOpened(home, buttons[b++]);
            }
        }
        // Confirms that all six buttons were found, not fewer.
        assertEquals(buttons.length, b);
    }

    @Test
    public void logoutEndsTheSessionClearsTheUserAndOpensLogin() {
        String token = signIn("logan").get("ApiToken").getAsString();
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        clickMenu(home);

        menuRow(home, 10).performClick();
        // Login starts only after the server answers the logout call.
        idleMainUntil(() -> shadowOf(home).peekNextStartedActivity() != null);

        assertOpened(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        // The server no longer accepts the session token.
        assertFalse(server.isLive(token));
        assertEquals("", AppUtils.getLoggedInString(app, "userId"));
        assertEquals("You have been logged out.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLogoutKeepsTheUserAndSaysSo() {
        String userId = signIn("lowe").get("UserId").getAsString();
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        clickMenu(home);
        // With the server stopped, the logout request fails.
        server.stop();

        menuRow(home, 10).performClick();
        idleMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.internetconnection), ShadowToast.getTextOfLatestToast());
        // The progress bar shown for the request is hidden again after the failure.
        assertEquals(View.GONE, home.findViewById(R.id.prg_bar).getVisibility());
        assertEquals(userId, AppUtils.getLoggedInString(app, "userId"));
        assertFalse(home.isFinishing());
    }
}
