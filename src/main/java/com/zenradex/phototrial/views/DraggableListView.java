/*
 * Drag state lives in the fields that startDrag sets and stopDrag clears: the snapshot bitmap and
 * its position, the hidden row and the start position. A drag begins either in
 * onInterceptTouchEvent, on an ACTION_DOWN over the handle, or in the long-click listener set in
 * init. Once dragging is true, onTouchEvent moves floatTop and dispatchDraw paints the snapshot
 * over the children. ACTION_UP or ACTION_CANCEL calls stopDrag before any listener is told.
 */
package com.zenradex.phototrial.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenradex.phototrial.R;

/**
 * ListView whose rows the user drags to a new place. A long press on a row lifts it, and so does a
 * touch on the row's drag handle when one is set. The lifted row is hidden and a snapshot of it
 * follows the finger up and down. Lifting the finger calls the DropListener with the row's old
 * position and the position of the row under the finger; the list itself moves nothing, the
 * listener reorders the adapter.
 *
 * Attributes read (R.styleable.DraggableListView): drag_enabled (boolean, true by default),
 * drag_handle_id (reference to a view id inside the rows, none by default), float_alpha (float
 * from 0 to 1 for the snapshot, 1 by default) and remove_enabled (boolean, false by default: when
 * true, a row let go beyond the list's left or right edge goes to the RemoveListener instead).
 */
public class DraggableListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    /**
     * Affects only measuring; changed through setExpanded.
     */
    private boolean expanded;

    /**
     * Read once from the XML attributes in init; there are no setters, so these stay fixed for the
     * life of the view.
     */
    private boolean dragEnabled;
    private int dragHandleId;
    private boolean removeEnabled;
    private Paint floatPaint;

    /**
     * True from startDrag to stopDrag; while it is true, onTouchEvent consumes every event.
     */
    private boolean dragging;
    /**
     * Adapter position of the lifted row, reported to the DropListener or RemoveListener.
     */
    private int dragFrom;
    /**
     * The actual child view hidden during the drag; stopDrag makes it visible again.
     */
    private View draggedRow;
    private Bitmap floatBitmap;
    /**
     * Where the snapshot is drawn, in this list's coordinates. floatLeft never changes during a
     * drag, so the snapshot moves only up and down.
     */
    private int floatLeft;
    private int floatTop;
    // distance from the lifted row's top to the finger, kept while the snapshot moves
    private int touchOffsetY;
    /**
     * Last touch point seen, in list coordinates. startDrag reads lastY, and the long-click path
     * uses whatever point the last event carried.
     */
    private int lastX;
    private int lastY;

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * When expanded, the list measures as tall as all its rows, so it can sit inside a ScrollView.
     * It starts not expanded.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // Integer.MAX_VALUE >> 2 fits within a MeasureSpec's size bits (the top two bits hold
            // the mode). Under AT_MOST, ListView adds up the heights of its rows up to that bound
            // instead of using the height it was offered.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A touch that lands on a row's drag handle lifts the row at once and keeps the rest of the
     * gesture for this list.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Recorded on every intercepted event, so startDrag and later long presses know where the
        // finger is.
        lastX = (int) ev.getX();
        lastY = (int) ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dragEnabled && dragHandleId != 0) {
            // pointToPosition gives an adapter position; subtracting the first visible position
            // gives the child index, so position 12 with position 10 first visible is child 2.
            int position = pointToPosition(lastX, lastY);
            if (position != INVALID_POSITION) {
                View row = getChildAt(position - getFirstVisiblePosition());
                View handle = row.findViewById(dragHandleId);
                // A touch anywhere else on the row falls through to ListView's normal handling,
                // where a long press can still lift the row.
                if (handle != null && isOnView(handle, lastX, lastY)) {
                    startDrag(position, row);
                    // Returning true sends the rest of the gesture to onTouchEvent, where dragging
                    // is already true.
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * While a row is lifted, this list takes every event itself: moves carry the snapshot, and
     * ACTION_UP drops the row (ACTION_CANCEL puts it back unmoved).
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // Outside a drag, keeps lastX and lastY current for the long-click path and lets
            // ListView scroll and click as usual.
            lastX = (int) ev.getX();
            lastY = (int) ev.getY();
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Keeps the finger at the same spot on the snapshot: grabbing a row 20 px below
                // its top and moving to y = 150 draws the snapshot at 130.
                floatTop = y - touchOffsetY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                stopDrag();
                // x is in list coordinates, so a value below 0, or at getWidth() or beyond, means
                // the finger left the list sideways. Removal wins over a drop; if removal is off
                // or has no listener, the drop listener is called, and with neither listener the
                // row just reappears in its place.
                if (removeEnabled && removeListener != null && (x < 0 || x >= getWidth())) {
                    removeListener.remove(dragFrom);
                } else if (dropListener != null) {
                    // from and to can be equal when the row is let go over its own place.
                    dropListener.drop(dragFrom, getDropPosition(y));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the snapshot sits above them; floatPaint carries the
        // float_alpha opacity.
        if (floatBitmap != null) {
            canvas.drawBitmap(floatBitmap, floatLeft, floatTop, floatPaint);
        }
    }

    /**
     * Takes a snapshot of the row where it stands, then hides the row, so its place shows empty
     * until the drop. Parents such as a ScrollView are asked to leave the gesture to this list.
     */
    private void startDrag(int position, View row) {
        // The row must already be laid out, since its width and height size the bitmap and
        // Bitmap.createBitmap throws for a zero size.
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        floatLeft = row.getLeft();
        floatTop = row.getTop();
        // lastY comes from the event that started the drag, which for a handle touch is the
        // ACTION_DOWN point.
        touchOffsetY = lastY - row.getTop();
        dragFrom = position;
        draggedRow = row;
        // INVISIBLE rather than GONE keeps the row's space, so the other rows do not shift.
        row.setVisibility(INVISIBLE);
        dragging = true;
        if (getParent() != null) {
            // Without this, an enclosing ScrollView could take over the vertical moves and cancel
            // the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
    }

    /**
     * Shows the hidden row again before any listener runs, since the listener's adapter change
     * may hand that same view to another position.
     */
    private void stopDrag() {
        dragging = false;
        draggedRow.setVisibility(VISIBLE);
        draggedRow = null;
        floatBitmap = null;
        invalidate();
    }

    /**
     * The row whose bottom edge lies below y, the hidden row included; above the first row this is
     * the first visible row, and below the last row it is the last one.
     */
    private int getDropPosition(int y) {
        // The last child is never tested, so any y at or below the second-to-last child's bottom
        // falls through to it. With child bottoms at 100, 200 and 300 and first visible position
        // 5, y = 150 gives 6, y = 350 gives 7 and a negative y gives 5.
        int last = getChildCount() - 1;
        for (int i = 0; i < last; i++) {
            if (y < getChildAt(i).getBottom()) {
                return getFirstVisiblePosition() + i;
            }
        }
        return getFirstVisiblePosition() + last;
    }

    // whether the point (in this list's coordinates) falls on the view, a descendant of this list
    private boolean isOnView(View view, int x, int y) {
        int left = 0;
        int top = 0;
        // Walks up from the view to this list, adding each left and top, which gives the view's
        // offset in the list's coordinates.
        for (View v = view; v != this; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        // The left and top edges count as inside; the right and bottom edges do not.
        return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DraggableListView);
        try {
            dragEnabled = a.getBoolean(R.styleable.DraggableListView_drag_enabled, true);
            dragHandleId = a.getResourceId(R.styleable.DraggableListView_drag_handle_id, 0);
            removeEnabled = a.getBoolean(R.styleable.DraggableListView_remove_enabled, false);
            floatPaint = new Paint();
            // A float_alpha of 1.0 gives 255, and 0.5 gives 127 because the cast drops the .5.
            floatPaint.setAlpha((int) (255 * a.getFloat(R.styleable.DraggableListView_float_alpha, 1.0f)));
        } finally {
            a.recycle();
        }
        // A long press anywhere on a row lifts it.
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press to ListView's default handling; the
                // dragging check stops a second row from being lifted while one already is.
                if (!dragEnabled || dragging) {
                    return false;
                }
                // view is the pressed row itself, as ListView passes it, and position is its
                // adapter position.
                startDrag(position, view);
                return true;
            }
        });
    }

    public DraggableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors read the attributes and install the long-click listener; with null
        // attrs every setting takes its default.
        init(context, attrs);
    }

    public DraggableListView(Context context) {
        super(context);
        init(context, null);
    }
}
