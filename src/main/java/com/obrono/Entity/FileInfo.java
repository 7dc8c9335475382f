/*
 * Describes one file or folder entry: names and paths, size, timestamps, thumbnail links, app
 * ownership, media type and duration, and a delete result. Two comparators order lists of entries
 * for display, and both put folders ahead of files and files newest first. Equality and hashing
 * rest on path, modification time and size together, so two readings of the same unchanged file
 * compare equal. Path getters build Base64 forms from sFilePath on demand.
 */
package com.obrono.Entity;

import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileInfo implements Serializable,Cloneable
{
    private static final long serialVersionUID = 1L;
    private int id;
	private String sFileName;
	private String sFilePath;
	private long lLastDateModified;
	private long lFileSize;
	private String sPhysicalFilePath;
	private String sExpiryLink;
	private String sThumbURL;
	private String sLargeThumbURL;
	private String sFilePathBase64;
	private boolean bIsFolder;
	private boolean bIsLatestVersion;
	private boolean bIsPhoneMemory;
	private String AppName;
	private String PackageName;
	/**
	 * -1 until a delete result is stored with setDeleteResponse.
	 */
	private int nDeleteResponse = -1;
    private boolean isAppInstalled;
    private String deviceId;
    /**
     * Holds an Enumeration.FolderType ordinal, which isPhoto, isVideo and isMusic compare against.
     */
    private int nFileType;
    private int nFileFlags;
    private String sUploadedId;
    private boolean bIsHighlited = false;
    private long dateCreated;
    private List<String> videoFrames;
    private String videoTranscodePath;


	/**
	 * These default to empty strings rather than null, so their getters return "" on an entry that
	 * was never filled.
	 */
	String sRemotePath = "";
	String sMediaDuration = "";
	
	/**
	 * Uses "-1" in AppName and PackageName to mark a plain file with no owning app, which
	 * isAppFile and isFile test. New entries count as phone-memory entries.
	 */
	public FileInfo()
	{
		sFileName=null;
		sFilePath=null;
		lLastDateModified=0;
		lFileSize=0;
		sPhysicalFilePath=null;
		sExpiryLink=null;
		sThumbURL = null;
        sFilePathBase64 = null;
		bIsFolder=false;
		bIsLatestVersion = false;
		bIsPhoneMemory = true;
		AppName = "-1";
		PackageName = "-1";
		nDeleteResponse = -1;
	}
	
	/**
	 * Unlike the no-argument constructor, this leaves AppName and PackageName null and
	 * bIsPhoneMemory false. isFile still reports true because it accepts null as well as "-1".
	 */
	public FileInfo(String name, String path, String thumbURL, long size, long lastDataModified, String uploadedId)
	{
		sFileName=name;
		sFilePath=path;
		sThumbURL = thumbURL;
		lFileSize=size;
		lLastDateModified=lastDataModified;
        sUploadedId = uploadedId;
	}

    public void setId(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }

    public String getsUploadedId(){
        return sUploadedId;
    }

    public void setsUploadedId(String sUploadedId){
        this.sUploadedId = sUploadedId;
    }

	public int getFileFlags() {
        return nFileFlags;
    }

    public void setFileFlags(int nFileFlags) {
        this.nFileFlags = nFileFlags;
    }

	// folders first by name, then files newest first, with this week's files ahead of future-dated ones
    public static void sortImages(ArrayList<FileInfo> alFileInfo) {
        Date curDate = new Date();
        // Midnight at the start of today in local time. tomorrow is one day later and thisWeek six
        // days earlier, which gives the window [today minus 6 days, tomorrow).
        final Date startCurDate = new Date(curDate.getYear(), curDate.getMonth(), curDate.getDate());
        final Date tomorrow = new Date(startCurDate.getTime() + (3600 * 1000 * 24));
        // The day arithmetic stays within int range: 7*3600*1000*24 is 604,800,000 ms, below
        // 2,147,483,647.
        final Date thisWeek = new Date(startCurDate.getTime() - (7 * 3600 * 1000 * 24) + (3600 * 1000 * 24));

        Comparator<FileInfo> Gallery_Comparator = new Comparator<FileInfo>() {

            @Override
            public int compare(FileInfo e1, FileInfo e2) {
                if (e1.isFolder() && e2.isFolder()) {
                    return compareByName(e1, e2);
                } else if (e1.isFolder() || e2.isFolder()) {
                    return e1.isFolder() ? -1 : 1;
                }
                Date a = new Date(e1.getLastDateModified());
                Date b = new Date(e2.getLastDateModified());

                // A file a dated on or after tomorrow's midnight yields to a file b dated inside
                // the window, and the next branch mirrors this. Every other pair is ordered newest
                // first. For example, a file dated tomorrow sorts after one dated yesterday, but
                // before one dated ten days ago.
                if (!a.before(tomorrow) && (b.before(tomorrow)&& !b.before(thisWeek)))
                    return 1;
                else if (!b.before(tomorrow) && (a.before(tomorrow)&& !a.before(thisWeek)))
                    return -1;
                else
                    return compareByDate(e1, e2);
            }

            private int compareByDate(FileInfo e1, FileInfo e2) {
                // Returns -1 when e1 is newer, so larger timestamps come first.
                return e1.getLastDateModified() > e2.getLastDateModified() ? -1 : (e1.getLastDateModified() < e2
                        .getLastDateModified()) ? 1 : 0;
            }

            private int compareByName(FileInfo e1, FileInfo e2) {
                // Case-insensitive order; folders must have non-null names.
                return e1.getFileName().compareToIgnoreCase(e2.getFileName());
            }
        };

        Collections.sort(alFileInfo, Gallery_Comparator);
    }

    public static final transient Comparator<FileInfo> DATE_ORDER = new Comparator<FileInfo>() {

        @Override
        public int compare(FileInfo e1, FileInfo e2) {
            // When both sizes are negative, the larger value comes first, so -1 precedes -5. A
            // negative size paired with a non-negative one falls through to the folder and date
            // checks.
            if (e1.getFileSize() < 0 && e2.getFileSize() < 0)
                return compareBySize(e1, e2);
            else if (e1.isFolder() && e2.isFolder()) {
                return compareByName(e1, e2);
            } else if (e1.isFolder() || e2.isFolder()) {
                return e1.isFolder() ? -1 :1;
            } else {
                return compareByDate(e1, e2);
            }
        }

        private int compareBySize(FileInfo e1, FileInfo e2) {
            return e1.getFileSize() > e2.getFileSize() ? -1 : (e1.getFileSize() < e2
                    .getFileSize()) ? 1 : 0;
        }

        private int compareByDate(FileInfo e1, FileInfo e2) {
            return e1.getLastDateModified() > e2.getLastDateModified() ? -1 : (e1.getLastDateModified() < e2
                    .getLastDateModified()) ? 1 : 0;
        }

        private int compareByName(FileInfo e1, FileInfo e2) {
            return e1.getFileName().compareToIgnoreCase(e2.getFileName());
        }
    };

    public void setFileName(String name) {
        sFileName = name;
    }

    public String getFileName() {
        return sFileName;
    }

    public void setIsFolder(boolean folderFlag) {
        bIsFolder = folderFlag;
    }

    public Boolean isFolder() {

        return bIsFolder;

    }

    public void setFilePath(String path) {
        sFilePath = path;
    }

    public String getFilePath() {
        return sFilePath;
    }

    public void setLastDateModified(long dateModified) {
        lLastDateModified = dateModified;
    }

    public long getLastDateModified() {
        return lLastDateModified;
    }

    public void setFileSize(long fileSize) {
        lFileSize = fileSize;
    }

    public long getFileSize() {
        return lFileSize;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        sFileName = null;
        sFilePath = null;
        bIsFolder = false;
    }

    public void setExpiryLink(String sLink) {
        sExpiryLink = sLink;
    }

    public String getExpiryLink() {
        return sExpiryLink;
    }

    public void setFilePathBase64(String sPathBase64) {
        sFilePathBase64 = sPathBase64;
    }

    public String getFilePathBase64() {
        // Encodes sFilePath afresh on every call instead of returning the value passed to
        // setFilePathBase64.
        return GSUtilities.sEncodeBase64(sFilePath);
    }

    public String getFilePathBase64WithFirstSlash() {
    	// Cuts the path at its first '*' and prefixes '/', so "Photos/a.jpg*2" is encoded as
    	// "/Photos/a.jpg". sFilePath must be non-null.
    	if(sFilePath.indexOf("*")>-1)
    	{
    		return GSUtilities.sEncodeBase64("/" + sFilePath.substring(0, sFilePath.indexOf("*")));
    	}
    	
        return GSUtilities.sEncodeBase64("/" + sFilePath);
    }

    public void setThumbURL(String sURL) {
        sThumbURL = sURL;
    }

    public void setThumbLargeURL(String sURL) {
        sLargeThumbURL = sURL;
    }
    
    public void setThumbLargeURL() {
    	// Replaces every "type=s" with "type=l" in the small thumbnail link, so setThumbURL must
    	// have received a non-null value first.
    	sLargeThumbURL = sThumbURL.replace("type=s", "type=l");
    }

    public String getThumbURL() {
        return sThumbURL;
    }

    public String getLargeThumbURL() {
        return sLargeThumbURL;
    }

    public boolean getIsLatestVersion() {
        return bIsLatestVersion;
    }

    public void setIsLatestVersion(boolean isLatestVersion) {
        bIsLatestVersion = isLatestVersion;
    }

    public boolean getIsPhoneMemory() {
        return bIsPhoneMemory;
    }

    public void setIsPhoneMemory(boolean isPhoneMemory) {
        bIsPhoneMemory = isPhoneMemory;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String appName) {
        // Null is ignored, so the "-1" no-app marker or the current name stays in place.
        if (appName != null) {
            AppName = appName;
        }
    }

    public String getPackageName() {
        return PackageName;
    }

    public void setPackageName(String packageName) {
        if (packageName != null) {
            PackageName = packageName;
        }
    }

    public String getPhysicalFilePath() {
        return sPhysicalFilePath;
    }

    public void setPhysicalFilePath(String physicalFilePath) {
        this.sPhysicalFilePath = physicalFilePath;
    }

    public String getRemotePath() {
        return sRemotePath;
    }

    public void SetRemotePath(String sValue) {
        this.sRemotePath = sValue;
    }

    public String getMediaDuration() {
        return sMediaDuration;
    }

    public void SetMediaDuration(long lValue) {
        // -99 is kept verbatim as a marker instead of being formatted as a time.
        if (lValue == -99)
            sMediaDuration = "-99";
        else {
            int Minutes = (int) ((lValue / (1000 * 60)) % 60);
            int Seconds = (int) ((lValue / 1000) % 60);
            // Hours wrap at 24. For example, 3,723,000 ms gives "01:02:03", while 90,000,000 ms
            // (25 hours) gives "01:00:00".
            int hours = (int) ((lValue / (1000 * 60 * 60)) % 24);

            // Locale.US with exactly two integer digits pads each part with ASCII digits, so 5
            // becomes "05".
            NumberFormat fmt = NumberFormat.getNumberInstance(Locale.US);
            fmt.setMaximumIntegerDigits(2);
            fmt.setMinimumIntegerDigits(2);
            this.sMediaDuration = String.format("%s:%s:%s", fmt.format(hours),fmt.format(Minutes),fmt.format(Seconds));
        }
    }

    public int getDeleteResponse() {
        return nDeleteResponse;
    }

    public void setDeleteResponse(int deleteResponse) {
        nDeleteResponse = deleteResponse;
    }
    
    public boolean getIsHighlited() {
        return bIsHighlited;
    }

    public void setIsHighlited(boolean IsHighlited) {
        this.bIsHighlited = IsHighlited;
    }
    
    public boolean isAppFile() {
        // isAppFile and isFile are exact opposites: any package name other than null or "-1" makes
        // the entry an app file.
        return getPackageName() != null && !getPackageName().equals("-1");
    }
    
    public boolean isFile() {
        return getPackageName() == null || getPackageName().equals("-1");
    }

    public boolean isPhoto() {
        return nFileType == Enumeration.FolderType.Photos.ordinal();
    }
    
    public boolean isVideo() {
        return nFileType == Enumeration.FolderType.Video.ordinal();
    }
    
    public boolean isMusic() {
        return nFileType == Enumeration.FolderType.Music.ordinal();
    }
    
    public boolean isHighlited() {
        return bIsHighlited;
    }
    
	public boolean isAppInstalled() {
		return isAppInstalled;
	}

	public void setIsAppInstalled(boolean isAppInstalled) {
		this.isAppInstalled = isAppInstalled;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof FileInfo) {
			FileInfo fi = (FileInfo) o;
			// Two entries match when path, modification time and size all agree. hashCode combines
			// the same three fields, so matching entries hash alike.
			if (this.getFilePath() != null && fi.getFilePath() != null) {
				return this.getFilePath().equals(fi.getFilePath()) && this.getLastDateModified() == fi.getLastDateModified() &&
						this.getFileSize() == fi.getFileSize()? true : super.equals(o);
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = getFilePath() != null ? getFilePath().hashCode() : 0;
		// Folds the 64-bit time into 32 bits by XORing its high and low halves, the same way
		// Long.hashCode does.
		result = 31 * result + (int) (getLastDateModified() ^ (getLastDateModified() >>> 32));
		result = 31 * result + (int) (getFileSize() ^ (getFileSize() >>> 32));
		return result;
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public FileInfo clone(){
		// If super.clone throws, this fresh default entry is returned instead.
		FileInfo filInfo = new FileInfo();
		try
		{
			// Object.clone makes a shallow copy, so the clone shares the videoFrames list with the
			// original.
			filInfo = (FileInfo)super.clone();
		}
		catch(Exception e)
		{	
		}
		return filInfo;
	}

    public String getVideoTranscodePath() {
        return videoTranscodePath;
    }

    public void setVideoTranscodePath(String videoTranscodePath) {
        this.videoTranscodePath = videoTranscodePath;
    }

    public List<String> getVideoFrames() {
        return videoFrames;
    }

    public void setVideoFrames(List<String> videoFrames) {
        this.videoFrames = videoFrames;
    }

	public int getFileType() {
		return nFileType;
	}

	public void setFileType(int FileType) {
		this.nFileType = FileType;
	}

	public long getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(long dateCreated) {
		this.dateCreated = dateCreated;
	}
	
	
}
