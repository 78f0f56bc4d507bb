/*
 * Shows the non-tire product catalogue in an expandable list, loaded from the API with the stored
 * token and userId, and reloaded on every onResume. The response replaces productCatalog, and the
 * click and expand listeners read from it by the list positions of the adapter built from the same
 * response. A tapped sub product, or an expanded group that has no sub products, opens
 * NonTiresDetails with description, image, name and id extras taken from the English or Arabic
 * list. The search icon first reveals the search field and then opens NonTiresSearchActivity. A
 * local broadcast receiver turns push broadcasts into notification dialogs while the screen is
 * visible.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import telvoto.fitandfix.R;
import telvoto.fitandfix.adapters.TiresAdapter;
import telvoto.fitandfix.model.FitAndFixApi;
import telvoto.fitandfix.model.ProductsResponse;
import telvoto.fitandfix.services.AppUtils;
import telvoto.fitandfix.services.SiteUrls;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NonTiresActivity extends AppCompatActivity {
    ExpandableListView productsList;
    /**
     * Starts as an empty ProductsResponse and is replaced by each loadProducts response; the
     * listeners index its English and Arabic lists by the same group and child positions.
     */
    ProductsResponse productCatalog;
    String selectedImage, selectedDescription, selectedName;
    ImageView searchIcon;
    EditText searchField;
    /**
     * Only the first click changes this value, from 0 to 1. Later clicks find it odd and open the
     * search screen.
     */
    int searchClickCount = 0;
    ProgressBar progressBar;
    BroadcastReceiver pushReceiver;

    /**
     * Shows the progress bar and requests the catalogue. Each success builds a new TiresAdapter
     * from the response, and any failure hides the bar and shows the offline dialog or a toast.
     */
    private void loadProducts(String token, String userId) {
        progressBar.setVisibility(View.VISIBLE);
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(SiteUrls
                .baseUrl).setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        FitAndFixApi api = restAdapter.create(FitAndFixApi.class);
        api.getNonTireProducts(token, userId, new retrofit.Callback<ProductsResponse>() {
            @Override
            public void success(ProductsResponse productCatalog, Response response) {
                progressBar.setVisibility(View.GONE);
                // The field is assigned before the null check, so the listeners always see the
                // latest response.
                NonTiresActivity.this.productCatalog = productCatalog;
                if (productCatalog != null) {
                    TiresAdapter productsAdapter = new TiresAdapter(NonTiresActivity.this, productCatalog);
                    productsList.setAdapter(productsAdapter);

                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                progressBar.setVisibility(View.GONE);
                if (!AppUtils.isNetworkConnected(NonTiresActivity.this)) {
                    AppUtils.showNoInternetDialog(NonTiresActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * A "type" extra of "1" gets a plain notification dialog, and any other value gets the dialog
     * with actions; the extra must be present, because equals is called on it.
     */
    private void handlePushNotification(Intent intent) {
        if(!intent.getStringExtra("type").equals("1")){
            AppUtils.showNotificationWithActions(intent, NonTiresActivity.this);

        }else{
            AppUtils.showNotificationDialog(intent, NonTiresActivity.this);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_non_tires);
        progressBar = (ProgressBar) findViewById(R.id.prg_bar);
        productsList = (ExpandableListView) findViewById(R.id.lst_tires);
        searchIcon = (ImageView) findViewById(R.id.img_search);
        searchField = (EditText) findViewById(R.id.et_search);
        // Placeholder until the first response arrives in loadProducts.
        productCatalog = new ProductsResponse();
        AppUtils.logContentSelected(this,"NonTiresActivity");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppUtils.applyStatusBarStyle(this);
        }

        productsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // Stored language "en" reads the English list, and any other value reads the
                // Arabic one at the same positions.
                if(AppUtils.getLoggedInLanguage(NonTiresActivity.this,"language").equals("en")) {
                    selectedDescription = productCatalog.getEnglish().get(groupPosition).getSubProducts().get(childPosition).getDescription();
                    selectedImage=productCatalog.getEnglish().get(groupPosition).getSubProducts().get(childPosition).getImage();
                    selectedName=productCatalog.getEnglish().get(groupPosition).getSubProducts().get(childPosition).getName();
                }
                else{
                    selectedDescription = productCatalog.getArabic().get(groupPosition).getSubProducts().get(childPosition).getDescription();
                    selectedImage=productCatalog.getArabic().get(groupPosition).getSubProducts().get(childPosition).getImage();
                    selectedName=productCatalog.getArabic().get(groupPosition).getSubProducts().get(childPosition).getName();
                }
                Intent intent = new Intent(NonTiresActivity.this,NonTiresDetails.class);
                intent.putExtra("description",selectedDescription);
                intent.putExtra("image",selectedImage);
                intent.putExtra("name",selectedName);
                // The id is always taken from the English list, whatever the display language.
                intent.putExtra("id",productCatalog.getEnglish().get(groupPosition).getSubProducts().get(childPosition).getId());
                startActivity(intent);
                // Returning true marks the child click as handled.
                return true;
            }
        });

        pushReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.e("", "onReceive: ");
                Log.e("", "onReceive: "+intent.getAction().toString());
                if (intent.getAction().equals(
                        "pushNotification")) {
                    handlePushNotification(intent);

                }
            }
        };

        // Only a group whose English entry has zero sub products opens a details screen; groups
        // with children just expand.
        productsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {

                // A group without sub products opens its own details
                if (productCatalog.getEnglish().get(i).getSubProducts().size()==0){
                    if(AppUtils.getLoggedInLanguage(NonTiresActivity.this,"language").equals("en")) {
                        String description = productCatalog.getEnglish().get(i).getDescription();
                        String name=productCatalog.getEnglish().get(i).getName();
                        String image=productCatalog.getEnglish().get(i).getImage();
                        String selectedId=productCatalog.getEnglish().get(i).getId();
                        Intent intent = new Intent(NonTiresActivity.this,NonTiresDetails.class);
                        intent.putExtra("description",description);
                        intent.putExtra("image",image);
                        intent.putExtra("name",name);
                        intent.putExtra("id",selectedId);
                        startActivity(intent);
                    }
                    else{
                        String description = productCatalog.getArabic().get(i).getDescription();
                        String name=productCatalog.getArabic().get(i).getName();
                        String image=productCatalog.getArabic().get(i).getImage();
                        String selectedId=productCatalog.getArabic().get(i).getId();
                        Intent intent = new Intent(NonTiresActivity.this,NonTiresDetails.class);
                        intent.putExtra("description",description);
                        intent.putExtra("image",image);
                        intent.putExtra("name",name);
                        intent.putExtra("id",selectedId);
                        startActivity(intent);
                    }
                }

            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At 0 the field is shown and the count becomes 1; from then on 1 % 2 is 1, so
                // each click opens the search with the current text.
                if (searchClickCount % 2 == 0) {
                    searchField.setVisibility(View.VISIBLE);
                    searchClickCount += 1;
                } else {
                    Intent intent = new Intent(NonTiresActivity.this, NonTiresSearchActivity.class);
                    intent.putExtra("search_text", searchField.getText().toString());
                    startActivity(intent);
                }
            }
        });

        // The keyboard search action opens the search screen and consumes the event; any other
        // action hides the keyboard and returns false.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = searchField.getText().toString();
                    Intent intent = new Intent(NonTiresActivity.this, NonTiresSearchActivity.class);
                    intent.putExtra("search_text", searchText);
                    startActivity(intent);
                    handled = true;
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                }
                return handled;
            }
        });
    }

    @Override
    protected void onPause() {
        // Pairs with the registrations in onResume, so no push dialogs appear while the screen is
        // paused.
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
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("complete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));

        String uid = AppUtils.getLoggedInString(NonTiresActivity.this, "userId");

        // The catalogue is fetched again every time the screen returns to the foreground, using
        // the userId and token stored at login.
        loadProducts(AppUtils.getLoggedInString(NonTiresActivity.this, "token"), uid);
    }
}
