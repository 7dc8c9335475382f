/*
 * Shows the account and device charts together in one layout, with a close button that finishes
 * the activity. Both fragments are placed by one transaction, and the device fragment is told it
 * runs on a tablet.
 */
package com.obrono.gcloudbackup;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

public class ChartActivityLarge extends BaseFragmentActivity
{

	private FragmentManager FM;
	private Button btnCloseChart;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart_layout_large);
		// On recreation the fragment manager restores both fragments, so new ones are added only
		// on first creation.
		if (savedInstanceState == null)
		{
			initialize();
		}
		btnCloseChart = (Button) findViewById(R.id.chartcloselargeBtn);
		btnCloseChart.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0)
			{
				finish();
			}
		});
	}

	private void initialize()
	{
		FM = getSupportFragmentManager();
		FragmentTransaction FT = FM.beginTransaction();
		FT.replace(R.id.accountChartContainer, new ChartAccountFragment(),
				"AccountFrag");
		Bundle bundle = new Bundle();
		bundle.putBoolean("isTablet", true);
		ChartDeviceFragment deviceFrag = new ChartDeviceFragment();
		deviceFrag.setArguments(bundle);
		FT.replace(R.id.deviceChartContainer, deviceFrag, "DeviceFrag");
		FT.commit();

	}
}
