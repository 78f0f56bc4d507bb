/*
 * Checks that the about screen loads its HTML in the saved language: English by default, then
 * Arabic after the "language" setting changes to "ar".
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import telvoto.fitandfix.activities.AboutUsActivity;
import telvoto.fitandfix.services.AppUtils;

/** About us shows the content for the saved language. */
public class AboutUsTest extends AppTest {

    private String shownContent() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) about.findViewById(R.id.wv_about));
        // The page comes from a server reply, so the main looper runs until the WebView has been
        // given data.
        idleMainUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theWebViewShowsTheAboutTextInTheSavedLanguage() {
        signIn("ada");
        assertTrue(shownContent().contains("<h2>About us</h2>"));

        // shownContent builds a new activity on each call, so this second call sees the changed
        // setting.
        AppUtils.setLoggedInString(app, "language", "ar");
        assertTrue(shownContent().contains("<h2>من نحن</h2>"));
    }
}
