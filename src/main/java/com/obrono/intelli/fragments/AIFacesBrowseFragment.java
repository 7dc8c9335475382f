/*
 * Shows photos that contain a chosen face and lets the user narrow them by adding related faces.
 * relativeFacesStack keeps the base face at index 0, followed by each related face the user
 * picked. Its DB indexes feed both the related-faces request in AiFacesManager and the listing
 * request in addFiltersToRequest, so each change to the stack is followed by both requests.
 * Manager callbacks toggle the syncing views and fill a horizontal recycler of related faces,
 * leaving out faces already picked. A possible-matches screen can replace the base face, and a
 * one-time showcase intro is queued once the gallery loads.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.PossibleMatchesActivity;
import com.obrono.intelli.adapters.RelativeAIFacesRecyclerAdapter;
import com.obrono.intelli.customviews.IntelliShowCaseSequense;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.entities.ai.FaceEntitiy;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.AiFacesManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.ImageLoadingUtils.ImageLoadingUtility;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.utility.caseview.MaterialShowcaseView;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.actionitembadge.library.utils.BadgeStyle;
import com.myapp.base.server_requests.ServerResponse;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rey.material.widget.RelativeLayout;
import com.thair.customviews.bottommenufilters.Filter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AIFacesBrowseFragment extends BaseDiscoverFragment implements AiFacesManager.AiFacesListener, RecyclerViewClickListener, RelativeAIFacesRecyclerAdapter.relatedFacesLoadListener, BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener {
    /**
     * Caps how many faces get their own header thumbnail view (the base image in the layout plus
     * four added ones); further faces only raise a "+N" counter.
     */
    private final int MAX_SELECTED_FACES_NO = 5;
    private RecyclerView recyclerSelectedFace;
    private CircleImageView imgSelectedFace;
    private RelativeLayout layoutSelectedFaces;
    private View moreFaceView;

    private AiFace aiFace;
    private RelativeAIFacesRecyclerAdapter relativeAIFacesRecyclerAdapter;
    private TextView emptyView;

    private AiFacesManager aiFacesManager;

    /**
     * Index 0 is the base face; back press never pops below one entry, and onActivityResult
     * overwrites index 0 rather than pushing.
     */
    private Stack<AiFace> relativeFacesStack;

    private View facesSyncingView;
    private View loadingView;

    public boolean shouldRefreshFaces = false;

    /**
     * Matched in onActivityResult to recognise the possible-matches result.
     */
    private int possibleMatchesRequestCode = 1000;

    /**
     * Set in onActivityResult and consumed in onResume, where the header, listing and relatives
     * are refreshed.
     */
    private boolean isRefreshFacesPossibleMatches = false;

    private IntelliShowCaseSequense sequence;
    private boolean isFragmentVisible = false;
    /**
     * Records that the intro became ready while the fragment was hidden, so the next OnUpdateView
     * starts it.
     */
    private boolean showOnNextUpdate = false;
    private View possibleMatchesMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.mCurrentSortType = Enumeration.SortType.DateModifiedDescending;
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            aiFace = (AiFace) bundle.getSerializable("SelectedFace");
        }
        aiFacesManager = new AiFacesManager(mContext, this);

        relativeFacesStack = new Stack<>();

        sequence = new IntelliShowCaseSequense((Activity) mContext);

        // The base face is pushed before any request, so every face-index list starts with it.
        relativeFacesStack.add(aiFace);

        relativeAIFacesRecyclerAdapter = new RelativeAIFacesRecyclerAdapter(mContext, this, this);

        // Photos-only filter and the base face go to the listing manager before the first listing
        // request.
        mDiscoverListingManager.setSearchFileTypeFilter(Enumeration.FileTypeFlags.Photos);
        mDiscoverListingManager.setAiFace(aiFace);
    }

    @Override
    protected List<Filter> initFilters() {
        return null;
    }

    @Override
    protected void addFiltersToRequest() {
        // Reapplied on every request; the listing is then limited to photos matching all faces in
        // the stack, one index list per face.
        mDiscoverListingManager.setSearchFileTypeFilter(Enumeration.FileTypeFlags.Photos);
        mDiscoverListingManager.setFaceSciDBIDs(getSicDBIDsForSelectedRelativeFaces());
    }

    @Override
    protected View getAdditionalHeaderContentView() {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View headerView = inflater.inflate(R.layout.ai_faces_browse_header_layout, null);
        layoutSelectedFaces = (RelativeLayout) headerView.findViewById(R.id.layout_selected_faces);
        recyclerSelectedFace = (RecyclerView) headerView.findViewById(R.id.recycler_relative_faces);
        imgSelectedFace = (CircleImageView) headerView.findViewById(R.id.img_selected_face);
        emptyView = (TextView) headerView.findViewById(R.id.emptyView);
        facesSyncingView = headerView.findViewById(R.id.faces_syncing_view);
        loadingView = headerView.findViewById(R.id.loading_view);

        // The "+N" view is inflated here but attached only when a sixth face is added to the
        // stack.
        moreFaceView = LayoutInflater.from(mContext).inflate(R.layout.layout_more_faces, null);
        tvFacesCount = (TextView) moreFaceView.findViewById(R.id.tv_more_faces_count);

        return headerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses imgSelectedFace and recyclerSelectedFace, which are only assigned in
        // getAdditionalHeaderContentView.
        addFirstSelectedImg();
        requestRelativeFaces();
        recyclerSelectedFace.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        recyclerSelectedFace.setAdapter(relativeAIFacesRecyclerAdapter);
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        // Reload first, then report false to the listener, pairing with the true sent from
        // notifyFilesDeleted.
        if (viewsListener.shouldUpdateTab()) {
            shouldRefreshFaces = true;
            requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());
            viewsListener.updateFilesAfterDelete(false);

        }
        // A deferred intro starts here once visible, and only if it was never shown.
        isFragmentVisible = true;
        if (showOnNextUpdate && !SharedPrefUtil.wasBrowseIntroShown(mContext)) {
            showOnNextUpdate = false;
            startSequence();
        }
    }

    @Override
    public void OnViewRemoved() {
        super.OnViewRemoved();
        isFragmentVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new base face chosen in possible matches is applied here: reload its thumbnail, then
        // refresh the listing and related faces.
        if (isRefreshFacesPossibleMatches) {
            isRefreshFacesPossibleMatches = false;
            shouldRefreshFaces = true;
            addFirstSelectedImg();
            onRefresh();
        }
        OnUpdateView();
    }

    @Override
    public void onRefresh() {
        // Refresh also reloads the related-faces strip, not just the listing.
        super.onRefresh();
        requestRelativeFaces();
    }

    @Override
    public int getSpanCount() {
        // Gallery columns: a portrait tablet gets 5, a landscape tablet 6, anything else 3.
        if (AppUtil.bIsTablet(mContext)) {
            if (AppUtil.isTabletProttait(mContext)) {
                return 5;
            }
            return 6;
        }
        return 3;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.faces_action_menu, menu);

        if (getResources().getBoolean(R.bool.enable_ChromeCast)) {
            casty.addMediaRouteMenuItem(menu);
        }
        final MenuItem possibleMatchesItem = menu.findItem(R.id.action_browse_possible_matches);
        // The badge shows while the first-launch flag is set; showPossibleMatches clears it and
        // invalidates the menu, so the rebuilt menu has no badge.
        if (possibleMatchesItem != null && SharedPrefUtil.wasFirstLunchPossibleFaces(mContext)) {
            ActionItemBadge.update(getActivity(), possibleMatchesItem, possibleMatchesItem.getIcon(),
                    new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.custom_badge, Color.RED, Color.RED, Color.WHITE), " ");
        }

        possibleMatchesMenuItem = menu.findItem(R.id.action_browse_possible_matches).getActionView();
        // When the action view is an ImageButton, its click is routed to onOptionsItemSelected so
        // that analytics and navigation match a normal menu tap.
        if (possibleMatchesMenuItem instanceof ImageButton) {
            ImageButton button1 = (ImageButton) possibleMatchesMenuItem;
            if (button1 != null) {
                Drawable drawable = getResources().getDrawable(R.drawable.possible_matches_icon);
                button1.setImageDrawable(drawable);
                button1.setBackgroundDrawable(null);
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOptionsItemSelected(menu.findItem(R.id.action_browse_possible_matches));
                    }
                });

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String eventName = null;
        // eventName stays null for refresh, so only possible matches and sort are tracked, and
        // every item still reaches the base handler.
        switch (item.getItemId()) {
            case R.id.action_refresh_data:
                eventName = null;
                super.onRefresh();
                requestRelativeFaces();
                break;
            case R.id.action_browse_possible_matches:
                eventName = getString(R.string.action_menu_possible_matches);
                showPossibleMatches();
                break;
            case R.id.acton_sort:
                handleSortClick(false);
                eventName = getString(R.string.sort_title);
                break;
        }
        if (eventName != null) mTracker.registerActionPerformed(getAnalyticsCurrentPageCategory(), eventName);
        return super.onOptionsItemSelected(item);
    }

    private void showPossibleMatches() {
        if (SharedPrefUtil.wasFirstLunchPossibleFaces(mContext)) {
            SharedPrefUtil.setFirstLunchPossibleFaces(mContext, false);
        }
        // Launched from the hosting Activity with request code 1000; if mContext is not an
        // Activity nothing starts, although the badge flag is already cleared.
        Intent intent = new Intent(mContext, PossibleMatchesActivity.class);
        intent.putExtra("faceToPass", aiFace);
        getActivity().invalidateOptionsMenu();
        if (mContext instanceof Activity) {
            Activity parentActivity = (Activity) mContext;
            parentActivity.startActivityForResult(intent, possibleMatchesRequestCode);
        }
    }

    private void requestRelativeFaces() {
        // Related faces are requested for the whole stack, so they depend on all selected faces,
        // not just the last.
        aiFacesManager.requestRelativeFaces(getSicDBIDsForSelectedRelativeFaces());
    }

    private void requestSearchDataForSelectedFaces() {
        requestDiscoverData(true, false, mDiscoverListingManager.getCurrentFilter());

    }

    @Override
    public void onRequestAIFacesStarted(boolean showProgress) {
        // The syncing view always appears; the loading indicator only when showProgress is set.
        facesSyncingView.setVisibility(View.VISIBLE);
        if (showProgress) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestAIFacesSuccess(List<AiFace> listAiFaces, boolean stopSync) {

        // Faces already in the stack are stripped from the received list first, so a response
        // holding only selected faces shows the empty view.
        removeSelectedFaceFromRelatives(listAiFaces);

        if (listAiFaces.size() == 0) {
            showEmptyRelativeFacesView();
        } else {
            hideEmptyRelativeFacesView();
        }
        setRelativeFaces(listAiFaces, aiFacesManager.getRelatedFacesDBIDs());
        facesSyncingView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestAIFacesFailed(ServerResponse response, boolean stopSync) {
        // On failure only the indicators hide, and the related faces shown earlier stay in place.
        facesSyncingView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onListingSuccess(ArrayList<? extends G9DiscoverObject> listingData, ArrayList<G9DiscoverObject> currentData, boolean isFresh, String location, boolean hasMoreItem, boolean shouldClearData, boolean isFromFilter) {
        super.onListingSuccess(listingData, currentData, isFresh, location, hasMoreItem, shouldClearData, isFromFilter);
    }

    private void setRelativeFaces(List<AiFace> aiFaces, List<FaceEntitiy> faceEntitiyList) {
        relativeAIFacesRecyclerAdapter.setAdapterData(aiFaces, faceEntitiyList);
    }

    private void removeSelectedFaceFromRelatives(List<AiFace> aiFaces) {
        aiFaces.removeAll(relativeFacesStack);
    }

    @Override
    public void onItemClicked(View view) {
        int index = recyclerSelectedFace.getChildAdapterPosition(view);
        // -1 is the RecyclerView no-position value, meaning the clicked view has no adapter
        // position, so the click is ignored.
        if (index == -1) {
            return;
        }
        AiFace selectedRelative = (AiFace) relativeAIFacesRecyclerAdapter.getItem(index);
        // The face is pushed before both requests so that each one includes it.
        addSelectedFace(selectedRelative);
        requestRelativeFaces();
        requestSearchDataForSelectedFaces();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Selected Faces
    ///////////////////////////////////////////////////////////////////////////

    private void addFirstSelectedImg() {
        loadFaceThumb(imgSelectedFace, aiFace);
    }

    private void addSelectedFace(AiFace aiFace) {
        // Thumbnails copy the base image width and each is shifted right by a third of it. With
        // w=90, m=30: a stack of 1 gives margin 30 and a stack of 4 gives 120. At 5, the "+N" view
        // goes at 120 showing "+1"; at 6 the text becomes "+2" and no view is added.
        int w = imgSelectedFace.getWidth();
        int m = w / 3;

        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(w, w);
        params.setMargins(m * (relativeFacesStack.size()), 0, 5, 0);
        if (relativeFacesStack.size() >= MAX_SELECTED_FACES_NO) {

            if(relativeFacesStack.size() == MAX_SELECTED_FACES_NO){
                params.setMargins(m * (relativeFacesStack.size() - 1), 0, 5, 0);
                moreFaceView.setLayoutParams(params);
                layoutSelectedFaces.addView(moreFaceView);
            }

            tvFacesCount.setText("+" + ((relativeFacesStack.size() - MAX_SELECTED_FACES_NO) + 1));
        } else {
            CircleImageView circleImageView = new CircleImageView(mContext);
            circleImageView.setLayoutParams(params);

            circleImageView.setBorderWidth(4);

            circleImageView.setBorderColor(ContextCompat.getColor(mContext, R.color.white));
            loadFaceThumb(circleImageView, aiFace);
            layoutSelectedFaces.addView(circleImageView);
        }

        // Removing the face from the adapter keeps it from being picked twice.
        relativeFacesStack.add(aiFace);
        relativeAIFacesRecyclerAdapter.removeItem(aiFace);
    }

    private TextView tvFacesCount;

    @Override
    public boolean onBackPressed() {
        // When the fragment is not attached, back is consumed without any action.
        if (!isAdded()) {
            return true;
        }
        // An open showcase takes priority and is dismissed before any face is popped.
        if (sequence.isShowCaseVisibile()) {
            sequence.dismissAllShowCases();
            return true;
        }
        if (relativeFacesStack.size() > 1 && mGalleryView.getAnimator().isLeaving()) {
            // With n faces left after the pop: above 5 only the counter changes (7 to 6 gives
            // "+1"); otherwise child n is removed, which is the "+N" view when n is 5.
            relativeFacesStack.pop();

            if (relativeFacesStack.size() > MAX_SELECTED_FACES_NO) {
                tvFacesCount.setText("+" + (relativeFacesStack.size() - MAX_SELECTED_FACES_NO));
            } else {
                layoutSelectedFaces.removeViewAt(relativeFacesStack.size());
            }

            requestRelativeFaces();
            requestSearchDataForSelectedFaces();

            return true;
        } else {
            return super.onBackPressed();
        }
    }

    private void loadFaceThumb(final CircleImageView imgAiFace, AiFace aiFace) {
        ImageLoadingUtility.getLoaderInstance(mContext).displayImage(aiFace.getFaceThumbPath(), imgAiFace, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A null bitmap leaves the current image, and a failed load changes nothing.
                if (bitmap == null) {
                    return;
                }
                imgAiFace.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // Utils
    ///////////////////////////////////////////////////////////////////////////

    private List<List<String>> getSicDBIDsForSelectedRelativeFaces() {
        // One index list per stack face, in stack order with the base face first.
        List<List<String>> listFaceDbIndexes = new ArrayList<>();
        for (AiFace aiFace : relativeFacesStack) {
            listFaceDbIndexes.add(aiFace.getFaceDBIndex());
        }
        return listFaceDbIndexes;
    }

    private void showEmptyRelativeFacesView() {
        emptyView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the recycler's space in the header while the empty text
        // shows.
        recyclerSelectedFace.setVisibility(View.INVISIBLE);
    }

    private void hideEmptyRelativeFacesView() {
        emptyView.setVisibility(View.GONE);
        recyclerSelectedFace.setVisibility(RecyclerView.VISIBLE);
    }


    ///////////////////////////////////////////////////////////////////////////
    // Sequence
    ///////////////////////////////////////////////////////////////////////////

    private void addViewToSequence(View target, String contentText, String dismissText) {
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(
                (Activity) mContext)
                .setTarget(target)
                .setDismissText(dismissText)
                .setContentText(contentText)
                .setDismissOnTouch(true)
                .build());
    }

    private void startSequence() {
        // The pref is set right after starting, so the intro runs at most once across launches.
        if (!SharedPrefUtil.wasBrowseIntroShown(mContext)) {
            sequence.startSequence();
            SharedPrefUtil.setBrowseIntroShown(mContext, true);
        }
    }

    @Override
    protected void notifyFilesDeleted(List<G9DiscoverObject> files) {
        super.notifyFilesDeleted(files);
        ArrayList<String> deletedFilePath = new ArrayList<>();
        List<String> tmp = new ArrayList<>();
        for (G9DiscoverObject item : files) {
            tmp.add(item.getFilePath());
        }
        deletedFilePath.addAll(tmp);
        // shouldRefreshFaces becomes true only when the gallery is empty and the base face alone
        // is selected; with related faces picked it stays false.
        if (mGalleryView.getRecyclerAdapter().getItemCount() == 0 && relativeFacesStack.size() <= 1) {
            shouldRefreshFaces = true;
            viewsListener.updateFilesAfterDelete(true);
            viewsListener.fillDeletedFilesList(deletedFilePath);
        } else {
            shouldRefreshFaces = false;
            viewsListener.updateFilesAfterDelete(true);
            viewsListener.fillDeletedFilesList(deletedFilePath);
        }
    }

    @Override
    public void showEmptyView(boolean show, boolean isTypeFilter) {
        // isTypeFilter is always passed as false, and the clear-filters button is hidden because
        // this screen's filters are fixed.
        super.showEmptyView(show, false);
        tvClearAllFilters.setVisibility(View.GONE);
    }

    @Override
    public void onPlayVedioLocally(String path, G9DiscoverObject discoverObject) {

    }

    @Override
    public void onPlayVedioStreaming(G9DiscoverObject discoverObject) {

    }

    @Override
    public boolean onItemLongClicked(View view) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepted only for code 1000 with RESULT_OK, a true "result" and a non-null "aiFace". The
        // new face replaces the field, stack index 0 and the manager's face, and the reload waits
        // for onResume.
        if (requestCode == possibleMatchesRequestCode && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().containsKey("result") && data.getExtras().getBoolean("result")) {
                if (data.getExtras().containsKey("aiFace")) {
                    AiFace possibleFace = (AiFace) data.getSerializableExtra("aiFace");
                    if (possibleFace != null) {
                        aiFace = possibleFace;
                        relativeFacesStack.set(0, possibleFace);
                        mDiscoverListingManager.setAiFace(possibleFace);
                        isRefreshFacesPossibleMatches = true;
                    }
                }
            }
        }
    }

    @Override
    public void onLoadSuccess(View topGalleryLayoutView) {
        if (!isAdded()) {
            return;
        }
        // Two showcase steps target the top of the gallery and the possible-matches action view,
        // which onCreateOptionsMenu assigns.
        addViewToSequence(topGalleryLayoutView, mContext.getString(R.string.browse_face_showcase_text), mContext.getString(R.string.showcase_ok));
        addViewToSequence(possibleMatchesMenuItem, mContext.getString(R.string.possible_matches_showcase_text), mContext.getString(R.string.showcase_ok));
        // Starts now if visible; otherwise the next OnUpdateView starts it.
        if (isFragmentVisible) {
            startSequence();
        } else {
            showOnNextUpdate = true;
        }
    }

    @Override
    public void OnUnFavoriteItems(ArrayList<String> favoriteUnmarkedFiles) {
        // Favorite changes are forwarded only when a listener is attached.
        if (onUpdateFavoriteStatusInActivityListener != null)
            onUpdateFavoriteStatusInActivityListener.OnUnFavoriteItems(favoriteUnmarkedFiles);
    }

    @Override
    public void OnFavoriteItems(ArrayList<String> favoriteUnmarkedFiles) {
        if (onUpdateFavoriteStatusInActivityListener != null)
            onUpdateFavoriteStatusInActivityListener.OnFavoriteItems(favoriteUnmarkedFiles);
    }

    @Override
    public String getAnalyticsCurrentPageCategory() {
        return "Faces Browse";
    }

    @Override
    public String getAnalyticsCurrentPageName() {
        return "AI Faces Browse Screen";
    }

    @Override
    protected void handleBackPressed() {

    }
}
