/*
 * Stand-in for WoWoViewPager's ViewAnimation (com.nightonke.wowoviewpager, not served): the
 * page-scroll animations of one view. The app adds none, so playing and ending change nothing.
 */
package com.nightonke.wowoviewpager;

public class ViewAnimation {

    public void play(int position, float positionOffset) {
    }

    public void end(int position) {
    }
}
