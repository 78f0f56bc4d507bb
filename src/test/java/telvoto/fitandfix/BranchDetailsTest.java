/*
 * Signs in and opens BranchesDetailsActivity for a branch id from the stub server's seed. The
 * tests check the texts, the map marker and camera, the geo and dial intents, and the services
 * dialog. editSeed changes the server data before the screen asks for it. The second test covers
 * the map without location permission and the rows that are hidden when a field is missing.
 */
package telvoto.fitandfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import telvoto.fitandfix.activities.BranchesDetailsActivity;

/** One branch's details, its map, the drive and dial links and its services. */
public class BranchDetailsTest extends AppTest {

    private BranchesDetailsActivity open(String branchId) {
        signIn("detailer");
        Intent i = new Intent(app, BranchesDetailsActivity.class).putExtra("branchId", branchId);
        BranchesDetailsActivity a = Robolectric.buildActivity(BranchesDetailsActivity.class, i).setup().get();
        // The header stays empty until the branch reply is applied, so a non-empty header means
        // the branch data has arrived.
        idleMainUntil(() -> text(a, R.id.txt_header).length() > 0);
        return a;
    }

    @Test
    public void showsTheBranchWithItsMapLinksAndServices() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Blanks the image of the third service in the seed, so that row later shows the
        // placeholder drawable.
        server.editSeed(seed -> seed.getAsJsonArray("services").get(2).getAsJsonObject().addProperty("Image", ""));
        BranchesDetailsActivity a = open("1");
        assertEquals("Nasr City", text(a, R.id.txt_header));
        assertEquals("0224000001", text(a, R.id.num_txt));
        assertEquals("01000000001", text(a, R.id.num_txt_1));
        assertEquals("12 Abbas El Akkad St., Nasr City, Cairo", text(a, R.id.loc_txt));
        // The working-hours label comes from a string resource with the hours joined straight
        // after it.
        assertEquals(a.getString(R.string.workinghrs) + "9:00 AM - 10:00 PM", text(a, R.id.work_txt));
        assertEquals("16000", text(a, R.id.line_txt));

        GoogleMap map = map(a, R.id.maps);
        assertEquals(1, map.getMarkers().size());
        MarkerOptions marker = map.getMarkers().get(0);
        // Both the marker and the camera target sit at the branch's seeded coordinates; 1e-9 is
        // the tolerance for comparing doubles.
        assertEquals(30.0626, marker.getPosition().latitude, 1e-9);
        assertEquals(31.3417, marker.getPosition().longitude, 1e-9);
        assertEquals(30.0626, map.getCameraTarget().latitude, 1e-9);
        // Fine location was granted before the screen opened, so the map turns on the user's
        // location layer.
        assertTrue(map.isMyLocationEnabled());

        a.findViewById(R.id.drive_txt).performClick();
        Intent drive = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, drive.getAction());
        // In the query label the comma is encoded as %2C and the space in "Nasr City" as %20; z=12
        // sets the zoom.
        assertEquals("geo:30.0626,31.3417?q=30.0626%2C31.3417(Nasr%20City)&z=12", drive.getDataString());

        a.findViewById(R.id.num_txt_1).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tapping the second number dials the mobile number, 01000000001, not the landline.
        assertEquals("tel:01000000001", dial.getDataString());

        a.findViewById(R.id.btn_available).performClick();
        idleMainUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView services = (ListView) dialog.findViewById(R.id.lst_available);
        // The service list arrives after the dialog opens, so the test waits until all three rows
        // exist.
        idleMainUntil(() -> services.getChildCount() == 3);
        assertEquals("Oil change", ((TextView) services.getChildAt(0).findViewById(R.id.txt_available)).getText().toString());
        assertEquals("Tyre fitting and balancing", ((TextView) services.getChildAt(2).findViewById(R.id.txt_available)).getText().toString());

        // The first row, once its image has loaded, recycled for the service without an image.
        ImageView image = (ImageView) services.getChildAt(0).findViewById(R.id.img_available);
        idleMainUntil(() -> image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.services_menu);
        // Passing the first row as the convertView makes the adapter reuse it for position 2,
        // which has no image. The assertion shows that the loaded picture is replaced by the
        // placeholder, not kept.
        services.getAdapter().getView(2, services.getChildAt(0), services);
        assertEquals(R.drawable.services_menu, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutLocationPermissionTheMapAsksAndMissingFieldsAreLeftOut() {
        // No permission has been granted here, so when the map is ready the screen asks for fine
        // location.
        BranchesDetailsActivity a = open("2");
        GoogleMap map = map(a, R.id.maps);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // The branch is still marked, without the user's own location.
        assertEquals(1, map.getMarkers().size());
        assertEquals(29.9602, map.getCameraTarget().latitude, 1e-9);
        assertFalse(map.isMyLocationEnabled());
        // Maadi has no mobile number: the dash between the two numbers goes.
        assertEquals(View.GONE, a.findViewById(R.id.txt_dash_1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.lin_hotline).getVisibility());

        // Sidi Gaber has no hotline: its row goes. Without coordinates it gets no marker.
        server.editSeed(seed -> seed.getAsJsonArray("branches").get(3).getAsJsonObject().remove("Latitude"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Built directly instead of through open(), because the user is already signed in.
        BranchesDetailsActivity b = Robolectric.buildActivity(BranchesDetailsActivity.class,
                new Intent(app, BranchesDetailsActivity.class).putExtra("branchId", "4")).setup().get();
        // The test waits for this exact name, because a non-empty header could still belong to the
        // earlier branch.
        idleMainUntil(() -> text(b, R.id.txt_header).equals("Sidi Gaber"));
        assertEquals(View.GONE, b.findViewById(R.id.lin_hotline).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.txt_dash_1).getVisibility());
        GoogleMap mapB = map(b, R.id.maps);
        // With the permission granted the location layer is on, even though the branch gets no
        // marker.
        assertTrue(mapB.isMyLocationEnabled());
        assertEquals(0, mapB.getMarkers().size());
    }
}
