/*
 * Shows a pattern's name, description and image, fetched by the id passed in the intent. onCreate
 * reads the stored user id and token and binds the views. onResume calls loadPattern each time,
 * and its success callback passes the response to showPattern, which picks the English or Arabic
 * record by the stored language. Push-notification broadcasts are handled through a local receiver
 * registered in onResume and removed in onPause.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import telvoto.fitandfix.R;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.model.ItemDetailsResponse;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PatternsActivity extends AppCompatActivity {
    String patternId,userId,token,imageUrl;
    TextView patternText,nameView;
    ImageView patternImage;
    BroadcastReceiver receiver;
    ProgressBar progressBar;
    /**
     * A new Retrofit client is built on each call. The token is sent before the user id, the
     * reverse of this method's parameters. The callbacks arrive on the main thread.
     */
    private void loadPattern(String patternId,String userId,String token)
    {
        FitAndFixApi apiService;
        apiService= new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl).setLogLevel(RestAdapter.LogLevel.NONE)
                .build().create(FitAndFixApi.class);
        apiService.getPatternDetails(patternId, token, userId, new Callback<ItemDetailsResponse>() {
            @Override
            public void success(ItemDetailsResponse results, Response response) {
                progressBar.setVisibility(View.GONE);
                showPattern(results);

            }

            @Override
            public void failure(RetrofitError error) {
                // Offline failures show the no-internet dialog and other failures a long toast;
                // the progress bar is hidden afterwards in both cases.
                if(!AppUtils.isNetworkConnected(PatternsActivity.this))
                {
                    AppUtils.showNoInternetDialog(PatternsActivity.this);
                }else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();

                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Unlike NonTiresDetails, the image URL here also follows the selected language, and any value
     * other than "en" uses the Arabic record. An empty URL leaves the image view unchanged.
     */
    private void showPattern(ItemDetailsResponse results)
    {

        if(AppUtils.getLoggedInLanguage(this,"language").equals("en"))
        {
            patternText.setText(results.getEnglish().getDescription());
            nameView.setText(results.getEnglish().getName());
            imageUrl = results.getEnglish().getImage();
        }else {
            patternText.setText(results.getArabic().getDescription());
            nameView.setText(results.getArabic().getName());
            imageUrl = results.getArabic().getImage();
        }
        if(!imageUrl.equals(""))
        {
            Glide.with(getApplicationContext()).load(imageUrl).into(patternImage);
        }
    }

    /**
     * Type "1" shows a dialog and any other type an action notification. The type extra is
     * required, as it is dereferenced.
     */
    private void handlePushIntent(Intent intent) {
        if (!intent.getStringExtra("type").equals("1")) {
            AppUtils.showNotificationWithActions(intent, PatternsActivity.this);
        } else
            AppUtils.showNotificationDialog(intent, PatternsActivity.this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patterns);
        progressBar =(ProgressBar)findViewById(R.id.prg_bar);

        userId = AppUtils.getLoggedInString(this,"userId");
        token = AppUtils.getLoggedInString(this,"token");
        patternImage = (ImageView) findViewById(R.id.img_pattern);
        patternText = (TextView)findViewById(R.id.txt_pattern);
        nameView = (TextView)findViewById(R.id.txt_name);
        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            // Without extras patternId stays null, and onResume still passes it to the request.
            patternId = extras.getString("id");
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            AppUtils.applyStatusBarStyle(this);
        }
        AppUtils.logContentSelected(PatternsActivity.this,"PatternsActivity");
        // Only "pushNotification" is handled; "complete" broadcasts are just logged.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("", "onReceive: ");
                Log.e("", "onReceive: "+intent.getAction());
                if(intent.getAction().equals("pushNotification")) {
                    handlePushIntent(intent);



                }
            }
        };

    }

    @Override
    protected void onPause() {
        // This balances the two registrations in onResume, keeping push handling limited to the
        // foreground.
        LocalBroadcastManager.getInstance(PatternsActivity.this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(PatternsActivity.this).registerReceiver(receiver,
                new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(PatternsActivity.this).registerReceiver(receiver,
                new IntentFilter("pushNotification"));
        // The pattern is requested after the receiver is registered and again on every resume, so
        // each return to this screen refetches it.
        loadPattern(patternId,userId,token);
    }
}
