package com.obrono.intelli.entities.ai;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer to a combine faces request: which face now stands for the others.
 */
public class CombineFaceResultObject {

    @SerializedName("DominantFaceDBIndex")
    private String DominantFaceDBIndex;
    @SerializedName("CombinedFacesDBIndex")
    private List<String> CombinedFacesDBIndex;

    public String getDominantFaceDBIndex() { return DominantFaceDBIndex; }
    public List<String> getCombinedFacesDBIndex() { return CombinedFacesDBIndex; }
}
