package com.obrono.Utility;

import com.obrono.Entity.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A utility class which works with file information 
 */
public class FileInfoUtil {
    public static final int TYPE_FOLDER_COUNT = 100;
    public static final int TYPE_FILE_COUNT = 101;

    /**
     * To get amount of folder and file
     * @param list of FileInfo
     * @return hashmap will save information number of folder and file
     */
    public static HashMap<Integer, Integer> getFoldersFilesCount(ArrayList<FileInfo> list){
        int folderCount = 0;
        int fileCount = 0;

        for (FileInfo fileInfo : list){
            if (fileInfo.isFolder()){ // check if file is folder or not
                folderCount++;
            }else {
                fileCount++;
            }
        }

        HashMap<Integer, Integer> hashMap = new HashMap<>();
        hashMap.put(TYPE_FOLDER_COUNT, folderCount);
        hashMap.put(TYPE_FILE_COUNT, fileCount);

        return hashMap;
    }

}
