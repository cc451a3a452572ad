/*
 * Shows leaderboard rows with rank, name and score, caching each row's text views in a ViewHolder
 * stored in the row's tag. Rows alternate between two background colors by position. When a
 * current user exists, that user's row gets a highlight background and white text while other rows
 * get the normal text colors. Ranks of three digits or more get extra horizontal padding.
 */
package com.zenradex.phototrial.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.Leaderboard;

import java.util.List;

public class LeaderBoardAdapter extends BaseAdapter {
    List<Leaderboard> arrInfo;
    private Activity activity;
    public String[] data;
    /**
     * Static, so each new adapter's constructor replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater = null;

    public LeaderBoardAdapter(Activity a, List<Leaderboard> arr) {
        arrInfo = arr;
        activity = a;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return arrInfo.size();
    }

    /**
     * The position stands in for the item; callers get the Leaderboard only through the adapter's
     * list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView txtCount;
        public TextView txtName;
        public TextView txtScore;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // Text views are looked up once per inflated row and reused through the tag when the row
        // is recycled.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_leaderboard, null);
            holder = new ViewHolder();
            holder.txtCount = (TextView) vi.findViewById(R.id.txtCount);
            holder.txtName = (TextView) vi.findViewById(R.id.txtName);
            holder.txtScore = (TextView) vi.findViewById(R.id.txtScore);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Example: position 0 gets the position0 color and position 1 the position1 color; the
        // current user's row then overrides either.
        if (position % 2 == 0) {
            vi.setBackgroundColor(activity.getResources().getColor(R.color.leaderboard_position0_color));
        } else {
            vi.setBackgroundColor(activity.getResources().getColor(R.color.leaderboard_position1_color));
        }

        Leaderboard lead = arrInfo.get(position);

        // Without a current user no text colors are set here, so a recycled row keeps the colors
        // from its previous bind.
        if (AppManager.getInstance().getCurrentUser() != null) {
            if (AppManager.getInstance().getCurrentUser().getUserID() == lead.getId()) {
                vi.setBackgroundColor(activity.getResources().getColor(R.color.leaderboard_view_color));
                holder.txtCount.setTextColor(Color.WHITE);
                holder.txtName.setTextColor(Color.WHITE);
                holder.txtScore.setTextColor(Color.WHITE);
            } else {
                holder.txtCount.setTextColor(activity.getResources().getColor(R.color.leaderboard_count_color));
                holder.txtName.setTextColor(Color.BLACK);
                holder.txtScore.setTextColor(Color.BLACK);
            }
        }

        holder.txtCount.setText(String.valueOf(lead.getRank()));
        holder.txtName.setText(lead.getName());
        holder.txtScore.setText(lead.getScore());

        // Example: rank 100 gets 15 pixels of left and right padding, while rank 99 gets none.
        if (lead.getRank() > 99) {
            holder.txtCount.setPadding(15, 0, 15, 0);
        } else {
            holder.txtCount.setPadding(0, 0, 0, 0);
        }

        // The default font is applied to the whole row on every bind, recycled rows included.
        AppManager.setFont((ViewGroup) vi, Font.DEFAULT.getTypeFace());
        return vi;
    }
}
