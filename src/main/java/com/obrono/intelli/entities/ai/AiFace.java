/*
 * Holds one face record exchanged as JSON through Gson: every field is exposed and bound to a
 * capitalised key, so annotations alone map the class to and from that payload. Plain getters and
 * setters copy values in and out. The thumbnail getter builds its string from both the path and
 * the version. Identity for equals and hashCode rests on FaceID alone.
 */
package com.obrono.intelli.entities.ai;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AiFace implements Serializable {

	@Expose
	@SerializedName(value="Count")
	private long Count;
	@Expose
	@SerializedName(value="ID")
	private String ID;
	@Expose
	@SerializedName(value="AccountID")
	private String AccountID;
	@Expose
	@SerializedName(value="UserID")
	private int UserID;
	@Expose
	@SerializedName(value="Status")
	private int Status;
	@Expose
	@SerializedName(value="Type")
	private String Type;
	@Expose
	@SerializedName(value="DeleteDate")
	private String DeleteDate;
	@Expose
	@SerializedName(value="ModificationDate")
	private String ModificationDate;
	@Expose
	@SerializedName(value="InsertDate")
	private String InsertDate;
	@Expose
	@SerializedName(value="UniqueDBIndex")
	private String UniqueDBIndex;
	@Expose
	@SerializedName(value="FaceIndex")
	private String FaceIndex;
	@Expose
	@SerializedName(value="FaceID")
	private String FaceID;
	@Expose
	@SerializedName(value="IsCombined")
	private boolean IsCombined;
	@Expose
	@SerializedName(value="IsHidden")
	private boolean IsHidden;
	@Expose
	@SerializedName(value="CombinedFacesIDs")
	private List<String> CombinedFacesIDs;
	@Expose
	@SerializedName(value="FaceName")
	private String FaceName;
	/**
	 * isFaceCombined below derives its answer from this list's length, independently of the stored
	 * IsCombined flag.
	 */
	@Expose
	@SerializedName(value="FaceDBIndex")
	private List<String> FaceDBIndex;
	@Expose
	@SerializedName(value="FaceThumbPath")
	private String FaceThumbPath;
	/**
	 * getFaceThumbPath appends this value to the path, so a new version yields a different
	 * thumbnail string.
	 */
	@Expose
	@SerializedName(value="FaceThumbVersion")
	private int FaceThumbVersion;
	@Expose
	@SerializedName(value="CreateDate")
	private long CreateDate;

	public long getCount() {
		return Count;
	}
	public void setCount(long count) {
		Count = count;
	}
	public String getID() {
		return ID;
	}
	public void setID(String id) {
		this.ID = id;
	}
	public String getAccountID() {
		return AccountID;
	}
	public void setAccountID(String accountID) {
		this.AccountID = accountID;
	}
	public int getUserID() {
		return UserID;
	}
	public void setUserID(int userID) {
		this.UserID = userID;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		this.Status = status;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		this.Type = type;
	}

	public String getDeleteDate() {
		return DeleteDate;
	}
	public void setDeleteDate(String deleteDate) {
		this.DeleteDate = deleteDate;
	}
	public String getModificationDate() {
		return ModificationDate;
	}
	public void setModificationDate(String modificationDate) {
		this.ModificationDate = modificationDate;
	}
	public String getInsertDate() {
		return InsertDate;
	}
	public void setInsertDate(String insertDate) {
		this.InsertDate = insertDate;
	}
	public String getUniqueDBIndex() {
		return UniqueDBIndex;
	}
	public void setUniqueDBIndex(String uniqueDBIndex) {
		this.UniqueDBIndex = uniqueDBIndex;
	}
	public String getFaceIndex() {
		return FaceIndex;
	}
	public void setFaceIndex(String faceIndex) {
		this.FaceIndex = faceIndex;
	}
	public String getFaceID() {
		return FaceID;
	}
	public void setFaceID(String faceID) {
		this.FaceID = faceID;
	}
	public boolean isCombined() {
		return IsCombined;
	}
	public void setCombined(boolean isCombined) {
		this.IsCombined = isCombined;
	}
	public boolean isHidden() {
		return IsHidden;
	}
	public void setHidden(boolean isHidden) {
		this.IsHidden = isHidden;
	}
	public List<String> getCombinedFacesIDs() {
		return CombinedFacesIDs;
	}
	public void setCombinedFacesIDs(List<String> combinedFacesIDs) {
		this.CombinedFacesIDs = combinedFacesIDs;
	}
	public String getFaceName() {
		return FaceName;
	}
	public void setFaceName(String faceName) {
		this.FaceName = faceName;
	}
	public List<String> getFaceDBIndex() {
		return FaceDBIndex;
	}
	public void setFaceDBIndex(List<String> faceDBIndex) {
		this.FaceDBIndex = faceDBIndex;
	}
	/**
	 * Returns the stored path with the version appended as a query parameter, not the raw field.
	 * For example, path "p?id=7" with version 3 gives "p?id=7&ThumbVersion=3", so a get after a
	 * set does not return the value passed in.
	 */
	public String getFaceThumbPath() {
		return FaceThumbPath+"&ThumbVersion="+FaceThumbVersion;
	}
	public void setFaceThumbPath(String faceThumbPath) {
		this.FaceThumbPath = faceThumbPath;
	}

	public long getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(long createDate) {
		CreateDate = createDate;
	}

	public int getFaceThumbVersion() {
		return FaceThumbVersion;
	}

	/**
	 * Returns this so the version can be set in a chained call.
	 */
	public AiFace setFaceThumbVersion(int faceThumbVersion) {
		FaceThumbVersion = faceThumbVersion;
		return this;
	}

	/**
	 * Faces are equal when their FaceIDs match by String.equals; all other fields, ID included,
	 * are ignored. If the argument's FaceID is null, the result is false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (! (obj instanceof AiFace)) return false;
		String faceID = ((AiFace)obj).getFaceID();
		return faceID != null && faceID.equals(this.getFaceID()) ? true : false;
	}

	/**
	 * Hashes FaceID only, matching equals, so faces with the same FaceID share a bucket in sets
	 * and maps; a null FaceID hashes to 0.
	 */
	@Override
	public int hashCode() {
		return FaceID == null ? 0 : FaceID.hashCode();
	}

	/**
	 * True only when FaceDBIndex holds two or more entries; a null, empty or single-entry list
	 * gives false.
	 */
	public boolean isFaceCombined() {
		if (getFaceDBIndex() == null) return false;
		return getFaceDBIndex().size() > 1;
	}
}
