/*
 * Drives the screen listing the lessons of one course module, shown in a ListView whose adapter is
 * built from this activity, and opens a video or question screen when a lesson is clicked. Each
 * onResume calls initCourse, unless the screen is returning from the rating dialog. initCourse
 * reads the course and progress from the AppManager singleton, copies each lesson's statistics
 * into its Lesson object, marks one lesson as current, stores that lesson's running number in
 * AppManager, and scrolls the list to it. After a completed lesson, checkForShowDialog may launch
 * DialogActivity, and the preference key "lastPopupLesson" stops the same lesson from prompting
 * twice.
 */
package com.zenradex.phototrial.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.adapters.ListAdapter;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.Course;
import com.zenradex.phototrial.models.Lesson;
import com.zenradex.phototrial.models.Progress;
import com.zenradex.phototrial.models.Quiz;
import com.zenradex.phototrial.models.Statistic;
import com.zenradex.phototrial.network.Request;
import com.zenradex.phototrial.utils.UpdateData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CoursePageActivity extends ZenraDexActivity implements ListAdapter.onListItemClickListener {

    /**
     * Set in initCourse so the retry listener can pass it to Request.GetCourse.
     */
    private Context context;
    /**
     * Read again from AppManager on each initCourse; null shows the network error dialog instead
     * of the list.
     */
    private Course course;
    private ListView list;
    protected TextView textCourseName;
    protected RelativeLayout coursePageRelLayout;
    protected RelativeLayout relActivation;
    protected UpdateData mUpdateData;
    protected Object thisThis;
    /**
     * Progress snapshot whose statistics are matched to lessons by lesson id in initCourse.
     */
    protected Progress progress = null;
    /**
     * Preference file named after AppManager.getAppName(); it holds "lastPopupLesson" across
     * launches.
     */
    private SharedPreferences coursePagePrefs;
    private SharedPreferences.Editor coursePagePrefEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_activity);
        AppManager.setFont((ViewGroup) findViewById(R.id.drawer_layout), Font.DEFAULT.getTypeFace());
        // The editor is kept so showPopUpDialog can write without opening a new one.
        coursePagePrefs = getSharedPreferences(AppManager.getAppName(), Context.MODE_PRIVATE);
        coursePagePrefEditor = coursePagePrefs.edit();

    }

    /**
     * Builds all lesson state from scratch on each call, because flags such as isCurrent are
     * recomputed from the course and progress held in AppManager.
     */
    private void initCourse() {
        context = this;
        coursePageRelLayout = (RelativeLayout) findViewById(R.id.course_page_rel_layout);
        course = AppManager.getInstance().getCourse();

        if (course != null) {

            // A course with no modules shows the error dialog and returns early, so no list or
            // adapter is set up.
            if (course.getAllModules().size() == 0) {
                findViewById(R.id.networkErrorDialog).setVisibility(View.VISIBLE);
                Button buttonRetryEmp = (Button) findViewById(R.id.networkErrorButtonRetry);
                buttonRetryEmp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.loadingDialog).setVisibility(View.VISIBLE);
                        AnimationDrawable frameAnimation =
                                (AnimationDrawable) CoursePageActivity.this.getResources().getDrawable(R.drawable.loading_animation);
                        assert frameAnimation != null;
                        frameAnimation.setOneShot(false);
                        ImageView imageAnim = (ImageView) findViewById(R.id.loaderImage);
                        imageAnim.setImageDrawable(frameAnimation);
                        imageAnim.post(frameAnimation);
                        // Offline, no request is made; the dialog is still hidden and initCourse
                        // runs again, which shows the error dialog again if the course still has
                        // no modules.
                        if (AppManager.getInstance().isConnectedToInternet()) {
                            Request.GetCourse(context);
                        }
                        findViewById(R.id.networkErrorDialog).setVisibility(View.GONE);
                        // This runs right after Request.GetCourse returns, so it uses whatever
                        // course AppManager holds at that moment.
                        initCourse();
                    }
                });
                return;
            }

            relActivation = (RelativeLayout) findViewById(R.id.activationDialogLayout);
            progress = AppManager.getInstance().getProgress();
            int modulePosition = 0;

            // Without the "module_position" extra the screen shows module 0.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                modulePosition = bundle.getInt("module_position");
            }
            String moduleName = course.getModule(modulePosition).getName();

            //Name bar
            textCourseName = (TextView) findViewById(R.id.textViewName);
            textCourseName.setText(moduleName.toUpperCase());

            //Points
            String tp = new StringBuilder().append(AppManager.getInstance().getProgress().getPoints()).toString();
            TextView twp = (TextView) findViewById(R.id.textViewPoints);
            twp.setText(tp);

            initProgressBar();

            int lastMod; // number of live module
            int lastLes; // number of live lesson

            // First pass over every lesson in course order. Order matters: the first lesson of
            // module i checks whether the last lesson of module i-1 is finished, and that flag was
            // copied from the statistics while processing module i-1.
            for (int i = 0; i < course.getAllModules().size(); i++) {
                for (int j = 0; j < course.getModule(i).getAllLessons().size(); j++) {
                    initVideoTime(i, j);

                    if (j == 0) {
                        if (i == 0) {

                            // Locked lessons never become allowed in this method, and nothing here
                            // resets isAllowed to false.
                            if (!course.getModule(i).getLesson(j).getLocked()) {
                                course.getModule(i).getLesson(j).setIsAllowed(true);
                            }
                        } else {
                            if (course.getModule(i - 1).getLesson(course.getModule(i - 1).getAllLessons().size() - 1).getIsFinished()) {
                                if (!course.getModule(i).getLesson(j).getLocked()) {
                                    course.getModule(i).getLesson(j).setIsAllowed(true);
                                }
                            }
                        }
                    }
                    // These indexes are what onLessonClick passes to the quiz screens.
                    course.getModule(i).getLesson(j).setLessonIndex(j);
                    course.getModule(i).getLesson(j).setModuleIndex(i);
                    for (int k = 0; k < progress.getAllStatistics().size(); k++) {
                        // A lesson after the first is allowed once the statistic for the lesson
                        // before it is completed.
                        if (j != 0) {
                            if (progress.getStatistic(k).getLessonId() == course.getModule(i).getLesson(j - 1).getId()) {
                                if (progress.getStatistic(k).getIsCompleted()) {
                                    if (!course.getModule(i).getLesson(j).getLocked()) {
                                        course.getModule(i).getLesson(j).setIsAllowed(true);
                                    }
                                }
                            }
                        }
                        if (progress.getStatistic(k).getLessonId() == course.getModule(i).getLesson(j).getId()) {
                            if (progress.getStatistic(k).getIsStarted()) {
                                // A started lesson resumes at a computed quiz; an unstarted one
                                // restarts at quiz 0.
                                getCurrentQuiz(progress.getStatistic(k), course.getModule(i).getLesson(j));
                            } else {
                                course.getModule(i).getLesson(j).setQuizIndex(0);
                            }
                            course.getModule(i).getLesson(j).setScore(progress.getStatistic(k).getBestScore());
                            course.getModule(i).getLesson(j).setIsStarted(progress.getStatistic(k).getIsStarted());
                            course.getModule(i).getLesson(j).setIsFinished(progress.getStatistic(k).getIsCompleted());
                        }
                    }
                }
            }


            // Second pass: clear isCurrent everywhere, then make the last allowed, unfinished
            // lesson in course order current. Example: module 0 has three lessons, the first two
            // finished and the third allowed, and module 1 has none allowed; the current lesson is
            // (0, 2).
            int currCounter = 0;
            lastMod = -1;
            lastLes = -1;
            for (int i = 0; i < course.getAllModules().size(); i++) {
                for (int j = 0; j < course.getModule(i).getAllLessons().size(); j++) {
                    course.getModule(i).getLesson(j).setIsCurrent(false);
                    if (course.getModule(i).getLesson(j).getIsAllowed() && !course.getModule(i).getLesson(j).getIsFinished()) {
                        lastMod = i;
                        lastLes = j;
                    }
                }
            }
            // If no lesson qualifies, none is current and the AppManager value below is left as it
            // was.
            if (lastMod != -1) {
                course.getModule(lastMod).getLesson(lastLes).setIsCurrent(true);
            }

            // currCounter is a 1-based running number across all modules, so in the example above
            // the current lesson is number 3.
            for (int i = 0; i < course.getAllModules().size(); i++) {
                for (int j = 0; j < course.getModule(i).getAllLessons().size(); j++) {
                    currCounter += 1;
                    if (course.getModule(i).getLesson(j).getIsCurrent() && !course.getModule(i).getLesson(j).getIsFinished()) {
                        AppManager.setCurrentLesson(currCounter);
                    }
                }
            }

            ListAdapter adapter = new ListAdapter(this);
            list = (ListView) findViewById(R.id.list);
            list.setAdapter(adapter);
            final int finalModulePosition = modulePosition;
            // Posted so it runs after the list has laid out its children.
            list.post(new Runnable() {
                @Override
                public void run() {
                    int moduleSizesTillCurrent = 0;
                    List<com.zenradex.phototrial.models.Module> module = AppManager.getInstance().getCourse().getAllModules();
                    for (int j = 0; j < finalModulePosition; j++) {
                        moduleSizesTillCurrent += module.get(j).getAllLessons().size();
                    }
                    // Turns the global number into a 0-based row in the shown module. Example:
                    // modules of 4 and 5 lessons, module 1 shown, current lesson 7: 7 - 4 - 1 =
                    // row 2.
                    int position = AppManager.getCurrentLesson() - moduleSizesTillCurrent;
                    position = position - 1;
                    int lessonSize = AppManager.getInstance().getCourse().getModule(finalModulePosition).getAllLessons().size();
                    // Row 0 is never scrolled to, and a current lesson outside this module gives
                    // an out-of-range row that is skipped.
                    if (position > 0 && position < lessonSize && AppManager.getCurrentLesson() > 0) {
                        // The offset is half the height of the row above, or 50 pixels when that
                        // row has no view yet.
                        View myView = list.getChildAt(position - 1);
                        int top = 50;
                        if (myView != null) {
                            top = myView.getHeight() / 2;
                        }
                        list.setSelectionFromTop(position, top);
                    }
                }
            });
            findViewById(R.id.loadingDialog).setVisibility(View.GONE);
        } else {
            // Without a course, retry restarts MainActivity and closes this screen rather than
            // retrying in place.
            findViewById(R.id.networkErrorDialog).setVisibility(View.VISIBLE);
            Button buttonRetryEmp = (Button) findViewById(R.id.networkErrorButtonRetry);
            buttonRetryEmp.setOnClickListener(new View.OnClickListener() {
                // Start new list activity
                @Override
                public void onClick(View v) {
                    Intent newActivity = new Intent(CoursePageActivity.this, MainActivity.class);
                    newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newActivity);
                    CoursePageActivity.this.finish();
                }
            });
        }
    }

    /**
     * Runs only after a lesson was completed. It shows at most one prompt, and only for a current
     * lesson between 2 and the total minus 1 that differs from the one that last prompted (default
     * 1).
     */
    private void checkForShowDialog() {
        if (course != null) {
            if (course.getAllModules().size() > 0) {
                int allLessons = 0;
                for (int i = 0; i < course.getAllModules().size(); i++) {
                    allLessons += course.getModule(i).getAllLessons().size();
                }
                if (AppManager.getCurrentLesson() != coursePagePrefs.getInt("lastPopupLesson", 1) && AppManager.getCurrentLesson() < allLessons && AppManager.getCurrentLesson() > 1) {
                    // Uses getCourseAllLessons, which also counts modules. Example: 3 modules of 4
                    // lessons gives 15, so lesson 7 brings the half-course dialog.
                    if (AppManager.getCurrentLesson() == getCourseAllLessons() / 2) {
                        showPopUpDialog(true);
                    } else {
                        // Otherwise it prompts on multiples of the rate_show_count string
                        // resource. A non-numeric value throws NumberFormatException, and 0 throws
                        // ArithmeticException.
                        if (AppManager.getCurrentLesson() % Integer.parseInt(getResources().getString(R.string.rate_show_count)) == 0) {
                            showPopUpDialog(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sum of the lesson counts plus the module count, or 0 without a course.
     */
    private int getCourseAllLessons(){
        int allLessons = 0;
        if (course != null) {
            for (int i = 0; i < course.getAllModules().size(); i++) {
                allLessons += course.getModule(i).getAllLessons().size();
            }
            allLessons += course.getAllModules().size();
        }
        return allLessons;
    }

    private void showPopUpDialog(boolean isHalf) {
        Intent intent = new Intent(CoursePageActivity.this, DialogActivity.class);
        intent.putExtra("isHalfOfCourse", isHalf);
        // Makes the next onResume only refresh the progress bar rather than rebuild the list.
        AppManager.fromDialog = true;
        coursePagePrefEditor.putInt("lastPopupLesson", AppManager.getCurrentLesson());
        // commit writes synchronously, so the lesson is recorded before the dialog opens.
        coursePagePrefEditor.commit();
        startActivity(intent);
    }

    /**
     * Only lessons of type "0" (video, per onLessonClick) get a duration. It sums end - start over
     * the quizzes' video segments, and the text "null" counts as 0.
     */
    private void initVideoTime(int i, int j){
        if (course.getModule(i).getLesson(j).getType().contentEquals("0")) {
            double end;
            double start;
            double time;
            int totalTime = 0;
            for (int j2 = 0; j2 < course.getModule(i).getLesson(j).getAllQuizzes().size(); j2++) {
                start = 0;
                end = 0;
                if (!course.getModule(i).getLesson(j).getQuiz(j2).getVideo().getEnd().contentEquals("null")) {
                    end = Double.parseDouble(course.getModule(i).getLesson(j).getQuiz(j2).getVideo().getEnd());
                }
                if (!course.getModule(i).getLesson(j).getQuiz(j2).getVideo().getStart().contentEquals("null")) {
                    start = Double.parseDouble(course.getModule(i).getLesson(j).getQuiz(j2).getVideo().getStart());
                }
                time = end - start;
                // Each step truncates to int. Example: segments 0 to 12.5 and 40.2 to 100.7 give
                // 12, then (int) 72.5 = 72 seconds.
                totalTime = (int) (totalTime + time);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, totalTime / 3600);
            calendar.set(Calendar.MINUTE, (totalTime / 60) % 60);
            // This is the remainder of totalTime divided by 60, so 72 seconds sets 0 h, 1 min, 12
            // s.
            calendar.set(Calendar.SECOND, totalTime - ((totalTime / 60) * 60));
            SimpleDateFormat ft;
            // Durations under an hour use "mm:ss", so 72 seconds shows "01:12"; "hh" is
            // SimpleDateFormat's 12-hour field.
            if (calendar.get(Calendar.HOUR_OF_DAY) == 0) {
                ft = new SimpleDateFormat("mm:ss");
            }
            else {
                ft = new SimpleDateFormat("hh:mm:ss");
            }
            course.getModule(i).getLesson(j).setVideoTime(ft.format(calendar.getTime()));
        }
    }

    /**
     * Percentage of completed statistics over lessons in the course. Example: 3 completed of 12
     * lessons is 25. Without a course the bar is left unchanged.
     */
    private void initProgressBar(){
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarTop);
        int completesCount = 0;
        List<Statistic> statistics = AppManager.getInstance().getProgress().getAllStatistics();
        for (Statistic st : statistics) {
            if (st.getIsCompleted()) {
                completesCount += 1;
            }
        }
        if (course != null) {
            int allLessons = 0;
            for (int i = 0; i < course.getAllModules().size(); i++) {
                allLessons += course.getModule(i).getAllLessons().size();
            }
            if (completesCount == 0) {
                progressBar.setProgress(0);
            } else {
                // The cast to double keeps the division from truncating to 0.
                int percent = (int) Math.round((completesCount / (double) allLessons) * 100);
                progressBar.setProgress(percent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default handling, ModulePageActivity is brought forward with CLEAR_TOP and
        // this screen finishes.
        super.onBackPressed();
        Intent newActivity = new Intent(this, ModulePageActivity.class);
        newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newActivity);
        finish();
    }

    // start new intent while item list was clicked
    // check lesson type for correct redirect
    @Override
    public void onLessonClick(Lesson lesson) {
        // Type "0" opens the video screen and any other type opens the question screen. The
        // indexes sent are the ones initCourse set.
        Intent quizActivity;
        if (lesson.getType().equals("0")) {  // video
            quizActivity = new Intent(CoursePageActivity.this, QuizVideoPageActivity.class);
            quizActivity.putExtra("lessonType", 0);  // video lessonType = 0
        } else {
            quizActivity = new Intent(CoursePageActivity.this, QuizQuestionPageActivity.class);
            quizActivity.putExtra("lessonType", 1);  // quiz lessonType = 1
        }
        quizActivity.putExtra("quizId", lesson.getQuizIndex());
        quizActivity.putExtra("lessonId", lesson.getLessonIndex());
        quizActivity.putExtra("moduleId", lesson.getModuleIndex());
        startActivity(quizActivity);
    }

    // calculate current quiz id
    private void getCurrentQuiz(Statistic curStat, Lesson curLess) {
        // quizId 0 means no checkpoint, and then the lesson's quiz index and percent are left as
        // they are.
        int quizId = 0;
        boolean quizFlagNext = false;
        if (curStat.getIsStarted()) { // it was started
            quizId = curStat.getCheckpointId();  // current quiz id
            for (int j = 0; j < curStat.getAllCheckpoints().size(); j++) {
                // A checkpoint for the current quiz with a score above 0 means that quiz is done,
                // so the lesson resumes at the next quiz.
                if (curStat.getCheckpoint(j).getQuizId() == quizId && curStat.getCheckpoint(j).getScore() > 0) {  // the quiz is finished but lesson isn't
                    quizFlagNext = true;
                }
            }
        }

        List<Quiz> quizzes = curLess.getAllQuizzes();
        // If no quiz matches the checkpoint id, nothing is set.
        if (quizId != 0) {
            for (int j = 0; j < quizzes.size(); j++) {
                if (quizzes.get(j).getId() == quizId) {
                    double quizIndex = j;
                    if (quizFlagNext) {
                        // The last quiz stays selected, because there is no next quiz to move to.
                        if (j != (quizzes.size() - 1)) {
                            quizIndex = j + 1;  // get next quiz
                        }
                    }
                    curLess.setQuizIndex((int) quizIndex);
                    // quizIndex is a double, so there is no integer division. Example: quiz ids
                    // [11, 12, 13] and a scored checkpoint on 12 give index 2 and a percent of
                    // 66.67.
                    curLess.setPercent((quizIndex / quizzes.size()) * 100);
                }
            }
        }
    }

    /**
     * Polls a new UpdateData on the calling thread until isUpdated is true. If isUpdated is
     * already true when polling starts, the loop never runs.
     */
    protected void setToUpdateData() {
        thisThis = this;
        mUpdateData = new UpdateData(this);
        while (!mUpdateData.isUpdated()) {
            mUpdateData.isUpdated();
            if (mUpdateData.isUpdated()) {
                // Resetting the flag means that, when AppManager.CourseIsUpdated is false, the
                // loop keeps polling.
                mUpdateData.setUpdated(false);
                if (AppManager.CourseIsUpdated) {
                    new Thread(new Runnable() {
                        public void run() {

                            // initCourse touches views, so it is posted to the UI thread. The
                            // background thread only does the posting.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // This code will always run on the UI thread, therefore is safe to modify UI elements.
                                    initCourse();
                                    initProgressBar();
                                }
                            });

                        }

                    }).start();
                    // Cleared so the same course update does not rebuild the list again.
                    AppManager.CourseIsUpdated = false;
                    break;
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Paired with activityStop in onStop for analytics tracking.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A return from DialogActivity only refreshes the progress bar and clears the flag, so the
        // resume after that rebuilds the list as usual.
        if (!AppManager.fromDialog) {
            initCourse();
            if (AppManager.lessonCompleted) {
                // Clearing lessonCompleted afterwards allows at most one prompt check per
                // completed lesson.
                checkForShowDialog();
                AppManager.lessonCompleted = false;
            }
        } else {
            initProgressBar();
            AppManager.fromDialog = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
