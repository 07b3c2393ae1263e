package com.zalvatro.heziskined;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the host's part and no more. Starts the skin server stand-in (SkinServerHost),
 * binds the billing stand-in, launches the launcher
 * activity of the manifest and follows each started activity until the main screen is up, then
 * prints the chain of screens and the texts shown and saves a PNG of the screen under target/.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SkinServerHost.start();
        bindBilling(app, new UnpaidBillingService());
        ScreenTestSupport.setWifi(app, true);
        List<String> chain = new ArrayList<>();
        Activity main = launch(app, SlideUpActivity.class, chain, 30000);
        System.out.println("Screens: " + String.join(" -> ", chain));
        assertNotNull("the main screen did not come up", main);
        System.out.println("Texts shown:");
        for (String text : textsShown(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = new File("target/start-screen.png");
        savePng(main.getWindow().getDecorView(), png);
        System.out.println("Screen saved: " + png.getPath());
    }

    /** Answers the app's bindService intent for Play billing with this billing stand-in. */
    static void bindBilling(Application app, IBinder billing) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
    }

    /**
     * Launches the manifest's launcher activity and follows each started activity until one of
     * class target is up (null when it is not reached within timeoutMillis of real time).
     * The names of the screens are added to chain.
     */
    static Activity launch(Application app, Class<? extends Activity> target, List<String> chain,
            long timeoutMillis) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> controller = start(intent, chain);
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            Activity current = controller.get();
            if (target.isInstance(current) && ready(current)) {
                return current;
            }
            // SplashActivity waits on a real thread, and the network answers on its own: let
            // real time pass, then run what was posted to the main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(current).getNextStartedActivity();
            // follow the app's own screens (a permission request has no component)
            if (next != null && next.getComponent() != null) {
                controller.pause().stop();
                if (current.isFinishing()) {
                    controller.destroy();
                }
                controller = start(next, chain);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent, List<String> chain)
            throws ClassNotFoundException {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        chain.add(type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The main screen is ready once its spinner is gone. */
    private static boolean ready(Activity activity) {
        View spinner = activity.findViewById(R.id.loadingBar);
        return spinner == null || spinner.getVisibility() != View.VISIBLE;
    }

    static List<String> textsShown(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(textsShown(group.getChildAt(i)));
            }
        }
        return texts;
    }

    static void savePng(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
