package com.obrono.intelli.entities;

/**
 * One name/value line of a file's details.
 */
public class DetailsItemModel {

    private final String itemName;
    private final String itemValue;

    public DetailsItemModel(String itemName, String itemValue) {
        this.itemName = itemName;
        this.itemValue = itemValue;
    }

    public String getItemName() { return itemName; }
    public String getItemValue() { return itemValue; }
}
