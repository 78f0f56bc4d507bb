/*
 * Robolectric tests for the contact screen: `open()` signs in, builds the activity and runs the
 * main looper until the Cairo address is filled in. `clickAndRead` turns the intent a click starts
 * into one "action data" string, so each dial, mail, web or map link is checked with a single
 * comparison. The first test checks both offices' texts, hidden rows, map markers and links. The
 * second taps the two office headers in turn to check that only one office section is open at a
 * time.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;

import telvoto.fitandfix.activities.ContactUsActivity;

/** Both offices' details, the accordion, their maps and the dial, mail and web links. */
public class ContactUsTest extends AppTest {

    private ContactUsActivity open() {
        signIn("contact");
        ContactUsActivity a = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // The office data arrive after setup, so the Cairo address is the signal that they have
        // been applied; checks made earlier would read empty text.
        idleMainUntil(() -> text(a, R.id.loc_cairo).length() > 0);
        return a;
    }

    /** The data of the intent the next click starts (the chooser's inner intent for mail). */
    private static String clickAndRead(ContactUsActivity a, int id) {
        a.findViewById(id).performClick();
        // `getNextStartedActivity` removes the intent it returns, so consecutive calls each read
        // the intent of their own click, in order.
        Intent next = shadowOf(a).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
            Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
            return inner.getAction() + " " + inner.getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
        }
        // Dial and web links carry their target as data, e.g. "android.intent.action.DIAL
        // tel:16000".
        return next.getAction() + " " + next.getDataString();
    }

    @Test
    public void showsBothOfficesOnTheirMapsAndLinksOpenDialerMailAndWeb() {
        // Granted before the activity is built, so the maps are set up with location permission
        // already in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ContactUsActivity a = open();
        assertEquals("40 El Horreya Rd., Alexandria", text(a, R.id.loc_head));
        assertEquals("01000000010", text(a, R.id.num_head_1));
        assertEquals("034800000", text(a, R.id.num_head_2));
        assertEquals("034800001", text(a, R.id.fax_head));
        assertEquals("info@example.com", text(a, R.id.mail_head));
        assertEquals("8 Talaat Harb St., Downtown, Cairo", text(a, R.id.loc_cairo));
        assertEquals("0223900000", text(a, R.id.num_cairo_2));
        assertEquals("cairo@example.com", text(a, R.id.mail_cairo));
        // The Cairo office has no mobile and no fax.
        assertEquals(View.GONE, a.findViewById(R.id.txt_dash_1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lin_faxcairo).getVisibility());

        // Each office map is expected to hold its marker at index 0.
        LatLng head = map(a, R.id.maps_head).getMarkers().get(0).getPosition();
        LatLng cairo = map(a, R.id.maps_cairo).getMarkers().get(0).getPosition();
        assertEquals("31.1975,29.9097", head.latitude + "," + head.longitude);
        assertEquals("30.0478,31.2394", cairo.latitude + "," + cairo.longitude);

        assertEquals("android.intent.action.DIAL tel:16000", clickAndRead(a, R.id.hotline));
        assertEquals("android.intent.action.DIAL tel:0223900000", clickAndRead(a, R.id.num_cairo_2));
        assertEquals("android.intent.action.SEND info@example.com", clickAndRead(a, R.id.mail_head));
        assertEquals("android.intent.action.VIEW https://example.com/facebook", clickAndRead(a, R.id.fb));
        assertEquals("android.intent.action.VIEW https://example.com/instagram", clickAndRead(a, R.id.insta));
        assertEquals("android.intent.action.VIEW https://example.com/", clickAndRead(a, R.id.website));
        // The label "Cairo office" is URL-encoded in the query (comma as %2C, space as %20), and
        // the zoom level is 12.
        assertEquals("android.intent.action.VIEW geo:30.0478,31.2394?q=30.0478%2C31.2394(Cairo%20office)&z=12",
                clickAndRead(a, R.id.drive_cairo));
    }

    @Test
    public void theAccordionOpensOneOfficeAtATime() {
        ContactUsActivity a = open();
        View head = a.findViewById(R.id.lin_head);
        View cairo = a.findViewById(R.id.lin_cairo);
        // Both office sections start closed.
        assertEquals(View.GONE, head.getVisibility());
        assertEquals(View.GONE, cairo.getVisibility());

        // head, Cairo, head, Cairo: each tap on a closed office opens it and closes the other.
        for (int round = 0; round < 2; round++) {
            a.findViewById(R.id.rltv_head).performClick();
            assertEquals(View.VISIBLE, head.getVisibility());
            assertEquals(View.GONE, cairo.getVisibility());
            a.findViewById(R.id.rltv_cairo).performClick();
            assertEquals(View.GONE, head.getVisibility());
            assertEquals(View.VISIBLE, cairo.getVisibility());
        }
        // A tap on the open office closes it.
        a.findViewById(R.id.rltv_cairo).performClick();
        assertEquals(View.GONE, cairo.getVisibility());
    }
}
