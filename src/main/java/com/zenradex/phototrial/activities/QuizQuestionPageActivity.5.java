package com.zenradex.phototrial.activities;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.models.Answer;
import com.zenradex.phototrial.models.Quiz;
import com.zenradex.phototrial.views.DraggableListView;
import java.util.ArrayList;
import java.util.Collections;

public class QuizQuestionPageActivity extends ZenraDexActivity {

    private static Quiz currentQuiz;

    private RelativeLayout relDialog;
    private com.zenradex.phototrial.models.Module currentModule;

    protected int currentQuizType;


    private DraggableListView lv;
    private ReorderListAdapter adapter;
    protected ArrayList<Answer> answersRandomDragQuiz;
    LinearLayout loadingLayout;
    private Button checkButton;
    private Button btnUnlock;
    private TextView textView;
    private RequestQueue mRequestQueue;
    private boolean allImagesIsLoaded;
    private Boolean isTimerRunning;

    AnimationDrawable animationLoading;

    private void initReorderQuiz() {
        if(AppManager.getInstance().isConnectedToInternet()) {
            if(relDialog.getVisibility() == View.VISIBLE)relDialog.setVisibility(View.GONE);
            // With the adapter cleared, image callbacks during a rebuild do not refresh the
            // previous adapter.
            if (adapter != null)adapter = null;

            ImageView imageAnim = (ImageView) findViewById(R.id.solikImage);
            imageAnim.setImageDrawable(getResources().getDrawable(R.drawable.quiz_3_02));
            findViewById(R.id.hintButtonLayout).setVisibility(View.GONE);
            startQuizAnimation(R.drawable.quiz3_animation, 2);

            // A one-element array, so the anonymous listeners below can change the flag.
            final boolean[] firstIsLoaded = new boolean[1];
            ((LinearLayout) findViewById(R.id.answersLinearLayout)).setVisibility(View.VISIBLE);
            answersRandomDragQuiz = new ArrayList<>();
            final int draggableTextsCount = currentQuiz.getDate().getAllAnswers().size();
            // Type 9 reorders images and keeps the list hidden behind a loading animation until
            // the images arrive. Type 8 reorders text and shows the list at once.
            switch (currentQuizType) {
                default:
                    break;
                case 9:
                    lv = (DraggableListView) findViewById(R.id.image_reorder_list);
                    loadingLayout = (LinearLayout) findViewById(R.id.answers_loading_layout);
                    loadingLayout.setVisibility(View.VISIBLE);
                    ImageView loadingImageView = (ImageView) findViewById(R.id.answers_loading_image);
                    loadingImageView.setBackgroundResource(R.drawable.loading_drawable);
                    animationLoading = (AnimationDrawable) loadingImageView.getBackground();
                    animationLoading.start();
                    break;
                case 8:
                    lv = (DraggableListView) findViewById(R.id.text_reorder_list);
                    lv.setVisibility(View.VISIBLE);
                    break;

            }
            ImageLoader.ImageCache cache = new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap>
                        mCache = new LruCache<String, Bitmap>(10);

                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }

                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }
            };
            ImageLoader mImageLoader = new ImageLoader(mRequestQueue, cache);
            // Each answer's rightNumberID is its 1-based position before the shuffle. The check
            // passes only when the list is back in that order: answers A,B,C get 1,2,3, and any
            // shuffled order must be dragged back to 1,2,3.
            for (int i = 0; i < draggableTextsCount; i++) {
                answersRandomDragQuiz.add(currentQuiz.getDate().getAnswer(i));
                if (currentQuizType == 9)
                    answersRandomDragQuiz.get(i).setRightNumberID(i + 1);
                else answersRandomDragQuiz.get(i).setRightNumberID(i + 1);
            }
            // The shuffle must come after the ids are set, otherwise the ids would record the
            // shuffled order.
            Collections.shuffle(answersRandomDragQuiz);
            if (currentQuizType == 9) {
                for (int i = 0; i < draggableTextsCount; i++) {
                    // A final copy of the index, for use inside the listener.
                    final int finalI = i;
                    mImageLoader.get(getResources().getString(R.string.quiz_answers_url) + answersRandomDragQuiz.get(i).getText(), new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(QuizQuestionPageActivity.this, "Response ERROR", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImediate) {
                            // Volley's ImageLoader first calls back with a null bitmap when the
                            // image is not cached, so only a real bitmap is used.
                            if (response.getBitmap() != null) {
                                // Loading counts as done when the image for the last shuffled
                                // position arrives, whatever the state of the others.
                                if (finalI >= draggableTextsCount - 1)allImagesIsLoaded = true;
                                if (!firstIsLoaded[0]) {
                                    firstIsLoaded[0] = true;

                                }
                                answersRandomDragQuiz.get(finalI).setImageBitmap(response.getBitmap());
                                // The adapter is created only after this loop, and a cached image
                                // can be answered at once, before that. Until then there is no
                                // adapter to refresh.
                                if(adapter != null)adapter.notifyDataSetInvalidated();
                                if (finalI == draggableTextsCount - 1) {
                                    animationLoading.stop();
                                    loadingLayout.setVisibility(View.GONE);
                                    lv.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            }
            adapter = new ReorderListAdapter(
                    this, R.layout.reorder_answer_list_item, answersRandomDragQuiz, currentQuizType);
            DraggableListView.DropListener dropListener = new DraggableListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // A drop is a remove at from, then an insert at to, so the other items shift
                    // by one.
                    Answer item = (Answer) adapter.getItem(from);
                    adapter.remove(item);
                    adapter.insert(item, to);
                }
            };
            DraggableListView.RemoveListener removeListener = new DraggableListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    adapter.remove(adapter.getItem(which));
                }
            };
            lv.setDropListener(dropListener);
            lv.setRemoveListener(removeListener);
            lv.setDivider(null);
            lv.setAdapter(adapter);
            lv.setExpanded(true);
            ArrayList<String> splicedQuestion = new ArrayList<String>();
            String question = currentQuiz.getDate().getQuestion();
            // Only the text before the first '[' is shown, with its line breaks removed.
            String quest = question.split("\\[")[0];
            if (quest.contains("\n")) {
                quest = quest.replace("\n", "");
            }
            textView.setText(quest);
            String[] arr = question.split("\r\n");
            for (String anArr : arr) {
                if (anArr.length() > 0) {
                    splicedQuestion.add(anArr);
                }
            }
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean answerIsCorrect = true;
                    // Correct only if every item at position f has rightNumberID f + 1.
                    for (int f = 0; f < adapter.getCount(); f++) {

                        Answer b = (Answer) adapter.getItem(f);
                        if (f + 1 != b.getRightNumberID()) {

                            answerIsCorrect = false;
                        }
                    }
                    if (answerIsCorrect) {
                        CorrectAnswer();
                        isTimerRunning = false;
                        allImagesIsLoaded = false;
                    } else {
                        WrongAnswer();
                        isTimerRunning = false;
                        allImagesIsLoaded = false;
                    }
                    firstIsLoaded[0] = false;
                    adapter.notifyDataSetChanged();
                }
            });
            btnUnlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean answerIsCorrect = true;
                    int unlockPrice = currentModule.getSkipPrice();
                    int currPoints = AppManager.getInstance().getProgress().getPoints();
                    // Unlocking is allowed when points exactly equal the price: 10 points with a
                    // price of 10 passes.
                    if(currPoints - unlockPrice>= 0) {
                        // Moves each answer into the slot its rightNumberID names, scanning later
                        // items for the one whose id is i + 1. Example: ids 3,1,2 become 1,3,2 at
                        // i = 0, then 1,2,3 at i = 1.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (i + 1 != ((Answer) adapter.getItem(i)).getRightNumberID()) {
                                for (int j = i + 1; j < adapter.getCount(); j++) {
                                    if (i + 1 == ((Answer) adapter.getItem(j)).getRightNumberID()) {
                                        Answer item = (Answer) adapter.getItem(j);
                                        adapter.remove(item);
                                        adapter.insert(item, i);
                                    }

                                }
                            }

                        }
                        // Checks the result of the reordering above with the same rule as the
                        // check button.
                        for (int f = 0; f < adapter.getCount(); f++) {

                            Answer b = (Answer) adapter.getItem(f);
                            if (f + 1 != b.getRightNumberID()) {

                                answerIsCorrect = false;
                            }
                        }
                        if (answerIsCorrect) {
                            CorrectAnswer();
                        } else {
                            WrongAnswer();
                        }
                    }else {
                        // Not enough points: a dialog is shown instead, and the order stays as it
                        // is.
                        relDialog.setVisibility(View.VISIBLE);
                        ((TextView) relDialog.findViewById(R.id.text_view_dialog_error)).setText(getResources().getString(R.string.not_enought_points));
                        relDialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                relDialog.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
            return;
        }else {
            // Offline: the error dialog gets a retry button, and the loading layout is hidden.
            textView.setVisibility(View.GONE);
            ((Button) relDialog.findViewById(R.id.button_ok)).setText(getResources().getString(R.string.network_error_dialog_retry_text));
            ((TextView) relDialog.findViewById(R.id.text_view_dialog_error)).setText(getResources().getString(R.string.course_network_error_text));
            relDialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is cleared before the retry, and set again if the retry is
                    // still offline.
                    relDialog.findViewById(R.id.button_ok).setOnClickListener(null);
                    initReorderQuiz();
                }
            });
            relDialog.setVisibility(View.VISIBLE);
            findViewById(R.id.answers_loading_layout).setVisibility(View.GONE);
        }
    }
}
