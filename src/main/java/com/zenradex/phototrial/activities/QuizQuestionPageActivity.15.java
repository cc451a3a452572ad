package com.zenradex.phototrial.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.zenradex.phototrial.views.PlaceParentRelativeLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class QuizQuestionPageActivity extends ZenraDexActivity {
    private enum CheckedStatus {
        CHECKED,
        UNCHECKED
    }

    private enum AnswersIsFullStatus {
        FULL,
        HALF_FULL
    }

    private static CheckableScaledImageView selectedImage;
    private static DraggableTextView  selectedText;
    private static RelativeLayout firstParent;
    private static String  selectedStringText;
    private ArrayList<HashMap<String,Boolean>> listInfo;
    public static Context context;
    private static Quiz currentQuiz;
    private int soundIdDelete;
    private SoundPool soundPool;
    private Handler animHandler = new Handler();
    private Runnable animRunnable;
    AnimationDrawable animation = null;


    /**
     * Returns the activity orientation constant matching the current display rotation
     */
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;
        int screenOrientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, rotation 0 or 270 maps to upright portrait and rotation 90 or 180 to
            // reverse portrait.
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, rotation 0 or 90 maps to normal landscape and rotation 180 or 270 to
            // reverse landscape.
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else {
            // Any configuration other than portrait or landscape returns unspecified.
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        return screenOrientation;
    }

    /**
     * Starts particular animation
     */
    private void startQuizAnimation(final int animationName, final int timeDelayMultiplier) {
        // Only one repeating runnable may exist. The old one is cancelled before animRunnable is
        // replaced, or both would keep reposting onto the same ImageView.
        if (animRunnable != null) {
            animHandler.removeCallbacks(animRunnable);
            recycleBitmaps();
        }

        animation = (AnimationDrawable) getResources().getDrawable(animationName);
        assert animation != null;
        animation.setOneShot(false);
        animRunnable = new Runnable() {
            @Override
            public void run() {
                final ImageView imageAnim = (ImageView) findViewById(R.id.solikImage);
                imageAnim.setImageDrawable(animation);
                animation.start();
                // Each burst stops after the first frame's duration plus 10 ms. For example, an 80
                // ms first frame stops at 90 ms, even though setOneShot(false) makes the drawable
                // loop.
                imageAnim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animation.stop();
                    }
                }, animation.getDuration(0)+10);
                // The runnable reposts itself, so it repeats until removeCallbacks cancels it. The
                // first run comes after 3000 ms and later runs every 3000 * multiplier ms; a
                // multiplier of 2 gives 6000 ms.
                animHandler.postDelayed(this, 3000 * timeDelayMultiplier);
            }
        };
        animHandler.postDelayed(animRunnable, 3000);
    }

    /**
     * For right answers, starts particular animation
     */
    private void startRightAnimation(final int animationName, final int timeDelay, final int timeDelayMultiplier) {
        if (animRunnable!=null)
        {
            animHandler.removeCallbacks(animRunnable);
            recycleBitmaps();
        }

        // This local drawable is what the runnable captures. The animation field keeps whatever
        // startQuizAnimation last assigned.
        final AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(animationName);
        assert animation != null;
        animation.setOneShot(false);
        animRunnable = new Runnable() {
            @Override
            public void run() {
                final ImageView imageAnim = (ImageView) findViewById(R.id.solikImage);
                imageAnim.setImageDrawable(animation);
                animation.start();
                imageAnim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animation.stop();
                    }
                }, animation.getDuration(0)+10);

                // The first run waits timeDelay and later runs wait timeDelay *
                // timeDelayMultiplier. For example, 1500 and 3 give 1500 ms, then every 4500 ms.
                // The product is an int number of milliseconds.
                animHandler.postDelayed(this, timeDelay*timeDelayMultiplier);
            }
        };
        animHandler.postDelayed(animRunnable, timeDelay);
    }

    /**
     * For wrong answers, start particular animation
     */
    private void startWrongAnimation(final int animationName, final int timeDelay, final int timeDelayMultiplier) {
        if (animRunnable!=null)
        {
            animHandler.removeCallbacks(animRunnable);
            recycleBitmaps();
        }

        final AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(animationName);
        assert animation != null;
        animation.setOneShot(false);
        animRunnable = new Runnable() {
            @Override
            public void run() {
                final ImageView imageAnim = (ImageView) findViewById(R.id.solikImage);
                imageAnim.setImageDrawable(animation);
                animation.start();
                imageAnim.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animation.stop();
                    }
                }, animation.getDuration(0)+10);
                animHandler.postDelayed(this, timeDelay*timeDelayMultiplier);
            }
        };
        animHandler.postDelayed(animRunnable, timeDelay);
    }

    private void recycleBitmaps() {
        Drawable imgDrawble = findViewById(R.id.solikImage).getBackground();
        if (imgDrawble instanceof BitmapDrawable) {

            ((BitmapDrawable) imgDrawble).getBitmap().recycle();
            imgDrawble.setCallback(null);
        }

        Drawable imgDrawble2 = findViewById(R.id.solikImage).getBackground();
        if (imgDrawble instanceof BitmapDrawable && imgDrawble2 != null) {

            ((BitmapDrawable) imgDrawble2).getBitmap().recycle();
            imgDrawble2.setCallback(null);
        }

        Drawable imgDrawble3 = findViewById(R.id.solikImage).getBackground();
        if (imgDrawble instanceof BitmapDrawable && imgDrawble3 != null) {

            ((BitmapDrawable) imgDrawble3).getBitmap().recycle();
            imgDrawble3.setCallback(null);
        }
        unbindDrawables(findViewById(R.id.solikImage));

        // System.gc() only requests a collection; the runtime may ignore it.
        System.gc();

    }

    /**
     * Detaches background drawables from the view tree so they no longer call back into these
     * views.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
        // Other ViewGroups have every child unbound and then removed. A plain view only has its
        // background callback cleared.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    private void startTutorial(LinearLayout linQuestionLayout,Answer[] answersRandom) {
        int ii=0;
        Random randomGenerator;
        // pick a random wrong answer to demonstrate deleting
        while (true)
        {
            randomGenerator = new Random();
            int index = randomGenerator.nextInt(answersRandom.length);
            if (answersRandom[index].getCorrect()==false){
                ii=index;
                break;
            }
        }
        final int iii=ii;
        final LinearLayout linQuestionLayout1=linQuestionLayout;
        final ImageView finger = (ImageView) findViewById(R.id.finger);
        // The body runs later on the message queue, after startTutorial has returned. That is when
        // the sizes read from img and view below are taken.
        finger.postDelayed(new Runnable() {
            public void run() {

        // Rows are tagged with their Integer index into answersRandom. listInfo must use the same
        // order, because the same index marks the row deleted below.
        RelativeLayout view= (RelativeLayout) linQuestionLayout1.findViewWithTag(iii);

        final RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView img= (ImageView) view.findViewById(R.id.imgStrike);
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        img.setLayoutParams(lParams);
        final RelativeLayout relMove= (RelativeLayout) view.findViewById(R.id.relMove);
        // The sliding strike layer spans the row's width and is exactly as tall as the strike
        // image.
        final RelativeLayout.LayoutParams lParams1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, img.getHeight());
        relMove.setLayoutParams(lParams1);
        relMove.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(QuizQuestionPageActivity.this, R.anim.anim_translate);
        assert anim != null;
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                soundPool.play(soundIdDelete, 1, 1, 0, 0, 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                relMove.setVisibility(View.GONE);
            }
        });
        // setAnimation only attaches the animation; it plays when relMove is next drawn. The
        // delete sound starts with it.
        relMove.setAnimation(anim);
        HashMap<String,Boolean> hm= listInfo.get(iii);
        hm.put("isDeleted",true);

                RelativeLayout.LayoutParams fingerParams=(RelativeLayout.LayoutParams)finger.getLayoutParams();
                // The finger is placed over the chosen row by summing the offsets of the three
                // enclosing containers. The y offset also adds row height times index. For
                // example, rows 120 px tall, index 2 and tops of 0, 40 and 10 give y = 240 + 50 =
                // 290. This assumes every row is as tall as this one.
                fingerParams.setMargins(QuizQuestionPageActivity.this.findViewById(R.id.quiz_parent_layout).getLeft()+QuizQuestionPageActivity.this.findViewById(R.id.answersLayout).getLeft()+QuizQuestionPageActivity.this.findViewById(R.id.answersLayoutScrollView).getLeft()
                        ,(view.getHeight()*iii)+QuizQuestionPageActivity.this.findViewById(R.id.quiz_parent_layout).getTop()+QuizQuestionPageActivity.this.findViewById(R.id.answersLayout).getTop()+QuizQuestionPageActivity.this.findViewById(R.id.answersLayoutScrollView).getTop(),0,0);
                finger.setLayoutParams(fingerParams);
                // The finger slides across the full row width over 2000 ms. With fillAfter off it
                // returns to its start position.
                TranslateAnimation tr1 = new TranslateAnimation(0.0f, (float) view.getWidth(), 0.0f, 0.0f);
                tr1.setDuration(2000);
                tr1.setFillAfter(false);
                finger.startAnimation(tr1);
                // The listener is attached after startAnimation but before the next frame is
                // drawn, so onAnimationStart still fires and shows the finger.
                tr1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        finger.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finger.setVisibility(View.GONE);
                        // isFirstTutorial=false is written to the app's private preferences only
                        // after the finger animation ends. commit() writes synchronously on the UI
                        // thread.
                        getSharedPreferences(AppManager.getAppName(),Activity.MODE_PRIVATE).edit().putBoolean("isFirstTutorial",false).commit();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        }, 10);

    }

    /**
     * Touch listeners used for all types of draggable items (images, texts)
     */
    /****** OnTOUCH ****/
    final static class DraggableImageTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(final View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v instanceof CheckableScaledImageView )
                    {
                        selectedImage =  (CheckableScaledImageView ) v;
                        // An image drag passes an empty string to startDragging. This replaces any
                        // text left over from an earlier text drag, since the field is static and
                        // shared.
                        selectedStringText ="";
                    }
                    else
                        if (v instanceof ImageView)
                        {

                        }

                    if (v.getParent() instanceof PlaceParentRelativeLayout)  {
                        firstParent = (PlaceParentRelativeLayout) v.getParent();
                    }
                    else if (v.getParent() instanceof AnswerParentRelativeLayout) {
                        firstParent = (AnswerParentRelativeLayout) v.getParent();
                        AppManager.canMakeBigger = true ;
                    }


                    // currentQuiz must be set before any touch arrives. Its type must parse as an
                    // int, or parseInt throws NumberFormatException.
                    DragDropManager.getInstance().startDragging(v, 0, Integer.parseInt(currentQuiz.getType()), selectedStringText , event.getX(), event.getY());

                    break;

            }
           // Returning false leaves the event to the view's own handling. Only ACTION_DOWN is
           // acted on here; the drag continues in DragDropManager.
           return false;
        }
    }
    private final class DraggableTextTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v instanceof DraggableTextView)
                    {
                        selectedText =  (DraggableTextView)v;
                        // A text drag passes the view's current text, so DragDropManager receives
                        // the dragged answer's wording.
                        selectedStringText = String.valueOf( selectedText.getText());

                    }

                    if (v.getParent() instanceof PlaceParentRelativeLayout)  {
                        firstParent = (PlaceParentRelativeLayout) v.getParent();
                    }
                    else if (v.getParent() instanceof AnswerParentRelativeLayout) {
                        firstParent = (AnswerParentRelativeLayout) v.getParent();
                        // These flags are raised only when the drag starts inside the answer area,
                        // not when it starts from a place slot.
                        AppManager.isAnswerParentRelativeLayout = true ;
                        AppManager.canDoJump = true ;
                    }

                    DragDropManager.getInstance().startDragging(v, 0, Integer.parseInt(currentQuiz.getType()), selectedStringText , event.getX(), event.getY());
                    break;

            }
            return false;
        }
    }
    /****** OnTOUCH ****/

    /**
     *  Adapter for ReorderQuizType
     */
    public class ReorderListAdapter extends ArrayAdapter {

        private final ArrayList<Answer> mRows;
        private final Activity context;
        public int quizType;

        public ReorderListAdapter(Activity context, int Id, ArrayList<Answer> array,int type) {
            super(context, Id, array);
            this.context = context;
            this.mRows = array;
            this.quizType=type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View rowView;
            // A row is inflated only when no recycled view is given. Type 8 uses a text row and
            // type 9 an image row; any other type returns null.
            if (convertView == null){
                LayoutInflater inflater = context.getLayoutInflater();
                switch (this.quizType) {
                    case 8://ReorderQuizType
                        rowView = inflater.inflate(R.layout.reorder_answer_list_item, null);
                        final AnswerParentRelativeLayout textItemParent=(AnswerParentRelativeLayout)rowView.findViewById(R.id.reorder_list_item_parent);
                        textItemParent.setmRightNumberID(mRows.get(position).getRightNumberID());
                        // configure view holder
                        final  ViewHolder textViewHolder = new ViewHolder();
                        textViewHolder.text=(TextView)rowView.findViewById(R.id.reorder_answer_item_textview);
                        textViewHolder.text.setText(mRows.get(position).getText());
                        rowView.setTag(textViewHolder);
                        break;
                    case 9: //ImageReorderQuizType
                        rowView = inflater.inflate(R.layout.reorder_image_list_item, null);
                        final AnswerParentRelativeLayout imageItemParent=(AnswerParentRelativeLayout)rowView.findViewById(R.id.image_reorder_list_item_parent);
                        imageItemParent.setmRightNumberID(mRows.get(position).getRightNumberID());
                        // configure view holder
                        final  ViewHolder imageViewHolder = new ViewHolder();
                        imageViewHolder.image=(CheckableScaledImageView) rowView.findViewById(R.id.reorder_list_item_image);
                        imageViewHolder.emptyImage=(CheckableScaledEmptyView) rowView.findViewById(R.id.reorder_list_item_empty_image);
                        imageViewHolder.image.setImageBitmap( mRows.get(position).getImageBitmap());
                        imageViewHolder.emptyImage.setImageBitmap( mRows.get(position).getImageBitmap());
                        rowView.setTag(imageViewHolder);
                        break;
                    default:
                        rowView=null;
                        break;
                }
            }else{

                // On a recycled row, type 8 updates the text and every other type is treated as an
                // image holder.
                final ViewHolder holder = (ViewHolder) convertView.getTag();
                if (this.quizType==8) {
                    final String s = mRows.get(position).getText();
                    holder.text.setText(s);
                }
                else {
                    holder.image.setImageBitmap( mRows.get(position).getImageBitmap());
                    // Makes sure the recycled image row is visible again before it is shown.
                    holder.image.setVisibility(View.VISIBLE);
                }
                rowView= convertView;
            }
            return rowView;
        }

        /**
         * Only the fields for the row's type are filled: text for type 8, image and emptyImage for
         * type 9.
         */
        class ViewHolder {
            public TextView text;
            public CheckableScaledImageView image;
            public CheckableScaledEmptyView emptyImage;
        }
    }
}
