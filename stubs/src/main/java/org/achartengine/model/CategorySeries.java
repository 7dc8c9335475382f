/*
 * Stand-in for AChartEngine's CategorySeries (org.achartengine, not served): a titled list of
 * (category, value) pairs.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
    private final String mTitle;
    private final List<String> mCategories = new ArrayList<>();
    private final List<Double> mValues = new ArrayList<>();

    public CategorySeries(String title) {
        mTitle = title;
    }

    public void add(String category, double value) {
        mCategories.add(category);
        mValues.add(value);
    }

    public String getTitle() {
        return mTitle;
    }

    public int getItemCount() {
        return mValues.size();
    }

    public String getCategory(int index) {
        return mCategories.get(index);
    }

    public double getValue(int index) {
        return mValues.get(index);
    }
}
