/*
 * Draws a spinner: each frame paints a white 270° arc, advances its start angle by 8°, and
 * requests the next frame while the view is visible.
 */
package com.belverex.photoeditor.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress wheel: an arc that keeps turning while the view is shown.
 */
public class ProgressDialogWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float startAngle;

    public ProgressDialogWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke of 4 dp, converted to pixels through the display density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by the full stroke width, so the stroke stays inside the view on every side.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, startAngle, 270, false, paint);
        // At 8° per frame, one full turn takes 45 frames; % 360 keeps the angle within one turn.
        startAngle = (startAngle + 8) % 360;
        // Once the view is not visible, no further frame is requested and the loop stops.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
