/*
 * Shows the current course as a screen of module tiles, each coloured and enabled from the user's
 * lesson statistics, plus a course-wide progress bar and the user's points. onCreate binds the
 * views and preferences, builds the tiles, fills the progress bar and points, then may forward to
 * a page named in the launching intent. Statistics are read as one flat list in course lesson
 * order, so a module's lessons start at the sum of the earlier modules' lesson counts. On each
 * resume the screen shows a connection error, or starts a background update when the stored time
 * stamp is old enough and rebuilds the tiles on the UI thread if the course changed.
 */
package com.zenradex.phototrial.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.enums.BGColor;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.enums.ImageColor;
import com.zenradex.phototrial.enums.TextColor;
import com.zenradex.phototrial.models.Course;
import com.zenradex.phototrial.models.Statistic;
import com.zenradex.phototrial.utils.UpdateData;
import com.zenradex.phototrial.views.ModuleElement;
import com.zenradex.phototrial.views.ModuleLayout;

import java.util.List;

public class ModulePageActivity extends ZenraDexActivity{

    private LinearLayout contentLayout;
    /**
     * Height of the last centred, left or right row, set by a global layout listener in
     * createModules; it stays 0 until that listener runs, which makes the scroll step skip.
     */
    private int layoutHeight;
    private SharedPreferences coursePagePrefs;
    private SharedPreferences.Editor coursePagePrefEditor;
    /**
     * Set by checkForUpdate and then written by saveUpdatedDate, so saveUpdatedDate stores a fresh
     * value only when checkForUpdate ran first.
     */
    private int currentSeconds;
    /**
     * Number of tiles that were not left grey and did not fill the right slot of a pair; the
     * scroll runnable uses it to pick how far down to scroll.
     */
    private int moduleCount = 0;
    protected UpdateData mUpdateData;
    protected Object thisThis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity);
        AppManager.setFont((ViewGroup) findViewById(R.id.drawer_layout), Font.DEFAULT.getTypeFace());
        // initPage must run before createModules, because it sets contentLayout and the
        // preferences that the later steps use.
        initPage();
        createModules(false);
        initProgressBar();
        initPoint();
        // Runs last so the module page is fully built before any requested page is opened on top
        // of it.
        doesNavigate();
    }

    // Opens the page requested through the intent, if any
    private void doesNavigate() {
        // A missing extra, or a name choosePage does not map to a class, leaves the user on this
        // page.
        String param = getIntent().getStringExtra(MainActivity.NAVIGATE_PAGE);
        if (param != null) {
            Class cls = choosePage(param);
            if (cls != null) {
                startActivity(new Intent(this, cls));
            }
        }
    }

    // Click events -----------------------------------------
    public void relSimulate_Click(View view) {
    }


   // Method of Calling the UI Elements
    public void initPage() {
        contentLayout = (LinearLayout) findViewById(R.id.module_content);
        coursePagePrefs = getSharedPreferences(AppManager.getAppName(), MODE_PRIVATE);
        coursePagePrefEditor = coursePagePrefs.edit();
    }

    // Creates the module views of the course according to the user's progress
    public void createModules(boolean updated) {
        // Any exception in the block below, such as no course being loaded, sends the user back to
        // MainActivity with the back stack cleared and closes this page.
        float fontScale = getResources().getConfiguration().fontScale;

        try {
            Course course = AppManager.getInstance().getCourse();
            TextView courseTitle = (TextView) findViewById(R.id.textViewName);
            courseTitle.setText(course.getName().toUpperCase());

            List<com.zenradex.phototrial.models.Module> modules = course.getAllModules();
            ModuleLayout moduleLayout = new ModuleLayout(this);
            LinearLayout collectLayout = null;
            List<Statistic> statistics = AppManager.getInstance().getProgress().getAllStatistics();
            // left says whether the next paired tile goes in the left slot; exist is true while a
            // pair row holds only its left tile.
            boolean left = true, exist = false;
            int score, moduleLessonsSizeNoQuiz, moduleSizesTillCurrent,
                    progressScore, moduleLessonsSize;

            int courseId = course.getId();
            LinearLayout collectDoubleLayout = moduleLayout.getDoubleContent();

            for (int i = 0; i < modules.size(); i++) {
                score = 0;
                moduleLessonsSizeNoQuiz = 0;
                moduleSizesTillCurrent = 0;
                progressScore = 0;

                ModuleElement moduleElement = new ModuleElement(this, updated);
                com.zenradex.phototrial.models.Module module = modules.get(i);

                moduleElement.setCourseId(courseId);
                moduleElement.setModuleId(module.getId());
                moduleElement.setTitle(module.getName());

                moduleLessonsSize = module.getAllLessons().size();

                // Offset of this module's first lesson in the flat statistics list; for modules of
                // 3 and 4 lessons, module index 2 starts at 7.
                for (int j = 0; j < i; j++) {
                    moduleSizesTillCurrent += modules.get(j).getAllLessons().size();
                }

                for (int j = 0; j < module.getAllLessons().size(); j++) {
                    // Only lessons whose type is "0" count towards the score denominator;
                    // completed lessons of any type raise score.
                    if (module.getLesson(j).getType().equals("0"))
                        moduleLessonsSizeNoQuiz++;
                    // Lessons beyond the end of the statistics list count as not completed;
                    // progressScore ends as the position, from 1, of the last completed lesson in
                    // this module.
                    if (j + moduleSizesTillCurrent < statistics.size())
                        if (statistics.get(j + moduleSizesTillCurrent).getIsCompleted()) {
                            score++;
                        progressScore = j + 1;
                    }
                }

                // A module with no type "0" lessons uses its total lesson count as the
                // denominator, so setScore never receives 0 as the total.
                if (moduleLessonsSizeNoQuiz == 0) {
                    moduleLessonsSizeNoQuiz = module.getAllLessons().size();
                }

                moduleElement.setScore(score, moduleLessonsSizeNoQuiz);

                // If the last lesson of the previous module is completed, this module is activated
                int finalI = i;
                // A later module unlocks only when the last lesson of the module before it, at
                // index moduleSizesTillCurrent - 1, is completed; otherwise it keeps
                // ModuleElement's default look and gets no click listener.
                if (i - 1 >= 0) {
                    if (statistics.size() >= moduleSizesTillCurrent &&
                            statistics.get(moduleSizesTillCurrent - 1).getIsCompleted()) {
                        moduleElement.setBgColor(BGColor.BLUE);
                        moduleElement.setTitleColor(TextColor.BLUE);
                        moduleElement.setImageColor(ImageColor.ENABLED);
                        moduleElement.setScore(score, moduleLessonsSizeNoQuiz);
                        moduleElement.setProgressBar(progressScore, moduleLessonsSize);
                        moduleElement.setOnModuleClickListener(new ModuleElement.OnModuleClickListener() {
                            @Override
                            public void onModuleClick(View v) {
                                goToCoursePage(finalI);
                            }
                        });
                    }
                } else if(i == 0) {
                    moduleElement.setBgColor(BGColor.BLUE);
                    moduleElement.setTitleColor(TextColor.BLUE);
                    moduleElement.setImageColor(ImageColor.ENABLED);
                    moduleElement.setScore(score, moduleLessonsSizeNoQuiz);
                    moduleElement.setProgressBar(progressScore, moduleLessonsSize);
                    moduleElement.setOnModuleClickListener(new ModuleElement.OnModuleClickListener() {
                        @Override
                        public void onModuleClick(View v) {
                            goToCoursePage(0);
                        }
                    });
                }

                // If the last lesson of this module is completed, module is completed
                if (statistics.size() - moduleSizesTillCurrent >= moduleLessonsSize) {
                    if (statistics.get(moduleSizesTillCurrent + moduleLessonsSize - 1).getIsCompleted()) {
                        moduleElement.setBgColor(BGColor.GREEN);
                        moduleElement.setTitleColor(TextColor.BLACK);
                        moduleElement.setImageColor(ImageColor.ENABLED);
                        // A finished module shows a full score and no progress bar, overriding the
                        // blue look chosen above.
                        moduleElement.setScore(moduleLessonsSizeNoQuiz, moduleLessonsSizeNoQuiz);
                        moduleElement.deleteProgressBar();
                        moduleElement.setOnModuleClickListener(new ModuleElement.OnModuleClickListener() {
                            @Override
                            public void onModuleClick(View v) {
                                goToCoursePage(finalI);
                            }
                        });
                    }
                }

                int alignment = module.getAlignment();

                // When a pair row has only its left tile, the next module is forced into the right
                // slot whatever its own alignment, and it is not counted in moduleCount.
                if (exist) {
                    alignment = 0;
                } else if (!(moduleElement.getBgColor() == R.drawable.oval_gray)) {
                    moduleCount++; // Counts the modules that are not disabled
                }

                /* Depending on the module's alignment, modules are placed centered, left, right,
                or paired two in a row */
                switch (alignment) {
                    // Alignment 0 builds two-tile rows: the left tile only holds the row open, the
                    // right tile adds it to the page and starts a new row.
                    case 0: {
                        if (left) {
                            left = false;
                            exist = true;
                            LinearLayout leftElement = moduleLayout.getDoubleElement();
                            leftElement.addView(moduleElement.getElement());
                            collectDoubleLayout.addView(leftElement);
                            // If the course ends on a left tile, the half-filled row is added here
                            // since no right tile will add it.
                            if (i == modules.size() - 1) {
                                contentLayout.addView(collectDoubleLayout);
                            }
                        } else {
                            left = true;
                            exist = false;
                            LinearLayout rightElement = moduleLayout.getDoubleElement();
                            rightElement.addView(moduleElement.getElement());
                            collectDoubleLayout.addView(rightElement);
                            contentLayout.addView(collectDoubleLayout);
                            collectDoubleLayout = moduleLayout.getDoubleContent();
                        }
                        break;
                    }
                    case 1:
                        collectLayout = moduleLayout.getCenterLayout();
                        collectLayout.addView(moduleElement.getElement());
                        contentLayout.addView(collectLayout);
                        break;
                    case 2:
                        collectLayout = moduleLayout.getLeftLayout(moduleElement.getElement());
                        contentLayout.addView(collectLayout);
                        break;
                    case 3:
                        collectLayout = moduleLayout.getRightLayout(moduleElement.getElement());
                        contentLayout.addView(collectLayout);
                        break;
                }
            }

            // collectLayout holds the last row of alignment 1, 2 or 3; if every module used
            // alignment 0 it is null and layoutHeight is never measured.
            final LinearLayout finalCollectLayout = collectLayout;

            ViewTreeObserver viewTreeObserver = null;
            if (finalCollectLayout != null) {
                viewTreeObserver = finalCollectLayout.getViewTreeObserver();
            }

            // Measures the height of last type of module's layout
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        layoutHeight = finalCollectLayout.getHeight();
                    }
                });
            }

            final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
            // Posted so it runs after the new rows have been laid out, giving layoutHeight and the
            // navigation bar height a chance to be known.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    int scrollCount = moduleCount;
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int screen = metrics.heightPixels;
                    // Estimates the list height as one row height per module; scrolling is tried
                    // only when that estimate is taller than the screen.
                    int modulesSize = layoutHeight * AppManager.getInstance().getCourse().getAllModules().size();
                    if (modulesSize > screen) {
                        int scrollHeight = layoutHeight * (scrollCount - 1); // calculation of scrolling height
                        int halfScroll = screen / 2 - findViewById(R.id.navigationTopLayout).getHeight();
                        // Centres the row after the first scrollCount - 1 rows; with row height
                        // 200, scrollCount 4, screen 1000 and a 100 pixel top bar, scrollHeight is
                        // 600, halfScroll 400, and the view scrolls to 300.
                        if (scrollCount > 1 && layoutHeight + scrollHeight > layoutHeight / 2 + halfScroll) {
                            scrollView.scrollTo(0, scrollHeight - halfScroll + layoutHeight / 2);
                        }
                    }
                }
            });

        } catch (Exception e) {
            Intent intent = new Intent(ModulePageActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens the course page for the module at this index in the course's module list, passed under
     * "module_position".
     */
    public void goToCoursePage(int position) {
        Intent newActivity = new Intent(this, CoursePageActivity.class);
        newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newActivity.putExtra("module_position", position);
        startActivity(newActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If there is no connection to the internet, error dialog is visible
        if (!AppManager.getInstance().isConnectedToInternet()) {
            contentLayout.setVisibility(View.GONE);
            findViewById(R.id.errorDialogLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent newActivity = new Intent(ModulePageActivity.this, MainActivity.class);
                    newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newActivity);
                    finish();
                }
            });
        }
        // Otherwise, checks whether the data should be updated
        else {

        // checkForUpdate has just set currentSeconds, so the time stamp saved here is the moment
        // this update started.
        if (checkForUpdate()) {
            saveUpdatedDate();

            // Updates the data on a background thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setToUpdateData();
                }
            }).start();
        }

            // If progress was reset, re-create the modules
        if (ProfilePageActivity.isResetProgress) {
            ProfilePageActivity.isResetProgress = false;
            // Old tiles are removed first because createModules only adds views to contentLayout.
            contentLayout.removeAllViews();
            createModules(false);
            initProgressBar();
        }
        }
    }


    // Progress Bar FOR ALL COURSE
    private void initProgressBar() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarTop);
        int completesCount = 0;
        List<Statistic> statistics = AppManager.getInstance().getProgress().getAllStatistics();

        // Counts completed entries across the whole statistics list, not per module.
        for (Statistic st : statistics) {
            if (st.getIsCompleted()) {
                completesCount++;
            }
        }
        int allLessons = 0;

        for (int i = 0; i < AppManager.getInstance().getCourse().getAllModules().size(); i++) {
            allLessons += AppManager.getInstance().getCourse().getModule(i).getAllLessons().size();
        }

        // Zero completions show 0 without dividing; otherwise, for example, 3 completed of 12
        // lessons rounds to 25 percent.
        if (completesCount == 0) {
            progressBar.setProgress(0);
        } else {
            int percent = (int) Math.round(((double) completesCount / (double) allLessons) * 100);
            progressBar.setProgress(percent);
        }
    }


    // Shows the user's points
    public void initPoint() {
        // Turns the numeric points value into text for the TextView.
        String progress = new StringBuilder().append(AppManager.getInstance().getProgress().getPoints()).toString();
        TextView textViewPoint = (TextView) findViewById(R.id.textViewPoints);
        textViewPoint.setText(progress);
    }


    // Checks for the Updating according to Time
    private boolean checkForUpdate() {

        boolean toBeUpdated = false;
        currentSeconds = AppManager.getCurrentSeconds();
        // 0 is read as no time stamp stored yet.
        int lastSavedSeconds = coursePagePrefs.getInt("MILLISECONDS", 0);

        if (lastSavedSeconds != 0) {
            // The gap is compared with the update_time string resource parsed as an int; with 1000
            // saved, 5000 now and an interval of 3600, the gap of 4000 triggers an update.
            if (currentSeconds - lastSavedSeconds > Integer.parseInt(getResources().getString(R.string.update_time))) {
                toBeUpdated = true;
            }
        } else {
            // The first run only stores the current time, so the first update comes one interval
            // later.
            saveUpdatedDate();
            toBeUpdated = false;
        }
        return toBeUpdated;
    }

    // Saves the Updating Date According to Time
    private void saveUpdatedDate() {
        coursePagePrefEditor.putInt("MILLISECONDS", currentSeconds);
        coursePagePrefEditor.commit();
    }

    // Starts updating through UpdateData and re-creates the modules once the course is updated
    protected void setToUpdateData() {
        // Runs on the background thread started in onResume, so it must not touch views directly.
        thisThis = this;
        mUpdateData = new UpdateData(this);

        // Waits until the update has finished, then rebuilds the modules if the course changed
        while (!mUpdateData.isUpdated()) {
        }
        // AppManager.CourseIsUpdated is a static flag; it is cleared after the rebuild is queued
        // so the next finished update with no course change leaves the tiles alone.
        if (AppManager.CourseIsUpdated) {
            mUpdateData.setUpdated(false);
            // UI must be run on Main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The tiles are rebuilt through runOnUiThread because view changes must happen
                    // on the main thread; createModules(true) passes true on to each
                    // ModuleElement.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            contentLayout.removeAllViews();
                            createModules(true);
                            initProgressBar();
                        }
                    });
                }
            }).start();
            AppManager.CourseIsUpdated = false;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Google Analytics
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Google Analytics
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps a page's simple class name to its activity class; EditPageActivity and
     * ProfilePageActivity map only when the user is logged in, and any other name gives null.
     */
    private Class choosePage(String param) {
        Class cls = null;

        switch (param) {
            case "QuizQuestionPageActivity":
                cls = QuizQuestionPageActivity.class;
                break;
            case "LeaderboardPageActivity":
                cls = LeaderboardPageActivity.class;
                break;
            case "TutorialPageActivity":
                cls = TutorialPageActivity.class;
                break;
            case "LoginPageActivity":
                cls = LoginPageActivity.class;
                break;
            case "CoursePageActivity":
                cls = CoursePageActivity.class;
                break;
            case "AboutPageActivity":
                cls = AboutPageActivity.class;
                break;
            case "QuizVideoPageActivity":
                cls = QuizVideoPageActivity.class;
                break;
            case "SimilarCoursesPageActivity":
                cls = SimilarCoursesPageActivity.class;
                break;
        }

        if (AppManager.getInstance().getIsLoggedIn()) {
            switch (param) {
                case "EditPageActivity":
                    cls = EditPageActivity.class;
                    break;
                case "ProfilePageActivity":
                    cls = ProfilePageActivity.class;
                    break;
            }
        }
        return cls;
    }
}
