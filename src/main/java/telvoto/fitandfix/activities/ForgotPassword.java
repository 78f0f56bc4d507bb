/*
 * Sends a password-reset request for an email address the user types in. sendEmail has the
 * signature of a layout click handler: a blank field gets one message, a malformed address gets
 * another, and only a valid address shows the progress bar and calls forgetPassword. The server's
 * reply is toasted in the stored language. The push receiver follows the same onResume/onPause
 * registration as the other screens, but it shows every push as a plain dialog.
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
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import telvoto.fitandfix.R;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.model.StatusResponse;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgotPassword extends AppCompatActivity {
    EditText emailField;
    BroadcastReceiver pushReceiver;
    ProgressBar progressBar;
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Ignores the "type" extra that other screens check and always uses the plain dialog.
     */
    private void handlePush(Intent intent){
       AppUtils.showNotificationDialog(intent, this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        emailField = (EditText)findViewById(R.id.et_email);
        progressBar = (ProgressBar) findViewById(R.id.prg_bar);
        AppUtils.logContentSelected(this, "ForgotPassword");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.applyStatusBarStyle(this);
        }
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("", "onReceive: ");
                Log.e("", "onReceive: " + intent.getAction().toString());
                if (intent.getAction().equals("pushNotification")){
                    handlePush(intent);
                }
            }
        };
        emailField.setInputType(InputType.TYPE_CLASS_TEXT);

    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));
    }

    public void sendEmail(View view){

        // isValidEmail would also reject a blank field; this check exists only so that a blank
        // field gets the forgotvalidation message instead of the format message.
        if (emailField.getText().toString().equals("")){
            Toast.makeText(this, getResources().getString(R.string.forgotvalidation), Toast.LENGTH_LONG).show();
            return;
        }

        if (!isValidEmail(emailField.getText().toString())){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.emailText), Toast.LENGTH_LONG).show();
            return;
        }

        // Shown only once validation passes, and hidden again in both callbacks.
        progressBar.setVisibility(View.VISIBLE);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        api.forgetPassword(emailField.getText().toString(), (new Callback<StatusResponse>() {
            @Override
            public void success(StatusResponse statusResponse, Response response) {
                progressBar.setVisibility(View.GONE);

                String language = AppUtils.getLoggedInLanguage(ForgotPassword.this, "language");
                if (language.equals("en"))
                    Toast.makeText(ForgotPassword.this, statusResponse.getEnglish(), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ForgotPassword.this, statusResponse.getArabic(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void failure(RetrofitError error) {

                if (!AppUtils.isNetworkConnected(ForgotPassword.this)) {
                    AppUtils.showNoInternetDialog(ForgotPassword.this);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();

                }

                // Runs after either failure message, so the bar never stays up after an error.
                progressBar.setVisibility(View.GONE);
            }
        }));
    }

}
