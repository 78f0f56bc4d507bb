/*
 * Checks the registration form. form() builds RegisterationForm and waits until the gender spinner
 * holds its four entries from the server. register() fills every required field plus a birth date
 * and clicks Register. One test follows a valid form through to the stored user and the home
 * screen. The other runs four refusals in a row on the same form and uses the request log to count
 * how many registrations reached the server.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import telvoto.fitandfix.activities.HomePage;
import telvoto.fitandfix.activities.RegisterationForm;
import telvoto.fitandfix.services.AppUtils;

public class RegisterTest extends AppTest {

    /** The form with the genders loaded from the server. */
    private RegisterationForm form() {
        RegisterationForm form = Robolectric.buildActivity(RegisterationForm.class).setup().get();
        Spinner genders = (Spinner) form.findViewById(R.id.spinner1);
        // The spinner holds four entries once the genders have arrived; entry 0 is the gender
        // prompt.
        idleMainUntil(() -> genders.getAdapter() != null && genders.getAdapter().getCount() == 4);
        return form;
    }

    private static void type(RegisterationForm form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Fills the required fields and the birth year, then clicks Register. */
    private static void register(RegisterationForm form, String user, String confirm, String email, int year) {
        type(form, R.id.et_name, "Full " + user);
        type(form, R.id.et_user_name, user);
        type(form, R.id.pass, "secret1");
        type(form, R.id.confpass, confirm);
        type(form, R.id.email, email);
        // Day 7 and month 3 are stored as "03/07/1990", month first.
        type(form, R.id.txt_day, "7");
        type(form, R.id.txt_month, "3");
        type(form, R.id.txt_year, String.valueOf(year));
        form.findViewById(R.id.register).performClick();
    }

    private long registrations() {
        // Only POST lines to RegisterUser are counted, so the gender and sign-in requests are not
        // included.
        return server.requests().stream().filter(r -> r.startsWith("POST /fitandfix/api/RegisterUser")).count();
    }

    /** Genders fill the spinner; a valid form creates the user and opens home. */
    @Test
    public void validFormCreatesUserAndOpensHome() {
        RegisterationForm form = form();
        Spinner genders = (Spinner) form.findViewById(R.id.spinner1);
        assertEquals(app.getString(R.string.gender), genders.getAdapter().getItem(0));
        assertEquals("Male", genders.getAdapter().getItem(1));
        assertEquals("Female", genders.getAdapter().getItem(2));
        // Animation is turned off and the looper is idled so that the selection listener runs
        // before the form is sent.
        genders.setSelection(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        type(form, R.id.address, "12 Nile St");

        register(form, "omar", "secret1", "omar@example.com", 1990);
        idleMainUntil(() -> shadowOf(form).peekNextStartedActivity() != null);

        startedNext(form, HomePage.class);
        JsonObject omar = server.user("omar");
        assertEquals("Full omar", omar.get("FullName").getAsString());
        assertEquals("omar@example.com", omar.get("Email").getAsString());
        // Spinner position 2 is saved as GenderId "2", because position 0 is the prompt.
        assertEquals("2", omar.get("GenderId").getAsString());
        assertEquals("03/07/1990", omar.get("BirthDate").getAsString());
        assertEquals("12 Nile St", omar.get("Address").getAsString());
        // On success the id the server gave the new user is stored as the signed-in user id.
        assertEquals(omar.get("UserId").getAsString(), AppUtils.getLoggedInString(app, "userId"));
        // The request is logged without its body, so the password stays out of the log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("secret1")));
    }

    /** A mismatched confirmation, an out-of-range year and a bad email send nothing and leave no progress bar; a taken name shows the server's message. */
    @Test
    public void refusedForms() {
        // Signing in as "taken" makes that name exist on the server, so the last registration
        // attempt is refused.
        signIn("taken");
        RegisterationForm form = form();
        EditText confirm = (EditText) form.findViewById(R.id.confpass);
        int year = Calendar.getInstance().get(Calendar.YEAR);

        register(form, "nour", "other", "nour@example.com", 1990);
        assertEquals(View.GONE, form.findViewById(R.id.prg_bar).getVisibility());
        // A mismatched confirmation clears the confirm field, puts the checkpass hint in its place
        // and shows the red star.
        assertEquals("", confirm.getText().toString());
        assertEquals(app.getString(R.string.checkpass), confirm.getHint().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.txt_redstar).getVisibility());

        register(form, "nour", "secret1", "nour@example.com", year - 5);
        // The age message is fixed English text with the range joined on directly, with no space
        // before it.
        assertEquals("your age should be between" + (year - 100) + "-" + (year - 10), ShadowToast.getTextOfLatestToast());

        // "nour@example" has no dot after the @, so it fails the email check.
        register(form, "nour", "secret1", "nour@example", 1990);
        assertEquals(app.getString(R.string.emailText), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.prg_bar).getVisibility());

        register(form, "taken", "secret1", "other@example.com", 1990);
        idleMainUntil(() -> "This user name is already taken.".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one request went out, which shows the three earlier refusals sent nothing.
        assertEquals(1, registrations());
        assertNull(shadowOf(form).peekNextStartedActivity());
        // None of the four attempts created the user "nour".
        assertNull(server.user("nour"));
    }
}
