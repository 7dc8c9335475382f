package com.obrono.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Storage is main class for all data related operations. It also provides
// interface for access to the database.
@SuppressLint("UseSparseArrays")
public class DataStorage {
	/**
	 * This field shares its name with the SpecialOffer type. In expression context the field wins,
	 * so openFileOutput receives "Promotion" while parameter declarations still name the class.
	 */
	public static final String SpecialOffer = "Promotion";
	private Context mContext;
	private G9Log oG9Log;

	public DataBaseHandler oDBHandler = null;


	/**
	 * Any failure, including a missing file, corrupt data or a class mismatch, yields an empty map
	 * rather than an exception.
	 */
	public HashMap<String, String> readCheckedApps() {

		ObjectInputStream in = null;

		try {

			FileInputStream fis = mContext.openFileInput("checkedapps");
			in = new ObjectInputStream(fis);
			return (HashMap<String, String>) in.readObject();
		} catch (Exception ex) {
			return new HashMap<String, String>();
		} finally {
			GSUtilities.closeRes(in);
		}
	}

	/**
	 * MODE_PRIVATE replaces the whole file on each write. Failures are swallowed, so the caller
	 * cannot tell whether the map was saved.
	 */
	public void writeCheckedApps(HashMap<String, String> ListofObjects) {
		ObjectOutputStream output = null;

		try {
			FileOutputStream fos = mContext.openFileOutput("checkedapps",
					Context.MODE_PRIVATE);
			output = new ObjectOutputStream(fos);
			output.writeObject(ListofObjects);
		} catch (Exception ignored) {
		} finally {
			GSUtilities.closeRes(output);
		}
	}



	public HashMap<String, Boolean> ReadGiftPurchaseTokenList() {
		ObjectInputStream in = null;

		try {

			FileInputStream fis = mContext.openFileInput("gifttokenlist");
			in = new ObjectInputStream(fis);
			return (HashMap<String, Boolean>) in.readObject();
		} catch (Exception ex) {
			return new HashMap<String, Boolean>();
		} finally {
			GSUtilities.closeRes(in);
		}
	}

	public void WriteGiftPurchaseTokenList(
			HashMap<String, Boolean> ListofObjects) {
		ObjectOutputStream output = null;

		try {
			FileOutputStream fos = mContext.openFileOutput("gifttokenlist",
					Context.MODE_PRIVATE);
			output = new ObjectOutputStream(fos);
			output.writeObject(ListofObjects);
		} catch (Exception ignored) {
		} finally {
			GSUtilities.closeRes(output);
		}
	}

	/**
	 * Returns null, not an empty object, when the file is absent or unreadable.
	 */
	public GiftPurchaseInfo ReadGiftPurchaseInfo() {
		ObjectInputStream in = null;

		try {

			FileInputStream fis = mContext.openFileInput("giftinfo");
			in = new ObjectInputStream(fis);
			return (GiftPurchaseInfo) in.readObject();
		} catch (Exception ex) {
			return null;
		} finally {
			GSUtilities.closeRes(in);
		}
	}

	public void WriteGiftPurchaseInfo(GiftPurchaseInfo GiftInfo) {
		ObjectOutputStream output = null;

		try {
			FileOutputStream fos = mContext.openFileOutput(
					"giftinfo", Context.MODE_PRIVATE);
			output = new ObjectOutputStream(fos);
			output.writeObject(GiftInfo);
		} catch (Exception ignored) {
		} finally {
			GSUtilities.closeRes(output);
		}
	}

	public void ClearGiftPurchaseInfo() {
		File file;
		try {
			// The path is the one openFileOutput("giftinfo") writes to. delete() returns false
			// rather than throwing when the file is missing, and the result is ignored.
			file = new File(mContext.getFilesDir()
					+ "/giftinfo");
			file.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.i("giftinfo", "Cannot perform delete.");
		}
	}

	public BonusGiftInfo ReadBonusGiftInfo() {
		ObjectInputStream in = null;
		BonusGiftInfo oBonusGiftlist;
		try {

			FileInputStream fis = mContext.openFileInput("bonusgiftinfo");
			in = new ObjectInputStream(fis);
			oBonusGiftlist = (BonusGiftInfo) in.readObject();
			in.close();
			return oBonusGiftlist;
		} catch (Exception ex) {
			return null;
		} finally {
			GSUtilities.closeRes(in);
		}
	}

	public void WriteBonusGiftInfo(BonusGiftInfo GiftInfo) {
		ObjectOutputStream output = null;

		try {
			FileOutputStream fos = mContext.openFileOutput("bonusgiftinfo",
					Context.MODE_PRIVATE);
			output = new ObjectOutputStream(fos);
			output.writeObject(GiftInfo);
			output.close();
			Log.i("bonusgiftinfo", "writed success");
		} catch (Exception ignored) {
		} finally {
			GSUtilities.closeRes(output);
		}
	}

	public void ClearBonusGiftInfo() {
		File file;
		try {
			file = new File(mContext.getFilesDir()
					+ "/bonusgiftinfo");
			file.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.i("bonusgiftinfo", "Cannot perform delete.");
		}
	}

	public void vWriteRestoreFileList(
			ArrayList<FileInfo> arRestoreFileList) {
		ObjectOutputStream out = null;
		try {

			FileOutputStream fos = mContext.openFileOutput("RestoreFileList",
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(arRestoreFileList);
		} catch (IOException ignored) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	public ArrayList<FileInfo> arReadRestoreFileList() {
		ObjectInputStream in = null;

		try {

			FileInputStream fis = mContext.openFileInput("RestoreFileList");
			in = new ObjectInputStream(fis);
			return (ArrayList<FileInfo>) in.readObject();
		} catch (Exception ex) {
			return new ArrayList<FileInfo>();
		} finally {
			GSUtilities.closeRes(in);
		}
	}

	public void vCleanRestoreFileList() {
		// Writing an empty list instead of deleting the file means later reads see an empty list
		// either way.
		vWriteRestoreFileList(new ArrayList<FileInfo>());
	}

	public void vWriteDeviceInfoList(
			ArrayList<DeviceInfo> arDeviceInfoList) {
		ObjectOutputStream out = null;
		try {

			FileOutputStream fos = mContext.openFileOutput("DeviceInfoList",
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(arDeviceInfoList);
		} catch (IOException ignored) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	public ArrayList<DeviceInfo> arReadDeviceInfoList() {
		// The class lock serializes this read across all DataStorage instances.
		synchronized (DataStorage.class) {
			ObjectInputStream in = null;

			try {

				FileInputStream fis = mContext.openFileInput("DeviceInfoList");
				in = new ObjectInputStream(fis);
				return (ArrayList<DeviceInfo>) in.readObject();
			} catch (Exception ex) {
				return new ArrayList<DeviceInfo>();
			} finally {
				GSUtilities.closeRes(in);
			}
		}
	}

	public void vWriteAllDevicesInfoList(
			ArrayList<DeviceInfo> arDeviceInfoList) {
		ObjectOutputStream out = null;
		try {

			FileOutputStream fos = mContext.openFileOutput("AllDevicesInfoList",
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(arDeviceInfoList);
		} catch (IOException ignored) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	public ArrayList<DeviceInfo> arReadAllDevicesInfoList() {
		synchronized (DataStorage.class) {
			ObjectInputStream in = null;

			try {

				FileInputStream fis = mContext
						.openFileInput("AllDevicesInfoList");
				in = new ObjectInputStream(fis);
				return (ArrayList<DeviceInfo>) in.readObject();
			} catch (Exception ex) {
				return new ArrayList<DeviceInfo>();
			} finally {
				GSUtilities.closeRes(in);
			}
		}
	}

	public List<?> readListFromDesk(File fileName) {
		List<?> list = new ArrayList<Object>();
		String line = "";
		StringBuilder text = new StringBuilder();
		BufferedReader br = null;
		Gson gson = new Gson();
		Type type = new TypeToken<List<?>>() {}.getType();

		try {
			br = new BufferedReader(new FileReader(fileName));

			while ((line = br.readLine()) != null) {
				text.append(line);
			}
			// Lines are joined without separators, which JSON tolerates. An empty file makes Gson
			// return null, so the result can be null, while an IOException leaves the empty list.
			// Malformed JSON throws to the caller.
			list = (List<?>) gson.fromJson(text.toString(), type);

		} catch (IOException e) {
			System.out.print(e.getMessage());
		} finally {
			GSUtilities.closeRes(br);
		}

		return list;
	}

	public void vWriteSpecialOffer(SpecialOffer oSpeciaOffer) {
		ObjectOutputStream out = null;
		try {
			FileOutputStream fos = mContext.openFileOutput(SpecialOffer,
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(oSpeciaOffer);
		} catch (IOException ignored) {
		} finally {
			GSUtilities.closeRes(out);
		}

	}


	public SpecialOffer ReadSpecialOffer() {

		ObjectInputStream in = null;
		try {
			FileInputStream fis = mContext.openFileInput(SpecialOffer);
			in = new ObjectInputStream(fis);
			return (SpecialOffer) in.readObject();
		} catch (Exception ex) {
			return null;
		} finally {
			GSUtilities.closeRes(in);
		}
	}

	public void vWriteCategoriesSizesHash(HashMap<String, String> CategoriesSizes) {
		ObjectOutputStream out = null;
		try {
			FileOutputStream fos = mContext.openFileOutput("CategoriesSizes",
					Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(CategoriesSizes);
		} catch (IOException ignored) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	public HashMap<String, String> ReadCategoriesSizesHash() {
		synchronized (DataStorage.class) {
			ObjectInputStream in = null;
			try {
				FileInputStream fis = mContext.openFileInput("CategoriesSizes");
				in = new ObjectInputStream(fis);
				return (HashMap<String, String>) in.readObject();
			} catch (Exception ex) {
				return new HashMap<String, String>();
			} finally {
				GSUtilities.closeRes(in);
			}
		}
	}

	/**
	 * Stored under the plain name "Info". ReadSocialUserInfo must use the same name.
	 */
	public void vWriteSocialUserInfo(SocialUserInfo userInfo) {
		ObjectOutputStream out = null;
		try {

			FileOutputStream fos = mContext.openFileOutput(
					"Info", Context.MODE_PRIVATE);
			out = new ObjectOutputStream(fos);
			out.writeObject(userInfo);
		} catch (IOException ignored) {
		} finally {
			GSUtilities.closeRes(out);
		}
	}

	public SocialUserInfo ReadSocialUserInfo() {
		synchronized (DataStorage.class) {
			ObjectInputStream in = null;
			try {
				FileInputStream fis = mContext.openFileInput("Info");

				in = new ObjectInputStream(fis);
				// Returns null when the file is absent or cannot be deserialized.
				return (SocialUserInfo) in.readObject();

			} catch (Exception ex) {
				return null;
			} finally {
				GSUtilities.closeRes(in);
			}
		}
	}

	public String sReadFileTypes() {
		// String literals are interned, so this lock is shared by every instance and by any other
		// code that locks on the same literal; reads and writes of "filetypes" never overlap.
		synchronized ("filetypes") {
			String sJsonBytes = "";
			FileInputStream in = null;

			try {

				in = mContext.openFileInput("filetypes");
				// The buffer is capped at 8192 bytes and the loop reads until end of file, so a
				// 20000-byte file is read as 8192, 8192 and 3616. If available() reports 0 the
				// buffer has length 0, read returns 0 at once and an empty string is returned.
				byte[] bArray = new byte[Math.min(in.available(),8192)];
				StringBuilder sb = new StringBuilder();
				int nRead = -1;

				while((nRead = in.read(bArray)) > 0){
					// Bytes are decoded with the platform default charset, the same one getBytes()
					// uses in vWriteFileTypes.
					sb.append(new String(bArray, 0, nRead));
				}

				sJsonBytes = sb.toString();

			} catch (Exception ignored) {
			} finally {
				GSUtilities.closeRes(in);
			}

			return sJsonBytes;
		}
	}

	public void vWriteFileTypes(String sTypesJson) {
		synchronized ("filetypes") {
			OutputStream out = null;
			try {
				out = mContext.openFileOutput("filetypes",
						Context.MODE_PRIVATE);

				byte[] bBytes = sTypesJson.getBytes();
				out.write(bBytes);

			} catch (Exception ignored) {


			} finally {
				GSUtilities.closeRes(out);
			}
		}
	}

	/**
	 * Replaces the stored device info list with an empty one
	 */
	public void vCleanDeviceInfoList() {
		// Writing an empty list instead of deleting the file means later reads see an empty list
		// either way.
		vWriteDeviceInfoList(new ArrayList<DeviceInfo>());
	}

	/**
	 * This method open database add file database handler.
	 */
	public DataStorage openDBConnection() {
		// Returns this so the call can be chained. A new handler replaces whatever oDBHandler held
		// before.
		oDBHandler = new DataBaseHandler(mContext);
		oDBHandler.openDBConnection();
		return this;
	}

	/**
	 * This method open database user database handler
	 */
	public void openDBConnection(String dbName) {
		oDBHandler = new DataBaseHandler(mContext, dbName);
		oDBHandler.openDBConnection();

	}

	/**
	 * This method closed connection with database
	 */
	public void vCloseDBConnection() {
		// Does nothing when no connection was ever opened.
		if (oDBHandler != null)
			oDBHandler.vCloseDBConnection();

	}

	/**
	 * Like every delegate below, this needs openDBConnection first, because oDBHandler is null
	 * until then.
	 */
	public void vAddItem(G9File oFile, DataBaseHandler.TableType enumTableType, int HightlightFlag) {
		oDBHandler.vAddFile(oFile, enumTableType, HightlightFlag);
	}

	public int nUpdateDeletedItem(String deviceID, FileInfo oFile,
			Enumeration.FileFlags enumFlags, DataBaseHandler.TableType enumTableType, boolean bIgnoreMDate) {

		return oDBHandler.nUpdateDeletedFile(deviceID, oFile, enumFlags,
				enumTableType, bIgnoreMDate);
	}

	public int nUpdateDeletedItemForExportedFiles(String deviceId,
			FileInfo oFile, Enumeration.FileFlags enumFlags,
			DataBaseHandler.TableType enumTableType) {

		return oDBHandler.nUpdateDeletedItemForExportedFiles(deviceId, oFile,
				enumFlags, enumTableType);
	}

	public ArrayList<String> alGetDeletedFiles()
	{
		return oDBHandler.lstGetDeletedFiles();
	}

	public void vDeleteItem(G9File oFile, DataBaseHandler.TableType enumTableType) {
		oDBHandler.vDeleteFile(oFile, enumTableType);
	}

	public void vDeleteItem(FileInfo oFile, DataBaseHandler.TableType enumTableType) {
		oDBHandler.vDeleteFile(oFile, enumTableType);
	}

	public void vDeleteSmartApp(String VirtualPath, DataBaseHandler.TableType enumTableType) {
		// Deletes every file under the virtual path one at a time. An empty result deletes
		// nothing.
		List<G9File> lstFile = oDBHandler.getFilesinVirtualPath(VirtualPath);
		for (G9File f : lstFile) {
			oDBHandler.vDeleteFile(f, enumTableType);
		}
	}

	public void vUpdateItem(G9File oOldFile, G9File oNewFile,
			DataBaseHandler.TableType enumTableType) {
		oDBHandler.nUpdateFile(oOldFile, oNewFile, enumTableType);

	}

	public void vResetAllProcessdToFalse() {
		oDBHandler.vResetAllProcessedToFalse();

	}

	public G9File oGetFileInfoFromDB(String sBase64Path,
			DataBaseHandler.TableType enumType) {
		return oDBHandler.oGetFileInfoFromDB(sBase64Path, enumType);

	}

	public G9File oGetFileInfoFromDBLastVersion(String sBase64Path,
			DataBaseHandler.TableType enumType) {
		return oDBHandler.oGetFileInfoFromDBLastVersion(sBase64Path, enumType);

	}

	public List<G9File> getFiles(long time1, long time2) {
		return oDBHandler.getFiles(time1, time2);
	}

	/**
	 * Returns all files of the given table. Older serialized file maps, when
	 * present, are first migrated into the database and their files deleted.
	 *
	 * @param enumTable
	 * @return
	 */
	public HashMap<String, G9File> lstGetAllFiles(DataBaseHandler.TableType enumTable) {
		// init hashtable
		HashMap<String, G9File> uploadedFilesHashMap = null;
		Boolean bCheckTemp = false;
		// The table name is always replaced: store tables use "uploadstore", and all others use
		// "uploadedfile" and also check the temp file.
		String filename = enumTable.getTableName();
		if (enumTable == DataBaseHandler.TableType.STOREDB){
			filename = "uploadstore";
		}else{
			filename = "uploadedfile";
			bCheckTemp = true;
		}

		//Checking if we have old files to migrate
		Boolean bShouldMigrate = false;
		// A non-null result from either loader means old serialized data exists and must be
		// migrated before the database can be trusted.
		HashMap<String, G9File> mapTestDBFiles = lstTryLoadSerializedHashMapFromDBFile();
		HashMap<String, G9File> mapTestBinaryFiles = lstTryLoadSerializedHashMapFromBinaryFile(filename, bCheckTemp);

		if (mapTestBinaryFiles != null || mapTestDBFiles != null){
			bShouldMigrate = true;
		}

		if (!bShouldMigrate){
			uploadedFilesHashMap = oDBHandler.lstGetAllFiles(enumTable);
		}else{
			// A store table with an old serialized DB map returns an empty map here: nothing is
			// written to the database and no old file is deleted.
			if (enumTable == DataBaseHandler.TableType.STOREDB && mapTestDBFiles != null){
				uploadedFilesHashMap = new HashMap<>();
			}else {
				oG9Log.Log("DataStorage ... lstGetAllFiles ... cannot read DB file ... Do migrate BEGIN ");

				if (mapTestBinaryFiles != null) {
					// When both old sources exist, the binary file wins and the DB-file map is not
					// migrated.
					uploadedFilesHashMap = mapTestBinaryFiles;
				} else if (mapTestDBFiles != null) {
					uploadedFilesHashMap = mapTestDBFiles;
				} else {
					uploadedFilesHashMap = new HashMap<String, G9File>();
				}

				// Write the objects into the database
				if (oDBHandler.bAddBulkFiles(uploadedFilesHashMap, enumTable)) {
					// Only the store table with no DB-file map reaches this branch; it deletes
					// just "uploadstore" and leaves any temp file alone.
					if (!bCheckTemp && mapTestDBFiles == null) {
						File file = new File(mContext.getFilesDir() + "/" + filename);
						boolean deleted = file.delete();
						if (deleted) {
							oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... Done deleting Old DB File ");
						} else {
							oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... cannot delete Old DB file");
						}
					}else{
						if ( mapTestDBFiles != null ) {
							filename = "uploadedfile";
						}

						File file = new File(mContext.getFilesDir() + "/" + filename);
						boolean UploadedFilesdeleted = file.delete();

						if (UploadedFilesdeleted) {
							oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... Done deleting Old DB File  ::: " + filename);
						} else {
							oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... cannot delete Old DB file ::: " + filename);
						}

						// more over , if tempuploadedfile exists we should remove it
						File Tempfile = new File(mContext.getFilesDir() + "/tempuploadedfile");
						boolean TempFiledeleted = Tempfile.delete();

						if (TempFiledeleted) {
							oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... Done deleting Old DB File  ::: tempuploadedfile");
						} else {
							oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... cannot delete Old DB file ::: tempuploadedfile");
						}
					}

					//get the object created from DB
					uploadedFilesHashMap = oDBHandler.lstGetAllFiles(enumTable);
				}
			}
		}
        return uploadedFilesHashMap;
	}
}
