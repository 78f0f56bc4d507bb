/*
 * Shows and edits the logged-in user's profile. Each time the screen resumes, it fetches the
 * profile with the stored user id and token, fills read-only text views in the logged-in language,
 * and then fetches the gender list to build a spinner. Tapping an image beside a field swaps its
 * text view for an edit field or the spinner, and for the address and birth date also sets a flag.
 * Save checks the birth date parts, then updateProfile merges typed values with the shown ones
 * into a JSON body and closes the screen when the server reports success. A local broadcast
 * receiver, registered in onResume and removed in onPause, passes push notifications to dialogs.
 */
package telvoto.fitandfix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.HashMap;

import telvoto.fitandfix.R;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.model.GenderResponse;
import telvoto.fitandfix.model.StatusResponse;
import telvoto.fitandfix.model.UserProfileResponse;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fields are shared by the click listeners, the Retrofit callbacks and the update builder.
 * onCreate must run first, because it binds every view and reads userId and token.
 */
public class UserProfileActivity extends AppCompatActivity {
    /**
     * Created in onCreate, registered for two actions in onResume, and unregistered in onPause.
     */
    BroadcastReceiver pushReceiver;
    /**
     * Both are read once in onCreate from the logged-in storage in AppUtils and passed to the
     * profile load and the profile update.
     */
    String userId, token;
    ImageView imgEmail, imgUsername, imgBirthdate, imgAddress, imgGender, imgPassword;
    TextView txtEmail, txtUsername, txtName, txtPassword, txtAddress, txtYear, txtMonth, txtDay, txtGender;
    EditText etEmail, etUsername, etYear, etAddress, etDay, etMonth, etPassword;
    Button btnSave;
    Spinner genderSpinner;
    ProgressBar progressBar;
    /**
     * birthDate holds the first ten characters of the server's birth date string, which
     * loadProfile then splits into month and day.
     */
    String birthDate, genderName="";
    /**
     * The last gender response. setupGenderSpinner and the spinner listener index into its English
     * list, so it must be set before the spinner is built.
     */
    GenderResponse genderList;
    /**
     * An empty string means no GenderId is sent. It is set either by matching the shown gender
     * when the spinner is built or by a later spinner choice.
     */
    String genderId ="";
    /**
     * Set once in onCreate. Save accepts a birth year from currentYear - 100 to currentYear - 10,
     * both ends included.
     */
    int currentYear;
    /**
     * Each flag turns true when its edit field is opened. updateProfile then reads the edit field
     * rather than the shown text, so a cleared field sends nothing for Address or BirthYear.
     */
    boolean addressEdited = false, birthDateEdited = false;
    /**
     * Maps a gender id to its name in the logged-in language. loadGenders fills it.
     */
    HashMap<String, String> genderMap;

    /**
     * For each field, a non-empty edit field wins; otherwise the value shown in the matching text
     * view is re-sent, unless that text is a grey placeholder resource string. The caller shows
     * the progress bar, and the callbacks hide it.
     */
    private void updateProfile(String id, String token) {
        JsonObject params = new JsonObject();

        // An edit field that is empty, either never opened or cleared, falls back to the shown
        // username, so UserName is present in every request.
        if (!etUsername.getText().toString().equals(""))
            params.addProperty("UserName",  String.valueOf(etUsername.getText()));
        else
            params.addProperty("UserName", txtUsername.getText().toString());
        // The id goes both in the body and as a separate argument to updateUser.
        params.addProperty("Id", id);

        // Email follows the same rule as UserName, so it is sent on every save.
        if (!etEmail.getText().toString().equals(""))
            params.addProperty("Email", String.valueOf(etEmail.getText()));
        else
            params.addProperty("Email", txtEmail.getText().toString());

        // The password is sent only when a new one was typed.
        if (!etPassword.getText().toString().equals(""))
            params.addProperty("Password", String.valueOf(etPassword.getText()));

        // Each part of the date uses the typed value first. Otherwise it is empty when the birth
        // date editor was opened, so a cleared part stays cleared, or when the shown text is still
        // the placeholder. Only then is the shown value used.
        String birthYear, birthMonth, birthDay;

        if (!etYear.getText().toString().equals(""))
            birthYear = etYear.getText().toString();
        else if (birthDateEdited || txtYear.getText().toString().equals(getResources().getString(R.string.year)))
            birthYear = "";
        else
            birthYear = txtYear.getText().toString();

        if (!etMonth.getText().toString().equals(""))
            birthMonth = etMonth.getText().toString();
        else if (birthDateEdited || txtMonth.getText().toString().equals(getResources().getString(R.string.month)))
            birthMonth = "";
        else
            birthMonth = txtMonth.getText().toString();

        if (!etDay.getText().toString().equals(""))
            birthDay = etDay.getText().toString();
        else if (birthDateEdited || txtDay.getText().toString().equals(getResources().getString(R.string.day)))
            birthDay = "";
        else
            birthDay = txtDay.getText().toString();

        // Typed month 3, day 7 and year 1990 give "3/7/1990". Only when all three parts are empty
        // is the result "//", which is skipped, so BirthDate is left out of the body.
        String completeBirthDate = birthMonth + "/" + birthDay + "/" + birthYear;
            if (!completeBirthDate.equals("//"))
                params.addProperty("BirthDate", completeBirthDate);


        // BirthYear uses the typed year only after the birth date editor was opened. Without that,
        // it uses the shown year unless that is the placeholder. If the editor was opened and the
        // year left empty, neither branch adds BirthYear.
        if (!etYear.getText().toString().equals("")&&birthDateEdited){
            String year = String.valueOf(etYear.getText());
            if (!year.equals(""))
                params.addProperty("BirthYear", year);
        }else{
            if (!txtYear.getText().toString().equals(getResources().getString(R.string.year))&&!birthDateEdited){
                params.addProperty("BirthYear", String.valueOf(txtYear.getText()));
            }
        }
        // Address uses the same two-branch rule as BirthYear, keyed on addressEdited and the
        // address placeholder.
        if (!etAddress.getText().toString().equals("")&&addressEdited){
            String address = String.valueOf(etAddress.getText());
            if (!address.equals(""))
                params.addProperty("Address", address);
        }else{
            if (!txtAddress.getText().toString().equals(getResources().getString(R.string.address))&&!addressEdited){
                params.addProperty("Address", String.valueOf(txtAddress.getText()));
            }
        }
        // GenderId is left out until a gender has been matched or chosen on the spinner.
        if (!genderId.equals("")) {
            params.addProperty("GenderId", genderId);
        }
        // "1" is sent when the stored language is "en", and "2" for any other value.
        if (AppUtils.getLoggedInLanguage(UserProfileActivity.this, "language").equals("en"))
            params.addProperty("LanguageId", "1");
        else
            params.addProperty("LanguageId", "2");

        // A new RestAdapter is built per call, with SiteUrls.baseUrl as the endpoint and logging
        // turned off. loadProfile and loadGenders do the same.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);

        // Retrofit 1 delivers these callbacks on the Android main thread, which is why they touch
        // views directly.
        api.updateUser(params, token, id,  new Callback<StatusResponse>() {
            @Override
            public void success(StatusResponse statusResponse, Response response) {
                progressBar.setVisibility(View.GONE);
                // Only "1" closes the screen. The toast still appears after finish(), using the
                // activity as context, and shows the server's message in the logged-in language.
                // Any other value leaves the form open with the server's message.
                if (statusResponse.getSuccess().equals("1")) {
                    finish();
                    if (AppUtils.getLoggedInLanguage(UserProfileActivity.this, "language").equals("en"))
                        Toast.makeText(UserProfileActivity.this, statusResponse.getEnglish(), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(UserProfileActivity.this, statusResponse.getArabic(), Toast.LENGTH_LONG).show();
                } else {
                    if (AppUtils.getLoggedInLanguage(UserProfileActivity.this, "language").equals("en"))
                        Toast.makeText(UserProfileActivity.this, statusResponse.getEnglish(), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(UserProfileActivity.this, statusResponse.getArabic(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // The no-network dialog can appear together with the generic toast below, because
                // the two checks are independent.
                if (!AppUtils.isNetworkConnected(UserProfileActivity.this)) {
                    AppUtils.showNoInternetDialog(UserProfileActivity.this);
                }
                // The progress bar is hidden only inside this null check.
                if (error != null) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(UserProfileActivity.this, "Something went wrong. Please, try again later.", Toast.LENGTH_LONG).show();
                    error.printStackTrace();
                }
            }
        });
    }

    /**
     * Called from onResume, so it runs when the screen first opens and again on every return to
     * it. It fills only the text views, not the edit fields.
     */
    private void loadProfile(String id, String token) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);

        api.getUserProfile(id, token, id, new Callback<UserProfileResponse>() {
            @Override
            public void success(UserProfileResponse userProfileResponse, Response response) {
                progressBar.setVisibility(View.GONE);
                // The gender request starts here, but its callback runs on the main thread only
                // after this one returns. By then txtGender has been set, which setupGenderSpinner
                // needs for its label match.
                loadGenders();
                if (AppUtils.getLoggedInLanguage(UserProfileActivity.this, "language").equals("en")) {
                    // An empty address shows the grey placeholder. updateProfile and the address
                    // editor compare against that placeholder and treat it as no value.
                    if (!userProfileResponse.getEnglish().getAddress().equals("")) //Address
                        txtAddress.setText(userProfileResponse.getEnglish().getAddress());
                    else {
                        txtAddress.setText(getResources().getString(R.string.address));
                        txtAddress.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    }
                    txtName.setText(userProfileResponse.getEnglish().getFullName()); //Name
                    txtUsername.setText(userProfileResponse.getEnglish().getUserName()); //Username
                    // Ids "1", "2" and "3" map to the male, female and other strings. Any other id
                    // shows the grey gender placeholder, which setupGenderSpinner matches to
                    // spinner position 0.
                    if (userProfileResponse.getEnglish().getGenderId().equals("1")) //GenderID
                        txtGender.setText(getResources().getString(R.string.male));
                    else if (userProfileResponse.getEnglish().getGenderId().equals("2"))
                        txtGender.setText(getResources().getString(R.string.female));
                    else if (userProfileResponse.getEnglish().getGenderId().equals("3"))
                        txtGender.setText(getResources().getString(R.string.other));
                    else  {
                        txtGender.setText(getResources().getString(R.string.gender));
                        txtGender.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    }

                    // The first ten characters are read as MM/dd/yyyy: substring(0, 2) gives the
                    // month and substring(3, 5) the day. The year shown comes from getBirthYear,
                    // not from this string.
                    birthDate = userProfileResponse.getEnglish().getBirthDate().substring(0, 10); //BirthDate
                    // 01/01/0001 means no birth date has been set
                    if (birthDate.equals("01/01/0001")) {
                        // These placeholder strings are the values that the birth date editor and
                        // updateProfile check against to treat a part as unset.
                        txtMonth.setText(getResources().getString(R.string.month));
                        txtDay.setText(getResources().getString(R.string.day));
                        txtYear.setText(getResources().getString(R.string.year));
                        txtMonth.setTextColor(getResources().getColor(android.R.color.darker_gray));
                        txtYear.setTextColor(getResources().getColor(android.R.color.darker_gray));
                        txtDay.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    } else {
                        txtMonth.setText(birthDate.substring(0, 2));
                        txtDay.setText(birthDate.substring(3, 5));
                        txtYear.setText(userProfileResponse.getEnglish().getBirthYear());
                    }
                    txtEmail.setText(userProfileResponse.getEnglish().getEmail()); //Email
                } else {
                    // This branch mirrors the English one, reading the Arabic section, but the
                    // gender is still decided from the English section's id.
                    if (!userProfileResponse.getArabic().getAddress().equals(""))
                        txtAddress.setText(userProfileResponse.getArabic().getAddress());
                    else {
                        txtAddress.setText(getResources().getString(R.string.address));
                        txtAddress.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    }
                    txtName.setText(userProfileResponse.getArabic().getFullName());
                    txtUsername.setText(userProfileResponse.getArabic().getUserName());
                    if (userProfileResponse.getEnglish().getGenderId().equals("1")) //GenderID

                        txtGender.setText(getResources().getString(R.string.male));
                    else if (userProfileResponse.getEnglish().getGenderId().equals("2"))

                        txtGender.setText(getResources().getString(R.string.female));
                    else if (userProfileResponse.getEnglish().getGenderId().equals("3"))
                        txtGender.setText(getResources().getString(R.string.other));

                    else {
                        txtGender.setText(getResources().getString(R.string.gender));
                        txtGender.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    }
                    // The birth date is parsed the same way as in the English branch.
                    birthDate = userProfileResponse.getArabic().getBirthDate().substring(0, 10);
                    if (birthDate.equals("01/01/0001")) {
                        txtMonth.setText(getResources().getString(R.string.month));
                        txtDay.setText(getResources().getString(R.string.day));
                        txtYear.setText(getResources().getString(R.string.year));
                        txtMonth.setTextColor(getResources().getColor(android.R.color.darker_gray));
                        txtYear.setTextColor(getResources().getColor(android.R.color.darker_gray));
                        txtDay.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    } else {
                        txtMonth.setText(birthDate.substring(0, 2));
                        txtDay.setText(birthDate.substring(3, 5));
                        txtYear.setText(userProfileResponse.getArabic().getBirthYear());
                    }
                    txtEmail.setText(userProfileResponse.getArabic().getEmail());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Without a network, the no-network dialog is shown; otherwise a toast with the
                // internetconnection string. The progress bar is hidden in both cases.
                if (!AppUtils.isNetworkConnected(UserProfileActivity.this)) {
                    AppUtils.showNoInternetDialog(UserProfileActivity.this);
                } else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);

            }
        });
    }

    /**
     * The intent must carry a "type" string extra, because equals is called on it directly. "1"
     * opens a dialog; every other value shows a notification with actions.
     */
    private void handleNotification(Intent intent) {

        String type = intent.getStringExtra("type");
        if (!type.equals("1")) {
            AppUtils.showNotificationWithActions(intent, UserProfileActivity.this);
        } else {
            AppUtils.showNotificationDialog(intent, UserProfileActivity.this);
        }
    }

    /**
     * Nothing happens when the English list is empty: the spinner is not built and genderId keeps
     * its earlier value. A failure only shows the no-network dialog when offline.
     */
    private void loadGenders(){
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);

        api.getGenders(new Callback<GenderResponse>() {
            @Override
            public void success(GenderResponse genderResponse, Response response) {
                if (genderResponse.getEnglish().size() > 0) {
                    // The Arabic name is taken at the same index as the English entry, so both
                    // lists must have the same length and order.
                    for (int i = 0; i < genderResponse.getEnglish().size(); i++) {
                        genderList = genderResponse;
                        if (AppUtils.getLoggedInLanguage(UserProfileActivity.this, "language").equals("en"))
                            genderMap.put(genderResponse.getEnglish().get(i).getId(), genderResponse.getEnglish().get(i).getName());
                        else
                            genderMap.put(genderResponse.getEnglish().get(i).getId(), genderResponse.getArabic().get(i).getName());
                    }
                    // The spinner is built only after genderMap and genderList hold the full
                    // response.
                    setupGenderSpinner();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                if (!AppUtils.isNetworkConnected(UserProfileActivity.this)) {
                    AppUtils.showNoInternetDialog(UserProfileActivity.this);
                }

            }
        });

    }

    /**
     * Label 0 is the gender placeholder, so gender i is stored at label i + 1. With three genders
     * there are four labels, and spinner position 2 maps to English list index 1.
     */
    private void setupGenderSpinner() {
        final String[] labels =  new String[genderList.getEnglish().size() + 1];
        labels[0] = getResources().getString(R.string.gender);
        for (int i = 0; i < labels.length - 1; i++) {
            if (AppUtils.getLoggedInLanguage(UserProfileActivity.this, "language").equals("en"))
                labels[i + 1] = genderList.getEnglish().get(i).getName();
            else
                labels[i + 1] = genderList.getArabic().get(i).getName();

        }

        ArrayAdapter adapter = new ArrayAdapter(UserProfileActivity.this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(R.layout.spinner_profile);
        genderSpinner.setAdapter(adapter);

        // The item whose label equals the shown gender text is preselected. Unless it is the
        // placeholder, genderId becomes that position as a string; position 2 gives "2".
        for (int i = 0; i < labels.length; i++) {
            if (txtGender.getText().toString().equals(labels[i])) {
                genderSpinner.setSelection(i);
                if(!labels[i].equals(getResources().getString(R.string.gender)))
                    genderId = "" + i;
            }
        }

        // A choice here replaces the genderId set by the initial match. The selected item's text
        // is drawn red and bold.
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(getResources().getColor(R.color.redbuttons));
                ((TextView) view.findViewById(android.R.id.text1)).setTypeface(null, Typeface.BOLD);

                // Position 0 is the placeholder, so genderId is cleared and updateProfile sends no
                // GenderId.
                if(position-1 == -1){
                    genderId = "";
                }else{
                    genderId = genderList.getEnglish().get(position-1).getId();
                    genderName = labels[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Binds the views, reads the stored credentials and wires the listeners. The network load
     * happens in onResume instead, so that it repeats on every return to the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // The map is created here, before any gender response can arrive.
        genderMap = new HashMap<>();
        genderSpinner = (Spinner)findViewById(R.id.spinner1);

        userId = AppUtils.getLoggedInString(UserProfileActivity.this, "userId");
        token = AppUtils.getLoggedInString(UserProfileActivity.this, "token");

        progressBar = (ProgressBar) findViewById(R.id.prg_bar);

        etEmail = (EditText) findViewById(R.id.et_email);
        etUsername = (EditText) findViewById(R.id.et_username);
        etAddress = (EditText) findViewById(R.id.et_address);
        etYear = (EditText) findViewById(R.id.et_year);
        etDay = (EditText) findViewById(R.id.et_day);
        etMonth = (EditText) findViewById(R.id.et_month);
        etPassword = (EditText) findViewById(R.id.et_password);


        txtAddress = (TextView) findViewById(R.id.txt_address);
        txtYear = (TextView) findViewById(R.id.txt_year);
        txtMonth = (TextView) findViewById(R.id.txt_month);
        txtDay = (TextView) findViewById(R.id.txt_day);
        txtEmail = (TextView) findViewById(R.id.txt_email);
        txtGender = (TextView) findViewById(R.id.txt_gender);
        txtUsername = (TextView) findViewById(R.id.txt_username);
        txtName = (TextView) findViewById(R.id.txt_name);
        txtPassword = (TextView) findViewById(R.id.txt_password);

        imgAddress = (ImageView) findViewById(R.id.img_address);
        imgBirthdate = (ImageView) findViewById(R.id.img_birthdate);
        imgEmail = (ImageView) findViewById(R.id.img_email);
        imgUsername = (ImageView) findViewById(R.id.img_username);
        imgGender = (ImageView) findViewById(R.id.img_gender);
        imgPassword = (ImageView) findViewById(R.id.img_password);

        btnSave = (Button) findViewById(R.id.btn_save);

        AppUtils.logContentSelected(UserProfileActivity.this, "UserProfileActivity");
        // The status bar style is applied only on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.applyStatusBarStyle(UserProfileActivity.this);
        }
        // Each edit image hides its label and itself, then shows the edit field prefilled with the
        // shown text. Because the image stays hidden, the swap happens only once per activity
        // instance.
        imgEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtEmail.setVisibility(View.GONE);
                etEmail.setVisibility(View.VISIBLE);
                imgEmail.setVisibility(View.GONE);
                etEmail.setText(txtEmail.getText());
                etEmail.requestFocus();
            }
        });
        imgUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtUsername.setVisibility(View.GONE);
                etUsername.setVisibility(View.VISIBLE);
                imgUsername.setVisibility(View.GONE);
                etUsername.setText(txtUsername.getText());
                etUsername.requestFocus();

            }
        });

        // Opening the birth date editor sets birthDateEdited, which changes how updateProfile
        // reads the three parts. Parts that still show a placeholder are not copied, so their edit
        // fields start empty.
        imgBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtYear.setVisibility(View.GONE);
                txtDay.setVisibility(View.GONE);
                txtMonth.setVisibility(View.GONE);
                etYear.setVisibility(View.VISIBLE);
                etDay.setVisibility(View.VISIBLE);
                etMonth.setVisibility(View.VISIBLE);
                imgBirthdate.setVisibility(View.GONE);
                birthDateEdited = true;
                etYear.requestFocus();
                if (!txtYear.getText().toString().equals(getResources().getString(R.string.year)))
                    etYear.setText(txtYear.getText());

                if (!txtDay.getText().toString().equals(getResources().getString(R.string.day)))
                    etDay.setText(txtDay.getText());

                if (!txtMonth.getText().toString().equals(getResources().getString(R.string.month)))
                    etMonth.setText(txtMonth.getText());

            }
        });

        // Save reads the year from this field, taken once when the activity is created.
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);

        // Like the birth date editor, this skips copying the placeholder and sets addressEdited,
        // so updateProfile uses the edit field from then on.
        imgAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtAddress.setVisibility(View.GONE);
                etAddress.setVisibility(View.VISIBLE);
                imgAddress.setVisibility(View.GONE);
                etAddress.requestFocus();
                if (!txtAddress.getText().toString().equals(getResources().getString(R.string.address)))
                    etAddress.setText(txtAddress.getText());
                addressEdited = true;
            }
        });

        // No flag is set here, because the spinner listener records the choice in genderId.
        imgGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtGender.setVisibility(View.GONE);
                genderSpinner.setVisibility(View.VISIBLE);
               imgGender.setVisibility(View.GONE);
            }
        });

        // Whatever txtPassword shows becomes the edit field's starting text. updateProfile sends
        // Password whenever this field is non-empty.
        imgPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtPassword.setVisibility(View.GONE);
                etPassword.setVisibility(View.VISIBLE);
                imgPassword.setVisibility(View.GONE);
                etPassword.setText(txtPassword.getText());
                etPassword.requestFocus();

            }
        });

        // Validation runs only when at least one date part was typed; otherwise the update is sent
        // at once. The year, day and month are checked in that order, and the first failure shows
        // its range and returns without a request.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A part left empty while another is filled fails its range check.
                if (!etDay.getText().toString().equals("")||!etYear.getText().toString().equals("")||!etMonth.getText().toString().equals("")) {
                    // With current year Y, a year of Y - 5 fails and the toast shows the range
                    // "Y-100-Y-10". A year of Y - 10 passes.
                    if (etYear.getText().toString().equals("") || Integer.parseInt(etYear.getText().toString()) > (currentYear - 10) || Integer.parseInt(etYear.getText().toString()) < (currentYear - 100)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.yr_range) + (currentYear - 100) + "-" + (currentYear - 10), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        if (etDay.getText().toString().equals("") || Integer.parseInt(etDay.getText().toString()) > 31 || Integer.parseInt(etDay.getText().toString()) < 1) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.day_range) + "1-31", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            if (etMonth.getText().toString().equals("") || Integer.parseInt(etMonth.getText().toString()) > 12 || Integer.parseInt(etMonth.getText().toString()) < 1) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.mn_range) + "1-12", Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                // The progress bar is shown before the request, and the update
                                // callbacks hide it.
                                progressBar.setVisibility(View.VISIBLE);
                                updateProfile(userId, token);
                            }
                        }
                    }
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                    updateProfile(userId, token);
                }
            }
        });
        // Only the "pushNotification" action is handled. Intents for the "complete" action reach
        // this receiver but are ignored, and each intent must carry an action, because equals is
        // called on it.
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.e("", "onReceive: ");
                Log.e("", "onReceive: " + intent.getAction().toString());
                if (intent.getAction().equals("pushNotification")) {

                    handleNotification(intent);

                }
            }
        };
    }

    @Override
    protected void onPause() {

        // Unregistering removes both of the registrations made in onResume, so notifications are
        // handled only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(UserProfileActivity.this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onRestart(){
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered twice, once per action, because each IntentFilter here
        // names a single action.
        LocalBroadcastManager.getInstance(UserProfileActivity.this).registerReceiver(pushReceiver,
                new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(UserProfileActivity.this).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));
        // The profile reloads on every resume, so the shown values are refreshed from the server.
        // Edit fields that are already open keep their typed text.
        loadProfile(userId, token);
    }

}
