/*
 * Checks the tyre search, which is started from the tyres screen in two ways: the search icon and
 * the keyboard's search action. On the first tap the icon only reveals the field, and the second
 * tap starts TiresSearchActivity. The results list arrives with its groups expanded, so tyre rows
 * and their pattern rows share one sequence of positions. A search with no matches shows the
 * nodata text and leaves the list empty.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import telvoto.fitandfix.activities.PatternsActivity;
import telvoto.fitandfix.activities.TiresActivity;
import telvoto.fitandfix.activities.TiresSearchActivity;

/** The tyre search, opened from the tyres screen. */
public class TiresSearchTest extends AppTest {

    @Test
    public void theSearchIconListsMatchingPatternsAndOneOpens() {
        signIn("sami");
        TiresActivity tires = Robolectric.buildActivity(TiresActivity.class).setup().get();
        EditText field = (EditText) tires.findViewById(R.id.et_search);
        View icon = tires.findViewById(R.id.imageView);
        icon.performClick(); // the first tap only reveals the field
        assertEquals(View.VISIBLE, field.getVisibility());
        assertNull(shadowOf(tires).peekNextStartedActivity());
        field.setText("roadline");
        // The field now holds text, so this second tap starts the search.
        icon.performClick();

        TiresSearchActivity search = startedNext(tires, TiresSearchActivity.class);
        AbsListView results = (AbsListView) search.findViewById(R.id.lst_search);
        // Five rows are laid out. Each of the two tyre rows shows three texts, the name, the dash
        // and the size, so the rows give nine strings.
        idleMainUntil(() -> results.getChildCount() == 5);
        String dash = app.getString(R.string.dash);
        assertEquals(Arrays.asList("Roadline", dash, "185/65 R15", "Roadline Comfort", "Roadline Eco",
                "Roadline", dash, "195/60 R15", "Roadline Touring"), shown(results));
        assertEquals(View.GONE, search.findViewById(R.id.txt_nodata).getVisibility());

        // The rows run 0 tyre, 1 Comfort, 2 Eco, 3 tyre and 4 Touring. Position 4 opens pattern id
        // "103".
        click(results, 4); // Roadline Touring, the child of the second group
        PatternsActivity pattern = startedNext(search, PatternsActivity.class);
        assertEquals("103", pattern.getIntent().getStringExtra("id"));
        idleMainUntil(() -> text(pattern, R.id.txt_name).equals("Roadline Touring"));
        assertEquals("Long tread life for long trips.", text(pattern, R.id.txt_pattern));
    }

    @Test
    public void aSearchWithoutMatchesShowsNoData() {
        signIn("sara");
        TiresActivity tires = Robolectric.buildActivity(TiresActivity.class).setup().get();
        EditText field = (EditText) tires.findViewById(R.id.et_search);
        field.setText("zzz");
        // The keyboard's search action starts the search directly, without the icon.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        TiresSearchActivity search = startedNext(tires, TiresSearchActivity.class);
        TextView noData = (TextView) search.findViewById(R.id.txt_nodata);
        idleMainUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.nodata), noData.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.prg_bar).getVisibility());
        // getCount reads the adapter, so 0 means no results were added, not just that no rows were
        // drawn.
        assertEquals(0, ((AbsListView) search.findViewById(R.id.lst_search)).getCount());
    }
}
