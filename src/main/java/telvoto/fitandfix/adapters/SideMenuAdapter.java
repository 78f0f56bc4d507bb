/*
 * Builds the side menu rows from two parallel arrays of titles and icon resources, and wires each
 * row to a screen. The action is chosen by comparing the row's shown title with localized string
 * resources, so the titles must be those same strings in the current language. Most rows only
 * start an activity. The logout row calls the server through Retrofit and shows the server's
 * message in the user's language. On success it goes to the login screen, clears the stored user
 * id and logs out of Facebook. All logout clicks share the activity's one progress bar.
 */
package telvoto.fitandfix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;

import telvoto.fitandfix.R;
import telvoto.fitandfix.activities.AboutUsActivity;
import telvoto.fitandfix.activities.BranchedActivity;
import telvoto.fitandfix.activities.ContactUsActivity;
import telvoto.fitandfix.activities.FeedBackActivity;
import telvoto.fitandfix.activities.LanguageActivity;
import telvoto.fitandfix.activities.LoginActivity;
import telvoto.fitandfix.activities.NonTiresActivity;
import telvoto.fitandfix.activities.PromotionsActivity;
import telvoto.fitandfix.activities.ServicesActivity;
import telvoto.fitandfix.activities.TiresActivity;
import telvoto.fitandfix.activities.UserProfileActivity;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.model.StatusResponse;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SideMenuAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Shown titles, indexed together with icons. It must have at least as many entries as icons,
     * because the row count comes from icons.
     */
    private String[] titles;
    /**
     * Drawable resource ids; the length of this array is the row count.
     */
    private int[] icons;
    LinearLayout sideLayout;
    TextView sideTitle;
    ProgressBar progressBar;

    public SideMenuAdapter(Activity activity, String[] titles, int[] icons) {
        this.activity = activity;
        this.titles = titles;
        this.icons = icons;
        // The bar is looked up once in the activity's layout, so the adapter must be created after
        // the activity's content view contains a bar with this id.
        progressBar = (ProgressBar) activity.findViewById(R.id.prg_bar);
    }

    @Override
    public int getCount() {
        // The row count follows icons only; for example, 10 icons and 10 titles give 10 rows.
        return icons.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the icon resource id for the row, not its title.
        return icons[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent, so the root's layout params from the XML are
            // not applied.
            view = inflater.inflate(R.layout.menu_main_layout, null);
        }

        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // Each row is at least one fourteenth of the screen height. On a screen 1920 pixels high
        // that is 1920 / 14 = 137 pixels, because integer division drops the remainder.
        int itemHeight = screenHeight / 14;
        // sideTitle and sideLayout are fields that are overwritten on every bind, so they only
        // refer to the row bound last. None of the listeners below read them.
        sideTitle = (TextView) view.findViewById(R.id.txt_side);

        sideLayout = (LinearLayout) view.findViewById(R.id.lin_side);
        sideLayout.setMinimumHeight(itemHeight);

        ImageView icon = (ImageView) view.findViewById(R.id.img_side);
        icon.setImageResource(icons[i]);
        sideTitle.setText(titles[i]);

        // The comparison uses the text that was just set. Because it checks against the localized
        // string, the same screen is picked in any language.
        if (sideTitle.getText().toString().equals(activity.getResources().getString(R.string.services))) {
            sideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This is plain navigation: the current activity stays on the back stack under
                    // the new screen.
                    Intent in = new Intent(activity, ServicesActivity.class);
                    activity.startActivity(in);
                }
            });
        } else if (sideTitle.getText().toString().equals(activity.getResources().getString(R.string.branches))) {
            sideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(activity, BranchedActivity.class);
                    activity.startActivity(in);
                }
            });
        } else if (sideTitle.getText().toString().equals(activity.getResources().getString(R.string.promotions))) {
            sideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(activity, PromotionsActivity.class);
                    activity.startActivity(in);
                }
            });
        } else if (sideTitle.getText().toString().equals(activity.getResources().getString(R.string.tires))) {
            sideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(activity, TiresActivity.class);
                    activity.startActivity(in);
                }
            });
        } else if (sideTitle.getText().toString().equals(activity.getResources().getString(R.string.nontires))) {
            sideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(activity, NonTiresActivity.class);
                    activity.startActivity(in);
                }
            });
        } else if (sideTitle.getText().toString().equals(activity.getResources().getString(R.string.contactus))) {
            sideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(activity, ContactUsActivity.class);
                    activity.startActivity(in);
                }
            });
        } else if (sideTitle.getText().toString().equals(activity.getResources().getString(R.string.feedback))) {
            sideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(activity, FeedBackActivity.class);
                    activity.startActivity(in);
                }
            });
        } else if (sideTitle.getText().toString().equals(activity.getResources().getString(R.string.languages))) {
            sideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(activity, LanguageActivity.class);
                    activity.startActivity(in);
                }
            });
        } else if (sideTitle.getText().toString().equals(activity.getResources().getString(R.string.profile))) {
            sideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(activity, UserProfileActivity.class);
                    activity.startActivity(in);
                }
            });
        } else if (sideTitle.getText().toString().equals(activity.getResources().getString(R.string.logout))) {
            sideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bar is hidden again when the server answers or the request fails.
                    progressBar.setVisibility(View.VISIBLE);
                    // A new RestAdapter and API proxy are built on each click, with full request
                    // and response logging, against the shared base URL.
                    RestAdapter adapter = new RestAdapter.Builder().setEndpoint(SiteUrls.baseUrl).setLogLevel(RestAdapter.LogLevel.FULL).build();
                    FitAndFixApi api = adapter.create(FitAndFixApi.class);
                    // Sends the stored user id, device id and token, read through AppUtils. The
                    // user id is passed twice, and is also the fourth argument.
                    api.logout(AppUtils.getLoggedInString(activity, "userId"), AppUtils.getLoggedInString(activity, "deviceId"), AppUtils.getLoggedInString(activity, "token"),
                            AppUtils.getLoggedInString(activity, "userId"), new Callback<StatusResponse>() {
                                @Override
                                public void success(StatusResponse statusResponse, Response response) {
                                    // The toast text follows the stored language: "en" shows the
                                    // English message, and any other value shows the Arabic one.
                                    if (AppUtils.getLoggedInLanguage(activity, "language").equals("en")) {
                                        Toast.makeText(activity, statusResponse.getEnglish(), Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(activity, statusResponse.getArabic(), Toast.LENGTH_LONG).show();
                                    }
                                    progressBar.setVisibility(View.GONE);
                                    // Only a success value of "1" logs the user out. Any other
                                    // answer shows the message and leaves the user on the current
                                    // screen.
                                    if (statusResponse.getSuccess().equals("1")) {
                                        // The login screen is started and this activity is
                                        // finished. After that the stored user id is emptied and
                                        // the Facebook session is ended, so no logged-in user
                                        // remains.
                                        Intent logout = new Intent(activity, LoginActivity.class);
                                        activity.startActivity(logout);
                                        activity.finish();
                                        AppUtils.setLoggedInString(activity, "userId", "");
                                        LoginManager.getInstance().logOut();
                                    }
                                }

                                // On a network or server error the user stays logged in and is told.
                                @Override
                                public void failure(RetrofitError error) {
                                    progressBar.setVisibility(View.GONE);
                                    // With no connection a dialog is shown. When connected, the
                                    // failure is reported with the connection message in a toast.
                                    if (!AppUtils.isNetworkConnected(activity)) {
                                        AppUtils.showNoInternetDialog(activity);
                                    } else {
                                        Toast.makeText(activity, activity.getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
            });
        }else if(sideTitle.getText().toString().equals(activity.getResources().getString(R.string.about_us))){
            sideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Navigates the same way as the other rows, with no extra data in the intent.
                    Intent in=new Intent(activity,AboutUsActivity.class);
                    activity.startActivity(in);
                }
            });
        }

        return view;
    }
}
