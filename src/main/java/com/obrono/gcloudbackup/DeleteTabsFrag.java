/*
 * Builds a two-tab TabHost whose tab contents are FrameLayouts given fixed holder ids, which also
 * serve as containers for the tab fragments. A tap on either custom button only selects a tab. The
 * TabHost then calls onTabChanged, and updateTab restyles the buttons, records nCurrentTab, and
 * either commits a new DeleteOrdinaryFrag or DeleteAppsFrag into that holder or refreshes the
 * visible one. bCreated holds back tab events until onActivityCreated has run handleOnCreate,
 * which shows the remembered tab.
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
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

public class DeleteTabsFrag extends BaseFragment implements OnClickListener, OnTabChangeListener{
	private static final String DELETE_APPS_TAG = "DELETE_APPS";
	private static final String DELETE_ORDINARY_TAG = "DELETE_ORDINARY";
	/**
	 * Set in onAttach and used for the tablet flag and the activity's fragment manager, so it must
	 * be attached before onCreateView runs.
	 */
	private BaseFragmentActivity mContext;
	private Button btnMyData;
	private Button btnAppsData;
	private TabHost mTabHost;
	/**
	 * 0 means the phone-data tab and 1 the apps-data tab. Because it is a field, it keeps the last
	 * choice across view rebuilds.
	 */
	private int nCurrentTab = 0;
	private FrameLayout tab_1;
	private FrameLayout tab_2;
	private boolean bCreated = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mContext = (BaseFragmentActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View oRootView = inflater.inflate(R.layout.tabs_container, container, false);
		
		mTabHost = (TabHost) oRootView.findViewById(android.R.id.tabhost);
		btnMyData = (Button) oRootView.findViewById(R.id.btnMyData);
		btnAppsData = (Button) oRootView.findViewById(R.id.btnAppsData);
		
		tab_1 = (FrameLayout) oRootView.findViewById(R.id.tab_1);
		tab_2 = (FrameLayout) oRootView.findViewById(R.id.tab_2);
		
		// Reassigning ids to 11 and 12 lets setTabs and updateTab address the same views through
		// getHolderId, so this must happen before setTabs.
		tab_1.setId(getHolderId(true));
		tab_2.setId(getHolderId(false));
		
		btnMyData.setOnClickListener(this);
		btnAppsData.setOnClickListener(this);
		mTabHost.setOnTabChangedListener(this);
		setTabs();
		return oRootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		handleOnCreate();
	}
	
	private void setTabs(){
		if (mContext.bIsTabletGeneral){
			btnMyData.setTextSize(18);
			btnAppsData.setTextSize(18);
		}
		// setup() is required before addTab on a TabHost obtained with findViewById rather than
		// through a TabActivity.
		mTabHost.setup();
		mTabHost.addTab(newTab(DELETE_ORDINARY_TAG, R.string.Phone_Data, getHolderId(true)));
		mTabHost.addTab(newTab(DELETE_APPS_TAG, R.string.Apps_Data, getHolderId(false)));
	}
	
	private TabSpec newTab(String tag, int labelId, int tabContentId) {
		TabSpec oTabSpec = mTabHost.newTabSpec(tag);
		oTabSpec.setIndicator(getString(labelId));
		oTabSpec.setContent(tabContentId);
		return oTabSpec;
	}
	
	private void handleOnCreate(){
		bCreated = true;
		// setCurrentTab does nothing when that index is already current, so the tab is refreshed
		// explicitly below instead of relying on onTabChanged.
		mTabHost.setCurrentTab(nCurrentTab);
		
		if(nCurrentTab == 0)
			updateTab(DELETE_ORDINARY_TAG, getHolderId(true));
		else
			updateTab(DELETE_APPS_TAG, getHolderId(false));
	}
	
	@Override
	public void onTabChanged(String sTabId) {
		// Tab changes raised while the tabs are still being added arrive before handleOnCreate.
		// Ignoring them avoids fragment transactions before the activity is created.
		if (bCreated){
			if(sTabId.equals(DELETE_ORDINARY_TAG))
				updateTab(sTabId, getHolderId(true));
			else
				updateTab(sTabId, getHolderId(false));
		}
			
	}
	
	private void updateTab(String sTabId, int placeHolder) {
		// The holder id decides the styling: the selected button gets the selected background and
		// the secondary text color, the other gets the reverse.
		if (placeHolder == getHolderId(true)) {
			nCurrentTab = 0;
			btnMyData.setBackgroundResource(R.drawable.tab_btn_bg_selected);
			btnAppsData.setBackgroundResource(R.drawable.tab_btn_bg_unselected);
			
			btnMyData.setTextColor(getResources().getColor(R.color.textview_color_secondary));
			btnAppsData.setTextColor(getResources().getColor(R.color.textview_color_primary));
		} else {
			nCurrentTab = 1;
			btnMyData.setBackgroundResource(R.drawable.tab_btn_bg_unselected);
			btnAppsData.setBackgroundResource(R.drawable.tab_btn_bg_selected);
			
			btnMyData.setTextColor(getResources().getColor(R.color.textview_color_primary));
			btnAppsData.setTextColor(getResources().getColor(R.color.textview_color_secondary));
		}
			
		BaseFragment currentFrag = (BaseFragment) mContext.FM.findFragmentByTag(sTabId);
		BaseFragment newFrag;
		Bundle args = new Bundle();
		
		// A new fragment is committed when none is registered under the tag or the registered one
		// is not visible, for example after switching away from it. Otherwise the visible one is
		// only refreshed with its own arguments.
		if (currentFrag == null || !currentFrag.isVisible()) {
			
			if (sTabId.equals(DELETE_ORDINARY_TAG)) 
				newFrag = new DeleteOrdinaryFrag();
			else
				newFrag = new DeleteAppsFrag();
			newFrag.setArguments(args);
			mContext.FM.beginTransaction().replace(placeHolder, newFrag, sTabId)
					.commitAllowingStateLoss();
		} else {
			args = currentFrag.getArguments();
			currentFrag.updateView(args);
		}
	}

	@Override
	public void onClick(View view) {
		// The buttons only move the TabHost; the restyling and fragment swap follow through
		// onTabChanged.
		switch (view.getId()) {
		case R.id.btnMyData:
			mTabHost.setCurrentTab(0);
			
			break;
		case R.id.btnAppsData:
			mTabHost.setCurrentTab(1);
			
			break;
		}
	}
	
	private int getHolderId(boolean first){
		return first ? 11 : 12;
	}
	
	/**
	 * Returns null if the selected tab's fragment has not been committed and executed yet.
	 */
	public BaseFragment getCurrentFrag(){
		BaseFragment oCurrentFrag; 
		
		if(nCurrentTab == 0)
			oCurrentFrag = (BaseFragment) mContext.FM.findFragmentByTag(DELETE_ORDINARY_TAG);
		else
			oCurrentFrag = (BaseFragment) mContext.FM.findFragmentByTag(DELETE_APPS_TAG);
		
		return oCurrentFrag;
	}
	
	@Override
	public void updateView(Bundle args) {
		handleOnCreate();
	}
	
	@Override
	public void onBackPressed() {
		BaseFragment oCurrentFrag = getCurrentFrag();
		if (oCurrentFrag != null)
			oCurrentFrag.onBackPressed();
	}
}
