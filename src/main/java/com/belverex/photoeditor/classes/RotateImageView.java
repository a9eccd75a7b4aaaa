package com.belverex.photoeditor.classes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows its bitmap fitted in the view. While rotation is allowed, dragging a finger turns the
 * image about the view's centre; getCustomMatrix() is that rotation alone, for baking it into the
 * bitmap at the bitmap's own resolution.
 */
public class RotateImageView extends ImageView {

    private float angle;
    private float lastTouchAngle;
    private boolean allowedRotation;
    private int viewWidth, viewHeight;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setAllowedRotation(boolean allowedRotation) {
        this.allowedRotation = allowedRotation;
    }

    /** Fits the current bitmap to a view of this size and starts it unrotated. */
    public void updateView(int width, int height) {
        angle = 0;
        fit(width, height);
    }

    /** The rotation the user sees. */
    public Matrix getCustomMatrix() {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return matrix;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!allowedRotation) {
            return super.onTouchEvent(event);
        }
        float touchAngle = (float) Math.toDegrees(Math.atan2(event.getY() - viewHeight / 2f,
                event.getX() - viewWidth / 2f));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            angle = (angle + touchAngle - lastTouchAngle) % 360;
            applyMatrix();
        }
        lastTouchAngle = touchAngle;
        return true;
    }

    private void fit(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        applyMatrix();
    }

    /** Fits the drawable, turned by the angle, into the view, centred. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = getCustomMatrix();
        matrix.mapRect(bounds);
        matrix.postTranslate(-bounds.left, -bounds.top);
        float scale = Math.min(viewWidth / bounds.width(), viewHeight / bounds.height());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - bounds.width() * scale) / 2f,
                (viewHeight - bounds.height() * scale) / 2f);
        setImageMatrix(matrix);
    }
}
