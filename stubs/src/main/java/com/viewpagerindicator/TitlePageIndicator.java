/*
 * Stand-in for ViewPagerIndicator's TitlePageIndicator (com.viewpagerindicator), on the AndroidX
 * ViewPager (the served repack is built on the old support one). Draws the titles of the current
 * page and its neighbours, the current one in the selected colour over a footer line with a
 * triangle or underline, and hands the pager's page changes on to the listener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class TitlePageIndicator extends View implements PageIndicator {

    public enum IndicatorStyle {
        None, Triangle, Underline
    }

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private IndicatorStyle mFooterIndicatorStyle = IndicatorStyle.None;
    private float mFooterIndicatorHeight;
    private int mTextColor = 0xFF888888;
    private int mSelectedColor = 0xFF000000;
    private boolean mSelectedBold;
    private int mCurrentPage;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setFooterIndicatorStyle(IndicatorStyle style) {
        mFooterIndicatorStyle = style;
        invalidate();
    }

    public void setFooterIndicatorHeight(float height) {
        mFooterIndicatorHeight = height;
        invalidate();
    }

    public void setFooterColor(int color) {
        mFooterPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        invalidate();
    }

    public void setSelectedBold(boolean bold) {
        mSelectedBold = bold;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mTextPaint.getTextSize() * 2 + mFooterIndicatorHeight);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mViewPager == null || mViewPager.getAdapter() == null) return;
        int count = mViewPager.getAdapter().getCount();
        float baseline = mTextPaint.getTextSize() * 1.3f;
        for (int page = Math.max(0, mCurrentPage - 1); page <= Math.min(count - 1, mCurrentPage + 1); page++) {
            CharSequence title = mViewPager.getAdapter().getPageTitle(page);
            if (title == null) continue;
            boolean selected = page == mCurrentPage;
            mTextPaint.setColor(selected ? mSelectedColor : mTextColor);
            mTextPaint.setTypeface(selected && mSelectedBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float x = getWidth() / 2f + (page - mCurrentPage) * getWidth() / 3f;
            canvas.drawText(title.toString(), x, baseline, mTextPaint);
        }
        float bottom = getHeight();
        canvas.drawRect(0, bottom - 2, getWidth(), bottom, mFooterPaint);
        float center = getWidth() / 2f;
        if (mFooterIndicatorStyle == IndicatorStyle.Triangle) {
            Path triangle = new Path();
            triangle.moveTo(center, bottom - mFooterIndicatorHeight / 2);
            triangle.lineTo(center + mFooterIndicatorHeight / 2, bottom);
            triangle.lineTo(center - mFooterIndicatorHeight / 2, bottom);
            triangle.close();
            canvas.drawPath(triangle, mFooterPaint);
        } else if (mFooterIndicatorStyle == IndicatorStyle.Underline) {
            canvas.drawRect(center - getWidth() / 6f, bottom - mFooterIndicatorHeight / 4, center + getWidth() / 6f, bottom, mFooterPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) mListener.onPageScrollStateChanged(state);
    }
}
