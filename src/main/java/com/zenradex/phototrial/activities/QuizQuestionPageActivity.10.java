package com.zenradex.phototrial.activities;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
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
import java.util.List;

// This section builds the radio-style quiz answers, wires the unlock, hint and check buttons,
// and handles answer selection.
// Members used here but declared elsewhere in the class:
//   private void disableViews()
//   private void enableViews()
//   private void CorrectAnswer()
//   private void WrongAnswer()
//   private void pushExchanges(boolean isUnlock)
//   private void startQuizAnimation(int animationRes, int delayMultiplier)
public class QuizQuestionPageActivity extends ZenraDexActivity {
    public static Activity activity;
    private static Quiz currentQuiz;
    private com.zenradex.phototrial.models.Module currentModule;
    private CheckedStatus checkedStatus;
    private AnswersIsFullStatus answersIsFullStatus;
    private Button checkButton;
    private Button btnUnlock;
    private Button buttonHint;
    private enum CheckedStatus {
        CHECKED,
        UNCHECKED
    }
    private enum AnswersIsFullStatus{
        FULL,
        HALF_FULL
    }

    private Boolean isTimerRunning;
    private int countRightAnswers;
    private int checkedCount;
    private ArrayList<View> answerViewsArrayList;
    private RelativeLayout relDialog;
    private TextView textViewPoint;
    private TextView textViewError;

    /**
     * Shows the answer list, shuffles the answers and makes one checkbox per answer. It wires
     * unlock, hint and check, and tracks selections so that a quiz with a single correct answer
     * behaves like a radio group.
     */
    private void initRadioCheckQuiz() {
        int i = 0;
        LinearLayout linearQuestionLayout = (LinearLayout) findViewById(R.id.answersLinearLayout);
        linearQuestionLayout.setVisibility(View.VISIBLE);

        ImageView imageAnim = (ImageView) findViewById(R.id.solikImage);
        Drawable draw0 = getResources().getDrawable(R.drawable.quiz_1_01);
        imageAnim.setImageDrawable(draw0);

		final int answersCount = currentQuiz.getDate().getAllAnswers().size();
        final List<CheckBox> rbList = new ArrayList<>();
        final Answer[] answersRandom = new Answer[answersCount];
        // One-element array so the anonymous listeners can change the remembered box id. The value
        // -1 means no box is remembered.
        final int[] lastCheckedCheckBoxID = new int[1];

        checkedStatus = CheckedStatus.UNCHECKED;
        answersIsFullStatus = AnswersIsFullStatus.HALF_FULL;
        answerViewsArrayList = new ArrayList<>(answersCount);

        for(i = 0; i < answersCount; i++){
            answersRandom[i] = currentQuiz.getDate().getAnswer(i);
        }

        // Swaps each slot with a random index in [0, answersCount). Math.random() is below 1, so j
        // never reaches answersCount.
        for(i = 0; i < answersCount; i++){
            int j = (int) (Math.random() * answersCount);
            Answer temp = answersRandom[i];
            answersRandom[i] = answersRandom[j];
            answersRandom[j] = temp;
        }

        startQuizAnimation(R.drawable.quiz1_animation, 1);

        btnUnlock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                disableViews();
                int unlockPrice = currentModule.getSkipPrice();
                int currPoints = AppManager.getInstance().getProgress().getPoints();

                // Points equal to the price are enough, and they leave a balance of 0.
                if (currPoints - unlockPrice >= 0) {
                    // Removing the listener means the skip price can be charged only once.
                    btnUnlock.setOnClickListener(null);
                    checkedCount = 0;

                    // rbList index i matches answersRandom index i because the boxes are added in
                    // shuffled order below. This runs only on click, after rbList has been filled.
                    for (int i = 0; i < answersCount; i++)
                    {
                        if (answersRandom[i].getCorrect())
                        {
                            if (!rbList.get(i).isChecked()) {
                                rbList.get(i).setChecked(true);
                                if (countRightAnswers == 1){
                                    lastCheckedCheckBoxID[0] = i;
                                }
                                checkedCount++;
                            }
                        }
                        else{
                            if (rbList.get(i).isChecked()){
                                rbList.get(i).setChecked(false);
                            }
                        }

                    }

                    // Every correct box is now checked and every wrong one cleared, so the
                    // selection counts as full.
                    answersIsFullStatus = AnswersIsFullStatus.FULL;

                    AppManager.getInstance().getProgress().setPoints(currPoints - unlockPrice);

                    pushExchanges(true);
                    CorrectAnswer();
                }
                else{
                    relDialog.setVisibility(View.VISIBLE);
                    disableViews();

                    TextView tv = (TextView)relDialog.findViewById(R.id.text_view_dialog_error);
                    tv.setText(getString(R.string.not_enought_points));

                    relDialog.findViewById(R.id.button_ok).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enableViews();
                            relDialog.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        buttonHint.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                int hintPrice = currentModule.getHintPrice();
                int currPoints = AppManager.getInstance().getProgress().getPoints();

                // With too few points, the hint click does nothing.
                if (currPoints - hintPrice >= 0){
                    relDialog.setVisibility(View.VISIBLE);

                    disableViews();

                    // Paused while the hint dialog is open. It resumes on OK.
                    isTimerRunning = false;

                    // Found through the activity, so this is the same button_ok inside relDialog.
                    Button btOk = (Button)findViewById(R.id.button_ok);
                    btOk.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            isTimerRunning = true;
                            enableViews();
                            relDialog.setVisibility(View.GONE);
                        }
                    });

                    textViewError.setText(currentQuiz.getHint());
                    AppManager.getInstance().getProgress().setPoints(currPoints - hintPrice);
                    String strPoints = ""+AppManager.getInstance().getProgress().getPoints();
                    textViewPoint.setText(strPoints);

                    pushExchanges(false);
                }
            }
        });

        // get the question
        currentQuiz.getDate().getQuestion();

        ArrayList<String> buttonsId = new ArrayList<String>();

        for (i = 0; i < answersCount; i++) {

            // The total number of correct answers decides when the selection is full, whether
            // boxes act like radio buttons, and what the check button accepts.
            if (answersRandom[i].getCorrect()){
                countRightAnswers++;
            }

            View view = getLayoutInflater().inflate(R.layout.quiz1, null, false);

            final CheckBox rb = (CheckBox)view.findViewById(R.id.radioButton);
            rb.setTypeface(Font.DEFAULT.getTypeFace());
            // The tag carries the correct flag. The check button reads it back as a Boolean.
            rb.setTag(answersRandom[i].getCorrect());
            // The id equals the shuffled index, which is the value kept in lastCheckedCheckBoxID.
            rb.setId(i);

            // With a single answer, index 0 takes the top background.
            if (i == 0) {
                rb.setBackgroundResource(R.drawable.rb_top_selector);
            } else if (i == answersCount - 1) {
                rb.setBackgroundResource(R.drawable.rb_bottom_selector);
            } else {
                rb.setBackgroundResource(R.drawable.rb_selector);
            }

            // Converts 20dp to pixels, rounding to nearest. At density 2.0, 20 * 2 + 0.5 = 40.5,
            // which becomes 40 px.
            float scale = getResources().getDisplayMetrics().density;
            rb.setPadding(rb.getPaddingLeft() + (int)(20 * scale + 0.5f),
                    rb.getPaddingTop(),
                    rb.getPaddingRight(),
                    rb.getPaddingBottom());

            rb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The CheckBox has already toggled when onClick runs, so isChecked() is the
                    // new state.
                    if (((CheckBox)v).isChecked()) {
                        checkedStatus = CheckedStatus.CHECKED;
                    } else if (!((CheckBox)v).isChecked()) {
                        checkedStatus = CheckedStatus.UNCHECKED;
                    }

                    // FULL means checkedCount has reached countRightAnswers. Clicks are handled
                    // differently once the selection is full.
                    switch (answersIsFullStatus){
                        case FULL:{
                            switch (checkedStatus){
                                case CHECKED:{

                                    // With one correct answer, checking a new box clears the
                                    // previous one. That is why checkedCount stays at 1 here.
                                    if (countRightAnswers == 1){

                                        for (int j = 0; j < rbList.size(); j++) {
                                            if (rbList.get(j).getId() == lastCheckedCheckBoxID[0]) {
                                                rbList.get(j).setChecked(false);
                                            }
                                        }

                                        lastCheckedCheckBoxID[0] = v.getId();
                                    }
                                    break;
                                }
                                case UNCHECKED:{
                                    // Unchecking the only checked box leaves no box to remember.
                                    if (checkedCount == 1){
                                        lastCheckedCheckBoxID[0] = -1;
                                    }

                                    if (checkedCount > 0){
                                        checkedCount--;
                                    }

                                    // Dropping below the number of correct answers reopens the
                                    // selection.
                                    if (checkedCount < countRightAnswers){
                                        answersIsFullStatus = AnswersIsFullStatus.HALF_FULL;
                                    }
                                    else if (checkedCount == countRightAnswers){
                                        answersIsFullStatus = AnswersIsFullStatus.FULL;
                                    }
                                    break;
                                }
                                default:break;
                            }
                            break;
                        }
                        case HALF_FULL:{
                            switch (checkedStatus){
                                case CHECKED:{

                                    // Remembered so a later click in the FULL state can clear this
                                    // box.
                                    if (countRightAnswers == 1){
                                        lastCheckedCheckBoxID[0] = v.getId();
                                    }

                                    checkedCount++;
                                    if (checkedCount < countRightAnswers) {

                                        answersIsFullStatus = AnswersIsFullStatus.HALF_FULL;

                                    } else if (checkedCount == countRightAnswers) {

                                        answersIsFullStatus = AnswersIsFullStatus.FULL;
                                    }
                                    break;
                                }
                                case UNCHECKED:{
                                    if (checkedCount > 0){
                                        checkedCount--;
                                    }
                                    break;
                                }
                                default:break;
                            }
                            break;
                        }
                        default:break;
                    }
                }
            });

            rb.setText(answersRandom[i].getText());
            linearQuestionLayout.addView(view);
            answerViewsArrayList.add(rb);
            rbList.add(rb);
        }

        // Correct only when exactly countRightAnswers boxes are checked and none of them is wrong.
        // With two correct answers, checking both correct boxes passes. Checking one correct and
        // one wrong box matches the count but fails on wrongAnswers.
        checkButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                int checkedAnswers = 0;
                int wrongAnswers = 0;

                for (int i = 0; i < rbList.size(); i++) {
                    if (rbList.get(i).isChecked()) {
                        checkedAnswers++;

                        if (!((Boolean) rbList.get(i).getTag())) {
                            wrongAnswers++;
                        }
                    }
                }

                if (checkedAnswers == countRightAnswers) {
                    if (wrongAnswers == 0) {
                        CorrectAnswer();
                    } else {
                        WrongAnswer();
                    }
                } else {
                    WrongAnswer();
                }
                // Allows a single check per question.
                checkButton.setClickable(false);
            }
        });
    }


}
