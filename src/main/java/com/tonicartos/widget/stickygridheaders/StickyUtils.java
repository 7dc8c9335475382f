/*
 * Estimates how many columns fit in a GridView by dividing its measured inner width by a cell
 * width looked up by name among dimension resources; -1 means a null grid, no fitting column, or
 * any failure.
 */
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.GridView;

public class StickyUtils {
    public static int getNumCols(Context mContext, GridView mGridView) {
        if (mGridView == null) {
            return -1;
        }
        try {
            int padding = mGridView.getPaddingLeft()+mGridView.getPaddingRight();
            int gridViewWidth = mGridView.getMeasuredWidth()-padding;
            Resources rs = mContext.getResources();
            String mDimnName = "gridview_cell_width";
            int resID = rs.getIdentifier(mDimnName, "dimen", mContext.getPackageName());
            int imgWidth = rs.getDimensionPixelSize(resID);
            // Integer division floors, e.g. 700 px / 200 px gives 3; before layout the measured
            // width is 0, so this yields -1.
            int numCols = gridViewWidth/imgWidth;
            if(numCols==0){
                return -1;
            }else {
                return numCols;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    private static int convertValue(Context mContext, int value){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, mContext.getResources().getDisplayMetrics());
    }
}
