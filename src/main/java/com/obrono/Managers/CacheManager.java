package com.obrono.Managers;

import android.content.Context;
import android.util.LruCache;

import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.G9SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class CacheManager {
	public static final int TYPE_DATA = 0;

	public static final int TYPE_VIDEO = 1;

	private static CacheManager sPrimaryCacheManager = null, sSecondaryCacheManager = null;

	private LruCache<String, File> mListData;

	private LruCache<String, File> mListVideo;

	private File mDirData;
	private File mDirVideo;

	private int mMaxSizeData, mMaxSizeVideo;


	// shared preferences, read for the multiple devices setting
	private G9SharedPreferences oSharedPreferences;

	public CacheManager(Context context) {

		if (sPrimaryCacheManager != null) {
			sPrimaryCacheManager.mDirData = CacheUtil.getCacheDirectory(CacheUtil.CacheFolders.DATA_EXPORTED, true);
			sPrimaryCacheManager.mDirVideo = CacheUtil.getCacheDirectory(CacheUtil.CacheFolders.VIDEOS, true);
		}
		if (sSecondaryCacheManager != null) {
			sSecondaryCacheManager.mDirData = CacheUtil.getCacheDirectory(CacheUtil.CacheFolders.DATA_EXPORTED, false);
			sSecondaryCacheManager.mDirVideo = CacheUtil.getCacheDirectory(CacheUtil.CacheFolders.VIDEOS, false);
		}

		oSharedPreferences = G9SharedPreferences.getInstance(context);
	}


	public static CacheManager getInstatance(Context context) {
		return getInstatance(context, true);
	}

	public static CacheManager getInstatance(Context context, boolean isPrimaryDevice) {
		if (sPrimaryCacheManager == null) {
			sPrimaryCacheManager = new CacheManager(context);
		}
		if (sSecondaryCacheManager == null) {
			sSecondaryCacheManager = new CacheManager(context);
			sSecondaryCacheManager.mDirData = CacheUtil.getCacheDirectory(CacheUtil.CacheFolders.DATA_EXPORTED, false);
			sSecondaryCacheManager.mDirVideo = CacheUtil.getCacheDirectory(CacheUtil.CacheFolders.VIDEOS, false);
		}

		return isPrimaryDevice ? sPrimaryCacheManager : sSecondaryCacheManager;
	}

	public void setupConfiguration(long size)
	{

		final long sizeCache = size * 1024 * 1024;

		// Check MultipleDevices
		// data gets 4% and video 80% of the cache; with multiple devices each share is split 80/20 between primary and secondary
		if ( oSharedPreferences.getPreferences( "UserMultipleDevices", false ) )
		{
			sPrimaryCacheManager.mMaxSizeData = (int) (sizeCache * 0.032);
			sPrimaryCacheManager.mMaxSizeVideo = (int) (sizeCache * 0.64);
			sSecondaryCacheManager.mMaxSizeData = (int) (sizeCache * 0.008);
			sSecondaryCacheManager.mMaxSizeVideo = (int) (sizeCache * 0.16);
		}
		else
		{
			sPrimaryCacheManager.mMaxSizeData = (int) (sizeCache * 0.04);
			sPrimaryCacheManager.mMaxSizeVideo = (int) (sizeCache * 0.8);
		}

		if(sPrimaryCacheManager != null){
			try{

				sPrimaryCacheManager.mListData = new LruCache<String, File>(sPrimaryCacheManager.mMaxSizeData) {
					@Override
					protected int sizeOf(String key, File value) {
						return (int) value.length();
					}
				};

				sPrimaryCacheManager.mListVideo = new LruCache<String, File>(sPrimaryCacheManager.mMaxSizeVideo) {
					@Override
					protected int sizeOf(String key, File value) {
						return (int) value.length();
					}
				};
			}catch(Exception e){e.printStackTrace();}
		}

		if(sSecondaryCacheManager != null && oSharedPreferences.getPreferences( "UserMultipleDevices", false )){
			try{

				sSecondaryCacheManager.mListData = new LruCache<String, File>(sSecondaryCacheManager.mMaxSizeData) {
					@Override
					protected int sizeOf(String key, File value) {
						return (int) value.length();
					}
				};

				sSecondaryCacheManager.mListVideo = new LruCache<String, File>(sSecondaryCacheManager.mMaxSizeVideo) {
					@Override
					protected int sizeOf(String key, File value) {
						return (int) value.length();
					}
				};
			}catch(Exception e){e.printStackTrace();}
		}

	}

	public void reScanFolderData() {

		addFilesListToCaches(TYPE_DATA);
		deleteFileNotInCache(TYPE_DATA);
	}

	public void reScanFolderVideo() {

		addFilesListToCaches(TYPE_VIDEO);
		deleteFileNotInCache(TYPE_VIDEO);
	}

	public boolean insertFile(File file, int type)
	{
		boolean isFileAdded = false;
		if ( !file.exists() )
			return isFileAdded;

		isFileAdded = addFileToCache(file, type);
		if ( isFileAdded )
			deleteFileNotInCache(type);
		else
			file.delete();

		return isFileAdded;
	}

	public void updateFile(File file, int type) {
		if (type == TYPE_DATA) {
			String path = file.getAbsolutePath();
			mListData.remove(path);
			mListData.put(path, file);
			deleteFileNotInCache(type);
		}
	}

	private boolean addFileToCache(File file, int type) {
		boolean result = false;
		if (type == TYPE_DATA) {
			if (FileUtils.sizeOf(file) <= mMaxSizeData) {
				try {
					mListData.put(file.getPath(), file);
					result = true;
				}catch (Exception e){e.printStackTrace();}
			}
		} else if (type == TYPE_VIDEO) {
			if (FileUtils.sizeOf(file) <= mMaxSizeVideo) {
				try {
					mListVideo.put(file.getPath(), file);
					result = true;
				}catch (Exception e){e.printStackTrace();}
			}
		}
		return result;
	}

	private void addFilesListToCaches(int type) {
		List<File> list = getListFiles(type);
		LastModifiedFileComparator comparator = new LastModifiedFileComparator();
		List<File> sortList = comparator.sort(list);
		for (File file : sortList) {
			if (file.exists()) {
				addFileToCache(file, type);
			}
		}
	}

	private void deleteFileNotInCache(int type) {
		for (File filelist : getListFiles(type)) {
			String path = filelist.getPath();
			File oFile = null;
			if (type == TYPE_DATA) {
				oFile = mListData.snapshot().get(path);
			} else if (type == TYPE_VIDEO) {
				oFile = mListVideo.snapshot().get(path);
			}
			if (oFile == null) {
				try {
					FileUtils.deleteQuietly(new File(path));
				}catch (Exception e){e.printStackTrace();}
			}
		}
	}

	private List<File> getListFiles(int type) {

		IOFileFilter fileFilter = new IOFileFilter() {

			@Override
			public boolean accept(File file, String s) {
				return false;
			}

			@Override
			public boolean accept(File file) {

				return (!file.getName().contains(".log"));
			}
		};

		List<File> list = new ArrayList<File>();

		try {
			if (type == TYPE_DATA && mDirData!=null && mDirData.exists()) {
				list = (List<File>) FileUtils.listFiles(mDirData, fileFilter, TrueFileFilter.INSTANCE);
			} else if (type == TYPE_VIDEO && mDirVideo!=null && mDirVideo.exists()) {
				list = (List<File>) FileUtils.listFiles(mDirVideo, fileFilter, TrueFileFilter.INSTANCE);
			}
		}catch (Exception e){e.printStackTrace();}

		return list;
	}

	public void clearCache() {
		if (mListData != null) {
			mListData.evictAll();
			try {
				FileUtils.deleteDirectory(mDirData);
			} catch (IOException e) {
			}
		}
		if (mListVideo != null) {
			mListVideo.evictAll();
			try {
				FileUtils.deleteDirectory(mDirVideo);
			} catch (IOException e) {
			}
		}
	}


}
