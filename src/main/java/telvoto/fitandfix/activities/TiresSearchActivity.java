/*
 * Runs a tire pattern search for the text passed in the launching intent, and shows the matches as
 * an expandable list or a no-data message when there are none. onCreate reads the login values and
 * the search text once. onResume calls searchTires, whose success callback passes the response to
 * handleResults. The response kept in searchResults is what the child click listener reads to open
 * PatternsActivity for a tapped pattern. Push broadcasts are shown only while the screen is
 * resumed.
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import telvoto.fitandfix.R;
import telvoto.fitandfix.adapters.SearchResultsAdapter;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.model.TiresResponse;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TiresSearchActivity extends AppCompatActivity {

    ExpandableListView resultsList;
    String authToken, userId;
    TextView noDataView;
    String searchText;
    ProgressBar progressBar;
    TiresResponse searchResults;
    BroadcastReceiver pushReceiver;

    /**
     * Sends the search asynchronously. This method takes text, user id, token, while the API call
     * takes text, token, user id.
     */
    private void searchTires(String searchText, String userId, String authToken) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setLogLevel(RestAdapter.LogLevel.NONE).build();
        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        api.searchPatterns(searchText, authToken, userId, new Callback<TiresResponse>() {
            @Override
            public void success(TiresResponse searchResults, Response response) {
               handleResults(searchResults, response);
            }

            @Override
            public void failure(RetrofitError error) {
                // Hides the spinner, then shows the no-connection dialog when offline or a toast
                // when connected.
                progressBar.setVisibility(View.GONE);
                if(!AppUtils.isNetworkConnected(TiresSearchActivity.this))
                    AppUtils.showNoInternetDialog(TiresSearchActivity.this);
                else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void handleResults(TiresResponse searchResults, Response response) {
        // Only the English list decides emptiness: any English entry shows the results, and none
        // shows the no-data text.
        if (searchResults.getEnglish().size() > 0) {
            progressBar.setVisibility(View.GONE);
            this.searchResults = searchResults;
            SearchResultsAdapter searchResultsAdapter = new SearchResultsAdapter(TiresSearchActivity.this, searchResults);
            resultsList.setAdapter(searchResultsAdapter);
            noDataView.setVisibility(View.GONE);
        }
        else {
            progressBar.setVisibility(View.GONE);
            // The cast picks the expandable-adapter overload of setAdapter, because a bare null
            // would match both. Clearing the adapter removes results from an earlier search.
            resultsList.setAdapter((ExpandableListAdapter) null);
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setText(getResources().getString(R.string.nodata));
        }
    }

    private void handlePush(Intent intent) {
        if (!intent.getStringExtra("type").equals("1")) {
            AppUtils.showNotificationWithActions(intent ,this);
        }
        else {
            AppUtils.showNotificationDialog(intent ,this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tires_search);
        noDataView = (TextView) findViewById(R.id.txt_nodata);
        progressBar = (ProgressBar) findViewById(R.id.prg_bar);
        // Gives the listener a non-null, empty response until a search succeeds.
        searchResults = new TiresResponse();
        userId = AppUtils.getLoggedInString(this, "userId");
        authToken = AppUtils.getLoggedInString(this, "token");
        resultsList = (ExpandableListView) findViewById(R.id.lst_search);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With no extras the search text stays null and is sent unchanged.
            searchText = extras.getString("search_text");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            AppUtils.applyStatusBarStyle(this);

        AppUtils.logContentSelected(this, "TiresSearchActivity");

        resultsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent i = new Intent(TiresSearchActivity.this, PatternsActivity.class);
                // The tapped pattern is looked up in the English list by group and child position,
                // and only its id is passed on.
                i.putExtra("id", searchResults.getEnglish().get(groupPosition).getPatterns().get(childPosition).getId());
                startActivity(i);
                return true;
            }
        });

        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("", "onReceive: ");
                Log.e("", "onReceive: " + intent.getAction().toString());
                // Only "pushNotification" broadcasts are acted on, and "complete" ones are just
                // logged.
                if (intent.getAction().equals("pushNotification")) {
                    handlePush(intent);
                }
            }
        };
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
        // The search is repeated on every resume with the same text, which refreshes the results
        // after returning from the patterns screen.
        searchTires(searchText, userId, authToken);
    }
}
