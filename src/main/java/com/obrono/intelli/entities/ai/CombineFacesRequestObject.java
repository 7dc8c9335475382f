package com.obrono.intelli.entities.ai;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One face of a combine faces request.
 */
public class CombineFacesRequestObject {

    @SerializedName("Name")
    private String Name;
    @SerializedName("FaceID")
    private String FaceID;
    @SerializedName("UniqueDBIndex")
    private String UniqueDBIndex;
    @SerializedName("DBIndices")
    private List<String> DBIndices;

    public void setName(String name) { Name = name; }
    public void setFaceID(String faceID) { FaceID = faceID; }
    public void setUniqueDBIndex(String index) { UniqueDBIndex = index; }
    public void setDBIndices(List<String> indices) { DBIndices = indices; }
}
