/*
 * Turns a stored FileInfo path into a G9File by adding the internal or external storage root in
 * front of it. The character after the first decides which root is used, and photo and video paths
 * lose their first six characters before that. One instance is created lazily and keeps the
 * context and both roots.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;

import java.io.File;

public class G9FileGenerator {

	private static G9FileGenerator sG9FileGenerator;
	private Context mContext;
	private String mInternalSdCardPath, mExternalSDCardPath;

	/**
	 * Creates the shared instance on the first call; later calls ignore their context argument.
	 */
	public static G9FileGenerator getInstance(Context context) {
		if(sG9FileGenerator == null)
			sG9FileGenerator = new G9FileGenerator(context);

		return sG9FileGenerator;
	}

	private G9FileGenerator(Context context) {
		this.mContext = context;
		// Both roots are read once here, so they stay fixed for the life of the instance.
		mInternalSdCardPath = StorageUtil.getInternalSdcardPath();
		mExternalSDCardPath = StorageUtil.getExternalSdcardPath();
	}

	public G9File generate(FileInfo fileInfo) {
		String sFilePath = fileInfo.getFilePath();
		String sFileName = new File(sFilePath).getName();
		// Decided before the photo/video rewrite below, because that rewrite changes the leading
		// characters. For example, a path starting "/1" goes to the internal root.
		boolean isInternal = sFilePath.substring(1).startsWith("1");

		if(UserExtensionsUtil.isPhoto(mContext, sFileName) ||
				UserExtensionsUtil.isVideo(mContext, sFileName)) {
			// Drops the first six characters and adds a leading slash; a path shorter than six
			// characters throws here.
			sFilePath = "/" + sFilePath.substring(6);
		}

		if(isInternal)
			sFilePath = mInternalSdCardPath + sFilePath;
		else
			sFilePath = mExternalSDCardPath + sFilePath;

		return generate(sFilePath);
	}

	public G9File generate(String filePath) {
		return G9File.getMediaG9File(mContext, filePath);
	}

}
