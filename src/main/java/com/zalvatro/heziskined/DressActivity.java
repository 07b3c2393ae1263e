/*
 * Builds a skin by layering part images from the app's assets over a base skin, and shows the
 * result on a continuously animated 3D view. onCreate wires the panels and buttons. Tapping a part
 * label sets defaultIconName, which picks the category that refreshPreview, the arrow handlers and
 * the clear handler work on. Each arrow press moves that category's index field and rewrites one
 * part-name string; then composeSkinBitmap paints every layer onto a fresh 64x64 bitmap and
 * loadSkinBitmap hands it to the renderer, so composing must come first. The result can be passed
 * to the editor, stored locally, written to storage, or uploaded after a server check, and an
 * imported skin from a username or the gallery replaces the base.
 */
package com.zalvatro.heziskined;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalvatro.heziskined.minecraftskinrender.SkinBitmapHelper;
import com.zalvatro.heziskined.minecraftskinrender.SkinGLSurfaceView;
import com.zalvatro.heziskined.minecraftskinrender.SkinRenderer;
import com.zalvatro.heziskined.model.Skin;
import com.zalvatro.heziskined.model.SkinVerification;
import com.zalvatro.heziskined.result.VerificationResult;
import com.zalvatro.heziskined.service.Service;
import com.zalvatro.heziskined.utils.AppConstants;
import com.zalvatro.heziskined.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.zalvatro.heziskined.utils.AppConstants.*;

/**
 * Dressing screen. It relies on members not declared here, such as session, mypop, mysplash,
 * utilsHelper, application and androidId, and on helpers like showSnackbar, showInterstitial,
 * cropSkin, expandSkin and the Base64 encoders. The per-category index fields (cardMarginTop,
 * toolbarMarginLeft and the rest), maxUndoSteps, defaultIconName and the part counts are also not
 * declared here. In this class they hold the selected index per category, a scratch copy of that
 * index, the active category key and each category's number of parts.
 */
public class DressActivity extends BaseActivity {


    private RelativeLayout glViewContainer;
    /**
     * skinGLView hosts the GL surface. skinRenderer draws whatever bitmap was last passed to
     * updateSkin, and loadSkinBitmap makes that call after every change to the skin.
     */
    private SkinGLSurfaceView skinGLView;
    private SkinRenderer skinRenderer;

    /**
     * Anchor view for every snackbar this screen shows, including those raised from dialogs and
     * network callbacks.
     */
    RelativeLayout rootLayout;
    LinearLayout dressSkinPanel, resetButtonLayout;
    // number indicator
    RelativeLayout previewPanel;
    /**
     * previewImage shows a thumbnail of the selected part, found by drawable name in
     * refreshPreview. The two arrows step through the parts of the active category.
     */
    ImageView previewImage, prevArrowButton, nextArrowButton;
    /**
     * Shows the active category's index over its part count, for example "3/12"; an index of 0
     * means no part is selected.
     */
    TextView counterText;

    // options panels

    LinearLayout mainOptionsPanel, otherOptionsPanel, skinOptionsPanel, girlOptionsPanel;

    /**
     * On the main panel, galleryButtonLayout opens the save dialog, randomizeButtonLayout opens
     * the import dialog, randomSkinLayout picks random parts and saveButtonLayout sends the skin
     * to the editor.
     */
    LinearLayout saveButtonLayout, galleryButtonLayout, randomSkinLayout;
    LinearLayout randomizeButtonLayout;
    /**
     * Clears only the part of the active category and leaves every other category's part in place.
     */
    RelativeLayout clearButtonLayout;

    //main categories
    LinearLayout skinCategoryButton, girlCategoryButton;

    // skins

    TextView skinLabel, eyesLabel, hatLabel, hairLabel, glassesLabel, jacketLabel, pantsLabel;

    // girl skins

    TextView girlSkinLabel, girlEyesLabel, girlHatLabel, girlHairLabel, girlGlassesLabel, girlJacketLabel, girlPantsLabel;

    // other skins
    TextView otherSkinLabel, otherEyesLabel, otherHairLabel, otherHatLabel, otherJacketLabel, otherPantsLabel;


    // preview variables
    Drawable previewDrawable;


    /**
     * Kept as a field rather than a local so the Retrofit callbacks in submitVerification can
     * reach and dismiss the dialog that call showed.
     */
    Dialog verificationDialog;

    // current working skin
    Bitmap defaultSkinBitmap, currentSkinBitmap;


    /**
     * One bitmap per layer, reloaded from assets on every composeSkinBitmap call.
     * composedSkinBitmap holds the last result, and loadSkinBitmap shows it once skinNeedsReload
     * is false; the two import paths also assign it directly.
     */
    Bitmap skinLayerBitmap, eyesLayerBitmap, jacketLayerBitmap, hairLayerBitmap, pantsLayerBitmap, glassesLayerBitmap, hatLayerBitmap, composedSkinBitmap;

    /**
     * Request code for the gallery picker. onActivityResult compares against the literal 111, so
     * both values must change together.
     */
    public static int pickImageRequest = 111;

    private final int MODE_SKIN = 1, MODE_GIRL = 2;
    /**
     * True only until the next loadSkinBitmap call. While it is true, that call reloads the
     * starting skin from the intent or assets and resets defaultSkinBitmap; after that, every call
     * shows composedSkinBitmap instead. The reset button sets it back to true.
     */
    boolean skinNeedsReload = true;
    /**
     * Each part name is the path piece between a layer folder and ".png" in composeSkinBitmap, so
     * "girl/hair3" loads effect/hair/girl/hair3.png. "empty" marks an unselected part and is the
     * value the save checks compare against. baseSkinName picks skins/character.png as the base
     * when the intent carries no skin.
     */
    String baseSkinName = "character",
            skinPartName = "empty",
            eyesPartName = "empty",
            glassesPartName = "empty",
            hatPartName = "empty",
            hairPartName = "empty",
            jacketPartName = "empty",
            pantsPartName = "empty";
    int skinVariantCount = 14, eyesVariantCount = 16, hairVariantCount = 32;


    /**
     * Holds the value of session.isAdFreeVersion() read in onCreate, and is passed unchanged to
     * checkInterstitial and showInterstitial.
     */
    boolean adsEnabled = false;

    /**
     * Counts user actions starting at 1. tickActionCounter tests the count before incrementing it,
     * so the very first action can already trigger an interstitial when the ads count is 1.
     */
    private int actionCounter = 1;

    // shows an interstitial every configured number of actions
    public void tickActionCounter() {
        Log.i("counter", "" + actionCounter);
        // With an ads count of 4, counts 4, 8 and 12 call showInterstitial. The count from session
        // must not be zero, because integer modulo by zero throws ArithmeticException.
        if (actionCounter % session.getAdsCount() == 0) {
            showInterstitial(adsEnabled);
        }
        actionCounter++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not just at creation, so mypop.creatpop is repeated
        // each time the activity resumes.
        mypop.creatpop(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968603);

        initialize();
        // Applies the font to the whole content view once. Dialogs have their own window, which is
        // why each dialog builder below makes the same call on its own content view.
        setAllTypefaceMinecraftia(getWindow().getDecorView().findViewById(android.R.id.content));
        Answers.getInstance().logCustom(new CustomEvent("Dressing"));


        // adsEnabled must be set before checkInterstitial reads it on the next line and before any
        // click can reach tickActionCounter.
        adsEnabled = session.isAdFreeVersion();

        checkInterstitial(adsEnabled);

        rootLayout = (RelativeLayout) findViewById(R.id.root);

        mainOptionsPanel = (LinearLayout) findViewById(R.id.dressMainPanel);
        skinCategoryButton = (LinearLayout) findViewById(R.id.dressSkinCategory);
        girlCategoryButton = (LinearLayout) findViewById(R.id.dressGirlCategory);
        dressSkinPanel = (LinearLayout) findViewById(R.id.dressSkinButton);
        resetButtonLayout = (LinearLayout) findViewById(R.id.dressResetButton);

        previewPanel = (RelativeLayout) findViewById(R.id.dressPreviewPanel);
        // options panels

        skinOptionsPanel = (LinearLayout) findViewById(R.id.dressSkinPanel);
        girlOptionsPanel = (LinearLayout) findViewById(R.id.dressGirlPanel);
        otherOptionsPanel = (LinearLayout) findViewById(R.id.dressOtherPanel);

        //save button

        randomizeButtonLayout = (LinearLayout) findViewById(R.id.dressRandomizeButton);
        saveButtonLayout = (LinearLayout) findViewById(R.id.dressSaveButton);
        galleryButtonLayout = (LinearLayout) findViewById(R.id.dressGalleryButton);
        randomSkinLayout = (LinearLayout) findViewById(R.id.dressRandomButton);

        // preview stuff

        previewImage = (ImageView) findViewById(R.id.previewImage);
        prevArrowButton = (ImageView) findViewById(R.id.prevArrow);
        nextArrowButton = (ImageView) findViewById(R.id.nextArrow);

        counterText = (TextView) findViewById(R.id.counterText);
        clearButtonLayout = (RelativeLayout) findViewById(R.id.clearButton);


        // labels

        skinLabel = (TextView) findViewById(R.id.skinLabel);
        eyesLabel = (TextView) findViewById(R.id.eyesLabel);
        hatLabel = (TextView) findViewById(R.id.hatLabel);
        hairLabel = (TextView) findViewById(R.id.hairLabel);
        glassesLabel = (TextView) findViewById(R.id.glassesLabel);
        jacketLabel = (TextView) findViewById(R.id.jacketLabel);
        pantsLabel = (TextView) findViewById(R.id.pantsLabel);

        girlSkinLabel = (TextView) findViewById(R.id.girlSkinLabel);
        girlEyesLabel = (TextView) findViewById(R.id.girlEyesLabel);
        girlHatLabel = (TextView) findViewById(R.id.girlHatLabel);
        girlHairLabel = (TextView) findViewById(R.id.girlHairLabel);
        girlGlassesLabel = (TextView) findViewById(R.id.girlGlassesLabel);
        girlJacketLabel = (TextView) findViewById(R.id.girlJacketLabel);
        girlPantsLabel = (TextView) findViewById(R.id.girlPantsLabel);

        otherSkinLabel = (TextView) findViewById(R.id.otherSkinLabel);
        otherEyesLabel = (TextView) findViewById(R.id.otherEyesLabel);
        otherHairLabel = (TextView) findViewById(R.id.otherHairLabel);
        otherHatLabel = (TextView) findViewById(R.id.otherHatLabel);
        otherJacketLabel = (TextView) findViewById(R.id.otherJacketLabel);
        otherPantsLabel = (TextView) findViewById(R.id.otherPantsLabel);

        glViewContainer = (RelativeLayout) findViewById(R.id.dressGLViewContainer);
        skinGLView = (SkinGLSurfaceView) findViewById(R.id.randomSkinGLView);
        // The renderer is created before the GL view is configured because setSkinRenderer needs
        // it. Its resource id and boolean are passed through unchanged.
        skinRenderer = new SkinRenderer(this, 2131165184, false);

        // Requests 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil. The alpha channel, the translucent holder format and setZOrderOnTop together
        // let the layout show through the empty space around the model.
        skinGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        skinGLView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        skinGLView.setZOrderOnTop(true);
        skinGLView.setSkinRenderer(skinRenderer, getResources().getDisplayMetrics().density);
        // Continuous mode redraws every frame, which the animating model needs; on-demand mode
        // would only redraw after explicit requests.
        skinGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        skinRenderer.model.setAnimating(true);

        // Sizes the GL view as a square 90 percent of the screen height, rounded. For example, a
        // display 1280 pixels tall gives a view of 1152 by 1152.
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        skinGLView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams((int) Math.round(height * 0.9), (int) Math.round(height * 0.9)));

        // Reads the freshly set params back to add horizontal centring, then sets them again so
        // the rule takes effect.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) skinGLView.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        skinGLView.setLayoutParams(lp);

        // First call, with skinNeedsReload still true: it loads the starting skin, makes it
        // defaultSkinBitmap and clears the flag. Every later call, apart from those right after a
        // reset, shows composedSkinBitmap.
        loadSkinBitmap();
        // Starts on the main panel with the preview strip hidden; the three category buttons
        // reveal the strip.
        hideOptionPanels();

        mainOptionsPanel.setVisibility(View.VISIBLE);
        previewPanel.setVisibility(View.GONE);

        resetButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every part name and raises skinNeedsReload, so loadSkinBitmap reloads the
                // original starting skin from the intent or assets rather than the last
                // composition. The per-category index fields are not changed here.
                mypop.loadpop();
                tickActionCounter();
                skinNeedsReload = true;
                skinPartName = "empty";
                eyesPartName = "empty";
                glassesPartName = "empty";
                hatPartName = "empty";
                hairPartName = "empty";
                jacketPartName = "empty";
                pantsPartName = "empty";

                loadSkinBitmap();
            }
        });

        skinCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the boy panel: hide all panels, show this one with the preview strip,
                // highlight its skin label and make "ic_skin" the active key, so the arrows and
                // clear act on the boy skin part.
                tickActionCounter();
                hideOptionPanels();
                skinOptionsPanel.setVisibility(View.VISIBLE);
                previewPanel.setVisibility(View.VISIBLE);
                resetLabelColors();
                skinLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_skin";
                refreshPreview();

            }
        });


        girlCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the boy category, but for the girl panel with "ic_girl_skin" as
                // the starting key.
                tickActionCounter();
                hideOptionPanels();
                girlOptionsPanel.setVisibility(View.VISIBLE);
                previewPanel.setVisibility(View.VISIBLE);
                resetLabelColors();
                girlSkinLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_girl_skin";
                refreshPreview();

            }
        });


        dressSkinPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the third group, whose keys map to the special/ asset folders, with
                // "ic_other_skin" as the starting key.
                tickActionCounter();
                hideOptionPanels();
                otherOptionsPanel.setVisibility(View.VISIBLE);
                previewPanel.setVisibility(View.VISIBLE);
                resetLabelColors();
                otherSkinLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_other_skin";
                refreshPreview();

            }
        });

        (findViewById(R.id.dressSkinBackButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three back buttons return to the main panel and hide the preview strip. Part
                // selections and index fields are kept, so reopening a category resumes where it
                // was.
                tickActionCounter();
                hideOptionPanels();
                mainOptionsPanel.setVisibility(View.VISIBLE);
                previewPanel.setVisibility(View.GONE);
            }
        });

        (findViewById(R.id.dressGirlBackButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                hideOptionPanels();
                mainOptionsPanel.setVisibility(View.VISIBLE);
                previewPanel.setVisibility(View.GONE);
            }
        });


        (findViewById(R.id.dressOtherBackButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                hideOptionPanels();
                mainOptionsPanel.setVisibility(View.VISIBLE);
                previewPanel.setVisibility(View.GONE);

            }
        });

        galleryButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mypop.loadpop();
                // Saving needs write access. Request code 1 makes onRequestPermissionsResult open
                // the save dialog once the user grants it.
                if (hasWriteStoragePermission()) {
                    showSaveDialog();
                } else {
                    ActivityCompat.requestPermissions(DressActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }

            }
        });


        randomizeButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mypop.loadpop();
                // Opens the import choices: searching a skin by username or picking an image from
                // the gallery.
                showImportDialog();
            }
        });

        saveButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses to continue while every part name is still "empty". matches with a plain
                // word and no regex symbols behaves like equals here.
                if (skinPartName.matches("empty") && eyesPartName.matches("empty") && glassesPartName.matches("empty") && hatPartName.matches("empty") && hairPartName.matches("empty") && jacketPartName.matches("empty") && pantsPartName.matches("empty")) {
                    showSnackbar(rootLayout, getString(2131230941));
                } else {
                    Intent skinintent = new Intent(DressActivity.this, MineCraftEditorActivity.class);

                    // Both the current composition and the starting base go to the editor as
                    // Base64 strings. The incoming skin id is reused when present; otherwise a
                    // "DRESS_" id is built from the current time in milliseconds.
                    skinintent.putExtra("skinIntent", encodeBitmapBase64(currentSkinBitmap));
                    skinintent.putExtra("dressIntentDefault", encodeBitmapBase64(defaultSkinBitmap));
                    if (getIntent().hasExtra("dressIntentSkinID"))
                        skinintent.putExtra("image_id", getIntent().getStringExtra("dressIntentSkinID"));
                    else
                        skinintent.putExtra("image_id", "DRESS_" + System.currentTimeMillis());
                    startActivity(skinintent);
                    // Finishing removes this screen from the back stack, so leaving the editor
                    // does not return to a stale dressing session.
                    finish();
                }
            }
        });


        randomSkinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                // randomInRange(3) yields 1, 2 or 3 with equal odds, choosing the boy, girl or
                // special set. Each part index is then drawn from 1 up to that set's count, so a
                // random pick never produces "empty". Boy skin, eyes and hair, and the hats of
                // both groups, use bare numbers; for example "5" as hat loads effect/hat/5.png.
                // The special branch leaves glassesPartName unchanged.
                int value = randomInRange(3);
                if (value == 1) {
                    skinPartName = "" + randomInRange(boySkinCount);
                    eyesPartName = "" + randomInRange(boyEyesCount);
                    hairPartName = "" + randomInRange(boyHairCount);
                    hatPartName = "" + randomInRange(boyHatCount);
                    jacketPartName = "boy/jacket" + randomInRange(boyJacketCount);
                    pantsPartName = "boy/pants" + randomInRange(boyPantsCount);
                    glassesPartName = "glasses" + randomInRange(glassesCount);
                } else if (value == 2) {
                    skinPartName = "girl/skin" + randomInRange(girlSkinCount);
                    eyesPartName = "girl/eyes" + randomInRange(girlEyesCount);
                    hairPartName = "girl/hair" + randomInRange(girlHairCount);
                    hatPartName = "" + randomInRange(girlHatCount);
                    jacketPartName = "girl/jacket" + randomInRange(girlJacketCount);
                    pantsPartName = "girl/pants" + randomInRange(girlPantsCount);
                    glassesPartName = "glasses" + randomInRange(glassesCount);
                } else {
                    skinPartName = "special/skin" + randomInRange(specialSkinCount);
                    eyesPartName = "special/eyes" + randomInRange(specialEyesCount);
                    hairPartName = "special/hair" + randomInRange(specialHairCount);
                    hatPartName = "special/hat" + randomInRange(specialHatCount);
                    jacketPartName = "special/jacket" + randomInRange(specialJacketCount);
                    pantsPartName = "special/pants" + randomInRange(specialPantsMax);
                }

                // Composes first so that loadSkinBitmap, running with the flag false, finds the
                // new composedSkinBitmap; the other order would show the previous skin.
                composeSkinBitmap();
                loadSkinBitmap();
            }
        });

        // labels click listeners

        // skins labels

        findViewById(R.id.dressSkinTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Within the boy panel each label only switches the active category. It resets all
                // label colours, highlights this one, sets the key the arrow and clear switches
                // look up, and refreshes the thumbnail and counter. No part changes until an arrow
                // is pressed.
                tickActionCounter();
                resetLabelColors();
                skinLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_skin";
                refreshPreview();
            }
        });


        findViewById(R.id.dressEyesTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                eyesLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_eyes";
                refreshPreview();
            }
        });

        findViewById(R.id.dressGlassesTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                glassesLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                // "ic_glasses" is also the girl panel's glasses key, so both panels step the same
                // index field and the same glassesPartName.
                defaultIconName = "ic_glasses";
                refreshPreview();
            }
        });


        findViewById(R.id.dressHatTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                hatLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_hat";
                refreshPreview();
            }
        });


        findViewById(R.id.dressHairTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                hairLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_hair";
                refreshPreview();
            }
        });


        findViewById(R.id.dressJacketTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                jacketLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_jacket";
                refreshPreview();
            }
        });


        findViewById(R.id.dressPantsTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                pantsLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_pants";
                refreshPreview();
            }
        });

        // girl labels

        findViewById(R.id.girlDressSkinTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Girl labels do the same with keys prefixed "ic_girl_", each tied to its own
                // index field, separate from the boy fields.
                tickActionCounter();
                resetLabelColors();
                girlSkinLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_girl_skin";
                refreshPreview();
            }
        });


        findViewById(R.id.girlDressEyesTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                girlEyesLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_girl_eyes";
                refreshPreview();
            }
        });

        findViewById(R.id.girlDressGlassesTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                girlGlassesLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_glasses";
                refreshPreview();
            }
        });


        findViewById(R.id.girlDressHatTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                girlHatLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_girl_hat";
                refreshPreview();
            }
        });


        findViewById(R.id.girlDressHairTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                girlHairLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_girl_hair";
                refreshPreview();
            }
        });


        findViewById(R.id.girlDressJacketTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                girlJacketLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_girl_jacket";
                refreshPreview();
            }
        });


        findViewById(R.id.girlDressPantsTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                girlPantsLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_girl_pants";
                refreshPreview();
            }
        });

        // other labels

        findViewById(R.id.otherDressSkinTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this panel, skin and eyes use "ic_other_" keys while hair, hat, jacket and
                // pants use "ic_special_" keys. refreshPreview builds thumbnail drawable names
                // from these keys, so each key must match existing drawable names.
                tickActionCounter();
                resetLabelColors();
                otherSkinLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_other_skin";
                refreshPreview();
            }
        });


        findViewById(R.id.otherDressEyesTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                otherEyesLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_other_eyes";
                refreshPreview();
            }
        });

        findViewById(R.id.otherDressHairTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                otherHairLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_special_hair";
                refreshPreview();
            }
        });


        findViewById(R.id.otherDressHatTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                otherHatLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_special_hat";
                refreshPreview();
            }
        });


        findViewById(R.id.otherDressJacketTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                otherJacketLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_special_jacket";
                refreshPreview();
            }
        });


        findViewById(R.id.otherDressPantsTextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                resetLabelColors();
                otherPantsLabel.setTextColor(getResources().getColor(R.color.dress_label_selected));
                defaultIconName = "ic_special_pants";
                refreshPreview();
            }
        });


        // preview stuff

        prevArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                // Each key has its own index field, kept between visits. The previous arrow
                // decrements it and wraps from 0 up to the count. For example, with 12 girl skins,
                // index 0 becomes 12 and skinPartName becomes "girl/skin12". Index 0 stands for
                // "empty". maxUndoSteps only carries the index forward; an unmatched key changes
                // nothing but still recomposes below.
                switch (defaultIconName) {
                    case "ic_girl_skin":
                        if (cardMarginTop > 0)
                            cardMarginTop--;
                        else
                            cardMarginTop = girlSkinCount;
                        maxUndoSteps = cardMarginTop;
                        if (maxUndoSteps == 0)
                            skinPartName = "empty";
                        else
                            skinPartName = "girl/skin" + maxUndoSteps;
                        counterText.setText(cardMarginTop + "/" + girlSkinCount);
                        break;
                    case "ic_girl_eyes":
                        if (toolbarMarginTop > 0)
                            toolbarMarginTop--;
                        else
                            toolbarMarginTop = girlEyesCount;
                        maxUndoSteps = toolbarMarginTop;
                        if (maxUndoSteps == 0)
                            eyesPartName = "empty";
                        else
                            eyesPartName = "girl/eyes" + maxUndoSteps;
                        counterText.setText(toolbarMarginTop + "/" + girlEyesCount);
                        break;
                    // Glasses names carry no group folder: index 4 gives "glasses4", which loads
                    // effect/glasses/glasses4.png.
                    case "ic_glasses":
                        if (brushMarginLeft > 0)
                            brushMarginLeft--;
                        else
                            brushMarginLeft = glassesCount;
                        maxUndoSteps = brushMarginLeft;
                        if (maxUndoSteps == 0)
                            glassesPartName = "empty";
                        else
                            glassesPartName = "glasses" + maxUndoSteps;
                        counterText.setText(brushMarginLeft + "/" + glassesCount);
                        break;
                    case "ic_girl_hat":
                        if (brushPaddingLeft > 0)
                            brushPaddingLeft--;
                        else
                            brushPaddingLeft = girlHatCount;
                        maxUndoSteps = brushPaddingLeft;
                        // Girl hats use bare numbers like boy hats, so both read effect/hat/N.png.
                        // They still keep separate indexes, brushPaddingLeft for girls and
                        // brushMarginRight for boys.
                        if (maxUndoSteps == 0)
                            hatPartName = "empty";
                        else
                            hatPartName = "" + maxUndoSteps;
                        counterText.setText(brushPaddingLeft + "/" + girlHatCount);
                        break;
                    case "ic_girl_hair":
                        if (previewMarginTop > 0)
                            previewMarginTop--;
                        else
                            previewMarginTop = girlHairCount;
                        maxUndoSteps = previewMarginTop;
                        if (maxUndoSteps == 0)
                            hairPartName = "empty";
                        else
                            hairPartName = "girl/hair" + maxUndoSteps;
                        counterText.setText(previewMarginTop + "/" + girlHairCount);
                        break;
                    case "ic_girl_jacket":
                        if (pagerMarginTop > 0)
                            pagerMarginTop--;
                        else
                            pagerMarginTop = girlJacketCount;
                        maxUndoSteps = pagerMarginTop;
                        if (maxUndoSteps == 0)
                            jacketPartName = "empty";
                        else
                            jacketPartName = "girl/jacket" + maxUndoSteps;
                        counterText.setText(pagerMarginTop + "/" + girlJacketCount);
                        break;
                    case "ic_girl_pants":
                        if (dialogMarginTop > 0)
                            dialogMarginTop--;
                        else
                            dialogMarginTop = girlPantsCount;
                        maxUndoSteps = dialogMarginTop;
                        if (maxUndoSteps == 0)
                            pantsPartName = "empty";
                        else
                            pantsPartName = "girl/pants" + maxUndoSteps;
                        counterText.setText(dialogMarginTop + "/" + girlPantsCount);
                        break;
                    case "ic_skin":
                        if (cardMarginLeft > 0)
                            cardMarginLeft--;
                        else
                            cardMarginLeft = boySkinCount;
                        maxUndoSteps = cardMarginLeft;
                        if (maxUndoSteps == 0)
                            skinPartName = "empty";
                        else
                            skinPartName = "" + maxUndoSteps;
                        counterText.setText(cardMarginLeft + "/" + boySkinCount);
                        break;
                    case "ic_eyes":
                        if (toolbarMarginLeft > 0)
                            toolbarMarginLeft--;
                        else
                            toolbarMarginLeft = boyEyesCount;
                        maxUndoSteps = toolbarMarginLeft;
                        if (maxUndoSteps == 0)
                            eyesPartName = "empty";
                        else
                            eyesPartName = "" + maxUndoSteps;
                        counterText.setText(toolbarMarginLeft + "/" + boyEyesCount);
                        break;
                    case "ic_hat":
                        if (brushMarginRight > 0)
                            brushMarginRight--;
                        else
                            brushMarginRight = boyHatCount;
                        maxUndoSteps = brushMarginRight;
                        if (maxUndoSteps == 0)
                            hatPartName = "empty";
                        else
                            hatPartName = "" + maxUndoSteps;
                        counterText.setText(brushMarginRight + "/" + boyHatCount);
                        break;
                    case "ic_hair":
                        if (previewMarginLeft > 0)
                            previewMarginLeft--;
                        else
                            previewMarginLeft = boyHairCount;
                        maxUndoSteps = previewMarginLeft;
                        if (maxUndoSteps == 0)
                            hairPartName = "empty";
                        else
                            hairPartName = "" + maxUndoSteps;
                        counterText.setText(previewMarginLeft + "/" + boyHairCount);
                        break;
                    case "ic_jacket":
                        if (pagerMarginLeft > 0)
                            pagerMarginLeft--;
                        else
                            pagerMarginLeft = boyJacketCount;
                        maxUndoSteps = pagerMarginLeft;
                        if (maxUndoSteps == 0)
                            jacketPartName = "empty";
                        else
                            jacketPartName = "boy/jacket" + maxUndoSteps;
                        counterText.setText(pagerMarginLeft + "/" + boyJacketCount);
                        break;
                    case "ic_pants":
                        if (dialogMarginLeft > 0)
                            dialogMarginLeft--;
                        else
                            dialogMarginLeft = boyPantsCount;
                        maxUndoSteps = dialogMarginLeft;
                        if (maxUndoSteps == 0)
                            pantsPartName = "empty";
                        else
                            pantsPartName = "boy/pants" + maxUndoSteps;
                        counterText.setText(dialogMarginLeft + "/" + boyPantsCount);
                        break;
                    case "ic_other_skin":
                        if (cardMarginRight > 0)
                            cardMarginRight--;
                        else
                            cardMarginRight = specialSkinCount;
                        maxUndoSteps = cardMarginRight;
                        if (maxUndoSteps == 0)
                            skinPartName = "empty";
                        else
                            skinPartName = "special/skin" + maxUndoSteps;
                        counterText.setText(cardMarginRight + "/" + specialSkinCount);
                        break;
                    case "ic_other_eyes":
                        if (toolbarMarginRight > 0)
                            toolbarMarginRight--;
                        else
                            toolbarMarginRight = specialEyesCount;
                        maxUndoSteps = toolbarMarginRight;
                        if (maxUndoSteps == 0)
                            eyesPartName = "empty";
                        else
                            eyesPartName = "special/eyes" + maxUndoSteps;
                        counterText.setText(toolbarMarginRight + "/" + specialEyesCount);
                        break;
                    case "ic_special_hair":
                        if (previewMarginRight > 0)
                            previewMarginRight--;
                        else
                            previewMarginRight = specialHairCount;
                        maxUndoSteps = previewMarginRight;
                        if (maxUndoSteps == 0)
                            hairPartName = "empty";
                        else
                            hairPartName = "special/hair" + maxUndoSteps;
                        counterText.setText(previewMarginRight + "/" + specialHairCount);
                        break;
                    case "ic_special_hat":
                        if (brushPaddingTop > 0)
                            brushPaddingTop--;
                        else
                            brushPaddingTop = specialHatCount;
                        maxUndoSteps = brushPaddingTop;
                        if (maxUndoSteps == 0)
                            hatPartName = "empty";
                        else
                            hatPartName = "special/hat" + maxUndoSteps;
                        counterText.setText(brushPaddingTop + "/" + specialHatCount);
                        break;
                    case "ic_special_jacket":
                        if (pagerMarginRight > 0)
                            pagerMarginRight--;
                        else
                            pagerMarginRight = specialJacketCount;
                        maxUndoSteps = pagerMarginRight;
                        if (maxUndoSteps == 0)
                            jacketPartName = "empty";
                        else
                            jacketPartName = "special/jacket" + maxUndoSteps;
                        counterText.setText(pagerMarginRight + "/" + specialJacketCount);
                        break;
                    case "ic_special_pants":
                        if (dialogMarginRight > 0)
                            dialogMarginRight--;
                        else
                            dialogMarginRight = specialPantsMax;
                        maxUndoSteps = dialogMarginRight;
                        if (maxUndoSteps == 0)
                            pantsPartName = "empty";
                        else
                            pantsPartName = "special/pants" + maxUndoSteps;
                        counterText.setText(dialogMarginRight + "/" + specialPantsMax);
                        break;

                }
                // refreshPreview reloads the thumbnail for the new index, composeSkinBitmap
                // repaints all layers, and loadSkinBitmap sends the result to the 3D view.
                // Swapping the last two calls would display the previous composition.
                refreshPreview();
                composeSkinBitmap();
                loadSkinBitmap();
            }
        });


        nextArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                // The next arrow increments the index up to the count, then wraps to 0, so each
                // category cycles through count + 1 positions. For example, with 8 boy pants, 7
                // becomes 8 and gives "boy/pants8", and 8 becomes 0 and gives "empty".
                switch (defaultIconName) {
                    case "ic_girl_skin":
                        if (cardMarginTop < girlSkinCount)
                            cardMarginTop++;
                        else
                            cardMarginTop = 0;
                        maxUndoSteps = cardMarginTop;
                        if (maxUndoSteps == 0)
                            skinPartName = "empty";
                        else
                            skinPartName = "girl/skin" + maxUndoSteps;
                        counterText.setText(cardMarginTop + "/" + girlSkinCount);
                        break;
                    case "ic_girl_eyes":
                        if (toolbarMarginTop < girlEyesCount)
                            toolbarMarginTop++;
                        else
                            toolbarMarginTop = 0;
                        maxUndoSteps = toolbarMarginTop;
                        if (maxUndoSteps == 0)
                            eyesPartName = "empty";
                        else
                            eyesPartName = "girl/eyes" + maxUndoSteps;
                        counterText.setText(toolbarMarginTop + "/" + girlEyesCount);
                        break;
                    case "ic_glasses":
                        if (brushMarginLeft < glassesCount)
                            brushMarginLeft++;
                        else
                            brushMarginLeft = 0;
                        maxUndoSteps = brushMarginLeft;
                        if (maxUndoSteps == 0)
                            glassesPartName = "empty";
                        else
                            glassesPartName = "glasses" + maxUndoSteps;
                        counterText.setText(brushMarginLeft + "/" + glassesCount);
                        break;
                    case "ic_girl_hair":
                        if (previewMarginTop < girlHairCount)
                            previewMarginTop++;
                        else
                            previewMarginTop = 0;
                        maxUndoSteps = previewMarginTop;
                        if (maxUndoSteps == 0)
                            hairPartName = "empty";
                        else
                            hairPartName = "girl/hair" + maxUndoSteps;
                        counterText.setText(previewMarginTop + "/" + girlHairCount);
                        break;
                    case "ic_girl_hat":
                        if (brushPaddingLeft < girlHatCount)
                            brushPaddingLeft++;
                        else
                            brushPaddingLeft = 0;
                        maxUndoSteps = brushPaddingLeft;
                        if (maxUndoSteps == 0)
                            hatPartName = "empty";
                        else
                            hatPartName = "" + maxUndoSteps;
                        counterText.setText(brushPaddingLeft + "/" + girlHatCount);
                        break;
                    case "ic_girl_jacket":
                        if (pagerMarginTop < girlJacketCount)
                            pagerMarginTop++;
                        else
                            pagerMarginTop = 0;
                        maxUndoSteps = pagerMarginTop;
                        if (maxUndoSteps == 0)
                            jacketPartName = "empty";
                        else
                            jacketPartName = "girl/jacket" + maxUndoSteps;
                        counterText.setText(pagerMarginTop + "/" + girlJacketCount);
                        break;
                    case "ic_girl_pants":
                        if (dialogMarginTop < girlPantsCount)
                            dialogMarginTop++;
                        else
                            dialogMarginTop = 0;
                        maxUndoSteps = dialogMarginTop;
                        if (maxUndoSteps == 0)
                            pantsPartName = "empty";
                        else
                            pantsPartName = "girl/pants" + maxUndoSteps;
                        counterText.setText(dialogMarginTop + "/" + girlPantsCount);
                        break;

                    case "ic_skin":
                        if (cardMarginLeft < boySkinCount)
                            cardMarginLeft++;
                        else
                            cardMarginLeft = 0;
                        maxUndoSteps = cardMarginLeft;
                        if (maxUndoSteps == 0)
                            skinPartName = "empty";
                        else
                            skinPartName = "" + maxUndoSteps;
                        counterText.setText(cardMarginLeft + "/" + boySkinCount);
                        break;
                    case "ic_hair":
                        if (previewMarginLeft < boyHairCount)
                            previewMarginLeft++;
                        else
                            previewMarginLeft = 0;
                        maxUndoSteps = previewMarginLeft;
                        if (maxUndoSteps == 0)
                            hairPartName = "empty";
                        else
                            hairPartName = "" + maxUndoSteps;
                        counterText.setText(previewMarginLeft + "/" + boyHairCount);
                        break;
                    case "ic_eyes":
                        if (toolbarMarginLeft < boyEyesCount)
                            toolbarMarginLeft++;
                        else
                            toolbarMarginLeft = 0;
                        maxUndoSteps = toolbarMarginLeft;
                        if (maxUndoSteps == 0)
                            eyesPartName = "empty";
                        else
                            eyesPartName = "" + maxUndoSteps;
                        counterText.setText(toolbarMarginLeft + "/" + boyEyesCount);
                        break;
                    case "ic_hat":
                        if (brushMarginRight < boyHatCount)
                            brushMarginRight++;
                        else
                            brushMarginRight = 0;
                        maxUndoSteps = brushMarginRight;
                        if (maxUndoSteps == 0)
                            hatPartName = "empty";
                        else
                            hatPartName = "" + maxUndoSteps;
                        counterText.setText(brushMarginRight + "/" + boyHatCount);
                        break;
                    case "ic_jacket":
                        if (pagerMarginLeft < boyJacketCount)
                            pagerMarginLeft++;
                        else
                            pagerMarginLeft = 0;
                        maxUndoSteps = pagerMarginLeft;
                        if (maxUndoSteps == 0)
                            jacketPartName = "empty";
                        else
                            jacketPartName = "boy/jacket" + maxUndoSteps;
                        counterText.setText(pagerMarginLeft + "/" + boyJacketCount);
                        break;
                    case "ic_pants":
                        if (dialogMarginLeft < boyPantsCount)
                            dialogMarginLeft++;
                        else
                            dialogMarginLeft = 0;
                        maxUndoSteps = dialogMarginLeft;
                        if (maxUndoSteps == 0)
                            pantsPartName = "empty";
                        else
                            pantsPartName = "boy/pants" + maxUndoSteps;
                        counterText.setText(dialogMarginLeft + "/" + boyPantsCount);
                        break;

                    case "ic_other_skin":
                        if (cardMarginRight < specialSkinCount)
                            cardMarginRight++;
                        else
                            cardMarginRight = 0;
                        maxUndoSteps = cardMarginRight;
                        if (maxUndoSteps == 0)
                            skinPartName = "empty";
                        else
                            skinPartName = "special/skin" + maxUndoSteps;
                        counterText.setText(cardMarginRight + "/" + specialSkinCount);
                        break;

                    case "ic_special_hair":
                        if (previewMarginRight < specialHairCount)
                            previewMarginRight++;
                        else
                            previewMarginRight = 0;
                        maxUndoSteps = previewMarginRight;
                        if (maxUndoSteps == 0)
                            hairPartName = "empty";
                        else
                            hairPartName = "special/hair" + maxUndoSteps;
                        counterText.setText(previewMarginRight + "/" + specialHairCount);
                        break;

                    case "ic_other_eyes":
                        if (toolbarMarginRight < specialEyesCount)
                            toolbarMarginRight++;
                        else
                            toolbarMarginRight = 0;
                        maxUndoSteps = toolbarMarginRight;
                        if (maxUndoSteps == 0)
                            eyesPartName = "empty";
                        else
                            eyesPartName = "special/eyes" + maxUndoSteps;
                        counterText.setText(toolbarMarginRight + "/" + specialEyesCount);
                        break;

                    case "ic_special_hat":
                        if (brushPaddingTop < specialHatCount)
                            brushPaddingTop++;
                        else
                            brushPaddingTop = 0;
                        maxUndoSteps = brushPaddingTop;
                        if (maxUndoSteps == 0)
                            hatPartName = "empty";
                        else
                            hatPartName = "special/hat" + maxUndoSteps;
                        counterText.setText(brushPaddingTop + "/" + specialHatCount);
                        break;

                    case "ic_special_jacket":
                        if (pagerMarginRight < specialJacketCount)
                            pagerMarginRight++;
                        else
                            pagerMarginRight = 0;
                        maxUndoSteps = pagerMarginRight;
                        if (maxUndoSteps == 0)
                            jacketPartName = "empty";
                        else
                            jacketPartName = "special/jacket" + maxUndoSteps;
                        counterText.setText(pagerMarginRight + "/" + specialJacketCount);
                        break;

                    case "ic_special_pants":
                        if (dialogMarginRight < specialPantsMax)
                            dialogMarginRight++;
                        else
                            dialogMarginRight = 0;
                        maxUndoSteps = dialogMarginRight;
                        if (maxUndoSteps == 0)
                            pantsPartName = "empty";
                        else
                            pantsPartName = "special/pants" + maxUndoSteps;
                        counterText.setText(dialogMarginRight + "/" + specialPantsMax);
                        break;
                }
                // Same refresh, compose and load order as the previous arrow, for the same reason.
                refreshPreview();
                composeSkinBitmap();
                loadSkinBitmap();
            }
        });


        clearButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickActionCounter();
                // Clear empties only the active category's part and zeroes its index, so the
                // counter reads 0 and the thumbnail switches to the "empty" drawable.
                switch (defaultIconName) {
                    case "ic_girl_skin":
                        skinPartName = "empty";
                        cardMarginTop = 0;
                        break;
                    case "ic_girl_eyes":
                        eyesPartName = "empty";
                        toolbarMarginTop = 0;
                        break;
                    case "ic_glasses":
                        glassesPartName = "empty";
                        brushMarginLeft = 0;
                        break;
                    case "ic_girl_hair":
                        hairPartName = "empty";
                        previewMarginTop = 0;
                        break;
                    case "ic_girl_hat":
                        hatPartName = "empty";
                        brushPaddingLeft = 0;
                        break;
                    case "ic_girl_jacket":
                        jacketPartName = "empty";
                        pagerMarginTop = 0;
                        break;
                    case "ic_girl_pants":
                        pantsPartName = "empty";
                        dialogMarginTop = 0;
                        break;
                    case "ic_skin":
                        skinPartName = "empty";
                        cardMarginLeft = 0;
                        break;
                    case "ic_eyes":
                        eyesPartName = "empty";
                        toolbarMarginLeft = 0;
                        break;
                    case "ic_hair":
                        hairPartName = "empty";
                        previewMarginLeft = 0;
                        break;
                    case "ic_hat":
                        hatPartName = "empty";
                        brushMarginRight = 0;
                        break;
                    case "ic_jacket":
                        jacketPartName = "empty";
                        pagerMarginLeft = 0;
                        break;
                    case "ic_pants":
                        pantsPartName = "empty";
                        dialogMarginLeft = 0;
                        break;

                    case "ic_other_skin":
                        skinPartName = "empty";
                        cardMarginRight = 0;
                        break;
                    case "ic_special_hair":
                        hairPartName = "empty";
                        previewMarginRight = 0;
                        break;
                    case "ic_other_eyes":
                        eyesPartName = "empty";
                        toolbarMarginRight = 0;
                        break;
                    case "ic_special_hat":
                        hatPartName = "empty";
                        brushPaddingTop = 0;
                        break;
                    case "ic_special_jacket":
                        jacketPartName = "empty";
                        pagerMarginRight = 0;
                        break;
                    case "ic_special_pants":
                        pantsPartName = "empty";
                        dialogMarginRight = 0;
                        break;

                }
                // Recomposes so the cleared layer disappears. When the skin part is cleared, the
                // starting skin comes back as the bottom layer.
                refreshPreview();
                composeSkinBitmap();
                loadSkinBitmap();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is wrapped so that an exception there still leads to opening
        // SlideUpActivity, running mysplash.showBackspla and finishing.
        try {
            super.onBackPressed();
        } catch (Exception e) {

        }
        Intent slidingIntent = new Intent(DressActivity.this, SlideUpActivity.class);
        startActivity(slidingIntent);
        mysplash.showBackspla(DressActivity.this);
        finish();
    }

    public int randomInRange(int range) {
        // Returns an integer from 1 to range inclusive: nextInt(range) gives 0 to range - 1, plus
        // 1. For example, range 3 gives 1, 2 or 3. range must be at least 1, or nextInt throws
        // IllegalArgumentException. A new Random is built on every call.
        return 1 + new Random().nextInt(range - 1 + 1);
    }

    public void hideOptionPanels() {
        // Hides all four panels; callers then show the single panel they want.
        mainOptionsPanel.setVisibility(View.GONE);
        skinOptionsPanel.setVisibility(View.GONE);
        girlOptionsPanel.setVisibility(View.GONE);
        otherOptionsPanel.setVisibility(View.GONE);
    }

    public void resetLabelColors() {
        // normal skins
        skinLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        eyesLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        hatLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        hairLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        glassesLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        jacketLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        pantsLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));

        // girl skins
        girlSkinLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        girlEyesLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        girlHatLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        girlHairLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        girlGlassesLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        girlJacketLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        girlPantsLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));

        // other skins

        otherSkinLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        otherEyesLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        otherHairLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        otherHatLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        otherJacketLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
        otherPantsLabel.setTextColor(getResources().getColor(R.color.dress_label_normal));
    }

    public void refreshPreview() {
        // Syncs the counter and thumbnail to the active category's index without changing it.
        // maxUndoSteps is left holding that index; the arrow handlers have already set it to the
        // same value before calling here.
        switch (defaultIconName) {

            case "ic_girl_skin":
                maxUndoSteps = cardMarginTop;
                counterText.setText(cardMarginTop + "/" + girlSkinCount);
                break;
            case "ic_girl_eyes":
                maxUndoSteps = toolbarMarginTop;
                counterText.setText(toolbarMarginTop + "/" + girlEyesCount);
                break;
            case "ic_glasses":
                maxUndoSteps = brushMarginLeft;
                counterText.setText(brushMarginLeft + "/" + glassesCount);
                break;
            case "ic_girl_hair":
                maxUndoSteps = previewMarginTop;
                counterText.setText(previewMarginTop + "/" + girlHairCount);
                break;
            case "ic_girl_hat":
                maxUndoSteps = brushPaddingLeft;
                counterText.setText(brushPaddingLeft + "/" + girlHatCount);
                break;
            case "ic_girl_jacket":
                maxUndoSteps = pagerMarginTop;
                counterText.setText(pagerMarginTop + "/" + girlJacketCount);
                break;
            case "ic_girl_pants":
                maxUndoSteps = dialogMarginTop;
                counterText.setText(dialogMarginTop + "/" + girlPantsCount);
                break;

            case "ic_skin":
                maxUndoSteps = cardMarginLeft;
                counterText.setText(cardMarginLeft + "/" + boySkinCount);
                break;
            case "ic_hair":
                maxUndoSteps = previewMarginLeft;
                counterText.setText(previewMarginLeft + "/" + boyHairCount);
                break;
            case "ic_eyes":
                maxUndoSteps = toolbarMarginLeft;
                counterText.setText(toolbarMarginLeft + "/" + boyEyesCount);
                break;
            case "ic_hat":
                maxUndoSteps = brushMarginRight;
                counterText.setText(brushMarginRight + "/" + boyHatCount);
                break;
            case "ic_jacket":
                maxUndoSteps = pagerMarginLeft;
                counterText.setText(pagerMarginLeft + "/" + boyJacketCount);
                break;
            case "ic_pants":
                maxUndoSteps = dialogMarginLeft;
                counterText.setText(dialogMarginLeft + "/" + boyPantsCount);
                break;

            case "ic_other_skin":
                maxUndoSteps = cardMarginRight;
                counterText.setText(cardMarginRight + "/" + specialSkinCount);
                break;
            case "ic_special_hair":
                maxUndoSteps = previewMarginRight;
                counterText.setText(previewMarginRight + "/" + specialHairCount);
                break;
            case "ic_other_eyes":
                maxUndoSteps = toolbarMarginRight;
                counterText.setText(toolbarMarginRight + "/" + specialEyesCount);
                break;
            case "ic_special_hat":
                maxUndoSteps = brushPaddingTop;
                counterText.setText(brushPaddingTop + "/" + specialHatCount);
                break;
            case "ic_special_jacket":
                maxUndoSteps = pagerMarginRight;
                counterText.setText(pagerMarginRight + "/" + specialJacketCount);
                break;
            case "ic_special_pants":
                maxUndoSteps = dialogMarginRight;
                counterText.setText(dialogMarginRight + "/" + specialPantsMax);
                break;
        }
        // The thumbnail name is the key plus the index, so "ic_girl_hair" with 5 gives
        // "ic_girl_hair5", and index 0 uses a drawable named "empty". If defaultIconName matched
        // no case, maxUndoSteps keeps whatever value it last had.
        String mDrawableName = maxUndoSteps == 0 ? "empty" : defaultIconName + maxUndoSteps;

        Resources res = getResources();
        String mDrawablePrefix = getPackageName();
        Log.i("mDrawableName", "" + mDrawableName);
        // getIdentifier looks the name up among this package's drawables at run time. It returns 0
        // when no drawable has that name, and getDrawable then throws Resources.NotFoundException,
        // so every key and index pair needs a matching drawable.
        int resID = res.getIdentifier(mDrawableName, "drawable", mDrawablePrefix);
        // The theme-taking overload exists from API 21; older devices use the single-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            previewDrawable = res.getDrawable(resID, getApplicationContext().getTheme());
        } else {
            previewDrawable = res.getDrawable(resID);
        }
        previewImage.setImageDrawable(previewDrawable);

    }

    public void loadSkinBitmap() {
        if (skinNeedsReload) {
            // "dressIntent" carries the starting skin as a Base64 string. An empty string skips
            // decoding and leaves currentSkinBitmap as it was.
            if (getIntent().hasExtra("dressIntent")) {
                String img = getIntent().getStringExtra("dressIntent");
                if (img.length() > 0) {

                    currentSkinBitmap = decodeBase64Bitmap(img);

                }
            } else {
                // Without that extra, the base comes from skins/ plus baseSkinName in assets.
                currentSkinBitmap = loadAssetBitmap(this, "skins/" + baseSkinName + ".png");
            }
            // defaultSkinBitmap becomes the same object as the starting skin. It is the bottom
            // layer of every composition with no skin part and the first frame saved locally.
            defaultSkinBitmap = currentSkinBitmap;
            skinRenderer.updateSkin(currentSkinBitmap);
            // SkinBitmapHelper receives only the starting skin here, not the later compositions.
            SkinBitmapHelper.setSkinBitmap(currentSkinBitmap);
            skinNeedsReload = false;
        } else {
            // Shows composedSkinBitmap, so the caller must set it first, either with
            // composeSkinBitmap or by assigning an imported bitmap.
            currentSkinBitmap = composedSkinBitmap;
            skinRenderer.updateSkin(currentSkinBitmap);
        }
    }

    public static Bitmap loadAssetBitmap(Context context, String filePath) {
        // Returns null when the asset cannot be opened. Otherwise it returns whatever decodeStream
        // produces, which is null for data it cannot decode.
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;

        try {
            InputStream is = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException ex) {
        }
        return bitmap;
    }

    public void composeSkinBitmap() {

        // Reloads all seven layers on every call, even unchanged ones. An unselected part loads
        // effect/<layer>/empty.png by the same path rule, and that bitmap is drawn like any other
        // layer.
        skinLayerBitmap = loadAssetBitmap(this, "effect/skin/" + skinPartName + ".png");
        eyesLayerBitmap = loadAssetBitmap(this, "effect/eyes/" + eyesPartName + ".png");
        jacketLayerBitmap = loadAssetBitmap(this, "effect/jacket/" + jacketPartName + ".png");
        hairLayerBitmap = loadAssetBitmap(this, "effect/hair/" + hairPartName + ".png");
        pantsLayerBitmap = loadAssetBitmap(this, "effect/pants/" + pantsPartName + ".png");
        glassesLayerBitmap = loadAssetBitmap(this, "effect/glasses/" + glassesPartName + ".png");
        hatLayerBitmap = loadAssetBitmap(this, "effect/hat/" + hatPartName + ".png");

        // A new 64x64 ARGB_8888 bitmap is made on each call and starts fully transparent, so
        // compositions never share pixels.
        composedSkinBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(composedSkinBitmap);

        // With no skin part, the starting or imported skin is drawn as the bottom layer, so parts
        // dress the user's own skin. With a skin part, that asset replaces the base entirely.
        if (!skinPartName.equalsIgnoreCase("empty"))
            canvas.drawBitmap(skinLayerBitmap, 0, 0, null);
        else
            canvas.drawBitmap(defaultSkinBitmap, 0, 0, null);

        // Every layer is drawn at the origin in a fixed order: eyes, jacket, hair, pants, glasses,
        // hat. Later layers cover earlier ones where they are opaque, so a hat covers hair, and
        // anything beyond 64x64 is clipped.
        canvas.drawBitmap(eyesLayerBitmap, 0, 0, null);
        canvas.drawBitmap(jacketLayerBitmap, 0, 0, null);
        canvas.drawBitmap(hairLayerBitmap, 0, 0, null);
        canvas.drawBitmap(pantsLayerBitmap, 0, 0, null);
        canvas.drawBitmap(glassesLayerBitmap, 0, 0, null);
        canvas.drawBitmap(hatLayerBitmap, 0, 0, null);

        currentSkinBitmap = composedSkinBitmap;
    }

    public boolean hasWriteStoragePermission() {
        // checkCallingOrSelfPermission compares this app's grant against PERMISSION_GRANTED, so
        // the result is true only when write access is already held.
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Code 1 comes from the save button and opens the save dialog; code 2 comes from the
        // gallery import and opens the picker. A denial, or empty results, shows the same snackbar
        // for both codes.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showSaveDialog();

                } else {
                    showSnackbar(rootLayout, getString(2131230899));
                }
                return;
            }

            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery();

                } else {
                    showSnackbar(rootLayout, getString(2131230899));
                }
                return;
        }
    }

    public void showSaveDialog() {
        // Full-screen, transparent dialog offering local save, upload and saving to a file;
        // tapping ghost_view dismisses it.
        final Dialog saveDialog = new Dialog(DressActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(2130968646);
        saveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        saveDialog.getWindow().setWindowAnimations(2131362008);
        saveDialog.setCancelable(true);

        setAllTypefaceMinecraftia(saveDialog.getWindow().getDecorView().findViewById(android.R.id.content));

        saveDialog.findViewById(R.id.ghost_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog.dismiss();
            }
        });

        saveDialog.findViewById(R.id.workSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mypop.loadpop();
                saveDialog.dismiss();

                // The local store is capped at 25 work skins; at or beyond that, showMessageDialog
                // appears instead of saving.
                if (utilsHelper.loadWorkSkins().size() < 25) {
                    if (skinPartName.matches("empty") && eyesPartName.matches("empty") && glassesPartName.matches("empty") && hatPartName.matches("empty") && hairPartName.matches("empty") && jacketPartName.matches("empty") && pantsPartName.matches("empty")) {
                        showSnackbar(rootLayout, getString(2131230941));
                    } else {

                        // Reusing the incoming id makes a re-save of an edited skin replace its
                        // records. A missing or empty id gets a new time-based "DRESS_" id.
                        String skinID = "";
                        if (getIntent().hasExtra("dressIntentSkinID")) {
                            skinID = getIntent().getStringExtra("dressIntentSkinID");
                        }
                        if (skinID.length() < 1)
                            skinID = "DRESS_" + System.currentTimeMillis();
                        // Deletes any existing skin and work-skin records with this id before
                        // saving, so each id keeps at most one record of each kind.
                        if (utilsHelper.countSkins(skinID) > 0)
                            utilsHelper.deleteSkin(skinID);
                        if (utilsHelper.countWorkSkins(skinID) > 0)
                            utilsHelper.deleteWorkSkin(skinID);

                        // Frame list: the starting base first (or the current skin when there is
                        // no base), then the current skin. The edited bitmap is the current skin
                        // again; all three are stored as PNG bytes.
                        ArrayList<byte[]> skinBitMaps = new ArrayList<>();
                        if (defaultSkinBitmap != null)
                            skinBitMaps.add(toPngBytes(defaultSkinBitmap));
                        else
                            skinBitMaps.add(toPngBytes(currentSkinBitmap));
                        skinBitMaps.add(toPngBytes(currentSkinBitmap));

                        Skin newSkin = new Skin();
                        newSkin.setImageId(skinID);
                        newSkin.setSkinBitMaps(skinBitMaps);
                        newSkin.setEditedSkinBitMap(toPngBytes(currentSkinBitmap));

                        // The same Skin object is written to both stores, and the snackbar
                        // confirms only after both calls return.
                        utilsHelper.saveSkin(newSkin);

                        utilsHelper.saveWorkSkin(newSkin);

                        showSnackbar(rootLayout, getString(2131230943));
                    }
                } else {
                    showMessageDialog();
                }
            }
        });


        saveDialog.findViewById(R.id.serverUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
                // Logs the FCM token and androidId before the format chooser is shown.
                Log.e("FCM Token: ", "" + FirebaseInstanceId.getInstance().getToken());
                Log.e("deviceid: ", "" + androidId);
                final Dialog importSkinDialog = new Dialog(DressActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                importSkinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                importSkinDialog.setContentView(2130968631);
                importSkinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                importSkinDialog.getWindow().setWindowAnimations(2131362008);
                importSkinDialog.setCancelable(true);

                setAllTypefaceMinecraftia(importSkinDialog.getWindow().getDecorView().findViewById(android.R.id.content));

                importSkinDialog.findViewById(R.id.ghost_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        importSkinDialog.dismiss();
                    }
                });

                importSkinDialog.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In the format chooser, reset passes false and crop passes true. With
                        // true, uploadSkin runs cropSkin before saving the file.
                        importSkinDialog.dismiss();
                        uploadSkin(false);
                    }
                });

                importSkinDialog.findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        importSkinDialog.dismiss();
                        uploadSkin(true);
                    }
                });

                importSkinDialog.show();
            }
        });

        saveDialog.findViewById(R.id.saveTo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same chooser as upload, but each choice opens the file-name dialog with the
                // matching cropping flag.
                saveDialog.dismiss();
                final Dialog importSkinDialog = new Dialog(DressActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                importSkinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                importSkinDialog.setContentView(2130968631);
                importSkinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                importSkinDialog.getWindow().setWindowAnimations(2131362008);
                importSkinDialog.setCancelable(true);

                setAllTypefaceMinecraftia(importSkinDialog.getWindow().getDecorView().findViewById(android.R.id.content));

                importSkinDialog.findViewById(R.id.ghost_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        importSkinDialog.dismiss();
                    }
                });

                importSkinDialog.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        importSkinDialog.dismiss();
                        showFileNameDialog(false);
                    }
                });

                importSkinDialog.findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        importSkinDialog.dismiss();
                        showFileNameDialog(true);
                    }
                });

                importSkinDialog.show();
            }
        });
        saveDialog.show();
    }

    public void showFileNameDialog(boolean saveIn64x32) {
        // Asks for a file name and saves currentSkinBitmap under it with saveBitmapToStorage. The
        // keyboard Done action and the Save button run the same steps.
        final Dialog urlImportDialog = new Dialog(this);

        urlImportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        urlImportDialog.setContentView(2130968647);
        urlImportDialog.setCancelable(true);
        urlImportDialog.getWindow().setWindowAnimations(2131362008);
        urlImportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setAllTypefaceMinecraftia(urlImportDialog.getWindow().getDecorView().findViewById(android.R.id.content));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = urlImportDialog.getWindow();

        lp.copyFrom(window.getAttributes());
        // Widens the dialog to the full screen width while keeping its height to its content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        final EditText urlEditText = (EditText) urlImportDialog.findViewById(R.id.editText);

        urlImportDialog.findViewById(R.id.closeDialogButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                urlImportDialog.dismiss();
            }
        });


        urlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // A blank field shows a snackbar. The length check runs before trimming, so a
                    // name of only spaces passes and reaches saveBitmapToStorage as an empty
                    // string.
                    if (urlEditText.getText().toString().length() > 0) {

                        if (saveIn64x32) {
                            // cropSkin's result replaces currentSkinBitmap, so later actions use
                            // that form until the next compose or load sets it again.
                            currentSkinBitmap = cropSkin(currentSkinBitmap);
                        }

                        saveBitmapToStorage(currentSkinBitmap,
                                urlEditText.getText().toString().trim(),
                                rootLayout);
                        urlImportDialog.dismiss();
                        showInterstitial(adsEnabled);

                    } else {
                        showSnackbar(rootLayout, getString(2131230901));
                    }
                    // Only the Done action is consumed; other editor actions fall through to the
                    // default handling.
                    return true;
                }
                return false;
            }
        });


        urlImportDialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mypop.loadpop();
                if (urlEditText.getText().toString().length() > 0) {

                    if (saveIn64x32) {
                        currentSkinBitmap = cropSkin(currentSkinBitmap);
                    }

                    saveBitmapToStorage(currentSkinBitmap,
                            urlEditText.getText().toString().trim(),
                            rootLayout);
                    urlImportDialog.dismiss();
                    showInterstitial(adsEnabled);

                } else {
                    showSnackbar(rootLayout, getString(2131230901));
                }
            }
        });


        urlImportDialog.show();

    }

    public void uploadSkin(boolean saveIn64x32) {
        // Optionally crops, writes the bitmap to a cache file, then acts only when a network is
        // available.
        if (saveIn64x32) {
            currentSkinBitmap = cropSkin(currentSkinBitmap);
        }

        File skinImage = saveBitmapToCache(currentSkinBitmap, "");

        if (isNetworkAvailable()) {

            // When application.isUpToDate is true, verification is skipped: it signs in with
            // androidId if there is no user id, otherwise it uploads directly. Otherwise
            // submitVerification runs with the user id, or "0" when there is none, and its
            // response decides whether the upload follows.
            if (application.isUpToDate()) {
                if (session.getUser().getId().length() < 1) {
                    signIn(androidId.trim(), skinImage, rootLayout);
                } else {
                    uploadSkinImage(skinImage, rootLayout);
                }
            } else {
                if (session.getUser().getId().length() > 0) {
                    Log.e("userId : ", "" + session.getUser().getId());
                    submitVerification(session.getUser().getId(), skinImage);
                } else {
                    submitVerification("0", skinImage);
                }
            }
        } else {
            showSnackbar(rootLayout, getString(2131230871));
        }
    }

    public void submitVerification(final String userID, final File skinImage) {
        // Shows a dialog that cannot be cancelled for the length of the request; both callbacks
        // dismiss it.
        verificationDialog = new Dialog(DressActivity.this);
        verificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        verificationDialog.setContentView(2130968640);
        verificationDialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = verificationDialog.getWindow();

        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setAllTypefaceMinecraftia(verificationDialog.getWindow().getDecorView().findViewById(android.R.id.content));
        verificationDialog.show();

        // A new Retrofit client with a Gson converter is built on each call against
        // AppConstants.apiBaseUrl.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final Service skinsService = retrofit.create(Service.class);
        // Marked up to date before the request; the response handler then sets the flag again on
        // either branch.
        application.setUpToDate(true);
        Call<VerificationResult> skinRepoCall =
                skinsService.repoVerificationvcode("verificationvcode", userID, "" + 33);
        skinRepoCall.enqueue(new retrofit2.Callback<VerificationResult>() {
            @Override
            public void onResponse(Call<VerificationResult> call, Response<VerificationResult> response) {

                // Dismissal is guarded, so a dialog that is gone or a window that has been torn
                // down cannot stop the response from being handled.
                try {
                    if (verificationDialog != null && verificationDialog.isShowing()) {
                        verificationDialog.dismiss();
                    }
                } catch (Exception e) {

                }

                // Any exception while handling the response, including a null body, lands in the
                // catch and shows an error snackbar without uploading.
                try {
                    long before = session.getTotalSkins();
                    Log.e("getAdscount", "" + response.body().getSettings().getAdscount());
                    Log.e("getUpdatecatch", "" + response.body().getSettings().getUpdatecatch());
                    // A true success flag marks the app not up to date, stores the ad counts and
                    // updateCatch, and shows the rate dialog, which cannot be cancelled. This
                    // branch does not upload.
                    if (response.body().getSettings().getSuccess()) {
                        application.setUpToDate(false);
                        session.setAdsCount(response.body().getSettings().getAdscount());
                        session.setAdsCountForSlider(response.body().getSettings().getAdscountforslider());
                        session.setUpdateCatch(response.body().getSettings().getUpdatecatch());
                        showRateDialog(false);

                    } else {
                        application.setUpToDate(true);
                        // Otherwise the app is marked up to date, the first entry's id is stored
                        // as the total skin count together with the settings, and the flow
                        // continues to sign-in or upload.
                        ArrayList<SkinVerification> verificationList = (ArrayList<SkinVerification>) response.body().getData();
                        if (verificationList.size() > 0) {
                            session.setTotalSkins(verificationList.get(0).getId());
                            session.setAdsCount(response.body().getSettings().getAdscount());
                            session.setAdsCountForSlider(response.body().getSettings().getAdscountforslider());
                            session.setUpdateCatch(response.body().getSettings().getUpdatecatch());
                            // Keeps the previous total as the last count when the total grew; for
                            // example, going from 40 to 52 stores 40.
                            if (before < session.getTotalSkins())
                                session.setLastCount(before);
                        }
                        if (session.getUser().getId().length() < 1) {
                            signIn(androidId.trim(), skinImage, rootLayout);
                        } else {
                            uploadSkinImage(skinImage, rootLayout);
                        }
                    }

                } catch (Exception e) {
                    Log.e("onResponseVersionUpdate", "" + e.getMessage());
                    showSnackbar(rootLayout, getString(2131230948));
                }
            }

            @Override
            public void onFailure(Call<VerificationResult> call, Throwable t) {
                Log.i("onFailure", "" + t.getMessage());
                showSnackbar(rootLayout, getString(2131230948));
                try {
                    if (verificationDialog != null && verificationDialog.isShowing()) {
                        verificationDialog.dismiss();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    public void showRateDialog(boolean cancelable) {
        // Full-screen rate dialog whose cancelability comes from the caller. Its button launches
        // the store but does not dismiss the dialog.
        final Dialog rateDialog = new Dialog(DressActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setContentView(2130968651);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rateDialog.getWindow().setWindowAnimations(2131362008);

        rateDialog.setCancelable(cancelable);
        setAllTypefaceMinecraftia(rateDialog.getWindow().getDecorView().findViewById(android.R.id.content));

        Button buttonRateNow = (Button) rateDialog.findViewById(R.id.close);

        buttonRateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = getApplicationContext().getPackageName();
                try {
                    // Tries the store app's details intent first; if no activity can handle it, it
                    // falls back to the store's web page for the same package.
                    Uri uri = Uri.parse("market://details?id=" + appPackageName);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store out of this task's history once left, and
                    // MULTIPLE_TASK with NEW_DOCUMENT opens it as a separate document task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        rateDialog.show();


    }

    public void showImportDialog() {

        // Full-screen chooser between searching by username and picking an image from the gallery;
        // ghost_view dismisses it.
        final Dialog importSkinDialog = new Dialog(DressActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        importSkinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        importSkinDialog.setContentView(2130968633);
        importSkinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        importSkinDialog.getWindow().setWindowAnimations(2131362008);
        importSkinDialog.setCancelable(true);
        setAllTypefaceMinecraftia(importSkinDialog.getWindow().getDecorView().findViewById(android.R.id.content));

        importSkinDialog.findViewById(R.id.ghost_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importSkinDialog.dismiss();
            }
        });
        importSkinDialog.findViewById(R.id.nameSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importSkinDialog.dismiss();
                final Dialog urlImportDialog = new Dialog(DressActivity.this);
                urlImportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                urlImportDialog.setContentView(2130968649);
                urlImportDialog.setCancelable(true);
                urlImportDialog.getWindow().setWindowAnimations(2131362008);
                urlImportDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                setAllTypefaceMinecraftia(urlImportDialog.getWindow().getDecorView().findViewById(android.R.id.content));
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = urlImportDialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                final EditText urlEditText = (EditText) urlImportDialog.findViewById(2131624349);
                urlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The network is checked before the action id, so while offline any editor
                        // action shows the offline toast. Online, only the Search action is
                        // handled and consumed.
                        if (isNetworkAvailable()) {
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                                if (urlEditText.getText().toString().trim().length() > 0) {
                                    loadSkinFromUrl(urlImportDialog, urlEditText.getText().toString().trim());
                                } else {
                                    Toast.makeText(DressActivity.this, getString(2131230902), Toast.LENGTH_SHORT).show();
                                }

                                return true;
                            }
                        } else {
                            Toast.makeText(DressActivity.this, getString(2131230871), Toast.LENGTH_SHORT).show();
                        }
                        return false;
                    }
                });

                urlImportDialog.findViewById(2131624350).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button runs the same checks as the Search key: network first, then a
                        // non-blank trimmed username.
                        if (isNetworkAvailable()) {
                            if (urlEditText.getText().toString().trim().length() > 0) {
                                loadSkinFromUrl(urlImportDialog, urlEditText.getText().toString().trim());
                            } else {
                                Toast.makeText(DressActivity.this, getString(2131230902), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(DressActivity.this, getString(2131230871), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


                urlImportDialog.show();
            }
        });

        importSkinDialog.findViewById(R.id.skinUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importSkinDialog.dismiss();
                // Gallery import needs read access. Request code 2 makes
                // onRequestPermissionsResult open the picker once the user grants it.
                if (hasReadStoragePermission()) {
                    pickImageFromGallery();
                } else {
                    ActivityCompat.requestPermissions(DressActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                }
            }
        });
        importSkinDialog.show();
    }

    public void loadSkinFromUrl(final Dialog urlImportDialog, String username) {
        // Fetches the skin by appending the username to AppConstants.mcApiSkinUrl. The signature
        // built from session.getUpdateCatch gives a new cache key whenever that value changes, so
        // Glide refetches instead of reusing a cached image.
        Glide.with(DressActivity.this)
                .load(AppConstants.mcApiSkinUrl + username)
                .asBitmap()
                .signature(new StringSignature("" + session.getUpdateCatch()))
                .into(new SimpleTarget<Bitmap>(64, 64) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        Toast.makeText(DressActivity.this, getString(2131230891), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The search dialog is dismissed only on success; on failure it stays open
                        // and a toast explains.
                        urlImportDialog.dismiss();
                        Boolean valid = false;
                        // Only the height is tested for the 64-pixel case. A 64x32 image is
                        // expanded with expandSkin before use, and any other size is rejected with
                        // a toast.
                        if (resource.getHeight() == 64) {
                            valid = true;
                        } else if (resource.getWidth() == 64 && resource.getHeight() == 32) {
                            resource = expandSkin(resource);
                            valid = true;
                        }
                        if (valid) {
                            // The imported skin becomes both the base and the composition, with
                            // all parts cleared. skinNeedsReload is false here, because every
                            // place that sets it true calls loadSkinBitmap right away, so
                            // loadSkinBitmap shows the imported image.
                            skinPartName = "empty";
                            eyesPartName = "empty";
                            glassesPartName = "empty";
                            hatPartName = "empty";
                            hairPartName = "empty";
                            jacketPartName = "empty";
                            pantsPartName = "empty";
                            defaultSkinBitmap = resource;
                            composedSkinBitmap = resource;
                            loadSkinBitmap();

                        } else {
                            Toast.makeText(DressActivity.this, getString(2131230891), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }

    public void pickImageFromGallery() {
        // Opens a content chooser limited to image types, with request code pickImageRequest. An
        // exception, such as no app to handle the intent, shows a snackbar instead.
        try {
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*"); //choose images only
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

            //open gallery
            startActivityForResult(photoPickerIntent, pickImageRequest);
        } catch (Exception e) {
            showSnackbar(rootLayout, getString(2131230968));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Only the gallery request is handled; any result other than RESULT_OK, such as a
        // cancelled pick, is ignored.
        switch (requestCode) {
            case 111:
                if (resultCode == RESULT_OK) {
                    try {

                        // FileUtils turns the returned Uri into a File; a null file shows the
                        // error snackbar without loading.
                        File file = FileUtils.getFileFromUri(this, imageReturnedIntent.getData());
                        if (file != null) {
                            Glide.with(DressActivity.this)
                                    .load(file)
                                    .asBitmap()
                                    .signature(new StringSignature("" + session.getUpdateCatch()))
                                    .into(new SimpleTarget<Bitmap>(64, 64) {

                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            // Width must be 64 before the height is checked. 64x64
                                            // is taken as is, 64x32 is expanded with expandSkin,
                                            // and any other height is rejected.
                                            if (resource.getWidth() == 64) {
                                                Boolean valid = false;
                                                if (resource.getWidth() == 64 && resource.getHeight() == 64) {
                                                    valid = true;
                                                } else if (resource.getWidth() == 64 && resource.getHeight() == 32) {
                                                    resource = expandSkin(resource);
                                                    valid = true;
                                                }
                                                if (valid) {
                                                    skinPartName = "empty";
                                                    eyesPartName = "empty";
                                                    glassesPartName = "empty";
                                                    hatPartName = "empty";
                                                    hairPartName = "empty";
                                                    jacketPartName = "empty";
                                                    pantsPartName = "empty";
                                                    // Same takeover as the username import: parts
                                                    // cleared, the image becomes both base and
                                                    // composition, then it is shown.
                                                    defaultSkinBitmap = resource;
                                                    composedSkinBitmap = resource;
                                                    loadSkinBitmap();

                                                } else {
                                                    showSnackbar(rootLayout, getString(2131230903));
                                                }

                                            } else {
                                                showSnackbar(rootLayout, getString(2131230903));
                                            }
                                        }
                                    });

                        } else {
                            showSnackbar(rootLayout, getString(2131230948));
                        }
                    } catch (Exception e) {
                        showSnackbar(rootLayout, getString(2131230948));
                    }
                }
                break;
        }
    }

    public boolean hasReadStoragePermission() {
        // Read access is checked before the gallery picker; without it, the import dialog requests
        // it with code 2.
        return checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

}
