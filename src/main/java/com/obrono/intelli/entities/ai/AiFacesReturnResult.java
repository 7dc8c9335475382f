package com.obrono.intelli.entities.ai;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a faces listing: a page of faces and whether it is the last.
 */
public class AiFacesReturnResult {

    @SerializedName("Faces")
    private List<AiFace> Faces = new ArrayList<>();
    @SerializedName("AllowedFacesDBIDs")
    private List<FaceEntitiy> AllowedFacesDBIDs = new ArrayList<>();
    @SerializedName("RelatedFacesDBIDs")
    private List<FaceEntitiy> RelatedFacesDBIDs = new ArrayList<>();
    @SerializedName("IsLast")
    private boolean IsLast;

    public List<AiFace> getFaces() { return Faces; }
    public List<FaceEntitiy> getAllowedFacesDBIDs() { return AllowedFacesDBIDs; }
    public List<FaceEntitiy> getRelatedFacesDBIDs() { return RelatedFacesDBIDs; }
    public boolean isLast() { return IsLast; }
}
