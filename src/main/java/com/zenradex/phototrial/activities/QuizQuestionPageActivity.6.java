package com.zenradex.phototrial.activities;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.models.Answer;
import com.zenradex.phototrial.models.Quiz;
import com.zenradex.phototrial.utils.DragDropManager;
import com.zenradex.phototrial.views.AnswerParentRelativeLayout;
import com.zenradex.phototrial.views.CheckableScaledEmptyView;
import com.zenradex.phototrial.views.CheckableScaledImageView;
import com.zenradex.phototrial.views.DraggableTextView;
import com.zenradex.phototrial.views.FlowLayout;
import com.zenradex.phototrial.views.PlaceParentRelativeLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Builds a drag-and-drop text quiz. The question is split into rows with blanks, and shuffled
 * answer texts are dragged into the blanks. Blank n accepts the answer whose right number is n.
 */
public class QuizQuestionPageActivity extends ZenraDexActivity {

    protected ArrayList<String> mPlaceItemParentTagArray = new ArrayList<>();

    protected static FlowLayout dragAnswersTextsFlowLayout;
    protected static LinearLayout dragAnswersTextsLinearLayout;
    protected ArrayList<AnswerParentRelativeLayout> mGridItemParentArray;
    protected ArrayList<Integer> mGridItemParentIDArray = new ArrayList<>();
    protected ArrayList<Integer> mPlaceItemParentIDArray = new ArrayList<>();
    protected ArrayList<Answer> answersRandomDragQuiz;

    private static Quiz currentQuiz;
    private static RelativeLayout generalLayout;
    private RelativeLayout relDialog;
    private TextView textView;
    public int z;
    private static LinearLayout lrAnswers;
    private ArrayList<View> answerViewsArrayList;
    private Boolean[] typeInCorrects;
    private com.zenradex.phototrial.models.Module currentModule;
    private Button btnUnlock;
    private Button checkButton;

    /**
     * Runs only when online. Otherwise it shows a retry dialog that calls this method again. Views
     * created here are added to lrAnswers and dragAnswersTextsFlowLayout, and IDs and tags are
     * appended to the member lists, so each run adds to what is already there.
     */
    private void initTextsDragQuiz() {
        if (AppManager.getInstance().isConnectedToInternet()) {
            if (relDialog.getVisibility() == View.VISIBLE) {
                relDialog.setVisibility(View.GONE);
            }
            textView.setVisibility(View.VISIBLE);
            String question = currentQuiz.getDate().getQuestion();

            ImageView imageAnim;
            LinearLayout lrPlaceAnswers;

            imageAnim = (ImageView) findViewById(R.id.solikImage);
            lrPlaceAnswers = (LinearLayout) findViewById(R.id.answersLinearLayout);
            lrAnswers = (LinearLayout) findViewById(R.id.drop_places_linear_layout);

            final int draggableTextsCount = currentQuiz.getDate().getAllAnswers().size();
            answersRandomDragQuiz = new ArrayList<>();
            dragAnswersTextsLinearLayout = (LinearLayout) findViewById(R.id.answers_linear_layout);
            dragAnswersTextsFlowLayout = (FlowLayout) findViewById(R.id.flow_layout);
            final ArrayList<String> splicedQuestion = new ArrayList<>();
            // The quiz type must be a decimal integer string, or Integer.parseInt throws
            // NumberFormatException before any view is built.
            DragDropManager.getInstance().init(this, Integer.parseInt(currentQuiz.getType()));

            lrPlaceAnswers.setVisibility(View.GONE);
            findViewById(R.id.hintButtonLayout).setVisibility(View.GONE);
            imageAnim.setImageDrawable(getResources().getDrawable(R.drawable.quiz_4_01));
            startQuizAnimation(R.drawable.quiz4_animation,2);
            answerViewsArrayList = new ArrayList<>(currentQuiz.getDate().getAllAnswers().size());
            // z counts the blanks created below, one per "{digit" marker across all rows.
            z = 0;
            int correctSequenceNumber = 0;
            // The root layout is itself registered as a drop zone, with the same listener as its
            // children and every blank.
            DragDropManager.getInstance().addDropZone(generalLayout, dropZoneListener2);
            for (int m = 0; m < generalLayout.getChildCount(); m++) {
            if (!(generalLayout.getChildAt(m) instanceof PlaceParentRelativeLayout)||
                    !(generalLayout.getChildAt(m) instanceof CheckableScaledImageView)||
                    !(generalLayout.getChildAt(m) instanceof CheckableScaledEmptyView)) {
                DragDropManager.getInstance().addDropZone(generalLayout.getChildAt(m), dropZoneListener2);
                }
            }
            // The header shown above the rows is everything before the first '[' with newlines
            // removed. A question starting with '[' gives an empty header.
            String quest = question.split("\\[")[0];
            if (quest.contains("\n")) {
                quest = quest.replace("\n", "");
            }
            textView.setText(quest);
            boolean isHtml = false;
            // The row body is everything after the last ']' in the question. So a ']' inside the
            // body also cuts off the text before it.
            if(question.contains("[!html!]")) {
                question = question.substring(question.lastIndexOf("]") + 1);
                isHtml = true;
            }
            if(question.contains("[!raw!]")) {
                question = question.substring(question.lastIndexOf("]") + 1);
            }
            final String sequenceOfRightAnswers = extractDigits(question);
            // Rows are separated only by "\r\n". A lone "\n" stays inside a row, and empty rows
            // are dropped.
            String[] arr = question.split("\r\n");
            for (int i = 0; i < arr.length; i++) {
            if(arr[i].length()>0) {
                splicedQuestion.add(arr[i]);
                }
            }
                typeInCorrects = new Boolean[currentQuiz.getDate().getAllAnswers().size()];
                int k;
                for (k = 0; k < typeInCorrects.length; k++) {
                    typeInCorrects[k] = false;
                }

                //getting the display of the current device in the pixels
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                final int marginRight = 0;
                final int marginTop = 0;
                final int marginBottom = 0;

                final int[] leftMargin = new int[1];
                final boolean[] isOpened = new boolean[1];
                final boolean[] isFirst = new boolean[1];
                mGridItemParentArray = new ArrayList<>();
                ArrayList<RelativeLayout> mPlaceItemParentArray = new ArrayList<>();


                // Each answer keeps its source index as ID. Correct answers get right numbers 0,
                // 1, 2... in source order, and wrong ones get -1. For answers correct, wrong,
                // correct this gives 0, -1, 1. This is done before shuffling, so the right number
                // travels with each answer.
                int i = 0;
                for (i = 0; i < draggableTextsCount; i++) {
                    answersRandomDragQuiz.add(currentQuiz.getDate().getAnswer(i));
                    answersRandomDragQuiz.get(i).setID(i);
                    if (currentQuiz.getDate().getAnswer(i).getCorrect()) {
                        answersRandomDragQuiz.get(i).setRightNumberID(correctSequenceNumber);
                        correctSequenceNumber++;
                    } else {
                        answersRandomDragQuiz.get(i).setRightNumberID(-1);
                    }
                }

                // shuffle the answers
                for (k = 0; k < draggableTextsCount; k++) {
                    Random r = new Random();
                    int j = r.nextInt(draggableTextsCount);
                    Answer temp = answersRandomDragQuiz.get(k);
                    answersRandomDragQuiz.set(k, answersRandomDragQuiz.get(j));
                    answersRandomDragQuiz.set(j, temp);
                }
                // Blank numbers run on across rows rather than restarting per row. So the k-th
                // blank in the question gets correct number k and holds the k-th correct answer.
                int nextPlace = 0;
                for (i = 0; i < splicedQuestion.size(); i++) {
                    String aSplicedQuestion = splicedQuestion.get(i);
                if(aSplicedQuestion.contains("{")){
                    LinearLayout currentPlaceParent;
                    currentPlaceParent = new LinearLayout(this);
                    currentPlaceParent.setOrientation(LinearLayout.HORIZONTAL);
                    int layHorizontalWeightSum = 0;
                    // Each "{" plus one digit marks a blank. For "a {0} b {1} c" the pieces are "a
                    // ", "} b " and "} c". That is three texts and two blanks, since a blank
                    // follows every piece but the last.
                    String[] slits = aSplicedQuestion.split("[{][0-9]");
                    for (int j = 0; j < slits.length; j++ ){
                        String s = slits[j];
                        if(s.contains("}")){
                            // Drops the rest of the marker up to the last '}', so "} b " shows as
                            // " b ".
                            s = s.substring(s.lastIndexOf("}") + 1);
                            }

                        TextView tw4 = new TextView(this);
                        tw4.setTextColor(Color.BLACK);
                        tw4.setText(s);
                        tw4.setTextSize(getResources().getDimension(R.dimen.draggable_text_size));
                        tw4.setGravity(Gravity.BOTTOM);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        List<Integer> fromList = new ArrayList<>();
                        List<Integer> toList = new ArrayList<>();
                        char[] carArr = (s.toCharArray());
                        Boolean beginTag = false;
                        // fromList gets the index of each '<' and toList the index of the closing
                        // '>' or the '>' of "/>". They are paired by position into colour spans. A
                        // '>' with no open '<' before it starts its span at 0.
                        for(k=0; k<carArr.length; k++){
                            if(carArr[k] == '<'){
                                beginTag = true;
                                fromList.add(k);
                            }
                            if(k<carArr.length-1 && carArr[k] == '/' && carArr[k+1] == '>'
                                    ){
                                isOpened[0] = false;
                                if(beginTag) {
                                    beginTag = false;
                                }else{
                                    fromList.add(0);
                                }
                                toList.add(k+1);
                            } else if(carArr[k] == '>'){
                                if(beginTag) {
                                    beginTag = false;
                                }
                                else{
                                    isOpened[0] = false;
                                    fromList.add(0);
                                }
                                toList.add(k);} }
                        // A '<' left open at the end of a piece colours up to the piece's last
                        // character. isOpened carries that state into the next piece and row.
                        if(beginTag){
                            isOpened[0] = true;
                            toList.add(carArr.length-1);
                        }
                        // A piece that opens while a tag is still open from earlier text is
                        // coloured from its start to its end.
                        if(isOpened[0] && !beginTag){
                            fromList.add(0);
                            toList.add(s.length()-1);
                        }
                        if(fromList.size()>0 &&  toList.size()>0) {
                            Spannable spannable = new SpannableString(s);
                            for(k=0; k<toList.size(); k++){
                                if(isHtml){
                                    // Span ends are exclusive and toList holds the inclusive index
                                    // of '>', hence +1. For "<b>" the span is 0 to 3. Only the
                                    // html marker gives a visible colour; the other branch repeats
                                    // the text's own black.
                                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_text)),
                                            fromList.get(k), toList.get(k)+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }else{
                                    spannable.setSpan(new ForegroundColorSpan(Color.BLACK),
                                            fromList.get(k), toList.get(k)+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            tw4.setText(spannable);
                        }
                        // Only the first piece of each row is given explicit margins. All margin
                        // values here are 0.
                        if(j==0) {
                            if (!isFirst[0]) {
                                isFirst[0] = true;
                                leftMargin[0] = 0;
                                lp.setMargins(leftMargin[0], marginTop, marginRight, marginBottom);
                            }
                        }
                        tw4.setLayoutParams(lp);
                        currentPlaceParent.setGravity(Gravity.BOTTOM);
                        currentPlaceParent.addView(tw4);
                        if(j<slits.length-1) {
                            TextView placeEmptyText;
                            PlaceParentRelativeLayout placeParentLayout;
                            placeEmptyText = new TextView(this);
                            placeParentLayout = new PlaceParentRelativeLayout(this);
                            placeEmptyText.setBackgroundResource(R.drawable.bg_draggable_empty_text);
                            // The blank's placeholder text is transparent. It only sizes the drop
                            // area to one line of draggable text.
                            placeEmptyText.setTag("placeEmpty" + (nextPlace));
                            placeEmptyText.setText("Text-" + (nextPlace));
                            placeEmptyText.setTextColor(Color.TRANSPARENT);
                            placeEmptyText.setTextSize(getResources().getDimension(R.dimen.draggable_text_size));
                            placeEmptyText.setMaxLines(1);
                            placeEmptyText.setSingleLine(true);
                            DragDropManager.getInstance().addDropZone(placeParentLayout, dropZoneListener2);
                            // The blank's ID, tag, and correct number all derive from nextPlace.
                            // The ID and tag lists therefore stay in blank order.
                            placeParentLayout.setID(AppManager.PlaceItemParentID + nextPlace);
                            placeParentLayout.setBackgroundResource(R.drawable.bg_drag_text_zone_normal);
                            placeParentLayout.setCorrectNumber(nextPlace);
                            placeParentLayout.setTag("placeParent" + (nextPlace));
                            placeParentLayout.setCustomTag("placeParent" + (nextPlace));
                            placeParentLayout.setPadding(10, 4, 10, 4);
                            placeParentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                            mPlaceItemParentIDArray.add(placeParentLayout.getId());
                            mPlaceItemParentTagArray.add((String) placeParentLayout.getTag());
                            mPlaceItemParentArray.add(placeParentLayout);
                            placeParentLayout.addView(placeEmptyText);

                            currentPlaceParent.addView(placeParentLayout);
                            layHorizontalWeightSum++;
                            z++;
                            nextPlace++;
                        }
                    }
                    // The weight sum equals the number of blanks in this row.
                    currentPlaceParent.setWeightSum(layHorizontalWeightSum);
                    lrAnswers.addView(currentPlaceParent);
                }else {
                    LinearLayout currentPlaceParent;
                    currentPlaceParent = new LinearLayout(this);
                    currentPlaceParent.setOrientation(LinearLayout.HORIZONTAL);
                    TextView tw4 = new TextView(this);
                    tw4.setTextColor(Color.BLACK);
                    tw4.setTextSize(getResources().getDimension(R.dimen.draggable_text_size));
                    tw4.setText(aSplicedQuestion);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    ;
                        List<Integer> fromList = new ArrayList<>();
                        List<Integer> toList = new ArrayList<>();
                    char[] carArr = (aSplicedQuestion.toCharArray());
                    Boolean beginTag = false;
                    for(k=0; k<carArr.length; k++){
                        if(carArr[k] == '<'){
                            beginTag = true;
                            fromList.add(k);
                        }
                        if(k<carArr.length-1 && carArr[k] == '/' && carArr[k+1] == '>'
                                ){
                            isOpened[0] = false;
                            if(beginTag) {
                                beginTag = false;
                            }else{
                                fromList.add(0);
                            }
                            toList.add(k+1);
                        } else if(carArr[k] == '>'){
                            if(beginTag) {
                                beginTag = false;
                            }
                            else{
                                fromList.add(0);
                            }
                            toList.add(k);}
                    }
                    if(beginTag){
                        isOpened[0] = true;
                        toList.add(carArr.length-1);
                    }
                    if(isOpened[0] && !beginTag){
                        fromList.add(0);
                        toList.add(aSplicedQuestion.length()-1);
                    }
                    if(fromList.size()>0 &&  toList.size()>0) {
                        Spannable spannable = new SpannableString(aSplicedQuestion);
                        for(k=0; k<toList.size(); k++){
                            if(isHtml){
                            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_text)),
                                    fromList.get(k), toList.get(k)+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }else{
                                spannable.setSpan(new ForegroundColorSpan(Color.BLACK),
                                        fromList.get(k), toList.get(k)+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        tw4.setText(spannable);
                    }
                        if(!isFirst[0]) {
                            isFirst[0] = true;
                            leftMargin[0] = 0;
                            lp.setMargins(leftMargin[0], marginTop, marginRight, marginBottom);
                        }
                    tw4.setLayoutParams(lp);
                    currentPlaceParent.addView(tw4);
                    if(aSplicedQuestion.length()>22) {
                        TextView ed = new TextView(this);
                        ed.setVisibility(View.GONE);
                        currentPlaceParent.addView(ed);
                    }
                    currentPlaceParent.setGravity(Gravity.BOTTOM);
                    lrAnswers.addView(currentPlaceParent);
                }
                 // Resets per row, so the next row's first text again gets the explicit margins.
                 isFirst[0] = false;
            }

                // The answers are shown and the check button enabled only when no error layout is
                // visible.
                if(findViewById(R.id.errorLayout).getVisibility()!=View.VISIBLE){
                dragAnswersTextsLinearLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.drop_places_relative_layout).setVisibility(View.VISIBLE);
                checkButton.setClickable(true);
                }
                    for (i = 0; i < draggableTextsCount; i++) {
                        final String text;
                        text = answersRandomDragQuiz.get(i).getText();
                        AnswerParentRelativeLayout answerImageParentRLayout = new AnswerParentRelativeLayout(this);
                        answerImageParentRLayout.setPadding(4, 4, 4, 4);
                        answerImageParentRLayout.setBackgroundResource(R.drawable.bg_drag_text_zone_normal);
                        answerImageParentRLayout.setGravity(Gravity.CENTER);
                        // The slot and its text share "TAG"+i. Unlock step 1 uses this to return a
                        // placed text to the slot it came from.
                        answerImageParentRLayout.setCustomTag("TAG" + i);
                        answerImageParentRLayout.setID(AppManager.GridItemParentID + i);
                        TextView answerEmptyTextView = new TextView(this);
                        answerEmptyTextView.setText(text);
                        answerEmptyTextView.setPadding(10, 0, 10, 0);
                        // A transparent copy of the text keeps the slot at the text's size while
                        // the real text is dragged out.
                        answerEmptyTextView.setTextColor(Color.TRANSPARENT);
                        answerEmptyTextView.setBackgroundResource(R.drawable.dashed_border);
                        answerEmptyTextView.setTextSize(getResources().getDimension(R.dimen.draggable_text_size));
                        answerEmptyTextView.setSingleLine(true);
                        answerEmptyTextView.setMaxLines(1);

                        DraggableTextView answerTextView = new DraggableTextView(this);
                        answerTextView.setText(text);
                        answerTextView.setPadding(10, 0, 10, 0);
                        answerTextView.setTextColor(getResources().getColor(R.color.answer_text_color));
                        answerTextView.setTextSize(getResources().getDimension(R.dimen.draggable_text_size));
                        answerTextView.setSingleLine(true);
                        answerTextView.setMaxLines(1);
                        answerTextView.setBackgroundResource(R.drawable.bg_draggable_text);
                        answerTextView.setOnTouchListener(new DraggableTextTouchListener());
                        // The custom ID is the right number plus AppManager.GridItemImageID, so
                        // wrong answers carry -1 plus that value. The checks below subtract 30
                        // from it.
                        answerTextView.setCustomID(answersRandomDragQuiz.get(i).getRightNumberID() + AppManager.GridItemImageID);
                        answerTextView.setCorrectNumber(answersRandomDragQuiz.get(i).getRightNumberID());
                        answerTextView.setCustomTag("TAG" + i);

                        answerImageParentRLayout.addView(answerEmptyTextView);
                        answerImageParentRLayout.addView(answerTextView);

                        DragDropManager.getInstance().addDropZone(answerImageParentRLayout, dropZoneListener2);
                        // Slots are added in shuffled order, at index i.
                        dragAnswersTextsFlowLayout.addView(answerImageParentRLayout, i);
                        mGridItemParentIDArray.add(answerImageParentRLayout.getId());
                        mGridItemParentArray.add(answerImageParentRLayout);
                    }

                    btnUnlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final int unlockPrice = currentModule.getSkipPrice();
                            final int currPoints = AppManager.getInstance().getProgress().getPoints();
                            // Unlocking is allowed when the points cover the price exactly or with
                            // some left over.
                            if (currPoints - unlockPrice >= 0) {

                            // The listener is removed before anything else, so a second tap during
                            // or after the unlock does nothing. Outside this activity, only a
                            // fresh init sets it again.
                            btnUnlock.setOnClickListener(null);

                            //step 1: move the placed texts back to the answer grid
                            for (int k = 0; k < lrAnswers.getChildCount(); k++) {
                                if (lrAnswers.getChildAt(k) instanceof LinearLayout) {
                                    LinearLayout lrAnswersChildUnlock = (LinearLayout) lrAnswers.getChildAt(k);
                                    for (int i = 0; i < lrAnswersChildUnlock.getChildCount(); i++) {
                                        if (lrAnswersChildUnlock.getChildAt(i) instanceof PlaceParentRelativeLayout) {
                                            PlaceParentRelativeLayout currentParent = (PlaceParentRelativeLayout) lrAnswersChildUnlock.getChildAt(i);
                                            for (int j = 0; j < currentParent.getChildCount(); j++) {
                                                if (currentParent.getChildAt(j) instanceof DraggableTextView) {
                                                    DraggableTextView currentDraggableText = (DraggableTextView) currentParent.getChildAt(j);
                                                    currentParent.setBackgroundResource(R.drawable.bg_draggable_text);
                                                    currentParent.removeView(currentDraggableText);
                                                    for (int u = 0; u < dragAnswersTextsFlowLayout.getChildCount(); u++) {
                                                        if (((AnswerParentRelativeLayout) dragAnswersTextsFlowLayout.getChildAt(u)).getCustomTag().equals(currentDraggableText.getCustomTag()))
                                                            ((AnswerParentRelativeLayout) dragAnswersTextsFlowLayout.getChildAt(u)).addView(currentDraggableText);
                                                    }
                                                } else if (currentParent.getChildAt(j) instanceof TextView) {
                                                    currentParent.getChildAt(j).setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            //step 2: move each text to the place with its correct number
                            for (int k = 0; k < mGridItemParentArray.size(); k++) {
                                for (int i = 0; i < mGridItemParentArray.get(k).getChildCount(); i++) {
                                    if (mGridItemParentArray.get(k).getChildAt(i) instanceof DraggableTextView) {
                                        DraggableTextView sequenceText = (DraggableTextView) mGridItemParentArray.get(k).getChildAt(i);
                                        for (int y = 0; y < lrAnswers.getChildCount(); y++) {
                                            if (lrAnswers.getChildAt(y) instanceof LinearLayout) {
                                                LinearLayout lrAnswersChildUnlock = (LinearLayout) lrAnswers.getChildAt(y);
                                                    for (int d = 0; d < lrAnswersChildUnlock.getChildCount(); d++) {
                                                        if (lrAnswersChildUnlock.getChildAt(d) instanceof PlaceParentRelativeLayout) {
                                                            PlaceParentRelativeLayout sequencePlace = (PlaceParentRelativeLayout) lrAnswersChildUnlock.getChildAt(d);
                                                            if(sequenceText.getCorrectNumber()== sequencePlace.getCorrectNumber()) {
                                                            if (sequenceText.getParent() != null) {
                                                                if (sequenceText.getParent() instanceof AnswerParentRelativeLayout) {
                                                                    AnswerParentRelativeLayout previousLayout = (AnswerParentRelativeLayout) sequenceText.getParent();
                                                                    previousLayout.removeView(sequenceText);
                                                                } else if (sequenceText.getParent() instanceof PlaceParentRelativeLayout) {
                                                                    PlaceParentRelativeLayout previousLayout = (PlaceParentRelativeLayout) sequenceText.getParent();
                                                                    previousLayout.removeView(sequenceText);
                                                                }
                                                            }
                                                            sequenceText.setBackgroundResource(R.drawable.bg_draggable_empty_text);
                                                            sequenceText.setTextColor(Color.BLACK);
                                                            sequencePlace.addView(sequenceText);
                                                            }
                                                        } //for d
                                                    }
                                            }  //for y

                                    }
                                }
                            }
                            }

                            // Points are deducted only after the texts have been placed, and only
                            // in the branch where the balance was enough.
                            AppManager.getInstance().getProgress().setPoints(currPoints - unlockPrice);
                            pushExchanges(true);

                            // check
                            ArrayList<Integer> droppedImagesIdArray = new ArrayList<>();
                            boolean answerIsCorrect = true;
                            for (int y = 0; y < lrAnswers.getChildCount(); y++) {
                                if (lrAnswers.getChildAt(y) instanceof LinearLayout) {
                                    LinearLayout lrAnswersChildUnlock = (LinearLayout) lrAnswers.getChildAt(y);
                                    for (int i = 0; i < lrAnswersChildUnlock.getChildCount(); i++) {
                                        if (lrAnswersChildUnlock.getChildAt(i) instanceof PlaceParentRelativeLayout) {
                                            PlaceParentRelativeLayout currentParent = (PlaceParentRelativeLayout) lrAnswersChildUnlock.getChildAt(i);
                                            for (int j = 0; j < currentParent.getChildCount(); j++) {
                                                if (currentParent.getChildAt(j) instanceof DraggableTextView) {
                                                    DraggableTextView currentDraggableText = (DraggableTextView) currentParent.getChildAt(j);
                                                    droppedImagesIdArray.add(currentDraggableText.getCustomID());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Unlike the check button, this only requires at least one placed
                            // text. The number of texts is not compared with the sequence length.
                            if (droppedImagesIdArray.size() != 0) {
                                // step 3 Checking right answers
                                for (int r = 0; r < droppedImagesIdArray.size(); r++) {
                                    // Each placed text is compared with one character of
                                    // sequenceOfRightAnswers at the same position. One character
                                    // per blank means each expected value is a single digit.
                                    if ((droppedImagesIdArray.get(r) - 30) != Integer.parseInt(String.valueOf(sequenceOfRightAnswers.charAt(r)))) {
                                        answerIsCorrect = false;
                                    }
                                }
                            } else {
                                answerIsCorrect = false;
                            }
                            if (answerIsCorrect) {
                                CorrectAnswer();
                            } else {
                                WrongAnswer();
                            }

                        } else {
                            // With too few points, nothing is moved or charged. The dialog's OK
                            // button only hides it, and the unlock listener stays in place.
                            relDialog.setVisibility(View.VISIBLE);
                            ((TextView) relDialog.findViewById(R.id.text_view_dialog_error)).setText(getResources().getString(R.string.not_enought_points));
                            relDialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    relDialog.setVisibility(View.GONE);
                                }
                            });
                        }
                    }});
                    checkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // check
                        ArrayList<Integer> droppedImagesIdArray = new ArrayList<>();
                        boolean answerIsCorrect = true;
                        for (int y = 0; y < lrAnswers.getChildCount(); y++) {
                            if (lrAnswers.getChildAt(y) instanceof LinearLayout) {
                                LinearLayout lrAnswersChildCheck = (LinearLayout) lrAnswers.getChildAt(y);
                                for (int i = 0; i < lrAnswersChildCheck.getChildCount(); i++) {
                                    if (lrAnswersChildCheck.getChildAt(i) instanceof PlaceParentRelativeLayout) {
                                        PlaceParentRelativeLayout currentParent = (PlaceParentRelativeLayout) lrAnswersChildCheck.getChildAt(i);
                                        for (int j = 0; j < currentParent.getChildCount(); j++) {
                                            if (currentParent.getChildAt(j) instanceof DraggableTextView) {
                                                DraggableTextView currentDraggableText = (DraggableTextView) currentParent.getChildAt(j);
                                                droppedImagesIdArray.add(currentDraggableText.getCustomID());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Any blank left empty makes the count differ and fails the check. When
                        // the counts match, charAt(r) stays within the sequence.
                        if (droppedImagesIdArray.size() == sequenceOfRightAnswers.length()) {
                            // step 3 Checking right answers
                            for (int r = 0; r < droppedImagesIdArray.size(); r++) {
                                if ((droppedImagesIdArray.get(r) - 30) != Integer.parseInt(String.valueOf(sequenceOfRightAnswers.charAt(r)))) {
                                    answerIsCorrect = false;
                                }
                            }
                        } else {
                            answerIsCorrect = false;
                        }
                        if (answerIsCorrect) {
                            CorrectAnswer();
                        } else {
                            WrongAnswer();
                        }
                    }
                });

        } else {
            textView.setVisibility(View.GONE);
            ((Button) relDialog.findViewById(R.id.button_ok)).setText(getResources().getString(R.string.network_error_dialog_retry_text));
            ((TextView) relDialog.findViewById(R.id.text_view_dialog_error)).setText(getResources().getString(R.string.course_network_error_text));
            // The retry listener clears itself before re-running init, so one tap starts one
            // attempt. Init sets it again if still offline.
            relDialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relDialog.findViewById(R.id.button_ok).setOnClickListener(null);
                    initTextsDragQuiz();
                }
            });
            relDialog.setVisibility(View.VISIBLE);
            findViewById(R.id.answers_loading_layout).setVisibility(View.GONE);
        }

    }

}
