/*
 * Click callback carrying the activity, a Play services Status and an int value.
 */
package com.obrono.interfaces;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.Status;

public interface OnMultiAccountDialogClickListener
{
	void onClicked(FragmentActivity fragmentactivity, Status status, int value);
}
