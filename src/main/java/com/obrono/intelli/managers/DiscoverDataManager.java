package com.obrono.intelli.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverMachineObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelligentgallery.entities.Enumeration.LayoutType;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * Loads the discover page's data and keeps where the user is in it. By default the page searches
 * all backed-up files (SearchDataManager), narrowed by a file type, a search text, AI tags or a
 * face; opening a device or a folder browses it instead (BrowseDataManager), one level per entry of
 * the navigation stack. The favorites page lists the favorites kept on the phone instead. Answers
 * reach the listener on the main thread; an answer to a request older than the last one is dropped.
 */
public class DiscoverDataManager implements SearchDataManager.onSearchDataListener, BrowseDataManager.onBrowseDataListener {

    /** What the empty view's button does: clear every filter, clear the file type, go back, or connect a service. */
    public enum ClearFilterStatus {
        ClearAll,
        ClearFilters,
        GoBack,
        ConnectService
    }

    /** Receives the discover data and where the user is. */
    public interface OnDiscoverDataListener {
        void onNavigationUpdate(String newToolbarTitle, boolean showToolbarBackButton);

        void onListingStart(boolean shouldReset, String searchQuery);

        void onListingSuccess(ArrayList<? extends G9DiscoverObject> data, ArrayList<G9DiscoverObject> pagerData,
                              boolean shouldReset, String searchQuery, boolean useSkip, boolean isADiscoverSorting,
                              boolean addDataToTop);

        void onListingFailed(ServerResponse response, boolean useSkip, String searchQuery);
    }

    /** The file types shown in the full-screen pager (photos and videos). */
    public static final List<Enumeration.FileType> mMediaFileTypes =
            Arrays.asList(Enumeration.FileType.Photos, Enumeration.FileType.Video);

    /** Browsing a folder shows a list; the search shows a grid. */
    public boolean shouldForceListView = false;
    /** The layout the user picked; browsing a folder shows a list whatever it is. */
    private LayoutType mLayoutType = LayoutType.GRID;

    private final Context mContext;
    private final OnDiscoverDataListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final SearchDataManager mSearchManager;
    private final BrowseDataManager mBrowseManager;
    private final Stack<G9DiscoverObject> mNavigationStack = new Stack<>();

    private Enumeration.FileTypeFlags mCurrentFilter = Enumeration.FileTypeFlags.All;
    private Enumeration.SortType mSortType = Enumeration.SortType.DateModifiedDescending;
    private G9DiscoverMachineObject mMachineObject;
    private AiFace mAiFace;
    private String mEmojiTitle = "";
    private boolean mIsTagListing;
    private boolean mIsFavorites;
    private boolean mDontShowFolders = true;
    private String mLastRequestTag;

    public DiscoverDataManager(Context context, OnDiscoverDataListener listener) {
        mContext = context;
        mListener = listener;
        mSearchManager = new SearchDataManager(context, 3, this);
        mBrowseManager = new BrowseDataManager(context, 3, this);
        mSearchManager.setSortFilter(mSortType);
    }

    // region requests

    /** Loads the first page (startNewLoad) or the next one of the current listing, of fileType. */
    public void requestDiscoverData(boolean startNewLoad, Enumeration.FileTypeFlags fileType) {
        if (fileType != null && fileType != mCurrentFilter) {
            mCurrentFilter = fileType;
            startNewLoad = true;
        }
        mSearchManager.setFileTypeFilter(searchFilter());
        if (mIsFavorites) {
            requestFavorites();
        } else if (!mNavigationStack.isEmpty() && isBrowsing()) {
            mBrowseManager.requestBrowseData(startNewLoad, mNavigationStack.peek(), searchFilter(), mSortType.getValue());
        } else {
            mSearchManager.requestSearchData(startNewLoad, false);
        }
    }

    /** The favorites kept on the phone (DiscoverActionManager.updateFavorite), matching the search text. */
    private void requestFavorites() {
        final String query = getSearchQuery();
        final ArrayList<G9DiscoverObject> favorites = DBManager.getInstance(mContext).getAllFromFavoritesTable(mCurrentFilter, query);
        final ArrayList<G9DiscoverObject> media = new ArrayList<>();
        for (G9DiscoverObject favorite : favorites) {
            if (mMediaFileTypes.contains(favorite.getFileTypeEnum())) {
                media.add(favorite);
            }
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mListener.onListingStart(true, query);
                mListener.onListingSuccess(favorites, media, true, query, false, false, false);
            }
        });
    }

    /** Loads the current listing again, from its start when shouldReset. */
    public void refreshData(boolean shouldReset) {
        requestDiscoverData(shouldReset, mCurrentFilter);
    }

    /** Opens a folder (or a device's root) and lists it. */
    public void requestBrowseData(boolean fullRefresh, G9DiscoverObject folder, boolean addToStack) {
        if (addToStack && (mNavigationStack.isEmpty() || mNavigationStack.peek() != folder)) {
            mNavigationStack.push(folder);
        }
        shouldForceListView = true;
        notifyNavigation();
        mBrowseManager.requestBrowseData(fullRefresh, folder, searchFilter(), mSortType.getValue());
    }

    /** Lists a backed-up device's files, as a search limited to it. */
    public void requestMachine(G9DiscoverMachineObject machineObject) {
        mMachineObject = machineObject;
        mNavigationStack.clear();
        mNavigationStack.push(machineObject);
        shouldForceListView = false;
        mSearchManager.setMachineObject(machineObject);
        mSearchManager.setFileTypeFilter(searchFilter());
        notifyNavigation();
        mSearchManager.searchAsBrowse(true);
    }

    /** Lists the connected online service of this kind, when the account has one. */
    public void requestService(Enumeration.MachineSubType subType) {
        for (G9DiscoverObject entry : mNavigationStack) {
            if (entry instanceof G9DiscoverMachineObject && ((G9DiscoverMachineObject) entry).getSubType() == subType) {
                requestMachine((G9DiscoverMachineObject) entry);
                return;
            }
        }
        G9DiscoverMachineObject service = new G9DiscoverMachineObject();
        service.setSubType(subType);
        service.setType(Enumeration.MachineType.Services);
        service.setDisplayName(subType.name());
        requestMachine(service);
    }

    /** Back from a folder: lists the level above; false when there is none to go back to. */
    public boolean handleBackPress() {
        if (mNavigationStack.isEmpty()) {
            return false;
        }
        mNavigationStack.pop();
        if (mNavigationStack.isEmpty()) {
            shouldForceListView = false;
            mMachineObject = null;
            mSearchManager.setMachineObject(null);
            mSearchManager.removeSearchAsBrowse();
            mSearchManager.setFileTypeFilter(searchFilter());
            notifyNavigation();
            mSearchManager.requestSearchData(true, false);
        } else if (mNavigationStack.peek() instanceof G9DiscoverMachineObject) {
            requestMachine((G9DiscoverMachineObject) mNavigationStack.pop());
        } else {
            requestBrowseData(true, mNavigationStack.peek(), false);
        }
        return true;
    }

    private boolean isBrowsing() {
        return !(mNavigationStack.peek() instanceof G9DiscoverMachineObject);
    }

    private Enumeration.FileTypeFlags searchFilter() {
        if (mCurrentFilter == Enumeration.FileTypeFlags.All && mDontShowFolders && mNavigationStack.isEmpty()) {
            return Enumeration.FileTypeFlags.All_No_Folders;
        }
        return mCurrentFilter;
    }

    private void notifyNavigation() {
        final String title = getToolbarTitle();
        final boolean back = isNavigationBackEnabled();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onNavigationUpdate(title, back);
            }
        });
    }

    // endregion

    // region listing callbacks (from the search and browse managers)

    @Override
    public void onListingStart(final boolean fullRefresh, final String requestTag) {
        mLastRequestTag = requestTag;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mListener.onListingStart(fullRefresh, getSearchQuery());
            }
        });
    }

    @Override
    public boolean shouldHandleResponse(ServerResponse response) {
        return response.getTag() == null || mLastRequestTag == null || mLastRequestTag.equals(response.getTag());
    }

    @Override
    public void onListingFailed(final ServerResponse response, final boolean fullRefresh, String requestTag) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mListener.onListingFailed(response, false, getSearchQuery());
            }
        });
    }

    @Override
    public void onSearchListingSuccess(final ArrayList<? extends G9DiscoverObject> dataList, final ArrayList<G9DiscoverObject> mediaList,
                                       ArrayList<String> hashCodeList, final boolean hasHeaders, final boolean isRefresh,
                                       String requestTag, boolean fromCache, boolean needsCacheReset) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mListener.onListingSuccess(dataList, mediaList, isRefresh, getSearchQuery(), false, hasHeaders, false);
            }
        });
    }

    @Override
    public void onBrowseListingSuccess(final ArrayList<? extends G9DiscoverObject> discoverObjects, final ArrayList<G9DiscoverObject> mediaObjects,
                                       ArrayList<String> metataPaths, final boolean fullRefresh, String requestTag) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mListener.onListingSuccess(discoverObjects, mediaObjects, fullRefresh, getSearchQuery(), false, false, false);
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    // endregion

    // region cached data, paging and layout

    /** Fills the lists with the first cached page of the all-files listing. */
    public int getCachedData(ArrayList<G9DiscoverObject> fileList, ArrayList<G9DiscoverObject> mediaList, ArrayList<String> hashPaths) {
        if (mIsFavorites || !mSearchManager.shouldLoadFromCache()) {
            return 0;
        }
        return mSearchManager.getCachedData(fileList, mediaList, hashPaths, 0, 60);
    }

    public int getLoadMoreOffset() {
        return !mNavigationStack.isEmpty() && isBrowsing() ? mBrowseManager.getLoadMoreOffset() : mSearchManager.getLoadMoreOffset();
    }

    public boolean stillHasMore() {
        if (mIsFavorites) {
            return false;
        }
        return !mNavigationStack.isEmpty() && isBrowsing() ? mBrowseManager.stillHasMore() : mSearchManager.stillHasMore();
    }

    public void setSpanCount(int spanCount) {
        mSearchManager.setmGridSpanFactor(spanCount);
        mBrowseManager.setmGridSpanFactor(spanCount);
    }

    public LayoutType getLayoutManagerType() {
        return shouldForceListView ? LayoutType.LIST : mLayoutType;
    }

    public void setLayoutManagerType(LayoutType layoutType) {
        mLayoutType = layoutType;
    }

    public void setSortFilter(Enumeration.SortType sortType) {
        mSortType = sortType;
        mSearchManager.setSortFilter(sortType);
        mBrowseManager.setSortFilter(sortType);
    }

    public Enumeration.SortType getSortType() {
        return mSortType;
    }

    public boolean dontShowFolders() {
        return mDontShowFolders;
    }

    public void setDontShowFolders(boolean dontShowFolders) {
        mDontShowFolders = dontShowFolders;
    }

    // endregion

    // region filters, search, faces and tags

    public Enumeration.FileTypeFlags getCurrentFilter() {
        return mCurrentFilter;
    }

    public void setSearchFileTypeFilter(Enumeration.FileTypeFlags filter) {
        mCurrentFilter = filter;
        mSearchManager.setFileTypeFilter(searchFilter());
    }

    /** The icon of the file type the page is narrowed to. */
    public int getCurrentFilterIcon() {
        switch (mCurrentFilter) {
            case Photos:
                return Enumeration.FileType.Photos.getResColoredImageId();
            case Videos:
                return Enumeration.FileType.Video.getResColoredImageId();
            case Audio:
                return Enumeration.FileType.Music.getResColoredImageId();
            case Documents:
                return Enumeration.FileType.Documents.getResColoredImageId();
            default:
                return R.drawable.ic_bottom_menu_filter;
        }
    }

    public boolean isSearchAPI() {
        return mNavigationStack.isEmpty() || !isBrowsing();
    }

    public String getSearchQuery() {
        return mSearchManager.getSearchQuery();
    }

    public void setSearchQuery(String query) {
        mSearchManager.setSearchQuery(query);
        notifyNavigation();
    }

    public void setSearchTags(String tags, boolean tagsSuggested) {
        mSearchManager.setSearchTags(tags, tagsSuggested);
    }

    public void setIsSearchFoMultipleTags(boolean multipleTags) {
        mSearchManager.setIsSearchFoMultipleTags(multipleTags);
    }

    public boolean isSearchAITags() {
        return mSearchManager.isSearchAITags();
    }

    public void removeSearchAITags() {
        mSearchManager.removeSearchTags();
        mEmojiTitle = "";
        notifyNavigation();
    }

    public boolean isTagListing() {
        return mIsTagListing;
    }

    public void setTagListing(boolean tagListing) {
        mIsTagListing = tagListing;
    }

    public void setEmojiTitle(String title) {
        mEmojiTitle = title == null ? "" : title;
        notifyNavigation();
    }

    public void setFaceSciDBIDs(List<List<String>> ids) {
        mSearchManager.setFaceSciDBIDs(ids);
        mSearchManager.setFacesListing(true);
    }

    public void removeFaceSciDBIDs() {
        mSearchManager.removeFaceSciDBIDs();
        mSearchManager.setFacesListing(false);
        mAiFace = null;
        notifyNavigation();
    }

    public boolean getIsFacesListing() {
        return mSearchManager.isFacesListing();
    }

    public void setAiFace(AiFace face) {
        mAiFace = face;
        notifyNavigation();
    }

    public AiFace getAiFace() {
        return mAiFace;
    }

    public void setIsFavorites(boolean isFavorites) {
        mIsFavorites = isFavorites;
    }

    // endregion

    // region navigation

    public Stack<G9DiscoverObject> getNavigationStack() {
        return mNavigationStack;
    }

    public G9DiscoverMachineObject getG9DiscoverMachineObject() {
        return mMachineObject;
    }

    public void setG9DiscoverMachineObject(G9DiscoverMachineObject machineObject) {
        mMachineObject = machineObject;
        mSearchManager.setMachineObject(machineObject);
    }

    public void removeSearchAsBrowse() {
        mSearchManager.removeSearchAsBrowse();
        mNavigationStack.clear();
        shouldForceListView = false;
        notifyNavigation();
    }

    /** The page's title: the folder or device open, the face or tag listed, else none. */
    public String getToolbarTitle() {
        if (!mNavigationStack.isEmpty()) {
            return mNavigationStack.peek().getDisplayName();
        }
        if (mAiFace != null) {
            return mAiFace.getFaceName();
        }
        if (mIsTagListing && !mEmojiTitle.isEmpty()) {
            return mEmojiTitle;
        }
        return "";
    }

    public boolean isNavigationBackEnabled() {
        return !mNavigationStack.isEmpty() || mAiFace != null || mIsTagListing;
    }

    /** The user is at the first level of a device opened from the dashboard. */
    public boolean isInNavigationInFirstDashboard() {
        return mNavigationStack.size() == 1 && mNavigationStack.peek() instanceof G9DiscoverMachineObject;
    }

    /** The user is at the discover page's own first level. */
    public boolean isInNavigationInFirsDiscover() {
        return mNavigationStack.isEmpty();
    }

    // endregion
}
