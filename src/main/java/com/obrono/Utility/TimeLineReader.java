/*
 * Loads contact entries from a vCard file, and SMS or call-log message lists from a file read
 * through ObjectSerializer. readContacts reads the file twice. It first counts BEGIN:VCARD lines,
 * then parses entries one after another and keeps the non-blank contacts whose syncId is not in
 * the caller's list. readMessages and the public vImportCallLog run a three-step chain. First
 * comes a string JSON parse through deserializeAndParse, then Gson on the deserialized object's
 * text, and last the raw deserialized object cast to a list. readContacts logs its errors instead
 * of throwing them, so callers get a list, possibly empty.
 */
package com.obrono.Utility;

import android.content.Context;
import android.text.TextUtils;

import com.obrono.Entity.UserMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vcard.io.Contact;
import vcard.io.ContactInfo;

public class TimeLineReader {
    /**
     * Read all the Contacts from vcf
     */
    public static List<ContactInfo> readContacts(String vcardFilePath,List<String> listIdContacts) {

        // A missing file is logged and gives an empty list. A null listIdContacts makes contains
        // throw inside the second try below, so nothing is added, although parsing still goes on.
        List<ContactInfo> oListContacts = new ArrayList<ContactInfo>();
        G9Log oG9Log = new G9Log();
        oG9Log.PrepareLogSession(TimeLineReader.class);
        oG9Log.Log("readContacts:: Start");
        BufferedReader CountBuffer = null;
        BufferedReader vCardBuffer = null;
        try {
            // The file is opened twice so the counting pass can read to the end without moving the
            // reader that parseVCard consumes.
            CountBuffer = new BufferedReader(new FileReader(vcardFilePath));
            vCardBuffer = new BufferedReader(new FileReader(vcardFilePath));
            // matches() needs the whole line to be BEGIN:VCARD in any letter case, so a line with
            // surrounding spaces isn't counted. The count only feeds the log line after the
            // import.
            Pattern vvv = Pattern.compile("BEGIN:VCARD", Pattern.CASE_INSENSITIVE );
            long Exists = 0;
            int TotalContacts = 0;

            if (CountBuffer != null) {
                String disp = null;
                Boolean sw = true;
                while (sw) {
                    try {
                        disp = CountBuffer.readLine();
                        if (disp != null) {
                            Matcher m = vvv.matcher(disp);
                            if (m.matches()) {
                                TotalContacts++;
                            }
                        } else {
                            sw = false;
                        }
                    } catch (IOException e) {
                        // A read error while counting only stops the count; the import still runs
                        // on its own reader.
                        sw = false;
                    }
                }
            }

            // oContact is reused for every entry; each pass copies its fields into a fresh
            // ContactInfo.
            Contact oContact = new Contact();
            ContactInfo oContactInfo = new ContactInfo();
            Exists = 0;
            int RestoresContacts = 0;
            oG9Log.Log("readContacts:: Start Importing Contacts ");
            do {
                // A failed entry is skipped; a read error ends the import
                try {
                    // A positive result keeps the loop going. Zero keeps this entry but ends the
                    // loop, and a negative result ends it without keeping anything.
                    Exists = oContact.parseVCard(vCardBuffer);
                    oContactInfo = new ContactInfo(oContact.syncid, oContact.displayName, oContact.firstName, oContact.lastName, oContact.photo, oContact.phones);
                    List<Contact.RowData> oListRowData = oContact.getEmails();
                    // Only the first email of the entry is copied; with none, email keeps whatever
                    // ContactInfo's constructor set.
                    if (oListRowData.size() > 0) oContactInfo.email = oListRowData.get(0).getData();
                }catch (Exception e) {
                    // An IOException gives -1 and stops the loop. Any other exception gives 1, so
                    // the next entry is tried, unless parseVCard itself returned a negative value
                    // before a later line threw. On the first pass Exists is 0, so a parse error
                    // there also gives 1.
                    Exists = e instanceof IOException || Exists < 0 ? -1 : 1;
                    // The blank replacement still passes through the empty check below, so a
                    // failed entry is counted but added only if its fields are not all empty.
                    oContactInfo = new ContactInfo();
                    StackTraceElement[] ele =  e.getStackTrace();
                    oG9Log.Log("readContacts:: Exception error:" + ele[0].toString());
                    oG9Log.Log("readContacts:: Exception error:" + e);
                }

                try {
                    if (Exists >= 0) {
                        if(!isContactEmpty(oContactInfo) ){
                            // Only listIdContacts is checked, so two entries with the same syncId
                            // inside the file are both added.
                            if (!listIdContacts.contains(oContactInfo.syncId))
                                   oListContacts.add(oContactInfo);
                        }
                        // Counts every entry that got this far, blank or excluded ones included,
                        // so the logged number can exceed the list size.
                        RestoresContacts++;
                    }
                    oG9Log.Log("readContacts::Contact Number ("+String.valueOf(RestoresContacts).toString()+") has been Imported");
                } catch (Exception ex) {
                    StackTraceElement[] ele =  ex.getStackTrace();
                    oG9Log.Log("readContacts:: Exception error:" + ele[0].toString());
                    oG9Log.Log("readContacts:: Exception error:" + ex);
                }

            } while (Exists > 0);

            oG9Log.Log("readContacts:: Total Contacts to Import:"+String.valueOf(TotalContacts).toString());

        } catch (FileNotFoundException e) {

            StackTraceElement[] ele =  e.getStackTrace();
            oG9Log.Log("readContacts:: Exception error:" + ele[0].toString());
            oG9Log.Log("readContacts:: Exception error:" + e);
        } catch (Exception e) {
            StackTraceElement[] ele =  e.getStackTrace();
            oG9Log.Log("readContacts:: Exception error:" + ele[0].toString());
            oG9Log.Log("readContacts:: Exception error:" + e);
        } finally {
            // Both readers are closed whatever happened, and close failures are ignored.
            try { if (CountBuffer != null) CountBuffer.close(); } catch (IOException e) { }
            try { if (vCardBuffer != null) vCardBuffer.close(); } catch (IOException e) { }
        }
        oG9Log.Log("readContacts:: End");
        return oListContacts;
    }

    /**
     * True only when all six fields are null or empty strings; a contact with just a work phone,
     * for example, is kept.
     */
    private static boolean isContactEmpty(ContactInfo aMatch) {
        boolean areEmpty = true;

        areEmpty = areEmpty && TextUtils.isEmpty(aMatch.displayName);
        areEmpty = areEmpty && TextUtils.isEmpty(aMatch.firstName);
        areEmpty = areEmpty && TextUtils.isEmpty(aMatch.lastname);
        areEmpty = areEmpty && TextUtils.isEmpty(aMatch.mobilePhone);
        areEmpty = areEmpty && TextUtils.isEmpty(aMatch.workPhone);
        areEmpty = areEmpty && TextUtils.isEmpty(aMatch.email);

        return areEmpty;
    }
    /**
     * Read all the Messages from object
     */
    public static List<UserMessage> readMessages(Context context, String oFilePath) {

        // If the parsing chain in vImportSMS throws, the raw deserialized object is cast straight
        // to a list of UserMessage as the last resort.
        ObjectSerializer oObjectSerializer = new ObjectSerializer(context, oFilePath);
        ArrayList<UserMessage> oListMessages = new ArrayList<UserMessage>();
        G9Log oG9Log = new G9Log();
        oG9Log.PrepareLogSession(TimeLineReader.class);
        oG9Log.Log("readMessages:: Start");
        try {
            oListMessages = vImportSMS(oG9Log,oObjectSerializer);
        } catch (Exception e) {
            oListMessages = (ArrayList<UserMessage>) oObjectSerializer.deserialize(CursorToMessage.DataType.SMS);
            oG9Log.Log("vImportSMS:: SMS object Deserialized");
            oG9Log.Log("vImportSMS:: End");
        }
        // A null from either path becomes an empty list, so the returned value is not null.
        if(oListMessages==null)oListMessages = new ArrayList<UserMessage>();
        return oListMessages;
    }

    /**
     * Instance counterpart of readMessages for the call log, with the same fallback order. Its
     * G9Log gets no PrepareLogSession call, and the result is returned without a null check.
     */
    public List<UserMessage> vImportCallLog(Context context, String oFilePath) {
        ArrayList<UserMessage> oListMessages = new ArrayList<UserMessage>();
        G9Log oG9Log = new G9Log();
        oG9Log.Log("vImportCallLog:: Start");

        ObjectSerializer oObjectSerializer = new ObjectSerializer(context, oFilePath);
        try {
            oListMessages = vImportCallLog(oObjectSerializer);
        } catch (Exception e) {
            oListMessages = (ArrayList<UserMessage>) oObjectSerializer.deserialize(CursorToMessage.DataType.CALLLOG);
            oG9Log.Log("vImportCallLog:: CallLog object Deserialized");
            oG9Log.Log("vImportCallLog:: End");
        }
        return oListMessages;
    }

    /**
     * First tier parses through deserializeAndParse. If that throws, the deserialized object's
     * toString is parsed as a JSON array with Gson. If that also throws, a plain Exception tells
     * the caller to use the raw object.
     */
    public ArrayList<UserMessage> vImportCallLog(ObjectSerializer oObjectSerializer) throws Exception {
        ArrayList<UserMessage> oListCallLog = new ArrayList<UserMessage>();
        G9Log oG9Log = new G9Log();
        try {
            oG9Log.Log("vImportCallLog:: Try String JSON Parse");
            oListCallLog = oObjectSerializer.deserializeAndParse(oG9Log,CursorToMessage.DataType.CALLLOG);
        } catch (Exception e) {
            oG9Log.Log("vImportCallLog:: Failed String JSON Parse");
            oG9Log.Log("vImportCallLog:: Try Object JSON Parse");
            try {
                Gson gson;
                Type listType;
                // The anonymous TypeToken subclass keeps ArrayList<UserMessage> available at
                // runtime so Gson builds UserMessage elements.
                listType = new TypeToken<ArrayList<UserMessage>>() {
                }.getType();
                gson = new Gson();
                // If deserialize returns null, toString throws here and the catch below turns it
                // into the rethrow.
                String sJson = oObjectSerializer.deserialize(CursorToMessage.DataType.CALLLOG).toString();
                oListCallLog = gson.fromJson(sJson, listType);
            } catch (Exception e2) {
                oG9Log.Log("vImportCallLog:: Failed Object JSON Parse");
                oG9Log.Log("vImportCallLog:: Try Object Parse");
                // The new Exception has no cause or message; the failure details exist only in the
                // log lines above.
                throw new Exception();
            }

        }
        return oListCallLog;
    }

    /**
     * Same three tiers as the call-log overload, but for DataType.SMS, static, and logging through
     * the caller's G9Log.
     */
    private static ArrayList<UserMessage> vImportSMS(G9Log oG9Log,ObjectSerializer oObjectSerializer) throws Exception {
        ArrayList<UserMessage> oListSMS = new ArrayList<UserMessage>();
        try {
            oG9Log.Log("vImportSMS:: Try String JSON Parse");
            oListSMS = oObjectSerializer.deserializeAndParse(oG9Log,CursorToMessage.DataType.SMS);
        } catch (Exception e) {
            oG9Log.Log("vImportSMS:: Failed String JSON Parse");
            oG9Log.Log("vImportSMS:: Try Object JSON Parse");
            try {
                Gson gson;
                Type listType;
                listType = new TypeToken<ArrayList<UserMessage>>() {
                }.getType();
                gson = new Gson();
                String sJson = oObjectSerializer.deserialize(CursorToMessage.DataType.SMS).toString();
                oListSMS = gson.fromJson(sJson, listType);
            } catch (Exception e2) {
                oG9Log.Log("vImportSMS:: Failed Object JSON Parse");
                oG9Log.Log("vImportSMS:: Try Object Parse");
                throw new Exception();
            }

        }
        return oListSMS;
    }

}
