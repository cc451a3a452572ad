/*
 * Both constructors only pass through, so callers still need setExpanded(true) before the grid
 * grows to all its rows.
 */
package com.zenradex.phototrial.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid that the profile and similar-courses pages put inside a ScrollView: an
 * ExpandableHeightGridView under the name those pages use.
 */
public class ScrollableGridView extends ExpandableHeightGridView {

    public ScrollableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableGridView(Context context) {
        super(context);
    }
}
