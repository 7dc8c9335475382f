/*
 * Builds a GetRelativeTags request whose JSON body carries a search tag, tag count, tag type and
 * deleted-items flag, and turns the reply into tag suggestions with a weight range.
 * setHeaderParameters resets and fills the headers and selects the synchronous client. The setters
 * then edit the shared mJsonBody, storing ints and booleans as JSON numbers and booleans rather
 * than strings. On success the reply is parsed into AiTags and setTagsWeight runs at once, so
 * getAITags and getmTagSuggestions see both the parsed tags and the derived data.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.ai.AiTags;
import com.obrono.intelli.enumerations.Enumeration;
import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import org.json.JSONObject;

public class AITags_API extends BaseZoolzAPIs {
    private AiTags aiTags;
    private Gson mGson;
    private JSONObject mJsonBody;
    /**
     * Starts empty, so getmTagSuggestions returns a zero-length array rather than null before any
     * successful response.
     */
    private String[] mTagSuggestions = new String[0];

    public AITags_API(Context mContext) {
        super(mContext, "GetRelativeTags", RequestManager.SendResponseBroadcast.TRUE);
        mJsonBody = new JSONObject();
        mGson = new Gson();
    }

    public AITags_API setHeaderParameters(String guid) {
        resetHeaders("GetRelativeTags");
        addDefaultHeaders();
        addToHeaders("SkipAuthicateUserType", "true");
        addToHeaders("IsLogin", "1");
        addToHeaders("VersionProtocl", "10.4.8");
        addToHeaders("BrowseMachineGUID", guid);
        setJsonBody(mJsonBody);

        useSyncHTTPClient();

        return this;
    }

    public void setSearchTag(String tag) {
        addToJsonBody("SearchTag", tag);
        setJsonBody(mJsonBody);
    }

    public void setTagCount(int tagsCount) {
        addToJsonBody("TagCount", tagsCount);
        setJsonBody(mJsonBody);
    }

    public void setTagType(Enumeration.TagsType tagType) {
        // Sends the enum's ordinal, so the order of the TagsType constants is part of the request
        // format.
        addToJsonBody("TagType", tagType.ordinal());
        setJsonBody(mJsonBody);
    }

    public void setShowDeletedItems(boolean showDeletedItems) {
        addToJsonBody("ShowDeletedItems", showDeletedItems);
        setJsonBody(mJsonBody);
    }

    /**
     * Each overload removes any existing key before putting, so repeated setter calls replace the
     * value; failures are only printed.
     */
    private void addToJsonBody(String tag, String val) {
        try {
            if (mJsonBody.has(tag))
                mJsonBody.remove(tag);

            mJsonBody.put(tag, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToJsonBody(String tag, int val) {
        try {
            if (mJsonBody.has(tag))
                mJsonBody.remove(tag);

            mJsonBody.put(tag, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToJsonBody(String tag, boolean val) {
        try {
            if (mJsonBody.has(tag))
                mJsonBody.remove(tag);

            mJsonBody.put(tag, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeFromJsonBody(String tag) {
        try {
            if (mJsonBody.has(tag))
                mJsonBody.remove(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops SearchTag entirely, so the next request carries no such key.
     */
    public void removeSearchTag() {
        removeFromJsonBody("SearchTag");
        setJsonBody(mJsonBody);
    }

    @Override
    public void sendRequest() {
        super.sendRequest();
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        // Gson decodes the string form of the response data into a fresh AiTags, discarding any
        // earlier result.
        aiTags = mGson.fromJson(response.getData().toString(), AiTags.class);
        setTagsWeight();
        return response;
    }

    public AiTags getAITags() {
        return aiTags;
    }

    public String[] getmTagSuggestions() {
        return mTagSuggestions;
    }

    /**
     * Copies every tag name into mTagSuggestions and widens the stored max and min weights to
     * cover each tag. A min of 0 counts as unset. Every tag is checked against both the max and
     * the min, so weights 5 and 3 starting from 0 and 0 give max 5 and min 3.
     */
    public void setTagsWeight() {
        int factor1, factor2, factor3;
        // Sized to the number of keys and filled in the map's key iteration order, one slot per
        // tag.
        mTagSuggestions = new String[aiTags.getTags().keySet().size()];
        int i = 0;
        for (String tag : aiTags.getTags().keySet()) {
            mTagSuggestions[i] = tag;
            i += 1;
            factor1 = aiTags.getTags().get(tag).getTagWeight();
            factor2 = aiTags.getAiTagsMaxWeight();
            factor3 = aiTags.getAiTagsMinWeight();

            // Only a strictly larger weight moves the max, so a tie leaves it unchanged.
            if (factor1 > factor2) {
                aiTags.setAiTagsMaxWeight(factor1);
            }
            if (factor3 == 0 || factor1 < factor3) {
                aiTags.setAiTagsMinWeight(factor1);
            }
        }

    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

}
