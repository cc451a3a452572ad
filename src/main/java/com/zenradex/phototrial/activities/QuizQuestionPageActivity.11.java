package com.zenradex.phototrial.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenradex.phototrial.adapters.GridViewCustomAdapter;
import com.zenradex.phototrial.models.Answer;
import com.zenradex.phototrial.models.Quiz;
import com.zenradex.phototrial.views.CheckableScaledImageView;
import com.zenradex.phototrial.views.ExpandableHeightGridView;
import java.util.ArrayList;

public class QuizQuestionPageActivity extends ZenraDexActivity {

    private static Quiz currentQuiz;
    private Button checkButton;
    private Button btnUnlock;
    private Boolean isTimerRunning;
    private AnswersIsFullStatus answersIsFullStatus;
    private CheckedStatus checkedStatus;
    private com.zenradex.phototrial.models.Module currentModule;
    public static Activity activity;

    private ExpandableHeightGridView imageChoiceAnswersGridView;
    private TextView textView;
    private ArrayList<View> answerViewsArrayList;
    private RelativeLayout relDialog;
    AnimationDrawable animationLoading;
    LinearLayout loadingLayout;

    private ArrayList<CheckableScaledImageView> imagesList;
    private int answersCount;
    private int countRightAnswers;
    private int checkedCount;
    private boolean allImagesIsLoaded;
    private RequestQueue mRequestQueue;

    private enum CheckedStatus {
        CHECKED, UNCHECKED
    }

    private enum AnswersIsFullStatus {
        FULL, HALF_FULL
    }

    /**
     * Builds the image-choice quiz when online. When offline it shows the error dialog, whose
     * retry button calls this method again.
     */
    private void initImageCheckQuiz() {
        if (AppManager.getInstance().isConnectedToInternet()) {
            // On a retry the error dialog is still visible, so it is hidden and the loading layout
            // comes back before the images load.
            if (relDialog.getVisibility() == View.VISIBLE) {
                relDialog.setVisibility(View.GONE);
                findViewById(R.id.answers_loading_layout).setVisibility(View.VISIBLE);
            }
            imageChoiceAnswersGridView = (ExpandableHeightGridView) findViewById(R.id.image_choice_grid_view);
            int answersCount = currentQuiz.getDate().getAllAnswers().size();


            //RANDOM ANSWERS INITIALISATION
            Answer[] answersRandomCheckQuiz = new Answer[answersCount];
            ArrayList<String> imagesUrl = new ArrayList<String>();
            for (int i = 0; i < currentQuiz.getDate().getAllAnswers().size(); i++) {
                answersRandomCheckQuiz[i] = currentQuiz.getDate().getAnswer(i);
                imagesUrl.add(currentQuiz.getDate().getAnswer(i).getText());
            }
            // Shuffles by swapping each slot with a random slot. Math.random() is below 1, so ind
            // stays in 0..answersCount-1. For example, with 4 answers, 0.99 * 4 gives index 3.
            for (int i = 0; i < answersCount; i++) {
                int ind = (int) (Math.random() * answersCount);
                Answer temp = answersRandomCheckQuiz[i];
                answersRandomCheckQuiz[i] = answersRandomCheckQuiz[ind];
                answersRandomCheckQuiz[ind] = temp;
            }

            // Nothing is checked yet, so selection starts as not full.
            answersIsFullStatus = AnswersIsFullStatus.HALF_FULL;
            answerViewsArrayList = new ArrayList<View>();

            ImageView imageAnim = (ImageView) findViewById(R.id.solikImage);
            imageAnim.setImageDrawable(getResources().getDrawable(R.drawable.quiz_1_01));
            startQuizAnimation(R.drawable.quiz1_animation, 1);
            findViewById(R.id.hintButtonLayout).setVisibility(View.GONE);
            checkedStatus = CheckedStatus.UNCHECKED;
            // Stays unclickable until the first image bitmap arrives in onResponse.
            checkButton.setClickable(false);
            imageChoiceAnswersGridView.setExpanded(true);
            // A one-element array lets the anonymous listeners overwrite the value. It holds the
            // id of the checked image when exactly one answer is correct, and -1 after that image
            // is unchecked.
            final int[] lastCheckedImageID = new int[1];


            ImageLoader mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so the limit of 10 counts entries: at most 10 bitmaps
                // are kept.
                private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10);

                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }

                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }
            });

            ArrayList<View> gridItems = new ArrayList<>();
            imagesList = new ArrayList<>();
            final ArrayList<ImageView> checkImageList = new ArrayList<>();
            final ArrayList<RelativeLayout> ImageParentLayoutList = new ArrayList<>();

            btnUnlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableViews();
                    int unlockPrice = currentModule.getSkipPrice();
                    int currPoints = AppManager.getInstance().getProgress().getPoints();
                    // Unlocking is allowed when the points cover the price exactly. For example,
                    // 30 points and a price of 30 leave 0.
                    if (currPoints - unlockPrice >= 0) {
                        btnUnlock.setOnClickListener(null);
                        isTimerRunning = false;

                        // Forces the selection to exactly the correct answers. Missing correct
                        // images are checked and checked wrong images are cleared. Only the newly
                        // checked ones are counted.
                        checkedCount = 0;
                        for (int i = 0; i < answersCount; i++) {
                            if (answersRandomCheckQuiz[i].getCorrect()) {
                                if (!imagesList.get(i).isChecked()) {
                                    imagesList.get(i).setChecked(true);
                                    checkImageList.get(i).setBackgroundResource(R.drawable.image_check);
                                    ImageParentLayoutList.get(i).setBackgroundResource(R.drawable.images_selected_bg);
                                    // With a single correct answer, its index becomes the
                                    // remembered image, so a later tap swaps it out.
                                    if (countRightAnswers == 1) {
                                        lastCheckedImageID[0] = i;
                                    }
                                    checkedCount += 1;
                                }
                            } else {
                                if (imagesList.get(i).isChecked()) {
                                    imagesList.get(i).setChecked(false);
                                    checkImageList.get(i).setBackgroundResource(R.drawable.check_image_unchecked_bg);
                                    ImageParentLayoutList.get(i).setBackgroundResource(R.drawable.images_defoult_bg);
                                }
                            }
                        }
                        // Marks the selection as full so later taps on images take the FULL
                        // branch.
                        answersIsFullStatus = AnswersIsFullStatus.FULL;
                        // Points are deducted before the exchange push and before the
                        // correct-answer flow runs.
                        AppManager.getInstance().getProgress().setPoints(currPoints - unlockPrice);
                        pushExchanges(true);
                        CorrectAnswer();
                        allImagesIsLoaded = false;
                    } else {
                        relDialog.setVisibility(View.VISIBLE);
                        disableViews();
                        ((TextView) relDialog.findViewById(R.id.text_view_dialog_error)).setText(getString(R.string.not_enought_points));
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


            textView.setText(currentQuiz.getDate().getQuestion());
            final LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.answers_loading_layout);
            loadingLayout.setVisibility(View.VISIBLE);
            ImageView loadingImageView = (ImageView) findViewById(R.id.answers_loading_image);
            loadingImageView.setBackgroundResource(R.drawable.loading_drawable);
            final AnimationDrawable animationLoading = (AnimationDrawable) loadingImageView.getBackground();

            // The number of correct answers is accumulated here while the grid items are built.
            for (int i = 0; i < answersCount; i++) {
                if (answersRandomCheckQuiz[i].getCorrect()) {
                    countRightAnswers += 1;
                }
                final View imageItemLayoutView = getLayoutInflater().inflate(R.layout.image_grid_item, null, false);
                final RelativeLayout imageParentRelativeLayout = (RelativeLayout) imageItemLayoutView.findViewById(R.id.item_linear_layout);
                final ImageView imageCheckBoxAfterLoading = (ImageView) imageItemLayoutView.findViewById(R.id.item_image_after_loading);
                Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                // A 50x30 blank bitmap fills the after-loading image until the real bitmap
                // arrives. That view is then hidden.
                Bitmap bmp = Bitmap.createBitmap(50, 30, conf);
                imageCheckBoxAfterLoading.setImageBitmap(bmp);
                final CheckableScaledImageView imageCheckBox = (CheckableScaledImageView) imageItemLayoutView.findViewById(R.id.item_image_view);
                final ImageView checkImageView = (ImageView) imageItemLayoutView.findViewById(R.id.item_image_check_view);


                final int finalI1 = i;
                // The image URL is the configured base string followed by the answer text. finalI1
                // keeps the shuffled index for the callback.
                mImageLoader.get(getResources().getString(R.string.quiz_answers_url) + answersRandomCheckQuiz[i].getText(), new ImageLoader.ImageListener() {
                    public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                        // Volley's ImageLoader first calls onResponse immediately with a null
                        // bitmap when the image is not cached, so only a non-null bitmap counts as
                        // loaded.
                        if (response.getBitmap() != null) {
                            imageCheckBoxAfterLoading.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            checkButton.setClickable(true);
                            animationLoading.stop();
                            imageCheckBox.setImageBitmap(response.getBitmap());
                            imageChoiceAnswersGridView.setVisibility(View.VISIBLE);
                            // Set when the image at the last index responds, whatever order the
                            // other responses arrive in.
                            if (finalI1 >= answersCount - 1) {
                                allImagesIsLoaded = true;
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

                View view = new View(this);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20);
                view.setLayoutParams(params);

                // The tag carries the Boolean correctness read by the check button. The id is the
                // shuffled position compared with lastCheckedImageID.
                imageCheckBox.setTag(answersRandomCheckQuiz[i].getCorrect());
                imageCheckBox.setId(i);

                final int finalI = i;
                imageCheckBox.setOnClickListener(new View.OnClickListener() {

                    @Override

                    public void onClick(View v) {
                        // Toggles the tapped image and records whether this tap checked or
                        // unchecked it.
                        if (imagesList.get(finalI).isChecked()) {
                            imagesList.get(finalI).setChecked(false);
                            checkedStatus = CheckedStatus.UNCHECKED;
                            checkImageView.setBackgroundResource(R.drawable.check_image_unchecked_bg);
                            imageParentRelativeLayout.setBackgroundResource(R.drawable.images_defoult_bg);
                        } else if (!imagesList.get(finalI).isChecked()) {
                            imagesList.get(finalI).setChecked(true);
                            checkedStatus = CheckedStatus.CHECKED;
                            checkImageView.setBackgroundResource(R.drawable.image_check);
                            imageParentRelativeLayout.setBackgroundResource(R.drawable.images_selected_bg);
                        }
                        // In FULL state, checking another image does not raise checkedCount. With
                        // one correct answer, the previous image is unchecked, so the choice
                        // behaves like a radio button.
                        switch (answersIsFullStatus) {
                            case FULL:
                                switch (checkedStatus) {
                                    case CHECKED:
                                        if (countRightAnswers == 1) {
                                            for (int j = 0; j < imagesList.size(); j++) {
                                                if (imagesList.get(j).getId() == lastCheckedImageID[0]) {
                                                    imagesList.get(j).setChecked(false);
                                                    checkImageList.get(j).setBackgroundResource(R.drawable.check_image_unchecked_bg);
                                                    ImageParentLayoutList.get(j).setBackgroundResource(R.drawable.images_defoult_bg);
                                                }
                                            }
                                            lastCheckedImageID[0] = v.getId();
                                        }
                                        break;
                                    case UNCHECKED:
                                        // Unchecking the only checked image clears the remembered
                                        // id. The count never drops below 0. Falling under the
                                        // number of correct answers returns the state to
                                        // HALF_FULL.
                                        if (checkedCount == 1) {
                                            lastCheckedImageID[0] = -1;
                                        }
                                        if (checkedCount > 0) {
                                            checkedCount--;
                                        }
                                        if (checkedCount < countRightAnswers) {
                                            answersIsFullStatus = AnswersIsFullStatus.HALF_FULL;
                                        } else if (checkedCount == countRightAnswers) {
                                            answersIsFullStatus = AnswersIsFullStatus.FULL;
                                        }
                                        break;
                                }
                                break;

                            // In HALF_FULL state each check raises the count, and reaching the
                            // number of correct answers switches to FULL. For example, with 2
                            // correct answers the second check makes it FULL.
                            case HALF_FULL:
                                switch (checkedStatus) {
                                    case CHECKED:
                                        if (countRightAnswers == 1) {
                                            lastCheckedImageID[0] = v.getId();
                                        }
                                        checkedCount += 1;
                                        if (checkedCount < countRightAnswers) {
                                            answersIsFullStatus = AnswersIsFullStatus.HALF_FULL;
                                        } else if (checkedCount == countRightAnswers) {
                                            answersIsFullStatus = AnswersIsFullStatus.FULL;
                                        }
                                        break;
                                    case UNCHECKED:
                                        if (checkedCount > 0) {
                                            checkedCount--;
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                });
                animationLoading.start();
                answerViewsArrayList.add(imageItemLayoutView);
                imagesList.add(imageCheckBox);
                checkImageList.add(checkImageView);
                ImageParentLayoutList.add(imageParentRelativeLayout);
                gridItems.add(imageItemLayoutView);
            }
            GridViewCustomAdapter gridViewCustomAdapter = new GridViewCustomAdapter(gridItems);
            imageChoiceAnswersGridView.setAdapter(gridViewCustomAdapter);

            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Counts checked images and, among them, those whose tag marks them as wrong.
                    int checkedAnswers = 0;
                    int wrongAnswers = 0;

                    for (int i = 0; i < imagesList.size(); i++) {
                        if (imagesList.get(i).isChecked()) {
                            checkedAnswers += 1;
                            if (!(boolean) imagesList.get(i).getTag()) {
                                wrongAnswers += 1;
                            }
                        }
                    }
                    // The answer is correct only when the number checked equals the number of
                    // correct answers and none of them is wrong. For example, with 2 correct
                    // answers, checking 2 images where one is wrong gives wrongAnswers = 1, which
                    // is a wrong answer.
                    if (checkedAnswers == countRightAnswers) {
                        if (wrongAnswers == 0) {
                            CorrectAnswer();
                            allImagesIsLoaded = false;
                        } else {
                            WrongAnswer();
                            allImagesIsLoaded = false;
                        }
                    } else {
                        WrongAnswer();
                        allImagesIsLoaded = false;
                    }
                    // Grading is done once per tap. The button stays unclickable afterwards.
                    checkButton.setClickable(false);
                }
            });

        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            ((Button) relDialog.findViewById(R.id.button_ok)).setText(getResources().getString(R.string.error_dialog_button_retry_text));
            ((TextView) relDialog.findViewById(R.id.text_view_dialog_error)).setText(getResources().getString(R.string.internet_connection_failed));
            relDialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The OK button is shared with the not-enough-points dialog. Its retry
                    // listener is removed before re-running setup, so the button does not keep
                    // retrying.
                    relDialog.findViewById(R.id.button_ok).setOnClickListener(null);
                    initImageCheckQuiz();
                }
            });
            relDialog.setVisibility(View.VISIBLE);
            // The loading layout is hidden while the error dialog is shown. It reappears on retry.
            findViewById(R.id.answers_loading_layout).setVisibility(View.GONE);
        }
    }
}
