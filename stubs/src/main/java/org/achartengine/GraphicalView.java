/*
 * Stand-in for AChartEngine's GraphicalView (org.achartengine, not served): draws a pie of a
 * CategorySeries with the renderers' colours and names the slice under the last touch.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {
    private final CategorySeries mSeries;
    private final DefaultRenderer mRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mTouchX = -1, mTouchY = -1;

    GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        mSeries = series;
        mRenderer = renderer;
    }

    private double total() {
        double total = 0;
        for (int i = 0; i < mSeries.getItemCount(); i++) total += mSeries.getValue(i);
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()) * 0.9f;
        mOval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        double total = total();
        float start = -90;
        for (int i = 0; i < mSeries.getItemCount() && total > 0; i++) {
            float sweep = (float) (360 * mSeries.getValue(i) / total);
            mPaint.setColor(mRenderer.getSeriesRenderers().get(i % mRenderer.getSeriesRenderers().size()).getColor());
            canvas.drawArc(mOval, start, sweep, true, mPaint);
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = event.getX();
            mTouchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /**
     * The slice under the last touch, or null outside the pie.
     */
    public SeriesSelection getCurrentSeriesAndPoint() {
        float dx = mTouchX - mOval.centerX(), dy = mTouchY - mOval.centerY();
        if (mTouchX < 0 || Math.hypot(dx, dy) > mOval.width() / 2) return null;
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        double total = total(), sum = 0;
        for (int i = 0; i < mSeries.getItemCount() && total > 0; i++) {
            sum += 360 * mSeries.getValue(i) / total;
            if (angle <= sum) return new SeriesSelection(i, i, mSeries.getValue(i));
        }
        return null;
    }
}
