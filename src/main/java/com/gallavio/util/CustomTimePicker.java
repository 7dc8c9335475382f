package com.gallavio.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.TimePicker;

public class CustomTimePicker extends TimePicker {

	public CustomTimePicker(Context context) {
		super(context);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		// Keep the parent (e.g. a scroll view) from stealing the gesture once it starts here
		ViewParent p = getParent();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && p != null) {
			p.requestDisallowInterceptTouchEvent(true);

		}
		// Returning false means the picker never takes events from its own children; only the
		// parent's interception is blocked.
		return false;
	}

}
