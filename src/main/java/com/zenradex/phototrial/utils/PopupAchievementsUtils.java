/*
 * Popup display for earned achievements. create puts an achievement in a FIFO queue, and showNext
 * shows it when no popup is up. show inflates the popup into the front screen's content view and
 * starts two timers: after SHOW_TIME the hide animation starts, and after the animation's length
 * the popup is removed and the next one is shown. With two achievements queued, the first shows at
 * 0 ms and leaves at 5000 ms plus the hide length, and then the second starts. The queue and
 * shownPopup are static, so one popup at a time is shown across all screens.
 */
package com.zenradex.phototrial.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.activities.AchievementsActivity;
import com.zenradex.phototrial.activities.ZenraDexActivity;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.PopupAchievement;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows earned achievements one at a time over the screen in front (ZenraDexActivity's current
 * activity). Achievements wait in a queue while another popup is up or while no screen is in
 * front; the next resumed screen shows them. The queue and the popup are only touched on the main
 * thread, so they need no locking.
 */
public class PopupAchievementsUtils {
    /**
     * The extra AchievementsActivity reads the tapped achievement's id from.
     */
    private static final String POPUP_ID = "com.zenradex.app.PopupAchievementsUtils.popupId";
    /**
     * How long one popup stays up before it hides, in milliseconds.
     */
    private static final int SHOW_TIME = 5000;

    /**
     * FIFO order: add puts an achievement at the end, and showNext takes index 0.
     */
    private static final List<PopupAchievement> queue = new ArrayList<>();
    /**
     * The popup view on screen, or null when none is.
     */
    private static View shownPopup;

    /**
     * May be called from any thread; the work is posted to the main thread through activity.
     */
    public static void create(Activity activity, final PopupAchievement popupAchievement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                queue.add(popupAchievement);
                showNext();
            }
        });
    }

    /**
     * Called from every onResume, after the activity made itself the current one. A popup still up
     * on another screen is no longer visible, so it stops blocking the queue.
     */
    public static void checkForAchievementsPopup(Activity activity) {
        // Comparing contexts tells whether the popup belongs to the screen now in front. A popup
        // on the same screen keeps blocking until its timers remove it.
        if (shownPopup != null && shownPopup.getContext() != activity) {
            shownPopup = null;
        }
        showNext();
    }

    private static void showNext() {
        if (shownPopup != null || queue.isEmpty()) {
            return;
        }
        Activity front = ZenraDexActivity.getCurrentActivity();
        if (front == null || front.isFinishing()) {
            // Stays queued until the next screen resumes.
            return;
        }
        // The achievement leaves the queue before show runs. If show throws, that achievement is
        // gone, and shownPopup stays null, so the queue is not blocked.
        show(front, queue.remove(0));
    }

    private static void show(final Activity activity, final PopupAchievement popupAchievement) {
        // The popup is added on top of the activity's content view, which is why remove needs that
        // same parent.
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final View popup = activity.getLayoutInflater().inflate(R.layout.popup_achievement, content, false);
        AppManager.setFont((ViewGroup) popup, Font.DEFAULT.getTypeFace());

        TextView title = (TextView) popup.findViewById(R.id.popup_achievements_title);
        title.setText(popupAchievement.getTitle());
        TextView description = (TextView) popup.findViewById(R.id.popup_achievements_desc);
        description.setText(popupAchievement.getDescription());

        // The color must be a string Color.parseColor accepts, such as "#RRGGBB".
        ImageView image = (ImageView) popup.findViewById(R.id.popup_achievements_image);
        image.setBackgroundColor(Color.parseColor(popupAchievement.getColor()));
        ImageLoader imageLoader = UniversalImageLoader.getInstance();
        // displayImage needs a loader that has been set up. Whichever popup comes first sets it up
        // if nothing else has.
        if (!imageLoader.isInited()) {
            imageLoader.init(UniversalImageLoader.initUniversalLoaderConfiguration(activity));
        }
        imageLoader.displayImage(popupAchievement.getIcon(), image, UniversalImageLoader.getOptions());

        // A tap closes the popup and opens the achievements list on this achievement. The queue
        // waits for that screen's onResume, so the next popup is not lost on this one.
        popup.findViewById(R.id.popup_achievement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(content, popup);
                Intent intent = new Intent(activity, AchievementsActivity.class);
                intent.putExtra(POPUP_ID, popupAchievement.getId());
                activity.startActivity(intent);
            }
        });

        // Set before the view is added, so any showNext call made while this popup is up returns
        // at once.
        shownPopup = popup;
        content.addView(popup);
        popup.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.show_achievements));

        // The handler runs on the main looper, so both timers touch the queue and the view on the
        // main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A tap has already removed the popup, so there is nothing left to hide.
                if (popup.getParent() == null) {
                    return;
                }
                Animation hide = AnimationUtils.loadAnimation(activity, R.anim.hide_achievements);
                popup.startAnimation(hide);
                // Removed after the animation's length rather than from an animation listener,
                // which never fires for a view that is not drawn.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // False means another screen already took over the queue, so starting
                        // showNext here would put up a second popup.
                        if (remove(content, popup)) {
                            showNext();
                        }
                    }
                }, hide.getDuration());
            }
        }, SHOW_TIME);
    }

    /**
     * Takes the popup off its screen. Returns true when it was the one blocking the queue.
     */
    private static boolean remove(ViewGroup content, View popup) {
        // Stops a running animation before the view leaves its parent.
        popup.clearAnimation();
        content.removeView(popup);
        if (shownPopup == popup) {
            shownPopup = null;
            return true;
        }
        return false;
    }
}
