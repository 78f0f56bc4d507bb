/*
 * Shows one branch's details and its map location for the id passed in the "branchId" extra.
 * onCreate binds the views, wires the dialer and services click handlers and builds a push
 * receiver. Each onResume calls fetchBranchDetails, and its success hands the response to
 * populateDetails. populateDetails copies the language-specific values into the string fields,
 * hides empty rows, fills the texts, starts the MapView and wires the drive link. The
 * available-services button fetches that branch's services and shows them in a dialog. Push
 * broadcasts are handled only while the screen is in the foreground.
 */
package telvoto.fitandfix.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import telvoto.fitandfix.adapters.BranchDetailsAdapter;
import telvoto.fitandfix.model.BranchDetailsResponse;
import telvoto.fitandfix.model.BranchServicesResponse;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BranchesDetailsActivity extends AppCompatActivity {

	/**
	 * These strings are filled by populateDetails. The map callback and the drive click read the
	 * latitude, longitude and name fields when they run, so they always see the latest loaded
	 * values.
	 */
	String branchName;
	String primaryPhone;
	String secondaryPhone;
	String address;
	String workingHours;
	String hotlineNumber;
	
	TextView branchNameText;
	TextView primaryPhoneText;
	TextView secondaryPhoneText;
	TextView addressText;
	TextView workingHoursText;
	TextView hotlineText;
	LinearLayout phoneLayout;
	LinearLayout addressLayout;
	LinearLayout hotlineLayout;
	LinearLayout workingHoursLayout;
	TextView driveText;

	TextView dashText;
	Button availableServicesButton;
	/**
	 * Set from the "branchId" extra in onCreate. It stays null if the activity was started without
	 * extras, and it is sent to both requests as it is.
	 */
	String branchId;
	String userId;
	String token;
	/**
	 * Kept as strings from the response. They are parsed to double only inside the map callback.
	 */
	String latitude;
	String longitude;
	MapView mapView;
	ProgressBar progressBar;
	BroadcastReceiver receiver;
	
	private void openMap(String latitude, String longitude, String text) {
		// For latitude 29.3, longitude 47.9 and name Main, the query before encoding is
		// 29.3,47.9(Main). The URI becomes geo:29.3,47.9?q= followed by that query,
		// percent-encoded, then &z=12. The text in parentheses labels the pin, and z sets the zoom
		// level.
		String geoUri="geo:" + latitude + "," + longitude;
		
		String query=latitude + "," + longitude + "(" + text + ")";
		 Uri uri = Uri.parse(geoUri+"?q="+Uri.encode(query)+"&z=12");
		
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		startActivity(intent);
		}
	private void showAvailableServicesDialog(BranchServicesResponse servicesResponse) {
		final Dialog dialog=new Dialog(this);
		// A window feature must be requested before setContentView, so these two calls cannot swap
		// places.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.available_services_layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		window.setGravity(Gravity.CENTER);
		ListView availableListView=(ListView)dialog.findViewById(R.id.lst_available);
		// The adapter gets the whole services response. Each call builds and shows a new dialog.
		BranchDetailsAdapter adapter=new BranchDetailsAdapter(this, R.layout.avaliable_service_list, servicesResponse);
		availableListView.setAdapter(adapter);
		
		dialog.show();
		
	
		
	}
	private void populateDetails(BranchDetailsResponse branchDetailsResponse) {
		
		// Only the exact stored value "en" picks the English block; every other value uses the
		// Arabic block.
		if (AppUtils.getLoggedInLanguage(this, "language").equals(
				"en")) {
			branchName=branchDetailsResponse.getEnglish().getName();
			primaryPhone=branchDetailsResponse.getEnglish().getPhone();
			secondaryPhone=branchDetailsResponse.getEnglish().getMobile();
			address=branchDetailsResponse.getEnglish().getAddress();
			// The hours are joined with " - ", so "9:00" and "22:00" become "9:00 - 22:00".
			workingHours=branchDetailsResponse.getEnglish().getWorkingHoursFrom() +" - "+branchDetailsResponse.getEnglish().getWorkingHoursTo();
			hotlineNumber=branchDetailsResponse.getEnglish().getHotline();
			longitude=branchDetailsResponse.getEnglish().getLangtitude();
			latitude=branchDetailsResponse.getEnglish().getLatitude();
			
		}else{
			branchName=branchDetailsResponse.getArabic().getName();
			primaryPhone=branchDetailsResponse.getArabic().getPhone();
			secondaryPhone=branchDetailsResponse.getArabic().getMobile();
			address=branchDetailsResponse.getArabic().getAddress();
			workingHours=branchDetailsResponse.getArabic().getWorkingHoursFrom() +" - "+branchDetailsResponse.getArabic().getWorkingHoursTo();
			hotlineNumber=branchDetailsResponse.getArabic().getHotline();
			longitude=branchDetailsResponse.getArabic().getLangtitude();
			latitude=branchDetailsResponse.getArabic().getLatitude();
		}
		
		if(branchDetailsResponse.getEnglish().getPhone().equals("")&&branchDetailsResponse.getEnglish().getMobile().equals("")){
			phoneLayout.setVisibility(View.GONE);
		}
		
		// The address, the hotline and both phone values are compared or measured directly, so the
		// response must supply non-null strings for them. An empty address or hotline hides its
		// whole row.
		if(address.equals("")){
			addressLayout.setVisibility(View.GONE);
		}
		if(hotlineNumber.equals("")){
			hotlineLayout.setVisibility(View.GONE);
		}
		if(workingHours.equals("")){
			workingHoursLayout.setVisibility(View.GONE);
		}
		
		// The dash between the two numbers shows only when both are present. For example, a phone
		// of "123" with an empty mobile hides the dash.
		if (secondaryPhone.length() == 0 || primaryPhone.length() == 0) {
			dashText.setVisibility(View.GONE);
		}
		branchNameText.setText(branchName);
		primaryPhoneText.setText(primaryPhone);
		secondaryPhoneText.setText(secondaryPhone);
		addressText.setText(address);
		// The working-hours label from resources is placed directly before the hours, with no
		// separator added.
		workingHoursText.setText(getResources().getString(R.string.workinghrs) +workingHours);
		hotlineText.setText(hotlineNumber);
		// A MapView used outside a map fragment needs its lifecycle calls forwarded before it
		// draws. populateDetails runs after every successful fetch, that is, after each onResume,
		// so these calls and getMapAsync repeat each time the screen returns.
		mapView.onCreate(null);
		mapView.onResume();
		mapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                MapsInitializer.initialize(getApplicationContext());
                // The map's location features are enabled only when at least one location
                // permission is held. Otherwise fine location is requested with code 50. The
                // branch's marker and camera move need no permission.
                if (ContextCompat.checkSelfPermission(BranchesDetailsActivity.this,
                         Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(BranchesDetailsActivity.this,
                                 Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                     ActivityCompat.requestPermissions(BranchesDetailsActivity.this,
                             new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 50);

                 }
                 else
                {                                 
                 googleMap.setMyLocationEnabled(true);
                }
                 // A branch without coordinates gets no marker and no camera move.
                 if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                	 // Double.parseDouble throws on text that is not a decimal number, so
                	 // non-empty coordinates must be numeric. The marker's title shows the
                	 // latitude and its snippet shows the longitude, and the camera moves to zoom
                	 // 17.
                	 LatLng latlng= new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                	 googleMap.addMarker(new MarkerOptions()
                     .title(latitude) 
                     .snippet(longitude)
                      .position(latlng));
                	 googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,17));
                 }
            }
        });

       // The drive link only gets its listener once details have loaded, so taps before that do
       // nothing.
       driveText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openMap(latitude,longitude,branchName);
			}
		});
		
	}
private void fetchAvailableServices(String branchId, String userId,
		String token) {

	// request and response bodies carry the user's token, so they are not logged
	RestAdapter adapter=new RestAdapter.Builder()
.setEndpoint(SiteUrls.baseUrl)
.setLogLevel(RestAdapter.LogLevel.NONE)
.build();
final FitAndFixApi api=adapter.create(FitAndFixApi.class);
		
				// The branch id goes first, and the token and user id follow in that order.
				api.getBranchesService(branchId, token,userId, new Callback<BranchServicesResponse>() {

					@Override
					public void failure(RetrofitError error) {
						progressBar.setVisibility(View.GONE);
						if (!AppUtils.isNetworkConnected(BranchesDetailsActivity.this)) {
							AppUtils.showNoInternetDialog(BranchesDetailsActivity.this);
						} else {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();

						}

					}

					
					@Override
					public void success(BranchServicesResponse branchServices,
							Response response) {
					progressBar.setVisibility(View.GONE);
				// A new dialog opens for every successful response.
				showAvailableServicesDialog(branchServices);
					}
				});
			
		
	}
private void fetchBranchDetails(String branchId, String userId,
		String token) {

		// request and response bodies carry the user's token, so they are not logged
		RestAdapter adapter=new RestAdapter.Builder()
	.setEndpoint(SiteUrls.baseUrl)
	.setLogLevel(RestAdapter.LogLevel.NONE)
	.build();
	final FitAndFixApi api=adapter.create(FitAndFixApi.class);
			
					// Success hides the progress bar and hands the response to populateDetails.
					// Failure shows either the no-internet dialog or the connection toast, then
					// hides the bar.
					api.getBranchDetails(branchId,token,userId, new Callback<BranchDetailsResponse>() {
						@Override
						public void failure(RetrofitError error) {
							if (!AppUtils.isNetworkConnected(BranchesDetailsActivity.this)) {
								AppUtils.showNoInternetDialog(BranchesDetailsActivity.this);
							} else {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();

							}
							progressBar.setVisibility(View.GONE);
						}

						
						@Override
						public void success(
								BranchDetailsResponse branchDetailsResponse, Response response) {
							progressBar.setVisibility(View.GONE);
							populateDetails(branchDetailsResponse);
						}
					});
				
			
	}

	private void handlePushIntent(Intent intent) {
		if(!intent.getStringExtra("type").equals("1")){
		  AppUtils.showNotificationWithActions(intent, this);
		}
		else{
		   AppUtils.showNotificationDialog(intent, this);
		}
}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branches_details);
		AppUtils.logContentSelected(this,"BranchesDetailsActivity");
		branchNameText=(TextView)findViewById(R.id.txt_header);
		primaryPhoneText=(TextView)findViewById(R.id.num_txt);
		secondaryPhoneText=(TextView)findViewById(R.id.num_txt_1);
		dashText=(TextView)findViewById(R.id.txt_dash_1);
		addressText=(TextView)findViewById(R.id.loc_txt);
		workingHoursText=(TextView)findViewById(R.id.work_txt);
		hotlineText=(TextView)findViewById(R.id.line_txt);
		mapView=(MapView)findViewById(R.id.maps);
		addressLayout=(LinearLayout)findViewById(R.id.lin_address);
		hotlineLayout=(LinearLayout)findViewById(R.id.lin_hotline);
		phoneLayout=(LinearLayout)findViewById(R.id.lin_num);
		workingHoursLayout=(LinearLayout)findViewById(R.id.lin_work);
		driveText=(TextView)findViewById(R.id.drive_txt);
		availableServicesButton=(Button)findViewById(R.id.btn_available);
		progressBar=(ProgressBar)findViewById(R.id.prg_bar);
		
		// Without extras, branchId stays null and is still sent in the requests.
		Bundle b=getIntent().getExtras();
		if(b!=null){
			branchId=b.getString("branchId");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		AppUtils.applyStatusBarStyle(this);	
				
		}
		userId=AppUtils.getLoggedInString(this, "userId");
		token=AppUtils.getLoggedInString(this, "token");
		
		//show the progress dialog here
		
		progressBar.setVisibility(View.VISIBLE);
		
		
		// implement the click listeners for the textviews
		secondaryPhoneText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Show the user the phone dialer
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL only opens the dialer with the number filled in and places no call,
				// so no call permission is needed. The number is whatever text the view holds at
				// the moment of the tap.
				intent.setData(Uri.parse("tel:"
						+ secondaryPhoneText.getText().toString()));
				startActivity(intent);
			}
			});
		
		
		primaryPhoneText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Show the user the phone dialer
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"
						+ primaryPhoneText.getText().toString()));
				startActivity(intent);
			}
		});
		
		hotlineText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Show the user the phone dialer
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"
						+ hotlineText.getText().toString()));
				startActivity(intent);
			}
		});
		availableServicesButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// Every tap starts a new request and opens a new dialog on success.
			fetchAvailableServices(branchId,userId,token);
			// The callbacks are posted to the main thread and run only after this handler returns,
			// so the bar is always shown before a callback can hide it.
			progressBar.setVisibility(View.VISIBLE);
			}
		});
		// Only "pushNotification" broadcasts are passed on. "complete" broadcasts reach this
		// receiver but are only logged.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.e("", "onReceive: ");
				Log.e("", "onReceive: " + intent.getAction().toString());
				if(intent.getAction().equals("pushNotification")){
					handlePushIntent(intent);
				}

			}
		};
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onPause();

	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// One unregisterReceiver call in onPause removes both registrations.
		LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("complete"));
		LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("pushNotification"));
		//fetch the details of the current branches
		fetchBranchDetails(branchId,userId,token);
	}

	

}
