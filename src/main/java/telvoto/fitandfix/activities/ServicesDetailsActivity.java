/*
 * Shows the title, description, price and specification of the service whose id arrives as the
 * "id" extra. The details are fetched with the stored token and userId on every resume. The
 * English product is shown when the stored language is "en", and the Arabic product otherwise. A
 * local broadcast receiver, active between onResume and onPause, routes "pushNotification" intents
 * by their "type" extra.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import telvoto.fitandfix.R;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.model.ProductResponse;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class ServicesDetailsActivity extends AppCompatActivity {
    TextView specificationView;
    TextView priceView;
    TextView descriptionView;
    TextView titleView;
    /**
     * Read from the "id" extra in onCreate, and stays null when the intent has no extras. It is
     * passed unchanged to every loadDetails call.
     */
    String serviceId;
    ProgressBar progressBar;
    BroadcastReceiver receiver;

    private void loadDetails(String id) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        String userId = AppUtils.getLoggedInString(this, "userId");
        // The service id comes first, followed by the saved token and user id.
        api.getServiceDetails(id, AppUtils.getLoggedInString(this, "token"), userId, new Callback<ProductResponse>() {
            @Override
            public void success(ProductResponse response, retrofit.client.Response httpResponse) {
                handleDetailsResponse(response, httpResponse);
            }

            private void handleDetailsResponse(ProductResponse response, retrofit.client.Response httpResponse) {
                // The progress bar is hidden before the fields are filled. It is not shown again
                // on later reloads.
                progressBar.setVisibility(View.GONE);
                showDetails(response);
            }

            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.GONE);
                if (!AppUtils.isNetworkConnected(ServicesDetailsActivity.this)) {
                    AppUtils.showNoInternetDialog(ServicesDetailsActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), ServicesDetailsActivity.this.getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fills all four views from one language's product. The English product is used only when the
     * stored language is exactly "en".
     */
    private void showDetails(ProductResponse response) {

        if(AppUtils.getLoggedInLanguage(ServicesDetailsActivity.this,"language").equals("en")){
            titleView.setText(response.getEnglishProduct().getTitle());
            descriptionView.setText(response.getEnglishProduct().getDescription());
            priceView.setText(response.getEnglishProduct().getPrice());
            specificationView.setText(response.getEnglishProduct().getSpecification());
        }else
            {
                titleView.setText(response.getArabicProduct().getTitle());
                descriptionView.setText(response.getArabicProduct().getDescription());
                priceView.setText(response.getArabicProduct().getPrice());
                specificationView.setText(response.getArabicProduct().getSpecification());

        }
    }
    private void handlePushNotification(Intent intent) {
        // A "type" extra of "1" gets the plain dialog. Any other value gets the notification with
        // actions.
        if (!intent.getStringExtra("type").equals("1")) {
            AppUtils.showNotificationWithActions(intent,this);
        } else {
            AppUtils.showNotificationDialog(intent, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_details);
        specificationView = (TextView) findViewById(R.id.specification);
        priceView = (TextView) findViewById(R.id.price);
        descriptionView = (TextView) findViewById(R.id.description);
        titleView = (TextView) findViewById(R.id.txt_title);
        progressBar = (ProgressBar) findViewById(R.id.prg_bar);
        Bundle extras = getIntent().getExtras();
        // With no extras, serviceId stays null and onResume still requests details with it.
        if (extras != null) {
            serviceId = extras.getString("id");
        }
        AppUtils.logContentSelected(this,"ServicesDetailsActivity");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            AppUtils.applyStatusBarStyle(this);
        }

        // Registered for "complete" and "pushNotification" in onResume. It acts only on the latter
        // and reads getAction() before comparing it.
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
    }

    @Override
    protected void onPause() {
        // Pairs with the two registrations in onResume; one call removes both.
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
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("pushNotification"));
        // Fetches the details again on every resume, using the id captured in onCreate.
        loadDetails(serviceId);
    }
}
