package com.obrono.intelli.entities;

import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.managers.RestoreListingManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;

/**
 * Receives the listing of the backed-up devices, a folder, or a file's versions.
 */
public interface RestoreListingListener {

    void onListingSuccess(G9RestoreObject parentFolder, ArrayList<G9RestoreObject> files,
                          RestoreListingManager.RestoreListType listType, int fileCount, int folderCount);

    void onListingFailed(ServerResponse response, RestoreListingManager.RestoreListType listType);
}
