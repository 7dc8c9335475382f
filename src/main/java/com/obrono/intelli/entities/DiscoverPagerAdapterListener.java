/*
 * Callbacks a discover pager sends to its host: page taps and long presses, rotating the page at a
 * position, download requests for an item or its video, and a large thumbnail finishing.
 */
package com.obrono.intelli.entities;

import android.view.View;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;

public interface DiscoverPagerAdapterListener {

	public void onPageLongClicked(View view);

	public void onPageClicked(View view);

	public void onPageRotated(int position, int rotationBy);

	public void downloadButton(G9DiscoverObject item);

	public void onDownloadVideo(G9DiscoverObject item);

	public void onLargeThumbCompleted();

}
