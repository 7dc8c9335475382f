/*
 * Activity whose onCreate only runs the base implementation, setting no layout.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.os.Bundle;

public class SMSActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
