package com.obrono.Managers;

import android.content.Context;
import android.content.pm.PackageManager;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.SmartApp;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SpecialOffer;
import com.obrono.Utility.StorageUtil;
import com.obrono.gcloudbackup.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML parsing handlers that read file listings, special offers and smart app lists,
 * plus the shared SAX helper.
 */
public class ParserManager {
    /**
     * Context 
     */
    private Context mContext;

    //Utility object
	private G9Utility oUtility;
    private G9Log oG9Log;

    
    //Data store
    private DataStorage oDataStorage;

    private String sNextMarker;

	/**
	 * This buffer and the flag below are shared by every handler in this class, so two parses on
	 * the same ParserManager must not run at the same time.
	 */
	private StringBuffer sbCurrentString;
	private boolean bStoringCharacters;

    /**
     * Parse a listing XML and fill the given map with the listed items.
     *
     * @param sXMLResult          the xml string to parse
     * @param sDeviceID           device id
     * @param oMapFiles           the output dictionary to fill
     * @param sFilePath           path of the listed folder
     * @param enumListingFileType what listing type was asked for
     * @param sToken              token put into thumbnail URLs
     * @return                    always null
     */
    public String vParseXMLListOfItemToMap(String sXMLResult, final String sDeviceID, final HashMap<String , FileInfo> oMapFiles, final String sFilePath, final Enumeration.ListingFileType enumListingFileType, final String sToken) {
        // The field is cleared before and after parsing, so after this method returns sNextMarker
        // is always null.
        sNextMarker = null;
        String ret = null;
        DefaultHandler defaultHandler = new DefaultHandler() {
            FileInfo oFileInfo = null;
            private final String ROOTPATH = "*";
            String sBaseURL, sThumbPrefix;
            String sSDCardPathWithFormat = "%1$s/%2$s";
            String sRootPathWithFormat = "%1$s";
            
            @Override
            public void startElement(String uri, String localName,
                    String qName, Attributes attributes) throws SAXException {
                // The flag is cleared at every opening tag so that text from elements that are not
                // captured is never appended.
                bStoringCharacters = false;
            if (localName.equals("Item") == true && attributes.getLength() != 0) {
                String sFileName = attributes.getValue("Name");
                if (sFileName != null) {
                    oFileInfo = new FileInfo();
                    oFileInfo.setDeviceId("");
                    // Locale.US keeps the case mapping independent of the device locale. "dcim" in
                    // any case becomes "DCIM".
                    if (sFileName.toLowerCase(Locale.US).equals("dcim") == true) {
                        sFileName = sFileName.toUpperCase(Locale.US);
                    }
                    oFileInfo.setFileName(sFileName);
                    //If full root folder listing then file path is path attribute of XML
                    //else build full path from current file path
                    if (!sFilePath.equals(ROOTPATH) && enumListingFileType != Enumeration.ListingFileType.BulkListing)
                            oFileInfo.setFilePath(sFilePath + "/" + oFileInfo.getFileName());
                        else
                            oFileInfo.setFilePath(attributes.getValue("Path"));

                    // The Base64 path is the map key, so a second item with the same path replaces
                    // the first.
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                    // Under "1" or "2" a matched name gets a path under the current folder. At the
                    // root "*" the path is the name alone.
                    if ((sFilePath.equals("1") || sFilePath.equals("2")) && enumListingFileType == Enumeration.ListingFileType.ListByLevel)
                        vFillFavoritObjectOfName(sFileName, false);
                    if (sFilePath.equals("*") && enumListingFileType == Enumeration.ListingFileType.ListByLevel)
                        vFillFavoritObjectOfName(sFileName, true);
                }

                // Long.parseLong throws on a non-numeric date or size. parseXml catches it and
                // stops the parse, and items already put in the map stay there.
                if (attributes.getValue("IsFolder") != null)
                        oFileInfo.setIsFolder(attributes.getValue("IsFolder").equals("1"));
                    if (attributes.getValue("ModificationDate") != null && !attributes.getValue("ModificationDate").equals("")) {
                        long lLastDateModified = Long.parseLong(attributes.getValue("ModificationDate"));
                        oFileInfo.setLastDateModified(lLastDateModified);
                    }
                    if (attributes.getValue("Size") != null && !attributes.getValue("Size").toString().equals("")) {
                        long lFileSize = Long.parseLong(attributes.getValue("Size"));
                        oFileInfo.setFileSize(lFileSize);
                    }
                    if(attributes.getValue("ThumbURL") != null )
                    {
                        // sBaseURL and sThumbPrefix come from the URL and Prefix elements, so
                        // those must come before the items. With base B, prefix P, ThumbURL a.jpg
                        // and token T the result is "B?path=P/a.jpg&id=1111111&token=T&type=s".
                        String sThumbURL = String.format("%1$s?path=%2$s/%3$s&id=%4$s&token=%5$s&type=s", sBaseURL, sThumbPrefix, attributes.getValue("ThumbURL"), "1111111" ,sToken);
                        oFileInfo.setThumbURL(sThumbURL);
                    }

                    if(sFilePath.equalsIgnoreCase("3"))
                    {
                        // Drops the first two characters of the item path. "3/com.example" gives
                        // "com.example".
                        String pkgNAme = oFileInfo.getFilePath().substring(2);
                        oFileInfo.setPackageName(pkgNAme);
                        oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, pkgNAme));
                    }
                    else if(sFilePath.startsWith("3"))
                    {
                        // Inside a folder below "3" the package name is taken from the listed
                        // folder path, not from the item.
                        String pkgNAme = sFilePath.substring(2);
                        oFileInfo.setPackageName(pkgNAme);
                        oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, pkgNAme));
                    }
                } 
                else if (localName.equals("NextMarker")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals("URL")) {
                bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
                else if (localName.equals("Prefix")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (localName.equals("Item")) {
                    bStoringCharacters = false;
                    // This check uses the name after vFillFavoritObjectOfName has run. Items whose
                    // final name is "100", "3" or "4" are left out of the map.
                    if (oFileInfo.getFileName().equals("100") || oFileInfo.getFileName().equals("3") || oFileInfo.getFileName().equals("4")); //do not add those files
                    else
                        oMapFiles.put(oFileInfo.getFilePathBase64(), oFileInfo);
                    oFileInfo = null;
                }
                else if (localName.equals("NextMarker")) {
                    sNextMarker = sbCurrentString.toString() != "" ? sbCurrentString.toString() : null;
                }
                else if (localName.equals("URL")) {
                    sBaseURL = sbCurrentString.toString();
                }
                else if (localName.equals("Prefix")) {
                    sThumbPrefix = sbCurrentString.toString();
                }
                // The flag is cleared after every closing tag, so text after it is not added to
                // the last buffer.
                bStoringCharacters = false;
            }

            @Override
            public void characters(char[] ch, int start, int length)
                    throws SAXException {
                
                if (bStoringCharacters) {
                    // SAX may deliver one element's text in several chunks, so the chunks are
                    // appended rather than assigned.
                    sbCurrentString.append(ch, start, length);
                }
            }  
            // Each known code name gets a localized display name, a fixed negative size and a
            // rebuilt path. Names not listed are left unchanged.
            private void vFillFavoritObjectOfName(String sFileName, boolean bIsRoot) 
            { 
                 if (sFileName.equals("10")) 
                 { 
                     oFileInfo.setFileName(mContext.getString(R.string.setting_AddressBook));
                     oFileInfo.setFileSize(-10);
                     if(bIsRoot) 
                     {
                         oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));   
                     }
                     else
                     { 
                         // With sFilePath "2" and name "10" the path becomes "2/10".
                         oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                     }
                     // The path has just changed, so the Base64 key used in endElement must be
                     // recomputed.
                     oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                 } 
                 else if (sFileName.equals("20")) 
                 { 
                     oFileInfo.setFileName(mContext.getString(R.string.setting_CallLog)); 
                     oFileInfo.setFileSize(-20);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                    	oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                 } 
                 else if (sFileName.equals("30")) 
                 { 
                     oFileInfo.setFileName(mContext.getString(R.string.setting_SMS)); 
                     oFileInfo.setFileSize(-30);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                 } 
                 else if (sFileName.equals("80")) 
                 { 
                     oFileInfo.setFileName(mContext.getString(R.string.setting_Calendars)); 
                     oFileInfo.setFileSize(-80);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                 } 
                 else if (sFileName.equals("35")) 
                 { 
                     oFileInfo.setFileName(mContext.getString(R.string.setting_Bookmarks)); 
                     oFileInfo.setFileSize(-100);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName)); 
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                 } 
                 else if (sFileName.equals("37")) 
                 { 
                     oFileInfo.setFileName(mContext.getString(R.string.setting_Settings)); 
                     oFileInfo.setFileSize(-90);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } 
                else if (sFileName.equals("40")) 
                {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Doc));
                    oFileInfo.setFileSize(-70);
                    if(bIsRoot) 
                    { 
                    oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } 
                else if (sFileName.equals("50")) 
                { 
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Photo)); 
                    oFileInfo.setFileSize(-40);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                }
                else if (sFileName.equals("60")) 
                { 
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Music));
                    oFileInfo.setFileSize(-60);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                }
                else if (sFileName.equals("70")) 
                { 
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Movie)); 
                    oFileInfo.setFileSize(-50);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                }
                else if (sFileName.equals("90")) 
                { 
                    oFileInfo.setFileName(mContext.getString(R.string.setting_WhatsApp)); 
                    oFileInfo.setFileSize(-110);
                    if(bIsRoot) 
                    { 
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName)); 
                    } 
                    else 
                    { 
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    } 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                }
                else if (sFileName.equals("1")) 
                { 
                    oFileInfo.setFileName(mContext.getString(R.string.setting_PhoneMemory)); 
                    oFileInfo.setFileSize(-1); 
                    // "1" and "2" always use the bare name as the path, whatever bIsRoot is.
                    oFileInfo.setFilePath(sFileName); 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                }
                else if (sFileName.equals("2")) 
                { 
                    oFileInfo.setFileName(mContext.getString(R.string.setting_SDCardMemory)); 
                    oFileInfo.setFileSize(-2);
                    oFileInfo.setFilePath(sFileName); 
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } 
            }
        };

        parseXml(sXMLResult, defaultHandler,"ParserManager : vParseXMLListOfItemToMap");
        sNextMarker = null;
        return ret;
    }
    
    /**
     * Builds one SpecialOffer from the XML and stores it through DataStorage.
     */
    public void vParseSpecialOfferXML(String sXMLResult) {

        DefaultHandler defaultHandler = new DefaultHandler() {
            SpecialOffer Offer;
            HashMap<Integer, SpecialOffer.SpecialOfferItem> Products;
            HashMap<String, String> Offer_Urls;

            @Override
            public void startElement(String uri, String localName,
                    String qName, Attributes attributes) throws SAXException {
                bStoringCharacters = false;

                if (localName.equals("SpecialOffer")) {
                    Offer = new SpecialOffer();
                } else if (localName.equals("OfferTitle")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("OfferDutation")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Notification_Title")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Notification_Msg")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Products")) {
                    Products = new HashMap<Integer, SpecialOffer.SpecialOfferItem>();
                } else if (localName.equals("Product")) {
                    // Product attributes are read by position, so their order in the XML matters.
                    // With 4 attributes the item gets positions 2 and 3. With 5 attributes it gets
                    // 3, 2 and 4. Any other count is ignored. Position 1 must parse as an int and
                    // becomes the key.
                    if (attributes.getLength() == 4) {
                        SpecialOffer.SpecialOfferItem Item = Offer.new SpecialOfferItem(attributes.getValue(2),
                        		attributes.getValue(3));
                        Products.put(Integer.valueOf(attributes.getValue(1)), Item);
                    }
                    if (attributes.getLength() == 5) {
                        SpecialOffer.SpecialOfferItem Item = Offer.new SpecialOfferItem(attributes.getValue(3),
                        		attributes.getValue(2), attributes.getValue(4));
                        Products.put(Integer.valueOf(attributes.getValue(1)), Item);
                    }
                } else if (localName.equals("StoreProductsURLs")) {
                    // Each URL group gets a new map, and Url elements fill whichever group was
                    // opened last.
                    Offer_Urls = new HashMap<String, String>();
                } else if (localName.equals("StoreBannerURLs")) {
                    Offer_Urls = new HashMap<String, String>();
                } else if (localName.equals("Url")) {
                    // The first attribute is the key and the second is the value.
                    Offer_Urls.put(attributes.getValue(0), attributes.getValue(1));
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {

                if (localName.equals("OfferTitle")) {
                    Offer.setTitle(sbCurrentString.toString());
                } else if (localName.equals("OfferDutation")) {
                    // A non-numeric duration throws here. parseXml catches it and stops the parse,
                    // so the closing SpecialOffer tag is never reached and nothing is written.
                    Offer.setDuration(Integer.valueOf(sbCurrentString.toString()));
                } else if (localName.equals("Notification_Title")) {
                    Offer.setNotification_Title(sbCurrentString.toString());
                } else if (localName.equals("Notification_Msg")) {
                    Offer.setNotification_Msg(sbCurrentString.toString());
                } else if (localName.equals("Products")) {
                    Offer.setProducts(Products);
                } else if (localName.equals("StoreProductsURLs")) {
                    Offer.setStoreProductsUrls(Offer_Urls);
                } else if (localName.equals("StoreBannerURLs")) {
                    Offer.setStoreBannerUrls(Offer_Urls);
                } else if (localName.equals("SpecialOffer")) {
                    // The offer is stored only once its closing tag is reached.
                    oDataStorage.vWriteSpecialOffer(Offer);
                }
                bStoringCharacters = false;
                
            }

            @Override
            public void characters(char[] ch, int start, int length)
                    throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }
            }

        };
        parseXml(sXMLResult, defaultHandler,"ParserManager : vParseSpecialOfferXML");
    }
    
    public LinkedHashMap<String, SmartApp> alSmartApps;
    private SmartApp App;
    private ArrayList<String> alBackupPaths;
    private boolean addPackage;
    private PackageManager PM;
    /**
     * Rebuilds alSmartApps on every call and keeps only apps whose package is installed, in
     * document order. A repeated package replaces the earlier value but keeps its first position
     * in the LinkedHashMap.
     */
    public void vParceSmartApps(String xml)
    {
    	alSmartApps = new LinkedHashMap<String, SmartApp>();
    	
    	DefaultHandler defaultHandler = new DefaultHandler(){

			@Override
			public void startElement(String uri, String localName,String qName, Attributes attributes) throws SAXException 
			{
				bStoringCharacters = false;
				if(localName.equals("App"))
				{
					// Whether the app is kept is decided here, at the opening App tag. The first
					// attribute is read as the package name.
					addPackage = GSUtilities.isPackageInstalled(mContext,attributes.getValue(0));
					App = new SmartApp();
					App.setPackageName(attributes.getValue(0));
				}
				if(localName.equals("Name"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				if(localName.equals("BackupPaths"))
				{
					alBackupPaths = new ArrayList<String>();
				}
				if(localName.equals("Path"))
				{
					String path = StorageUtil.getInternalSdcardPath();
					// The first attribute selects the storage root. Only "true", in any case,
					// picks the internal path. Any other value picks the external path when one
					// exists, and falls back to internal otherwise.
					if(!Boolean.valueOf(attributes.getValue(0))  && 
					   !GSUtilities.isNullOrEmpty(StorageUtil.getExternalSdcardPath()))
						path = StorageUtil.getExternalSdcardPath();
					// A slash is added only when missing. With root "/sdcard", "Media/x" and
					// "/Media/x" both give "/sdcard/Media/x".
					if(!attributes.getValue(1).startsWith("/"))
						path = path+"/";
					alBackupPaths.add(path+attributes.getValue(1));
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName)throws SAXException 
			{
				if(localName.equals("App")&& addPackage)
				{
					alSmartApps.put(App.getPackageName(), App);
				}
				if(localName.equals("Name"))
				{
					App.setName(sbCurrentString.toString());
				}
				if(localName.equals("BackupPaths"))
				{
					App.setBackupPaths(alBackupPaths);
				}
				bStoringCharacters = false;
			}

			@Override
			public void characters(char[] ch, int start, int length)throws SAXException
			{
				if(bStoringCharacters)
					sbCurrentString.append(ch,start,length);
			}
    		
    	};
    	
    	parseXml(xml, defaultHandler,"ParserManager : vParceSmartApps");
    }
    /**
     * Parses the string with the given handler. Any failure is only logged, so results the handler
     * stored before the error remain.
     */
    private void parseXml(String xml, DefaultHandler defaultHandler, String tag_method)
    {
    	try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            try {
                // External entities are turned off so the parse does not load outside content. A
                // parser that does not support these features still parses with its defaults.
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // the parser may not support these features
            }
            SAXParser saxParser = saxParserFactory.newSAXParser();
            // The string is encoded and read back as UTF-8, and the source is also marked as
            // UTF-8, so both steps agree on the charset.
            InputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            InputSource isReader = new InputSource(reader);
            isReader.setEncoding("UTF-8");
            saxParser.parse(isReader, defaultHandler);
        } 
        catch (Exception e) {oG9Log.Log(tag_method + " : Exception = " + oUtility.getErrorMessage(getClass(), e));}
    }
}
