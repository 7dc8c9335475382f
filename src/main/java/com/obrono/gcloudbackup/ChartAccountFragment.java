/*
 * Shows how the account's cloud storage splits between this device, other devices and free space,
 * as a pie chart plus three text rows. onCreateView inflates the layout, initialize binds the
 * views and pixel sizes, then the GetSizes task runs: in the background it loads stored
 * credentials into a UserManager and calls vAuthenticateChart, and on the UI thread it reads
 * stored capacity and usage values, turns them into percentages and writes the rows. Those
 * percentages go into SizesMap under keys 0 to 2, which createChart reads by the same index as
 * SliceNames and its colours, so createChart must run only after all three keys are set.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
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
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class ChartAccountFragment extends BaseFragment
{
	private G9SharedPreferences oSharedPreferences;
	private G9Log oG9Log;
	private UserManager oUserManager;
	public LinearLayout chartContainer;
	public GraphicalView mChart;
	private View view;
	/**
	 * Index order is shared with SizesMap keys and the colour array in createChart: 0 this device,
	 * 1 other devices, 2 free space.
	 */
	private String[] SliceNames;
	/**
	 * createChart unboxes each value to a double, so a missing key 0, 1 or 2 would throw a
	 * NullPointerException.
	 */
	private HashMap<Integer, Double> SizesMap;
	private Context mContext;
	private LinearLayout LinearProgress, LegendChartAccount, freeSpace_container;
	private TextView thisDeviceText, otherDeviceText, freeDeviceText;
	private int legendSize, lableSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.chart_account_details, null, false);
		initialize();
		// Started after initialize because onPostExecute writes to the views and map that
		// initialize sets up.
		new GetSizes().execute();
		return view;
	}

	private void initialize()
	{
		mContext = getActivity();
		oSharedPreferences = new G9SharedPreferences(mContext);
		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(ChartAccountFragment.class);
		SliceNames = new String[] { mContext.getString(R.string.device_txt),
				mContext.getString(R.string.other_devices_txt),
				mContext.getString(R.string.account_free_txt) };
		LinearProgress = (LinearLayout) view
				.findViewById(R.id.linearProgressAccount);
		LegendChartAccount = (LinearLayout) view
				.findViewById(R.id.legendChartAccount);
		Resources res = mContext.getResources();
		// Converts dp to pixels for the current screen density; at density 2.0, 14 dp gives 28 px
		// and the 10 dp label size gives 20 px.
		legendSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, res.getDisplayMetrics());
		lableSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
		SizesMap = new HashMap<Integer, Double>();
		
		thisDeviceText = (TextView) view.findViewById(R.id.thisDeviceTv);
		// Multi-line so the formatted label, size and percentage can wrap instead of being cut
		// off.
		thisDeviceText.setSingleLine(false);
		freeDeviceText = (TextView) view.findViewById(R.id.freeSpaceTv);
		freeDeviceText.setSingleLine(false);
		otherDeviceText = (TextView) view.findViewById(R.id.otherDevicesTv);
		otherDeviceText.setSingleLine(false);  

		freeSpace_container = (LinearLayout) view
				.findViewById(R.id.freeSpace_container);
	}


	public void createChart()
	{
		int[] Colors = new int[] {
				mContext.getResources().getColor(R.color.thisDeviceColor),
				mContext.getResources().getColor(R.color.otherDevicesColor),
				mContext.getResources().getColor(R.color.freeSpaceColor) };
		CategorySeries distributionSeries = new CategorySeries("Cloud Usage");
		
		DefaultRenderer defaultRenderer = new DefaultRenderer();
		// Fixed at three slices, matching the three names, colours and map keys.
		for (int i = 0; i < 3; i++)
		{
			double sizeTemp = SizesMap.get(i);
			distributionSeries.add(SliceNames[i], sizeTemp);
			SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
			seriesRenderer.setColor(Colors[i]);
			seriesRenderer.setDisplayChartValues(true);
			defaultRenderer.addSeriesRenderer(seriesRenderer);
		}
		defaultRenderer.setLegendTextSize(legendSize);
		defaultRenderer.setLabelsTextSize(lableSize);
		defaultRenderer.setZoomEnabled(false);
		defaultRenderer.setShowLegend(false);
		defaultRenderer.setShowLabels(false);
		defaultRenderer.setPanEnabled(false);
		defaultRenderer.setClickEnabled(true);
		defaultRenderer.setSelectableBuffer(100);  //increase buffer to make selection easier
		
		chartContainer = (LinearLayout) view
				.findViewById(R.id.chartAccountContainer);
		// A new chart view is built on each call; ChartActivity removes the previous one before
		// calling this again, otherwise both would sit in the container.
		mChart = ChartFactory.getPieChartView(mContext, distributionSeries,
				defaultRenderer);
		

		mChart.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				SeriesSelection seriesSelection = mChart
						.getCurrentSeriesAndPoint();
				if (seriesSelection != null)
				{
					// The point index picks the slice name, and the slice value was stored as a
					// percentage, so 33.3333 is shown as "33.33 % ".
					int seriesIndex = seriesSelection.getPointIndex();
					String selectedSeries = SliceNames[seriesIndex];
					double Percent = seriesSelection.getXValue();
					DecimalFormat pFormat = new DecimalFormat("##.##");
					Toast.makeText(
							mContext,
							selectedSeries + " : " + pFormat.format(Percent)
									+ " % ", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The progress bar is hidden and the legend shown only once the chart is ready to add.
		LinearProgress.setVisibility(View.GONE);
		LegendChartAccount.setVisibility(View.VISIBLE);
		chartContainer.addView(mChart);
	}

	private class GetSizes extends AsyncTask<Void, Integer, Void>
	{
		
		protected Void doInBackground(Void... arg0)
		{
			// Missing preferences default to empty strings.
			oUserManager = new UserManager(mContext);
			oUserManager.sDeviceID = oSharedPreferences.GetStringPreferences(
					G9Constant.DEVICE_ID, "");
			oUserManager.sEmailAddress = oSharedPreferences
					.GetStringPreferences(G9Constant.USER_NAME, "");
			oUserManager.sPassword = oSharedPreferences.GetStringPreferences(
					G9Constant.PASSWORD, "");
			try
			{
				// A failure is only printed; onPostExecute still runs and uses whatever values are
				// stored.
				oUserManager.vAuthenticateChart();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			LinearProgress.setVisibility(View.GONE);
			// Arguments are 1 the label already in the view, 2 the formatted size and 3 the
			// percentage; "%%" prints a literal percent sign. For right-to-left languages the
			// order is reversed so the percentage comes first.
			String arValue =  "(%3$s%%) %2$s %1$s";
			String otherValue =  "%1$s %2$s (%3$s%%)";
			String format = otherValue;
			Locale locale = Locale.US;
			if(GSUtilities.isArabicOrHebrewLanguage()) {
				locale = new Locale("ar");
				format = arValue;
			}
			// English symbols force a dot as the decimal separator, which the Double.parseDouble
			// calls on the free percentage need to read the formatted values back.
			DecimalFormatSymbols dsymbol=new DecimalFormatSymbols(Locale.ENGLISH);
		    DecimalFormat pFormat = new DecimalFormat("##.#",dsymbol);
			int minusToFree = 0;
			// Missing preferences default to "0"; a stored non-numeric string would make
			// parseDouble throw.
			double AccountSpace = Double.parseDouble(oSharedPreferences
					.GetStringPreferences(G9Constant.USER_CAPACITY, "0"));
			
			double AccountUsedSpace = Double.parseDouble( oSharedPreferences.GetStringPreferences(G9Constant.ACCOUNT_USED_SPACE, "0"));
			double DeviceUsedSpace = Double.parseDouble( oSharedPreferences.GetStringPreferences(G9Constant.DEVICE_USED_SPACE, "0"));
			// Space used by other devices is the account total minus this device's share.
			double OtherDevicesSpace = AccountUsedSpace - DeviceUsedSpace;
			double FreeSpace;
			// With no known capacity, free space is treated as 0 and its row is hidden further
			// down.
			if (AccountSpace == 0) {
				FreeSpace = 0;
			}
			else {
				FreeSpace = (AccountSpace - AccountUsedSpace);
			}

			oG9Log.Log("ChartAccountFragment::GetSizes :: onPostExecute :: AccountSpace = "
					+ String.valueOf(AccountSpace));
			oG9Log.Log("ChartAccountFragment::GetSizes :: onPostExecute :: AccountUsedSpace = "
					+ String.valueOf(AccountUsedSpace));
			oG9Log.Log("ChartAccountFragment::GetSizes :: onPostExecute :: DeviceUsedSpace = "
					+ String.valueOf(DeviceUsedSpace));
			oG9Log.Log("ChartAccountFragment::GetSizes :: onPostExecute :: OtherDevicesSpace = "
					+ String.valueOf(OtherDevicesSpace));

			double thisDevicePercent = 0;
			// Without a capacity, shares are relative to used space, so device plus other comes to
			// 100%. If used space is also 0, the share stays 0.
			if(AccountSpace == 0) {
				thisDevicePercent = AccountUsedSpace == 0 ? 0 : (DeviceUsedSpace / AccountUsedSpace) * 100;
			}
			else {
				// Example: capacity 100, account used 40, device used 10 gives 10% here, 30% for
				// other devices and 60% free.
				thisDevicePercent = (DeviceUsedSpace / AccountSpace) * 100;
			}
			// A share between 0 and 1 is raised to 1 so its slice stays visible; exactly 0 stays
			// 0.
			if (thisDevicePercent < 1 && thisDevicePercent > 0)	{
				thisDevicePercent = 1;
				minusToFree++;
			}

			// The label currently in the view becomes the first argument, so the row reads e.g.
			// "label size (10.5%)".
			thisDeviceText.setText(String.format(locale, format,
					thisDeviceText.getText(),
					GSUtilities.sFormatSize(DeviceUsedSpace),pFormat.format(thisDevicePercent)));
			SizesMap.put(0, thisDevicePercent);
			double otherDevicePercent = 0;
			if(AccountSpace == 0) {
				otherDevicePercent = AccountUsedSpace == 0 ? 0 : (OtherDevicesSpace / AccountUsedSpace) * 100;
			}
			else {
				otherDevicePercent = (OtherDevicesSpace / AccountSpace) * 100;
			}
			if (otherDevicePercent < 1 && otherDevicePercent > 0) {
				otherDevicePercent = 1;
				minusToFree++;
			}

			otherDeviceText.setText(String.format(locale, format,
					otherDeviceText.getText(),
					GSUtilities.sFormatSize(OtherDevicesSpace),pFormat.format(otherDevicePercent)));
			SizesMap.put(1, otherDevicePercent);

			oG9Log.Log("ChartAccountFragment::GetSizes :: onPostExecute :: thisDevicePercent = "
					+ String.valueOf(thisDevicePercent));
			oG9Log.Log("ChartAccountFragment::GetSizes :: onPostExecute :: otherDevicePercent = "
					+ String.valueOf(otherDevicePercent));

			// Free share is taken from the rounded, displayed percentages so the three shown
			// numbers add to 100: 10.04 and 29.97 format to "10" and "30", leaving 60.
			double FreeSpacePercent = 100 - (Double.parseDouble(pFormat.format(thisDevicePercent)) + Double.parseDouble(pFormat.format(otherDevicePercent)));

			freeDeviceText.setText(String.format(locale, format,
					freeDeviceText.getText(), GSUtilities.sFormatSize(FreeSpace),pFormat.format(FreeSpacePercent)));
			
			// No capacity means no meaningful free space, so its row is hidden.
			if (AccountSpace == 0)  {
				freeSpace_container.setVisibility(View.GONE);
			}
			else {
				freeSpace_container.setVisibility(View.VISIBLE);
			}
			SizesMap.put(2, FreeSpacePercent);
			// Called last, once all three SizesMap keys are set.
			createChart();
		}
	}
	
	private String getText(String text) {
		   return Html.fromHtml("<p dir=\"RTL\">"+text + "</p>").toString();
	}
}
