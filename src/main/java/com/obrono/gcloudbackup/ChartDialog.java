/*
 * Shows a non-cancelable dialog with a pie chart of how the account's used cloud space splits into
 * app data, documents, photos, music, video and a remainder. The constructor shows the dialog,
 * binds the views in initialize, then starts GetSizes. GetSizes authenticates the stored user in
 * the background, then on the main thread reads the category sizes from shared preferences. It
 * places a legend entry for each nonzero category and calls createChart. Category indices 0 to 5
 * tie SliceNames, the colors array, SizeNot0 and shownLegend together, and the order of
 * shownLegend is also the order of the pie slices.
 */
package com.obrono.gcloudbackup;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.DataStorage;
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

public class ChartDialog {

	/**
	 * Index order is 0 app data, 1 documents, 2 photos, 3 music, 4 video, 5 other; the same
	 * indices key SizeNot0, fill shownLegend and pick from the colors array in createChart.
	 */
	private String[] SliceNames;
	private G9SharedPreferences oSharedPreferences;
	DataStorage oDataStorage;
	private UserManager oUserManager;

	/**
	 * SizeNot0 maps a category index to its size, but only for nonzero categories. shownLegend
	 * holds those indices in the order onPostExecute checks them: video, photo, music, apps,
	 * documents, other.
	 */
	private HashMap<Integer, Double> SizeNot0;
	private ArrayList<Integer> shownLegend;
	TextView tvNoBackup;

	// TextViews and LinearLayout
	LinearLayout appContainer, docContainer, OtherBase_container,
			musicContainer, videoContainer, photoContainer, otherContainer,
			VidPhoMusContainer, AppDocContaier;
	TextView appDataText, documentsText, photoText, musicText, videoText,
			OtherText;
	LinearLayout LinearProgress;

	LinearLayout legendText;
	int legendSize, lableSize;
	double availableSize, UsedSpace, otherSize, EmptySpace;
	View view;
	private GraphicalView mChart;
	Button OK;
	Context mContext;
	Dialog dialog;
	LayoutInflater inflater;

	/**
	 * When StatusOrSett is 1 the dialog has no title bar; any other value shows the chart title.
	 * The dialog is shown before its views are bound, and only the OK button closes it.
	 */
	public ChartDialog(Context cont, int StatusOrSett) {
		mContext = cont;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.chart_details, null, false);
		dialog = new Dialog(cont);
		if (StatusOrSett == 1) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			dialog.setTitle(cont.getString(R.string.setting_MyChartTitle));
		}
		dialog.setContentView(view);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// initialize must come before the task starts, because onPostExecute uses the views,
		// preferences and collections it creates.
		initialize();
		new GetSizes().execute();
	}

	private void initialize() {
		tvNoBackup = (TextView) view.findViewById(R.id.tvNoBackup);
		oSharedPreferences = new G9SharedPreferences(mContext);
		oDataStorage = new DataStorage(mContext);

		SliceNames = new String[] {
				mContext.getString(R.string.setting_AppDataChart),
				mContext.getString(R.string.setting_Doc),
				mContext.getString(R.string.setting_Photo),
				mContext.getString(R.string.setting_Music),
				mContext.getString(R.string.setting_Movie),
				mContext.getString(R.string.setting_Others) };

		// The capacity is stored as a string, with "0" used when it is absent; a stored value that
		// is not numeric makes parseDouble throw.
		availableSize = Double.parseDouble(oSharedPreferences
				.GetStringPreferences(G9Constant.USER_CAPACITY, "0"));

		OK = (Button) view.findViewById(R.id.chartOK);
		OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.chartOK:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});

		Resources res = mContext.getResources();
		// Converts 14dp and 10dp to pixels for the screen density; at density 2.0 this gives 28
		// and 20, and the cast drops any fraction.
		legendSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 14, res.getDisplayMetrics());
		lableSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, res.getDisplayMetrics());
		legendText = (LinearLayout) view.findViewById(R.id.legendChart);
		SizeNot0 = new HashMap<Integer, Double>();
		shownLegend = new ArrayList<Integer>();

		VidPhoMusContainer = (LinearLayout) view
				.findViewById(R.id.VidPhoMus_container);
		videoContainer = (LinearLayout) view.findViewById(R.id.video_container);
		musicContainer = (LinearLayout) view.findViewById(R.id.music_container);
		docContainer = (LinearLayout) view
				.findViewById(R.id.documents_container);
		AppDocContaier = (LinearLayout) view
				.findViewById(R.id.AppDoc_container);
		photoContainer = (LinearLayout) view
				.findViewById(R.id.photos_container);
		appContainer = (LinearLayout) view.findViewById(R.id.appDatat_container);
		otherContainer = (LinearLayout) view
				.findViewById(R.id.other_container);
		OtherBase_container = (LinearLayout) view
				.findViewById(R.id.OtherBase_container);

		LinearProgress = (LinearLayout) view.findViewById(R.id.linearProgress);

		OtherText = (TextView) view.findViewById(R.id.otherText);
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
	}

	private class GetSizes extends AsyncTask<Void, Integer, Void> {

		/**
		 * Counts the legend entries placed so far. Each nonzero category increments it before
		 * ViewPos, so the first one shown gets position 1.
		 */
		int legendPos = 0;
		
		@Override 
		protected Void doInBackground(Void... params) {
			oUserManager = new UserManager(mContext);
			oUserManager.sDeviceID = oSharedPreferences.GetStringPreferences(
					G9Constant.DEVICE_ID, "");
			oUserManager.sEmailAddress = oSharedPreferences
					.GetStringPreferences(G9Constant.USER_NAME, "");
			oUserManager.sPassword = oSharedPreferences.GetStringPreferences(
					G9Constant.PASSWORD, "");
			
			// A failed authentication is only printed. onPostExecute still runs and uses whatever
			// values the preferences hold.
			try {
				oUserManager.authenticateUser(true);
			} catch (CustomExceptions e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Hides the progress area before the sizes are read and the legend is filled.
			LinearProgress.setVisibility(View.GONE);
			DecimalFormat dFormat = new DecimalFormat("##.#");
			UsedSpace = Double.parseDouble(oSharedPreferences
					.GetStringPreferences(G9Constant.ACCOUNT_USED_SPACE, "0"));
			double DocSize = Double.parseDouble(oSharedPreferences
					.GetStringPreferences(G9Constant.Document_Size, "0"));
			double PhotoSize = Double.parseDouble(oSharedPreferences
					.GetStringPreferences(G9Constant.Photo_Size, "0"));
			double MusicSize = Double.parseDouble(oSharedPreferences
					.GetStringPreferences(G9Constant.Music_Size, "0"));
			double VideoSize = Double.parseDouble(oSharedPreferences
					.GetStringPreferences(G9Constant.Video_Size, "0"));
			double AppsSize = Double.parseDouble(oSharedPreferences
					.GetStringPreferences(G9Constant.Apps_Size, "0"));
			// The remainder after the five tracked categories. For example, used 100 with
			// documents 20, photos 30, music 10, video 0 and apps 15 gives other 25.
			otherSize = UsedSpace
					- (DocSize + PhotoSize + MusicSize + VideoSize + AppsSize);

			// Each block below records the category and moves its legend entry into place. It then
			// appends the share of UsedSpace on a new line, with at most one decimal: 30 of 120
			// shows "25%", and 37 of 120 shows "30.8%".
			if (VideoSize != 0) {
				shownLegend.add(4);
				SizeNot0.put(4, VideoSize);
				legendPos++;
				ViewPos(videoContainer, legendPos);
				videoText.setText(videoText.getText() + "\n"
						+ dFormat.format((VideoSize / UsedSpace) * 100) + "%");
			} else {
				videoContainer.setVisibility(View.GONE);
			}
			if (PhotoSize != 0) {
				shownLegend.add(2);
				SizeNot0.put(2, PhotoSize);
				legendPos++;
				ViewPos(photoContainer, legendPos);
				photoText.setText(photoText.getText() + "\n"
						+ dFormat.format((PhotoSize / UsedSpace) * 100) + "%");
			} else {
				photoContainer.setVisibility(View.GONE);
			}
			if (MusicSize != 0) {
				shownLegend.add(3);
				SizeNot0.put(3, MusicSize);
				legendPos++;
				ViewPos(musicContainer, legendPos);
				musicText.setText(musicText.getText() + "\n"
						+ dFormat.format((MusicSize / UsedSpace) * 100) + "%");
			} else {
				musicContainer.setVisibility(View.GONE);
			}
			if (AppsSize != 0) {	
				shownLegend.add(0);
				SizeNot0.put(0, AppsSize);
				legendPos++;
				ViewPos(appContainer, legendPos);
				appDataText.setText(appDataText.getText()
						+ "\n"
						+ dFormat.format((AppsSize / UsedSpace) * 100) + "%");
			} else {
				appContainer.setVisibility(View.GONE);
			}
			if (DocSize != 0) {
				shownLegend.add(1);
				SizeNot0.put(1, DocSize);
				legendPos++;
				ViewPos(docContainer, legendPos);
				
				documentsText.setText(documentsText.getText()
						+ "\n"
						+ dFormat.format((DocSize / UsedSpace) * 100) + "%");
			} else {
				docContainer.setVisibility(View.GONE);
			}
			if (otherSize != 0) {
				shownLegend.add(5);
				SizeNot0.put(5, otherSize);
				legendPos++;
				ViewPos(otherContainer, legendPos);
				OtherText.setText(OtherText.getText()
						+ "\n"
						+ dFormat.format((otherSize / UsedSpace) * 100) + "%");
			} else {
				otherContainer.setVisibility(View.GONE);
			}
			// When no category has a size, the top legend row is hidden and the no-backup message
			// is shown instead.
			if (PhotoSize == 0 && MusicSize == 0 && VideoSize == 0 && AppsSize==0 && DocSize==0 && AppsSize==0 && otherSize ==0){
				VidPhoMusContainer.setVisibility(View.GONE);
				LinearProgress.setVisibility(View.GONE);
				tvNoBackup.setVisibility(View.VISIBLE);
			}
			// The second row only receives entries at positions 4 and 5. Reaching those needs more
			// than three shown categories, and only three categories can go to the top row, so one
			// of apps, documents or other is nonzero whenever it is used.
			if ( AppsSize==0 && DocSize==0 && otherSize ==0){
				AppDocContaier.setVisibility(View.GONE);
			}
			if (otherSize ==0){
				otherContainer.setVisibility(View.GONE);
			}
			createChart();
		}
	}
	
	// Moves a legend entry into the row matching its position
	private void ViewPos(LinearLayout view, int pos) {
		// Taking the entry out of all three rows first frees it from whichever one holds it,
		// because Android will not add a view that still has a parent. Positions 1 to 3 go to the
		// top row, 4 and 5 to the second row and 6 to the bottom row; for example, the fifth entry
		// shown lands in the second row.
		OtherBase_container.removeView(view);
		AppDocContaier.removeView(view);
		VidPhoMusContainer.removeView(view);
		if (pos <= 3)
			VidPhoMusContainer.addView(view);
		else if (pos <= 5)
			AppDocContaier.addView(view);
		else if (pos == 6)
			OtherBase_container.addView(view);
	}
	
	/**
	 * Builds one slice per entry of shownLegend, in that order, so slice index i stands for
	 * category shownLegend.get(i).
	 */
	private void createChart() {

		// make chart visible and other places gone

		final int[] colors = new int[] {
				mContext.getResources().getColor(R.color.chartAppData),
				mContext.getResources().getColor(R.color.chartDocuments),
				mContext.getResources().getColor(R.color.chartPhotos),
				mContext.getResources().getColor(R.color.chartMusic),
				mContext.getResources().getColor(R.color.chartVideos),
				mContext.getResources().getColor(R.color.chartOther) };
		
		CategorySeries distributionSeries = new CategorySeries("Cloud Usage");
		DefaultRenderer defaultRenderer = new DefaultRenderer();

		for (int i = 0; i < shownLegend.size(); i++) {
			// The slice value is a percentage of UsedSpace, not a raw size; photos 30 with used
			// 120 gives 25.0.
			double sizeTemp = SizeNot0.get(shownLegend.get(i)) / UsedSpace * 100;
			distributionSeries.add(SliceNames[shownLegend.get(i)], sizeTemp);

			SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
			// The color is picked by category index, not by loop position, so a category keeps its
			// color whatever other slices are present.
			seriesRenderer.setColor(colors[shownLegend.get(i)]);
			seriesRenderer.setDisplayChartValues(true);
			defaultRenderer.addSeriesRenderer(seriesRenderer);
		}

		defaultRenderer.setLegendTextSize(legendSize);
		defaultRenderer.setLabelsTextSize(lableSize);
		defaultRenderer.setZoomEnabled(false);
		// The built-in legend and labels are turned off; the layout's own legend containers,
		// filled in onPostExecute, take their place.
		defaultRenderer.setShowLegend(false);
		defaultRenderer.setShowLabels(false);
		defaultRenderer.setPanEnabled(false);
		defaultRenderer.setClickEnabled(true);
		defaultRenderer.setSelectableBuffer(100);

		LinearLayout chartContainer = (LinearLayout) view
				.findViewById(R.id.chartContainer);
		mChart = ChartFactory.getPieChartView(mContext, distributionSeries,
				defaultRenderer);

		mChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeriesSelection seriesSelection = mChart
						.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					// The point index is the slice's position in the series, which equals its
					// position in shownLegend, so looking it up gives back the category name.
					int seriesIndex = seriesSelection.getPointIndex();
					String selectedSeries = SliceNames[shownLegend
							.get(seriesIndex)];
					double value = seriesSelection.getXValue();
					// The toast shows the value from the selection with up to two decimals, one
					// more than the legend text.
					DecimalFormat dFormat = new DecimalFormat("##.##");

					Toast.makeText(mContext,
							selectedSeries + " : " + dFormat.format(value) + " % ",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		LinearProgress.setVisibility(View.GONE);
		legendText.setVisibility(View.VISIBLE);
		// The chart view is added to its container only after the series and renderer are
		// complete.
		chartContainer.addView(mChart);
	}
}
