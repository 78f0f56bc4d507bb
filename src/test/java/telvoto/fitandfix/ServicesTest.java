/*
 * Checks the services list and the details of a tapped service, in English and in Arabic.
 * tapSecond signs in, waits until the list has one row per expected name, and compares each row's
 * text in order. It then taps row 1 and waits until the details screen has loaded a title. The
 * tests then compare the title, the description, the price and the specification.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import telvoto.fitandfix.activities.ServicesActivity;
import telvoto.fitandfix.activities.ServicesDetailsActivity;
import telvoto.fitandfix.services.AppUtils;

/** The services list and a tapped service's details. */
public class ServicesTest extends AppTest {

    /** Opens the list, checks its rows, taps the second one and returns the details screen. */
    private ServicesDetailsActivity tapSecond(String... names) {
        signIn("servy");
        ServicesActivity a = Robolectric.buildActivity(ServicesActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lst_services);
        idleMainUntil(() -> list.getChildCount() == names.length);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.txt_prom)).getText().toString());
        }
        // Position 1 with id 1 is the second service, which is Wheel alignment in English.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ServicesDetailsActivity d = startedNext(a, ServicesDetailsActivity.class);
        // The details are fetched after the screen starts, so the test waits until the title is no
        // longer empty.
        idleMainUntil(() -> text(d, R.id.txt_title).length() > 0);
        return d;
    }

    @Test
    public void listsServicesAndATapShowsThatService() {
        ServicesDetailsActivity d = tapSecond("Oil change", "Wheel alignment", "Tyre fitting and balancing");
        assertEquals("Wheel alignment", text(d, R.id.txt_title));
        assertEquals("Computerised alignment of all four wheels.", text(d, R.id.description));
        assertEquals("150 EGP", text(d, R.id.price));
        assertEquals("Printed before and after report.", text(d, R.id.specification));
    }

    @Test
    public void inArabicTheListAndDetailsAreArabic() {
        AppUtils.setLoggedInString(app, "language", "ar");
        ServicesDetailsActivity d = tapSecond("تغيير الزيت", "ضبط الزوايا", "تركيب وترصيص الإطارات");
        assertEquals("ضبط الزوايا", text(d, R.id.txt_title));
        // In Arabic the price comes with Arabic-Indic digits and the Arabic currency word.
        assertEquals("١٥٠ جنيه", text(d, R.id.price));
    }
}
