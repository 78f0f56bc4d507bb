/*
 * Shows one pattern or tire with its image and description, and lists the tire kinds the server
 * returns for it, each of which opens PatternsActivity. onCreate reads the pattern id, tire id,
 * description, image and pattern text from the launching intent's extras. onResume fills the
 * header from them and calls loadKinds, whose success callback hands the response to handleKinds.
 * handleKinds flattens the tires of the group matching the language into the kinds list, which
 * both the adapter and the item click listener use. Push broadcasts are handled only while the
 * screen is resumed.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import telvoto.fitandfix.R;
import telvoto.fitandfix.adapters.PromotionsAdapter;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.model.QuadString;
import telvoto.fitandfix.model.TireGroupsResponse;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TiresKindsActivity extends AppCompatActivity {

    ImageView tireImageView;
    TextView descriptionView, tireNameView;
    String selectedTireId, selectedPatternId, selectedDescription, selectedImage, patternText;
    /**
     * Each entry holds a tire's id, name, description and image in its first to fourth slots. The
     * click listener reads the id back by list position.
     */
    ArrayList<QuadString> kinds;
    ListView kindsList;
    String authToken, userId;
    ProgressBar progressBar;
    BroadcastReceiver pushReceiver;

    /**
     * Reads the login values fresh on each call, then requests details for the pattern and tire. A
     * tire id of "0" is sent unchanged when a whole pattern was chosen. The result arrives
     * asynchronously in one of the callbacks.
     */
    private void loadKinds(String patternId, String tireId) {
        userId = AppUtils.getLoggedInString(this, "userId");
        authToken = AppUtils.getLoggedInString(this, "token");

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(SiteUrls.baseUrl)
                .setLogLevel(RestAdapter.LogLevel.NONE).build();
        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        api.getTireDetails(patternId, tireId, authToken,userId , new Callback<TireGroupsResponse>() {
            @Override
            public void success(TireGroupsResponse tiresKinds, Response response) {
                handleKinds(tiresKinds, response);
            }

            @Override
            public void failure(RetrofitError error) {
                // Offline gets the no-connection dialog and a failure while connected gets a
                // toast. The spinner is hidden either way.
                if(!AppUtils.isNetworkConnected(TiresKindsActivity.this))
                    AppUtils.showNoInternetDialog(TiresKindsActivity.this);
                else{
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void handleKinds(TireGroupsResponse tiresKinds, Response response) {
        progressBar.setVisibility(View.GONE);
        // A new list is made each time, so a reload on resume replaces the previous kinds instead
        // of appending to them.
        kinds = new ArrayList<>();
        // "en" reads the English group and any other saved language reads the Arabic one. Both
        // loops copy the same four fields into the same slots.
        if (AppUtils.getLoggedInLanguage(this, "language").equals("en")) {
            for (int i = 0; i < tiresKinds.getEnglishKinds().getTires().size(); i++) {
                QuadString temp = new QuadString();
                temp.setFourth(tiresKinds.getEnglishKinds().getTires().get(i).getImage());
                temp.setFirst(tiresKinds.getEnglishKinds().getTires().get(i).getId());
                temp.setSecond(tiresKinds.getEnglishKinds().getTires().get(i).getName());
                temp.setThird(tiresKinds.getEnglishKinds().getTires().get(i).getDescription());
                kinds.add(temp);
            }
        } else {
            for (int i = 0; i < tiresKinds.getArabicKinds().getTires().size(); i++) {
                QuadString temp = new QuadString();
                temp.setFourth(tiresKinds.getArabicKinds().getTires().get(i).getImage());
                temp.setFirst(tiresKinds.getArabicKinds().getTires().get(i).getId());
                temp.setSecond(tiresKinds.getArabicKinds().getTires().get(i).getName());
                temp.setThird(tiresKinds.getArabicKinds().getTires().get(i).getDescription());
                kinds.add(temp);
            }
        }

        // The adapter and the click listener share this list, so item positions map straight to
        // kinds entries.
        PromotionsAdapter promotionsAdapter = new PromotionsAdapter(kinds, this, R.layout.tires_sub_list);
        kindsList.setAdapter(promotionsAdapter);
    }

    private void handlePush(Intent intent) {
        // Type "1" opens a dialog and any other type shows a notification with actions. The intent
        // must carry a type string.
        if (!intent.getStringExtra("type").equals("1")) {
        AppUtils.showNotificationWithActions(intent ,this);
        }
        else {
            AppUtils.showNotificationDialog(intent ,this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tires_kinds);
        progressBar = (ProgressBar) findViewById(R.id.prg_bar);
        tireNameView = (TextView) findViewById(R.id.txt_tire);
        descriptionView = (TextView) findViewById(R.id.txt_desc);
        tireImageView = (ImageView) findViewById(R.id.img_tirepro);
        kindsList = (ListView) findViewById(R.id.lst_tires);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            AppUtils.applyStatusBarStyle(this);

        Bundle extras = getIntent().getExtras();

        // Without extras these fields stay null, and onResume calls equals on the tire id, so this
        // screen must be started with a tireId extra.
        if (extras != null) {
            selectedDescription = extras.getString("description");
            selectedTireId = extras.getString("tireId");
            selectedPatternId = extras.getString("patternId");
            patternText = extras.getString("patterntxt");
            selectedImage = extras.getString("image");
        }

        AppUtils.logContentSelected(this, "TiresKindsActivity");

        kindsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(TiresKindsActivity.this, PatternsActivity.class);
                // Only the kind's id, its first slot, is passed on to the patterns screen.
                i.putExtra("id", kinds.get(position).getFirst());
                startActivity(i);
            }
        });

        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("", "onReceive: ");
                Log.e("", "onReceive: " + intent.getAction());
                if (intent.getAction().equals("pushNotification")) {
                    handlePush(intent);
                }
            }
        };
    }

    @Override
    protected void onPause() {
        // One unregister call drops the receiver from both filters registered in onResume.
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
        // Registering on each resume and unregistering on each pause keeps the receiver active
        // only while this screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
        // Tire id "0" marks a pattern chosen without tires, and only this branch sets the pattern
        // name on the name view. Both branches hide that view, show the image and description, and
        // load kinds for the same ids.
        if (selectedTireId.equals("0")) {
            descriptionView.setText(selectedDescription);
            tireNameView.setText(patternText);
            tireImageView.setVisibility(View.VISIBLE);
            tireNameView.setVisibility(View.GONE);
            Glide.with(this).load(selectedImage).into(tireImageView);
            loadKinds(selectedPatternId, selectedTireId);
        }
        else {
            tireImageView.setVisibility(View.VISIBLE);
            tireNameView.setVisibility(View.GONE);
            descriptionView.setText(selectedDescription);
            Glide.with(this).load(selectedImage).into(tireImageView);
            loadKinds(selectedPatternId, selectedTireId);
        }


    }
}
