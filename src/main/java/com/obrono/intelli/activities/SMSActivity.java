/*
 * Empty activity that sets no layout and does nothing beyond default creation.
 */
package com.obrono.intelli.activities;

import android.app.Activity;
import android.os.Bundle;

public class SMSActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
