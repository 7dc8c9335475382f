/*
 * Drives the home dashboard's status panel: a large arc shows used cloud space against the quota,
 * and two smaller arcs each show one chosen data category's share of used space. Construction
 * looks up the views, loads the two chosen category indices from preferences and registers a
 * layout listener. Once the container has a usable width, the listener sizes the arcs and calls
 * setCLoudValue, which fills the big arc and then calls getSubChart for the two small ones. A
 * chooser dialog edits leftCliked and rightCliked, keeping the two sides from picking the same
 * category, and OK stores them and redraws. setUploadingData switches the panel to an upload list
 * instead.
 */
package com.obrono.gcloudbackup;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrono.Adapter.AdapterStatusDataUploading;
import com.obrono.Entity.DataUploading;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ListUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Home page node View for Status
 */
public class LayoutHomeDashboardStatus implements View.OnClickListener
{
	private DashboardContainerActivity mContext;

	protected View mRootView;

	/**
	 * Centre arc showing used space against the quota.
	 */
	private ArcProgress mArcProgressCloud;
	private TextView mTvCloudCapacity;
	private RecyclerView											mRvDataUploading;
	private AdapterStatusDataUploading 	mAdapterStatusDataUploading;
	/**
	 * Side arcs, each showing one chosen category's share of used space; the left one takes the
	 * first index passed to getSubChart.
	 */
	private ArcProgress                 						mArcProgressCloudLeft;
	private ArcProgress                 						mArcProgressCloudRight;
	private boolean															isProtratTablet;
	private List<DataUploading> 						mDataUploadingList;
	/**
	 * Preference keys under which the left and right chart choices are stored as category indices.
	 */
	private static String LeftKey = "LEFTCHART";
	private static String RightKey = "RIGHTCHART";
	/**
	 * Category index shown on the left side arc, 0 to 6 as mapped in getSubChart; loaded from
	 * preferences with default 0 and rewritten whenever a dialog item is picked.
	 */
	private int leftCliked;
	/**
	 * Same as leftCliked for the right arc, with default 1, so without stored choices the two
	 * sides show the categories mapped to 0 and 1.
	 */
	private int rightCliked;
	private View mlyStatusView, menuCharts;


	/**
	 * Keeps the activity, whose preferences, database and inflater the class uses, and the root
	 * holding every view looked up here; setup runs immediately.
	 */
	public LayoutHomeDashboardStatus(DashboardContainerActivity context, View rootView)
	{
		mContext = context;
		mRootView = rootView;

		setUpViews();
	}

	private void setUpViews()
	{
		mlyStatusView = mRootView.findViewById(R.id.ly_status);
		menuCharts=mRootView.findViewById(R.id.menu_charts);
		mArcProgressCloud = (ArcProgress) mRootView.findViewById(R.id.arc_progress_cloud);
		mArcProgressCloudLeft = (ArcProgress) mRootView.findViewById(R.id.arc_progress_cloud_max);
		mArcProgressCloudRight = (ArcProgress) mRootView.findViewById(R.id.arc_progress_cloud_max2);
		mTvCloudCapacity 		= (TextView) mRootView.findViewById(R.id.tv_cloud_capacity);
		mRvDataUploading = (RecyclerView) mRootView.findViewById(R.id.rc_data_uploading);
		//init stored preferences for charts
		leftCliked=mContext.mSharedPreferences.getPreferences(LeftKey, 0);
		rightCliked=mContext.mSharedPreferences.getPreferences(RightKey, 1);
		mlyStatusView.setOnClickListener(this);
		menuCharts.setOnClickListener(this);
		// Arc sizes depend on measured widths, so drawing the values is deferred to the layout
		// listener rather than done here.
		goDrawandListen();
	}
	public void goDrawandListen(){
		final LinearLayout linearLayout=(LinearLayout)mRootView.findViewById(R.id.lin_container);
		linearLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					// Narrowing must happen only once per listener because the narrowed width is
					// still above 900 px and would otherwise pass the check on every layout pass.
					private boolean narrowed;
					@Override
					public void onGlobalLayout() {

						isProtratTablet = false;
						int widthL = linearLayout.getWidth();
						linearLayout.getHeight();
						// A zero or tiny width means the container is not laid out yet; returning
						// keeps the listener attached so a later pass retries.
						if( (widthL == 0) || (widthL < 20) ){
							return;
						}
						// On this branch the listener stays attached. The container is narrowed to
						// 60% of its width and centred, and the next layout pass measures it
						// again. For example, 1600 px becomes 960 px; it is narrowed only once,
						// so that pass goes on to size the charts.
						if (mContext.bIsTablet && widthL > 900 && !narrowed) {
							narrowed = true;
							RelativeLayout.LayoutParams newParams=null;
							newParams= new RelativeLayout.LayoutParams((int) (widthL*.60), ViewGroup.LayoutParams.WRAP_CONTENT);
							newParams.addRule(RelativeLayout.CENTER_IN_PARENT);
							linearLayout.setGravity(Gravity.CENTER);
							linearLayout.setLayoutParams(newParams);

						}else{

							// Removing the listener makes the sizing below run only once; the
							// older method name is used on platforms before JELLY_BEAN, where the
							// newer one does not exist.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
								linearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}else{
								linearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
							// Child 0's width sets the square size of both side arcs, and child
							// 1's width sets the size of the centre arc.
							int widthProg=linearLayout.getChildAt(0).getWidth();
							int widthProgBig=linearLayout.getChildAt(1).getWidth();
							// Narrow containers give the centre arc 80% of child 1's width and
							// wider ones 90%. For example, with child 1 at 400 px, the arc is a
							// 320 px square when the container is under 500 px and 360 px
							// otherwise.
							if(widthL<500){
								RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(widthProg, widthProg);
								RelativeLayout.LayoutParams paramsBig=new RelativeLayout.LayoutParams((int)(widthProgBig*.8), (int)(widthProgBig*.8));
								paramsBig.addRule(RelativeLayout.CENTER_IN_PARENT);
								mArcProgressCloudLeft.setLayoutParams(params);
								mArcProgressCloudRight.setLayoutParams(params);
								mArcProgressCloud.setLayoutParams(paramsBig);
								setCLoudValue();
							}else{
								RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(widthProg, widthProg);
								RelativeLayout.LayoutParams paramsBig=new RelativeLayout.LayoutParams((int)(widthProgBig*.9), (int)(widthProgBig*.9));
								paramsBig.addRule(RelativeLayout.CENTER_IN_PARENT);
								mArcProgressCloudLeft.setLayoutParams(params);
								mArcProgressCloudRight.setLayoutParams(params);
								mArcProgressCloud.setLayoutParams(paramsBig);
								setCLoudValue();
							}

						}

					}
				});
	}

	/**
	 * Fills the centre arc and its caption from the stored used and total space, then refreshes
	 * both side arcs from leftCliked and rightCliked.
	 */
	public void setCLoudValue()
	{
		menuCharts.setVisibility(View.VISIBLE);
		// A failure while switching views is printed and ignored so the values below are still
		// drawn.
		try{
			showStatusLayout();
		} catch (Exception e){
			e.printStackTrace();
		}

		double usedSpace = SharedPrefUtil.getUsedSpace(mContext);
		double totalStorage = SharedPrefUtil.getTotalStorage(mContext);

		// A total of zero is treated as an unlimited plan: the arc is drawn full with white text,
		// a filler view is shown, and the caption reads the used size over the unlimited title.
		if ( totalStorage == 0 )
		{
			mArcProgressCloud.setProgress(100);
			mArcProgressCloud.setTextColor(Color.parseColor("#ffffff"));
			mRootView.findViewById(R.id.fhs_UnlimitedTextFiller).setVisibility(View.VISIBLE);
			
			String suffixText = GSUtilities.formatSize(usedSpace, Boolean.valueOf(true)) + "/ " + mContext.getString(R.string.unlimited_title);
			mTvCloudCapacity.setText(suffixText);
		}
		else
		{
			// Percent of quota truncated to an int; for example, 2.5 GB used of 10 GB gives 25.
			int progress = (int)((usedSpace*100)/totalStorage);
			mArcProgressCloud.setProgress(progress);
			String suffixText = GSUtilities.formatSize(usedSpace, Boolean.valueOf(true)) + " / " + GSUtilities.formatSize(totalStorage, Boolean.valueOf(true));
			mTvCloudCapacity.setText(suffixText);
		}
		
		// Set each progressbar to own color and chartname
		getSubChart(leftCliked,rightCliked);
	}

	/**
	 * Draws one side arc per argument: the first index goes to the left arc and every later one to
	 * the right, so callers pass left then right. Each index from 0 to 6 picks a folder type and
	 * the key of its stored size; any other value leaves folderType null, and that argument is
	 * skipped.
	 */
	public void getSubChart(int... who){
		String whoAre="";
		for (int i = 0; i <who.length; i++) {
			Enumeration.FolderType folderType = null;
			switch(who[i]){
				case 0:
					folderType=Enumeration.FolderType.Photos;
					whoAre="PhotosSize";
					break;
				case 1:
					folderType=Enumeration.FolderType.Video;
					whoAre="VideosSize";
					break;
				case 2:
					folderType= Enumeration.FolderType.Music;
					whoAre="MusicSize";
					break;
				case 3:
					folderType=Enumeration.FolderType.Documents;
					whoAre="FilesSize";
					break;
				case 4:
					folderType=Enumeration.FolderType.SMS;
					whoAre="MessagesSize";
					break;
				case 5:
					folderType=Enumeration.FolderType.Contacts;
					whoAre="ContactsSize";
					break;
				case 6:
					folderType=Enumeration.FolderType.CallLog;
					whoAre="CallLogSize";
					break;
			}
			if(folderType!=null){
				float totalUsedStorage = (float) SharedPrefUtil.getUsedSpace(mContext);
				float used=getCategorySize(whoAre);
				String[] arrSizeNames={"BYTE", "KB", "MB", "GB", "TB", "PB"};
				// The share is relative to total used space, not to the quota. A nonzero category
				// below 1% is raised to 1 so it still shows; for example, 5 MB of 1000 MB used
				// gives 0.5, truncated to 0, then raised to 1.
				int progress = (int)((used*100)/totalUsedStorage);
				if(progress<1 && used>0){
					progress=1;
				}
				if(i==0){
					mArcProgressCloudLeft.setProgress(progress);
					TextView left_value=(TextView)mRootView.findViewById(R.id.left_chart_value);
					TextView left_name=(TextView)mRootView.findViewById(R.id.left_chart_name);
					int nIndex=0;
					// Divides by 1024 until the value is below 1024 to pick the unit; for example,
					// 3,145,728 bytes becomes 3.0 with index 2 and is shown with "MB".
					while (used >= 1024 && nIndex < arrSizeNames.length) {
						used /= 1024;
						nIndex++;
					}
					used = GSUtilities.formatSizee(used);
					left_value.setText(used + " " + arrSizeNames[nIndex]);
					left_name.setText(getCategoryNameByFolderType(folderType));
					mArcProgressCloudLeft.setFinishedStrokeColor(getCategoryProgressColorByFolderType(folderType));
				}else{
					mArcProgressCloudRight.setProgress(progress);
					TextView right_value=(TextView)mRootView.findViewById(R.id.right_chart_value);
					TextView right_name=(TextView)mRootView.findViewById(R.id.right_chart_name);
					int nIndex=0;
					while (used >= 1024 && nIndex < arrSizeNames.length) {
						used /= 1024;
						nIndex++;
					}
					used = GSUtilities.formatSizee(used);
					right_value.setText(used + " " + arrSizeNames[nIndex]);
					right_name.setText(getCategoryNameByFolderType(folderType));
					mArcProgressCloudRight.setFinishedStrokeColor(getCategoryProgressColorByFolderType(folderType));
				}
			}
		}
	}


	/**
	 * Localized label for a side chart; folder types without a case here return the empty string.
	 */
	private String getCategoryNameByFolderType(Enumeration.FolderType folderTypeEnum)
	{
		String categoryName = "";
		switch ( folderTypeEnum )
		{
			case Photos:
				categoryName = mContext.getString(R.string.setting_Photo);
				break;

			case Video:
				categoryName = mContext.getString(R.string.setting_Movie);
				break;

			case Music:
				categoryName = mContext.getString(R.string.setting_Music);
				break;
			case Documents:
				categoryName = mContext.getString(R.string.setting_Doc);
				break;
			case SMS:
				categoryName = mContext.getString(R.string.setting_SMS);
				break;
			case Contacts:
				categoryName = mContext.getString(R.string.setting_AddressBook);
				break;
		}

		return categoryName;
	}

	/**
	 * Colour for a side arc's finished stroke; any type not listed, CallLog included, gets the
	 * category_Other colour.
	 */
	private int getCategoryProgressColorByFolderType(Enumeration.FolderType folderTypeEnum)
	{
		int color = 0;
		switch ( folderTypeEnum )
		{
			case Photos:
				color = mContext.getResources().getColor(R.color.category_Photos);
				break;

			case Video:
				color = mContext.getResources().getColor(R.color.category_Videos);
				break;

			case Music:
				color = mContext.getResources().getColor(R.color.category_Music);
				break;
			case Documents:
				color = mContext.getResources().getColor(R.color.category_Documents);
				break;
			case SMS:
				color = mContext.getResources().getColor(R.color.category_Messages);
				break;
			case Contacts:
				color = mContext.getResources().getColor(R.color.category_Contacts);
				break;

			default:
				color = mContext.getResources().getColor(R.color.category_Other);
		}

		return color;
	}


	/**
	 * Reads every category size from the database as strings keyed by names such as "PhotosSize"
	 * and parses the requested one; an empty map gives 0.
	 */
	private float getCategorySize(String whoAre) {
		DataStorage mDataStorage = mContext.mDataStorage.openDBConnection();
		HashMap<String,String> mMapTypesCounts2 = mDataStorage.ReadCategoriesSizesHash();
		if(mMapTypesCounts2.size()==0){
			return 0.0f;
		}

		return Float.parseFloat(mMapTypesCounts2.get(whoAre));
	}


	private float setCountFiles(Enumeration.FolderType folderType){
		DataStorage mDataStorage = mContext.mDataStorage.openDBConnection();
		HashMap<Integer,Integer> mMapTypesCounts = mDataStorage.oDBHandler.getUploadedFilesCount();
		int filesCounts = ( Integer ) ListUtil.getIntegerValue(mMapTypesCounts, folderType.ordinal());


		return filesCounts;
	}


	/**
	 * Switches the panel to the upload list and shows the given items. The first call builds the
	 * adapter; later calls reuse it, pushing the new list and folder type and asking it to rebind.
	 */
	public void setUploadingData(List<DataUploading> list, Enumeration.FolderType folderType)
	{
		showDataUploadingLayout();

		mDataUploadingList = list;
		if(mAdapterStatusDataUploading == null)
		{
			createUploadingDataAdapter();
		}
		else
		{
			//Update data
			mAdapterStatusDataUploading.setDataUploadingList(mDataUploadingList);
			mAdapterStatusDataUploading.setFolderTypeSelected(folderType);
			mAdapterStatusDataUploading.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the adapter from mDataUploadingList, so that field must be set first, as
	 * setUploadingData does.
	 */
	private void createUploadingDataAdapter()
	{
		mAdapterStatusDataUploading = new AdapterStatusDataUploading(mContext);
		mAdapterStatusDataUploading.setDataUploadingList(mDataUploadingList);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
		mRvDataUploading.setHasFixedSize(true);
		mRvDataUploading.setLayoutManager(linearLayoutManager);
		mRvDataUploading.setAdapter(mAdapterStatusDataUploading);
	}

	/**************************************************************************
	 *                      ****Layout Visibility****
	 *************************************************************************/
	private void showStatusLayout()
	{
		UiUtil.showView(mlyStatusView, mRvDataUploading);
	}

	public void showDataUploadingLayout()
	{
		UiUtil.showView(mRvDataUploading, mlyStatusView,menuCharts);
	}

	/**
	 * Tapping the status area opens ChartActivity; tapping the charts menu opens the category
	 * chooser.
	 */
	@Override
	public void onClick(View v) {
		switch ( v.getId() )
		{
			case R.id.ly_status:
				ChartActivity.start(mContext);
				break;

			case R.id.menu_charts:
				showDialogChooser();
				break;
		}
	}
	/**
	 * Builds the category chooser: one container per side, each with two rows of items. Both
	 * choices are reloaded from preferences first, so picks made in a dialog closed without OK do
	 * not carry over.
	 */
	private void showDialogChooser(){
		final Dialog dialog = new Dialog(mContext);
		leftCliked=mContext.mSharedPreferences.getPreferences(LeftKey, 0);
		rightCliked=mContext.mSharedPreferences.getPreferences(RightKey, 1);
		View view=mContext.inflater.inflate(R.layout.menu_chart_view, null);
		dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		final LinearLayout linLeft=(LinearLayout)view.findViewById(R.id.lin_left_chart);
		final LinearLayout linRight=(LinearLayout)view.findViewById(R.id.lin_right_chart);
		LinearLayout subLeft;
		LinearLayout subRight;
		// Row 0 items map to indices 0 to 2 and row 1 items to 3 onward (x+3), in the same order
		// as getSubChart's cases; every left item gets a listener for chart 0 and every right item
		// one for chart 1.
		for (int i = 0; i <2 ; i++) {
			subLeft=(LinearLayout)linLeft.getChildAt(i);
			for(int x=0; x<subLeft.getChildCount(); x++) {
				int clickerIndex=x;
				if(i==1){
					clickerIndex=x+3;
				}
				setViewListener((LinearLayout) subLeft.getChildAt(x), 0, clickerIndex, linLeft, linRight);
			}
		}
		for (int i = 0; i <2 ; i++) {
			subRight=(LinearLayout)linRight.getChildAt(i);
			for(int x=0; x<subRight.getChildCount(); x++){
				int clickerIndex=x;
				if(i==1){
					clickerIndex=x+3;
				}
				setViewListener((LinearLayout) subRight.getChildAt(x), 1, clickerIndex,linLeft,linRight);
			}
		}


		dialog.setContentView(view);
		dialog.positiveAction(mContext.getString(R.string.general_OK));
		// OK stores both choices and redraws the side arcs at once.
		dialog.positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mContext.mSharedPreferences.setPreferences(LeftKey, leftCliked);
				mContext.mSharedPreferences.setPreferences(RightKey, rightCliked);
				getSubChart(leftCliked,rightCliked);
				dialog.dismiss();
			}
		});
		dialog.show();
		// After the dialog is shown, the stored choices are applied as if clicked, left first and
		// then right; each highlights its own item and grays the same item on the other side.
		handleChartsDialog(0, leftCliked, linLeft, linRight);
		handleChartsDialog(1, rightCliked, linLeft, linRight);


	}
	/**
	 * Wires an item so that tapping it selects clickerIndex for the given side.
	 */
	private void setViewListener(LinearLayout clicker, final int chartNum, final int clickerIndex, final LinearLayout linLeft, final LinearLayout linRight){
		clicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleChartsDialog(chartNum,clickerIndex,linLeft,linRight);
			}
		});
	}
	private void clearOtherFocus(LinearLayout linLeft, LinearLayout subLeft, int clickerIndex, int subLeftIndex, boolean returnAgain, LinearLayout otherChart ){
		for (int i = 0; i <subLeft.getChildCount(); i++) {
			if(i!=clickerIndex){
				LinearLayout notClicker=(LinearLayout)subLeft.getChildAt(i);
				ImageView img = (ImageView)notClicker.getChildAt(0);
				TextView txt = (TextView)notClicker.getChildAt(1);
				int color= mContext.getResources().getColor(R.color.textview_hint);
				txt.setTextColor(color);
				img.setColorFilter(color);
				notClicker.setBackgroundColor(Color.WHITE);
				img.setImageResource(setImageNormal(subLeftIndex,i));
			}
		}
		if(returnAgain){
			grayOtherChart(otherChart, subLeftIndex, clickerIndex, linLeft);
		}
		//now again to the right/left part
		if(returnAgain){
			if(subLeftIndex==0){
				clearOtherFocus(linLeft, (LinearLayout)(linLeft.getChildAt(1)), 20, 1, false, null);
			}else{
				clearOtherFocus(linLeft, (LinearLayout)(linLeft.getChildAt(0)), 20, 0, false, null);
			}
		}

	}
	private void grayOtherChart(LinearLayout otherChart,int subLeftIndex, int clickerIndex,LinearLayout linNotOther){

			LinearLayout clickedInOther;
			clickedInOther=(LinearLayout)((LinearLayout)otherChart.getChildAt(subLeftIndex)).getChildAt(clickerIndex);
			ImageView img = (ImageView)clickedInOther.getChildAt(0);
			TextView txt = (TextView)clickedInOther.getChildAt(1);
			Resources res=mContext.getResources();
			int color =res.getColor(R.color.border_unselected_color);
			clickedInOther.setBackgroundColor(res.getColor(R.color.gray_dialog_charts));
			img.setColorFilter(color);
			txt.setTextColor(color);
			clickedInOther.setOnClickListener(null);
			clearListenertoDefault(otherChart,subLeftIndex,clickerIndex,linNotOther);
	}

	private void clearListenertoDefault(LinearLayout otherChart, int subLeftindex ,int clickerIndex, LinearLayout linNotOther){
		for (int i = 0; i <2 ; i++) {
			LinearLayout subLeft=(LinearLayout)otherChart.getChildAt(i);
			for(int x=0; x<subLeft.getChildCount(); x++){
			}
		}
	}
	/**
	 * Icon restored to a deselected item, chosen by row and position: row 0 holds the photo, video
	 * and music icons, row 1 the documents, messages and contacts icons; any other position
	 * returns 0.
	 */
	private int setImageNormal(int subLeftIndex, int i){
		int res=0;
		if(subLeftIndex==0){
			switch (i){
				case 0: res= R.drawable.ic_camera; break;
				case 1: res= R.drawable.ic_video; break;
				case 2: res= R.drawable.ic_music; break;
			}
		}
		else{
			switch (i){
				case 0: res= R.drawable.ic_docs; break;
				case 1: res= R.drawable.ic_msgs; break;
				case 2: res= R.drawable.ic_contacts; break;
			}
		}
		return res;

	}
	/**
	 * Applies a pick: stores clicker into leftCliked when chartNum is 0, otherwise into
	 * rightCliked, then finds the item on the picked side and the same item on the other side and
	 * recolours both sides. Indices below 3 are in row 0; others are in row 1 at clicker minus 3,
	 * so 4 gives row 1, position 1.
	 */
	private void handleChartsDialog(int chartNum, int clicker, LinearLayout leftChar, LinearLayout rightChar) {
		LinearLayout linClicker;
		LinearLayout linOnOther;
		int whichSec;
		if (chartNum == 0) {
			leftCliked=clicker;
			if (clicker < 3) {
				linClicker = (LinearLayout) ((LinearLayout) leftChar.getChildAt(0)).getChildAt(clicker);
				linOnOther = (LinearLayout) ((LinearLayout) rightChar.getChildAt(0)).getChildAt(clicker);
				whichSec = 0;
			} else {
				// The stored field keeps the full index; only the position within the row is
				// reduced.
				clicker = clicker - 3;
				linClicker = (LinearLayout) ((LinearLayout) leftChar.getChildAt(1)).getChildAt(clicker);
				linOnOther = (LinearLayout) ((LinearLayout) rightChar.getChildAt(1)).getChildAt(clicker);
				whichSec = 1;
			}
		} else{
			rightCliked=clicker;
			if (clicker < 3) {
				linClicker = (LinearLayout) ((LinearLayout) rightChar.getChildAt(0)).getChildAt(clicker);
				linOnOther = (LinearLayout) ((LinearLayout) leftChar.getChildAt(0)).getChildAt(clicker);
				whichSec = 0;
			} else {
				clicker = clicker - 3;
				linClicker = (LinearLayout) ((LinearLayout) rightChar.getChildAt(1)).getChildAt(clicker);
				linOnOther = (LinearLayout) ((LinearLayout) leftChar.getChildAt(1)).getChildAt(clicker);
				whichSec = 1;
			}
		}

		// The two marked items get their tags first, and the resets below read those tags to skip
		// them.
		handleColorViews(linClicker, linOnOther);
		setOtherViewsToDefault(linClicker, linOnOther, clicker, whichSec, leftChar,rightChar);
	}
	/**
	 * Marks the picked item "GREEN" with the accent background and a done icon. It marks the
	 * mirrored item on the other side "GRAY" with the disabled colours and no listener, so both
	 * sides cannot pick the same category.
	 */
	private void handleColorViews(LinearLayout linClicker, LinearLayout linOnOther){
		linClicker.setTag("GREEN");//we mark it,will need it later
		ImageView img = (ImageView)linClicker.getChildAt(0);
		TextView txt = (TextView)linClicker.getChildAt(1);
		txt.setTextColor(Color.WHITE);
		img.setColorFilter(Color.WHITE);
		img.setImageResource(R.drawable.ic_done);
		linClicker.setBackgroundColor(GSUtilities.getThemeAccentColor(mContext));
		linOnOther.setTag("GRAY");
		ImageView imgGr = (ImageView)linOnOther.getChildAt(0);
		TextView txtGr = (TextView)linOnOther.getChildAt(1);
		Resources res=mContext.getResources();
		int color =res.getColor(R.color.border_unselected_color);
		linOnOther.setBackgroundColor(res.getColor(R.color.gray_dialog_charts));
		imgGr.setColorFilter(color);
		txtGr.setTextColor(color);
		linOnOther.setOnClickListener(null);
	}
	/**
	 * Each item's grandparent is its side's container (item, then row, then container), so both
	 * whole sides are reset apart from the picked and mirrored positions.
	 */
	private void setOtherViewsToDefault(LinearLayout linClicker, LinearLayout linOnOther, int clicke, int section, LinearLayout leftChart, LinearLayout rightChart){
		LinearLayout parent=(LinearLayout)linClicker.getParent().getParent();
		removeOtherGreen(parent, clicke, section);
		LinearLayout parentOther=(LinearLayout)linOnOther.getParent().getParent();
		removeOtherGrayyy(parentOther, clicke, section, leftChart, rightChart);


	}
	/**
	 * Resets the other side: every item except the mirrored position and any "GREEN" item, which
	 * is that side's own pick, goes back to the plain look with tag "NO". It also gets a listener
	 * again, since an item grayed earlier had its listener removed.
	 */
	private void removeOtherGrayyy(LinearLayout parentOther, int clicke, int section, LinearLayout leftChart, LinearLayout rightChart){
		for (int i = 0; i <2 ; i++) {
			LinearLayout subLeft=(LinearLayout)parentOther.getChildAt(i);
			for(int x=0; x<subLeft.getChildCount(); x++){
				if(!( (i==section) &&(x==clicke) )){
					LinearLayout notClicker=(LinearLayout)subLeft.getChildAt(x);
					if(notClicker.getTag()!=null){
						if(notClicker.getTag().equals("GREEN")){
							continue;
						}
					}
					notClicker.setTag("NO");
					ImageView img = (ImageView)notClicker.getChildAt(0);
					TextView txt = (TextView)notClicker.getChildAt(1);
					int color= mContext.getResources().getColor(R.color.textview_hint);
					txt.setTextColor(color);
					img.setColorFilter(color);
					notClicker.setBackgroundColor(Color.WHITE);
					img.setImageResource(setImageNormal(i, x));
					int clickerIndex=x;
					if(i==1){
						clickerIndex=x+3;
					}
					// the chart this container belongs to decides which side the listener updates
					int chartNumb;
					if(((LinearLayout) parentOther.getParent()).indexOfChild(parentOther) ==1){
						chartNumb=0;
					}else{
						chartNumb=1;
					}

					setViewListener(notClicker,chartNumb , clickerIndex, leftChart, rightChart);
				}

			}
		}


	}
	/**
	 * Resets the picked side: every item except the new pick goes back to the plain look with tag
	 * "NO". "GRAY" items are skipped and stay disabled because the other side has picked them;
	 * listeners on this side are left in place.
	 */
	private void removeOtherGreen(LinearLayout parent, int clicke, int section){
		for (int i = 0; i <2 ; i++) {
			LinearLayout subLeft=(LinearLayout)parent.getChildAt(i);
			for(int x=0; x<subLeft.getChildCount(); x++){
				if(!( (i==section) &&(x==clicke) )){
					LinearLayout notClicker=(LinearLayout)subLeft.getChildAt(x);
					if(notClicker.getTag()!=null){
						if(notClicker.getTag().equals("GRAY")){
							continue;
						}
					}
					notClicker.setTag("NO");
					ImageView img = (ImageView)notClicker.getChildAt(0);
					TextView txt = (TextView)notClicker.getChildAt(1);
					int color= mContext.getResources().getColor(R.color.textview_hint);
					txt.setTextColor(color);
					img.setColorFilter(color);
					notClicker.setBackgroundColor(Color.WHITE);
					img.setImageResource(setImageNormal(i, x));
				}
			}
		}
	}

}
