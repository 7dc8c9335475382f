/*
 * Holds a timeline row's position and type, plus flags marking the last item and a header row.
 */
package com.obrono.timeline;

public class TimelineDetailsItem {

    public int position;
    public int type;
    public boolean lastItem = false;
    public boolean isHeader = false;


    public TimelineDetailsItem(int position, int type) {
        this.position = position;
        this.type = type;
    }

    public TimelineDetailsItem(int position, int type, boolean lastItem) {
        this.position = position;
        this.type = type;
        this.lastItem = lastItem;
    }

}
