/*
 * Builds a pie chart with the MPAndroidChart library from two parallel arrays: slice values and
 * slice names. Callers first call initDefault or initCustom to create the chart. They then supply
 * the values, the names and optional styling through chained setters, and finally call
 * getChartView, which turns the arrays into chart data and returns the view. The context must be a
 * BaseActivity, because it is cast to read the tablet flags that pick offsets and text sizes.
 */
package com.obrono.Utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;

import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;

import java.util.ArrayList;

public class StatisticsCharts {
	private PieChart mChart;
	/**
	 * Parallel to mValues: index i in both arrays describes one slice, so the two arrays need the
	 * same length.
	 */
	private String [] mNameValues;
	private float [] mValues;
	/**
	 * Stays null until getColors fills it with its seven resource colors, unless setColors
	 * supplies a list first.
	 */
	private ArrayList<Integer> colors;
	private float SliceSpace = 1;
	private float TextSize =  11f;
	private float SelectionShift = 7f;
	private Context mContext;

	public StatisticsCharts(Context context) {
		mContext= context;
	}
	public static StatisticsCharts newInstance(Context context) {
		return new StatisticsCharts(context);
	}
	public StatisticsCharts initDefault(){	
		mChart=new PieChart(mContext);
		mChart.setUsePercentValues(false);
		mChart.setDescription("");
		mChart.setDrawHoleEnabled(true);
		mChart.setHoleColorTransparent(true);	
		mChart.setHoleRadius(35f);		
		mChart.setTransparentCircleRadius(40f);
		mChart.setRotationAngle(0);
		mChart.setRotationEnabled(true);
		// bIsTablet is checked before bIsTablet7 here, so if both flags are set the 100 offsets
		// apply.
		if(((BaseActivity)mContext).bIsTablet)
		{
			mChart.setExtraLeftOffset(100);
			mChart.setExtraRightOffset(100);
			mChart.setExtraTopOffset(100);
			mChart.setExtraBottomOffset(100);
		}
		else if(((BaseActivity)mContext).bIsTablet7)
		{
			mChart.setExtraLeftOffset(80);
			mChart.setExtraRightOffset(80);
			mChart.setExtraTopOffset(60);
			mChart.setExtraBottomOffset(60);
		}
		else
		{
			mChart.setExtraLeftOffset(50);
			mChart.setExtraRightOffset(50);
			mChart.setExtraTopOffset(1);
			mChart.setExtraBottomOffset(5);
		}
		mChart.setDrawSliceText(false);
		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.LEFT_OF_CHART_INSIDE);
		l.setXEntrySpace(2f);
		l.setYEntrySpace(1f);
		// The order of checks here is the reverse of the offset block, so if both flags are set
		// the legend text size is 13.
		if(((BaseActivity)mContext).bIsTablet7)
			l.setTextSize(13);
		else if(((BaseActivity)mContext).bIsTablet)
			l.setTextSize(16);
		else
			l.setTextSize(9);
		return this;
	}
	/**
	 * Unlike initDefault, applies no tablet offsets or legend text size. The description reads the
	 * used amount in MB and the total in GB, with a localized phrase between them.
	 */
	public StatisticsCharts initCustom(String All_GB,String UsedGB, boolean UserPercentValues,boolean DrawHoleEnabled,boolean HoleColorTranparent,
			int HoleRadius,int TransparentCircleRadius, int RotationAngle, boolean RotationEnabled, int XEntrySpace,int YEntrySpace,
			boolean DrawSliceText){
		mChart=new PieChart(mContext);
		mChart.setUsePercentValues(UserPercentValues);
		mChart.setDescription(UsedGB+" MB"+" "+mContext.getString(R.string.status_StorageUsedOf)+" "+All_GB+" GB");
		mChart.setDrawHoleEnabled(DrawHoleEnabled);
		mChart.setHoleColorTransparent(HoleColorTranparent);		
		mChart.setHoleRadius(HoleRadius);				
		mChart.setTransparentCircleRadius(TransparentCircleRadius);
		mChart.setRotationAngle(RotationAngle);
		mChart.setRotationEnabled(RotationEnabled);					
		mChart.setDrawSliceText(DrawSliceText);
		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		l.setXEntrySpace(XEntrySpace);
		l.setYEntrySpace(YEntrySpace);
		return this;
	}
	/**
	 * Needs initDefault or initCustom to have run first, because mChart is null until then.
	 */
	public StatisticsCharts setCenterText(String text){
		mChart.setCenterText(text);
		return this;
	}
	public StatisticsCharts setCenterText(SpannableString text){
		mChart.setCenterText(text);
		return this;
	}
	public StatisticsCharts setValues(float[] values){
		mValues = values;
		return this;
	}
	public StatisticsCharts setValues(String [] values){
		mNameValues = values;
		return this;
	}

	public PieChart getChartView(){
		if (mChart==null){
			// Both setValues overloads must also have been called before this point, since
			// getValues and getNameValus dereference both arrays.
			throw new IllegalAccessError("Method init not called yet");
		}
		ArrayList<Entry> valuesArray = getValues();		
		ArrayList<String>xValues= getNameValus();
		PieDataSet dataSet = new PieDataSet(valuesArray, "");
		dataSet.setSliceSpace(SliceSpace);
		dataSet.setSelectionShift(SelectionShift);
		dataSet.setColors(getColors());
		PieData data = new PieData(xValues,dataSet); 
		// Shows slice values with three decimal digits.
		data.setValueFormatter(new DefaultValueFormatter(3));	
		// setTextSize only takes effect on devices with neither tablet flag set.
		if(((BaseActivity)mContext).bIsTablet)
			data.setValueTextSize(19);
		else if(((BaseActivity)mContext).bIsTablet7)
			data.setValueTextSize(16);
		else
			data.setValueTextSize(TextSize);
		data.setValueTextColor(Color.BLACK);
		mChart.setData(data,mChart);
		// Clears any slice selection left over from earlier data.
		mChart.highlightValues(null);
		mChart.getLegend().setEnabled(true);
		mChart.invalidate();
		return mChart;		
	}
	public ArrayList<Integer> getColors(){
		Resources res = mContext.getResources();
		// Builds the list once and then reuses it on later calls.
		if (colors==null){
			colors=new ArrayList<>();
			colors.add(res.getColor(R.color.Piegraph_Slice5));
			colors.add(res.getColor(R.color.holo_purple_dark));
			colors.add(res.getColor(R.color.Piegraph_Slice3));
			colors.add(res.getColor(R.color.Piegraph_Slice4));
			colors.add(res.getColor(R.color.gplus_color_1));
			colors.add(res.getColor(R.color.Piegraph_Slice2));
			colors.add(res.getColor(R.color.Piegraph_Slice1));}
		return colors;
	}

	/**
	 * Skips zero values but keeps the original index as the entry's x index. For example, values
	 * {5, 0, 3} with names {A, B, C} give the entries (5, 0, A) and (3, 2, C).
	 */
	private ArrayList<Entry> getValues(){
		ArrayList<Entry> valuesArray= new ArrayList<>();
		for (int i = 0; i < mValues.length; i++) {
			if(mValues[i]!=0) 
				valuesArray.add(new Entry(mValues[i],i,mNameValues[i]));
		}
		return valuesArray;
	}
	/**
	 * Uses the same zero filter as getValues, so labels and entries keep matching counts. For the
	 * example above, it yields the labels "A : " and "C : ", each followed by its formatted size.
	 */
	private ArrayList<String> getNameValus(){
		ArrayList<String> nameValues= new ArrayList<>();
		for (int i = 0; i < mNameValues.length; i++) {
			if(mValues[i]!=0) 
				nameValues.add(mNameValues[i]+" : "+GSUtilities.formatSize(mValues[i]));
		}
		return nameValues;
	}
	public StatisticsCharts setTextSize(float textSize){
		TextSize=textSize;
		return this;
	}
	public StatisticsCharts setSliceSpace(float sliceSpace){
		SliceSpace= sliceSpace;
		return this;
	}
	public StatisticsCharts setSelectionShift(float selectionShift){
		SelectionShift=selectionShift;
		return this;
	}
	public StatisticsCharts setColors(ArrayList<Integer> colors){
		this.colors=colors;
		return this;
	}
}
