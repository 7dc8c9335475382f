/*
 * Callback contract for clicks and long clicks on a list item view.
 */
package com.obrono.intelli.entities;

import android.view.View;

public interface RecyclerViewClickListener {

    public void onItemClicked(View v);

    public boolean onItemLongClicked(View v);

}
