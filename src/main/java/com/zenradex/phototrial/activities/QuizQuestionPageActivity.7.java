package com.zenradex.phototrial.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.adapters.GridDropCustomAdapter;
import com.zenradex.phototrial.models.Answer;
import com.zenradex.phototrial.models.Quiz;
import com.zenradex.phototrial.utils.DragDropManager;
import com.zenradex.phototrial.views.AnswerParentRelativeLayout;
import com.zenradex.phototrial.views.CheckableScaledEmptyView;
import com.zenradex.phototrial.views.CheckableScaledImageView;
import com.zenradex.phototrial.views.ExpandableHeightGridView;
import com.zenradex.phototrial.views.PlaceParentRelativeLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Quiz page for the image drag quiz. Several fields are static, so every instance shares them and
 * the most recent one overwrites them.
 */
public class QuizQuestionPageActivity extends ZenraDexActivity {
    public static Activity activity;

    public static Bitmap[] loadedBitmapsArray;
    protected ArrayList<String> mPlaceItemParentTagArray = new ArrayList<String>();
    protected ArrayList<AnswerParentRelativeLayout> mGridItemParentArray;
    protected ArrayList<Integer> mGridItemParentIDArray = new ArrayList<>();
    protected ArrayList<Integer> mPlaceItemParentIDArray = new ArrayList<>();

    private RequestQueue mRequestQueue;

    private static Quiz currentQuiz;
    private static LinearLayout lrAnswers;
    private TextView textView;

    private int textSizeForMultipleType;
    
    public int z;

    protected ArrayList<Answer> answersRandomDragQuiz;

    private com.zenradex.phototrial.models.Module currentModule;

    protected LinearLayout layHorizontal1;
    private ArrayList<View> answerViewsArrayList;

    AnimationDrawable animationLoading;
    LinearLayout loadingLayout;

    private static RelativeLayout generalLayout;
    private Button btnUnlock;
    private boolean allImagesIsLoaded;
    private Button checkButton;

    protected static ExpandableHeightGridView imageDragAnswersGridView;

    private RelativeLayout relDialog;

    private Boolean[] typeInCorrects;

    /**
     * Builds the image drag quiz. When online it splits the question into text rows with drop
     * slots, loads one image per answer into a grid, and wires the check and unlock buttons. When
     * offline it shows a retry dialog instead.
     */
    private void initImagesDragQuiz() {
        if (AppManager.getInstance().isConnectedToInternet()) {
            if (relDialog.getVisibility() == View.VISIBLE) {
                relDialog.setVisibility(View.GONE);
            }
            textView.setVisibility(View.VISIBLE);
            findViewById(R.id.answers_loading_layout).setVisibility(View.VISIBLE);

            String question = currentQuiz.getDate().getQuestion();
            final ImageView imageAnim = (ImageView) findViewById(R.id.solikImage);
            final LinearLayout lrPlaceAnswers = (LinearLayout) findViewById(R.id.answersLinearLayout);
            lrAnswers = (LinearLayout) findViewById(R.id.drop_places_linear_layout);

            final int draggableImagesCount = currentQuiz.getDate().getAllAnswers().size();
            answersRandomDragQuiz = new ArrayList<>();
            // One-element arrays let the anonymous listeners below read and reassign these values,
            // because captured locals must be effectively final.
            final LinearLayout[] layHorizontal = new LinearLayout[1];
            final ArrayList<String> splicedQuestion = new ArrayList<>();

            final String correctSequence;

            // The quiz type must be a decimal integer string, or parseInt throws
            // NumberFormatException.
            DragDropManager.getInstance().init(this, Integer.parseInt(currentQuiz.getType()));
            lrPlaceAnswers.setVisibility(View.GONE);
            findViewById(R.id.hintButtonLayout).setVisibility(View.GONE);
            imageAnim.setImageDrawable(getResources().getDrawable(R.drawable.quiz_4_01));
            startQuizAnimation(R.drawable.quiz4_animation, 2);

            answerViewsArrayList = new ArrayList<>(currentQuiz.getDate().getAllAnswers().size());
            // z counts the drop slots built across all lines and restarts with every call.
            z = 0;

            int correctSequenceNumber = 0;

            DragDropManager.getInstance().addDropZone(generalLayout, dropZoneListener1);

            for (int m = 0; m < generalLayout.getChildCount(); m++) {
                if (!(generalLayout.getChildAt(m) instanceof PlaceParentRelativeLayout)
                        || !(generalLayout.getChildAt(m) instanceof CheckableScaledImageView)
                        || !(generalLayout.getChildAt(m) instanceof CheckableScaledEmptyView)) {
                    DragDropManager.getInstance().addDropZone(generalLayout.getChildAt(m), dropZoneListener1);
                }
            }

            // The prompt is the text before the first '[', with newlines removed. "Order
            // them\n[!raw!]..." shows "Order them".
            String quest = question.split("\\[")[0];
            if (quest.contains("\n") == true) {
                quest = quest.replace("\n", "");
            }

            textView.setText(quest);

            // Keeps only what follows the last ']', so the body itself must not contain ']'.
            if (question.contains("[!html!]") == true) {
                question = question.substring(question.lastIndexOf("]") + 1);
            }

            if (question.contains("[!raw!]") == true) {
                question = question.substring(question.lastIndexOf("]") + 1);
            }

            correctSequence = extractDigits(question);
            // Lines are split on "\r\n" only, so a bare '\n' stays inside a line. Empty lines are
            // dropped.
            final String[] arr = question.split("\r\n");

            for (String anArr : arr) {
                if (anArr.length() > 0) {
                    splicedQuestion.add(anArr);
                }
            }

            // One flag per answer, all starting false.
            typeInCorrects = new Boolean[currentQuiz.getDate().getAllAnswers().size()];

            for (int k = 0; k < typeInCorrects.length; k++) {
                typeInCorrects[k] = false;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final int[] leftMargin = new int[1];

            final boolean[] isOpened = new boolean[1];
            final boolean[] isFirst = new boolean[1];

            final boolean[] currentLoadedImageIsFirst = new boolean[1];
            currentLoadedImageIsFirst[0] = true;

            mGridItemParentArray = new ArrayList<>();
            final ArrayList<RelativeLayout> mPlaceItemParentArray = new ArrayList<>();
            final ArrayList<CheckableScaledEmptyView> mGridItemsEmptyViewArray = new ArrayList<>();

            for (int i = 0; i < draggableImagesCount; i++) {
                answersRandomDragQuiz.add(currentQuiz.getDate().getAnswer(i));
                answersRandomDragQuiz.get(i).setID(i);

                // Correct answers are numbered 0, 1, 2… in quiz order and incorrect ones get -1.
                // For answers [correct, wrong, correct] that gives 0, -1, 1. Slot numbers start at
                // 0, so a -1 image never matches a slot.
                if (currentQuiz.getDate().getAnswer(i).getCorrect()) {
                    answersRandomDragQuiz.get(i).setRightNumberID(correctSequenceNumber);
                    correctSequenceNumber++;
                } else {
                    answersRandomDragQuiz.get(i).setRightNumberID(-1);
                }
            }

            // Shuffles display order only. Each Answer keeps the ID and right number set above, so
            // grading does not depend on the new positions.
            for (int i = 0; i < draggableImagesCount; i++) {
                Random r = new Random();
                int j = r.nextInt(draggableImagesCount);
                Answer temp = answersRandomDragQuiz.get(i);
                answersRandomDragQuiz.set(i, answersRandomDragQuiz.get(j));
                answersRandomDragQuiz.set(j, temp);
            }

            for (int i = 0; i < draggableImagesCount; i++) {
                View answerImageParentLayout = getLayoutInflater().inflate(R.layout.image_answers_grid_item, null, false);
                final AnswerParentRelativeLayout answerImageParentRLayout = (AnswerParentRelativeLayout) answerImageParentLayout.findViewById(R.id.answer_item_relative_layout);

                // Grid cell IDs are AppManager.GridItemParentID plus the cell index. Every cell is
                // a drop zone, so images can be dropped back into the grid.
                answerImageParentRLayout.setID(AppManager.GridItemParentID + i);

                DragDropManager.getInstance().addDropZone(answerImageParentRLayout, dropZoneListener1);

                mGridItemParentIDArray.add(answerImageParentRLayout.getId());
                mGridItemParentArray.add(answerImageParentRLayout);
            }

            loadedBitmapsArray = new Bitmap[answersRandomDragQuiz.size()];

            imageDragAnswersGridView = (ExpandableHeightGridView) findViewById(R.id.answers_grid_view);
            ImageLoader mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                // LruCache counts entries by default, so it holds at most 10 bitmaps. Older ones
                // are evicted and fetched again by URL.
                private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }

                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }
            });

            btnUnlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (allImagesIsLoaded == false) {
                        return;
                    }

                    int unlockPrice = currentModule.getSkipPrice();
                    int currPoints = AppManager.getInstance().getProgress().getPoints();

                    // Unlocking needs at least as many points as the skip price. With 5 points and
                    // a price of 10, the dialog shows and nothing is charged.
                    if (currPoints - unlockPrice < 0) {
                        relDialog.setVisibility(View.VISIBLE);

                        disableViews();
                        final TextView relDialogText = (TextView) relDialog.findViewById(R.id.text_view_dialog_error);
                        relDialogText.setText(getString(R.string.not_enought_points));

                        relDialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                enableViews();
                                relDialog.setVisibility((View.GONE));
                            }
                        });

                        return;
                    }

                    // Removed before any work so a second tap cannot charge the skip price twice.
                    btnUnlock.setOnClickListener(null);
                    CheckableScaledImageView currentImage;
                    PlaceParentRelativeLayout currentParent;
                    ArrayList<Integer> unlockImageParentsIdArray = new ArrayList<>();
                    ArrayList<Integer> unlockImagesIdArray = new ArrayList<>();

                    // Returns every image now in a slot to the grid cell with the same custom tag.
                    // The next pass then starts with all images in the grid.
                    for (int i = 0; i < layHorizontal[0].getChildCount(); i++) {
                        if (layHorizontal[0].getChildAt(i) instanceof PlaceParentRelativeLayout) {
                            currentParent = (PlaceParentRelativeLayout) layHorizontal[0].getChildAt(i);
                            unlockImageParentsIdArray.add(currentParent.getID());
                            for (int j = 0; j < currentParent.getChildCount(); j++) {
                                if (currentParent.getChildAt(j) instanceof CheckableScaledImageView) {
                                    currentImage = (CheckableScaledImageView) currentParent.getChildAt(j);
                                    currentParent.removeView(currentImage);
                                    for (int u = 0; u < imageDragAnswersGridView.getChildCount(); u++) {
                                        if (((AnswerParentRelativeLayout) imageDragAnswersGridView.getChildAt(u)).getCustomTag()
                                                .equals(currentImage.getCustomTag())) {
                                            ((AnswerParentRelativeLayout) imageDragAnswersGridView.getChildAt(u)).addView(currentImage);
                                        }
                                    }
                                    unlockImagesIdArray.add(currentImage.getCustomID());
                                }
                            }
                        }
                    }

                    CheckableScaledImageView sequenceImage;
                    PlaceParentRelativeLayout sequencePlace;

                    // Moves each grid image into the slot whose correct number equals its own.
                    // Wrong answers carry -1 and stay in the grid.
                    for (int k = 0; k < mGridItemParentArray.size(); k++) {
                        for (int i = 0; i < mGridItemParentArray.get(k).getChildCount(); i++) {
                            if (mGridItemParentArray.get(k).getChildAt(i) instanceof CheckableScaledImageView) {
                                sequenceImage = (CheckableScaledImageView) mGridItemParentArray.get(k).getChildAt(i);
                                for (int d = 0; d < layHorizontal[0].getChildCount(); d++) {
                                    if (layHorizontal[0].getChildAt(d) instanceof PlaceParentRelativeLayout) {
                                        sequencePlace = (PlaceParentRelativeLayout) layHorizontal[0].getChildAt(d);
                                        if (sequenceImage.getCorrectNumber() == sequencePlace.getCorrectNumber()) {
                                            if (sequenceImage.getParent() != null) {
                                                ((AnswerParentRelativeLayout) sequenceImage.getParent()).removeView(sequenceImage);
                                            }
                                            sequencePlace.addView(sequenceImage);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Points are deducted only after the correct layout is in place. The grading
                    // below runs on that layout.
                    AppManager.getInstance().getProgress().setPoints(currPoints - unlockPrice);
                    pushExchanges(true);
                    boolean answerIsCorrect = true;

                    ArrayList<Integer> droppedImageParentsIdArray = new ArrayList<>();
                    ArrayList<Integer> droppedImagesIdArray = new ArrayList<>();

                    for (int i = 0; i < layHorizontal[0].getChildCount(); i++) {
                        if (layHorizontal[0].getChildAt(i) instanceof PlaceParentRelativeLayout) {
                            droppedImageParentsIdArray.add(layHorizontal[0].getChildAt(i).getId());
                            for (int j = 0; j < ((PlaceParentRelativeLayout) layHorizontal[0].getChildAt(i)).getChildCount(); j++) {
                                if (((PlaceParentRelativeLayout) layHorizontal[0].getChildAt(i)).getChildAt(j) instanceof CheckableScaledImageView) {
                                    droppedImagesIdArray.add(((CheckableScaledImageView) ((PlaceParentRelativeLayout) layHorizontal[0].getChildAt(i)).getChildAt(j)).getCustomID());
                                }
                            }
                        }
                    }

                    if (droppedImagesIdArray.size() == 0) {
                        answerIsCorrect = false;
                    } else {
                        for (int r = 0; r < droppedImagesIdArray.size(); r++) {
                            // Grades by slot order. The i-th image found left to right, with 30
                            // subtracted from its custom ID, must equal the digit at position i of
                            // correctSequence. Each char is parsed as a single decimal digit, so
                            // correctSequence must hold digits only. On this path, no dropped
                            // images at all counts as wrong.
                            if (droppedImagesIdArray.get(r) - 30 != Integer.parseInt(String.valueOf(correctSequence.charAt(r)))) {
                                answerIsCorrect = false;
                            }
                        }
                    }

                    if (answerIsCorrect) {
                        CorrectAnswer();
                    } else {
                        WrongAnswer();
                    }
                    // Cleared so neither button grades this page again.
                    allImagesIsLoaded = false;
                }
            });

            final LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.answers_loading_layout);
            ImageView loadingImageView = (ImageView) findViewById(R.id.answers_loading_image);
            AnimationDrawable animationLoading = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_animation);
            assert animationLoading != null;
            animationLoading.setOneShot(false);

            loadingImageView.setImageDrawable(animationLoading);
            animationLoading.start();

            final CheckableScaledEmptyView[] placeEmptyImage = new CheckableScaledEmptyView[1];
            final PlaceParentRelativeLayout[] placeParentLayout = new PlaceParentRelativeLayout[1];

            for (int k = 0; k < mGridItemParentArray.size(); k++) {
                final int finalK = k;
                // One request per grid cell. The URL is the quiz_answers_url string followed by
                // the answer text. finalK ties each callback to its own cell, since responses can
                // arrive in any order.
                mImageLoader.get(getResources().getString(R.string.quiz_answers_url) + answersRandomDragQuiz.get(k).getText(),
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(QuizQuestionPageActivity.this, "Time Out", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                                final CheckableScaledImageView answersGridItemImage;
                                String tmp_str;
                                int bgWidth;
                                int bgHeight;
                                TextView tw4 = null;
                                LinearLayout.LayoutParams lp;

                                int layHorizontalWeightSum;

                                // Volley's ImageLoader first calls back with a null bitmap when
                                // the image is not cached, then again with the real one. Only
                                // non-null responses build views.
                                if (response.getBitmap() != null) {
                                    // the first loaded image defines the size of the empty placeholders
                                    if (currentLoadedImageIsFirst[0]) {
                                        // The whole question layout and every grid placeholder are
                                        // built once, inside the first successful response.
                                        // Nothing is shown until some image arrives.
                                        bgWidth = response.getBitmap().getWidth();
                                        bgHeight = response.getBitmap().getHeight();

                                        for (int i = 0; i < splicedQuestion.size(); i++) {
                                            tmp_str = splicedQuestion.get(i);

                                            layHorizontalWeightSum = 0;
                                            if (tmp_str.contains("{")) {
                                                // Each line containing "{" replaces
                                                // layHorizontal[0]. The unlock and check handlers
                                                // scan only the row this leaves from the last such
                                                // line.
                                                layHorizontal[0] = new LinearLayout(QuizQuestionPageActivity.this);
                                                layHorizontal[0].setOrientation(LinearLayout.HORIZONTAL);
                                                layHorizontalWeightSum = 0;

                                                // Splits on "{" followed by one digit, so "a {1} b
                                                // {2}" gives ["a ", "} b ", "}"]. The leftover "}"
                                                // keeps the last piece non-empty, so split does not
                                                // drop it and a slot at the end of the line still
                                                // counts. A slot follows every piece but the last,
                                                // which makes two slots here.
                                                final String[] slits = tmp_str.split("[{][0-9]");
                                                String s;

                                                for (int j = 0; j < slits.length; j++) {
                                                    s = slits[j];

                                                    if (s.contains("}")) {
                                                        s = s.substring(s.lastIndexOf("}") + 1);
                                                    }

                                                    tw4 = new TextView(QuizQuestionPageActivity.this);
                                                    tw4.setTextColor(Color.BLACK);
                                                    tw4.setText(s);

                                                    tw4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeForMultipleType);
                                                    tw4.setGravity(Gravity.BOTTOM);

                                                    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                    List<Integer> fromList = new ArrayList<>();
                                                    List<Integer> toList = new ArrayList<>();
                                                    char[] carArr = s.toCharArray();
                                                    int k;
                                                    Boolean beginTag = false;

                                                    // Colors tag-like ranges green, from '<' up to the
                                                    // next '>'. A '<' still open at the end of a piece
                                                    // sets isOpened, and that flag outlives the piece.
                                                    // The next piece, even on a later line, is then
                                                    // colored from its start up to its first '>', or
                                                    // entirely if it has none.
                                                    for(k = 0; k < carArr.length; k++) {
                                                        if (carArr[k] == '<') {
                                                            beginTag = true;
                                                            fromList.add(k);
                                                        }
                                                        if (k < carArr.length - 1 && carArr[k] == '/' && carArr[k + 1] == '>') {
                                                            isOpened[0] = false;
                                                            if (beginTag) {
                                                                beginTag = false;
                                                            } else {
                                                                fromList.add(0);
                                                            }
                                                            toList.add(k + 1);
                                                        } else if (carArr[k] == '>') {
                                                            if (beginTag) {
                                                                beginTag = false;
                                                            } else {
                                                                isOpened[0] = false;
                                                                fromList.add(0);
                                                            }
                                                            toList.add(k);
                                                        }
                                                    }
                                                    if (beginTag) {
                                                        isOpened[0] = true;
                                                        toList.add(carArr.length - 1);
                                                    }
                                                    if (isOpened[0] && !beginTag) {
                                                        fromList.add(0);
                                                        toList.add(s.length() - 1);
                                                    }

                                                    if (fromList.size() > 0 && toList.size() > 0) {
                                                        Spannable spannable = new SpannableString(s);
                                                        for (k = 0; k < toList.size(); k++) {
                                                            // The span end is exclusive, so adding 1 includes
                                                            // the '>' itself. For an unclosed tag the end
                                                            // becomes the piece length.
                                                            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#139446")), fromList.get(k), toList.get(k) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                        }
                                                        tw4.setText(spannable);
                                                    }
                                                    if (j == 0) {
                                                        if (!isFirst[0]) {
                                                            isFirst[0] = true;
                                                            leftMargin[0] = 0;
                                                            lp.setMargins(leftMargin[0], 0, 0, 0);
                                                        }
                                                    }
                                                    tw4.setLayoutParams(lp);
                                                    layHorizontal[0].setGravity(Gravity.BOTTOM);

                                                    layHorizontal[0].addView(tw4);

                                                    // Slots get correctNumber 0 up to pieces-2 from j. j
                                                    // restarts on every line, so IDs and tags built from
                                                    // it repeat across lines. These numbers must match
                                                    // the rightNumberID given to correct answers, or
                                                    // unlock cannot place them.
                                                    if (j < slits.length - 1) {
                                                        final int z = QuizQuestionPageActivity.this.z;
                                                        placeEmptyImage[0] = new CheckableScaledEmptyView(QuizQuestionPageActivity.this);
                                                        placeParentLayout[0] = new PlaceParentRelativeLayout(QuizQuestionPageActivity.this);
                                                        placeEmptyImage[0].setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                                                                TableLayout.LayoutParams.WRAP_CONTENT));

                                                        // Each slot placeholder is a blank ARGB_8888 bitmap
                                                        // of the first image's size, at 4 bytes per pixel. A
                                                        // 200x150 image costs 120,000 bytes per slot.
                                                        Bitmap bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);

                                                        placeEmptyImage[0].setImageBitmap(bitmap);
                                                        placeEmptyImage[0].setBackgroundColor(Color.WHITE);
                                                        placeEmptyImage[0].setTag("placeEmpty" + i);

                                                        placeParentLayout[0].setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                                                                TableLayout.LayoutParams.WRAP_CONTENT, 1));

                                                        DragDropManager.getInstance().addDropZone(placeParentLayout[0], dropZoneListener1);

                                                        placeParentLayout[0].setID(AppManager.PlaceItemParentID + j);
                                                        placeParentLayout[0].setCorrectNumber(j);

                                                        placeParentLayout[0].setTag("placeParent" + j);
                                                        mPlaceItemParentIDArray.add(placeParentLayout[0].getId());
                                                        mPlaceItemParentTagArray.add((String) placeParentLayout[0].getTag());

                                                        mPlaceItemParentArray.add(placeParentLayout[0]);
                                                        placeParentLayout[0].setPadding(4, 4, 4, 4);

                                                        placeParentLayout[0].addView(placeEmptyImage[0]);
                                                        layHorizontal[0].addView(placeParentLayout[0]);
                                                        layHorizontalWeightSum++;
                                                        QuizQuestionPageActivity.this.z = QuizQuestionPageActivity.this.z + 1;
                                                    }
                                                }

                                                // The weight sum equals the slot count and each slot
                                                // layout has weight 1. The slots therefore split the
                                                // row's spare width evenly, while text views take
                                                // only their own width.
                                                layHorizontal[0].setWeightSum(layHorizontalWeightSum);
                                                lrAnswers.addView(layHorizontal[0]);
                                            } else {
                                                //tw4 and edit text
                                                LinearLayout layHorizontal1 = new LinearLayout(QuizQuestionPageActivity.this);
                                                layHorizontal1.setOrientation(LinearLayout.HORIZONTAL);

                                                tw4 = new TextView(QuizQuestionPageActivity.this);
                                                tw4.setTextColor(Color.BLACK);
                                                tw4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeForMultipleType);

                                                tw4.setText(tmp_str);

                                                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                                              LinearLayout.LayoutParams.WRAP_CONTENT);
                                                List<Integer> fromList = new ArrayList<>();
                                                List<Integer> toList = new ArrayList<>();
                                                char[] carArr = tmp_str.toCharArray();
                                                int k;
                                                Boolean beginTag = false;
                                                // Applies the tag coloring to a line without slots.
                                                // isOpened is shared with the slot-line pass, so an
                                                // open tag carries over between the two kinds of
                                                // line.
                                                for(k = 0; k < carArr.length; k++) {
                                                    if (carArr[k] == '<') {
                                                        beginTag = true;
                                                        fromList.add(k);
                                                    }
                                                    if (k < carArr.length - 1 && carArr[k] == '/' && carArr[k + 1] == '>') {
                                                        isOpened[0] = false;
                                                        if (beginTag) {
                                                            beginTag = false;
                                                        } else {
                                                            fromList.add(0);
                                                        }
                                                        toList.add(k + 1);
                                                    } else if (carArr[k] == '>') {
                                                        if (beginTag) {
                                                            beginTag = false;
                                                        } else {
                                                            fromList.add(0);
                                                        }
                                                        toList.add(k);
                                                    }
                                                }
                                                if (beginTag) {
                                                    isOpened[0] = true;
                                                    toList.add(carArr.length - 1);
                                                }
                                                if (isOpened[0] && !beginTag) {
                                                    fromList.add(0);
                                                    toList.add(tmp_str.length() - 1);
                                                }

                                                if (fromList.size() > 0 && toList.size() > 0) {
                                                    Spannable spannable = new SpannableString(tmp_str);
                                                    for (k = 0; k < toList.size(); k++) {
                                                        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#139446")), fromList.get(k), toList.get(k) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                    }
                                                    tw4.setText(spannable);
                                                }
                                                if (!isFirst[0]) {
                                                    isFirst[0] = true;
                                                    leftMargin[0] = 0;
                                                    lp2.setMargins(leftMargin[0], 0, 0, 0);
                                                }
                                                tw4.setLayoutParams(lp2);
                                                layHorizontal1.addView(tw4);

                                                if (tmp_str.length() > 22) {
                                                    EditText ed = new EditText(QuizQuestionPageActivity.this);
                                                    ed.setVisibility(View.GONE);
                                                    layHorizontal1.addView(ed);
                                                }
                                                lrAnswers.addView(layHorizontal1);
                                            }

                                            // Reset after each line so the first view of the next
                                            // line gets the zero left margin again.
                                            isFirst[0] = false;
                                        }
                                        for (int f = 0; f < mGridItemParentArray.size(); f++) {
                                            final CheckableScaledEmptyView gridItemEmptyImage = new CheckableScaledEmptyView(QuizQuestionPageActivity.this);
                                            gridItemEmptyImage.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                                                    TableLayout.LayoutParams.WRAP_CONTENT));

                                            // Every grid cell also gets a blank bitmap of that
                                            // size under its real image. The cell therefore still
                                            // holds content of that size after its image is
                                            // dragged out.
                                            Bitmap bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);

                                            gridItemEmptyImage.setImageBitmap(bitmap);
                                            gridItemEmptyImage.setTag("answerEmpty" + f);
                                            mGridItemsEmptyViewArray.add(gridItemEmptyImage);
                                            mGridItemParentArray.get(f).addView(gridItemEmptyImage);
                                        }
                                        currentLoadedImageIsFirst[0] = false;
                                        // The grid, the drop area and the check button are enabled
                                        // only if no error layout is showing.
                                        if (findViewById(R.id.errorLayout).getVisibility() != View.VISIBLE) {
                                            imageDragAnswersGridView.setVisibility(View.VISIBLE);
                                            findViewById(R.id.drop_places_relative_layout).setVisibility(View.VISIBLE);
                                            checkButton.setClickable(true);
                                        }
                                        loadingLayout.setVisibility(View.GONE);
                                        animationLoading.stop();
                                    }

                                    answersGridItemImage = new CheckableScaledImageView(QuizQuestionPageActivity.this);
                                    answersGridItemImage.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                                            TableLayout.LayoutParams.WRAP_CONTENT));

                                    answersGridItemImage.setOnTouchListener(new DraggableImageTouchListener());

                                    // The custom ID carries the right number offset by
                                    // AppManager.GridItemImageID. "TAG"+k is set on both the image
                                    // and its cell, which lets unlock find the image's home cell.
                                    answersGridItemImage.setCustomID(answersRandomDragQuiz.get(finalK).getRightNumberID() + AppManager.GridItemImageID);
                                    answersGridItemImage.setCorrectNumber(answersRandomDragQuiz.get(finalK).getRightNumberID());
                                    answersGridItemImage.setCustomTag("TAG" + finalK);

                                    if (response.getBitmap() != null) {
                                        answersGridItemImage.setImageBitmap(response.getBitmap());
                                    }

                                    mGridItemParentArray.get(finalK).setCustomTag("TAG" + finalK);
                                    mGridItemParentArray.get(finalK).addView(answersGridItemImage);

                                    // Becomes true once the callback for the highest index
                                    // succeeds, whatever order the responses arrive in. Both
                                    // buttons do nothing until then. If that image fails, only the
                                    // toast appears and the flag stays false.
                                    if (finalK >= mGridItemParentArray.size() - 1) {
                                        allImagesIsLoaded = true;
                                    }
                                }
                            }
                        });
            }


            // The adapter gets the cell list now. Images arrive later through the callbacks and
            // are added to these same cells.
            final GridDropCustomAdapter gridAnswersCustomAdapter = new GridDropCustomAdapter(mGridItemParentArray);
            imageDragAnswersGridView.setAdapter(gridAnswersCustomAdapter);

            getDraggableImagesMargins();

            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (allImagesIsLoaded == false) {
                        return;
                    }

                    ArrayList<Integer> droppedImageParentsIdArray = new ArrayList<>();
                    ArrayList<Integer> droppedImagesIdArray = new ArrayList<>();
                    boolean answerIsCorrect = true;
                    for (int i = 0; i < layHorizontal[0].getChildCount(); i++) {
                        if (layHorizontal[0].getChildAt(i) instanceof PlaceParentRelativeLayout) {
                            droppedImageParentsIdArray.add(layHorizontal[0].getChildAt(i).getId());
                            for (int j = 0; j < ((PlaceParentRelativeLayout) layHorizontal[0].getChildAt(i)).getChildCount(); j++) {
                                if (((PlaceParentRelativeLayout) layHorizontal[0].getChildAt(i)).getChildAt(j) instanceof CheckableScaledImageView) {
                                    droppedImagesIdArray.add(((CheckableScaledImageView) ((PlaceParentRelativeLayout) layHorizontal[0].getChildAt(i)).getChildAt(j)).getCustomID());
                                }
                            }
                        }
                    }

                    // Requiring exactly one dropped image per digit keeps charAt inside
                    // correctSequence. An empty slot leaves fewer images than digits, so the
                    // answer is marked wrong.
                    if (droppedImagesIdArray.size() == correctSequence.length()) {
                        for (int r = 0; r < droppedImagesIdArray.size(); r++) {
                            if (droppedImagesIdArray.get(r) - 30 != Integer.parseInt(String.valueOf(correctSequence.charAt(r)))) {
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
                    // Cleared after grading, so further taps do nothing until images load again.
                    allImagesIsLoaded = false;
                }

            });
        } else {
            textView.setVisibility(View.GONE);
            ((Button) relDialog.findViewById(R.id.button_ok))
                    .setText(getResources().getString(R.string.network_error_dialog_retry_text));
            ((TextView) relDialog.findViewById(R.id.text_view_dialog_error))
                    .setText(getResources().getString(R.string.course_network_error_text));
            // The retry button clears its own listener before re-running, so one tap starts one
            // attempt. When online, the method hides this dialog again.
            relDialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relDialog.findViewById(R.id.button_ok).setOnClickListener(null);
                    initImagesDragQuiz();
                }
            });
            relDialog.setVisibility(View.VISIBLE);
            findViewById(R.id.answers_loading_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Stores each grid image's position relative to generalLayout by adding the left and top
     * offsets of every ancestor. Images must sit inside generalLayout, because the walk stops only
     * there. These are layout positions, so they read zero until the views have been laid out.
     */
    public void getDraggableImagesMargins() {
        for (int k = 0; k < mGridItemParentArray.size(); k++) {
            for (int i = 0; i < mGridItemParentArray.get(k).getChildCount(); i++) {
                if (mGridItemParentArray.get(k).getChildAt(i) instanceof CheckableScaledImageView) {
                    CheckableScaledImageView sequenceImage = ((CheckableScaledImageView) mGridItemParentArray.get(k).getChildAt(i));

                    int selectedImageX = sequenceImage.getLeft();
                    int selectedImageY = sequenceImage.getTop();
                    for (ViewParent par = sequenceImage.getParent(); par != generalLayout; par = par.getParent()) {
                        selectedImageX += ((View) par).getLeft();
                        selectedImageY += ((View) par).getTop();
                    }
                    sequenceImage.setImageX(selectedImageX);
                    sequenceImage.setImageY(selectedImageY);
                }
            }
        }
    }
}
