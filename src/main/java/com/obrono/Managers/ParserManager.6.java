package com.obrono.Managers;

import android.content.Context;
import android.content.pm.PackageManager;
import com.obrono.Entity.FileInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import vcard.io.ContactInviteInfo;

/*
 * Reads gift, joined-friend, deleted-file and file-listing XML responses into app objects.
 */
public class ParserManager {
    private PackageManager PM;
    private boolean bStoringCharacters;
    /**
     * These capture fields are shared by every handler in this class, so an instance should run
     * one parse at a time.
     */
    private StringBuffer sbCurrentString;
    /**
     * Replaced with a new list on each <Friends> element, so it holds only the friends of the last
     * Friends block parsed.
     */
    public ArrayList<ContactInviteInfo> InvitedFriends;
    private Context mContext;
    private G9SharedPreferences oSharedPreferences;
    private DataStorage oDataStorage;

    public void vParseGiftXML(String sXMLResult) {
        DefaultHandler myhandler = new DefaultHandler() {
            HashMap<String, Boolean> GiftsTokenList;

            public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
                // Clearing the flag on every start tag stops text capture as soon as a child
                // element opens inside a captured one.
                bStoringCharacters = false;
                if (localName.equals("Gifts")) {
                    // The map exists only after <Gifts> opens, so every GiftToken must sit inside
                    // a Gifts element.
                    GiftsTokenList = new HashMap<String, Boolean>();

                } else if (localName.equals("GiftToken")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (localName.equals("Gifts")) {
                    // The list is written and counted only when </Gifts> closes, after every token
                    // inside it has been collected.
                    oDataStorage.WriteGiftPurchaseTokenList(GiftsTokenList);
                    // store the number of gift tokens received
                    oSharedPreferences.setPreferences("GiftPurchaseCount", GiftsTokenList.size());

                } else if (localName.equals("GiftToken")) {
                    // The value stored is Boolean.valueOf("GiftToken"), which is false for every
                    // entry. Repeated token text collapses into one key, so the count saved after
                    // this is of distinct tokens.
                    GiftsTokenList.put(sbCurrentString.toString(), Boolean.valueOf(localName));
                }
                bStoringCharacters = false;
            }

            public void characters(char ch[], int start, int length) throws SAXException {
                // SAX may deliver one text node in several chunks, so chunks are appended rather
                // than assigned.
                if (bStoringCharacters)
                    sbCurrentString.append(ch, start, length);
            }

        };
        parseXml(sXMLResult, myhandler, "ParserManager : vParseGiftXML");
    }

    public void vParseJoinedFriendsXML(String sXMLResult) {
        DefaultHandler myhandler = new DefaultHandler() {
            ContactInviteInfo inVitedInfo;

            public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
                if (localName.equals("Friends")) {
                    InvitedFriends = new ArrayList<ContactInviteInfo>();

                } else if (localName.equals("Friend")) {
                    inVitedInfo = new ContactInviteInfo();
                } else if (localName.equals("Name")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Email")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Status")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (localName.equals("Name")) {
                    String name = sbCurrentString.toString();
                    inVitedInfo.vSetContactName(String.valueOf(name));
                } else if (localName.equals("Email")) {
                    String email = sbCurrentString.toString();
                    inVitedInfo.vSetContactEmail(String.valueOf(email));

                } else if (localName.equals("Status")) {
                    // Status text must be a bare integer, or Integer.valueOf throws out of the
                    // handler. Values other than 0, 1 and 2 leave both flags as ContactInviteInfo
                    // set them.
                    switch (Integer.valueOf(sbCurrentString.toString())) {

                        case 0:
                            inVitedInfo.vSetIsInvited(false);
                            inVitedInfo.vSetIsJoined(false);
                            break;
                        case 1:
                            inVitedInfo.vSetIsInvited(true);
                            inVitedInfo.vSetIsJoined(false);
                            break;
                        case 2:
                            inVitedInfo.vSetIsInvited(true);
                            inVitedInfo.vSetIsJoined(true);
                    }

                } else if (localName.equals("Friend")) {
                    // The friend is added on </Friend>, after its Name, Email and Status children
                    // have filled it in.
                    InvitedFriends.add(inVitedInfo);
                }
                bStoringCharacters = false;
            }

            public void characters(char ch[], int start, int length) throws SAXException {
                if (bStoringCharacters)
                    sbCurrentString.append(ch, start, length);
            }

        };
        parseXml(sXMLResult, myhandler, "ParserManager : vParseJoinedFriendsXML");
    }

    public ArrayList<Integer> alDeleteResponse;

    public void vParceDeletedFilesResponse(String xmlResponse) {
        // Reset before parsing, so a response with no File elements leaves an empty list, not the
        // previous one.
        alDeleteResponse = new ArrayList<Integer>();
        DefaultHandler myhandler = new DefaultHandler() {

            @Override
            public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
                    throws SAXException {
                bStoringCharacters = false;
                if (localName.equals("File")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (localName.equals("File")) {
                    String savedFlag = sbCurrentString.toString();
                    try {
                        alDeleteResponse.add(Integer.valueOf(savedFlag));
                    } catch (Exception e) {
                        // Text that does not parse as an integer is recorded as 1000, so the list
                        // keeps exactly one entry per File element, in document order.
                        alDeleteResponse.add(Integer.valueOf(1000));
                    }
                }
                bStoringCharacters = false;
            }

            public void characters(char ch[], int start, int length) throws SAXException {
                if (bStoringCharacters)
                    sbCurrentString.append(ch, start, length);
            }
        };
        parseXml(xmlResponse, myhandler, "ParserManager : vParceDeletedFilesResponse");
    }

    //------------------------------------------- file list parser ----------------------------------------------//
    private String sNextMarker = null;

    public String vParseXMLListOfItem(String sXMLResult, final String sDeviceID, final ArrayList<FileInfo> alFileInfo,
                                      final String sFilePath, final Enumeration.ListingFileType enumListingFileType, final String sToken) {
        // Reset each call, so a response without a NextMarker element returns null instead of the
        // previous call's marker.
        sNextMarker = null;
        DefaultHandler myhandler = new DefaultHandler() {
            FileInfo oFileInfo = null;
            private final String ROOTPATH = "*";
            String sSDCardPathWithFormat = "%1$s/%2$s";
            String sRootPathWithFormat = "%1$s";
            String sThumbPrefix;
            String sBaseURL;
            String sFileName = "";
            String sThumbURL = "";

            public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
                bStoringCharacters = false;
                if (localName.equals("Item")) {
                    // An Item without attributes produces no entry. An attributed Item needs a
                    // Name, or oFileInfo stays null and the setters below throw.
                    if (atts.getLength() != 0) {
                        sFileName = atts.getValue("Name");
                        if (sFileName != null) {
                            oFileInfo = new FileInfo();
                            oFileInfo.setDeviceId("");
                            // "dcim" in any letter case is shown as "DCIM".
                            if (sFileName.toLowerCase(Locale.US).equals("dcim")) {
                                sFileName = sFileName.toUpperCase(Locale.US);
                            }
                            oFileInfo.setFileName(sFileName);

                            // At the root ("*") or in a bulk listing the server's Path attribute
                            // is used. Otherwise the path is built from the parent, e.g. parent
                            // "1/DCIM" and name "a.jpg" give "1/DCIM/a.jpg".
                            if (sFilePath.equals(ROOTPATH) || enumListingFileType == Enumeration.ListingFileType.BulkListing) {
                                oFileInfo.setFilePath(atts.getValue("Path"));
                            } else {
                                oFileInfo.setFilePath(sFilePath + "/" + oFileInfo.getFileName());
                            }
                            oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                            // At the first level under "1" or "2", coded folder names are swapped
                            // for localized labels.
                            if (((enumListingFileType == Enumeration.ListingFileType.ListByLevel) && (sFilePath.equals("1") || sFilePath.equals("2"))))   // for favorites for phone or SDcard
                            {
                                vFillFavoritObjectOfName(sFileName, false);
                            }

                            if ((enumListingFileType == Enumeration.ListingFileType.ListByLevel) && (sFilePath.equals(ROOTPATH)))   // for favorites first folder
                            {
                                vFillFavoritObjectOfName(sFileName, true);
                            }
                        }

                        if (atts.getValue("IsFolder") != null) {
                            oFileInfo.setIsFolder(atts.getValue("IsFolder").equals("1"));
                        }
                        if ((atts.getValue("ModificationDate") != null) && (!atts.getValue("ModificationDate").equals(""))) {
                            // A non-numeric date or size throws NumberFormatException out of the
                            // handler.
                            long lLastDateModified = Long.parseLong(atts.getValue("ModificationDate"));
                            oFileInfo.setLastDateModified(lLastDateModified);
                        }
                        // This runs after the favorite mapping, so a non-empty Size on a coded
                        // Item replaces the negative size set there.
                        if ((atts.getValue("Size") != null) && (!atts.getValue("Size").toString().equals(""))) {
                            long lFileSize = Long.parseLong(atts.getValue("Size"));
                            oFileInfo.setFileSize(lFileSize);
                        }
                        if ((atts.getValue("ThumbURL") != null)) {
                            // Needs the URL and Prefix elements before any Item, or "null" is
                            // formatted in. For example, base B, prefix P, ThumbURL T and token K
                            // give "B?path=P/T&id=1111111&token=K&type=s".
                            sThumbURL = String.format("%1$s?path=%2$s/%3$s&id=%4$s&token=%5$s&type=s", sBaseURL, sThumbPrefix, atts.getValue("ThumbURL"), "1111111", sToken);
                            oFileInfo.setThumbURL(sThumbURL);
                        }

                        // Directly under "3", the package name is the item path minus its first
                        // two characters, e.g. "3/com.example" gives "com.example". Deeper down,
                        // it comes from the parent path instead.
                        if (sFilePath.equalsIgnoreCase("3")) {
                            String pkgNAme = oFileInfo.getFilePath().substring(2);
                            oFileInfo.setPackageName(pkgNAme);
                            oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, pkgNAme));
                        } else if (sFilePath.startsWith("3")) {
                            String pkgNAme = sFilePath.substring(2);
                            oFileInfo.setPackageName(pkgNAme);
                            oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, pkgNAme));
                        }

                        // Directly under "1/90" or "2/90", the five-character prefix is dropped
                        // from the item path. For a file, the rest is also cut at the first "/",
                        // e.g. "1/90/pkg/f.txt" gives "pkg". A file path with no "/" after the
                        // package throws.
                        if (sFilePath.equalsIgnoreCase("1/90") || sFilePath.equalsIgnoreCase("2/90")) {
                            String pkgNAme = oFileInfo.getFilePath().substring(5);
                            if (!oFileInfo.isFolder()) {
                                pkgNAme = pkgNAme.substring(0, pkgNAme.indexOf("/"));
                            }
                            oFileInfo.setPackageName(pkgNAme);
                            oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, pkgNAme));
                        } else if (sFilePath.startsWith("1/90") || sFilePath.startsWith("2/90")) {
                            // Deeper listings take the name from the parent path. "1/90/pkg/sub"
                            // gives "pkg/sub" for a folder and "pkg" for a file.
                            String pkgNAme = sFilePath.substring(5);
                            if (!oFileInfo.isFolder()) {
                                pkgNAme = pkgNAme.substring(0, pkgNAme.indexOf("/"));
                            }
                            oFileInfo.setPackageName(pkgNAme);
                            oFileInfo.setAppName(GSUtilities.getAppNameFromPkgName(PM, pkgNAme));
                        }
                    }
                } else if (localName.equals("NextMarker")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("URL")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                } else if (localName.equals("Prefix")) {
                    bStoringCharacters = true;
                    sbCurrentString = new StringBuffer("");
                }
            }

            public void endElement(String uri, String localName, String qName) throws SAXException {
                if (localName.equals("Item") && oFileInfo != null) {
                    bStoringCharacters = false;
                    // This compares the final name, after any favorite relabeling, and items named
                    // "100", "4" or "5" are left out of the list.
                    if (!oFileInfo.getFileName().equals("100") && !oFileInfo.getFileName().equals("4") && !oFileInfo.getFileName().equals("5"))
                        alFileInfo.add(oFileInfo);
                    // Cleared so that stray Item ends or nameless Items cannot add the same object
                    // twice.
                    oFileInfo = null;
                } else if (localName.equals("NextMarker")) {
                    // An empty NextMarker is returned as null, the same as an absent one.
                    sNextMarker = (sbCurrentString.toString().equals("")) ? null : sbCurrentString.toString();
                } else if (localName.equals("URL")) {
                    sBaseURL = sbCurrentString.toString();
                } else if (localName.equals("Prefix")) {
                    sThumbPrefix = sbCurrentString.toString();
                }
                bStoringCharacters = false;
            }

            public void characters(char ch[], int start, int length) throws SAXException {
                if (bStoringCharacters) {
                    sbCurrentString.append(ch, start, length);
                }
            }

            // Known codes get a localized name, a negative size that marks the category, and a
            // rebuilt path. For example, "10" under parent "1" gets path "1/10", and at the root
            // it gets "10". The codes "1" and "2" keep their bare code as the path.
            private void vFillFavoritObjectOfName(String sFileName, boolean bIsRoot) {
                if (sFileName.equals("10")) {
                    oFileInfo.setFileSize(-10);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFileName(mContext.getString(R.string.setting_AddressBook));
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                } else if (sFileName.equals("20")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_CallLog));
                    oFileInfo.setFileSize(-20);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                } else if (sFileName.equals("30")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_SMS));
                    oFileInfo.setFileSize(-30);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                } else if (sFileName.equals("80")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Calendars));
                    oFileInfo.setFileSize(-80);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                } else if (sFileName.equals("35")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Bookmarks));
                    oFileInfo.setFileSize(-100);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                } else if (sFileName.equals("37")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Settings));
                    oFileInfo.setFileSize(-90);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                } else if (sFileName.equals("40")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Doc));
                    oFileInfo.setFileSize(-70);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));

                } else if (sFileName.equals("50")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Photo));
                    oFileInfo.setFileSize(-40);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("60")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Music));
                    oFileInfo.setFileSize(-60);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("70")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_Movie));
                    oFileInfo.setFileSize(-50);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("90")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_WhatsApp));
                    oFileInfo.setFileSize(-110);
                    if (bIsRoot) {
                        oFileInfo.setFilePath(String.format(sRootPathWithFormat, sFileName));
                    } else {
                        oFileInfo.setFilePath(String.format(sSDCardPathWithFormat, sFilePath, sFileName));
                    }
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("1")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_PhoneMemory));
                    oFileInfo.setFileSize(-1);
                    oFileInfo.setFilePath(sFileName);
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                } else if (sFileName.equals("2")) {
                    oFileInfo.setFileName(mContext.getString(R.string.setting_SDCardMemory));
                    oFileInfo.setFileSize(-2);
                    oFileInfo.setFilePath(sFileName);
                    oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(oFileInfo.getFilePath()));
                }
            }
        };

        parseXml(sXMLResult, myhandler, "ParserManager : vParseXMLListOfItem");
        return sNextMarker;
    }
}
