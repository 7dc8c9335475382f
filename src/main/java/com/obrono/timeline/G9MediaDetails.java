/*
 * Reads the metadata of one media file at a time. A process-wide instance holds the current file
 * and, for photos, its EXIF data, and every getter reads from that state. setFile must be called
 * first, since the getters dereference the stored file, and each later setFile replaces the file
 * and reloads or clears the EXIF data. Dates, durations, sizes, dimensions and GPS coordinates
 * come from EXIF tags, the platform media APIs or the file itself, with fallbacks when a source
 * fails.
 */
package com.obrono.timeline;

import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserExtensionsUtil;

import java.io.File;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.graphics.BitmapFactory;
public class G9MediaDetails {

    public static final int DURATION_NOT_SET = 0;
    public static final int DURATION_NOT_SUPPORTED = -99;
    private static final int NO_ORIENAION = -1;
    private static G9MediaDetails mMediaDetails;
	private final Context mContext;
	private float latitude;
	private float longitude;
	private G9Log oG9Log;
	private File mFile;
	private ExifInterface mExif;
	private MediaMetadataRetriever mRetriever;
	
	/**
	 * The first caller's context is kept for the life of the process; contexts passed in later
	 * calls are ignored.
	 */
	public static G9MediaDetails getInstance(Context context) {
		if (mMediaDetails == null) {
			mMediaDetails = new G9MediaDetails(context);
		}
		return mMediaDetails;
	}

	G9MediaDetails(Context context) {
		mContext = context;
		oG9Log = new G9Log();
		mRetriever = new MediaMetadataRetriever();

    }
	
	public void setFile(String sFilePath)
	{
		setFile(new File(sFilePath));
	}
	
	public void setFile(File oFile)
	{
		mFile = oFile;
		// Clears the previous file's EXIF so non-photos and failed reads make getExifTag return
		// empty strings, not stale values.
		mExif = null;
		if(UserExtensionsUtil.isPhoto(mContext, getTitle())){
			try{
				mExif = new ExifInterface(getPath());
			}catch (Exception e) {
				oG9Log.Log("G9MediaDetails : Error in get ExifInterface: " + getPath());
			} catch (StackOverflowError e){
				oG9Log.Log("G9MediaDetails : StackOverflowError in get ExifInterface: " + getPath());
			}
		}
	}	
	
	private String getExifTag(String sTag)
	{
		String sTagValue = "";

        try
        {
			// A null mExif throws the NullPointerException caught below, so every tag read on a
			// non-photo yields an empty string.
			if(mExif.getAttribute(sTag) != null)
				sTagValue = mExif.getAttribute(sTag);

        }
        catch (NullPointerException e)
		{
			oG9Log.Log("Exif Tag: " + sTag + ":: Returned null");
        }

		return sTagValue;
	}

	public String getTitle()
	{
		return mFile.exists()?mFile.getName():"";
	}

    public long getDate(long lDefaultTimeStamp) {
        // Stays 0 for files that are neither photo nor video, so the method returns
        // lDefaultTimeStamp; when a photo's date fails to parse, the file's last-modified time is
        // used.
        long timesTamp = 0;
		if (mFile.exists()) {
			if (UserExtensionsUtil.isPhoto(mContext, getTitle())) {
				try {
					String date = getExifTag(ExifInterface.TAG_DATETIME);
					// A missing DateTime tag gives an empty string, which fails to parse and takes
					// the last-modified fallback.
					DateFormat formatter = new SimpleDateFormat( "yyyy:MM:dd HH:mm:ss", Locale.getDefault());
					Date oDate = formatter.parse(date);
					Timestamp ts = new Timestamp(oDate.getTime());
					timesTamp = ts.getTime();
				} catch (Exception e) {
					timesTamp = mFile.lastModified();
					oG9Log.Log("G9MediaDetails : ExifInterface : Error in parsing date. ");
				}
			} else if(UserExtensionsUtil.isVideo(mContext, getTitle())) {
				try{
					String date = "";
					DateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss", Locale.getDefault());
					Date oDate = formatter.parse(date);
					timesTamp = oDate.getTime();
				} catch (Exception e) {
					timesTamp = mFile.lastModified();
					oG9Log.Log("G9MediaDetails : FFmpegWrapper : Error in parsing date. ");
				}
			}
			// A zero or negative result, such as lastModified returning 0 for an unreadable file,
			// falls back to the caller's default.
			if(timesTamp > 0){
				return timesTamp;
			} else {
				return lDefaultTimeStamp;
			}
		} else {
            return lDefaultTimeStamp;
        }
	}

	public long getDuration() {
		long duration = 0;
		if (mFile.exists()) {
			if(UserExtensionsUtil.isVideo(mContext, getTitle())){
				// Starts as "0" so a failed extraction leaves duration 0; the retriever reports
				// milliseconds as a decimal string.
				String value = "0";
				try {
					mRetriever.setDataSource(getPath());
					value = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				} catch (Exception e) {
					oG9Log.Log("G9MediaDetails : getDuration :: Video " + e.getMessage());
				}

				if (!GSUtilities.isNullOrEmpty(value) && !value.equals("0")) {
					duration = Long.valueOf(value);
				}
			} else if (UserExtensionsUtil.isMusic(mContext, getTitle())){
				MediaPlayer oPlayer = new MediaPlayer();
				try {
				oPlayer.setDataSource(getPath());
                    oPlayer.prepare();
                    duration = oPlayer.getDuration();
				} catch (Exception e) {
					oG9Log.Log("G9MediaDetails : getDuration :: Music " + e.getMessage());
					duration = DURATION_NOT_SUPPORTED;
				}
				// The player is reset and released on both paths, success or failure.
				oPlayer.reset();
				oPlayer.release();
				// MediaPlayer reports -1 when no duration is available, which maps to
				// DURATION_NOT_SET (0); a failed prepare yields DURATION_NOT_SUPPORTED (-99).
				if(duration == -1)
					duration = DURATION_NOT_SET;
			}
		}
		return duration;
	}

	public int getWidthImage(){
		// Integer.valueOf throws NumberFormatException when the tag is absent, since getExifTag
		// then returns "". The same holds for getHeightImage, getMegapixels and getOrientation.
		return Integer.valueOf(getExifTag(ExifInterface.TAG_IMAGE_WIDTH));
	}

	public int getHeightImage(){
		return Integer.valueOf(getExifTag(ExifInterface.TAG_IMAGE_LENGTH));
	}

	/**
	 * Whether the file cannot be read as an image (its bounds do not decode).
	 */
	public boolean IsPhotoCorrupt(){
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding reads dimensions without allocating pixels; when decoding fails,
		// BitmapFactory sets outWidth and outHeight to -1, which the check below treats as
		// corrupt.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(getPath(), options);
		return options.outWidth <= 0 || options.outHeight <= 0;
	}

	public String getMegapixels(){
		int megap = Integer.valueOf(getExifTag(ExifInterface.TAG_IMAGE_WIDTH)) * Integer.valueOf(getExifTag(ExifInterface.TAG_IMAGE_LENGTH));
        DecimalFormat dec = new DecimalFormat("0.0");
		// For 4000 by 3000 pixels this gives 12,000,000 / 1,000,000 = 12.0 megapixels.
		Double m = megap/1000000.0;
		return dec.format(m) + " megapixels";
	}

	public int getOrientation() {
        int orn = Integer.valueOf(getExifTag(ExifInterface.TAG_ORIENTATION));
        // Only the four rotation codes map to degrees; any other orientation value returns 0.
        switch (orn) {
            case ExifInterface.ORIENTATION_NORMAL:
                return 0;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
        }
        return 0;
	}
	
	public String getSize(){
		double size = 0;
		if(mFile.exists())
			size = mFile.length();
		// Example: 1,572,864 bytes gives 1536 KB and then 1.5, shown as "1.50 MB"; 500 bytes stays
		// below 1 KB and shows as "500.00 B"; a missing file shows "0.00 B".
		double m = size/1024.0;
        String hrSize;

        DecimalFormat dec = new DecimalFormat("0.00");
        if (m >= 1) {
            double d = m / 1024.0;
            if (d >= 1) {
                hrSize = dec.format(d).concat(" MB");
            } else {
                hrSize = dec.format(m).concat(" KB");
            }
        } else {
            hrSize = dec.format(size).concat(" B");
        }
        return hrSize;
    }

	public String getMarker()
	{
		return getExifTag(ExifInterface.TAG_MAKE);
	}

	public String getModel()
	{
		return getExifTag(ExifInterface.TAG_MODEL);
	}

	public String getFlash(){
		String flash;
		// An absent tag also reads as "Flash", since only the exact string "0" means no flash.
		if(getExifTag(ExifInterface.TAG_FLASH).equals("0"))
		    flash = "No flash";
		else
		    flash = "Flash";
		return flash;
	}

	public String getPath()
	{
		return mFile.getAbsolutePath();
	}
	
	public float getLatitude()
	{
		// The fields are refreshed only when the current file has all four GPS tags; otherwise
		// they keep values from an earlier file or their initial 0.
		getLocation();
		return latitude;
	}
	
	public float getLongitude()
	{
		getLocation();
		return longitude;
	}
	
	public String getLocation(){

        String Latitude = getExifTag(ExifInterface.TAG_GPS_LATITUDE);
        String Latitude_ref = getExifTag(ExifInterface.TAG_GPS_LATITUDE_REF);
        String Longitude = getExifTag(ExifInterface.TAG_GPS_LONGITUDE);
        String Longitude_ref = getExifTag(ExifInterface.TAG_GPS_LONGITUDE_REF);

        // Returns null when there is no latitude tag, otherwise "latitude,longitude" in decimal
        // degrees.
        String location = null;
        if(!Latitude.equals(""))
        {
            setValueLocation(Latitude, Latitude_ref, Longitude, Longitude_ref);
            location = latitude + "," + longitude;
        }

        return location;
	}
	
	private void setValueLocation(String _Latitude, String _Latitude_ref,
			String _Longitude, String _Longitude_ref) {		
		
		if((!_Latitude.equals(""))
					&& (!_Latitude_ref.equals(""))
					&& (!_Longitude.equals(""))
					&& (!_Longitude_ref.equals("")))
		{	
			// Any reference other than "N" or "E" negates the value, so southern and western
			// coordinates come out negative.
			if(_Latitude_ref.equals("N")){
				latitude = convertToDegree(_Latitude);
			}
			else{
				latitude = 0 - convertToDegree(_Latitude);
			}
			
			if(_Longitude_ref.equals("E")){
				longitude = convertToDegree(_Longitude);
			}
			else{
				longitude = 0 - convertToDegree(_Longitude);
			}
		}
	}

	// Converts an EXIF "deg/den,min/den,sec/den" value to decimal degrees
	private Float convertToDegree(String stringDMS){
		Float result = null;
		// Example: "40/1,26/1,4614/100" gives 40 + 26/60 + 46.14/3600, about 40.4462 degrees. A
		// value without three comma-separated parts, each with a slash, throws.
		String[] DMS = stringDMS.split(",", 3);

		String[] stringD = DMS[0].split("/", 2);
		Double	D0 = Double.valueOf(stringD[0]);
		Double	D1 = Double.valueOf(stringD[1]);
		Double FloatD = D0/D1;

		String[] stringM = DMS[1].split("/", 2);
		Double	M0 = Double.valueOf(stringM[0]);
		Double	M1 = Double.valueOf(stringM[1]);
		Double FloatM = M0/M1;

		String[] stringS = DMS[2].split("/", 2);
		Double	S0 = Double.valueOf(stringS[0]);
		Double	S1 = Double.valueOf(stringS[1]);
		Double FloatS = S0/S1;

		result = (float) (FloatD + (FloatM/60) + (FloatS/3600));  

		return result;

	};

    public boolean isPhotoCorrupt() {
        // The extension is checked first, so only photo files are decoded and all others are
        // reported as not corrupt.
        return (UserExtensionsUtil.isPhoto(mContext, getTitle()) && IsPhotoCorrupt());
    }
}
