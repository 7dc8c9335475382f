package com.obrono.intelli.utility;

import android.content.Context;

import com.obrono.intelli.enumerations.Enumeration;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells a file's data type from its extension.
 */
public final class UserExtensionsUtil {

    private static final Set<String> PHOTOS = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "dng", "tif", "tiff"));
    private static final Set<String> VIDEOS = new HashSet<>(Arrays.asList(
            "mp4", "3gp", "mkv", "mov", "avi", "webm", "m4v", "wmv", "flv", "ts"));
    private static final Set<String> MUSIC = new HashSet<>(Arrays.asList(
            "mp3", "m4a", "aac", "wav", "ogg", "flac", "wma", "amr", "opus", "mid"));
    private static final Set<String> DOCUMENTS = new HashSet<>(Arrays.asList(
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt", "ods", "odp", "csv", "epub"));

    private UserExtensionsUtil() {
    }

    /** NotSet for a name with no extension (a folder), Other for one of no known type. */
    public static Enumeration.FileType getFileType(Context context, String name) {
        if (name == null) {
            return Enumeration.FileType.NotSet;
        }
        String fileName = name.substring(name.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return Enumeration.FileType.NotSet;
        }
        String extension = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (PHOTOS.contains(extension)) {
            return Enumeration.FileType.Photos;
        }
        if (VIDEOS.contains(extension)) {
            return Enumeration.FileType.Video;
        }
        if (MUSIC.contains(extension)) {
            return Enumeration.FileType.Music;
        }
        if (DOCUMENTS.contains(extension)) {
            return Enumeration.FileType.Documents;
        }
        return Enumeration.FileType.Other;
    }
}
