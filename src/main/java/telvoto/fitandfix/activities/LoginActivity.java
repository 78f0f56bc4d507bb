/*
 * Signs a user in with a user name and password or through Facebook, posting the details as JSON
 * to the FitAndFix API with Retrofit. Both routes end in a Retrofit callback that either shows a
 * message or stores userId, token and deviceId through AppUtils, then opens HomePage and finishes
 * this screen. The Facebook route runs from the button callback to a Graph "me" request, then to
 * loginWithFacebook, which builds the parameters, and then to postLogin. A non-empty stored userId
 * at launch skips the form entirely. While the screen is visible, a local broadcast receiver turns
 * push broadcasts into notification dialogs.
 */
package telvoto.fitandfix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.facebook.GraphRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.FacebookSdk;
import com.facebook.GraphResponse;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import telvoto.fitandfix.R;
import telvoto.fitandfix.fcm.GcmIntentService;
import telvoto.fitandfix.model.AuthResponse;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.model.LocaleHelper;
import telvoto.fitandfix.model.StatusResponse;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

public class LoginActivity extends AppCompatActivity {

    Button loginButton;
    ProgressBar progressBar;
    TextView registerText;
    /**
     * Created in onCreate, registered in onResume for the "complete" and "pushNotification"
     * actions and unregistered in onPause; it acts only on "pushNotification".
     */
    BroadcastReceiver pushReceiver;

    EditText userNameField, passwordField;
    TextView forgotText;
    LoginButton facebookLoginButton;
    /**
     * Created in onCreate before initFacebookLogin registers facebookCallback with it;
     * onActivityResult forwards every result here, which is how the Facebook login result reaches
     * the callback.
     */
    CallbackManager callbackManager = null;
    /**
     * Static, so these values outlive the activity instance; each Graph response overwrites them,
     * and until the first one they hold "".
     */
    static String facebookId = "", facebookName = "", facebookGender = "";
    /**
     * Fixed layout read by loginWithFacebook: index 0 id, 1 name, 2 gender, 3 email.
     */
    String[] facebookUserDetails=new String[4];

    /**
     * Cancel and error do nothing, so no progress bar and no message appear in those cases.
     */
    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {

        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            // The Graph request runs asynchronously; its result arrives in onCompleted, after
            // onSuccess has already returned.
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse graphResponse) {
                            try {
                                Log.e("GraphResponse", "-------------"
                                        + graphResponse);
                                Log.e("GraphResponse", "-------------"
                                        + graphResponse
                                        .getJSONObject().getString(
                                                "gender"));

                                facebookId = graphResponse.getJSONObject().getString(
                                        "id");
                                facebookName = graphResponse.getJSONObject()
                                        .getString("name");
                                facebookGender = graphResponse.getJSONObject().getString("gender");
                                String email;
                                // When the Graph response has no "email" field, the Facebook id is
                                // sent in the Email parameter instead.
                                if(graphResponse.getJSONObject().has("email")) {
                                    email = graphResponse.getJSONObject().getString("email");
                                }else{
                                    email = facebookId;
                                }
                                System.out.println("--------"+facebookId);

                                Log.e("-------------", "fffff: "+facebookId);
                                facebookUserDetails[0]=facebookId;
                                facebookUserDetails[1]=facebookName;
                                facebookUserDetails[2]=facebookGender;
                                facebookUserDetails[3]=email;
                                // Starts the server login; the profile values below are saved on
                                // this thread after the request is queued, while the response
                                // arrives later through postLogin's callback.
                                loginWithFacebook(facebookUserDetails);
                                // Stores the profile under the keys "Gender", "Name", "FacebookId"
                                // and "Email" in AppUtils' logged-in storage.
                                AppUtils.setLoggedInString(LoginActivity.this, "Gender", graphResponse.getJSONObject()
                                        .getString("gender"));
                                AppUtils.setLoggedInString(LoginActivity.this, "Name", graphResponse.getJSONObject().getString(
                                        "name"));
                                AppUtils.setLoggedInString(LoginActivity.this, "FacebookId", graphResponse.getJSONObject().getString(
                                        "id"));
                                AppUtils.setLoggedInString(LoginActivity.this,"Email",graphResponse.getJSONObject().getString(
                                        "email"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

            Bundle parameters = new Bundle();
            // Limits the Graph response to the four fields that onCompleted reads.
            parameters.putString("fields", "gender,id,name,email");
            request.setParameters(parameters);
            GraphRequest.executeBatchAsync(request);

            // Shown as soon as the request is queued; only postLogin's callbacks hide it again.
            progressBar.setVisibility(View.VISIBLE);

            // Runs before the Graph response arrives, so it prints the facebookId left by an
            // earlier login in this process, or "".
            System.out.println("----again----"+facebookId);

        }
    };
    /**
     * Read and applied in onCreate before the layout is inflated.
     */
    String language;
    /**
     * Sends the Facebook login parameters to continueWithFacebook using Retrofit's default client,
     * without the one-minute timeouts that performLogin sets.
     */
    private void postLogin(JsonObject params) {
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(SiteUrls
                .baseUrl).setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();
        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        api.continueWithFacebook(params, new retrofit.Callback<AuthResponse>() {
            @Override
            public void success(AuthResponse loginResponse, Response response) {

                // The success flag is compared as text; any other string value is treated as a
                // successful login.
                if(loginResponse.getSuccess().equals("false")){


                    progressBar.setVisibility(View.GONE);
                    // Clears the Facebook session so the next button press starts a new Facebook
                    // login.
                    LoginManager.getInstance().logOut();

                    Toast.makeText(LoginActivity.this, "Something went wrong. Please, try again later.", Toast.LENGTH_LONG).show();
                }else{

                    // A non-empty userId here is what makes onCreate skip this screen on the next
                    // launch.
                    AppUtils.setLoggedInString(LoginActivity.this, "userId", loginResponse.getUserId());
                    AppUtils.setLoggedInString(LoginActivity.this, "token", loginResponse.getApiToken());

                    AppUtils.setLoggedInString(LoginActivity.this, "deviceId", loginResponse.getDeviceId());
                    progressBar.setVisibility(View.GONE);

                    Intent intent = new Intent(LoginActivity.this, HomePage.class);
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack, so Back from
                    // HomePage does not return here.
                    finish();

                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {


                // Any network or HTTP failure hides the progress bar and ends the Facebook
                // session; the dialog is shown when offline, and a generic toast otherwise.
                progressBar.setVisibility(View.GONE);
                LoginManager.getInstance().logOut();

                if (!AppUtils.isNetworkConnected(LoginActivity.this)) {
                    AppUtils.showNoInternetDialog(LoginActivity.this);

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection),
                            Toast.LENGTH_LONG).show();


                }
            }
        });
    }

    private void handlePushNotification(Intent intent){
        AppUtils.showNotificationDialog(intent,LoginActivity.this);
    }

    /**
     * Reports this device to reportApplicationDownloaded with its serial, type 1 and the
     * notification token stored under "notiToke". A success is only logged, while a failure shows
     * the same offline dialog or toast as the login calls. It runs on every onCreate that reaches
     * the form.
     */
    private void registerDevice(){

        JsonObject params = new JsonObject();
        params.addProperty("Serial", (Build.SERIAL));
        params.addProperty("TypeId", 1);
        params.addProperty("NotificationToken", AppUtils.getLoggedInString(LoginActivity.this, "notiToke"));
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(SiteUrls
                .baseUrl).setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        api.reportApplicationDownloaded(params, new retrofit.Callback<StatusResponse>() {
            @Override
            public void success(StatusResponse downloadResponse, Response response) {
                Log.e("APPDOWNLOAD", "success: " + response.getStatus());
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (!AppUtils.isNetworkConnected(LoginActivity.this)) {
                    AppUtils.showNoInternetDialog(LoginActivity.this);

                } else {
                    Log.e("false", "failure: "+getResources().getString(R.string.internetconnection));
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection),
                            Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /**
     * Both fields must be non-empty before any request is sent. Text is not trimmed, so a single
     * space counts as filled in. Each empty field gets its own red "required" hint: with only the
     * password empty, only the password hint changes.
     */
    private void attemptLogin() {
        if ((!userNameField.getText().toString().equals(""))
                && (!passwordField.getText().toString().equals(""))) {
            progressBar.setVisibility(View.VISIBLE);
            performLogin();
        } else {
            if (userNameField.getText().toString().equals("")) {
                userNameField.setHint(getResources().getString(R.string.usernamereq));
                userNameField.setHintTextColor(getResources().getColor(R.color.redbuttons));
            }
            if (passwordField.getText().toString().equals("")) {
                passwordField.setHint(getResources().getString(R.string.passwordreq));
                passwordField.setHintTextColor(getResources().getColor(R.color.redbuttons));
            }
        }
    }

    /**
     * Posts the typed credentials with the device serial, device type 1 and the stored
     * notification token. It uses an OkHttp client whose connect and read timeouts are each one
     * minute.
     */
    private void performLogin() {

        JsonObject params = new JsonObject();
        params.addProperty("UserName", userNameField.getText().toString());
        params.addProperty("Password", passwordField.getText().toString());
        params.addProperty("DeviceSerial",Build.SERIAL);
        params.addProperty("DeviceType",1);
        params.addProperty("NotificationToken", AppUtils.getLoggedInString(LoginActivity.this, "notiToke"));
        OkHttpClient myOkHttpClient = new OkHttpClient();
        myOkHttpClient.setConnectTimeout(1, TimeUnit.MINUTES);
        myOkHttpClient.setReadTimeout(1, TimeUnit.MINUTES);
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(SiteUrls
                .baseUrl).setClient(new OkClient(myOkHttpClient))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();
        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        api.loginUser(params, new retrofit.Callback<AuthResponse>() {
            @Override
            public void success(AuthResponse loginResponse, Response response) {

                // On a refused login, the message language follows the stored setting: "en" shows
                // getMessage, and any other value shows getMessageAr.
                if(loginResponse.getSuccess().equals("false")){

                    progressBar.setVisibility(View.GONE);
                    LoginManager.getInstance().logOut();
                    if(AppUtils.getLoggedInLanguage(LoginActivity.this,"language").equals("en")) {
                        Toast.makeText(LoginActivity.this, loginResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(LoginActivity.this, loginResponse.getMessageAr(), Toast.LENGTH_LONG).show();
                    }
                }else{

                    AppUtils.setLoggedInString(LoginActivity.this, "userId", loginResponse.getUserId());
                    AppUtils.setLoggedInString(LoginActivity.this, "token", loginResponse.getApiToken());

                    AppUtils.setLoggedInString(LoginActivity.this, "deviceId", loginResponse.getDeviceId());
                    progressBar.setVisibility(View.GONE);

                    Intent intent = new Intent(LoginActivity.this, HomePage.class);
                    startActivity(intent);
                    finish();

                }
            }

            // Unlike postLogin's failure path, this one does not end a Facebook session.
            @Override
            public void failure(RetrofitError retrofitError) {

                progressBar.setVisibility(View.GONE);

                if (!AppUtils.isNetworkConnected(LoginActivity.this)) {
                    AppUtils.showNoInternetDialog(LoginActivity.this);

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection),
                            Toast.LENGTH_LONG).show();


                }
            }
        });
    }

    /**
     * Builds the Facebook login request from the array filled in onCompleted, using the name as
     * both UserName and Name. Gender maps "female" to 2 and "male" to 1, and any other text, such
     * as "", maps to 3. The gender entry must not be null, because equals is called on it.
     */
    public void loginWithFacebook(String[] userDetails) {

        JsonObject params = new JsonObject();
        params.addProperty("UserName", userDetails[1]);
        params.addProperty("Name", userDetails[1]);
        if(userDetails[2].equals("female")){
            params.addProperty("GenderId",2);
        }else if(userDetails[2].equals("male")){
            params.addProperty("GenderId",1);
        }else {
            params.addProperty("GenderId", 3);
        }
        params.addProperty("FacebookId", userDetails[0]);
        params.addProperty("DeviceSerial",Build.SERIAL);
        params.addProperty("DeviceType",1);
        params.addProperty("NotificationToken", AppUtils.getLoggedInString(LoginActivity.this, "notiToke"));
        params.addProperty("Email",userDetails[3]);

        postLogin(params);

    }

    /**
     * Must run after setContentView, because it looks up R.id.login, and after callbackManager
     * exists, because it registers facebookCallback with it.
     */
    public void initFacebookLogin() {

        facebookLoginButton = (LoginButton) findViewById(R.id.login);
        facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "user_birthday", "email"));
        facebookLoginButton.registerCallback(callbackManager, facebookCallback);
    }

    /**
     * Without this forwarding, the Facebook login activity's result would never reach
     * facebookCallback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        callbackManager.onActivityResult(requestCode, resultCode, data);


    }
    /**
     * super finishes this screen, and the HOME intent then sends the user to the launcher rather
     * than to any earlier screen.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the CallbackManager is created and before the layout
        // inflates the Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // The locale is set before setContentView, so the inflated strings use the stored
        // language.
        language = AppUtils.getLoggedInLanguage(this, "language");
        LocaleHelper.setLocale(this, language);

        setContentView(R.layout.activity_login);

        // The push service starts before the logged-in check, so it also runs when the screen
        // jumps straight to HomePage.
        startService(new Intent(LoginActivity.this, GcmIntentService.class));

        // The early return skips all view setup and registerDevice; finish() ends the activity
        // straight away.
        if(!AppUtils.getLoggedInString(this,"userId").equals("")){
            startActivity(new Intent(LoginActivity.this,HomePage.class));
            finish();
            return;
        }

        // Print the hashes of the app's signing keys
        try {
            // Logs a Base64 SHA digest of each signing certificate; both lookup exceptions are
            // swallowed, so a failure only means nothing is logged.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "telvoto.fitandfix",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        initFacebookLogin();
        AppUtils.logContentSelected(this,"LoginActivity");

        forgotText = (TextView) findViewById(R.id.txt_forgot);
        passwordField = (EditText) findViewById(R.id.et_password);
        userNameField = (EditText) findViewById(R.id.et_user_name);
        // Forces plain text input for the user name field.
        userNameField.setInputType(InputType.TYPE_CLASS_TEXT);
        progressBar = (ProgressBar) findViewById(R.id.prg_bar);
        registerText = (TextView) findViewById(R.id.txt_register);
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterationForm.class);
                startActivity(intent);
            }
        });

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              attemptLogin();
            }
        });

        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPassword.class);
                startActivity(intent);
            }
        });

        // Status bar styling is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.applyStatusBarStyle(this);
        }

        pushReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.e("", "onReceive: ");
                Log.e("", "onReceive: "+intent.getAction().toString());
                // The "complete" action is delivered to this receiver too, but it falls through
                // without effect.
                if (intent.getAction().equals(
                        "pushNotification")) {
                    handlePushNotification(intent);

                }
            }
        };

        // Reached only when no user is stored, so the device report is sent each time the login
        // form is created.
        registerDevice();

    }

    @Override
    protected void onPause() {
        // Pairs with the two registrations in onResume, so no push dialogs appear while the screen
        // is paused.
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

        // A single receiver instance is registered under two separate filters, one for each
        // action.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));
    }
}
