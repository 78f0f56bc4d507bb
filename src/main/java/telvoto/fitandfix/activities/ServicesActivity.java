/*
 * Fetches the service list from the server using the stored token and userId, and shows it through
 * PromotionsAdapter. Tapping a row opens ServicesDetailsActivity with that row's id. The list is
 * reloaded on every resume. Each response replaces the services field that the click listener
 * indexes into. A local broadcast receiver, active between onResume and onPause, routes
 * "pushNotification" intents by their "type" extra.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;

import telvoto.fitandfix.R;
import telvoto.fitandfix.adapters.PromotionsAdapter;
import telvoto.fitandfix.model.BrandsResponse;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.model.QuadString;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class ServicesActivity extends AppCompatActivity {
    ListView servicesList;
    ProgressBar progressBar;
    /**
     * Stays null until the first successful load, and is replaced on each reload. Row positions in
     * the list view index straight into it.
     */
    ArrayList<QuadString> services;
    BroadcastReceiver receiver;
    private void handlePushNotification(Intent intent) {
        // A "type" extra of "1" gets the plain dialog. Any other value gets the notification with
        // actions.
        if(!intent.getStringExtra("type").equals("1")){
            AppUtils.showNotificationWithActions(intent,this);
        }else{
            AppUtils.showNotificationDialog(intent,this);
        }
    }

    private void loadServices() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        String userId = AppUtils.getLoggedInString(this, "userId");
        // Sends the token and user id saved by the registration or login flow under "token" and
        // "userId".
        api.getServices(AppUtils.getLoggedInString(this, "token"), userId, new Callback<BrandsResponse>() {
            @Override
            public void success(BrandsResponse response, retrofit.client.Response httpResponse) {
                handleServicesResponse(response, httpResponse);
            }

            private void handleServicesResponse(BrandsResponse response, retrofit.client.Response httpResponse) {
                // A new list is built for each response, so rows from an earlier load never carry
                // over.
                services = new ArrayList<QuadString>();
                progressBar.setVisibility(View.GONE);
                // The English brands are used when the stored language is "en", and the Arabic
                // brands for any other value.
                if(AppUtils.getLoggedInLanguage(ServicesActivity.this,"language").equals("en")){
                    for (int i = 0; i < response.getEnglishBrands().size(); i++) {
                        QuadString obj = new QuadString();
                        // Each row stores the id as first, the name as second and the image as
                        // fourth; third is left unset.
                        obj.setFourth(response.getEnglishBrands().get(i).getImage());
                        obj.setFirst(response.getEnglishBrands().get(i).getId());
                        obj.setSecond(response.getEnglishBrands().get(i).getName());
                        services.add(obj);
                    }
                }else{
                    // The loop bound comes from the English list but indexes the Arabic list. This
                    // relies on both lists having the same length.
                    for (int i = 0; i < response.getEnglishBrands().size(); i++) {
                        QuadString obj = new QuadString();
                        obj.setFourth(response.getArabicBrands().get(i).getImage());
                        obj.setFirst(response.getArabicBrands().get(i).getId());
                        obj.setSecond(response.getArabicBrands().get(i).getName());
                        services.add(obj);
                    }
                }

                // A new adapter replaces the old one on each load. The click listener reads the
                // services field that this adapter was built from.
                PromotionsAdapter adapter = new PromotionsAdapter(services, ServicesActivity.this, R.layout.promotions_list_view);
                servicesList.setAdapter(adapter);
            }

            @Override
            public void failure(RetrofitError error) {
                // The progress bar is hidden on every failure. If the device is offline, a
                // no-internet dialog is shown; otherwise a connection toast is shown.
                progressBar.setVisibility(View.GONE);
                if (!AppUtils.isNetworkConnected(ServicesActivity.this)) {
                    AppUtils.showNoInternetDialog(ServicesActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), ServicesActivity.this.getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
        servicesList = (ListView) findViewById(R.id.lst_services);
        progressBar = (ProgressBar) findViewById(R.id.prg_bar);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            AppUtils.applyStatusBarStyle(this);
        }
        AppUtils.logContentSelected(this,"ServicesActivity");
        servicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ServicesActivity.this, ServicesDetailsActivity.class);
                // Passes the row's id as the "id" extra, which ServicesDetailsActivity reads in
                // onCreate.
                intent.putExtra("id",services.get(position).getFirst());
                startActivity(intent);
            }
        });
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
        // Reloads on every resume, so returning from the details screen fetches the list again.
        loadServices();
    }
}
