package com.echo.holographlibrary;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Region;

/**
 * One slice of a PieGraph: its value (and the old and goal values it animates between), colors,
 * title and description, and the outline and touch region the graph computes when drawing it.
 */
public class PieSlice {

    private final Path mPath = new Path();
    private final Region mRegion = new Region();
    private int mColor = Color.BLACK;
    private int mSelectedColor = -1;
    private float mValue;
    private float mOldValue;
    private float mGoalValue;
    private String mTitle = "";
    private String mDiscription = "";

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDiscription() {
        return mDiscription;
    }

    public void setDiscription(String discription) {
        mDiscription = discription;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /**
     * The color of the slice while it is touched: as set, or else a darker shade of its color.
     */
    public int getSelectedColor() {
        return mSelectedColor == -1 ? Utils.darkenColor(mColor) : mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    public float getOldValue() {
        return mOldValue;
    }

    public void setOldValue(float oldValue) {
        mOldValue = oldValue;
    }

    public float getGoalValue() {
        return mGoalValue;
    }

    public void setGoalValue(float goalValue) {
        mGoalValue = goalValue;
    }

    public Path getPath() {
        return mPath;
    }

    public Region getRegion() {
        return mRegion;
    }
}
