/*
 * Base activity for screens that host fragments. It keeps the support FragmentManager in FM and,
 * after the base result handling, forwards each activity result to every fragment in the list.
 * isCurrentFragment, getCurrentFrag and getFrag give defaults of true, null and the current
 * fragment.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class BaseFragmentActivity extends BaseActivity
{

	public FragmentManager FM;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FM = getSupportFragmentManager();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			if(FM != null)
			{
				List<Fragment> oList =  FM.getFragments();
				// Null entries are skipped; any exception quietly ends the loop, so later
				// fragments miss the result.
				for(Fragment oFrag : oList)
				{
					if(oFrag != null)
						oFrag.onActivityResult(requestCode, resultCode, data);
				}
			}
		}catch (Exception e) {
		}
		
	}
	
	
	//override this method in subclasses
	public boolean isCurrentFragment(int fragPos)
	{
		return true;
	}
	
	public BaseFragment getCurrentFrag()
	{
		return null;
	}
	
	public BaseFragment getFrag(int fragPos)
	{
		return getCurrentFrag();
	}
	
	

	
	
	
}
