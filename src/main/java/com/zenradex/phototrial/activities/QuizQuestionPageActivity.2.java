package com.zenradex.phototrial.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.Session;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.authentication.FB;
import com.zenradex.phototrial.utils.DragDropManager;
import com.zenradex.phototrial.views.AnswerParentRelativeLayout;
import com.zenradex.phototrial.views.DraggableTextView;
import com.zenradex.phototrial.views.FlowLayout;
import com.zenradex.phototrial.views.PlaceParentRelativeLayout;

import java.io.IOException;
import java.util.List;
import java.util.Timer;

/**
 * Quiz page where answers are dragged from the answer list into slots; the drop listener reads the
 * static firstParent and selectedText for the drag in progress.
 */
public class QuizQuestionPageActivity extends ZenraDexActivity {
    private static int quizIndex;
    private int lesIndex;
    private int moduleIndex;
    private static RelativeLayout firstParent;
    private static DraggableTextView selectedText;
    public static Activity activity;
    public Timer timer1;
    protected static FlowLayout dragAnswersTextsFlowLayout;
    public static Context context;
    private SoundPool soundPool;
    private int lessonType;
    private Timer typeTimer;
    private Timer multipleTypeTimer;
    protected static int displayHeight;
    protected static int displayWidth;
    private int soundIdCorrect;
    private int soundIdWrong;
    private int soundIdDelete;
    private FB fb;
    private boolean isFbPosting;
    private int time;
    private Runnable animRunnable;
    /**
     * Created with the activity on the main thread, so posted animation steps run on the UI
     * thread.
     */
    private Handler animHandler = new Handler();
    private int[] animDrawablesWrong = {R.drawable.wrong1_animation, R.drawable.wrong2_animation, R.drawable.wrong3_animation};
    private int[] imagesWrong = {R.drawable.wrong_1_01, R.drawable.wrong_2_01, R.drawable.wrong_3_01};
    private int[] animDrawablesRight = {R.drawable.right1_animation, R.drawable.right2_animation, R.drawable.right3_animation};
    private int[] imagesRight = {R.drawable.right_3_01, R.drawable.right_2_01, R.drawable.right_3_01};
    AnimationDrawable animation = null;
    /**
     * Drop zones are PlaceParentRelativeLayout slots; answer cells are AnswerParentRelativeLayout
     * children of dragAnswersTextsFlowLayout.
     */
    DragDropManager.DropZoneListener dropZoneListener2 = new DragDropManager.DropZoneListener() {
        @Override
        public void OnDragZoneEntered(View zoneView, Object object) {

            // If the slot already holds a draggable answer, that answer is highlighted; otherwise
            // its placeholder text is.
            boolean isContain = false;
            if (zoneView instanceof PlaceParentRelativeLayout) {
                for (int i = 0; i < ((PlaceParentRelativeLayout) zoneView).getChildCount(); i++) {
                    if (((PlaceParentRelativeLayout) zoneView).getChildAt(i) instanceof DraggableTextView) {
                        DraggableTextView dragTextView1 = (DraggableTextView) ((PlaceParentRelativeLayout) zoneView).getChildAt(i);
                        dragTextView1.setBackgroundResource(R.drawable.bg_draggable_entered_empty_text);
                        isContain = true;

                    }
                }
                if (!isContain) {
                    for (int i = 0; i < ((PlaceParentRelativeLayout) zoneView).getChildCount(); i++) {
                        if (((PlaceParentRelativeLayout) zoneView).getChildAt(i) instanceof TextView) {
                            TextView textView = (TextView) ((PlaceParentRelativeLayout) zoneView).getChildAt(i);
                            textView.setBackgroundResource(R.drawable.bg_draggable_entered_empty_text);
                        }
                    }
                    return;
                }
            }

        }

        @Override
        public void OnDragZoneLeft(View zoneView, Object object) {
            // Mirrors OnDragZoneEntered: restores the normal background and keeps the slot's
            // content visible.
            boolean isContain = false;
            if (zoneView instanceof PlaceParentRelativeLayout) {
                for (int i = 0; i < ((PlaceParentRelativeLayout) zoneView).getChildCount(); i++) {
                    if (((PlaceParentRelativeLayout) zoneView).getChildAt(i) instanceof DraggableTextView) {
                        DraggableTextView dragTextView1 = (DraggableTextView) ((PlaceParentRelativeLayout) zoneView).getChildAt(i);
                        dragTextView1.setBackgroundResource(R.drawable.bg_draggable_empty_text);
                        dragTextView1.setVisibility(View.VISIBLE);
                        isContain = true;
                    }
                }
                if (!isContain) {
                    for (int i = 0; i < ((PlaceParentRelativeLayout) zoneView).getChildCount(); i++) {
                        if (((PlaceParentRelativeLayout) zoneView).getChildAt(i) instanceof TextView) {
                            TextView textView = (TextView) ((PlaceParentRelativeLayout) zoneView).getChildAt(i);
                            textView.setBackgroundResource(R.drawable.bg_draggable_empty_text);
                            textView.setVisibility(View.VISIBLE);

                        }
                    }
                    return;
                }
            }
        }

        @Override
        public void OnDropped(View zoneView, Object object) {
            // VV ends up as the answer the slot held before this drop, or null if it held none.
            DraggableTextView VV = null;
            if (zoneView instanceof PlaceParentRelativeLayout) {
                // The drag started in the answer list. isContain here is the activity field, not a
                // local, so it is reset to false before this branch ends.
                if (firstParent instanceof AnswerParentRelativeLayout) {
                    for (int i = 0; i < ((PlaceParentRelativeLayout) zoneView).getChildCount(); i++) {
                        if (((PlaceParentRelativeLayout) zoneView).getChildAt(i) instanceof DraggableTextView) {
                            VV = (DraggableTextView) ((PlaceParentRelativeLayout) zoneView).getChildAt(i);
                            ((PlaceParentRelativeLayout) (zoneView)).removeView(VV);
                            isContain = true;
                        }
                    }
                    // Empty slot: hide the placeholder, take the answer out of its list cell and
                    // put it in the slot.
                    if (!isContain) {
                        for (int i = 0; i < ((PlaceParentRelativeLayout) zoneView).getChildCount(); i++) {
                            if (((PlaceParentRelativeLayout) zoneView).getChildAt(i) instanceof TextView) {
                                ((TextView) ((PlaceParentRelativeLayout) zoneView).getChildAt(i)).setVisibility(View.INVISIBLE);
                            }
                        }

                        for (int u = 0; u < firstParent.getChildCount(); u++) {
                            if (firstParent.getChildAt(u) instanceof DraggableTextView) {
                                DraggableTextView v = (DraggableTextView) firstParent.getChildAt(u);
                                firstParent.removeView(v);
                            }
                        }
                        selectedText.setBackgroundResource(R.drawable.bg_draggable_empty_text);
                        selectedText.setTextColor(Color.BLACK);
                        ((PlaceParentRelativeLayout) zoneView).addView(selectedText);

                        zoneView.setBackgroundResource(R.drawable.parents_defoult_bg);

                        return;
                    }

                    // Occupied slot: the dragged answer replaces the old one, and the old one goes
                    // back to the list.
                    for (int u = 0; u < firstParent.getChildCount(); u++) {
                        if (firstParent.getChildAt(u) instanceof DraggableTextView) {
                            DraggableTextView v = (DraggableTextView) firstParent.getChildAt(u);
                            firstParent.removeView(v);
                        }
                    }
                    // The replaced answer goes back to its matching slot in the answer list
                    for (int r = 0; r < dragAnswersTextsFlowLayout.getChildCount(); r++) {
                        AnswerParentRelativeLayout checkAnswer = (AnswerParentRelativeLayout) dragAnswersTextsFlowLayout.getChildAt(r);
                        // Custom tags pair each answer with its own cell, so it returns to where
                        // it started.
                        if (checkAnswer.getCustomTag().equals(VV.getCustomTag())) {
                            VV.setBackgroundResource(R.drawable.bg_draggable_text);
                            VV.setTextColor(getResources().getColor(R.color.answer_text_color));
                            checkAnswer.addView(VV);
                            VV.setVisibility(View.VISIBLE);
                        }
                    }
                    if (selectedText.getParent() != null) {
                        ((PlaceParentRelativeLayout) selectedText.getParent()).removeView(selectedText);
                    }
                    selectedText.setBackgroundResource(R.drawable.bg_draggable_empty_text);
                    selectedText.setTextColor(Color.BLACK);
                    ((PlaceParentRelativeLayout) zoneView).addView(selectedText);
                    zoneView.setBackgroundResource(R.drawable.parents_defoult_bg);
                    isContain = false;

                } else if (firstParent instanceof PlaceParentRelativeLayout) {

                    for (int i = 0; i < ((PlaceParentRelativeLayout) zoneView).getChildCount(); i++) {
                        if (((PlaceParentRelativeLayout) zoneView).getChildAt(i) instanceof DraggableTextView) {
                            VV = (DraggableTextView) ((PlaceParentRelativeLayout) zoneView).getChildAt(i);
                            ((PlaceParentRelativeLayout) (zoneView)).removeView(VV);
                            isContain = true;
                        }
                    }
                    if (!isContain) {
                        for (int i = 0; i < ((PlaceParentRelativeLayout) zoneView).getChildCount(); i++) {
                            if (((PlaceParentRelativeLayout) zoneView).getChildAt(i) instanceof TextView) {
                                ((TextView) ((PlaceParentRelativeLayout) zoneView).getChildAt(i)).setVisibility(View.INVISIBLE);
                            }
                        }
                        // Empty target: the source slot is left with only its placeholder.
                        for (int u = 0; u < ((PlaceParentRelativeLayout) zoneView).getChildCount(); u++) {
                            if (((PlaceParentRelativeLayout) zoneView).getChildAt(u) instanceof DraggableTextView) {
                                DraggableTextView v = (DraggableTextView) ((PlaceParentRelativeLayout) zoneView).getChildAt(u);
                                ((PlaceParentRelativeLayout) (zoneView)).removeView(v);
                            }
                        }
                        if (selectedText.getParent() != null) {
                            ((AnswerParentRelativeLayout) selectedText.getParent()).removeView(selectedText);
                        }
                        selectedText.setBackgroundResource(R.drawable.bg_draggable_empty_text);
                        selectedText.setTextColor(Color.BLACK);
                        ((PlaceParentRelativeLayout) zoneView).addView(selectedText);
                        zoneView.setBackgroundResource(R.drawable.bg_drag_text_zone_normal);
                        selectedText.setVisibility(View.VISIBLE);

                        return;
                    }
                    for (int u = 0; u < ((PlaceParentRelativeLayout) zoneView).getChildCount(); u++) {
                        if (((PlaceParentRelativeLayout) zoneView).getChildAt(u) instanceof DraggableTextView) {
                            DraggableTextView v = (DraggableTextView) ((PlaceParentRelativeLayout) zoneView).getChildAt(u);
                            ((PlaceParentRelativeLayout) (zoneView)).removeView(v);
                        }
                    }
                    // The source slot's placeholder is hidden because it is about to receive the
                    // target's previous answer.
                    for (int u = 0; u < firstParent.getChildCount(); u++) {
                        if (firstParent.getChildAt(u) instanceof DraggableTextView) {
                            DraggableTextView v = (DraggableTextView) firstParent.getChildAt(u);
                            firstParent.removeView(v);
                        } else if (firstParent.getChildAt(u) instanceof TextView) {
                            ((TextView) firstParent.getChildAt(u)).setVisibility(View.INVISIBLE);
                        }
                    }
                    VV.setBackgroundResource(R.drawable.bg_draggable_empty_text);
                    // Completes the swap: the target's old answer moves into the source slot.
                    firstParent.addView(VV);
                    VV.setVisibility(View.VISIBLE);
                    if (selectedText.getParent() != null) {
                        ((AnswerParentRelativeLayout) selectedText.getParent()).removeView(selectedText);
                    }
                    selectedText.setBackgroundResource(R.drawable.bg_draggable_empty_text);
                    selectedText.setTextColor(Color.BLACK);
                    ((PlaceParentRelativeLayout) zoneView).addView(selectedText);
                    zoneView.setBackgroundResource(R.drawable.bg_drag_text_zone_normal);
                    selectedText.setVisibility(View.VISIBLE);
                    isContain = false;

                }
            } else {
                // Dropped outside any slot: the answer goes back to the list cell whose custom tag
                // matches its own.
                for (int u = 0; u < dragAnswersTextsFlowLayout.getChildCount(); u++) {
                    AnswerParentRelativeLayout checkAnswer = (AnswerParentRelativeLayout) dragAnswersTextsFlowLayout.getChildAt(u);
                    if (checkAnswer.getCustomTag() != null) {
                        if (checkAnswer.getCustomTag().equals(selectedText.getCustomTag())) {
                            for (int i = 0; i < (checkAnswer != null ? checkAnswer.getChildCount() : 0); i++) {
                                if (checkAnswer.getChildAt(i) instanceof DraggableTextView) {
                                    checkAnswer.removeView(checkAnswer.getChildAt(i));
                                }
                            }

                            if (selectedText.getParent() != null) {
                                if (selectedText.getParent() instanceof AnswerParentRelativeLayout) {

                                    ((AnswerParentRelativeLayout) selectedText.getParent()).removeView(selectedText);

                                }
                                else if (selectedText.getParent() instanceof PlaceParentRelativeLayout) {
                                    // Keep a reference to the slot, since getParent() is null once
                                    // the answer is removed.
                                    PlaceParentRelativeLayout par = (PlaceParentRelativeLayout) selectedText.getParent();
                                    ((PlaceParentRelativeLayout) selectedText.getParent()).removeView(selectedText);

                                    // The emptied slot shows its placeholder again.
                                    for (int r = 0; r < par.getChildCount(); r++) {
                                        if (par.getChildAt(r) instanceof TextView) {
                                            par.getChildAt(r).setBackgroundResource(R.drawable.bg_draggable_empty_text);
                                            par.getChildAt(r).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                            selectedText.setBackgroundResource(R.drawable.bg_draggable_text);

                            selectedText.setTextColor(getResources().getColor(R.color.answer_text_color));
                            checkAnswer.addView(selectedText);
                            selectedText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        }

        @Override
        public void OnOutWindow(View zoneView, Object object) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both statics point at this instance for code outside the activity. context comes from
        // AppManager.getmContext().
        context = AppManager.getmContext();
        activity = this;

        if (!isTablet(this)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            switch (metrics.densityDpi) {
                default:
                    break;
            }
        }
        // Full window size in pixels, kept in statics for layout code elsewhere.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        displayHeight = displayMetrics.heightPixels;
        displayWidth = displayMetrics.widthPixels;


        fb = new FB(this);

        final Bundle extras = getIntent().getExtras();
        // Without extras the fields keep their old values. quizIndex is static and keeps the
        // previous instance's value; the others stay 0.
        if (extras != null) {
            quizIndex = extras.getInt("quizId");
            lesIndex = extras.getInt("lessonId");
            lessonType = extras.getInt("lessonType");
            moduleIndex = extras.getInt("moduleId");
        }
        timer1 = new Timer();
        // Up to 5 sounds at once on the notification stream. The last argument is the unused
        // sample-rate-converter quality.
        soundPool = new SoundPool(5, AudioManager.STREAM_NOTIFICATION, 0);
        try {
            // Load ids are kept for later play calls. If an asset fails to open, the ids not yet
            // assigned stay 0 and the quiz still starts.
            soundIdCorrect = soundPool.load(getAssets().openFd("sounds/correct.mp3"), 1);
            soundIdWrong = soundPool.load(getAssets().openFd("sounds/wrong.mp3"), 1);
            soundIdDelete = soundPool.load(getAssets().openFd("sounds/deleting.mp3"), 1);


        } catch (IOException e) {
            e.printStackTrace();
        }
        initQuiz();

    }

    private boolean isContain;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under "timer". onRestoreInstanceState only calls the superclass and does not read
        // it back.
        outState.putInt("timer", time);
        super.onSaveInstanceState(outState);
    }


    /**
     * The screen-size bits count as tablet at LARGE or above, so both large and xlarge screens
     * qualify.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop the typing timers while paused; both may be null if never started.
        if (typeTimer != null) {
            typeTimer.cancel();
        }
        if (multipleTypeTimer != null) {
            multipleTypeTimer.cancel();
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        // && binds tighter than ||. With the screen off the page always finishes. With the screen
        // on it finishes only when another app is on top and no Facebook post is in progress.
        if (!isScreenOn || isApplicationBroughtToBackground() && !isFbPosting) {
            finish();
        }
    }

    /**
     * True only when the top task belongs to another package. An empty task list counts as
     * foreground.
     */
    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task matters, so one entry is requested.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        assert tasks != null;
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            assert topActivity != null;
            if (!getPackageName().equals(topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        // Remove the pending animation step before recycling bitmaps, so it can't run on recycled
        // images.
        if (animRunnable != null) {
            animHandler.removeCallbacks(animRunnable);
            recycleBitmaps();
        }
        // timer1 is always created in onCreate, so it can be cancelled without a null check.
        timer1.cancel();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Facebook
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

}
