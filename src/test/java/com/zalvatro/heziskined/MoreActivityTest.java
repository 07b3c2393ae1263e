/*
 * Checks the promo carousel screen under Robolectric. Each test builds and sets up its own
 * MoreActivity. The page helper moves the ViewPager to a position, drains the main looper so that
 * page's fragment is attached, and then finds the fragment by its "position" argument. The tests
 * cover the page count and indicator dots, each page's text and image, the download button's store
 * or launch intent, closing on back, and the depth transformer's alpha when zoom is off.
 */
package com.zalvatro.heziskined;

import static com.zalvatro.heziskined.ScreenTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zalvatro.heziskined.utils.DepthPageTransformer;

/** The promo carousel opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    /**
     * Smooth scrolling is off (false), so the page switch happens at once. Idling the looper then
     * runs the pending fragment transactions. The fragment is matched by its "position" argument
     * rather than by its index, so the order of the fragment manager's list doesn't matter.
     */
    private static View page(MoreActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("position") == position) {
                return fragment.getView();
            }
        }
        // Reached when no attached fragment carries the requested position, so the test fails and
        // names the position.
        throw new AssertionError("no page " + position);
    }

    @Test
    public void threePagesShowTitleSubtitleAndImageWithAnIndicator() {
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.pageIndicator)).getChildCount());

        int[] titles = {R.string.title_armormake, R.string.more_page2_title, R.string.more_page3_title};
        int[] subtitles = {R.string.more_page1_subtitle, R.string.more_page2_subtitle, R.string.more_page3_subtitle};
        int[] images = {R.drawable.more1, R.drawable.more2, R.drawable.more3};
        for (int i = 0; i < 3; i++) {
            View page = page(activity, i);
            assertEquals(activity.getString(titles[i]), ((TextView) page.findViewById(R.id.txtheadline)).getText().toString());
            assertEquals(activity.getString(subtitles[i]), ((TextView) page.findViewById(R.id.txtSubHeadline)).getText().toString());
            // Compares one pixel at (5, 5) of the shown bitmap with the same pixel of the decoded
            // resource. This confirms the image without comparing drawable objects, which are
            // separate instances.
            int shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.imagePreview)).getDrawable()).getBitmap().getPixel(5, 5);
            assertEquals(BitmapFactory.decodeResource(activity.getResources(), images[i]).getPixel(5, 5), shown);
        }
    }

    @Test
    public void downloadOpensTheStorePageOrTheInstalledApp() {
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();

        page(activity, 0).findViewById(R.id.btnDownload).performClick();
        assertEquals(Uri.parse("market://details?id=com.minecraft.wodeshijiepifu"),
                shadowOf(activity).getNextStartedActivity().getData());

        // Once install has registered a launcher activity for the package, a click on the third
        // page must produce a launch intent for that package with FLAG_ACTIVITY_NEW_TASK set.
        // Every page's button therefore targets the same package.
        install(activity, "com.minecraft.wodeshijiepifu");
        page(activity, 2).findViewById(R.id.btnDownload).performClick();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.minecraft.wodeshijiepifu", launch.getComponent().getPackageName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void backButtonAndBackKeyCloseTheScreen() {
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());

        // A second activity is needed because the first one is already finishing.
        MoreActivity other = Robolectric.buildActivity(MoreActivity.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void pagesWithoutZoomStayOpaque() {
        View page = new View(RuntimeEnvironment.getApplication());
        // At position 0.5 with zoom turned off, alpha must stay exactly 1; the tolerance is zero.
        new DepthPageTransformer(false).transformPage(page, 0.5f);
        assertEquals(1f, page.getAlpha(), 0f);
    }
}
