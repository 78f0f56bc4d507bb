/*
 * Checks the non-tyre products screen against the test server. Each test signs in, builds
 * NonTiresActivity, idles the main looper until the rows are laid out, and then taps rows to reach
 * the details screen that the tap starts. Group rows and the child rows of an expanded group share
 * one sequence of positions, so a child's position depends on which groups are open. The last test
 * first empties the seeded catalogue and then blanks the stored token, so it covers both an empty
 * answer and a refused one.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import telvoto.fitandfix.activities.NonTiresActivity;
import telvoto.fitandfix.activities.NonTiresDetails;
import telvoto.fitandfix.services.AppUtils;

/** Non-tyre products, their sub-products and details. */
public class NonTiresTest extends AppTest {

    @Test
    public void aSubProductOpensItsDetailsFromTheList() {
        signIn("nabil");
        // The session has to be stored before this line, because setup() runs onCreate and the
        // load starts without any further action.
        NonTiresActivity products = Robolectric.buildActivity(NonTiresActivity.class).setup().get();
        AbsListView list = (AbsListView) products.findViewById(R.id.lst_tires);
        // The child count counts laid-out rows, so it reaches 3 only after the answer arrives and
        // the three collapsed groups are drawn.
        idleMainUntil(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Batteries", "Engine oils", "Wiper blades"), shown(list));

        click(list, 1); // expands Engine oils
        assertEquals(Arrays.asList("Batteries", "Engine oils", "Synthetic oil 5W-30", "Mineral oil 20W-50",
                "Wiper blades"), shown(list));
        // After Engine oils is expanded, the positions run 0 Batteries, 1 Engine oils, 2
        // Synthetic, 3 Mineral and 4 Wiper blades, so position 3 is the second sub-product.
        click(list, 3);
        NonTiresDetails details = startedNext(products, NonTiresDetails.class);
        assertEquals("22", details.getIntent().getStringExtra("id"));
        assertEquals("Mineral oil 20W-50", text(details, R.id.txt_title));
        assertEquals("Mineral, 4 litres.", text(details, R.id.txt_pattern));
        // The progress bar stays hidden because the details screen shows the data it was handed
        // and does not load anything.
        assertEquals(View.GONE, details.findViewById(R.id.prg_bar).getVisibility());
        // Shown from the extras: nothing is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled first, so any request the details screen had posted would already
        // appear in the request log.
        assertFalse(server.requests().toString().contains("SubProductDetails"));
    }

    @Test
    public void aProductWithoutSubProductsOpensItsOwnDetailsInArabic() {
        signIn("nour");
        AppUtils.setLoggedInString(app, "language", "ar");
        NonTiresActivity products = Robolectric.buildActivity(NonTiresActivity.class).setup().get();
        AbsListView list = (AbsListView) products.findViewById(R.id.lst_tires);
        idleMainUntil(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("البطاريات", "زيوت المحرك", "مساحات الزجاج"), shown(list));

        // No group is expanded here, so position 2 is still the third product, and it opens its
        // own details with its own id "3".
        click(list, 2); // Wiper blades has no sub-products
        NonTiresDetails details = startedNext(products, NonTiresDetails.class);
        assertEquals("3", details.getIntent().getStringExtra("id"));
        assertEquals("مساحات الزجاج", text(details, R.id.txt_title));
        assertEquals("مساحات زجاج بكل المقاسات، تركيب فوري.", text(details, R.id.txt_pattern));
    }

    @Test
    public void anEmptyCatalogueShowsAnEmptyListAndARefusedOneTheConnectionToast() {
        signIn("nadia");
        server.editSeed(seed -> seed.add("nonTireProducts", new JsonArray()));
        NonTiresActivity products = Robolectric.buildActivity(NonTiresActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) products.findViewById(R.id.lst_tires);
        // The test waits for the adapter rather than for rows, because an empty catalogue never
        // produces a child view.
        idleMainUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());

        // No session: the server answers 401 while the network is up.
        AppUtils.setLoggedInString(app, "token", "");
        NonTiresActivity refused = Robolectric.buildActivity(NonTiresActivity.class).setup().get();
        idleMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The network is reported as up here, yet the refused answer still shows the
        // internetconnection text.
        assertEquals(app.getString(R.string.internetconnection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, refused.findViewById(R.id.prg_bar).getVisibility());
    }
}
