/*
 * Fetches the list of similar courses and lays it out as tappable image tiles, each opening a
 * store page built from a string resource plus the item's store ID. onCreate starts a loading
 * animation and a Timer whose first run starts a background fetch. The fetch fills coursesList and
 * signals a main-thread Handler, which cancels the Timer and calls loadImages. If the Timer runs
 * again before that signal, or the device is offline, lostInternet swaps the content for a retry
 * screen. The raw response is cached in this activity's preferences, and a changed response clears
 * the image memory cache.
 */
package com.zenradex.phototrial.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.SimilarCourses;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.network.RequestTask;
import com.zenradex.phototrial.utils.JsonParser;
import com.zenradex.phototrial.utils.UniversalImageLoader;
import com.zenradex.phototrial.views.ScrollableGridView;
import com.zenradex.phototrial.views.SquareImageView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows similar courses as image tiles that open their store page when tapped. Loading runs on a
 * thread that a Timer starts. Portrait splits the list around one size-2 item. Landscape fills
 * fixed left, center and right grids plus a horizontal grid.
 */
public class SimilarCoursesPageActivity extends ZenraDexActivity {

    /**
     * Only the landscape branch of loadImages gives these grids adapters, and lostInternet hides
     * mGridView in landscape; portrait builds its grids in code instead.
     */
    private GridView mGridView,
            centerGridView,
            leftGridView,
            rightGridView;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Written by the fetch thread and read on the main thread after the Handler message arrives.
     * The landscape branch of loadImages removes items from this list as it assigns them, so the
     * list is consumed there.
     */
    private List<SimilarCourses> coursesList;
    private AnimationDrawable animation;
    private ImageView imageAnim;
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;
    /**
     * Set by the first Timer run and never cleared in this class, so any later run that finds
     * loading unfinished treats it as a timeout.
     */
    private boolean timeExpired;
    private SharedPreferences sPrefResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.similar_activity);
        AppManager.setFont((ViewGroup) findViewById(R.id.similarPageLayuout),
                Font.DEFAULT.getTypeFace());
        initInfoBarTitle();
        initPage();
        initImageLoader();

        // AnimationDrawable is a Runnable, so posting it queues its run on the UI thread once the
        // view is attached, which starts the frame cycle.
        imageAnim.setImageDrawable(animation);
        imageAnim.post(animation);
        // The Timer period in milliseconds, and so the longest the fetch may take. With a value of
        // 8000, runs come at 0, 8000 and 16000 ms, and a fetch still pending at the 8000 ms run is
        // treated as failed.
        final int maxTime = getResources().getInteger(
                R.integer.similar_page_loading_max_time);
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // A second run means loading failed or took longer than maxTime
                if (!AppManager.getInstance().isConnectedToInternet()
                        || timeExpired) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelTimer();
                            lostInternet();
                        }
                    });
                } else {
                    timeExpired = true;
                    // The fetch runs on its own thread, so a blocked request leaves this Timer
                    // free for the next run, which times it out.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This is the app-wide preferences file named by
                            // AppManager.getAppName, which holds the stored login. It is separate
                            // from the activity-private file that saveText and loadText use.
                            SharedPreferences sPref = getSharedPreferences(
                                    AppManager.getAppName(), MODE_PRIVATE);
                            try {
                                // Blocks this thread until the request completes.
                                getSimilarCourses();
                            } catch (Exception e) {
                                // On any failure this re-authenticates (device, or stored email and
                                // password) and retries once. A second failure is only logged and
                                // left to the next run of the task, which shows the error screen.
                                if (!AppManager.getInstance().getIsLoggedIn()) {
                                    Request.AuthenticateDevice(SimilarCoursesPageActivity.this);
                                } else {
                                    // The stored isSalt flag becomes a byte, 1 when true and 0
                                    // otherwise, and is passed to Login along with the stored
                                    // password and email.
                                    byte salt = 0;
                                    if (sPref.getBoolean("isSalt", false)) {
                                        salt = 1;
                                    }
                                    Request.Login(
                                            sPref.getString("pass", null),
                                            sPref.getString("email", null),
                                            SimilarCoursesPageActivity.this, salt, true);
                                }
                                try {
                                    getSimilarCourses();
                                } catch (InterruptedException | ExecutionException
                                        | JSONException e1) {
                                    e1.printStackTrace();
                                    return;
                                }
                            }
                            // Reached only after a fetch succeeds. The empty message wakes the
                            // main-thread Handler, which never reads its what value.
                            handler.sendEmptyMessage(0);
                        }
                    }).start();
                }
            }
        };

        // Created on the main thread in onCreate, so the Handler is bound to the main looper and
        // handleMessage runs where views may be changed. It is assigned before the Timer is
        // scheduled, so the fetch thread always finds it set.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                cancelTimer();
                loadImages();
            }
        };
        // A delay of 0 makes the first run immediate. Later runs come every maxTime ms until
        // cancelTimer is called.
        timer.scheduleAtFixedRate(timerTask, 0, maxTime);
    }

    /**
     * Stops all future runs, though a run already in progress finishes, and purge drops the
     * cancelled task from the queue. A cancelled Timer cannot schedule again, and onResume does
     * not create a new one.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Blocks the calling thread on RequestTask's get until the server answers, so it must not run
     * on the main thread. The request body is an empty JSON object. coursesList is replaced before
     * the cache check. When the response text differs from the stored copy, it is saved and the
     * image loader's memory cache is cleared, so icons are not served from stale memory entries.
     */
    private void getSimilarCourses() throws JSONException,
            ExecutionException, InterruptedException {
        JSONObject data = new JSONObject();
        String result = new RequestTask().execute(data.toString(),
                "GetSimilarCourses").get();
        coursesList = JsonParser.getSimilarCourses(result);
        String sPrefResultString = loadText();
        if (!sPrefResultString.equals(result)) {
            saveText(result);
            if (imageLoader.isInited())
                imageLoader.clearMemoryCache();
        }
    }

    /**
     * getPreferences is this activity's own preferences file. commit writes synchronously; in this
     * class only the fetch thread reaches this.
     */
    private void saveText(String result) {
        sPrefResult = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor ed = sPrefResult.edit();
        ed.putString("result", result);
        ed.commit();
    }

    private String loadText() {
        sPrefResult = getPreferences(MODE_PRIVATE);
        return sPrefResult.getString("result", "");

    }

    /**
     * Must run before onCreate uses animation and imageAnim.
     */
    public void initPage() {
        mGridView = (GridView) findViewById(R.id.gridView);
        centerGridView = (GridView) findViewById(R.id.centerGridView);
        leftGridView = (GridView) findViewById(R.id.leftGridView);
        rightGridView = (GridView) findViewById(R.id.rightGridView);
        animation = (AnimationDrawable) getResources().getDrawable(
                R.drawable.loading_animation);
        imageAnim = (ImageView) findViewById(R.id.loaderImage);
    }

    /**
     * Initialises the shared loader only if it is not already initialised, so later screens reuse
     * its configuration. Must run before loadImages or any adapter calls displayImage.
     */
    private void initImageLoader() {
        imageLoader = UniversalImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader
                    .init(UniversalImageLoader
                            .initUniversalLoaderConfiguration(SimilarCoursesPageActivity.this));
        }
        options = UniversalImageLoader.getOptions();
    }

    private void initInfoBarTitle() {
        TextView similarText = (TextView) findViewById(R.id.textViewName);
        String title = getResources().getString(R.string.similar_courses);
        similarText.setText(title.toUpperCase());
    }

    @Override
    public void onBackPressed() {
        AppManager.onBack(this);
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops further Timer runs, so no timeout screen appears while the activity is paused. A
        // fetch thread that has already started still sends its message to the Handler.
        cancelTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks connectivity on every resume and shows the retry screen at once, without
        // waiting for the Timer.
        if (!AppManager.getInstance().isConnectedToInternet()) {
            lostInternet();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the loader and whichever content container the current orientation uses, then shows
     * the error panel. Retry finishes this instance and starts a fresh one with the same Intent,
     * which restarts the whole load.
     */
    public void lostInternet() {
        findViewById(R.id.loadingLayout).setVisibility(View.GONE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.images_scroll).setVisibility(View.GONE);
        } else {
            findViewById(R.id.top).setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
        }
        findViewById(R.id.errorDialogLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.btnRetry).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        startActivity(getIntent());
                    }
                });
    }

    /**
     * Builds a two-column grid with no spacing for the portrait list. The empty StateListDrawable
     * selector gives taps no highlight, so the padding change in SimilarTouchListener is the only
     * press feedback.
     */
    public ScrollableGridView getScrollableGridView(){
        ScrollableGridView gridView = new ScrollableGridView(this);
        gridView.setGravity(Gravity.CENTER);
        gridView.setVerticalSpacing(0);
        gridView.setHorizontalSpacing(0);
        gridView.setNumColumns(2);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setSelector(new StateListDrawable());
        gridView.setExpanded(true);

        return gridView;
    }

    /**
     * Runs on the main thread through the Handler once coursesList is set. Any exception while
     * building the layout is caught and printed, which leaves the loader hidden and the grids as
     * they are.
     */
    public void loadImages() {
        animation.stop();
        findViewById(R.id.loadingLayout).setVisibility(View.GONE);
        try {
            if (AppManager.getInstance().isConnectedToInternet()) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    String[] imageUrls = new String[coursesList.size()];
                    String[] storeID = new String[coursesList.size()];

                    String imgUrlBig = "";
                    String storeIdBig = null;
                    List<SimilarCourses> imgUrlTopList = null;
                    List<SimilarCourses> imgUrlBelowList = null;

                    boolean hasBigImage = false;
                    LinearLayout linearLayoutImages = (LinearLayout) findViewById(R.id.images_layout);
                    // Walks the list until the first item of size 2; subList returns views over
                    // coursesList. With sizes 1,1,2,1, index 2 is the big item, the top list holds
                    // items 0 and 1, the below list holds item 3, and the loop stops. With no
                    // size-2 item, every item goes into imageUrls and storeID for a single grid.
                    for (int i = 0; i < coursesList.size(); i++) {
                        if (coursesList.get(i).getSize() == 2) {
                            hasBigImage = true;
                            imgUrlTopList = coursesList.subList(0, i);
                            imgUrlBig = coursesList.get(i).getIconUrl();
                            storeIdBig = coursesList.get(i).getStoreID();
                            imgUrlBelowList = coursesList.subList(i+1,
                                    coursesList.size());
                            break;
                        }
                        imageUrls[i] = coursesList.get(i).getIconUrl();
                        storeID[i] = coursesList.get(i).getStoreID();
                    }
                    if (hasBigImage) {
                        String imgUrlTop[] = new String[imgUrlTopList.size()];
                        String storeIdTop[] = new String[imgUrlTopList.size()];

                        for (int i = 0; i < imgUrlTopList.size(); i++) {
                            imgUrlTop[i] = imgUrlTopList.get(i).getIconUrl();
                            storeIdTop[i] = imgUrlTopList.get(i).getStoreID();
                        }

                        String imgUrlBelow[] = new String[imgUrlBelowList
                                .size()];
                        String storeIdBelow[] = new String[imgUrlBelowList
                                .size()];

                        for (int i = 0; i < imgUrlBelowList.size(); i++) {
                            imgUrlBelow[i] = imgUrlBelowList.get(i).getIconUrl();
                            storeIdBelow[i] = imgUrlBelowList.get(i).getStoreID();
                        }

                        SquareImageView bigImage = new SquareImageView(this);
                        final float scale = getResources()
                                .getDisplayMetrics().density;
                        // Converts 5 dp to pixels with rounding. At density 1.5, 5*1.5+0.5 = 8.0
                        // gives 8 px; at density 2.0, 10.5 truncates to 10 px.
                        int dps = (int) (5 * scale + 0.5f);
                        bigImage.setPadding(dps, dps, dps, dps);

                        imageLoader.displayImage(imgUrlBig, bigImage,
                                options);
                        GridView gridViewTop = getScrollableGridView();
                        GridView gridViewBelow = getScrollableGridView();


                        // Each view is appended to images_layout, so the order of these calls is
                        // the on-screen order: the items before the big one, then the big one,
                        // then the rest.
                        linearLayoutImages.addView(gridViewTop);
                        linearLayoutImages.addView(bigImage);
                        linearLayoutImages.addView(gridViewBelow);

                        gridViewTop.setAdapter(new ImageAdapter(imgUrlTop,
                                storeIdTop));
                        gridViewBelow.setAdapter(new ImageAdapter(imgUrlBelow,
                                storeIdBelow));

                        bigImage.setOnTouchListener(new SimilarTouchListener(
                                bigImage, storeIdBig));
                    } else {
                        GridView gridView = getScrollableGridView();
                        linearLayoutImages.addView(gridView);

                        gridView.setAdapter(new ImageAdapter(imageUrls,
                                storeID));
                    }
                } else {
                    // Landscape uses fixed slots: one center tile, two left, two right, and the
                    // horizontal grid takes whatever remains.
                    String[] centerImage = new String[1];
                    String[] centerStoreId = new String[1];

                    String[] leftImages = new String[2];
                    String[] leftStoreId = new String[2];

                    String[] rightImages = new String[2];
                    String[] rightStoreId = new String[2];

                    // Pulls every size-2 item out of the list, and remove(i--) keeps the index on
                    // the element that slid into the removed slot. If several size-2 items exist,
                    // the last one takes the center; if none exist, centerImage[0] stays null.
                    for (int i = 0; i < coursesList.size(); i++) {
                        if (coursesList.get(i).getSize() == 2) {
                            centerImage[0] = coursesList.get(i).getIconUrl();
                            centerStoreId[0] = coursesList.get(i).getStoreID();
                            coursesList.remove(i--);
                        }
                    }

                    // Takes the first four remaining items in order, always removing from the
                    // front. For example, once the center item is removed from A,B,C,D,E,F, left
                    // gets A,B, right gets C,D, and the horizontal grid gets E,F. With fewer than
                    // four items, get(0) throws and this method's catch prints the exception.
                    for (int i = 0; i < 4; i++) {
                        if (i < 2) {
                            leftImages[i] = coursesList.get(0).getIconUrl();
                            leftStoreId[i] = coursesList.get(0).getStoreID();
                        } else {
                            rightImages[i - 2] = coursesList.get(0).getIconUrl();
                            rightStoreId[i - 2] = coursesList.get(0).getStoreID();
                        }
                        coursesList.remove(0);
                    }

                    String[] horizontalImages = new String[coursesList.size()];
                    String[] horizontalStoreId = new String[coursesList.size()];
                    for (int i = 0; i < coursesList.size(); i++) {
                        horizontalImages[i] = coursesList.get(i).getIconUrl();
                        horizontalStoreId[i] = coursesList.get(i).getStoreID();
                    }
                    centerGridView.setAdapter(new ImageAdapter(centerImage,
                            centerStoreId));
                    leftGridView.setAdapter(new ImageAdapter(leftImages,
                            leftStoreId));
                    rightGridView.setAdapter(new ImageAdapter(rightImages,
                            rightStoreId));
                    mGridView.setAdapter(new ImageAdapter(horizontalImages,
                            horizontalStoreId));
                }
            } else {
                lostInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapts two parallel arrays: position n shows mImageUrls[n] and opens the store page for
     * marketUrl[n], so the arrays must be the same length. getCount uses only the image array.
     */
    public class ImageAdapter extends BaseAdapter {
        private String mImageUrls[];
        private String marketUrl[];

        public ImageAdapter(String[] imageUrls,
                            String[] marketUrl) {
            this.mImageUrls = imageUrls;
            this.marketUrl = marketUrl;
        }

        @Override
        public int getCount() {
            return this.mImageUrls.length;
        }

        @Override
        public Object getItem(int position) {
            return this.mImageUrls[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SquareImageView imageView;
            // Recycled views are reused; otherwise a fresh one is inflated from item_similar,
            // whose root must be a SquareImageView for the cast to succeed.
            if (convertView == null) {
                imageView = (SquareImageView) getLayoutInflater().inflate(R.layout.item_similar, parent, false);
            } else {
                imageView = (SquareImageView) convertView;
            }

            imageLoader.displayImage(mImageUrls[position], imageView,
                    options);
            // A new listener is set on every bind and replaces the one from the view's previous
            // position, so a recycled tile opens the right store ID.
            imageView.setOnTouchListener(new SimilarTouchListener(imageView,
                    marketUrl[position]));
            return imageView;
        }
    }

    /**
     * Gives press feedback by padding the view inward, and opens the store page on release.
     */
    private class SimilarTouchListener implements View.OnTouchListener {

        private View mView;
        private String marketUrl;

        public SimilarTouchListener(View v, String s) {
            mView = v;
            marketUrl = s;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Padding values here are raw pixels, not dp. Release and cancel both restore 5 px,
            // but only release navigates.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mView.setPadding(15, 15, 15, 15);
                    break;

                case MotionEvent.ACTION_UP:
                    mView.setPadding(5, 5, 5, 5);

                    // onTouch already runs on the UI thread, so runOnUiThread runs this block at
                    // once. The URI is the market_url string resource followed by the item's store
                    // ID.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String market = getResources().getString(
                                    R.string.market_url);
                            intent.setData(Uri.parse(new StringBuilder(market)
                                    .append(marketUrl).toString()));
                            startActivity(intent);

                        }

                    });
                    break;

                case MotionEvent.ACTION_CANCEL:
                    mView.setPadding(5, 5, 5, 5);
                    break;

                default:
                    break;
            }
            // Consuming every event, ACTION_DOWN included, is what makes the view receive the
            // matching ACTION_UP or ACTION_CANCEL.
            return true;
        }

    }

}
