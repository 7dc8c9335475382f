/*
 * Extends G9DiscoverObject with two item counts and an ads-box marker, each a plain field with a
 * getter and setter. The setters store any int, so nothing here keeps selectedItemsCount at or
 * below itemsCount.
 */
package com.obrono.intelli.entities.DiscoverObjects;

public class G9DiscoverHeaderObject extends G9DiscoverObject {
    private int itemsCount;
    private int selectedItemsCount;
    private boolean isAdsBox;

    /**
     * Does no setup of its own: both counts start at 0 and isAdsBox at false by Java field
     * defaults.
     */
    public G9DiscoverHeaderObject() {
        super();
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    public int getSelectedItemsCount() {
        return selectedItemsCount;
    }

    public void setSelectedItemsCount(int selectedItemsCount) {
        this.selectedItemsCount = selectedItemsCount;
    }

    public boolean isAdsBox() {
        return isAdsBox;
    }

    public void setAdsBox(boolean adsBox) {
        this.isAdsBox = adsBox;
    }
}
