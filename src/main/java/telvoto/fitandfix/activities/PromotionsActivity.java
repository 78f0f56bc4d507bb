/*
 * Lists promotions fetched from the server and opens PromotionsDetailsActivity for a tapped row.
 * loadPromotions runs on each resume: it reads the stored token and user id, turns each response
 * entry into a QuadString in the stored language, and shows them through a PromotionsAdapter. The
 * promotions field is rebuilt on each successful load and is what the click listener reads. The
 * listener passes title, image and body as extras, so the details screen can display them without
 * another request. A local broadcast receiver, active between onResume and onPause, handles push
 * notifications.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;

import telvoto.fitandfix.R;
import telvoto.fitandfix.adapters.PromotionsAdapter;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.model.QuadString;
import telvoto.fitandfix.model.PromotionsResponse;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PromotionsActivity extends AppCompatActivity {
    ListView promotionList;
    ProgressBar progressBar;
    BroadcastReceiver receiver;
    /**
     * This is null until the first successful load. It is replaced wholesale each time, so it
     * always matches the adapter it was set with.
     */
    ArrayList<QuadString> promotions;
    private void handlePushIntent(Intent intent) {
        if (!intent.getStringExtra("type").equals("1")) {
            AppUtils.showNotificationWithActions(intent, PromotionsActivity.this);
        } else
            AppUtils.showNotificationDialog(intent, PromotionsActivity.this);
    }

    /**
     * A new Retrofit client is built on each call, and the callbacks run on the main thread.
     */
    private void loadPromotions()
    {
        FitAndFixApi apiService;
        apiService= new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl).setLogLevel(RestAdapter.LogLevel.NONE)
                .build().create(FitAndFixApi.class);
        String userId = AppUtils.getLoggedInString(PromotionsActivity.this,"userId");
        // The token is read inline and passed before the user id.
        apiService.getPromotions(AppUtils.getLoggedInString(PromotionsActivity.this,"token"),userId,new Callback<PromotionsResponse>() {
            @Override
            public void success(PromotionsResponse results, Response response) {
                progressBar.setVisibility(View.GONE);
                promotions = new ArrayList<>();
                // The loop bound is the English list size even when Arabic values are read, so the
                // Arabic list needs at least as many entries; for example, 3 English entries read
                // Arabic indices 0 to 2.
                for(int i =0;i<results.getEnglish().size();i++)
                {
                    QuadString item = new QuadString();
                    // The language is reread for every row, and any value other than "en" picks
                    // the Arabic entry.
                    if(AppUtils.getLoggedInLanguage(PromotionsActivity.this,"language").equals("en")){
                        // QuadString slots for English rows: first id, second name, third
                        // description, fourth image.
                        item.setFourth(results.getEnglish().get(i).getImage());
                        item.setThird(results.getEnglish().get(i).getDescription());
                        item.setFirst(results.getEnglish().get(i).getId());
                        item.setSecond(results.getEnglish().get(i).getName());

                    }else {
                        // The Arabic branch fills the same slots in the same order as the English
                        // branch.
                        item.setFourth(results.getArabic().get(i).getImage());
                        item.setThird(results.getArabic().get(i).getDescription());
                        item.setFirst(results.getArabic().get(i).getId());
                        item.setSecond(results.getArabic().get(i).getName());
                    }
                    promotions.add(item);
                }
                // A new adapter is built for each load, replacing whatever the list showed before.
                PromotionsAdapter adapter = new PromotionsAdapter(promotions,PromotionsActivity.this,R.layout.promotions_list_view);
                promotionList.setAdapter(adapter);
            }

            @Override
            public void failure(RetrofitError error) {
                // The bar is hidden before the error is reported: a dialog when the device is
                // offline, otherwise a long toast.
                progressBar.setVisibility(View.GONE);
                if(!AppUtils.isNetworkConnected(PromotionsActivity.this))
                {
                    AppUtils.showNoInternetDialog(PromotionsActivity.this);
                }else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();

                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        promotionList = (ListView)findViewById(R.id.lst_promotions);
        progressBar = (ProgressBar)findViewById(R.id.prg_bar);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            AppUtils.applyStatusBarStyle(this);
        }
        AppUtils.logContentSelected(PromotionsActivity.this,"PromotionsActivity");
        promotionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(PromotionsActivity.this,PromotionsDetailsActivity.class);
                // No id is sent, so the details screen never fetches anything; a non-empty title
                // makes it show these values directly.
                intent.putExtra("title",promotions.get(i).getSecond());
                intent.putExtra("image",promotions.get(i).getFourth());
                intent.putExtra("body",promotions.get(i).getThird());
                startActivity(intent);
            }
        });
        // Only "pushNotification" triggers handling; "complete" broadcasts are only logged.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("", "onReceive: ");
                Log.e("", "onReceive: "+intent.getAction().toString());
                if(intent.getAction().equals("pushNotification")) {
                    handlePushIntent(intent);



                }
            }
        };
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with onResume, so notifications are handled only while this
        // list is in front.
        LocalBroadcastManager.getInstance(PromotionsActivity.this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(PromotionsActivity.this).registerReceiver(receiver,
                new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(PromotionsActivity.this).registerReceiver(receiver,
                new IntentFilter("pushNotification"));
        // Promotions reload on every resume, which rebuilds both the promotions list and the
        // adapter.
        loadPromotions();
    }
}
