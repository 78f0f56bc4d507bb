/*
 * Lists branches, filtered by a governorate that the user picks in a spinner. Every onResume
 * fetches the governorates. A non-empty result goes to setupSpinner, which builds an "all" entry
 * plus one name per governorate. The spinner's selection then calls loadBranches with the chosen
 * id ("0" for all), and the result fills the list adapter. That result is also kept in branches so
 * row clicks can find a branch id. Tapping a row opens BranchesDetailsActivity with that id. Push
 * broadcasts are handled only between onResume and onPause.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.HashMap;

import telvoto.fitandfix.R;
import telvoto.fitandfix.adapters.BranchesAdapter;
import telvoto.fitandfix.model.BranchesResponse;
import telvoto.fitandfix.model.GovernorateResponse;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BranchedActivity extends AppCompatActivity {

	BroadcastReceiver receiver;
	ListView branchesListView;
	/**
	 * Replaced by every successful loadBranches. Row clicks index into it by list position, so it
	 * must describe the rows the adapter currently shows.
	 */
	BranchesResponse branches;
	Spinner branchSpinner;
	/**
	 * setupSpinner sizes the spinner from the English list but reads Arabic names at the same
	 * indexes, so the Arabic list must be at least as long and in the same order.
	 */
	GovernorateResponse branchFilters;
	String userId;
	String token;
	/**
	 * Sent as the type argument of getBranches. It is "0" when the spinner's first entry, the
	 * "all" string, is selected.
	 */
	String selectedBranchId;
	HashMap<String,String> branchMap;
	ProgressBar progressBar;
	
	
/**
 * Runs on every onResume, so the spinner and its adapter are rebuilt each time the screen returns
 * to the foreground, keeping the selected governorate.
 */
private void loadBranchFilters(String userId, String token) {
		
	    // request and response bodies carry the user's token, so they are not logged
	    RestAdapter adapter=new RestAdapter.Builder()
		.setEndpoint(SiteUrls.baseUrl)
		.setLogLevel(RestAdapter.LogLevel.NONE)
		.build();
	  final FitAndFixApi api=adapter.create(FitAndFixApi.class);
			
					api.getGovernorates( token, userId, new Callback<GovernorateResponse>() {
						@Override
						public void failure(RetrofitError error) {
						// Unlike the branch request, a failure while the device is connected shows
						// nothing here.
						progressBar.setVisibility(View.GONE);
							if (!AppUtils.isNetworkConnected(BranchedActivity.this)) {
								AppUtils.showNoInternetDialog(BranchedActivity.this);
							}
						}

						
						@Override
						public void success(GovernorateResponse filters, Response response) {
							progressBar.setVisibility(View.GONE);
							// An empty English list returns early and leaves the spinner
							// untouched. On the first load that means the spinner has no adapter,
							// so no branches are ever requested.
							if (!(filters.getEnglish().size()>0)) {
								
								return;
							}
								else{
									
								branchFilters=filters;
								//setup the choice spinner
								setupSpinner();
								}
						}
					});
				
			
		}
	private void loadBranches(String type, String userId,
		String token) {

	// request and response bodies carry the user's token, so they are not logged
	RestAdapter adapter=new RestAdapter.Builder()
.setEndpoint(SiteUrls.baseUrl)
.setLogLevel(RestAdapter.LogLevel.NONE)
.build();
final FitAndFixApi api=adapter.create(FitAndFixApi.class);
		
				// The governorate id goes first, and the token and user id follow in that order.
				api.getBranches( type, token,userId, new Callback<BranchesResponse>() {
					@Override
					public void failure(RetrofitError error) {
						progressBar.setVisibility(View.GONE);
						if (!AppUtils.isNetworkConnected(BranchedActivity.this)) {
							AppUtils.showNoInternetDialog(BranchedActivity.this);
						} else {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();

						}
					}

					
					@Override
					public void success(BranchesResponse branchesResponse, Response response) {
						//hide Progress dialog.
						progressBar.setVisibility(View.GONE);
						// Kept so the row click listener in onCreate can map a position to a
						// branch id.
						branches=branchesResponse;
						final BranchesAdapter adapter = new BranchesAdapter(branchesResponse, BranchedActivity.this, R.layout.branches_list_view);
						branchesListView.setAdapter(adapter);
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


	private void setupSpinner() {
		// The array has one slot more than there are governorates. For 3 governorates it has 4
		// entries: index 0 holds the "all" string and indexes 1 to 3 hold governorate names 0 to
		// 2.
		String[] filterStrings=new String[branchFilters.getEnglish().size()+1];
		filterStrings[0]=getResources().getString(R.string.all);
		for(int i=0;i<filterStrings.length-1;i++){
			// The language is re-read on each pass. Only "en" gives English names; any other value
			// gives Arabic names.
			if(AppUtils.getLoggedInLanguage(this, "language").equals("en")){
				filterStrings[i+1]=branchFilters.getEnglish().get(i).getName();	
			}
			else{
				filterStrings[i+1]=branchFilters.getArabic().get(i).getName();	
			}
		}
		
		// Application of the Array to the Spinner
		ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, filterStrings);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
		// A rebuild on resume keeps the governorate the user picked.
		int selected=branchSpinner.getSelectedItemPosition();
		branchSpinner.setAdapter(spinnerArrayAdapter);
		// A spinner reports its initial selection to the listener once it is laid out with a new
		// adapter. That is how the branch list loads without any user action, and it also reloads
		// after each rebuild on resume.
		branchSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				progressBar.setVisibility(View.VISIBLE);
				
				// Position 0 is the "all" entry. Any other position p maps to governorate p-1, and
				// its id is always taken from the English list. For example, position 2 sends the
				// id of English governorate 1.
				if ((position-1)==-1) {
					selectedBranchId="0";
					loadBranches(selectedBranchId,userId,token);
				}else {
					selectedBranchId=branchFilters.getEnglish().get(position-1).getId();
					loadBranches(selectedBranchId,userId,token);	
				}
				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			});
		// The previous pick is restored only if it was a real governorate that still fits the new
		// array. For example, a previous position of 3 with a new array of length 3 is dropped,
		// and the spinner falls back to "all". Passing false to setSelection skips the animation.
		if (selected>0 && selected<filterStrings.length) {
			branchSpinner.setSelection(selected, false);
		}
		
		
}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branched);
		userId=AppUtils.getLoggedInString(this, "userId");
		token=AppUtils.getLoggedInString(this, "token");
		progressBar=(ProgressBar)findViewById(R.id.prg_bar);

		AppUtils.logContentSelected(this,"BranchesActivity");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		AppUtils.applyStatusBarStyle(this);	
				
		}
		branchesListView=(ListView)findViewById(R.id.lst_branches);
		branchSpinner=(Spinner)findViewById(R.id.txt_branches);
		branchMap=new HashMap<String, String>();
		// Stays visible until the first governorate request, started in onResume, returns.
		progressBar.setVisibility(View.VISIBLE);
		branchesListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position,
					long id) {

				// Both language branches read the id at the clicked position, so the English and
				// Arabic branch lists must line up with the adapter's rows.
				if(AppUtils.getLoggedInLanguage(BranchedActivity.this, "language").equals("en")){
					Intent i = new Intent(BranchedActivity.this, BranchesDetailsActivity.class);
				    i.putExtra("branchId",branches.getEnglish().get(position).getId());
				    startActivity(i);
				}
				else{
					Intent i = new Intent(BranchedActivity.this, BranchesDetailsActivity.class);
				    i.putExtra("branchId",branches.getArabic().get(position).getId());
				    startActivity(i);
				}
			}
				});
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
		// One unregisterReceiver call in onPause removes both registrations of this receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("complete"));
		LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("pushNotification"));
		//fetch the data to set up the spinner here. 
		loadBranchFilters(userId,token);
	}

	
	
}
