/*
 * Runs the pixel skin editor screen. A 64x64 skin bitmap (skinBitmap) is shown one face at a time
 * as an enlarged flat canvas (canvasBitmap) in a grid view, painted with pencil, eraser and
 * dropper tools, and previewed on an animated 3D model. The build*Preview methods cut face regions
 * out of skinBitmap, lay them out in a small bitmap and scale it up by pixelSize; commitTool
 * reverses that, scaling the canvas back down and pasting each region into a fresh 64x64 copy,
 * with toolMode choosing the view. Undo and redo keep whole skin bitmaps in two lists, which a
 * retained fragment carries across recreation. Skins come from intent extras, the local database,
 * the image picker or a player-name search. They leave through the local database, device storage,
 * or a server upload that runs after sign-in or device verification.
 */
package com.zalvatro.heziskined;

import android.Manifest;
import android.util.Base64;
import android.support.design.widget.Snackbar;
import android.provider.Settings;
import android.graphics.Typeface;
import android.graphics.Rect;
import android.graphics.BitmapFactory;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalvatro.heziskined.color.ColorPicker;
import com.zalvatro.heziskined.customview.Gridimageview;
import com.zalvatro.heziskined.minecraftskinrender.BodyPart;
import com.zalvatro.heziskined.minecraftskinrender.SkinBitmapHelper;
import com.zalvatro.heziskined.minecraftskinrender.SkinGLSurfaceView;
import com.zalvatro.heziskined.minecraftskinrender.SkinRenderer;
import com.zalvatro.heziskined.model.Skin;
import com.zalvatro.heziskined.result.SignInResult;
import com.zalvatro.heziskined.result.SkinData;
import com.zalvatro.heziskined.result.UploadImageResult;
import com.zalvatro.heziskined.result.VerificationResult;
import com.zalvatro.heziskined.service.Minecraft;
import com.zalvatro.heziskined.service.Service;
import com.zalvatro.heziskined.touch.TouchHandler;
import com.zalvatro.heziskined.utils.AppConstants;
import com.zalvatro.heziskined.utils.SkinDatabaseHelper;
import com.zalvatro.heziskined.utils.FileUtils;
import com.zalvatro.heziskined.utils.UndoRedoBitmap;
import com.zalvatro.heziskined.utils.UndoRedoHolderFragment;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MineCraftEditorActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult by pickImage and matched again in
     * onActivityResult.
     */
    public static final int PICK_IMAGE_REQUEST = 111;

    /**
     * Custom image view that shows canvasBitmap over a cell grid; the pencil, dropper and pan
     * buttons each swap in a different touch listener on it.
     */
    Gridimageview pixelGrid;

    /**
     * Enlarged copy of the current face view, with pixelSize canvas pixels per skin pixel. The
     * drawing tools write into it directly with setPixel, and commitTool later scales it back down
     * into skinBitmap.
     */
    Bitmap canvasBitmap;

    /**
     * Earlier whole-skin states, oldest first. The last entry is what undo restores, and index 0
     * is the state that the reset dialog and SaveSkinTask treat as the original skin.
     */
    ArrayList<Bitmap> undoStack;
    /**
     * States taken off by undo, newest last; redo takes from the end, and any new pencil stroke
     * clears the list.
     */
    ArrayList<Bitmap> redoStack;

    private final int modeOne = 1;
    private final int modeTwo = 2;

    /**
     * ARGB colour used by pencil strokes. The palette, the colour picker and the dropper set it,
     * and colorButton shows it as its background.
     */
    int currentColor;

    /**
     * Key under which the skin is stored in SkinDatabaseHelper. It is a source prefix plus the
     * current millisecond time, or the image_id extra for a skin that was opened from the
     * database.
     */
    String skinName = "";

    /**
     * Pending part visibility while the parts dialog is open. These are copied into the *Visible
     * flags only when Apply is pressed, so closing the dialog any other way discards the toggles.
     */
    Boolean tmpHead = true;
    Boolean tmpLeftArm = true;
    Boolean tmpRightArm = true;
    Boolean tmpBody = true;
    Boolean tmpLeftLeg = true;
    Boolean tmpRightLeg = true;

    /**
     * Applied part visibility. A part extractor returns null for a hidden part, each build*Preview
     * then leaves that part out, and each apply*Edit skips writing to it, so a hidden part cannot
     * be painted.
     */
    Boolean headVisible = true;
    Boolean bodyVisible = true;
    Boolean leftArmVisible = true;
    Boolean rightArmVisible = true;
    Boolean leftLegVisible = true;
    Boolean rightLegVisible = true;

    /**
     * True while the eraser is selected; the shared painting listener then writes
     * Color.TRANSPARENT instead of currentColor.
     */
    Boolean eraserMode = false;

    /**
     * True while the overlay layer is being edited; layerButton toggles it and shifts toolMode by
     * 10 at the same time.
     */
    Boolean layerMode = false;

    // 1-6 edit the base layer views, 11-16 the matching overlay layer views
    int toolMode = 1;

    /**
     * Canvas pixels per skin pixel. The 16x32 front view therefore becomes a 96x192 canvasBitmap,
     * and a touch is snapped to 6x6 blocks.
     */
    int pixelSize = 6;
    /**
     * Size in skin pixels of the front and back views. Side views use a width of 8 instead, and
     * the top and bottom views use a height of 8.
     */
    int skinWidth = 16;
    int skinHeight = 32;

    /**
     * The full 64x64 skin being edited. Code in this class replaces it with a new bitmap rather
     * than painting into it, so references already held on the undo list keep their old pixels.
     */
    Bitmap skinBitmap = null;

    int viewMode = 1;

    private LinearLayout backButton;

    private LinearLayout shareButton;
    private LinearLayout exportButton;
    private LinearLayout galleryButton;

    private LinearLayout toolPanelTop;
    private LinearLayout toolPanelBottom;
    private LinearLayout toolPanelSide;

    private LinearLayout leftPanel;
    private LinearLayout rightPanel;

    private LinearLayout panButton;
    private LinearLayout pencilButton;
    private LinearLayout eraserButton;
    private LinearLayout colorButton;
    private LinearLayout dropperButton;

    private ImageView iconPencil;
    private ImageView iconEraser;
    private ImageView iconFill;
    private ImageView iconDropper;

    private TextView labelPencil;
    private TextView labelEraser;
    private TextView labelFill;
    private TextView labelDropper;

    private LinearLayout toggle3dButton;
    private LinearLayout layerButton;
    private LinearLayout overlayButton;
    private LinearLayout partsButton;

    private LinearLayout undoButton;
    private LinearLayout redoButton;

    private ImageView view3dIcon;
    private ImageView layerIcon;
    private ImageView overlayIcon;
    private ImageView shadingIcon;
    private ImageView gridIcon;
    private ImageView moveIcon;

    private TextView view3dLabel;
    private TextView layerLabel;
    private TextView overlayLabel;

    private FrameLayout canvasContainer;

    private RelativeLayout rootLayout;
    private RelativeLayout viewerLayout;

    /**
     * OpenGL surface that draws skinRenderer's model; it stays hidden until toggle3dButton opens
     * the 3D viewer.
     */
    private SkinGLSurfaceView skinView;
    private KenBurnsView backgroundView;

    /**
     * Draws the 3D model. updateSkinRender passes it skinBitmap, and applyPartVisibility switches
     * its parts on and off.
     */
    private SkinRenderer skinRenderer;

    /**
     * UI-less fragment, tagged "RetainedFragment", that carries skinBitmap and both history lists
     * across activity recreation.
     */
    private UndoRedoHolderFragment retainedFragment;

    /**
     * Counter read by countEditAction. It starts at 1, so with an ad interval of N the first check
     * that passes is the Nth counted action.
     */
    private int actionCounter = 1;

    /**
     * Whether grid lines are drawn. overlayButton toggles it, and layerButton recolours the grid
     * only while it is true.
     */
    private boolean gridVisible = true;

    /**
     * Pan and zoom listener that panButton installs on the grid; scaleGridOnLayout passes it the
     * grid's scale factor.
     */
    private TouchHandler touchHandler = new TouchHandler();

    /**
     * Parks the current skin and both history lists in the retained fragment instead of the
     * Bundle, where onCreate picks them up after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e("onSaveInstanceState", "onSaveInstanceState");
        UndoRedoBitmap undoRedoBitmap = new UndoRedoBitmap(skinBitmap, undoStack, redoStack);
        retainedFragment.setUndoRedoBitmap(undoRedoBitmap);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The retained fragment is removed only when the activity is really finishing, so its history
     * does not outlive the editor; during a configuration change it stays for the new instance.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("onPause", "onPause");
        Log.e("isFinishing ", "" + isFinishing());
        if (isFinishing()) {
            getFragmentManager().beginTransaction().remove(retainedFragment).commit();
        }
    }

    /**
     * Builds the whole UI first, then finds or creates the retained fragment. History is restored
     * only when a saved state is passed in and the fragment already holds data, which is the
     * recreation case and not a fresh start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCreate", "onCreate");

        initViews();

        com.example.oppom3d.mcontrol.mshowban(MineCraftEditorActivity.this);

        FragmentManager fm = getFragmentManager();
        // The retained fragment keeps the undo/redo history across activity recreation
        retainedFragment = (UndoRedoHolderFragment) fm.findFragmentByTag("RetainedFragment");
        if (retainedFragment == null) {
            Log.e("mRetainedFragment", "== null");
            retainedFragment = new UndoRedoHolderFragment();
            // A new fragment holds no history yet, so nothing is read from it on this path.
            fm.beginTransaction().add(retainedFragment, "RetainedFragment").commit();
        }

        if (savedInstanceState != null && retainedFragment.getUndoRedoBitmap() != null) {
            Log.e("savedInstanceState", "savedInstanceState");
            UndoRedoBitmap undoRedoBitmap = retainedFragment.getUndoRedoBitmap();
            skinBitmap = undoRedoBitmap.bitmap;
            undoStack = undoRedoBitmap.undoBitmaps;
            redoStack = undoRedoBitmap.redoBitmaps;
            // Restored state overrides whatever initViews loaded from the intent, so the grid and
            // the model show the edits made before recreation.
            updateSkinRender();
            refreshTool();
        }
    }

    /**
     * Shows an interstitial on every Nth counted action, with N taken from session.getAdsCount().
     * With N = 5, counter values 5, 10 and 15 pass the test. It is called at the top of most
     * button handlers, so tool taps, undo, redo and dialog toggles all count.
     */
    public void countEditAction() {
        Log.i("counter", "" + actionCounter);
        if (actionCounter % session.getAdsCount() == 0) {
            showInterstitial(adsEnabled);
        }
        actionCounter++;
    }

    /**
     * Flag passed to checkInterstitial and showInterstitial; initViews sets it from
     * session.isAdFreeVersion().
     */
    private boolean adsEnabled = false;

    /**
     * Decodes a Base64 string with the DEFAULT alphabet into image bytes and then into a Bitmap.
     * BitmapFactory returns null for bytes it cannot decode, and Base64.decode throws
     * IllegalArgumentException on malformed input, so the callers wrap this call in try blocks.
     */
    public static Bitmap decodeBase64Bitmap(String imageString) {
        byte[] fileBytes = Base64.decode(imageString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length);
    }

    /**
     * Repeats initViews' other-app import when skinBitmap is still null, so a skin sent by another
     * app can still load on resume. A 64x64 image is used as is and a 64x32 image goes through
     * expandSkin; any other size is ignored without a message.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mypop.creatpop(this);
        try {
            // The null check stops this block from replacing the working skin on later resumes
            // once any skin is loaded.
            if (skinBitmap == null && getIntent().getBooleanExtra("from_other_app_intent", false)) {
                String data = getIntent().getStringExtra("from_other_b64");
                // A missing extra makes data null, so data.length() throws and the empty catch
                // below ends the import.
                if (data.length() > 0) {

                    Bitmap newSkinBitmap = decodeBase64Bitmap(data);
                    Boolean compatible = false;

                    if (newSkinBitmap.getWidth() == 64 && newSkinBitmap.getHeight() == 64) {
                        application.setSkin(newSkinBitmap);
                        skinBitmap = newSkinBitmap;
                        compatible = true;
                    } else if (newSkinBitmap.getWidth() == 64 && newSkinBitmap.getHeight() == 32) {
                        application.setSkin(expandSkin(newSkinBitmap));
                        skinBitmap = application.getSkin();
                        compatible = true;
                    }

                    if (compatible) {
                        // A fresh timestamped name keeps each import from matching an earlier
                        // database record.
                        skinName = "OTHER_APP_" + System.currentTimeMillis();
                        // fromExternal lets the skin be saved to the work list before any edit has
                        // been made.
                        fromExternal = true;
                        updateSkinRender();
                        refreshTool();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inflates the layout, binds every view, chooses the starting skin and wires every listener.
     * The skin is loaded before initEditor runs at the end, because buildFrontPreview reads
     * skinBitmap to fill the first view.
     */
    public void initViews() {
        Log.e("onCreateSetContentView", "onCreateSetContentView");
        setContentView(2130968608);

        initialize();

        setAllTypefaceMinecraftia(getWindow().getDecorView().findViewById(android.R.id.content));

        Answers.getInstance().logCustom(new CustomEvent("Editor"));

        adsEnabled = session.isAdFreeVersion();

        checkInterstitial(adsEnabled);

        // Default pencil colour until the user picks another.
        currentColor = getResources().getColor(R.color.editor_paint_default);

        skinDatabase = new SkinDatabaseHelper(this);

        viewerLayout = (RelativeLayout) findViewById(R.id.viewerLayout);
        skinView = (SkinGLSurfaceView) findViewById(R.id.skinView);
        backgroundView = (KenBurnsView) findViewById(R.id.backgroundView);
        leftPanel = (LinearLayout) findViewById(R.id.leftPanel);
        rightPanel = (LinearLayout) findViewById(R.id.rightPanel);
        toolPanelTop = (LinearLayout) findViewById(R.id.toolPanelTop);
        toolPanelBottom = (LinearLayout) findViewById(R.id.toolPanelBottom);
        toolPanelSide = (LinearLayout) findViewById(R.id.toolPanelSide);
        backButton = (LinearLayout) findViewById(R.id.backButton);
        exportButton = (LinearLayout) findViewById(R.id.exportButton);
        shareButton = (LinearLayout) findViewById(R.id.shareButton);
        galleryButton = (LinearLayout) findViewById(R.id.galleryButton);
        panButton = (LinearLayout) findViewById(R.id.panButton);
        pencilButton = (LinearLayout) findViewById(R.id.pencilButton);
        eraserButton = (LinearLayout) findViewById(R.id.eraserButton);
        colorButton = (LinearLayout) findViewById(R.id.colorButton);
        dropperButton = (LinearLayout) findViewById(R.id.dropperButton);
        labelPencil = (TextView) findViewById(R.id.labelPencil);
        labelEraser = (TextView) findViewById(R.id.labelEraser);
        labelFill = (TextView) findViewById(R.id.labelFill);
        labelDropper = (TextView) findViewById(R.id.labelDropper);
        toggle3dButton = (LinearLayout) findViewById(R.id.toggle3dButton);
        layerButton = (LinearLayout) findViewById(R.id.layerButton);
        overlayButton = (LinearLayout) findViewById(R.id.overlayButton);
        partsButton = (LinearLayout) findViewById(R.id.partsButton);
        undoButton = (LinearLayout) findViewById(R.id.undoButton);
        redoButton = (LinearLayout) findViewById(R.id.redoButton);
        view3dIcon = (ImageView) findViewById(R.id.view3dIcon);
        layerIcon = (ImageView) findViewById(R.id.layerIcon);
        overlayIcon = (ImageView) findViewById(R.id.overlayIcon);
        shadingIcon = (ImageView) findViewById(R.id.shadingIcon);
        gridIcon = (ImageView) findViewById(R.id.gridIcon);
        moveIcon = (ImageView) findViewById(R.id.moveIcon);
        view3dLabel = (TextView) findViewById(R.id.view3dLabel);
        layerLabel = (TextView) findViewById(R.id.layerLabel);
        overlayLabel = (TextView) findViewById(R.id.overlayLabel);
        canvasContainer = (FrameLayout) findViewById(R.id.canvasContainer);

        pixelGrid = (Gridimageview) findViewById(R.id.pixelGrid);
        // Grey grid lines mark the base layer; layerButton switches them to red while the overlay
        // layer is edited.
        pixelGrid.setColor(Color.GRAY);
        pixelGrid.invalidate();

        skinRenderer = new SkinRenderer(this, 2131165184, false);

        // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil. The alpha channel together with a TRANSLUCENT surface format lets the
        // background view show through transparent parts of the GL surface.
        skinView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        skinView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Places the GL surface above the window's other content so it is drawn on top of the
        // views around it.
        skinView.setZOrderOnTop(true);

        skinView.setSkinRenderer(skinRenderer, getResources().getDisplayMetrics().density);
        // Continuous rendering keeps the animated model moving without explicit requestRender
        // calls.
        skinView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        skinRenderer.model.setAnimating(true);

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // Sizes the 3D view as a square with sides of 90% of the display height; a 1920-pixel-tall
        // display gives 1728 x 1728 after Math.round.
        skinView.setLayoutParams(new RelativeLayout.LayoutParams((int) Math.round(height * 0.9), (int) Math.round(height * 0.9)));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) skinView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        skinView.setLayoutParams(params);
        // The 3D view stays hidden until toggle3dButton shows it.
        skinView.setVisibility(View.GONE);

        // Fresh history lists; onCreate swaps them for the retained ones after recreation.
        undoStack = new ArrayList<Bitmap>();
        redoStack = new ArrayList<Bitmap>();

        // Chooses the starting skin from the first intent extra present, in this order: another
        // app's Base64 skin, a blank skin, a gallery pick, a search result, a stored skin. Any
        // exception in the chain (a missing string, bad Base64, an undecodable image) ends loading
        // silently and leaves skinBitmap as it was.
        try {
            if (getIntent().getBooleanExtra("from_other_app_intent", false)) {
                String data = getIntent().getStringExtra("from_other_b64");
                if (data.length() > 0) {

                    Bitmap newSkinBitmap = decodeBase64Bitmap(data);
                    Boolean compatible = false;

                    if (newSkinBitmap.getWidth() == 64 && newSkinBitmap.getHeight() == 64) {
                        application.setSkin(newSkinBitmap);
                        skinBitmap = newSkinBitmap;
                        compatible = true;
                    } else if (newSkinBitmap.getWidth() == 64 && newSkinBitmap.getHeight() == 32) {
                        application.setSkin(expandSkin(newSkinBitmap));
                        skinBitmap = application.getSkin();
                        compatible = true;
                    }

                    if (compatible) {
                        skinName = "OTHER_APP_" + System.currentTimeMillis();
                        fromExternal = true;
                        updateSkinRender();
                        refreshTool();
                    }
                }
            } else if (getIntent().hasExtra("blankSkinIntent")) {
                // Blank, gallery, search and stored skins are used at whatever size they decode
                // to; only the other-app source is checked for 64x64 or 64x32.
                String data = getIntent().getStringExtra("blankSkinIntent");
                if (data.length() > 0) {
                    skinName = "BLANK_" + System.currentTimeMillis();
                    Bitmap newSkinBitmap = decodeBase64Bitmap(data);
                    application.setSkin(newSkinBitmap);
                    skinBitmap = newSkinBitmap;
                    updateSkinRender();
                    refreshTool();
                }
            } else if (getIntent().hasExtra("galleryIntent")) {
                String data = getIntent().getStringExtra("galleryIntent");
                if (data.length() > 0) {
                    skinName = "GALLERY_" + System.currentTimeMillis();
                    Bitmap newSkinBitmap = decodeBase64Bitmap(data);
                    application.setSkin(newSkinBitmap);
                    skinBitmap = newSkinBitmap;
                    // Gallery and search imports set fromExternal, and a blank skin does not, so
                    // only those two can be saved to the work list before an edit is made.
                    fromExternal = true;
                    updateSkinRender();
                    refreshTool();
                }
            } else if (getIntent().hasExtra("searchIntent")) {
                String data = getIntent().getStringExtra("searchIntent");
                if (data.length() > 0) {
                    skinName = "SEARCH_" + System.currentTimeMillis();
                    Bitmap newSkinBitmap = decodeBase64Bitmap(data);
                    application.setSkin(newSkinBitmap);
                    skinBitmap = newSkinBitmap;
                    fromExternal = true;
                    updateSkinRender();
                    refreshTool();
                }
            } else if (getIntent().hasExtra("skinIntent")) {
                String data = getIntent().getStringExtra("skinIntent");
                if (data.length() > 0) {
                    // A stored skin keeps its database key, so saving it again replaces the same
                    // record.
                    skinName = getIntent().getStringExtra("image_id");
                    Bitmap newSkinBitmap = decodeBase64Bitmap(data);
                    application.setSkin(newSkinBitmap);
                    skinBitmap = newSkinBitmap;
                    updateSkinRender();
                    refreshTool();
                }
            }

            // Looks up a saved record under the chosen skinName; a newly built timestamped name
            // normally has none.
            Skin previousSkin = skinDatabase.loadSkin(skinName);

            // SaveSkinTask writes this byte list as [first history state, current skin], or only
            // [current skin] for external skins.
            ArrayList<byte[]> renders = previousSkin.getSkinBitMaps();

            // The last entry becomes the working skin and is removed, and whatever is then at
            // index 0 becomes the undo base. A record [orig, edit] loads edit as skinBitmap with
            // undoStack = [orig]; a record [edit] leaves the history empty.
            if (renders.size() > 0) {
                skinBitmap = decodeBitmap(renders.get(renders.size() - 1));
                application.setSkin(skinBitmap);
                renders.remove(renders.size() - 1);
                if (renders.size() > 0) {
                    undoStack.add(decodeBitmap(renders.get(0)));
                }
            }
        } catch (Exception e) {
        }

        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        iconPencil = (ImageView) findViewById(R.id.iconPencil);
        iconEraser = (ImageView) findViewById(R.id.iconEraser);
        iconFill = (ImageView) findViewById(R.id.iconFill);
        iconDropper = (ImageView) findViewById(R.id.iconDropper);

        // Clears every tool highlight before the pencil is marked as the starting tool.
        resetToolHighlights();

        // Marks the pencil as active; the same background resource highlights whichever tool is
        // chosen later.
        pencilButton.setBackgroundResource(2130837598);

        // One-time hint. The flag is cleared as soon as the dialog is shown, so it does not return
        // even if the user leaves without closing it.
        if (session.isFirstTimeHintEditor()) {
            final Dialog dialog = new Dialog(MineCraftEditorActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(2130968638);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setWindowAnimations(2131362008);
            dialog.setCancelable(true);
            setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

            dialog.findViewById(2131624337).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            session.setFirstTimeHintEditor(false);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exporting needs WRITE_EXTERNAL_STORAGE. Without it the permission is requested
                // with code 1, and onRequestPermissionsResult opens showSaveDialog if it is
                // granted.
                if (hasStoragePermission()) {
                    showSaveDialog();
                } else {
                    android.support.v4.app.ActivityCompat.requestPermissions(MineCraftEditorActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Import uses request code 2, so the permission result reopens showImportDialog
                // rather than the save dialog.
                if (hasStoragePermissionForImport()) {
                    showImportDialog();
                } else {
                    android.support.v4.app.ActivityCompat.requestPermissions(MineCraftEditorActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mypop.loadpop();
                // The reset offer appears only when there is history to reset to; otherwise the
                // handler just redraws the view and the model.
                if (undoStack.size() > 0) {
                    final Dialog dialog = new Dialog(MineCraftEditorActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(2130968644);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setWindowAnimations(2131362008);
                    dialog.setCancelable(true);
                    setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

                    dialog.findViewById(2131624344).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The reset takes undoStack[0], the oldest kept state, as the skin and
                            // drops both histories, so the reset itself cannot be undone.
                            skinBitmap = undoStack.get(0);
                            undoStack.clear();
                            redoStack.clear();
                            // The reset counts as an unsaved change for the exit prompt and the
                            // work-save button.
                            unsaved = true;
                            refreshTool();
                            updateSkinRender();
                        }
                    });

                    dialog.show();
                }
                // These run as soon as the dialog opens, redrawing from the unchanged skin; the
                // yes handler redraws again after resetting.
                refreshTool();
                updateSkinRender();
            }
        });

        // Switches between base and overlay editing by shifting toolMode 10 up or down, so the
        // left-side view 3 becomes 13 and back. No commitTool is needed first because every pencil
        // stroke was already merged on ACTION_UP, and the view is rebuilt from skinBitmap.
        layerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                layerMode = !layerMode;

                // The range checks keep toolMode within 1-6 and 11-16. If layerMode and toolMode
                // ever disagree, only the flag flips and toolMode is left unchanged.
                if (layerMode && toolMode < 7) {
                    toolMode += 10;
                    layerIcon.setImageResource(2130837662);
                    layerLabel.setTextColor(getResources().getColor(R.color.editor_label_on));
                    refreshTool();
                    // Entering overlay mode shows every part on the 3D model regardless of the
                    // part toggles; applyPartVisibility applies them again when the 3D view is
                    // opened.
                    skinRenderer.model.showAllParts();
                    skinRenderer.model.refresh();
                    updateSkinRender();
                }

                if (!layerMode && toolMode > 10 && toolMode < 17) {
                    toolMode -= 10;
                    layerIcon.setImageResource(2130837663);
                    layerLabel.setTextColor(getResources().getColor(R.color.editor_label_off));
                    refreshTool();
                    updateSkinRender();
                }

                // The grid colour follows the layer only while the grid is visible, so a hidden
                // grid keeps its transparent colour.
                if (gridVisible) {
                    if (layerMode) {
                        pixelGrid.setColor(Color.RED);
                    } else {
                        pixelGrid.setColor(Color.GRAY);
                    }
                }
            }
        });

        // Replaces the painting listener with touchHandler, so touches move or zoom the grid
        // instead of painting.
        panButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                resetToolHighlights();
                panButton.setBackgroundResource(2130837598);

                pixelGrid.setOnTouchListener(touchHandler);
            }
        });

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the pencil's setup by clicking it first: that installs the painting
                // listener, clears eraserMode and counts one edit action. The eraser is then
                // highlighted and eraserMode is set, so the same listener writes transparent
                // pixels.
                pencilButton.callOnClick();
                resetToolHighlights();
                eraserButton.setBackgroundResource(2130837598);
                eraserMode = true;
            }
        });

        // Installs the painting listener. Each stroke pushes the current skin on ACTION_DOWN,
        // paints whole cells into canvasBitmap as the finger moves, and merges the canvas into
        // skinBitmap through commitTool on ACTION_UP.
        pencilButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                resetToolHighlights();
                eraserMode = false;
                pencilButton.setBackgroundResource(2130837598);

                pixelGrid.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (MotionEventCompat.getActionMasked(event)) {
                            case MotionEvent.ACTION_DOWN:

                                // The current skin reference is pushed before painting starts.
                                // commitTool later assigns a new bitmap to skinBitmap, so this
                                // entry keeps the state before the stroke, and a new stroke
                                // empties the redo list.
                                undoStack.add(skinBitmap);
                                redoStack.clear();
                                unsaved = true;

                                // Integer division snaps the touch to the top-left corner of its
                                // cell: with pixelSize 6, x = 25.7 becomes 25, cell 4 and x = 24,
                                // so columns 24 to 29 are filled.
                                int cellx = (((int) event.getX()) / pixelSize);
                                int x = cellx * pixelSize;
                                int celly = (((int) event.getY()) / pixelSize);
                                int y = celly * pixelSize;

                                // A cell is painted only if it lies fully inside the grid view.
                                // setPixel throws for coordinates outside canvasBitmap, and the
                                // per-pixel catch skips those pixels.
                                if (x + pixelSize <= pixelGrid.getWidth() && y + pixelSize <= pixelGrid.getHeight()) {
                                    for (int xx = x; xx < x + pixelSize; xx++) {
                                        for (int yy = y; yy < y + pixelSize; yy++) {
                                            try {
                                                if (eraserMode) {
                                                    canvasBitmap.setPixel(xx, yy, Color.TRANSPARENT);
                                                } else {
                                                    canvasBitmap.setPixel(xx, yy, currentColor);
                                                }
                                                pixelGrid.setImageBitmap(canvasBitmap);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                break;

                            case MotionEvent.ACTION_MOVE:

                                int columnx = (((int) event.getX()) / pixelSize);
                                int movex = columnx * pixelSize;
                                int movey = (((int) event.getY()) / pixelSize) * pixelSize;

                                // Java division truncates toward zero, so a touch at x = -4 still
                                // lands in cell 0, while x = -7 gives -6 and is rejected by the
                                // non-negative check.
                                if (movex >= 0 && movey >= 0 && movex + pixelSize <= pixelGrid.getWidth() && movey + pixelSize <= pixelGrid.getHeight()) {
                                    for (int xx = movex; xx < movex + pixelSize; xx++) {
                                        for (int yy = movey; yy < movey + pixelSize; yy++) {
                                            try {
                                                if (eraserMode) {
                                                    canvasBitmap.setPixel(xx, yy, Color.TRANSPARENT);
                                                } else {
                                                    canvasBitmap.setPixel(xx, yy, currentColor);
                                                }
                                                pixelGrid.setImageBitmap(canvasBitmap);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                break;

                            // Merging on release means every other view, the 3D model and any save
                            // see the finished stroke.
                            case MotionEvent.ACTION_UP:

                                commitTool();
                                break;

                            default:
                                break;
                        }

                        return true;
                    }
                });
            }
        });

        // Selects the pencil at start-up, which installs the painting listener and counts one edit
        // action.
        pencilButton.callOnClick();

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                showColorOptionsDialog();
            }
        });

        // Replaces the grid's listener with one that reads colours from canvasBitmap and never
        // edits the skin, so it adds no history entry.
        dropperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                resetToolHighlights();
                dropperButton.setBackgroundResource(2130837598);

                pixelGrid.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (MotionEventCompat.getActionMasked(event)) {
                            case MotionEvent.ACTION_DOWN:

                                int cellx = (((int) event.getX()) / pixelSize);
                                int x = cellx * pixelSize;
                                int celly = (((int) event.getY()) / pixelSize);
                                int y = celly * pixelSize;

                                // On ACTION_DOWN every pixel of the touched cell is read and the
                                // last non-transparent one wins, so touching an empty cell keeps
                                // the previous colour.
                                if (x + pixelSize <= pixelGrid.getWidth() && y + pixelSize <= pixelGrid.getHeight()) {
                                    for (int xx = x; xx < x + pixelSize; xx++) {
                                        for (int yy = y; yy < y + pixelSize; yy++) {
                                            try {
                                                int color = canvasBitmap.getPixel(xx, yy);
                                                int alpha = Color.alpha(color);
                                                if (alpha != 0) {
                                                    int red = Color.red(color);
                                                    int green = Color.green(color);
                                                    int blue = Color.blue(color);
                                                    // Rebuilding the colour with Color.argb keeps its
                                                    // alpha, so a semi-transparent pixel gives a
                                                    // semi-transparent pencil colour.
                                                    currentColor = Color.argb(alpha, red, green, blue);
                                                    colorButton.setBackgroundColor(currentColor);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                                break;

                            case MotionEvent.ACTION_MOVE:

                                int columnx = (((int) event.getX()) / pixelSize);
                                int movex = columnx * pixelSize;
                                int movey = (((int) event.getY()) / pixelSize) * pixelSize;

                                // During ACTION_MOVE the same cell scan runs, but here fully
                                // transparent pixels are taken as well.
                                if (movex >= 0 && movey >= 0 && movex + pixelSize <= pixelGrid.getWidth() && movey + pixelSize <= pixelGrid.getHeight()) {
                                    for (int xx = movex; xx < movex + pixelSize; xx++) {
                                        for (int yy = movey; yy < movey + pixelSize; yy++) {
                                            try {
                                                int color = canvasBitmap.getPixel(xx, yy);
                                                int alpha = Color.alpha(color);
                                                int red = Color.red(color);
                                                int green = Color.green(color);
                                                int blue = Color.blue(color);
                                                currentColor = Color.argb(alpha, red, green, blue);
                                                colorButton.setBackgroundColor(currentColor);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                break;

                            case MotionEvent.ACTION_UP:

                                // Repaints the swatch on release so it shows the picked colour.
                                colorButton.setBackgroundColor(currentColor);
                                break;

                            default:
                                break;
                        }

                        return true;
                    }
                });
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                // Pushes the current skin onto redo and makes the newest undo entry current; with
                // an empty history only a message is shown. The view and model are refreshed
                // either way.
                if (undoStack.size() > 0) {
                    redoStack.add(skinBitmap);
                    // Undo [A, B] with current C gives current B, undo [A] and redo [C].
                    skinBitmap = undoStack.get(undoStack.size() - 1);
                    undoStack.remove(undoStack.size() - 1);
                    unsaved = true;
                } else {
                    showSnackbar(getResources().getString(2131230888));
                }
                Log.i("undo", "" + undoStack.size());
                refreshTool();
                updateSkinRender();
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                // Mirror of undo: redo [C] with current B gives current C, undo [A, B] and an
                // empty redo list.
                if (redoStack.size() > 0) {
                    undoStack.add(skinBitmap);
                    skinBitmap = redoStack.get(redoStack.size() - 1);
                    redoStack.remove(redoStack.size() - 1);
                    unsaved = true;
                } else {
                    showSnackbar(getResources().getString(2131230887));
                }
                Log.i("undo", "" + undoStack.size());
                refreshTool();
                updateSkinRender();
            }
        });

        // View buttons commit the canvas of the view being left unless it is the same view, then
        // set toolMode and build the new view. This one selects mode 1, or 11 while the overlay
        // layer is active.
        findViewById(R.id.frontHeadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                if (layerMode) {
                    if (toolMode != 11) {
                        commitTool();
                    }
                    toolMode = 11;
                    buildFrontOverlayPreview();
                } else {
                    if (toolMode != 1) {
                        commitTool();
                    }
                    toolMode = 1;
                    buildFrontPreview();
                }

            }
        });

        // Selects the back view, mode 2 or 12, whatever the button's id says.
        findViewById(R.id.frontBodyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                if (layerMode) {
                    if (toolMode != 12) {
                        commitTool();
                    }
                    toolMode = 12;
                    buildBackOverlayPreview();
                } else {
                    if (toolMode != 2) {
                        commitTool();
                    }
                    toolMode = 2;
                    buildBackPreview();
                }

            }
        });

        // Selects the left-side view, mode 3 or 13.
        findViewById(R.id.leftArmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                if (layerMode) {
                    if (toolMode != 13) {
                        commitTool();
                    }
                    toolMode = 13;
                    buildLeftSideOverlayPreview();
                } else {
                    if (toolMode != 3) {
                        commitTool();
                    }
                    toolMode = 3;
                    buildLeftSidePreview();
                }

            }
        });

        // Selects the right-side view, mode 4 or 14.
        findViewById(R.id.leftLegButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                if (layerMode) {
                    if (toolMode != 14) {
                        commitTool();
                    }
                    toolMode = 14;
                    buildRightSideOverlayPreview();
                } else {
                    if (toolMode != 4) {
                        commitTool();
                    }
                    toolMode = 4;
                    buildRightSidePreview();
                }

            }
        });

        // Selects the top view, mode 5 or 15.
        findViewById(R.id.frontArmsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                if (layerMode) {
                    if (toolMode != 15) {
                        commitTool();
                    }
                    toolMode = 15;
                    buildTopOverlayPreview();
                } else {
                    if (toolMode != 5) {
                        commitTool();
                    }
                    toolMode = 5;
                    buildTopPreview();
                }

            }
        });

        // Selects the bottom view, mode 6 or 16.
        findViewById(R.id.frontLegsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                if (layerMode) {
                    if (toolMode != 16) {
                        commitTool();
                    }
                    toolMode = 16;
                    buildBottomOverlayPreview();
                } else {
                    if (toolMode != 6) {
                        commitTool();
                    }
                    toolMode = 6;
                    buildBottomPreview();
                }
            }
        });

        // Toggles the grid lines. Hiding passes Color.alpha(Color.TRANSPARENT), which is 0, as the
        // line colour; showing restores red or grey according to the layer.
        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                if (gridVisible) {
                    gridVisible = false;
                    overlayLabel.setTextColor(getResources().getColor(R.color.editor_label_off));
                    overlayIcon.setImageResource(2130838021);

                    pixelGrid.setColor(Color.alpha(Color.TRANSPARENT));
                    pixelGrid.invalidate();
                } else {
                    gridVisible = true;
                    overlayLabel.setTextColor(getResources().getColor(R.color.editor_label_on));
                    overlayIcon.setImageResource(2130838020);

                    if (layerMode) {
                        pixelGrid.setColor(Color.RED);
                    } else {
                        pixelGrid.setColor(Color.GRAY);
                    }

                    pixelGrid.invalidate();
                }

            }
        });

        // Opens the parts dialog; its toggles take effect only when Apply is pressed there.
        partsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                showPartsDialog();
            }
        });

        toggle3dButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the open canvas first, so the 3D model shows the latest stroke. Entering
                // the viewer then applies part visibility and passes the skin to the renderer
                // before the 2D panels are hidden; leaving only restores the panels.
                commitTool();
                countEditAction();
                if (skinView.getVisibility() == View.GONE) {
                    applyPartVisibility();
                    updateSkinRender();
                    leftPanel.setVisibility(View.GONE);
                    rightPanel.setVisibility(View.GONE);
                    toolPanelBottom.setVisibility(View.GONE);
                    viewerLayout.setVisibility(View.VISIBLE);
                    skinView.setVisibility(View.VISIBLE);
                    backgroundView.setVisibility(View.VISIBLE);
                    canvasContainer.setVisibility(View.GONE);
                    pixelGrid.setVisibility(View.GONE);
                    backgroundView.setImageResource(2130837591);
                    layerButton.setVisibility(View.GONE);
                    overlayButton.setVisibility(View.GONE);
                    view3dLabel.setTextColor(getResources().getColor(R.color.editor_label_on));
                    view3dIcon.setImageResource(2130837652);
                    backButton.setVisibility(View.GONE);
                } else {
                    leftPanel.setVisibility(View.VISIBLE);
                    rightPanel.setVisibility(View.VISIBLE);
                    toolPanelBottom.setVisibility(View.VISIBLE);
                    viewerLayout.setVisibility(View.GONE);
                    skinView.setVisibility(View.GONE);
                    backgroundView.setVisibility(View.GONE);
                    canvasContainer.setVisibility(View.VISIBLE);
                    pixelGrid.setVisibility(View.VISIBLE);
                    layerButton.setVisibility(View.VISIBLE);
                    overlayButton.setVisibility(View.VISIBLE);
                    view3dLabel.setTextColor(getResources().getColor(R.color.editor_label_off));
                    view3dIcon.setImageResource(2130837653);
                    backButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Builds the starting front view and hooks the one-time grid scaling; skinBitmap must
        // already be loaded above.
        initEditor();

        // ANDROID_ID is used as the sign-in key for this device.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Account and version checks at start-up, none of which upload. When the app is marked up
        // to date, a missing user id triggers a device sign-in; otherwise the device is verified
        // with the stored user id, or "0" when none exists.
        try {
            if (application.isUpToDate()) {
                if (session.getUser().getId().length() < 1) {
                    if (isNetworkAvailable()) {
                        Log.e("deviceid: ", "" + deviceId);
                        signIn(deviceId.trim(), false);
                    }
                }
            } else {
                if (session.getUser().getId().length() > 0) {
                    Log.e("userId : ", "" + session.getUser().getId());
                    if (isNetworkAvailable()) {
                        verifyDevice(session.getUser().getId(), false);
                    }
                } else {
                    if (isNetworkAvailable()) {
                        verifyDevice("0", false);
                    }
                }
            }
        } catch (Exception e) {
            // If reading the stored user throws, this path signs in whenever the app is up to
            // date, without the user-id length test.
            if (application.isUpToDate()) {
                if (isNetworkAvailable()) {
                    Log.e("deviceid: ", "" + deviceId);
                    signIn(deviceId.trim(), false);
                }
            } else {
                if (session.getUser().getId().length() > 0) {
                    Log.e("userId : ", "" + session.getUser().getId());
                    if (isNetworkAvailable()) {
                        verifyDevice(session.getUser().getId(), false);
                    }
                } else {
                    if (isNetworkAvailable()) {
                        verifyDevice("0", false);
                    }
                }
            }
        }
    }

    /**
     * Opens a colour picker seeded with currentColor. The hex field shows the low 24 bits as six
     * uppercase hex digits, so 0xFF3366CC appears as 3366CC. Only OK changes currentColor, and the
     * colour applied comes from the picker, not from the text field.
     */
    public void showColorPickerDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(2130968628);
        dialog.setCancelable(true);
        dialog.getWindow().setWindowAnimations(2131362008);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Stretches the dialog to the full screen width while keeping the height of its content.
        window.setAttributes(params);

        final ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.colorPicker);
        final EditText hexInput = (EditText) dialog.findViewById(R.id.color_hex);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
        Button confirmButton = (Button) dialog.findViewById(R.id.ok);

        picker.setColor(currentColor);
        hexInput.setText(String.format("%06X", picker.getColor() & 0xffffff));

        picker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hexInput.setText("" + String.format("%06X", picker.getColor() & 0xffffff));
                // Returning false lets the picker still handle the touch itself after the text is
                // updated.
                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                dialog.dismiss();
                currentColor = picker.getColor();
                colorButton.setBackgroundColor(currentColor);
            }
        });
        dialog.show();
    }

    /**
     * Shows a grid of fixed swatch colours parsed from hex strings; tapping one sets currentColor
     * and closes the dialog.
     */
    public void showPaletteDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(2130968626);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(2131362008);
        dialog.setCancelable(true);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        dialog.findViewById(R.id.ghost_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final List colorList = new ArrayList();

        String[] colorHexArray = {"ffffff", "d4d4d4", "7f7f7f", "000000", "555555", "2a2a2a", "ff0000", "ff5500", "ffaa00",
                "ffff00", "80ff00", "00ff00", "00ffaa", "00ffff", "00aaff", "0055ff", "5500ff", "d500ff", "ff00aa",
                "990000", "993300", "996600", "999900", "4c9900", "009900", "009966", "009999", "006699", "003399",
                "330099", "800099", "990066", "ff8c8c", "ffb28c", "ffd98c", "ffff8c", "c6ff8c", "8cff8c", "8cffd9",
                "8cffff", "8cd9ff", "8cb2ff", "b28cff", "ec8cff", "ff8cd9", "aaaaaa", "590000", "591e00", "593b00",
                "595900", "2d5900", "005900", "00593b", "005959", "003b59", "001e59", "1e0059", "4a0059", "59003c",
                "cc5252", "cc7a52", "cca352", "cccc52", "8fcc52", "52cc52", "52cca3", "52cccc", "52a3cc", "527acc",
                "7a52cc"};

        for (int i = 0; i < colorHexArray.length; i++) {
            // Color.parseColor with a six-digit #RRGGBB string gives an opaque colour, so
            // "#ff0000" becomes 0xFFFF0000.
            colorList.add(Color.parseColor("#" + colorHexArray[i]));
        }

        GridView colorGrid = (GridView) dialog.findViewById(R.id.colorGrid);
        colorGrid.setAdapter(new SkinColorAdapter(this, colorList));

        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                countEditAction();
                dialog.dismiss();
                // The list holds boxed Integers, so the toString and parseInt round trip returns
                // the same int; an opaque colour such as 0xFFFFFFFF is -1, and the sign written by
                // toString parses back.
                currentColor = Integer.parseInt(colorList.get(position).toString());
                colorButton.setBackgroundColor(currentColor);
            }
        });

        dialog.show();
    }

    /**
     * Small chooser that closes itself and then opens either the palette or the free colour
     * picker.
     */
    public void showColorOptionsDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(2130968627);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(2131362008);
        dialog.setCancelable(true);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        LinearLayout paletteButton = (LinearLayout) dialog.findViewById(R.id.paletteButton);
        LinearLayout pickerButton = (LinearLayout) dialog.findViewById(R.id.pickerButton);

        dialog.findViewById(R.id.ghost_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        paletteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showPaletteDialog();
            }
        });

        pickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showColorPickerDialog();
            }
        });

        dialog.show();
    }

    /**
     * Copies the applied visibility into the tmp flags, colours each part button as shown or
     * hidden, and lets each button flip its own tmp flag. Apply copies the tmp flags back,
     * rebuilds the 2D view and passes the change to the 3D model; the close view drops the
     * changes.
     */
    public void showPartsDialog() {
        // These defaults are overwritten below by the applied values before the dialog is shown.
        tmpHead = true;
        tmpLeftArm = true;
        tmpRightArm = true;
        tmpBody = true;
        tmpLeftLeg = true;
        tmpRightLeg = true;

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(2130968652);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(2131362008);
        dialog.setCancelable(true);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        final Button headButton = (Button) dialog.findViewById(R.id.headButton);
        final Button rightArmButton = (Button) dialog.findViewById(R.id.rightArmButton);
        final Button leftArmButton = (Button) dialog.findViewById(2131624357);
        final Button bodyButton = (Button) dialog.findViewById(R.id.bodyButton);
        final Button leftLegButton = (Button) dialog.findViewById(2131624359);
        final Button rightLegButton = (Button) dialog.findViewById(R.id.rightLegButton);
        final Button apply = (Button) dialog.findViewById(R.id.apply);

        tmpHead = headVisible;
        tmpLeftArm = leftArmVisible;
        tmpRightArm = rightArmVisible;
        tmpBody = bodyVisible;
        tmpLeftLeg = leftLegVisible;
        tmpRightLeg = rightLegVisible;

        if (headVisible) {
            headButton.setBackgroundColor(getResources().getColor(R.color.editor_part_shown));
        } else {
            headButton.setBackgroundColor(getResources().getColor(R.color.editor_part_hidden));
        }

        if (leftArmVisible) {
            leftArmButton.setBackgroundColor(getResources().getColor(R.color.editor_part_shown));
        } else {
            leftArmButton.setBackgroundColor(getResources().getColor(R.color.editor_part_hidden));
        }

        if (rightArmVisible) {
            rightArmButton.setBackgroundColor(getResources().getColor(R.color.editor_part_shown));
        } else {
            rightArmButton.setBackgroundColor(getResources().getColor(R.color.editor_part_hidden));
        }

        if (bodyVisible) {
            bodyButton.setBackgroundColor(getResources().getColor(R.color.editor_part_shown));
        } else {
            bodyButton.setBackgroundColor(getResources().getColor(R.color.editor_part_hidden));
        }

        if (leftLegVisible) {
            leftLegButton.setBackgroundColor(getResources().getColor(R.color.editor_part_shown));
        } else {
            leftLegButton.setBackgroundColor(getResources().getColor(R.color.editor_part_hidden));
        }

        if (rightLegVisible) {
            rightLegButton.setBackgroundColor(getResources().getColor(R.color.editor_part_shown));
        } else {
            rightLegButton.setBackgroundColor(getResources().getColor(R.color.editor_part_hidden));
        }

        if (bodyVisible) {
            bodyButton.setBackgroundColor(getResources().getColor(R.color.editor_part_shown));
        } else {
            bodyButton.setBackgroundColor(getResources().getColor(R.color.editor_part_hidden));
        }

        dialog.findViewById(2131624347).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        headButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                tmpHead = !tmpHead;
                if (tmpHead) {
                    headButton.setBackgroundColor(getResources().getColor(R.color.editor_part_shown));
                } else {
                    headButton.setBackgroundColor(getResources().getColor(R.color.editor_part_hidden));
                }
            }
        });

        leftArmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                tmpLeftArm = !tmpLeftArm;
                if (tmpLeftArm) {
                    leftArmButton.setBackgroundColor(getResources().getColor(R.color.editor_part_shown));
                } else {
                    leftArmButton.setBackgroundColor(getResources().getColor(R.color.editor_part_hidden));
                }
            }
        });

        rightArmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                tmpRightArm = !tmpRightArm;
                if (tmpRightArm) {
                    rightArmButton.setBackgroundColor(getResources().getColor(R.color.editor_part_shown));
                } else {
                    rightArmButton.setBackgroundColor(getResources().getColor(R.color.editor_part_hidden));
                }
            }
        });

        bodyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                tmpBody = !tmpBody;
                if (tmpBody) {
                    bodyButton.setBackgroundColor(getResources().getColor(R.color.editor_part_shown));
                } else {
                    bodyButton.setBackgroundColor(getResources().getColor(R.color.editor_part_hidden));
                }
            }
        });

        leftLegButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                tmpLeftLeg = !tmpLeftLeg;
                if (tmpLeftLeg) {
                    leftLegButton.setBackgroundColor(getResources().getColor(R.color.editor_part_shown));
                } else {
                    leftLegButton.setBackgroundColor(getResources().getColor(R.color.editor_part_hidden));
                }
            }
        });

        rightLegButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                tmpRightLeg = !tmpRightLeg;
                if (tmpRightLeg) {
                    rightLegButton.setBackgroundColor(getResources().getColor(R.color.editor_part_shown));
                } else {
                    rightLegButton.setBackgroundColor(getResources().getColor(R.color.editor_part_hidden));
                }
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countEditAction();
                headVisible = tmpHead;
                leftArmVisible = tmpLeftArm;
                rightArmVisible = tmpRightArm;
                bodyVisible = tmpBody;
                leftLegVisible = tmpLeftLeg;
                rightLegVisible = tmpRightLeg;

                // refreshTool rebuilds the current view, so parts that were just hidden vanish
                // from the canvas and can no longer be edited.
                refreshTool();
                applyPartVisibility();
                updateSkinRender();

                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Starts from all parts shown, then sets each base part and its overlay from the same flag:
     * head with hat, arm with sleeve, body with jacket, leg with leg overlay.
     */
    public void applyPartVisibility() {
        skinRenderer.model.showAllParts();
        skinRenderer.model.setPartVisible(BodyPart.HEAD, headVisible);
        skinRenderer.model.setPartVisible(BodyPart.HAT, headVisible);
        skinRenderer.model.setPartVisible(BodyPart.LEFT_ARM, leftArmVisible);
        skinRenderer.model.setPartVisible(BodyPart.RIGHT_ARM, rightArmVisible);
        skinRenderer.model.setPartVisible(BodyPart.LEFT_SLEEVE, leftArmVisible);
        skinRenderer.model.setPartVisible(BodyPart.RIGHT_SLEEVE, rightArmVisible);
        skinRenderer.model.setPartVisible(BodyPart.BODY, bodyVisible);
        skinRenderer.model.setPartVisible(BodyPart.JACKET, bodyVisible);
        skinRenderer.model.setPartVisible(BodyPart.LEFT_LEG, leftLegVisible);
        skinRenderer.model.setPartVisible(BodyPart.RIGHT_LEG, rightLegVisible);
        skinRenderer.model.setPartVisible(BodyPart.LEFT_LEG_OVERLAY, leftLegVisible);
        skinRenderer.model.setPartVisible(BodyPart.RIGHT_LEG_OVERLAY, rightLegVisible);
    }

    /**
     * Offers two import paths: a player-name search, which needs a network connection and a
     * non-blank name, and a system image picker.
     */
    public void showImportDialog() {

        final Dialog dialog = new Dialog(MineCraftEditorActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(2130968633);
        dialog.getWindow().setWindowAnimations(2131362008);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        dialog.findViewById(R.id.ghost_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.nameSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Dialog nameDialog = new Dialog(MineCraftEditorActivity.this);
                nameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nameDialog.setContentView(2130968649);
                setAllTypefaceMinecraftia(nameDialog.getWindow().getDecorView().findViewById(android.R.id.content));

                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = nameDialog.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);

                nameDialog.findViewById(R.id.ghost_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nameDialog.dismiss();
                    }
                });

                final EditText text = (EditText) nameDialog.findViewById(R.id.text);

                // The keyboard's search action runs the same checks as the search button. It
                // returns true only for IME_ACTION_SEARCH with a network available; without a
                // network it shows a message and returns false.
                text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (isNetworkAvailable()) {
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                // The name is trimmed before the check and the search, so "  abc "
                                // is searched as "abc" and a name of only spaces is rejected.
                                if (text.getText().toString().trim().length() > 0) {
                                    searchSkin(text.getText().toString().trim());
                                    nameDialog.dismiss();
                                } else {
                                    showSnackbar(getString(2131230902));
                                }
                                return true;
                            }
                        } else {
                            showSnackbar(getString(2131230871));
                        }
                        return false;
                    }
                });

                nameDialog.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNetworkAvailable()) {
                            if (text.getText().toString().trim().length() > 0) {
                                searchSkin(text.getText().toString().trim());
                                nameDialog.dismiss();
                            } else {
                                showSnackbar(getString(2131230902));
                            }
                        } else {
                            showSnackbar(getString(2131230871));
                        }
                    }
                });

                nameDialog.show();
            }
        });

        // Closes the import dialog before the picker opens; the result comes back through
        // onActivityResult.
        dialog.findViewById(R.id.skinUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pickImage();
            }
        });

        dialog.show();
    }

    /**
     * Three save targets: the local work list, a server upload and a file on device storage. The
     * last two first ask whether to crop: the reset button of the choice dialog passes false and
     * the crop button passes true.
     */
    public void showSaveDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(2130968646);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(2131362008);
        dialog.setCancelable(true);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        dialog.findViewById(R.id.ghost_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.workSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mypop.loadpop();
                dialog.dismiss();
                // The work list holds up to 25 skins. With 24 or fewer a save goes ahead, and with
                // 25 or more showChoiceDialog is called instead; a skin that is neither edited nor
                // external gets a message rather than a save.
                int size = skinDatabase.loadWorkSkins().size();
                if (size < 25) {
                    if (unsaved || fromExternal) {
                        // The localSave mode keeps the editor open after saving; SaveSkinTask with
                        // any other mode leaves to SlideUpActivity.
                        new SaveSkinTask("localSave").execute("");
                    } else {
                        showSnackbar(getString(2131230941));
                    }

                } else {
                    showChoiceDialog();
                }

            }
        });

        dialog.findViewById(R.id.serverUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Logs only whether a push token exists, not the token itself.
                Log.e("FCM Token: ", FirebaseInstanceId.getInstance().getToken() != null ? "available" : "null");
                Log.e("deviceid: ", "" + deviceId);
                final Dialog choiceDialog = new Dialog(MineCraftEditorActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                choiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                choiceDialog.setContentView(2130968631);
                choiceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                choiceDialog.getWindow().setWindowAnimations(2131362008);
                choiceDialog.setCancelable(true);
                setAllTypefaceMinecraftia(choiceDialog.getWindow().getDecorView().findViewById(android.R.id.content));
                choiceDialog.findViewById(R.id.ghost_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choiceDialog.dismiss();
                    }
                });

                choiceDialog.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choiceDialog.dismiss();
                        // Upload path: submitSkin records the crop choice and runs the account
                        // checks before uploadSkin is reached.
                        submitSkin(false);
                    }
                });

                choiceDialog.findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choiceDialog.dismiss();
                        submitSkin(true);
                    }
                });

                choiceDialog.show();
            }
        });

        dialog.findViewById(R.id.saveTo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Dialog choiceDialog = new Dialog(MineCraftEditorActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                choiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                choiceDialog.setContentView(2130968631);
                choiceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                choiceDialog.getWindow().setWindowAnimations(2131362008);
                choiceDialog.setCancelable(true);
                setAllTypefaceMinecraftia(choiceDialog.getWindow().getDecorView().findViewById(android.R.id.content));
                choiceDialog.findViewById(R.id.ghost_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choiceDialog.dismiss();
                    }
                });

                choiceDialog.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choiceDialog.dismiss();
                        // Storage path: the crop choice is passed on to the name dialog, which
                        // does the saving.
                        showSaveNameDialog(false);
                    }
                });

                choiceDialog.findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choiceDialog.dismiss();
                        showSaveNameDialog(true);
                    }
                });

                choiceDialog.show();

            }
        });

        dialog.show();
    }

    /**
     * Asks for a file name and saves the skin, cropped or not, to storage. The keyboard's done
     * action and the save button both commit the open canvas first, so the file includes the last
     * stroke, and both reject an empty name with a toast.
     */
    public void showSaveNameDialog(final boolean crop) {
        final Dialog dialog = new Dialog(MineCraftEditorActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(2130968647);
        dialog.setCancelable(true);
        dialog.getWindow().setWindowAnimations(2131362008);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        final EditText text = (EditText) dialog.findViewById(R.id.editText);

        dialog.findViewById(2131624347).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The emptiness test uses the untrimmed text, so a name made only of spaces
                    // passes here and is passed on as an empty string after trim.
                    if (text.getText().toString().length() > 0) {
                        commitTool();

                        Bitmap exportBitmap = skinBitmap;
                        if (crop) {
                            exportBitmap = cropSkin(skinBitmap);
                        }

                        // The application keeps the uncropped skin even when the exported file is
                        // cropped.
                        application.setSkin(skinBitmap);
                        saveBitmapToStorage(exportBitmap, text.getText().toString().trim(), rootLayout);
                        dialog.dismiss();

                        showInterstitial(adsEnabled);

                    } else {
                        Toast.makeText(MineCraftEditorActivity.this, getString(2131230901), Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mypop.loadpop();
                if (text.getText().toString().length() > 0) {
                    commitTool();

                    Bitmap exportBitmap = skinBitmap;
                    if (crop) {
                        exportBitmap = cropSkin(skinBitmap);
                    }

                    application.setSkin(skinBitmap);
                    saveBitmapToStorage(exportBitmap, text.getText().toString().trim(), rootLayout);
                    dialog.dismiss();

                    showInterstitial(adsEnabled);

                } else {
                    Toast.makeText(MineCraftEditorActivity.this, getString(2131230901), Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * True when the app holds WRITE_EXTERNAL_STORAGE.
     */
    public boolean hasStoragePermission() {
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same check as hasStoragePermission, used by the import path.
     */
    public boolean hasStoragePermissionForImport() {
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Matches the request codes used by the export button (1) and the import button (2). On a
     * grant it reopens the dialog the user asked for; on a denial or an empty result, as when the
     * request is cancelled, it shows a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 1: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showSaveDialog();

                } else {

                    showSnackbar(getString(2131230899));

                }
                return;
            }

            case 2: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showImportDialog();

                } else {

                    showSnackbar(getString(2131230899));

                }
                return;
            }
        }
    }

    /**
     * Rebuilds the grid for the current toolMode from skinBitmap, so anything in canvasBitmap that
     * was not committed is dropped. It is called after the skin changes underneath the view: undo,
     * redo, import, reset and part changes.
     */
    private void refreshTool() {
        switch (toolMode) {

            case 1:
                buildFrontPreview();
                break;
            case 2:
                buildBackPreview();
                break;
            case 3:
                buildLeftSidePreview();
                break;
            case 4:
                buildRightSidePreview();
                break;
            case 5:
                buildTopPreview();
                break;
            case 6:
                buildBottomPreview();
                break;

            case 11:
                buildFrontOverlayPreview();
                break;
            case 12:
                buildBackOverlayPreview();
                break;
            case 13:
                buildLeftSideOverlayPreview();
                break;
            case 14:
                buildRightSideOverlayPreview();
                break;
            case 15:
                buildTopOverlayPreview();
                break;
            case 16:
                buildBottomOverlayPreview();
                break;
        }
    }

    /**
     * Clears every tool button's highlight, then fills colorButton with currentColor again so it
     * keeps showing the paint colour.
     */
    private void resetToolHighlights() {

        panButton.setBackgroundColor(Color.TRANSPARENT);
        eraserButton.setBackgroundColor(Color.TRANSPARENT);
        pencilButton.setBackgroundColor(Color.TRANSPARENT);
        colorButton.setBackgroundColor(Color.TRANSPARENT);
        dropperButton.setBackgroundColor(Color.TRANSPARENT);

        colorButton.setBackgroundColor(currentColor);
    }

    // Writes the edited canvas of the current view back into the 64x64 skin
    private void commitTool() {
        // Each mode calls the apply*Edit that knows that view's layout, and an unknown mode does
        // nothing. It must run before toolMode changes, because the mode tells it which skin
        // regions canvasBitmap belongs to.
        switch (toolMode) {

            case 1:
                applyFrontEdit();
                break;
            case 2:
                applyBackEdit();
                break;
            case 3:
                applyLeftSideEdit();
                break;
            case 4:
                applyRightSideEdit();
                break;
            case 5:
                applyTopEdit();
                break;
            case 6:
                applyBottomEdit();
                break;

            case 11:
                applyFrontOverlayEdit();
                break;
            case 12:
                applyBackOverlayEdit();
                break;
            case 13:
                applyLeftSideOverlayEdit();
                break;
            case 14:
                applyRightSideOverlayEdit();
                break;
            case 15:
                applyTopOverlayEdit();
                break;
            case 16:
                applyBottomOverlayEdit();
                break;
        }
    }

    /**
     * Passes skinBitmap to the 3D renderer, first replacing it with SkinBitmapHelper.convert's
     * result when needsConversion reports it, so the converted bitmap also becomes the working
     * skin. Any exception, including one from a null skin, is swallowed.
     */
    public void updateSkinRender() {

        try {
            if (SkinBitmapHelper.needsConversion(skinBitmap)) {
                skinBitmap = SkinBitmapHelper.convert(skinBitmap);
            }
            skinRenderer.updateSkin(skinBitmap);
        } catch (Exception e) {
        }
    }

    /**
     * Waits for a pre-draw in which the grid has a size, then scales the grid by the largest whole
     * factor that fits the container in both directions and passes it to touchHandler. An 800x1200
     * container and a 96x192 grid give factors 8 and 6, so the scale is 6; a container smaller
     * than the grid gives 0.
     */
    public void scaleGridOnLayout() {
        pixelGrid.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        try {
                            if (pixelGrid.getWidth() > 0 && pixelGrid.getHeight() > 0) {
                                // Removed at once so the scale is computed a single time; until
                                // the grid has a size the listener stays registered and checks
                                // again on the next frame.
                                pixelGrid.getViewTreeObserver().removeOnPreDrawListener(this);
                                int scaleXFactor = (canvasContainer.getWidth() / pixelGrid.getWidth());
                                int scaleYFactor = (canvasContainer.getHeight() / pixelGrid.getHeight());
                                if (scaleXFactor > scaleYFactor) {
                                    pixelGrid.setScaleX(scaleYFactor);
                                    pixelGrid.setScaleY(scaleYFactor);
                                    touchHandler.setScale(scaleYFactor);
                                } else {
                                    pixelGrid.setScaleX(scaleXFactor);
                                    pixelGrid.setScaleY(scaleXFactor);
                                    touchHandler.setScale(scaleXFactor);
                                }
                                pixelGrid.invalidate();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returning true lets the current frame draw.
                        return true;
                    }
                }
        );
    }

    @Override
    public void onBackPressed() {
        // Three exits. With unsaved or external changes and at least one history entry, a dialog
        // offers to save (SaveSkinTask, which leaves afterwards) or leave without saving. With an
        // empty history a plain leave confirmation is shown, and otherwise the editor leaves at
        // once; every exit opens SlideUpActivity and finishes.
        if ((unsaved || fromExternal) && undoStack.size() > 0) {
            final Dialog dialog = new Dialog(MineCraftEditorActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(2130968648);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setWindowAnimations(2131362008);
            dialog.setCancelable(true);
            setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

            TextView exitText = (TextView) dialog.findViewById(R.id.exitText);

            // When a work copy of this skin already exists, the prompt switches to the
            // save-changes wording.
            if (skinDatabase.countWorkSkins(skinName) > 0) {
                exitText.setText(getString(R.string.exit_save_changes));
            }
            dialog.findViewById(R.id.ghost_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MineCraftEditorActivity.this, SlideUpActivity.class);
                    startActivity(intent);
                    mysplash.showBackspla(MineCraftEditorActivity.this);
                    finish();
                }
            });
            dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    new SaveSkinTask("").execute("");
                }
            });

            dialog.show();

        } else if (undoStack.size() == 0) {
            final Dialog dialog = new Dialog(MineCraftEditorActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(2130968648);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setWindowAnimations(2131362008);
            dialog.setCancelable(true);
            setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
            TextView exitText = (TextView) dialog.findViewById(R.id.exitText);
            TextView exitTitle = (TextView) dialog.findViewById(R.id.title);
            exitText.setText(getString(R.string.exit_leave_editor));
            exitTitle.setText(getString(R.string.exit_title));

            dialog.findViewById(R.id.ghost_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MineCraftEditorActivity.this, SlideUpActivity.class);
                    startActivity(intent);
                    mysplash.showBackspla(MineCraftEditorActivity.this);
                    finish();
                }
            });
            dialog.show();
        } else {
            startActivity(new Intent(MineCraftEditorActivity.this, SlideUpActivity.class));
            mysplash.showBackspla(MineCraftEditorActivity.this);
            finish();
        }

    }

    /**
     * Shared by every progress display in this class. Each network call replaces it with a new
     * dialog, and dismissProgressDialog and the callbacks close whichever one is current.
     */
    private Dialog progressDialog;

    /**
     * Non-cancelable, full-width progress dialog shown while SaveSkinTask runs.
     */
    public void showProgressDialog() {
        progressDialog = new Dialog(MineCraftEditorActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(2130968640);
        progressDialog.setCancelable(false);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = progressDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        setAllTypefaceMinecraftia(progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));
        progressDialog.show();
    }

    /**
     * Closes the current progress dialog if it is showing; any exception raised while dismissing
     * is ignored.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Saves the skin to the skin table and the work-skin table off the main thread. On completion
     * it clears the unsaved flags, then shows a confirmation for the mode "localSave" or leaves
     * the editor for any other mode.
     */
    class SaveSkinTask extends AsyncTask<String, String, String> {

        String saveMode = "";

        public SaveSkinTask(String mode) {
            saveMode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... args) {
            // Old records under this name are deleted first, so each save leaves one record per
            // table.
            if (skinDatabase.countSkins(skinName) > 0) {
                skinDatabase.deleteSkin(skinName);
            }

            if (skinDatabase.countWorkSkins(skinName) > 0) {
                skinDatabase.deleteWorkSkin(skinName);
            }

            // Nothing is written for a skin that is neither edited nor external. Pushing
            // skinBitmap makes it the last history entry, so the record holds [first history
            // state, current] for edited skins and only [current] for external ones; initViews
            // reads it back as the current skin plus the undo base.
            if (undoStack.size() > 0 || fromExternal) {
                undoStack.add(skinBitmap);
                ArrayList<byte[]> bitMaps = new ArrayList<>();
                if (!fromExternal) {
                    bitMaps.add(BaseActivity.toPngBytes(undoStack.get(0)));
                }
                bitMaps.add(BaseActivity.toPngBytes(undoStack.get(undoStack.size() - 1)));
                Skin skin = new Skin();
                skin.setImageId(skinName);
                skin.setSkinBitMaps(bitMaps);
                // The current skin is also stored on its own as the edited image.
                skin.setEditedSkinBitMap(BaseActivity.toPngBytes(skinBitmap));

                skinDatabase.saveSkin(skin);
                skinDatabase.saveWorkSkin(skin);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            unsaved = false;
            fromExternal = false;
            // matches needs the whole string to equal localSave, so the empty mode passed by
            // onBackPressed fails it and the editor leaves.
            if (!saveMode.matches("localSave")) {
                Intent intent = new Intent(MineCraftEditorActivity.this, SlideUpActivity.class);
                startActivity(intent);
                mysplash.showBackspla(MineCraftEditorActivity.this);
                finish();
            } else {
                showSnackbar(getString(2131230943));
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Shows the front view and arranges the one-time grid scaling.
     */
    public void initEditor() {
        buildFrontPreview();
        scaleGridOnLayout();
    }

    /**
     * Crops cut a part back out of a down-scaled view at the same offsets the build*Preview
     * methods drew it. Front and back views are 16x32: head 8x8 at (4,0), body 8x12 at (4,8), arms
     * 4x12 at x 0 and 12, legs 4x12 at x 4 and 8 from y 20.
     */
    public Bitmap cropHeadFront(Bitmap inputBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap, 4, 0, 8, 8);
        return newBitmap;
    }

    public Bitmap cropBodyFront(Bitmap inputBitmap) {
        // Body strip of the 16x32 view, 8 wide and 12 tall, directly under the head.
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap, 4, 8, 8, 12);
        return newBitmap;
    }

    /**
     * The 4-wide strip at the right edge of the view, x 12 to 15; the crop names describe the
     * position in the view, not which arm the strip belongs to.
     */
    public Bitmap cropLeftArm(Bitmap inputBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap, 12, 8, 4, 12);
        return newBitmap;
    }

    /**
     * The 4-wide strip at the left edge of the view, x 0 to 3.
     */
    public Bitmap cropRightArm(Bitmap inputBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap, 0, 8, 4, 12);
        return newBitmap;
    }

    /**
     * Leg strip at x 8 to 11, from y 20 to the bottom of the 32-row view.
     */
    public Bitmap cropLeftLeg(Bitmap inputBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap, 8, 20, 4, 12);
        return newBitmap;
    }

    /**
     * Leg strip at x 4 to 7, from y 20 to the bottom.
     */
    public Bitmap cropRightLeg(Bitmap inputBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap, 4, 20, 4, 12);
        return newBitmap;
    }

    /**
     * Side views are 8 wide: the head fills the top 8x8, and the arm or body strip and the leg
     * strip are 4 wide, starting at x 2.
     */
    public Bitmap cropHeadSide(Bitmap inputBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, 8, 8);
        return newBitmap;
    }

    /**
     * Middle strip of a side view, rows 8 to 19; it serves arms and body alike.
     */
    public Bitmap cropLeftArmSide(Bitmap inputBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap, 2, 8, 4, 12);
        return newBitmap;
    }

    /**
     * Leg strip of a side view, rows 20 to 31.
     */
    public Bitmap cropLeftLegSide(Bitmap inputBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap, 2, 20, 4, 12);
        return newBitmap;
    }

    /**
     * Top and bottom views are 16x8: head 8x8 at (4,0), body 8x4 at (4,2), arms and legs 4x4 from
     * y 2.
     */
    Bitmap cropBodyTop(Bitmap inputBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap, 4, 2, 8, 4);
        return newBitmap;
    }

    /**
     * Same region as cropHeadFront, used on the 16x8 top and bottom views where the head fills all
     * 8 rows.
     */
    public Bitmap cropHeadTop(Bitmap inputBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap, 4, 0, 8, 8);
        return newBitmap;
    }

    /**
     * Leg square at x 4 to 7 of the top view, the same spot buildTopPreview draws rightLegTop.
     */
    public Bitmap cropRightLegTop(Bitmap inputBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap, 4, 2, 4, 4);
        return newBitmap;
    }

    /**
     * Leg square at x 8 to 11 of the top view.
     */
    public Bitmap cropLeftLegTop(Bitmap inputBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap, 8, 2, 4, 4);
        return newBitmap;
    }

    /**
     * Arm square at the left edge of the top view, x 0 to 3.
     */
    public Bitmap cropRightArmTop(Bitmap inputBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap, 0, 2, 4, 4);
        return newBitmap;
    }

    /**
     * Arm square at the right edge of the top view, x 12 to 15.
     */
    public Bitmap cropLeftArmTop(Bitmap inputBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(inputBitmap, 12, 2, 4, 4);
        return newBitmap;
    }

    /**
     * Part extractors return one face of one part as a new bitmap cut from the 64x64 skin, or null
     * while the part is hidden. Callers wrap drawBitmap in try blocks, so a null return leaves
     * that area transparent. Head faces are 8x8: front (8,8), back (24,8), sides (0,8) and (16,8),
     * top (8,0), bottom (16,0).
     */
    public Bitmap headFront() {
        if (headVisible) {
            return Bitmap.createBitmap(skinBitmap, 8, 8, 8, 8);
        } else {
            return null;
        }
    }

    public Bitmap headBack() {
        if (headVisible) {
            return Bitmap.createBitmap(skinBitmap, 24, 8, 8, 8);
        } else {
            return null;
        }
    }

    public Bitmap headRight() {
        if (headVisible) {
            return Bitmap.createBitmap(skinBitmap, 16, 8, 8, 8);
        } else {
            return null;
        }
    }

    public Bitmap headLeft() {
        if (headVisible) {
            return Bitmap.createBitmap(skinBitmap, 0, 8, 8, 8);
        } else {
            return null;
        }
    }

    public Bitmap headTop() {
        if (headVisible) {
            return Bitmap.createBitmap(skinBitmap, 8, 0, 8, 8);
        } else {
            return null;
        }
    }

    public Bitmap headBottom() {
        if (headVisible) {
            return Bitmap.createBitmap(skinBitmap, 16, 0, 8, 8);
        } else {
            return null;
        }
    }

    /**
     * Hat faces use the head layout shifted 32 pixels to the right.
     */
    public Bitmap hatFront() {
        if (headVisible) {
            return Bitmap.createBitmap(skinBitmap, 40, 8, 8, 8);
        } else {
            return null;
        }
    }

    public Bitmap hatBack() {
        if (headVisible) {
            return Bitmap.createBitmap(skinBitmap, 56, 8, 8, 8);
        } else {
            return null;
        }
    }

    public Bitmap hatLeft() {
        if (headVisible) {
            return Bitmap.createBitmap(skinBitmap, 32, 8, 8, 8);
        } else {
            return null;
        }
    }

    public Bitmap hatTop() {
        if (headVisible) {
            return Bitmap.createBitmap(skinBitmap, 40, 0, 8, 8);
        } else {
            return null;
        }
    }

    public Bitmap hatBottom() {
        if (headVisible) {
            return Bitmap.createBitmap(skinBitmap, 48, 0, 8, 8);
        } else {
            return null;
        }
    }

    /**
     * Body faces: front and back 8x12 and sides 4x12, all starting at y 20; top and bottom are 8x4
     * at y 16.
     */
    public Bitmap bodyFront() {
        if (bodyVisible) {
            return Bitmap.createBitmap(skinBitmap, 20, 20, 8, 12);
        } else {
            return null;
        }
    }

    public Bitmap bodyBack() {
        if (bodyVisible) {
            return Bitmap.createBitmap(skinBitmap, 32, 20, 8, 12);
        } else {
            return null;
        }
    }

    public Bitmap bodyRight() {
        if (bodyVisible) {
            return Bitmap.createBitmap(skinBitmap, 28, 20, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap bodyLeft() {
        if (bodyVisible) {
            return Bitmap.createBitmap(skinBitmap, 16, 20, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap bodyTop() {
        if (bodyVisible) {
            return Bitmap.createBitmap(skinBitmap, 20, 16, 8, 4);
        } else {
            return null;
        }
    }

    public Bitmap bodyBottom() {
        if (bodyVisible) {
            return Bitmap.createBitmap(skinBitmap, 28, 16, 8, 4);
        } else {
            return null;
        }
    }

    /**
     * Body overlay faces repeat the body layout 16 pixels lower, starting at y 36.
     */
    public Bitmap bodyOverlayFront() {
        if (bodyVisible) {
            return Bitmap.createBitmap(skinBitmap, 20, 36, 8, 12);
        } else {
            return null;
        }
    }

    public Bitmap bodyOverlayBack() {
        if (bodyVisible) {
            return Bitmap.createBitmap(skinBitmap, 32, 36, 8, 12);
        } else {
            return null;
        }
    }

    public Bitmap bodyOverlayRight() {
        if (bodyVisible) {
            return Bitmap.createBitmap(skinBitmap, 28, 36, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap bodyOverlayLeft() {
        if (bodyVisible) {
            return Bitmap.createBitmap(skinBitmap, 16, 36, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap bodyOverlayTop() {
        if (bodyVisible) {
            return Bitmap.createBitmap(skinBitmap, 20, 32, 8, 4);
        } else {
            return null;
        }
    }

    public Bitmap bodyOverlayBottom() {
        if (bodyVisible) {
            return Bitmap.createBitmap(skinBitmap, 28, 32, 8, 4);
        } else {
            return null;
        }
    }

    /**
     * Faces in the lower skin area x 32 to 47, y 48 to 63: sides and front and back 4x12 from y
     * 52, top and bottom 4x4 at y 48.
     */
    public Bitmap leftArmFront() {
        if (leftArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 36, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftArmBack() {
        if (leftArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 44, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftArmRight() {
        if (leftArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 40, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftArmLeft() {
        if (leftArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 32, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftArmTop() {
        if (leftArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 36, 48, 4, 4);
        } else {
            return null;
        }
    }

    public Bitmap leftArmBottom() {
        if (leftArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 40, 48, 4, 4);
        } else {
            return null;
        }
    }

    /**
     * Sleeve faces sit 16 pixels to the right of the matching arm faces above.
     */
    public Bitmap leftSleeveFront() {
        if (leftArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 52, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftSleeveBack() {
        if (leftArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 60, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftSleeveRight() {
        if (leftArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 56, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftSleeveLeft() {
        if (leftArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 48, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftSleeveTop() {
        if (leftArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 52, 48, 4, 4);
        } else {
            return null;
        }
    }

    public Bitmap leftSleeveBottom() {
        if (leftArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 56, 48, 4, 4);
        } else {
            return null;
        }
    }

    /**
     * Faces in the area x 40 to 55, y 16 to 31, with the same 4x12 and 4x4 pattern.
     */
    public Bitmap rightArmFront() {
        if (rightArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 44, 20, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightArmBack() {
        if (rightArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 52, 20, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightArmRight() {
        if (rightArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 48, 20, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightArmLeft() {
        if (rightArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 40, 20, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightArmTop() {
        if (rightArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 44, 16, 4, 4);
        } else {
            return null;
        }
    }

    public Bitmap rightArmBottom() {
        if (rightArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 48, 16, 4, 4);
        } else {
            return null;
        }
    }

    /**
     * Sleeve faces sit 16 pixels below the matching arm faces above, in rows 32 to 47.
     */
    public Bitmap rightSleeveFront() {
        if (rightArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 44, 36, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightSleeveBack() {
        if (rightArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 52, 36, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightSleeveRight() {
        if (rightArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 48, 36, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightSleeveLeft() {
        if (rightArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 40, 36, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightSleeveTop() {
        if (rightArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 44, 32, 4, 4);
        } else {
            return null;
        }
    }

    public Bitmap rightSleeveBottom() {
        if (rightArmVisible) {
            return Bitmap.createBitmap(skinBitmap, 48, 32, 4, 4);
        } else {
            return null;
        }
    }

    /**
     * Faces in the area x 16 to 31, y 48 to 63.
     */
    public Bitmap leftLegFront() {
        if (leftLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 20, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftLegBack() {
        if (leftLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 28, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftLegRight() {
        if (leftLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 24, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftLegLeft() {
        if (leftLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 16, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftLegTop() {
        if (leftLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 20, 48, 4, 4);
        } else {
            return null;
        }
    }

    public Bitmap leftLegBottom() {
        if (leftLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 24, 48, 4, 4);
        } else {
            return null;
        }
    }

    /**
     * Overlay faces in the area x 0 to 15, y 48 to 63.
     */
    public Bitmap leftLegOverlayFront() {
        if (leftLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 4, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftLegOverlayBack() {
        if (leftLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 12, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftLegOverlayRight() {
        if (leftLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 8, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftLegOverlayLeft() {
        if (leftLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 0, 52, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap leftLegOverlayTop() {
        if (leftLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 4, 48, 4, 4);
        } else {
            return null;
        }
    }

    public Bitmap leftLegOverlayBottom() {
        if (leftLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 8, 48, 4, 4);
        } else {
            return null;
        }
    }

    /**
     * Faces in the area x 0 to 15, y 16 to 31.
     */
    public Bitmap rightLegFront() {
        if (rightLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 4, 20, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightLegBack() {
        if (rightLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 12, 20, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightLegRight() {
        if (rightLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 8, 20, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightLegLeft() {
        if (rightLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 0, 20, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightLegTop() {
        if (rightLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 4, 16, 4, 4);
        } else {
            return null;
        }
    }

    public Bitmap rightLegBottom() {
        if (rightLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 8, 16, 4, 4);
        } else {
            return null;
        }
    }

    /**
     * Overlay faces 16 pixels below the matching leg faces, in rows 32 to 47.
     */
    public Bitmap rightLegOverlayFront() {
        if (rightLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 4, 36, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightLegOverlayBack() {
        if (rightLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 12, 36, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightLegOverlayRight() {
        if (rightLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 8, 36, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightLegOverlayLeft() {
        if (rightLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 0, 36, 4, 12);
        } else {
            return null;
        }
    }

    public Bitmap rightLegOverlayTop() {
        if (rightLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 4, 32, 4, 4);
        } else {
            return null;
        }
    }

    public Bitmap rightLegOverlayBottom() {
        if (rightLegVisible) {
            return Bitmap.createBitmap(skinBitmap, 8, 32, 4, 4);
        } else {
            return null;
        }
    }

    /**
     * Lays the six front faces into a 16x32 bitmap at the offsets listed before cropHeadFront,
     * then scales it up by pixelSize with filtering off, so each skin pixel becomes a sharp 6x6
     * block. Any background left by an overlay view is removed.
     */
    public void buildFrontPreview() {
        Bitmap previewBitmap = Bitmap.createBitmap(skinWidth, skinHeight, Bitmap.Config.ARGB_8888);
        previewBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(previewBitmap);

        canvas.drawColor(Color.TRANSPARENT);
        try {
            canvas.drawBitmap(headFront(), 4, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            canvas.drawBitmap(bodyFront(), 4, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            canvas.drawBitmap(leftArmFront(), 12, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            canvas.drawBitmap(rightArmFront(), 0, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(leftLegFront(), 8, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(rightLegFront(), 4, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With pixelSize 6 this gives a 96x192 canvas.
        canvasBitmap = Bitmap.createScaledBitmap(previewBitmap, skinWidth * pixelSize, skinHeight * pixelSize, false);
        pixelGrid.setBackground(null);
        pixelGrid.setImageBitmap(canvasBitmap);
    }

    // Overlay view: the base layer view is shown as background behind the editable overlay
    public void buildFrontOverlayPreview() {
        Bitmap previewBitmap = Bitmap.createBitmap(skinWidth, skinHeight, Bitmap.Config.ARGB_8888);
        previewBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(previewBitmap);

        canvas.drawColor(Color.TRANSPARENT);

        try {
            canvas.drawBitmap(hatFront(), 4, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            canvas.drawBitmap(bodyOverlayFront(), 4, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            canvas.drawBitmap(leftSleeveFront(), 12, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(rightSleeveFront(), 0, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(leftLegOverlayFront(), 8, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(rightLegOverlayFront(), 4, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Calling buildFrontPreview leaves the scaled base view in canvasBitmap, which is taken as
        // the grid background before canvasBitmap is replaced by the overlay. Swapping these steps
        // would lose the background or leave the base layer as the editable canvas.
        buildFrontPreview();

        pixelGrid.setBackground(new BitmapDrawable(getResources(), canvasBitmap));

        canvasBitmap = Bitmap.createScaledBitmap(previewBitmap, skinWidth * pixelSize, skinHeight * pixelSize, false);

        pixelGrid.setImageBitmap(canvasBitmap);
    }

    /**
     * Reverses buildFrontPreview. The canvas is scaled back to 16x32 and the current skin is
     * copied into a new 64x64 bitmap; then, for each visible part, its front rectangle is cleared
     * and the matching crop is drawn there. Hidden parts keep their old pixels.
     */
    public void applyFrontEdit() {
        // Down-scaling without filtering samples one canvas pixel per 6x6 block; the tools fill
        // whole blocks, so each block holds a single colour.
        Bitmap skinBitmapScaled = Bitmap.createScaledBitmap(canvasBitmap, skinWidth, skinHeight, false);
        Bitmap newSkinBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newSkinBitmap);

        // The CLEAR transfer mode makes drawRect wipe the rectangle to fully transparent. This is
        // needed because drawBitmap blends, so a pixel erased in the canvas would otherwise leave
        // the old colour behind.
        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (headVisible) {
                // createRect(8, 8, 8, 8) covers pixels 8 to 15 both ways, the head's front face.
                canvas.drawRect(createRect(8, 8, 8, 8), clearPaint);
                canvas.drawBitmap(cropHeadFront(skinBitmapScaled), 8, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (bodyVisible) {
                canvas.drawRect(createRect(20, 20, 8, 12), clearPaint);
                canvas.drawBitmap(cropBodyFront(skinBitmapScaled), 20, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftArmVisible) {
                canvas.drawRect(createRect(36, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArm(skinBitmapScaled), 36, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightArmVisible) {
                canvas.drawRect(createRect(44, 20, 4, 12), clearPaint);
                canvas.drawBitmap(cropRightArm(skinBitmapScaled), 44, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftLegVisible) {
                canvas.drawRect(createRect(20, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftLeg(skinBitmapScaled), 20, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightLegVisible) {
                canvas.drawRect(createRect(4, 20, 4, 12), clearPaint);
                canvas.drawBitmap(cropRightLeg(skinBitmapScaled), 4, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigning a new bitmap leaves the old one intact for the undo entry pushed when the
        // stroke began.
        skinBitmap = newSkinBitmap;
    }

    /**
     * Same steps as applyFrontEdit, but the targets are the overlay fronts: hat (40,8), jacket
     * (20,36), sleeves (52,52) and (44,36), leg overlays (4,52) and (4,36).
     */
    public void applyFrontOverlayEdit() {

        Bitmap skinBitmapScaled = Bitmap.createScaledBitmap(canvasBitmap, skinWidth, skinHeight, false);
        Bitmap newSkinBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newSkinBitmap);

        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (headVisible) {
                canvas.drawRect(createRect(40, 8, 8, 8), clearPaint);
                canvas.drawBitmap(cropHeadFront(skinBitmapScaled), 40, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (bodyVisible) {
                canvas.drawRect(createRect(20, 36, 8, 12), clearPaint);
                canvas.drawBitmap(cropBodyFront(skinBitmapScaled), 20, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftArmVisible) {
                canvas.drawRect(createRect(52, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArm(skinBitmapScaled), 52, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightArmVisible) {
                canvas.drawRect(createRect(44, 36, 4, 12), clearPaint);
                canvas.drawBitmap(cropRightArm(skinBitmapScaled), 44, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftLegVisible) {
                canvas.drawRect(createRect(4, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftLeg(skinBitmapScaled), 4, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightLegVisible) {
                canvas.drawRect(createRect(4, 36, 4, 12), clearPaint);
                canvas.drawBitmap(cropRightLeg(skinBitmapScaled), 4, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        skinBitmap = newSkinBitmap;
    }

    /**
     * Writes the 16x32 back view into the back faces. buildBackPreview puts leftArmBack at x 0 and
     * rightArmBack at x 12, so cropRightArm (x 0) goes to (44,52) and cropLeftArm (x 12) to
     * (52,20); the legs at x 4 and 8 go to (28,52) and (12,20) the same way.
     */
    public void applyBackEdit() {
        Bitmap skinBitmapScaled = Bitmap.createScaledBitmap(canvasBitmap, skinWidth, skinHeight, false);
        Bitmap newSkinBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newSkinBitmap);

        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (headVisible) {
                canvas.drawRect(createRect(24, 8, 8, 8), clearPaint);
                canvas.drawBitmap(cropHeadFront(skinBitmapScaled), 24, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (bodyVisible) {
                canvas.drawRect(createRect(32, 20, 8, 12), clearPaint);
                canvas.drawBitmap(cropBodyFront(skinBitmapScaled), 32, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightArmVisible) {
                canvas.drawRect(createRect(52, 20, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArm(skinBitmapScaled), 52, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftArmVisible) {
                canvas.drawRect(createRect(44, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropRightArm(skinBitmapScaled), 44, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightLegVisible) {
                canvas.drawRect(createRect(12, 20, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftLeg(skinBitmapScaled), 12, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftLegVisible) {
                canvas.drawRect(createRect(28, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropRightLeg(skinBitmapScaled), 28, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        skinBitmap = newSkinBitmap;
    }

    /**
     * Same mapping as applyBackEdit into the overlay back faces: hat (56,8), jacket (32,36),
     * sleeves (60,52) and (52,36), leg overlays (12,52) and (12,36).
     */
    public void applyBackOverlayEdit() {
        Bitmap skinBitmapScaled = Bitmap.createScaledBitmap(canvasBitmap, skinWidth, skinHeight, false);
        Bitmap newSkinBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newSkinBitmap);

        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (headVisible) {
                canvas.drawRect(createRect(56, 8, 8, 8), clearPaint);
                canvas.drawBitmap(cropHeadFront(skinBitmapScaled), 56, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (bodyVisible) {
                canvas.drawRect(createRect(32, 36, 8, 12), clearPaint);
                canvas.drawBitmap(cropBodyFront(skinBitmapScaled), 32, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightArmVisible) {
                canvas.drawRect(createRect(52, 36, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArm(skinBitmapScaled), 52, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftArmVisible) {
                canvas.drawRect(createRect(60, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropRightArm(skinBitmapScaled), 60, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightLegVisible) {
                canvas.drawRect(createRect(12, 36, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftLeg(skinBitmapScaled), 12, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftLegVisible) {
                canvas.drawRect(createRect(12, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropRightLeg(skinBitmapScaled), 12, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        skinBitmap = newSkinBitmap;
    }

    /**
     * Writes the 8x32 left-side view back. The middle strip belongs to whichever part
     * buildLeftSidePreview showed (left arm, else body, else right arm) and the leg strip to the
     * left leg, else the right leg. The same order picks the target here, so pixels return to the
     * face they came from.
     */
    public void applyLeftSideEdit() {
        // Scaled down to 8x32, the side view's size in skin pixels.
        Bitmap skinBitmapScaled = Bitmap.createScaledBitmap(canvasBitmap, 8, skinHeight, false);
        Bitmap newSkinBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newSkinBitmap);

        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (headVisible) {
                canvas.drawRect(createRect(16, 8, 8, 8), clearPaint);
                canvas.drawBitmap(cropHeadSide(skinBitmapScaled), 16, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftArmVisible) {
                canvas.drawRect(createRect(40, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArmSide(skinBitmapScaled), 40, 52, null);
            } else if (bodyVisible) {
                canvas.drawRect(createRect(28, 20, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArmSide(skinBitmapScaled), 28, 20, null);
            } else if (rightArmVisible) {
                canvas.drawRect(createRect(48, 20, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArmSide(skinBitmapScaled), 48, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftLegVisible) {
                canvas.drawRect(createRect(24, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftLegSide(skinBitmapScaled), 24, 52, null);
            } else if (rightLegVisible) {
                canvas.drawRect(createRect(8, 20, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftLegSide(skinBitmapScaled), 8, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        skinBitmap = newSkinBitmap;
    }

    /**
     * Overlay version of applyLeftSideEdit: hat side (48,8), then sleeve (56,52), jacket (28,36)
     * or the other sleeve (48,36), and leg overlay (8,52) or (8,36), chosen in the same order.
     */
    public void applyLeftSideOverlayEdit() {
        Bitmap skinBitmapScaled = Bitmap.createScaledBitmap(canvasBitmap, 8, skinHeight, false);
        Bitmap newSkinBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newSkinBitmap);

        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (headVisible) {
                canvas.drawRect(createRect(48, 8, 8, 8), clearPaint);
                canvas.drawBitmap(cropHeadSide(skinBitmapScaled), 48, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftArmVisible) {
                canvas.drawRect(createRect(56, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArmSide(skinBitmapScaled), 56, 52, null);
            } else if (bodyVisible) {
                canvas.drawRect(createRect(28, 36, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArmSide(skinBitmapScaled), 28, 36, null);
            } else if (rightArmVisible) {
                canvas.drawRect(createRect(48, 36, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArmSide(skinBitmapScaled), 48, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftLegVisible) {
                canvas.drawRect(createRect(8, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftLegSide(skinBitmapScaled), 8, 52, null);
            } else if (rightLegVisible) {
                canvas.drawRect(createRect(8, 36, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftLegSide(skinBitmapScaled), 8, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        skinBitmap = newSkinBitmap;
    }

    /**
     * Writes the right-side view back with the priority of buildRightSidePreview: head (0,8);
     * right arm (40,20), else body (16,20), else left arm (32,52); right leg (0,20), else left leg
     * (16,52).
     */
    public void applyRightSideEdit() {
        Bitmap skinBitmapScaled = Bitmap.createScaledBitmap(canvasBitmap, 8, skinHeight, false);
        Bitmap newSkinBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newSkinBitmap);

        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (headVisible) {
                canvas.drawRect(createRect(0, 8, 8, 8), clearPaint);
                canvas.drawBitmap(cropHeadSide(skinBitmapScaled), 0, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightArmVisible) {
                canvas.drawRect(createRect(40, 20, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArmSide(skinBitmapScaled), 40, 20, null);
            } else if (bodyVisible) {
                canvas.drawRect(createRect(16, 20, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArmSide(skinBitmapScaled), 16, 20, null);
            } else if (leftArmVisible) {
                canvas.drawRect(createRect(32, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArmSide(skinBitmapScaled), 32, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightLegVisible) {
                canvas.drawRect(createRect(0, 20, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftLegSide(skinBitmapScaled), 0, 20, null);
            } else if (leftLegVisible) {
                canvas.drawRect(createRect(16, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftLegSide(skinBitmapScaled), 16, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        skinBitmap = newSkinBitmap;
    }

    /**
     * Overlay version of applyRightSideEdit: hat (32,8); sleeve (40,36), jacket (16,36) or sleeve
     * (48,52); leg overlay (0,36) or (0,52).
     */
    public void applyRightSideOverlayEdit() {
        Bitmap skinBitmapScaled = Bitmap.createScaledBitmap(canvasBitmap, 8, skinHeight, false);
        Bitmap newSkinBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newSkinBitmap);

        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (headVisible) {
                canvas.drawRect(createRect(32, 8, 8, 8), clearPaint);
                canvas.drawBitmap(cropHeadSide(skinBitmapScaled), 32, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightArmVisible) {
                canvas.drawRect(createRect(40, 36, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArmSide(skinBitmapScaled), 40, 36, null);
            } else if (bodyVisible) {
                canvas.drawRect(createRect(16, 36, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArmSide(skinBitmapScaled), 16, 36, null);
            } else if (leftArmVisible) {
                canvas.drawRect(createRect(48, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftArmSide(skinBitmapScaled), 48, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightLegVisible) {
                canvas.drawRect(createRect(0, 36, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftLegSide(skinBitmapScaled), 0, 36, null);
            } else if (leftLegVisible) {
                canvas.drawRect(createRect(0, 52, 4, 12), clearPaint);
                canvas.drawBitmap(cropLeftLegSide(skinBitmapScaled), 0, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        skinBitmap = newSkinBitmap;
    }

    /**
     * Writes the 16x8 top view back. Only one of head, body or legs owns the centre, in the order
     * buildTopPreview uses, while both arm tops are always written when visible. If neither head
     * nor body is visible, each visible leg gets its own 4x4 square.
     */
    public void applyTopEdit() {
        // The top view is 16x8 skin pixels.
        Bitmap skinBitmapScaled = Bitmap.createScaledBitmap(canvasBitmap, 16, 8, false);
        Bitmap newSkinBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newSkinBitmap);

        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (headVisible) {
                canvas.drawRect(createRect(8, 0, 8, 8), clearPaint);
                canvas.drawBitmap(cropHeadTop(skinBitmapScaled), 8, 0, null);
            } else if (bodyVisible) {
                canvas.drawRect(createRect(20, 16, 8, 4), clearPaint);
                canvas.drawBitmap(cropBodyTop(skinBitmapScaled), 20, 16, null);
            } else {
                if (rightLegVisible) {
                    canvas.drawRect(createRect(4, 16, 4, 4), clearPaint);
                    canvas.drawBitmap(cropRightLegTop(skinBitmapScaled), 4, 16, null);
                }
                if (leftLegVisible) {
                    canvas.drawRect(createRect(20, 48, 4, 4), clearPaint);
                    canvas.drawBitmap(cropLeftLegTop(skinBitmapScaled), 20, 48, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (rightArmVisible) {
                canvas.drawRect(createRect(44, 16, 4, 4), clearPaint);
                canvas.drawBitmap(cropRightArmTop(skinBitmapScaled), 44, 16, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftArmVisible) {
                canvas.drawRect(createRect(36, 48, 4, 4), clearPaint);
                canvas.drawBitmap(cropLeftArmTop(skinBitmapScaled), 36, 48, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        skinBitmap = newSkinBitmap;
    }

    /**
     * Overlay version of applyTopEdit: hat top (40,0), jacket top (20,32), leg overlay tops (4,32)
     * and (4,48), sleeve tops (44,32) and (52,48).
     */
    public void applyTopOverlayEdit() {
        Bitmap skinBitmapScaled = Bitmap.createScaledBitmap(canvasBitmap, 16, 8, false);
        Bitmap newSkinBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newSkinBitmap);

        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (headVisible) {
                canvas.drawRect(createRect(40, 0, 8, 8), clearPaint);
                canvas.drawBitmap(cropHeadTop(skinBitmapScaled), 40, 0, null);
            } else if (bodyVisible) {
                canvas.drawRect(createRect(20, 32, 8, 4), clearPaint);
                canvas.drawBitmap(cropBodyTop(skinBitmapScaled), 20, 32, null);
            } else {
                if (rightLegVisible) {
                    canvas.drawRect(createRect(4, 32, 4, 4), clearPaint);
                    canvas.drawBitmap(cropRightLegTop(skinBitmapScaled), 4, 32, null);
                }
                if (leftLegVisible) {
                    canvas.drawRect(createRect(4, 48, 4, 4), clearPaint);
                    canvas.drawBitmap(cropLeftLegTop(skinBitmapScaled), 4, 48, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightArmVisible) {
                canvas.drawRect(createRect(44, 32, 4, 4), clearPaint);
                canvas.drawBitmap(cropRightArmTop(skinBitmapScaled), 44, 32, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftArmVisible) {
                canvas.drawRect(createRect(52, 48, 4, 4), clearPaint);
                canvas.drawBitmap(cropLeftArmTop(skinBitmapScaled), 52, 48, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        skinBitmap = newSkinBitmap;
    }

    /**
     * Writes the 16x8 bottom view back. Bottom faces are shown flipped vertically, so each crop is
     * flipped again before writing, and the two flips cancel. The centre goes to the legs if
     * either is visible, else the body, else the head, as in buildBottomPreview.
     */
    public void applyBottomEdit() {
        Bitmap skinBitmapScaled = Bitmap.createScaledBitmap(canvasBitmap, 16, 8, false);
        Bitmap newSkinBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newSkinBitmap);

        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (leftLegVisible || rightLegVisible) {
                if (leftLegVisible) {
                    canvas.drawRect(createRect(24, 48, 4, 4), clearPaint);
                    canvas.drawBitmap(flipVertical(cropLeftLegTop(skinBitmapScaled)), 24, 48, null);
                }

                if (rightLegVisible) {
                    canvas.drawRect(createRect(8, 16, 4, 4), clearPaint);
                    canvas.drawBitmap(flipVertical(cropRightLegTop(skinBitmapScaled)), 8, 16, null);
                }
            } else {
                if (bodyVisible) {
                    canvas.drawRect(createRect(28, 16, 8, 4), clearPaint);
                    canvas.drawBitmap(flipVertical(cropBodyTop(skinBitmapScaled)), 28, 16, null);
                } else {
                    if (headVisible) {
                        canvas.drawRect(createRect(16, 0, 8, 8), clearPaint);
                        canvas.drawBitmap(flipVertical(cropHeadTop(skinBitmapScaled)), 16, 0, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (rightArmVisible) {
                canvas.drawRect(createRect(48, 16, 4, 4), clearPaint);
                canvas.drawBitmap(flipVertical(cropRightArmTop(skinBitmapScaled)), 48, 16, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftArmVisible) {
                canvas.drawRect(createRect(40, 48, 4, 4), clearPaint);
                canvas.drawBitmap(flipVertical(cropLeftArmTop(skinBitmapScaled)), 40, 48, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        skinBitmap = newSkinBitmap;
    }

    /**
     * Mirrors top to bottom through a -1 y scale. createBitmap applies the matrix and moves the
     * result back to positive coordinates, so a 4x4 input gives a 4x4 output in which row 0
     * becomes row 3. A null input throws, which the callers' catches absorb.
     */
    public static Bitmap flipVertical(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Overlay version of applyBottomEdit: leg overlay bottoms (8,48) and (8,32), jacket bottom
     * (28,32), hat bottom (48,0), sleeve bottoms (48,32) and (56,48).
     */
    public void applyBottomOverlayEdit() {
        Bitmap skinBitmapScaled = Bitmap.createScaledBitmap(canvasBitmap, 16, 8, false);
        Bitmap newSkinBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newSkinBitmap);

        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftLegVisible || rightLegVisible) {
                if (leftLegVisible) {
                    canvas.drawRect(createRect(8, 48, 4, 4), clearPaint);
                    canvas.drawBitmap(flipVertical(cropLeftLegTop(skinBitmapScaled)), 8, 48, null);
                }

                if (rightLegVisible) {
                    canvas.drawRect(createRect(8, 32, 4, 4), clearPaint);
                    canvas.drawBitmap(flipVertical(cropRightLegTop(skinBitmapScaled)), 8, 32, null);
                }

            } else {
                if (bodyVisible) {
                    canvas.drawRect(createRect(28, 32, 8, 4), clearPaint);
                    canvas.drawBitmap(flipVertical(cropBodyTop(skinBitmapScaled)), 28, 32, null);
                } else {
                    if (headVisible) {
                        canvas.drawRect(createRect(48, 0, 8, 8), clearPaint);
                        canvas.drawBitmap(flipVertical(cropHeadTop(skinBitmapScaled)), 48, 0, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightArmVisible) {
                canvas.drawRect(createRect(48, 32, 4, 4), clearPaint);
                canvas.drawBitmap(flipVertical(cropRightArmTop(skinBitmapScaled)), 48, 32, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftArmVisible) {
                canvas.drawRect(createRect(56, 48, 4, 4), clearPaint);
                canvas.drawBitmap(flipVertical(cropLeftArmTop(skinBitmapScaled)), 56, 48, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        skinBitmap = newSkinBitmap;
    }

    /**
     * Builds the 8x32 side view: the head side face at the top, then the middle and leg strips at
     * x 2. Only one part per strip is drawn, and the first visible one wins: left arm, else body,
     * else right arm; left leg, else right leg. Hiding a part in front exposes the one behind it
     * for editing.
     */
    public void buildLeftSidePreview() {
        Bitmap previewBitmap = Bitmap.createBitmap(8, skinHeight, Bitmap.Config.ARGB_8888);
        previewBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(previewBitmap);

        canvas.drawColor(Color.TRANSPARENT);
        try {
            canvas.drawBitmap(headRight(), 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (leftArmVisible) {
            try {
                canvas.drawBitmap(leftArmRight(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (bodyVisible) {
                try {
                    canvas.drawBitmap(bodyRight(), 2, 8, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (rightArmVisible) {
                try {
                    canvas.drawBitmap(rightArmRight(), 2, 8, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        if (leftLegVisible) {
            try {
                canvas.drawBitmap(leftLegRight(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (rightLegVisible) {
            try {
                canvas.drawBitmap(rightLegRight(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 8 columns times pixelSize 6 gives a 48x192 canvas.
        canvasBitmap = Bitmap.createScaledBitmap(previewBitmap, pixelSize * 8, skinHeight * pixelSize, false);
        pixelGrid.setBackground(null);
        pixelGrid.setImageBitmap(canvasBitmap);
    }

    public void buildLeftSideOverlayPreview() {
        Bitmap previewBitmap = Bitmap.createBitmap(8, skinHeight, Bitmap.Config.ARGB_8888);
        previewBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(previewBitmap);

        canvas.drawColor(Color.TRANSPARENT);

        try {
            // The hat side face is cut inline; while the head is hidden the bitmap is null and the
            // catch absorbs the failed draw.
            canvas.drawBitmap(headVisible ? Bitmap.createBitmap(skinBitmap, 48, 8, 8, 8) : null, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (leftArmVisible) {
            try {
                canvas.drawBitmap(leftSleeveRight(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (bodyVisible) {
                try {
                    canvas.drawBitmap(bodyOverlayRight(), 2, 8, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (rightArmVisible) {
                try {
                    canvas.drawBitmap(rightSleeveRight(), 2, 8, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        if (leftLegVisible) {
            try {
                canvas.drawBitmap(leftLegOverlayRight(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (rightLegVisible) {
            try {
                canvas.drawBitmap(rightLegOverlayRight(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // As in buildFrontOverlayPreview, the base side view becomes the grid background and the
        // overlay becomes the editable canvas.
        buildLeftSidePreview();

        pixelGrid.setBackground(new BitmapDrawable(getResources(), canvasBitmap));

        canvasBitmap = Bitmap.createScaledBitmap(previewBitmap, pixelSize * 8, skinHeight * pixelSize, false);

        pixelGrid.setImageBitmap(canvasBitmap);

    }

    /**
     * Mirror of buildLeftSidePreview for the opposite side: right arm, else body, else left arm;
     * right leg, else left leg.
     */
    public void buildRightSidePreview() {
        Bitmap previewBitmap = Bitmap.createBitmap(8, skinHeight, Bitmap.Config.ARGB_8888);
        previewBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(previewBitmap);

        canvas.drawColor(Color.TRANSPARENT);

        if (headVisible) {
            try {
                canvas.drawBitmap(headLeft(), 0, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (rightArmVisible) {
            try {
                canvas.drawBitmap(rightArmLeft(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bodyVisible) {
            try {
                canvas.drawBitmap(bodyLeft(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (leftArmVisible) {
            try {
                canvas.drawBitmap(leftArmLeft(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (rightLegVisible) {
            try {
                canvas.drawBitmap(rightLegLeft(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (leftLegVisible) {
            try {
                canvas.drawBitmap(leftLegLeft(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        canvasBitmap = Bitmap.createScaledBitmap(previewBitmap, pixelSize * 8, skinHeight * pixelSize, false);
        pixelGrid.setBackground(null);
        pixelGrid.setImageBitmap(canvasBitmap);

    }

    /**
     * Overlay version of buildRightSidePreview with hat, sleeve, jacket and leg overlay faces,
     * followed by the same background step.
     */
    public void buildRightSideOverlayPreview() {
        Bitmap previewBitmap = Bitmap.createBitmap(8, skinHeight, Bitmap.Config.ARGB_8888);
        previewBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(previewBitmap);

        canvas.drawColor(Color.TRANSPARENT);

        if (headVisible) {
            try {
                canvas.drawBitmap(hatLeft(), 0, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (rightArmVisible) {
            try {
                canvas.drawBitmap(rightSleeveLeft(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bodyVisible) {
            try {
                canvas.drawBitmap(bodyOverlayLeft(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (leftArmVisible) {
            try {
                canvas.drawBitmap(leftSleeveLeft(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (rightLegVisible) {
            try {
                canvas.drawBitmap(rightLegOverlayLeft(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (leftLegVisible) {
            try {
                canvas.drawBitmap(leftLegOverlayLeft(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The base right-side view is built into canvasBitmap here so it can become the
        // background.
        buildRightSidePreview();

        pixelGrid.setBackground(new BitmapDrawable(getResources(), canvasBitmap));

        canvasBitmap = Bitmap.createScaledBitmap(previewBitmap, pixelSize * 8, skinHeight * pixelSize, false);
        pixelGrid.setImageBitmap(canvasBitmap);

    }

    /**
     * Back view. Compared with the front view the arms swap edges, with leftArmBack at x 0 and
     * rightArmBack at x 12, and leftLegBack and rightLegBack sit at x 4 and 8.
     */
    public void buildBackPreview() {
        Bitmap previewBitmap = Bitmap.createBitmap(skinWidth, skinHeight, Bitmap.Config.ARGB_8888);
        previewBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(previewBitmap);

        canvas.drawColor(Color.TRANSPARENT);

        try {
            canvas.drawBitmap(headBack(), 4, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(bodyBack(), 4, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(leftArmBack(), 0, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            canvas.drawBitmap(rightArmBack(), 12, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(leftLegBack(), 4, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(rightLegBack(), 8, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        canvasBitmap = Bitmap.createScaledBitmap(previewBitmap, skinWidth * pixelSize, skinHeight * pixelSize, false);
        pixelGrid.setBackground(null);
        pixelGrid.setImageBitmap(canvasBitmap);

    }

    /**
     * Overlay back view: hat, jacket, sleeves and leg overlays at the positions used by
     * buildBackPreview.
     */
    public void buildBackOverlayPreview() {

        Bitmap previewBitmap = Bitmap.createBitmap(skinWidth, skinHeight, Bitmap.Config.ARGB_8888);
        previewBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(previewBitmap);

        canvas.drawColor(Color.TRANSPARENT);

        try {
            canvas.drawBitmap(hatBack(), 4, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            canvas.drawBitmap(bodyOverlayBack(), 4, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            canvas.drawBitmap(leftSleeveBack(), 0, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(rightSleeveBack(), 12, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(leftLegOverlayBack(), 4, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(rightLegOverlayBack(), 8, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The base back view goes into canvasBitmap first so it can be taken as the background.
        buildBackPreview();

        pixelGrid.setBackground(new BitmapDrawable(getResources(), canvasBitmap));

        canvasBitmap = Bitmap.createScaledBitmap(previewBitmap, skinWidth * pixelSize, skinHeight * pixelSize, false);
        pixelGrid.setImageBitmap(canvasBitmap);

    }

    /**
     * 16x8 view from above: arm tops at the edges, and in the centre the head top (8x8), else the
     * body top (8x4 at y 2), else both leg tops. A visible head hides everything below it.
     */
    public void buildTopPreview() {
        Bitmap previewBitmap = Bitmap.createBitmap(skinWidth, 8, Bitmap.Config.ARGB_8888);
        previewBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(previewBitmap);

        canvas.drawColor(Color.TRANSPARENT);

        if (headVisible) {
            try {
                canvas.drawBitmap(headTop(), 4, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bodyVisible) {
            try {
                canvas.drawBitmap(bodyTop(), 4, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (leftLegVisible || rightLegVisible) {
            try {
                canvas.drawBitmap(leftLegTop(), 8, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                canvas.drawBitmap(rightLegTop(), 4, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            canvas.drawBitmap(rightArmTop(), 0, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            canvas.drawBitmap(leftArmTop(), 12, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 16 by 8 skin pixels become a 96x48 canvas with pixelSize 6.
        canvasBitmap = Bitmap.createScaledBitmap(previewBitmap, skinWidth * pixelSize, pixelSize * 8, false);

        pixelGrid.setBackground(null);
        pixelGrid.setImageBitmap(canvasBitmap);

    }

    /**
     * Overlay top view with the same priority: hat top, else jacket top, else leg overlay tops;
     * sleeve tops at the edges.
     */
    public void buildTopOverlayPreview() {
        Bitmap previewBitmap = Bitmap.createBitmap(skinWidth, 8, Bitmap.Config.ARGB_8888);
        previewBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(previewBitmap);

        canvas.drawColor(Color.TRANSPARENT);

        if (headVisible) {
            try {
                canvas.drawBitmap(hatTop(), 4, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bodyVisible) {
            try {
                canvas.drawBitmap(bodyOverlayTop(), 4, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (leftLegVisible || rightLegVisible) {
            try {
                canvas.drawBitmap(leftLegOverlayTop(), 8, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                canvas.drawBitmap(rightLegOverlayTop(), 4, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            canvas.drawBitmap(rightSleeveTop(), 0, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            canvas.drawBitmap(leftSleeveTop(), 12, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The base top view is built into canvasBitmap here so it can become the background.
        buildTopPreview();

        pixelGrid.setBackground(new BitmapDrawable(getResources(), canvasBitmap));

        canvasBitmap = Bitmap.createScaledBitmap(previewBitmap, skinWidth * pixelSize, pixelSize * 8, false);
        pixelGrid.setImageBitmap(canvasBitmap);
    }

    /**
     * 16x8 view from below, each face flipped vertically: arm bottoms at the edges, and in the
     * centre the leg bottoms when either leg is visible, else the body bottom, else the head
     * bottom.
     */
    public void buildBottomPreview() {
        Bitmap previewBitmap = Bitmap.createBitmap(skinWidth, 8, Bitmap.Config.ARGB_8888);
        previewBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(previewBitmap);

        canvas.drawColor(Color.TRANSPARENT);

        try {
            canvas.drawBitmap(flipVertical(rightArmBottom()), 0, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            canvas.drawBitmap(flipVertical(leftArmBottom()), 12, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!rightLegVisible && !leftLegVisible) {
            if (bodyVisible) {
                try {
                    canvas.drawBitmap(flipVertical(bodyBottom()), 4, 2, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (headVisible) {
                try {
                    canvas.drawBitmap(flipVertical(headBottom()), 4, 0, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                canvas.drawBitmap(flipVertical(rightLegBottom()), 4, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                canvas.drawBitmap(flipVertical(leftLegBottom()), 8, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        canvasBitmap = Bitmap.createScaledBitmap(previewBitmap, skinWidth * pixelSize, pixelSize * 8, false);
        pixelGrid.setBackground(null);
        pixelGrid.setImageBitmap(canvasBitmap);

    }

    /**
     * Overlay bottom view with the same priority and flips, using sleeve, leg overlay, jacket and
     * hat bottoms.
     */
    public void buildBottomOverlayPreview() {
        Bitmap previewBitmap = Bitmap.createBitmap(skinWidth, 8, Bitmap.Config.ARGB_8888);
        previewBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(previewBitmap);

        canvas.drawColor(Color.TRANSPARENT);

        try {
            canvas.drawBitmap(flipVertical(rightSleeveBottom()), 0, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            canvas.drawBitmap(flipVertical(leftSleeveBottom()), 12, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!rightLegVisible && !leftLegVisible) {
            if (bodyVisible) {
                try {
                    canvas.drawBitmap(flipVertical(bodyOverlayBottom()), 4, 2, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (headVisible) {
                try {
                    canvas.drawBitmap(flipVertical(hatBottom()), 4, 0, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                canvas.drawBitmap(flipVertical(rightLegOverlayBottom()), 4, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                canvas.drawBitmap(flipVertical(leftLegOverlayBottom()), 8, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The base bottom view is built into canvasBitmap here so it can become the background.
        buildBottomPreview();

        pixelGrid.setBackground(new BitmapDrawable(getResources(), canvasBitmap));

        canvasBitmap = Bitmap.createScaledBitmap(previewBitmap, skinWidth * pixelSize, pixelSize * 8, false);
        pixelGrid.setImageBitmap(canvasBitmap);
    }

    /**
     * Opens any app that returns an image through ACTION_GET_CONTENT; if starting one throws, a
     * message is shown instead.
     */
    public void pickImage() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, PICK_IMAGE_REQUEST);
        } catch (Exception e) {
            showSnackbar(getString(2131230968));
        }
    }

    /**
     * Turns the picked content Uri into a file and loads it with Glide into a 64x64 target, then
     * accepts 64x64 images directly and 64x32 ones through expandSkin. The Glide signature changes
     * with session.getUpdateCatch(), so a new value makes Glide decode again instead of reusing a
     * cached bitmap. A cancelled pick does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICK_IMAGE_REQUEST:
                if (resultCode == RESULT_OK) {
                    try {
                        File file = FileUtils.getFileFromUri(this, data.getData());
                        if (file != null) {
                            Glide.with(this).load(file).asBitmap().signature(new com.bumptech.glide.signature.StringSignature("" + session.getUpdateCatch())).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(64, 64) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                                    // Other widths show a message, while a 64-wide image of any
                                    // other height is dropped without one.
                                    if (bitmap.getWidth() == 64) {
                                        Boolean compatible = false;
                                        if (bitmap.getWidth() == 64 && bitmap.getHeight() == 64) {
                                            application.setSkin(bitmap);
                                            skinBitmap = application.getSkin();
                                            compatible = true;
                                        } else if (bitmap.getWidth() == 64 && bitmap.getHeight() == 32) {
                                            application.setSkin(expandSkin(bitmap));
                                            skinBitmap = application.getSkin();
                                            compatible = true;
                                        }
                                        if (compatible) {
                                            // A picked image replaces the skin without touching
                                            // the history or the unsaved and fromExternal flags.
                                            refreshTool();
                                            updateSkinRender();
                                        }

                                    } else {
                                        showSnackbar(getString(2131230903));
                                    }
                                }
                            });
                        } else {
                            showSnackbar(getString(2131230948));
                        }
                    } catch (Exception e) {

                    }
                }
                break;
        }
    }

    /**
     * Shows a progress dialog, asks the Minecraft service's findProfiles for the name, and loads
     * the first match's skin by UUID from AppConstants.crafatarSkinUrl through Glide. An empty
     * result list shows a not-found message, and any exception, such as one from a null body, is
     * ignored.
     */
    public void searchSkin(String playerName) {
        progressDialog = new Dialog(MineCraftEditorActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(2130968640);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = progressDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        setAllTypefaceMinecraftia(progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));
        progressDialog.show();

        Minecraft service = Minecraft.retrofit.create(Minecraft.class);
        Call<List<SkinData>> call = service.findProfiles("" + playerName);
        call.enqueue(new Callback<List<SkinData>>() {
            @Override
            public void onResponse(Call<List<SkinData>> call, Response<List<SkinData>> response) {

                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();

                    }
                } catch (Exception e) {
                }

                try {
                    if (response.body().size() > 0) {
                        String skinUrl = AppConstants.crafatarSkinUrl + response.body().get(0).getUuid();

                        Glide.with(MineCraftEditorActivity.this).load(skinUrl)
                                .asBitmap()
                                .signature(new com.bumptech.glide.signature.StringSignature("" + session.getUpdateCatch()))
                                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(64, 64) {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {

                                        Boolean compatible = false;

                                        // Any 64-high image is accepted here regardless of width;
                                        // a 64x32 image goes through expandSkin.
                                        if (bitmap.getHeight() == 64) {
                                            application.setSkin(bitmap);
                                            skinBitmap = application.getSkin();
                                            compatible = true;
                                        } else if (bitmap.getWidth() == 64 && bitmap.getHeight() == 32) {
                                            application.setSkin(expandSkin(bitmap));
                                            skinBitmap = application.getSkin();
                                            compatible = true;
                                        }

                                        if (compatible) {
                                            refreshTool();
                                            updateSkinRender();
                                        }
                                    }
                                });

                    } else {
                        showSnackbar(getString(2131230891));
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<List<SkinData>> call, Throwable t) {
                // A network failure shows a message and closes whichever progress dialog is
                // current.
                showSnackbar(getString(2131230948));
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                }

            }

        });
    }

    /**
     * Turns x, y, width and height into a Rect whose right and bottom edges are exclusive, so (8,
     * 8, 8, 8) covers pixels 8 to 15 in each direction.
     */
    @Override
    public Rect createRect(int x, int y, int w, int h) {
        return new Rect(x, y, x + w, y + h);
    }

    /**
     * Walks the view tree depth first and sets the bundled font on every TextView leaf; a
     * ViewGroup with children is only recursed into. The font is loaded from the assets again for
     * each TextView found.
     */
    @Override
    public void setAllTypefaceMinecraftia(View layout) {
        if (layout instanceof ViewGroup && ((ViewGroup) layout).getChildCount() != 0) {
            for (int i = 0; i < ((ViewGroup) layout).getChildCount(); i++) {
                setAllTypefaceMinecraftia(((ViewGroup) layout).getChildAt(i));
            }
        } else if (layout instanceof TextView) {
            ((TextView) layout).setTypeface(Typeface.createFromAsset(getAssets(), "minecraftia/minecraftia.ttf"));
        } else if (layout instanceof Button) {
            ((Button) layout).setTypeface(Typeface.createFromAsset(getAssets(), "minecraftia/minecraftia.ttf"));
        }
    }

    /**
     * Short Snackbar anchored on rootLayout with the app's colours and font.
     */
    private void showSnackbar(String message) {
        final Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT);
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(getResources().getColor(R.color.snackbar_background));
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        setAllTypefaceMinecraftia(textView);
        textView.setTextColor(getResources().getColor(R.color.snackbar_text));
        snackbar.show();
    }

    /**
     * Created in initViews; holds the saved skins and the work skins that SaveSkinTask writes and
     * initViews reads.
     */
    private SkinDatabaseHelper skinDatabase;
    /**
     * Set by strokes, undo, redo and reset, and cleared when SaveSkinTask finishes. Together with
     * fromExternal it decides whether the work save and the exit prompt treat the skin as changed.
     */
    private boolean unsaved = false;
    /**
     * Settings.Secure.ANDROID_ID, read in initViews and used as the sign-in key.
     */
    private String deviceId = "";
    /**
     * True for skins from another app, the gallery or a search. Such skins can be saved before any
     * edit and are stored without an original state.
     */
    private boolean fromExternal = false;

    /**
     * Grid adapter for the palette: one swatch view per colour, with view holders reused through
     * the view tag.
     */
    public class SkinColorAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        private Context context;

        private List colors;

        public SkinColorAdapter(Context c, List colorList) {

            context = c;

            colors = colorList;

            inflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new holder is made on every call but replaced by the stored one when a recycled
            // view comes in.
            ColorViewHolder colorHolder = new ColorViewHolder();

            if (convertView == null) {
                convertView = inflater.inflate(2130968674, null);
                colorHolder.swatch = (ImageView) convertView.findViewById(R.id.color_item);

                convertView.setTag(colorHolder);
            } else {
                colorHolder = (ColorViewHolder) convertView.getTag();
            }

            // The list must hold Integer colours; any other type makes this cast fail.
            colorHolder.swatch.setBackgroundColor((Integer) colors.get(position));

            return convertView;
        }

        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public Object getItem(int position) {
            // No item objects are exposed; the palette's click handler reads the colour list
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class ColorViewHolder {
            ImageView swatch;
        }
    }

    /**
     * Stores the crop choice for uploadSkin, then runs the same account checks as start-up with
     * the upload enabled. Up to date with a user, it uploads now; up to date without one, it signs
     * in and then uploads; not up to date, verifyDevice's reply decides. Without a network only a
     * message is shown.
     */
    public void submitSkin(boolean crop) {

        cropUpload = crop;

        if (isNetworkAvailable()) {

            if (application.isUpToDate()) {
                if (session.getUser().getId().length() < 1) {
                    signIn(deviceId.trim(), true);
                } else {
                    uploadSkin();
                }
            } else {
                if (session.getUser().getId().length() > 0) {
                    Log.e("userId : ", "" + session.getUser().getId());
                    verifyDevice(session.getUser().getId(), true);
                } else {
                    verifyDevice("0", true);
                }
            }

        } else {
            showSnackbar(getString(2131230871));
        }
    }

    /**
     * Posts the device id with a fixed version value and the login action. On success the first
     * returned user is stored in the session and, if requested, the upload follows; a server error
     * shows the server's message, and an exception such as a null body shows the exception's
     * message.
     */
    public void signIn(String userDeviceId, final boolean uploadAfter) {

        progressDialog = new Dialog(MineCraftEditorActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(2130968640);
        progressDialog.setCancelable(false);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = progressDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        setAllTypefaceMinecraftia(progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));
        progressDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Service service = retrofit.create(Service.class);

        Call<SignInResult> call = service.repoSignInContributors(userDeviceId, "" + 33, "login");
        call.enqueue(new Callback<SignInResult>() {
            @Override
            public void onResponse(Call<SignInResult> call, Response<SignInResult> response) {

                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();

                    }
                } catch (Exception e) {
                }

                try {

                    if (response.body().getSettings().getSuccess()) {

                        session.setUser(response.body().getData().get(0));

                        if (uploadAfter) {
                            uploadSkin();
                        }

                    } else {

                        showSnackbar(response.body().getSettings().getErrormessage());
                    }

                } catch (Exception ex) {
                    showSnackbar(ex.getMessage());

                }
            }

            @Override
            public void onFailure(Call<SignInResult> call, Throwable t) {
                Log.i("onFailure", "" + t.getMessage());
                showSnackbar(getString(2131230948));
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();

                    }
                } catch (Exception e) {
                }

            }

        });
    }

    /**
     * Set by submitSkin before the account checks, because the upload may start later from a
     * network callback.
     */
    boolean cropUpload = false;

    /**
     * Posts the skin, cropped or not, as a multipart form: method "upload", the trimmed user id,
     * and the PNG file under "image". On success the returned image URL is Base64-encoded into a
     * remote-skin link and opened with ACTION_VIEW; if that fails, a message is shown.
     */
    public void uploadSkin() {

        progressDialog = new Dialog(MineCraftEditorActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(2130968640);
        progressDialog.setCancelable(false);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = progressDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        setAllTypefaceMinecraftia(progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));
        progressDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Service service = retrofit.create(Service.class);

        // Committing first makes the uploaded file include the last stroke.
        commitTool();

        Bitmap uploadBitmap = skinBitmap;
        if (cropUpload) {
            uploadBitmap = cropSkin(skinBitmap);
        }

        application.setSkin(skinBitmap);

        // The cached file supplies the multipart body and its name.
        File file = saveBitmapToCache(uploadBitmap, "");

        RequestBody method = RequestBody.create(MediaType.parse("multipart/form-data"), "upload");
        RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"), "" + session.getUser().getId().trim());
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);

        Call<UploadImageResult> call = service.repoImageUploadContributors(method, userId, body);
        call.enqueue(new Callback<UploadImageResult>() {
            @Override
            public void onResponse(Call<UploadImageResult> call, Response<UploadImageResult> response) {

                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();

                    }
                } catch (Exception e) {
                }

                try {

                    if (response.body().getSettings().getSuccess()) {

                        try {

                            String encodedImageUrl = encodeBase64(response.body().getData().get(0).getImage_url());

                            // The encoded image URL forms the last path segment of the API's image
                            // endpoint, and that whole address becomes the url parameter of the
                            // profile skin page.
                            String skinUrl = "https://www.minecraft.net/profile/skin/remote?url=" + AppConstants.apiBaseUrl + "myimg.php/" + encodedImageUrl;

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(skinUrl));
                            startActivity(intent);

                        } catch (Exception e) {

                            showSnackbar("action not found");

                        }

                    } else {

                        showSnackbar(response.body().getSettings().getErrormessage());

                    }

                } catch (Exception ex) {
                    showSnackbar(getString(2131230948));
                }
            }

            @Override
            public void onFailure(Call<UploadImageResult> call, Throwable t) {
                Log.i("onFailure", "" + t.getMessage());
                showSnackbar(getString(2131230948));
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();

                    }
                } catch (Exception e) {
                }

            }

        });
    }

    /**
     * Sends the version check with the given user id, or "0" when none is stored, and stores the
     * ad counts from the reply either way. A success reply marks the app as not up to date and
     * shows the non-cancelable update dialog. A failure reply marks it up to date and continues
     * with sign-in and, when uploadAfter is set, the upload.
     */
    public void verifyDevice(String id, final boolean uploadAfter) {

        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(2130968640);
        progressDialog.setCancelable(false);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = progressDialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        setAllTypefaceMinecraftia(progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));
        progressDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Service service = retrofit.create(Service.class);

        Call<VerificationResult> call = service.repoVerificationvcode("verificationvcode", id, "" + 33);
        call.enqueue(new Callback<VerificationResult>() {
            @Override
            public void onResponse(Call<VerificationResult> call, Response<VerificationResult> response) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                }

                try {
                    if (response.body().getSettings().getSuccess()) {
                        session.setAdsCount(response.body().getSettings().getAdscount());
                        session.setAdsCountForSlider(response.body().getSettings().getAdscountforslider());
                        application.setUpToDate(false);
                        showRateDialog(false);
                    } else {
                        session.setAdsCount(response.body().getSettings().getAdscount());
                        session.setAdsCountForSlider(response.body().getSettings().getAdscountforslider());
                        application.setUpToDate(true);

                        if (uploadAfter) {
                            if (session.getUser().getId().length() < 1) {
                                signIn(deviceId.trim(), true);
                            } else {
                                uploadSkin();
                            }
                        } else {
                            if (session.getUser().getId().length() < 1) {
                                Log.e("deviceid: ", "" + deviceId);
                                signIn(deviceId.trim(), false);
                            }
                        }

                    }
                } catch (Exception ex) {
                    Log.e("onResponseVersionUpdate", "" + ex.getMessage());
                }
            }

            @Override
            public void onFailure(Call<VerificationResult> call, Throwable t) {
                Log.i("onFailure", "" + t.getMessage());
                showSnackbar(rootLayout, getString(2131230948));
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ex) {
                }

            }

        });
    }

    /**
     * Full-width dialog whose button opens this app's store page, trying the market: scheme first
     * and the web address when no app handles it. The cancelable flag decides whether back or
     * outside taps can close it, and the button itself does not dismiss it.
     */
    public void showRateDialog(boolean cancelable) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(2130968651);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        Button close = (Button) dialog.findViewById(R.id.close);
        dialog.setCancelable(cancelable);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY, NEW_DOCUMENT and MULTIPLE_TASK open the store in its own task, which
                // is not kept in history once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });

        dialog.show();
    }

}
