package com.obrono.intelli.utility.caseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obrono.intelli.utility.caseview.target.Target;

/**
 * {@link Shape} interface is used to represent a highlight shape that surrounds a target
 */
public interface Shape {
    /**
     * Draw the {@link Shape}
     *
     * @param canvas Canvas to draw to
     * @param paint  Paint to draw with
     * @param cx     The x position to draw at
     * @param cy     The y position to draw at
     */
    void draw(Canvas canvas, Paint paint, int cx, int cy);

    /**
     * Sets the padding around the shape
     *
     * @param padding Space between target and shape
     */
    void setPadding(int padding);

    /**
     * Updates the {@link Shape} for the given target
     *
     * @param target Target {@link Shape} is covering
     */
    void updateTarget(Target target);

    /**
     * Gets the height of the Shape
     *
     * @return Height of shape
     */
    int getHeight();

    /**
     * Gets the width of the Shape
     *
     * @return Width of shape
     */
    int getWidth();

    /**
     * Gets the total radius of the shape.
     *
     * @return Radius of shape
     */
    int getTotalRadius();
}
