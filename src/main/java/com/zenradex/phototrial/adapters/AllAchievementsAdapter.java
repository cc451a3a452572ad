/*
 * Lists achievements with their title, description, points and icon, reusing the inherited
 * inflater, image loader, options and achievement list. One row is highlighted. When a popup id is
 * set, the row whose achievement id matches is highlighted and that achievement is marked
 * unlocked. Otherwise the row at the scroll position given to the constructor is highlighted.
 * Unlocked achievements show their own icon color and locked ones a shared background color.
 */
package com.zenradex.phototrial.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenradex.phototrial.R;
import com.zenradex.phototrial.models.Achievements;

import java.util.List;

public class AllAchievementsAdapter extends ProfileAchievementsAdapter {
    /**
     * Field initializers run after the superclass constructor returns, so the inherited mContext
     * is already set here.
     */
    private int selectedColor = mContext.getResources().getColor(R.color.achievements_selected_bg);
    private int backgroundColor = mContext.getResources().getColor(R.color.bg_color);
    /**
     * -1 means no popup achievement, which makes getView fall back to highlighting by scroll
     * position.
     */
    private int popupId = -1;

    /**
     * Left at 0 by the two-argument constructor, so the first row is highlighted when no popup id
     * is set.
     */
    private int mScrollPosition;

    public AllAchievementsAdapter(Context context, List<Achievements> achievements) {
        super(context, achievements);
    }

    public AllAchievementsAdapter(Context context, List<Achievements> achievements, int mScrollPosition) {
        super(context, achievements);
        this.mScrollPosition = mScrollPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Kept in the inherited achievement field, which the rest of this call reads.
        achievement = mAchievements.get(position);

        View mView;

        if (convertView == null) {
            mView = layoutInflater.inflate(R.layout.achievements_item, parent, false);
            assert mView != null;
        } else {
            mView = convertView;
        }
        ImageView mImageView = (ImageView) mView.findViewById(R.id.achievements_item_image);

        TextView achievementsTitle = (TextView) mView.findViewById(R.id.achievements_item_title);
        achievementsTitle.setText(achievement.getTitle());

        TextView achievementsDesc = (TextView) mView.findViewById(R.id.achievements_item_desc);
        achievementsDesc.setText(achievement.getDescription());

        TextView achievementsPoints = (TextView) mView.findViewById(R.id.achievements_item_points);
        achievementsPoints.setText(String.valueOf(achievement.getPoints()));

        // Example: with popupId 7, only the row whose achievement id is 7 gets selectedColor and
        // is marked unlocked, whatever the scroll position.
        if (popupId != -1) {
            if (popupId == achievement.getId()) {
                mView.setBackgroundColor(selectedColor);
                // This changes the model itself, so the achievement stays unlocked on later binds
                // and its icon takes its own color below.
                achievement.setUnlocked(true);
            } else {
                mView.setBackgroundColor(backgroundColor);
            }
        } else {
            if (mScrollPosition == position) {
                mView.setBackgroundColor(selectedColor);
            } else {
                mView.setBackgroundColor(backgroundColor);
            }
        }

        mImageLoader.displayImage(mAchievements.get(position).getIcon(), mImageView, options);

        if (mImageView != null) {
            if (achievement.isUnlocked()) {
                // The achievement's color string goes through Color.parseColor, which throws
                // IllegalArgumentException for a string it cannot parse.
                mImageView.setBackgroundColor(Color.parseColor(achievement.getColor()));
            } else {
                mImageView.setBackgroundColor(mContext.getResources().getColor(R.color.achievements_shape_bg));
            }
        }

        return mView;
    }

    public int getPopupId() {
        return popupId;
    }

    public void setPopupId(int popupId) {
        this.popupId = popupId;
    }
}
