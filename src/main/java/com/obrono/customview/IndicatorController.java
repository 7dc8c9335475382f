package com.obrono.customview;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.View;

/**
 * Interface for controlling selection indicator.
 */
public interface IndicatorController {
    /**
     * Initializes indicator with items count.
     *
     * @param count items count.
     */
    void initialize(int count);

    /**
     * Creates and than initializes layout of parent view.
     *
     * @param context context.
     * @return Parent view used for containing selection indicator.
     */
    View newInstance(@NonNull Context context);

    /**
     * Selects the view by specified position.
     *
     * @param position position of item.
     */
    void selectPosition(int position);
}
