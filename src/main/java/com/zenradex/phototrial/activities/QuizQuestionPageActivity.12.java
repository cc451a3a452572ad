package com.zenradex.phototrial.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.views.AnswerParentRelativeLayout;
import com.zenradex.phototrial.views.CheckableScaledImageView;
import com.zenradex.phototrial.views.DraggableTextView;
import com.zenradex.phototrial.views.ExpandableHeightGridView;
import com.zenradex.phototrial.views.FlowLayout;
import com.zenradex.phototrial.views.PlaceParentRelativeLayout;

public class QuizQuestionPageActivity extends ZenraDexActivity {
    public static Activity activity;
    static ImageView bigImageView;
    protected static int displayHeight;
    protected static int displayWidth;
    protected static FlowLayout dragAnswersTextsFlowLayout;
    private static RelativeLayout firstParent;
    private static RelativeLayout generalLayout;
    protected static ExpandableHeightGridView imageDragAnswersGridView;
    private static LinearLayout lrAnswers;
    private static CheckableScaledImageView selectedImage;
    private static DraggableTextView selectedText;
    static RelativeLayout subGeneralLayout;
    private static float translateX = 0f;
    private LinearLayout pointsImageLayout;

    /**
     * Each child fades in over 150 ms while sliding up from one of its own heights below over 100
     * ms. The set lasts 150 ms, so the 0.25 delay starts each child about 37 ms after the previous
     * one. The controller runs on the group's next layout pass.
     */
    private LayoutAnimationController answersAnimation(ViewGroup viewGroup) {
        AnimationSet set = new AnimationSet(true);
        // alpha
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(150);
        set.addAnimation(animation);
        // translate
        animation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
        viewGroup.setLayoutAnimation(controller);
        return controller;
    }

    /**
     * setAnimation does not start anything by itself; making the layout visible triggers the draw
     * that runs the fade.
     */
    private void pointsAnimation() {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(350);
        pointsImageLayout.setAnimation(animation);
        pointsImageLayout.setVisibility(View.VISIBLE);
    }

    public static void removeSelectedImage() {
        firstParent.removeView(selectedImage);
    }

    public static void removeSelectedText() {
        firstParent.removeView(selectedText);
    }

    /**
     * Tears the overlay down at once, with no shrink animation. bigImageView must still be
     * attached, because its parent is cast and used directly. The flag and translateX are reset so
     * the next enlarge starts fresh.
     */
    public static void removeBigImage() {
        translateX = 0f;
        ((RelativeLayout) bigImageView.getParent()).removeView(bigImageView);
        subGeneralLayout.removeView(bigImageView);
        subGeneralLayout.removeAllViews();
        subGeneralLayout.setVisibility(View.GONE);
        AppManager.setIsBigImageExist(false);
    }

    public static void makeBiggerSelectedImage() {
        // When the flag is clear, a new overlay copy is built and enlarged. When it is set, the
        // existing bigImageView is reused and only shrunk.
        if (!AppManager.isIsBigImageExist()) {
            subGeneralLayout.setVisibility(View.VISIBLE);
            ViewParent par = selectedImage.getParent();
            float selectedImageLeftMargin = selectedImage.getLeft();
            float selectedImageTopMargin = selectedImage.getTop();
            float selectedImageRightMargin = selectedImage.getRight();
            float selectedImageBottomMargin = selectedImage.getBottom();
            // Accumulate the offsets of every ancestor up to the general layout
            while (par != generalLayout) {
                selectedImageLeftMargin = selectedImageLeftMargin + ((View) (par)).getLeft();
                selectedImageTopMargin = selectedImageTopMargin + ((View) (par)).getTop();
                selectedImageRightMargin = selectedImageRightMargin + ((View) (par)).getRight();
                selectedImageBottomMargin = selectedImageBottomMargin + ((View) (par)).getBottom();
                par = par.getParent();
            }
            // Scaling by 3 around the centre pushes each edge out by one width. With width 100 and
            // left 40, the left edge would land at -60, so translateX = 60. With left 900 on a
            // 1080-wide screen, the right edge would reach 1100, so translateX = -20. If neither
            // edge overflows, translateX keeps its reset value of 0. Landscape measures against
            // displayHeight instead of displayWidth.
            if (getScreenOrientation(activity) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                    getScreenOrientation(activity) == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                if (selectedImage.getWidth() - selectedImageLeftMargin > 0) {
                    translateX = selectedImage.getWidth() - selectedImageLeftMargin;
                } else if (selectedImage.getWidth() * 2 + selectedImageLeftMargin - displayWidth > 0) {
                    translateX = -(selectedImage.getWidth() * 2 + selectedImageLeftMargin - displayWidth);
                }
            } else if (getScreenOrientation(activity) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                    getScreenOrientation(activity) == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                if (selectedImage.getWidth() - selectedImageLeftMargin > 0) {
                    translateX = selectedImage.getWidth() - selectedImageLeftMargin;
                } else if (selectedImage.getWidth() * 2 + selectedImageLeftMargin - displayHeight > 0) {
                    translateX = -(selectedImage.getWidth() * 2 + selectedImageLeftMargin - displayHeight);
                }
            }
            // The overlay shows a bitmap snapshot of selectedImage, so the original view can be
            // hidden underneath it. Bitmap.createBitmap throws for a zero width or height, so the
            // image must already be laid out.
            bigImageView = new ImageView(AppManager.getmContext());
            RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(selectedImage.getWidth(), selectedImage.getHeight());
            Bitmap returnedBitmap = Bitmap.createBitmap(selectedImage.getWidth(), selectedImage.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            selectedImage.draw(canvas);
            Drawable drawable = new BitmapDrawable(returnedBitmap);
            bigImageView.setBackgroundDrawable(drawable);
            subGeneralLayout.addView(bigImageView);
            bigImageView.setLayoutParams(pm);
            // The margins are relative to generalLayout, so the copy lines up with the original
            // only if subGeneralLayout shares that origin.
            pm.leftMargin = (int) selectedImageLeftMargin;
            pm.topMargin = (int) selectedImageTopMargin;
        }
        // Both sets read translateX when they are built, so it has to be computed before this
        // point. Shrinking plays the enlarge in reverse.
        final AnimatorSet makeImageSmall = new AnimatorSet();
        makeImageSmall.playTogether(
                ObjectAnimator.ofFloat(bigImageView, "translationX", translateX, 0),
                ObjectAnimator.ofFloat(bigImageView, "scaleX", 3.0f, 1),
                ObjectAnimator.ofFloat(bigImageView, "scaleY", 3.0f, 1)
        );
        makeImageSmall.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Listeners are cleared during the shrink so a tap cannot start another animation
                // on the same view.
                bigImageView.setOnClickListener(null);
                bigImageView.setOnTouchListener(null);
                subGeneralLayout.setOnClickListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Same teardown as removeBigImage, run once the shrink has finished.
                translateX = 0;
                bigImageView.setAnimation(null);
                subGeneralLayout.removeView(bigImageView);
                subGeneralLayout.removeAllViews();
                subGeneralLayout.setVisibility(View.GONE);
                AppManager.setIsBigImageExist(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        AnimatorSet makeImageBig = new AnimatorSet();
        makeImageBig.playTogether(
                ObjectAnimator.ofFloat(bigImageView, "translationX", 0, translateX),
                ObjectAnimator.ofFloat(bigImageView, "scaleX", 1, 3.0f),
                ObjectAnimator.ofFloat(bigImageView, "scaleY", 1, 3.0f)
        );
        makeImageBig.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Installed at the start of the enlarge, so a tap on the backdrop can shrink the
                // image even mid-animation.
                subGeneralLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        makeImageSmall.setDuration(450).start();
                        bigImageView.setOnClickListener(null);
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bigImageView.setOnClickListener(null);
                bigImageView.setOnTouchListener(null);
                // INVISIBLE keeps the original's layout space, so neighbouring answers do not
                // shift while the overlay covers it.
                selectedImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        if (!AppManager.isIsBigImageExist()) {
            makeImageBig.setDuration(240).start();
        } else {
            makeImageSmall.setDuration(300).start();
        }
    }

    /**
     * Moves selectedText into the first PlaceParentRelativeLayout slot in lrAnswers that holds no
     * DraggableTextView, then returns. If every slot is filled, nothing changes.
     */
    public static void jumpSelectedText() {
        for (int k = 0; k < lrAnswers.getChildCount(); k++) {
            if (lrAnswers.getChildAt(k) instanceof LinearLayout) {
                LinearLayout lrAnswersChildForJump = (LinearLayout) lrAnswers.getChildAt(k);
                for (int i = 0; i < lrAnswersChildForJump.getChildCount(); i++) {
                    if (lrAnswersChildForJump.getChildAt(i) instanceof PlaceParentRelativeLayout) {
                        PlaceParentRelativeLayout currentParentForJump = (PlaceParentRelativeLayout) lrAnswersChildForJump.getChildAt(i);
                        boolean contain = false;
                        for (int j = 0; j < currentParentForJump.getChildCount(); j++) {
                            if (currentParentForJump.getChildAt(j) instanceof DraggableTextView) {
                                contain = true;
                            }
                        }
                        if (contain == false) {
                            // A view can have only one parent, and addView on an attached view
                            // throws. The text is detached first.
                            if( selectedText.getParent() != null ) {
                                if( selectedText.getParent() instanceof AnswerParentRelativeLayout ) {
                                    ( (AnswerParentRelativeLayout) selectedText.getParent() ).removeView( selectedText );
                                } else if( selectedText.getParent() instanceof PlaceParentRelativeLayout ) {
                                    ( (PlaceParentRelativeLayout) selectedText.getParent() ).removeView( selectedText );
                                }
                            }
                            // Hides the other TextViews in the chosen slot so only the dropped
                            // text shows.
                            for( int j = 0; j < currentParentForJump.getChildCount(); j ++ ) {
                                if( currentParentForJump.getChildAt( j ) instanceof TextView) {
                                    currentParentForJump.getChildAt( j ).setVisibility( View.INVISIBLE );
                                }
                            }
                            selectedText.setBackgroundResource( R.drawable.bg_draggable_empty_text );
                            selectedText.setTextColor( Color.BLACK );
                            currentParentForJump.addView( selectedText );
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts selectedImage back into the answer cell whose custom tag matches its own. Cells without
     * a tag are skipped. Every grid child is cast to AnswerParentRelativeLayout.
     */
    public static void imageOutOFWindow(){
        for( int r = 0; r < imageDragAnswersGridView.getChildCount(); r ++ ) {
            AnswerParentRelativeLayout checkAnswer=(AnswerParentRelativeLayout)imageDragAnswersGridView.getChildAt(r);
            if( checkAnswer.getCustomTag()!=null&&checkAnswer.getCustomTag().equals(selectedImage.getCustomTag())){
                for (int j = 0; j < (checkAnswer != null ? checkAnswer.getChildCount() : 0); j++) {
                    if (checkAnswer.getChildAt(j) instanceof CheckableScaledImageView) {
                        checkAnswer.removeView(checkAnswer.getChildAt(j));
                    }
                }
                // Detached before addView for the same single-parent rule.
                if( selectedImage.getParent() != null ) {
                    if( selectedImage.getParent() instanceof AnswerParentRelativeLayout ) {
                        ( (AnswerParentRelativeLayout) selectedImage.getParent() ).removeView( selectedImage );
                    } else if( selectedImage.getParent() instanceof PlaceParentRelativeLayout ) {
                        ( (PlaceParentRelativeLayout) selectedImage.getParent() ).removeView( selectedImage );
                    }
                }
                checkAnswer.addView( selectedImage );
                selectedImage.setVisibility( View.VISIBLE );
            }
        }
    }

    /**
     * Text version of imageOutOFWindow, matching cells in dragAnswersTextsFlowLayout by custom
     * tag.
     */
    public static void textOutOFWindow() {
        for( int r = 0; r < dragAnswersTextsFlowLayout.getChildCount(); r ++ ) {
            AnswerParentRelativeLayout checkAnswer=(AnswerParentRelativeLayout)dragAnswersTextsFlowLayout.getChildAt(r);
            if(checkAnswer.getCustomTag()!=null&&checkAnswer.getCustomTag().equals(selectedText.getCustomTag())) {
                for (int j = 0; j < (checkAnswer != null ? checkAnswer.getChildCount() : 0); j++) {
                    if (checkAnswer.getChildAt(j) instanceof CheckableScaledImageView) {
                        checkAnswer.removeView(checkAnswer.getChildAt(j));
                    }
                }
                if( selectedText.getParent() != null ) {
                    if( selectedText.getParent() instanceof AnswerParentRelativeLayout ) {
                        ( (AnswerParentRelativeLayout) selectedText.getParent() ).removeView( selectedText );
                    } else if( selectedText.getParent() instanceof PlaceParentRelativeLayout ) {
                        ( (PlaceParentRelativeLayout) selectedText.getParent() ).removeView( selectedText );
                    }
                }
                // The normal background and colour are restored only when firstParent is a
                // PlaceParentRelativeLayout.
                if( firstParent instanceof PlaceParentRelativeLayout ) {
                    selectedText.setBackgroundResource( R.drawable.bg_draggable_text );
                    selectedText.setTextColor( Color.BLACK );
                }
                checkAnswer.addView( selectedText );
                selectedText.setVisibility( View.VISIBLE );
            }
        }
    }

    /**
     * Collects the character right after each '{' when it is a digit or a space. For example,
     * "a{3}b{ }{x}" yields "3 ".
     */
    public String extractDigits(String src) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < src.length(); i++) {
            if (src.charAt(i) == '{') {
                char F = src.charAt(i + 1);
                if (Character.isDigit(F) || F == ' ') {
                    output.append(F);
                }
            }
        }
        return output.toString();
    }
}
