package com.zenradex.phototrial.activities;

import android.app.Service;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.Quiz;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class QuizQuestionPageActivity extends ZenraDexActivity {
    protected LinearLayout layHorizontal1;
    private RelativeLayout relDialog;

    private ArrayList<View> answerViewsArrayList;

    private TextView textView;
    private TextView textViewPoint;
    private Button btnUnlock;
    private Button buttonHint;
    private static Quiz currentQuiz;
    private Timer typeTimer;
    private Button checkButton;
    protected TimerTask timerTask;
    private com.zenradex.phototrial.models.Module currentModule;

    // Returns false when the text contains one of the void (self-closing) HTML tag names.
    private boolean isValidTag(String html){
        boolean valid = false;
        String[] invalidTags = {"base","br","col","command","embed","hr","img","input","link","meta","param","source"};
        for(int i = 0; i < invalidTags.length; i++){
            if(html.contains(invalidTags[i])) {
                return valid;
            }
        }
        valid = true;
        return valid;
    }


    private  void initTypeInQuiz(){
        answerViewsArrayList = new ArrayList<View>(1);
        EditText edText= new EditText(this);
        final String currentAnswer = currentQuiz.getDate().getAnswer(0).getText();

        LinearLayout lrAnswer = (LinearLayout)findViewById(R.id.answersLinearLayout);

        int padding = 0;
        lrAnswer.setPadding(padding,50,padding,padding);


        lrAnswer.setVisibility(View.VISIBLE);
        InputFilter[] fArray =new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(currentAnswer.length());
        edText.setFilters(fArray);
        edText.setMaxLines(1);
        edText.setSingleLine(true);
        edText.setBackgroundResource(android.R.drawable.editbox_background_normal);


        ImageView imageAnim = (ImageView)findViewById(R.id.solikImage);
        imageAnim.setImageDrawable(getResources().getDrawable(R.drawable.quiz_3_01));
        startQuizAnimation(R.drawable.quiz3_animation, 1);

        answerViewsArrayList.add(edText);



        btnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableViews();
                int unlockPrice = currentModule.getSkipPrice();
                int currPoints = AppManager.getInstance().getProgress().getPoints();

                if ((currPoints - unlockPrice) < 0){

                    relDialog.setVisibility(View.VISIBLE);
                    ((TextView)relDialog.findViewById(R.id.text_view_dialog_error)).setText(getString(R.string.not_enought_points));

                    relDialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            enableViews();
                            relDialog.setVisibility(View.GONE);
                        }
                    });
                } else {
                    btnUnlock.setOnClickListener(null);
                    typeTimer = new Timer();

                    edText.setText("");
                    // Types the answer in one character every 500 ms, then accepts it.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (edText.getText().length() < currentAnswer.length()) {
                                        String currChar = new StringBuilder().append(currentAnswer.charAt(edText.getText().length())).toString();
                                        edText.setText(edText.getText() + currChar);
                                        edText.setSelection(edText.getText().length());
                                        edText.setTextColor(getResources().getColor(R.color.right_text_color1));

                                    } else {
                                        typeTimer.cancel();
                                        CorrectAnswer();
                                    }
                                }
                            });
                        }
                    };

                    typeTimer.schedule(timerTask, 0, 500);

                    AppManager.getInstance().getProgress().setPoints(currPoints - unlockPrice);
                    pushExchanges(true);
                }
            }
        });

        buttonHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hintPrice = currentModule.getHintPrice();
                int currPoints = AppManager.getInstance().getProgress().getPoints();
                if ((currPoints - hintPrice) < 0) {
                    disableViews();
                    relDialog.setVisibility(View.VISIBLE);
                    ((TextView) relDialog.findViewById(R.id.text_view_dialog_error)).setText(getString(R.string.not_enought_points));

                    relDialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            relDialog.setVisibility(View.GONE);
                            enableViews();
                        }
                    });
                } else {
                    if (edText.getText().length() < currentAnswer.length()) {
                        String currChar = new StringBuilder().append(currentAnswer.charAt(edText.getText().length())).toString();
                        edText.setText(edText.getText() + currChar);
                        edText.setSelection(edText.getText().length());
                    }
                    AppManager.getInstance().getProgress().setPoints(currPoints - hintPrice);
                    int strPoints = AppManager.getInstance().getProgress().getPoints();
                    textViewPoint.setText(new StringBuilder().append(strPoints).toString());
                    pushExchanges(false);
                }
            }
        });

        int currentOrientation = getResources().getConfiguration().orientation;
        int textSize;
        if(currentOrientation== Configuration.ORIENTATION_LANDSCAPE) {
            textSize = (int) getResources().getDimension(R.dimen.type_in_text_size);
        }else{
            textSize = (int) getResources().getDimension(R.dimen.type_in_text_size_portrait);
        }
        textView.setText(currentQuiz.getDate().getQuestion());
        edText.setTextColor(getResources().getColor(R.color.normal_text_color));
        edText.setImeOptions(268435456);
        edText.setHint(currentAnswer);
        edText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.requestFocus();
                return false;
            }
        });
        edText.setTypeface(Font.DEFAULT.getTypeFace(), Typeface.BOLD);
        edText.setHintTextColor(Color.TRANSPARENT);

        TextView twPrefix = null;
        TextView twPostfix = null;
        layHorizontal1 = new LinearLayout(this);
        layHorizontal1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layHorizontal1.setOrientation(LinearLayout.HORIZONTAL);
        layHorizontal1.setGravity(Gravity.CENTER);
        String prefixText = currentQuiz.getDate().getAnswer(0).getPrefix();
        String postfixText = currentQuiz.getDate().getAnswer(0).getPostfix();
        int takenSpace=0;
        if(prefixText != null) takenSpace += prefixText.length();
        if(postfixText != null) takenSpace += postfixText.length();
        takenSpace += currentAnswer.length();
        // Short answers get double-sized text.
        if(takenSpace<=14){
            textSize*=2;
        }
        if (prefixText != null) {
            twPrefix = new TextView(this);
            twPrefix.setTextSize(textSize);
            twPrefix.setTextColor(getResources().getColor(R.color.normal_text_color));
            twPrefix.setText(prefixText);
            twPrefix.setEnabled(false);
        }

        if (postfixText != null) {
            twPostfix = new TextView(this);
            twPostfix.setTextSize(textSize);
            twPostfix.setTextColor(getResources().getColor(R.color.normal_text_color));
            twPostfix.setText(postfixText);
            twPostfix.setEnabled(false);
        }

        edText.setTextSize(textSize);

        TextWatcher textWatcher = new TextWatcher() {
            boolean keyboardAlreadyHide=false;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()<currentAnswer.length()){
                    if(keyboardAlreadyHide){
                        keyboardAlreadyHide=false;
                    }
                }
                else if(s.length()>=currentAnswer.length()){
                    if(!keyboardAlreadyHide) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edText.getWindowToken(), 0);
                    }
                    keyboardAlreadyHide=true;
                }
            }

            @Override
            public void afterTextChanged(Editable et) {
                int sLength = et.length();
                int estimatedLength = currentAnswer.length();

                String s = et.toString();
                if (!s.equals(s.toLowerCase())) {
                    s = s.toLowerCase();
                    edText.setText(s);
                    edText.setSelection(edText.getText().length());

                }
            }
        };

        edText.addTextChangedListener(textWatcher);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentAnswer.toLowerCase().equals(edText.getText().toString().toLowerCase())) {
                    edText.setTextColor(getResources().getColor(R.color.right_text_color1));
                    CorrectAnswer();
                } else {
                    edText.setTextColor(getResources().getColor(R.color.wrong_text_color));
                    WrongAnswer();
                    checkButton.setClickable(false);
                }
            }
        });

        if (twPrefix != null || twPostfix != null) {
            edText.setGravity( Gravity.CENTER_VERTICAL);
            edText.setPadding(5, 0, 5, 0);
            edText.setBackgroundColor(Color.TRANSPARENT);
            layHorizontal1.setBackgroundResource(R.drawable.bg_typein);
        }
        if (twPrefix != null){
            twPrefix.setTypeface(Font.DEFAULT.getTypeFace());
            layHorizontal1.addView(twPrefix);
        }

        layHorizontal1.addView(edText);
        if (twPostfix != null){
            twPostfix.setTypeface(Font.DEFAULT.getTypeFace());
            layHorizontal1.addView(twPostfix);
        }
        lrAnswer.addView(layHorizontal1);
    }
}
