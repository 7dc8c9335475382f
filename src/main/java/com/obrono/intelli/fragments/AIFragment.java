/*
 * Shows a list of AI feature types. A tap on a row opens AIActivity for that type with request
 * code 189. It also supplies the tab's menu: search, a daily-gift dialog and a dynamic-offer
 * screen, with some of these actions tracked. The host activity must implement both the
 * views-retrieval and the tab-highlight interfaces, checked when the fragment attaches. On each
 * update it resets the shared toolbar and filter bar and clears the tab's first-visit highlight.
 */
package com.obrono.intelli.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.AIActivity;
import com.obrono.intelli.activities.DynamicOfferActivity;
import com.obrono.intelli.adapters.AIAdapter;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.DailyGiftManagerListener;
import com.obrono.intelli.entities.RecyclerViewClickListener;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.DailyGiftManager;
import com.obrono.intelli.utility.SharedPrefUtil;

public class AIFragment extends BaseFragment implements RecyclerViewClickListener {


    private AIAdapter mAdapter;
    private BaseDiscoverFragment.RetrievingViewsListener viewsListener;
    private HideAITabHighlight hideHighlightListener;
    @BindView(R.id.rv_ai)
    RecyclerView mRecycler;


    // <editor-fold desc="Fragment Life Cycle">

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface fails fast here with a clear message, not
        // later with a ClassCastException on first use.
        try {
            viewsListener = (BaseDiscoverFragment.RetrievingViewsListener) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException(getActivity().toString() + " must implement RetrievingViewsListener");
        }

        try {
            hideHighlightListener = (HideAITabHighlight) getActivity();
        } catch (ClassCastException e) {
            throw new IllegalStateException(getActivity().toString() + " must implement HideAITabHighlight");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items that other fragments inflated, so only this tab's menu shows.
        // Backup-only users get an empty menu.
        menu.clear();
        if (mUserInfoUtil.getIsBackupOnly()) return;

        inflater.inflate(R.menu.ai_action_menu, menu);
        menu.findItem(R.id.action_daily_gift);
        menu.findItem(R.id.action_dynamic_gift);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only a search click is reported as handled here; the gift actions still fall through to
        // super.
        boolean isSearchClicked = false;
        String action = null;
        switch (item.getItemId()) {
            case R.id.action_search:
                viewsListener.searchClicked();
                action = getString(R.string.search_hint);
                isSearchClicked = true;
                break;
            case R.id.action_daily_gift:
                DailyGiftManagerListener dailyGiftManagerListener = new DailyGiftManagerListener() {

                    @Override
                    public void onGiftGiven() {
                        // After a gift, an account that requires sync is flagged for a forced info
                        // sync; any other account is flagged for a dashboard refresh.
                        if (mAccountInfoUtil.accountStatusRequireSync()) {
                            SharedPrefUtil.setShouldForceSyncInfo(mContext, true);
                        } else {
                            SharedPrefUtil.setshouldRefreshDashboard(mContext, true);
                        }

                    }
                };
                DailyGiftManager dailyGiftManager = new DailyGiftManager((BaseFragmentActivity) getActivity(), dailyGiftManagerListener);
                dailyGiftManager.showDialog();
                action = getString(R.string.dgd_subtitle_amount_text);
                break;
            case R.id.action_dynamic_gift:
                Intent dynamicIntent = new Intent(mContext, DynamicOfferActivity.class);
                // Started from the activity, so result 55 goes to the activity, not to this
                // fragment. action stays null, so this choice is not tracked.
                getActivity().startActivityForResult(dynamicIntent, 55);
                break;
        }
        if (action != null)
            mTracker.registerActionPerformed("A.I.", action);
        return isSearchClicked ? true : super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_ai, null);
        // Binding must happen before onViewCreated, which uses mRecycler.
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new AIAdapter(mContext, this);
        mRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's items
        // change.
        mRecycler.setHasFixedSize(true);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void OnUpdateView() {
        super.OnUpdateView();
        // An action mode still running from another screen is ended when this tab appears.
        if (viewsListener.getDiscoverActionMode().isActionsModStarted) {
            viewsListener.getDiscoverActionMode().setCallBack(null);
            viewsListener.getDiscoverActionMode().finish();
        }
        viewsListener.getBottomFiltersMenu().setVisibility(View.GONE);
        viewsListener.setToolbarHomeAsBack(false);
        getActivity().setTitle("");
        // The highlight is cleared only once: moving the status from Highlighted to Clicked stops
        // this branch from running on later updates.
        if (SharedPrefUtil.getAITabHighlightedStatus(mContext) == Enumeration.AITabHighlightStatus.Highlighted.ordinal()) {
            //user has clicked on A.I tab, so highlight needs to turn off
            SharedPrefUtil.setAITabHighlightedStatus(mContext, Enumeration.AITabHighlightStatus.Clicked.ordinal());
            hideHighlightListener.onHideAiTabHighlight();
        }
    }

    @Override
    public void OnViewRemoved() {
        super.OnViewRemoved();
    }

    @Override
    public void onItemClicked(View view) {
        int position = mRecycler.getChildAdapterPosition(view);
        // getChildAdapterPosition returns -1 (NO_POSITION) for a view that is not bound, for
        // example while it is being removed, so such taps are ignored.
        if (position >= 0) {
            Enumeration.AItypes aItype = mAdapter.getItem(position);
            AIActivity.startActivityWithResult(mContext, 189, aItype);
        }
    }

    @Override
    public boolean onItemLongClicked(View view) {
        // Long clicks are not consumed.
        return false;
    }

    @Override
    public boolean onBackPressed() {

        return super.onBackPressed();
    }

    /**
     * The host activity implements this to remove the highlight from the AI tab; onAttach enforces
     * it.
     */
    public interface HideAITabHighlight {
        public void onHideAiTabHighlight();
    }
}
