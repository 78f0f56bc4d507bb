/*
 * Checks the profile screen: it loads the signed-in user, refuses a birth date that is out of
 * range or incomplete, saves edits, and reports a failed save. openProfile signs in and waits
 * until the user name is displayed, which marks the end of the load. The edits are typed straight
 * into the EditTexts after the matching image is clicked. Save either shows a range toast and
 * sends nothing, or sends UpdateUser and finishes the activity. The last test points
 * SiteUrls.baseUrl at a port with no listener, then marks the network as down, to reach both
 * failure outputs.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.Locale;

import telvoto.fitandfix.activities.UserProfileActivity;
import telvoto.fitandfix.services.SiteUrls;

/** Profile: load, edit and save, the date's range checks, and a failing save. */
public class ProfileTest extends AppTest {

    private UserProfileActivity openProfile(String userName) {
        signIn(userName);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // The profile loads asynchronously, so the shown user name equal to the requested one is
        // the sign that the load has finished.
        idleMainUntil(() -> text(profile, R.id.txt_username).equals(userName));
        return profile;
    }

    private static void type(UserProfileActivity profile, int id, String value) {
        ((EditText) profile.findViewById(id)).setText(value);
    }

    /**
     * The birth-date image is clicked first, as in the screen's own flow, and then month, day and
     * year are filled in that order.
     */
    private static void editBirthDate(UserProfileActivity profile, String month, String day, String year) {
        profile.findViewById(R.id.img_birthdate).performClick();
        type(profile, R.id.et_month, month);
        type(profile, R.id.et_day, day);
        type(profile, R.id.et_year, year);
    }

    @Test
    public void loadsTheUserSavesEditsAndRefusesAnOutOfRangeYear() {
        UserProfileActivity profile = openProfile("pat");
        assertEquals("Full pat", text(profile, R.id.txt_name));
        assertEquals("pat@example.com", text(profile, R.id.txt_email));
        assertEquals(profile.getString(R.string.male), text(profile, R.id.txt_gender));
        assertEquals(profile.getString(R.string.year), text(profile, R.id.txt_year));
        assertEquals("", text(profile, R.id.txt_password));

        // The accepted birth-year range follows the current year. In year Y it is Y-100 to Y-10,
        // so Y-5 is refused and Y-30 is accepted.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        profile.findViewById(R.id.img_address).performClick();
        type(profile, R.id.et_address, "12 Nile Street");
        editBirthDate(profile, "5", "7", String.valueOf(year - 5));
        profile.findViewById(R.id.btn_save).performClick();
        // The toast is the yr_range text followed directly by the range. For example, in 2030 the
        // range part would read 1930-2020.
        assertEquals(profile.getString(R.string.yr_range) + (year - 100) + "-" + (year - 10),
                ShadowToast.getTextOfLatestToast());
        // A date with its month left empty is refused too.
        type(profile, R.id.et_month, "");
        // The year is made valid here, so the only fault left is the empty month, which gives the
        // mn_range text followed by "1-12".
        type(profile, R.id.et_year, String.valueOf(year - 30));
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals(profile.getString(R.string.mn_range) + "1-12", ShadowToast.getTextOfLatestToast());
        // Neither refused save reached the server.
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("UpdateUser")));

        type(profile, R.id.et_month, "5");
        profile.findViewById(R.id.btn_save).performClick();
        // A successful save finishes the activity, so isFinishing marks the moment the update has
        // been sent and answered.
        idleMainUntil(profile::isFinishing);
        assertEquals("Your profile has been updated.", ShadowToast.getTextOfLatestToast());
        JsonObject stored = server.user("pat");
        assertEquals("12 Nile Street", stored.get("Address").getAsString());
        // The date is stored month first and zero-padded, so month 5 and day 7 become "05/07/".
        // Locale.ROOT keeps the year in ASCII digits.
        assertEquals(String.format(Locale.ROOT, "05/07/%d", year - 30), stored.get("BirthDate").getAsString());
        // The password field was shown empty, and the stored password is still the old one, so an
        // empty field keeps the current password.
        assertEquals("secret1", stored.get("Password").getAsString());
    }

    @Test
    public void savingWithoutABirthDateOrANewPasswordKeepsThem() {
        UserProfileActivity profile = openProfile("nora");
        profile.findViewById(R.id.img_password).performClick();
        assertEquals("", text(profile, R.id.et_password));

        profile.findViewById(R.id.btn_save).performClick();
        idleMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your profile has been updated.", ShadowToast.getTextOfLatestToast());
        // No date was edited, so BirthDate is saved as an empty string.
        assertEquals("", server.user("nora").get("BirthDate").getAsString());
        assertEquals("secret1", server.user("nora").get("Password").getAsString());
    }

    @Test
    public void failedSaveShowsAToastWhenConnectedAndTheNoInternetDialogWhenOffline() throws IOException {
        UserProfileActivity profile = openProfile("sam");
        // Port 0 makes the OS pick a free port, and the socket is closed at the end of the try
        // block, so the save's connection to that port fails.
        try (ServerSocket gone = new ServerSocket(0)) {
            SiteUrls.baseUrl = "http://127.0.0.1:" + gone.getLocalPort();
        }

        profile.findViewById(R.id.btn_save).performClick();
        idleMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong. Please, try again later.", ShadowToast.getTextOfLatestToast());
        // While the network is reported as up, a failed save shows only the generic toast and no
        // dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as disconnected Wi-Fi, so the same failing save now opens
        // the no-internet dialog instead of the toast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        profile.findViewById(R.id.btn_save).performClick();
        idleMainUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(profile.getString(R.string.internetconnection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
