package com.obrono.intelli.entities.ai;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

/**
 * The AI tags the server found, by tag text, with the highest and lowest weight among them.
 */
public class AiTags {

    @SerializedName("Tags")
    private LinkedHashMap<String, SmartTag> Tags = new LinkedHashMap<>();
    private int aiTagsMaxWeight;
    private int aiTagsMinWeight;

    public LinkedHashMap<String, SmartTag> getTags() { return Tags; }
    public int getAiTagsMaxWeight() { return aiTagsMaxWeight; }
    public void setAiTagsMaxWeight(int weight) { aiTagsMaxWeight = weight; }
    public int getAiTagsMinWeight() { return aiTagsMinWeight; }
    public void setAiTagsMinWeight(int weight) { aiTagsMinWeight = weight; }
}
