/*
 * Lets the user choose Arabic or English. The two radio buttons are kept mutually exclusive by
 * their own click listeners, each unchecking the other. Save writes "ar" or "en" under the
 * "language" key that other screens read, then returns to HomePage. If neither button is checked,
 * the stored value is left unchanged but the screen still navigates home.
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
import android.widget.Button;
import android.widget.RadioButton;

import telvoto.fitandfix.R;
import telvoto.fitandfix.services.AppUtils;

public class LanguageActivity extends AppCompatActivity {
    RadioButton arabicButton, englishButton;
    Button saveButton;
    BroadcastReceiver pushReceiver;

    private void handlePush(Intent intent){
        if (!intent.getStringExtra("type").equals("1"))
            AppUtils.showNotificationWithActions(intent, this);
        else
            AppUtils.showNotificationDialog(intent, this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        arabicButton = (RadioButton)findViewById(R.id.radioButton);
        englishButton = (RadioButton)findViewById(R.id.radioButton1);
        saveButton = (Button)findViewById(R.id.btn_save);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.applyStatusBarStyle(this);
        }
        AppUtils.logContentSelected(this, "LanguageActivity");


        // A checked Arabic button unchecks English, so at most one choice is checked when save is
        // pressed.
        arabicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(arabicButton.isChecked())
                {
                    englishButton.setChecked(false);
                }
            }
        });

        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(englishButton.isChecked())
                {
                    arabicButton.setChecked(false);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arabic is tested first; the listeners keep both buttons from being checked at
                // once.
                if(arabicButton.isChecked())
                {
                    AppUtils.setLoggedInString(LanguageActivity.this, "language", "ar");

                } else if(englishButton.isChecked()){
                    AppUtils.setLoggedInString(LanguageActivity.this, "language", "en");
                }

                Intent homeIntent = new Intent(LanguageActivity.this, HomePage.class);
                // CLEAR_TOP removes the screens stacked above an existing HomePage, so back from
                // home does not return here. HomePage's onResume then re-reads the new language.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);

            }
        });

        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("", "onReceive: ");
                Log.e("", "onReceive: " + intent.getAction().toString());
                // Only "pushNotification" broadcasts are handled; "complete" ones reach this
                // receiver and are only logged.
                if (intent.getAction().equals("pushNotification")){
                    handlePush(intent);
                }
            }
        };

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
}
