package com.zenradex.phototrial.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.models.Checkpoint;
import com.zenradex.phototrial.models.Lesson;
import com.zenradex.phototrial.models.Progress;
import com.zenradex.phototrial.models.Quiz;
import com.zenradex.phototrial.models.Statistic;
import com.zenradex.phototrial.utils.JsonParser;
import java.util.Random;
import java.util.Timer;

import org.json.JSONException;

/**
 * Activity for a quiz question page. CorrectAnswer gives feedback for a right answer, moves on to
 * the next step and records progress.
 */
public class QuizQuestionPageActivity extends ZenraDexActivity {

    private Handler animHandler = new Handler();

    private com.zenradex.phototrial.models.Module currentModule;
    private Lesson currentLesson;
    private int moduleIndex;
    private int lesIndex;
    protected int currentLessonType;
    private int lessonType;
    /**
     * Static, so the value is shared by every instance of this activity and survives finish(). The
     * progress thread reads it when it runs, not when it is started.
     */
    private static int quizIndex;
    private int lessonScore;
    private TextView textViewAnswer;
    private Button checkButton;

    public Timer timer1;
    private Boolean isTimerRunning;
    private int time;
    private ImageView imageChecks;

    private SoundPool soundPool;
    private int soundIdCorrect;

    public boolean isFinished;

    LayoutAnimationController animation0;

    /**
     * Paired by index with animDrawablesRight. Both arrays are indexed by the same nextInt(3), so
     * each needs at least three entries in matching order.
     */
    private int[] imagesRight = new int[]{R.drawable.right_3_01, R.drawable.right_2_01, R.drawable.right_3_01};

    private int[] animDrawablesRight = new int[]{R.drawable.right1_animation, R.drawable.right2_animation, R.drawable.right3_animation};

    private Runnable animRunnable;

    /**
     * Called on a correct answer. It stops the timer and the pending animation at once; the
     * feedback, the navigation handler and the progress update run 500 ms later on the UI thread.
     */
    private void CorrectAnswer() {
        timer1.cancel();
        isTimerRunning = false;

        // stop the pending animation
        animHandler.removeCallbacks(animRunnable);

        textViewAnswer.postDelayed(new Runnable() {
            public void run() {
                                final RelativeLayout answerLayout = (RelativeLayout) findViewById(R.id.answerLayout);
                                final LinearLayout correctLayout = (LinearLayout) findViewById(R.id.correctLayout);

                                animation0 = answersAnimation(correctLayout);
                                animation0.start();

                                correctLayout.setVisibility(View.VISIBLE);
                                answerLayout.setVisibility(View.VISIBLE);

                // sound
                soundPool.play(soundIdCorrect, 1, 1, 0, 0, 1);

                // rand
                Random randomGenerator = new Random();
                String myString;

                isFinished = false;
                String[] toosteArray;

                // The answer text must parse as an integer, or a NumberFormatException is thrown
                // on the UI thread. 0 and 1 pick their own praise arrays; any other value,
                // negatives included, uses right2.
                switch (Integer.parseInt(textViewAnswer.getText().toString())) {
                    case 0:
                        toosteArray = getResources().getStringArray(R.array.right0);
                        break;
                    case 1:
                        toosteArray = getResources().getStringArray(R.array.right1);
                        break;
                    default:
                        toosteArray = getResources().getStringArray(R.array.right2);
                        break;
                }


                // image animation
                int ranImage = randomGenerator.nextInt(3);
                ImageView imageAnim = (ImageView) findViewById(R.id.solikImage);
                imageAnim.setImageDrawable(getResources().getDrawable(imagesRight[ranImage]));
                startRightAnimation(animDrawablesRight[ranImage], 3000, 1);

                // answer
                int rInt = randomGenerator.nextInt(toosteArray.length);
                myString = toosteArray[rInt];

                // The last quiz of the last lesson of the last module opens the congratulations
                // page. Otherwise the user moves on to the next quiz or ends the lesson.
                answerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // isLast quiz questions
                        if (moduleIndex == AppManager.getInstance().getCourse().getAllModules().size() - 1 && lesIndex == currentModule.getAllLessons().size() - 1 && quizIndex == currentLesson.getAllQuizzes().size() - 1) {

                            // open congratulation
                            Intent quizActivity = new Intent(QuizQuestionPageActivity.this, CongratulationsPageActivity.class);
                            startActivity(quizActivity);
                            finish();
                        } else {

                            // if next quiz in the current lesson
                            if (currentLesson.getAllQuizzes().size() > quizIndex + 1) {

                                // Type 0 opens the video page for the next quiz and returns early,
                                // so checkButton is not re-enabled here. Type 1 advances the
                                // static quizIndex and reloads the quiz in place.
                                if (lessonType == 0) {
                                    Intent quizActivity = new Intent(QuizQuestionPageActivity.this, QuizVideoPageActivity.class);
                                    quizActivity.putExtra("quizId", quizIndex + 1);
                                    quizActivity.putExtra("lessonId", lesIndex);
                                    quizActivity.putExtra("moduleId", moduleIndex);
                                    startActivity(quizActivity);
                                    finish();
                                    return;

                                } else if (lessonType == 1) {

                                    quizIndex++;
                                    initQuiz();

                                    if (currentLessonType == 1) {
                                        AppManager.initMenu(QuizQuestionPageActivity.this);
                                        AppManager.setInfoBarMenuListener(QuizQuestionPageActivity.this);
                                    }

                                }

                            } else {

                                // Reached after the lesson's last quiz. Only the module's last
                                // lesson goes back to ModulePageActivity; CLEAR_TOP drops the
                                // activities above it. Other lessons just finish.
                                AppManager.getInstance().setCompletesCount(AppManager.getInstance().getCompletesCount() + 1);
                                AppManager.lessonCompleted = true;

                                if ((lesIndex == currentModule.getAllLessons().size() - 1) && (quizIndex == currentLesson.getAllQuizzes().size() - 1)) {
                                    Intent quizActivity = new Intent(QuizQuestionPageActivity.this, ModulePageActivity.class);
                                    quizActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(quizActivity);
                                }
                                finish();
                            }
                            checkButton.setClickable(true);
                        }
                    }
                });

                /////PROGRESS////
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Statistic st = null;

                        // Score of lesson
                        lessonScore = 0;


                        Progress totalProgress = AppManager.getInstance().getProgress();
                        com.zenradex.phototrial.models.Module curMod = currentModule;
                        Lesson curLes = currentLesson;
                        Quiz curQuiz = currentLesson.getQuiz(quizIndex);

                        // Uses the first statistic whose lesson id matches. Later duplicates are
                        // ignored.
                        for (int i = 0; i < AppManager.getInstance().getProgress().getAllStatistics().size(); i++) {
                            if (AppManager.getInstance().getProgress().getStatistic(i).getLessonId() == currentLesson.getId()) {
                                st = AppManager.getInstance().getProgress().getStatistic(i);
                                break;
                            }
                        }

                        if (st != null) {
                            // Update statistic
                            if (st.getIsStarted() == false) {
                                // New attempt, but restart only if completed
                                if (st.getIsCompleted()) {
                                    st.setAttempt(st.getAttempt() + 1);
                                }
                                st.setIsStarted(true);
                            }

                            // Create checkpoint if it doesn't exists
                            int checkIndex = -1;
                            for (int k = 0; k < st.getAllCheckpoints().size(); k++) {
                                if (st.getCheckpoint(k).getQuizId() == curQuiz.getId()) {
                                    checkIndex = k;
                                    break;
                                }
                            }
                            if (checkIndex < 0) {
                                Checkpoint chk1 = new Checkpoint();
                                chk1.setQuizId(curQuiz.getId());
                                chk1.setAttempt(1);
                                chk1.setPushed(false);
                                chk1.setTime(curQuiz.getDate().getTime() - time);
                                // Each quiz is worth 5 / quiz count, divided by 2*attempt - 1.
                                // With 4 quizzes the weight is 1.25, so attempt 1 scores 1.25 and
                                // attempt 2 scores about 0.417. A new checkpoint always has
                                // attempt 1 and gets the full weight.
                                double weight = 5.0 / curLes.getAllQuizzes().size();
                                chk1.setScore(weight / (chk1.getAttempt() * 2 - 1));
                                st.addCheckpoint(chk1);
                            } else {
                                // checkpoint already exists
                                Checkpoint currentCheckpoint = st.getCheckpoint(checkIndex);
                                double weight = 5.0 / curLes.getAllQuizzes().size();
                                currentCheckpoint.setScore(weight / (currentCheckpoint.getAttempt() * 2 - 1));
                                currentCheckpoint.setTime(curQuiz.getDate().getTime() - time);
                                currentCheckpoint.setPushed(false);

                                currentCheckpoint.setPushed(false);
                                currentCheckpoint.setAttempt(currentCheckpoint.getAttempt());
                                currentCheckpoint.setTime(currentCheckpoint.getTime());
                                currentCheckpoint.setScore(currentCheckpoint.getScore());

                            }
                        } else {
                            // First time this lesson is scored. A best score of -1 marks "never
                            // completed" until the lesson's last quiz resets it to 0.
                            st = new Statistic();
                            st.setAttempt(1);
                            st.setIsStarted(true);
                            st.setIsCompleted(false);
                            st.setBestScore(-1.0);
                            st.setScore(0.0);
                            st.setPushed(false);
                            st.setLessonId(curLes.getId());
                            st.setCheckpointId(curQuiz.getId());
                            Checkpoint cp = new Checkpoint();
                            cp.setAttempt(1);
                            cp.setPushed(false);
                            double weight = 5.0 / curLes.getAllQuizzes().size();
                            cp.setScore(weight / (cp.getAttempt() * 2 - 1));
                            cp.setTime(currentLesson.getQuiz(quizIndex).getDate().getTime() - time);
                            cp.setQuizId(curQuiz.getId());
                            st.addCheckpoint(cp);
                            totalProgress.getAllStatistics().add(st);
                        }

                        if (quizIndex < curLes.getAllQuizzes().size() - 1) {
                            st.setCheckpointId(curLes.getQuiz(quizIndex + 1).getId());
                        } else {
                            st.setCheckpointId(curLes.getQuiz(0).getId());
                        }
                        st.setPushed(false);

                        // Last quiz: sum the checkpoint scores, round, and cap at 6 - attempt,
                        // with a floor of 1. With 4 quizzes all right the first time, 5.0 rounds
                        // to 5 and attempt 1 allows 5. On attempt 3 the cap is 3. From attempt 6
                        // on, the cap is 0 or less and the floor raises it to 1.
                        if (quizIndex == curLes.getAllQuizzes().size() - 1) {
                            double lpScore = 0.0;
                            // Update points score
                            for (int j = 0; j < st.getAllCheckpoints().size(); j++) {
                                lpScore += st.getCheckpoint(j).getScore();
                            }
                            lpScore = Math.round(lpScore);
                            lpScore = Math.min(lpScore, 6 - st.getAttempt());

                            // lowest pt score
                            if (lpScore < 1) {
                                lpScore = 1;
                            }

                            st.setScore(lpScore);

                            isFinished = true;


                            // open next lesson
                            if (lesIndex < curMod.getAllLessons().size() - 1) {
                                currentModule.getLesson(lesIndex + 1).setIsAllowed(true);
                            }

                            // reset
                            st.setCheckpointId(curLes.getQuiz(0).getId());
                            st.setIsStarted(false);
                            curLes.setIsFinished(true);

                            // Turns the -1 marker into 0, so the point math below treats a first
                            // completion as having no earlier best.
                            if (st.getBestScore() < 0) {
                                st.setBestScore(0.0);
                            }

                            // A repeat completion adds only the gain over the old best. A first
                            // completion adds the larger of score and best. The int cast truncates
                            // the total.
                            if (st.getIsCompleted()) {
                                // add the difference in score
                                if (st.getScore() > st.getBestScore()) {
                                    totalProgress.setPoints((int) (totalProgress.getPoints() - st.getBestScore() + st.getScore()));
                                }
                            } else {
                                if (st.getScore() > st.getBestScore()) {
                                    totalProgress.setPoints((int) (st.getScore() + totalProgress.getPoints()));
                                } else {
                                    totalProgress.setPoints((int) (st.getBestScore() + totalProgress.getPoints()));
                                }
                            }

                            // Set only after the point update, so the branch above still sees
                            // whether the lesson had been completed before.
                            st.setIsCompleted(true);
                        } else {
                            st.setCheckpointId(curQuiz.getId());
                        }

                        // The best score is raised only after the point update, so the difference
                        // added above uses the old best.
                        if (st.getScore() > st.getBestScore()) {
                            st.setBestScore(st.getScore());
                        }

                        // The badge shows the best score, not this pass's score. Only 1 to 5 have
                        // images; any other value leaves the image unchanged.
                        lessonScore = (int) st.getBestScore();

                        // show lesson score
                        if (currentLesson.getAllQuizzes().size() - 1 == quizIndex) {
                            // This code runs on a worker thread, so view changes are posted to the
                            // UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    pointsAnimation();

                                    switch (Math.round(lessonScore)) {
                                        case 1:
                                            imageChecks.setImageResource(R.drawable.les_score1);
                                            break;
                                        case 2:
                                            imageChecks.setImageResource(R.drawable.les_score2);
                                            break;
                                        case 3:
                                            imageChecks.setImageResource(R.drawable.les_score3);
                                            break;
                                        case 4:
                                            imageChecks.setImageResource(R.drawable.les_score4);
                                            break;
                                        case 5:
                                            imageChecks.setImageResource(R.drawable.les_score5);
                                            break;
                                    }
                                }
                            });
                        }

                        // if connected, save and push statistic
                        if (AppManager.getInstance().isConnectedToInternet()) {
                            try {
                                String pushStatistic = JsonParser.StatisticPushToJson(false);

                                // Progress is written with a synchronous commit before the push,
                                // so it is stored even if the push fails.
                                SharedPreferences sPref = getSharedPreferences(AppManager.getAppName(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = sPref.edit();
                                ed.putString("statisticJson", JsonParser.ProgressJson(AppManager.getInstance().getProgress()));
                                ed.putString("pushStatistic", pushStatistic);
                                ed.commit();

                                // The worker thread gets its own Looper so the push request can
                                // use one. Looper.loop blocks, so the reload below runs only after
                                // that looper quits. Each call starts a new thread, so prepare
                                // runs once per thread.
                                Looper.prepare();
                                com.zenradex.phototrial.network.Request.pushStatistic(pushStatistic, QuizQuestionPageActivity.this);
                                Looper.loop();

                                // Replaces the in-memory progress with the saved copy. An empty
                                // stored string gives a fresh Progress.
                                if (!sPref.getString("statisticJson", "").equals(""))
                                    AppManager.getInstance().setProgress(JsonParser.StatisticParser(sPref.getString("statisticJson", "")));
                                else
                                    AppManager.getInstance().setProgress(new Progress());
                            } catch (Exception ep) {
                            }


                        } else {
                            // not connected: save locally
                            try {
                                String pushStatistic = JsonParser.StatisticPushToJson(false);

                                SharedPreferences sPref = getSharedPreferences(AppManager.getAppName(), Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = sPref.edit();
                                ed.putString("statisticJson", JsonParser.ProgressJson(AppManager.getInstance().getProgress()));
                                ed.putString("pushStatistic", pushStatistic);
                                ed.commit();

                                // Same save and reload as the connected branch, without pushing.
                                if (!sPref.getString("statisticJson", "").equals(""))
                                    AppManager.getInstance().setProgress(JsonParser.StatisticParser(sPref.getString("statisticJson", "")));
                                else
                                    AppManager.getInstance().setProgress(new Progress());
                            } catch (JSONException e) {

                            }
                        }
                    }
                }).start();

            }
        }, 500);
    }
}
