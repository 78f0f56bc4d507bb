/*
 * Keeps small app-wide helpers over the default SharedPreferences, the ConnectivityManager and
 * AlertDialog. String settings read back "" when missing, except the language, which reads back
 * "en". One static no-internet dialog is shared by every activity: showNoInternetDialog replaces
 * it unless the same activity is already showing it, and dismissNoInternetDialog closes whichever
 * dialog is held. The push dialogs show the push's "message" extra, and the action variant also
 * opens PromotionsDetailsActivity with the push's "id".
 */
package telvoto.fitandfix.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import telvoto.fitandfix.R;
import telvoto.fitandfix.activities.PromotionsDetailsActivity;

/**
 * Shared helpers: the saved settings (the same store LocaleHelper uses), the network state, the
 * no-internet and push dialogs, and the status bar colour.
 */
public class AppUtils {
    /**
     * At most one dialog is held for the whole app, and because the field is static it keeps a
     * reference to its owner activity until it is dismissed or replaced.
     */
    private static AlertDialog noInternetDialog;

    public static void setLoggedInString(Context context, String key, String value) {
        // apply() writes to disk in the background but updates the in-memory values at once, so a
        // getLoggedInString call made right after it already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getLoggedInString(Context context, String key) {
        // A missing key reads as "", so callers can't tell a stored empty string from an absent
        // one; before sign-in, for example, "userId" returns "".
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static String getLoggedInLanguage(Context context, String key) {
        // Reads the same store as getLoggedInString, but a missing key reads as "en", so a fresh
        // install shows English.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "en");
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and the null check
        // counts that as disconnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows the no-internet dialog on this activity unless it is already showing there.
     */
    public static void showNoInternetDialog(Activity activity) {
        // A dialog still showing on another activity does not block this one, and the held
        // reference is then replaced by the new dialog.
        if (noInternetDialog != null && noInternetDialog.isShowing()
                && noInternetDialog.getOwnerActivity() == activity) {
            return;
        }
        noInternetDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.internetconnection)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Setting the owner is what lets the check above recognise a repeat call from the same
        // activity.
        noInternetDialog.setOwnerActivity(activity);
        noInternetDialog.show();
    }

    public static void dismissNoInternetDialog(Activity activity) {
        // Closes the held dialog whichever activity is passed, and clears the field so the next
        // show builds a fresh dialog.
        if (noInternetDialog != null) {
            noInternetDialog.dismiss();
            noInternetDialog = null;
        }
    }

    /**
     * Lollipop and later only: every caller checks the version first.
     */
    public static void applyStatusBarStyle(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.redbuttons));
    }

    public static void logContentSelected(Context context, String name) {
        // Only writes to logcat under the tag "ContentSelected".
        Log.i("ContentSelected", name);
    }

    /**
     * Push type "1": only the message text.
     */
    public static void showNotificationDialog(Intent intent, Activity activity) {
        // The positive button's null listener still dismisses the dialog on tap.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(intent.getStringExtra("message"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Other push types: the message text and an action that opens the promotion with the push's id.
     */
    public static void showNotificationWithActions(Intent intent, final Activity activity) {
        // Read into a final local before the dialog is built, because the click listener runs
        // later and needs this push's id.
        final String id = intent.getStringExtra("id");
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(intent.getStringExtra("message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent details = new Intent(activity, PromotionsDetailsActivity.class);
                        details.putExtra("id", id);
                        // Started from the activity that shows the dialog. Cancel has a null
                        // listener, so it only closes the dialog.
                        activity.startActivity(details);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
