/*
 * A dashboard pager with four child pages. Page 0 is a timeline container and page 1 a status
 * page. Page 2 is data selection, in its tabbed form when the host is activated. Page 3 is
 * add-storage. The start page and an optional storage option come from the arguments bundle. Every
 * page change updates the host's tabs and schedules update(). That method calls doOnStop on each
 * other page that exists, refreshes the selected page if it is visible, and clears the memory
 * cache. Swiping is turned off on tablets.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrono.Entity.CustomViewPager;

public class DashboardSwipeFrag extends BaseFragment implements ViewPager.OnPageChangeListener
{
	private static final int PAGES_COUNT = 4;
	private DashboardContainerActivity mContext;
	private CustomViewPager viewPager;
	private MyAdapter adapter;
	private BaseFragment fragment1,fragment2,fragment3,fragment4;
	private boolean isSwipple=true;
	/**
	 * nCurrentFragPos is the selected page. extra is the storage option from the arguments, or -1
	 * when none was given.
	 */
	private int nCurrentFragPos=-1,extra;
	private Handler handler;
	
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be a DashboardContainerActivity, or the cast throws.
		mContext=(DashboardContainerActivity)activity;
		handler = new Handler();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The arguments bundle must be set before the view is created, because handleBundle reads
		// it without a null check.
		handleBundle(getArguments());
		viewPager = (CustomViewPager) inflater.inflate(R.layout.dashboard_swipe,container, false);
		// A limit of 3 with four pages keeps every page alive, so the fragment fields keep
		// pointing at live pages while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(this);
		setViewPagerScrollable(isSwipple);
		
		return viewPager;
	}
	
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		handleOnCreate(nCurrentFragPos);
	}
	
	@Override
	public void onDestroyView()
	{
		// Cancels a pending update so update() cannot run after the pager's view is gone.
		handler.removeCallbacks(runUpdateTab);
		super.onDestroyView();
	}
	
	private void handleBundle(Bundle extra)
	{
		isSwipple=!mContext.bIsTablet;
		nCurrentFragPos=extra.getInt("CURRENT_TAB_POS",0);
		this.extra=extra.getInt("extra_extra", -1);
	}
	
	private void handleOnCreate(int pos)
	{
		adapter	= new MyAdapter();
		viewPager.setAdapter(adapter);
		// The direct call runs the tab and page update even when the start page is already the
		// current item. In that case the pager fires no selection callback.
		viewPager.setCurrentItem(nCurrentFragPos, false);
		handlePageSelected(nCurrentFragPos);
	}
	
	public void setViewPagerScrollable(boolean scrollable)
	{
		 viewPager.setScrollable(scrollable);
		 // isSwipple is false on tablets, so the pager stays locked whatever value is passed in.
		 if (!isSwipple)
		   viewPager.setScrollable(false);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		handlePageSelected(position);
	}
	
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
	
	private void handlePageSelected(int position)
	{
		nCurrentFragPos=position;
		mContext.updateTabsView(nCurrentFragPos);
		// Tablets update on the next message-loop pass. Phones cancel any pending update and wait
		// 250 ms, so fast swiping ends in one update, for the last page.
		if(mContext.bIsTablet)
			handler.post(runUpdateTab);
		else
		{
			handler.removeCallbacks(runUpdateTab);
			handler.postDelayed(runUpdateTab, 250);
		}
	}
	
	private void update()
	{
		BaseFragment frag=getFrag(nCurrentFragPos);
		
		if(frag!=null)
		{
			// Each page other than the selected one gets doOnStop, provided it has been created.
			if(frag!=fragment1 && fragment1!=null)
				fragment1.doOnStop();
			
			if(frag!=fragment2 && fragment2!=null)
				fragment2.doOnStop();
			
			if(frag!=fragment3 && fragment3!=null)
				fragment3.doOnStop();
			
			if(frag!=fragment4 && fragment4!=null)
				fragment4.doOnStop();
			
			if(frag.isVisible())
			{
				Bundle extra=frag.getArguments();
				
				// When a storage option was passed, it is written into the selected page's own
				// arguments before updateView reads them.
				if(this.extra!=-1)
					extra.putInt("StorageOption", this.extra);
				
				frag.updateView(frag.getArguments());
			}
		}
		
		mContext.oUtility.clearMemoryCache();
	}
	
	public BaseFragment getFrag(int nCurrentPos)
	{
		BaseFragment frag=null;
		// Page index to field: 0 gives fragment4, 1 fragment1, 2 fragment2 and 3 fragment3, as set
		// in getFragment. Any other index, or a page not yet created, gives null.
		switch (nCurrentPos) 
		{
			case 0:
				frag=fragment4;
			break;
	
			case 1:
				frag=fragment1;
			break;
			
			case 2:
				frag=fragment2;
			break;
			
			case 3:
				frag=fragment3;
			break;
				
			default:				
			break;
		}
		
		return frag;
	}
	
	private Runnable runUpdateTab=new Runnable()
	{
		@Override
		public void run() 
		{
			update();
		}
	};

   /**
    * Builds a new page for the adapter and stores it in the matching field, so getFrag and
    * update() always see the newest instance.
    */
   private BaseFragment getFragment(int i)
   {
	   BaseFragment f=null;
	   Bundle b=new Bundle();
	   int nCurrentIndex=0;
	   
	   switch (i)
	   {		
	   		case 0:
	   			f=new TimelineContainerFragment();
	   			fragment4=f;
	   		break;
	   				
		    case 1:		    	
		    	f=new StatusFrag();
		    	fragment1=f;
			break;
			
			case 2:
				if(mContext.bIsActivated)
				{
					f=new DataSelectionTabsFrag();
					fragment2=f;									
				}
				else
				{
					f=new DataSelectionFrag();
					fragment2=f;
				}
				
				b.putBoolean("RegistrationDataSelection", false);
			break;
				
			case 3:
				f=new AddStorageFrag();
				fragment3=f;
				// Example: extra_extra 2 in the arguments gives StorageOption 2. Without it, extra
				// is -1 and StorageOption is 0.
				nCurrentIndex=(this.extra!=-1?this.extra:nCurrentIndex);
				b.putInt("StorageOption", nCurrentIndex);
			break;
	   }
	   
		if(f!=null)
			f.setArguments(b);
	   
		return f;
   }
	   
   private class MyAdapter extends FragmentStatePagerAdapter 
   {
	   public MyAdapter()
	   {
		   super(getChildFragmentManager());
	   }
	   
	   @Override
	   public Fragment getItem(int i) 
	   {	
	      return getFragment(i);
	   }

	   @Override
	   public int getCount() 
	   {
		return PAGES_COUNT;
	   }	   
  }

  @Override
  public void updateView(Bundle extra)
  {
	  handleBundle(extra);
	  // Moving to a different page fires onPageSelected, which schedules the refresh. Staying on
	  // page 3 fires nothing, so a refresh is forced when AddStorageFrag.CURRENT_POS differs from
	  // the requested option.
	  viewPager.setCurrentItem(nCurrentFragPos, false);
	  if(nCurrentFragPos==3)
	  {
		  AddStorageFrag fragment=(AddStorageFrag)getFrag(3);
		  
		  if(AddStorageFrag.CURRENT_POS!=this.extra)
			  handlePageSelected(3);
	  }
  }

  @Override
  public void onBackPressed() 
  {
	  BaseFragment frag=getFrag(nCurrentFragPos);
	  
	  if(frag!=null)
		  frag.onBackPressed();
  }
}
