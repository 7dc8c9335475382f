/*
 * Serializable value object describing one backed-up device: identity, hardware and OS strings,
 * per-category counts and sizes, dates, flags and status. Counts and sizes are kept as strings and
 * passed through unparsed. Besides plain accessors, it gives defaults for an unset tablet flag and
 * status, and builds display names and server icon URLs from the nickname, manufacturer and model.
 */
package com.obrono.Entity;

import android.content.Context;

import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;

import java.io.Serializable;

/**
 * This class contains Information Details about the device Which includes: Manufacturer Model Number Serial Number IMEI Number Android Version Android Device Settings Flags DeviceId Used Space
 */
public class DeviceInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after class changes that Java
     * serialization treats as compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A non-empty nickname takes priority over manufacturer and model in both name builders.
     */
    private String sNickName;
    private String DeviceDatabasePath;
    private String sManufacturer;
    private String sModelNumber;
    private String sSerialNumber;
    private String sIMEI;
    private String sAndroidVersion;
    private String sDeviceID;
    private String sGoogleDeviceID;
    private String oldDeviceId;
    private String sDeviceSetting;
    /**
     * Despite the l prefix, counts and sizes are Strings; no number parsing or formatting happens
     * in this class.
     */
    private String lAppsCount;
    private String lVideosCount;
    private String lMusicCount;
    private String lPhotosCount;
    private String lDocumentsCount;
    private String lAppsSize;
    private String lVideosSize;
    private String lMusicSize;
    private String lPhotosSize;
    private String lDocumentsSize;

    private String lCallLogSize;
    private String lContactsSize;
    private String lMessagesSize;
    private String lSettingsSize;
    private String lBookmarksSize;
    /**
     * Dates are stored as raw long values; this class does not interpret their unit.
     */
    private long lCreatedDate;
    private long lLastActivityDate;
    private String lTotalCount;
    /**
     * Boolean wrappers let null mean unset; isTablet maps null to false, while getThisDevice
     * returns null as is.
     */
    private Boolean bIsTablet;
    private Boolean bThisDevice;
    private Enumeration.DeviceStatus deviceStatus;



    /**
     * Stored and returned as a plain int; no bit meanings are defined here.
     */
    private int nFlags;
    /**
     * Defaults to the string "0", unlike the other size fields, which start as null.
     */
    private String lUsedSpace = "0";

    public String getDeviceID() {
        return sDeviceID;
    }

    public void setDeviceID(String deviceID) {
        this.sDeviceID = deviceID;
    }

    public String getUsedSpace() {
        return lUsedSpace;
    }

    public void setUsedSpace(String usedSpace) {
        this.lUsedSpace = usedSpace;
    }

    public String getGoogleDeviceID() {
        return sGoogleDeviceID;
    }

    public void setGoogleDeviceID(String googleDeviceID) {
        this.sGoogleDeviceID = googleDeviceID;
    }

    public int getFlags() {
        return nFlags;
    }

    public void setFlags(int flags) {
        this.nFlags = flags;
    }

    public String getDeviceSetting() {
        return sDeviceSetting;
    }

    public void setDeviceSetting(String deviceSetting) {
        this.sDeviceSetting = deviceSetting;
    }

    public String getAndroidVersion() {
        return sAndroidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.sAndroidVersion = androidVersion;
    }

    public String getIMEI() {
        return sIMEI;
    }

    public void setIMEI(String IMEI) {
        this.sIMEI = IMEI;
    }

    public String getSerialNumber() {
        return sSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.sSerialNumber = serialNumber;
    }

    public String getModelNumber() {
        return sModelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.sModelNumber = modelNumber;
    }

    public String getManufacturer() {
        return sManufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.sManufacturer = manufacturer;
    }

    public Boolean isTablet() {

        // Writes false back into the field, so after the first call an unset value stays a stored
        // false.
        if (bIsTablet == null)
            bIsTablet = false;

        return bIsTablet;
    }

    public void setIsTablet(Boolean isTablet) {
        this.bIsTablet = isTablet;
    }

    public String getVideosCount() {
        return lVideosCount;
    }

    public void setVideosCount(String videosCount) {
        this.lVideosCount = videosCount;
    }

    public String getPhotosCount() {
        return lPhotosCount;
    }

    public void setPhotosCount(String photosCount) {
        this.lPhotosCount = photosCount;
    }

    public String getDocumentsCount() {
        return lDocumentsCount;
    }

    public void setDocumentsCount(String documentsCount) {
        this.lDocumentsCount = documentsCount;
    }

    public String getMusicCount() {
        return lMusicCount;
    }

    public void setMusicCount(String musicCount) {
        this.lMusicCount = musicCount;
    }

    public String getAppsCount() {
        return lAppsCount;
    }

    public void setAppsCount(String appsCount) {
        this.lAppsCount = appsCount;
    }

    public String getVideosSize() {
        return lVideosSize;
    }

    public void setVideosSize(String videosSize) {
        this.lVideosSize = videosSize;
    }

    public String getPhotosSize() {
        return lPhotosSize;
    }

    public void setPhotosSize(String photosSize) {
        this.lPhotosSize = photosSize;
    }

    public String getDocumentsSize() {
        return lDocumentsSize;
    }

    public void setDocumentsSize(String documentsSize) {
        this.lDocumentsSize = documentsSize;
    }

    public String getMusicSize() {
        return lMusicSize;
    }

    public void setMusicSize(String musicSize) {
        this.lMusicSize = musicSize;
    }

    public String getAppsSize() {
        return lAppsSize;
    }

    public void setAppsSize(String appsSize) {
        this.lAppsSize = appsSize;
    }

    public String getCallLogSize() {
        return lCallLogSize;
    }

    public void setCallLogSize(String callLogSize) {
        this.lCallLogSize = callLogSize;
    }

    public String getContactsSize() {
        return lContactsSize;
    }

    public void setContactsSize(String contactsSize) {
        this.lContactsSize = contactsSize;
    }

    public String getMessagesSize() {
        return lMessagesSize;
    }

    public void setMessagesSize(String messagesSize) {
        this.lMessagesSize = messagesSize;
    }

    public String getBookmarksSize() {
        return lBookmarksSize;
    }

    public void setBookmarksSize(String bookmarksSize) {
        this.lBookmarksSize = bookmarksSize;
    }

    public String getSettingsSize() {
        return lSettingsSize;
    }

    public void setSettingsSize(String settingsSize) {
        this.lSettingsSize = settingsSize;
    }

    public String getTotalCount() {
        return lTotalCount;
    }

    public void setTotalCount(String totalCount) {
        this.lTotalCount = totalCount;
    }

    public long getCreatedDate() {
        return lCreatedDate;
    }

    public void setCreatedDate(long createdDate) {
        this.lCreatedDate = createdDate;
    }

    /**
     * Returns null if never set; getFullName unboxes this value and throws NullPointerException in
     * that case.
     */
    public Boolean getThisDevice() {
        return bThisDevice;
    }

    public void setThisDevice(Boolean thisDevice) {
        this.bThisDevice = thisDevice;
    }

    public String getNickname() {
        return sNickName;
    }

    public void setNickName(String nickname) {
        this.sNickName = nickname;
    }

    public String getDeviceDatabasePath() {
        return DeviceDatabasePath;
    }

    public void setDeviceDatabasePath(String deviceDatabasePath) {
        DeviceDatabasePath = deviceDatabasePath;
    }

    public Enumeration.DeviceStatus getDeviceStatus() {

        // An unset status reads as Active without being stored, so the field itself stays null.
        return this.deviceStatus == null ? Enumeration.DeviceStatus.Active : this.deviceStatus;
    }

    /**
     * Passing null brings back the Active default on read.
     */
    public void setDeviceStatus(Enumeration.DeviceStatus deviceStatus) {

        this.deviceStatus = deviceStatus;
    }

    public long getLastActivityDate() {
        return lLastActivityDate;
    }

    public void setLastActivityDate(long lastActivityDate) {
        this.lLastActivityDate = lastActivityDate;
    }

    public String getOldDeviceId() {
        return oldDeviceId;
    }

    public void setOldDeviceId(String oldDeviceId) {
        this.oldDeviceId = oldDeviceId;
    }

    /**
     * The size strings are used verbatim as a path segment by getDeviceIcon.
     */
    public String getDeviceThumbSmall(Context context) {
        return getDeviceIcon(context, "45X60");
    }

    public String getDeviceThumbLarge(Context context) {
        return getDeviceIcon(context, "139X184");
    }

    public String getDeviceIcon(Context context, String size) {
        // Builds ServerURL + "Images/Devices/" + size + "/" + upper-cased model + ".jpg"; with
        // model "sm-1" and size "45X60" the tail is Images/Devices/45X60/SM-1.jpg. The ServerURL
        // resource must end with a slash for the path to join, and a null model number throws
        // NullPointerException.
        return context.getString(R.string.ServerURL) + "Images/Devices/" + size + "/" + getModelNumber().toUpperCase() + ".jpg";
    }


    public String getDeviceName() {
        // A nickname that GSUtilities.isNullOrEmpty rejects falls back to manufacturer and model
        // joined by a space, so "Maker" and "X1" give "Maker X1"; a null part prints as "null".
        return GSUtilities.isNullOrEmpty(getNickname()) ? getManufacturer() + " " + getModelNumber() : getNickname();
    }

    public String getFullName(Context context) {
        // Applies the same naming rule as getDeviceName, then appends the same_device string when
        // the device is marked as the current one.
        String deviceName = GSUtilities.isNullOrEmpty(getNickname()) ? getManufacturer() + " " + getModelNumber() : getNickname();
        if (getThisDevice()) {
            return deviceName + " " + context.getString(R.string.same_device);
        }
        return deviceName;
    }


}
