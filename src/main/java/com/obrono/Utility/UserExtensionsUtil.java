package com.obrono.Utility;

import android.content.Context;

import com.obrono.Entity.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

/**
 * Sorts file names into backup categories by extension. The lists per category come from the
 * stored user settings or from the built-in defaults. They are cached in static fields after the
 * first read.
 */
public class UserExtensionsUtil {

    private static HashMap<String, ArrayList<String>> sUserExtensions;
    private static ArrayList<String> sImageExtensions;
    private static ArrayList<String> sVideoExtensions;
    private static ArrayList<String> sMusicExtensions;
    private static ArrayList<String> sDocumentExtensions;

    /**
     * Returns the defaults for every category when reading the settings failed.
     */
    public static ArrayList<String> GetExtensionsByType(Context oContext, Enumeration.FileTypesCategory oFileTypesCategory, boolean bIsDefault) {
        return getUserExtensions(oContext, bIsDefault).get(oFileTypesCategory.name());

    }

    /**
     * When bIsDefault is true the stored settings are ignored. Otherwise the stored JSON must hold
     * one string per category, keyed by the category's enum name. If nothing is stored, or any
     * category fails to parse, the whole default map is returned, never a partial one.
     */
    public static HashMap<String, ArrayList<String>> getUserExtensions(Context oContext, boolean bIsDefault) {
        try {
            if (bIsDefault)
                return GetDefaultExtensions();
            else {
                HashMap<String, ArrayList<String>> mapExtensions;
                DataStorage oDataStorage = new DataStorage(oContext);
                String sJsonObj = oDataStorage.sReadFileTypes();
                if (GSUtilities.isNullOrEmpty(sJsonObj)) {
                    return GetDefaultExtensions();
                } else {
                    try {
                        JSONObject jsObj = new JSONObject(sJsonObj);

                        mapExtensions = new HashMap<>();

                        for (Enumeration.FileTypesCategory oFileTypesCategory : Enumeration.FileTypesCategory.values()) {
                            // getString throws when a category key is absent, which sends the
                            // whole result to the defaults.
                            String sJson = jsObj.getString(oFileTypesCategory.name());
                            // Strips the first and last characters, the brackets of a list's text
                            // form. For example "[jpg, png]" gives "jpg, png", and "[]" gives "",
                            // which becomes an empty list. A value shorter than two characters
                            // throws here and falls back to the defaults.
                            sJson = sJson.substring(1, sJson.length() - 1);
                            // Splits on exactly comma-space, so entries joined by any other
                            // separator stay as one entry.
                            ArrayList listExt = GSUtilities.isNullOrEmpty(sJson) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(sJson.split(", ")));
                            mapExtensions.put(oFileTypesCategory.name(), listExt);
                        }

                        if (mapExtensions.isEmpty() || mapExtensions.size()!= Enumeration.FileTypesCategory.values().length) {
                            throw new Exception("Empty Types Array OR Not Correct");
                        }

                    } catch (Exception ex) {
                        // Any parse failure replaces every category with its defaults.
                        return GetDefaultExtensions();
                    }
                }
                    return mapExtensions;
                }
        } catch (Exception e) {
            // Failures outside the JSON parsing, such as reading storage, also give the defaults.
            return GetDefaultExtensions();
        }
    }

    /**
     * Builds new lists on every call, so callers may change them without touching the constants.
     */
    private static HashMap<String, ArrayList<String>> GetDefaultExtensions() {
        HashMap<String, ArrayList<String>> mapExtensions = new HashMap<>();
        for(Enumeration.FileTypesCategory oFileTypesCategory : Enumeration.FileTypesCategory.values()){
            mapExtensions.put(oFileTypesCategory.name(), GetDefaultExtensionsByType(oFileTypesCategory));
        }
        return mapExtensions;
    }

    /**
     * Categories with no case here get an empty list.
     */
    private static ArrayList<String> GetDefaultExtensionsByType(Enumeration.FileTypesCategory oFileTypesCategory) {
        ArrayList<String> oArrayList;
        switch (oFileTypesCategory) {
            case Photo:
                oArrayList = new ArrayList<>(Arrays.asList(G9Constant.PhotoTypes));
                break;
            case Video:
                oArrayList = new ArrayList<>(Arrays.asList(G9Constant.VideoTypes));
                break;
            case Music:
                oArrayList = new ArrayList<>(Arrays.asList(G9Constant.MusicTypes));
                break;
            // The constant name "Documnet" is also the JSON key and the lookup key in
            // getDocumentExtensions, so all three must stay identical.
            case Documnet:
                oArrayList = new ArrayList<>(Arrays.asList(G9Constant.DocTypes));
                break;
            default:
                oArrayList = new ArrayList<>();
                break;
        }
        return oArrayList;
    }

    /**
     * Loads the map once and then returns the cached map.
     */
    public static HashMap<String, ArrayList<String>> getUserExtensions(Context oContext) {
        if (null == sUserExtensions) {
            setUserExtensions(oContext);
        }
        return sUserExtensions;
    }
    /**
     * Re-reads the map from storage. The per-category lists already cached in the static fields
     * are cleared, so they are read again from the new map.
     */
    public static void setUserExtensions(Context context) {
        sUserExtensions = getUserExtensions(context, false);
        sImageExtensions = null;
        sVideoExtensions = null;
        sMusicExtensions = null;
        sDocumentExtensions = null;
    }
    public static ArrayList<String> getImageExtensions(Context oContext) {

        if (null == sImageExtensions) {
            // Map keys come from the enum name(), so this string must match the constant exactly.
            // The list is cached after the first call, even when the value is null.
            sImageExtensions = getUserExtensions(oContext).get("Photo");
        }
        return sImageExtensions;
    }

    public static ArrayList<String> getVideoExtensions(Context oContext) {

        if (null == sVideoExtensions) {
            sVideoExtensions = getUserExtensions(oContext).get("Video");
        }
        return sVideoExtensions;
    }

    public static ArrayList<String> getMusicExtensions(Context oContext) {

        if (null == sMusicExtensions) {
            sMusicExtensions = getUserExtensions(oContext).get("Music");
        }
        return sMusicExtensions;
    }

    public static ArrayList<String> getDocumentExtensions(Context oContext) {

        if (null == sDocumentExtensions) {
            sDocumentExtensions = getUserExtensions(oContext).get("Documnet");
        }
        return sDocumentExtensions;
    }

    /**
     * Method to check if a give fileName refers to a supported type or not.
     *
     * @param fileName Name of the file.
     * @return True if unsupported type, false otherwise.
     */
    public static boolean isUnSupportedType (String fileName) {
        // fileName must not be null. A name without an extension gives "", which matches only if
        // that entry is listed.
        return (Arrays.asList(G9Constant.UnsupportedTypes).contains(FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH)));
    }

    /**
     * Method to a check if a particular file represented by fileName is an Photo type or not.
     *
     * @param fileName Name of the file.
     * @return True if Photo type, false otherwise.
     */
    public static boolean isPhoto(Context context, String fileName) {
        // The extension is lowercased with the default locale, so stored extensions must be
        // lowercase to match.
        return getImageExtensions(context).contains(FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH));
    }

    /**
     * Method to a check if a particular file represented by fileName is an Video type or not.
     *
     * @param fileName Name of the file.
     * @return True if Video type, false otherwise.
     */
    public static boolean isVideo(Context context, String fileName) {
        return getVideoExtensions(context).contains(FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH));
    }

    /**
     * Method to a check if a particular file represented by fileName is an Music type or not.
     *
     * @param fileName Name of the file.
     * @return True if Music type, false otherwise.
     */
    public static boolean isMusic(Context context, String fileName) {
        return getMusicExtensions(context).contains(FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH));
    }

    /**
     * Method to a check if a particular file represented by fileName is an Document type or not.
     *
     * @param fileName Name of the file.
     * @return True if Document type, false otherwise.
     */
    public static boolean isDocument(Context context, String fileName) {
        return getDocumentExtensions(context).contains(FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH));
    }

    /**
     * Method to a check if a particular file represented by fileName is a Contact type or not.
     *
     * @param fileName Name of the file.
     * @return True if Contact type, false otherwise.
     */
    public static boolean isContact(Context context, String fileName) {
        String fileType = FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH);
        return (fileType.equals("contacts"));
    }

    /**
     * Method to a check if a particular file represented by fileName is a SMS type or not.
     *
     * @param fileName Name of the file.
     * @return True if SMS type, false otherwise.
     */
    public static boolean isSMS(Context context, String fileName) {
        String fileType = FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH);

        return (fileType.equals("jsonmessages") || fileType.equals("messages"));
    }

    /**
     * Method to a check if a particular file represented by fileName is a Call log type or not.
     *
     * @param fileName Name of the file.
     * @return True if Call log type, false otherwise.
     */
    public static boolean isCalls(Context context, String fileName) {
        String fileType = FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH);

        return (fileType.equals("calllog") || fileType.equals("jsoncalllog"));
    }

    /**
     * Method to a check if a particular file represented by fileName is a Google calendars type or not.
     *
     * @param fileName Name of the file.
     * @return True if  Google calendars type, false otherwise.
     */
    public static boolean isCalendars(Context context, String fileName) {
        String fileType = FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH);
        return (fileType.equals("calendars"));
    }

    /**
     * Method to a check if a particular file represented by fileName is a Book mark type or not.
     *
     * @param fileName Name of the file.
     * @return True if  Book mark type, false otherwise.
     */
    public static boolean isBookmarks(Context context, String fileName) {
        String fileType = FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH);
        return (fileType.equals("bookmarks"));
    }

    /**
     * Method to a check if a particular file represented by fileName is a Setting type or not.
     *
     * @param fileName Name of the file.
     * @return True if  Setting type, false otherwise.
     */
    public static boolean isSettings(Context context, String fileName) {
        String fileType = FilenameUtils.getExtension(fileName).toLowerCase(Locale.ENGLISH);
        return (fileType.equals("settings"));
    }

    /**
     *  Method to a check if a particular file represented by fileName
     * @return  folderType according to the file formate
     */
    public static String appendFolderTypeAccordingToExtension(Context context, File file) {
        // The extension is lowercased here, because the String overload compares the fixed names
        // case-sensitively.
        String fileType = GSUtilities.sGetFileExtension(file.getName()).toLowerCase(Locale.ENGLISH);
        return appendFolderTypeAccordingToExtension(context ,fileType);
    }
    /**
     *  Method to a check if a particular file represented by fileName
     * @return  folder string type
     */
    public static String appendFolderTypeAccordingToExtension(Context context, String extensionName) {
        // Always uses the main prefix "1".
        return appendFolderTypeAccordingToExtension(context ,true, extensionName);
    }

    public static Enumeration.FolderType getFolderType(Context context, File file) {
        String fileType = file.getName();
        return getFolderType(context, fileType);
    }

    /**
     * Takes a whole file name, not an extension. Checks run in order Photo, Music, Video,
     * Document, so an extension listed in several categories resolves to the first. The String
     * overload of appendFolderTypeAccordingToExtension checks Document before Video.
     */
    public static Enumeration.FolderType getFolderType(Context context, String fileType) {
        if (isPhoto(context, fileType))
            return Enumeration.FolderType.Photos;
        else if (isMusic(context,fileType))
            return Enumeration.FolderType.Music;
        else if (isVideo(context,fileType))
            return Enumeration.FolderType.Video;
        else if (isDocument(context,fileType))
            return Enumeration.FolderType.Documents;
        else if (isContact(context,fileType))
            return Enumeration.FolderType.Contacts;
        else if (isSMS(context,fileType))
            return Enumeration.FolderType.SMS;
        else if (isCalls(context,fileType))
            return Enumeration.FolderType.CallLog;
        else if (isCalendars(context,fileType))
            return Enumeration.FolderType.Calendars;
        else if (isBookmarks(context,fileType))
            return Enumeration.FolderType.BookMark;
        else if (isSettings(context,fileType))
            return Enumeration.FolderType.Settings;
        // Reached for an unknown or empty extension.
        return Enumeration.FolderType.NotSet;
    }

    /**
     *  Method to a check if a particular file represented by fileName
     * @return  folder string type
     */
    public static String appendFolderTypeAccordingToExtension(Context context, boolean isMai9, String extensionName) {

        String strIsMain = isMai9 ? "1":"2";

        if (extensionName.equals("contacts"))
            return (String.format("/%1$s/%2$s", strIsMain, "10"));
        else if (extensionName.equals("messages") || extensionName.equals("jsonmessages"))
            return (String.format("/%1$s/%2$s", strIsMain, "30"));
        else if (extensionName.equals("calendars"))
            return (String.format("/%1$s/%2$s", strIsMain, "80"));
        else if (extensionName.equals("calllog") || extensionName.equals("jsoncalllog"))
            return (String.format("/%1$s/%2$s", strIsMain, "20"));
        else if (getImageExtensions(context).contains(extensionName.toLowerCase(Locale.ENGLISH)))
            return (String.format("/%1$s/%2$s", strIsMain, "50"));
        else if (getMusicExtensions(context).contains(extensionName.toLowerCase(Locale.ENGLISH)))
            return (String.format("/%1$s/%2$s", strIsMain, "60"));
        else if (getDocumentExtensions(context).contains(extensionName.toLowerCase(Locale.ENGLISH)))
            return (String.format("/%1$s/%2$s", strIsMain, "40"));
        else if (getVideoExtensions(context).contains(extensionName.toLowerCase(Locale.ENGLISH)))
            return (String.format("/%1$s/%2$s", strIsMain, "70"));
        else if (extensionName.equals("bookmarks"))
            return (String.format("/%1$s/%2$s", strIsMain, "35"));
        else if (extensionName.equals("settings") || extensionName.equals("wallpaper"))
            return (String.format("/%1$s/%2$s", strIsMain, "37"));
        else if (extensionName.equals("smartapps"))
            return (String.format("/%1$s/%2$s", strIsMain, "90"));
        else
            return (String.format("/%1$s/%2$s", strIsMain, "999"));
    }

    /**
     * Compares the extension without lowercasing. "wallpaper" and "smartapps" are not counted as
     * exported here.
     */
    public static boolean isExportedFiles(FileInfo fileInfoXml) {
        String fileType = GSUtilities.sGetFileExtension(fileInfoXml.getFileName());
        return (fileType.equals("contacts") || fileType.equals("calllog") || fileType.equals("jsoncalllog") ||
                fileType.equals("bookmarks") || fileType.equals("messages") || fileType.equals("jsonmessages")
                || fileType.equals("settings") || fileType.equals("calendars"));
    }

}
