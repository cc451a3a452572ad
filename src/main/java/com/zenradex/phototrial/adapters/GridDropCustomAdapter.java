/*
 * Backs a grid with a list of prebuilt answer cells instead of inflating views. getView hands back
 * the stored cell for each position, so cells are never recycled between positions. Item ids are
 * the cells' view ids. Both image accessors look up the same child view by item_image_view and
 * cast it.
 */
package com.zenradex.phototrial.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenradex.phototrial.R;
import com.zenradex.phototrial.views.AnswerParentRelativeLayout;
import com.zenradex.phototrial.views.CheckableScaledImageView;

import java.util.ArrayList;

public class GridDropCustomAdapter extends BaseAdapter {

	/**
	 * Owns no copy: the caller's list is used directly, so changes to it show up on the next
	 * getCount or getView.
	 */
	private ArrayList<AnswerParentRelativeLayout> mItems = null;

	public GridDropCustomAdapter(ArrayList<AnswerParentRelativeLayout> list) {
		mItems = list;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public RelativeLayout getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The cell's view id serves as the item id, so it depends on how each cell's id was
		// assigned.
		return mItems.get(position).getId();
	}

	/**
	 * Returns the same child as getItemEmptyImageView, typed only as ImageView.
	 */
	public ImageView getItemImageView(int position) {
		return (CheckableScaledImageView) mItems.get(position).findViewById(R.id.item_image_view);
	}

    public CheckableScaledImageView getItemEmptyImageView(int position) {
        return (CheckableScaledImageView) mItems.get(position).findViewById(R.id.item_image_view);
    }


	/**
	 * Each cell is prebuilt for its position, so the list's view for the position is returned; an
	 * offered convertView is returned only when it is that same view.
	 */
	@Override
	public AnswerParentRelativeLayout getView(int position, View convertView, ViewGroup parent) {
		AnswerParentRelativeLayout ret;
		if (convertView != mItems.get(position)) {
			ret = mItems.get(position);
		} else {
			ret = (AnswerParentRelativeLayout) convertView;
		}
		return ret;
	}
}
