/*
 * Shows two child activities as tabs and switches them with two buttons in place of the stock tab
 * strip. onCreate finds the views, reads the tablet flag and the registration flag, then setTabs
 * adds the phone-data tab at index 0 and the apps-data tab at index 1, and each tab's intent
 * carries the same flag. onClick selects a tab by index and swaps the two button backgrounds.
 * onBackPressed resets static state on AppsDataSelectionActivity, then passes back handling to a
 * DashboardActivity parent or to the default behaviour.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;

/*
 * This activity will contain two tabs AppsDataSelectionActivity and
 * DataSelectionActivity.
 */

public class AppsOrDataSelectionActivity extends BaseTabActivity implements
		View.OnClickListener {

	/**
	 * The enclosing activity when this one is hosted inside another, otherwise this activity
	 * itself; onBackPressed checks its type to decide who handles back.
	 */
	private Context parentContext;
	// Local vars

	private boolean RegistrationDataSelection;
	private Button btnMyData, btnAppsData;
	private TabHost tabHost;
	private TabWidget tabWidget;
	private boolean bIsTablet;

	/**
	 * Called when the activity is first created.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set activity layout
		setContentView(R.layout.tabs_container);

		// Initialize layout components
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		btnMyData = (Button) findViewById(R.id.btnMyData);
		btnAppsData = (Button) findViewById(R.id.btnAppsData);

		// Set grouped button listeners
		btnMyData.setOnClickListener(this);
		btnAppsData.setOnClickListener(this);

		// hide default tab strip (use buttons instead)
		tabWidget.setStripEnabled(false);

		// Set parent context
		parentContext = (getParent() != null) ? getParent() : this;

		// Read from a boolean resource; setTabs uses it to enlarge the button text to 18.
		bIsTablet = this.getResources().getBoolean(R.bool.IsTablet);
		// Get Passed Intent Params
		RegistrationDataSelection = getIntent().getBooleanExtra(
				"RegistrationDataSelection", true);

		// Must run after the registration flag is read, because addTab copies it into each tab's
		// intent; when the extra is absent the flag defaults to true.
		setTabs();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void setTabs() {
		if (bIsTablet) {
			btnMyData.setTextSize(18);
			btnAppsData.setTextSize(18);
		}
		// The order of these calls fixes the tab indexes, so phone data is 0 and apps data is 1,
		// matching the setCurrentTab values in onClick.
		addTab(getString(R.string.Phone_Data), 0, DataSelectionActivity.class);
		addTab(getString(R.string.Apps_Data), 0, AppsDataSelectionActivity.class);
	}

	private void addTab(String labelId, int drawableId, Class<?> c) {
		Intent intent = new Intent(this, c);
		intent.putExtra("RegistrationDataSelection", RegistrationDataSelection);
		// The label string is used both as the tab's tag and as its indicator text.
		TabHost.TabSpec spec = tabHost.newTabSpec(labelId);

		// setting Title for the Tab
		spec.setIndicator(labelId);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMyData:
			tabHost.setCurrentTab(0);
			btnMyData.setBackgroundResource(R.drawable.tab_btn_bg_selected);
			btnAppsData.setBackgroundResource(R.drawable.tab_btn_bg_unselected);
			break;
		case R.id.btnAppsData:
			tabHost.setCurrentTab(1);
			btnMyData.setBackgroundResource(R.drawable.tab_btn_bg_unselected);
			btnAppsData.setBackgroundResource(R.drawable.tab_btn_bg_selected);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Resets these static fields to null and true before leaving, whichever branch then
		// handles back.
		AppsDataSelectionActivity.hmCheckTemp = null;
		AppsDataSelectionActivity.bLoadDataCountAndSize = true;
		if (parentContext instanceof DashboardActivity) {
			((DashboardActivity) parentContext).handleBackpressedForChild();
		} else
			super.onBackPressed();
	}

}
