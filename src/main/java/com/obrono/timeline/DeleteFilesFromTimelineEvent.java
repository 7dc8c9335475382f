/*
 * Holds one boolean flag, set in the constructor and read back only through isDeleteSource.
 */
package com.obrono.timeline;

public class DeleteFilesFromTimelineEvent {

    private boolean isDeleteSource;

    public DeleteFilesFromTimelineEvent(boolean deleteFromSource){
        this.isDeleteSource = deleteFromSource;
    }

    public boolean isDeleteSource(){
        return this.isDeleteSource;
    }
}
