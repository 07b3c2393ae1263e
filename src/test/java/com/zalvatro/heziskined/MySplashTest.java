/*
 * Drives the launch sequence under Robolectric, with the location city supplied through the
 * "amap.city" system property. setUp clears both cityget.qq flags, binds an UnpaidBillingService
 * and reports Wi-Fi as disconnected. tearDown clears the property, so having no location stays the
 * default. StartApp.launch records in chain the name of each step it passes and must return
 * non-null for SlideUpActivity within the 30000 limit it is given. The ad test instead steps the
 * main looper by hand and looks at the screen before and after a six-second advance.
 */
package com.zalvatro.heziskined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher: location check, splash ad, SplashActivity, main screen; and its permission check. */
@RunWith(RobolectricTestRunner.class)
public class MySplashTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Two classes with the same name in different packages each hold a static flag. Static
        // state outlives a single test in the same JVM, so both flags are reset before every test.
        cityget.qq = false;
        com.example.oppom3d.cityget.qq = false;
        StartApp.bindBilling(app, new UnpaidBillingService());
        ScreenTestSupport.setWifi(app, false);
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so a city left set here would change later tests that
        // expect no location.
        System.clearProperty("amap.city");
    }

    @Test
    public void withNoLocationTheLauncherLeadsToTheMainScreen() throws Exception {
        List<String> chain = new ArrayList<>();
        assertNotNull(StartApp.launch(app, SlideUpActivity.class, chain, 30000));
        assertEquals(Arrays.asList("mysplash", "SplashActivity", "SlideUpActivity"), chain);
    }

    @Test
    public void inOneOfTheTwoCitiesNoAdIsShown() throws Exception {
        // With this city the chain matches the no-location case, and cityget.qq stays false.
        System.setProperty("amap.city", "深圳市");
        List<String> chain = new ArrayList<>();
        assertNotNull(StartApp.launch(app, SlideUpActivity.class, chain, 30000));
        assertEquals(Arrays.asList("mysplash", "SplashActivity", "SlideUpActivity"), chain);
        assertFalse(cityget.qq);
    }

    @Test
    public void elsewhereTheSplashAdRunsBeforeSplashActivity() {
        System.setProperty("amap.city", "北京市");
        mysplash splash = Robolectric.buildActivity(mysplash.class).setup().get();
        // idle runs only the tasks that are due now. The delayed hop to SplashActivity has
        // therefore not happened yet, which is why no started activity is expected.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(cityget.qq);
        assertEquals("AD", adView(splash).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advancing the clock by six seconds runs the delayed step, which starts SplashActivity
        // and finishes the splash screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permissionCheckAsksForTheMissingDangerousPermissions() {
        // Registering protection levels lets the check tell normal permissions from dangerous
        // ones. READ_EXTERNAL_STORAGE is already granted, so only WRITE_EXTERNAL_STORAGE and
        // ACCESS_COARSE_LOCATION should be requested, and the asserted list fixes their order.
        addPermission(Manifest.permission.INTERNET, PermissionInfo.PROTECTION_NORMAL);
        addPermission(Manifest.permission.ACCESS_NETWORK_STATE, PermissionInfo.PROTECTION_NORMAL);
        addPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PermissionInfo.PROTECTION_DANGEROUS);
        addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionInfo.PROTECTION_DANGEROUS);
        addPermission(Manifest.permission.ACCESS_COARSE_LOCATION, PermissionInfo.PROTECTION_DANGEROUS);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // HelpActivity serves only as the host activity handed to the static check.
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();

        mysplash.mypermisioncheck(activity);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(request.requestedPermissions));
    }

    /** The ad shown in the splash screen's ad frame (the first child of its container). */
    private static TextView adView(mysplash splash) {
        ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
        // Walks the layout: the content view's first child, then that child's first child (the ad
        // frame), then the frame's first child. Any change to this nesting makes the casts fail.
        ViewGroup frame = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        return (TextView) frame.getChildAt(0);
    }

    private void addPermission(String name, int protectionLevel) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.protectionLevel = protectionLevel;
        shadowOf(app.getPackageManager()).addPermissionInfo(info);
    }
}
