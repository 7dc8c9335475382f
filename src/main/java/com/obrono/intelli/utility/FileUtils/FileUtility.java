package com.obrono.intelli.utility.FileUtils;

import android.content.Context;

import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.utility.AppUtil;

/**
 * Helpers for the phone's files that go up in a backup.
 */
public final class FileUtility {

    private FileUtility() {
    }

    /**
     * The same file uploaded under another server path (a changed photo kept beside the old one):
     * the server path, its Base64 form and the name follow newFilePath's last segment.
     */
    public static FileInfo updateFileInfoServerPaths(Context context, FileInfo fileInfo, String newFilePath) {
        String newName = AppUtil.getFileName(newFilePath);
        String serverPath = fileInfo.getServerPath();
        int slash = serverPath.lastIndexOf('/');
        String newServerPath = (slash < 0 ? "" : serverPath.substring(0, slash + 1)) + newName.toLowerCase();
        fileInfo.setServerPath(newServerPath);
        fileInfo.setServerPathBase64(AppUtil.sEncBase64(newServerPath));
        fileInfo.setFileName(newName);
        return fileInfo;
    }
}
