/*
 * Shows contact details for two offices, filled into a "head" section and a "cairo" section, along
 * with social, website and hotline buttons, all from one server response. onCreate binds every
 * view and builds the push receiver. onResume then registers that receiver and calls loadContacts,
 * so the data is fetched again each time the screen comes back to the foreground. On success the
 * callback picks the English or Arabic half of the response by the saved language, puts office 0
 * into the head views and office 1 into the cairo views, wires the click actions and starts both
 * maps. The two section headers share the headExpanded and cairoExpanded flags, so opening one
 * panel closes the other.
 */
package telvoto.fitandfix.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import telvoto.fitandfix.R;
import telvoto.fitandfix.model.ContactUsResponse;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * All fields are package-private view references and state. They are bound in onCreate and read by
 * the listeners and the network callback through the outer instance, so loadContacts must not run
 * before onCreate has bound them.
 */
public class ContactUsActivity extends AppCompatActivity {

    /**
     * These buttons get their click listeners only in the success callback, which replaces the
     * listeners each time a response arrives.
     */
    ImageView facebookButton,instaButton,websiteButton,hotlineButton;

    /**
     * These MapViews get their lifecycle calls by hand: the success callback calls onCreate(null)
     * and onResume on each map before asking for it.
     */
    MapView headMap,cairoMap;

    /**
     * The head* views show office 0 and the cairo* views show office 1 of the chosen language.
     * headDash and cairoDash sit between the two numbers of their section.
     */
    TextView headLocation,headPhone1,headPhone2,headMail,headFax,headDriveLink,
    cairoLocation,cairoPhone1,cairoPhone2,cairoMail,cairoFax,cairoDriveLink,headTitle,cairoTitle,headDash,cairoDash;
    ProgressBar progressBar;
    ImageView headArrow,cairoArrow;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it only receives
     * broadcasts while the activity is in the foreground.
     */
    BroadcastReceiver pushReceiver;

    RelativeLayout headHeader,cairoHeader;

    LinearLayout headDetails,cairoDetails;
    /**
     * These rows are hidden when their field in the response is empty, so each TextView inside
     * them is only visible when it has text.
     */
    LinearLayout headLocationLayout,headPhoneLayout,headFaxLayout,headMailLayout;
    LinearLayout cairoLocationLayout,cairoPhoneLayout,cairoFaxLayout,cairoMailLayout;
    /**
     * Both flags start at 0, so the first tap on either header opens its panel. Only the two
     * header click listeners read or write them.
     */
    int headExpanded=0,cairoExpanded=0;

    /**
     * Dispatch a push notification intent by its type
     *
     * @param intent intent
     */
    private void handlePushIntent(Intent intent) {
        // Only the exact string "1" selects the dialog. Any other type, for example "2", is shown
        // as a notification with actions.
        if (!intent.getStringExtra("type").equals("1")) {
            AppUtils.showNotificationWithActions(intent,ContactUsActivity.this);
        } else
            AppUtils.showNotificationDialog(intent,ContactUsActivity.this);
    }

    /**
     * Fetches the contact data and fills the screen. A new RestAdapter with logging turned off is
     * built on every call. Because onResume calls this method, every resume replaces the texts and
     * click listeners with ones built from the newer response rather than adding to them.
     */
    private void loadContacts() {

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);

        // Both values are read from the saved login data under these keys and are passed to
        // getContactUs in token, userId order.
        String userId=AppUtils.getLoggedInString(ContactUsActivity.this,"userId");
        String token = AppUtils.getLoggedInString(ContactUsActivity.this, "token");
        // On Android, Retrofit 1 runs the request off the main thread and delivers success or
        // failure on the main thread, which is why both callbacks touch views directly.
        api.getContactUs(token,userId, new Callback<ContactUsResponse>() {
            @Override
            public void success(final ContactUsResponse contactUsResponse, Response response) {
                // The spinner is hidden first, so it goes away even if filling the views below
                // throws.
                progressBar.setVisibility(View.GONE);
                // Only the exact value "en" selects the English branch; any other saved language,
                // for example "ar", falls through to the Arabic branch. Both branches do the same
                // work on different halves of the response.
                if(AppUtils.getLoggedInLanguage(ContactUsActivity.this, "language").equals("en")) {
                    // The response parameter is final, so every listener captures it and reads the
                    // link when the button is tapped rather than now.
                    facebookButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a missing handler for the link is caught. The exception text is
                            // shown in a toast and logged, so the tap fails visibly instead of
                            // crashing the activity.
                            try{
                                Uri facebookLink = Uri.parse(contactUsResponse.getEnglish().getFacebook());
                                Intent intent = new Intent(Intent.ACTION_VIEW, facebookLink);
                                startActivity(intent);
                            }catch(ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_LONG).show();
                                Log.e("ONCLICK", "onClick: " + e);
                            }
                        }
                    });

                    instaButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Here the parse happens outside the try, and only startActivity is
                            // guarded against a missing handler.
                            Uri instaLink=Uri.parse(contactUsResponse.getEnglish().getInstagram());
                            Intent intent= new Intent(Intent.ACTION_VIEW,instaLink);
                            try{
                                startActivity(intent);
                            }catch(ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_LONG).show();
                                Log.e("ONCLICK", "onClick: " + e);
                            }
                        }
                    });

                    websiteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri websiteLink = Uri.parse(contactUsResponse.getEnglish().getWebsite());
                            Intent intent = new Intent(Intent.ACTION_VIEW, websiteLink);
                            startActivity(intent);
                        }
                    });
                    hotlineButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call, so no call permission is needed. For example, a
                            // hotline of "12345" becomes the URI "tel:12345".
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:"+contactUsResponse.getEnglish().getHotline()));
                            startActivity(intent);
                        }
                    });

                    // Office index 0 fills the head section and index 1 fills the cairo section,
                    // so the chosen language's offices list needs at least two entries; with
                    // fewer, get(1) throws IndexOutOfBoundsException. An empty address hides the
                    // whole location row.
                    if(contactUsResponse.getEnglish().getOffices().get(0).getAddress().equals("")){
                        headLocationLayout.setVisibility(View.GONE);
                    }
                    else{
                        headLocationLayout.setVisibility(View.VISIBLE);
                        headLocation.setText(contactUsResponse.getEnglish().getOffices().get(0).getAddress());}

                    // The phone row is hidden only when both numbers are empty. For example,
                    // mobile "0100" and phone "" leave the row visible, hide the dash below, and
                    // give headPhone2 empty text.
                    if(contactUsResponse.getEnglish().getOffices().get(0).getMobile().equals("")&&(contactUsResponse.getEnglish().getOffices().get(0).getPhone().equals(""))){
                        headPhoneLayout.setVisibility(View.GONE);
                    }
                    else{
                        headPhoneLayout.setVisibility(View.VISIBLE);

                        // The dash is hidden when either number is empty, since it would separate
                        // nothing.
                        if(contactUsResponse.getEnglish().getOffices().get(0).getMobile().length()==0||contactUsResponse.getEnglish().getOffices().get(0).getPhone().length()==0)
                            headDash.setVisibility(View.GONE);

                        headPhone1.setText(contactUsResponse.getEnglish().getOffices().get(0).getMobile());
                        headPhone2.setText(contactUsResponse.getEnglish().getOffices().get(0).getPhone());

                        // The listener reads the number from the TextView when it is tapped, so it
                        // dials whatever text was set just above.
                        headPhone1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:"+headPhone1.getText().toString()));
                                startActivity(intent);
                            }
                        });

                        headPhone2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:"+headPhone2.getText().toString()));
                                startActivity(intent);
                            }
                        });
                    }
                    // Fax is display-only: it gets text and visibility here but no click action.
                    if(contactUsResponse.getEnglish().getOffices().get(0).getFax().equals(""))
                    {
                        headFaxLayout.setVisibility(View.GONE);
                    }
                    else{headFaxLayout.setVisibility(View.VISIBLE);
                        headFax.setText(contactUsResponse.getEnglish().getOffices().get(0).getFax());}

                    // The mail listeners set in onCreate read headMail's text when tapped, so they
                    // pick up the address set here.
                    if(contactUsResponse.getEnglish().getOffices().get(0).getMail().equals(""))
                        headMailLayout.setVisibility(View.GONE);
                    else{headMailLayout.setVisibility(View.VISIBLE);
                        headMail.setText(contactUsResponse.getEnglish().getOffices().get(0).getMail());}

                    // Passes the raw latitude and longitude strings and the office name to
                    // openMap, read from the captured response when the link is tapped.
                    headDriveLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMap(contactUsResponse.getEnglish().getOffices().get(0).getLatitude(),contactUsResponse.getEnglish().getOffices().get(0).getLongitude(),contactUsResponse.getEnglish().getOffices().get(0).getName());

                        }
                    });

                    // MapView needs its host's lifecycle forwarded before it can draw. onCreate
                    // with a null bundle starts the map without saved state, and onResume lets it
                    // render. Because loadContacts runs on every resume, these calls repeat on
                    // each resume.
                    headMap.onCreate(null);
                    headMap.onResume();

                    headMap.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {

                            // Needs to call MapsInitializer before doing any CameraUpdateFactory calls
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            MapsInitializer.initialize(getApplicationContext());


                            // My location is shown only when fine or coarse location is granted;
                            // otherwise the fine permission is requested with code 50. The
                            // office's marker and camera move need no permission.
                            if (ContextCompat.checkSelfPermission(ContactUsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(ContactUsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ContactUsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 50);
                            } else {


                                // Reached only when one of the two location permissions is
                                // granted, which setMyLocationEnabled requires.
                                googleMap.setMyLocationEnabled(true);
                            }

                            // An office without coordinates gets no marker and no camera move.
                            String lat = contactUsResponse.getEnglish().getOffices().get(0).getLatitude();
                            String lon = contactUsResponse.getEnglish().getOffices().get(0).getLongitude();
                            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                                // Text that is not a number throws NumberFormatException here
                                // inside onMapReady. For example, "1.5" and "2.5" become the
                                // position (1.5, 2.5).
                                LatLng coords = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                                // The marker's title shows the latitude text and its snippet shows
                                // the longitude text, not the office name.
                                googleMap.addMarker(new MarkerOptions().title(lat).snippet(lon).position(coords));
                                // Zoom level 17 gives a close street-level view, and moveCamera
                                // jumps there without animation.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coords, 17));
                            }
                        }
                    });

                    // The same rules as for office 0 apply here, now reading office index 1 into
                    // the cairo views.
                    if(contactUsResponse.getEnglish().getOffices().get(1).getAddress().equals("")){
                        cairoLocationLayout.setVisibility(View.GONE);
                    }
                    else{
                        cairoLocationLayout.setVisibility(View.VISIBLE);
                        cairoLocation.setText(contactUsResponse.getEnglish().getOffices().get(1).getAddress());}

                    if(contactUsResponse.getEnglish().getOffices().get(1).getMobile().equals("")&&(contactUsResponse.getEnglish().getOffices().get(1).getPhone().equals(""))){
                        cairoPhoneLayout.setVisibility(View.GONE);
                    }
                    else{cairoPhoneLayout.setVisibility(View.VISIBLE);

                        // As in the head section, the cairo dash is hidden when either number is
                        // empty.
                        if(contactUsResponse.getEnglish().getOffices().get(1).getMobile().length()==0||contactUsResponse.getEnglish().getOffices().get(1).getPhone().length()==0)
                            cairoDash.setVisibility(View.GONE);

                        cairoPhone1.setText(contactUsResponse.getEnglish().getOffices().get(1).getMobile());
                        cairoPhone2.setText(contactUsResponse.getEnglish().getOffices().get(1).getPhone());

                        cairoPhone1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:"+cairoPhone1.getText().toString()));
                                startActivity(intent);
                            }
                        });

                        cairoPhone2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:"+cairoPhone2.getText().toString()));
                                startActivity(intent);
                            }
                        });
                    }
                    if(contactUsResponse.getEnglish().getOffices().get(1).getFax().equals(""))
                    {
                        cairoFaxLayout.setVisibility(View.GONE);
                    }
                    else{cairoFaxLayout.setVisibility(View.VISIBLE);
                        cairoFax.setText(contactUsResponse.getEnglish().getOffices().get(1).getFax());}

                    if(contactUsResponse.getEnglish().getOffices().get(1).getMail().equals(""))
                        cairoMailLayout.setVisibility(View.GONE);
                    else{cairoMailLayout.setVisibility(View.VISIBLE);
                        cairoMail.setText(contactUsResponse.getEnglish().getOffices().get(1).getMail());}

                    cairoLocation.setText(contactUsResponse.getEnglish().getOffices().get(1).getAddress());
                    cairoFax.setText(contactUsResponse.getEnglish().getOffices().get(1).getFax());
                    cairoMail.setText(contactUsResponse.getEnglish().getOffices().get(1).getMail());

                    // The cairo drive link opens office 1's coordinates and name through openMap.
                    cairoDriveLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMap(contactUsResponse.getEnglish().getOffices().get(1).getLatitude(),contactUsResponse.getEnglish().getOffices().get(1).getLongitude(),contactUsResponse.getEnglish().getOffices().get(1).getName());
                        }
                    });

                    // The cairo map gets the same hand-driven onCreate(null) and onResume calls
                    // before getMapAsync.
                    cairoMap.onCreate(null);
                    cairoMap.onResume();

                    cairoMap.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {

                            // Needs to call MapsInitializer before doing any CameraUpdateFactory calls
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            MapsInitializer.initialize(getApplicationContext());


                            // Each map's callback checks permissions on its own, so when neither
                            // permission is granted, both maps issue a request with the same code.
                            if (ContextCompat.checkSelfPermission(ContactUsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(ContactUsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ContactUsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 50);
                            } else {


                                googleMap.setMyLocationEnabled(true);
                            }

                            // An office without coordinates gets no marker and no camera move.
                            String lat = contactUsResponse.getEnglish().getOffices().get(1).getLatitude();
                            String lon = contactUsResponse.getEnglish().getOffices().get(1).getLongitude();
                            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                                LatLng coords = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                                googleMap.addMarker(new MarkerOptions().title(lat).snippet(lon).position(coords));
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coords, 17));
                            }
                        }
                    });                }

                else{

                    // The Arabic branch mirrors the English one line for line but reads every
                    // value from getArabic().
                    facebookButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                Uri facebookLink = Uri.parse(contactUsResponse.getArabic().getFacebook());
                                Intent intent = new Intent(Intent.ACTION_VIEW, facebookLink);
                                startActivity(intent);
                            }catch(ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "" + e, Toast.LENGTH_LONG).show();
                                Log.e("ONCLICK", "onClick: " + e);
                            }
                        }
                    });

                    instaButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri instaLink=Uri.parse(contactUsResponse.getArabic().getInstagram());
                            Intent intent= new Intent(Intent.ACTION_VIEW,instaLink);
                            try{
                                startActivity(intent);
                            }catch(ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), ""+e, Toast.LENGTH_LONG).show();
                                Log.e("ONCLICK", "onClick: " + e);
                            }
                        }
                    });

                    websiteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri websiteLink = Uri.parse(contactUsResponse.getArabic().getWebsite());
                            Intent intent = new Intent(Intent.ACTION_VIEW, websiteLink);
                            startActivity(intent);
                        }
                    });
                    hotlineButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:"+contactUsResponse.getArabic().getHotline()));
                            startActivity(intent);
                        }
                    });

                    // Office 0 of the Arabic list fills the head section; an empty address hides
                    // the location row.
                    if(contactUsResponse.getArabic().getOffices().get(0).getAddress().equals("")){
                        headLocationLayout.setVisibility(View.GONE);
                    }
                    else{
                        headLocationLayout.setVisibility(View.VISIBLE);
                        headLocation.setText(contactUsResponse.getArabic().getOffices().get(0).getAddress());}

                    // The phone row is hidden only when both Arabic numbers for office 0 are
                    // empty, and the dash only when either one is.
                    if(contactUsResponse.getArabic().getOffices().get(0).getMobile().equals("")&&(contactUsResponse.getArabic().getOffices().get(0).getPhone().equals(""))){
                        headPhoneLayout.setVisibility(View.GONE);
                    }
                    else{
                        headPhoneLayout.setVisibility(View.VISIBLE);

                        if(contactUsResponse.getArabic().getOffices().get(0).getMobile().length()==0||contactUsResponse.getArabic().getOffices().get(0).getPhone().length()==0)
                            headDash.setVisibility(View.GONE);

                        headPhone1.setText(contactUsResponse.getArabic().getOffices().get(0).getMobile());
                        headPhone2.setText(contactUsResponse.getArabic().getOffices().get(0).getPhone());

                        headPhone1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:"+headPhone1.getText().toString()));
                                startActivity(intent);
                            }
                        });

                        headPhone2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:"+headPhone2.getText().toString()));
                                startActivity(intent);
                            }
                        });
                    }
                    if(contactUsResponse.getArabic().getOffices().get(0).getFax().equals(""))
                    {
                        headFaxLayout.setVisibility(View.GONE);
                    }
                    else{headFaxLayout.setVisibility(View.VISIBLE);
                        headFax.setText(contactUsResponse.getArabic().getOffices().get(0).getFax());}

                    if(contactUsResponse.getArabic().getOffices().get(0).getMail().equals(""))
                        headMailLayout.setVisibility(View.GONE);
                    else{headMailLayout.setVisibility(View.VISIBLE);
                        headMail.setText(contactUsResponse.getArabic().getOffices().get(0).getMail());}

                    // The head drive link uses the Arabic office 0 coordinates and name.
                    headDriveLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMap(contactUsResponse.getArabic().getOffices().get(0).getLatitude(),contactUsResponse.getArabic().getOffices().get(0).getLongitude(),contactUsResponse.getArabic().getOffices().get(0).getName());
                        }
                    });

                    // The head MapView's lifecycle is forwarded by hand before requesting the map,
                    // as in the English branch.
                    headMap.onCreate(null);
                    headMap.onResume();

                    headMap.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {

                            // Needs to call MapsInitializer before doing any CameraUpdateFactory calls
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            MapsInitializer.initialize(getApplicationContext());


                            if (ContextCompat.checkSelfPermission(ContactUsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(ContactUsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ContactUsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 50);
                            } else {


                                googleMap.setMyLocationEnabled(true);
                            }

                            // An office without coordinates gets no marker and no camera move.
                            String lat = contactUsResponse.getArabic().getOffices().get(0).getLatitude();
                            String lon = contactUsResponse.getArabic().getOffices().get(0).getLongitude();
                            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                                LatLng coords = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                                googleMap.addMarker(new MarkerOptions().title(lat).snippet(lon).position(coords));
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coords, 17));
                            }
                        }
                    });

                    // Office index 1 of the Arabic list fills the cairo section, so that list also
                    // needs at least two entries.
                    if(contactUsResponse.getArabic().getOffices().get(1).getAddress().equals("")){
                        cairoLocationLayout.setVisibility(View.GONE);
                    }
                    else{
                        cairoLocationLayout.setVisibility(View.VISIBLE);
                        cairoLocation.setText(contactUsResponse.getArabic().getOffices().get(1).getAddress());}

                    // The cairo phone row and dash follow the same both-empty and either-empty
                    // rules, using the Arabic office 1 numbers.
                    if(contactUsResponse.getArabic().getOffices().get(1).getMobile().equals("")&&(contactUsResponse.getArabic().getOffices().get(1).getPhone().equals(""))){
                        cairoPhoneLayout.setVisibility(View.GONE);
                    }
                    else{cairoPhoneLayout.setVisibility(View.VISIBLE);

                        if(contactUsResponse.getArabic().getOffices().get(1).getMobile().length()==0||contactUsResponse.getArabic().getOffices().get(1).getPhone().length()==0)
                            cairoDash.setVisibility(View.GONE);

                        cairoPhone1.setText(contactUsResponse.getArabic().getOffices().get(1).getMobile());
                        cairoPhone2.setText(contactUsResponse.getArabic().getOffices().get(1).getPhone());

                        cairoPhone1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:"+cairoPhone1.getText().toString()));
                                startActivity(intent);
                            }
                        });

                        cairoPhone2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:"+cairoPhone2.getText().toString()));
                                startActivity(intent);
                            }
                        });
                    }
                    if(contactUsResponse.getArabic().getOffices().get(1).getFax().equals(""))
                    {
                        cairoFaxLayout.setVisibility(View.GONE);
                    }
                    else{cairoFaxLayout.setVisibility(View.VISIBLE);
                        cairoFax.setText(contactUsResponse.getArabic().getOffices().get(1).getFax());}

                    if(contactUsResponse.getArabic().getOffices().get(1).getMail().equals(""))
                        cairoMailLayout.setVisibility(View.GONE);
                    else{cairoMailLayout.setVisibility(View.VISIBLE);
                        cairoMail.setText(contactUsResponse.getArabic().getOffices().get(1).getMail());}

                    cairoLocation.setText(contactUsResponse.getArabic().getOffices().get(1).getAddress());
                    cairoFax.setText(contactUsResponse.getArabic().getOffices().get(1).getFax());
                    cairoMail.setText(contactUsResponse.getArabic().getOffices().get(1).getMail());

                    // The cairo drive link uses the Arabic office 1 coordinates and name.
                    cairoDriveLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openMap(contactUsResponse.getArabic().getOffices().get(1).getLatitude(),contactUsResponse.getArabic().getOffices().get(1).getLongitude(),contactUsResponse.getArabic().getOffices().get(1).getName());
                        }
                    });

                    // The cairo MapView gets its lifecycle calls by hand before the map is
                    // requested.
                    cairoMap.onCreate(null);
                    cairoMap.onResume();

                    cairoMap.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {

                            // Needs to call MapsInitializer before doing any CameraUpdateFactory calls
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            MapsInitializer.initialize(getApplicationContext());


                            if (ContextCompat.checkSelfPermission(ContactUsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(ContactUsActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ContactUsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 50);
                            } else {


                                googleMap.setMyLocationEnabled(true);
                            }

                            // An office without coordinates gets no marker and no camera move.
                            String lat = contactUsResponse.getArabic().getOffices().get(1).getLatitude();
                            String lon = contactUsResponse.getArabic().getOffices().get(1).getLongitude();
                            // Marker and camera are placed only when both coordinate strings are
                            // non-empty; empty or null skips them.
                            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                                LatLng coords = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                                googleMap.addMarker(new MarkerOptions().title(lat).snippet(lon).position(coords));
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coords, 17));
                            }
                        }
                    });                }

            }

            @Override
            public void failure(RetrofitError error) {
                // On failure nothing on screen is filled. The next attempt happens only on the
                // next onResume.
                progressBar.setVisibility(View.GONE);
                // With no connection, the no-internet dialog is shown. When a connection exists
                // but the request still failed, the internetconnection string is shown in a toast
                // instead.
                if(!AppUtils.isNetworkConnected(ContactUsActivity.this))
                    AppUtils.showNoInternetDialog(ContactUsActivity.this);
                else
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.internetconnection),Toast.LENGTH_LONG).show();
                Log.e("", "failure: "+error );
                Log.v("", "failure: "+error );
                Log.w("", "failure: "+error );
                Log.d("", "failure: "+error );
            }
        });

    }

    /**
     * Opens an external map app at the given coordinates with the name as the pin label, using a
     * geo URI. The strings are used as given and are not parsed as numbers.
     */
    public void openMap(String lati,String longi,String name)
    {
        // For lati "1.5", longi "2.5" and name "A B", this builds
        // "geo:1.5,2.5?q=1.5%2C2.5(A%20B)&z=12". Uri.encode escapes the comma and space but keeps
        // the parentheses that mark the label, and z=12 sets the zoom.
        Uri gmmIntentUri = Uri.parse("geo:" + lati+","+longi+
                "?q=" + Uri.encode(lati+","+longi+"("+name+")")+"&z=12");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        startActivity(mapIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_us);
        AppUtils.logContentSelected(ContactUsActivity.this,"ContactUsActivity");

        headLocation=(TextView)findViewById(R.id.loc_head);
        headPhone1=(TextView)findViewById(R.id.num_head_1);
        headPhone2=(TextView)findViewById(R.id.num_head_2);
        headDash=(TextView)findViewById(R.id.txt_dash);
        headFax=(TextView)findViewById(R.id.fax_head);
        headMail=(TextView)findViewById(R.id.mail_head);
        headMap=(MapView)findViewById(R.id.maps_head);
        headDriveLink=(TextView)findViewById(R.id.drive_head);
        headDetails=(LinearLayout)findViewById(R.id.lin_head);
        headHeader=(RelativeLayout)findViewById(R.id.rltv_head);
        headTitle=(TextView)findViewById(R.id.txt_head);
        headArrow=(ImageView)findViewById(R.id.img_head);
        headFaxLayout=(LinearLayout)findViewById(R.id.lin_faxhead);
        headLocationLayout=(LinearLayout)findViewById(R.id.lin_lochead);
        headMailLayout=(LinearLayout)findViewById(R.id.lin_mailhead);
        headPhoneLayout=(LinearLayout)findViewById(R.id.lin_telehead);

        cairoLocation=(TextView)findViewById(R.id.loc_cairo);
        cairoPhone1=(TextView)findViewById(R.id.num_cairo_1);
        cairoPhone2=(TextView)findViewById(R.id.num_cairo_2);
        cairoDash=(TextView)findViewById(R.id.txt_dash_1);
        cairoFax=(TextView)findViewById(R.id.fax_cairo);
        cairoMail=(TextView)findViewById(R.id.mail_cairo);
        cairoMap=(MapView)findViewById(R.id.maps_cairo);
        cairoDriveLink=(TextView)findViewById(R.id.drive_cairo);
        cairoDetails=(LinearLayout)findViewById(R.id.lin_cairo);
        cairoHeader=(RelativeLayout)findViewById(R.id.rltv_cairo);
        cairoTitle=(TextView)findViewById(R.id.txt_cairo);
        cairoArrow=(ImageView)findViewById(R.id.img_cairo);
        cairoFaxLayout=(LinearLayout) findViewById(R.id.lin_faxcairo);
        cairoLocationLayout=(LinearLayout)findViewById(R.id.lin_loccario);
        cairoMailLayout=(LinearLayout)findViewById(R.id.lin_mailcairo);
        cairoPhoneLayout=(LinearLayout)findViewById(R.id.lin_telecario);

        // Sends ACTION_SEND with the shown address as the only recipient in the EXTRA_EMAIL array.
        // The address is read when tapped, so it is the one set by loadContacts. The chooser is
        // given an empty title.
        cairoMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent=new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{cairoMail.getText().toString()});
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });
        headMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent=new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{headMail.getText().toString()});
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        hotlineButton=(ImageView)findViewById(R.id.hotline);
        instaButton=(ImageView)findViewById(R.id.insta);
        facebookButton=(ImageView)findViewById(R.id.fb);
        websiteButton=(ImageView)findViewById(R.id.website);

        progressBar=(ProgressBar)findViewById(R.id.prg_bar);

        // OR-ing in UNDERLINE_TEXT_FLAG underlines both drive links while keeping whatever paint
        // flags they already have.
        cairoDriveLink.setPaintFlags(cairoDriveLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        headDriveLink.setPaintFlags(headDriveLink.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);

        // Opening the head panel also closes the cairo panel and resets its colour, arrow and
        // flag.
        headHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(headExpanded==0)
                {
                    // 0 means collapsed and 1 means expanded. Opening one section marks the
                    // other collapsed, so the next tap on it opens it again.
                    headExpanded=1;
                    cairoExpanded=0;
                    headDetails.setVisibility(View.VISIBLE);
                    cairoDetails.setVisibility(View.GONE);
                    headTitle.setTextColor(getResources().getColor(R.color.redbuttons));
                    headArrow.setImageResource(R.drawable.up);
                    cairoTitle.setTextColor(getResources().getColor(android.R.color.black));
                    cairoArrow.setImageResource(R.drawable.down_contact);
                }
                else
                {
                    // Collapsing touches only the head panel; the cairo panel and its flag are
                    // left as they are.
                    headExpanded=0;
                    headDetails.setVisibility(View.GONE);
                    headTitle.setTextColor(getResources().getColor(android.R.color.black));
                    headArrow.setImageResource(R.drawable.down_contact);
                }
            }
        });
        // The status bar styling runs only on API 21 (Lollipop) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.applyStatusBarStyle(ContactUsActivity.this);
        }

        // Mirrors the head header: opening the cairo panel closes the head panel, and closing it
        // leaves the head panel alone.
        cairoHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cairoExpanded==0)
                {
                    cairoExpanded=1;
                    headExpanded=0;
                    headDetails.setVisibility(View.GONE);
                    cairoDetails.setVisibility(View.VISIBLE);
                    headTitle.setTextColor(getResources().getColor(android.R.color.black));
                    headArrow.setImageResource(R.drawable.down_contact);
                    cairoTitle.setTextColor(getResources().getColor(R.color.redbuttons));
                    cairoArrow.setImageResource(R.drawable.up);
                }
                else
                {
                    cairoExpanded=0;
                    cairoDetails.setVisibility(View.GONE);
                    cairoTitle.setTextColor(getResources().getColor(android.R.color.black));
                    cairoArrow.setImageResource(R.drawable.down_contact);
                }
            }
        });

        // Shown here and hidden by either network callback. Only onCreate makes it visible, so
        // reloads on later resumes run without the spinner.
        progressBar.setVisibility(View.VISIBLE);



        // Logs every broadcast it gets but acts only on the "pushNotification" action, so
        // "complete" broadcasts are just logged.
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.e("", "onReceive: ");
                Log.e("", "onReceive: "+intent.getAction().toString());
                if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    handlePushIntent(intent);
                }

            }
        };


    }

    /**
     * One unregisterReceiver call removes the receiver from both filters registered in onResume,
     * keeping registration balanced across pause and resume.
     */
    @Override
    protected void onPause() {
        // Unregister receiver
        LocalBroadcastManager.getInstance(ContactUsActivity.this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered under two separate filters, one per action; onReceive tells
        // them apart by the intent's action.
        LocalBroadcastManager.getInstance(ContactUsActivity.this).registerReceiver(pushReceiver, new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(ContactUsActivity.this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
        // Runs on every resume, including the first start and each return from the dialer,
        // browser, mail or map apps that this screen opens.
        loadContacts();

    }
}
