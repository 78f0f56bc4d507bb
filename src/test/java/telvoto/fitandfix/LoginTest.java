/*
 * Robolectric tests for the login screen against the fake server. `registered` creates an account
 * directly on the server with the password "secret1". `logIn` fills in both fields and presses
 * login, `logins` counts login POSTs, and `awaitToast` runs the looper until a given toast
 * appears. The tests cover a successful login, empty fields, a wrong password in two languages,
 * Facebook sign-in, the download report sent when the screen opens, and how a failed request is
 * reported when the device is online and when it is offline.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import telvoto.fitandfix.activities.HomePage;
import telvoto.fitandfix.activities.LoginActivity;
import telvoto.fitandfix.services.AppUtils;

public class LoginTest extends AppTest {

    private JsonObject registered(String name) {
        JsonObject body = new JsonObject();
        body.addProperty("UserName", name);
        body.addProperty("Password", "secret1");
        body.addProperty("Email", name + "@example.com");
        return server.register(body);
    }

    private LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private long logins() {
        return server.requests().stream().filter(r -> r.startsWith("POST /fitandfix/api/UserLogin")).count();
    }

    private void awaitToast(String text) {
        idleMainUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Right credentials store the session and open home. */
    @Test
    public void rightCredentialsOpenHome() {
        String userId = registered("lina").get("UserId").getAsString();
        LoginActivity login = loginScreen();
        logIn(login, "lina", "secret1");
        // The login request is answered asynchronously, so the check waits for an activity to be
        // started.
        idleMainUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        startedNext(login, HomePage.class);
        assertTrue(login.isFinishing());
        assertEquals(userId, AppUtils.getLoggedInString(app, "userId"));
        assertTrue(server.isLive(AppUtils.getLoggedInString(app, "token")));
        // A device id is stored with the session.
        assertTrue(!AppUtils.getLoggedInString(app, "deviceId").isEmpty());
    }

    /** Empty fields get red hints and send nothing; a wrong password shows the server's message in the saved language. */
    @Test
    public void emptyFieldsAndWrongPassword() {
        registered("lina");
        LoginActivity login = loginScreen();
        EditText user = (EditText) login.findViewById(R.id.et_user_name);
        EditText password = (EditText) login.findViewById(R.id.et_password);
        int red = app.getResources().getColor(R.color.redbuttons);

        // With both fields empty, each field's hint is replaced by a red "required" message and
        // nothing is sent.
        logIn(login, "", "");
        assertEquals(app.getString(R.string.usernamereq), user.getHint().toString());
        assertEquals(red, user.getCurrentHintTextColor());
        assertEquals(app.getString(R.string.passwordreq), password.getHint().toString());
        assertEquals(red, password.getCurrentHintTextColor());
        // An empty password alone is also refused locally; the count of 1 below shows that only
        // the wrong-password attempt reached the server.
        logIn(login, "lina", "");

        logIn(login, "lina", "wrong");
        awaitToast("Wrong user name or password.");
        assertEquals(1, logins());

        AppUtils.setLoggedInString(app, "language", "ar");
        // A new screen is built after the language is stored, so the server's message comes back
        // in Arabic.
        logIn(loginScreen(), "lina", "wrong");
        awaitToast("اسم المستخدم أو كلمة المرور غير صحيحة.");
        assertEquals(2, logins());
        // The first screen never started home.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals("", AppUtils.getLoggedInString(app, "userId"));
    }

    /** The Facebook button signs in the person signed in at Facebook, creating the user on the server, and opens home. */
    @Test
    public void facebookButtonCreatesUserAndOpensHome() throws JSONException {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.login).performClick();
        // With no Facebook access token set, the button starts nothing.
        assertNull(shadowOf(login).peekNextStartedActivity());

        AccessToken.setCurrentAccessToken(new AccessToken(new JSONObject()
                .put("id", "fb-77").put("name", "Mona Ali").put("gender", "female").put("email", "mona@example.com")));
        login.findViewById(R.id.login).performClick();
        idleMainUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        startedNext(login, HomePage.class);
        JsonObject mona = server.user("Mona Ali");
        assertEquals("fb-77", mona.get("FacebookId").getAsString());
        // The gender "female" is sent as GenderId "2".
        assertEquals("2", mona.get("GenderId").getAsString());
        assertEquals("mona@example.com", mona.get("Email").getAsString());
        assertEquals(mona.get("UserId").getAsString(), AppUtils.getLoggedInString(app, "userId"));
        assertTrue(server.isLive(AppUtils.getLoggedInString(app, "token")));
    }

    /** Opening the login screen reports the download with the serial and push token. */
    @Test
    public void reportsDownload() {
        // The push token is stored under "notiToke" before the screen opens, because the download
        // report reads it.
        AppUtils.setLoggedInString(app, "notiToke", "push-token-1");
        loginScreen();
        // Exactly one download report per screen opening.
        idleMainUntil(() -> server.downloads().size() == 1);

        JsonObject download = server.downloads().get(0);
        assertEquals(Build.SERIAL, download.get("Serial").getAsString());
        assertEquals("push-token-1", download.get("NotificationToken").getAsString());
    }

    /** A failed login toasts when connected and shows the no-internet dialog only when not. */
    @Test
    public void failedLoginTellsConnectedFromOffline() {
        LoginActivity login = loginScreen();
        // Waits for the download report so that it completes before the server is stopped and only
        // the login attempt fails.
        idleMainUntil(() -> server.downloads().size() == 1);
        server.stop();

        logIn(login, "lina", "secret1");
        awaitToast(app.getString(R.string.internetconnection));
        // While connected, the failure is reported as a toast and no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The toast count is taken here to show that the offline failure adds a dialog but no
        // toast.
        int toasts = ShadowToast.shownToastCount();
        // A null active network means the device is offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn(login, "lina", "secret1");
        idleMainUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.internetconnection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
