/*
 * Checks the promotions list and the details of a tapped promotion, in English and in Arabic.
 * tapFirst signs in, waits until the list holds exactly as many rows as the titles it was given,
 * and compares each row's txt_prom text in order. It then taps row 0 and returns the details
 * activity that was started. imageUrl reads the model from the request that Glide stored in the
 * image view's tag, so the test can check the image address without loading the image.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import telvoto.fitandfix.activities.PromotionsActivity;
import telvoto.fitandfix.activities.PromotionsDetailsActivity;
import telvoto.fitandfix.services.AppUtils;

/** The promotions list and a tapped promotion's details. */
public class PromotionsTest extends AppTest {

    /** Opens the list, checks its titles, taps the first row and returns the details screen. */
    private PromotionsDetailsActivity tapFirst(String... titles) {
        signIn("promo");
        PromotionsActivity a = Robolectric.buildActivity(PromotionsActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lst_promotions);
        // Waiting for the exact count means the titles are compared only after every row has been
        // laid out.
        idleMainUntil(() -> list.getChildCount() == titles.length);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.txt_prom)).getText().toString());
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        return startedNext(a, PromotionsDetailsActivity.class);
    }

    /** The URL Glide was asked to load into the promotion's image. */
    private static Object imageUrl(PromotionsDetailsActivity d) {
        // The object in the image view's tag is Glide's request, and its "model" field is the
        // value passed to load().
        return ReflectionHelpers.getField(d.findViewById(R.id.img_promotion).getTag(), "model");
    }

    @Test
    public void aTappedPromotionShowsItsTitleBodyAndImage() {
        PromotionsDetailsActivity d = tapFirst("Free wheel alignment", "Oil change offer");
        assertEquals("Free wheel alignment", text(d, R.id.txt_title));
        assertEquals("Get a free wheel alignment when you fit a set of four tyres.", text(d, R.id.txt_body));
        // The image address is the server's base URL plus the image path, so it follows whichever
        // port the test server uses.
        assertEquals(server.url() + "/images/promotion-1.png", imageUrl(d));
    }

    @Test
    public void inArabicThePromotionIsArabic() {
        // The language is stored before tapFirst builds the list, so both the list and the details
        // are in Arabic.
        AppUtils.setLoggedInString(app, "language", "ar");
        PromotionsDetailsActivity d = tapFirst("ضبط زوايا مجاني", "عرض تغيير الزيت");
        assertEquals("ضبط زوايا مجاني", text(d, R.id.txt_title));
        assertEquals("احصل على ضبط زوايا مجاني عند تركيب أربعة إطارات.", text(d, R.id.txt_body));
        // The image address is the same in both languages.
        assertEquals(server.url() + "/images/promotion-1.png", imageUrl(d));
    }
}
