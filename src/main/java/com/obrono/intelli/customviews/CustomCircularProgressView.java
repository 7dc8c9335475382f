package com.obrono.intelli.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that shows how much of a quota is used (0 to 100), its percent in the middle and a line
 * of text under it.
 */
public class CustomCircularProgressView extends View {

    private final Paint mTrack = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;
    private String mBottomText = "";

    public CustomCircularProgressView(Context context) {
        this(context, null);
    }

    public CustomCircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mTrack.setStyle(Paint.Style.STROKE);
        mTrack.setStrokeWidth(stroke);
        mTrack.setColor(Color.parseColor("#E0E0E0"));
        mArc.setStyle(Paint.Style.STROKE);
        mArc.setStrokeWidth(stroke);
        mArc.setColor(Color.parseColor("#1976D2"));
        mText.setColor(Color.parseColor("#212121"));
        mText.setTextAlign(Paint.Align.CENTER);
        mText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setBottomText(String text) {
        mBottomText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mTrack.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        mOval.set(inset, inset, inset + size, inset + size);
        canvas.drawArc(mOval, 0, 360, false, mTrack);
        canvas.drawArc(mOval, -90, 360f * mProgress / 100f, false, mArc);
        canvas.drawText(mProgress + "%", mOval.centerX(), mOval.centerY(), mText);
        canvas.drawText(mBottomText, mOval.centerX(), mOval.centerY() + mText.getTextSize() * 1.4f, mText);
    }
}
