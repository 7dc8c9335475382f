/*
 * Requests download links for a list of files and writes the links back into those file objects.
 * One of the two setters must run first: it keeps the list in filesList and sends one entry per
 * file, with its GUID and hash path. handleSuccessResponse takes the base class's map, keyed by
 * hash path, and copies each file's link and in-progress state onto it. It then returns that same
 * list as the response data.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverDownloadObject;
import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class GetDiscoverDownloadLinks_API extends BaseGetDownloadLinks_API {

	private ArrayList<G9DiscoverObject> filesList;

	public GetDiscoverDownloadLinks_API(Context context) {
		super(context);
	}

	public GetDiscoverDownloadLinks_API setHeaderParameters(ArrayList<G9DiscoverObject> list) {

		filesList = list;

		ArrayList<G9DiscoverDownloadObject> parameters = new ArrayList<G9DiscoverDownloadObject>();
		G9DiscoverDownloadObject obj;
		// Becomes true if at least one file is a cold-storage video; only then is a JobID header
		// added.
		boolean isCold = false;
		for (G9DiscoverObject archiveObject : list) {
			obj = new G9DiscoverDownloadObject();
			obj.setFileGuid(archiveObject.getGUID());

			obj.setFileHashPath(archiveObject.getFileHashPath());

			if (archiveObject.getFileFlag().isColdStorage() && archiveObject.getFileTypeEnum() == Enumeration.FileType.Video) {
				isCold = true;
			}

			parameters.add(obj);
		}

		setParameters(parameters);

		if (isCold) {
			addToHeaders("JobID", getJobID());
		}

		return this;
	}
	public GetDiscoverDownloadLinks_API setHeaderParametersSDOrginal(ArrayList<G9DiscoverObject> list) {

		filesList = list;

		ArrayList<G9DiscoverDownloadObject> parameters = new ArrayList<G9DiscoverDownloadObject>();
		G9DiscoverDownloadObject obj;
		for (G9DiscoverObject archiveObject : list) {
			obj = new G9DiscoverDownloadObject();
			// Each entry asks for the Original transcoding; this path never adds a JobID header.
			obj.setTranscodedFlag(Enumeration.TranscodedFlagsKeys.Original);
			obj.setFileGuid(archiveObject.getGUID());

			obj.setFileHashPath(archiveObject.getFileHashPath());

			parameters.add(obj);
		}

		setParameters(parameters);

		return this;
	}


	@Override
	protected ServerResponse handleSuccessResponse(ServerResponse data) {
		// The base result maps each file hash path to its download object; each kept file looks up
		// its own hash path.
		HashMap<String, G9DiscoverDownloadObject> list = (HashMap<String, G9DiscoverDownloadObject>) super.handleSuccessResponse(data).getData();

		for (G9DiscoverObject obj : filesList) {
			obj.setDownloadURL(list.get(obj.getFileHashPath()).getDownloadLink());
			obj.setFileInProgress(list.get(obj.getFileHashPath()).isFileInProgress());
		}

		// The response data is replaced by the list the caller passed in, now holding the links.
		data.setData(filesList);
		return data;
	}

}
