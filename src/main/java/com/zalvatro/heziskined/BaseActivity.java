/*
 * Shared base activity that gives subclasses common helpers: themed dialogs and snackbars drawn
 * with a bundled font, bitmap tools that turn a 64x32 skin image into a 64x64 layout, PNG and
 * Base64 conversion, and saving bitmaps to files. Its network flow has two steps: signIn posts a
 * username, stores the first returned user in session and then calls uploadSkinImage, which sends
 * the image file as a multipart request tagged with that user's id and opens the returned image
 * address with an ACTION_VIEW intent. Both steps share the loadingDialog field for their progress
 * dialog. initialize must be called first, because session and the other setup fields stay null
 * until then.
 */
package com.zalvatro.heziskined;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.zalvatro.heziskined.application.MyApplication;
import com.zalvatro.heziskined.result.SignInResult;
import com.zalvatro.heziskined.result.UploadImageResult;
import com.zalvatro.heziskined.service.Service;
import com.zalvatro.heziskined.utils.AppConstants;
import com.zalvatro.heziskined.utils.AppPreferences;
import com.zalvatro.heziskined.utils.SkinDatabaseHelper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseActivity extends AppCompatActivity {

    String tag = "IAP";

    MyApplication application;

    /**
     * Preference store created by initialize; it holds the signed-in user that uploadSkinImage
     * reads and the rating flag that the dialogs set.
     */
    AppPreferences session;
    Gson gson;

    /**
     * Holds the progress dialog from the latest signIn or uploadSkinImage call; each callback
     * dismisses whatever dialog is in this field when it runs, and uploadSkinImage replaces the
     * field with a new dialog.
     */
    Dialog loadingDialog;

    /**
     * Stays empty until initialize reads the device's secure Android ID.
     */
    String androidId = "";
    SkinDatabaseHelper utilsHelper;

    public void checkInterstitial(boolean isFromBack) {

        if (!isFromBack && AppConstants.showAds && session.getAdsCount() < 1000) {

        }
    }

    public void showInterstitial(boolean isFromBack) {

        // Goes on only when the call does not come from back navigation, the global ads flag is
        // on, the stored ad count is below 1000 and a Wi-Fi or mobile network is connected.
        if (!isFromBack && AppConstants.showAds && session.getAdsCount() < 1000) {

            if (isNetworkAvailable()) {

                if (false) {

                    Answers.getInstance().logCustom(new CustomEvent("Interstitial"));
                }
            }
        }
    }


    /**
     * Must run before any method that reads session, application or utilsHelper; those fields are
     * null until this method sets them.
     */
    public void initialize() {

        gson = new Gson();
        session = new AppPreferences(this);
        application = (MyApplication) getApplication();
        utilsHelper = new SkinDatabaseHelper(this);

        androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Base64-encodes the text twice, and both passes use DEFAULT flags, so each result carries
     * line breaks and a trailing newline; for example "ab" becomes "YWI=\n" after the first pass
     * and "WVdJPQo=\n" after the second.
     */
    public String encodeBase64(String text) {

        String str = "";

        try {

            // The first pass takes the text as CP1252 bytes, so characters outside that charset
            // are replaced before encoding.
            byte[] encoded = Base64.encode(text.getBytes("CP1252"), android.util.Base64.DEFAULT);

            str = new String(encoded, "CP1252");

            // The second pass encodes the first pass's output, newline included, as UTF-8 bytes.
            encoded = Base64.encode(str.getBytes("UTf-8"), android.util.Base64.DEFAULT);

            str = new String(encoded, "UTf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return str;
    }


    /**
     * Shows a short snackbar anchored to messageView, with the app's own background and text
     * colours and the bundled font.
     */
    public void showSnackbar(View messageView, String message) {

        Snackbar snackbar = Snackbar.make(messageView, message, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.snackbar_background));
        // snackbar_text is the text view inside the design library's snackbar layout; looking it
        // up is what allows the font and colour to be restyled.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        setAllTypefaceMinecraftia(textView);
        textView.setTextColor(getResources().getColor(R.color.snackbar_text));
        snackbar.show();
    }


    /**
     * Opens the rating prompt; both buttons close it, and only the confirm button records the
     * rating and opens the store listing for this app's package name.
     */
    public void showRateDialog() {

        // A fullscreen, no-title theme with a transparent window background lets the dialog layout
        // draw its own frame over the current screen.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);

        // Applies the bundled font to every text view in the dialog's content tree.
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        Button later = (Button) dialog.findViewById(R.id.change_icon_later);
        Button rateNow = (Button) dialog.findViewById(R.id.change_icon_yes);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog closes first on either button, so the "later" branch needs no further
                // code.
                dialog.dismiss();

                if (v.getId() == R.id.change_icon_later) {

                } else if (v.getId() == R.id.change_icon_yes) {

                    // The rating flag is saved before the store is opened, so it is recorded even
                    // if no app can show the listing.
                    session.setRatingGiven(true);
                    final Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    final Intent like = new Intent(Intent.ACTION_VIEW, uri);
                    // These flags open the store in its own task and keep it out of the history
                    // once the user leaves it.
                    like.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(like);
                    } catch (ActivityNotFoundException anfe) {
                        // If no app handles the market scheme, the same listing opens as a web
                        // page; an exception from this second call is not caught.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }
                }
            }
        };

        later.setOnClickListener(onClickListener);
        rateNow.setOnClickListener(onClickListener);

        dialog.show();
    }


    /**
     * Same dialog frame as showRateDialog; here the confirm button also sets the rating flag and
     * then opens an email draft addressed to the support inbox.
     */
    public void showFeedbackDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feedback_dialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        Button later = (Button) dialog.findViewById(R.id.change_icon_later);
        Button rateNow = (Button) dialog.findViewById(R.id.change_icon_yes);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

                if (v.getId() == R.id.change_icon_later) {

                } else if (v.getId() == R.id.change_icon_yes) {

                    session.setRatingGiven(true);

                    try {
                        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        startActivity(intent);
                    } catch (Exception e) {
                        // If no email app is installed, the error is only printed; the dialog has
                        // already been dismissed.
                        e.printStackTrace();
                    }
                }
            }
        };

        later.setOnClickListener(onClickListener);
        rateNow.setOnClickListener(onClickListener);

        dialog.show();
    }


    /**
     * Routes the user: the "later" button leads to the feedback dialog and the confirm button
     * leads to the rate dialog, and this dialog is dismissed before either one opens.
     */
    public void showChoiceDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.choice_dialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        Button later = (Button) dialog.findViewById(R.id.change_icon_later);
        Button rateNow = (Button) dialog.findViewById(R.id.change_icon_yes);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

                if (v.getId() == R.id.change_icon_later) {

                    showFeedbackDialog();

                } else if (v.getId() == R.id.change_icon_yes) {

                    showRateDialog();
                }
            }
        };

        later.setOnClickListener(onClickListener);
        rateNow.setOnClickListener(onClickListener);

        dialog.show();
    }


    /**
     * Single-button notice; the OK button only dismisses the dialog.
     */
    public void showMessageDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.msg_dialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Returns null when the asset cannot be opened or its bytes do not decode as an image.
     */
    public static Bitmap loadAssetBitmap(Context context, String f){
        AssetManager assetManager = context.getAssets();
        Bitmap bm = null;
        try {
            InputStream is = assetManager.open(f);
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            bm = null;
        }
        return bm;
    }


    /**
     * Walks the view tree depth-first and sets the asset font on every TextView; Button is a
     * TextView subclass, so buttons are covered too. A new Typeface is loaded from assets for each
     * view.
     */
    public void setAllTypefaceMinecraftia(View myView) {

        // A ViewGroup with no children falls through to the instanceof checks, matches none and is
        // left unchanged.
        if (myView instanceof ViewGroup && ((ViewGroup) myView).getChildCount() != 0) {

            for (int i = 0; i < ((ViewGroup) myView).getChildCount(); i++) {

                setAllTypefaceMinecraftia(((ViewGroup) myView).getChildAt(i));
            }

        } else if (myView instanceof TextView) {

            ((TextView) myView).setTypeface(Typeface.createFromAsset(getAssets(), "minecraftia/minecraftia.ttf"));

        } else if (myView instanceof Button) {

            ((Button) myView).setTypeface(Typeface.createFromAsset(getAssets(), "minecraftia/minecraftia.ttf"));
        }
    }


    /**
     * Returns true when any network whose type name is WIFI or MOBILE reports connected; other
     * types such as Ethernet are ignored.
     */
    public boolean isNetworkAvailable() {

        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();

        // The loop does not stop early, so both flags reflect every network listed before they are
        // logged.
        for (NetworkInfo ni : netInfo) {

            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {

                if (ni.isConnected()) {

                    haveConnectedWifi = true;
                }
            }

            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {

                if (ni.isConnected()) {

                    haveConnectedMobile = true;
                }
            }
        }

        Log.i("haveConnectedWifi", "" + haveConnectedWifi);
        Log.i("haveConnectedMobile", "" + haveConnectedMobile);

        return haveConnectedWifi || haveConnectedMobile;
    }


    /**
     * Copies the top-left 64x32 area of the input onto a transparent ARGB_4444 canvas; ARGB_4444
     * keeps 4 bits per channel, so colours are quantised.
     */
    public Bitmap cropSkin(Bitmap bytePatch) {

        Bitmap croppedBitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_4444);
        croppedBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(croppedBitmap);
        canvas.drawColor(Color.TRANSPARENT);

        try {
            // createBitmap throws when the source is smaller than 64x32; the exception is caught,
            // and the blank transparent bitmap is returned.
            Bitmap body = Bitmap.createBitmap(bytePatch, 0, 0, 64, 32);
            canvas.drawBitmap(body, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return croppedBitmap;
    }


    /**
     * Builds a 64x64 bitmap by drawing the input at the origin and then filling row 48 and below
     * with mirrored copies of two 16x16 source areas.
     */
    public Bitmap expandSkin(Bitmap bytePatch) {

        Bitmap expandedBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_4444);
        expandedBitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(expandedBitmap);
        canvas.drawColor(Color.TRANSPARENT);

        try {
            // A 64x32 input fills the top half here; the bottom half stays transparent until the
            // slices below are drawn.
            canvas.drawBitmap(bytePatch, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The area at x 0 to 15, y 16 to 31 is cut into four 4-pixel-wide columns, each
            // mirrored, and drawn left to right from x 16 at y 48; for example, the column at x 4
            // lands at x 20.
            Bitmap leftLeg1 = flipHorizontal(Bitmap.createBitmap(bytePatch, 0, 16, 4, 16));
            canvas.drawBitmap(leftLeg1, 16, 48, null);
            Bitmap leftLeg2 = flipHorizontal(Bitmap.createBitmap(bytePatch, 4, 16, 4, 16));
            canvas.drawBitmap(leftLeg2, 20, 48, null);
            Bitmap leftLeg3 = flipHorizontal(Bitmap.createBitmap(bytePatch, 8, 16, 4, 16));
            canvas.drawBitmap(leftLeg3, 24, 48, null);
            Bitmap leftLeg4 = flipHorizontal(Bitmap.createBitmap(bytePatch, 12, 16, 4, 16));
            canvas.drawBitmap(leftLeg4, 28, 48, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The same four-column mirroring is applied to x 40 to 55, y 16 to 31, which lands at
            // x 32 to 47, y 48.
            Bitmap leftArm1 = flipHorizontal(Bitmap.createBitmap(bytePatch, 40, 16, 4, 16));
            canvas.drawBitmap(leftArm1, 32, 48, null);
            Bitmap leftArm2 = flipHorizontal(Bitmap.createBitmap(bytePatch, 44, 16, 4, 16));
            canvas.drawBitmap(leftArm2, 36, 48, null);
            Bitmap leftArm3 = flipHorizontal(Bitmap.createBitmap(bytePatch, 48, 16, 4, 16));
            canvas.drawBitmap(leftArm3, 40, 48, null);
            Bitmap leftArm4 = flipHorizontal(Bitmap.createBitmap(bytePatch, 52, 16, 4, 16));
            canvas.drawBitmap(leftArm4, 44, 48, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return expandedBitmap;
    }


    /**
     * Mirrors the bitmap left to right; the output keeps the input's size.
     */
    public Bitmap flipHorizontal(Bitmap bitmap) {

        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);

        // When createBitmap is given a matrix, it shifts the result back to the origin, so the
        // negative x scale does not move pixels off the bitmap; the last argument turns filtering
        // on.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    /**
     * PNG is lossless, so the quality value of 0 does not lower the output quality.
     */
    public static byte[] toPngBytes(final Bitmap bitmap) {

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);

        return out.toByteArray();
    }


    /**
     * BitmapFactory returns null when the bytes are not a decodable image.
     */
    public static Bitmap decodeBitmap(final byte[] bytes) {

        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    /**
     * The inverse of encodeBitmapBase64: a null string gives null, and text that is not valid
     * Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static Bitmap decodeBase64Bitmap(final String base64) {

        if (base64 == null) {

            return null;
        }

        final byte[] decodedByte = Base64.decode(base64, 0);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }


    /**
     * Flag 0 is DEFAULT, so the output is wrapped into lines and ends with a newline;
     * decodeBase64Bitmap accepts that form.
     */
    public static String encodeBitmapBase64(final Bitmap bitmap) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, 0);
    }


    /**
     * Step one of the upload flow: it shows a blocking progress dialog, posts the username to the
     * login endpoint and, on success, chains into uploadSkinImage with the same file and snackbar
     * anchor.
     */
    public void signIn(String mcUsername, final File file, final RelativeLayout messageView) {

        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progress_dialog);

        // The dialog cannot be cancelled, so it stays up until a callback dismisses it.
        loadingDialog.setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = loadingDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());

        // The progress dialog stretches to the full window width and wraps its content height.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        setAllTypefaceMinecraftia(loadingDialog.getWindow().getDecorView().findViewById(android.R.id.content));

        loadingDialog.show();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.apiBaseUrl).addConverterFactory(GsonConverterFactory.create()).build();

        Service contributorService = retrofit.create(Service.class);

        Call<SignInResult> signInResultCall = contributorService.repoSignInContributors(mcUsername, "" + 33, "login");

        // enqueue returns at once; Retrofit on Android delivers both callbacks on the main thread,
        // so they may touch views directly.
        signInResultCall.enqueue(new Callback<SignInResult>() {

            @Override
            public void onResponse(Call<SignInResult> call, Response<SignInResult> response) {

                try {

                    // The dismiss is guarded and wrapped in a try so that a dialog already gone or
                    // a finished activity does not stop the result handling below.
                    if (loadingDialog != null && loadingDialog.isShowing()) {

                        loadingDialog.dismiss();
                    }

                } catch (Exception e) {

                }

                // A null body or empty data list throws here and is told as an upload error.
                try {

                    if (response.body().getSettings().getSuccess()) {

                        // Only the first returned user is stored; uploadSkinImage needs it to read
                        // the user id.
                        session.setUser(response.body().getData().get(0));

                        // The login dialog is already dismissed at this point, so the new dialog
                        // created by uploadSkinImage replaces it in loadingDialog.
                        uploadSkinImage(file, messageView);

                    } else {

                        // A failed login shows the server's own error text.
                        showSnackbar(messageView, response.body().getSettings().getErrormessage());
                    }

                } catch (Exception e) {

                    showSnackbar(messageView, getString(R.string.upload_error));
                }
            }

            @Override
            public void onFailure(Call<SignInResult> call, Throwable t) {

                Log.i("onFailure", "" + t.getMessage());

                // The snackbar appears before the dialog is dismissed.
                showSnackbar(messageView, getString(R.string.network_error));

                try {

                    if (loadingDialog != null && loadingDialog.isShowing()) {

                        loadingDialog.dismiss();
                    }

                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * Step two of the flow: it sends the file as multipart form data together with the stored
     * user's id, then opens an external page that receives the returned image address.
     */
    public void uploadSkinImage(File file, final RelativeLayout messageView) {

        // Creates a new progress dialog and overwrites loadingDialog, so the callbacks below
        // dismiss this dialog.
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.progress_dialog);

        loadingDialog.setCancelable(false);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = loadingDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        setAllTypefaceMinecraftia(loadingDialog.getWindow().getDecorView().findViewById(android.R.id.content));

        loadingDialog.show();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstants.apiBaseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        Service contributorService = retrofit.create(Service.class);

        RequestBody actionPart = RequestBody.create(MediaType.parse("multipart/form-data"), "upload");
        // Precondition: session must already hold a user, as signIn stores one; getUser().getId()
        // is read here, before any request is sent.
        RequestBody userPart = RequestBody.create(MediaType.parse("multipart/form-data"), "" + session.getUser().getId().trim());

        // The file is streamed when the request is sent, not when this body is built.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", file.getName(), requestBody);

        Call<UploadImageResult> imageResultCall = contributorService.repoImageUploadContributors(actionPart, userPart, filePart);

        imageResultCall.enqueue(new Callback<UploadImageResult>() {

            @Override
            public void onResponse(Call<UploadImageResult> call, Response<UploadImageResult> response) {

                try {

                    if (loadingDialog != null && loadingDialog.isShowing()) {

                        loadingDialog.dismiss();
                    }

                } catch (Exception e) {

                }

                try {

                    // The returned image address is double-Base64-encoded by encodeBase64 before
                    // it is placed in a URL path.
                    String data = encodeBase64(response.body().getData().get(0).getImage_url());

                    // The encoded value goes under the API base URL's myimg.php path, and that
                    // whole address is passed as the url query parameter of the page opened below.
                    String url = "https://www.minecraft.net/profile/skin/remote?url=" + AppConstants.apiBaseUrl + "myimg.php/" + data;

                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                } catch (Exception e) {

                    // A null body, an empty data list or a missing handler for the view intent all
                    // end here as one upload error message.
                    try {

                        showSnackbar(messageView, getString(R.string.upload_error));
                    } catch (Exception c) {

                    }
                }
            }

            @Override
            public void onFailure(Call<UploadImageResult> call, Throwable t) {

                Log.i("onFailure", "" + t.getMessage());

                // Both onFailure callbacks show the network error and then dismiss the dialog.
                showSnackbar(messageView, getString(R.string.network_error));

                try {

                    if (loadingDialog != null && loadingDialog.isShowing()) {

                        loadingDialog.dismiss();
                    }

                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * Writes the bitmap as a PNG into a fixed folder on external storage, shows a confirmation
     * snackbar and asks the media scanner to index the file; fileName must not be null.
     */
    public File saveBitmapToStorage(Bitmap image, String fileName, RelativeLayout messageView) {

        String savePath = Environment.getExternalStorageDirectory().toString();
        File dir = new File(savePath + "/pifuShuangceng");

        // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream call
        // below fails inside the try.
        dir.mkdirs();

        // An empty name becomes a timestamp in seconds; for example, a clock of 1234567 ms gives
        // "pifuShuangceng1234.png". A non-empty name only gets ".png" appended.
        if (fileName.length() < 1) {

            fileName = "pifuShuangceng" + System.currentTimeMillis() / 1000 + ".png";

        } else {

            fileName = fileName + ".png";
        }


        OutputStream fOutputStream = null;
        File file = null;
        try {
            file = new File(dir, fileName);

            // An existing file with the same name is deleted first, so saving again overwrites it.
            if (file.exists()) file.delete();

            fOutputStream = new FileOutputStream(file);

            image.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);

            fOutputStream.flush();
            fOutputStream.close();
            // The snackbar is shown only after the stream has flushed and closed without an
            // exception.
            showSnackbar(messageView, getString(R.string.save_message));

            // Scanning the new path makes it visible to media and gallery apps; the completion
            // callback does nothing.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {

                }
            });

        } catch (Exception e) {
            // On any failure the exception is only printed, and the method still returns the File,
            // whose content may be missing or partial.
            e.printStackTrace();
        }

        return file;
    }


    /**
     * Writes a PNG into a folder under the app's cache directory and returns its File; nothing is
     * shown to the user.
     */
    public File saveBitmapToCache(Bitmap image, String fileName) {

        String savePath = getCacheDir().toString();
        File dir = new File(savePath + "/pifuShuangceng");
        dir.mkdirs();

        // The name always comes from the current second, so two saves within the same second use
        // the same name, and the delete below makes the second save overwrite the first.
        fileName = "pifuShuangceng" + System.currentTimeMillis() / 1000 + ".png";

        OutputStream fOutputStream = null;
        File file = null;
        try {
            file = new File(dir, fileName);

            if (file.exists()) file.delete();

            fOutputStream = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);

            fOutputStream.flush();
            fOutputStream.close();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return file;
    }


    /**
     * Turns x, y, width and height into a Rect with left, top, right and bottom edges; for example
     * (8, 8, 8, 8) gives Rect(8, 8, 16, 16).
     */
    public Rect createRect(int x, int y, int width, int height) {

        return new Rect(x, y, x + width, y + height);
    }
}
