/*
 * Checks the reset form's three outcomes: an empty field and a malformed email each get their own
 * toast, and a valid email produces the server's confirmation toast.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import telvoto.fitandfix.activities.ForgotPassword;

public class ForgotPasswordTest extends AppTest {

    /** An empty field and a bad email are refused with their messages; a known email gets the server's answer. */
    @Test
    public void sendsResetOnlyForAValidEmail() {
        signIn("rana");
        ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        EditText email = (EditText) screen.findViewById(R.id.et_email);
        // The send button is reached as the second child of the email field's parent, not by id.
        ViewGroup form = (ViewGroup) email.getParent();

        form.getChildAt(1).performClick();
        assertEquals(app.getString(R.string.forgotvalidation), ShadowToast.getTextOfLatestToast());

        email.setText("rana@example");
        form.getChildAt(1).performClick();
        assertEquals(app.getString(R.string.emailText), ShadowToast.getTextOfLatestToast());

        email.setText("rana@example.com");
        form.getChildAt(1).performClick();
        idleMainUntil(() -> "We have sent you an email to reset your password."
                .equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one reset request shows that the two refused attempts sent nothing.
        assertEquals(1, server.requests().stream()
                .filter(r -> r.startsWith("GET /fitandfix/api/ForgetPassword")).count());
    }
}
