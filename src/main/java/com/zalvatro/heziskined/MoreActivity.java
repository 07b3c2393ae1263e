package com.zalvatro.heziskined;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvatro.heziskined.utils.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class MoreActivity extends BaseActivity {

    private SkinPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private CircleIndicator pageIndicator;
    private TextView backButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_layout);

        final View promptsView = findViewById(android.R.id.content);
        setAllTypefaceMinecraftia(promptsView);

        backButton = (TextView) findViewById(R.id.back_button);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageIndicator = (CircleIndicator) findViewById(R.id.pageIndicator);
        pagerAdapter = new SkinPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setPageTransformer(true, new DepthPageTransformer(true));
        viewPager.setAdapter(pagerAdapter);

        // Bound after setAdapter so the indicator can read the page count from the pager's
        // adapter.
        pageIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        // Every callback is empty, so page changes trigger nothing beyond the pager's own
        // scrolling and the indicator update.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(final int state) {

            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
            }

        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MoreActivity.this.finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MoreActivity.this.finish();
    }

    /**
     * FragmentPagerAdapter keeps the fragments that getItem returns in the FragmentManager, so
     * getItem normally runs once per position rather than on every swipe.
     */
    public class SkinPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must not exceed the three entries each SkinPageFragment puts in its lists; a fourth page
         * would make titles.get(3) throw IndexOutOfBoundsException.
         */
        int count = 3;

        Context context;

        public SkinPagerAdapter(final FragmentManager fm, final Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(final int position) {
            // The page index travels in the arguments Bundle rather than a constructor, so it
            // survives the framework re-creating the fragment through its no-argument constructor.
            final Fragment fragment = new SkinPageFragment();
            final Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Static so the framework can instantiate it without an enclosing MoreActivity instance.
     */
    public static class SkinPageFragment extends Fragment {

        private List<String> titles;
        private List<String> subtitles;
        private List<Integer> imageIds;
        private int position;

        private ImageView previewImage;
        private ImageView downloadButton;
        private TextView titleText;
        private TextView subtitleText;


        @Override
        public View onCreateView(final LayoutInflater inflater,
                final ViewGroup container, final Bundle savedInstanceState) {
            final View rootView =
                    inflater.inflate(R.layout.more_page_fragment_layout, container, false);

            // Falls back to page 0 if the argument is missing.
            position = getArguments().getInt("position", 0);
            Log.i("skinPosition", "" + position);

            // The lists are rebuilt on every onCreateView, and index i in each list belongs to
            // page i, so all three must stay the same length and order. For example, position 2
            // shows more_page3_title, more_page3_subtitle and more3.
            titles = new ArrayList<String>();
            subtitles = new ArrayList<String>();
            imageIds = new ArrayList<Integer>();

            titles.add(getString(R.string.title_armormake));
            titles.add(getString(R.string.more_page2_title));
            titles.add(getString(R.string.more_page3_title));

            subtitles.add(getString(R.string.more_page1_subtitle));
            subtitles.add(getString(R.string.more_page2_subtitle));
            subtitles.add(getString(R.string.more_page3_subtitle));

            imageIds.add(R.drawable.more1);
            imageIds.add(R.drawable.more2);
            imageIds.add(R.drawable.more3);

            previewImage = (ImageView) rootView.findViewById(R.id.imagePreview);
            downloadButton = (ImageView) rootView.findViewById(R.id.btnDownload);
            titleText = (TextView) rootView.findViewById(R.id.txtheadline);
            subtitleText = (TextView) rootView.findViewById(R.id.txtSubHeadline);

            titleText.setText(titles.get(position).trim());
            subtitleText.setText(subtitles.get(position).trim());

            previewImage.setImageResource(imageIds.get(position));

            // Loaded from assets each time the view is created; createFromAsset throws if the font
            // file is absent at this path.
            final Typeface mFont = Typeface.createFromAsset(getActivity().getAssets(), "minecraftia/minecraftia.ttf");
            titleText.setTypeface(mFont);
            subtitleText.setTypeface(mFont);


            downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    // All three branches pass the same package, and any position outside 0 to 2
                    // does nothing on tap.
                    if (position == 0) {
                        launchAppOrMarket("com.minecraft.wodeshijiepifu");
                    } else if (position == 1) {
                        launchAppOrMarket("com.minecraft.wodeshijiepifu");
                    } else if (position == 2) {
                        launchAppOrMarket("com.minecraft.wodeshijiepifu");
                    }
                }
            });


            return rootView;
        }

        public void launchAppOrMarket(final String appName) {

            if (isAppInstalled(appName)) {

                try {

                    // Launch the installed app
                    final Intent intent =
                            getActivity().getPackageManager().getLaunchIntentForPackage(
                                    appName);

                    // getLaunchIntentForPackage returns null for a package without a launcher
                    // activity. In that case nothing happens, because no exception is thrown to
                    // reach the store fallback.
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                } catch (final Exception e) {

                    // Any exception while launching falls back to the same store flow as the
                    // not-installed branch.
                    final Uri uri = Uri.parse("market://details?id=" + appName);
                    final Intent goToMarket =
                            new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY drops the store screen from the back stack once the user leaves
                    // it. NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(goToMarket);
                    } catch (final ActivityNotFoundException ex) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + appName)));


                    }

                }

            } else {
                // Launch Google Play store
                final Uri uri = Uri.parse("market://details?id=" + appName);
                final Intent goToMarket =
                        new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(goToMarket);
                } catch (final ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + appName)));

                }

            }
        }

        /**
         * Scans the full list from getInstalledApplications(0) and stops at the first exact
         * package-name match. It returns false when nothing matches, including when the list is
         * empty.
         */
        public boolean isAppInstalled(final String packageName) {
            boolean installed = false;

            final List<ApplicationInfo> packages =
                    getActivity().getPackageManager().getInstalledApplications(0);
            for (final ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(packageName)) {
                    installed = true;
                    break;
                }
            }
            return installed;
        }
    }
}
