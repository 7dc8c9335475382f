package com.obrono.intelli.entities;

import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.server_requests.ServerResponse;

/**
 * Told about the progress of a restore: bytes done of each file, each finished file, a failure.
 */
public interface RestoreHandlerListener {

    void onUpdateProgress(G9RestoreObject object, long done, long total, boolean success, Enumeration.FileType completeStatus, int leftJobs, int totalJobs);

    void onFinish(G9RestoreObject finishObject);

    void onFailed(ServerResponse response);
}
