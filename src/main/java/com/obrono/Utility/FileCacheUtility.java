package com.obrono.Utility;

import android.content.Context;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.nostra13.universalimageloader.cache.disc.naming.MyFileNameGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A class to manage cache for images, thumbnails and frames.
 */
public class FileCacheUtility {

	private Context mContext;
	private File mImageDir;
	private File mVideoDir;

	/**
	 * Created on first use with the first context passed; later contexts are ignored.
	 */
	private static FileCacheUtility sFileCacheUtility;

	/**
	 * This will always return a single instance of {@link FileCacheUtility}
	 * 
	 * @param mContext
	 *            application context
	 * @return get instance of FileCacheUtility
	 */
	public static FileCacheUtility getInstance(Context mContext) {
		if (sFileCacheUtility == null) {
			sFileCacheUtility = new FileCacheUtility(mContext);
		}
		return sFileCacheUtility;
	}

	private FileCacheUtility(Context context) {
		mContext = context;
		updateCachePaths();
	}

	/**
	 * The modification date and size are copied in because they feed the thumb URL, and through it
	 * the cache file name.
	 */
	public List<String> getFramesVideos(FileInfo oFile) {
		G9File file = G9File.getMediaG9File(mContext, oFile.getFilePath());
		file.setLastDateModified(String.valueOf(oFile.getLastDateModified()));
		file.setFileLength(oFile.getFileSize());
		return getFramesVideos(file);
	}
	
	/**
	 * Get frames of video
	 * 
	 * @param oFile
	 *            G9File of video file
	 * @return list of path of frames
	 */
	public List<String> getFramesVideos(G9File oFile) {
		// Paths are derived, not checked for existence. If an exception stops the loop, the list
		// is returned with fewer than four entries, possibly none.
		List<String> pathFrames = new ArrayList<String>();
		String modificationDate = oFile.getLastDateModified();
		long size = oFile.getFileLength();
		ArrayList<String> mPrefixFrames = new ArrayList<String>(Arrays.asList("_frame1", "_frame2",
				"_frame3", "_frame4"));
		try {
			String pathUrlFile = GSUtilities.sDecodeBase64(oFile.getFileNameBase64());
			// Strips the extension, so "a/clip.mp4" gives frame names like "a/clip_frame1.jpg". A
			// name with no "." throws and yields an empty list.
			pathUrlFile = pathUrlFile.substring(0, pathUrlFile.lastIndexOf("."));
			for (int i = 0; i < 4; i++) {
				String base64File = GSUtilities.sEncodeBase64(pathUrlFile + mPrefixFrames.get(i)
						+ ".jpg");
				// The "s" size key is the same one THUMB uses in getUriThumb.
				String absoluteUrl = GSUtilities.sGenerateThumbUrl(mContext, base64File,
						modificationDate, size, "s");
				String fileName = new MyFileNameGenerator().generate(absoluteUrl);
				String frameUri = mImageDir.getPath() + File.separator + fileName;
				pathFrames.add(frameUri);
			}
		} catch (Exception e) {
		}
		return pathFrames;
	}
	/**
	 * Get video path transcode
	 * 
	 * @param filePath
	 *            file path of video
	 * @return File video transcode
	 */
	public File getUriVideoTranscode(String filePath) {
		// "/x/Clip.MOV" maps to "clip.mp4" in the video cache dir; with no extension the name is
		// only lowercased, with no ".mp4" added.
		filePath = filePath.trim();
		File file = new File(filePath);
		String videoName = file.getName();
		try {
			videoName = videoName.substring(0, videoName.lastIndexOf(".")) + ".mp4";
		} catch (Exception x) {
		}
		videoName = videoName.toLowerCase(Locale.getDefault());
		return new File(mVideoDir, videoName);
	}
	/**
	 * Get Thumb URL
	 * 
	 * @param oFile
	 *            G9File of image or video file
	 * @param type
	 *            type of Photo file is thumb or large
	 * @return File thumb file of G9File
	 */
	public File getUriThumb(G9File oFile, Enumeration.PhotoType type) {
		// Stays null if building the name throws; imageUrl stays "" for a type other than THUMB or
		// LARGE.
		File file = null;
		try {
			String imageUrl = "";
			if (type.equals(Enumeration.PhotoType.THUMB)) {
				imageUrl = GSUtilities.sGenerateThumbUrl(mContext, oFile.getFileNameBase64(),
						oFile.getLastDateModified(), oFile.getFileLength(), "s");
			} else if (type.equals(Enumeration.PhotoType.LARGE)) {
				imageUrl = GSUtilities.sGenerateThumbUrl(mContext, oFile.getFileNameBase64(),
						oFile.getLastDateModified(), oFile.getFileLength(), "l");
			}
			String thumbName = new MyFileNameGenerator().generate(imageUrl);
			file = new File(mImageDir, thumbName);
		} catch (Exception e) {
		}
		return file;
	}
	/**
	 * Get thumb URL of FileInfo
	 * 
	 * @param fileInfo
	 *            File information 
	 * @param type
	 *            Type of photo file is thumb or large
	 * @return Thumb file of FileInfo 
	 */
	public File getUriThumb(FileInfo fileInfo, Enumeration.PhotoType type) {
		G9File oFile = G9File.getMediaG9File(mContext, fileInfo.getFilePath());
		oFile.setLastDateModified("" + fileInfo.getLastDateModified());
		oFile.setFileLength(fileInfo.getFileSize());
		return getUriThumb(oFile, type);
	}
	/**
	 * Delete file thumb cache of file info
	 * 
	 * @param fileInfo
	 *            File information
	 */
	public void deleteFileCashe(FileInfo fileInfo) {
		G9File oFile = G9File.getMediaG9File(mContext, fileInfo);
		deleteFileCashe(oFile);
	}
	/**
	 * Delete file thumb cache of G9File
	 * 
	 * @param oFile
	 *            The G9File need to  be delete file caches
	 */
	public void deleteFileCashe(G9File oFile) {
		// Photos lose their thumb and large images, videos lose their frames and transcoded copy;
		// other types are left alone and all errors are swallowed.
		try {
			String sFileName = oFile.getName();
			if (UserExtensionsUtil.isPhoto(mContext, sFileName)) {
				File uriThumb = getUriThumb(oFile, Enumeration.PhotoType.THUMB);
				if (uriThumb.exists()) {
					uriThumb.delete();
				}
				uriThumb = getUriThumb(oFile, Enumeration.PhotoType.LARGE);
				if (uriThumb.exists()) {
					uriThumb.delete();
				}
			} else if (UserExtensionsUtil.isVideo(mContext, sFileName)) {
				List<String> framesVideo = getFramesVideos(oFile);
				for (String framePath : framesVideo) {
					File file = new File(framePath);
					if (file.exists()) {
						file.delete();
					}
				}
				File file = getUriVideoTranscode(oFile.getPath());
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception ex) {
		}
	}
	/**
	 * To update the directory of cache, you have to call it whenever you clear
	 * the cache
	 */
	public void updateCachePaths() {
		try {
			mImageDir = CacheUtil.getImageCacheDir(mContext);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		mVideoDir = CacheUtil.getVideoCacheDir(mContext);
		try {
			mImageDir = CacheUtil.getImageCacheDir(mContext);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		mVideoDir = CacheUtil.getVideoCacheDir(mContext);

		// If this block throws, the directories set by the earlier calls stay in place.
		try {
			mImageDir = CacheUtil.getImageCacheDir(mContext);
			mVideoDir = CacheUtil.getVideoCacheDir(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
