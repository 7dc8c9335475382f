/*
 * Shows how the device's used storage splits into app data, documents, photos, music, videos and
 * other, as a pie chart with a legend. onCreateView inflates the layout and calls initialize,
 * which binds the views and builds the slice names. GetSizes then runs a user-manager call off the
 * UI thread and, back on the UI thread, reads the category sizes from shared preferences. Each
 * nonzero category is recorded in shownLegend and SizeNot0, and its legend entry gets a percentage
 * and is placed in a row by ViewPos. createChart then builds one slice per recorded category from
 * those two collections.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class ChartDeviceFragment extends BaseFragment {

	private Context mContext;
	private View view;

	private G9SharedPreferences oSharedPreferences;
	private UserManager oUserManager;
	public GraphicalView mChart;
	private double UsedSpaceDevice;
	private double otherSize;
	private String[] SliceNames;
	private LinearLayout	appContainer, 	docContainer ,		photoContainer, 	musicContainer,
	videoContainer,otherContainer, VidPhoMusContainer,
	AppDocContaier,	OtherBase_container;
	
	public LinearLayout LinearProgress, chartContainer ,legendText;
	private TextView  videoText, musicText, documentsText, photoText,
						OtherText, appDataText;
	public TextView tvNoBackup;
	private int legendSize, lableSize;
	/**
	 * Maps a slice index (0 app data, 1 documents, 2 photos, 3 music, 4 videos, 5 other) to its
	 * size; only categories with a nonzero size are put here.
	 */
	public HashMap<Integer, Double>	SizeNot0;
	/**
	 * Slice indexes in the order they were found nonzero; this order is the chart's point order,
	 * so a clicked point index maps back to its category through this list.
	 */
	private ArrayList<Integer> shownLegend;
	private boolean isTablet = false;	
	private Bundle FragBasket;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// initialize the context
		this.mContext = getActivity();
		
		// inflate the layout
		view = inflater.inflate(R.layout.chart_device_details, null, false);
		
		// Must run before GetSizes starts, because doInBackground needs oSharedPreferences and
		// onPostExecute needs the views and both collections created here.
		initialize();
		
		// doInBackground runs on a worker thread; onPostExecute runs on the UI thread, so all view
		// changes and the chart build happen there.
		new GetSizes().execute();
		
		return view;
	}
	
	
	private class GetSizes extends AsyncTask<Void, Integer, Void>{

		double DocSize, PhotoSize, MusicSize, VideoSize, AppsSize;
		/**
		 * Counts the legend entries placed so far; each nonzero category takes the next position,
		 * from 1 up to 6.
		 */
		int legendPos = 0;
		
		@Override
		protected Void doInBackground(Void... params) {
			oUserManager = new UserManager(mContext);
		
			// get some important info..
			oUserManager.sDeviceID = oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_ID, "");
			// Stored credentials default to an empty string when the preference is missing.
			oUserManager.sEmailAddress = oSharedPreferences.GetStringPreferences(G9Constant.USER_NAME, "");
			oUserManager.sPassword = oSharedPreferences.GetStringPreferences(G9Constant.PASSWORD, "");

			// get user info
			try {
				oUserManager.vAuthenticateChart();
			} catch (Exception e) {
				// A failure is only printed; onPostExecute still runs and uses whatever the
				// preferences hold, with "0" as the default for each missing size.
				e.printStackTrace();
			} 
			return null;
		}
				
		
		@Override
		protected void onPostExecute(Void result) {
			DecimalFormat dFormat = new DecimalFormat("##.#");
			
			UsedSpaceDevice = Double.parseDouble(oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_USED_SPACE, "0"));
			DocSize= Double.parseDouble(oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_DOCUMENT_SIZE, "0") );
			PhotoSize= Double.parseDouble(oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_PHOTO_SIZE, "0") );
			MusicSize= Double.parseDouble(oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_MUSIC_SIZE, "0") );
			VideoSize= Double.parseDouble(oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_VIDEO_SIZE, "0") );
			AppsSize= Double.parseDouble(oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_APPS_SIZE, "0") );
			// Other is the used space not covered by the five named categories; with used 10.0 and
			// categories summing 7.5, other is 2.5.
			otherSize = UsedSpaceDevice - (DocSize + PhotoSize + MusicSize + VideoSize + AppsSize);
			
			//check what not to show
			if(VideoSize!=0){
				shownLegend.add(4);
				SizeNot0.put(4, VideoSize);
				legendPos++;
				ViewPos(videoContainer, legendPos);
				// The percentage is appended on a new line under the existing label; video 2.5 of
				// used 10.0 gives 25.0, formatted by "##.#" as "25%", and a third gives "33.3%".
				videoText.setText(videoText.getText()+"\n"+ dFormat.format(((VideoSize/ UsedSpaceDevice) * 100 	)) +"%"); 
			}else{
				videoContainer.setVisibility(View.GONE);
			}
			
			if(PhotoSize!=0){
				shownLegend.add(2);
				SizeNot0.put(2, PhotoSize);
				legendPos++;
				ViewPos(photoContainer, legendPos);
				photoText.setText(photoText.getText()+"\n"+dFormat.format((PhotoSize/ UsedSpaceDevice * 100)) +"%");
			}else{
				photoContainer.setVisibility(View.GONE);
			}
			
			if(MusicSize!=0){
				shownLegend.add(3);
				SizeNot0.put(3, MusicSize);
				legendPos++;
				ViewPos(musicContainer, legendPos);
				musicText.setText(musicText.getText()+"\n"+dFormat.format((MusicSize/ UsedSpaceDevice * 100)) +"%");
			}else{
				musicContainer.setVisibility(View.GONE);
			}
			
			if(AppsSize!=0){
				shownLegend.add(0);
				SizeNot0.put(0, AppsSize);
				legendPos++;
				ViewPos(appContainer, legendPos);
				appDataText.setText(appDataText.getText()+"\n"+dFormat.format((AppsSize/ UsedSpaceDevice * 100)) +"%");
			}else{
				appContainer.setVisibility(View.GONE);
			}
			
			if(DocSize!=0){
				shownLegend.add(1);
				SizeNot0.put(1, DocSize);
				legendPos++;
				ViewPos(docContainer, legendPos);
				documentsText.setText(documentsText.getText()+"\n"+dFormat.format((DocSize/ UsedSpaceDevice * 100)) +"%");
			}else{
				docContainer.setVisibility(View.GONE);
			}
			if(otherSize!=0){
				shownLegend.add(5);
				SizeNot0.put(5, otherSize);
				legendPos++;
				ViewPos(otherContainer, legendPos);
				OtherText.setText(OtherText.getText()+"\n"+dFormat.format((otherSize/ UsedSpaceDevice * 100)) +"%");
			}else{
				otherContainer.setVisibility(View.GONE);
			}
			
			if(PhotoSize == 0 && MusicSize == 0 && VideoSize == 0 && AppsSize == 0 &&  DocSize == 0 && AppsSize == 0 && otherSize == 0)
			{
				// With nothing to show, the top legend row is hidden as a whole.
				VidPhoMusContainer.setVisibility(View.GONE);
			}

			if(AppsSize == 0 && DocSize == 0 && otherSize == 0 )
			{
				// The second row can only receive entries at positions 4 and 5, which need at
				// least four nonzero categories.
				AppDocContaier.setVisibility(View.GONE);
			}

			if( otherSize == 0 )
			{
				otherContainer.setVisibility(View.GONE);
			}
			createChart();
			}
		}
		

	private void initialize()
	{
		tvNoBackup = (TextView) view.findViewById(R.id.tvNoBackup);
		this.oSharedPreferences = new G9SharedPreferences(mContext);
		SliceNames = new String[]{mContext.getString(R.string.setting_AppDataChart), 
				mContext.getString(R.string.setting_Doc),
				mContext.getString(R.string.setting_Photo),
				mContext.getString(R.string.setting_Music),
				mContext.getString(R.string.setting_Movie),
				mContext.getString(R.string.setting_Others)
		};
		
		Resources	oResources = mContext.getResources();
		// Converts 14 dp to whole pixels for the legend text; at a density of 2.0 this gives 28.
		legendSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, oResources.getDisplayMetrics());
		lableSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, oResources.getDisplayMetrics());
		
		legendText = (LinearLayout) view.findViewById(R.id.legendChart);
		
		this.SizeNot0 = new HashMap<Integer, Double>();
		this.shownLegend = new ArrayList<Integer>();
		//Layouts
		VidPhoMusContainer = (LinearLayout) view.findViewById(R.id.VidPhoMus_container);
		videoContainer = (LinearLayout) view.findViewById(R.id.video_container);
		musicContainer = (LinearLayout) view.findViewById(R.id.music_container);
		docContainer = (LinearLayout) view.findViewById(R.id.documents_container);
		AppDocContaier =(LinearLayout) view.findViewById(R.id.AppDoc_container);
		
		photoContainer = (LinearLayout) view.findViewById(R.id.photos_container);
		appContainer = (LinearLayout) view.findViewById(R.id.appDatat_container);
		otherContainer = (LinearLayout) view.findViewById(R.id.other_container);
		OtherBase_container = (LinearLayout) view.findViewById(R.id.OtherBase_container);
		
		//Progress container
		LinearProgress  = (LinearLayout) view.findViewById(R.id.linearProgress);
		
		//Text views
		OtherText = (TextView) view.findViewById(R.id.otherText);
		// Multi-line is needed because onPostExecute appends the percentage after a line break.
		OtherText.setSingleLine(false);
		
		photoText = (TextView) view.findViewById(R.id.photo_txt);
		photoText.setSingleLine(false);
		
		musicText = (TextView) view.findViewById(R.id.music_txt);
		musicText.setSingleLine(false);

		videoText = (TextView) view.findViewById(R.id.video_txt);
		videoText.setSingleLine(false);
		
		documentsText = (TextView) view.findViewById(R.id.documents_txt);
		documentsText.setSingleLine(false);
		
		appDataText = (TextView) view.findViewById(R.id.appData_txt);
		appDataText.setSingleLine(false);
		
		// Arguments are absent when the fragment is created without a bundle, in which case
		// isTablet stays false.
		FragBasket = getArguments();
		if(FragBasket!=null)
			isTablet = FragBasket.getBoolean("isTablet");
	
}
	
	public void createChart()
	{
		// Percentages and the slices' titles
		double SizeTemp;
		// Colors to be used for the pie slice
		int[] colors = {mContext.getResources().getColor(R.color.chart_AppData),
				mContext.getResources().getColor(R.color.chart_Documents),
				mContext.getResources().getColor(R.color.chart_Photos),
				mContext.getResources().getColor(R.color.chart_Music),
				mContext.getResources().getColor(R.color.chart_Videos),
				mContext.getResources().getColor(R.color.chart_Other)
		};
		
		
		// Instantiating CategorySeries to plot Pie Chart
		CategorySeries distributionSeries = new CategorySeries("Cloud Usage");
		// Instantiating a renderer for the Pie Chart
		DefaultRenderer defaultRenderer  = new DefaultRenderer();
		
		// One slice and one renderer are added per shown category, in the same order, so the i-th
		// renderer colors the i-th slice.
		for(int i =0 ;i<shownLegend.size(); i++)
		{	
			// The slice value is the category's percent of used space, the same figure the legend
			// shows but unrounded.
			SizeTemp = ((SizeNot0.get(shownLegend.get(i))/UsedSpaceDevice)*100);
			distributionSeries.add(SliceNames[shownLegend.get(i)], SizeTemp);
		    // Adding a renderer for a slice
		    SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
		    // Colors are indexed by slice index, so colors and SliceNames must keep the same
		    // six-entry order as the keys used in onPostExecute.
		    renderer.setColor(colors[shownLegend.get(i)]);
		    renderer.setDisplayChartValues(true); 
		    defaultRenderer.addSeriesRenderer(renderer);
		}
		  
		defaultRenderer.setLegendTextSize(legendSize);
		defaultRenderer.setLabelsTextSize(lableSize);
		defaultRenderer.setZoomEnabled(false);
		defaultRenderer.setShowLegend(false);
		defaultRenderer.setShowLabels(false);
		defaultRenderer.setPanEnabled(false);
		defaultRenderer.setClickEnabled(true);
		// Widens the touch area around slices so a click near a slice still selects it.
		defaultRenderer.setSelectableBuffer(100);
		 
		chartContainer = (LinearLayout) view.findViewById(R.id.chartContainer);
		mChart = ChartFactory.getPieChartView(mContext,distributionSeries, defaultRenderer);
		mChart.setOnClickListener(new View.OnClickListener() {
							
		    @Override
		    public void onClick(View v) {
		        // handle the click event on the chart
		        SeriesSelection seriesSelection = mChart.getCurrentSeriesAndPoint();
		        // A click that hits no slice does nothing.
		        if (seriesSelection == null) {
		        } else {
		            // display information of the clicked point
		        	int pos =  seriesSelection.getPointIndex();
		        	// The point index is a position among shown slices, not a slice index, so it
		        	// is translated through shownLegend; with only photo and music shown, point 1
		        	// is music.
		        	String AvgChange = SliceNames[shownLegend.get(pos)];
		            double value = seriesSelection.getXValue();
		            // The toast uses two decimals, unlike the one-decimal legend text.
		            DecimalFormat dFormat = new DecimalFormat("##.##");
		            Toast.makeText(mContext, AvgChange +" : " + dFormat.format(value)+" % " , Toast.LENGTH_SHORT).show();
		        }
		    }
		});
		chartContainer.addView(mChart);
		

		// On tablets, and on a phone whose device page is already shown, the progress view is
		// swapped for the chart and legend here.
		if(isTablet || getUserVisibleHint()){
			LinearProgress.setVisibility(View.GONE);//hide progress chart
			chartContainer.setVisibility(View.VISIBLE);
			legendText.setVisibility(View.VISIBLE);
			if(SizeNot0.size()==0){//show UI only if no backup was done
				tvNoBackup.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void ViewPos(LinearLayout layout, int pos)
	{
		// The layout is detached from every row first, because a view that still has a parent
		// cannot be added to another layout.
		OtherBase_container.removeView(layout);
		AppDocContaier.removeView(layout);
		VidPhoMusContainer.removeView(layout);
		
		// Positions 1 to 3 go to the top row, 4 and 5 to the second and 6 to the last; with video
		// and music at zero, photo, apps and documents fill the top row and other lands in the
		// second.
		if(pos<=3)
		{
			VidPhoMusContainer.addView(layout);
		}
		else if(pos<=5)
		{
			AppDocContaier.addView(layout);
		}
		else if(pos==6)
		{
			OtherBase_container.addView(layout);
		}
	}
	
}
