package com.zenradex.phototrial.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.Answer;
import com.zenradex.phototrial.models.Quiz;
import java.util.ArrayList;
import java.util.HashMap;

public class QuizQuestionPageActivity extends ZenraDexActivity
{
    private static Quiz currentQuiz;
    public static Activity activity;
    private TextView textViewPoint;
    private TextView textViewError;
    private com.zenradex.phototrial.models.Module currentModule;
    private Button checkButton;
    private ArrayList<View> answerViewsArrayList;
    private SoundPool soundPool;
    private int soundIdDelete;
    private ArrayList<HashMap<String, Boolean>> listInfo;
    private int animCount;
    public Boolean isDeleting;
    public float downX;
    private Button btnUnlock;
    private Button buttonHint;
    private RelativeLayout relDialog;
    private Boolean isTimerRunning;
    public boolean isDelQuiz = false;
    private int answersCount;
    private int totalFalseAnswers;

    private void initDeletingQuiz()
    {
        LinearLayout linQuestionLayout = (LinearLayout) findViewById(R.id.answersLinearLayout);
        linQuestionLayout.setVisibility(View.VISIBLE);
        isDelQuiz = true;
        // A one-element array lets the touch listeners store the stream id of the delete sound
        // started on ACTION_DOWN, so a later event can stop that same stream.
        final int streamId[] = new int[1];
        ImageView imageAnim = (ImageView) findViewById(R.id.solikImage);
        imageAnim.setImageDrawable(getResources().getDrawable(R.drawable.quiz_5_02));
        startQuizAnimation(R.drawable.quiz5_animation, 2);
        Answer[] answersRandom = new Answer[answersCount];
        answerViewsArrayList = new ArrayList<>(answersCount);
        for (int i = 0; i < answersCount; i++) {
            answersRandom[i] = currentQuiz.getDate().getAnswer(i);
        }
        // This shuffle swaps each slot with a random slot anywhere in the array. Math.random() is
        // below 1, so j stays in 0..answersCount-1; with 4 answers and 0.9, j is 3.
        for (int i = 0; i < answersCount; i++) {
            int j = (int) (Math.random() * answersCount);
            Answer temp = answersRandom[i];
            answersRandom[i] = answersRandom[j];
            answersRandom[j] = temp;
        }
        btnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableViews();
                final int unlockPrice = currentModule.getSkipPrice();
                final int currPoints = AppManager.getInstance().getProgress().getPoints();
                // Points are spent only if the balance stays non-negative; 30 points and a price
                // of 25 leave 5.
                if (currPoints - unlockPrice >= 0) {
                    // The listener is removed so the unlock price cannot be charged twice.
                    btnUnlock.setOnClickListener(null);
                    animCount = 0;
                    int j = 0;
                    int incorrectCount = 0;
                    for (int i = 0; i < answersCount; i++) {
                        if (!answersRandom[i].getCorrect()) {
                            incorrectCount++;
                        }
                    }
                    for (int i = 0; i < answersCount; i++) {
                        // Rows are looked up by the tag set from the loop index when they were
                        // built, so tag i matches answersRandom[i] and listInfo[i].
                        final RelativeLayout view = (RelativeLayout) linQuestionLayout.findViewWithTag(i);
                        final RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        final int finalI = i;
                        ImageView img = (ImageView) view.findViewById(R.id.imgStrike);
                        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        img.setLayoutParams(lParams);
                        RelativeLayout relMove = (RelativeLayout) view.findViewById(R.id.relMove);
                        RelativeLayout.LayoutParams lParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, img.getHeight());
                        relMove.setLayoutParams(lParams1);
                        relMove.setVisibility(View.VISIBLE);
                        if (!answersRandom[i].getCorrect()) {
                            Animation anim = AnimationUtils.loadAnimation(QuizQuestionPageActivity.this, R.anim.anim_translate);
                            assert anim != null;
                            // Only incorrect answers advance j, so their strike animations start 0
                            // ms, 1000 ms, 2000 ms apart.
                            anim.setStartOffset(j * 1000);
                            j++;
                            final RelativeLayout finalRelMove = relMove;
                            final int finalInCorrectCount = incorrectCount;
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {}
                                @Override
                                public void onAnimationRepeat(Animation animation) {}
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    finalRelMove.setVisibility(View.GONE);
                                    listInfo.get(finalI).put("isDeleted", true);
                                    animCount++;
                                    // CorrectAnswer runs once animCount reaches one less than the
                                    // incorrect count; with 3 incorrect answers that is after the
                                    // second animation ends.
                                    if (animCount == finalInCorrectCount - 1) {
                                        CorrectAnswer();
                                    }
                                }
                            });
                            soundPool.play(soundIdDelete, 1, 1, 0, 0, 1);
                            relMove.setAnimation(anim);
                        } else {
                            // Correct answers are forced back to not deleted, overriding any
                            // earlier swipe.
                            listInfo.get(i).put("isDeleted", false);
                        }
                    }
                    // The deduction is pushed with true for unlock, whereas the hint pushes false.
                    AppManager.getInstance().getProgress().setPoints(currPoints - unlockPrice);
                    pushExchanges(true);
                } else {
                    // With too few points the views stay disabled until the dialog's OK button
                    // re-enables them.
                    relDialog.setVisibility(View.VISIBLE);
                    TextView text = (TextView) relDialog.findViewById(R.id.text_view_dialog_error);
                    text.setText(getResources().getString(R.string.not_enought_points));
                    relDialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enableViews();
                            relDialog.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        buttonHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hintPrice = currentModule.getHintPrice();
                int currPoints = AppManager.getInstance().getProgress().getPoints();
                if (currPoints - hintPrice >= 0)
                {
                    // The timer flag is paused while the hint dialog is open and set back when OK
                    // is pressed.
                    isTimerRunning = false;
                    relDialog.setVisibility(View.VISIBLE);
                    disableViews();
                    // This replaces whatever listener the unlock path last put on the shared OK
                    // button.
                    Button btOk = (Button) findViewById(R.id.button_ok);
                    btOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            isTimerRunning = true;
                            enableViews();
                            relDialog.setVisibility(View.GONE);
                        }
                    });
                    textViewError.setText(currentQuiz.getHint());
                    AppManager.getInstance().getProgress().setPoints(currPoints - hintPrice);
                    textViewPoint.setText(String.valueOf(AppManager.getInstance().getProgress().getPoints()));
                    pushExchanges(false);
                }
            }
        });
        listInfo = new ArrayList<>();
        findViewById(R.id.hintText).setVisibility(View.VISIBLE);
        for (int i = 0; i < answersCount; i++)
        {
            View view = getLayoutInflater().inflate(R.layout.quiz4, null, false);
            AppManager.setFont((ViewGroup)view, Font.DEFAULT.getTypeFace());
            // The first row gets the top background and the last row the bottom one, measured
            // against the full answer list.
            if(i == 0) {
                view.setBackgroundResource(R.drawable.rb_top_selector);
            } else if(i == currentQuiz.getDate().getAllAnswers().size() - 1) {
                view.setBackgroundResource(R.drawable.rb_bottom_selector);
            } else {
                view.setBackgroundResource(R.drawable.rb_selector);
            }
            view.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.deleting_answer_width), ViewGroup.LayoutParams.WRAP_CONTENT));
            HashMap<String, Boolean> hm = new HashMap<>();
            // Each row's map holds a fixed "correct" flag and an "isDeleted" flag that swipes and
            // unlock change and the check reads.
            hm.put("correct", answersRandom[i].getCorrect());
            hm.put("isDeleted", false);
            if(!answersRandom[i].getCorrect()) {
                // This counts incorrect answers; the check requires exactly this many deletions.
                totalFalseAnswers++;
            }
            listInfo.add(hm);
            view.setTag(i);
            ((TextView) view.findViewById(R.id.txtAnswer)).setText(answersRandom[i].getText());
            isDeleting = true;
            final View viewHidden = view.findViewById(R.id.viewHidden);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final HashMap<String, Boolean> hm = listInfo.get((int) v.getTag());
                    final int actionMask = event.getActionMasked();
                    final RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    switch (actionMask)
                    {
                        case MotionEvent.ACTION_MOVE:
                            ImageView img1 = (ImageView) v.findViewById(R.id.imgStrike);
                            lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            img1.setLayoutParams(lParams);
                            RelativeLayout relMove1 = (RelativeLayout) v.findViewById(R.id.relMove);
                            RelativeLayout.LayoutParams lParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, img1.getHeight());
                            // The strike overlay follows the finger; a touch at x = 120 px shifts
                            // it 120 px from the row's left side.
                            lParams1.leftMargin = (int) event.getX();
                            relMove1.setLayoutParams(lParams1);
                            relMove1.setVisibility(View.VISIBLE);
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_HOVER_MOVE:
                        case MotionEvent.ACTION_OUTSIDE:
                        case MotionEvent.ACTION_HOVER_EXIT:
                        case MotionEvent.ACTION_CANCEL:
                            // A release right of viewHidden's left edge marks the row deleted.
                            // Otherwise the strike overlay goes back to margin 0 and any deleted
                            // flag is cleared, so every gesture ends in one of the two states.
                            if (event.getX() > viewHidden.getLeft()) {
                                RelativeLayout relMove = (RelativeLayout) v.findViewById(R.id.relMove);
                                relMove.setLayoutParams(lParams);
                                relMove.setVisibility(View.GONE);
                                lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                hm.put("isDeleted", true);
                                // The sound from ACTION_DOWN is stopped when the press and the
                                // release both fall right of the edge.
                                if (downX > viewHidden.getLeft()) {
                                    soundPool.stop(streamId[0]);
                                }
                                return true;
                            } else {
                                ImageView img = (ImageView) v.findViewById(R.id.imgStrike);
                                lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                img.setLayoutParams(lParams);
                                RelativeLayout relMove = (RelativeLayout) v.findViewById(R.id.relMove);
                                RelativeLayout.LayoutParams lParamsForCancel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, img.getHeight());
                                lParamsForCancel.leftMargin = 0;
                                relMove.setLayoutParams(lParamsForCancel);
                                relMove.setVisibility(View.VISIBLE);
                                if (listInfo.get((int) v.getTag()).get("isDeleted")) {
                                    listInfo.get((int) v.getTag()).put("isDeleted", false);
                                }
                                // The sound from ACTION_DOWN is stopped when the press and the
                                // release both fall left of the edge.
                                if (downX < viewHidden.getLeft()) {
                                    soundPool.stop(streamId[0]);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_DOWN:
                            // A press on the side that already matches the row's state (right of
                            // viewHidden on a kept row, left on a deleted row) only records downX
                            // and returns false, so no sound starts. Any other press starts the
                            // delete sound and keeps its stream id.
                            if ((event.getX() > viewHidden.getLeft() && !listInfo.get((int) v.getTag()).get("isDeleted")) || ((event.getX() < viewHidden.getLeft() && listInfo.get((int) v.getTag()).get("isDeleted")))) {
                                downX = event.getX();
                                return false;
                            } else {
                                streamId[0] = soundPool.play(soundIdDelete, 1, 1, 0, 0, 1);
                                downX = event.getX();
                            }
                            if (event.getX() < viewHidden.getLeft() && !listInfo.get((int) v.getTag()).get("isDeleted")) {
                                isDeleting = false;
                            }
                            if (event.getX() > viewHidden.getLeft() && listInfo.get((int) v.getTag()).get("isDeleted")) {
                                isDeleting = true;
                            }
                            break;
                    }
                    return true;
                }
            });
            answerViewsArrayList.add(view);
            linQuestionLayout.addView(view);
        }
        // The answer passes only if the deleted count equals the incorrect count and no correct
        // answer is deleted. With 3 wrong out of 4, deleting those 3 passes, while 2 wrong plus
        // the correct one fails.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int countOfDeleted = 0;
                boolean correctAnswerIsDeleted = false;
                for (int i = 0; i < listInfo.size(); i++) {
                    if (listInfo.get(i).get("isDeleted")) {
                        countOfDeleted++;
                        if (listInfo.get(i).get("correct")) {
                            correctAnswerIsDeleted = true;
                        }
                    }
                }
                if (countOfDeleted == totalFalseAnswers) {
                    if (correctAnswerIsDeleted) {
                        WrongAnswer();
                    }
                    else {
                        CorrectAnswer();
                    }
                } else {
                    WrongAnswer();
                }
                // Only one check per attempt is allowed.
                checkButton.setClickable(false);
            }
        });
        // The tutorial runs until "isFirstTutorial" is stored as false; a missing key counts as
        // true.
        SharedPreferences sp = getSharedPreferences(AppManager.getAppName(), 0);
        if (sp.getBoolean("isFirstTutorial", true)) {
            startTutorial(linQuestionLayout, answersRandom);
        }
    }

    /**
     * This blocks buttons and answer rows while a dialog or the unlock animation is active. The
     * row list is null-checked because it is only built in initDeletingQuiz.
     */
    private void disableViews()
    {
        btnUnlock.setClickable(false);
        buttonHint.setClickable(false);
        checkButton.setClickable(false);
        findViewById(R.id.askButton).setClickable(false);
        findViewById(R.id.backToVideoButton).setClickable(false);
        findViewById(R.id.answersLinearLayout).setEnabled(false);
        if (answerViewsArrayList != null) {
            for (int i = 0; i < answerViewsArrayList.size(); i++) {
                answerViewsArrayList.get(i).setEnabled(false);
            }
        }
    }

    /**
     * This restores everything disableViews turned off, in the same order.
     */
    private void enableViews()
    {
        btnUnlock.setClickable(true);
        buttonHint.setClickable(true);
        checkButton.setClickable(true);
        findViewById(R.id.askButton).setClickable(true);
        findViewById(R.id.backToVideoButton).setClickable(true);
        findViewById(R.id.answersLinearLayout).setEnabled(true);
        if (answerViewsArrayList != null) {
            for (int i = 0; i < answerViewsArrayList.size(); i++) {
                answerViewsArrayList.get(i).setEnabled(true);
            }
        }
    }
}
