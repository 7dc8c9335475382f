package com.obrono.Utility;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

public class StorageUtil {

	// class properties
	private static final String DOT_NO_MEDIA = ".nomedia";
    private static ArrayList<String> sStoragePaths;
	private static String sInternalSdcardPath;
	private static String sInternalDCIMPath;
	private static String sExternalDCIMPath;
	private static String sSdCardPathAvailable;
	private static String sGCloudPath;
	private static String sDownloadPath;
    private static String sExternalSdcardPath;
	/**
	 * This clears every cached path so the next getter call rescans the mounts.
	 */
	public static void restAll()
	{
		sStoragePaths = null;
		sInternalSdcardPath=null;
		sInternalDCIMPath=null;
		sExternalDCIMPath=null;
		sSdCardPathAvailable=null;
		sGCloudPath=null;
		sDownloadPath=null;
        sExternalSdcardPath =null;
	}

	/**
	 *  we need exclude fake cards (ROM) and usb hosts
	 *  Call getStoragePaths() or you will have a lot of problems after trying to access your mount points.
	 *  Call it and you will get two paths (internal, external), trustable but not perfect implementation solution
	 *  This is Public method and will call setStoragePaths again only while all cached paths are empty
	 */

	public static ArrayList<String> getStoragePaths() {

		// The cache is rebuilt when it is null, and also when every entry is empty. A list whose
		// internal and external paths are both "" counts as a failed scan, so each call repeats
		// the scan until something is found.
		if (sStoragePaths == null) {
			sStoragePaths = setStoragePaths();
		} else {
			boolean shouldNotRetry = false;
			for (String path : sStoragePaths) {
				if (!path.isEmpty()) {
					shouldNotRetry = true;
				}
			}
			if (!shouldNotRetry) {
				// possible incorrect initialization, once again reset paths
				sStoragePaths = setStoragePaths();
			}
		}
		return sStoragePaths;
	}
    
	public static String getInternalSdcardPath() {
		// An empty string is treated as not cached, so a failed lookup is retried on every call.
		if (sInternalSdcardPath == null || sInternalSdcardPath.isEmpty()) {
			sInternalSdcardPath = "";
			ArrayList<String> storagePaths = getStoragePaths();
			if (!ListUtil.isEmpty(storagePaths)) {
				sInternalSdcardPath = storagePaths.get(0);
			}
		}
		return sInternalSdcardPath;
	}

    public static String getExternalSdcardPath() {
        if (sExternalSdcardPath == null || sExternalSdcardPath.isEmpty()) {
            sExternalSdcardPath = "";
            ArrayList<String> storagePaths = getStoragePaths();
            if (!ListUtil.isEmpty(storagePaths)) {
                int length = storagePaths.size();

                // Index 1 holds the external path. With fewer than two entries it stays "".
                if(length >= 2){
                    sExternalSdcardPath = storagePaths.get(1);
                }
            }
        }
        return sExternalSdcardPath;
    }

    public static boolean hasExternalSdcardPath() {
        String path = getExternalSdcardPath();
        return !GSUtilities.isNullOrEmpty(path);
    }


    /**
     * the path must be internal sdcard
     */
	public static String getInternalDCIMPath() {
		if (sInternalDCIMPath == null || sInternalDCIMPath.isEmpty()) {

			sInternalDCIMPath = "";
			String internalSdCardPath = getInternalSdcardPath();
			if (!GSUtilities.isNullOrEmpty(internalSdCardPath)) {
				return internalSdCardPath + File.separator + Environment.DIRECTORY_DCIM;
			}
		}
		return sInternalDCIMPath;
	}

    public static String getExternalDCIMPath() {
        if (sExternalDCIMPath == null || sExternalDCIMPath.isEmpty()) {

            sExternalDCIMPath = "";
            String externalSdcardPath = getExternalSdcardPath();
            if (!GSUtilities.isNullOrEmpty(externalSdcardPath)) {
                sExternalDCIMPath = externalSdcardPath + File.separator + Environment.DIRECTORY_DCIM;
            }
        }
        return sExternalDCIMPath;
    }

	/**
	 * Method that return G9 cloud folder path on internal storage
	 */
	public static String getGCloudFolder() {
		// mkdir creates only one level and its result is not checked. The path is cached even if
		// creation failed.
		if (sGCloudPath == null || sGCloudPath.isEmpty()) {
			
			
			File folder = new File(getInternalSdcardPath(), "G Cloud");
			
			if (!folder.exists()) {
				folder.mkdir();
			} 
	
			sGCloudPath = folder.getPath();
		}
		return sGCloudPath;
	}

	/**
	 * Returns a File object on final local sideofcloud filesystem that
	 * correspond to the file pointed by path.
	 * 
	 * @param path whatever path where the file is, just the name of it is used.
	 * @return File object on final local sideofcloud filesystem that correspond
	 *         to the file pointed by path. Note that the path of the object is
	 *         not guaranteed to exist but the path of the folder that contains
	 *         it is guaranteed to exist
	 */
	public static File getGCloudFolder(Enumeration.FolderType folderType, String path){
		// Only the last name of path is kept. For example, "/a/b/photo.jpg" maps to
		// "<folder>/photo.jpg".
		String filename = new File(path).getName();
		return new File(getGCloudFolder(folderType), filename);

	}

	/**
	 * Returns a File object on final local sideofcloud filesystem that
	 * correspond to the folder of the specified folderType. the path of the
	 * object is guaranteed to exist on the time of request.
	 * 
	 * @return File object on final local sideofcloud filesystem that correspond
	 *         to the folder of the specified folderType. the path of the object
	 *         is guaranteed to exist on the time of request.
	 */
	public static File getGCloudFolder(Enumeration.FolderType folderType) {

		final String gCloudFolder = getGCloudFolder() + "/" + "Media" + "/"
				+ folderType.name();
		File gCloudfile = new File(gCloudFolder);

		if (!gCloudfile.exists()) {
			gCloudfile.mkdirs();
		}
		return gCloudfile;
	}

	public static File getLogFolder() {
		String mainFolder = getInternalSdcardPath() + File.separator + "G Cloud";
		File folder = new File(mainFolder,"Logs");
		if (!folder.exists()){
			// mkdirs also creates "G Cloud" when it is missing. This path is built fresh and does
			// not use the sGCloudPath cache.
			folder.mkdirs();
		}
		
		return folder;
	}
	
	public static String getDownloadFolder() {
		// The path is cached after the first call, even when the internal path was "". Only
		// restAll clears it.
		if (sDownloadPath == null) {			
			File folder = new File(getInternalSdcardPath(), "Download");
			sDownloadPath = folder.getPath();
		}
		return sDownloadPath;
	}

	/**
	 * Returns a File object for the given name inside the download folder.
	 * The file itself is not created.
	 */

	public static File getDownloadFolder(String name) {

		String root = getDownloadFolder();
		return new File(root, name);
	}

    public static boolean isMountedStorage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        } else {
            return isMountedStorage(new File(path));
        }
    }
	public static boolean isMountedStorage (File path) {
		// This is true only for an existing directory that lists at least one entry.
		if (path!=null && path.exists()&& path.isDirectory()&& path.list() != null && path.list().length > 0 ) {
			return true;
		} else {
			return false;
		}
	}
	public static boolean isCameraFile(String path) {

		if (GSUtilities.isNullOrEmpty(path)) {
			return false;
		} else {
			path = path.toLowerCase(Locale.getDefault());
			// The match is case-insensitive and anywhere in the path. For example,
			// "/x/MyDcimBackup/a.jpg" counts.
			return path.contains("dcim");
		}

	}

	public static boolean isDirContainNoMediaFile(File dir) {
		boolean isnomedia = false;
		try{
			ArrayList<String> nomedia = new ArrayList<String>(Arrays.asList(dir
					.list()));
			if (nomedia.contains(DOT_NO_MEDIA)) {
				isnomedia = true;
			}
		}catch (Exception e) {

		}
		return isnomedia;

	}
	
	public static long getFreeSpaceAvailable() {
		
		long freeSpace = 50;
		try {
			StatFs spaceStats = new StatFs(getInternalSdcardPath());
			long blockSize = spaceStats.getBlockSize();
			long blocks = spaceStats.getFreeBlocks();
			// The product is integer-divided by 1038336. For example, 1,000 free blocks of 4,096
			// bytes give 4,096,000 / 1,038,336 = 3. If StatFs throws, 50 is returned.
			freeSpace = (blocks * blockSize) / 1038336L;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return freeSpace;
	}

	/**
	 * Private method called by getStoragePaths() method (public). Its role is
	 * to create a paths (String) array List filled from mount points: the
	 * first item is the internal path and the second item is the external
	 * path (empty when no distinct external mount was found).
	 */
	private static ArrayList<String> setStoragePaths() {
		
		final G9Log log = new G9Log();
		log.prepareLogSession(GSUtilities.class);
		ArrayList<String> MountsPaths = new ArrayList<String>();
		log.Log("GSUtilities :: GetStoragePaths:: " + Build.MANUFACTURER + " " + Build.MODEL + Build.DEVICE);
		String sInternalPath = "";
		ArrayList<String> ExternalPath = new ArrayList<String>();
		
		
		
		// GET Mounts info
		HashMap<String, ArrayList<String>> AllMounts = getProcMountMounts();		
		HashMap<String, Boolean> VoldMounts = getFStabMounts();
		String sAPIPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		log.Log("GSUtilities :: GetStoragePaths:: APIPath = " + sAPIPath);
		
		
		
		// Copies to iterate over while removing entries from the originals
		HashMap<String, ArrayList<String>> AllMountsArray = new HashMap<String, ArrayList<String>>();
		HashMap<String, Boolean> VoldMountsArray = new HashMap<String, Boolean>();
		
		for (String key : AllMounts.keySet()) {
		  AllMountsArray.put(key,AllMounts.get(key));
		}		
		for (String key : VoldMounts.keySet()) {
			  VoldMountsArray.put(key,VoldMounts.get(key));	
		}
		
		
		
	
		// COMPARE MOUNTS To Set Final Internal Path From API & Remove Similar mounts
		if(IsMountExists(sAPIPath)){
			sInternalPath = sAPIPath;
						
			for (String key : VoldMountsArray.keySet()) {
				if(VoldMounts.get(key)||key.equals(sAPIPath))
					VoldMounts.remove(key);				
			}
			
			for(String dev : AllMountsArray.keySet()){
				ArrayList<String> DevMounts = AllMounts.get(dev); 
				if(DevMounts.contains(sAPIPath)){
				   if(dev.equals("/dev/fuse"))
					   DevMounts.remove(sAPIPath);
				   else
				        AllMounts.remove(dev);
				}											
			}			
			
	    }else if(VoldMounts.containsValue(true))
		{			
		    // Get Fixed Non-Removeable path /devmount
		    for (String key : VoldMounts.keySet()) {
			    if(VoldMounts.get(key)){
			       sInternalPath = key;
			       break;
			      }				    
		        }
		    // remove Mounts that point to the Intenal Path 
		    for(String dev : AllMountsArray.keySet()){
				ArrayList<String> DevMounts = AllMounts.get(dev); 
				if(DevMounts.contains(sInternalPath))
				        AllMounts.remove(dev);											
			}			
		    
		}else {
			     // This is the last resort before the arbitrary pick: the first mount of a device
			     // with more than one mount point. Later matching devices overwrite earlier ones.
			     for(String dev : AllMounts.keySet()){
				      ArrayList<String> DevMounts = AllMounts.get(dev); 
				      if(DevMounts.size()>1)
			    	      sInternalPath = DevMounts.get(0);
			         }					
		     }
		
		// if InternalPath is empty & there is a mount
		 if(sInternalPath.equals("")&&AllMounts.size()>0){
			 Set<String> Keys = AllMounts.keySet();
			 ArrayList<String> DevMounts = AllMounts.get(Keys.toArray()[0]);
			 sInternalPath = DevMounts.get(0);			 
		 } 					
		
		// GET remaining mounts as External Mounts		
		for(String dev : AllMounts.keySet()){
		      ArrayList<String> mounts = AllMounts.get(dev);
		      for(String mount:mounts){
		    	  ExternalPath.add(mount);
		      }		    	      
	     }
		for(String mount: VoldMounts.keySet()){
			if(!ExternalPath.contains(mount))
			      ExternalPath.add(mount);
		}
		
		//remove emulated mounts
		ArrayList<String> tmp = new ArrayList<String>(ExternalPath);
		for(String exPathString:tmp){
	        if(exPathString.toLowerCase().contains("emulated"))
	        	  ExternalPath.remove(exPathString);
		}
		
		// Check for external mount
		String sExternalPath = "";
		if(ExternalPath.size()>0)
		      sExternalPath = ExternalPath.get(0);
		
		// Check Internal & External are different
		try{
			 // Identical listings mean the same storage appears under two paths, so external is
			 // cleared. Arrays.equals depends on order, and two null listings count as equal.
			 String[] InternalFolders = new File(sInternalPath).list(); 
			 String[] ExternalFolders = new File(sExternalPath).list(); 			 
			 if(Arrays.equals(InternalFolders, ExternalFolders))
				      sExternalPath = "";			 				 
		 }catch(Exception e){
		       log.Log("GSUtilities :: GetStoragePaths:: Compare Paths ,Exception = "+ e.toString());
		       sExternalPath = "";
	     }		
		
		// The result always has exactly two entries: index 0 is internal and index 1 is external.
		// Either may be "".
		MountsPaths.add(sInternalPath);
		MountsPaths.add(sExternalPath);		
		
		
		return MountsPaths;
	}
	
	
	
	private static Boolean IsMountExists(String mount)
	{		
		final G9Log log = new G9Log();
		log.prepareLogSession(GSUtilities.class);
		Boolean Exists = true; 
		File root = new File(mount);
		try{								
		    // A mount counts only if it is an existing directory that is readable or writable and
		    // lists at least one entry. An empty directory fails.
		    if(root == null|| !root.exists() || !root.isDirectory() || (!root.canWrite() && !root.canRead()) || root.list() == null || root.list().length == 0){ 
		    	String FilesCount="0";
		    	
		    	if ( root != null && root.list() != null) FilesCount = String.valueOf(root.list().length);
		    	if(root != null){ 
		    		  log.Log("GSUtilities:: IsMountExists :: Doesn't exists =  "+!root.exists() + " , isFile = "+!root.isDirectory() + " , Can't Write = " + !root.canWrite() + " , Can't Read = " + !root.canRead() + " , Files Count = " + FilesCount );
		             }else{
			          log.Log("GSUtilities:: IsMountExists :: Doesn't exists root == NULL ");     
		              }		       
		    	Exists = false;		    			    	
		    }
	    }catch (NullPointerException e) {
	    	log.Log("GSUtilities:: IsMountExists :: NullPointerException:: NULL ");
	    	Exists = false;
	    }
		
		  return Exists;
	}
	
	private static HashMap<String, ArrayList<String>> getProcMountMounts(){
		
	   Scanner s = null;
	   final G9Log log = new G9Log();
	   log.prepareLogSession(GSUtilities.class);
	   HashMap<String, ArrayList<String>> AllMounts = new HashMap<String, ArrayList<String>>();
	   // Only /proc/mounts lines that come after a failed vfat/exfat line can match it, because
	   // this map is filled during the scan.
	   HashMap<String, String> ReferencePaths = new HashMap<String, String>(); // vfat/exfat mount points that failed the check, mapped to their device
	   
	   try{		  
		    String line;
			s = new Scanner(new File("/proc/mounts"));
			log.Log("GSUtilities :: getProcMountMounts:: ----------- proc/mount file ----------------");
			while(s.hasNext()){
			        line = s.nextLine();
			        log.Log("GSUtilities :: getProcMountMounts:: proc/mounts = " + line);
			        String mount ;
			        
			        // Scan for lines that contains FUSE
				    if(line.toLowerCase().contains("fuse")){
				       mount = line.split(" ")[1];
					   String dev = line.split(" ")[0];
					   log.Log("mount = "+mount);
					   
					   if(IsMountExists(mount))
					   {
						   ArrayList<String> mounts = new ArrayList<String>();						        
						   
						   if(AllMounts.containsKey(dev)){
							  // Get Previous List & Amend new mount and put it in dev key
							   ArrayList<String> mounts1 = AllMounts.get(dev);
							   mounts1.add(mount);
							   AllMounts.put(dev, mounts1);
						   }else{
							   mounts.add(mount);
							   AllMounts.put(dev, mounts);   
						   }
					   }else
					   {
						   log.Log("mount ("+ mount + ") DOES NOT EXISTS");
					   }
					    
				    }
				    
				    //ADD any none FUSE vfat/exFat
				    for(String Refference : ReferencePaths.keySet())
				    {
				    	// Scan for lines that contains Reference Paths Attributes
					    if(line.toLowerCase().contains(Refference.toLowerCase())){
					       mount = line.split(" ")[1];
						   log.Log("mount = "+mount);
						   
						   if(IsMountExists(mount))
						   {
							   ArrayList<String> mounts = new ArrayList<String>();						        
							   
							   if(AllMounts.containsKey(ReferencePaths.get(Refference))){
								  // Get Previous List & Amend new mount and put it in dev key
								   ArrayList<String> mounts1 = AllMounts.get(ReferencePaths.get(Refference));
								   mounts1.add(mount);
								   AllMounts.put(ReferencePaths.get(Refference), mounts1);
							   }else{
								   mounts.add(mount);
								   AllMounts.put(ReferencePaths.get(Refference), mounts);
							   }
						    
						   }else
						   {
							   log.Log("mount ("+ mount + ") DOES NOT EXISTS");
						   }
						    
					    }
				    }	
				    
				    
				  // Scan for lines that contains Vfat or ExFat
				    if((line.toLowerCase().contains("vfat")||line.toLowerCase().contains("exfat"))&&(line.toLowerCase().contains("vold"))&&!(line.toLowerCase().contains("asec"))){   
					     mount = line.split(" ")[1];
					     final String dev = line.split(" ")[0];
						 log.Log("mount = "+mount);
						 
						 if(IsMountExists(mount))
						 {
						   ArrayList<String> mounts  = new ArrayList<String>();						    						    	   
							   
						   if(AllMounts.containsKey(dev)){
						       // Get Previous List & Amend new mount and put it in dev key
							      mounts = AllMounts.get(dev);
							      mounts.add(mount);
							      AllMounts.put(dev, mounts);
						    }else{
						           mounts.add(mount);
								   AllMounts.put(dev, mounts);
							}										    
						    }
						    
						 else
						  {
							   log.Log("mount ("+ mount + ") Added to Reference Paths");
							   ReferencePaths.put(mount,dev);
						   }
				    }				       			          				
			  }
					
	   }catch(Exception e){
		     StackTraceElement[] ele = e.getStackTrace();
		     log.Log("GSUtilities:: getProcMountMounts :: Exception error:"+ ele[0].toString());
		     log.Log("GSUtilities:: getProcMountMounts :: Exception error:"+ e);
	   }finally {
		   GSUtilities.closeRes(s);
	   }	   
	   
		   return AllMounts;
    } 
	
	private static HashMap<String, Boolean> getFStabMounts(){
		
		Scanner s = null;
		
		final G9Log log = new G9Log();
	    log.prepareLogSession(GSUtilities.class);
	    HashMap<String, Boolean> VoldMounts = new HashMap<String, Boolean>();
	    try{		  
		    String line;
			s = new Scanner(new File("/etc/vold.fstab"));
			log.Log("GSUtilities :: getFStabMounts:: ----------- /etc/vold.fstab file ----------------");
			while(s.hasNext()){
			        line = s.nextLine();
			        log.Log("GSUtilities :: getFStabMounts:: /etc/vold.fstab = " + line);
					    // Scan for Non-Removeable Devices that add to StorageManger as Primary Mount "/devmount" 
					    if(line.toLowerCase().contains("dev_mount")&&!line.toLowerCase().startsWith("#")&&!line.toLowerCase().contains("usb")){   
						     // Fields are split on single spaces, so index 2 is the third
						     // space-separated token.
						     final String mount = line.split(" ")[2];
						     log.Log("mount = "+mount);						    
						     if(IsMountExists(line.split(" ")[2])){						        
							     
							     if(line.toLowerCase().contains("nonremovable")) 
							    	   VoldMounts.put(line.split(" ")[2],true);							           
							      else
							    	   VoldMounts.put(line.split(" ")[2],false);							        							 				
						    }else
							  {
								   log.Log("mount ("+ line.split(" ")[2]+ ") DOES NOT EXISTS");
							  }					    
				      }	
					       				          				
			  }
					
	   }catch(Exception e){
		     StackTraceElement[] ele = e.getStackTrace();
		     log.Log("GSUtilities:: getFStabMounts :: Exception error:"+ ele[0].toString());
		     log.Log("GSUtilities:: getFStabMounts :: Exception error:"+ e);
	   }finally {
		   GSUtilities.closeRes(s);
	   }
		return VoldMounts;
	}
	
	
}
