package com.zenradex.phototrial.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.models.Checkpoint;
import com.zenradex.phototrial.models.Exchanges;
import com.zenradex.phototrial.models.Lesson;
import com.zenradex.phototrial.models.Quiz;
import com.zenradex.phototrial.models.Statistic;
import com.zenradex.phototrial.utils.DragDropManager;
import com.zenradex.phototrial.utils.JsonParser;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import org.json.JSONException;

@SuppressWarnings("ConstantConditions")
public class QuizQuestionPageActivity extends ZenraDexActivity {

    /**
     * Static, so the current quiz and its index are shared by every instance of this activity and
     * outlive any one of them.
     */
    private static Quiz currentQuiz;
    private static int quizIndex;
    private Runnable animRunnable;
    private Button checkButton;
    private Lesson currentLesson;
    protected int currentLessonType;
    private Boolean isTimerRunning;
    private int lesIndex;
    private int lessonType;
    private int moduleIndex;
    private int soundIdWrong;
    private SoundPool soundPool;
    private TextView textView;
    private TextView textViewAnswer;
    public Timer timer1;
    private Handler animHandler = new Handler();
    /**
     * animDrawablesWrong and imagesWrong are indexed by the same random value, so both must keep
     * the same length and order.
     */
    private int[] animDrawablesWrong = {R.drawable.wrong1_animation, R.drawable.wrong2_animation,
            R.drawable.wrong3_animation};
    private int[] imagesWrong = {R.drawable.wrong_1_01, R.drawable.wrong_2_01, R.drawable.wrong_3_01};
    AnimationDrawable animation = null;

    /**
     * Handles a wrong answer: stops the countdown and input at once, then after 500 ms shows the
     * wrong-answer panel, sound and animation, and records the failure off the UI thread.
     */
    private void WrongAnswer() {
        // A cancelled java.util.Timer cannot be scheduled again, so a later restart needs a new
        // Timer in timer1.
        timer1.cancel();
        isTimerRunning = false;
        disableViews();
        // stop showing animations
        animHandler.removeCallbacks(animRunnable);
        // Change comment and play animation
        textViewAnswer.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout answerLayout = (RelativeLayout) findViewById(R.id.answerLayout);
                LinearLayout wrongLayout = (LinearLayout) findViewById(R.id.wrongLayout);
                Random randomGenerator = new Random();
                LayoutAnimationController animation = answersAnimation(wrongLayout);
                animation.start();
                answerLayout.setVisibility(View.VISIBLE);
                wrongLayout.setVisibility(View.VISIBLE);
                soundPool.play(soundIdWrong, 1, 1, 1, 0, 1);
                String[] myString;
                // The answer text must parse as an integer or this throws NumberFormatException;
                // 0, 1 and 2 pick their own message arrays and any other number falls to wrong3.
                switch (Integer.parseInt(textViewAnswer.getText().toString())) {
                    case 0:
                        myString = getResources().getStringArray(R.array.wrong0);
                        break;
                    case 1:
                        myString = getResources().getStringArray(R.array.wrong1);
                        break;
                    case 2:
                        myString = getResources().getStringArray(R.array.wrong2);
                        break;
                    default:
                        myString = getResources().getStringArray(R.array.wrong3);
                }

                // resType is 0 to imagesWrong.length - 1. Type 0 keeps 3000 ms with multiplier 1,
                // type 1 uses 1000 ms with multiplier 2, and type 2 uses 3000 ms with multiplier
                // 2.
                int resType = randomGenerator.nextInt(imagesWrong.length), delay = 3000, delayMultiplier = 1;
                switch (resType) {
                    case 1:
                        delay = 1000;
                        delayMultiplier = 2;
                        break;
                    case 2:
                        delayMultiplier = 2;
                        break;
                }
                ImageView imageAnim = (ImageView) findViewById(R.id.solikImage);
                imageAnim.setImageDrawable(getResources().getDrawable(imagesWrong[resType]));
                startWrongAnimation(animDrawablesWrong[resType], delay, delayMultiplier);
                String wrongMessage = myString[randomGenerator.nextInt(myString.length)];
                // Progress is updated and saved on a worker thread so the JSON building and the
                // synchronous commit stay off the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Statistic st = null;
                        int i;
                        // When a match is found, i stays at that statistic's index and is used for
                        // every lookup below.
                        for (i = 0; i < AppManager.getInstance().getProgress().getAllStatistics().size(); i++) {
                            if (AppManager.getInstance().getProgress().getStatistic(i).getLessonId() == currentLesson.getId()) {
                                st = AppManager.getInstance().getProgress().getStatistic(i);
                                break;
                            }
                        }
                        if (st != null) {
                            // If the lesson was completed and is not in progress, count a new attempt.
                            if (!AppManager.getInstance().getProgress().getStatistic(i).getIsStarted() && AppManager.getInstance().getProgress().getStatistic(i).getIsCompleted()) {
                                AppManager.getInstance().getProgress().getStatistic(i).setAttempt(AppManager.getInstance().getProgress().getStatistic(i).getAttempt() + 1);
                            }
                            // Add new checkpoint, or if there is already checkpoint for current quiz, change its attempt count
                            Checkpoint chk = new Checkpoint();
                            chk.setQuizId(currentQuiz.getId());
                            int checkIndex = -1;
                            List<Checkpoint> checkpoints = AppManager.getInstance().getProgress().getStatistic(i).getAllCheckpoints();
                            for (int j = 0; j < checkpoints.size(); j++) {
                                if (checkpoints.get(j).getQuizId() == chk.getQuizId()) {
                                    checkIndex = j;
                                    break;
                                }
                            }
                            // A new checkpoint starts at attempt 2, the same as in a new
                            // statistic. An existing one goes up by 1, so a second wrong answer on
                            // the same quiz gives 3.
                            if (checkIndex < 0) {
                                Checkpoint currentCheckpoint = new Checkpoint();
                                currentCheckpoint.setQuizId(currentQuiz.getId());
                                currentCheckpoint.setAttempt(2);
                                currentCheckpoint.setPushed(false);
                                AppManager.getInstance().getProgress().getStatistic(i).addCheckpoint(currentCheckpoint);
                                // The statistic is flagged unpushed only when a checkpoint is
                                // added; the else branch flags just the checkpoint.
                                AppManager.getInstance().getProgress().getStatistic(i).setPushed(false);
                            } else {
                                AppManager.getInstance().getProgress().getStatistic(i).getCheckpoint(checkIndex).setPushed(false);
                                AppManager.getInstance().getProgress().getStatistic(i).getCheckpoint(checkIndex).setAttempt(AppManager.getInstance().getProgress().getStatistic(i).getCheckpoint(checkIndex).getAttempt() + 1);
                            }
                        } else {
                            // No statistic exists for this lesson yet, so it is created as started
                            // and not completed, on attempt 1, with this quiz's checkpoint already
                            // in it.
                            Statistic newStat = new Statistic();
                            newStat.setAttempt(1);
                            newStat.setIsStarted(true);
                            newStat.setIsCompleted(false);
                            newStat.setBestScore(-1.0);
                            newStat.setScore(0.0);
                            newStat.setPushed(false);
                            newStat.setLessonId(currentLesson.getId());
                            Checkpoint cp = new Checkpoint();
                            cp.setAttempt(2);
                            cp.setScore(0.0);
                            cp.setTime(0);
                            cp.setPushed(false);
                            cp.setQuizId(currentQuiz.getId());
                            newStat.addCheckpoint(cp);
                            AppManager.getInstance().getProgress().addStatistic(newStat);
                        }
                        // Online, the progress and the pending push are both stored before
                        // sending, so they survive if the request fails. Any exception is
                        // swallowed and the screen is not told.
                        if (AppManager.getInstance().isConnectedToInternet()) {
                            try {
                                String pushStatistic = JsonParser.StatisticPushToJson(false);
                                SharedPreferences sPref = getSharedPreferences(AppManager.getAppName(),0);
                                SharedPreferences.Editor ed = sPref.edit();
                                ed.putString("statisticJson", JsonParser.ProgressJson(AppManager.getInstance().getProgress()));
                                ed.putString("pushStatistic", pushStatistic);
                                ed.commit();
                                // The request is made from a thread that has its own Looper.
                                // Looper.loop() blocks here until that looper is quit, so this
                                // thread stays alive after the call.
                                Looper.prepare();
                                com.zenradex.phototrial.network.Request.pushStatistic(pushStatistic, QuizQuestionPageActivity.this);
                                Looper.loop();
                            }catch (Exception e){

                            }
                        } else {
                            // Offline, only the stored copies are written. Only JSONException is
                            // caught here, unlike the online branch.
                            try {
                                String pushStatistic = JsonParser.StatisticPushToJson(false);
                                SharedPreferences sPref = getSharedPreferences(AppManager.getAppName(),0);
                                SharedPreferences.Editor ed = sPref.edit();
                                ed.putString("pushStatistic", pushStatistic);
                                ed.putString("statisticJson", JsonParser.ProgressJson(AppManager.getInstance().getProgress()));
                                ed.commit();
                            } catch (JSONException e) {

                            }
                        }
                    }
                }).start();
                // Tapping the result panel sends lesson type 0 back to the video page with the
                // same indices. Other types stay here, type 1 rebuilds the quiz, and the check
                // button is re-enabled.
                answerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lessonType == 0) {
                            Intent quizActivity = new Intent(QuizQuestionPageActivity.this, QuizVideoPageActivity.class);
                            quizActivity.putExtra("quizId", quizIndex);

                            quizActivity.putExtra("lessonId", lesIndex);
                            quizActivity.putExtra("moduleId", moduleIndex);
                            startActivity(quizActivity);
                            finish();
                        } else {
                            if (lessonType == 1) {
                                initQuiz();
                                // The menu and info-bar listener are set up again only when
                                // currentLessonType is 1.
                                if (currentLessonType == 1) {
                                    AppManager.initMenu(QuizQuestionPageActivity.this);
                                    AppManager.setInfoBarMenuListener(QuizQuestionPageActivity.this);
                                }
                            }
                            checkButton.setClickable(true);
                        }
                    }
                });
            }
        }, 500);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // The hardware menu key toggles the drawer and is consumed. All other keys get the default
        // handling.
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                AppManager.openCloseDrawer();
                return true;
        }
        return super.onKeyDown(keycode, e);
    }


    /**
     * Leaves for the video page with the current quiz, lesson and module indices and finishes this
     * activity. The View argument is not read, so null is accepted.
     */
    public void btn_backVideo(View v) {
        Intent quizActivity = new Intent(this, QuizVideoPageActivity.class);
        quizActivity.putExtra("quizId", quizIndex);
        quizActivity.putExtra("lessonId", lesIndex);
        quizActivity.putExtra("moduleId", moduleIndex);
        startActivity(quizActivity);
        finish();


    }


    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    public void relSimulate_Click(View v) {
    }

    @Override
    public void onBackPressed() {
        // Input is re-enabled before either branch, so it comes back even when back only closes
        // the error panel.
        enableViews();
        // While the error panel is showing, back only hides it and the activity stays.
        if (findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE) {
            findViewById(R.id.errorLayout).setVisibility(View.GONE);
        } else {
            // The lesson type is compared as the string "1". Any other type opens the video page
            // before the default back handling runs.
            if (!currentLesson.getType().equals("1"))
                btn_backVideo(null);
            super.onBackPressed();
        }
    }

    /**
     * Read by pushExchanges for the skip and hint prices.
     */
    private com.zenradex.phototrial.models.Module currentModule;

    /**
     * Records spending points: unlock is action 2 at the module's skip price, and hint is action 1
     * at its hint price. It is then saved and sent the same way as in WrongAnswer.
     */
    private void pushExchanges(final boolean isUnlock) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exchanges ex = new Exchanges();
                if (isUnlock)
                    ex.setAction(2);
                else
                    ex.setAction(1);
                ex.setPushed(false);
                if (isUnlock)
                    ex.setPoint(currentModule.getSkipPrice());
                else
                    ex.setPoint(currentModule.getHintPrice());
                ex.setQuizId(currentQuiz.getId());
                AppManager.getInstance().getProgress().addExchange(ex);
                // In this online branch only the progress snapshot is stored, not the pending
                // "pushStatistic" string.
                if (AppManager.getInstance().isConnectedToInternet()) {
                    try {
                        String pushStatistic = JsonParser.StatisticPushToJson(false);
                        SharedPreferences sPref = getSharedPreferences(AppManager.getAppName(),0);
                        SharedPreferences.Editor ed = sPref.edit();
                        ed.putString("statisticJson", JsonParser.ProgressJson(AppManager.getInstance().getProgress()));
                        ed.commit();
                        // Same Looper use as in WrongAnswer: this worker thread blocks in loop()
                        // after starting the request.
                        Looper.prepare();
                        com.zenradex.phototrial.network.Request.pushStatistic(pushStatistic, QuizQuestionPageActivity.this);
                        Looper.loop();
                    }catch (Exception e){

                    }
                } else {
                    try {
                        String pushStatistic = JsonParser.StatisticPushToJson(false);
                        SharedPreferences sPref = getSharedPreferences(AppManager.getAppName(),0);
                        SharedPreferences.Editor ed = sPref.edit();
                        ed.putString("statisticJson", JsonParser.ProgressJson(AppManager.getInstance().getProgress()));
                        ed.putString("pushStatistic", pushStatistic);
                        ed.commit();
                    } catch (JSONException e) {

                    }
                }
            }
        }).start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflated with no parent and never attached. It only supplies layout params and padding.
        View v = LayoutInflater.from(this).inflate(R.layout.quiz_type4, null);
        RelativeLayout relAnswer = (RelativeLayout) findViewById(R.id.quiz_parent_layout);
        RelativeLayout layButtons = (RelativeLayout) v.findViewById(R.id.buttonsLayout);
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) layButtons.getLayoutParams();
        RelativeLayout laySubButtons = (RelativeLayout) v.findViewById(R.id.buttonsSubLayout);
        RelativeLayout.LayoutParams lSubParams = (RelativeLayout.LayoutParams) laySubButtons.getLayoutParams();
        // Landscape stacks the button bar down the full height. Portrait spreads it across the
        // full width.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            lParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lSubParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lSubParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            lParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lSubParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            lSubParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
        // The sub-layout's params are set before its parent's.
        findViewById(R.id.buttonsSubLayout).setLayoutParams(lSubParams);
        findViewById(R.id.buttonsLayout).setLayoutParams(lParams);
        findViewById(R.id.buttonsLayout).setPadding(layButtons.getPaddingLeft(), layButtons.getPaddingTop(),
                layButtons.getPaddingBottom(), layButtons.getPaddingRight());
        findViewById(R.id.unlockButtonLayout).setLayoutParams(v.findViewById(R.id.unlockButtonLayout).getLayoutParams());
        findViewById(R.id.askButtonLayout).setLayoutParams(v.findViewById(R.id.askButtonLayout).getLayoutParams());
        findViewById(R.id.hintButtonLayout).setLayoutParams(v.findViewById(R.id.hintButtonLayout).getLayoutParams());
        findViewById(R.id.backToVideoButton).setLayoutParams(v.findViewById(R.id.backToVideoButton).getLayoutParams());
        findViewById(R.id.unlockButton).setLayoutParams(v.findViewById(R.id.unlockButton).getLayoutParams());
        findViewById(R.id.askButton).setLayoutParams(v.findViewById(R.id.askButton).getLayoutParams());
        findViewById(R.id.currentQuizNumber).setLayoutParams(v.findViewById(R.id.currentQuizNumber).getLayoutParams());
        findViewById(R.id.navigationTopLayout).setLayoutParams(v.findViewById(R.id.navigationTopLayout).getLayoutParams());
        findViewById(R.id.timeText).setLayoutParams(v.findViewById(R.id.timeText).getLayoutParams());
        findViewById(R.id.attemptsText).setLayoutParams(v.findViewById(R.id.attemptsText).getLayoutParams());
        findViewById(R.id.solikImage).setLayoutParams(v.findViewById(R.id.solikImage).getLayoutParams());
        findViewById(R.id.videoTimeText).setLayoutParams(v.findViewById(R.id.videoTimeText).getLayoutParams());
        findViewById(R.id.attemptCountText).setLayoutParams(v.findViewById(R.id.attemptCountText).getLayoutParams());
        findViewById(R.id.questionLayout).setLayoutParams(v.findViewById(R.id.questionLayout).getLayoutParams());
        findViewById(R.id.questionText).setLayoutParams(v.findViewById(R.id.questionText).getLayoutParams());
        findViewById(R.id.answersLinearLayout).setLayoutParams(v.findViewById(R.id.answersLinearLayout).getLayoutParams());
        findViewById(R.id.answersLayoutScrollView).setLayoutParams(v.findViewById(R.id.answersLayoutScrollView).getLayoutParams());
        findViewById(R.id.answersLayout).setLayoutParams(v.findViewById(R.id.answersLayout).getLayoutParams());
        findViewById(R.id.check_button).setLayoutParams(v.findViewById(R.id.check_button).getLayoutParams());
        findViewById(R.id.make_image_bigger_rl).setLayoutParams(v.findViewById(R.id.make_image_bigger_rl).getLayoutParams());
        RelativeLayout layAnswer = (RelativeLayout) v.findViewById(R.id.quiz_parent_layout);
        lParams = (RelativeLayout.LayoutParams) layAnswer.getLayoutParams();
        relAnswer.setPadding(layAnswer.getPaddingLeft(), layAnswer.getPaddingTop(),
                layAnswer.getPaddingBottom(), layAnswer.getPaddingRight());
        relAnswer.setLayoutParams(lParams);
        findViewById(R.id.image_choice_grid_view).setLayoutParams(v.findViewById(R.id.image_choice_grid_view).getLayoutParams());
        findViewById(R.id.answers_grid_view).setLayoutParams(v.findViewById(R.id.answers_grid_view).getLayoutParams());
        findViewById(R.id.drop_places_relative_layout).setLayoutParams(v.findViewById(R.id.drop_places_relative_layout).getLayoutParams());
        findViewById(R.id.drop_places_linear_layout).setLayoutParams(v.findViewById(R.id.drop_places_linear_layout).getLayoutParams());
        findViewById(R.id.answers_parent_rel_layout).setLayoutParams(v.findViewById(R.id.answers_parent_rel_layout).getLayoutParams());
        findViewById(R.id.text_reorder_list).setLayoutParams(v.findViewById(R.id.text_reorder_list).getLayoutParams());
        findViewById(R.id.image_reorder_list).setLayoutParams(v.findViewById(R.id.image_reorder_list).getLayoutParams());
        // Setting the same text again makes the view measure and lay out anew under the new
        // params.
        textView.setText(textView.getText().toString());
        findViewById(R.id.correctLayout).setLayoutParams(v.findViewById(R.id.correctLayout).getLayoutParams());
        findViewById(R.id.wrongLayout).setLayoutParams(v.findViewById(R.id.wrongLayout).getLayoutParams());
        findViewById(R.id.answerLayout).setLayoutParams(v.findViewById(R.id.answerLayout).getLayoutParams());
        findViewById(R.id.dividerView).setLayoutParams(v.findViewById(R.id.dividerView).getLayoutParams());
        // Drag-and-drop quiz types 6 and 7 reread the display metrics for the new screen size. A
        // non-numeric quiz type throws here.
        if (Integer.parseInt(currentQuiz.getType()) == 6 || Integer.parseInt(currentQuiz.getType()) == 7)
            DragDropManager.getInstance().getDisplayMetrics(this);
        // An enlarged image is closed on rotation rather than laid out again.
        if (AppManager.isIsBigImageExist()) {
            removeBigImage();
        }
    }
}
