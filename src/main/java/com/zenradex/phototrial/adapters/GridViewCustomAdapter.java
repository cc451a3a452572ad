/*
 * Grid adapter over views the caller has already built. Count, item and view all come from the one
 * list, so each position maps straight to the view stored there and convertView is ignored.
 */
package com.zenradex.phototrial.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Serves prebuilt views from the given list. Nothing is inflated or recycled here: each position
 * always gets its own view.
 */
public class GridViewCustomAdapter extends BaseAdapter {

    /**
     * Kept by reference. Later changes the caller makes to this list show here once the adapter is
     * told its data changed.
     */
    private ArrayList<View> mItems;

    public GridViewCustomAdapter(ArrayList<View> list) {
        mItems = list;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public View getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mItems.get(position);
    }
}
