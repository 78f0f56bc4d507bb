/*
 * Shows the tire catalog as an expandable list of patterns and their tires, fetched from the
 * server each time the screen resumes, and sends the user on to the detail or search screens.
 * onResume reads the saved user id and token, loadTires makes the asynchronous request, and
 * handleTires stores the response in catalog and binds it to the list. The click and expand
 * listeners look up catalog by list position, choosing the English or Arabic list by the saved
 * language, and pass the chosen values as extras. A local broadcast receiver shows push
 * notifications, and it is registered only while the screen is resumed.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import telvoto.fitandfix.R;
import telvoto.fitandfix.adapters.TiresExpandableAdapter;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.model.ModelsResponse;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TiresActivity extends AppCompatActivity {

    ExpandableListView tiresList;
    ProgressBar progressBar;
    /**
     * Last catalog returned by the server. The list listeners read it by group and child position,
     * so it must be the same response the adapter was built from, which handleTires ensures by
     * setting both together.
     */
    ModelsResponse catalog;
    /**
     * Values of the tapped tire, set in the child click listener and copied into the extras of the
     * next screen.
     */
    String selectedTireId, selectedPatternId, selectedDescription, selectedImage;
    EditText searchField;
    ImageView searchIcon;


    /**
     * Counts search icon taps, but only the first tap increments it. At 0 the tap reveals the
     * search field and sets the count to 1, and every later tap sees an odd value and opens the
     * search screen with the field's text.
     */
    int searchClickCount = 0;
    BroadcastReceiver pushReceiver;

    /**
     * Chooses how a push is shown from its type extra: "1" opens a dialog, and any other value
     * shows a notification with actions. The intent must carry a type string, because equals is
     * called on it.
     */
    private void handlePush(Intent intent) {
        if (!intent.getStringExtra("type").equals("1")) {
            AppUtils.showNotificationWithActions(intent ,this);
        }
        else {
            AppUtils.showNotificationDialog(intent ,this);
        }
    }

    /**
     * Builds a Retrofit client for the base URL with logging off and requests the tire models. The
     * call is asynchronous, so this returns at once, and the result arrives later in one of the
     * callbacks.
     */
    public void loadTires(String token , String userId) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setLogLevel(RestAdapter.LogLevel.NONE).build();
        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        api.getTireModels(token, userId, new Callback<ModelsResponse>() {
            @Override
            public void success(ModelsResponse models, Response response) {
                handleTires(models, response);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the spinner is hidden first. The user then sees the no-connection
                // dialog when the device is offline, or a toast when it is online but the request
                // still failed.
                progressBar.setVisibility(View.GONE);
                if(!AppUtils.isNetworkConnected(TiresActivity.this))
                    AppUtils.showNoInternetDialog(TiresActivity.this);
                else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Hides the spinner, keeps the response in catalog for the listeners, then shows it through a
     * new adapter. The Retrofit Response is not used.
     */
    private void handleTires(ModelsResponse models, Response response) {
        progressBar.setVisibility(View.GONE);
        catalog = models;
        TiresExpandableAdapter suggestedPatternsAdapter = new TiresExpandableAdapter(TiresActivity.this, models);
        tiresList.setAdapter(suggestedPatternsAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tires);
        progressBar = (ProgressBar) findViewById(R.id.prg_bar);
        searchIcon = (ImageView) findViewById(R.id.imageView);
        searchField = (EditText) findViewById(R.id.et_search);
        // Starts catalog as an empty response so it is not null before the first load completes.
        catalog = new ModelsResponse();
        tiresList = (ExpandableListView) findViewById(R.id.lst_tires);
        AppUtils.logContentSelected(this, "TiresActivity");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            AppUtils.applyStatusBarStyle(this);

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An even count means the first tap, which only reveals the field. An odd count
                // means any later tap, which launches the search with whatever is typed, even an
                // empty string.
                if (searchClickCount % 2 == 0) {
                    searchField.setVisibility(View.VISIBLE);
                    searchClickCount++;
                }
                else {
                    Intent i = new Intent(TiresActivity.this, TiresSearchActivity.class);
                    i.putExtra("search_text", searchField.getText().toString());
                    startActivity(i);
                }
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = searchField.getText().toString();
                    Intent i = new Intent(TiresActivity.this, TiresSearchActivity.class);
                    i.putExtra("search_text", searchText);
                    startActivity(i);
                    handled = true;
                }
                else {
                    // Any editor action other than search just hides the soft keyboard and returns
                    // false, so the field's default handling still runs.
                    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                }
                return handled;
            }
        });

        tiresList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The saved language picks the list: "en" reads the English models and any other
                // value reads the Arabic ones, at the same group and child positions.
                if (AppUtils.getLoggedInLanguage(TiresActivity.this, "language").equals("en")) {
                    selectedDescription = catalog.getEnglishModels().get(groupPosition).getTires().get(childPosition).getDescription();
                    selectedImage = catalog.getEnglishModels().get(groupPosition).getTires().get(childPosition).getImage();
                    selectedPatternId = catalog.getEnglishModels().get(groupPosition).getId();
                    selectedTireId = catalog.getEnglishModels().get(groupPosition).getTires().get(childPosition).getId();
                }
                else {
                    selectedDescription = catalog.getArabicModels().get(groupPosition).getTires().get(childPosition).getDescription();
                    selectedImage = catalog.getArabicModels().get(groupPosition).getTires().get(childPosition).getImage();
                    selectedPatternId = catalog.getArabicModels().get(groupPosition).getId();
                    selectedTireId = catalog.getArabicModels().get(groupPosition).getTires().get(childPosition).getId();
                }
                Intent i = new Intent(TiresActivity.this, TiresKindsActivity.class);
                i.putExtra("description", selectedDescription);
                i.putExtra("image", selectedImage);
                i.putExtra("patternId", selectedPatternId);
                i.putExtra("tireId", selectedTireId);
                // An empty pattern text together with a real tire id marks this as a tire-level
                // request for the next screen.
                i.putExtra("patterntxt", "");
                startActivity(i);
                return true;
            }
        });

        tiresList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // A pattern without tires opens its own details page
                if (catalog.getEnglishModels().get(groupPosition).getTires().size() == 0) {
                    // Whether the group has no tires is read from the English list at this
                    // position, in both languages. The values sent on then come from the list of
                    // the saved language. Groups that do have tires just expand in place.
                    String description, patterntxt, image, patternId;
                      if (AppUtils.getLoggedInLanguage(TiresActivity.this, "language").equals("en") ) {
                          description = catalog.getEnglishModels().get(groupPosition).getDescription();
                          patterntxt = catalog.getEnglishModels().get(groupPosition).getName();
                          image =  catalog.getEnglishModels().get(groupPosition).getImage();
                          patternId = catalog.getEnglishModels().get(groupPosition).getId();
                      }
                      else {
                          description = catalog.getArabicModels().get(groupPosition).getDescription();
                          patterntxt = catalog.getArabicModels().get(groupPosition).getName();
                          image = catalog.getArabicModels().get(groupPosition).getImage();
                          patternId = catalog.getArabicModels().get(groupPosition).getId();
                      }
                    Intent i = new Intent(TiresActivity.this, TiresKindsActivity.class);
                    i.putExtra("description", description);
                    i.putExtra("image", image);
                    i.putExtra("patternId", patternId);
                    // Tire id "0" tells TiresKindsActivity that a whole pattern was chosen rather
                    // than one tire, and patterntxt carries the pattern's name for it.
                    i.putExtra("tireId", "0");
                    i.putExtra("patterntxt", patterntxt);
                    startActivity(i);
                }
            }
        });

        // Created here but registered only between onResume and onPause, so notifications reach
        // this screen only while it is in front.
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("", "onReceive: ");
                Log.e("", "onReceive: " + intent.getAction().toString());
                // The receiver is also registered for "complete" broadcasts, but those are only
                // logged. The action must be non-null, because it is dereferenced for the log.
                if (intent.getAction().equals("pushNotification")) {
                    handlePush(intent);
                }
            }
        };
    }

    @Override
    protected void onPause() {
        // One unregister call removes the receiver from both filters it was registered with in
        // onResume.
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
        // The receiver is registered with two separate filters so it gets both actions. Each
        // resume pairs with the unregister in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
        // Reading the login values and reloading here means the list is fetched again every time
        // the screen returns to the front, not only on first launch.
        String userId = AppUtils.getLoggedInString(this, "userId");
        String authToken = AppUtils.getLoggedInString(this, "token");
        loadTires(authToken, userId);
    }
}
