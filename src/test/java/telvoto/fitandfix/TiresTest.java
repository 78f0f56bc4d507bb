/*
 * Checks the tyre catalogue. Tapping a model expands its tyres, and a tyre opens
 * TiresKindsActivity with that tyre's id. A model with no tyres opens it with tireId "0" and the
 * model's name. Tapping a kind then opens PatternsActivity, which loads its pattern text. Because
 * the tyres of an expanded model share one sequence of positions with the models, row positions
 * shift after an expansion. The last two tests cover an emptied seed and a catalogue load without
 * a session.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import telvoto.fitandfix.activities.PatternsActivity;
import telvoto.fitandfix.activities.TiresActivity;
import telvoto.fitandfix.activities.TiresKindsActivity;
import telvoto.fitandfix.services.AppUtils;

/** Tyre models, a tyre's kinds, a kind's pattern, and a model without tyres. */
public class TiresTest extends AppTest {

    @Test
    public void aTyreOpensItsKindsAndAKindItsPattern() {
        signIn("tina");
        TiresActivity tires = Robolectric.buildActivity(TiresActivity.class).setup().get();
        AbsListView models = (AbsListView) tires.findViewById(R.id.lst_tires);
        idleMainUntil(() -> models.getChildCount() == 3);
        assertEquals(Arrays.asList("Roadline", "Sportline", "Cargoline"), shown(models));

        // Once Roadline is expanded, the positions run 0 Roadline, 1 its first tyre, 2 its second
        // tyre, 3 Sportline and 4 Cargoline.
        click(models, 0); // expands Roadline: its two tyres follow it
        click(models, 2); // its second tyre, 195/60 R15
        TiresKindsActivity kinds = startedNext(tires, TiresKindsActivity.class);
        assertEquals("12", kinds.getIntent().getStringExtra("tireId"));
        AbsListView kindList = (AbsListView) kinds.findViewById(R.id.lst_tires);
        idleMainUntil(() -> kindList.getChildCount() == 1);
        assertEquals("Roadline in 195/60 R15.", text(kinds, R.id.txt_desc));
        assertEquals(Arrays.asList("Roadline Touring"), shown(kindList));
        // The details request carries the expanded model's brandId along with the tapped tyre's
        // id.
        assertTrue(server.requests().contains("GET /fitandfix/api/TireDetails?brandId=1&tireId=12"));

        click(kindList, 0);
        PatternsActivity pattern = startedNext(kinds, PatternsActivity.class);
        idleMainUntil(() -> text(pattern, R.id.txt_name).equals("Roadline Touring"));
        assertEquals("Long tread life for long trips.", text(pattern, R.id.txt_pattern));
        // The progress bar is hidden once the pattern has loaded.
        assertEquals(View.GONE, pattern.findViewById(R.id.prg_bar).getVisibility());
    }

    @Test
    public void aModelWithoutTyresOpensTheWholePatternInArabic() {
        signIn("tarek");
        AppUtils.setLoggedInString(app, "language", "ar");
        TiresActivity tires = Robolectric.buildActivity(TiresActivity.class).setup().get();
        AbsListView models = (AbsListView) tires.findViewById(R.id.lst_tires);
        idleMainUntil(() -> models.getChildCount() == 3);
        assertEquals(Arrays.asList("رودلاين", "سبورتلاين", "كارجولاين"), shown(models));

        // Nothing is expanded, so position 2 is Cargoline. It has no tyres, so it opens the kinds
        // screen itself.
        click(models, 2); // Cargoline has no tyres
        TiresKindsActivity kinds = startedNext(tires, TiresKindsActivity.class);
        // With no tyre, the id is "0" and the model's name travels as patterntxt.
        assertEquals("0", kinds.getIntent().getStringExtra("tireId"));
        assertEquals("كارجولاين", kinds.getIntent().getStringExtra("patterntxt"));
        AbsListView kindList = (AbsListView) kinds.findViewById(R.id.lst_tires);
        idleMainUntil(() -> kindList.getChildCount() == 2);
        assertEquals("إطارات متينة للميكروباص والنقل الخفيف.", text(kinds, R.id.txt_desc));
        assertEquals(Arrays.asList("كارجولاين فان", "كارجولاين هيفي"), shown(kindList));

        // Position 1 is the second kind.
        click(kindList, 1);
        PatternsActivity pattern = startedNext(kinds, PatternsActivity.class);
        idleMainUntil(() -> text(pattern, R.id.txt_name).equals("كارجولاين هيفي"));
        assertEquals("للأحمال الثقيلة.", text(pattern, R.id.txt_pattern));
    }

    @Test
    public void anEmptyCatalogueShowsAnEmptyList() {
        signIn("tom");
        // Replacing tireModels with an empty array makes the catalogue answer empty.
        server.editSeed(seed -> seed.add("tireModels", new JsonArray()));
        TiresActivity tires = Robolectric.buildActivity(TiresActivity.class).setup().get();
        ExpandableListView models = (ExpandableListView) tires.findViewById(R.id.lst_tires);
        // An empty catalogue lays out no rows, so the test waits for the adapter to be set
        // instead.
        idleMainUntil(() -> models.getExpandableListAdapter() != null);
        assertEquals(0, models.getExpandableListAdapter().getGroupCount());
        assertEquals(View.GONE, tires.findViewById(R.id.prg_bar).getVisibility());
    }

    @Test
    public void aRefusedCatalogueShowsTheConnectionToast() {
        // No session: the server answers 401 while the network is up.
        TiresActivity tires = Robolectric.buildActivity(TiresActivity.class).setup().get();
        // No one is signed in, so the load is refused and the connection toast is the only visible
        // result to wait for.
        idleMainUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.internetconnection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tires.findViewById(R.id.prg_bar).getVisibility());
    }
}
