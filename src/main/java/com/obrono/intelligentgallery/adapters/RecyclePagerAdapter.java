package com.obrono.intelligentgallery.adapters;

/**
 * The gallery's recycling pager adapter: GestureViews' RecyclePagerAdapter (its ViewHolder is the
 * one the gallery's adapters name as RecyclePagerAdapter.ViewHolder).
 */
public abstract class RecyclePagerAdapter<VH extends com.alexvasilkov.gestures.commons.RecyclePagerAdapter.ViewHolder>
        extends com.alexvasilkov.gestures.commons.RecyclePagerAdapter<VH> {
}
