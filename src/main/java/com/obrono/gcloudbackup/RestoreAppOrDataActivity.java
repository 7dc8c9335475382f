/*
 * Shows a restore screen with two tabs. Each tab hosts its own activity, phone data or apps data.
 * Both are started with the same two extras copied from this activity's launch intent. Two buttons
 * outside the tab widget switch tabs, whose strip is hidden, and swap their own backgrounds to
 * mark the active one.
 */
package com.obrono.gcloudbackup;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

public class RestoreAppOrDataActivity extends TabActivity implements OnClickListener{

	private TabHost tabHost;

	Button btnMyData,btnAppsData;

	boolean RegistrationDataSelection;
	boolean bDeleteView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_restore);
		tabHost = getTabHost();

		tabHost.getTabWidget().setStripEnabled(false);

		btnMyData =(Button)findViewById(R.id.btnMyData);
		btnAppsData =(Button)findViewById(R.id.btnAppsData);

		btnMyData.setOnClickListener(this);
		btnAppsData.setOnClickListener(this);

		Intent oIntent = getIntent();
		// With no extras, the defaults are true and false. These values are forwarded unchanged to
		// both tabs.
		RegistrationDataSelection = oIntent.getBooleanExtra("RegistrationDataSelection", true);
		bDeleteView = oIntent.getBooleanExtra("deleteViewOnly", false);

		setTabs();

	}

	private void setTabs()
	{
		// Order sets the tab indices: phone data is 0 and apps data is 1, which onClick depends
		// on.
		addTab(getString(R.string.Phone_Data), R.drawable.tab_dashboard, RestoreActivity.class);
		addTab(getString(R.string.Apps_Data), R.drawable.tab_restore, RestoreAppsDataActivity.class);
	}

	private void addTab(String labelId, int drawableId, Class<?> c)
	{
		Intent intent = new Intent(this, c);
		intent.putExtra("RegistrationDataSelection", RegistrationDataSelection);
		intent.putExtra("deleteViewOnly", bDeleteView);
		// The tag is "tab" plus the label, so the two labels must differ for the tags to be
		// unique.
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator_selections, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.txtTabTitleSelect);
		title.setText(labelId);

		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
		case R.id.btnMyData: 
			tabHost.setCurrentTab(0);
			// Backgrounds change only on click. Before the first click, the buttons look as the
			// layout defines them.
			btnMyData.setBackgroundResource(R.drawable.custom_btntab_selected);
			btnAppsData.setBackgroundResource(R.drawable.custom_btntab_unselected);
			break;
		case R.id.btnAppsData: 
			tabHost.setCurrentTab(1);
			btnMyData.setBackgroundResource(R.drawable.custom_btntab_unselected);
			btnAppsData.setBackgroundResource(R.drawable.custom_btntab_selected);
			break;
		}



	}
}
