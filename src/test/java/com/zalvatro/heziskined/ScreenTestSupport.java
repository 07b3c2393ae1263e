/*
 * Static helpers shared by the screen tests, all working through Robolectric shadows of the
 * application's services and the main looper. setWifi and install shape what ConnectivityManager
 * and PackageManager report. showsText searches a view tree for a text. await, click and
 * clickInDialog run the main looper after an action, so queued UI work finishes before assertions.
 * resetSnackbars clears static state left by earlier tests, and solid builds bitmaps of one
 * colour.
 */
package com.zalvatro.heziskined;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Small test helpers shared by the screen tests. */
final class ScreenTestSupport {

    /**
     * The private constructor prevents instances; every helper is static.
     */
    private ScreenTestSupport() {
    }

    /** Wi-Fi connected or not, mobile off (Robolectric's default networks have no type name). */
    static void setWifi(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are set, so a query for either gets a definite answer. The mobile
        // network is always disconnected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        // The detailed state and the simple state both follow connected, with subtype 0 and
        // availability true.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The type name is set by reflection because newInstance leaves it unset. Without this,
        // code that checks for names such as "WIFI" would find none.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Makes the package look installed with a launcher activity. */
    static void install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Installing the PackageInfo makes the package known to the package manager. Resolving a
        // launch intent also needs the launcher activity registered below.
        shadowOf(context.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Launcher";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        // The registered intent is MAIN plus LAUNCHER, restricted to the package, and it resolves
        // to an activity named after the package plus ".Launcher".
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    /** True if a TextView under root shows exactly this text. */
    static boolean showsText(View root, String text) {
        // contentEquals compares characters, so styled or other CharSequence text matches its
        // plain string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        // Searches children depth-first and returns on the first match. An empty group or a
        // non-matching leaf gives false.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Forgets the snackbar a previous test left showing: the design library keeps it in a static. */
    static void resetSnackbars() throws ClassNotFoundException {
        // Clearing the static singleton means the next snackbar starts with a new manager.
        ReflectionHelpers.setStaticField(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
    }

    /** Runs the main looper while background work (Glide, OkHttp) finishes, until the condition holds. */
    static void await(BooleanSupplier condition) {
        // Runs up to 400 rounds with a 25 ms sleep each, about ten seconds of waiting plus the
        // idle work, before failing with "timed out". The condition is checked after each idle, so
        // results posted back to the main thread are seen.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupted sleep becomes a test failure, because the method declares no
                // checked exceptions.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs the work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the latest dialog and returns the dialog shown then. */
    static Dialog clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns whichever dialog is latest after the click, which may be a new dialog the click
        // opened.
        return ShadowDialog.getLatestDialog();
    }

    static Bitmap solid(int width, int height, int colour) {
        // ARGB_8888 keeps all four channels, so eraseColor stores the colour, alpha included,
        // unchanged.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }
}
