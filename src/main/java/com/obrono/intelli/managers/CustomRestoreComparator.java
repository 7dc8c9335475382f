package com.obrono.intelli.managers;

import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;

import java.util.Comparator;

/**
 * Orders a restore listing: folders first, then by name, ignoring case.
 */
public class CustomRestoreComparator implements Comparator<G9RestoreObject> {

    @Override
    public int compare(G9RestoreObject first, G9RestoreObject second) {
        boolean firstFolder = first.getFileType() == Enumeration.FileType.FOLDER;
        boolean secondFolder = second.getFileType() == Enumeration.FileType.FOLDER;
        if (firstFolder != secondFolder) {
            return firstFolder ? -1 : 1;
        }
        return String.valueOf(first.getDisplayName()).compareToIgnoreCase(String.valueOf(second.getDisplayName()));
    }
}
