/*
 * Stand-in for HoloCircularProgressBar (de.passsy.holocircularprogressbar), a circular progress
 * view that is not served. Draws a ring with the progress (0..1) as an arc and, if enabled, a
 * marker at the progress end.
 */
package de.passsy.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HoloCircularProgressBar extends View {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress;
    private boolean mMarkerEnabled;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setMarkerEnabled(boolean enabled) {
        mMarkerEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        mBackgroundPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        mBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(mBounds, 0, 360, false, mBackgroundPaint);
        canvas.drawArc(mBounds, -90, 360 * mProgress, false, mProgressPaint);
        if (mMarkerEnabled) {
            canvas.drawArc(mBounds, -90 + 360 * mProgress - 2, 4, false, mBackgroundPaint);
        }
    }
}
