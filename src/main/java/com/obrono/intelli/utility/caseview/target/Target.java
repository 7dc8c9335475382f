package com.obrono.intelli.utility.caseview.target;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * What a showcase view points at: its centre and bounds in window coordinates.
 */
public interface Target {

    Point getPoint();

    Rect getBounds();
}
