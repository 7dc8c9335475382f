/*
 * Builds a "Download" request whose XML body lists file identifiers, then parses the reply into
 * restore objects that carry download URLs. setHeaderParameters clears the body and the restore
 * list, writes headers, and builds a nested Root/Settings/Files body by string concatenation
 * through the body helpers before passing it to setXmlBody. On success, parseData records the
 * IsThereMore flag and hands each File element to parseFilesNode, which appends a restore object
 * and adds its size to totalFileSize. setMarkerId changes the MarkerID that the next
 * setHeaderParameters call writes.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;
import android.util.Log;

import com.obrono.intelli.entities.FileRestoreInfo;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.UserExtensionsUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetHotStorageDownloadLinks_API extends BaseZoolzAPIs {
	/**
	 * A running sum of O_Size over the kept entries; setHeaderParameters does not reset it, so it
	 * accumulates across requests made on one instance.
	 */
	public long totalFileSize = 0;
	ArrayList<G9RestoreObject> mRestoreList;
	Context mContext;
	String mXmlBody = "";
	/**
	 * Removing the dashes from a random UUID and uppercasing it gives a 32-character hex string
	 * for each instance.
	 */
	String GUID = UUID.randomUUID().toString().replace("-", "").toUpperCase();
	/**
	 * Chooses the IsHash='1' body form, in which file info may be attached; usingFileHashes
	 * changes it.
	 */
	boolean useHash = true;
	boolean isThereMore = false;
	String markerId = "0";
	/**
	 * Holds the first Contacts entry parsed; it is never cleared, so later Contacts entries are
	 * dropped even on later pages.
	 */
	G9RestoreObject contactRestoreObject = null;

	public GetHotStorageDownloadLinks_API(Context context) {
		super(context, "Download", RequestManager.SendResponseBroadcast.TRUE);
		mContext = context;
	}

	public GetHotStorageDownloadLinks_API setHeaderParameters(String GUID, int index, long limit, ArrayList<String> filesIds, ArrayList<FileRestoreInfo> infoList) {
		// Passing version -1 leaves out the V_Number element.
		return setHeaderParameters(GUID, index, limit, filesIds,-1, infoList);
	}

	public GetHotStorageDownloadLinks_API setHeaderParameters(String GUID, int index, long limit, String filesIds,
                                                              int version, ArrayList<FileRestoreInfo> infoList) {
		ArrayList<String> list = new ArrayList<String>();
		// Wraps the single identifier in a one-element list so that both overloads share one body
		// builder.
		list.add(filesIds);
		return setHeaderParameters(GUID, index, limit, list, version, infoList);
	}

	public GetHotStorageDownloadLinks_API setHeaderParameters(String GUID,
                                                              int index, long limit, ArrayList<String> filesIds,
                                                              int version, ArrayList<FileRestoreInfo> infoList) {
		// The list and body are reset so that a reused instance starts each request fresh, while
		// totalFileSize and contactRestoreObject carry over.
		mRestoreList = new ArrayList<G9RestoreObject>();
		mXmlBody = "";
		resetHeaders("Download");
		addDefaultHeaders();
		addToHeaders("MachineGUID", GUID);
		addToHeaders("SkipAuthicateUserType","true");
		addToHeaders("IsNewStructure","true");
		// Tags are opened as Root, Settings, then Files and closed in reverse, so the body nests
		// as <Root><Settings>...<Files IsHash='1'><File>...</File></Files></Settings></Root>.
		initParentBodyTag("Root");
		initParentBodyTag("Settings");
		addToBodyWithDataTag("GUID", GUID, null, 0);
		addToBodyWithDataTag("Index", String.valueOf(index), null, 0);
		addToBodyWithDataTag("Limit", String.valueOf(limit), null, 0);
		if (version != -1)
			addToBodyWithDataTag("V_Number", String.valueOf(version), null, 0);
		addToBodyWithDataTag("MarkerID", markerId, null, 0);
		if(useHash)
		{
			initParentBodyTag("Files IsHash='1'");
			for (int i = 0; i < filesIds.size(); i++) {
				addToBodyWithDataTag("File", filesIds.get(i), infoList, i);
			}
		}
		else
		{
			// In this form each identifier is written alone, without modification date or size.
			initParentBodyTag("Files IsHash='0'");
			for (String fileFID : filesIds) {
				addToBodyWithDataTag("File", fileFID, null, 0);
			}
		}
		closeBodyTag("Files");
		closeBodyTag("Settings");
		closeBodyTag("Root");

		setXmlBody(mXmlBody);

		// Logs every header key and value, and then the complete body.
		for (String key : headers.keySet()) {
			mG9Log.Log("Alzoubi :: Header ", "Key:: " + key + "  Value :: "
					+ headers.get(key));
		}

		mG9Log.Log("Alzoubi", " :: mXmlBody ::" + mXmlBody);
		return this;
	}

	public void usingFileHashes(boolean status)
	{
		useHash = status;
	}

	public ArrayList<G9RestoreObject> getFileList() {
		return mRestoreList;
	}

	public ArrayList<G9RestoreObject> getHotFileList() {
		// A new list is built on each call, holding only the entries whose flags equal 0.
		ArrayList<G9RestoreObject> fileList = new ArrayList<>();
		for(G9RestoreObject object : mRestoreList)
		{
			if(object.getFileFlags() == 0) //hotfile
				fileList.add(object);
		}
		return fileList;
	}

	public boolean hasColdFolder() {
		// Returns true at the first entry with non-zero flags, and false for an empty list.
		for(G9RestoreObject object : mRestoreList)
		{
			if(object.getFileFlags() != 0) //coldfile
				return true;
		}
		return false;
	}

	@Override
	protected ServerResponse handleSuccessResponse(ServerResponse serverResponse) {
		String responseBody = serverResponse.getData().toString();
		parseData(responseBody);
		
		return serverResponse;
	}

	@Override
	protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {
		return super.handleFailedResponse(serverResponse);
	}

	/**Parse Zoolz Server's response*/
	protected void parseData(String data) {
		// Exceptions from parsing propagate to the caller unchanged.
		try {

			Document xmlParse = parserManager.parseXML(data);
			if (xmlParse != null) {
				final Element root = xmlParse.getDocumentElement();

				// getAttribute returns an empty string for a missing attribute, so an absent
				// IsThereMore reads as false.
				isThereMore = root.getAttribute("IsThereMore").equalsIgnoreCase("true");

				// getElementsByTagName matches File elements at any depth below the root, not only
				// its direct children.
				NodeList nodes = root.getElementsByTagName("File");

				for (int i = 0; i < nodes.getLength(); i++) {
					Element element = (Element) nodes.item(i);
					parseFilesNode(element);
				}
			}
		} catch (Exception ex) {

			throw ex;
		}
	}

	protected void parseFilesNode(Element source) {
		// Any exception while reading one element, for example an empty O_Size that makes
		// Long.valueOf throw, is logged and skips only that entry.
		try {
			long BigSize = Long.valueOf(source.getAttribute("O_Size"));
			long BigTime = Long.valueOf(source.getAttribute("M_date"));
			String FPath = source.getAttribute("Path");
			String FName = AppUtil.getFileName(FPath);
			long flags = Long.valueOf(source.getAttribute("Flag"));
			String URL = source.getAttribute("URL");
			long DTime = AppUtil.convertFileTimeToTimeStamp(BigTime);
			Enumeration.FileType fileType = UserExtensionsUtil.getFileType(mContext, FName);
			// An O_Size of -1 marks a folder and overrides the type guessed from the file name's
			// extension.
			if(BigSize == -1)
				fileType = Enumeration.FileType.FOLDER;
			G9RestoreObject object = AppUtil.generateRestoreObject(mContext,
					fileType, FName, BigSize, "", FPath,
					URL, DTime, "", "", "", -1, flags, false, "");
			mRestoreList.add(object);

			totalFileSize += BigSize;

			// Only the first Contacts entry is kept; a later one is removed and its size
			// subtracted again, so for two entries of 300 and 200 the list keeps the first and the
			// total grows by 300.
			if(fileType == Enumeration.FileType.Contacts)
			{
				if(contactRestoreObject == null)
					contactRestoreObject = object;
				else
				{
					mRestoreList.remove(object);
					totalFileSize -= BigSize;
				}
			}

		} catch (Exception e) {
			Log.d("GetLinksParserException", e.getMessage());
		}
	}

	public void setMarkerId(String markerId)
	{
		this.markerId = markerId;
	}

	public boolean isThereMore()
	{
		return isThereMore;
	}

	/**
	 * Body section
	 */
	protected void addToBody(String key, String value) {

		// Writes <key>value</key> with the value appended as it is.
		StringBuilder temp = new StringBuilder();
		temp.append("<").append(key).append(">").append(value).append("</")
				.append(key).append(">");
		mXmlBody = mXmlBody + temp.toString();
	}

	protected void initParentBodyTag(String key) {
		StringBuilder temp = new StringBuilder();
		// The key may carry attributes, so "Files IsHash='1'" opens <Files IsHash='1'>, and
		// closeBodyTag("Files") still matches it.
		temp.append("<").append(key).append(">");
		mXmlBody = mXmlBody + temp.toString();
	}

	protected void closeBodyTag(String key) {
		StringBuilder temp = new StringBuilder();
		temp.append("</").append(key).append(">");
		mXmlBody = mXmlBody + temp.toString();
	}

	protected void addToBodyWithDataTag(String key, String value,
                                        ArrayList<FileRestoreInfo> infoList, int index) {

		StringBuilder temp = new StringBuilder();
		// With file info, the value becomes value*M<date>*S<size>; for example "abc", 123 and 45
		// give <File><![CDATA[abc*M123*S45]]></File>.
		if (infoList != null && !infoList.isEmpty()) {
			temp.append("<").append(key).append("><![CDATA[")
					.append(value).append("*M")
					.append(infoList.get(index).getModificationDate())
					.append("*S")
					.append(infoList.get(index).getFileSize()).append("]]></")
					.append(key).append(">");

		} else {
			temp.append("<").append(key).append("><![CDATA[")
					.append(value).append("]]></").append(key).append(">");
		}
		mXmlBody = mXmlBody + temp.toString();
	}
}
