/*
 * Asks the server which files already exist on it by sending a CheckDeDuplication request. The
 * body is an XML array with one GSFile entry per file, and the answers are used to mark each
 * FileInfo. setHeaderParameters keeps the given list and builds the body. handleSuccessResponse
 * parses the reply and returns that same list as the response data. Replies are matched to files
 * by position: the i-th child of the reply's root element answers for the i-th file, so both must
 * keep the same order.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.utility.AppUtil;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Dedup_API extends BaseZoolzAPIs {

	String xmlBody = "";
	ArrayList<FileInfo> mfileInfoList = new ArrayList<FileInfo>();
	Context mContext;

	public Dedup_API(Context context) {

		super(context, "CheckDeDuplication", RequestManager.SendResponseBroadcast.FALSE);

		mContext = context;
	}

	public Dedup_API setHeaderParameters(
			ArrayList<FileInfo> fileInfoList) {

		
		LinkedHashMap<String, String> Headers = new LinkedHashMap<String, String>();

		// Clears the body so a second call to setHeaderParameters starts a new document instead of
		// appending to the previous one.
		xmlBody = "";
		
		mfileInfoList = fileInfoList;

		resetHeaders("CheckDeDuplication");

		addDefaultHeaders();

		Headers.put("MachineGUID", mMachineInfo.getMchGUID());

		addPlainTextToBody("<?xml version='1.0' encoding='utf-8'?>");
		addPlainTextToBody("<ArrayOfGSFile xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>");

		for (FileInfo fileInfo : fileInfoList) {

			initParentBodyTag("GSFile");

			// Source and destination both carry the file's base64 server path; cost, compressed
			// and uncompressed sizes all repeat the file size, and both dates come from the
			// last-modified time.
			addToBody("fileSource", fileInfo.getServerPathBase64());
			addToBody("fileDestination", fileInfo.getServerPathBase64());

			addToBody("fileHash", fileInfo.getFileGUID());

			addToBody("fileSize", String.valueOf(fileInfo.getFileSize()));

			addToBody("fileCost", String.valueOf(fileInfo.getFileSize()));

			addToBody("offset", "0");
			addToBody("fileData", "");
			addToBody("isSystemFile", "false");
			addToBody("errorCode", "0");
			addToBody("fileCompressedSize",
					String.valueOf(fileInfo.getFileSize()));
			addToBody("fileUnCompressedSize",
					String.valueOf(fileInfo.getFileSize()));
			addToBody("ModificationDate",
					AppUtil.sGetFileTime32TimeStamp(
							fileInfo.getLastDateModified()).toString());
			addToBody("CreationDate",
					AppUtil.sGetFileTime32TimeStamp(
							fileInfo.getLastDateModified()).toString());
			addToBody("FileFlags", "0");
			addToBody("IsThumbnail", "False");
			addToBody("SmallThumbHash", "");
			addToBody("LargeThumbHash", "");
			addToBody("FileAttributes", "32");
			closeBodyTag("GSFile");
		}
		addPlainTextToBody("</ArrayOfGSFile>");

		addToHeaders(Headers);
		setXmlBody(xmlBody);

		return this;
	}

	@Override
	protected ServerResponse handleSuccessResponse(ServerResponse response) {
		
		parseData(response.getData().toString());
		
		response.setData(mfileInfoList);
		
		return response;
	}

	@Override
	protected ServerResponse handleFailedResponse(ServerResponse serverResponse) {

		return super.handleFailedResponse(serverResponse);
	}
	
	private void parseData(String xml) {

		try {
			// Only the text of each child's first node is read; a child with no first node throws
			// NullPointerException, which the catch passes on to the caller.
			Document dom = parserManager.parseXML(xml);
			if (dom != null) {
				Element docElement = (Element) dom.getDocumentElement();
				for (int i = 0; i < docElement.getChildNodes().getLength(); i++) {
					parseDedup(docElement.getChildNodes()
							.item(i).getFirstChild().getNodeValue(), i);
				}
			}

		} catch (Exception e) {
			throw e;
		}
	}
	
	private void parseDedup(String errorCode, int index) {

		try {
			// Only the code 2020 marks a file as a duplicate, and any other code marks it as not a
			// duplicate. An index past the end of the list throws, and the empty catch ignores it,
			// so extra reply entries are dropped.
			if (errorCode.equals(String.valueOf(2020))) {
				mfileInfoList.get(index).setDuplicateOnServer(true);
			} else {
				mfileInfoList.get(index).setDuplicateOnServer(false);
			}
		} catch (Exception e) {
		}
	}
	


	/**
	 * The value is inserted as-is, with no escaping.
	 */
	private void addToBody(String tagName, String value) {
		xmlBody += "<" + tagName + ">" + value + "</" + tagName + ">";
	}

	private void initParentBodyTag(String tagName) {
		xmlBody += "<" + tagName + ">";
	}

	private void closeBodyTag(String tagName) {
		xmlBody += "</" + tagName + ">";
	}

	/**
	 * Wraps the value in a CDATA section so markup characters in it stay text.
	 */
	private void addToBodyWithDataTag(String tagName, String value) {
		xmlBody += "<" + tagName + ">" + "<![CDATA[" + value + "]]>" + "</"
				+ tagName + ">";
	}

	private void addPlainTextToBody(String value) {
		xmlBody += value;
	}

}
