/*
 * Hosts the no-internet dialog. It is started with an "isOpen" extra: "1" shows the dialog, and
 * any other value dismisses it and finishes the screen; the same check runs again on each resume.
 * A system-wide "finish_alert" broadcast closes it, and the static isOpen flag is true only
 * between onStart and onStop.
 */
package telvoto.fitandfix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import telvoto.fitandfix.R;
import telvoto.fitandfix.services.AppUtils;

public class InternetActivity extends AppCompatActivity {
    /**
     * Static, so other code can ask whether this screen is currently started without holding a
     * reference to it.
     */
    public static boolean isOpen=false;

    BroadcastReceiver finishReceiver;
    String openFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet);

        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            openFlag = extras.getString("isOpen");
        }

        // Anything other than "1" means the connection is back, so the dialog is dismissed and the
        // screen closes itself.
        if (openFlag .equals("1"))
        {
            AppUtils.showNoInternetDialog(this);
        } else {
            AppUtils.dismissNoInternetDialog(this);
            finish();
        }

        // Registered on the context here and unregistered in onDestroy, so "finish_alert" still
        // closes the screen while it is paused or stopped.
        registerReceiver(finishReceiver, new IntentFilter(
                "finish_alert"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the onCreate check, because onResume also runs when the screen returns to the
        // front.
        if (openFlag .equals("1"))
        {
            AppUtils.showNoInternetDialog(this);
        } else {
            AppUtils.dismissNoInternetDialog(this);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isOpen=true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isOpen=false;
    }
}
