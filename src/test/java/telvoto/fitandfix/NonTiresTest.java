package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import telvoto.fitandfix.activities.NonTiresActivity;
import telvoto.fitandfix.activities.NonTiresDetails;
import telvoto.fitandfix.services.AppUtils;

/** Job 14: non-tyre products, their sub-products and details. */
public class NonTiresTest extends AppTest {

    @Test
    public void aSubProductOpensItsDetailsFromTheList() {
        signIn("nabil");
        NonTiresActivity products = Robolectric.buildActivity(NonTiresActivity.class).setup().get();
        AbsListView list = (AbsListView) products.findViewById(R.id.lst_tires);
        idleMainUntil(() -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Batteries", "Engine oils", "Wiper blades"), shown(list));

        click(list, 1); // expands Engine oils
        assertEquals(Arrays.asList("Batteries", "Engine oils", "Synthetic oil 5W-30", "Mineral oil 20W-50",
                "Wiper blades"), shown(list));
        click(list, 3);
        NonTiresDetails details = startedNext(products, NonTiresDetails.class);
        assertEquals("22", details.getIntent().getStringExtra("id"));
        assertEquals("Mineral oil 20W-50", text(details, R.id.txt_title));
        assertEquals("Mineral, 4 litres.", text(details, R.id.txt_pattern));
        assertEquals(View.GONE, details.findViewById(R.id.prg_bar).getVisibility());
        // Shown from the extras: nothing is fetched.
        shadowOf(Looper.getMainLooper()).idle();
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

        click(list, 2); // Wiper blades has no sub-products
        NonTiresDetails details = startedNext(products, NonTiresDetails.class);
        assertEquals("مساحات الزجاج", text(details, R.id.txt_title));
        assertEquals("مساحات زجاج بكل المقاسات، تركيب فوري.", text(details, R.id.txt_pattern));
    }

    /** Taps a row of a list as it is laid out on the screen. */
    private static void click(AbsListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " is not on the screen", row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The non-empty texts visible in a view tree, in order. */
    private static List<String> shown(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
