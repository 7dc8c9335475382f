package com.obrono.intelli.entities.ai;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A face's database index and how many files it is in, as the faces listing sends and receives it.
 */
public class FaceEntitiy {

    @SerializedName("DBIndices")
    private String DBIndices;
    @SerializedName("Count")
    private long Count;

    public String getDBIndices() {
        return DBIndices;
    }

    public long getCount() {
        return Count;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("DBIndices", DBIndices);
            json.put("Count", Count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
