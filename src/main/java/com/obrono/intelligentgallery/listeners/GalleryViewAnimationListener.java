package com.obrono.intelligentgallery.listeners;

/**
 * Maps the grid's item ids to the pager's positions and back, for the grid-to-pager animation.
 */
public interface GalleryViewAnimationListener {

    int getPagerPositionForId(int id);

    int getIdForPagerPosition(int position);
}
