/*
 * Callback contract for a list item click, given the view and its position.
 */
package com.obrono.intelli.entities;

import android.view.View;

public interface RecyclerViewItemListner {
	public void onItemClicked(View v , int position);
}
