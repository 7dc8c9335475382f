/*
 * Hosts a tags list and a browse screen as child fragments. The browse screen is opened either by
 * a tag click or by a text or voice search from the activity's MaterialSearchView. The tags
 * fragment is added once per onCreate. The browse fragment is reused and stacked on top with a
 * back-stack entry. On back, the browse screen is popped, the tags animation plays in reverse only
 * if it was opened by a tag, and the tags may reload after a delay. Favorite events from the
 * browse screen go to an outer listener.
 */
package com.obrono.intelli.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.alexvasilkov.android.commons.utils.Views;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.AIActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.entities.ai.SmartTag;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;

public class AITabFragment extends BaseFragment implements AITagsFragment.TagClickedListener, BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener {
    /**
     * Looked up in the activity's view tree, not in this fragment's layout, so it is shared with
     * the host toolbar.
     */
    protected MaterialSearchView searchView;
    private BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener onUpdateFavoriteStatusInActivityListener;

    private AITagsFragment aiFragment;
    private AIBrowseFragment aiBrowseFragment;
    /**
     * True when the browse screen was opened by a search and false for a tag. It decides whether
     * back plays the reversed tags animation.
     */
    private boolean searchTags = false;
    /**
     * Read from the browse screen on back and reset right after use.
     */
    private boolean shouldRefreshTag = false;
    /**
     * Set in onCreate and cleared on first view creation, so a recreated view of the retained
     * instance does not add the tags fragment a second time.
     */
    private boolean shouldAddFragment = false;

    private BaseDiscoverFragment.RetrievingViewsListener viewsListener;

    public void setOnUpdateFavoriteStatusInActivityListener(BaseDiscoverFragment.OnUpdateFavoriteStatusInActivityListener onUpdateFavoriteStatusInActivityListener) {
        this.onUpdateFavoriteStatusInActivityListener = onUpdateFavoriteStatusInActivityListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            viewsListener = (BaseDiscoverFragment.RetrievingViewsListener) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException(getActivity().toString() + " must implement RetrievingViewsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Dropping the saved child-fragment state keeps the child manager from restoring old
        // children next to the fresh tags fragment.
        if ((savedInstanceState != null) && (savedInstanceState.get("android:support:fragments")) != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        shouldAddFragment = true;
        aiFragment = new AITagsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_aitab, null);
        // The listener is set again on each view creation.
        aiFragment.setTagClickedListener(this);
        if (shouldAddFragment) {
            shouldAddFragment = false;
            replaceFragment(aiFragment, false, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initSearch needs this view, so the lookup comes first.
        searchView = Views.find(getActivity(), R.id.search_view);
        initSearch();
    }


    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (aiFragment != null)
            aiFragment.setMenuVisibility(menuVisible);
        if (aiBrowseFragment != null)
            aiBrowseFragment.setMenuVisibility(menuVisible);
    }

    @Override
    public void OnUpdateView() {
        // Goes to the topmost child in the container, the browse screen while it is shown.
        super.OnUpdateView();
        //send Event To Child Fragmnet
        getCurrentFragment().OnUpdateView();
    }

    @Override
    public void OnViewRemoved() {
        super.OnViewRemoved();

        // An open search overlay would stay on screen after the tab is left, so it is closed here.
        if (searchView != null)
            if (searchView.isSearchOpen()) {
                searchView.closeSearch();
            }
        if (aiFragment != null)
            aiFragment.OnViewRemoved();
        if (aiBrowseFragment != null)
            aiBrowseFragment.OnViewRemoved();
    }


    // <editor-fold desc="Fragment Navigation">
    protected void replaceFragment(BaseFragment fragment, boolean addToBackStack, boolean animate) {
        // getChildFragmentManager throws when the fragment is not attached, so nothing is
        // committed then.
        if (!isAdded()) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Adds on top rather than replacing, so the tags list stays under the browse screen.
        ft.add(com.myapp.base.R.id.container, fragment, fragment.getClass().getName());
        if (animate) {
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        if (addToBackStack) {
            ft.addToBackStack(fragment.getClass().getName());
        }
        ft.commit();
    }
    // </editor-fold>

    // <editor-fold desc="Fragment OnClickListeners">

    @Override
    public boolean onBackPressed() {

        // tutorial showcase visible: let the tags fragment handle back
        if (aiFragment != null)
            if (aiFragment.sequence.isShowCaseVisibile()) {
                // While the tutorial showcase is visible, back always goes to it, whatever the
                // tags fragment returns.
                aiFragment.onBackPressed();
                return true;
            }

        if (aiBrowseFragment != null) {

            //let the browse fragment handle back first
            if (aiBrowseFragment.onBackPressed()) {
                return true;
            } else {   // Tags List> pop and refresh when required
                // The browse screen did not consume back: pop it, restore the AI page title, and
                // copy its refresh flag before clearing the reference.
                getChildFragmentManager().popBackStack();

                aiBrowseFragment.onNavigationUpdate(getString(R.string.title_AIPageFragment), true);
                shouldRefreshTag = aiBrowseFragment.shouldRefreshTags;
                aiBrowseFragment = null;
                if (!searchTags)
                    aiFragment.animateTagsReversed();

                if (shouldRefreshTag)
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            aiFragment.requestTags(true);
                        }
                    }, 500);

                shouldRefreshTag = false;
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onTagClickedListener(SmartTag smartTag) {
        searchTags = false;
        if (aiBrowseFragment == null) {
            // One browse fragment is created lazily and reused for later tag clicks and searches.
            aiBrowseFragment = new AIBrowseFragment();
            aiBrowseFragment.setOnUpdateFavoriteStatusInActivityListener(this);
        }
        /*
        * Here Mean Tags Clicked so Remove Previous Query
        * */
        Bundle b = new Bundle();
        // A new bundle replaces the arguments, so an earlier search query is not carried over.
        b.putSerializable("TagSearched", smartTag);
        aiBrowseFragment.setArguments(b);
        replaceFragment(aiBrowseFragment, true, true);
    }

    public BaseFragment getCurrentFragment() {

        return (BaseFragment) getChildFragmentManager().findFragmentById(com.myapp.base.R.id.container);
    }
// </editor-fold>


    // <editor-fold desc="Search View Voice Functionality">

    //mic for voice Search
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Voice recognition results come back with request code 9999; RecognizerIntent orders them
        // best match first, so only the first is used, and empty text is ignored.
        if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                String searchWrd = results.get(0);

                if (!TextUtils.isEmpty(searchWrd)) {
                    // Shows the spoken text in the search box without submitting it again, since
                    // submitSearch is called directly.
                    searchView.setQuery(searchWrd, false);
                    submitSearch(searchWrd);
                }

            }

            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    public MaterialSearchView getSearchView() {
        return searchView;
    }

    public void submitSearch(String query) {
        searchTags = true;
        // With the browse screen hidden, the query travels in fresh arguments and a new stacked
        // screen; when it is already visible, the query is updated in place with no new back-stack
        // entry.
        if (aiBrowseFragment == null) {
            aiBrowseFragment = new AIBrowseFragment();
            aiBrowseFragment.setOnUpdateFavoriteStatusInActivityListener(this);
        }
        if (!aiBrowseFragment.isVisible()) {
            Bundle b = new Bundle();
            b.putString("SearchQuery", query);
            aiBrowseFragment.setArguments(b);
            replaceFragment(aiBrowseFragment, true, true);
        } else {
            aiBrowseFragment.updateArguments(query);
        }
        // Clearing focus and closing the overlay brings back the app bar through
        // onSearchViewClosed.
        searchView.clearFocus();
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        }
    }

    private void initSearch() {

        // Voice search launches recognition, whose result returns through onActivityResult.
        searchView.setAnimationDuration(1000);
        searchView.setVoiceSearch(true);
        searchView.setVoiceIcon(getResources().getDrawable(R.drawable.ic_microphone));

        //Listners
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                submitSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true without action means typing does not filter anything; only
                // submits do.
                return true;
            }
        });

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //SearchSuggestion Clicked
                String query = adapterView.getItemAtPosition(position).toString();
                submitSearch(query);
            }
        });

        // The host must be an AIActivity; the casts below fail otherwise.
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                ((AIActivity) getActivity()).switchAppBarOnOff(true);

            }

            @Override
            public void onSearchViewClosed() {
                ((AIActivity) getActivity()).switchAppBarOnOff(false);
            }
        });

    }
// </editor-fold>

    @Override
    public void OnUnFavoriteItems(ArrayList<String> IDs) {
        // Favorite changes are forwarded only when an outer listener is set; otherwise they are
        // dropped.
        if (onUpdateFavoriteStatusInActivityListener != null) {
            onUpdateFavoriteStatusInActivityListener.OnUnFavoriteItems(IDs);
        }

    }

    @Override
    public void OnFavoriteItems(ArrayList<String> IDs) {
        if (onUpdateFavoriteStatusInActivityListener != null) {
            onUpdateFavoriteStatusInActivityListener.OnFavoriteItems(IDs);
        }
    }
}
