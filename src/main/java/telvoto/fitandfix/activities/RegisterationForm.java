/*
 * Collects registration details, checks them when the register button is pressed, and posts them
 * as a JSON body to the server through Retrofit. On success it stores the returned user id, token
 * and device id and opens HomePage. Gender choices are fetched from the server on every resume and
 * fill the spinner. The chosen entry's id from the English list is kept in genderId, which
 * submitRegistration sends, or "0" when nothing is chosen. A local broadcast receiver is
 * registered in onResume and removed in onPause, and it hands "pushNotification" intents to a
 * notification dialog. The stored language is applied as the locale before the layout is inflated,
 * so resource strings follow it.
 */
package telvoto.fitandfix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.squareup.okhttp.OkHttpClient;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import telvoto.fitandfix.R;
import telvoto.fitandfix.model.AuthResponse;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.model.GenderResponse;
import telvoto.fitandfix.model.LocaleHelper;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;

public class RegisterationForm extends AppCompatActivity {
    EditText nameField;
    EditText usernameField;
    EditText passwordField;
    EditText confirmPasswordField;
    EditText addressField;
    EditText emailField;
    Button registerButton;
    ProgressBar progressBar;
    GenderResponse genderResponse;
    Spinner genderSpinner;
    /**
     * Empty means no gender is picked; the spinner listener resets it to empty whenever the prompt
     * row is selected.
     */
    String genderId = "";
    /**
     * Maps each gender id to its name in the stored language; it is filled in
     * handleGendersResponse.
     */
    HashMap<String, String> labels;
    TextView redStarText;
    EditText dayField;
    EditText monthField;
    EditText yearField;
    /**
     * Set once in onCreate. It bounds the accepted birth year to currentYear-100 through
     * currentYear-10, inclusive at both ends.
     */
    int currentYear;
    /**
     * Created in onCreate, then registered in onResume and unregistered in onPause, so it only
     * hears broadcasts while the screen is in front.
     */
    BroadcastReceiver receiver;
    String language;

    /**
     * A fresh OkHttp client and RestAdapter are built on every submit. The one-minute connect and
     * read timeouts apply only to this request, not to the gender lookup.
     */
    private void sendRegistration(JsonObject params) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Set connect timeout
        okHttpClient.setConnectTimeout(1, TimeUnit.MINUTES);
        // Set read timeout
        okHttpClient.setReadTimeout(1, TimeUnit.MINUTES);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();
        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        api.registerUser(params, new Callback<AuthResponse>() {
            @Override
            public void success(AuthResponse authResponse, retrofit.client.Response response) {
                handleRegisterResponse(authResponse, response);
            }

            private void handleRegisterResponse(AuthResponse authResponse, retrofit.client.Response response) {
                // The server signals rejection with the string "false" in the success field. The
                // request itself still arrives through success, not failure.
                if (authResponse.getSuccess().equals("false")) {
                    progressBar.setVisibility(View.GONE);
                    // Ends any Facebook login session so that a failed registration leaves no
                    // social login active.
                    LoginManager.getInstance().logOut();
                    // Shows the English message when the stored language is "en", and the
                    // getMessageAr text for any other value.
                    if(AppUtils.getLoggedInLanguage(RegisterationForm.this,"language").equals("en")){
                        Toast.makeText(RegisterationForm.this, authResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(RegisterationForm.this, authResponse.getMessageAr(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // These keys are read back by other screens; ServicesActivity and
                    // ServicesDetailsActivity send "userId" and "token" with their requests.
                    AppUtils.setLoggedInString(RegisterationForm.this, "userId", authResponse.getUserId());
                    AppUtils.setLoggedInString(RegisterationForm.this, "token", authResponse.getApiToken());
                    AppUtils.setLoggedInString(RegisterationForm.this, "deviceId", authResponse.getDeviceId());
                    progressBar.setVisibility(View.GONE);
                    // HomePage is started without finishing this activity, so Back returns to the
                    // form.
                    Intent intent = new Intent(RegisterationForm.this, HomePage.class);
                    startActivity(intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The progress bar is hidden on every failure. If the device is offline, a
                // no-internet dialog is shown; otherwise the failure is logged and a generic
                // connection toast is shown.
                progressBar.setVisibility(View.GONE);
                if (!AppUtils.isNetworkConnected(RegisterationForm.this)) {
                    AppUtils.showNoInternetDialog(RegisterationForm.this);
                } else {
                    Log.e("false", "failure: " + RegisterationForm.this.getResources().getString(R.string.internetconnection));
                    Toast.makeText(getApplicationContext(), RegisterationForm.this.getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * A null or empty value returns false without running the pattern. Otherwise Android's
     * EMAIL_ADDRESS pattern must match the whole text, not just part of it.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Every notification on this screen goes to the plain dialog. The services screens also
     * consider the "type" extra.
     */
    private void handlePushNotification(Intent intent) {
            AppUtils.showNotificationDialog(intent,this);
    }

    /**
     * Marks each empty required field by replacing its hint and turning it red, then submits only
     * when every required field is filled and the passwords match. The progress bar is shown only
     * when the request is sent.
     */
    private void validateForm() {
        if (emailField.getText().toString().equals("")) {
            emailField.setHint(getResources().getString(R.string.emailreq));
            emailField.setHintTextColor(getResources().getColor(R.color.redbuttons));
        }
        if (nameField.getText().toString().equals("")) {
            nameField.setHint(getResources().getString(R.string.namereq));
            nameField.setHintTextColor(getResources().getColor(R.color.redbuttons));
        }
        if (usernameField.getText().toString().equals("")) {
            usernameField.setHint(getResources().getString(R.string.usernamereq));
            usernameField.setHintTextColor(getResources().getColor(R.color.redbuttons));
        }
        if (passwordField.getText().toString().equals("")) {
            passwordField.setHint(getResources().getString(R.string.passwordreq));
            passwordField.setHintTextColor(getResources().getColor(R.color.redbuttons));
        }
        if (confirmPasswordField.getText().toString().equals("")) {
            confirmPasswordField.setHint(getResources().getString(R.string.confreq));
            confirmPasswordField.setHintTextColor(getResources().getColor(R.color.redbuttons));
        }
        // On a mismatch the confirm field is cleared, so the all-filled check below also fails on
        // it and the red star is shown.
        if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            confirmPasswordField.setText("");
            confirmPasswordField.setHint(getResources().getString(R.string.checkpass));
            confirmPasswordField.setHintTextColor(getResources().getColor(R.color.redbuttons));

        }
        // Submission needs email, name, username, password and a matching confirmation. Address
        // and gender are optional here.
        if (!emailField.getText().toString().equals("") && !nameField.getText().toString().equals("") && !usernameField.getText().toString().equals("")
                && !passwordField.getText().toString().equals("") && !confirmPasswordField.getText().toString().equals("") && passwordField.getText()
                .toString().equals(confirmPasswordField.getText().toString())) {


            // The birth date is optional. It is range-checked only when day, month and year are
            // all filled. If any one of them is blank, the code goes straight to the email check.
            if (!dayField.getText().toString().equals("") && !yearField.getText().toString().equals("") && !monthField.getText().toString().equals("")) {
                // With currentYear equal to Y, years from Y-100 up to Y-10 pass, so a year of Y-10
                // is accepted and Y-9 is rejected.
                if (Integer.parseInt(yearField.getText().toString()) <= (currentYear - 10) && Integer.parseInt(yearField.getText().toString()) >= (currentYear - 100)) {
                    // The day is checked on its own against 1 to 31, without reference to the
                    // month.
                    if (Integer.parseInt(dayField.getText().toString()) <= 31 && Integer.parseInt(dayField.getText().toString()) >= 1) {
                        if (Integer.parseInt(monthField.getText().toString()) <= 12 && Integer.parseInt(monthField.getText().toString()) >= 1) {
                            // The email format is checked only after the date ranges pass. A bad
                            // email shows a toast and the red star but no field hint.
                            if (!isValidEmail(emailField.getText().toString())) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.emailText), Toast.LENGTH_LONG).show();
                                redStarText.setVisibility(View.VISIBLE);
                            } else {
                                submitRegistration();
                                redStarText.setVisibility(View.GONE);
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "" + "month should be between 1-12", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "" + "day should be between 1-31", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The message joins the bounds with no space after "between", so it reads
                    // "betweenY-100-Y-10" with the numbers filled in.
                    Toast.makeText(getApplicationContext(), "" + "your age should be between" + (currentYear - 100) + "-" + (currentYear - 10), Toast.LENGTH_LONG).show();
                }

            } else {
                // This is the same email check and submit as above, used when the birth date is
                // left incomplete.
                if (!isValidEmail(emailField.getText().toString())) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.emailText), Toast.LENGTH_LONG).show();
                    redStarText.setVisibility(View.VISIBLE);
                } else {
                    submitRegistration();
                    redStarText.setVisibility(View.GONE);
                }
            }


        } else {
            // The star is shown when any required field is empty or the passwords differ. The red
            // hints set above tell the user which fields.
            redStarText.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Shows the progress bar and then builds the request body. sendRegistration's callbacks hide
     * the bar again on every outcome.
     */
    private void submitRegistration() {
        progressBar.setVisibility(View.VISIBLE);
        JsonObject parameters = new JsonObject();
        String year = yearField.getText().toString();
        String day = dayField.getText().toString();
        String month = monthField.getText().toString();
        parameters.addProperty("UserName", String.valueOf(usernameField.getText()));
        parameters.addProperty("Name", String.valueOf(nameField.getText()));
        parameters.addProperty("Password", String.valueOf(passwordField.getText()));
        // The server always receives a GenderId, and "0" stands in when the prompt row is still
        // selected.
        if (!genderId.equals("")) {
            parameters.addProperty("GenderId", genderId);
        } else {
            parameters.addProperty("GenderId", "0");
        }
        // Build.SERIAL and the fixed DeviceType 1 are sent on every registration.
        parameters.addProperty("DeviceSerial", Build.SERIAL);
        parameters.addProperty("DeviceType", 1);
        // Reads the notification token saved under the key "notiToke". The key must match wherever
        // that token is stored.
        parameters.addProperty("NotificationToken", AppUtils.getLoggedInString(RegisterationForm.this, "notiToke"));
        parameters.addProperty("Email", String.valueOf(emailField.getText()));
        // Birthyear is sent whenever a year is typed, even if the day or month is blank.
        if (!year.equals("")) {
            parameters.addProperty("Birthyear", String.valueOf(yearField.getText()));
        }
        if (!month.equals("") && !year.equals("") && !day.equals("")) {
            // The date is sent as month/day/year with no zero padding. For example, day 5, month 3
            // and year Y become "3/5/Y".
            parameters.addProperty("BirthDate", month + "/" + day + "/" + year);
        }
        if (!addressField.getText().toString().equals("")) {
            parameters.addProperty("Address", String.valueOf(addressField.getText()));
        }
        sendRegistration(parameters);
    }

    /**
     * Called from every onResume, so the gender list is fetched again each time the screen returns
     * to the front. It uses the default client and logs requests in full.
     */
    private void loadGenders() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        api.getGenders(new Callback<GenderResponse>() {

            @Override
            public void success(GenderResponse response, retrofit.client.Response httpResponse) {
                handleGendersResponse(response, httpResponse);
            }

            private void handleGendersResponse(GenderResponse response, retrofit.client.Response httpResponse) {
                // The response is stored and the spinner rebuilt inside the loop. With N entries
                // the adapter is replaced N times and ends up showing all N plus the prompt.
                if (response.getEnglish().size() > 0) {
                    for (int i = 0; i < response.getEnglish().size(); i++) {
                        genderResponse = response;
                        populateGenderSpinner();
                        if(AppUtils.getLoggedInLanguage(RegisterationForm.this,"language").equals("en")){
                            labels.put(response.getEnglish().get(i).getId(), response.getEnglish().get(i).getName());
                        }else{

                            // Keys always come from the English list while names come from the
                            // Arabic list at the same index. This relies on both lists sharing
                            // order and length.
                            labels.put(response.getEnglish().get(i).getId(), response.getArabic().get(i).getName());
                        }

                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // If the device is connected, a failed gender lookup is silent and the spinner
                // keeps only what it had before.
                if (!AppUtils.isNetworkConnected(RegisterationForm.this)) {
                    AppUtils.showNoInternetDialog(RegisterationForm.this);
                }
            }
        });
    }

    /**
     * The array is one longer than the English list because slot 0 holds the prompt string. For
     * example, 2 genders give 3 spinner rows.
     */
    private void populateGenderSpinner() {
        String[] spinnerArray = new String[genderResponse.getEnglish().size() + 1];
        spinnerArray[0] = getResources().getString(R.string.gender);
        for (int i = 0; i < spinnerArray.length - 1; i++) {
            if(AppUtils.getLoggedInLanguage(RegisterationForm.this,"language").equals("en")){
                spinnerArray[i + 1] = genderResponse.getEnglish().get(i).getName();
            }else{
                spinnerArray[i + 1] = genderResponse.getArabic().get(i).getName();
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapter);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Restyles the selected row's built-in text view as white bold text each time the
                // selection changes.
                TextView tv = (TextView) selectedItemView.findViewById(android.R.id.text1);
                tv.setTextColor(Color.WHITE);
                tv.setTypeface(null, Typeface.BOLD);
                // Position 0 is the prompt and clears genderId. Position p maps to English entry
                // p-1, so the id sent does not depend on the display language.
                if ((position - 1) == -1) {
                    genderId = "";
                } else {
                    genderId = genderResponse.getEnglish().get(position - 1).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before setContentView so that the inflated layout and later
        // getResources() strings use the stored language.
        language=AppUtils.getLoggedInLanguage(this,"language");
        LocaleHelper.setLocale(this,language);
        setContentView(R.layout.activity_registeration_form);
        registerButton = (Button) findViewById(R.id.register);
        progressBar = (ProgressBar) findViewById(R.id.prg_bar);
        redStarText = (TextView) findViewById(R.id.txt_redstar);
        labels = new HashMap<String, String>();
        genderResponse = new GenderResponse();
        nameField = (EditText) findViewById(R.id.et_name);
        usernameField = (EditText) findViewById(R.id.et_user_name);
        passwordField = (EditText) findViewById(R.id.pass);
        confirmPasswordField = (EditText) findViewById(R.id.confpass);
        addressField = (EditText) findViewById(R.id.address);
        emailField = (EditText) findViewById(R.id.email);
        genderSpinner = (Spinner) findViewById(R.id.spinner1);
        dayField = (EditText) findViewById(R.id.txt_day);
        monthField = (EditText) findViewById(R.id.txt_month);
        yearField = (EditText) findViewById(R.id.txt_year);
        // The year is read once here, so the age bounds stay fixed for the life of this activity.
        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.applyStatusBarStyle(this);
        }
        AppUtils.logContentSelected(this, "RegisterationForm");
        // The receiver is also registered for "complete" but only acts on "pushNotification". It
        // reads getAction() before comparing it.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("", "onReceive: ");
                Log.e("", "onReceive: " + intent.getAction().toString());
                if (intent.getAction().equals("pushNotification")) {
                    handlePushNotification(intent);
                }

            }

        };
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click runs the full validation. A request is sent only when validateForm
                // reaches submitRegistration.
                validateForm();
            }
        });
    }

    @Override
    protected void onPause() {
        // This pairs with the two registrations in onResume; one unregister call removes the
        // receiver from both filters.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same receiver is registered under two separate filters, and onPause removes both
        // with one call.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("pushNotification"));
        // Reloads genders on every resume, which also rebuilds the spinner and resets genderId
        // through the selection listener.
        loadGenders();
    }
}
