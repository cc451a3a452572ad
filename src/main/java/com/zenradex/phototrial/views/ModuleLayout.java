/*
 * Creates the LinearLayout containers used to arrange module views: a full-size vertical column,
 * and horizontal rows that place one view in either the left or the right half with an empty
 * spacer in the other. Every call returns a new, unattached layout.
 */
package com.zenradex.phototrial.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class ModuleLayout {

    private Context mContext;
    /**
     * Each half has weight 0.5, so the two halves use 1.0 of 1.3: each gets about 38% of the row
     * width, and the row's center gravity splits the unused 23% evenly on both sides.
     */
    private static final float weightSum = 1.3f;
    private final int layout_padding;

    public ModuleLayout(Context context) {
        mContext = context;
        layout_padding = getDp(20); //get dp of layout padding
    }

    public LinearLayout getCenterLayout() {

        LinearLayout centerLinearLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        centerLinearLayout.setLayoutParams(layoutParams);
        centerLinearLayout.setOrientation(LinearLayout.VERTICAL);
        centerLinearLayout.setPadding(0, layout_padding, 0, layout_padding);

        return centerLinearLayout;
    }

    public LinearLayout getLeftLayout(View view) {

        // The caller's view goes in the left half and a spacer in the right.
        LinearLayout doubleLayout = getDoubleContent();

        LinearLayout leftLayout = getDoubleElement();
        leftLayout.addView(view);
        doubleLayout.addView(leftLayout);

        LinearLayout rightLayout = getDoubleElement();
        rightLayout.addView(getEmptyElement());
        doubleLayout.addView(rightLayout);

        return doubleLayout;
    }

    public LinearLayout getRightLayout(View view) {

        LinearLayout doubleLayout = getDoubleContent();


        // Mirror of getLeftLayout: the spacer goes in the left half and the caller's view in the
        // right.
        LinearLayout leftLayout = getDoubleElement();
        leftLayout.addView(getEmptyElement());
        doubleLayout.addView(leftLayout);

        LinearLayout rightLayout = getDoubleElement();
        rightLayout.addView(view);
        doubleLayout.addView(rightLayout);

        return doubleLayout;
    }

    public LinearLayout getDoubleContent() {

        LinearLayout doubleLayout = new LinearLayout(mContext);
        doubleLayout.setOrientation(LinearLayout.HORIZONTAL);
        doubleLayout.setGravity(Gravity.CENTER);
        doubleLayout.setPadding(0, layout_padding, 0, layout_padding);
        doubleLayout.setWeightSum(weightSum);
        // Baseline alignment is turned off so the halves are placed by weight alone and not
        // shifted to line up text baselines.
        doubleLayout.setBaselineAligned(false);

        return doubleLayout;
    }

    public LinearLayout getDoubleElement() {
        LinearLayout doubleLayoutElement = new LinearLayout(mContext);
        // Zero width with weight 0.5 makes the row hand out its width purely by weight.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        doubleLayoutElement.setLayoutParams(layoutParams);
        doubleLayoutElement.setOrientation(LinearLayout.VERTICAL);
        return doubleLayoutElement;
    }

    public LinearLayout getEmptyElement() {
        LinearLayout emptyElement = new LinearLayout(mContext);
        // The half that holds this spacer still takes its weighted share of the row, so the view
        // in the other half keeps its side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        emptyElement.setLayoutParams(layoutParams);
        return emptyElement;
    }

    /**
     * Same rounding as ModuleElement: 20dp at density 1.5 gives 30.5, which truncates to 30
     * pixels.
     */
    private int getDp(int dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
