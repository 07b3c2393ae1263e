/*
 * Runs a skin browser that pages previews filled from a slide-up menu of lists: a daily list,
 * server skins filtered by newness, tag or category with bundled asset skins appended, and a saved
 * collection. The field mode holds the chosen menu row and steers almost every branch (0 daily, 4
 * collection, others a filter), so it must be set before filterSkins runs or an adapter is built.
 * Fragments draw previews by setting the static currentSkinBitmap, then calling the static layer
 * builders. Lists arrive through Retrofit and Glide; subscription flags from the bound billing
 * service gate premium skins and ads.
 */
package com.zalvatro.heziskined;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zalvatro.heziskined.model.DailyFreeSkin;
import com.zalvatro.heziskined.model.Skin;
import com.zalvatro.heziskined.model.SkinVerification;
import com.zalvatro.heziskined.result.DailyFreeSkinResult;
import com.zalvatro.heziskined.result.VerificationResult;
import com.zalvatro.heziskined.service.Service;
import com.zalvatro.heziskined.utils.AppConstants;
import com.zalvatro.heziskined.utils.AppPreferences;
import com.zalvatro.heziskined.utils.ClickableViewPager;
import com.zalvatro.heziskined.utils.FileUtils;
import com.zalvatro.heziskined.utils.SkinDatabaseHelper;
import com.zalvatro.heziskined.utils.SquareImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SlideUpActivity extends BaseActivity {

    /**
     * Root view used as the anchor for every snackbar, and passed to the save, sign-in and upload
     * helpers.
     */
    private RelativeLayout rootLayout;

    /**
     * One pager serves every list. Its adapter is swapped between SkinPagerAdapter in mode 4 and
     * VerificationPagerAdapter in all other modes. Its current item indexes ownedSkins or
     * currentSkins, whichever matches the mode.
     */
    private ClickableViewPager skinPager;
    /**
     * Rebuilt each time ownedSkins is reloaded, because the page count is read once in its
     * constructor.
     */
    private SkinPagerAdapter skinPagerAdapter;
    /**
     * Replaced rather than updated whenever currentSkins changes or lock state changes. Its count
     * is also fixed when it is constructed.
     */
    private VerificationPagerAdapter verificationPagerAdapter;

    /**
     * Shows the label of the active list. Taps on rows that open other screens leave it unchanged.
     */
    private TextView titleText;
    /**
     * Visible while a Retrofit call is in flight; both callbacks of each call hide it again.
     */
    private ProgressBar loadingBar;
    /**
     * Shown in place of the pager whenever the active list is empty. Every list switch toggles
     * these two views as a pair.
     */
    private RelativeLayout emptyStateLayout;

    /**
     * Page arrows. Their visibility follows the current page through updatePrevButton and
     * updateNextButton.
     */
    private RelativeLayout prevButton;
    private RelativeLayout nextButton;

    /**
     * Banner under the pager, used only in mode 0. It explains a locked first page or the
     * placeholder second page.
     */
    private LinearLayout actionLayout;
    private TextView actionTitle;
    private TextView actionSubtitle;


    /**
     * Opens and closes the sliding panel. Its icon flips between the up and down arrows together
     * with the panel state.
     */
    private ImageView panelToggle;
    /**
     * Shows the unlock icon for a locked daily skin and the edit icon otherwise. It fades out with
     * applyButton while the panel is open.
     */
    private ImageView editButton;
    private ImageView applyButton;

    /**
     * Starts the editor with a blank template bitmap read from the assets.
     */
    private LinearLayout newSkinButton;

    /**
     * Tabs that switch the slide-up menu between the owned panel and the shop panel.
     */
    private LinearLayout ownedTab;
    private LinearLayout shopTab;

    private LinearLayout helpButton;
    private LinearLayout moreButton;

    private LinearLayout ownedPanel;
    private LinearLayout shopPanel;

    /**
     * Shop entries that start the two subscription purchases.
     */
    private RelativeLayout noAdsButton;
    private RelativeLayout specialSkinsButton;

    private TextView ownedTabText;
    private TextView shopTabText;
    private TextView countText;
    private TextView hintText;

    /**
     * Slide-up menu of 19 rows. A row's index is also its tabLabels index, and it is the value
     * written to mode when the row is tapped.
     */
    private ListView menuList;
    private MenuAdapter menuAdapter;

    private LinearLayout myCollectionTab;
    private LinearLayout dressButton;

    /**
     * Skins saved by the user, shown in mode 4. Reloaded from utilsHelper.loadWorkSkins each time
     * the collection opens or a skin is deleted.
     */
    private ArrayList<Skin> ownedSkins;

    /**
     * Full server list from the last verification reply, or from the copy held by application. It
     * stays empty when offline, so category filters then yield only bundled asset entries.
     */
    private ArrayList<SkinVerification> serverSkins;
    /**
     * List paged in every mode except 4: the daily list in mode 0, otherwise a filterSkins result.
     * Page indexes refer to this list, so replacing it requires a new adapter.
     */
    private ArrayList<SkinVerification> currentSkins;

    /**
     * Parallel lists filled by loadTabLabels. Index i of each holds the label and the icon of menu
     * row i, so both must keep the same order and length.
     */
    private List<String> tabLabels;
    private List<Integer> tabIcons;

    /**
     * Fade animations whose end listeners set the final visibility of the edit and apply buttons.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    /**
     * Menu panel. Dragging is disabled in onCreate, so only the toggle, a click on the fade area
     * and Back move it.
     */
    private SlidingUpPanelLayout slidingPanel;
    /**
     * Shown instead of slidingPanel while a purchase flow runs; see setLoadingVisible.
     */
    private LinearLayout adPanelLayout;

    /**
     * Menu index of the default list, the new-skins row. Used as the title when the screen opens.
     */
    private final int firstTabCode = 1;
    private final int secondTabCode = 2;

    /**
     * Scratch values written by filterSkins for the category currently being built.
     */
    private String categoryId = "";
    private String categoryFolder = "";

    /**
     * Menu index of the active list: 0 daily, 1 new skins, 2 and 3 tag filters, 4 saved
     * collection, 8 to 16 categories. Tapping rows 5, 6, 7, 17 or 18 also stores their index here.
     */
    int mode = 0;

    /**
     * Request code for the gallery picker. onActivityResult matches the literal 111, so both must
     * stay equal.
     */
    public static int pickImageRequest = 111;
    /**
     * The skin that the static preview builders read. Callers assign it immediately before
     * buildPreviewBitmap, because every fragment shares this single field.
     */
    static Bitmap currentSkinBitmap;
    /**
     * The preview is a 16 by 32 pixel front view, magnified 15 times to 240 by 480.
     */
    static int pixelScale = 15;
    static int previewWidth = 16;
    static int previewHeight = 32;

    /**
     * Bound billing interface. It is null until onServiceConnected runs and again after a
     * disconnect; both purchase methods do nothing while it is null.
     */
    IInAppBillingService billingService;

    /**
     * Subscription flags, seeded from session in onCreate and then refreshed from the billing
     * service and from purchase results. noAdsOwned is passed to the interstitial calls;
     * specialSkinsOwned lifts premium locks.
     */
    boolean noAdsOwned = false;
    boolean specialSkinsOwned = false;

    /**
     * File names of the bundled asset skins for the category filtered most recently.
     */
    private List<String> assetNames;
    /**
     * Page for one saved skin in mode 4. The skin arrives as Gson JSON under the objPath argument.
     * Its stored edited bitmap is decoded and the flat preview is rendered synchronously, so the
     * spinner shown first is hidden again before the view is returned.
     */
    public static class SkinFragment extends Fragment {
        private static final String ARG_POSITION = "position";
        private int position;
        private ImageView skinImage;
        private Bitmap skinBitmap;
        private LinearLayout contentLayout;
        private ProgressBar progress;
        private static Gson gson;
        private Skin skin;

        public SkinFragment() {}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.item_skin, container, false);
            gson = new Gson();
            // The position is only logged; the skin itself comes from the JSON argument.
            position = getArguments().getInt(ARG_POSITION, 0);
            skin = gson.fromJson(getArguments().getString("objPath"), Skin.class);
            Log.i("skinPosition",""+position);
            progress = (ProgressBar) rootView.findViewById(R.id.loadingBar);
            skinImage = (ImageView) rootView.findViewById(R.id.skinImage);
            contentLayout = (LinearLayout) rootView.findViewById(R.id.contentLayout);
            progress.setVisibility(View.VISIBLE);
            // The content area holds the lock overlay in this layout, and saved skins are never
            // locked, so it stays hidden.
            contentLayout.setVisibility(View.GONE);

            Log.e("SKIN :",""+skin.getImageId());
            skinBitmap = decodeBitmap(skin.getEditedSkinBitMap());
            // Set the shared static before building, because buildPreviewBitmap reads only
            // currentSkinBitmap.
            currentSkinBitmap = skinBitmap;
            skinImage.setImageBitmap(buildPreviewBitmap());
            progress.setVisibility(View.GONE);
            return rootView;
        }
    }

    /**
     * Page for one entry of currentSkins. It picks a storage key by entry type and shows the
     * user's saved edit when one exists. Otherwise it reads the original from the bundled assets
     * or downloads it with Glide. The contentLayout view doubles as the lock overlay, shown for
     * premium entries that have no reward record while the skin subscription is off.
     */
    public static class VerificationFragment extends Fragment {
        private static final String ARG_POSITION = "position";
        private int position;
        /**
         * Mode of the list that created this page. It selects the asset folder for bundled skins.
         */
        private int listSelectedPosition;
        private ImageView skinImage;
        private Bitmap bitmap = null;
        private LinearLayout lockLayout;
        private ImageView checkIcon;
        private ProgressBar progress;
        private static Gson gson;
        private SkinVerification verification;
        private SkinDatabaseHelper skinCache;
        private AppPreferences prefs;

        public VerificationFragment() {}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.item_skin, container, false);
            gson = new Gson();
            skinCache = new SkinDatabaseHelper(getActivity());
            prefs = new AppPreferences(getActivity());
            position = getArguments().getInt(ARG_POSITION, 0);
            listSelectedPosition = getArguments().getInt("listSelectedPosition", 0);
            verification = gson.fromJson(getArguments().getString("objPath"), SkinVerification.class);
            Log.i("skinPosition",""+position);
            progress = (ProgressBar) rootView.findViewById(R.id.loadingBar);
            skinImage = (ImageView) rootView.findViewById(R.id.skinImage);
            lockLayout = (LinearLayout) rootView.findViewById(R.id.contentLayout);
            checkIcon = (ImageView) rootView.findViewById(R.id.statusIcon);
            progress.setVisibility(View.VISIBLE);
            // Storage key for this entry: the asset id, the daily id, or the numeric server id as
            // text. For example, a server skin with id 57 is keyed "57".
            String skinId = "";
            if(verification.isAssets()){
                skinId = verification.getAssets_id();
                Log.e("SKIN ID:",""+skinId);
            }else if(verification.isDailyFree()){
                skinId = verification.getDaily_free_id();
                Log.e("SKIN ID:",""+skinId);
            }else{
                skinId = ""+verification.getId();
                Log.e("SKIN ID:",""+skinId);
            }
            // A saved edit exists under this key, so it is shown with the check icon and no lock,
            // and nothing is downloaded.
            if(skinCache.countSkins(skinId)>0){
                bitmap = decodeBitmap(skinCache.loadWorkSkin(skinId).getEditedSkinBitMap());
                currentSkinBitmap = bitmap;
                skinImage.setImageBitmap(buildPreviewBitmap());
                progress.setVisibility(View.GONE);
                checkIcon.setVisibility(View.VISIBLE);
                lockLayout.setVisibility(View.GONE);
            }else{
                checkIcon.setVisibility(View.GONE);
                if(verification.isAssets()){
                    Log.e("SKIN :",""+verification.getSkin_name());
                    // Asset skins live under skins/<folder>/<name>, with the folder taken from the
                    // list mode. For example, mode 9 and name a.png read skins/gaming/a.png.
                    bitmap = loadAssetBitmap(getActivity(), "skins/"+ categoryFolderName(listSelectedPosition) +"/"+verification.getSkin_name());
                    currentSkinBitmap = bitmap;
                    skinImage.setImageBitmap(buildPreviewBitmap());
                    progress.setVisibility(View.GONE);
                    lockLayout.setVisibility(View.GONE);
                }else if(verification.isDailyFree()){
                    Log.e("SKIN :",""+verification.getSkin_name());
                    // Lock when the premium flag is "1", no reward is recorded for the daily id,
                    // and the skin subscription flag in preferences is off. Daily entries are
                    // always built with "1", so for them the lock depends only on the last two
                    // conditions.
                    if(verification.getIs_premium().matches("1") && skinCache.countRewardSkins(""+verification.getDaily_free_id())==0 && !prefs.isSkinFreeVersion()){
                        lockLayout.setVisibility(View.VISIBLE);
                    }else{
                        lockLayout.setVisibility(View.GONE);
                    }
                    // Asynchronous download into a 64 by 64 target. The signature is the
                    // update-catch value from preferences, so a cached image is reused until the
                    // server sends a new value. currentSkinBitmap is set again inside the callback
                    // because another page may have changed it in the meantime.
                    Glide.with(getActivity()).load("http://skins.example/files/dailyskins/"+verification.getSkin_name())
                            .asBitmap()
                            .signature(new StringSignature(""+prefs.getUpdateCatch()))
                            .into(new SimpleTarget<Bitmap>(64, 64) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            bitmap = resource;
                            currentSkinBitmap = bitmap;
                            skinImage.setImageBitmap(buildPreviewBitmap());
                            progress.setVisibility(View.GONE);
                        }
                    });
                }else{
                    Log.e("SKIN :",""+verification.getSkin_name());
                    // Same lock rule as the daily branch, keyed by the numeric server id.
                    if(verification.getIs_premium().matches("1") && skinCache.countRewardSkins(""+verification.getId())==0 && !prefs.isSkinFreeVersion()){
                        lockLayout.setVisibility(View.VISIBLE);
                    }else{
                        lockLayout.setVisibility(View.GONE);
                    }
                    // Server skins download from a different folder than daily ones, with the same
                    // 64 by 64 target and cache signature.
                    Glide.with(getActivity()).load("http://skins.example/files/skins/"+verification.getSkin_name())
                            .asBitmap()
                            .signature(new StringSignature(""+prefs.getUpdateCatch()))
                            .into(new SimpleTarget<Bitmap>(64, 64) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            bitmap = resource;
                            currentSkinBitmap = bitmap;
                            skinImage.setImageBitmap(buildPreviewBitmap());
                            progress.setVisibility(View.GONE);
                        }
                    });
                }
            }
            return rootView;
        }
    }

    /**
     * Supplies one SkinFragment for each entry of ownedSkins. The count is read once in the
     * constructor, so a changed list needs a new adapter.
     */
    public class SkinPagerAdapter extends FragmentStatePagerAdapter {
        Context context;
        int count = 0;

        public SkinPagerAdapter(FragmentManager fm, Context ctx) {
            super(fm);
            this.context = ctx;
            count = ownedSkins.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException thrown by the base class while committing fragment
            // transactions is caught and printed, so paging continues.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE marks every page as removed on a data change, so the pager
            // builds fresh fragments instead of keeping stale ones.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            SkinFragment fragment = new SkinFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            // The skin travels as a JSON string because a recreated fragment gets its state back
            // only from its arguments bundle.
            bundle.putString("objPath", gson.toJson(ownedSkins.get(position)));
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Supplies one VerificationFragment for each entry of currentSkins and passes the list mode so
     * asset pages know their folder. As in SkinPagerAdapter, the count is fixed at construction.
     */
    public class VerificationPagerAdapter extends FragmentStatePagerAdapter {
        Context context;
        int count = 0;
        int selectedPosition = 0;

        public VerificationPagerAdapter(FragmentManager fm, Context ctx, int position) {
            super(fm);
            this.context = ctx;
            // Every caller passes mode here; it reaches the fragment as listSelectedPosition.
            selectedPosition = position;
            count = currentSkins.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            VerificationFragment fragment = new VerificationFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putInt("listSelectedPosition", selectedPosition);
            bundle.putString("objPath", gson.toJson(currentSkins.get(position)));
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Binds the 19 menu rows from tabLabels and tabIcons and handles row taps. A tap stores the
     * row index in mode. It then either switches the pager to a new list or starts another screen
     * or dialog.
     */
    public class MenuAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater = null;

        public MenuAdapter(Context ctx) {
            this.context = ctx;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return tabLabels.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MenuViewHolder holder;
            // Holder pattern: child views are looked up once per inflated row and reused when the
            // row is recycled.
            if (convertView == null) {
                holder = new MenuViewHolder();
                convertView = inflater.inflate(R.layout.item_menu_list, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.menuIcon);
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.rowLayout);
                holder.badgeLayout = (LinearLayout) convertView.findViewById(R.id.badgeLayout);
                holder.title = (TextView) convertView.findViewById(R.id.menuTitle);
                holder.subtitle = (TextView) convertView.findViewById(R.id.menuSubTitle);
                holder.badge = (TextView) convertView.findViewById(R.id.badgeText);
                setAllTypefaceMinecraftia(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }

            // section headers above some menu entries
            if (position == 5) {
                holder.rowLayout.setVisibility(View.VISIBLE);
                holder.title.setText(getString(R.string.menu_header_dress));
            } else if (position == 6) {
                holder.rowLayout.setVisibility(View.VISIBLE);
                holder.title.setText(getString(R.string.menu_header_import));
            } else if (position == 8) {
                holder.rowLayout.setVisibility(View.VISIBLE);
                holder.title.setText(getString(R.string.menu_header_categories));
            } else if (position == 17) {
                holder.rowLayout.setVisibility(View.VISIBLE);
                holder.title.setText(getString(R.string.menu_header_more));
            } else {
                // Hiding the header for the other rows is required because a recycled view may
                // still show a header from its earlier position.
                holder.rowLayout.setVisibility(View.GONE);
            }

            // Row 4 is the saved collection. Its badge shows the current number of saved skins and
            // is refreshed whenever the list is redrawn, for example after a delete calls
            // notifyDataSetChanged.
            if (position == 4) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setText("" + utilsHelper.loadWorkSkins().size());
            } else {
                holder.badge.setVisibility(View.GONE);
            }

            holder.subtitle.setText(tabLabels.get(position));
            holder.icon.setImageResource(tabIcons.get(position));

            // The listener is reset on every bind because recycled rows change position; the final
            // position captured here is the row's current index.
            holder.badgeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Close the menu first so the edit and apply buttons fade back in before the
                    // list changes.
                    collapsePanel();
                    // mode is assigned before any branch runs, so filterSkins, the adapters and
                    // the action handlers all read the new list.
                    mode = position;
                    // Rows 5, 6, 7, 17 and 18 open other screens or dialogs, so the title keeps
                    // naming the list that is still shown.
                    if (position != 5 && position != 6 && position != 7 && position != 17 && position != 18) {
                        titleText.setText(tabLabels.get(position));
                    }
                    // Row 0 calls updateActionButton itself once its list is ready; calling it
                    // here would read the old currentSkins.
                    if (position != 0) {
                        updateActionButton(position);
                    }
                    if (position == 0) {
                        // Reuse the daily list held by application when it is non-empty. Otherwise
                        // fetch it; loadDailyFreeSkins sets mode and updates the views when the
                        // reply arrives.
                        if (application.getDailyFreeSkins().size() > 0) {
                            currentSkins = application.getDailyFreeSkins();
                            titleText.setText(tabLabels.get(0));
                            if (currentSkins.size() > 0) {
                                emptyStateLayout.setVisibility(View.GONE);
                                skinPager.setVisibility(View.VISIBLE);
                                setupSkinPager();
                            } else {
                                emptyStateLayout.setVisibility(View.VISIBLE);
                                skinPager.setVisibility(View.GONE);
                            }

                            updateNextButton(0);
                            updatePrevButton(0);
                            updateActionButton(0);
                        } else {
                            loadDailyFreeSkins();
                        }

                    } else if (position == 4) {

                        // Reload from storage each time, so edits and deletions made since the
                        // last visit are shown.
                        ownedSkins = (ArrayList<Skin>) utilsHelper.loadWorkSkins();
                        if (ownedSkins.size() > 0) {
                            emptyStateLayout.setVisibility(View.GONE);
                            skinPager.setVisibility(View.VISIBLE);
                            skinPagerAdapter = new SkinPagerAdapter(getSupportFragmentManager(), SlideUpActivity.this);
                            skinPager.setAdapter(skinPagerAdapter);
                            skinPager.setCurrentItem(0);
                            // ViewPager raises an offscreen limit below 1 to 1, so the
                            // neighbouring pages are still built.
                            skinPager.setOffscreenPageLimit(0);
                        } else {
                            emptyStateLayout.setVisibility(View.VISIBLE);
                            skinPager.setVisibility(View.GONE);
                        }
                        updateNextButton(0);
                        updatePrevButton(0);

                    } else if (position == 5) {

                        Intent intent = new Intent(SlideUpActivity.this, DressActivity.class);
                        startActivity(intent);
                        // This screen finishes after starting the next one, so Back from there
                        // does not return here.
                        finish();


                    } else if (position == 6) {
                        if (isNetworkAvailable()) {
                            showSearchDialog();
                        } else {
                            showSnackbar(rootLayout, getString(R.string.no_internet));
                        }


                    } else if (position == 7) {

                        // Storage permission is needed to read the picked file. Request code 1
                        // makes onRequestPermissionsResult open the gallery once it is granted.
                        if (hasStoragePermission()) {
                            openGallery();
                        } else {
                            ActivityCompat.requestPermissions(SlideUpActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                        }


                    } else if (position == 17) {

                        // The share text is the share_body string followed by this app's store
                        // listing address, built from the package name.
                        String shareBody = getString(R.string.share_body) + "\nhttp://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "" + shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "分享"));


                    } else if (position == 18) {

                        showRateDialog();


                    } else {
                        // Rows 1 to 3 and 8 to 16 reach this branch. filterSkins reads the mode
                        // set above to choose its filter.
                        currentSkins = filterSkins(serverSkins);
                        if (currentSkins.size() > 0) {
                            emptyStateLayout.setVisibility(View.GONE);
                            skinPager.setVisibility(View.VISIBLE);
                            setupSkinPager();
                        } else {
                            emptyStateLayout.setVisibility(View.VISIBLE);
                            skinPager.setVisibility(View.GONE);
                        }
                        updateNextButton(0);
                        updatePrevButton(0);
                    }
                }
            });

            return convertView;
        }

        public class MenuViewHolder {
            ImageView icon;
            LinearLayout rowLayout;
            LinearLayout badgeLayout;
            TextView title;
            TextView subtitle;
            TextView badge;
        }
    }

    /**
     * Removes the skin stored under skinId from both the work-skin and saved-skin tables on a
     * background thread, then rebuilds the pager on the main thread near the removed page.
     * position is the page that was showing when delete was chosen.
     */
    class DeleteSkinTask extends AsyncTask<String, String, String> {

        String skinId = "";
        int position;

        public DeleteSkinTask(String skinId, int position) {
            this.skinId = skinId;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Each table is checked before deleting, so a key present in only one of them is still
            // handled.
            if (utilsHelper.countWorkSkins(skinId) > 0) {
                utilsHelper.deleteWorkSkin(skinId);
            }
            if (utilsHelper.countSkins(skinId) > 0) {
                utilsHelper.deleteSkin(skinId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so views can be updated from here on.
            showSnackbar(rootLayout, getString(R.string.deleted_file));

            // Server and daily entries stay in their list and only the stored copy disappears, so
            // the page is rebuilt at the same index to show the original again.
            if (mode != 4) {
                if (mode == 0) {
                    currentSkins = application.getDailyFreeSkins();
                } else {
                    currentSkins = filterSkins(serverSkins);
                }

                verificationPagerAdapter = new VerificationPagerAdapter(getSupportFragmentManager(), SlideUpActivity.this, mode);
                skinPager.setAdapter(verificationPagerAdapter);
                skinPager.setCurrentItem(position);
                skinPager.setOffscreenPageLimit(0);
            } else {
                ownedSkins = (ArrayList<Skin>) utilsHelper.loadWorkSkins();
                if (ownedSkins.size() > 0) {
                    emptyStateLayout.setVisibility(View.GONE);
                    skinPager.setVisibility(View.VISIBLE);
                    skinPagerAdapter = new SkinPagerAdapter(getSupportFragmentManager(), SlideUpActivity.this);
                    skinPager.setAdapter(skinPagerAdapter);
                    if (ownedSkins.size() > 0) {
                        // Step back one page because the entry has left the collection: deleting
                        // page 3 lands on page 2, and for page 0 ViewPager clamps the index -1 to
                        // 0.
                        skinPager.setCurrentItem(position - 1);
                    }
                    skinPager.setOffscreenPageLimit(0);
                } else {
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    skinPager.setVisibility(View.GONE);
                }
                updateNextButton(skinPager.getCurrentItem());
                updatePrevButton(skinPager.getCurrentItem());
            }
            // Redraw the menu so the collection badge shows the new count.
            menuAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

    @Override
    protected void onResume() {
        mypop.creatpop(this);
        super.onResume();
        com.example.oppom3d.customdialog.loadNa();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    
    /**
     * Called on every page change. adCounter starts at 1 and is incremented after the test, so
     * with a slider count of 3 an interstitial is requested on the 3rd, 6th and 9th change. The
     * slider count from session is the modulo divisor, so it must not be zero.
     */
    public void countAndShowAd() {
        Log.i("counter",""+adCounter);
        if( adCounter % session.getAdsCountForSlider() == 0){
            showInterstitial(noAdsOwned);
        }
        adCounter++;
    }

    /**
     * Counts page changes for countAndShowAd. It resets only when the activity is created again.
     */
    int adCounter = 1;

    /**
     * Runs once per onCreate and advances the persisted open count. At a multiple of 20 other than
     * 40 it shows the rate dialog unless a rating was given or the first-run hint is pending. At
     * 40 it offers premium if either subscription is missing and resets the count to 1. Starting
     * from 1: 20 shows rate and moves to 21, 40 shows premium and returns to 1.
     */
    public void updateCounter() {
        
        Log.i("counter",""+adCounter);
        if (session.getOpenCount() % 20 == 0) {
            if (session.getOpenCount() == 40) {
                if (!session.isAdFreeVersion() || !session.isSkinFreeVersion()) {
                    showPremiumDialog();
                }
                session.setOpenCount(1);
            } else {
                if(!session.isRatingGiven() && !session.isFirstTimeHintPager()){
                    showRateDialog();
                }
                session.setOpenCount(session.getOpenCount() + 1);
            }
        } else {
            session.setOpenCount(session.getOpenCount() + 1);
        }
    }

    /**
     * Order matters here: tab labels must exist before the title and menu adapter read them,
     * animations before any collapse, and the pager listener before the first list appears. The
     * first list comes from the server list held by application, from a fresh verification call,
     * or, offline, from category mode 8.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);


        mysplash.mypermisioncheck(this);
        com.example.oppom3d.mcontrol.docontrol(this);

        initialize();

        setAllTypefaceMinecraftia(getWindow().getDecorView().findViewById(android.R.id.content));

        Answers.getInstance().logCustom(new CustomEvent("SlideUp"));

        // Start from the persisted subscription flags; the billing connection updates them once it
        // is bound.
        noAdsOwned = session.isAdFreeVersion();
        specialSkinsOwned = session.isSkinFreeVersion();

        initAnimations();
        updateCounter();
        // All lists start empty so adapters and arrow updates never see null before data arrives.
        ownedSkins = new ArrayList<>();
        serverSkins = new ArrayList<>();
        currentSkins = new ArrayList<>();
        tabLabels = new ArrayList<>();
        tabIcons = new ArrayList<>();

        loadTabLabels();

        titleText = (TextView) findViewById(R.id.titleText);
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
        emptyStateLayout = (RelativeLayout) findViewById(R.id.emptyState);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

        menuList = (ListView) findViewById(R.id.menuList);
        // The title defaults to the new-skins label; mode is set only when a list actually loads.
        titleText.setText(tabLabels.get(firstTabCode));
        menuAdapter = new SlideUpActivity.MenuAdapter(this);
        menuList.setAdapter(menuAdapter);
        // Scroll the menu so that row 7 is placed at the top of the visible list.
        menuList.setSelection(7);

        prevButton = (RelativeLayout) findViewById(R.id.previousButton);
        nextButton = (RelativeLayout) findViewById(R.id.nextButton);
        actionLayout = (LinearLayout) findViewById(R.id.actionLayout);
        actionTitle = (TextView) findViewById(R.id.actionTitle);
        actionSubtitle = (TextView) findViewById(R.id.actionSubtitle);
        panelToggle = (ImageView) findViewById(R.id.panelToggle);
        editButton = (ImageView) findViewById(R.id.editButton);
        applyButton = (ImageView) findViewById(R.id.applyButton);
        myCollectionTab = (LinearLayout) findViewById(R.id.collectionLayout);
        newSkinButton = (LinearLayout) findViewById(R.id.createLayout);
        dressButton = (LinearLayout) findViewById(R.id.dressLayout);


        ownedTab = (LinearLayout) findViewById(R.id.ownedTab);
        shopTab = (LinearLayout) findViewById(R.id.shopTab);

        helpButton = (LinearLayout) findViewById(R.id.helpButton);
        moreButton = (LinearLayout) findViewById(R.id.moreButton);

        ownedPanel = (LinearLayout) findViewById(R.id.ownedPanel);
        shopPanel = (LinearLayout) findViewById(R.id.shopPanel);

        noAdsButton = (RelativeLayout) findViewById(R.id.noAdsButton);
        specialSkinsButton = (RelativeLayout) findViewById(R.id.specialSkinsButton);

        ownedTabText = (TextView) findViewById(R.id.ownedTabText);
        shopTabText = (TextView) findViewById(R.id.shopTabText);
        countText = (TextView) findViewById(R.id.countText);
        hintText = (TextView) findViewById(R.id.hintText);

        ownedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ownedTabText.setTextColor(getResources().getColor(R.color.highlight));
                shopTabText.setTextColor(getResources().getColor(R.color.panel_tab_unselected));
                ownedPanel.setVisibility(View.VISIBLE);
                shopPanel.setVisibility(View.GONE);
            }
        });


        shopTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ownedTabText.setTextColor(getResources().getColor(R.color.panel_tab_unselected));
                shopTabText.setTextColor(getResources().getColor(R.color.highlight));
                ownedPanel.setVisibility(View.GONE);
                shopPanel.setVisibility(View.VISIBLE);
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlideUpActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlideUpActivity.this, MoreActivity.class);
                startActivity(intent);
            }
        });

        adPanelLayout = (LinearLayout) findViewById(R.id.adPanelLayout);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.slidingPanel);
        // Colour of the dim layer drawn over the content while the panel is open: alpha 0xcc over
        // a light grey.
        slidingPanel.setCoveredFadeColor(0xccf5f5f5);
        // Dragging is disabled, so the panel moves only through panelToggle, a click on the fade
        // area, and Back.
        slidingPanel.setTouchEnabled(false);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("SlideUpActivity", "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, final SlidingUpPanelLayout.PanelState previousState, final SlidingUpPanelLayout.PanelState newState) {
                Log.i("SlideUpActivity", "onPanelStateChanged " + newState);
            }
        });


        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsePanel();
            }
        });

        panelToggle.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // ANCHORED is handled like EXPANDED, so any open state collapses on the next tap.
                if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    expandPanel();
                    mypop.loadpop();
                } else if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    collapsePanel();
                } else if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    collapsePanel();
                }

            }
        });

        // Opens the action dialog for the current page. Its argument says whether a saved copy
        // exists, which controls the delete entry. A premium page without a reward record or skin
        // subscription shows the premium offer instead.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SlideUpActivity activity = SlideUpActivity.this;
                mypop.loadpop();

                // Pages in mode 4 are always saved skins, so delete is available.
                if (mode == 4) {

                    showSkinActionDialog(true);

                } else if (mode == 0) {
                    // In mode 0 only page 0 can be acted on; page 1 is the placeholder that
                    // updateActionButton labels.
                    if (currentSkins.size() > 0 && skinPager.getCurrentItem() == 0) {
                        SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                        // Premium gate: flag "1", no skin subscription, and no reward recorded for
                        // the daily id.
                        if (verification.getIs_premium().matches("1") && !specialSkinsOwned && utilsHelper.countRewardSkins("" + verification.getDaily_free_id()) == 0) {
                            showPremiumDialog();
                        } else if (utilsHelper.countSkins("" + verification.getDaily_free_id()) > 0) {
                            showSkinActionDialog(true);
                        } else {
                            showSkinActionDialog(false);
                        }
                    }
                } else {
                    if (currentSkins.size() > 0) {
                        SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                        if (verification.getIs_premium().matches("1") && !specialSkinsOwned && utilsHelper.countRewardSkins("" + verification.getId()) == 0) {
                            showPremiumDialog();
                        } else {
                            // Asset entries are keyed by their asset id, server entries by their
                            // numeric id.
                            if (verification.isAssets()) {
                                if (utilsHelper.countSkins(verification.getAssets_id()) > 0) {
                                    showSkinActionDialog(true);
                                } else {
                                    showSkinActionDialog(false);
                                }
                            } else {
                                if (utilsHelper.countSkins("" + verification.getId()) > 0) {
                                    showSkinActionDialog(true);
                                } else {
                                    showSkinActionDialog(false);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Opens the editor with the current skin as a Base64 bitmap, preferring the user's saved
        // edit. Server pages go through the premium gate and a cap of 25 saved skins.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 4) {

                    if (ownedSkins.size() > 0) {
                        Skin skin = ownedSkins.get(skinPager.getCurrentItem());
                        // Only the saved edited bitmap is sent; when it decodes to null the screen
                        // stays as it is.
                        Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                        if (bmp != null) {
                            Intent intent = new Intent(SlideUpActivity.this, MineCraftEditorActivity.class);
                            intent.putExtra("skinIntent", encodeBitmapBase64(bmp));
                            intent.putExtra("image_id", skin.getImageId());
                            startActivity(intent);
                            finish();
                        }
                    }

                } else if (mode == 0) {
                    if (currentSkins.size() > 0 && skinPager.getCurrentItem() == 0) {
                        final SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                        if (verification.getIs_premium().matches("1") && !specialSkinsOwned && utilsHelper.countRewardSkins("" + verification.getDaily_free_id()) == 0) {
                            if(!noAdsOwned){

                            }else{

                            }

                        } else if (utilsHelper.countSkins("" + verification.getDaily_free_id()) > 0) {
                            // A saved copy of the daily skin exists, so that copy is edited
                            // instead of the original.
                            Skin skin = utilsHelper.loadWorkSkin(""+verification.getDaily_free_id());
                            Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                            if (bmp != null) {
                                Intent intent = new Intent(SlideUpActivity.this, MineCraftEditorActivity.class);
                                intent.putExtra("skinIntent", encodeBitmapBase64(bmp));
                                intent.putExtra("image_id", skin.getImageId());
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // No saved copy: download the original daily image. The editor starts
                            // only once the download completes, with the daily id as image_id.
                            Glide
                                    .with(SlideUpActivity.this)
                                    .load("http://skins.example/files/dailyskins/" + verification.getSkin_name())
                                    .asBitmap()
                                    .signature(new StringSignature("" + session.getUpdateCatch()))
                                    .into(new SimpleTarget<Bitmap>(64, 64) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            if (resource != null) {
                                                Intent intent = new Intent(SlideUpActivity.this, MineCraftEditorActivity.class);
                                                intent.putExtra("skinIntent", encodeBitmapBase64(resource));
                                                intent.putExtra("image_id", ""+verification.getDaily_free_id());
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    });
                        }
                    }

                } else {
                    if (currentSkins.size() > 0) {
                        SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                        if (verification.getIs_premium().matches("1") && !specialSkinsOwned && utilsHelper.countRewardSkins("" + verification.getId()) == 0) {
                            // Entries with special tag "1" get their own unlock dialog; all other
                            // premium entries get the premium offer.
                            if (verification.getSpecial_tag().matches("1")) {
                                if (utilsHelper.countRewardSkins("" + verification.getId()) == 0) {
                                    showSpecialSkinDialog();
                                } else {
                                    openSkinEditor();
                                }
                            } else {
                                showPremiumDialog();
                            }
                        } else {
                            // Cap on saved work skins: with 24 saved the editor opens, with 25 or
                            // more a message dialog appears instead.
                            if (utilsHelper.loadWorkSkins().size() < 25) {
                                openSkinEditor();
                            } else {
                                showMessageDialog();
                            }
                        }
                    }
                }
            }
        });


        assetNames = new ArrayList<>();
        skinPager = (ClickableViewPager) findViewById(R.id.skinPager);
        // Each page change may request an interstitial, then refreshes the lock banner and both
        // arrows for the new index.
        skinPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                countAndShowAd();
                updateActionButton(position);
                updateNextButton(position);
                updatePrevButton(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Both arrows start hidden because no list is loaded yet; for an empty list both updaters
        // hide them.
        updateNextButton(0);
        updatePrevButton(0);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds checks keep the arrows inside the active list; for example, next on
                // page 2 of 3 pages does nothing.
                int currentPosition = skinPager.getCurrentItem() - 1;
                if (currentPosition >= 0) {
                    skinPager.setCurrentItem(currentPosition);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = skinPager.getCurrentItem() + 1;
                // Pages in mode 4 index ownedSkins; pages in every other mode index currentSkins.
                if (mode != 4) {
                    if (currentPosition < currentSkins.size()) {
                        skinPager.setCurrentItem(currentPosition);
                    }
                } else {
                    if (currentPosition < ownedSkins.size()) {
                        skinPager.setCurrentItem(currentPosition);
                    }
                }
            }
        });

        // Tapping a page opens the options dialog (edit or dress) behind the same premium and
        // 25-skin checks as the edit button. In mode 4 the dialog opens without checks.
        skinPager.setOnItemClickListener(new ClickableViewPager.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (mode != 4) {
                    if (mode == 0) {
                        if (currentSkins.size() > 0 && skinPager.getCurrentItem() == 0) {
                            SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                            if (verification.getIs_premium().matches("1") && !specialSkinsOwned && utilsHelper.countRewardSkins("" + verification.getDaily_free_id()) == 0) {
                                if(!noAdsOwned){

                                }else{

                                }

                            } else {
                                showSkinOptionsDialog();

                            }
                        }

                    } else {
                        if (currentSkins.size() > 0) {
                            SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                            if (verification.getIs_premium().matches("1") && !specialSkinsOwned && utilsHelper.countRewardSkins("" + verification.getId()) == 0) {
                                if (verification.getSpecial_tag().matches("1")) {
                                    if (utilsHelper.countRewardSkins("" + verification.getId()) == 0) {
                                        showSpecialSkinDialog();
                                    } else {
                                        showSkinOptionsDialog();
                                    }
                                } else {
                                    showPremiumDialog();
                                }
                            } else {
                                if (utilsHelper.loadWorkSkins().size() < 25) {
                                    showSkinOptionsDialog();
                                } else {
                                    showMessageDialog();
                                }
                            }
                        }
                    }
                } else {
                    showSkinOptionsDialog();
                }
            }
        });

        // Launch extras: a promo payload shows its dialog at once. The daily extra makes the first
        // verification reply open the daily list instead of new skins.
        Intent intent = getIntent();
        if (intent.hasExtra("isDownload")) {
            showPromoDialog(intent.getStringExtra("pkg"), intent.getStringExtra("img"), intent.getStringExtra("textmessage"), intent.getStringExtra("title"), intent.getStringExtra("isonlymessage"));
        } else if (intent.hasExtra("isdailyfreeskin")) {
            openedFromDailyFree = true;
        }


        // IN-APP
        final Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the store package makes the service intent explicit, which current Android
        // releases require for bindService.
        serviceIntent.setPackage("com.android.vending");
        // billingService stays null until the connection callback runs; that callback reads owned
        // subscriptions and updates the views.
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

        noAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyNoAds();
            }
        });

        specialSkinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buySpecialSkins();
            }
        });

        dressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlideUpActivity.this, DressActivity.class);
                startActivity(intent);
                finish();
            }
        });

        newSkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // character3.png from the assets serves as the blank template and is sent under
                // the blankSkinIntent key.
                Bitmap bmp = loadAssetBitmap(SlideUpActivity.this,"character3.png");
                Intent intent = new Intent(SlideUpActivity.this, MineCraftEditorActivity.class);
                intent.putExtra("blankSkinIntent", encodeBitmapBase64(bmp));
                startActivity(intent);
                finish();
            }
        });


        // Shortcut to the saved collection. It mirrors menu row 4 but does not collapse the panel.
        myCollectionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                titleText.setText(tabLabels.get(4));
                mode = 4;
                ownedSkins = (ArrayList<Skin>) utilsHelper.loadWorkSkins();
                if (ownedSkins.size() > 0) {
                    emptyStateLayout.setVisibility(View.GONE);
                    skinPager.setVisibility(View.VISIBLE);
                    skinPagerAdapter = new SkinPagerAdapter(getSupportFragmentManager(), SlideUpActivity.this);
                    skinPager.setAdapter(skinPagerAdapter);
                    skinPager.setCurrentItem(0);
                    skinPager.setOffscreenPageLimit(0);
                } else {
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    skinPager.setVisibility(View.GONE);
                }

                updateNextButton(0);
                updatePrevButton(0);
            }
        });

        // Choose the first list. A server list held by application skips the network call.
        // Otherwise verify online, or fall back offline to category mode 8, which then lists only
        // the bundled human assets because serverSkins is still empty.
        try {
            if (application.getServerSkins().size() > 0) {

                loadingBar.setVisibility(View.GONE);
                serverSkins = application.getServerSkins();

                titleText.setText(tabLabels.get(firstTabCode));
                mode = 1;

                currentSkins = filterSkins(serverSkins);
                if (currentSkins.size() > 0) {
                    emptyStateLayout.setVisibility(View.GONE);
                    skinPager.setVisibility(View.VISIBLE);
                    setupSkinPager();
                } else {
                    emptyStateLayout.setVisibility(View.VISIBLE);
                    skinPager.setVisibility(View.GONE);
                }

                updateNextButton(0);
                updatePrevButton(0);

            } else {
                if (isNetworkAvailable()) {
                    // The user id "0" is sent when no account id is stored.
                    if (session.getUser().getId().length() > 0) {
                        Log.e("userId : ", "" + session.getUser().getId());
                        verifyAndLoadSkins(session.getUser().getId(), null);
                    } else {
                        verifyAndLoadSkins("0", null);
                    }

                } else {
                    loadingBar.setVisibility(View.GONE);
                    titleText.setText(tabLabels.get(8));
                    mode = 8;

                    currentSkins = filterSkins(serverSkins);
                    if (currentSkins.size() > 0) {
                        emptyStateLayout.setVisibility(View.GONE);
                        skinPager.setVisibility(View.VISIBLE);
                        setupSkinPager();
                    } else {
                        emptyStateLayout.setVisibility(View.VISIBLE);
                        skinPager.setVisibility(View.GONE);
                    }

                    updateNextButton(0);
                    updatePrevButton(0);

                    if (session.isFirstTimeHintPager()) {
                        showWelcomeDialog();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Error", "" + e.getMessage());
        }

        // Runs off the main thread because deleteInstanceId performs blocking network work. The
        // instance id is deleted whenever the stored token version differs from 33, the same value
        // that verifyAndLoadSkins sends to the server.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (session.getTokenVersionCode() != 33) {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Records a reward for the current page's skin, so later premium checks pass for it. It then
     * rebuilds the pager at the same index so the lock disappears, and opens the options dialog.
     * The entry is read before currentSkins is replaced, so the recorded id is the skin that was
     * shown.
     */
    public void refreshAfterReward(){
        SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
        if (mode == 0) {
            // One reward row per id; the count check prevents duplicates.
            if (utilsHelper.countRewardSkins("" + verification.getDaily_free_id()) == 0) {
                utilsHelper.saveRewardSkin("" + verification.getDaily_free_id());
            }
            currentSkins = application.getDailyFreeSkins();
            
        }else{
            if (utilsHelper.countRewardSkins("" + verification.getId()) == 0) {
                utilsHelper.saveRewardSkin("" + verification.getId());
            }
            currentSkins = filterSkins(serverSkins);
        }

        // Refresh the banner; in mode 0 the new reward hides the lock text on page 0.
        updateActionButton(0);
        int position = skinPager.getCurrentItem();
        verificationPagerAdapter = new VerificationPagerAdapter(getSupportFragmentManager(), SlideUpActivity.this, mode);
        skinPager.setAdapter(verificationPagerAdapter);
        skinPager.setCurrentItem(position);
        skinPager.setOffscreenPageLimit(0);
        showSkinOptionsDialog();
        Answers.getInstance().logCustom(new CustomEvent("Rewarded"));
    }

    /**
     * Hides the next arrow on the last page of the active list. With 3 entries, position 2 gives 3
     * >= 3 and hides it, while position 1 shows it. An empty list hides it for every position.
     */
    public void updateNextButton(int position) {
        if (mode != 4) {
            if ((position + 1) >= currentSkins.size()) {
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        } else {
            if ((position + 1) >= ownedSkins.size()) {
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the previous arrow only on page 0; any later page shows it.
     */
    public void updatePrevButton(int position) {
        if ((position - 1) < 0) {
            prevButton.setVisibility(View.GONE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only mode 0 uses the banner. Page 0 shows the unlock icon and locked text unless a reward
     * exists or the skin subscription is on; page 1 shows a fixed tomorrow-skin notice. The entry
     * is read from the pager's current item, not from the argument. Pages beyond 1 leave the
     * banner as it was.
     */
    public void updateActionButton(int position) {
        if (mode == 0) {
            if (currentSkins.size() > 0) {
                if (position == 0) {
                    SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                    if (utilsHelper.countRewardSkins("" + verification.getDaily_free_id()) == 0 && !specialSkinsOwned) {
                        editButton.setImageResource(R.drawable.ic_panel_unlock);
                        actionLayout.setVisibility(View.VISIBLE);
                        actionTitle.setText(getString(R.string.locked));
                        actionSubtitle.setText(getString(R.string.locked_hint));
                    } else {
                        editButton.setImageResource(R.drawable.ic_panel_edit);
                        actionLayout.setVisibility(View.GONE);
                    }
                } else if (position == 1) {
                    editButton.setImageResource(R.drawable.ic_vv);
                    actionLayout.setVisibility(View.VISIBLE);
                    actionTitle.setText(getString(R.string.tomorrow_skin));
                    actionSubtitle.setText(getString(R.string.resets_in));
                }
            } else {
                editButton.setImageResource(R.drawable.ic_panel_edit);
                actionLayout.setVisibility(View.GONE);
            }

        } else {
            editButton.setImageResource(R.drawable.ic_panel_edit);
            actionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Full-screen dialog with two choices, edit or dress, for the current page. Each choice
     * re-runs the source selection: the saved edit first, then the asset or a download. It
     * finishes this activity after starting the target screen.
     */
    public void showSkinOptionsDialog() {
        final Dialog dialog = new Dialog(SlideUpActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_skin_options);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));


        LinearLayout editSkinButton = (LinearLayout) dialog.findViewById(R.id.editSkinButton);
        LinearLayout dressSkinButton = (LinearLayout) dialog.findViewById(R.id.dressSkinButton);

        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        editSkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Branches by list: mode 4 uses ownedSkins, mode 0 only page 0, all other lists
                // use openSkinEditor.
                if (mode != 4) {
                    if (mode == 0) {
                        if (currentSkins.size() > 0 && skinPager.getCurrentItem() == 0) {
                            final SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                            if (verification.getIs_premium().matches("1") && !specialSkinsOwned && utilsHelper.countRewardSkins("" + verification.getDaily_free_id()) == 0) {
                                if(!noAdsOwned){

                                }
                            } else if (utilsHelper.countSkins("" + verification.getDaily_free_id()) > 0) {
                                Skin skin = utilsHelper.loadWorkSkin(""+verification.getDaily_free_id());
                                Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                                if (bmp != null) {
                                    Intent intent = new Intent(SlideUpActivity.this, MineCraftEditorActivity.class);
                                    intent.putExtra("skinIntent", encodeBitmapBase64(bmp));
                                    intent.putExtra("image_id", skin.getImageId());
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Glide
                                        .with(SlideUpActivity.this)
                                        .load("http://skins.example/files/dailyskins/" + verification.getSkin_name())
                                        .asBitmap()
                                        .signature(new StringSignature("" + session.getUpdateCatch()))
                                        .into(new SimpleTarget<Bitmap>(64, 64) {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                if (resource != null) {
                                                    Intent intent = new Intent(SlideUpActivity.this, MineCraftEditorActivity.class);
                                                    intent.putExtra("skinIntent", encodeBitmapBase64(resource));
                                                    intent.putExtra("image_id", ""+verification.getDaily_free_id());
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }
                                        });
                            }
                        }
                    } else {
                        // Other lists go through openSkinEditor, which applies its own premium
                        // gate keyed by the numeric id.
                        openSkinEditor();
                    }

                } else {
                    // A saved skin always has its edited bitmap, so the editor receives it
                    // together with its image id.
                    if (ownedSkins.size() > 0) {
                        Skin skin = ownedSkins.get(skinPager.getCurrentItem());
                        Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                        if (bmp != null) {
                            Intent intent = new Intent(SlideUpActivity.this, MineCraftEditorActivity.class);
                            intent.putExtra("skinIntent", encodeBitmapBase64(bmp));
                            intent.putExtra("image_id", skin.getImageId());
                            startActivity(intent);
                            finish();
                        }
                    }
                }

            }
        });

        dressSkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mode != 4) {
                    if (mode == 0) {
                        // In mode 0 only page 0 is acted on, matching the other daily-list
                        // handlers.
                        if (currentSkins.size() > 0 && skinPager.getCurrentItem() == 0) {
                            final SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                            if (verification.getIs_premium().matches("1") && !specialSkinsOwned && utilsHelper.countRewardSkins("" + verification.getDaily_free_id()) == 0) {
                                if(!noAdsOwned){

                                }
                            } else if (utilsHelper.countSkins("" + verification.getDaily_free_id()) > 0) {
                                Skin skin = utilsHelper.loadWorkSkin(""+verification.getDaily_free_id());
                                Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                                if (bmp != null) {
                                    Intent intent = new Intent(SlideUpActivity.this, DressActivity.class);
                                    intent.putExtra("dressIntent", encodeBitmapBase64(bmp));
                                    intent.putExtra("dressIntentSkinID", skin.getImageId());
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Glide
                                        .with(SlideUpActivity.this)
                                        .load("http://skins.example/files/dailyskins/" + verification.getSkin_name())
                                        .asBitmap()
                                        .signature(new StringSignature("" + session.getUpdateCatch()))
                                        .into(new SimpleTarget<Bitmap>(64, 64) {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                if (resource != null) {
                                                    Intent intent = new Intent(SlideUpActivity.this, DressActivity.class);
                                                    intent.putExtra("dressIntent", encodeBitmapBase64(resource));
                                                    intent.putExtra("dressIntentSkinID", ""+verification.getDaily_free_id());
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }
                                        });
                            }
                        }
                    } else {
                        // openDressEditor makes the same source choice for the dress screen.
                        openDressEditor();
                    }

                } else {
                    if (ownedSkins.size() > 0) {
                        Skin skin = ownedSkins.get(skinPager.getCurrentItem());
                        Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                        if (bmp != null) {
                            Intent intent = new Intent(SlideUpActivity.this, DressActivity.class);
                            intent.putExtra("dressIntent", encodeBitmapBase64(bmp));
                            intent.putExtra("dressIntentSkinID", skin.getImageId());
                            startActivity(intent);
                            finish();
                        }
                    }
                }

            }
        });

        dialog.show();
    }

    /**
     * Offers both subscriptions. Each button dismisses the dialog before starting its purchase
     * flow.
     */
    public void showPremiumDialog() {
        final Dialog dialog = new Dialog(SlideUpActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_premium);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));


        Button buyNoAdsButton = (Button) dialog.findViewById(R.id.buyNoAdsButton);
        Button buySpecialSkinsButton = (Button) dialog.findViewById(R.id.buySpecialSkinsButton);

        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buyNoAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                buyNoAds();
            }
        });

        buySpecialSkinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                buySpecialSkins();
            }
        });

        dialog.show();
    }

    /**
     * Dialog for entries with special tag "1". The premium button closes it and opens
     * showPremiumDialog.
     */
    public void showSpecialSkinDialog() {
        final Dialog dialog = new Dialog(SlideUpActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_special_skin);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));


        LinearLayout unlockButton = (LinearLayout) dialog.findViewById(R.id.unlockButton);
        LinearLayout premiumButton = (LinearLayout) dialog.findViewById(R.id.premiumButton);

        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if(!noAdsOwned){

                }

            }
        });

        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showPremiumDialog();
            }
        });

        dialog.show();
    }


    /**
     * On connect it queries active subscriptions (API version 3, type subs) and sets both flags
     * from their SKUs. It then persists them to session, refreshes interstitial state, and, when
     * special skins are owned outside mode 4, rebuilds the pager so locks vanish. Finally it
     * leaves the loading state, including after a RemoteException.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);

            try {

                // A null continuation token asks for the first page of results.
                Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "subs", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                // Response code 0 means success. The three lists are parallel, so index i of each
                // refers to the same purchase.
                if (response == 0) {
                    ArrayList<String> purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList =
                            ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    ArrayList<String> skuList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    String continuationToken =
                            ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                    // An empty purchase list clears both flags. A non-empty list can only set
                    // flags, so a SKU missing from it keeps the value read from session.
                    if(purchaseDataList.size()<1){
                        noAdsOwned = false;
                        specialSkinsOwned = false;
                    }

                    Log.e("purchaseDataList.size()", "" + purchaseDataList.size());
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String skuId = skuList.get(i);
                        Log.e("purchaseData", "" + purchaseData);
                        Log.e("signature", "" + signature);
                        Log.e("sku", "" + skuId);
                        // matches() is a full regular-expression match; these SKU names contain no
                        // special characters, so it acts as equality here.
                        if (skuId.matches("no_ads_monthly_updates")) {
                            noAdsOwned = true;
                        }
                        if (skuId.matches("special_skins_monthly_updates")) {
                            specialSkinsOwned = true;
                        }
                    }
                }


                session.setAdFreeVersion(noAdsOwned);
                session.setSkinFreeVersion(specialSkinsOwned);
                checkInterstitial(noAdsOwned);
                // Rebuilding at the same position keeps the user on the same page while the
                // fragments redraw without locks.
                if(specialSkinsOwned && mode != 4){
                    int position = skinPager.getCurrentItem();
                    verificationPagerAdapter = new VerificationPagerAdapter(getSupportFragmentManager(), SlideUpActivity.this, mode);
                    skinPager.setAdapter(verificationPagerAdapter);
                    skinPager.setCurrentItem(position);
                    skinPager.setOffscreenPageLimit(0);
                }

                setLoadingVisible(false);
            } catch (RemoteException e) {
                e.printStackTrace();
                setLoadingVisible(false);
            }

        }
    };

    /**
     * Starts the no-ads subscription purchase and launches the buy intent with request code 1001,
     * which onActivityResult handles. The loading state stays on while the store screen runs. It
     * is cleared on a non-zero response, a missing intent, or an exception. Nothing happens while
     * the billing service is not bound.
     */
    public void buyNoAds() {
        try {
            if (billingService != null) {
                setLoadingVisible(true);
                // Arguments: API version 3, this package, the SKU, item type subs, and a fixed
                // payload string.
                Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "no_ads_monthly_updates", "subs", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                    if (pendingIntent != null) {
                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                                1001, new Intent(),
                                Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0));
                    } else {
                        Log.e("Subscribe", "PendingIntent is null!");
                    }
                }
                // Covers both failure cases above, so the loading state is cleared whenever no
                // store screen was started.
                if (buyIntentBundle.getInt("RESPONSE_CODE") != 0 || pendingIntent == null) {
                    setLoadingVisible(false);
                }
                // Checkout is logged whenever a buy intent was requested, whatever its response.
                Answers.getInstance().logStartCheckout(new StartCheckoutEvent());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            setLoadingVisible(false);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            setLoadingVisible(false);
        }
    }

    /**
     * Same flow as buyNoAds for the special-skins SKU, using request code 1002.
     */
    public void buySpecialSkins() {
        try {
            if (billingService != null) {
                setLoadingVisible(true);
                Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "special_skins_monthly_updates", "subs", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                    if (pendingIntent != null) {
                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                                1002, new Intent(),
                                Integer.valueOf(0), Integer.valueOf(0),
                                Integer.valueOf(0));
                    } else {
                        Log.e("Subscribe", "PendingIntent is null!");
                    }
                }
                if (buyIntentBundle.getInt("RESPONSE_CODE") != 0 || pendingIntent == null) {
                    setLoadingVisible(false);
                }
                Answers.getInstance().logStartCheckout(new StartCheckoutEvent());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            setLoadingVisible(false);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            setLoadingVisible(false);
        }
    }

    /**
     * While true, the sliding panel is hidden and adPanelLayout is shown; false swaps them back.
     * Each purchase path calls it with false once its result is known.
     */
    void setLoadingVisible(boolean visible) {
        slidingPanel.setVisibility(visible ? View.GONE : View.VISIBLE);
        adPanelLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Routes three request codes: 111 for the gallery picker, 1001 and 1002 for the two purchases.
     * Any exception, such as calling a method on a null data intent, is caught by the outer try
     * and ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            String purchaseData = "";
            switch (requestCode) {
            case 111:
                if (resultCode == RESULT_OK) {
                    try {
                        // Resolve the picked content Uri to a file; a null file shows the file
                        // error.
                        File file = FileUtils.getFileFromUri(SlideUpActivity.this, data.getData());
                        if (file != null) {
                            // Decode asynchronously, and only 64-wide images go on. 64 by 64 is
                            // used as it is, 64 by 32 is expanded to the taller layout by
                            // expandSkin, and other heights are rejected as invalid.
                            Glide
                                    .with(SlideUpActivity.this)
                                    .load(file)
                                    .asBitmap()
                                    .signature(new StringSignature("" + session.getUpdateCatch()))
                                    .into(new SimpleTarget<Bitmap>(64, 64) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            if (resource.getWidth() == 64) {
                                                Boolean validSkin = false;
                                                if (resource.getWidth() == 64 && resource.getHeight() == 64) {
                                                    validSkin = true;
                                                } else if (resource.getWidth() == 64 && resource.getHeight() == 32) {
                                                    resource = expandSkin(resource);
                                                    validSkin = true;
                                                }
                                                if (validSkin) {
                                                    Intent intent = new Intent(SlideUpActivity.this, MineCraftEditorActivity.class);
                                                    intent.putExtra("galleryIntent", encodeBitmapBase64(resource));
                                                    startActivity(intent);
                                                    finish();
                                                } else {
                                                    showSnackbar(rootLayout, getString(R.string.invalid_image));
                                                }
                                            } else {
                                                showSnackbar(rootLayout, getString(R.string.invalid_image));
                                            }
                                        }
                                    });


                        } else {
                            showSnackbar(rootLayout, getString(R.string.file_error));
                        }
                    } catch (Exception e) {

                        showSnackbar(rootLayout, getString(R.string.file_error));
                    }
                }
            break;
            case 1001:
                // The returned extras are read before the result check; only the purchase data is
                // used below.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                if (resultCode == RESULT_OK) {
                    try {
                        // The purchase data is JSON; its productId decides which flag is set.
                        JSONObject jo = new JSONObject(purchaseData);
                        Log.e("JSONObject", "" + jo);
                        String sku = jo.getString("productId");
                        Log.e("productId", "You have bought the " + sku + ". Excellent choice, adventurer!");
                        if (sku.matches("no_ads_monthly_updates")) {
                            Log.e("SKU_REMOVE_ADS ", "" + sku);
                            noAdsOwned = true;
                            session.setAdFreeVersion(noAdsOwned);
                            setLoadingVisible(false);
                            // Passing the new flag lets interstitial state follow the purchase at
                            // once.
                            checkInterstitial(noAdsOwned);
                            Answers.getInstance().logPurchase(new PurchaseEvent());
                        }
                    }
                    catch (JSONException e) {
                        Log.e("JSONException ", "Failed to parse purchase data.");
                        e.printStackTrace();
                        setLoadingVisible(false);
                    }
                } else {
                    setLoadingVisible(false);
                }
            break;
            case 1002:
                int responseCode2 = data.getIntExtra("RESPONSE_CODE", 0);
                purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature2 = data.getStringExtra("INAPP_DATA_SIGNATURE");

                if (resultCode == RESULT_OK) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        Log.e("JSONObject", "" + jo);
                        String sku = jo.getString("productId");
                        Log.e("productId", "You have bought the " + sku + ". Excellent choice, adventurer!");
                        // A productId of exactly special_skins_monthly_updates turns on the skin
                        // subscription and persists it.
                        if (sku.matches("special_skins_monthly_updates")) {
                            Log.e("SKU_PREMIUM_SKIN ", "" + sku);
                            specialSkinsOwned = true;
                            session.setSkinFreeVersion(specialSkinsOwned);
                            setLoadingVisible(false);
                            Answers.getInstance().logPurchase(new PurchaseEvent());
                        }
                    }
                    catch (JSONException e) {
                        Log.e("JSONException ", "Failed to parse purchase data.");
                        e.printStackTrace();
                        setLoadingVisible(false);
                    }
                } else {
                    setLoadingVisible(false);
                }
            break;
            }
        }catch(Exception e){

        }
    }

    /**
     * Set when the screen is launched with the isdailyfreeskin extra. The verification reply reads
     * it to open the daily list first.
     */
    private boolean openedFromDailyFree = false;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent.hasExtra("isDownload")){
            showPromoDialog(intent.getStringExtra("pkg"), intent.getStringExtra("img"), intent.getStringExtra("textmessage"), intent.getStringExtra("title"), intent.getStringExtra("isonlymessage"));
        }
    }

    /**
     * Stops Glide requests for this activity and unbinds billing. Unbinding is skipped while
     * billingService is null, which is also its value after a disconnect.
     */
    @Override
    public void onDestroy(){
        mypop.destroypop();

        super.onDestroy();


        try {
            Glide.with(this).onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (billingService != null) {
            unbindService(billingConnection);
        }
    }

    /**
     * Replaces the pager adapter with one built from the current currentSkins and mode, then
     * returns to page 0. Callers assign both first, because the adapter takes its count at
     * construction.
     */
    public void setupSkinPager() {
        verificationPagerAdapter = new VerificationPagerAdapter(getSupportFragmentManager(), SlideUpActivity.this, mode);
        skinPager.setAdapter(verificationPagerAdapter);
        skinPager.setCurrentItem(0);
        skinPager.setOffscreenPageLimit(0);
    }

    /**
     * Fills the 19 labels and icons in menu order. The indices are relied on throughout: 0 daily,
     * 4 collection, 5 to 7 actions, 8 to 16 categories matched by categoryIdOf and the folder
     * helpers, 17 share, 18 rate. Inserting an entry shifts every one of these.
     */
    public void loadTabLabels() {
        tabLabels.add(getString(R.string.menu_daily_free));
        tabLabels.add(getString(R.string.menu_new_skins));
        tabLabels.add(getString(R.string.menu_featured));
        tabLabels.add(getString(R.string.menu_special));
        tabLabels.add(getString(R.string.menu_my_collection));
        tabLabels.add(getString(R.string.menu_dress));
        tabLabels.add(getString(R.string.menu_search_player));
        tabLabels.add(getString(R.string.menu_import_gallery));
        tabLabels.add(getString(R.string.menu_human));
        tabLabels.add(getString(R.string.menu_gaming));
        tabLabels.add(getString(R.string.menu_robot));
        tabLabels.add(getString(R.string.menu_famous_people));
        tabLabels.add(getString(R.string.menu_experimental));
        tabLabels.add(getString(R.string.menu_cartoon));
        tabLabels.add(getString(R.string.menu_animal));
        tabLabels.add(getString(R.string.menu_other));
        tabLabels.add(getString(R.string.menu_any_category));
        tabLabels.add(getString(R.string.menu_share_app));
        tabLabels.add(getString(R.string.menu_rate_app));

        tabIcons.add(R.drawable.ic_menu_daily);
        tabIcons.add(R.drawable.ic_menu_new);
        tabIcons.add(R.drawable.ic_featured);
        tabIcons.add(R.drawable.ic_premium);
        tabIcons.add(R.drawable.ic_menu_collection);
        tabIcons.add(R.drawable.ic_menu_dress);
        tabIcons.add(R.drawable.ic_menu_search);
        tabIcons.add(R.drawable.ic_image_white);
        tabIcons.add(R.drawable.ic_human);
        tabIcons.add(R.drawable.ic_gaming);
        tabIcons.add(R.drawable.ic_hardware);
        tabIcons.add(R.drawable.ic_person);
        tabIcons.add(R.drawable.ic_experiment);
        tabIcons.add(R.drawable.ic_cartoon);
        tabIcons.add(R.drawable.ic_menu_animal);
        tabIcons.add(R.drawable.ic_menu_other);
        tabIcons.add(R.drawable.ic_all);
        tabIcons.add(R.drawable.ic_menu_share);
        tabIcons.add(R.drawable.ic_menu_rate);
    }

    /**
     * Promo dialog built from launch extras. The image loads only when its URL is non-empty, and
     * the store button is hidden when adonly is "true". The store button tries the market scheme
     * first and falls back to the web listing when no app handles it.
     */
    public void showPromoDialog(final String packageName, String imageUrl, String textmessage, String title, String adonly) {
        final Dialog dialog = new Dialog(SlideUpActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_promo);

        TextView message = (TextView) dialog.findViewById(R.id.message);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
        Button marketButton = (Button) dialog.findViewById(R.id.marketButton);
        SquareImageView adImage = (SquareImageView) dialog.findViewById(R.id.adImage);

        message.setText(textmessage);
        dialogTitle.setText(title);

        if(imageUrl.length()!=0){
            adImage.setVisibility(View.VISIBLE);
            Glide
                    .with(SlideUpActivity.this)
                    .load(imageUrl)
                    .signature(new StringSignature(""+session.getUpdateCatch()))
                    .into(adImage);
        }else{
            adImage.setVisibility(View.GONE);
        }

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        if (adonly.matches("true")) {
            marketButton.setVisibility(View.GONE);
        } else {
            marketButton.setVisibility(View.VISIBLE);
        }

        marketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Open the store in a separate task and keep it out of history, so Back returns
                // here.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Shows the first-run hint once: the flag is cleared right after show, so later loads skip it.
     */
    public void showWelcomeDialog() {
        final Dialog dialog = new Dialog(SlideUpActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_welcome);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        dialog.findViewById(R.id.closeView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();


        session.setFirstTimeHintPager(false);
    }

    /**
     * Lists the file names under skins/<folder> in the assets; an IOException yields an empty
     * list. Arrays.asList returns a fixed-size list, so callers must not add to it.
     */
    public List<String> listAssetSkins(String folderName) {
        List<String> assets = new ArrayList<>();

        try {
            assets = Arrays.asList(getAssets().list("skins/" + folderName));
            Log.i("listSkins", "" + assets.size());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return assets;
    }

    /**
     * Builds 500 ms fades. Their end listeners set the final visibility, because an alpha
     * animation alone does not change it: after the fade-out both buttons become INVISIBLE and
     * stay hidden while the panel is open.
     */
    public void initAnimations() {

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                editButton.setVisibility(View.INVISIBLE);
                applyButton.setVisibility(View.INVISIBLE);
            }
        });

        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                editButton.setVisibility(View.VISIBLE);
                applyButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Closes the menu, fades the edit and apply buttons back in, and turns the toggle arrow up.
     * expandPanel does the reverse.
     */
    public void collapsePanel() {
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        editButton.startAnimation(fadeInAnimation);
        applyButton.startAnimation(fadeInAnimation);
        panelToggle.setImageResource(R.drawable.ic_panel_up);
    }

    public void expandPanel() {
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        editButton.startAnimation(fadeOutAnimation);
        applyButton.startAnimation(fadeOutAnimation);
        panelToggle.setImageResource(R.drawable.ic_panel_down);

    }

    /**
     * Back first closes an open or anchored panel; only when the panel is closed does it lead to
     * the exit handling.
     */
    @Override
    public void onBackPressed() {
        if (slidingPanel != null &&
                (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            com.example.oppom3d.mbackad.backdia(this);
        }
    }

    /**
     * Starts a content picker for any image type, whose result returns under pickImageRequest. A
     * launch failure, such as no picker being installed, shows an error snackbar.
     */
    public void openGallery() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, pickImageRequest);
        } catch (Exception e) {
            showSnackbar(rootLayout, getString(R.string.error_picker));
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE for this process or for its caller.
     */
    public boolean hasStoragePermission() {
        return (checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Code 1 comes from the gallery row and opens the picker when granted; code 2 comes from the
     * save action and opens the save dialog. A denial or an empty result array shows the denied
     * message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    openGallery();

                } else {

                    showSnackbar(rootLayout, getString(R.string.storage_permission_denied));

                }
                return;
            }
            case 2: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showSaveDialog();

                } else {

                    showSnackbar(rootLayout, getString(R.string.storage_permission_denied));

                }
                return;
            }

        }
    }

    /**
     * Asks for a player name and searches when the keyboard search action or the download button
     * is used. Both paths trim the input, reject empty names and require a network. The dialog
     * spans the full screen width.
     */
    public void showSearchDialog() {
        final Dialog dialog = new Dialog(SlideUpActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_search_skin);
        dialog.setCancelable(true);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.findViewById(R.id.infoTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        final EditText text = (EditText) dialog.findViewById(R.id.usernameText);

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (isNetworkAvailable()) {
                    // Only the search action is consumed; other editor actions return false so the
                    // default handling applies.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (text.getText().toString().trim().length() > 0) {
                            searchSkin(dialog, text.getText().toString().trim());
                        } else {
                            Toast.makeText(SlideUpActivity.this, getString(R.string.empty_username), Toast.LENGTH_SHORT).show();
                        }
                        handled = true;
                    }
                } else {
                    Toast.makeText(SlideUpActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

                return handled;
            }
        });


        dialog.findViewById(R.id.downloadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    if (text.getText().toString().trim().length() > 0) {
                        searchSkin(dialog, text.getText().toString().trim());
                    } else {
                        Toast.makeText(SlideUpActivity.this, getString(R.string.empty_username), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SlideUpActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Downloads the skin for a player name from the lookup URL in AppConstants. A 64-high result
     * is accepted, a 64 by 32 result is expanded to the taller layout, and anything else, like a
     * failed load, shows username not found. On success the editor opens with the image and this
     * screen finishes.
     */
    public void searchSkin(final Dialog dialog, String text) {

        Glide
                .with(SlideUpActivity.this)
                .load(AppConstants.mcApiSkinUrl + text)
                .asBitmap()
                .signature(new StringSignature("" + session.getUpdateCatch()))
                .into(new SimpleTarget<Bitmap>(64, 64) {

                    @Override
                    public void onLoadFailed(Exception ex, Drawable drawable) {
                        super.onLoadFailed(ex, drawable);
                        Toast.makeText(SlideUpActivity.this, getString(R.string.username_not_found), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The dialog closes as soon as any image arrives, even one that is
                        // rejected below.
                        dialog.dismiss();
                        Boolean validSkin = false;
                        if (resource.getHeight() == 64) {
                            validSkin = true;
                        } else if (resource.getWidth() == 64 && resource.getHeight() == 32) {
                            resource = expandSkin(resource);
                            validSkin = true;
                        }
                        if (validSkin) {
                            Intent intent = new Intent(SlideUpActivity.this, MineCraftEditorActivity.class);
                            intent.putExtra("searchIntent", encodeBitmapBase64(resource));
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(SlideUpActivity.this, getString(R.string.username_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }

    // flat front view of the current skin: base layer with the overlay layer on top, scaled up
    public static Bitmap buildPreviewBitmap() {

        // Draw the base layer, then the overlay, onto a transparent 16 by 32 canvas, so overlay
        // pixels cover the base wherever they are not transparent.
        Bitmap gridBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_4444);
        gridBitmap.setHasAlpha(true);
        Canvas bitmapCanvas = new Canvas(gridBitmap);
        bitmapCanvas.drawColor(Color.TRANSPARENT);
        try {
            bitmapCanvas.drawBitmap(buildBaseLayer(), 0, 0, null);
            bitmapCanvas.drawBitmap(buildOverlayLayer(), 0, 0, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Scaling without filtering keeps each skin pixel a sharp 15 by 15 block: 16 by 32 becomes
        // 240 by 480.
        return Bitmap.createScaledBitmap(gridBitmap, previewWidth * pixelScale, previewHeight * pixelScale, false);
    }

    /**
     * Places the six base parts of currentSkinBitmap on a 16 by 32 grid: head 8 by 8 at (4,0),
     * body 8 by 12 at (4,8), arms 4 by 12 at (0,8) and (12,8), legs 4 by 12 at (4,20) and (8,20).
     * Each part has its own try. On a 64 by 32 source the crops from row 52 (getRightArmBase,
     * getRightLegBase) throw, and only those parts stay blank.
     */
    public static Bitmap buildBaseLayer() {

        // ARGB_4444 keeps an alpha channel, so unpainted grid cells stay transparent.
        Bitmap gridBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_4444);
        gridBitmap.setHasAlpha(true);
        Canvas bitmapCanvas = new Canvas(gridBitmap);
        bitmapCanvas.drawColor(Color.TRANSPARENT);

        try {//head
            bitmapCanvas.drawBitmap(getHeadBase(), 4, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {//body
            bitmapCanvas.drawBitmap(getBodyBase(), 4, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {//right arm
            bitmapCanvas.drawBitmap(getRightArmBase(), 12, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {//left arm
            bitmapCanvas.drawBitmap(getLeftArmBase(), 0, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {//right leg
            bitmapCanvas.drawBitmap(getRightLegBase(), 8, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {//left leg
            bitmapCanvas.drawBitmap(getLeftLegBase(), 4, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gridBitmap;
    }

    /**
     * Same placement as buildBaseLayer, using the overlay crops. With a 64 by 32 source every
     * overlay crop except the head reaches past row 32, throws and is skipped, so only the head
     * overlay appears.
     */
    public static Bitmap buildOverlayLayer() {

        Bitmap gridBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_4444);
        gridBitmap.setHasAlpha(true);
        Canvas bitmapCanvas = new Canvas(gridBitmap);
        bitmapCanvas.drawColor(Color.TRANSPARENT);


        try {//head
            bitmapCanvas.drawBitmap(getHeadOverlay(), 4, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {//body
            bitmapCanvas.drawBitmap(getBodyOverlay(), 4, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {//right arm
            bitmapCanvas.drawBitmap(getRightArmOverlay(), 12, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {//left arm
            bitmapCanvas.drawBitmap(getLeftArmOverlay(), 0, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {//right leg
            bitmapCanvas.drawBitmap(getRightLegOverlay(), 8, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {//left leg
            bitmapCanvas.drawBitmap(getLeftLegOverlay(), 4, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return gridBitmap;
    }

    /**
     * The crop helpers cut new bitmaps out of currentSkinBitmap at fixed rectangles (x, y, width,
     * height). Each throws when the source is smaller than x plus width by y plus height. The head
     * base is the 8 by 8 square at (8,8).
     */
    public static Bitmap getHeadBase() {
        return Bitmap.createBitmap(currentSkinBitmap, 8, 8, 8, 8);
    }

    /**
     * Head overlay: the 8 by 8 square at (40,8), 32 pixels right of the base head.
     */
    public static Bitmap getHeadOverlay() {
        return Bitmap.createBitmap(currentSkinBitmap, 40, 8, 8, 8);
    }


    /**
     * Body base: 8 by 12 at (20,20).
     */
    public static Bitmap getBodyBase() {
        return Bitmap.createBitmap(currentSkinBitmap, 20, 20, 8, 12);
    }

    /**
     * Body overlay: the same size, 16 rows lower at (20,36).
     */
    public static Bitmap getBodyOverlay() {
        return Bitmap.createBitmap(currentSkinBitmap, 20, 36, 8, 12);
    }

    /**
     * Crops that start at row 52 need a 64-pixel-tall source.
     */
    public static Bitmap getRightArmBase() {
        return Bitmap.createBitmap(currentSkinBitmap, 36, 52, 4, 12);
    }

    /**
     * Overlay for the same arm, 16 columns right at (52,52).
     */
    public static Bitmap getRightArmOverlay() {
        return Bitmap.createBitmap(currentSkinBitmap, 52, 52, 4, 12);
    }

    /**
     * Left arm base at (44,20); it ends at row 32, so it also fits a 64 by 32 source.
     */
    public static Bitmap getLeftArmBase() {
        return Bitmap.createBitmap(currentSkinBitmap, 44, 20, 4, 12);
    }

    public static Bitmap getLeftArmOverlay() {
        return Bitmap.createBitmap(currentSkinBitmap, 44, 36, 4, 12);
    }

    /**
     * Leg crops at row 52 also need the tall layout.
     */
    public static Bitmap getRightLegBase() {
        return Bitmap.createBitmap(currentSkinBitmap, 20, 52, 4, 12);
    }

    public static Bitmap getRightLegOverlay() {
        return Bitmap.createBitmap(currentSkinBitmap, 4, 52, 4, 12);
    }

    /**
     * Left leg base at (4,20), ending at row 32.
     */
    public static Bitmap getLeftLegBase() {
        return Bitmap.createBitmap(currentSkinBitmap, 4, 20, 4, 12);
    }

    public static Bitmap getLeftLegOverlay() {
        return Bitmap.createBitmap(currentSkinBitmap, 4, 36, 4, 12);
    }

    /**
     * Fetches the daily list and turns each entry into a SkinVerification marked daily, premium
     * "1" and special tag "0", with id "DAILY_FREE_" plus the server id, so 7 becomes
     * DAILY_FREE_7. The list is stored in application, mode becomes 0, and the pager is rebuilt.
     * Retrofit delivers these callbacks on the main thread, so views are updated directly.
     */
    public void loadDailyFreeSkins() {
        loadingBar.setVisibility(View.VISIBLE);

        // A new Retrofit client is built for each call, with the base URL taken from AppConstants.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Service service = retrofit.create(Service.class);

        Call<DailyFreeSkinResult> dailyFreeSkinResultCall = service.repoDailyFreeSkin("dailynew");
        dailyFreeSkinResultCall.enqueue(new Callback<DailyFreeSkinResult>() {
            @Override
            public void onResponse(Call<DailyFreeSkinResult> call, Response<DailyFreeSkinResult> response) {
                try {
                    loadingBar.setVisibility(View.GONE);
                    Log.e("body", "" + String.valueOf(response.body()));
                    // A null body throws here and is caught below, leaving the loading bar hidden
                    // and the previous list in place.
                    ArrayList<DailyFreeSkin> skinList = (ArrayList<DailyFreeSkin>) response.body().getData();
                    ArrayList<SkinVerification> verifications = new ArrayList<>();
                    for (int i = 0; i < skinList.size(); i++) {
                        SkinVerification verification = new SkinVerification();
                        verification.setDailyFree(true);
                        verification.setDaily_free_id("DAILY_FREE_" + skinList.get(i).getId());
                        verification.setSkin_name(skinList.get(i).getName());
                        verification.setIs_premium("1");
                        verification.setSpecial_tag("0");
                        verifications.add(verification);
                    }

                    titleText.setText(tabLabels.get(0));
                    mode = 0;

                    // mode is set before setupSkinPager so the adapter and the action buttons see
                    // mode 0.
                    currentSkins = verifications;
                    application.setDailyFreeSkins(currentSkins);

                    if (currentSkins.size() > 0) {
                        emptyStateLayout.setVisibility(View.GONE);
                        skinPager.setVisibility(View.VISIBLE);
                        setupSkinPager();
                    } else {
                        emptyStateLayout.setVisibility(View.VISIBLE);
                        skinPager.setVisibility(View.GONE);
                    }

                    updateNextButton(0);
                    updatePrevButton(0);
                    updateActionButton(0);

                } catch (Exception e) {
                    Log.e("onResponseVersionUpdate", "" + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<DailyFreeSkinResult> call, Throwable t) {
                try {

                    loadingBar.setVisibility(View.GONE);
                    titleText.setText(tabLabels.get(0));
                    mode = 0;

                    // On failure the list is empty, so the branch below always shows the empty
                    // state.
                    currentSkins = new ArrayList<>();

                    if (currentSkins.size() > 0) {
                        emptyStateLayout.setVisibility(View.GONE);
                        skinPager.setVisibility(View.VISIBLE);
                        setupSkinPager();
                    } else {
                        emptyStateLayout.setVisibility(View.VISIBLE);
                        skinPager.setVisibility(View.GONE);
                    }

                    updateNextButton(0);
                    updatePrevButton(0);
                    updateActionButton(0);

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Sends the user id and version code 33 for verification. When settings report success, the
     * app is marked not up to date, ad counts and the cache signature are saved, and a
     * non-cancellable rate dialog appears with no list change. Otherwise the data becomes
     * serverSkins; if non-empty, settings are saved, new-skin bookkeeping is updated, the first
     * list is shown, and a pending upload continues.
     */
    public void verifyAndLoadSkins(final String userId, final File skinToUpload) {
        loadingBar.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Service service = retrofit.create(Service.class);

        Call<VerificationResult> verificationResultCall = service.repoVerificationvcode("verificationvcode", userId, "" + 33);

        verificationResultCall.enqueue(new Callback<VerificationResult>() {
            @Override
            public void onResponse(Call<VerificationResult> call, Response<VerificationResult> response) {
                try {

                    loadingBar.setVisibility(View.GONE);
                    // Previous total, kept to decide which skins count as new.
                    long totalSkins = session.getTotalSkins();

                    Log.e("body", "" + String.valueOf(response.body()));
                    Log.e("getAdscount", "" + response.body().getSettings().getAdscount());
                    Log.e("getAdscountforslider", "" + response.body().getSettings().getAdscountforslider());
                    Log.e("getUpdatecatch", "" + response.body().getSettings().getUpdatecatch());

                    if (response.body().getSettings().getSuccess()) {
                        application.setUpToDate(false);

                        session.setAdsCount(response.body().getSettings().getAdscount());
                        session.setAdsCountForSlider(response.body().getSettings().getAdscountforslider());
                        session.setUpdateCatch(response.body().getSettings().getUpdatecatch());

                        showRateDialog(false);

                    } else {
                        application.setUpToDate(true);
                        serverSkins = (ArrayList<SkinVerification>) response.body().getData();
                        application.setServerSkins(serverSkins);

                        if (serverSkins.size() > 0) {

                            session.setAdsCount(response.body().getSettings().getAdscount());
                            session.setAdsCountForSlider(response.body().getSettings().getAdscountforslider());
                            session.setUpdateCatch(response.body().getSettings().getUpdatecatch());
                            // The first entry's id becomes the new total. When it grew, the old
                            // total becomes the last count, so isNewSkin marks ids above it.
                            // Example: old total 100, first id 120, last count 100, so ids above
                            // 100 such as 101 to 120 count as new.
                            session.setTotalSkins(serverSkins.get(0).getId());
                            if (totalSkins < session.getTotalSkins()) {
                                session.setLastCount(totalSkins);
                            }

                            // A launch from the daily notice shows the daily list instead of new
                            // skins.
                            if (!openedFromDailyFree) {

                                titleText.setText(tabLabels.get(firstTabCode));
                                mode = 1;

                                currentSkins = filterSkins(serverSkins);

                                if (currentSkins.size() > 0) {
                                    emptyStateLayout.setVisibility(View.GONE);
                                    skinPager.setVisibility(View.VISIBLE);
                                    setupSkinPager();
                                } else {
                                    emptyStateLayout.setVisibility(View.VISIBLE);
                                    skinPager.setVisibility(View.GONE);
                                }

                                updateNextButton(0);
                                updatePrevButton(0);

                            } else {
                                loadDailyFreeSkins();
                            }

                            if (session.isFirstTimeHintPager()) {
                                showWelcomeDialog();
                            }

                            // Continuation of uploadSkin: once verified, sign in first when no
                            // user id is stored, otherwise upload directly.
                            if (skinToUpload != null) {
                                if (session.getUser().getId().length() < 1) {

                                    signIn(androidId.trim(), skinToUpload, rootLayout);

                                } else {
                                    uploadSkinImage(skinToUpload, rootLayout);
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    Log.e("onResponseVersionUpdate", "" + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<VerificationResult> call, Throwable t) {
                Log.i("onFailure", "" + t.getMessage());
                try {

                    loadingBar.setVisibility(View.GONE);

                    titleText.setText(tabLabels.get(8));
                    mode = 8;

                    // Offline fallback: the human category with whatever serverSkins holds, plus
                    // the bundled human assets.
                    currentSkins = filterSkins(serverSkins);
                    if (currentSkins.size() > 0) {
                        emptyStateLayout.setVisibility(View.GONE);
                        skinPager.setVisibility(View.VISIBLE);
                        setupSkinPager();
                    } else {
                        emptyStateLayout.setVisibility(View.VISIBLE);
                        skinPager.setVisibility(View.GONE);
                    }

                    updateNextButton(0);
                    updatePrevButton(0);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Maps menu rows 8 to 16 to server category ids; any other row gets "4", the same as row 8.
     * For example, row 9 gives "3" and row 16 gives "9".
     */
    public String categoryIdOf(int position) {
        String id = "4";
        switch (position) {
            case 8:
                id = "4";
                break;
            case 9:
                id = "3";
                break;
            case 10:
                id = "2";
                break;
            case 11:
                id = "1";
                break;
            case 12:
                id = "5";
                break;
            case 13:
                id = "6";
                break;
            case 14:
                id = "7";
                break;
            case 15:
                id = "8";
                break;
            case 16:
                id = "9";
                break;
            default:
                id = "4";
                break;
        }
        return id;
    }

    /**
     * Name placed inside asset ids for rows 8 to 16; other rows fall back to HUMAN.
     */
    public String categoryEnumName(int position) {
        String name = "HUMAN";
        switch (position) {
            case 8:
                name = "HUMAN";
                break;
            case 9:
                name = "GAMING";
                break;
            case 10:
                name = "ROBOT";
                break;
            case 11:
                name = "FAMOUS_PEOPLE";
                break;
            case 12:
                name = "EXPERIMENTAL";
                break;
            case 13:
                name = "CARTOON";
                break;
            case 14:
                name = "ANIMAL";
                break;
            case 15:
                name = "OTHER";
                break;
            case 16:
                name = "ANY_CATEGORY";
                break;
            default:
                name = "HUMAN";
                break;
        }
        return name;
    }

    /**
     * Asset folder under skins/ for rows 8 to 16; other rows fall back to human. It is static so
     * fragments can call it.
     */
    public static String categoryFolderName(int position) {
        String name = "";
        switch (position) {
            case 8:
                name = "human";
                break;
            case 9:
                name = "gaming";
                break;
            case 10:
                name = "robot";
                break;
            case 11:
                name = "famous_people";
                break;
            case 12:
                name = "experimental";
                break;
            case 13:
                name = "cartoon";
                break;
            case 14:
                name = "animal";
                break;
            case 15:
                name = "other";
                break;
            case 16:
                name = "any_category";
                break;
            default:
                name = "human";
                break;
        }
        return name;
    }

    /**
     * A skin is new when its id exceeds the last count saved by verifyAndLoadSkins: with last
     * count 100, id 101 is new and id 100 is not.
     */
    private boolean isNewSkin(long skinId) {
        return (skinId > session.getLastCount());
    }

    // mode 1: new skins, 2 and 3: by special tag, otherwise server skins of the category plus the bundled asset skins
    public ArrayList<SkinVerification> filterSkins(ArrayList<SkinVerification> list) {
        // Builds a new list and leaves the input unchanged. The branch depends on this.mode, so
        // callers set mode first.
        ArrayList<SkinVerification> filteredList = new ArrayList<>();
        if (mode == 1) {
            for (int i = 0; i < list.size(); i++) {
                if (isNewSkin(list.get(i).getId())) {
                    filteredList.add(list.get(i));
                }
            }
        } else if (mode == 2) {
            for (int i = 0; i < list.size(); i++) {
                // matches() is a full match, so only a tag of exactly "2" passes; mode 3 likewise
                // needs exactly "1".
                if (list.get(i).getSpecial_tag().matches("2")) {
                    filteredList.add(list.get(i));
                }
            }
        } else if (mode == 3) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getSpecial_tag().matches("1")) {
                    filteredList.add(list.get(i));
                }
            }
        } else {
            // Category rows: server entries whose category id equals the mapped id, followed by
            // one generated entry per bundled asset file.
            categoryId = categoryIdOf(this.mode);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getCategory_id().matches(categoryId)) {
                    filteredList.add(list.get(i));
                }
            }
            categoryFolder = categoryFolderName(mode);
            assetNames = listAssetSkins(categoryFolder);
            for (int i = 0; i < assetNames.size(); i++) {
                SkinVerification verification = new SkinVerification();
                verification.setAssets(true);
                // Asset ids join the category name and the file name, so row 9 with gaming/a.png
                // gives ASSETS_GAMING_a.png. These ids key saved edits and deletions.
                verification.setAssets_id("ASSETS_" + categoryEnumName(this.mode) + "_" + assetNames.get(i));
                verification.setCategory_id(categoryId);
                verification.setSkin_name(assetNames.get(i));
                verification.setSpecial_tag("0");
                filteredList.add(verification);
            }
        }

        return filteredList;
    }

    /**
     * Full-screen rate prompt; with closeable false, Back cannot dismiss it. The button opens this
     * package's store page and falls back to the web listing.
     */
    public void showRateDialog(boolean closeable) {
        final Dialog dialog = new Dialog(SlideUpActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(closeable);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));


        Button rateButton = (Button) dialog.findViewById(R.id.rateButton);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }

            }
        });


        dialog.show();
    }

    /**
     * Saves the bitmap to storage with an empty name and shares the file through a chooser with a
     * fixed text extra, then requests an interstitial. A null file shows a file error.
     */
    public void shareBitmap(Bitmap bitmap) {
        
        File file = saveBitmapToStorage(bitmap, "", rootLayout);
        if (file != null) {
            Uri uri = Uri.fromFile(file);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "pifuShuangceng");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(sharingIntent, "分享"));
            showInterstitial(noAdsOwned);
        } else {
            showSnackbar(rootLayout, getString(R.string.file_error));
        }
    }

    /**
     * Resolves the current page to a bitmap from the saved edit, bundled asset or a download. When
     * crop_both is true it passes through cropSkin, and the result goes to uploadSkin. Mode 0 acts
     * only on page 0; mode 4 uses the saved collection.
     */
    public void uploadSelectedSkin(final boolean crop_both) {
        if (mode != 4) {
            if (mode == 0) {
                if (currentSkins.size() > 0 && skinPager.getCurrentItem() == 0) {
                    SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                    if (utilsHelper.countSkins("" + verification.getDaily_free_id()) > 0) {
                        Skin skin = utilsHelper.loadWorkSkin(""+verification.getDaily_free_id());
                        Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                        if (crop_both) {
                            bmp = cropSkin(bmp);
                        }
                        if (bmp != null) {
                            uploadSkin(bmp);
                        }
                    } else {
                        Glide
                                .with(SlideUpActivity.this)
                                .load("http://skins.example/files/dailyskins/" + verification.getSkin_name())
                                .asBitmap()
                                .signature(new StringSignature("" + session.getUpdateCatch()))
                                .into(new SimpleTarget<Bitmap>(64, 64) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        Bitmap bitmap = resource;
                                        if (crop_both) {
                                            bitmap = cropSkin(resource);
                                        }
                                        if (bitmap != null) {
                                            uploadSkin(bitmap);
                                        }
                                    }
                                });
                    }

                }
            } else {
                if (currentSkins.size() > 0) {
                    SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                    // Asset entries never download: the saved edit is used if present, otherwise
                    // the bundled file from the current category folder.
                    if (verification.isAssets()) {
                        if (utilsHelper.countSkins(verification.getAssets_id()) > 0) {
                            Skin skin = utilsHelper.loadWorkSkin(verification.getAssets_id());
                            Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                            if (crop_both) {
                                bmp = cropSkin(bmp);
                            }
                            if (bmp != null) {
                                uploadSkin(bmp);
                            }
                        } else {
                            Bitmap bitmap = loadAssetBitmap(this, "skins/" + categoryFolderName(mode) + "/"+ verification.getSkin_name());
                            if (crop_both) {
                                bitmap = cropSkin(bitmap);
                            }
                            if (bitmap != null) {
                                uploadSkin(bitmap);
                            }
                        }
                    } else {
                        // Server entries use the saved edit if present, otherwise the original is
                        // downloaded and the upload waits for Glide.
                        if (utilsHelper.countSkins("" + verification.getId()) > 0) {
                            Skin skin = utilsHelper.loadWorkSkin(""+verification.getId());
                            Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                            if (crop_both) {
                                bmp = cropSkin(bmp);
                            }
                            if (bmp != null) {
                                uploadSkin(bmp);
                            }
                        } else {
                            Glide
                                    .with(SlideUpActivity.this)
                                    .load("http://skins.example/files/skins/" + verification.getSkin_name())
                                    .asBitmap()
                                    .signature(new StringSignature("" + session.getUpdateCatch()))
                                    .into(new SimpleTarget<Bitmap>(64, 64) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            Bitmap bitmap = resource;
                                            if (crop_both) {
                                                bitmap = cropSkin(resource);
                                            }
                                            if (bitmap != null) {
                                                uploadSkin(bitmap);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        } else {
            if (ownedSkins.size() > 0) {
                Skin skin = ownedSkins.get(skinPager.getCurrentItem());
                Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                if (crop_both) {
                    bmp = cropSkin(bmp);
                }
                if (bmp != null) {
                    uploadSkin(bmp);
                }
            }
        }
    }

    /**
     * Writes the bitmap to a cache file and uploads it. When application is up to date the upload
     * happens now, after signing in if no user id exists. Otherwise verification runs first with
     * the file, and its reply continues the upload. Without a network a snackbar is shown.
     */
    public void uploadSkin(Bitmap bitmap) {
        Log.e("FCM Token: ", "" + FirebaseInstanceId.getInstance().getToken());
        Log.e("deviceid: ", "" + androidId);
        File file = saveBitmapToCache(bitmap, "");
        if (isNetworkAvailable()) {
            if (application.isUpToDate()) {
                if (session.getUser().getId().length() < 1) {
                    signIn(androidId.trim(), file, rootLayout);
                } else {
                    uploadSkinImage(file, rootLayout);
                }
            } else {
                if (session.getUser().getId().length() > 0) {
                    Log.e("userId : ", "" + session.getUser().getId());
                    verifyAndLoadSkins(session.getUser().getId(), file);
                } else {
                    verifyAndLoadSkins("0", file);
                }
            }
        } else {
            showSnackbar(rootLayout, getString(R.string.no_internet));
        }
    }

    /**
     * Main action dialog for the current page: upload, dress, delete, full view, save and share.
     * ready_to_use shows the delete entry, so it appears only when a saved copy exists. Each
     * sub-action dismisses this dialog first.
     */
    public void showSkinActionDialog(boolean ready_to_use) {
        final Dialog actionDialog = new Dialog(SlideUpActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        actionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        actionDialog.setContentView(R.layout.dialog_action);
        actionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        actionDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        actionDialog.setCancelable(true);

        setAllTypefaceMinecraftia(actionDialog.getWindow().getDecorView().findViewById(android.R.id.content));


        LinearLayout editLayout = (LinearLayout) actionDialog.findViewById(R.id.editLayout);

        if (ready_to_use) {
            editLayout.setVisibility(View.VISIBLE);
        } else {
            editLayout.setVisibility(View.GONE);
        }

        actionDialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDialog.dismiss();
            }
        });

        // Upload opens a normal or HD choice; HD passes crop_both as true.
        actionDialog.findViewById(R.id.uploadLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDialog.dismiss();

                final Dialog dialog = new Dialog(SlideUpActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_share);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
                dialog.setCancelable(true);

                setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));


                dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.shareNormalLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        uploadSelectedSkin(false);
                    }
                });

                dialog.findViewById(R.id.shareHDLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        uploadSelectedSkin(true);
                    }
                });

                dialog.show();


            }
        });

        // Dress follows the same source order as the other handlers: saved edit, then asset or
        // download. It finishes this screen after starting the dress activity.
        actionDialog.findViewById(R.id.dressButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDialog.dismiss();
                if (mode != 4) {
                    if (mode == 0) {
                        if (currentSkins.size() > 0 && skinPager.getCurrentItem() == 0) {
                            final SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                            if (utilsHelper.countSkins("" + verification.getDaily_free_id()) > 0) {
                                Skin skin = utilsHelper.loadWorkSkin(""+verification.getDaily_free_id());
                                Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                                if (bmp != null) {
                                    Intent intent = new Intent(SlideUpActivity.this, DressActivity.class);
                                    intent.putExtra("dressIntent", encodeBitmapBase64(bmp));
                                    intent.putExtra("dressIntentSkinID", skin.getImageId());
                                    startActivity(intent);
                                    finish();
                                }

                            } else {

                                Glide
                                        .with(SlideUpActivity.this)
                                        .load("http://skins.example/files/dailyskins/" + verification.getSkin_name())
                                        .asBitmap()
                                        .signature(new StringSignature("" + session.getUpdateCatch()))
                                        .into(new SimpleTarget<Bitmap>(64, 64) {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                if (resource != null) {
                                                    Intent intent = new Intent(SlideUpActivity.this, DressActivity.class);
                                                    intent.putExtra("dressIntent", encodeBitmapBase64(resource));
                                                    intent.putExtra("dressIntentSkinID", ""+verification.getDaily_free_id());
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }
                                        });

                            }
                        }

                    } else {

                        // Lists other than daily and collection pick their source by entry type.
                        if (currentSkins.size() > 0) {
                            final SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                            if (verification.isAssets()) {
                                if (utilsHelper.countSkins(verification.getAssets_id()) > 0) {
                                    Skin skin = utilsHelper.loadWorkSkin(verification.getAssets_id());
                                    Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                                    if (bmp != null) {
                                        Intent intent = new Intent(SlideUpActivity.this, DressActivity.class);
                                        intent.putExtra("dressIntent", encodeBitmapBase64(bmp));
                                        intent.putExtra("dressIntentSkinID", skin.getImageId());
                                        startActivity(intent);
                                        finish();
                                    }

                                } else {
                                    Bitmap bitmap = loadAssetBitmap(SlideUpActivity.this, "skins/" + categoryFolderName(mode) + "/" +verification.getSkin_name());
                                    if (bitmap != null) {
                                        Intent intent = new Intent(SlideUpActivity.this, DressActivity.class);
                                        intent.putExtra("dressIntent", encodeBitmapBase64(bitmap));
                                        intent.putExtra("dressIntentSkinID", verification.getAssets_id());
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            } else {
                                if (utilsHelper.countSkins("" + verification.getId()) > 0) {
                                    Skin skin = utilsHelper.loadWorkSkin(""+verification.getId());
                                    Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                                    if (bmp != null) {
                                        Intent intent = new Intent(SlideUpActivity.this, DressActivity.class);
                                        intent.putExtra("dressIntent", encodeBitmapBase64(bmp));
                                        intent.putExtra("dressIntentSkinID", skin.getImageId());
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    Glide
                                            .with(SlideUpActivity.this)
                                            .load("http://skins.example/files/skins/" + verification.getSkin_name())
                                            .asBitmap()
                                            .signature(new StringSignature("" + session.getUpdateCatch()))
                                            .into(new SimpleTarget<Bitmap>(64, 64) {
                                                @Override
                                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                    if (resource != null) {
                                                        Intent intent = new Intent(SlideUpActivity.this, DressActivity.class);
                                                        intent.putExtra("dressIntent", encodeBitmapBase64(resource));
                                                        intent.putExtra("dressIntentSkinID", ""+verification.getId());
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    }

                } else {
                    if (ownedSkins.size() > 0) {
                        Skin skin = ownedSkins.get(skinPager.getCurrentItem());
                        Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                        if (bmp != null) {
                            Intent intent = new Intent(SlideUpActivity.this, DressActivity.class);
                            intent.putExtra("dressIntent", encodeBitmapBase64(bmp));
                            intent.putExtra("dressIntentSkinID", skin.getImageId());
                            startActivity(intent);
                            finish();
                        }
                    }

                }


            }
        });

        // Delete flow: after confirmation, the stored copy is removed under the daily, asset or
        // server key, or under the image id in mode 4.
        actionDialog.findViewById(R.id.editLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDialog.dismiss();

                final Dialog dialog = new Dialog(SlideUpActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_edit);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
                dialog.setCancelable(true);

                setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));


                dialog.findViewById(R.id.cancelDeleteButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.deleteSkin).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (mode != 4) {
                            if (currentSkins.size() > 0) {
                                SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                                String id;
                                if (mode == 0) {
                                    id = verification.getDaily_free_id();
                                } else {
                                    if (verification.isAssets()) {
                                        id = verification.getAssets_id();
                                    } else {
                                        id = "" + verification.getId();
                                    }
                                }
                                // Only a non-empty key starts the background delete.
                                if (id.length() > 0) {
                                    new SlideUpActivity.DeleteSkinTask(id, skinPager.getCurrentItem()).execute(new String[]{""});
                                }
                            }


                        } else {
                            if (ownedSkins.size() > 0) {
                                String id = ownedSkins.get(skinPager.getCurrentItem()).getImageId();
                                if (id.length() > 0) {
                                    new SlideUpActivity.DeleteSkinTask(id, skinPager.getCurrentItem()).execute(new String[]{""});
                                }

                            }

                        }

                    }
                });

                dialog.show();
            }
        });

        // Full view starts FullSkinActivity without finishing this screen, so Back returns to the
        // same page.
        actionDialog.findViewById(R.id.fullSkinButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDialog.dismiss();
                if (mode != 4) {
                    if (mode == 0) {
                        if (currentSkins.size() > 0 && skinPager.getCurrentItem() == 0) {
                            SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                            if (utilsHelper.countSkins(""+ verification.getDaily_free_id()) > 0) {
                                Skin skin = utilsHelper.loadWorkSkin(""+verification.getDaily_free_id());
                                Bitmap bitmap = decodeBitmap(skin.getEditedSkinBitMap());
                                if (bitmap != null) {
                                    Intent intent = new Intent(SlideUpActivity.this, FullSkinActivity.class);
                                    intent.putExtra("fullSkinIntent", encodeBitmapBase64(bitmap));
                                    startActivity(intent);
                                }
                            } else {
                                Glide
                                        .with(SlideUpActivity.this)
                                        .load("http://skins.example/files/dailyskins/" + verification.getSkin_name())
                                        .asBitmap()
                                        .signature(new StringSignature("" + session.getUpdateCatch()))
                                        .into(new SimpleTarget<Bitmap>(64, 64) {
                                            @Override
                                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                if (resource != null) {
                                                    Intent intent = new Intent(SlideUpActivity.this, FullSkinActivity.class);
                                                    intent.putExtra("fullSkinIntent", encodeBitmapBase64(resource));
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                            }
                        }
                    } else {
                        // The same source selection as in the other handlers, but every path keeps
                        // this activity open.
                        if (currentSkins.size() > 0) {
                            SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                            if (verification.isAssets()) {
                                if (utilsHelper.countSkins(verification.getAssets_id()) > 0) {
                                    Bitmap bitmap = decodeBitmap(utilsHelper.loadWorkSkin(verification.getAssets_id()).getEditedSkinBitMap());
                                    if (bitmap != null) {
                                        Intent intent = new Intent(SlideUpActivity.this, FullSkinActivity.class);
                                        intent.putExtra("fullSkinIntent", encodeBitmapBase64(bitmap));
                                        startActivity(intent);
                                    }
                                } else {
                                    Bitmap bitmap = loadAssetBitmap(SlideUpActivity.this, "skins/" + categoryFolderName(mode) + "/"+ verification.getSkin_name());
                                    if (bitmap != null) {
                                        Intent intent = new Intent(SlideUpActivity.this, FullSkinActivity.class);
                                        intent.putExtra("fullSkinIntent", encodeBitmapBase64(bitmap));
                                        startActivity(intent);
                                    }
                                }
                            } else {
                                if (utilsHelper.countSkins(""+verification.getId()) > 0) {
                                    Bitmap bitmap = decodeBitmap(utilsHelper.loadWorkSkin(""+verification.getId()).getEditedSkinBitMap());
                                    if (bitmap != null) {
                                        Intent intent = new Intent(SlideUpActivity.this, FullSkinActivity.class);
                                        intent.putExtra("fullSkinIntent", encodeBitmapBase64(bitmap));
                                        startActivity(intent);
                                    }
                                } else {
                                    Glide
                                            .with(SlideUpActivity.this)
                                            .load("http://skins.example/files/skins/" + verification.getSkin_name())
                                            .asBitmap()
                                            .signature(new StringSignature("" + session.getUpdateCatch()))
                                            .into(new SimpleTarget<Bitmap>(64, 64) {
                                                @Override
                                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                    if (resource != null) {
                                                        Intent intent = new Intent(SlideUpActivity.this, FullSkinActivity.class);
                                                        intent.putExtra("fullSkinIntent", encodeBitmapBase64(resource));
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                }
                            }

                        }
                    }

                } else {
                    // Saved skins always come from their stored edited bitmap.
                    if (ownedSkins.size() > 0) {
                        Bitmap bitmap = decodeBitmap(ownedSkins.get(skinPager.getCurrentItem()).getEditedSkinBitMap());
                        if (bitmap != null) {
                            Intent intent = new Intent(SlideUpActivity.this, FullSkinActivity.class);
                            intent.putExtra("fullSkinIntent", encodeBitmapBase64(bitmap));
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // Saving needs storage permission; request code 2 opens the save dialog once it is
        // granted.
        actionDialog.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDialog.dismiss();
                if (hasStoragePermission()) {
                    showSaveDialog();
                } else {
                    ActivityCompat.requestPermissions(SlideUpActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
                }
            }
        });

        // Share opens the same normal or HD choice as upload, then calls shareSelectedSkin.
        actionDialog.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDialog.dismiss();

                final Dialog dialog = new Dialog(SlideUpActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_share);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
                dialog.setCancelable(true);

                setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));


                dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.findViewById(R.id.shareNormalLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        shareSelectedSkin(false);
                    }
                });

                dialog.findViewById(R.id.shareHDLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        shareSelectedSkin(true);
                    }
                });

                dialog.show();
            }
        });

        actionDialog.show();
    }

    /**
     * Same source selection as uploadSelectedSkin, ending in shareBitmap instead of an upload.
     * Cropping is applied only when crop_both is true.
     */
    public void shareSelectedSkin(final boolean crop_both) {
        if (mode != 4) {
            if (mode == 0) {
                if (currentSkins.size() > 0 && skinPager.getCurrentItem() == 0) {
                    SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                    if (utilsHelper.countSkins(""+verification.getDaily_free_id()) > 0) {
                        Bitmap bitmap = decodeBitmap(utilsHelper.loadWorkSkin(""+verification.getDaily_free_id()).getEditedSkinBitMap());
                        if (bitmap != null) {
                            if (crop_both) {
                                bitmap = cropSkin(bitmap);
                            }
                            shareBitmap(bitmap);
                        }
                    } else {
                        Glide
                                .with(SlideUpActivity.this)
                                .load("http://skins.example/files/dailyskins/" + verification.getSkin_name())
                                .asBitmap()
                                .signature(new StringSignature("" + session.getUpdateCatch()))
                                .into(new SimpleTarget<Bitmap>(64, 64) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        if (resource != null) {
                                            Bitmap bitmap = resource;
                                            if (crop_both) {
                                                bitmap = cropSkin(resource);
                                            }
                                            shareBitmap(bitmap);
                                        }
                                    }
                                });
                    }
                }
            } else {
                if (currentSkins.size() > 0) {
                    SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                    // Asset entries use the saved edit if present, otherwise the bundled file.
                    if (verification.isAssets()) {
                        if (utilsHelper.countSkins(verification.getAssets_id()) > 0) {
                            Bitmap bitmap = decodeBitmap(utilsHelper.loadWorkSkin(verification.getAssets_id()).getEditedSkinBitMap());
                            if (bitmap != null) {
                                if (crop_both) {
                                    bitmap = cropSkin(bitmap);
                                }
                                shareBitmap(bitmap);
                            }
                        } else {
                            Bitmap bitmap = loadAssetBitmap(this, "skins/" + categoryFolderName(mode) + "/"+ verification.getSkin_name());
                            if (bitmap != null) {
                                if (crop_both) {
                                    bitmap = cropSkin(bitmap);
                                }
                                shareBitmap(bitmap);
                            }
                        }
                    } else {
                        // Server entries use the saved edit if present, otherwise the original is
                        // downloaded before sharing.
                        if (utilsHelper.countSkins(""+verification.getId()) > 0) {
                            Bitmap bitmap = decodeBitmap(utilsHelper.loadWorkSkin(""+verification.getId()).getEditedSkinBitMap());
                            if (bitmap != null) {
                                if (crop_both) {
                                    bitmap = cropSkin(bitmap);
                                }
                                shareBitmap(bitmap);
                            }
                        } else {
                            Glide
                                    .with(SlideUpActivity.this)
                                    .load("http://skins.example/files/skins/" + verification.getSkin_name())
                                    .asBitmap()
                                    .signature(new StringSignature("" + session.getUpdateCatch()))
                                    .into(new SimpleTarget<Bitmap>(64, 64) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            if (resource != null) {
                                                Bitmap bitmap = resource;
                                                if (crop_both) {
                                                    bitmap = cropSkin(resource);
                                                }
                                                shareBitmap(bitmap);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }

        } else {
            if (ownedSkins.size() > 0) {
                Skin skin = ownedSkins.get(skinPager.getCurrentItem());
                Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                if (bmp != null) {
                    if (crop_both) {
                        bmp = cropSkin(bmp);
                    }
                    shareBitmap(bmp);
                }
            }

        }
    }

    /**
     * Asks for a file name and saves the current skin under it, cropped when crop_both is true.
     * The keyboard done action and the save button run the same source selection, and each also
     * hands the bitmap to application.setSkin. An empty name shows a toast.
     */
    public void showNameSkinDialog(final boolean crop_both) {
        final Dialog dialog = new Dialog(SlideUpActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_skin_title);
        dialog.setCancelable(true);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.findViewById(R.id.infoTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final EditText text = (EditText) dialog.findViewById(R.id.skinTitleText);

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the done action is consumed; other editor actions fall through.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (text.getText().toString().length() > 0) {
                        if (mode != 4) {
                            if (mode == 0) {
                                if (currentSkins.size() > 0 && skinPager.getCurrentItem() == 0) {
                                    SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                                    if (utilsHelper.countSkins(""+verification.getDaily_free_id()) > 0) {
                                        Bitmap bitmap = decodeBitmap(utilsHelper.loadWorkSkin(""+verification.getDaily_free_id()).getEditedSkinBitMap());
                                        if (bitmap != null) {
                                            if (crop_both) {
                                                bitmap = cropSkin(bitmap);
                                            }
                                            application.setSkin(bitmap);
                                            saveBitmapToStorage(bitmap, text.getText().toString().trim(), rootLayout);
                                            dialog.dismiss();
                                            showInterstitial(noAdsOwned);
                                        }
                                    } else {
                                        Glide
                                                .with(SlideUpActivity.this)
                                                .load("http://skins.example/files/dailyskins/" + verification.getSkin_name())
                                                .asBitmap()
                                                .signature(new StringSignature("" + session.getUpdateCatch()))

                                                .into(new SimpleTarget<Bitmap>(64, 64) {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                        if (resource != null) {
                                                            Bitmap bitmap = resource;
                                                            if (crop_both) {
                                                                bitmap = cropSkin(resource);
                                                            }
                                                            application.setSkin(bitmap);
                                                            saveBitmapToStorage(bitmap, text.getText().toString().trim(), rootLayout);
                                                            dialog.dismiss();
                                                            showInterstitial(noAdsOwned);
                                                        }
                                                    }
                                                });
                                    }
                                }


                            } else {
                                // Non-daily lists choose between the saved edit, the bundled asset
                                // and a download, as in shareSelectedSkin.
                                if (currentSkins.size() > 0) {
                                    SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                                    if (verification.isAssets()) {
                                        if (utilsHelper.countSkins(verification.getAssets_id()) > 0) {
                                            Bitmap bitmap = decodeBitmap(utilsHelper.loadWorkSkin(verification.getAssets_id()).getEditedSkinBitMap());
                                            if (bitmap != null) {
                                                if (crop_both) {
                                                    bitmap = cropSkin(bitmap);
                                                }
                                                application.setSkin(bitmap);
                                                saveBitmapToStorage(bitmap, text.getText().toString().trim(), rootLayout);
                                                dialog.dismiss();
                                                showInterstitial(noAdsOwned);
                                            }
                                        } else {
                                            Bitmap bitmap = loadAssetBitmap(SlideUpActivity.this, "skins/" + categoryFolderName(mode) + "/"+ verification.getSkin_name());
                                            if (bitmap != null) {
                                                if (crop_both) {
                                                    bitmap = cropSkin(bitmap);
                                                }
                                                application.setSkin(bitmap);
                                                saveBitmapToStorage(bitmap, text.getText().toString().trim(), rootLayout);
                                                dialog.dismiss();
                                                showInterstitial(noAdsOwned);
                                            }
                                        }
                                    } else {
                                        if (utilsHelper.countSkins(""+verification.getId()) > 0) {
                                            Bitmap bitmap = decodeBitmap(utilsHelper.loadWorkSkin(""+verification.getId()).getEditedSkinBitMap());
                                            if (bitmap != null) {
                                                if (crop_both) {
                                                    bitmap = cropSkin(bitmap);
                                                }
                                                application.setSkin(bitmap);
                                                saveBitmapToStorage(bitmap, text.getText().toString().trim(), rootLayout);
                                                dialog.dismiss();
                                                showInterstitial(noAdsOwned);
                                            }
                                        } else {
                                            Glide
                                                    .with(SlideUpActivity.this)
                                                    .load("http://skins.example/files/skins/" + verification.getSkin_name())
                                                    .asBitmap()
                                                    .signature(new StringSignature("" + session.getUpdateCatch()))
                                                    .into(new SimpleTarget<Bitmap>(64, 64) {
                                                        @Override
                                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                            if (resource != null) {
                                                                Bitmap bitmap = resource;
                                                                if (crop_both) {
                                                                    bitmap = cropSkin(resource);
                                                                }
                                                                application.setSkin(bitmap);
                                                                saveBitmapToStorage(bitmap, text.getText().toString().trim(), rootLayout);
                                                                dialog.dismiss();
                                                                showInterstitial(noAdsOwned);
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }
                        } else {
                            // In mode 4 the saved edited bitmap is the only source.
                            if (ownedSkins.size() > 0) {
                                Bitmap bitmap = decodeBitmap(ownedSkins.get(skinPager.getCurrentItem()).getEditedSkinBitMap());
                                if (bitmap != null) {
                                    if (crop_both) {
                                        bitmap = cropSkin(bitmap);
                                    }
                                    application.setSkin(bitmap);
                                    saveBitmapToStorage(bitmap, text.getText().toString().trim(), rootLayout);
                                    dialog.dismiss();
                                    showInterstitial(noAdsOwned);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(SlideUpActivity.this, getString(R.string.empty_skin_name), Toast.LENGTH_SHORT).show();

                    }
                    handled = true;
                }
                return handled;
            }
        });

        dialog.findViewById(R.id.saveSkinButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same selection as the done action, started from the button.
                if (text.getText().toString().length() > 0) {
                    if (mode != 4) {
                        if (mode == 0) {
                            if (currentSkins.size() > 0 && skinPager.getCurrentItem() == 0) {
                                SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                                if (utilsHelper.countSkins(""+verification.getDaily_free_id()) > 0) {
                                    Bitmap bitmap = decodeBitmap(utilsHelper.loadWorkSkin(""+verification.getDaily_free_id()).getEditedSkinBitMap());
                                    if (bitmap != null) {
                                        if (crop_both) {
                                            bitmap = cropSkin(bitmap);
                                        }
                                        application.setSkin(bitmap);
                                        saveBitmapToStorage(bitmap, text.getText().toString().trim(), rootLayout);
                                        dialog.dismiss();
                                        showInterstitial(noAdsOwned);
                                    }
                                } else {
                                    Glide
                                            .with(SlideUpActivity.this)
                                            .load("http://skins.example/files/dailyskins/" + verification.getSkin_name())
                                            .asBitmap()
                                            .signature(new StringSignature("" + session.getUpdateCatch()))
                                            .into(new SimpleTarget<Bitmap>(64, 64) {
                                                @Override
                                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                    if (resource != null) {
                                                        Bitmap bitmap = resource;
                                                        if (crop_both) {
                                                            bitmap = cropSkin(resource);
                                                        }
                                                        application.setSkin(bitmap);
                                                        saveBitmapToStorage(bitmap, text.getText().toString().trim(), rootLayout);
                                                        dialog.dismiss();
                                                        showInterstitial(noAdsOwned);
                                                    }
                                                }
                                            });

                                }
                            }
                        } else {
                            // Asset and server entries: the saved edit first, then the bundled
                            // file or a download.
                            if (currentSkins.size() > 0) {
                                SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
                                if (verification.isAssets()) {
                                    if (utilsHelper.countSkins(verification.getAssets_id()) > 0) {
                                        Bitmap bitmap = decodeBitmap(utilsHelper.loadWorkSkin(verification.getAssets_id()).getEditedSkinBitMap());
                                        if (bitmap != null) {
                                            if (crop_both) {
                                                bitmap = cropSkin(bitmap);
                                            }
                                            application.setSkin(bitmap);
                                            saveBitmapToStorage(bitmap, text.getText().toString().trim(), rootLayout);
                                            dialog.dismiss();
                                        }
                                    } else {
                                        Bitmap bitmap = loadAssetBitmap(SlideUpActivity.this, "skins/" + categoryFolderName(mode) + "/"+ verification.getSkin_name());
                                        if (bitmap != null) {
                                            if (crop_both) {
                                                bitmap = cropSkin(bitmap);
                                            }
                                            application.setSkin(bitmap);
                                            saveBitmapToStorage(bitmap, text.getText().toString().trim(), rootLayout);
                                            dialog.dismiss();
                                        }
                                    }
                                } else {
                                    if (utilsHelper.countSkins(""+verification.getId()) > 0) {
                                        Bitmap bitmap = decodeBitmap(utilsHelper.loadWorkSkin(""+verification.getId()).getEditedSkinBitMap());
                                        if (bitmap != null) {
                                            if (crop_both) {
                                                bitmap = cropSkin(bitmap);
                                            }
                                            application.setSkin(bitmap);
                                            saveBitmapToStorage(bitmap, text.getText().toString().trim(), rootLayout);
                                            dialog.dismiss();
                                        }
                                    } else {
                                        Glide
                                                .with(SlideUpActivity.this)
                                                .load("http://skins.example/files/skins/" + verification.getSkin_name())
                                                .asBitmap()
                                                .signature(new StringSignature("" + session.getUpdateCatch()))
                                                .into(new SimpleTarget<Bitmap>(64, 64) {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                        if (resource != null) {
                                                            Bitmap bitmap = resource;
                                                            if (crop_both) {
                                                                bitmap = cropSkin(resource);
                                                            }
                                                            application.setSkin(bitmap);
                                                            saveBitmapToStorage(bitmap, text.getText().toString().trim(), rootLayout);
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }
                        }
                    } else {
                        // Mode 4 saves the stored edited bitmap of the current page.
                        if (ownedSkins.size() > 0) {
                            Bitmap bitmap = decodeBitmap(ownedSkins.get(skinPager.getCurrentItem()).getEditedSkinBitMap());
                            if (bitmap != null) {
                                if (crop_both) {
                                    bitmap = cropSkin(bitmap);
                                }
                                application.setSkin(bitmap);
                                saveBitmapToStorage(bitmap, text.getText().toString().trim(), rootLayout);
                                dialog.dismiss();
                            }
                        }
                    }
                } else {
                    Toast.makeText(SlideUpActivity.this, getString(R.string.empty_skin_name), Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Reuses the share layout to choose normal or HD before asking for a name.
     */
    public void showSaveDialog() {
        final Dialog dialog = new Dialog(SlideUpActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));


        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.shareNormalLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNameSkinDialog(false);
            }
        });

        dialog.findViewById(R.id.shareHDLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showNameSkinDialog(true);
            }
        });

        dialog.show();
    }

    /**
     * Opens the dress screen for the current non-daily page, behind the premium gate keyed by the
     * numeric id. Sources are tried in order: saved edit, bundled asset, download. The skin id
     * goes in dressIntentSkinID and this screen finishes.
     */
    public void openDressEditor() {
        if (currentSkins.size() > 0) {
            final SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
            if (verification.getIs_premium().matches("1") && !specialSkinsOwned && utilsHelper.countRewardSkins("" + verification.getId()) == 0) {
                showPremiumDialog();
            } else {
                if (verification.isAssets()) {
                    if (utilsHelper.countSkins(verification.getAssets_id()) > 0) {
                        Skin skin = utilsHelper.loadWorkSkin(verification.getAssets_id());
                        Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                        if (bmp != null) {
                            Intent intent = new Intent(this, DressActivity.class);
                            intent.putExtra("dressIntent", encodeBitmapBase64(bmp));
                            intent.putExtra("dressIntentSkinID", skin.getImageId());
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Bitmap bitmap = loadAssetBitmap(this, "skins/" + categoryFolderName(mode) + "/"+ verification.getSkin_name());
                        if (bitmap != null) {
                            Intent intent = new Intent(this, DressActivity.class);
                            intent.putExtra("dressIntent", encodeBitmapBase64(bitmap));
                            intent.putExtra("dressIntentSkinID", verification.getAssets_id());
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    if (utilsHelper.countSkins(""+verification.getId()) > 0) {
                        Skin skin = utilsHelper.loadWorkSkin(""+verification.getId());
                        Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                        if (bmp != null) {
                            Intent intent = new Intent(this, DressActivity.class);
                            intent.putExtra("dressIntent", encodeBitmapBase64(bmp));
                            intent.putExtra("dressIntentSkinID", skin.getImageId());
                            startActivity(intent);
                            finish();
                        }
                    } else {

                        Glide
                                .with(SlideUpActivity.this).load("http://skins.example/files/skins/" + verification.getSkin_name())
                                .asBitmap()
                                .signature(new StringSignature("" + session.getUpdateCatch()))

                                .into(new SimpleTarget<Bitmap>(64, 64) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        if (resource != null) {
                                            Intent intent = new Intent(SlideUpActivity.this, DressActivity.class);
                                            intent.putExtra("dressIntent", encodeBitmapBase64(resource));
                                            intent.putExtra("dressIntentSkinID", ""+verification.getId());
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Editor counterpart of openDressEditor, with the same gate and source order, sending
     * skinIntent and image_id. For a download, the editor starts only once Glide delivers the
     * bitmap.
     */
    public void openSkinEditor() {
        if (currentSkins.size() > 0) {
            final SkinVerification verification = currentSkins.get(skinPager.getCurrentItem());
            if (verification.getIs_premium().matches("1") && !specialSkinsOwned && utilsHelper.countRewardSkins("" + verification.getId()) == 0) {
                showPremiumDialog();
            } else {
                if (verification.isAssets()) {
                    if (utilsHelper.countSkins(verification.getAssets_id()) > 0) {
                        Skin skin = utilsHelper.loadWorkSkin(verification.getAssets_id());
                        Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                        if (bmp != null) {
                            Intent intent = new Intent(this, MineCraftEditorActivity.class);
                            intent.putExtra("skinIntent", encodeBitmapBase64(bmp));
                            intent.putExtra("image_id", skin.getImageId());
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Bitmap bitmap = loadAssetBitmap(this, "skins/" + categoryFolderName(mode) + "/"+ verification.getSkin_name());
                        if (bitmap != null) {
                            Intent intent = new Intent(this, MineCraftEditorActivity.class);
                            intent.putExtra("skinIntent", encodeBitmapBase64(bitmap));
                            intent.putExtra("image_id", ""+verification.getAssets_id());
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    if (utilsHelper.countSkins(""+verification.getId()) > 0) {
                        Skin skin = utilsHelper.loadWorkSkin(""+verification.getId());
                        Bitmap bmp = decodeBitmap(skin.getEditedSkinBitMap());
                        if (bmp != null) {
                            Intent intent = new Intent(this, MineCraftEditorActivity.class);
                            intent.putExtra("skinIntent", encodeBitmapBase64(bmp));
                            intent.putExtra("image_id", skin.getImageId());
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Glide
                                .with(SlideUpActivity.this).load("http://skins.example/files/skins/" + verification.getSkin_name())
                                .asBitmap()
                                .signature(new StringSignature("" + session.getUpdateCatch()))
                                .into(new SimpleTarget<Bitmap>(64, 64) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        if (resource != null) {
                                            Intent intent = new Intent(SlideUpActivity.this, MineCraftEditorActivity.class);
                                            intent.putExtra("skinIntent", encodeBitmapBase64(resource));
                                            intent.putExtra("image_id", ""+verification.getId());
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }
}
