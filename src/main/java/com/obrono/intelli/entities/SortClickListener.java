package com.obrono.intelli.entities;

import android.view.View;

/**
 * Told when an option of a sort dialog is tapped.
 */
public interface SortClickListener {

    void onSortItemClick(View view);
}
