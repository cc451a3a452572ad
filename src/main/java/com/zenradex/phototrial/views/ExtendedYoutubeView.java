/*
 * A RelativeLayout that paints a white rounded rectangle on every draw pass before its children
 * are drawn over it; each constructor calls setWillNotDraw(false) because a ViewGroup otherwise
 * skips onDraw.
 */
package com.zenradex.phototrial.views;

import android.content.Context;
import android.graphics.AvoidXfermode;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExtendedYoutubeView extends RelativeLayout {

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int x = 100;
        int y = 100;

        // create the Paint and set its color
        Paint thePaint = new Paint();
        thePaint.setColor(Color.WHITE);

        // The rectangle spans from (100,100) to (180,300) in pixels, so 80 wide and 200 tall, with
        // corners rounded by a 10 pixel radius.
        RectF rectnagle1 = new RectF(x,y,180,300);

        canvas.drawRoundRect(rectnagle1,10, 10, thePaint);
    }

    

    public ExtendedYoutubeView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public ExtendedYoutubeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * The mode argument is not used, so this behaves like the single-argument constructor.
     */
    public ExtendedYoutubeView(Context context, AvoidXfermode.Mode mode) {
        super(context);
        setWillNotDraw(false);
    }
}
