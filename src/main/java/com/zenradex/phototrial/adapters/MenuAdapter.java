/*
 * Builds navigation drawer rows. A MenuItem whose image is -1 becomes a header row: the menu
 * button image, aligned right and sized from the hosting activity's own menu button and top
 * navigation bar, which opens or closes the drawer when a touch is released. Every other item
 * inflates the menu item layout with the default font, its name and its drawable; the row at
 * position 1 gets a fixed background color. Views are built anew on every call, and convertView is
 * never reused.
 */
package com.zenradex.phototrial.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.R;
import com.zenradex.phototrial.enums.Font;
import com.zenradex.phototrial.models.MenuItem;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<MenuItem> arrInfo;
    Activity mActivity;

    public MenuAdapter(Activity a, List<MenuItem> arr) {
        inflater = a.getLayoutInflater();
        arrInfo = arr;
        mActivity = a;
    }

    @Override
    public int getCount() {
        return arrInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MenuItem item = arrInfo.get(position);
        RelativeLayout layout = null;
        // Both are created on every call, but only the header branch places them in the returned
        // view.
        ImageView imageView = new ImageView(mActivity);
        layout = new RelativeLayout(mActivity);
        view = layout;

        if (item.image == -1) {
            // Sizes come from views in the hosting activity, so that activity must contain
            // menuButton and navigationTopLayout.
            int width = mActivity.findViewById(R.id.menuButton).getLayoutParams().width;
            int height = mActivity.findViewById(R.id.menuButton).getLayoutParams().height;
            int heightNav = mActivity.findViewById(R.id.navigationTopLayout).getLayoutParams().height;

            imageView.setImageResource(R.drawable.btn_menu);

            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageView.setLayoutParams(relativeLayoutParams);

            // The listener returns true and so consumes every touch event; the drawer toggles only
            // on ACTION_UP.
            imageView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        AppManager.openCloseDrawer();
                    }
                    return true;
                }
            });

            // The width taken from menuButton is replaced by WRAP_CONTENT and the height by the
            // navigation bar's height, so the header is as tall as the top bar.
            AbsListView.LayoutParams listLayoutParams = new AbsListView.LayoutParams(width, height);
            listLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            listLayoutParams.height = heightNav;

            layout.addView(imageView);
            layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            layout.setLayoutParams(listLayoutParams);
        } else {
            view = inflater.inflate(R.layout.item_menu, null);

            AppManager.setFont((ViewGroup) view, Font.DEFAULT.getTypeFace());

            ImageView imageView1 = (ImageView) view.findViewById(R.id.imgIcon);
            TextView txtItem = (TextView) view.findViewById(R.id.txtName);
            if (position == 1)
                view.setBackgroundColor(Color.parseColor("#34495e"));
            txtItem.setText(item.name);
            // For non-header items, image holds a drawable resource id.
            imageView1.setImageDrawable(mActivity.getResources().getDrawable(item.image));
        }
        return view;
    }
}
