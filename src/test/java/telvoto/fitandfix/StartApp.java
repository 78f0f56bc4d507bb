/*
 * Runs the app from its launcher intent and prints what each screen shows. The splash is built
 * with the intent from the package manager, printed, and left to run for 4000 ms. The activity it
 * started is then built from that same intent and printed. print walks the view tree depth first
 * and writes fields, buttons and non-empty texts.
 */
package telvoto.fitandfix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import telvoto.fitandfix.activities.SplashScreenActivity;

/**
 * The start command (README): launches the launcher activity as Android would, against the API
 * replacement, lets the splash's delay run and prints the screen the user then sees. Its name
 * matches none of Surefire's patterns, so `mvn test` leaves it out.
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        // This is the intent the launcher would send, so the splash receives the same action and
        // category it gets on a device.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        print(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // getNextStartedActivity removes the intent from the queue. The intent is then used both
        // to choose the class and as the new activity's intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(screen);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class is loaded by the component's name. A name that cannot be found fails the
            // run as an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // The method returns before the child loop, so a hidden view skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // EditText and Button both extend TextView, so they are checked first; otherwise they
        // would print as plain text.
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("field:  [" + field.getText() + "] " + field.getHint());
        } else if (view instanceof Button) {
            System.out.println("button: " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text:   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
