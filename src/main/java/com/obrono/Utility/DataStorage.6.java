package com.obrono.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import com.obrono.Entity.G9File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;

import vcard.io.ContactInviteInfo;

/**
 * Each method stores a single Java-serialized object in its own file in app storage. Read methods
 * return a default value instead of throwing.
 */
@SuppressLint("UseSparseArrays")
public class DataStorage {
    private Context mContext;

    /**
     * This may be null. The methods that use it check for null and fall back to empty results.
     */
    public DataBaseHandler oDBHandler = null;
    private G9SharedPreferences oSharedPreferences;
    private G9Log oG9Log;

    public void vWritePendingRequestsHash(HashMap<String, Object> PendingRequests)
    {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;


        try {

            String sFileName = "PendingRequests";
            // MODE_PRIVATE replaces the whole file on each write, so the file always holds exactly
            // one serialized map.
            fos = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);


            oos = new ObjectOutputStream(fos);
            oos.writeObject(PendingRequests);

        } catch (Exception ex) {
            StackTraceElement ste[] = ex.getStackTrace();
            oG9Log.Log("DataStorage::vWritePendingRequestsHash:: Exception error:" + ste[0].toString());
            oG9Log.Log("DataStorage::vWritePendingRequestsHash:: Exception error:" + ex);
        }finally {
            // oos wraps fos, so only the outer stream is passed to closeRes.
            GSUtilities.closeRes(oos);
        }

        return;

    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Object> sReadPendingRequestsHash()
    {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object obj = null;
        HashMap<String, Object> hmPendingRequests = new HashMap<String, Object>();
        try {


            String sFileName = "PendingRequests";
            fis = mContext.openFileInput(sFileName);


            ois = new ObjectInputStream(fis);
            obj = ois.readObject();
            // A missing or unreadable file yields an empty map. If null was written, the cast
            // passes and null is returned instead.
            hmPendingRequests = (HashMap<String, Object>) obj;

        } catch (Exception ex) {
            StackTraceElement ste[] = ex.getStackTrace();
            oG9Log.Log("DataStorage::sReadPendingRequestsHash:: Exception error:" + ste[0].toString());
            oG9Log.Log("DataStorage::sReadPendingRequestsHash:: Exception error:" + ex);
        }finally {
            GSUtilities.closeRes(ois);
            }

        return hmPendingRequests;

    }

    public void vWriteUploadedFilesNames(ArrayList<G9File> UploadedFilesNames) {
        oG9Log.Log("DataStorage::vWriteUploadedFilesNames:: BEGIN");
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {

            String sFileName = "uploadedfilesnames";
            fos = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);

            oos = new ObjectOutputStream(fos);
            oos.writeObject(UploadedFilesNames);


        } catch (Exception ex) {


        }
        finally {
            GSUtilities.closeRes(oos);
            oG9Log.Log("DataStorage::vWriteUploadedFilesNames:: END");
        }

        return;

    }


    /**
     * This clears only the handler's field. The "IsSuccessInsert" preference read below is left
     * unchanged.
     */
    public void vResetSuessInsert() {
        if(oDBHandler!=null)
            oDBHandler.bSuccessInsert=false;
    }

    public ArrayList<G9File> vReadUploadedFilesNames(long lCurrentBackupDate) {
        if(oDBHandler!=null) {
            // The result depends on the "IsSuccessInsert" preference and the database, not on the
            // file written by vWriteUploadedFilesNames. It returns an empty list when there is no
            // handler or the flag is false.
            boolean isSuccessInsert = oSharedPreferences.getPreferences("IsSuccessInsert", false);
            return isSuccessInsert ? oDBHandler.lstGetNewlyBackedUpFiles(lCurrentBackupDate) : new ArrayList<G9File>();
        }
        else
        return new ArrayList<G9File>();
    }

    public long lReadUploadedFilesCount(long lCurrentBackupDate) {
        // Returns 0 under the same conditions that make vReadUploadedFilesNames return an empty
        // list.
        return oDBHandler!=null&&oSharedPreferences.getPreferences("IsSuccessInsert", false) ? oDBHandler.lGetNewlyBackedUpFilesCount(lCurrentBackupDate) : 0;
    }

    public void vCleanUploadedFilesNames() {
        // This writes an empty list rather than deleting the file, so later reads find a valid
        // file.
        vWriteUploadedFilesNames(new ArrayList<G9File>());
    }

    public void vWriteEmailsList(ArrayList<ContactInviteInfo> emailsListFile) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            String sFileName = "EmailsList";
            fos = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);

            oos = new ObjectOutputStream(fos);
            oos.writeObject(emailsListFile);


        } catch (IOException ex) {
        }
        finally{
            GSUtilities.closeRes(oos);

        }

        return;

    }

    @SuppressWarnings("unchecked")
    public ArrayList<ContactInviteInfo> vReadEmailsListFile() {

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        ArrayList<ContactInviteInfo> EmilsListFile = new ArrayList<ContactInviteInfo>();
        try {

            String sFileName = "EmailsList";
            fis = mContext.openFileInput(sFileName);

            ois = new ObjectInputStream(fis);
            // Returns an empty list when the file is missing or fails to deserialize. A stored
            // null is returned as null.
            EmilsListFile = (ArrayList<ContactInviteInfo>) ois.readObject();

        } catch (Exception ex) {

        }finally {
            GSUtilities.closeRes(ois);
            }

        return EmilsListFile;

    }

    /**
     * The key set is 0 plus the powers of two 2^0 to 2^14, 2^21 to 2^25 and 2^27 to 2^30, which is
     * 25 keys in all. It must match both key lists in sReadMoreSpaceItemHash. All counts are reset
     * to 0.
     */
    public void CleanMoreSpaceItems()
    {
        HashMap<Integer,Integer> MoreSpaceItems = new HashMap<Integer, Integer>();

        MoreSpaceItems.put(1,0);
        MoreSpaceItems.put(2,0);
        MoreSpaceItems.put(4,0);
        MoreSpaceItems.put(8,0);
        MoreSpaceItems.put(0,0);
        MoreSpaceItems.put(16,0);
        MoreSpaceItems.put(32,0);
        MoreSpaceItems.put(2097152,0);
        MoreSpaceItems.put(4194304,0);
        MoreSpaceItems.put(64,0);
        MoreSpaceItems.put(512,0);
        MoreSpaceItems.put(1024,0);
        MoreSpaceItems.put(128,0);
        MoreSpaceItems.put(256,0);
        MoreSpaceItems.put(2048,0);
        MoreSpaceItems.put(4096,0);
        MoreSpaceItems.put(8192,0);
        MoreSpaceItems.put(16384,0);
        MoreSpaceItems.put(8388608, 0);
        MoreSpaceItems.put(16777216, 0);

        MoreSpaceItems.put(33554432, 0);
        MoreSpaceItems.put(134217728, 0);
        MoreSpaceItems.put(268435456, 0);
        MoreSpaceItems.put(536870912, 0);
        MoreSpaceItems.put(1073741824, 0);

        vWriteMoreSpaceItemHash(MoreSpaceItems);

    }


    public void vWriteMoreSpaceItemHash(HashMap<Integer,Integer> MoreSpaceItems)
    {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {


            String sFileName = "MoreSpaceItems";
            fos = mContext.openFileOutput(sFileName, Context.MODE_PRIVATE);

            oos = new ObjectOutputStream(fos);
            oos.writeObject(MoreSpaceItems);

        } catch (IOException ex) {
            StackTraceElement ste[] = ex.getStackTrace();
            oG9Log.Log("DataStorage::vWriteMoreSpaceItemHash:: Exception error:" + ste[0].toString());
            oG9Log.Log("DataStorage::vWriteMoreSpaceItemHash:: Exception error:" + ex);
        }
        finally {
            GSUtilities.closeRes(oos);

        }

        return;

    }

    @SuppressWarnings("unchecked")
    public HashMap<Integer,Integer> sReadMoreSpaceItemHash()
    {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object obj = null;
        HashMap<Integer, Integer> hmMoreSpaceItem = new HashMap<Integer, Integer>();
        try {


            String sFileName = "MoreSpaceItems";
            fis = mContext.openFileInput(sFileName);


            ois = new ObjectInputStream(fis);
            obj = ois.readObject();
            if(obj!=null)
            {
                hmMoreSpaceItem =   (HashMap<Integer,Integer>)obj;

                // Add any item keys missing from the stored map with a count of 0
                if (!(hmMoreSpaceItem.get(1) != null))
                    hmMoreSpaceItem.put(1,0);
                if (!(hmMoreSpaceItem.get(2)!=null))
                    hmMoreSpaceItem.put(2,0);
                if (!(hmMoreSpaceItem.get(0)!=null))
                    hmMoreSpaceItem.put(0,0);
                if (!(hmMoreSpaceItem.get(4)!=null))
                    hmMoreSpaceItem.put(4,0);
                if (!(hmMoreSpaceItem.get(16)!=null))
                    hmMoreSpaceItem.put(16,0);
                if (!(hmMoreSpaceItem.get(8)!=null))
                    hmMoreSpaceItem.put(8,0);
                if (!(hmMoreSpaceItem.get(32)!=null))
                    hmMoreSpaceItem.put(32,0);
                if (!(hmMoreSpaceItem.get(64)!=null))
                    hmMoreSpaceItem.put(64,0);
                if (!(hmMoreSpaceItem.get(128)!=null))
                    hmMoreSpaceItem.put(128,0);
                if (!(hmMoreSpaceItem.get(256)!=null))
                    hmMoreSpaceItem.put(256,0);
                if (!(hmMoreSpaceItem.get(512)!=null))
                    hmMoreSpaceItem.put(512,0);
                if (!(hmMoreSpaceItem.get(1024)!=null))
                    hmMoreSpaceItem.put(1024,0);
                if (!(hmMoreSpaceItem.get(2048)!=null))
                    hmMoreSpaceItem.put(2048,0);
                if (!(hmMoreSpaceItem.get(4096)!=null))
                    hmMoreSpaceItem.put(4096,0);
                if (!(hmMoreSpaceItem.get(8192)!=null))
                    hmMoreSpaceItem.put(8192,0);
                if (!(hmMoreSpaceItem.get(16384)!=null))
                    hmMoreSpaceItem.put(16384,0);
                if (!(hmMoreSpaceItem.get(2097152)!=null))
                    hmMoreSpaceItem.put(2097152,0);
                if (!(hmMoreSpaceItem.get(4194304)!=null))
                    hmMoreSpaceItem.put(4194304,0);
                if (!(hmMoreSpaceItem.get(8388608)!=null))
                    hmMoreSpaceItem.put(8388608,0);
                if (!(hmMoreSpaceItem.get(16777216)!=null))
                    hmMoreSpaceItem.put(16777216,0);
                if (!(hmMoreSpaceItem.get(33554432)!=null))
                    hmMoreSpaceItem.put(33554432,0);
                if (!(hmMoreSpaceItem.get(134217728)!=null))
                    hmMoreSpaceItem.put(134217728,0);
                if (!(hmMoreSpaceItem.get(268435456)!=null))
                    hmMoreSpaceItem.put(268435456,0);
                if (!(hmMoreSpaceItem.get(536870912)!=null))
                    hmMoreSpaceItem.put(536870912,0);
                if (!(hmMoreSpaceItem.get(1073741824)!=null))
                    hmMoreSpaceItem.put(1073741824,0);

            }
            else
            {
                hmMoreSpaceItem = new HashMap<Integer,Integer>();
                hmMoreSpaceItem.put(1,0);
                hmMoreSpaceItem.put(2,0);
                hmMoreSpaceItem.put(0,0);
                hmMoreSpaceItem.put(4,0);
                hmMoreSpaceItem.put(16,0);
                hmMoreSpaceItem.put(8,0);
                hmMoreSpaceItem.put(32,0);
                hmMoreSpaceItem.put(64,0);
                hmMoreSpaceItem.put(512,0);
                hmMoreSpaceItem.put(1024,0);
                hmMoreSpaceItem.put(128,0);
                hmMoreSpaceItem.put(256,0);
                hmMoreSpaceItem.put(2048,0);
                hmMoreSpaceItem.put(4096,0);
                hmMoreSpaceItem.put(8192,0);
                hmMoreSpaceItem.put(16384,0);
                hmMoreSpaceItem.put(2097152,0);
                hmMoreSpaceItem.put(4194304,0);
                hmMoreSpaceItem.put(8388608,0);
                hmMoreSpaceItem.put(16777216,0);
                hmMoreSpaceItem.put(33554432,0);
                hmMoreSpaceItem.put(134217728,0);
                hmMoreSpaceItem.put(268435456,0);
                hmMoreSpaceItem.put(536870912,0);
                hmMoreSpaceItem.put(1073741824,0);

            }
        } catch (Exception ex) {
            StackTraceElement ste[] = ex.getStackTrace();
            oG9Log.Log("DataStorage::sReadMoreSpaceItemHash:: Exception : " + ste[0].toString());
            oG9Log.Log("DataStorage::sReadMoreSpaceItemHash:: Exception : " + ex);
            hmMoreSpaceItem = new HashMap<Integer,Integer>();
            hmMoreSpaceItem.put(1,0);
            hmMoreSpaceItem.put(2,0);
            hmMoreSpaceItem.put(0,0);
            hmMoreSpaceItem.put(4,0);
            hmMoreSpaceItem.put(16,0);
            hmMoreSpaceItem.put(8,0);
            hmMoreSpaceItem.put(32,0);
            hmMoreSpaceItem.put(64,0);
            hmMoreSpaceItem.put(512,0);
            hmMoreSpaceItem.put(1024,0);
            hmMoreSpaceItem.put(128,0);
            hmMoreSpaceItem.put(256,0);
            hmMoreSpaceItem.put(2048,0);
            hmMoreSpaceItem.put(4096,0);
            hmMoreSpaceItem.put(8192,0);
            hmMoreSpaceItem.put(16384,0);
            hmMoreSpaceItem.put(2097152,0);
            hmMoreSpaceItem.put(4194304,0);
            hmMoreSpaceItem.put(8388608,0);
            hmMoreSpaceItem.put(16777216,0);
            hmMoreSpaceItem.put(33554432,0);
            hmMoreSpaceItem.put(134217728,0);
            hmMoreSpaceItem.put(268435456,0);
            hmMoreSpaceItem.put(536870912,0);
            hmMoreSpaceItem.put(1073741824,0);
        }finally {
            GSUtilities.closeRes(ois);
            }

        return hmMoreSpaceItem;

    }

    public String sReadSettingsMD5FileChecksum()
    {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        String sSettingsMd5Checksum = "";
        try {


            String sFileName = "SettingsMD5CheckSum";
            fis = mContext.openFileInput(sFileName);


            ois = new ObjectInputStream(fis);
            sSettingsMd5Checksum = (String)ois.readObject();


        } catch (Exception ex) {
            StackTraceElement ste[] = ex.getStackTrace();
            oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + ste[0].toString());
            oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + ex);
            // Every failure, including a missing file, returns an empty string. A stored null
            // still comes back as null.
            return  new String();
        }finally {
            GSUtilities.closeRes(ois);
            }

        return sSettingsMd5Checksum;

    }

    public HashMap<String, ArrayList<String>> readUnCorruptedApps(boolean isMainDevice) {
        // The main device reads internal storage. Otherwise the file under the external files
        // directory is read through the restricted stream.
        HashMap<String, ArrayList<String>> myapp = isMainDevice ? readMyApps() : readMyAppsFromExternal();
        myapp = removeUnCorruptedApps(myapp);
        return myapp;
    }

    /**
     * This keeps only entries whose third list element is not "true" and drops the rest. It
     * mutates and returns the same map it was given. Each value must be a non-null list with at
     * least three elements, otherwise the lookup throws.
     */
    public HashMap<String, ArrayList<String>> removeUnCorruptedApps(HashMap<String, ArrayList<String>> myapp) {
        // Keys are copied to an array first so that removing from the map inside the loop does not
        // throw ConcurrentModificationException.
        String[] myapps = myapp.keySet().toArray(new String[myapp.size()]);
        for (String strpackage : myapps) {
            boolean isCorrupted = myapp.get(strpackage).get(2).equals("true");
            if (isCorrupted)
                myapp.remove(strpackage);
        }
        return myapp;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, ArrayList<String>> readMyApps() {
        // Locking on a string literal shares one lock across every DataStorage instance in the
        // process, because Java interns literals. Any other code that synchronizes on "myapps"
        // takes the same lock, which keeps reads and writes of the myapps file from interleaving.
        synchronized ("myapps") {
            HashMap<String, ArrayList<String>> ListofObjects;
            ObjectInputStream ois = null;
            try {
                FileInputStream fis = mContext.openFileInput("myapps");


                ois = new ObjectInputStream(fis);
                ListofObjects = (HashMap<String, ArrayList<String>>) ois.readObject();
            } catch (Exception ex) {

                // A missing or unreadable file yields an empty map, never an exception.
                ListofObjects = new HashMap<String, ArrayList<String>>();
            }finally {
                GSUtilities.closeRes(ois);
                }

            return ListofObjects;
        }
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, ArrayList<String>> readMyAppsFromExternal() {
        synchronized ("myapps") {
            HashMap<String, ArrayList<String>> ListofObjects;
            ObjectInputStream ois = null;
            try {
                // getExternalFilesDir returns null when external storage is unavailable. The path
                // then becomes "null/myapps", the open fails, and an empty map is returned.
                FileInputStream fis = new FileInputStream(mContext.getExternalFilesDir(null) + "/myapps");
                ois = openMyAppsStream(fis);
                ListofObjects = (HashMap<String, ArrayList<String>>) ois.readObject();
            } catch (Exception ex) {
                ListofObjects = new HashMap<String, ArrayList<String>>();
            }finally {
                GSUtilities.closeRes(ois);
            }

            return ListofObjects;
        }
    }

    private static ObjectInputStream openMyAppsStream(InputStream in) throws IOException {
        // Only HashMap, ArrayList and String may be resolved while reading. Any other class in the
        // stream throws InvalidClassException, which the caller catches and turns into an empty
        // map.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!HashMap.class.getName().equals(name)
                        && !ArrayList.class.getName().equals(name)
                        && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in myapps data");
                }
                return super.resolveClass(desc);
            }
        };
    }

    public void writeMyApps(HashMap<String, ArrayList<String>> ListofObjects) {
        synchronized ("myapps") {
            FileOutputStream fos;

            ObjectOutputStream oos = null;
            try {
                fos = mContext.openFileOutput("myapps", Context.MODE_PRIVATE);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(ListofObjects);
            } catch (Exception ex) {

            }finally {
                GSUtilities.closeRes(oos);
                }
        }
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, String> readPackagesSizes() {
        ObjectInputStream ois = null;
        try {
            FileInputStream fis = mContext.openFileInput("packagessizes");

            ois = new ObjectInputStream(fis);
            HashMap<String, String> ListofObjects = (HashMap<String, String>) ois.readObject();
            return ListofObjects;
        } catch (Exception ex) {
            // A missing or unreadable file yields an empty map.
            return new HashMap<String, String>();
        }finally {
            GSUtilities.closeRes(ois);
            }


    }

    public void writePackagesSizes(HashMap<String, String> ListofObjects) {
        FileOutputStream fos;

        ObjectOutputStream oos = null;
        try {
            fos = mContext.openFileOutput("packagessizes", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ListofObjects);
        } catch (Exception ex) {

        }finally {
            GSUtilities.closeRes(oos);
            }
    }
}
