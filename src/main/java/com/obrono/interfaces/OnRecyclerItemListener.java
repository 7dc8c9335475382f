package com.obrono.interfaces;

import android.view.View;

/**
 * Told when an item of a recycler list is clicked.
 */
public interface OnRecyclerItemListener {

    void onItemClicked(View view);
}
