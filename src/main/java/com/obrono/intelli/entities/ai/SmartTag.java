package com.obrono.intelli.entities.ai;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One AI tag the server found in the user's photos: its words and its weight (how many files).
 */
public class SmartTag implements Serializable {

    @SerializedName("TagText")
    private String[] TagText;
    @SerializedName("TagWeight")
    private int TagWeight;

    public String[] getTagText() { return TagText; }
    public int getTagWeight() { return TagWeight; }
}
