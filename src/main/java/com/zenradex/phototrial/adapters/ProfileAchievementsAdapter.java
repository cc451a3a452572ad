/*
 * Supplies the views for a list of achievement icons: it inflates a layout or reuses the one it is
 * given, loads each icon through a shared image loader, and colors the icon's background by
 * whether the achievement is unlocked. Each view gets a touch listener that works with static
 * flags on ProfilePageActivity. Touches are ignored while isButtonPressed is set. A press marks
 * the view with its position and sets isItemPressed, and the release that follows opens
 * AchievementsActivity with that position as an intent extra.
 */
package com.zenradex.phototrial.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.activities.AchievementsActivity;
import com.zenradex.phototrial.activities.ProfilePageActivity;
import com.zenradex.phototrial.models.Achievements;
import com.zenradex.phototrial.utils.UniversalImageLoader;

import java.util.List;

public class ProfileAchievementsAdapter extends BaseAdapter {

    protected Context mContext;

    protected List<Achievements> mAchievements;

    protected LayoutInflater layoutInflater;

    /**
     * Holds the achievement of the latest getView call only; the touch listener relies on the
     * captured position instead.
     */
    protected Achievements achievement;

    protected ImageLoader mImageLoader;

    protected DisplayImageOptions options;

    /**
     * Intent extra key under which the tapped index into the achievement list reaches
     * AchievementsActivity.
     */
    public static String ACHIEVEMENT_POSITION = "achievement_position";

    public ProfileAchievementsAdapter(Context context, List<Achievements> achievements) {
        mContext = context;
        mAchievements = achievements;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initImageLoader();
    }


    /**
     * The loader is shared, so it is configured only on first use; later adapters reuse that
     * configuration.
     */
    private void initImageLoader() {
        mImageLoader = UniversalImageLoader.getInstance();
        if (!mImageLoader.isInited()) {
            mImageLoader.init(UniversalImageLoader.initUniversalLoaderConfiguration(mContext));
        }

        options = UniversalImageLoader.getOptions();
    }

    @Override
    public int getCount() {
        return mAchievements.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return no real data, so callers must read achievements from the
        // list passed to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        achievement = mAchievements.get(position);

        final View mView;

        // Inflating with attachToRoot false applies the parent's layout params without adding the
        // view; recycled views skip inflation.
        if (convertView == null) {
            mView = layoutInflater.inflate(R.layout.profile_achievements, parent, false);

            assert mView != null;
        }else {
            mView = convertView;
        }

        final ImageView mImageView = (ImageView) mView.findViewById(R.id.achievements_img);

        // The tag marks a pending press so that only a completed tap opens the achievement
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // While a button on the profile page is held, every event returns false so this
                // view consumes nothing.
                if(!ProfilePageActivity.isButtonPressed) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Only the first press while no other item is pressed takes effect;
                            // the 5px padding gives a pressed look and the tag records the
                            // position. Returning true on DOWN is what lets the view receive the
                            // later UP or CANCEL.
                            if(!ProfilePageActivity.isItemPressed) {
                                v.setPadding(5, 5, 5, 5);
                                mView.setTag(position);
                                ProfilePageActivity.isItemPressed = true;
                            }
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            ProfilePageActivity.isItemPressed = false;
                            v.setPadding(0, 0, 0, 0);
                            return true;
                        case MotionEvent.ACTION_UP:
                            // The open happens only if a DOWN left a tag; clearing the tag
                            // afterwards stops a repeated UP from opening the screen twice.
                            if (mView.getTag() != null) {
                                v.setPadding(0, 0, 0, 0);

                                Intent intent = new Intent(mContext, AchievementsActivity.class);
                                intent.putExtra(ACHIEVEMENT_POSITION, position);

                                mContext.startActivity(intent);

                                mView.setTag(null);
                            }
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });


        mImageLoader.displayImage(mAchievements.get(position).getIcon(), mImageView, options);
        if (mImageView != null) {
            // Color.parseColor accepts strings such as "#FF8800" and throws
            // IllegalArgumentException for any it cannot parse.
            if (achievement.isUnlocked()) {
                mImageView.setBackgroundColor(Color.parseColor((achievement.getColor())));
            } else {
                mImageView.setBackgroundColor(mContext.getResources().getColor(R.color.achievements_shape_bg));
            }
        }

        return mView;
    }
}
