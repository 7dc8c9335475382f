package com.obrono.Managers;

import android.text.TextUtils;

import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ParserManager turns server XML responses into stored app state. The handler in vParseMigrateXML
 * writes to G9SharedPreferences and DataStorage as each element closes. If parsing stops partway,
 * values written before that point stay stored and later ones are not written.
 */
public class ParserManager {
        /**
         * Sum in bytes of the bonus items marked true under TotalBonusSpace. The item branches add
         * to it by unboxing, so it must be non-null before the first item element. Opening
         * TotalBonusSpace sets it to 0.
         */
        private Long FlagsCapacity;
        /**
         * Persistent store for the bonus item map, the bonus gift info and the device list.
         */
        private DataStorage oDataStorage;
        /**
         * Gate for characters(). It is true only from the start of a capturing element until the
         * next start or end of any element.
         */
        private boolean bStoringCharacters;
        /**
         * Key-value store for user, plan, subscription and bonus values. Key strings are stored
         * exactly as written, including spellings such as "isTrail" and "MaxWatchedVedioCapacity".
         * Changing a key writes to a new key and leaves values saved under the old one in place.
         */
        private G9SharedPreferences oSharedPreferences;
        /**
         * Text of the element being captured. Each capturing start replaces it with a fresh
         * buffer, so an endElement reads the text of the most recently started capturing element.
         */
        private StringBuffer sbCurrentString;
        /**
         * Built only when a BonusGBGift reports its claimed attribute as true. The BonusGBGift
         * close acts only while this is non-null.
         */
        private BonusGiftInfo oBonusGiftInfo;
        /**
         * Device list, replaced each time a Devices element opens and filled as each Device
         * closes. It is public, so callers can read it after parsing.
         */
        public ArrayList<DeviceInfo> arDeviceInfo;
        /**
         * Map from a bonus item key to 1 (earned) or 0 (not earned). Each key is a single power of
         * two, such as 1, 2, 4, 8, 16, 32, 512, 4096 or 2097152, and only one element uses it.
         */
        private HashMap<Integer, Integer> MoreSpaceItems;
        /**
         * Used here only to compare a device's IMEI and serial number with the running device.
         */
        private G9Utility oUtility;


	/**
	 * Parses the migration response and stores account, subscription, bonus, statistics and device
	 * data. Elements are matched on their local name alone, not their path, so the same name at
	 * any depth takes the same branch. Several branches depend on element order: TotalBonusSpace
	 * must open before its item elements, CountryCode should close before MobileNo, and
	 * VideosCount must come first and SettingsSize last among the statistics. Inside a Device,
	 * AutoMigration must come before DeviceID and DeviceTotalCount, IMEI before SN, and Settings
	 * needs a Device already open.
	 */
	public void vParseMigrateXML(String sXMLResult) {

		// A new handler is built for each call, so its own fields start fresh every parse. The
		// ParserManager fields it writes (buffer, capture flag, bonus totals, gift info, device
		// list) keep their values between calls and are shared if two parses run on one instance
		// at the same time.
		DefaultHandler defaultHandler = new DefaultHandler()
		{

			// The device being filled. It stays null until the first Device opens, so a device
			// child element such as Settings or DeviceID appearing before any Device would
			// dereference null.
			DeviceInfo oDeviceInfo;
			// Set from the text of AutoMigration. When true, DeviceID and DeviceTotalCount also
			// write to preferences. The flag belongs to the handler, not to one Device, so it
			// keeps its value into the next Device until another AutoMigration closes.
			Boolean bThisDevice = false;
			// Builds the UserStatistic string. It is created only when VideosCount opens, so any
			// statistics element closing before that would append to null.
			StringBuilder sbAccountStatistic;

			// Decides for each element whether its text is captured, and handles elements whose
			// data sits in attributes. Capture is switched off first, so a capturing element's
			// text stops at its first child element. An element whose text is read at close must
			// not contain capturing children, or the close reads the child's buffer instead of its
			// own.
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
			{
				//Reset for Characters
				bStoringCharacters = false;

	            // User info part.
				if(localName.equals("UserID"))
				{
					// The text is parsed as an int at close. Empty or non-numeric text makes
					// Integer.valueOf throw NumberFormatException from endElement.
					bStoringCharacters = true;
					sbCurrentString  = new StringBuffer("");

				}else
					if(localName.equals("Guid"))
					{
						bStoringCharacters = true;
						sbCurrentString  = new StringBuffer("");

					}else
						if(localName.equals("Country"))
						{
							bStoringCharacters = true;
							sbCurrentString  = new StringBuffer("");

						}else
							if(localName.equals("Name"))
							{
								// Name is stored under "name", and Email below under "userName".
								bStoringCharacters = true;
								sbCurrentString  = new StringBuffer("");

							}else
								if(localName.equals("Email"))
								{
									bStoringCharacters = true;
									sbCurrentString  = new StringBuffer("");

								}else
									if(localName.equals("MobileNo"))
									{
										bStoringCharacters = true;
										sbCurrentString  = new StringBuffer("");

									}else
										if(localName.equals("CountryCode"))
										{
											// The country code is stored at close and read back
											// when MobileNo closes, so its position relative to
											// MobileNo changes how the phone number is split.
											bStoringCharacters = true;
											sbCurrentString  = new StringBuffer("");

										}else
											if(localName.equals("LicenceKey"))
											{
												bStoringCharacters = true;
												sbCurrentString  = new StringBuffer("");

											}else
												if(localName.equals("ReferralCode"))
												{
													bStoringCharacters = true;
													sbCurrentString  = new StringBuffer("");

												}else
													if(localName.equals("TotalCapacity"))
													{
														// TotalCapacity is stored under the key "Capacity",
														// while the Capacity element below is stored under
														// "PlanCapacity". The element names and key names
														// cross over.
														bStoringCharacters = true;
														sbCurrentString  = new StringBuffer("");

													}else
														if(localName.equals("SocialId"))
														{
															bStoringCharacters = true;
															sbCurrentString  = new StringBuffer("");

														}else
															if(localName.equals("SocialMethod"))
															{
																bStoringCharacters = true;
																sbCurrentString  = new StringBuffer("");

															}else
																if(localName.equals("Capacity"))
																{
																	bStoringCharacters = true;
																	sbCurrentString  = new StringBuffer("");

																}else
																	// This `FlagsCapacity` is total bonus space which obtains from MoreSpace module's items.
																	if(localName.equals("TotalBonusSpace"))
																	{
																		// Starts from the saved map, not an empty one. Items
																		// missing from this response keep their saved 0 or
																		// 1, while FlagsCapacity restarts at 0 and counts
																		// only items present and true in this response.
																		MoreSpaceItems = oDataStorage.sReadMoreSpaceItemHash();
																		// Must happen before any item element, because each
																		// item adds to this value by unboxing.
																		FlagsCapacity = 0L;
																	}else
																		if (localName.equals("ClickMe")) // 100MB
																		{
																			// getValue(0) reads the first attribute by position,
																			// not by name, so a reordered attribute list reads a
																			// different value. Boolean.valueOf returns true only
																			// for "true" in any letter case. Any other text, or
																			// null when the element has no attributes, counts as
																			// not earned and stores 0.
																			MoreSpaceItems.put(1,Boolean.valueOf(attributes.getValue(0))? 1:0);
																			if(Boolean.valueOf(attributes.getValue(0)))
																			{
																				// 107374182 is a tenth of 1073741824 (2^30):
																				// 1073741824 / 10 = 107374182.4, truncated to a
																				// whole number.
																				FlagsCapacity = FlagsCapacity +  107374182L;
																			}

																		}
																		else
																			if (localName.equals("RateUs")) // 300MB
																			{
																				// Key 2. Storing 0 as well as 1 means a withdrawn
																				// item overwrites a saved 1.
																				MoreSpaceItems.put(2,Boolean.valueOf(attributes.getValue(0))? 1:0);
																				if(Boolean.valueOf(attributes.getValue(0)))
																				{
																					// 322122547 is three tenths of 1073741824
																					// (322122547.2, truncated). Example: ClickMe and
																					// RateUs both true give 107374182 + 322122547 =
																					// 429496729.
																					FlagsCapacity = FlagsCapacity + 322122547L;
																				}

																			}
																			else
																				if (localName.equals("FacebookLike")) //  100MB
																				{
																					// FacebookLike uses key 16 while FacebookShare below
																					// uses key 4. Keys do not follow element order, so
																					// match each key to its element by name.
																					MoreSpaceItems.put(16,Boolean.valueOf(attributes.getValue(0))? 1:0);
																					if(Boolean.valueOf(attributes.getValue(0)))
																					{
																						FlagsCapacity = FlagsCapacity + 107374182L;
																					}

																				}
																				else
																					if (localName.equals("FacebookShare")) // 100MB
																					{
																						// Key 4. Every key must differ from the others,
																						// since a shared key would let one item overwrite
																						// another's 0 or 1.
																						MoreSpaceItems.put(4,Boolean.valueOf(attributes.getValue(0))? 1:0);
																						if(Boolean.valueOf(attributes.getValue(0)))
																						{
																							FlagsCapacity = FlagsCapacity + 107374182L;
																						}

																					}
																					else
																						if (localName.equals("TwitterFollow")) // 100MB
																						{
																							// Key 32. Only the first attribute is read; any
																							// other attributes are ignored.
																							MoreSpaceItems.put(32,Boolean.valueOf(attributes.getValue(0))? 1:0);
																							if(Boolean.valueOf(attributes.getValue(0)))
																							{
																								FlagsCapacity = FlagsCapacity + 107374182L;
																							}

																						}
																						else
																							if (localName.equals("TwitterTweet")) // 100MB
																							{
																								// Key 8. The true or false result is computed twice
																								// from the same attribute, and both results always
																								// agree.
																								MoreSpaceItems.put(8, Boolean.valueOf(attributes.getValue(0))? 1:0);
																								if(Boolean.valueOf(attributes.getValue(0)))
																								{
																									FlagsCapacity = FlagsCapacity + 107374182L;
																								}

																							}
																							else
																								if (localName.equals("InstagramTweet")) //100MB
																								{
																									// Key 2097152 is 2^21.
																									MoreSpaceItems.put(2097152, Boolean.valueOf(attributes.getValue(0))? 1:0);
																									if(Boolean.valueOf(attributes.getValue(0)))
																									{
																										FlagsCapacity = FlagsCapacity + 107374182L;
																									}
																								}
																								else
																									if (localName.equals("ZoolzLike")) // 100MB
																									{
																										// Key 4194304 is 2^22.
																										MoreSpaceItems.put(4194304, Boolean.valueOf(attributes.getValue(0))? 1:0);
																										if(Boolean.valueOf(attributes.getValue(0)))
																										{
																											FlagsCapacity = FlagsCapacity + 107374182L;
																										}
																									}
																									else
																										if (localName.equals("CloudGalleryInstall")) // 100MB
																										{
																											// Key 16777216 is 2^24.
																											MoreSpaceItems.put(16777216, Boolean.valueOf(attributes.getValue(0))? 1:0);
																											if(Boolean.valueOf(attributes.getValue(0)))
																											{
																												FlagsCapacity = FlagsCapacity + 107374182L;
																											}
																										}
																										else
																											if (localName.equals("CloudGalleryRate")) // 100MB
																											{
																												// Key 33554432 is 2^25.
																												MoreSpaceItems.put(33554432, Boolean.valueOf(attributes.getValue(0))? 1:0);
																												if(Boolean.valueOf(attributes.getValue(0)))
																												{
																													FlagsCapacity = FlagsCapacity + 107374182L;
																												}
																											}
																											else
																												if (localName.equals("GLockInstall")) // 100MB
																												{
																													// Key 134217728 is 2^27.
																													MoreSpaceItems.put(134217728, Boolean.valueOf(attributes.getValue(0))? 1:0);
																													if(Boolean.valueOf(attributes.getValue(0)))
																													{
																														FlagsCapacity = FlagsCapacity + 107374182L;
																													}
																												}
																												else
																													if (localName.equals("GLockRate")) // 100MB
																													{
																														// Key 268435456 is 2^28.
																														MoreSpaceItems.put(268435456, Boolean.valueOf(attributes.getValue(0))? 1:0);
																														if(Boolean.valueOf(attributes.getValue(0)))
																														{
																															FlagsCapacity = FlagsCapacity + 107374182L;
																														}
																													}
																													else
																														if (localName.equals("ZoolzIntelligentReview")) // 300MB
																														{
																															// Key 536870912 is 2^29. This item adds the 300MB
																															// amount, not the 100MB one.
																															MoreSpaceItems.put(536870912, Boolean.valueOf(attributes.getValue(0))? 1:0);
																															if(Boolean.valueOf(attributes.getValue(0)))
																															{
																																FlagsCapacity = FlagsCapacity + 322122547L;
																															}
																														}
																														else
																															if (localName.equals(1073741824)) // 1GB
																															{
																																MoreSpaceItems.put(1073741824, Boolean.valueOf(attributes.getValue(0))? 1:0);
																																if(Boolean.valueOf(attributes.getValue(0)))
																																{
																																	FlagsCapacity = FlagsCapacity + 1073741824L;
																																}

																															}
																															else
																																if (localName.equals("GooglePlusFollow")) // 100MB
																																{
																																	// Key 4096 is 2^12.
																																	MoreSpaceItems.put(4096, Boolean.valueOf(attributes.getValue(0))? 1:0);
																																	if(Boolean.valueOf(attributes.getValue(0)))
																																	{
																																		FlagsCapacity = FlagsCapacity + 107374182L;
																																	}

																																}
																																else
																																	if (localName.equals("GooglePlus1")) // 100MB
																																	{
																																		// Key 512 is 2^9.
																																		MoreSpaceItems.put(512, Boolean.valueOf(attributes.getValue(0))? 1:0);
																																		if(Boolean.valueOf(attributes.getValue(0)))
																																		{
																																			FlagsCapacity = FlagsCapacity + 107374182L;
																																		}
																																	}


                                                                else
                                                                    if(localName.equals("UserFlags"))
                                                                    {
                                                                        // The text is parsed as a long at close and stored
                                                                        // under "STORE_FLAGS". Empty text throws
                                                                        // NumberFormatException.
                                                                        bStoringCharacters = true;
                                                                        sbCurrentString  = new StringBuffer("");

                                                                    }else
                                                                        if (localName.equals("InviteFriends"))
                                                                        {
                                                                            // InviteFriends carries values in both attributes
                                                                            // and text. Attributes 0 and 3, taken by position,
                                                                            // become MaxInviteCapacity and
                                                                            // InviteFriendsCapacity, and the text becomes
                                                                            // InviteCapacity at close. Long.valueOf throws
                                                                            // NumberFormatException if the attribute is missing
                                                                            // (null) or not a whole number, and that happens
                                                                            // before capture is switched on.
                                                                            oSharedPreferences.setPreferences("MaxInviteCapacity",Long.valueOf(attributes.getValue(0)).longValue());
                                                                            // Index 3 skips attributes 1 and 2. It depends
                                                                            // entirely on the server's attribute order.
                                                                            oSharedPreferences.setPreferences("InviteFriendsCapacity",Long.valueOf(attributes.getValue(3)).longValue());
                                                                            bStoringCharacters = true;
                                                                            sbCurrentString  = new StringBuffer("");

                                                                        }else
                                                                            if (localName.equals("WatchedVideos"))
                                                                            {
                                                                                // Attributes 0 and 2 by position, parsed the same
                                                                                // way. A missing or non-numeric value throws before
                                                                                // capture starts.
                                                                                oSharedPreferences.setPreferences("MaxWatchedVedioCapacity",Long.valueOf(attributes.getValue(0)).longValue());
                                                                                oSharedPreferences.setPreferences("AdVedioCapacity",Long.valueOf(attributes.getValue(2)).longValue());
                                                                                bStoringCharacters = true;
                                                                                sbCurrentString  = new StringBuffer("");

                                                                            }else
                                                                                if(localName.equals("AdsBonusSpace"))
                                                                                {
                                                                                    // The text is parsed as a long at close and stored
                                                                                    // as a bonus capacity.
                                                                                    bStoringCharacters = true;
                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                }else
                                                                                    if(localName.equals("BonusGBGift"))
                                                                                    {
                                                                                        // Attribute 4, taken by position, is the claimed
                                                                                        // flag. A missing value or anything other than
                                                                                        // "true" gives false. Boolean.valueOf never returns
                                                                                        // null, so the unboxing below cannot fail.
                                                                                        Boolean BonusClaimed = Boolean.valueOf(attributes.getValue(4));

                                                                                        if(BonusClaimed)
                                                                                        {
                                                                                            oBonusGiftInfo = new BonusGiftInfo();
                                                                                            // Attribute positions: 0 total invitation count, 1
                                                                                            // invitations, 2 can-invite, 3 code, 4 claimed.
                                                                                            oBonusGiftInfo.SetCanInvite(Boolean.valueOf(attributes.getValue(2)));
                                                                                            oBonusGiftInfo.SetClaimed(BonusClaimed);
                                                                                            // String.valueOf on a missing attribute (null) gives
                                                                                            // the four-letter text "null", not null.
                                                                                            oBonusGiftInfo.SetCode(String.valueOf(attributes.getValue(3)));
                                                                                            // Integer.valueOf throws NumberFormatException if
                                                                                            // attribute 1 or 0 is missing or not a whole number.
                                                                                            oBonusGiftInfo.SetInvitations(Integer.valueOf(attributes.getValue(1)));
                                                                                            oBonusGiftInfo.SetTotalInvitationCount(Integer.valueOf(attributes.getValue(0)));
                                                                                        }


                                                                                        // The text here is the gift capacity, read at close
                                                                                        // and added to the gift info.
                                                                                        bStoringCharacters = true;
                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                    }else
                                                                                        if(localName.equals("UsedSpace"))
                                                                                        {
                                                                                            bStoringCharacters = true;
                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                        }
                                                                                        else
                                                                                            if(localName.equals("ProductID"))// Product id
                                                                                            {
                                                                                                bStoringCharacters = true;
                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                            }else
                                                                                                if(localName.equals("PurchaseToken"))// Purchase token
                                                                                                {
                                                                                                    bStoringCharacters = true;
                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                }else
                                                                                                    if(localName.equals("SubFreq"))// sub freq
                                                                                                    {
                                                                                                        bStoringCharacters = true;
                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                    }else
                                                                                                        if(localName.equals("IsTrial"))// is trial
                                                                                                        {
                                                                                                            bStoringCharacters = true;
                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                        }else
                                                                                                            if(localName.equals("PlanName"))// PlanName
                                                                                                            {
                                                                                                                bStoringCharacters = true;
                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                            }else
                                                                                                                if(localName.equals("IsRooted"))
                                                                                                                {
                                                                                                                    bStoringCharacters = true;
                                                                                                                    sbCurrentString  = new StringBuffer("");
                                                                                                                }else
                                                                                                                    if(localName.equals("VideosCount"))
                                                                                                                    {
                                                                                                                        bStoringCharacters = true;
                                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                                        // Starting the builder here drops any earlier
                                                                                                                        // partial string, so the statistics block must begin
                                                                                                                        // with VideosCount.
                                                                                                                        sbAccountStatistic = new StringBuilder();

                                                                                                                    }else
                                                                                                                        if(localName.equals("PhotosCount"))
                                                                                                                        {
                                                                                                                            bStoringCharacters = true;
                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                        }else
                                                                                                                            if(localName.equals("FilesCount"))
                                                                                                                            {
                                                                                                                                bStoringCharacters = true;
                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                            }else
                                                                                                                                if(localName.equals("MusicCount"))
                                                                                                                                {
                                                                                                                                    bStoringCharacters = true;
                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                }else
                                                                                                                                    if(localName.equals("AppsCount"))
                                                                                                                                    {
                                                                                                                                        bStoringCharacters = true;
                                                                                                                                        sbCurrentString  = new StringBuffer("");
                                                                                                                                    }else
                                                                                                                                        if(localName.equals("VideosSize"))
                                                                                                                                        {
                                                                                                                                            bStoringCharacters = true;
                                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                                        }else
                                                                                                                                            if(localName.equals("PhotosSize"))
                                                                                                                                            {
                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                            }else
                                                                                                                                                if(localName.equals("FilesSize"))
                                                                                                                                                {
                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                }else
                                                                                                                                                    if(localName.equals("MusicSize"))
                                                                                                                                                    {
                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                                                                    }else
                                                                                                                                                        if(localName.equals("AppsSize"))
                                                                                                                                                        {
                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                                                        }else
                                                                                                                                                            if(localName.equals("CallLogSize"))
                                                                                                                                                            {
                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                            }else
                                                                                                                                                                if(localName.equals("ContactsSize"))
                                                                                                                                                                {
                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                }else
                                                                                                                                                                    if(localName.equals("MessagesSize"))
                                                                                                                                                                    {
                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                                                                                    }else
                                                                                                                                                                        if(localName.equals("BookmarksSize"))
                                                                                                                                                                        {
                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                                                                        }else
                                                                                                                                                                            if(localName.equals("SettingsSize"))
                                                                                                                                                                            {
                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                                            }else
                                                                                                                                                                                if(localName.equals("TotalCount"))
                                                                                                                                                                                {
                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                }else// Devices
                                                                                                                                                                                    if(localName.equals("Devices"))
                                                                                                                                                                                    {
                                                                                                                                                                                        // A new list for each Devices element. A second
                                                                                                                                                                                        // Devices would replace the first list, and each
                                                                                                                                                                                        // Devices close writes whatever list is current.
                                                                                                                                                                                        arDeviceInfo = new ArrayList<DeviceInfo>();

                                                                                                                                                                                    }else
                                                                                                                                                                                        if(localName.equals("Device"))
                                                                                                                                                                                        {
                                                                                                                                                                                            // A new DeviceInfo for each Device. Its fields are
                                                                                                                                                                                            // set as child elements close, and it joins
                                                                                                                                                                                            // arDeviceInfo when the Device closes, so a Device
                                                                                                                                                                                            // must sit inside Devices.
                                                                                                                                                                                            oDeviceInfo = new DeviceInfo();

                                                                                                                                                                                        }else
                                                                                                                                                                                            if(localName.equals("Status"))
                                                                                                                                                                                            {
                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                            }else
                                                                                                                                                                                                if(localName.equals("AutoMigration"))
                                                                                                                                                                                                {
                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                }else
                                                                                                                                                                                                    if(localName.equals("DeviceID"))
                                                                                                                                                                                                    {
                                                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                    }else
                                                                                                                                                                                                        if(localName.equals("GoogleDeviceID"))
                                                                                                                                                                                                        {
                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                        }else
                                                                                                                                                                                                            if(localName.equals("DeviceUsedSpace"))
                                                                                                                                                                                                            {
                                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                            }else
                                                                                                                                                                                                                if(localName.equals("Flags"))
                                                                                                                                                                                                                {
                                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                }else
                                                                                                                                                                                                                    if(localName.equals("Settings"))
                                                                                                                                                                                                                    {
                                                                                                                                                                                                                        // Rebuilds the Settings element as XML text from its
                                                                                                                                                                                                                        // attributes, keeping their qualified names and
                                                                                                                                                                                                                        // order. Example: a="1" b="2" gives <Settings a="1"
                                                                                                                                                                                                                        // b="2"  /> with two spaces before "/>", because
                                                                                                                                                                                                                        // each pair already ends in a space. With no
                                                                                                                                                                                                                        // attributes the result is <Settings  />. Capture is
                                                                                                                                                                                                                        // not switched on, so any text inside Settings is
                                                                                                                                                                                                                        // ignored.
                                                                                                                                                                                                                        String sDeviceSettings = "<Settings ";
                                                                                                                                                                                                                        for(int i = 0; i < attributes.getLength(); i++)
                                                                                                                                                                                                                        {
                                                                                                                                                                                                                            sDeviceSettings += attributes.getQName(i) + "=\"" + attributes.getValue(i) + "\" ";
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                        sDeviceSettings += " />";

                                                                                                                                                                                                                        // Needs an open Device, because oDeviceInfo is null
                                                                                                                                                                                                                        // until the first Device opens.
                                                                                                                                                                                                                        oDeviceInfo.setDeviceSetting(sDeviceSettings);

                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                        if(localName.equals("AndroidVersion"))
                                                                                                                                                                                                                        {
                                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                            if(localName.equals("IMEI"))
                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                if(localName.equals("SN"))
                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                    if(localName.equals("ModelNo"))
                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                        if(localName.equals("Manufacturer"))
                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                            if(localName.equals("DeviceVideosCount"))
                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                if(localName.equals("DevicePhotosCount"))
                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                    if(localName.equals("DeviceFilesCount"))
                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                        if(localName.equals("DeviceMusicCount"))
                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                            if(localName.equals("DeviceAppsCount"))
                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                if(localName.equals("DeviceVideosSize"))
                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                    if(localName.equals("DevicePhotosSize"))
                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                                                                                                                        sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                        if(localName.equals("DeviceFilesSize"))
                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                                            if(localName.equals("DeviceMusicSize"))
                                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                                if(localName.equals("DeviceAppsSize"))
                                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                                    if(localName.equals("DeviceCallLogSize"))
                                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                                                                                                                                        sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                                        if(localName.equals("DeviceContactsSize"))
                                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                                                            if(localName.equals("DeviceMessagesSize"))
                                                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                                                if(localName.equals("DeviceBookmarksSize"))
                                                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                                                    if(localName.equals("DeviceSettingsSize"))
                                                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                        sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                                                        if(localName.equals("DeviceTotalCount"))
                                                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                                                                            if(localName.equals("CreateDate"))
                                                                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                                                                bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                                sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                                                                if(localName.equals("LastActionDT"))
                                                                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                                                                    bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                                    sbCurrentString  = new StringBuffer("");

                                                                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                                                                    if(localName.equals("DisplayName"))
                                                                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                                                                        bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                                        sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                                                                        if(localName.equals("OldDeviceID"))
                                                                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                                                                            bStoringCharacters = true;
                                                                                                                                                                                                                                                                                                                            sbCurrentString  = new StringBuffer("");
                                                                                                                                                                                                                                                                                                                        }
			}

			// Stores captured text by element name. It reads sbCurrentString without checking
			// which element filled it, so an element that did not switch capture on reads the
			// previous capturing element's text.
			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException
			{
				//End UserID
				//User info part.
				if (localName.equals("UserID"))
				{
					// Integer.valueOf throws NumberFormatException on empty or non-numeric text,
					// and accepts a leading sign.
					oSharedPreferences.setPreferences("UserID" , Integer.valueOf(sbCurrentString.toString()).intValue());

				}else //End GUID
					if (localName.equals("Guid"))
					{
						oSharedPreferences.setPreferences("guid", sbCurrentString.toString());

					}else //End Country
						if (localName.equals("Country"))
						{
							oSharedPreferences.setPreferences("Country", sbCurrentString.toString());

						}else //End Name
							if (localName.equals("Name"))
							{
								oSharedPreferences.setPreferences("name", sbCurrentString.toString());

							}else //End Email
								if (localName.equals("Email"))
								{
									// Email is stored under the key "userName".
									oSharedPreferences.setPreferences("userName", sbCurrentString.toString());

								}else //End Country code
									if (localName.equals("CountryCode"))
									{
										// Read back by the MobileNo close to decide how to split
										// the number.
										oSharedPreferences.setPreferences("country_code", sbCurrentString.toString());

									}else //End Mobile number
										if (localName.equals("MobileNo"))
										{
											// Example with a saved code "12": the full number
											// "1234567" is stored as "34567".
											String phone_number = sbCurrentString.toString();
											// TextUtils.isEmpty is true for both null and "". An
											// empty number leaves both phone_number and
											// country_code unchanged.
											if (!TextUtils.isEmpty(phone_number))
											{
												// The saved code comes from this response if
												// CountryCode closed earlier, otherwise from
												// whatever was stored before this parse.
												String sCountryCode = oSharedPreferences.getPreferences("country_code", "");
												if (!TextUtils.isEmpty(sCountryCode))
												{

													// Drops as many leading characters as the code has,
													// judged by length alone. A number shorter than the
													// code makes substring throw
													// StringIndexOutOfBoundsException.
													int fIndex = sCountryCode.length();

													phone_number = phone_number.substring(fIndex, phone_number.length());
												}
												else
												{
													// With no saved code, GSUtilities splits the full
													// number, and the code it finds is saved for later
													// use.
													sCountryCode          = GSUtilities.sGetCountryCodeFromFullPhone(phone_number);
													phone_number          = GSUtilities.sGetPhoneFromFullPhone(phone_number);
													oSharedPreferences.setPreferences("country_code", sCountryCode);
												}
												// Stored without the country code prefix in both
												// branches.
												oSharedPreferences.setPreferences("phone_number", phone_number);
											}
										}else //End LicenceKey
											if (localName.equals("LicenceKey"))
											{
												oSharedPreferences.setPreferences("licenseKey", sbCurrentString.toString());

											}else //End ReferralCode
												if (localName.equals("ReferralCode"))
												{
													oSharedPreferences.setPreferences("ReferralCode", sbCurrentString.toString());

												}else //End TotalCapacity
													if (localName.equals("TotalCapacity"))
													{
														// The TotalCapacity text is stored as a String under
														// "Capacity".
														oSharedPreferences.setPreferences("Capacity", sbCurrentString.toString());

													}else
														//End SocialId
														if (localName.equals("SocialId"))
														{
															// SocialId is stored under "LoginId" and
															// SocialMethod under "LoginMethod".
															oSharedPreferences.setPreferences("LoginId", sbCurrentString.toString());

														}else //End SocialMethod
															if (localName.equals("SocialMethod"))
															{
																oSharedPreferences.setPreferences("LoginMethod", sbCurrentString.toString());

															}else //End Bonus space part
																if (localName.equals("InviteFriends"))
																{
																	// Stored as a String, while the attribute values of
																	// the same element were stored as longs.
																	oSharedPreferences.setPreferences("InviteCapacity",  sbCurrentString.toString());

																}else //End WatchedVideos bonus space
																	if (localName.equals("WatchedVideos"))
																	{
																		// Stored as a long. Empty text throws
																		// NumberFormatException.
																		oSharedPreferences.setPreferences("WatchedVedioCapacity", Long.valueOf(sbCurrentString.toString()).longValue());

																	}else
																		if (localName.equals("AdsBonusSpace"))
																		{
																			// Stored as a long. Empty text throws
																			// NumberFormatException.
																			oSharedPreferences.setPreferences("TapjoyBonusCapacity", Long.valueOf(sbCurrentString.toString()).longValue());

                                                                        }else
                                                                            if (localName.equals("BonusGBGift"))
                                                                            {
                                                                                // Non-null only after a BonusGBGift with claimed
                                                                                // true has been seen by this ParserManager.
                                                                                if(oBonusGiftInfo != null)
                                                                                {
                                                                                    // The text is parsed twice, once for the gift object
                                                                                    // and once for preferences. Empty text throws before
                                                                                    // anything is written.
                                                                                    oBonusGiftInfo.SetGiftCapacity(Long.valueOf(sbCurrentString.toString()));
                                                                                    // The gift info is persisted before the preference,
                                                                                    // so a failure on the second parse cannot happen
                                                                                    // after this write, because both parses use the same
                                                                                    // text.
                                                                                    oDataStorage.WriteBonusGiftInfo(oBonusGiftInfo);

                                                                                    oSharedPreferences.setPreferences("BonusGiftCapacity", Long.valueOf(sbCurrentString.toString()).longValue());

                                                                                }

                                                                            }else
                                                                                if(localName.equals("TotalBonusSpace"))
                                                                                {
                                                                                    // Written at close, so the map includes every item
                                                                                    // element that opened inside. The whole map is
                                                                                    // written, including keys this response did not
                                                                                    // mention.
                                                                                    oDataStorage.vWriteMoreSpaceItemHash(MoreSpaceItems);
                                                                                    // longValue() needs FlagsCapacity to be non-null,
                                                                                    // which opening TotalBonusSpace guarantees.
                                                                                    oSharedPreferences.setPreferences("FlagsCapacity", FlagsCapacity.longValue());

                                                                                }else
                                                                                    if(localName.equals("UserFlags"))
                                                                                    {
                                                                                        // Parsed as a long. Empty text throws
                                                                                        // NumberFormatException.
                                                                                        oSharedPreferences.setPreferences("STORE_FLAGS",Long.valueOf(sbCurrentString.toString()).longValue());

                                                                                    }else//End capacity part
                                                                                        if (localName.equals("Capacity"))
                                                                                        {
                                                                                            // The Capacity element text is stored as a String
                                                                                            // under "PlanCapacity".
                                                                                            oSharedPreferences.setPreferences("PlanCapacity", sbCurrentString.toString());

                                                                                        }else //End UsedSpace part
                                                                                            if (localName.equals("UsedSpace"))
                                                                                            {
                                                                                                // Stored as a String under "UserUsedSpace".
                                                                                                oSharedPreferences.setPreferences("UserUsedSpace", sbCurrentString.toString());

                                                                                            } // User Subscription informatin is written into SharedPrefrence.
                                                                                            else
                                                                                                if (localName.equals("ProductID"))// Product id
                                                                                                {
                                                                                                    // The subscription values below are stored one by
                                                                                                    // one as each element closes.
                                                                                                    oSharedPreferences.setPreferences("SubscriptionProductID", sbCurrentString.toString());

                                                                                                } else
                                                                                                    if (localName.equals("PurchaseToken"))// Purchase token
                                                                                                    {
                                                                                                        // Stored as received under "PurchaseToken".
                                                                                                        oSharedPreferences.setPreferences("PurchaseToken", sbCurrentString.toString());

                                                                                                    } else
                                                                                                        if (localName.equals("SubFreq"))// sub freq
                                                                                                        {
                                                                                                            // Integer.parseInt throws NumberFormatException on
                                                                                                            // empty or non-numeric text.
                                                                                                            int SubFreq = Integer.parseInt(sbCurrentString.toString());
                                                                                                            oSharedPreferences.setPreferences("Subfreq", SubFreq);

                                                                                                        } else
                                                                                                            if (localName.equals("IsTrial"))// is trial
                                                                                                            {
                                                                                                                // parseBoolean is true only for "true" in any letter
                                                                                                                // case. The key keeps the spelling "isTrail".
                                                                                                                oSharedPreferences.setPreferences("isTrail", Boolean.parseBoolean(sbCurrentString.toString()));

                                                                                                            } else
                                                                                                                if (localName.equals("PlanName"))// plan name
                                                                                                                {
                                                                                                                    // PlanName is stored under "PlanType".
                                                                                                                    oSharedPreferences.setPreferences("PlanType", sbCurrentString.toString());

                                                                                                                } else
                                                                                                                    if (localName.equals("IsRooted"))
                                                                                                                        oSharedPreferences.setPreferences("isAppsBackupAcivated",Boolean.valueOf(sbCurrentString.toString()).booleanValue());
                                                                                                                    else //User statistics part is written as string into SharedPrefrence
                                                                                                                        if (localName.equals("VideosCount"))
                                                                                                                        {
                                                                                                                            // This first entry has no leading space. Every later
                                                                                                                            // entry starts with one, so the attributes stay
                                                                                                                            // separated. Example result: UserData VideoCount="2"
                                                                                                                            // PhotoCount="5" ... SettingSize="0"/>
                                                                                                                            sbAccountStatistic.append("UserData VideoCount=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                        }else
                                                                                                                            if (localName.equals("PhotosCount"))
                                                                                                                            {
                                                                                                                                sbAccountStatistic.append(" PhotoCount=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                            }else
                                                                                                                                if (localName.equals("FilesCount"))
                                                                                                                                {
                                                                                                                                    // The stored string uses its own attribute names.
                                                                                                                                    // FilesCount is written as DocumentCount.
                                                                                                                                    sbAccountStatistic.append(" DocumentCount=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                }else
                                                                                                                                    if (localName.equals("MusicCount"))
                                                                                                                                    {
                                                                                                                                        sbAccountStatistic.append(" MusicCount=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                    }else
                                                                                                                                        if (localName.equals("AppsCount"))
                                                                                                                                        {
                                                                                                                                            sbAccountStatistic.append(" AppsCount=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                        }else
                                                                                                                                            if (localName.equals("VideosSize"))
                                                                                                                                            {
                                                                                                                                                sbAccountStatistic.append(" VideoSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                            }else
                                                                                                                                                if (localName.equals("PhotosSize"))
                                                                                                                                                {
                                                                                                                                                    sbAccountStatistic.append(" PhotoSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                }else
                                                                                                                                                    if (localName.equals("FilesSize"))
                                                                                                                                                    {
                                                                                                                                                        // FilesSize is written as FileSize.
                                                                                                                                                        sbAccountStatistic.append(" FileSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                    }else
                                                                                                                                                        if (localName.equals("MusicSize"))
                                                                                                                                                        {
                                                                                                                                                            sbAccountStatistic.append(" MusicSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                        }else
                                                                                                                                                            if (localName.equals("AppsSize"))
                                                                                                                                                            {
                                                                                                                                                                sbAccountStatistic.append(" AppsSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                            }else
                                                                                                                                                                if (localName.equals("CallLogSize"))
                                                                                                                                                                {
                                                                                                                                                                    sbAccountStatistic.append(" CallLogSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                                }else
                                                                                                                                                                    if (localName.equals("ContactsSize"))
                                                                                                                                                                    {
                                                                                                                                                                        // ContactsSize is written as ContactSize.
                                                                                                                                                                        sbAccountStatistic.append(" ContactSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                                    }else
                                                                                                                                                                        if (localName.equals("MessagesSize"))
                                                                                                                                                                        {
                                                                                                                                                                            sbAccountStatistic.append(" MessageSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                                        }else
                                                                                                                                                                            if (localName.equals("BookmarksSize"))
                                                                                                                                                                            {
                                                                                                                                                                                sbAccountStatistic.append(" BookmarkSize=\"").append(sbCurrentString.toString()).append("\"");
                                                                                                                                                                            }else
                                                                                                                                                                                if (localName.equals("SettingsSize"))
                                                                                                                                                                                {
                                                                                                                                                                                    // Closes the string with "/>". It is saved only at
                                                                                                                                                                                    // this close, so a response without SettingsSize
                                                                                                                                                                                    // leaves UserStatistic unchanged, and entries
                                                                                                                                                                                    // closing after SettingsSize are not saved.
                                                                                                                                                                                    sbAccountStatistic.append(" SettingSize=\"").append(sbCurrentString.toString()).append("\"/>");

                                                                                                                                                                                    oSharedPreferences.setPreferences("UserStatistic" , sbAccountStatistic.toString());
                                                                                                                                                                                }else //Device part
                                                                                                                                                                                    if (localName.equals("TotalCount"))
                                                                                                                                                                                    {

                                                                                                                                                                                    }else
                                                                                                                                                                                        if (localName.equals("Devices"))
                                                                                                                                                                                        {
                                                                                                                                                                                            // Written at the Devices close, so only Device
                                                                                                                                                                                            // elements that closed inside are included.
                                                                                                                                                                                            oDataStorage.vWriteDeviceInfoList(arDeviceInfo);

                                                                                                                                                                                        }else
                                                                                                                                                                                            if (localName.equals("Device"))
                                                                                                                                                                                            {
                                                                                                                                                                                                // Adds the same object the children filled. A Device
                                                                                                                                                                                                // with no children still adds a fresh, empty
                                                                                                                                                                                                // DeviceInfo.
                                                                                                                                                                                                arDeviceInfo.add(oDeviceInfo);

                                                                                                                                                                                            }else
                                                                                                                                                                                                if (localName.equals("Status"))
                                                                                                                                                                                                {
                                                                                                                                                                                                    // The status text is converted through
                                                                                                                                                                                                    // Enumeration.DeviceStatus.
                                                                                                                                                                                                    oDeviceInfo.setDeviceStatus(Enumeration.DeviceStatus.getDeviceStatusEnum(sbCurrentString.toString()));

                                                                                                                                                                                                }else
                                                                                                                                                                                                    if (localName.equals("AutoMigration"))
                                                                                                                                                                                                    {
                                                                                                                                                                                                        // parseBoolean gives true only for "true" in any
                                                                                                                                                                                                        // letter case. The value carries over to later
                                                                                                                                                                                                        // devices until the next AutoMigration closes.
                                                                                                                                                                                                        bThisDevice = Boolean.parseBoolean(sbCurrentString.toString());

                                                                                                                                                                                                    }else
                                                                                                                                                                                                        if (localName.equals("DeviceID"))
                                                                                                                                                                                                        {
                                                                                                                                                                                                            // If several devices are flagged, each one
                                                                                                                                                                                                            // overwrites "deviceID", so the last flagged device
                                                                                                                                                                                                            // wins.
                                                                                                                                                                                                            if(bThisDevice)
                                                                                                                                                                                                            {
                                                                                                                                                                                                                oSharedPreferences.setPreferences("deviceID" , sbCurrentString.toString());
                                                                                                                                                                                                                oSharedPreferences.setPreferences("MultipleDeviceMigration", true);
                                                                                                                                                                                                            }

                                                                                                                                                                                                            // Stored on the device whether or not it is flagged.
                                                                                                                                                                                                            oDeviceInfo.setDeviceID(sbCurrentString.toString());

                                                                                                                                                                                                        }else
                                                                                                                                                                                                            if (localName.equals("GoogleDeviceID"))
                                                                                                                                                                                                            {
                                                                                                                                                                                                                oDeviceInfo.setGoogleDeviceID(sbCurrentString.toString());

                                                                                                                                                                                                            } else
                                                                                                                                                                                                                if (localName.equals("DeviceUsedSpace"))
                                                                                                                                                                                                                {
                                                                                                                                                                                                                    oDeviceInfo.setUsedSpace(sbCurrentString.toString());

                                                                                                                                                                                                                }else
                                                                                                                                                                                                                    if (localName.equals("Flags"))
                                                                                                                                                                                                                    {
                                                                                                                                                                                                                        // Integer.parseInt throws NumberFormatException on
                                                                                                                                                                                                                        // empty or non-numeric text.
                                                                                                                                                                                                                        int device_flags = Integer.parseInt(sbCurrentString.toString());

                                                                                                                                                                                                                        oDeviceInfo.setFlags(device_flags);

                                                                                                                                                                                                                        // The bit with value 4 marks a tablet. Example:
                                                                                                                                                                                                                        // flags 6 (binary 110) is a tablet, while 3 (binary
                                                                                                                                                                                                                        // 011) is not.
                                                                                                                                                                                                                        if((device_flags&4) == 4)
                                                                                                                                                                                                                            oDeviceInfo.setIsTablet(true);
                                                                                                                                                                                                                        else
                                                                                                                                                                                                                            oDeviceInfo.setIsTablet(false);

                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                        if (localName.equals("AndroidVersion"))
                                                                                                                                                                                                                        {
                                                                                                                                                                                                                            oDeviceInfo.setAndroidVersion(sbCurrentString.toString());

                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                            if (localName.equals("IMEI"))
                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                oDeviceInfo.setIMEI(sbCurrentString.toString());

                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                if (localName.equals("SN"))
                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                    oDeviceInfo.setSerialNumber(sbCurrentString.toString());
                                                                                                                                                                                                                                    // Runs after the serial number is set. The IMEI must
                                                                                                                                                                                                                                    // already have closed in the same Device, otherwise
                                                                                                                                                                                                                                    // the comparison uses whatever IMEI the DeviceInfo
                                                                                                                                                                                                                                    // held before.
                                                                                                                                                                                                                                    oDeviceInfo.setThisDevice(oUtility.bIsSameDevice(oDeviceInfo.getIMEI(),oDeviceInfo.getSerialNumber()));

                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                    if (localName.equals("ModelNo"))
                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                        oDeviceInfo.setModelNumber(sbCurrentString.toString());

                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                        if (localName.equals("Manufacturer"))
                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                            oDeviceInfo.setManufacturer(sbCurrentString.toString());

                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                            if (localName.equals("DeviceVideosCount"))
                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                oDeviceInfo.setVideosCount(sbCurrentString.toString());

                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                if (localName.equals("DevicePhotosCount"))
                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                    oDeviceInfo.setPhotosCount(sbCurrentString.toString());

                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                    if (localName.equals("DeviceFilesCount"))
                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                        oDeviceInfo.setDocumentsCount(sbCurrentString.toString());

                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                        if (localName.equals("DeviceMusicCount"))
                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                            oDeviceInfo.setMusicCount(sbCurrentString.toString());

                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                            if (localName.equals("DeviceAppsCount"))
                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                oDeviceInfo.setAppsCount(sbCurrentString.toString());

                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                if (localName.equals("DeviceVideosSize"))
                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                    oDeviceInfo.setVideosSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                    if (localName.equals("DevicePhotosSize"))
                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                        oDeviceInfo.setPhotosSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                        if (localName.equals("DeviceFilesSize"))
                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                            oDeviceInfo.setDocumentsSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                                            if (localName.equals("DeviceMusicSize"))
                                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                                oDeviceInfo.setMusicSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                                if (localName.equals("DeviceAppsSize"))
                                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                                    oDeviceInfo.setAppsSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                                    if (localName.equals("DeviceCallLogSize"))
                                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                                        oDeviceInfo.setCallLogSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                                        if (localName.equals("DeviceContactsSize"))
                                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                                            oDeviceInfo.setContactsSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                                                            if (localName.equals("DeviceMessagesSize"))
                                                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                                                oDeviceInfo.setMessagesSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                                                if (localName.equals("DeviceBookmarksSize"))
                                                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                                                    oDeviceInfo.setBookmarksSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                                                    if (localName.equals("DeviceSettingsSize"))
                                                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                                                        oDeviceInfo.setSettingsSize(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                                                        if (localName.equals("DeviceTotalCount"))
                                                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                                                            // Uses the same flag as DeviceID, so the
                                                                                                                                                                                                                                                                                                            // AutoMigration for this device must close before
                                                                                                                                                                                                                                                                                                            // this element.
                                                                                                                                                                                                                                                                                                            if(bThisDevice)
                                                                                                                                                                                                                                                                                                                oSharedPreferences.setPreferences("UploadedFile",sbCurrentString.toString());

                                                                                                                                                                                                                                                                                                            oDeviceInfo.setTotalCount(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                                        }else
                                                                                                                                                                                                                                                                                                            if (localName.equals("CreateDate"))
                                                                                                                                                                                                                                                                                                            {
                                                                                                                                                                                                                                                                                                                // Long.parseLong throws NumberFormatException on
                                                                                                                                                                                                                                                                                                                // empty text. The number is stored without
                                                                                                                                                                                                                                                                                                                // conversion.
                                                                                                                                                                                                                                                                                                                oDeviceInfo.setCreatedDate(Long.parseLong(sbCurrentString.toString()));

                                                                                                                                                                                                                                                                                                            }else
                                                                                                                                                                                                                                                                                                                if (localName.equals("LastActionDT"))
                                                                                                                                                                                                                                                                                                                {
                                                                                                                                                                                                                                                                                                                    // Long.parseLong throws NumberFormatException on
                                                                                                                                                                                                                                                                                                                    // empty text. The number is stored without
                                                                                                                                                                                                                                                                                                                    // conversion.
                                                                                                                                                                                                                                                                                                                    oDeviceInfo.setLastActivityDate(Long.parseLong(sbCurrentString.toString()));

                                                                                                                                                                                                                                                                                                                }else
                                                                                                                                                                                                                                                                                                                    if (localName.equals("DisplayName"))
                                                                                                                                                                                                                                                                                                                    {
                                                                                                                                                                                                                                                                                                                        oDeviceInfo.setNickName(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                                                    }else
                                                                                                                                                                                                                                                                                                                        if (localName.equals("OldDeviceID"))
                                                                                                                                                                                                                                                                                                                        {
                                                                                                                                                                                                                                                                                                                            oDeviceInfo.setOldDeviceId(sbCurrentString.toString());

                                                                                                                                                                                                                                                                                                                        }

				// Capture stops after every element close, so text and whitespace between sibling
				// elements never reach a buffer.
				bStoringCharacters = false;
			}

			// SAX may deliver one element's text in several calls, which is why the text is
			// appended rather than assigned.
			@Override
			public void characters(char ch[], int start, int length) throws SAXException
			{
				if (bStoringCharacters)
				{
					// Only the given range of ch is valid, and the parser may reuse the array
					// after this returns, so the characters are copied into the buffer now.
					sbCurrentString.append(ch, start, length);
				}
			}
		};

		// Every value is stored from inside the handler callbacks while this call runs. The label
		// names this method.
		parseXml(sXMLResult, defaultHandler, "ParserManager : vParseMigrateXML");
	}
}
