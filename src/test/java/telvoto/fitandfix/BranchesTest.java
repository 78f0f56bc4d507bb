/*
 * Drives BranchedActivity: the governorate spinner and the branch list both load from the stub
 * server, and picking a governorate asks the server again for only that governorate's branches.
 * The tests check that a tap passes the branch's own id, that Arabic names keep the same ids, and
 * that a failed request shows a toast.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import telvoto.fitandfix.activities.BranchedActivity;
import telvoto.fitandfix.activities.BranchesDetailsActivity;
import telvoto.fitandfix.services.AppUtils;

/** The branches screen, its governorate filter and the tap into a branch. */
public class BranchesTest extends AppTest {

    private BranchedActivity open() {
        signIn("branchy");
        BranchedActivity a = Robolectric.buildActivity(BranchedActivity.class).setup().get();
        Spinner spinner = (Spinner) a.findViewById(R.id.txt_branches);
        // Waits until the spinner has an adapter and the list shows four rows, so both replies
        // have arrived.
        idleMainUntil(() -> spinner.getAdapter() != null && list(a).getChildCount() == 4);
        return a;
    }

    private static ListView list(BranchedActivity a) {
        return (ListView) a.findViewById(R.id.lst_branches);
    }

    private static String spinnerItems(Spinner s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.getCount(); i++) {
            // Joins the items with "|" so a whole list can be compared as one string, for example
            // "All|Cairo|Alexandria".
            b.append(i == 0 ? "" : "|").append(s.getItemAtPosition(i));
        }
        return b.toString();
    }

    private static String rows(ListView l) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.getChildCount(); i++) {
            // Reads each visible row's name with the same "|" joining, so rows compare in
            // on-screen order.
            b.append(i == 0 ? "" : "|")
                    .append(((TextView) l.getChildAt(i).findViewById(R.id.txt_branches)).getText());
        }
        return b.toString();
    }

    @Test
    public void governorateFilterListsItsBranchesAndATapOpensThatBranch() {
        BranchedActivity a = open();
        Spinner spinner = (Spinner) a.findViewById(R.id.txt_branches);
        // Position 0 is the "all" entry from resources, followed by the governorates in server
        // order, so position 2 is Alexandria.
        assertEquals(a.getString(R.string.all) + "|Cairo|Alexandria", spinnerItems(spinner));
        assertEquals("Nasr City|Maadi|Smouha|Sidi Gaber", rows(list(a)));

        // Passing false means no animation; the selection listener runs on a later looper pass,
        // which idleMainUntil provides.
        spinner.setSelection(2, false);
        idleMainUntil(() -> rows(list(a)).equals("Smouha|Sidi Gaber"));
        // The filtering is done by the server through the governorateId query parameter, not
        // inside the app.
        assertTrue(server.requests().toString().contains("Branches?governorateId=2"));

        // Row 1 of the filtered list is Sidi Gaber, whose id is "4", so the extra carries the
        // branch's id rather than its row position.
        list(a).performItemClick(list(a).getChildAt(1), 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BranchesDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("branchId"));
    }

    @Test
    public void inArabicNamesAreArabicAndIdsStillMatch() {
        AppUtils.setLoggedInString(app, "language", "ar");
        BranchedActivity a = open();
        Spinner spinner = (Spinner) a.findViewById(R.id.txt_branches);
        assertEquals(a.getString(R.string.all) + "|القاهرة|الإسكندرية", spinnerItems(spinner));

        spinner.setSelection(1, false);
        idleMainUntil(() -> rows(list(a)).equals("مدينة نصر|المعادي"));
        // In Arabic, row 1 of the Cairo list is Maadi, whose id is "2", so the ids match the
        // English data.
        list(a).performItemClick(list(a).getChildAt(1), 1, 1);
        assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("branchId"));
    }

    @Test
    public void aFailedBranchLoadIsReported() {
        BranchedActivity a = open();
        // Stopping the server makes the next branch request fail.
        server.stop();
        ((Spinner) a.findViewById(R.id.txt_branches)).setSelection(1, false);
        idleMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failure toast uses the same internetconnection string as the no-internet dialog.
        assertEquals(a.getString(R.string.internetconnection), ShadowToast.getTextOfLatestToast());
    }
}
