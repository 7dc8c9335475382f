package com.obrono.intelli.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A life event (emoji) the server found in the user's photos: its icon and the tags it stands for.
 */
public class LifeEmojiObject implements Serializable {

    @SerializedName("ID")
    private String id = "";
    @SerializedName("DisplayName")
    private String displayName = "";
    @SerializedName("IconUrl")
    private String iconUrl = "";
    @SerializedName("Tags")
    private ArrayList<String> tags = new ArrayList<>();

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getIconUrl() { return iconUrl; }
    public ArrayList<String> getTags() { return tags; }
}
