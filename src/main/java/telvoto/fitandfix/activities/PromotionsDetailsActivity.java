/*
 * Shows a promotion's title, body and image, taken from intent extras or, when no title is passed,
 * fetched from the server by id. onCreate reads the stored credentials and, if a title is present,
 * fills the views directly and hides the progress bar. Otherwise it keeps the id, and onResume
 * calls loadDetails whenever itemId is set, with showDetails filling the views in the stored
 * language. A local receiver registered in onResume and unregistered in onPause handles
 * push-notification broadcasts.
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

public class PromotionsDetailsActivity extends AppCompatActivity {
    /**
     * itemId stays null unless onCreate takes the id path, and that null check is what gates the
     * request in onResume.
     */
    String title,body,imageUrl,userId,token,itemId;
    TextView titleView,bodyView;
    ImageView promotionImage;
    BroadcastReceiver receiver;
    ProgressBar progressBar;
    /**
     * A new Retrofit client is built per call, and the token is passed before the user id as the
     * API expects.
     */
    private void loadDetails(String itemId,String token,String userId)
    {
        FitAndFixApi apiService;
        apiService= new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl).setLogLevel(RestAdapter.LogLevel.NONE)
                .build().create(FitAndFixApi.class);
       apiService.getPromotionDetails(itemId, token, userId, new Callback<ItemDetailsResponse>() {
           @Override
           public void success(ItemDetailsResponse results, Response response) {
                // The views are filled before the bar is hidden. Retrofit delivers this callback
                // on the main thread, so the views can be touched directly.
                showDetails(results);
               progressBar.setVisibility(View.GONE);

           }

           @Override
           public void failure(RetrofitError error) {
                // The bar is hidden first; an offline device then gets the no-internet dialog and
                // any other failure a long toast.
                progressBar.setVisibility(View.GONE);
               if(!AppUtils.isNetworkConnected(PromotionsDetailsActivity.this))
               {
                   AppUtils.showNoInternetDialog(PromotionsDetailsActivity.this);
               }else {
                   Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();

               }
           }
       });
    }

    /**
     * Name, description and image all follow the stored language, and any value other than "en"
     * uses the Arabic record. An empty image URL leaves the current image in place.
     */
    private void showDetails(ItemDetailsResponse results)
    {
        if(AppUtils.getLoggedInLanguage(this,"language").equals("en"))
        {
            bodyView.setText(results.getEnglish().getDescription());
            titleView.setText(results.getEnglish().getName());
            imageUrl = results.getEnglish().getImage();

        }else {
            bodyView.setText(results.getArabic().getDescription());
            titleView.setText(results.getArabic().getName());
            imageUrl = results.getArabic().getImage();
        }
        if(!imageUrl.equals(""))
        {
            Glide.with(this)
                    .load(imageUrl)
                    .into(promotionImage);
        }
    }

    /**
     * Type "1" shows a dialog and any other type an action notification. The type extra must be
     * present, since equals is called on it.
     */
    private void handlePushIntent(Intent intent) {
        if (!intent.getStringExtra("type").equals("1")) {
            AppUtils.showNotificationWithActions(intent, PromotionsDetailsActivity.this);
        } else
            AppUtils.showNotificationDialog(intent, PromotionsDetailsActivity.this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions_details);
        // Credentials are read once here and reused by every later load.
        userId = AppUtils.getLoggedInString(this,"userId");
        token = AppUtils.getLoggedInString(this,"token");
        progressBar = (ProgressBar)findViewById(R.id.prg_bar);
        Bundle extras = getIntent().getExtras();
        if(extras!=null)
        {
            title = extras.getString("title");
            // Without a title only the id is passed; details are then loaded in onResume.
            if(title==null || title.equals(""))
            {
                itemId = extras.getString("id");
            }else {
                // A title means the caller passed all the content, as PromotionsActivity does, so
                // no loading state is shown.
                progressBar.setVisibility(View.GONE);
                body = extras.getString("body");
                imageUrl = extras.getString("image");
            }

        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            AppUtils.applyStatusBarStyle(this);
        }
        AppUtils.logContentSelected(PromotionsDetailsActivity.this,"PromotionsDetailsActivity");
        // The views are bound after the extras are read but before they are filled below. The
        // progress bar was bound earlier because the extras branch already hides it.
        bodyView = (TextView)findViewById(R.id.txt_body);
        titleView = (TextView)findViewById(R.id.txt_title);
        promotionImage =  (ImageView)findViewById(R.id.img_promotion);
        if(title!=null && !title.equals("")) {
            bodyView.setText(body);
            titleView.setText(title);
            // The image extra is compared with an empty string, so a caller that passes a title
            // must also pass an image value.
            if (!imageUrl.equals("")) {
                Glide.with(this)
                        .load(imageUrl)
                        .into(promotionImage);
            }
        }
        // "complete" broadcasts also arrive here but are only logged; only "pushNotification" is
        // handled.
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
        // This balances the registrations in onResume, so push handling stops when the screen
        // leaves the foreground.
        LocalBroadcastManager.getInstance(PromotionsDetailsActivity.this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(PromotionsDetailsActivity.this).registerReceiver(receiver,
                new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(PromotionsDetailsActivity.this).registerReceiver(receiver,
                new IntentFilter("pushNotification"));
        // Only the id path triggers a request, and it repeats on every resume.
        if(itemId!=null){
            loadDetails(itemId,token,userId);
        }
    }
}
