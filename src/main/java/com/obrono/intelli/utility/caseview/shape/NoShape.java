/*
 * Implements Shape as a no-op: draw paints nothing, target and padding updates are ignored, and
 * height, width and total radius are always zero, whatever calls came before.
 */
package com.obrono.intelli.utility.caseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obrono.intelli.utility.caseview.target.Target;

/**
 * A null Shape used when we don't want anything to be drawn
 */
public class NoShape implements Shape {
    @Override
    public void draw(Canvas canvas, Paint paint, int cx, int cy) {

    }

    @Override
    public void updateTarget(Target target) {

    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public void setPadding(int padding) {

    }

    @Override
    public int getTotalRadius() {
        return 0;
    }
}
