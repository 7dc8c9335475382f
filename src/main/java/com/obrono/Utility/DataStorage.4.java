package com.obrono.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Each value lives in its own app-private file, written and read with Java object serialization. A
 * write replaces the whole file, so each file holds exactly one object.
 */
@SuppressLint("UseSparseArrays")
public class DataStorage {

    private Context mContext;
    private G9Log oG9Log;

    /**
     * Returns the String stored in "contatcsversions". If the file is absent, unreadable or holds
     * another type, it returns an empty string instead.
     */
    public String sReadContatcsVersions() {
        String sXMLURLFormat = "contatcsversions";
        ObjectInputStream oin = null;
        String XMLURLFormat = new String();

        try {
            FileInputStream fin = mContext.openFileInput(sXMLURLFormat);
            oin = new ObjectInputStream(fin);
            // The cast must match what was written. A stored object of any other type throws
            // ClassCastException, which the catch below absorbs.
            XMLURLFormat = (String) oin.readObject();

        } catch (Exception e) {
            // ele[0] is the frame where the exception was thrown, so the log names the failing
            // call.
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadContatcsVersions:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::sReadContatcsVersions:: Exception error:" + e);
        }
        finally
        {
            // oin is still null here when openFileInput or the stream header read failed.
            GSUtilities.closeRes(oin);
        }
        return XMLURLFormat;
    }

    /**
     * The "temp" file name differs from the one sReadContatcsVersions reads. Writing here leaves
     * that file untouched.
     */
    public void vWriteTempContatcsVersions(String sContatcsVersions) {
        String sXMLURLFormat = "tempcontatcsversions";
        ObjectOutputStream oout = null;

        try {
            // MODE_PRIVATE truncates any existing file, so a failed write can leave it empty or
            // partial. A later read then falls back to its default.
            FileOutputStream fout = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
            oout = new ObjectOutputStream(fout);
            // ObjectOutputStream buffers its output. The data is only complete on disk once the
            // stream is flushed or closed in the finally block.
            oout.writeObject(sContatcsVersions);

        } catch (IOException e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteTempContatcsVersions:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::vWriteTempContatcsVersions:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oout);
        }
    }

    public String sReadTempContatcsVersions() {
        String sXMLURLFormat = "tempcontatcsversions";
        ObjectInputStream oin = null;
        String XMLURLFormat = new String();

        try {
            FileInputStream fin = mContext.openFileInput(sXMLURLFormat);
            oin = new ObjectInputStream(fin);
            XMLURLFormat = (String) oin.readObject();

        } catch (Exception e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadTempContatcsVersions:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::sReadTempContatcsVersions:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oin);
        }
        return XMLURLFormat;
    }

    /**
     * The long is autoboxed to Long, which is why nReadLastImageCapturedID casts the object back
     * to Long.
     */
    public void vWriteLastImageCapturedID(long ID) {
        String sXMLURLFormat = "LastCapturedImageID";
        ObjectOutputStream oout = null;

        try {
            FileOutputStream fout = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
            oout = new ObjectOutputStream(fout);
            oout.writeObject(ID);

        } catch (IOException e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oout);
        }
    }

    /**
     * Shares the file name "LastCapturedVideoID" with nReadLastVideoCapturedID. Both names must
     * stay identical.
     */
    public void vWriteLastVideoCapturedID(long ID) {
        String sXMLURLFormat = "LastCapturedVideoID";

        try {
            FileOutputStream fout = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
            ObjectOutputStream oout = new ObjectOutputStream(fout);
            oout.writeObject(ID);
            // The close happens inside the try, so it is skipped when writeObject throws.
            GSUtilities.closeRes(oout);

        } catch (IOException e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::vWriteLastImageCapturedID:: Exception error:" + e);
        }
    }

    public void vWriteInstantServiceStartTime(long StartTime) {
        String sXMLURLFormat = "InstantServiceStartTime";
        ObjectOutputStream oout = null;

        try {
            FileOutputStream fout = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
            oout = new ObjectOutputStream(fout);
            oout.writeObject(StartTime);

        } catch (IOException e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteInstantServiceStartTime:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::vWriteInstantServiceStartTime:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oout);
        }
    }

    /**
     * Returns 0 when nothing was stored or reading fails, so a caller cannot tell a stored 0 from
     * a missing value.
     */
    public long nReadLastImageCapturedID() {
        String sXMLURLFormat = "LastCapturedImageID";
        ObjectInputStream oin = null;
        long ID = 0;

        try {
            FileInputStream fin = mContext.openFileInput(sXMLURLFormat);
            oin = new ObjectInputStream(fin);
            // Unboxing a null read from the file would throw NullPointerException, which the catch
            // absorbs, leaving ID at 0.
            ID = (Long) oin.readObject();

        } catch (Exception e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oin);
        }
        return ID;
    }

    public long nReadLastVideoCapturedID() {
        String sXMLURLFormat = "LastCapturedVideoID";
        long ID = 0;
        try {
            FileInputStream fin = mContext.openFileInput(sXMLURLFormat);
            ObjectInputStream oin = new ObjectInputStream(fin);
            ID = (Long) oin.readObject();
            GSUtilities.closeRes(oin);

        } catch (Exception e) {
            // The catch covers FileNotFoundException for a first run before any write, plus
            // ClassNotFoundException and ClassCastException.
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::nReadLastImageCapturedID:: Exception error:" + e);
        }
        return ID;
    }

    /**
     * Returns 0 when no start time was stored or reading fails.
     */
    public long nReadInstantServiceStartTime() {
        String sXMLURLFormat = "InstantServiceStartTime";
        ObjectInputStream oin = null;
        long ID = 0;

        try {
            FileInputStream fin = mContext.openFileInput(sXMLURLFormat);
            oin = new ObjectInputStream(fin);
            ID = (Long) oin.readObject();

        } catch (Exception e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::nReadInstantServiceStartTime:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::nReadInstantServiceStartTime:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oin);
        }
        return ID;
    }

    /**
     * The checksum is stored as the String passed in. sReadMD5FileChecksum returns it unchanged,
     * or an empty string on failure.
     */
    public void vWriteMD5FileChecksum(String MD5Checksum) {
        String sXMLURLFormat = "MD5CheckSum";
        ObjectOutputStream oout = null;

        try {
            FileOutputStream fout = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
            oout = new ObjectOutputStream(fout);
            oout.writeObject(MD5Checksum);

        } catch (IOException e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteMD5FileChecksum:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::vWriteMD5FileChecksum:: Exception error:" + e);
        }
        finally
        {
            GSUtilities.closeRes(oout);
        }
    }

    public String sReadMD5FileChecksum() {
        String sXMLURLFormat = "MD5CheckSum";
        ObjectInputStream oin = null;
        String XMLURLFormat = new String();
        try {
            FileInputStream fin = mContext.openFileInput(sXMLURLFormat);
            oin = new ObjectInputStream(fin);
            XMLURLFormat = (String) oin.readObject();

        } catch (Exception e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(oin);
        }
        return XMLURLFormat;
    }
    
    /**
     * The ID is kept as a String, not a long, so sReadCallLogLastID casts the object to String.
     */
    public void vWriteCallLogLastID(String CallLogLastID) {
        String sXMLURLFormat = "CallLogLastID";
        ObjectOutputStream oout = null;

        try {
            FileOutputStream fout = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
            oout = new ObjectOutputStream(fout);
            oout.writeObject(CallLogLastID);

        } catch (IOException e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteCallLogLastID:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::vWriteCallLogLastID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(oout);
        }
    }

    public String sReadCallLogLastID() {
        String sXMLURLFormat = "CallLogLastID";
        ObjectInputStream oin = null;
        String XMLURLFormat = new String();
        try {
            FileInputStream fin = mContext.openFileInput(sXMLURLFormat);
            oin = new ObjectInputStream(fin);
            XMLURLFormat = (String) oin.readObject();
        } catch (Exception e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadCallLogLastID:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::sReadCallLogLastID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(oin);
        }
        return XMLURLFormat;
    }

    /**
     * Writes "TempCallLogLastID", a separate file from "CallLogLastID". Neither overwrites the
     * other.
     */
    public void vWriteTempCallLogLastID(String CallLogLastID) {
        String sXMLURLFormat = "TempCallLogLastID";
        ObjectOutputStream oout = null;

        try {
            FileOutputStream fout = mContext.openFileOutput(sXMLURLFormat, Context.MODE_PRIVATE);
            oout = new ObjectOutputStream(fout);
            oout.writeObject(CallLogLastID);

        } catch (IOException e) {
            StackTraceElement[] ele = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteTempCallLogLastID:: Exception error:" + ele[0].toString());
            oG9Log.Log("DataStorage::vWriteTempCallLogLastID:: Exception error:" + e);
        } finally {
            GSUtilities.closeRes(oout);
        }
    }
}
