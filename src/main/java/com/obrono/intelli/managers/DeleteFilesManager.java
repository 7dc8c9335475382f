/*
 * Turns a selection of discover items into one server delete request, reporting start, success or
 * failure to a required listener. getDeleteFilesList drops header rows and folders, builds a
 * delete object for each remaining item and records its file path in a fresh list.
 * requestDeleteFilesList sends that object list and takes the path list into a local straight
 * away, so its success callback reports that request's paths. An empty or fully filtered selection
 * still sends a request, with an empty list.
 */
package com.obrono.intelli.managers;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DeleteFileObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverHeaderObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.zoolz_inteli_apis.DeleteFiles_API;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.List;

public class DeleteFilesManager {

    private Context mContext;
    /**
     * Replaced with a new list on each getDeleteFilesList call; it holds file paths, in the same
     * order as the delete objects.
     */
    private List<String> deletedFilesHashes;

    public DeleteFilesManager(Context mContext){
        this.mContext = mContext;
    }

    public void requestDeleteFilesList(ArrayList<G9DiscoverObject> listToDelete, boolean useSyncHTTPClient, final OnDeleteFilesListener listener){
        // All three callbacks are called without null checks, so the listener is required up
        // front.
        if (listener == null) throw new NullPointerException("Delete files listener is null ");

        // Fires on the caller's thread before the request is built.
        listener.onDeletingFilesStart();

        // Each request has its own API object, so a second request neither replaces this one's
        // body (also what a failure keeps for resending) nor its sync mode.
        final DeleteFiles_API deleteFiles_api = new DeleteFiles_API(mContext);
        deleteFiles_api.setHeaderParameters();

        if (useSyncHTTPClient)
        deleteFiles_api.useSyncHTTPClient();

        deleteFiles_api.setDeleteFilesList(getDeleteFilesList(listToDelete));
        // Must follow the getDeleteFilesList call just above, since that call replaces the field;
        // reading it earlier would pick up the previous request's list.
        final List<String> requestFilesHashes = deletedFilesHashes;

        deleteFiles_api.setListener(new ResponseListener() {
            @Override
            public void onSuccessResponse(ServerResponse response) {
                // requestFilesHashes is captured when this request is built, so it holds the list
                // from this request.
                listener.onDeleteFilesSuccess(requestFilesHashes);
            }

            @Override
            public void onFailedResponse(ServerResponse response) {
                // The base failure handling runs before the listener hears of the failure.
                super.onFailedResponse(response);

                listener.onDeleteFilesFailed(response);
            }
        }).sendRequest();

    }

    /**
     * Example: a header, a folder and two files give two delete objects and two paths, in input
     * order.
     */
    private ArrayList<G9DeleteFileObject> getDeleteFilesList(ArrayList<G9DiscoverObject> listToDelete){
        deletedFilesHashes = new ArrayList<>();
        ArrayList<G9DeleteFileObject> deleteList = new ArrayList<>();

        for (G9DiscoverObject object : listToDelete){
            // Header rows and folders are left out of both the request and the reported paths.
            if (!(object instanceof G9DiscoverHeaderObject) && object.getFileTypeEnum() != Enumeration.FileType.FOLDER){
                G9DeleteFileObject fileObject = new G9DeleteFileObject();
                fileObject.setFileID(object.getFileID());
                fileObject.setMachineGUID(object.getMachineGUID());
                fileObject.setFileGuid(object.getGUID());
                fileObject.setFileFlag(object.getFileFlag().getFlags());
                fileObject.setFilePath(object.getFilePath());
                fileObject.setUserID(object.getUserID());
                fileObject.setFileCost(object.getFileCost());
                fileObject.setFileType(object.getFileType());
                fileObject.setFrameCount(object.getFramesCount());

                deleteList.add(fileObject);
                deletedFilesHashes.add(object.getFilePath());
            }
        }

        return  deleteList;
    }



    /**
     * Start fires before sending; success receives the file paths of the items sent; failure
     * receives the server response.
     */
    public interface OnDeleteFilesListener{
        void onDeletingFilesStart();
        void onDeleteFilesSuccess(List<String> deletedFile);
        void onDeleteFilesFailed(ServerResponse response);
    }
}
