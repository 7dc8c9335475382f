/*
 * Stand-in for AChartEngine's SeriesSelection (org.achartengine, not served): the slice under a
 * touch point.
 */
package org.achartengine.model;

public class SeriesSelection {
    private final int mPointIndex;
    private final double mXValue;
    private final double mValue;

    public SeriesSelection(int pointIndex, double xValue, double value) {
        mPointIndex = pointIndex;
        mXValue = xValue;
        mValue = value;
    }

    public int getPointIndex() {
        return mPointIndex;
    }

    public double getXValue() {
        return mXValue;
    }

    public double getValue() {
        return mValue;
    }
}
