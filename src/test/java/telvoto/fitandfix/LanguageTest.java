/*
 * Tests for the language screen. `choose` builds a fresh language screen, taps a radio button,
 * saves, and returns the home page it starts. The tests check the stored language, the locale the
 * home page uses, the side the drawer opens from and the first drawer label. Saving with no choice
 * leaves the stored language as it was, and the two radio buttons exclude each other.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

import telvoto.fitandfix.activities.HomePage;
import telvoto.fitandfix.activities.LanguageActivity;
import telvoto.fitandfix.services.AppUtils;

/** Choosing a language stores it and the next home page applies it, labels included. */
public class LanguageTest extends AppTest {

    /** Picks a radio button on a new language screen, saves, and returns the home page it opens. */
    private HomePage choose(int radioId) {
        // A new screen is built on each call, so the second choice starts from the state the first
        // one stored.
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        screen.findViewById(radioId).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        return startedNext(screen, HomePage.class);
    }

    @Test
    public void arabicThenEnglishIsStoredAndAppliedByTheNextHomePage() {
        HomePage home = choose(R.id.radioButton);
        assertEquals("ar", AppUtils.getLoggedInLanguage(app, "language"));
        assertEquals("ar", home.getResources().getConfiguration().locale.getLanguage());
        HomeTest.clickMenu(home);
        // In Arabic the drawer opens from the right.
        assertTrue(HomeTest.drawerOpen(home, Gravity.RIGHT));
        // The first drawer row shows the Arabic label for branches.
        assertEquals("الفروع", shown(home.findViewById(R.id.left_drawer)).get(0));

        home = choose(R.id.radioButton1);
        assertEquals("en", AppUtils.getLoggedInLanguage(app, "language"));
        // Choosing English also sets the JVM default locale.
        assertEquals("en", Locale.getDefault().getLanguage());
        HomeTest.clickMenu(home);
        assertTrue(HomeTest.drawerOpen(home, Gravity.LEFT));
        assertEquals("Branches", shown(home.findViewById(R.id.left_drawer)).get(0));
    }

    @Test
    public void savingWithNothingChosenKeepsTheLanguageAndTheButtonsExcludeEachOther() {
        // The stored language is set to "ar" first, so a save with nothing chosen can be seen to
        // keep it.
        AppUtils.setLoggedInString(app, "language", "ar");
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("ar", AppUtils.getLoggedInLanguage(app, "language"));

        RadioButton arabic = (RadioButton) screen.findViewById(R.id.radioButton);
        RadioButton english = (RadioButton) screen.findViewById(R.id.radioButton1);
        // Clicking English after Arabic unchecks Arabic, as in a radio group.
        arabic.performClick();
        english.performClick();
        assertFalse(arabic.isChecked());
        assertTrue(english.isChecked());
    }
}
