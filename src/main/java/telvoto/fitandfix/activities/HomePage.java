/*
 * Main menu screen of the app. The stored language is applied to the locale before the layout is
 * inflated and again on every resume, and it also decides which side the drawer opens from: left
 * for "en", right for anything else. The menu button toggles the drawer based on its actual state.
 * Public methods that take a View open the other screens, and pressing back sends the user to the
 * device home screen.
 */
package telvoto.fitandfix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import telvoto.fitandfix.R;
import telvoto.fitandfix.adapters.SideMenuAdapter;
import telvoto.fitandfix.model.LocaleHelper;
import telvoto.fitandfix.services.AppUtils;

public class HomePage extends AppCompatActivity {
    ImageView menuButton;
    ListView drawerList;
    BroadcastReceiver pushReceiver;
    private DrawerLayout drawerLayout;
    /**
     * 1 after openDrawer, 0 after closeDrawer. The menu button asks the drawer itself, so a drawer
     * closed by swipe or by a tap outside opens again on the next tap.
     */
    int drawerOpenFlag=0;
    String language;

    /**
     * Push type "1" shows a plain dialog; any other type shows a notification with actions.
     */
    private void handlePush(Intent intent){
        if (!intent.getStringExtra("type").equals("1"))
            AppUtils.showNotificationWithActions(intent, this);
        else
            AppUtils.showNotificationDialog(intent, this);
    }

    public void branches(View v){
        startActivity(new Intent(this, BranchedActivity.class));
    }

    public void contactus(View v){
        startActivity(new Intent(this, ContactUsActivity.class));
    }

    /**
     * Opens the drawer from the side that matches the stored language, so the gravity here must
     * agree with the drawer's side in the layout.
     */
    public void openDrawer(){
        drawerOpenFlag = 1;
        if(language.equals("en")) {
            drawerLayout.openDrawer(Gravity.LEFT);
        } else
        {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    public void closeDrawer(){
        drawerOpenFlag = 0;
        if(language.equals("en")) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else
        {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    public void nontires(View v){
        startActivity(new Intent(this, NonTiresActivity.class));
    }

    @Override
    public void onBackPressed() {
        // The base call finishes this screen; the HOME intent then brings the launcher forward, so
        // back never reveals a screen beneath the menu.
        super.onBackPressed();
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory( Intent.CATEGORY_HOME );
        startActivity(homeIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppUtils.logContentSelected(this, "HomePage");
        language = AppUtils.getLoggedInLanguage(this, "language");
        // Must run before setContentView so the layout's strings and resources resolve in the
        // chosen language.
        LocaleHelper.setLocale(this, language);
        setContentView(R.layout.activity_home_page);
        AccessToken.getCurrentAccessToken();
        drawerList = (ListView)findViewById(R.id.left_drawer);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_lay);
        menuButton = (ImageView)findViewById(R.id.menu_img);
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("", "onReceive: ");
                Log.e("", "onReceive: " + intent.getAction());
                if (intent.getAction().equals("pushNotification")){
                    handlePush(intent);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.applyStatusBarStyle(this);
        }

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(drawerList)) {
                    closeDrawer();
                } else {
                    openDrawer();
                }
            }
        });

        String[] titles = getResources().getStringArray(R.array.nav_drawer_items);
        // Icons are paired with the titles array by position, eleven here, so adding or reordering
        // a menu item means changing both together.
        int icons[] = {R.drawable.branches_menu, R.drawable.services_menu, R.drawable.promotion_menu, R.drawable.tiresmenu, R.drawable.nontiresmenu, R.drawable.contact_menu, R.drawable.feedback_menu,
                R.drawable.language_menu,  R.drawable.profile_menu, R.drawable.about_us, R.drawable.logout_menu};
        SideMenuAdapter adapter = new SideMenuAdapter(this, titles, icons);
        drawerList.setAdapter(adapter);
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

        // Read again on resume so that the drawer side and the locale follow a language changed on
        // another screen.
        language = AppUtils.getLoggedInLanguage(this, "language");
        LocaleHelper.setLocale(this, language);

        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));
    }

    public void promotion(View view){
        startActivity(new Intent(this, PromotionsActivity.class));
    }

    public void services(View view){
        startActivity(new Intent(this, ServicesActivity.class));
    }

    public void tires(View view){
        startActivity(new Intent(this, TiresActivity.class));
    }


}
