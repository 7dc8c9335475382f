/*
 * Tracks which contacts are new, changed or gone since the last run, and exports the new and
 * changed ones as vCard text. initializeComponents must run first: it loads the saved
 * id-to-version map from the app-private file "contatcsinfo" and fixes the output path from the
 * current time. The caller then passes each contact to compare and then to saveVCard. It flushes
 * buffered vCards with exportFile as often as it likes. It finishes with saveVCards, which records
 * a backup item, drops contacts that were never passed to compare and writes the map back for the
 * next run.
 */
package com.obrono.timeline;

import android.content.Context;

import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsGenerator {

    private final static String TAG = "ContactsGenerator";

    /**
     * Upper limit on how many names setSampleContacts keeps in mSample.
     */
    private static final int SAMPLE_COUNT = 3;
    private G9Log mLog;
    private G9Utility mUtility;

    private int mContactsCount;
    private int mSampleCount;
    private String mSample = "";
    private String mFilePath;
    private long mCurrentTime;

    /**
     * Maps contact id to its last recorded version; it is null until initializeComponents runs, so
     * calling compare earlier throws NullPointerException.
     */
    private Map<String, String> mContactsInfo;

    private DataStorage mDataStorage;
    private List<String> mContactsAdded;
    private List<String> mContactsUpdated;
    private List<String> mContactsNotChanged;
    private List<String> mContactsUpdatedHasPhone;
    private List<String> mContactsDeleted;
    private Context mContext;
    /**
     * vCard text added by saveVCard and not yet written; exportFile empties it.
     */
    private StringBuilder mContactsDifference;
    /**
     * Ids whose vCards are currently in mContactsDifference, kept so that a failed export can undo
     * their stored versions and count.
     */
    private List<String> mContactsBuffered;

    public ContactsGenerator(Context context) {
        mContext = context;
        mContactsCount = 0;
        mSampleCount = 0;

        mLog = new G9Log();
        mUtility = new G9Utility(mContext);
        mDataStorage = new DataStorage(mContext);
        mLog.PrepareLogSession(ContactsGenerator.class);

        mContactsAdded = new ArrayList<>();
        mContactsUpdated = new ArrayList<>();
        mContactsNotChanged = new ArrayList<>();
        mContactsUpdatedHasPhone = new ArrayList<>();
        mContactsDeleted = new ArrayList<>();
        mContactsDifference = new StringBuilder();
        mContactsBuffered = new ArrayList<>();

    }

    public void initializeComponents() {
        // open db connection
        mDataStorage.vOpenDBConnection();
        // read Contatcs in Hashmap
        mContactsInfo = readContactsInfo();
        // current time for #ofContactsSync and file path
        mCurrentTime = mUtility.getCurrentTime();
        // cache directory
        HashMap<G9Utility.CacheDir, String> mapFilesPath = mUtility
                .vCreateCasheDirectory();
        // generate file path
        this.mFilePath = String.format(mapFilesPath
                        .get(G9Utility.CacheDir.CONTATCT) + "/%1$s.%2$s",
                mCurrentTime, "contacts");
    }

    /**
     * A contact with no stored version is added, one whose stored version differs from version is
     * updated, and any other is not changed. Only added contacts and updated ones with a phone get
     * their new version stored. An updated contact without a phone keeps its old version and shows
     * up as updated again next run: with "4" stored, compare(id, "5", false) puts id in
     * mContactsUpdated only, and the map keeps "4".
     */
    public void compare(String iD, String version, boolean hasPhone) {
        // an updated contact only counts as changed when it has a phone number
        boolean isContactAdded = GSUtilities.isNullOrEmpty(mContactsInfo.get(iD)),
                isContactUpdated = !GSUtilities.isNullOrEmpty(mContactsInfo.get(iD)) && !mContactsInfo.get(iD).equals(version),
                isContactUpdatedHasPhone = isContactUpdated && hasPhone;
        // Each id lands in exactly one of the three outer lists, and setContactsDeleted later
        // treats stored ids found in none of them as deleted.
        if (isContactAdded) {
            mContactsAdded.add(iD);
        } else if (isContactUpdated) {
            mContactsUpdated.add(iD);
            if (isContactUpdatedHasPhone)
                mContactsUpdatedHasPhone.add(iD);
        } else {
            mContactsNotChanged.add(iD);
        }

        // The version is stored before the vCard is written, which is why exportFile must remove
        // these ids again when writing fails.
        if (isContactAdded || isContactUpdatedHasPhone) {
            // update contacts info
            mContactsInfo.put(iD, version);
        }
    }

    /**
     * Only contacts that compare marked as added, or as updated with a phone, are buffered, so
     * compare must already have run for iD; any other id is ignored. Each buffered contact raises
     * mContactsCount, may add its name to the sample and stays in mContactsBuffered until the next
     * exportFile.
     */
    public void saveVCard(String iD, StringBuilder vcard, String name) {
        boolean isContactAdded = mContactsAdded.contains(iD),
                isContactUpdatedHasPhone = mContactsUpdatedHasPhone.contains(iD);
        if (isContactAdded || isContactUpdatedHasPhone) {
            // set sample of contacts
            setSampleContacts(name);

            // append vcard
            mContactsDifference.append(vcard);
            // increment #contatcs
            mContactsCount++;
            mContactsBuffered.add(iD);

            String contactUpdateAddState = "ContactsGenerator :: saveVCard :: Contact Id: " + iD;
            if (isContactAdded)
                contactUpdateAddState += " Added";
            else if (isContactUpdatedHasPhone)
                contactUpdateAddState += " Updated";
            mLog.Log(contactUpdateAddState);
        }

    }

    /**
     * Keeps up to SAMPLE_COUNT names, each followed by a comma. Names rejected by isNullOrEmpty
     * and the literal "null" are skipped without using a slot, so "Ann", "null", "Bob", "Cy", "Di"
     * give "Ann,Bob,Cy,".
     */
    private void setSampleContacts(String name) {
        boolean isNotValidContactName = GSUtilities.isNullOrEmpty(name) || name.equals("null");
        if (mSampleCount < SAMPLE_COUNT && !isNotValidContactName) {
            mSample += name + ",";
            mSampleCount++;
        }
    }

    /**
     * Appends the buffered vCards to mFilePath, so a caller can flush in batches that all end up
     * in one file. It returns at once when nothing is buffered.
     */
    public void exportFile() {

        if (mContactsDifference == null || mContactsDifference.toString().getBytes().length == 0)
            return;

        // make sure file is ready
        createFile();

        FileOutputStream ofstream = null;

        try {
            // append difference to file
            ofstream = new FileOutputStream(mFilePath, true);
            // append it to the file
            ofstream.write(mContactsDifference.toString().getBytes());
        } catch (Exception e) {
            mLog.Log("ContactsGenerator :: exportDiffrenceFile:: Exception :: "
                    + mUtility.getErrorMessage(getClass(), e));
            // forget stored versions of unwritten contacts so the next run exports them again
            for (String bufferedId : mContactsBuffered) {
                mContactsInfo.remove(bufferedId);
            }
            // With a count of 10 and 4 buffered ids in a failed batch, the count drops to 6, so
            // the backup item leaves out the failed batch.
            mContactsCount -= mContactsBuffered.size();
        } finally {
            GSUtilities.closeRes(ofstream);
            // The buffer and id list are cleared after success and failure alike, so a failed
            // batch is not retried in this run. Because their versions were removed, the next run
            // classes those contacts as added again.
            mContactsDifference.setLength(0);
            mContactsBuffered.clear();
            mLog.Log("ContactsGenerator :: exportDiffrenceFile:: Success");
        }

    }

    /**
     * Builds and inserts one backup item from the count, time, file path and sample, even when
     * nothing was exported and the count is zero. It then prunes deleted contacts and saves the
     * map. Call it after the last exportFile, because vCards still buffered are counted but never
     * written.
     */
    public void saveVCards() {
        // Items to Database
        BackupItem oBackupItem = new BackupItem(
                "3", mContactsCount, mCurrentTime,
                mFilePath, false, mSample);
        List<BackupItem> listBackupItem = new ArrayList<>();
        listBackupItem.add(oBackupItem);
        // insert records
        mDataStorage.insertUpdateItems(listBackupItem);

        mLog.Log("ContactsGenerator :: saveVCards:: #Contacts Added: "
                + mContactsCount);

        setContactsDeleted();

        //write contacts info
        writeContactsInfo(mContactsInfo);
    }

    /**
     * A stored id that no compare call placed in any list this run is treated as deleted. Ids are
     * collected first and removed afterwards because removing from the map while iterating its
     * entry set would throw ConcurrentModificationException.
     */
    private void setContactsDeleted() {
        // Check deleted contacts
        for (Map.Entry<String, String> contact : mContactsInfo.entrySet()) {
            String contactiD = contact.getKey();

            boolean isContactAdded = mContactsAdded.contains(contactiD),
                    isContactUpdated = mContactsUpdated.contains(contactiD),
                    isContactUpdatedHasPhone = mContactsUpdatedHasPhone.contains(contactiD),
                    isContactNotChanged = mContactsNotChanged.contains(contactiD),
                    isContactDeleted = !isContactAdded && !isContactUpdated && !isContactUpdatedHasPhone && !isContactNotChanged;

            if (isContactDeleted) {
                mContactsDeleted.add(contactiD);
            }

        }

        // remove deleted from info
        for (String contacts : mContactsDeleted) {
            mContactsInfo.remove(contacts);
        }
    }


    /**
     * Serializes the whole map with Java serialization, replacing the file's previous content
     * (MODE_PRIVATE without append). A failure is only logged, and the write is not retried.
     */
    private void writeContactsInfo(Map<String, String> value) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            final String CONTATCTINFO = "contatcsinfo";
            fos = mContext.openFileOutput(CONTATCTINFO, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(value);


        } catch (Exception e) {
            mLog.Log("ContactsGenerator :: vWriteContatcsHashMap :: Exception: " + e.getMessage());
        } finally {
            GSUtilities.closeRes(oos);
            GSUtilities.closeRes(fos);
        }
    }
    /**
     * On the first run, or when the file can't be read, the exception is logged and an empty map
     * is returned, so every contact is classed as added. The unchecked cast expects the HashMap of
     * strings that writeContactsInfo stores.
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> readContactsInfo() {
        Map<String, String> hMap = new HashMap<>();
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            final String CONTATCTINFO = "contatcsinfo";
            fis = mContext.openFileInput(CONTATCTINFO);
            ois = new ObjectInputStream(fis);
            hMap = (HashMap<String, String>) ois.readObject();
        } catch (Exception e) {
            mLog.Log("ContactsGenerator :: sReadContatcsHashMaps :: Exception: " + e.getMessage());
        } finally {
            GSUtilities.closeRes(ois);
            GSUtilities.closeRes(fis);
        }
        return hMap;
    }

    /**
     * Creates the empty export file if it is absent. A failure is only logged, and exportFile
     * still opens the path in append mode, which creates the file itself if its directory exists.
     */
    private void createFile() {
        FileOutputStream ofstream = null;
        try {
            File file = new File(mFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            mLog.Log("ContactsGenerator :: getFilePath:: Exception :: "
                    + mUtility.getErrorMessage(getClass(), e));
        } finally {
            GSUtilities.closeRes(ofstream);
        }
        mLog.Log("ContactsGenerator :: getFilePath:: path :: " + mFilePath);
    }


}
