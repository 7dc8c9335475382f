package com.obrono.AsyncTasks;

import com.obrono.Utility.Enumeration;

/**
 * Told when a delete of backed-up files has finished, with its error (or success) code.
 */
public interface OnDeleteCompletedListener {

    void OnDeleteComplete(Enumeration.DeleteFilesError errorCode);
}
