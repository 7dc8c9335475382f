package com.obrono.timeline;

import android.view.View;

/**
 * Told by the timeline adapters when items are selected or unselected.
 */
public interface OnImageSelectedListener {

    void onImageSelected(int counter, View view, boolean check, boolean isVideo);

    void onMusicSelected(int counter, boolean check, View view);

    void onSelectionStarted();

    void updateCounter(int counter);

    void onHeaderRefreshed();
}
