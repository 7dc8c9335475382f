package com.obrono.Managers;

import android.content.Context;

import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserManager {
	
	/**
	 * Shared by the handler callbacks. It is replaced at each captured start tag and read at the
	 * matching end tag.
	 */
	private StringBuffer sbCurrentString;			//One StringBuffer shared across all the parsing
	private boolean bStoringCharacters; 	//Check if the parser will store the characters.
	/**
	 * Replaced each time a Devices element starts. It holds the devices from the most recent
	 * parse.
	 */
	public ArrayList<DeviceInfo> arDeviceInfo;
    private Context mContext;
    private G9SharedPreferences oSharedPreferences;
    private DataStorage oDataStorage;
    private G9Utility oUtility;
    private G9Log oG9Log;

	public void vParseDeviceSettings (String sXMLResult)
	{
        DefaultHandler defaultHandler = new DefaultHandler()
		{
			public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException
			{
				if (localName.equals("Settings"))
				{
					//Settings
					if(attributes.getValue("BP") != null)
					{
                        SharedPrefUtil.setBackupPhoto(mContext, true);
                        SharedPrefUtil.setBackupAllPhoto(mContext, false);
                        SharedPrefUtil.setBackupPhotoCamera(mContext, false);
					}
					else
					{
                        SharedPrefUtil.setBackupPhoto(mContext, false);
                        SharedPrefUtil.setBackupAllPhoto(mContext, true);
                        SharedPrefUtil.setBackupPhotoCamera(mContext, false);

                    }
					// These must run after the BP block so that they override its defaults. They
					// only ever set true, so an absent BPDCIM keeps whatever the block wrote.
					if(attributes.getValue("BPDCIM") != null)
						oSharedPreferences.setPreferences("backup_CameraPhoto", true);
					if(attributes.getValue("BPALL") != null)
						oSharedPreferences.setPreferences("backup_AllPhoto", true);

					if(attributes.getValue("BV") != null)
					{
						oSharedPreferences.setPreferences("backup_Movie", true);
						
						oSharedPreferences.setPreferences("backup_AllMovie", false);
						
						oSharedPreferences.setPreferences("backup_CameraMovie", false);
					}
					else
					{
						oSharedPreferences.setPreferences("backup_Movie", false);
						
						oSharedPreferences.setPreferences("backup_AllMovie", false);
						
						oSharedPreferences.setPreferences("backup_CameraMovie", true);
					}
					// Overrides the camera default from the BV block. When BV is absent, camera
					// video is already true here.
					if(attributes.getValue("BVDCIM") != null)
						oSharedPreferences.setPreferences("backup_CameraMovie", true);
					if(attributes.getValue("BVALL") != null)
						oSharedPreferences.setPreferences("backup_AllMovie", true);
					
					// Each flag is reset to false before its check, so an absent attribute stores
					// false rather than carrying over the previous flag.
					boolean bSelected = false;
					
					if(attributes.getValue("BM") != null)
						bSelected = true;
					oSharedPreferences.setPreferences("backup_Music", bSelected);
					
					bSelected = false;
					if(attributes.getValue("BD") != null)
						bSelected = true;
					oSharedPreferences.setPreferences("backup_Documents", bSelected);
					
					bSelected = false;
					if(attributes.getValue("BA") != null)
						bSelected = true;
					oSharedPreferences.setPreferences("backup_AddressBook", bSelected);
					
					bSelected = false;
					if(attributes.getValue("BS") != null)
						bSelected = true;
					oSharedPreferences.setPreferences("backup_SMS", bSelected);
					
					bSelected = false;
					if(attributes.getValue("BC") != null)
						bSelected = true;
					oSharedPreferences.setPreferences("backup_CallLog", bSelected);
					
					bSelected = false;
					if(attributes.getValue("BB") != null)
						bSelected = true;
					oSharedPreferences.setPreferences("backup_Bookmark", bSelected);
					
					bSelected = false;
					if(attributes.getValue("BQ") != null)
						bSelected = true;
					oSharedPreferences.setPreferences("backup_Settings", bSelected);
					
					bSelected = false;
					if(attributes.getValue("BCL") != null)
						bSelected = true;
					oSharedPreferences.setPreferences("backup_Calendars", bSelected);
					
					// Set whenever a Settings element is seen, even if it has no attributes.
					oSharedPreferences.setPreferences("DataSelection", true);
				}
			}
			
			// Only the attributes of Settings are read, so text and end tags are ignored here.
			public void endElement (String uri, String name, String qName) throws SAXException
			{
				
			}
			
			public void characters(char ch[], int start, int length) throws SAXException{
				
			}
		}; //End of DefaultHandler
		
		parseXml(sXMLResult, defaultHandler, "ParserManager : vParseDeviceSettings");
	}
	
	public void vParseAllDevicesXML (String sAllDeviceXML)
	{
		//Parsing xml
		DefaultHandler defaultHandler = new DefaultHandler()
		{
			// This is the Device currently being filled. It stays set after its end tag until the
			// next Device starts.
			DeviceInfo oDeviceInfo;
			StringBuilder sbAccountStatistic;
			
			public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException
			{
				// Clearing the flag on every start tag means text in a parent that follows a child
				// element is not captured.
				bStoringCharacters = false; //For each tag, we can assume that we don't have to store the information at the beginning.
				//Whatever information is extracted between tags, it will be lost.
				//Then we have to turn bStoringCharacters to true to let character function know that it is allowed to store the information.
				
				if (localName.equals("Devices"))
				{
					// Devices must open before any Device. Otherwise add() in endElement fails on
					// a null list or appends to the list from an earlier parse.
					arDeviceInfo = new ArrayList<DeviceInfo>();
				}
				else if (localName.equals("Device"))
				{
					oDeviceInfo = new DeviceInfo();
				}
				else if (localName.equals("Status"))
				{
					bStoringCharacters = true;
					// Each text tag starts a fresh buffer so that its value does not include the
					// previous tag's text.
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DevicePath"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceID"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("GoogleDeviceID"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceUsedSpace"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("Flags"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("Settings"))
				{
					String sDeviceSettings = "<Settings ";
					
					for(int i = 0; i < attributes.getLength(); i ++)
					{
						// Rebuilds the element as text from its attributes. For BP="1" and BM="1"
						// this gives <Settings BP="1" BM="1"  /> with two spaces before the
						// closing, because each attribute adds a trailing space. Values are copied
						// as they are, without escaping.
						sDeviceSettings += attributes.getQName(i) + "=" + "\"" + attributes.getValue(i) + "\"" + " ";
					}
					
					sDeviceSettings += " />";
					
					// Needs an open Device: a Settings element outside Device hits a null or the
					// previous device's object.
					oDeviceInfo.setDeviceSetting(sDeviceSettings);
				}
				else if (localName.equals("AndroidVersion"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("IMEI"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("SN"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("ModelNo"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("Manufacturer"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceVideosCount"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DevicePhotosCount"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceFilesCount"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceMusicCount"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceAppsCount"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceVideosSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DevicePhotosSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceFilesSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceMusicSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceAppsSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceCallLogSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceContactsSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceMessagesSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceBookmarksSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if (localName.equals("DeviceSettingsSize"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if(localName.equals("DeviceTotalCount"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if(localName.equals("CreateDate"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if(localName.equals("LastActionDT"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if(localName.equals("DisplayName"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
				else if(localName.equals("OldDeviceID"))
				{
					bStoringCharacters = true;
					sbCurrentString = new StringBuffer("");
				}
			}
			
			public void endElement (String uri, String localName, String qName) throws SAXException
			{
				if (localName.equals("Devices"))
				{
					// The whole list is written once, when Devices closes. If parsing fails
					// earlier, nothing is written.
					oDataStorage.vWriteAllDevicesInfoList(arDeviceInfo);
				}
				else if (localName.equals("Device"))
				{
					//Store the finished Device Info in the list
					arDeviceInfo.add(oDeviceInfo);
				}
				else if (localName.equals("Status"))
				{
					// endElement reads sbCurrentString for these tags. It must have been created
					// by the matching startElement, or a stale or null buffer is used.
					oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));
				}
				else if (localName.equals("DevicePath"))
				{
					oDeviceInfo.setDeviceDatabasePath(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceID"))
				{
					oDeviceInfo.setDeviceID(sbCurrentString.toString());
				}
				else if (localName.equals("GoogleDeviceID"))
				{
					oDeviceInfo.setGoogleDeviceID(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceUsedSpace"))
				{
					oDeviceInfo.setUsedSpace(sbCurrentString.toString());
				}
				else if (localName.equals("Flags"))
				{
					// parseInt throws NumberFormatException on empty or non-numeric text, which
					// ends the parse.
					int iFlag = Integer.parseInt(sbCurrentString.toString());
					oDeviceInfo.setFlags(iFlag);
					
					//Set If the device is a tablet or phone
					if((iFlag & 4) == 4)
					{
						oDeviceInfo.setIsTablet(true);
					}
					else
					{
						oDeviceInfo.setIsTablet(false);
					}
				}
				else if (localName.equals("AndroidVersion"))
				{
					oDeviceInfo.setAndroidVersion(sbCurrentString.toString());
				}
				else if (localName.equals("IMEI"))
				{
					oDeviceInfo.setIMEI(sbCurrentString.toString());
				}
				else if (localName.equals("SN"))
				{
					oDeviceInfo.setSerialNumber(sbCurrentString.toString());
					
					// This-device detection runs when SN closes, using the IMEI already stored, so
					// IMEI must come before SN inside a Device. DeviceID and DeviceUsedSpace must
					// also come earlier, or stale or empty values get validated and saved.
					boolean bThisDevice = oUtility.bIsSameDevice(oDeviceInfo.getIMEI(), oDeviceInfo.getSerialNumber());
					
					oDeviceInfo.setThisDevice(bThisDevice);
					
					if(bThisDevice)
					{
						//Validation DeviceID
                        String str_deviceID = oDeviceInfo.getDeviceID();

                        // An invalid ID is only logged, and the previous deviceID preference is
                        // kept.
                        if(DeviceInfoUtil.isValidDeviceID(str_deviceID))
                        {
                            oSharedPreferences.setPreferences("deviceID", str_deviceID);
                        }
                        else
                        {
                            oG9Log.Log("ParserManager : vParseAllDevicesXML : DeviceId = " + str_deviceID);
                        }

						// Stored whenever this device matches, whether or not the ID was valid.
						oSharedPreferences.setPreferences("DeviceUsedSpace", oDeviceInfo.getUsedSpace());	//Store used space to shared preference
					}
				}
				else if (localName.equals("ModelNo"))
				{
					oDeviceInfo.setModelNumber(sbCurrentString.toString());
				}
				else if (localName.equals("Manufacturer"))
				{
					oDeviceInfo.setManufacturer(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceVideosCount"))
				{
					oDeviceInfo.setVideosCount(sbCurrentString.toString());
				}
				else if (localName.equals("DevicePhotosCount"))
				{
					oDeviceInfo.setPhotosCount(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceFilesCount"))
				{
					oDeviceInfo.setDocumentsCount(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceMusicCount"))
				{
					oDeviceInfo.setMusicCount(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceAppsCount"))
				{
					oDeviceInfo.setAppsCount(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceVideosSize"))
				{
					oDeviceInfo.setVideosSize(sbCurrentString.toString());
					
					// getThisDevice() is only set when SN closes, so these per-device preferences
					// are written only if SN came before this size tag.
					if(oDeviceInfo.getThisDevice())
					{
						oSharedPreferences.setPreferences("DeviceVideoSize", sbCurrentString.toString());
					}
				}
				else if (localName.equals("DevicePhotosSize"))
				{
					oDeviceInfo.setPhotosSize(sbCurrentString.toString());
					
					if(oDeviceInfo.getThisDevice())
					{
						oSharedPreferences.setPreferences("DevicePhotoSize", sbCurrentString.toString());
					}
				}
				else if (localName.equals("DeviceFilesSize"))
				{
					oDeviceInfo.setDocumentsSize(sbCurrentString.toString());
					
					if(oDeviceInfo.getThisDevice())
					{
						oSharedPreferences.setPreferences("DeviceDocumentSize", sbCurrentString.toString());
					}
				}
				else if (localName.equals("DeviceMusicSize"))
				{
					oDeviceInfo.setMusicSize(sbCurrentString.toString());
					
					if(oDeviceInfo.getThisDevice())
					{
						oSharedPreferences.setPreferences("DeviceMusicSize", sbCurrentString.toString());
					}
				}
				else if (localName.equals("DeviceAppsSize"))
				{
					oDeviceInfo.setAppsSize(sbCurrentString.toString());
					
					if(oDeviceInfo.getThisDevice())
					{
						oSharedPreferences.setPreferences("DeviceAppsSize", sbCurrentString.toString());
					}
				}
				else if (localName.equals("DeviceCallLogSize"))
				{
					oDeviceInfo.setCallLogSize(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceContactsSize"))
				{
					oDeviceInfo.setContactsSize(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceMessagesSize"))
				{
					oDeviceInfo.setMessagesSize(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceBookmarksSize"))
				{
					oDeviceInfo.setBookmarksSize(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceSettingsSize"))
				{
					oDeviceInfo.setSettingsSize(sbCurrentString.toString());
				}
				else if (localName.equals("DeviceTotalCount"))
				{
					oDeviceInfo.setTotalCount(sbCurrentString.toString());
					
					if(oDeviceInfo.getThisDevice())
					{
						// The total count is saved under UploadedFile only for this device.
						String str_NumOfUploadFile = sbCurrentString.toString();
						oSharedPreferences.setPreferences("UploadedFile", str_NumOfUploadFile);
					}
				}
				else if (localName.equals("CreateDate"))
				{
					// parseLong throws on empty text, unlike LastActionDT below, which skips empty
					// values and leaves the date unset.
					oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));
				}
				else if (localName.equals("LastActionDT"))
				{
					// An empty LastActionDT is skipped rather than passed to parseLong.
					if(!GSUtilities.isNullOrEmpty(sbCurrentString.toString()))
						oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));
				}
				else if (localName.equals("DisplayName"))
				{
					oDeviceInfo.setNickName(sbCurrentString.toString());
				}
				else if (localName.equals("OldDeviceID"))
				{
					oDeviceInfo.setOldDeviceId((sbCurrentString.toString()));
				}

				// Cleared after every end tag, so text between sibling elements is not appended.
				bStoringCharacters = false;	//Since it is not in the middle of any tag ,we can assume that we
				//don't have any characters to store at the moment
			}
			
			public void characters(char ch[], int start, int length) throws SAXException{
				// SAX may deliver one text node in several calls, so chunks are appended rather
				// than assigned.
				if (bStoringCharacters)
				{
					sbCurrentString.append(ch, start, length);
				}
			}
		}; //End of DefaultHandler

		parseXml(sAllDeviceXML, defaultHandler, "ParserManager : vParseAllDevicesXML");
	}
}
