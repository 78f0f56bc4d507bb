/*
 * Collects a customer's rating of a branch visit and posts it to the server as JSON. Each onResume
 * fetches the rating questions and the branch list. Picking a branch stores its id and fetches
 * that branch's services; picking a service stores its id. Star values are stored by AppUtils
 * under the keys "Star0", "Star1" and so on: they are reset to "0" when the questions load and
 * read back by index on save. The save button refuses to send until a branch is chosen, and push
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import telvoto.fitandfix.R;
import telvoto.fitandfix.adapters.FeedbackAdapter;
import telvoto.fitandfix.model.BranchServicesResponse;
import telvoto.fitandfix.model.BranchesResponse;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.model.RatingQuestionsResponse;
import telvoto.fitandfix.model.StatusResponse;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedBackActivity extends AppCompatActivity {

    Spinner branchSpinner, serviceSpinner;
    ListView questionsList;
    /**
     * Set to an empty response in onCreate and replaced by the server's response when the
     * questions load; submitFeedback iterates its English list to decide how many ratings to send.
     */
    RatingQuestionsResponse questions;
    Button saveButton;
    TextView commentText;
    /**
     * An empty string means "nothing chosen": the save button checks branchId, and submitFeedback
     * leaves ServiceId out of the body when serviceId is empty.
     */
    String branchId = "", serviceId = "";
    String userId, token;
    BroadcastReceiver pushReceiver;

    ProgressBar progressBar;

    /**
     * Builds a fresh RestAdapter with full logging for this one call. On success it hides the
     * progress bar and toasts the server's message, in English when the stored language is "en"
     * and in Arabic otherwise. On failure it shows the no-internet dialog when offline, or a
     * generic connection toast when online.
     */
    private void postFeedback(final JsonObject object) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        api.sendFeedback(object, token, userId, (new Callback<StatusResponse>() {
            @Override
            public void success(StatusResponse statusResponse, Response response) {
                progressBar.setVisibility(View.GONE);
                String language = AppUtils.getLoggedInLanguage(FeedBackActivity.this, "language");
                if (language.equals("en"))
                    Toast.makeText(FeedBackActivity.this, statusResponse.getEnglish(), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(FeedBackActivity.this, statusResponse.getArabic(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void failure(RetrofitError error) {
                if (error != null) {
                    progressBar.setVisibility(View.GONE);
                    error.printStackTrace();
                    if (!AppUtils.isNetworkConnected(FeedBackActivity.this)) {
                        AppUtils.showNoInternetDialog(FeedBackActivity.this);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }));
    }

    /**
     * Assembles the body, for example
     * {"UserId":"12","BranchId":"7","Comment":"ok","Ratings":[{"QuestionId":"3","Rate":"4"}]}.
     * Each Ratings entry pairs the question at index i with the stored string "Star"+i, so the
     * order of the stored stars must follow the English question list.
     */
    private void submitFeedback(String userId) {
        JsonObject object = new JsonObject();
        object.addProperty("UserId", userId);
        object.addProperty("BranchId", branchId);
        // Choosing a service is optional, so the key is absent rather than empty when none is
        // picked.
        if (!serviceId.equals(""))
            object.addProperty("ServiceId", serviceId);
        object.addProperty("Comment", commentText.getText().toString());
        JsonArray array = new JsonArray();

        // With three questions this reads Star0, Star1 and Star2; any count mismatch with the
        // stored keys changes which rate goes with which question.
        for (int i = 0; i < questions.getEnglish().size(); i++) {
            JsonObject questionObject = new JsonObject();
            questionObject.addProperty("QuestionId", questions.getEnglish().get(i).getId());
            questionObject.addProperty("Rate", AppUtils.getLoggedInString(this, "Star" + i));
            array.add(questionObject);
        }
        object.add("Ratings", array);
        postFeedback(object);

    }

    /**
     * Requests the services of the branch currently held in branchId and hands the response to
     * populateServices; the branch spinner calls it each time a real branch is picked.
     */
    private void loadServices(String userId, final String token) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        api.getBranchesService(branchId, token, userId, (new Callback<BranchServicesResponse>() {
            @Override
            public void success(final BranchServicesResponse services, Response response) {
                populateServices(services);
            }

            @Override
            public void failure(RetrofitError error) {
                if (!AppUtils.isNetworkConnected(FeedBackActivity.this)) {
                    AppUtils.showNoInternetDialog(FeedBackActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                }
            }
        }));
    }

    /**
     * Fills the service spinner with a hint in slot 0 and service i's name in slot i+1, taken from
     * the list that matches the stored language. For example, two services give ["select service",
     * s0, s1]. A new listener is attached on each load, so it always captures the latest response.
     */
    private void populateServices(final BranchServicesResponse services) {
        String[] spinnerArray = new String[services.getEnglish().size() + 1];
        spinnerArray[0] = getResources().getString(R.string.selectservice);
        for (int i = 0; i < spinnerArray.length - 1; i++) {
            String language = AppUtils.getLoggedInLanguage(FeedBackActivity.this, "language");
            if (language.equals("en")) {
                spinnerArray[i + 1] = services.getEnglish().get(i).getName();
            } else {
                spinnerArray[i + 1] = services.getArabic().get(i).getName();
            }
        }
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serviceSpinner.setAdapter(spinnerArrayAdapter);

        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
               //position 0 is the "select service" hint, so an empty service id is sent to the api
                if ((i-1) == -1) {
                    serviceId = "";
                } else {
                    // Spinner position i maps to list index i-1. The id always comes from the
                    // English list, whichever language was displayed, so both lists are read by
                    // the same index.
                    serviceId = services.getEnglish().get(i - 1).getId();
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Same layout as populateServices, for branches: slot 0 holds the hint and slot i+1 holds
     * branch i in the stored language.
     */
    private void populateBranches(final BranchesResponse branches) {
        String[] spinnerArray = new String[branches.getEnglish().size() + 1];
        spinnerArray[0] = getResources().getString(R.string.selectbranch);
        for (int i = 0; i < spinnerArray.length - 1; i++) {
            String language = AppUtils.getLoggedInLanguage(FeedBackActivity.this, "language");
            if (language.equals("en")) {
                spinnerArray[i + 1] = branches.getEnglish().get(i).getName();
            } else {
                spinnerArray[i + 1] = branches.getArabic().get(i).getName();
            }
        }
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        branchSpinner.setAdapter(spinnerArrayAdapter);

        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Selecting the hint clears branchId, so the save button refuses again until a
                // real branch is chosen.
                if ((i-1) == -1) {
                    branchId = "";
                } else {
                    branchId = branches.getEnglish().get(i - 1).getId();
                    // A real branch triggers a services request, whose response replaces the
                    // service spinner's adapter with that branch's services.
                    loadServices(userId, token);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Hands the whole response to FeedbackAdapter, which builds one list row per question using
     * the feedback_questions_list layout.
     */
    private void showQuestions(RatingQuestionsResponse rateQuestions) {
        FeedbackAdapter adapter = new FeedbackAdapter(this, R.layout.feedback_questions_list, rateQuestions);
        questionsList.setAdapter(adapter);
    }

    private void loadBranches(String userId, final String token) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        api.getBranches("0", token, userId, (new Callback<BranchesResponse>() {
            @Override
            public void success(BranchesResponse branches, Response response) {
                populateBranches(branches);
            }

            @Override
            public void failure(RetrofitError error) {
                if (!AppUtils.isNetworkConnected(FeedBackActivity.this)) {
                    AppUtils.showNoInternetDialog(FeedBackActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                }
            }
        }));
    }

    /**
     * A push whose "type" extra is "1" shows a plain dialog; every other type shows a notification
     * with actions.
     */
    private void handlePush(Intent intent) {
        if (!intent.getStringExtra("type").equals("1"))
            AppUtils.showNotificationWithActions(intent, this);
        else
            AppUtils.showNotificationDialog(intent, this);
    }

    /**
     * On success it shows the list, keeps the response for submitFeedback, and writes "0" to every
     * Star key. Because onResume calls this method, coming back to the screen clears any stars
     * entered earlier. The progress bar that onCreate showed is hidden on both outcomes.
     */
    private void loadQuestions(String userId, final String token) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        api.getRatingQuestions(token, userId, (new Callback<RatingQuestionsResponse>() {
            @Override
            public void success(RatingQuestionsResponse ratingQuestionsResponse, Response response) {
                showQuestions(ratingQuestionsResponse);
                questions = ratingQuestionsResponse;
                for (int i = 0; i < questions.getEnglish().size(); i++) {
                    AppUtils.setLoggedInString(FeedBackActivity.this, "Star" + i, "0");
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.GONE);
                if (!AppUtils.isNetworkConnected(FeedBackActivity.this)) {
                    AppUtils.showNoInternetDialog(FeedBackActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                }
            }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // The second call replaces the first, so it carries both flags.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        AppUtils.logContentSelected(this, "FeedBackActivity");
        questions = new RatingQuestionsResponse();
        branchSpinner = (Spinner) findViewById(R.id.txt_branch);
        serviceSpinner = (Spinner) findViewById(R.id.txt_service);

        //get the specific customer
        userId = AppUtils.getLoggedInString(this, "userId");
        // userId and token are read once here and passed to every request this screen makes.
        token = AppUtils.getLoggedInString(this, "token");

        questionsList = (ListView) findViewById(R.id.lst_questions);

        saveButton = (Button)findViewById(R.id.btn_save_feedback);
         commentText = (TextView)findViewById(R.id.txt_comment);
        progressBar = (ProgressBar) findViewById(R.id.prg_bar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.applyStatusBarStyle(this);
        }

        // Stays visible until the questions request finishes; the branches request runs alongside
        // it without touching the bar.
        progressBar.setVisibility(View.VISIBLE);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission needs a branch; without one the user gets the branchfeedback message
                // and nothing is sent.
                if (!branchId.equals("")) {
                    progressBar.setVisibility(View.VISIBLE);
                    submitFeedback(userId);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.branchfeedback), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Registered for both "complete" and "pushNotification", but it acts only on
        // "pushNotification"; a "complete" broadcast is logged and otherwise ignored.
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("", "onReceive: ");
                Log.e("", "onReceive: " + intent.getAction().toString());
                if (intent.getAction().equals("pushNotification")) {
                    handlePush(intent);
                }
            }
        };
    }

    @Override
    protected void onPause() {
        // Pairs with the registrations in onResume, so pushes are handled only while this screen
        // is in the foreground.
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
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));

        // Both lists are re-fetched on every resume, not only on first creation.
        loadQuestions(userId, token);
        loadBranches(userId, token);
    }

}
