/*
 * Robolectric tests for the non-tyre search. The products screen starts `NonTiresSearchActivity`
 * from either the search icon or the keyboard's search action. The search screen lists matches or
 * a no-data text, and tapping a match opens `NonTiresDetails`, which loads that product. The last
 * test starts the search directly with no session and no network, and expects the no-internet
 * dialog with the progress bar hidden.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import telvoto.fitandfix.activities.NonTiresActivity;
import telvoto.fitandfix.activities.NonTiresDetails;
import telvoto.fitandfix.activities.NonTiresSearchActivity;

/** The non-tyre search, opened from the products screen. */
public class NonTiresSearchTest extends AppTest {

    @Test
    public void theSearchIconListsMatchesAndOneLoadsItsDetails() {
        signIn("hana");
        NonTiresActivity products = Robolectric.buildActivity(NonTiresActivity.class).setup().get();
        EditText field = (EditText) products.findViewById(R.id.et_search);
        View icon = products.findViewById(R.id.img_search);
        icon.performClick(); // the first tap only reveals the field
        assertEquals(View.VISIBLE, field.getVisibility());
        assertNull(shadowOf(products).peekNextStartedActivity());
        field.setText("oil");
        // The second tap, with text in the field, starts the search.
        icon.performClick();

        NonTiresSearchActivity search = startedNext(products, NonTiresSearchActivity.class);
        AbsListView results = (AbsListView) search.findViewById(R.id.lst_search);
        // Results load asynchronously; two matches are expected for "oil".
        idleMainUntil(() -> results.getChildCount() == 2);
        assertEquals(Arrays.asList("Synthetic oil 5W-30", "Mineral oil 20W-50"), shown(results));

        // Row 1 is "Mineral oil 20W-50", whose details are requested with id 22, exactly once.
        click(results, 1);
        NonTiresDetails details = startedNext(search, NonTiresDetails.class);
        idleMainUntil(() -> text(details, R.id.txt_title).equals("Mineral oil 20W-50"));
        assertEquals("Mineral, 4 litres.", text(details, R.id.txt_pattern));
        // The progress bar is hidden once the details are shown.
        assertEquals(View.GONE, details.findViewById(R.id.prg_bar).getVisibility());
        assertEquals(1, server.requests().stream()
                .filter(r -> r.startsWith("GET /fitandfix/api/SubProductDetails?id=22")).count());
    }

    @Test
    public void aSearchWithoutMatchesShowsNoData() {
        signIn("hadi");
        NonTiresActivity products = Robolectric.buildActivity(NonTiresActivity.class).setup().get();
        EditText field = (EditText) products.findViewById(R.id.et_search);
        field.setText("zzz");
        // The keyboard's search action starts the search just as the icon does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        NonTiresSearchActivity search = startedNext(products, NonTiresSearchActivity.class);
        TextView noData = (TextView) search.findViewById(R.id.txt_nodata);
        idleMainUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.nodata), noData.getText().toString());
        // The list stays empty when the no-data text is shown.
        assertEquals(0, ((AbsListView) search.findViewById(R.id.lst_search)).getCount());
    }

    @Test
    public void aFailedSearchWithoutNetworkShowsTheNoInternetDialog() {
        // No session, so the server refuses; the device has no network.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        NonTiresSearchActivity search = Robolectric.buildActivity(NonTiresSearchActivity.class,
                new Intent(app, NonTiresSearchActivity.class).putExtra("search_text", "oil"))
                .setup().get();
        idleMainUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.internetconnection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The progress bar is hidden again after the failure.
        assertEquals(View.GONE, search.findViewById(R.id.prg_bar).getVisibility());
    }
}
