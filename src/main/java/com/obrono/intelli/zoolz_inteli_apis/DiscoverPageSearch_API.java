/*
 * Builds the JSON body and headers for a "SearchFiles" request that filters a file listing by
 * type, query, tags, size, dates, media attributes and paging. Each setter writes one or more keys
 * into the shared mJsonBody, re-registers it with setJsonBody and returns this, so calls can be
 * chained. setHeaderParameters rebuilds the headers from scratch and reads the stored machine
 * object and file-type filter, so setMachineObject and setFileTypeFilter must run before it to
 * take effect. parseMediaListFromCache works separately from the request: it narrows an already
 * loaded list to processed media files.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.DiscoverDataManager;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverPageSearch_API extends BaseZoolzAPIs {

    /**
     * One body object is kept for the lifetime of this instance, so keys set by earlier calls stay
     * in later requests until they are removed or overwritten.
     */
    private JSONObject mJsonBody;
    /**
     * Source of the BrowseMachineGUID header; while this is null, an empty GUID is sent.
     */
    private G9DiscoverMachineObject machineObject;

    /**
     * Held only here until setHeaderParameters writes it to the body as TypeFilter; it starts as
     * All.
     */
    private Enumeration.FileTypeFlags mFilterType;
    /**
     * Mirrors the last value given to setSearchTags or setSearchTagsWithTagSuggested;
     * removeSearchTags drops the body key but leaves this field unchanged.
     */
    private boolean isSearchTags;
    Context mContext;

    public DiscoverPageSearch_API(Context context) {
        super(context, "SearchFiles", RequestManager.SendResponseBroadcast.FALSE);
        mFilterType = Enumeration.FileTypeFlags.All;
        mJsonBody = new JSONObject();
        mContext = context;
        isSearchTags = false;
    }

    public G9DiscoverMachineObject getMachineObject() {
        return machineObject;
    }

    public DiscoverPageSearch_API setHeaderParameters() {
        // Headers are cleared first, so any header added earlier, including the blank
        // BrowseMachineGUID set by removeIsSearchAsBrowse, is replaced by the set built here.
        resetHeaders("SearchFiles");
        addDefaultHeaders();
        if (machineObject == null) {
            addToHeaders("BrowseMachineGUID", "");
        } else {
            addToHeaders("BrowseMachineGUID", machineObject.getMachineGUID());
        }
        addToHeaders("SkipAuthicateUserType", "true");
        addToHeaders("VersionProtocl", "10.4.8");
        addToHeaders("IsLogin", "1");
        // TypeFilter goes into the body, not the headers, as the numeric flag value of the current
        // filter, which is All unless setFileTypeFilter changed it.
        addToJsonBody("TypeFilter", String.valueOf(mFilterType.getFlagValue()));
        addToHeaders("IgnoreAmazonThumbURL", "true");
        setJsonBody(mJsonBody);
        useSyncHTTPClient();
        return this;
    }

    /**
     * Undoes setIsSearchAsBrowse by blanking the machine GUID header and dropping both browse
     * flags from the body; a later setHeaderParameters puts back the GUID of the stored machine
     * object.
     */
    public void removeIsSearchAsBrowse() {
        addToHeaders("BrowseMachineGUID", "");
        removeFromJsonBody("IsSearchAsBrowse");
        removeFromJsonBody("IsMachineRoot");
        setJsonBody(mJsonBody);
    }

    public void setIsSearchAsBrowse() {
        addToJsonBody("IsSearchAsBrowse", String.valueOf(true));
        setJsonBody(mJsonBody);
        // A browse-style search also marks the request as targeting the machine root.
        setIsMachineRoot(true);
    }
    public void setIsMachineRoot(boolean MachinRoot) {
        addToJsonBody("IsMachineRoot", String.valueOf(MachinRoot));
        setJsonBody(mJsonBody);
    }

    /**
     * Only stores the filter; it reaches the body at the next setHeaderParameters call.
     */
    public DiscoverPageSearch_API setFileTypeFilter(Enumeration.FileTypeFlags type) {
        mFilterType = type;
        return this;
    }

    public Enumeration.FileTypeFlags getFilterType() {
        return mFilterType;
    }

    public DiscoverPageSearch_API setSortType(Enumeration.SortType sortType) {
        addToJsonBody("SortType", String.valueOf(sortType.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setFaceSciDBIDs(List<List<String>> sciDBIDs) {
        addListToJsonBody("FaceDBIDs", sciDBIDs);
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API removeFaceSciDBIDs() {
        removeFromJsonBody("FaceDBIDs");
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setSearchQuery(String searchQuery) {
        // String.valueOf turns a null query into the text "null" instead of leaving the key out.
        addToJsonBody("SearchQuery", String.valueOf(searchQuery));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setSearchTags(boolean isSearchTags) {
        this.isSearchTags = isSearchTags;
        addToJsonBody("SearchTags", String.valueOf(isSearchTags));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API removeSearchTags() {
        removeFromJsonBody("SearchTags");
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * Sets both tag flags in one body update and keeps the isSearchTags field in step.
     */
    public DiscoverPageSearch_API setSearchTagsWithTagSuggested(boolean isSearchTags, boolean isFromTagSuggested) {
        this.isSearchTags = isSearchTags;
        addToJsonBody("SearchTags", String.valueOf(isSearchTags));
        addToJsonBody("IsFromTagSuggested", String.valueOf(isFromTagSuggested));
        setJsonBody(mJsonBody);
        return this;
    }

    public boolean isSearchTags() {
        return isSearchTags;
    }

    public DiscoverPageSearch_API setTagType(Enumeration.ElasticTagTypes tagType) {
        addToJsonBody("TagType", String.valueOf(tagType.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setIsSearchFoMultipleTags(boolean isForSearchMultipleTags) {
        addToJsonBody("IsForSearchMultipleTags", String.valueOf(isForSearchMultipleTags));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setIsFromTagSuggested(boolean isFromTagSuggested) {
        addToJsonBody("IsFromTagSuggested", String.valueOf(isFromTagSuggested));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setCustomSizeFilter(long customSizeFrom, long customSizeTo) {
        // Selects the Custom size option and sends both bounds as decimal text, e.g. 1024 and 2048
        // become "1024" and "2048".
        addToJsonBody("SizeFilter", String.valueOf(Enumeration.SizeRangeFilterKeys.Custom.getValue()));
        addToJsonBody("CustomSizeFrom", String.valueOf(customSizeFrom));
        addToJsonBody("CustomSizeTo", String.valueOf(customSizeTo));
        setJsonBody(mJsonBody);
        return this;
    }

    /**
     * Writes only the upper bound; setCustomDateModifiedFilter sets the Custom filter key and both
     * bounds in one call.
     */
    public DiscoverPageSearch_API setCustomDateModifiedTo(long dateModifyCustomTo) {
        addToJsonBody("CustomDateModifyTo", String.valueOf(dateModifyCustomTo));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setCustomDateModifiedFrom(long dateModifyCustomFrom) {
        addToJsonBody("CustomDateModifyFrom", String.valueOf(dateModifyCustomFrom));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setDateModifiedFilter(Enumeration.DateRangeFilterKeys modifiedDate) {
        addToJsonBody("DateModifyFilter", String.valueOf(modifiedDate.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setCustomDateModifiedFilter(long customDateFrom, long customDateTo) {
        // Picks the Custom date option, then sends both bounds; calling it again overwrites all
        // three keys.
        addToJsonBody("DateModifyFilter", String.valueOf(Enumeration.DateRangeFilterKeys.Custom.getValue()));
        addToJsonBody("CustomDateModifyFrom", String.valueOf(customDateFrom));
        addToJsonBody("CustomDateModifyTo", String.valueOf(customDateTo));
        setJsonBody(mJsonBody);
        return this;
    }

//	***************************************************************************** Document Filters *************************************************************************************

    public DiscoverPageSearch_API setDocumentFilter(Enumeration.DocType documentType) {
        addToJsonBody("DocumentTypeFilter", String.valueOf(documentType.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setOCRFilter(Enumeration.OCRType ocrType) {
        addToJsonBody("OcrTypeFilter", String.valueOf(ocrType.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setOtherExtensionsFilter(List<String> otherExtensions) {
        // The list goes in without String.valueOf, so the List overload of addToJsonBody stores
        // the list object itself.
        addToJsonBody("OtherExcludeExtentions", otherExtensions);
        setJsonBody(mJsonBody);
        return this;
    }

//	***************************************************************************** Audio Filters *************************************************************************************

    public DiscoverPageSearch_API setAudioExcludeExtensionsFilter(List<String> audioFilter) {
        // The list is turned into its toString text, e.g. a list of mp3 and wav becomes "[mp3,
        // wav]".
        addToJsonBody("AudioExtentionFilter", String.valueOf(audioFilter));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setAudioDurationFilter(Enumeration.AudioDurationFilterKeys audioDurationFilter) {
        addToJsonBody("AudioDurationFilter", String.valueOf(audioDurationFilter.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setCustomAudioDurationFilter(long customDurationFrom, long customDurationTo) {
        addToJsonBody("AudioDurationFilter", String.valueOf(Enumeration.AudioDurationFilterKeys.Custom.getValue()));
        addToJsonBody("CustomAudioFrom", String.valueOf(customDurationFrom));
        addToJsonBody("CustomAudioTo", String.valueOf(customDurationTo));
        setJsonBody(mJsonBody);
        return this;
    }

//	***************************************************************************** Picture Filters *************************************************************************************

    public DiscoverPageSearch_API setPictureExcludedExtentionFilter(List<String> picFilter) {
        addToJsonBody("PicExtentionFilter", String.valueOf(picFilter));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setPictureDimensionFilter(Enumeration.ImageDimensionKeys picDimension) {
        addToJsonBody("PicDimensionFilter", String.valueOf(picDimension.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setCustomPictureDimensionFilter(long customPictureWidth, long customPictureHeight) {
        // Picks the Custom dimension option and sends the width and height as decimal text.
        addToJsonBody("PicDimensionFilter", String.valueOf(Enumeration.ImageDimensionKeys.Custom.getValue()));
        addToJsonBody("CustomPicWidth", String.valueOf(customPictureWidth));
        addToJsonBody("CustomPicHeight", String.valueOf(customPictureHeight));
        setJsonBody(mJsonBody);
        return this;
    }
    public DiscoverPageSearch_API setPictureCameraStringFilter(String cameraType) {
        addToJsonBody("PicCameraType", cameraType);
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setPictureColorTypeFilter(Enumeration.PicColorsFilter picColorType) {
        addToJsonBody("PicDimensionFilter", String.valueOf(picColorType.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setDateCreatedFilter(Enumeration.DateRangeFilterKeys dateRangeType) {
        // Uses the same DateRangeFilterKeys values as the modified-date filter, under its own body
        // key.
        addToJsonBody("PicDateCteation", String.valueOf(dateRangeType.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setCustomDateCreatedFilter(long creationDateFrom, long creationDateTo) {
        addToJsonBody("PicDateCteation", String.valueOf(Enumeration.DateRangeFilterKeys.Custom.getValue()));
        addToJsonBody("CustomPicCreationDateFrom", String.valueOf(creationDateFrom));
        addToJsonBody("CustomPicCreationDateTo", String.valueOf(creationDateTo));
        setJsonBody(mJsonBody);
        return this;
    }

//	***************************************************************************** Video Filters *************************************************************************************

    public DiscoverPageSearch_API setVideoExcludeExtensionsFilter(List<String> videoFilter) {
        addToJsonBody("VideoExtentionFilter", String.valueOf(videoFilter));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setVideoDurationFilter(Enumeration.VideoDurationFilterKeys videoDurationFilter) {
        addToJsonBody("VideoDurationFilter", String.valueOf(videoDurationFilter.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setCustomVideoDurationFilter(long customDurationFrom, long customDurationTo) {
        addToJsonBody("VideoDurationFilter", String.valueOf(Enumeration.VideoDurationFilterKeys.Custom.getValue()));
        addToJsonBody("CustomVideoFrom", String.valueOf(customDurationFrom));
        addToJsonBody("CustomVideoTo", String.valueOf(customDurationTo));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setVideoDimensionFilter(Enumeration.VideoDimensionKeys videoDimension) {
        addToJsonBody("VideoDimensionFilter", String.valueOf(videoDimension.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setCustomVideoDimensionFilter(long customVideoWidth, long customVideoHeight) {
        addToJsonBody("VideoDimensionFilter", String.valueOf(Enumeration.VideoDimensionKeys.Custom.getValue()));
        addToJsonBody("CustomVideoWidth", String.valueOf(customVideoWidth));
        addToJsonBody("CustomVideoHeight", String.valueOf(customVideoHeight));
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setSearchMode(Enumeration.SearchModeEnum sme) {
        addToJsonBody("SearchMode", String.valueOf(sme.getValue()));
        setJsonBody(mJsonBody);
        return this;
    }


    public DiscoverPageSearch_API setFilterPath(String pathFilter) {
        addToJsonBody("FilterPath", pathFilter);
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setPageFrom(int pageFrom) {
        // Page values are stored as JSON numbers, while most other keys here are stored as
        // strings.
        addToJsonBody("PageFrom", pageFrom);
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setPageLimit(int pageSize) {
        addToJsonBody("PageLimit", pageSize);
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setNeedsAggregates(boolean needsAggregates) {
        // The concatenation yields "true" or "false", the same text String.valueOf would give.
        addToJsonBody("NeedAggregates", needsAggregates + "");
        setJsonBody(mJsonBody);
        return this;
    }

    public DiscoverPageSearch_API setShowDeleted(boolean showDeleted) {
        addToJsonBody("ShowDeletedItems", showDeleted + "");
        setJsonBody(mJsonBody);
        return this;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse response) {
        return super.handleFailedResponse(response);
    }

    /**
     * Each key holds only its latest value; a JSON error is printed and swallowed, so the key may
     * be missing while the builder call still returns normally.
     */
    private void addToJsonBody(String name, Object value) {
        try {
            if (mJsonBody.has(name)) {
                mJsonBody.remove(name);
            }
            mJsonBody.put(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Java picks this overload over the Object one when the argument's static type is
     * List<String>, as in setOtherExtensionsFilter; the list is stored as given.
     */
    private void addToJsonBody(String name, List<String> list) {
        try {
            if (mJsonBody.has(name)) {
                mJsonBody.remove(name);
            }
            mJsonBody.put(name, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the list of lists in a JSONArray before storing it; used for the FaceDBIDs key.
     */
    private void addListToJsonBody(String name, List<List<String>> sciDBIDs) {
        try {
            if (mJsonBody.has(name)) {
                mJsonBody.remove(name);
            }
            mJsonBody.put(name, new JSONArray(sciDBIDs));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing keys are ignored, so the remove methods can be called without a matching set.
     */
    private void removeFromJsonBody(String name) {
        try {
            if (mJsonBody.has(name)) {
                mJsonBody.remove(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list that keeps, in input order, only objects marked processed whose file type
     * is in DiscoverDataManager.mMediaFileTypes; the input list is not changed, and an empty input
     * gives an empty list.
     */
    public ArrayList<G9DiscoverObject> parseMediaListFromCache(ArrayList<G9DiscoverObject> arrayList_MediaObjList) {
        ArrayList<G9DiscoverObject> mPhotunesList = new ArrayList<>();
        for (G9DiscoverObject obj : arrayList_MediaObjList) {
            if (obj.getIsFileProcessed() && DiscoverDataManager.mMediaFileTypes.contains(obj.getFileTypeEnum())) {
                mPhotunesList.add(obj);
            }
        }
        return mPhotunesList;
    }

    public void canelRequests() {
        cancelRequests();
    }

    /**
     * The new machine reaches the headers only at the next setHeaderParameters call.
     */
    public void setMachineObject(G9DiscoverMachineObject machineObj) {
        this.machineObject = machineObj;
    }

}
