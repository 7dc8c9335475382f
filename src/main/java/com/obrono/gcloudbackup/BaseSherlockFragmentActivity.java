/*
 * Base activity for screens that use the support action bar. It layers the window action bar style
 * over the applied theme, stores the bar in AB during onCreate, and offers null-safe hide and
 * show.
 */
package com.obrono.gcloudbackup;

import android.content.res.Resources;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;

public class BaseSherlockFragmentActivity extends BaseFragmentActivity
{

	public ActionBar AB;

	// These screens show the window's action bar whatever app theme BaseActivity sets.
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first)
	{
		super.onApplyThemeResource(theme, resid, first);
		// With force set to true, this style overrides attributes of the same name in the theme
		// that was just applied.
		theme.applyStyle(R.style.OldScreensWindowActionBar, true);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// AB stays null if the theme provides no action bar, and hideActionbar and showActionbar
		// then do nothing.
		AB = getSupportActionBar();
	
	};
	
	protected void onCreate(Bundle savedInstanceState, int styleID)
	{
	}
	
	
	
	
	
	public void hideActionbar()
	{
		if(AB != null)
			AB.hide();
	}
	public void showActionbar()
	{
		if(AB != null)
			AB.show();
	}
	
	
	
}
