/*
 * Adds a chained builder call that records disk-cache width, height, compression format, quality
 * and processor on the builder, then passes the width, height and processor to the inherited
 * disk-cache option of the image loader configuration.
 */
package com.lantemex;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class CustomBuilder extends ImageLoaderConfiguration.Builder {

	private int maxImageWidthForDiscCache;
	private int maxImageHeightForDiscCache;
	private Bitmap.CompressFormat imageCompressFormatForDiscCache;
	private int imageQualityForDiscCache;
	private BitmapProcessor processorForDiscCache;

	public CustomBuilder(Context context) {
		super(context);
	}

	/**
	 * Returns this builder so it can be chained with other builder calls; images saved to the disk
	 * cache are limited to the given width and height and run through the processor before saving.
	 */
	public CustomBuilder diskCacheExtraOptionsMe(int maxImageWidthForDiscCache, int maxImageHeightForDiscCache,
			Bitmap.CompressFormat compressFormat, int compressQuality, BitmapProcessor processorForDiscCache) {
		this.maxImageWidthForDiscCache = maxImageWidthForDiscCache;
		this.maxImageHeightForDiscCache = maxImageHeightForDiscCache;
		this.imageCompressFormatForDiscCache = compressFormat;
		this.imageQualityForDiscCache = compressQuality;
		this.processorForDiscCache = processorForDiscCache;
		super.diskCacheExtraOptions(maxImageWidthForDiscCache, maxImageHeightForDiscCache, processorForDiscCache);
		return this;
	}
}
