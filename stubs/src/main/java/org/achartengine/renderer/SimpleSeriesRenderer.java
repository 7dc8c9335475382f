/*
 * Stand-in for AChartEngine's SimpleSeriesRenderer (org.achartengine, not served): one slice's
 * colour.
 */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
    private int mColor;
    private boolean mDisplayChartValues;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setDisplayChartValues(boolean display) {
        mDisplayChartValues = display;
    }

    public boolean isDisplayChartValues() {
        return mDisplayChartValues;
    }
}
