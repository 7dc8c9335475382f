package com.obrono.gcloudbackup;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

public class BaseSherlockFragmentActivity extends BaseFragmentActivity
{

	public ActionBar AB;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// AB is null when the theme has no action bar. hideActionbar and showActionbar then do
		// nothing.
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
