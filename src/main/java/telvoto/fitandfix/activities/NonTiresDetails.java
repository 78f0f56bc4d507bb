/*
 * Shows one non-tire item's title, description and image, taken either straight from the intent
 * extras or, when no description is passed, fetched from the server by id. onCreate binds the
 * views and picks the path: with a description it fills the views at once and hides the progress
 * bar. Otherwise it keeps the id, and onResume reads the stored user id and token and calls
 * loadDetails, whose success callback hands the response to showDetails. A local broadcast
 * receiver, registered in onResume and unregistered in onPause, turns push-notification broadcasts
 * into a dialog or an action notification while the screen is in front.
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

public class NonTiresDetails extends AppCompatActivity {
    /**
     * These fields are shared across lifecycle callbacks. itemId stays null unless the id path was
     * taken in onCreate, and onResume checks that before requesting anything.
     */
    String description,imageUrl,title,itemId,userId,token;
    TextView titleView,descriptionView;
    ImageView patternImage;
    BroadcastReceiver receiver;
    ProgressBar progressBar;
    /**
     * A new Retrofit client is built for the base URL on every call. Retrofit delivers the
     * callbacks on the Android main thread, so they touch the views directly.
     */
    private void loadDetails(String itemId,String token,String userId)
    {
        FitAndFixApi apiService;
        apiService= new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl).setLogLevel(RestAdapter.LogLevel.NONE)
                .build().create(FitAndFixApi.class);
        apiService.getSubProductDetails(itemId, token, userId, new Callback<ItemDetailsResponse>() {
            @Override
            public void success(ItemDetailsResponse results, Response response) {
                progressBar.setVisibility(View.GONE);
                showDetails(results);
            }

            @Override
            public void failure(RetrofitError error) {
                // When the device is offline a failure shows the no-internet dialog, otherwise a
                // long toast. Either way the progress bar is hidden afterwards.
                if(!AppUtils.isNetworkConnected(NonTiresDetails.this))
                {
                    AppUtils.showNoInternetDialog(NonTiresDetails.this);
                }else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();

                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The image always comes from the English record, whatever the language. Name and description
     * follow the stored language, and any value other than "en" selects the Arabic record. An
     * empty image URL leaves the image view as it is.
     */
    private void showDetails(ItemDetailsResponse results)
    {
        imageUrl = results.getEnglish().getImage();
        if(!imageUrl.equals(""))
        {
            Glide.with(getApplicationContext()).load(imageUrl).into(patternImage);
        }
        if(AppUtils.getLoggedInLanguage(NonTiresDetails.this,"language").equals("en"))
        {
            descriptionView.setText(results.getEnglish().getDescription());
            titleView.setText(results.getEnglish().getName());
        }else
        {
            descriptionView.setText(results.getArabic().getDescription());
            titleView.setText(results.getArabic().getName());
        }
    }

    /**
     * Type "1" shows a plain dialog and any other type shows a notification with actions. The type
     * extra is dereferenced directly, so broadcasts must carry it.
     */
    private void handlePushIntent(Intent intent) {
        if (!intent.getStringExtra("type").equals("1")) {
            AppUtils.showNotificationWithActions(intent, NonTiresDetails.this);
        } else
            AppUtils.showNotificationDialog(intent, NonTiresDetails.this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_non_tires_details);
        titleView = (TextView)findViewById(R.id.txt_title);
        patternImage = (ImageView)findViewById(R.id.img_pattern);
        descriptionView = (TextView)findViewById(R.id.txt_pattern);
        progressBar = (ProgressBar)findViewById(R.id.prg_bar);
        Bundle extras = getIntent().getExtras();
        // The bar is visible by default. It is hidden only on the extras path below or when the
        // request finishes.
        progressBar.setVisibility(View.VISIBLE);
        if(extras!=null)
        {
            description = extras.getString("description");
            // Without a description only the id is passed; details are then loaded in onResume.
            if(description == null || description.equals(""))
            {
                itemId = extras.getString("id");
            }else {
                progressBar.setVisibility(View.GONE);
                imageUrl = extras.getString("image");
                title = extras.getString("name");
            }
        }
        AppUtils.logContentSelected(NonTiresDetails.this,"NonTiresDetails");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            AppUtils.applyStatusBarStyle(this);
        }
        // This repeats the description test above, so the views are filled here only when the
        // extras carried a non-empty description. Glide then loads the image from the passed URL.
        if(description!=null && !description.equals("")) {
            Glide.with(this)
                    .load(imageUrl)
                    .into(patternImage);
            descriptionView.setText(description);
            titleView.setText(title);
        }
        // The receiver is registered for both "complete" and "pushNotification", but only
        // "pushNotification" triggers handling; any other action is just logged.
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
        // This pairs with the registration in onResume, so push handling happens only while the
        // activity is in the foreground and the receiver is not registered twice.
        LocalBroadcastManager.getInstance(NonTiresDetails.this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(NonTiresDetails.this).registerReceiver(receiver,
                new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(NonTiresDetails.this).registerReceiver(receiver,
                new IntentFilter("pushNotification"));
        // Credentials are reread on every resume, and a load is issued on every resume while
        // itemId is set, so returning to this screen refetches the item.
        userId = AppUtils.getLoggedInString(NonTiresDetails.this,"userId");
        token = AppUtils.getLoggedInString(NonTiresDetails.this,"token");
        if(itemId!=null)
        {
            loadDetails(itemId,token,userId);
        }
    }
}
