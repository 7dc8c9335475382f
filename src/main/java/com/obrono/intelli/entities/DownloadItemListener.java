/*
 * Reports that a download failed, or that it started along with its cold job dialog type.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

public interface DownloadItemListener {

	public void onDownloadFailed();
	
	public void onDownloadStarted(Enumeration.ColdJobDialogType mColdJobType);
}
