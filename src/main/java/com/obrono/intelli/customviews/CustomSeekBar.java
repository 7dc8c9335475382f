package com.obrono.intelli.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.obrono.intelli.entities.DashboardStatProgressItem;

import java.util.ArrayList;

/**
 * The dashboard's usage bar: one coloured stretch per category, as wide as its share of the used
 * space.
 */
public class CustomSeekBar extends AppCompatSeekBar {

    private final Paint mPaint = new Paint();
    private final Rect mRect = new Rect();
    private ArrayList<DashboardStatProgressItem> mItems = new ArrayList<>();

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initData(ArrayList<DashboardStatProgressItem> items) {
        mItems = items;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (!mItems.isEmpty()) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int left = getPaddingLeft();
            int top = getHeight() / 2 - 6;
            for (DashboardStatProgressItem item : mItems) {
                int right = left + Math.round(width * item.progressItemPercentage / 100f);
                mPaint.setColor(ContextCompat.getColor(getContext(), item.color));
                mRect.set(left, top, right, top + 12);
                canvas.drawRect(mRect, mPaint);
                left = right;
            }
        }
        super.onDraw(canvas);
    }
}
