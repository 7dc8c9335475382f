/*
 * Searches smart tags on the server and returns the matching tag names. setHeaderParameters
 * prepares the headers, attaches the shared JSON body and switches to the synchronous HTTP client,
 * and setSearchQueryt and setTagCount then write into that same body. On success, Gson parses the
 * JSON reply and the response data is replaced by an array of tag names.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.ai.AiTags;
import com.obrono.intelli.entities.ai.SmartTag;
import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.Iterator;

import org.json.JSONObject;

public class SearchTag_API extends BaseZoolzAPIs {

    /**
     * One body object lives for the whole request; each setter writes into it and passes it to
     * setJsonBody again.
     */
    private JSONObject mJsonBody = new JSONObject();
    private Gson gson;
    private AiTags aiTags;
    public SearchTag_API(Context context) {
        super(context,"SearchTag", RequestManager.SendResponseBroadcast.TRUE);
        gson = new Gson();
    }

    public SearchTag_API setHeaderParameters() {
        resetHeaders("SearchTag");
        addDefaultHeaders();
        addToHeaders("SkipAuthicateUserType", "true");
        addToHeaders("IsLogin", "1");
        addToHeaders("VersionProtocl", "10.4.8");
        setJsonBody(mJsonBody);
        // The synchronous client is selected here, so it applies only once this method has run.
        useSyncHTTPClient();
        return this;
    }

    public void setSearchQueryt(String query){
        addToJsonBody("SearchTag",query);
        setJsonBody(mJsonBody);
    }

    public void setTagCount(int count){
        addToJsonBody("TagCount", count);
        setJsonBody(mJsonBody);
    }

    /**
     * Lets the caller specify parameters as int along with a key instead of an entire JSONObject
     *
     * @param key
     * @param val
     */
    private void addToJsonBody(String key, int val) {
        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);
            mJsonBody.put(key, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToJsonBody(String key, String val) {
        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);
            mJsonBody.put(key, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse response) {
        String[] TagArray = getTags(response.getData().toString());
        // Callers receive a String[] as the response data rather than the reply text.
        response.setData(TagArray);
        return response;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    /**
     * Fills the array in the key set's iteration order while updating the parsed object's maximum
     * and minimum weights. With both starting at 0 and weights 5 then 3: 5 exceeds 0, so the
     * maximum becomes 5; 3 does not exceed 5 and the minimum is still 0, so the minimum becomes 3.
     */
    private String[] getTags(String dataJson) {
        AiTags aiTags = gson.fromJson(dataJson, AiTags.class);
        String[] TagsArray = new String[aiTags.getTags().keySet().size()];
        Iterator<String> tags = aiTags.getTags().keySet().iterator();
        int count =0;
        while (tags.hasNext()){
            String tag = tags.next();
            TagsArray[count] = tag;
            count++;
            int tagWeight = ((SmartTag) aiTags.getTags().get(tag)).getTagWeight();
            int aiTagsMaxWeight = aiTags.getAiTagsMaxWeight();
            int aiTagsMinWeight = aiTags.getAiTagsMinWeight();
            if (tagWeight > aiTagsMaxWeight) {
                aiTags.setAiTagsMaxWeight(tagWeight);
            }else if(aiTagsMinWeight ==0||tagWeight < aiTagsMinWeight)
                aiTags.setAiTagsMinWeight(tagWeight);
        }
        return TagsArray;
    }
}
