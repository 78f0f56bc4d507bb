/*
 * Robolectric tests for the feedback screen, driven the way a user would drive it. `open()` waits
 * until the three questions and the five branch entries (a hint row plus four branches) are shown.
 * `chooseBranch` waits for that branch's services, and `settle` gives the spinners time to lay out
 * between steps. `rate` presses keys on a question's stars. The tests then check the toast for a
 * missing branch, the JSON the fake server receives, and that a service left over from the
 * previous branch is dropped.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import telvoto.fitandfix.activities.FeedBackActivity;

/** Feedback: rating a branch and one of its services. */
public class FeedbackTest extends AppTest {

    /** Presses "right" on a question's stars, as a keypad user would, until it shows the stars. */
    private static void rate(ListView questions, int row, float stars) {
        RatingBar bar = (RatingBar) questions.getChildAt(row).findViewById(R.id.rtn_questions);
        // Each right press raises the rating by one step; the 20-press cap stops the loop on a bar
        // that never reaches the target, and the assert below then reports the real rating.
        for (int i = 0; i < 20 && bar.getRating() < stars; i++) {
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        // A delta of 0 demands the exact star count.
        assertEquals(stars, bar.getRating(), 0);
    }

    private FeedBackActivity open() {
        signIn("rater");
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        idleMainUntil(() -> ((ListView) a.findViewById(R.id.lst_questions)).getChildCount() == 3
                && ((Spinner) a.findViewById(R.id.txt_branch)).getCount() == 5);
        settle();
        return a;
    }

    /** Chooses a branch and waits for its services (the hint row plus the given count). */
    private static void chooseBranch(FeedBackActivity a, int position, int services) {
        ((Spinner) a.findViewById(R.id.txt_branch)).setSelection(position, false);
        // The service spinner also has a hint row, so a branch with 3 services gives a count of 4.
        idleMainUntil(() -> ((Spinner) a.findViewById(R.id.txt_service)).getCount() == services + 1);
        settle();
    }

    /** Lets a freshly filled spinner lay out and report its first row, as it has before a user taps. */
    private static void settle() {
        // 100 ms of main-looper time lets posted layout and selection callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void savesTheBranchServiceCommentAndStarsGivenButNotWithoutABranch() {
        FeedBackActivity a = open();
        Spinner branches = (Spinner) a.findViewById(R.id.txt_branch);
        Spinner services = (Spinner) a.findViewById(R.id.txt_service);
        ListView questions = (ListView) a.findViewById(R.id.lst_questions);
        assertEquals("How was the waiting time?",
                ((TextView) questions.getChildAt(1).findViewById(R.id.txt_question)).getText().toString());
        assertEquals(a.getString(R.string.selectbranch), branches.getItemAtPosition(0));
        assertEquals("Maadi", branches.getItemAtPosition(2));

        View save = a.findViewById(R.id.btn_save_feedback);
        // Saving before a branch is chosen only shows the branch toast.
        save.performClick();
        assertEquals(a.getString(R.string.branchfeedback), ShadowToast.getTextOfLatestToast());

        chooseBranch(a, 1, 3);
        assertEquals("Wheel alignment", services.getItemAtPosition(2));
        services.setSelection(2, false);
        ((EditText) a.findViewById(R.id.txt_comment)).setText("Quick and clean");
        rate(questions, 0, 4);
        rate(questions, 1, 2);
        rate(questions, 2, 5);
        settle();
        // Nothing is sent while the form is only filled in.
        assertTrue(server.feedback().isEmpty());

        save.performClick();
        idleMainUntil(() -> "Thank you for your feedback.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.feedback().size());
        JsonObject sent = server.feedback().get(0);
        // Branch position 1 is sent as BranchId "1" and service position 2 as ServiceId "2".
        // Ratings follow question order, with ids and stars as strings.
        assertEquals("1", sent.get("BranchId").getAsString());
        assertEquals("2", sent.get("ServiceId").getAsString());
        assertEquals("Quick and clean", sent.get("Comment").getAsString());
        JsonArray ratings = sent.getAsJsonArray("Ratings");
        assertEquals("[{\"QuestionId\":\"1\",\"Rate\":\"4\"},{\"QuestionId\":\"2\",\"Rate\":\"2\"},"
                + "{\"QuestionId\":\"3\",\"Rate\":\"5\"}]", ratings.toString());
    }

    @Test
    public void aServiceChosenForAnotherBranchIsDropped() {
        FeedBackActivity a = open();
        chooseBranch(a, 1, 3);
        ((Spinner) a.findViewById(R.id.txt_service)).setSelection(2, false); // Wheel alignment
        settle();
        // Maadi lists two services and Wheel alignment is not among them, so the earlier choice
        // must not be sent.
        chooseBranch(a, 2, 2); // Maadi does not offer it

        a.findViewById(R.id.btn_save_feedback).performClick();
        idleMainUntil(() -> "Thank you for your feedback.".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = server.feedback().get(0);
        assertEquals("2", sent.get("BranchId").getAsString());
        // The key is left out entirely, not sent empty.
        assertFalse(sent.has("ServiceId"));
    }
}
