package com.echo.holographlibrary;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Drawing helpers of the graphs.
 */
public class Utils {

    private static final int MAX_TEXT_SIZE = 200;

    /**
     * The same color, 20% darker.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = hsv[2] * 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180;
    }

    /**
     * The largest text size (in pixels) at which the text fits in the given width.
     */
    public static int getMaxTextSize(String text, float maxWidth) {
        Paint paint = new Paint();
        int size = 1;
        while (size < MAX_TEXT_SIZE) {
            paint.setTextSize(size + 1);
            if (paint.measureText(text) > maxWidth) {
                break;
            }
            size++;
        }
        return size;
    }
}
