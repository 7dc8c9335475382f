package com.obrono.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * The pager's selection indicator: a row of dots, the selected one opaque and the others faded.
 */
public class DefaultIndicatorController implements IndicatorController {

    private static final float UNSELECTED_ALPHA = 0.4f;

    private Context mContext;
    private LinearLayout mContainer;
    private int mCount;

    @Override
    public View newInstance(@NonNull Context context) {
        mContext = context;
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        return mContainer;
    }

    @Override
    public void initialize(int count) {
        mCount = count;
        int size = (int) (8 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(mContext);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(0xFFFFFFFF);
            dot.setBackground(circle);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            mContainer.addView(dot, params);
        }
        selectPosition(0);
    }

    @Override
    public void selectPosition(int position) {
        for (int i = 0; i < mCount; i++) {
            mContainer.getChildAt(i).setAlpha(i == position ? 1f : UNSELECTED_ALPHA);
        }
    }
}
