/*
 * Runs a paged tutorial of eight full-screen images, choosing the portrait or landscape set from
 * the orientation at the moment each page is built. Tapping a page moves the pager to the next
 * one. Tapping the last page, or pressing Back on a first run, opens ModulePageActivity and closes
 * the tutorial.
 */
package com.zenradex.phototrial.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.zenradex.phototrial.R;

public class TutorialPageActivity extends ZenraDexActivity {

    private ViewPager mPager;
    /**
     * Both arrays are indexed by the same pager position, and getCount uses the landscape length,
     * so the two arrays must keep the same length and page order.
     */
    private int[] contentsLandscape;
    private int[] contentsPortrait;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);
        init();
        TutorialScrollAdapter adapter = new TutorialScrollAdapter();
        mPager.setAdapter(adapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    private void init() {
        mPager = (ViewPager) findViewById(R.id.tutorial_pager);
        contentsLandscape = new int[]{R.drawable.rsz_tutorial_page_1, R.drawable.rsz_tutorial_page_2,
                R.drawable.rsz_tutorial_page_3, R.drawable.rsz_tutorial_page_4,
                R.drawable.rsz_tutorial_page_5, R.drawable.rsz_tutorial_page_6,
                R.drawable.rsz_tutorial_page_7, R.drawable.rsz_tutorial_page_8};
        contentsPortrait = new int[]{R.drawable.rsz_port_tutorial_page_1, R.drawable.rsz_port_tutorial_page_2,
                R.drawable.rsz_port_tutorial_page_3, R.drawable.rsz_port_tutorial_page_4,
                R.drawable.rsz_port_tutorial_page_5, R.drawable.rsz_port_tutorial_page_6,
                R.drawable.rsz_port_tutorial_page_7, R.drawable.rsz_port_tutorial_page_8};
    }

    @Override
    public void onBackPressed() {
        // On a first run, Back also goes to the module page; the flag is cleared first so this
        // happens once. super.onBackPressed still runs afterwards.
        if (MainActivity.isFirst) {
            MainActivity.isFirst = false;
            goToModulePage();
        }
        super.onBackPressed();
    }

    public class TutorialScrollAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Each page gets a new ImageView; none are recycled, and destroyItem removes them from
            // the container.
            ImageView imageView = new ImageView(TutorialPageActivity.this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            imageView.setBackgroundColor(getResources().getColor(
                    R.color.tutorial_bg));

            // The orientation is read when the page is built, and it only chooses which array
            // supplies the image.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                imageView.setImageResource(contentsPortrait[position]);
            } else {
                imageView.setImageResource(contentsLandscape[position]);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With eight pages, tapping position 7 leaves the tutorial, and tapping
                    // positions 0 to 6 advances the pager by one.
                    if (position == contentsLandscape.length - 1) {
                        goToModulePage();
                    } else if (position < contentsLandscape.length - 1) {
                        mPager.setCurrentItem(position + 1);
                    }
                }
            });

            // The view itself is the page key returned to the pager, and isViewFromObject matches
            // it by identity.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            return contentsLandscape.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }
    }

    private void goToModulePage() {
        // Clears any orientation lock before leaving. CLEAR_TOP reuses an existing
        // ModulePageActivity and drops activities above it, and finish removes the tutorial.
        // A page that a launch popup asked for on a first run is passed on to the module page.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Intent newActivity = new Intent(TutorialPageActivity.this,
                ModulePageActivity.class);
        newActivity.putExtra(MainActivity.NAVIGATE_PAGE, getIntent().getStringExtra(MainActivity.NAVIGATE_PAGE));
        newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newActivity);
        finish();
    }

}
