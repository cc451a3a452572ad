package com.zenradex.phototrial.activities;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuizQuestionPageActivity extends ZenraDexActivity {
    public Boolean correct;
    private Timer multipleTypeTimer;
    private TextView textViewPoint, textView;
    private RelativeLayout relDialog;
    //for multipleType In Quiz
    private int textSizeForMultipleType;
    private ArrayList<EditText> arrEditTexts;
    private ArrayList<View> answerViewsArrayList;
    public int z;
    private Button btnUnlock, buttonHint;
    protected TimerTask timerTask;
    private com.zenradex.phototrial.models.Module currentModule;
    private Boolean[] typeInCorrects;
    private Button checkButton;
    /**
     * Static, so it is shared by every instance of this activity.
     */
    private static Quiz currentQuiz;

    /**
     * Builds the multiple type-in quiz. Each question line becomes a horizontal row in the answers
     * layout: plain lines as text, and lines with "{n}" placeholders as text pieces with one input
     * field per placeholder. Also wires the unlock, hint and check buttons.
     */
    private void initMultipleTypeInQuiz() {
        String question = currentQuiz.getDate().getQuestion();
        ImageView imageAnim = (ImageView) findViewById(R.id.solikImage);
        final LinearLayout lrAnswers = (LinearLayout) findViewById(R.id.answersLinearLayout);
        lrAnswers.setVisibility(View.VISIBLE);
        imageAnim.setImageDrawable(getResources().getDrawable(R.drawable.quiz_4_01));
        startQuizAnimation(R.drawable.quiz4_animation, 2);
        answerViewsArrayList = new ArrayList<>(currentQuiz.getDate().getAllAnswers().size());
        int counter = 0;
        final String[] answerCharArray = new String[currentQuiz.getDate().getAllAnswers().size()];
        for (int x = 0; x < currentQuiz.getDate().getAllAnswers().size(); x++) {
            answerCharArray[x] = currentQuiz.getDate().getAnswer(x).getText();
        }

        // The header is whatever precedes the first "[!" marker, with newlines removed; the full
        // question is still parsed below.
        String quest = question.split("\\[!")[0];
        if (quest.contains("\n")) {
            quest = quest.replace("\n", "");
        }

        textView.setText(quest);

        btnUnlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disableViews();
                int unlockPrice = currentModule.getSkipPrice();
                int currPoints = AppManager.getInstance().getProgress().getPoints();
                // Having exactly the price is enough: 10 points and a price of 10 leaves 0.
                if (currPoints - unlockPrice >= 0) {
                    // Removed before the timer starts so a second tap can neither charge again nor
                    // start a second timer.
                    btnUnlock.setOnClickListener(null);
                    multipleTypeTimer = new Timer();
                    for (int i = 0; i < arrEditTexts.size(); i++) {
                        // Clears any typed text so the reveal starts at the first character of
                        // every answer.
                        arrEditTexts.get(i).setText("");
                        arrEditTexts.get(i).setTextColor(getResources().getColor(R.color.right_text_color1));
                    }
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The TimerTask runs on the Timer's own thread, and views may only be
                            // changed on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Boolean b = false;
                                    for (int j = 0; j < arrEditTexts.size(); j++) {
                                        // A field shorter than its answer is still being revealed,
                                        // and charAt at its current length is the next missing
                                        // character. For answer "print" and field "pr", this
                                        // appends "i".
                                        if (arrEditTexts.get(j).getText().length() < currentQuiz.getDate().getAnswer(j).getText().toLowerCase().length()) {
                                            b = true;
                                            String currChar = String.valueOf(currentQuiz.getDate().getAnswer(j).getText().toLowerCase().charAt(arrEditTexts.get(j).getText().length()));
                                            arrEditTexts.get(j).setText(arrEditTexts.get(j).getText() + currChar);
                                            arrEditTexts.get(j).setSelection(arrEditTexts.get(j).getText().length());
                                        }
                                    }
                                    if (!b) {
                                        multipleTypeTimer.cancel();
                                        CorrectAnswer();
                                    }
                                }
                            });
                        }
                    };
                    // The first tick runs at once, then one every 500 ms. Fields fill in parallel,
                    // so the longest answer sets the pace: a 5-letter answer is full after the
                    // tick at 2000 ms, and CorrectAnswer runs on the tick at 2500 ms.
                    multipleTypeTimer.schedule(timerTask, 0, 500);
                    // Points are taken when the reveal starts, not when it finishes.
                    AppManager.getInstance().getProgress().setPoints(currPoints - unlockPrice);
                    pushExchanges(true);
                } else {
                    // not enough points
                    relDialog.setVisibility(View.VISIBLE);
                    disableViews();

                    ((TextView) relDialog.findViewById(R.id.text_view_dialog_error))
                            .setText(getString(R.string.not_enought_points));
                    // The OK button re-enables the views that disableViews() locked before the
                    // dialog was shown.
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

                if (currPoints - hintPrice >= 0) {
                    // One press reveals one more character in every field that is not yet full,
                    // but the price is charged once. With three fields, one already full, two
                    // characters appear for one hint price.
                    for (int j = 0; j < arrEditTexts.size(); j++) {
                        if (arrEditTexts.get(j).getText().length() < currentQuiz.getDate().getAnswer(j).getText().toLowerCase().length()) {
                            String currChar = String.valueOf(currentQuiz.getDate().getAnswer(j).getText().toLowerCase().charAt(arrEditTexts.get(j).getText().length()));
                            arrEditTexts.get(j).setText(arrEditTexts.get(j).getText() + currChar);
                            arrEditTexts.get(j).setSelection(arrEditTexts.get(j).getText().length());
                        }
                    }
                    AppManager.getInstance().getProgress().setPoints(currPoints - hintPrice);

                    String strPoints = new StringBuilder().append(AppManager.getInstance().getProgress().getPoints()).toString();
                    textViewPoint.setText(strPoints);
                    pushExchanges(false);
                } else {
                    // not enough points
                    relDialog.setVisibility(View.VISIBLE);
                    disableViews();
                    ((TextView) relDialog.findViewById(R.id.text_view_dialog_error))
                            .setText(getString(R.string.not_enought_points));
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

        boolean isHtml = false;

        // Keeps only what follows the last "!]" in the whole question, so the marker and
        // everything before it go: "[!html!]<p>{0}</p>" becomes "<p>{0}</p>".
        if (question.contains("[!html!]")) {
            question = question.substring((question.lastIndexOf("!]") + 2));
            isHtml = true;
        }

        if (question.contains("[!raw!]")) {
            question = question.substring((question.lastIndexOf("!]") + 2));
        }


        // Lines are split on "\r\n" only; empty lines are skipped below and produce no row.
        String[] lines = question.split("\r\n");
        ArrayList<String> splicedQuestion = new ArrayList<>();


        for (String line : lines) {
            if (line.length() > 0)
                splicedQuestion.add(line);
        }

        textSizeForMultipleType = 18;

        // init typeInCorrects

        typeInCorrects = new Boolean[currentQuiz.getDate().getAllAnswers().size()];
        for (int j = 0; j < typeInCorrects.length; j++) {
            typeInCorrects[j] = false;
        }

        arrEditTexts = new ArrayList<>(typeInCorrects.length);
        int i = 0;
        boolean isOpened = false;
        boolean isFirst = false;
        z = 0;

        // Colors are read as strings so Color.parseColor can take them.
        String greenTextColor = getResources().getString(R.color.green_text);
        String grayTextColor = getResources().getString(R.color.gray_text);
        for (i = 0; i < splicedQuestion.size(); i++) {
            if (splicedQuestion.get(i).contains("{")) {
                final LinearLayout myLayout = new LinearLayout(QuizQuestionPageActivity.this);
                myLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Splits on "{" followed by one digit. The digit is never read, because fields
                // take answers in order of appearance through z. For example, "a {0} b {1}." gives
                // ["a ", "} b ", "}."], which is three text pieces and two fields.
                String[] questionBlock = splicedQuestion.get(i).split("[{][0-9]");
                for (int j = 0; j < questionBlock.length; j++) {
                    String text = questionBlock[j];
                    if (text.contains("}")) {
                        // Drops everything up to the last "}" of the piece, which removes the
                        // placeholder's closing brace and any further digits: "2} b" left from
                        // "{12} b" becomes " b".
                        text = text.substring(text.lastIndexOf("}") + 1);
                    }
                    final TextView myTextView = new TextView(QuizQuestionPageActivity.this);
                    myTextView.setTypeface(Font.DEFAULT.getTypeFace());
                    myTextView.setTextColor(getResources().getColor(R.color.gray_text));
                    myTextView.setText(text);
                    myTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeForMultipleType);
                    if (isValidTag(text)) {
                        // Nesting count for indentation. allTags counts '<' and closeTags counts
                        // "</", since each replacement shrinks the text by one. "<div><p>" adds 2
                        // and "</p></div>" subtracts 2; a self-closing "<br/>" counts as an
                        // opening.
                        int allTags = text.length() - text.replace("<", "").length();
                        int closeTags = text.length() - text.replace("</", " ").length();
                        int openTags = allTags - closeTags;
                        // counter changes before the margin below is set, so a line that opens a
                        // tag is indented by its own opening. With counter 0, "<div>" gets 10 px
                        // and a later "</div>" returns to 0.
                        counter = counter + openTags - closeTags;
                    }

                    Boolean hasPrevText = false;
                    if (!text.equals("") || text.length() != 0) {
                        hasPrevText = true;
                    }

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    List<Integer> from = new ArrayList<Integer>();
                    List<Integer> to = new ArrayList<Integer>();


                    // Collects tag spans as two parallel lists: from holds each '<' index and to
                    // holds the '>' index that ends it. Each '<' is later paired with a '>' or
                    // with the end of the piece, and each unpaired '>' adds a 0 to from, so the
                    // lists pair up by k. A span ends at to + 1, so the '>' itself is colored.
                    char[] text_1_array = text.toCharArray();
                    Boolean begin = false;
                    for (int k = 0; k < text_1_array.length; k++) {
                        if (text_1_array[k] == '<') {
                            begin = true;
                            from.add(k);
                        }

                        if ((k < text_1_array.length - 1) && text_1_array[k] == '/' && text_1_array[k + 1] == '>') {
                            isOpened = false;
                            if (begin) {
                                begin = false;
                            } else {
                                from.add(0);
                            }
                            to.add(k + 1);
                        } else if (text_1_array[k] == '>') {

                            if (begin) {
                                begin = false;
                            } else {
                                isOpened = false;
                                from.add(0);
                            }
                            to.add(k);
                        }
                    }
                    // A '<' still open at the end colors up to the last character and sets
                    // isOpened, which carries into the next piece and the next line.
                    if (begin) {
                        isOpened = true;
                        to.add(text_1_array.length - 1);
                    }

                    // Still inside a tag carried over from earlier and no '>' here, so the whole
                    // piece is colored.
                    if (isOpened && !begin) {
                        from.add(0);
                        to.add(text.length() - 1);
                    }

                    if (from.size() > 0 && to.size() > 0) {
                        Spannable spannableString = new SpannableString(text);
                        for (int k = 0; k < to.size(); k++) {
                            // In HTML mode tags are green; otherwise they get the same gray as the
                            // body text.
                            if (isHtml) {
                                spannableString.setSpan(
                                    new ForegroundColorSpan(Color.parseColor(greenTextColor)), from.get(k), to.get(k) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                spannableString.setSpan(
                                    new ForegroundColorSpan(Color.parseColor(grayTextColor)), from.get(k), to.get(k) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                        }
                        myTextView.setText(spannableString);
                    }

                    // In HTML mode only the first piece of a line is indented; isFirst is reset at
                    // the end of each line.
                    if (j == 0 && !isFirst && isHtml) {
                        isFirst = true;

                        // setMargins takes pixels, so each nesting level shifts the first piece 10
                        // px whatever the screen density; counter 3 gives 30 px.
                        int myPadding = counter * 10;
                        layoutParams.setMargins(myPadding, 0, 0, 0);
                    }

                    myTextView.setLayoutParams(layoutParams);
                    myLayout.addView(myTextView);
                    // Every piece but the last is followed by a field, so a line gets one field
                    // fewer than it has pieces.
                    if (j < questionBlock.length - 1) {

                        // z counts fields across all lines and starts at 0 here. num freezes its
                        // value for the listeners below, so the n-th field on the page is tied to
                        // getAnswer(n), answerCharArray[n], typeInCorrects[n] and arrEditTexts
                        // index n.
                        final int num = z;
                        final String answerText = currentQuiz.getDate().getAnswer(num).getText().toLowerCase();
                        TextView prefixTextView = null;
                        TextView postfixTextView = null;


                        if (currentQuiz.getDate().getAnswer(num).getPrefix() != null) {
                            String prefix = currentQuiz.getDate().getAnswer(num).getPrefix();

                            final TextView prefixText = new TextView(QuizQuestionPageActivity.this);
                            prefixText.setText(prefix);
                            prefixText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeForMultipleType);
                            prefixText.setTextColor(getResources().getColor(R.color.gray_text));
                            // Only the first '<' is colored. When "</" is present the text is
                            // rebuilt so those two characters are colored instead.
                            if (prefix.contains("<")) {
                                Spannable spannableString = new SpannableString(prefix);

                                if (isHtml) {
                                    spannableString.setSpan(
                                        new ForegroundColorSpan(Color.parseColor(greenTextColor)), prefix.indexOf("<"), prefix.indexOf("<") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    spannableString.setSpan(
                                        new ForegroundColorSpan(Color.parseColor(grayTextColor)), prefix.indexOf("<"), prefix.indexOf("<") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }

                                prefixText.setText(spannableString);
                            }
                            if (prefix.contains("</")) {
                                Spannable spannableString = new SpannableString(prefix);

                                if (isHtml) {
                                    spannableString.setSpan(
                                        new ForegroundColorSpan(Color.parseColor(greenTextColor)), prefix.indexOf("<"), prefix.indexOf("<") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                } else {
                                    spannableString.setSpan(
                                        new ForegroundColorSpan(Color.parseColor(grayTextColor)), prefix.indexOf("<"), prefix.indexOf("<") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                }

                                prefixText.setText(spannableString);
                            }

                            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


                            prefixText.setLayoutParams(layoutParams1);

                            if (prefix.contains("<") && isValidTag(answerText)) {
                                int allTags = prefix.length() - prefix.trim().replace("<", "").length();
                                int closeTags = prefix.length() - prefix.trim().replace("</", " ").length();
                                int openTags = allTags - closeTags;

                                counter = counter + openTags - closeTags;
                            }


                            if (!hasPrevText && !isFirst && isHtml) {
                                isFirst = true;

                                int myPadding = counter * 10;
                                layoutParams1.setMargins(myPadding, 0, 0, 0);
                            }


                            prefixTextView = prefixText;
                        }

                        if (currentQuiz.getDate().getAnswer(num).getPostfix() != null) {
                            final TextView postfixText = new TextView(QuizQuestionPageActivity.this);
                            String postfix = currentQuiz.getDate().getAnswer(num).getPostfix();
                            postfixText.setText(postfix);
                            postfixText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeForMultipleType);
                            postfixText.setTextColor(getResources().getColor(R.color.gray_text));
                            if (postfix.contains(">")) {
                                Spannable spannableString = new SpannableString(postfix);
                                if (isHtml) {
                                    spannableString.setSpan(
                                        new ForegroundColorSpan(Color.parseColor(greenTextColor)), postfix.indexOf(">"), postfix.indexOf(">") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    spannableString.setSpan(
                                        new ForegroundColorSpan(Color.parseColor(grayTextColor)), postfix.indexOf(">"), postfix.indexOf(">") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                postfixText.setText(spannableString);
                            }
                            // With "/>" present the text is rebuilt so the two characters ending
                            // at the first '>' are colored.
                            if (postfix.contains("/>")) {
                                Spannable spannableString = new SpannableString(postfix);
                                if (isHtml) {
                                    spannableString.setSpan(
                                        new ForegroundColorSpan(Color.parseColor(greenTextColor)), postfix.indexOf(">") - 1, postfix.indexOf(">") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    spannableString.setSpan(
                                        new ForegroundColorSpan(Color.parseColor(grayTextColor)), postfix.indexOf(">") - 1, postfix.indexOf(">") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                postfixText.setText(spannableString);
                            }

                            postfixTextView = postfixText;
                        }

                        final EditText answerEdit = new EditText(QuizQuestionPageActivity.this);
                        answerEdit.setTypeface(Font.DEFAULT.getTypeFace());
                        answerEdit.setTextColor(getResources().getColor(R.color.normal_text_color));
                        // Keeps the keyboard from opening a full-screen editor in landscape, so
                        // the field stays visible in place.
                        answerEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                        InputFilter[] filterArray = new InputFilter[1];
                        // Caps input at the answer's length, which also keeps charAt(j) in
                        // onTextChanged within answerText.
                        filterArray[0] = new InputFilter.LengthFilter(currentQuiz.getDate().getAnswer(num).getText().length());
                        answerEdit.setFilters(filterArray);
                        answerEdit.setTag("editText" + num);
                        // The hint holds the answer in a transparent color. An empty field
                        // measures its hint, so it is as wide as the answer without showing it.
                        answerEdit.setHintTextColor(Color.TRANSPARENT);
                        answerEdit.setMaxLines(1);
                        answerEdit.setSingleLine(true);
                        answerEdit.setHint(answerText);
                        answerViewsArrayList.add(answerEdit);
                        answerEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeForMultipleType);
                        answerEdit.addTextChangedListener(new TextWatcher() {

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                for (int j = 0; j < s.length(); j++) {
                                    if (Character.toLowerCase(answerText.charAt(j)) == Character.toLowerCase(s.charAt(j))) {

                                    } else {
                                        break;
                                    }
                                }
                            }

                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void afterTextChanged(Editable editable) {
                                // Runs once the field reaches the answer length; the keyboard is
                                // hidden then whether or not the text matched.
                                if (editable.toString().length() >= answerCharArray[num].length()) {
                                    //check
                                    if (answerCharArray[num].equals(editable.toString())) {

                                        typeInCorrects[num] = true;
                                    }
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(answerEdit.getWindowToken(), 0);
                                }
                                String s = editable.toString();
                                // setText re-enters this watcher; the second pass finds the text
                                // already lowercase, so it goes only one level deep. Moving the
                                // selection afterwards keeps the cursor at the end.
                                if (!s.equals(s.toLowerCase())) {
                                    s = s.toLowerCase();
                                    answerEdit.setText(s);
                                    answerEdit.setSelection(answerEdit.getText().length());
                                }
                            }
                        });

                        // plain field when there is neither prefix nor postfix
                        if (prefixTextView == null && postfixTextView == null) {
                            answerEdit.setBackgroundResource(R.drawable.edit_text_bg);
                            answerEdit.setPadding(answerEdit.getPaddingLeft(), 0, answerEdit.getPaddingRight(),
                                0);
                            myLayout.addView(answerEdit);
                        } else {
                            prefixTextView.setTypeface(Font.DEFAULT.getTypeFace());
                            postfixTextView.setTypeface(Font.DEFAULT.getTypeFace());
                            answerEdit.setGravity(Gravity.CENTER_VERTICAL);
                            answerEdit.setPadding(5, 0, 5, 0);
                            answerEdit.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                            final LinearLayout linearLayout = new LinearLayout(QuizQuestionPageActivity.this);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setBackgroundResource(R.drawable.bg_typein);

                            linearLayout.addView(prefixTextView);
                            linearLayout.addView(answerEdit);
                            linearLayout.addView(postfixTextView);

                            myLayout.addView(linearLayout);
                        }

                        // Tapping the row focuses an EditText that is a direct child of the row
                        // and opens the keyboard for it.
                        myLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                                    if (((ViewGroup) v).getChildAt(i) instanceof EditText) {
                                        ((ViewGroup) v).getChildAt(i).requestFocus();

                                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputMethodManager.showSoftInput(((ViewGroup) v).getChildAt(i), InputMethodManager.SHOW_IMPLICIT);

                                    }
                                }
                            }
                        });

                        // Must run once per field, in the same order as z, because the unlock,
                        // hint and check handlers index arrEditTexts and the answers with the same
                        // j.
                        arrEditTexts.add(answerEdit);
                        z++;
                    }
                }
                lrAnswers.addView(myLayout);
            } else {
                final LinearLayout myLayout = new LinearLayout(QuizQuestionPageActivity.this);
                myLayout.setOrientation(LinearLayout.HORIZONTAL);

                final TextView myTextView = new TextView(QuizQuestionPageActivity.this);
                myTextView.setTypeface(Font.DEFAULT.getTypeFace());
                myTextView.setTextColor(getResources().getColor(R.color.gray_text));
                myTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeForMultipleType);
                myTextView.setText(splicedQuestion.get(i));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                if (isValidTag(splicedQuestion.get(i))) {
                    int allTags = splicedQuestion.get(i).length() - splicedQuestion.get(i).replace("<", "").length();
                    int closeTags = splicedQuestion.get(i).length() - splicedQuestion.get(i).replace("</", " ").length();
                    int openTags = allTags - closeTags;
                    counter = counter + openTags - closeTags;
                }

                List<Integer> from = new ArrayList<Integer>();
                List<Integer> to = new ArrayList<Integer>();

                char[] text_array = splicedQuestion.get(i).toCharArray();
                Boolean begin = false;
                for (int j = 0; j < text_array.length; j++) {
                    if (text_array[j] == '<') {
                        begin = true;
                        from.add(j);
                    }

                    if ((j < text_array.length - 1) && text_array[j] == '/' && text_array[j + 1] == '>') {
                        isOpened = false;
                        if (begin) {
                            begin = false;
                        } else {
                            from.add(0);
                        }
                        to.add(j + 1);
                    } else if (text_array[j] == '>') {

                        if (begin) {
                            begin = false;
                        } else {
                            from.add(0);
                        }
                        to.add(j);
                    }
                }

                if (begin) {
                    isOpened = true;
                    to.add(text_array.length - 1);
                }
                if (isOpened && !begin) {
                    from.add(0);
                    to.add(splicedQuestion.get(i).length() - 1);
                }

                if (from.size() > 0 && to.size() > 0) {
                    Spannable spannableString = new SpannableString(splicedQuestion.get(i));
                    for (int k = 0; k < to.size(); k++) {
                        if (isHtml) {
                            spannableString.setSpan(
                                new ForegroundColorSpan(Color.parseColor(greenTextColor)), from.get(k), to.get(k) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            spannableString.setSpan(
                                new ForegroundColorSpan(Color.parseColor(grayTextColor)), from.get(k), to.get(k) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    myTextView.setText(spannableString);
                }

                // isFirst is never set in this branch, so in HTML mode every plain line gets the
                // current indent.
                if (!isFirst && isHtml) {


                    int myPadding = counter * 10;
                    layoutParams.setMargins(myPadding, 0, 0, 0);

                }

                myTextView.setLayoutParams(layoutParams);
                myLayout.addView(myTextView);

                if (splicedQuestion.get(i).length() > 22) {
                    EditText myFakeEditText = new EditText(QuizQuestionPageActivity.this);
                    myFakeEditText.setVisibility(View.GONE);
                    myLayout.addView(myFakeEditText);
                }

                lrAnswers.addView(myLayout);

            }
            isFirst = false;
        }

        // Passes only when every field equals its answer text exactly; each field is colored right
        // or wrong on its own.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int correctSize = 0;
                for (int i = 0; i < answerCharArray.length; i++) {
                    if (answerCharArray[i].equals(arrEditTexts.get(i).getText().toString())) {
                        arrEditTexts.get(i).setTextColor(getResources().getColor(R.color.right_text_color1));
                        correctSize++;
                    } else {
                        arrEditTexts.get(i).setTextColor(getResources().getColor(R.color.wrong_text_color));
                    }
                }
                if (correctSize == answerCharArray.length) {
                    CorrectAnswer();
                } else {
                    WrongAnswer();
                }
                // The check can run only once per page.
                checkButton.setClickable(false);
            }
        });

        // Posted so it runs after layout, when child sizes are known.
        lrAnswers.post(new Runnable() {
            @Override
            public void run() {
                int initialHeight = lrAnswers.getHeight();
                int height = initialHeight;
                ArrayList<TextView> myTextViewList = new ArrayList<>();
                for (int i = 0; i < lrAnswers.getChildCount(); i++) {
                    if (lrAnswers.getChildAt(i) instanceof LinearLayout) {
                        if (((LinearLayout) lrAnswers.getChildAt(i)).getOrientation() == LinearLayout.HORIZONTAL) {
                            for (int j = 0; j < ((LinearLayout) lrAnswers.getChildAt(i)).getChildCount(); j++) {
                                // EditText extends TextView, so fields placed directly in a row
                                // also pass this check.
                                if (((LinearLayout) lrAnswers.getChildAt(i)).getChildAt(j) instanceof TextView) {
                                    if (isTablet(QuizQuestionPageActivity.this)) {
                                        ((TextView) ((LinearLayout) lrAnswers.getChildAt(i)).getChildAt(j)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeForMultipleType);
                                    }
                                    myTextViewList.add((TextView) ((LinearLayout) lrAnswers.getChildAt(i)).getChildAt(j));
                                    // height ends as the text size, in pixels, of the last
                                    // TextView found. On tablets fields get 1.5 times that: 18 dip
                                    // at density 2 gives 36 px and a 54 px field.
                                    height = (int) ((TextView) ((LinearLayout) lrAnswers.getChildAt(i)).getChildAt(j)).getTextSize();
                                }
                            }
                        }
                    }
                }
                ArrayList<EditText> myEditTextList = new ArrayList<>();
                for (int i = 0; i < lrAnswers.getChildCount(); i++) {
                    if (lrAnswers.getChildAt(i) instanceof LinearLayout) {
                        for (int j = 0; j < ((LinearLayout) lrAnswers.getChildAt(i)).getChildCount(); j++) {
                            if (((LinearLayout) lrAnswers.getChildAt(i)).getChildAt(j) instanceof EditText) {
                                myEditTextList.add(((EditText) ((LinearLayout) lrAnswers.getChildAt(i)).getChildAt(j)));
                                if (isTablet(QuizQuestionPageActivity.this)) {
                                    ((LinearLayout) lrAnswers.getChildAt(i)).getChildAt(j).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (height * 1.5)));
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
