/*
 * Two-tab restore screen: a TabHost whose tab contents are two frame containers, with the selected
 * tab's fragment swapped into its container through the host activity's fragment manager.
 * onCreateView gives the containers fixed ids and registers the tabs. onActivityCreated then calls
 * handleOnCreate, which sets bCreated and shows the tab in nCurrentTab. Later, the two custom
 * buttons call setCurrentTab, and onTabChanged hands the tag to updateTab, which restyles the
 * buttons, records nCurrentTab and either refreshes or replaces the fragment. doOnStop and
 * onBackPressed pass through to whichever fragment getCurrentFrag finds.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

import com.obrono.UI.Fragment.MyCloudFrag;

public class RestoreTabsFrag extends BaseFragment implements
        OnClickListener, OnTabChangeListener {

    private static final String RESTORE_APPS_TAG = "RESTORE_APPS";
    /**
     * Both tags also serve as fragment tags in the activity's fragment manager.
     */
    static final String RESTORE_ORDINARY_TAG = "RESTORE_ORDINARY";
    private BaseFragmentActivity mContext;
    private TabHost mTabHost;
    private FrameLayout tab_1, tab_2;
    private Button btnAppsData, btnMyData;
    /**
     * Index of the selected tab: 0 for ordinary data, 1 for apps. handleOnCreate reads it, so
     * setting it before the view is created picks the opening tab.
     */
    public int nCurrentTab = 0;
    private RelativeLayout rlHeader;
    /**
     * Stays false until handleOnCreate runs, so tab-change events fired while setTabs adds tabs
     * start no fragment transactions.
     */
    private boolean bCreated = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseFragmentActivity; any other activity fails this cast.
        mContext = (BaseFragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabs_container, container, false);
        mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        btnMyData = (Button) view.findViewById(R.id.btnMyData);
        btnAppsData = (Button) view.findViewById(R.id.btnAppsData);
        tab_1 = (FrameLayout) view.findViewById(R.id.tab_1);
        tab_2 = (FrameLayout) view.findViewById(R.id.tab_2);
        rlHeader = (RelativeLayout) view.findViewById(R.id.rlHeader);
        // The ids must change before setTabs, because each TabSpec finds its content view by these
        // ids.
        tab_1.setId(getHolderId(true));
        tab_2.setId(getHolderId(false));
        btnMyData.setOnClickListener(this);
        btnAppsData.setOnClickListener(this);
        mTabHost.setOnTabChangedListener(this);
        vManageTabHeaderVisibility(true);
        setTabs();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleOnCreate();
    }

    private void setTabs() {
        if (mContext.bIsTabletGeneral) {
            btnMyData.setTextSize(18);
            btnAppsData.setTextSize(18);
        }
        // setup() must precede addTab for a TabHost inflated from a layout rather than hosted by a
        // TabActivity.
        mTabHost.setup();
        mTabHost.addTab(newTab(RESTORE_ORDINARY_TAG, R.string.Phone_Data,
                getHolderId(true)));
        mTabHost.addTab(newTab(RESTORE_APPS_TAG, R.string.Apps_Data,
                getHolderId(false)));
    }

    private TabHost.TabSpec newTab(String tag, int labelId, int tabContentId) {
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
        tabSpec.setIndicator(getString(labelId));
        tabSpec.setContent(tabContentId);
        return tabSpec;
    }

    private void handleOnCreate() {
        bCreated = true;
        // If nCurrentTab is already the current tab, TabHost fires no change event, so updateTab
        // is called directly to put the fragment in place.
        mTabHost.setCurrentTab(nCurrentTab);
        if (nCurrentTab == 0) {
            updateTab(RESTORE_ORDINARY_TAG, getHolderId(true));
        } else {
            updateTab(RESTORE_APPS_TAG, getHolderId(false));
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        if (bCreated) {
            if (tabId.equals(RESTORE_ORDINARY_TAG)) {
                updateTab(tabId, getHolderId(true));
            } else {
                updateTab(tabId, getHolderId(false));
            }
        }
    }

    /**
     * placeholder decides the styling and nCurrentTab: 9 gives tab 0, and anything else gives tab
     * 1. The selected button gets the selected background and the secondary text color.
     */
    private void updateTab(String tabId, int placeholder) {
        if (placeholder == getHolderId(true)) {
            nCurrentTab = 0;
            btnMyData.setBackgroundResource(R.drawable.tab_btn_bg_selected);
            btnAppsData.setBackgroundResource(R.drawable.tab_btn_bg_unselected);
            btnMyData.setTextColor(getResources().getColor(
                    R.color.textview_color_secondary));
            btnAppsData.setTextColor(getResources().getColor(
                    R.color.textview_color_primary));
        } else {
            nCurrentTab = 1;
            btnMyData.setBackgroundResource(R.drawable.tab_btn_bg_unselected);
            btnAppsData.setBackgroundResource(R.drawable.tab_btn_bg_selected);
            btnMyData.setTextColor(getResources().getColor(
                    R.color.textview_color_primary));
            btnAppsData.setTextColor(getResources().getColor(
                    R.color.textview_color_secondary));
        }

        BaseFragment fragment = (BaseFragment) mContext.getSupportFragmentManager().findFragmentByTag(tabId);
        final Bundle extra = new Bundle();

        // A visible fragment under this tag is refreshed with its own arguments instead of being
        // recreated.
        if (fragment != null && fragment.isVisible()) {
            final Bundle existingArgs = fragment.getArguments();
            fragment.updateView(existingArgs);
        } else {
            if (tabId.equals(RESTORE_ORDINARY_TAG)) {
                fragment = new MyCloudFrag();
            } else {
                fragment = new RestoreAppsFrag();
            }
            fragment.setArguments(extra);
            // Replaces whatever the container holds and tags the new fragment with tabId so
            // getCurrentFrag can find it. commitAllowingStateLoss lets the swap run even after
            // state was saved, but the change may then be lost on restore.
            mContext.getSupportFragmentManager().beginTransaction()
                    .replace(placeholder, fragment, tabId)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMyData:
                // setCurrentTab fires onTabChanged, which swaps the fragment.
                mTabHost.setCurrentTab(0);
                break;
            case R.id.btnAppsData:
                mTabHost.setCurrentTab(1);
                break;
        }
    }

    /**
     * true shows the header; false uses GONE, so the header takes no layout space.
     */
    public void vManageTabHeaderVisibility(boolean model) {
        if (model) {
            rlHeader.setVisibility(View.VISIBLE);
        } else {
            rlHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void doOnStop() {
        BaseFragment fragment;
        fragment = getCurrentFrag();
        // Forwards nothing when no fragment has been added yet.
        if (fragment != null) {
            fragment.doOnStop();
        }
    }

    /**
     * Example: true gives 9 and false gives 10. These values serve as container ids, tab content
     * ids and replace targets, so they must stay distinct and agree across all three.
     */
    private int getHolderId(boolean bFirst) {
        int ID = 0;
        if (bFirst) {
            ID = 9;
        } else {
            ID = 10;
        }

        return ID;
    }

    /**
     * Returns null until a fragment for the current tab has been added under its tag.
     */
    public BaseFragment getCurrentFrag() {
        BaseFragment fragment;

        if (nCurrentTab == 0) {
            fragment = (BaseFragment) mContext.getSupportFragmentManager().findFragmentByTag(RESTORE_ORDINARY_TAG);
        } else {
            fragment = (BaseFragment) mContext.getSupportFragmentManager().findFragmentByTag(RESTORE_APPS_TAG);
        }

        return fragment;
    }

    @Override
    public void updateView(Bundle extra) {
        // Re-applies nCurrentTab as on first creation, refreshing or recreating that tab's
        // fragment.
        handleOnCreate();
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment;

        fragment = getCurrentFrag();
        if (fragment != null) {
            fragment.onBackPressed();
        }
    }

}
