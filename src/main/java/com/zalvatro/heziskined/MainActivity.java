/*
 * Drives the app's home screen, which shows three tabs: bundled preset skins, skins saved in the
 * app cache, and a featured panel. It also holds the ad-free subscription flow and the launch-time
 * server check. On creation the activity binds the Play billing service. When that service
 * connects, it reads owned subscriptions, stores the ad-free flag in the session, then calls
 * checkUserVerification, which starts the Retrofit verification request. The subscribe button and
 * onActivityResult form a second billing path, joined by request code 1001. Two inner adapters
 * share the list view and the shared localFiles list, and showingLocal records which adapter is in
 * use.
 */
package com.zalvatro.heziskined;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalvatro.heziskined.result.VerificationResult;
import com.zalvatro.heziskined.service.Service;
import com.zalvatro.heziskined.utils.AppConstants;
import com.zalvatro.heziskined.utils.SquareImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fields here are filled in onCreate and read by the listeners, the adapters and the billing
 * callbacks. Any code that touches the views must run after onCreate has assigned them.
 */
public class MainActivity extends BaseActivity {

    /**
     * Tab containers. Each tab's click listener sets the title, which panel is visible, the tab
     * text colours and, for two of the tabs, which adapter the shared list uses.
     */
    LinearLayout tabPresets, localTab, tabFeatured;

    /**
     * presetPanel holds the list for both the preset and local tabs. featuredPanel replaces it on
     * the featured tab. contentLayout is the area that showLoading swaps with loadingLayout.
     */
    RelativeLayout presetPanel, featuredPanel, contentLayout;
    LinearLayout loadingLayout;
    ImageView presetIcon, localIcon, featuredIcon;
    TextView presetLabel, localLabel, featuredLabel, emptyHint, subscribeButton, createButton, titleText, skinPackOption,  shareButton, aboutButton, helpButton;
    LinearLayout rateButton;
    /**
     * Both adapters feed the same listView. Only one is attached at a time, and switching tabs
     * calls setAdapter again.
     */
    FileAdapter localAdapter;
    SkinAdapter presetAdapter;
    ListView listView;
    /**
     * Files listed from the cache skin folder, in reverse listing order. The local-tab listener,
     * onResume and deleteSkin rebuild it, and FileAdapter reads it for its count and rows.
     */
    ArrayList<File> localFiles = new ArrayList<File>();
    /**
     * True only while the local tab is selected. onResume uses it to decide whether to reload
     * localFiles.
     */
    boolean showingLocal = false;
    /**
     * Holds the most recent 64x64 bitmap that a preset row's download button loaded, before it is
     * saved to cache and uploaded.
     */
    Bitmap capturedBitmap;
    int smallTextSize  = 14;
    int mediumTextSize = 16;
    int largeTextSize  = 25 + 7;

    /// google play in app billing variables
    IInAppBillingService billingService;
    String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Ad-free state. onCreate seeds it from the session, and the billing connection and a
     * successful purchase result can change it. It is written back to the session and passed to
     * the interstitial helpers.
     */
    boolean adsRemoved = false;
    /**
     * Kept as a field so both Retrofit callbacks in requestVerification can dismiss the same
     * dialog.
     */
    Dialog loadingDialog;





    /**
     * Shows exactly one of the two layouts. Passing true hides the content and shows the spinner
     * layout, and false does the reverse. The billing paths call it around purchase and query
     * steps.
     */
    void  showLoading(boolean visible){
        contentLayout.setVisibility(visible?View.GONE:View.VISIBLE);
        loadingLayout.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * Handles the result of the subscription purchase screen that the subscribe button starts with
     * request code 1001. Every branch, apart from a successful purchase of a product other than
     * the subscription, ends by hiding the loading layout, so the screen is not left on the
     * spinner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
        // Only 1001 is treated as a billing result. Any other request code just restores the
        // content layout.
        if (requestCode == 1001) {
            intent.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
            intent.getStringExtra("INAPP_DATA_SIGNATURE");

            // RESULT_OK means the purchase screen returned data. The productId is then read from
            // the JSON in INAPP_PURCHASE_DATA, and a JSONException is logged and leaves the ad
            // state unchanged.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    Log.e("JSONObject", "" + jo);
                    String productId = jo.getString("productId");
                    Log.e("productId", "You have bought the " + productId + ". Excellent choice, adventurer!");
                    // String.matches with this pattern has no regex metacharacters, so it acts as
                    // an exact whole-string comparison with the subscription id used in
                    // getBuyIntent.
                    if(productId.matches("no_ads_monthly_updates")){
                        Log.e("SKU_INFINITE_GAS ","" +productId);
                        adsRemoved = true;
                        // Persisting the flag means later launches start ad-free through
                        // session.isAdFreeVersion() in onCreate, before billing has reconnected.
                        session.setAdFreeVersion(adsRemoved);
                        showLoading(false);
                        // Passes the new state on at once, so the interstitial handling reflects
                        // the purchase without waiting for a restart.
                        checkInterstitial(adsRemoved);

                        Answers.getInstance().logPurchase(new PurchaseEvent());
                    }

                }
                catch (JSONException e) {
                    Log.e("JSONException ", "Failed to parse purchase data.");
                    e.printStackTrace();
                }
            }
            else{
                // The user cancelled or the purchase failed, so the loading state set by the
                // subscribe button is cleared.
                showLoading(false);
            }
        }
        else{
            showLoading(false);
        }
    }

    /**
     * Builds the screen, wires every button, opens a promo dialog if the launching intent carries
     * one, and binds the billing service. The remaining startup work waits for that service
     * connection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_overal);


        // initialize() comes before the session read just below, because adsRemoved is seeded from
        // session here. Views are looked up only after setContentView, since findViewById needs
        // the inflated layout.
        initialize();
        setAllTypefaceMinecraftia(getWindow().getDecorView().findViewById(android.R.id.content));
        adsRemoved = session.isAdFreeVersion();

        // initialize controls
        loadingLayout = findViewById(R.id.loadingLayout);
        contentLayout = findViewById(R.id.contentLayout);

        presetPanel = findViewById(R.id.presetPanel);
        featuredPanel = findViewById(R.id.featuredPanel);
        createButton = findViewById(R.id.createButton);
        emptyHint = findViewById(R.id.hint);
        tabPresets = findViewById(R.id.tabPresets);
        localTab = findViewById(R.id.localTab);
        tabFeatured = findViewById(R.id.tabFeatured);
        presetIcon = findViewById(R.id.presetIcon);
        presetLabel = findViewById(R.id.presetLabel);
        localIcon = findViewById(R.id.localIcon);
        localLabel = findViewById(R.id.localLabel);
        featuredIcon = findViewById(R.id.featuredIcon);
        featuredLabel = findViewById(R.id.featuredLabel);
        titleText = findViewById(R.id.titleText);
        subscribeButton = findViewById(R.id.subscribeButton);
        skinPackOption= findViewById(R.id.skinPackOption);

        shareButton  = findViewById(R.id.shareButton );
        aboutButton  = findViewById(R.id.aboutButton );
        helpButton  = findViewById(R.id.helpButton );

        rateButton = findViewById(R.id.rateButton );

        // The preset adapter is attached first because the preset tab is the default selection.
        // emptyHint starts hidden because the preset list is never driven by localFiles.
        listView = findViewById(R.id.presetsList);
        presetAdapter = new SkinAdapter(this);
        localAdapter = new FileAdapter(this);
        listView.setAdapter(presetAdapter);
        emptyHint.setVisibility(View.GONE);


        // A launch intent with the isDownload extra carries the fields for a promo dialog.
        // onNewIntent repeats this check for intents delivered to an existing instance.
        Intent intent = getIntent();
        if (intent.hasExtra("isDownload")){
            showPromoDialog(intent.getStringExtra("pkg"), intent.getStringExtra("img"), intent.getStringExtra("textmessage"), intent.getStringExtra("title") , intent.getStringExtra("isonlymessage"));
        }


        // in app billing intent
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the explicit bind to the Play Store package ensures the billing AIDL binds
        // to that app's service. BIND_AUTO_CREATE starts the service if needed, and
        // onServiceConnected runs when the binding is ready.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);




        // set click listeners
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this screen from the back stack, so going back from the editor
                // does not return here.
                Intent intent = new Intent(MainActivity.this, DressActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Selecting presets reattaches presetAdapter and hides the empty hint, because the preset
        // list has a fixed count and never depends on localFiles.
        tabPresets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleText.setText(getResources().getString(R.string.title_presets));
                presetPanel.setVisibility(View.VISIBLE);
                featuredPanel.setVisibility(View.GONE);
                showingLocal = false;

                presetLabel.setTextColor(getResources().getColor(R.color.tab_presets_selected));
                localLabel.setTextColor(getResources().getColor(R.color.tab_unselected));
                featuredLabel.setTextColor(getResources().getColor(R.color.tab_unselected));

                listView.setAdapter(presetAdapter);
                emptyHint.setVisibility(View.GONE);
            }
        });
        // The featured tab only swaps panels and colours. It leaves the list adapter alone,
        // because presetPanel, which holds the list, is hidden.
        tabFeatured.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleText.setText(getResources().getString(R.string.title_feature));
                presetPanel.setVisibility(View.GONE);
                featuredPanel.setVisibility(View.VISIBLE);
                showingLocal = false;

                presetLabel.setTextColor(getResources().getColor(R.color.tab_unselected));
                localLabel.setTextColor(getResources().getColor(R.color.tab_unselected));
                featuredLabel.setTextColor(getResources().getColor(R.color.highlight));
            }
        });
        // The local tab reuses presetPanel and its list but switches it to localAdapter after
        // reloading the cache folder.
        localTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleText.setText(getResources().getString(R.string.local_skin));
                presetPanel.setVisibility(View.VISIBLE);
                featuredPanel.setVisibility(View.GONE);
                showingLocal = true;

                presetLabel.setTextColor(getResources().getColor(R.color.tab_unselected));
                localLabel.setTextColor(getResources().getColor(R.color.highlight));
                featuredLabel.setTextColor(getResources().getColor(R.color.tab_unselected));

                // The leading slash in the child path is harmless here, since File joins it under
                // the cache directory. If the folder is missing, localFiles keeps its earlier
                // contents.
                File folder = new File(getCacheDir(), "/.pifuShuangceng");
                if (folder.exists()) {
                    localFiles.clear();
                    for (File file : folder.listFiles()) {
                        localFiles.add(file);
                    }
                }
                // File.listFiles gives no guaranteed order, so the list shows the platform's
                // listing order reversed.
                Collections.reverse(localFiles);

                listView.setAdapter(localAdapter);

                // The hint is shown only when the folder yielded no files. For example, an empty
                // or missing folder with an empty list shows the hint.
                if(localFiles.size() > 0)
                emptyHint.setVisibility(View.GONE);
                else
                    emptyHint.setVisibility(View.VISIBLE);
            }
        });

        // Starts a subscription purchase through billing API version 3. Nothing happens until the
        // service is bound, and the loading layout covers the screen while the purchase screen is
        // requested.
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (billingService != null) {

                        showLoading(true);
                        // The arguments are the API version 3, this package, the subscription id
                        // checked in onActivityResult, the item type "subs" and a developer
                        // payload string. The returned bundle carries BUY_INTENT and
                        // RESPONSE_CODE.
                        Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "no_ads_monthly_updates", "subs", "YOUR_DEVELOPER_PAYLOAD");
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                        int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");


                        // A RESPONSE_CODE of 0 is the billing API's success code. Any other code,
                        // or a missing pending intent, clears the loading state, because no result
                        // will come back to onActivityResult.
                        if (responseCode == 0) {
                            if (pendingIntent != null) {
                                // Request code 1001 must match the check in onActivityResult. The
                                // empty fill-in Intent and three zero values mean no extra flags
                                // are added to the sender.
                                startIntentSenderForResult(
                                        pendingIntent.getIntentSender(),
                                        1001, new Intent(),
                                        Integer.valueOf(0), Integer.valueOf(0),
                                        Integer.valueOf(0)
                                );
                            } else {
                                Log.e("Subscribe", "PendingIntent is null!");
                                showLoading(false);
                            }
                        } else {
                            showLoading(false);
                        }
                        // The checkout event is logged whenever the service was bound, whatever
                        // RESPONSE_CODE the bundle held.
                        Answers.getInstance().logStartCheckout(new StartCheckoutEvent());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (IntentSender.SendIntentException ee) {
                    ee.printStackTrace();
                }
            }
        });

        // Opens a full-screen dialog with three links to other app packages. Each link opens the
        // app if it is installed, otherwise its store page, and then dismisses the dialog.
        skinPackOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fonts are applied after setContentView, because the content view of the
                // dialog must exist to be walked.
                final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.dialog_skinpack);
                setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

                dialog.findViewById(R.id.CancelBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.skin_1_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        openAppOrStore("com.minecraft.wodeshijiepifu");
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.skin_1_3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        openAppOrStore("com.minecraft.girlswodeshijiepifu");
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.skin_1_4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        openAppOrStore("com.minecraft.boyswodeshijiepifu");
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });


        // rating listener
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });

        // share app
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a plain-text message made of the share_app string, a newline and the web
                // store link for this package, through the system chooser.
                final String appPackageName = getApplicationContext().getPackageName();// package name of the app
                String sAux =  getString(R.string.share_app) + "\n";
                sAux = sAux + "http://play.google.com/store/apps/details?id=" + appPackageName ;
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                myIntent.putExtra(Intent.EXTRA_TEXT, "" +sAux);
                startActivity(Intent.createChooser(myIntent, "分享"));
            }
        });

        // about dialog with version name
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The about dialog fills version_name with the version_label string, a space and a
                // fixed version string. Only its cancel button is wired.
                final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.fragment_about_privacy);
                setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
                ((TextView) dialog.findViewById(R.id.version_name)).setText(getResources().getString(R.string.version_label) + " " + "4.3.0");
                dialog.findViewById(R.id.CancelBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });

        // Help opens in a new screen without finishing this one, so back returns here.
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });



    }

    /**
     * Called once the billing query has settled adsRemoved. It updates the interstitial state,
     * then sends the verification request only when a network is available. Any exception thrown
     * here is caught and ignored, so this step never stops the billing callback that calls it.
     */
    public  void checkUserVerification(){

        checkInterstitial(adsRemoved);

        try{
            if (isNetworkAvailable()) {
                // A user with a non-empty id is verified by that id. Otherwise the literal "0" is
                // sent. For example, an empty id "" has length 0 and takes the "0" branch.
                if (session.getUser().getId().length()>0){
                    Log.e("userId : ", ""+session.getUser().getId());
                    requestVerification(session.getUser().getId());
                }
                else {
                    requestVerification("0");
                }

            }

        }
        catch (Exception ee){

        }
    }
    /**
     * Shows a blocking loading dialog, then sends the verification call asynchronously through
     * Retrofit. Retrofit runs the callbacks on the Android main thread, so they can touch dialogs
     * and the session directly.
     */
    public  void requestVerification(String userId){


        // The dialog is not cancelable, so only the response or failure callback can remove it.
        loadingDialog = new Dialog(MainActivity.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.loading_dialog);
        loadingDialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = loadingDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the loadingDialog take up the full width
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Copying the window's current attributes first keeps the other settings. Only the width
        // is widened to the screen and the height fitted to the content.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        setAllTypefaceMinecraftia(loadingDialog.getWindow().getDecorView().findViewById(android.R.id.content));
        loadingDialog.show();


        // A new Retrofit instance is built for each call, with Gson converting the JSON response
        // into VerificationResult.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Service connectionService =  retrofit.create(Service.class);

        Call<VerificationResult> call = connectionService.repoVerificationvcode("verificationvcode",userId, ""+33);

        // Both callbacks dismiss loadingDialog inside try blocks, so a dialog that is already gone
        // or a finishing window cannot throw out of the callback.
        call.enqueue(new Callback<VerificationResult>() {
            @Override
            public void onResponse(Call<VerificationResult> call, Response<VerificationResult> response) {

                // Dismiss Dialog
                try {
                    if(loadingDialog != null && loadingDialog.isShowing() == true) {
                        loadingDialog.dismiss();
                    }
                }
                catch (Exception ee) {

                }

                try {

                    // The ads count is stored in both branches. A success flag of true marks the
                    // app as not up to date and opens the update dialog with cancellation
                    // disabled. False marks it up to date. A missing body or settings throws, and
                    // the catch only logs it.
                    if(response.body().getSettings().getSuccess()) {
                        session.setAdsCount(response.body().getSettings().getAdscount()) ;
                        application.setUpToDate(false);
                        showUpdateDialog(false);
                    }
                    else {
                        session.setAdsCount(response.body().getSettings().getAdscount()) ;
                        application.setUpToDate(true);
                    }
                }

                catch (Exception ee){
                    Log.e("onResponseVersionUpdate", "" + ee.getMessage());
                }
            }

            @Override
            public void onFailure(Call<VerificationResult> call, Throwable t) {
                Log.i("onFailure",""+t.getMessage());


                // On a network failure the user gets a snackbar on contentLayout. The up-to-date
                // flag and ads count are left as they were.
                showSnackbar(contentLayout, getString(R.string.connection_century) );


                // Dismiss Dialog
                try {
                    if(loadingDialog != null && loadingDialog.isShowing() == true) {
                        loadingDialog.dismiss();
                    }
                }
                catch (Exception ee) {

                }
            }
        });


    }

    /**
     * status sets whether the dialog can be dismissed with back or an outside tap.
     * requestVerification passes false, so the only way out is the update button, which opens the
     * store page with the same market-then-web fallback as the rate button.
     */
    public  void showUpdateDialog(boolean status) {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_app);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        Button updateButton= (Button) dialog.findViewById(R.id.updateButton);
        // setCancelable runs before show, so the setting is in effect from the moment the dialog
        // appears.
        dialog.setCancelable(status);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }

            }
        });


        dialog.show();

    }

    /**
     * Bridges the billing service binding. On connection it stores the interface and queries owned
     * subscriptions. On disconnection it clears the interface, so the subscribe button becomes a
     * no-op until the service reconnects.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);

            try {

                // Passing a null continuation token asks for the first page of owned "subs" items.
                // The three lists that come back are parallel, so index i in each describes the
                // same purchase.
                Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "subs", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                // Only a RESPONSE_CODE of 0 updates adsRemoved. On any other code, adsRemoved
                // keeps the value read from the session in onCreate, and that value is written
                // back below.
                if (response == 0) {
                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                    ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                    // An empty purchase list clears ad-free. A non-empty list sets it to true only
                    // when some sku equals the subscription id. For example, one unrelated sku
                    // leaves adsRemoved at its earlier session value.
                    if(purchaseDataList.size()<1){
                        adsRemoved = false;
                    }
                    Log.e("purchaseDataList.size()","" +purchaseDataList.size());

                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);

                        Log.e("purchaseData","" +purchaseData);
                        Log.e("signature","" +signature);
                        Log.e("sku","" +sku);

                        if(sku.matches("no_ads_monthly_updates")){
                            adsRemoved = true;
                        }


                    }
                }


                // These steps run after the query whatever its response code, but a
                // RemoteException skips all three, including the verification request.
                session.setAdFreeVersion(adsRemoved);
                checkUserVerification();
                showLoading(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, billingService is null, which the subscribe listener checks
            // before any billing call.
            billingService = null;
        }
    };


    /**
     * Pairs with the bindService call in onCreate, so the billing connection is released along
     * with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(billingConnection);
    }
    public void openAppOrStore(String appName){
        if(isPackageInstalled(appName)){
            try {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appName);
                // An installed package can still lack a launch intent, for example when it has no
                // launcher activity. In that case nothing is started, and the store fallback in
                // the catch is not reached.
                if (launchIntent != null) {
                    // NEW_TASK starts the other app in its own task, not on top of this activity's
                    // task.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//null pointer check in case package name was not found
                    startActivity(launchIntent);
                }

            }
            catch (Exception ee){
                // The catch reaches the store only if starting the launch intent threw. It repeats
                // the same store fallback as the not-installed branch.
                Uri uri = Uri.parse("market://details?id=" + appName);
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
                }

            }
        }
        else{
            Uri uri = Uri.parse("market://details?id=" + appName);
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
            }

        }

    }

    /**
     * Scans every installed application and compares package names exactly. It returns false for
     * an unknown name, which sends openAppOrStore to the store.
     */
    public   boolean isPackageInstalled(String packagename) {
        final PackageManager packageManager = getPackageManager();
        boolean installed = false;
        List<ApplicationInfo> list = packageManager.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : list) {
            if (packageInfo.packageName.equals(packagename)) {
                installed = true;
                break;
            }
        }
        return installed;
    }
    /**
     * Handles a new intent delivered to an activity that is already running, so promo extras still
     * open the dialog without onCreate running again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("isDownload")){
            showPromoDialog(intent.getStringExtra("pkg"), intent.getStringExtra("img"),intent.getStringExtra("textmessage"), intent.getStringExtra("title") , intent.getStringExtra("isonlymessage"));
        }
    }

    /**
     * Builds the promo dialog from the intent's strings. Glide loads the image URL asynchronously
     * into the square image view.
     */
    public void showPromoDialog(final String packageName, String image_url, String description , String title , String isonlymessage) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_promoapp);

        TextView text = (TextView) dialog.findViewById(R.id.txtDes);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        Button dialogCancel = (Button) dialog.findViewById(R.id.promoCancelBtn);
        Button dialogDownload = (Button) dialog.findViewById(R.id.DownloadBtn);
        SquareImageView dialogOfferImage = (SquareImageView) dialog.findViewById(R.id.offerImage);
        text.setText(description);
        txtTitle.setText(title);
        Glide.with(this).load(image_url).into(dialogOfferImage);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        // The download button is hidden only when isonlymessage is exactly "true", as matches acts
        // as a whole-string comparison here. Any other value shows the button, which opens the
        // package's store page.
        if(isonlymessage.matches("true")){
            dialogDownload.setVisibility(View.GONE);
        }
        else {
            dialogDownload.setVisibility(View.VISIBLE);
        }
        dialogDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reloads the local list on return to this screen, but only when the content is showing and
     * the local tab is selected, so files added or removed while the activity was paused appear.
     * The preset list needs no reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (contentLayout.getVisibility() == View.VISIBLE) {
            if (showingLocal) {
                File folder = new File(getCacheDir(), "/.pifuShuangceng");
                if (folder.exists()) {
                    localFiles.clear();
                    for (File file : folder.listFiles()) {
                        localFiles.add(file);
                    }
                }
                // The same reversal as the tab listener. A missing folder leaves localFiles as it
                // was before being reversed.
                Collections.reverse(localFiles);

                listView.setAdapter(localAdapter);
                if(localFiles.size() > 0)
                    emptyHint.setVisibility(View.GONE);
                else
                    emptyHint.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adapter over the activity's localFiles. Its count and rows follow that shared list, so any
     * code that rebuilds the list must call notifyDataSetChanged or setAdapter for the view to
     * catch up.
     */
    public class FileAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater=null;

        public FileAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return localFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return getFile(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so ids shift when a file is deleted.
            return position;
        }

        public File getFile(int position) {
            return localFiles.get(position);
        }

        /**
         * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
         */
        public class FileViewHolder {
            ImageView thumbnail;
            ImageView fullscreenButton;
            ImageView downloadButton;
            RelativeLayout itemContainer;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh holder is created each call, but it is replaced by the tagged one whenever a
            // recycled row is passed in.
            FileViewHolder holder = new FileViewHolder();
            View rowView;
            rowView = convertView;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.list_item_local_skin, null);
                holder.thumbnail = rowView.findViewById(R.id.itemThumbnail);
                holder.fullscreenButton = rowView.findViewById(R.id.fullscreenButton);
                holder.downloadButton = rowView.findViewById(R.id.downloadButton);
                holder.itemContainer = rowView.findViewById(R.id.itemContainer);
                rowView.setTag(holder);
            } else {
                holder = (FileViewHolder) rowView.getTag();
            }

            // The row layout is shared with SkinAdapter, which shows these buttons. Local rows
            // hide them every time, so a recycled preset row never keeps them visible.
            holder.fullscreenButton.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.GONE);

            // load the thumbnail
            Glide.with(getApplicationContext())
                    .load(getFile(position))
                    .into(holder.thumbnail);

            // position is captured at bind time. The delete, export and share handlers look up
            // getFile(position) when clicked, against the current contents of localFiles.
            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialog.setContentView(R.layout.skin_click_dialog);
                    setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
                    dialog.findViewById(R.id.CancelBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // deleteSkin rebuilds localFiles from disk, and notifyDataSetChanged
                            // then redraws the list. The hint check after it uses the rebuilt
                            // size, so deleting the last file shows the empty hint.
                            deleteSkin(getFile(position).getName());
                            notifyDataSetChanged();
                            if(localFiles.size() > 0)
                                emptyHint.setVisibility(View.GONE);
                            else
                                emptyHint.setVisibility(View.VISIBLE);

                            dialog.dismiss();
                        }
                    });

                    dialog.findViewById(R.id.exportButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View s) {
                            dialog.dismiss();

                            Log.e("FCM Token: ",""+FirebaseInstanceId.getInstance().getToken());
                            Log.e("deviceid: ",""+androidId);


                            // Export and share use the file of the same name in the cache folder
                            // without the leading dot. For example,
                            // ".../cache/.pifuShuangceng/a.png" becomes
                            // ".../cache/pifuShuangceng/a.png", and replace changes every
                            // occurrence in the path.
                            File skinFile = new File(getFile(position).getPath().replace(".pifuShuangceng", "pifuShuangceng"));

                            // Uploading needs a network. A user without an id goes through signIn,
                            // which is handed the trimmed androidId, the file and the layout for
                            // messages. A user with an id uploads directly.
                            if (isNetworkAvailable()) {
                                if (session.getUser().getId().length()<1){
                                    signIn(androidId.trim(), skinFile, contentLayout);
                                }
                                else {
                                    uploadSkinImage(skinFile, contentLayout);
                                }
                            }
                            else {
                                showSnackbar(contentLayout, getString(R.string.camera_ios11_page_alert_toast));
                            }
                        }
                    });

                    dialog.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            File skinFile = new File(getFile(position).getPath().replace(".pifuShuangceng", "pifuShuangceng"));
                            if (skinFile != null) {
                                Uri u1  = null;
                                // The file is first copied to external storage, because the share
                                // intent carries a file Uri of that copy. A null Uri means the
                                // copy failed, and sharing stops with an error snackbar.
                                u1 = exportToStorage(skinFile, getFile(position).getName());
                                if (u1 == null) {
                                    showSnackbar(contentLayout, getString(R.string.file_error));
                                    return;
                                }
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("image/*");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "pifuShuangceng");
                                sendIntent.putExtra(Intent.EXTRA_STREAM, u1);
                                startActivity(Intent.createChooser(sendIntent, "分享"));
                                // The interstitial is requested after the chooser starts, passing
                                // the current ad-free flag.
                                showInterstitial(adsRemoved);
                            } else {
                                showSnackbar(contentLayout, getString(R.string.connection_century));
                            }
                        }
                    });

                    dialog.show();
                }
            });


            return rowView;
        }

    }

    /**
     * Copies the source into the hidden folder under external storage, keeping the given file
     * name. It returns a file Uri to the copy, or null if commons-io's copyFile throws an
     * IOException.
     */
    public Uri exportToStorage(File source, String filename) {
        File exportPath = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/.pifuShuangceng/" + filename);
        try {
            org.apache.commons.io.FileUtils.copyFile(source, exportPath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(exportPath);
    }

    /**
     * Removes the named skin from both cache folders, the dotted one and the undotted one, since
     * each skin has a file in each. It then rebuilds localFiles from the dotted folder in reverse
     * listing order, matching the tab listener.
     */
    public void deleteSkin(String skinName) {
        // Each deletion has its own try block, so an error on the first file still lets the second
        // be attempted. A missing file is skipped by the exists check.
        File outputPath = new File(getCacheDir().toString() + "/pifuShuangceng");
        String tempDir = outputPath.toString();
        File saveFile = null;
        try {
            saveFile = new File(tempDir, skinName);
            if(saveFile.exists())
                saveFile.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        outputPath = new File(getCacheDir().toString() + "/.pifuShuangceng");
        tempDir = outputPath.toString();
        saveFile = null;
        try {
            saveFile = new File(tempDir, skinName);
            if(saveFile.exists())
                saveFile.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        File folder = new File(getCacheDir(), "/.pifuShuangceng");
        if (folder.exists()) {
            localFiles.clear();
            for (File file : folder.listFiles()) {
                localFiles.add(file);
            }
        }
        Collections.reverse(localFiles);
    }

    /**
     * Adapter over the bundled preset skins. Row position p maps to asset "characterpri/" plus (p
     * + 1) for the thumbnail and "character/" plus (p + 1) for the full skin. For example, row 0
     * uses "character/1".
     */
    public class SkinAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater=null;

        public SkinAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The row count is AppConstants.cardHeight, so it must not exceed the number of
            // numbered asset files.
            return AppConstants.cardHeight;
        }

        @Override
        public Object getItem(int position) {
            // The row's data is its position, since every asset path is derived from it.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class SkinViewHolder {
            ImageView thumbnail;
            ImageView fullscreenButton;
            ImageView downloadButton;
            RelativeLayout itemContainer;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            SkinViewHolder holder = new SkinViewHolder();
            View rowView;
            rowView = convertView;
            // The same inflate-or-reuse pattern as FileAdapter, with the holder stored in the
            // row's tag.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.list_item_local_skin, null);
                holder.thumbnail = rowView.findViewById(R.id.itemThumbnail);
                holder.fullscreenButton = rowView.findViewById(R.id.fullscreenButton);
                holder.downloadButton = rowView.findViewById(R.id.downloadButton);
                holder.itemContainer = rowView.findViewById(R.id.itemContainer);
                rowView.setTag(holder);
            } else {
                holder = (SkinViewHolder) rowView.getTag();
            }

            // load the thumbnail
            Glide.with(getApplicationContext())
                    .load(Uri.parse("file:///android_asset/characterpri/" + (position + 1)))
                    .into(holder.thumbnail);

            // Preset rows show both buttons. This must be set on every bind, because FileAdapter
            // hides them in the same layout.
            holder.fullscreenButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads the full preset skin from assets as a 64x64 bitmap. Once it is ready
                    // it is saved to cache and uploaded, through signIn first when the user has no
                    // id. A failed load only runs the default handler, so nothing is uploaded.
                    Glide.with(MainActivity.this)
                            .load(Uri.parse("file:///android_asset/character/" + (position + 1)))
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>(64, 64) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    capturedBitmap = bitmap;
                                    Log.e("FCM Token: ",""+FirebaseInstanceId.getInstance().getToken());
                                    Log.e("deviceid: ",""+androidId);
                                    // The saved cache file, not the bitmap, is what the upload
                                    // path receives.
                                    File skinFile = saveBitmapToCache(capturedBitmap, "");
                                    if (isNetworkAvailable()) {
                                        if (session.getUser().getId().length()<1){
                                            signIn(androidId.trim(), skinFile, contentLayout);
                                        }
                                        else {
                                            uploadSkinImage(skinFile, contentLayout);
                                        }
                                    }
                                    else {
                                        showSnackbar(contentLayout, getString(R.string.camera_ios11_page_alert_toast));
                                    }
                                }

                                @Override
                                public void onLoadFailed(Exception ex, Drawable drawable) {
                                    super.onLoadFailed(ex, drawable);
                                }
                            });
                }
            });

            // The full-screen view receives the skin as a Base64 string in the fullSkinIntent
            // extra, encoded from the asset bitmap on the UI thread at click time.
            holder.fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, FullSkinActivity.class);
                    intent.putExtra("fullSkinIntent", encodeBitmapBase64(loadAssetBitmap(MainActivity.this, "character/" + (position + 1))));
                    startActivity(intent);
                }
            });

            // Tapping the row opens the editor with the encoded skin and its 1-based asset number
            // as a string in image_id. This screen then finishes, so back from the editor does not
            // return to it.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, MineCraftEditorActivity.class);
                    intent.putExtra("skinIntent", encodeBitmapBase64(loadAssetBitmap(MainActivity.this, "character/" + (position + 1))));
                    intent.putExtra("image_id", "" + (position + 1));
                    startActivity(intent);
                    finish();
                }
            });

            return rowView;
        }

    }
}
