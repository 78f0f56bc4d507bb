/*
 * Runs a product search for text passed in the intent and lists the matches; tapping a match opens
 * NonTiresDetails with that match's id. onCreate reads the stored user id and token, binds the
 * views and installs the click listener. onResume fires loadSearchResults each time, and its
 * callback either installs a new NonTiresSearchAdapter and keeps the response in searchResults, or
 * clears the list and shows a no-data message. The click handler indexes into searchResults, so
 * list positions and its English category list must stay aligned. A local broadcast receiver,
 * active between onResume and onPause, handles push notifications.
 */
package telvoto.fitandfix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import telvoto.fitandfix.R;
import telvoto.fitandfix.adapters.NonTiresSearchAdapter;
import telvoto.fitandfix.model.CategoriesResponse;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NonTiresSearchActivity extends AppCompatActivity {
    String searchText,userId,token;
    ProgressBar progressBar;
    /**
     * This starts as an empty response so the field is never null. It is replaced only when a
     * search returns at least one English category.
     */
    CategoriesResponse searchResults ;
    BroadcastReceiver receiver;
    TextView noDataView;
    ListView resultList;
    /**
     * A fresh Retrofit client is built per call. The API receives the token before the user id,
     * which is the reverse of this method's parameter order.
     */
    private void loadSearchResults(String searchText,String userId,String token)
    {
        FitAndFixApi apiService;
        apiService= new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl).setLogLevel(RestAdapter.LogLevel.NONE)
                .build().create(FitAndFixApi.class);
        apiService.searchProducts(searchText,token,userId,new Callback<CategoriesResponse>() {
            @Override
            public void success(CategoriesResponse results, Response response) {
                // Emptiness is judged by the English category list alone.
                if(results.getEnglishCategories().size()>0){
                    progressBar.setVisibility(View.GONE);
                    searchResults = results;
                    noDataView.setVisibility(View.GONE);
                    NonTiresSearchAdapter adapter = new NonTiresSearchAdapter(results,NonTiresSearchActivity.this);
                    resultList.setAdapter(adapter);
                }else {
                    progressBar.setVisibility(View.GONE);
                    // Clearing the adapter removes the rows of an earlier search. searchResults
                    // keeps the previous response, but with no rows shown there is nothing to tap.
                    resultList.setAdapter(null);
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.setText(getResources().getString(R.string.nodata));
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // When the device is offline a failure shows the no-internet dialog, otherwise a
                // long toast; the bar is hidden in both cases.
                if(!AppUtils.isNetworkConnected(NonTiresSearchActivity.this))
                {
                    AppUtils.showNoInternetDialog(NonTiresSearchActivity.this);
                }else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();

                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Type "1" gets a plain dialog and every other type gets an action notification. The type
     * extra must be present because equals is called on it.
     */
    private void handlePushIntent(Intent intent) {
        if (!intent.getStringExtra("type").equals("1")) {
            AppUtils.showNotificationWithActions(intent, NonTiresSearchActivity.this);
        } else
            AppUtils.showNotificationDialog(intent, NonTiresSearchActivity.this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_non_tires_search);
        searchResults = new CategoriesResponse();
        userId = AppUtils.getLoggedInString(NonTiresSearchActivity.this, "userId");
        token = AppUtils.getLoggedInString(NonTiresSearchActivity.this,"token");
        resultList = (ListView)findViewById(R.id.lst_search);
        noDataView = (TextView)findViewById(R.id.txt_nodata);
        progressBar = (ProgressBar)findViewById(R.id.prg_bar);
        AppUtils.logContentSelected(NonTiresSearchActivity.this,"NonTiresSearchActivity");
        Bundle extras = getIntent().getExtras();
        // Without extras, searchText stays null and is still sent to the search request.
        if(extras != null)
        {
            searchText = extras.getString("search_text");
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            AppUtils.applyStatusBarStyle(this);
        }
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(NonTiresSearchActivity.this,NonTiresDetails.class);
                // The row position is used directly as an index into the English categories of the
                // last non-empty result, so row order must match that list.
                intent.putExtra("id",searchResults.getEnglishCategories().get(i).getId());
                startActivity(intent);
            }
        });
        // "complete" broadcasts reach this receiver too, but only "pushNotification" is acted on.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("", "onReceive: ");
                Log.e("", "onReceive: "+intent.getAction().toString());
                if(intent.getAction().equals("pushNotification")) {
                    handlePushIntent(intent);



                }
            }
        };
    }

    @Override
    protected void onPause() {
        // Unregistering here matches the registration in onResume, so notifications are handled
        // only while this screen is in front.
        LocalBroadcastManager.getInstance(NonTiresSearchActivity.this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The search repeats on every resume, so coming back from a details screen reloads the
        // list. The user id and token are the ones read once in onCreate.
        loadSearchResults(searchText,userId,token);
        LocalBroadcastManager.getInstance(NonTiresSearchActivity.this).registerReceiver(receiver,
                new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(NonTiresSearchActivity.this).registerReceiver(receiver,
                new IntentFilter("pushNotification"));
    }
}
