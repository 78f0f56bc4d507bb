/*
 * Loads the about-us HTML from the server and shows it in a WebView, in English or Arabic
 * depending on the stored language. onCreate reads the stored user id and token, starts the single
 * request and builds a push receiver. onResume registers that receiver and onPause unregisters it,
 * so push broadcasts are handled only while the screen is in the foreground. Both request
 * callbacks hide the progress bar, whatever the outcome.
 */
package telvoto.fitandfix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import telvoto.fitandfix.R;
import telvoto.fitandfix.model.AboutUsResponse;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AboutUsActivity extends AppCompatActivity {

	WebView webView;
	/**
	 * Read once in onCreate from the stored login values and sent with the request, together with
	 * the token below.
	 */
	String userId;
	String token;
	BroadcastReceiver receiver;
	ProgressBar progressBar;
	private void loadAboutUs() {
		// request and response bodies carry the user's token, so they are not logged
		RestAdapter adapter=new RestAdapter.Builder()
		.setEndpoint(SiteUrls.baseUrl)
		.setLogLevel(RestAdapter.LogLevel.NONE)
		.build();
		// On Android, Retrofit 1 delivers these callbacks on the main thread, which is why they
		// can touch views directly.
		final FitAndFixApi api=adapter.create(FitAndFixApi.class);
				
					api.getAboutUs(token, userId, new Callback<AboutUsResponse>() {

						@Override
						public void failure(RetrofitError error) {
						progressBar.setVisibility(View.GONE);
							// A failure with no connectivity opens the no-internet dialog. Any
							// other failure shows the same connection-error toast that a 500
							// response shows.
							if (!AppUtils.isNetworkConnected(AboutUsActivity.this)) {
								AppUtils.showNoInternetDialog(AboutUsActivity.this);
							} else {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();

							}
						}

						@Override
						public void success(AboutUsResponse aboutUsResponse, Response response) {
							progressBar.setVisibility(View.GONE);

							// A 500 status that still reaches success shows the toast. Any other
							// status whose success flag is not "1" changes nothing, and the
							// WebView stays blank.
							if (response.getStatus()!= 500) {
								if (aboutUsResponse.getSuccess().equals("1")) {
									webView.setWebViewClient(new WebViewClient());
									//load the about us string to view
									if(AppUtils.getLoggedInLanguage(AboutUsActivity.this, "language").equals("en")){
										if(aboutUsResponse.getEnglish().getAbout()!=null){
											webView.getSettings().setJavaScriptEnabled(true);
										  	// With a null base URL the HTML is loaded as
										  	// about:blank, so relative links and images in it are
										  	// not resolved against any site.
										  	webView.loadDataWithBaseURL(null,aboutUsResponse.getEnglish().getAbout(), "text/html", "UTF-8", null);

										}
									}else{
										if(aboutUsResponse.getArabic().getAbout()!=null){
											webView.getSettings()
												.setJavaScriptEnabled(true);

										  	webView.loadDataWithBaseURL(null, aboutUsResponse.getArabic().getAbout(),
										  			"text/html", "UTF-8", null);
										}									
									}
								}
								
							}
							else{
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();	
							}
						}
					});
				 
	}
	private void handlePushIntent(Intent intent) {
		// The "type" extra is read without a null check, so a push broadcast must always carry it.
		// "1" goes to showNotificationDialog and every other value goes to showNotificationWithActions.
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
		setContentView(R.layout.activity_about_us);
		userId=AppUtils.getLoggedInString(this, "userId");
		token=AppUtils.getLoggedInString(this, "token");
		progressBar=(ProgressBar)findViewById(R.id.prg_bar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		AppUtils.applyStatusBarStyle(this);	
				
		}
		
		webView=(WebView)findViewById(R.id.wv_about);
		
		//call the webservice

		loadAboutUs();
		
		// Broadcasts with the "complete" action reach this receiver too, but they are only logged.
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
		// Both filters register the same receiver object, so the single unregisterReceiver call in
		// onPause removes both registrations.
		LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("complete"));
		LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("pushNotification"));

	}

	
	
}
