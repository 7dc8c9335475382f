/*
 * Describes one machine as a G9DiscoverObject, adding account, status, type, storage figures,
 * encryption, identity and file-path data. The constructor gives each field declared here a
 * non-null starting value: empty strings, zeros, Active, PC, Desktop and false. So getters return
 * no null until a caller passes one to a setter. setType and setSubType return the instance for
 * chaining; every other setter returns void.
 */
package com.obrono.intelli.entities.DiscoverObjects;

import com.obrono.intelli.enumerations.Enumeration;

public class G9DiscoverMachineObject extends G9DiscoverObject {
    private String mSystemAccount;
    private Enumeration.MachineStatus Status;
    /**
     * Type, subType and isIOSDevice have package access rather than private, so code in this
     * package can read or write them without the accessors.
     */
    Enumeration.MachineType Type;
    Enumeration.MachineSubType subType;
    /**
     * The last activity date is held as a String while CreateDate is a long, and nothing here
     * converts between the two forms.
     */
    private String lastActivityDate;
    private String machineNickName;
    /**
     * Cold and regular storage are kept as separate capacity and used-space pairs; the setters
     * accept any long, so used space is never checked against capacity.
     */
    private long ColdCapacity;
    private long ColdUsedSpace;
    private long Capacity;
    private long UsedSpace;
    private long objectSize;
    /**
     * Stored and returned as the raw int given; no bits of it are read or combined in this class.
     */
    private int Flags;
    private String EncryptionPass;
    private String machineIdentifier;
    private String machineDBFilePath;
    private String oldMachineDBFilePath;
    private long CreateDate;
    private String displayName;
    boolean isIOSDevice;

    public G9DiscoverMachineObject() {
        super();
        mSystemAccount = "";
        Status = Enumeration.MachineStatus.Active;
        lastActivityDate = "";
        Type = Enumeration.MachineType.PC;
        subType = Enumeration.MachineSubType.Desktop;
        machineNickName = "";
        ColdCapacity = 0;
        ColdUsedSpace = 0;
        Capacity = 0;
        UsedSpace = 0;
        objectSize = 0;
        Flags = 0;
        EncryptionPass = "";
        machineIdentifier = "";
        machineDBFilePath = "";
        oldMachineDBFilePath = "";
        CreateDate = 0L;
        displayName = "";
        isIOSDevice = false;
    }

    public boolean isIOSDevice() {
        return isIOSDevice;
    }

    public void setIOSDevice(boolean iosDevice) {
        this.isIOSDevice = iosDevice;
    }

    public String getEncryptionPass() {
        return EncryptionPass;
    }

    public void setEncryptionPass(String encryptionPass) {
        EncryptionPass = encryptionPass;
    }

    public String getMachineIdentifier() {
        return machineIdentifier;
    }

    public void setMachineIdentifier(String machineIdentifier) {
        this.machineIdentifier = machineIdentifier;
    }

    public String getMachineDBFilePath() {
        return machineDBFilePath;
    }

    public void setMachineDBFilePath(String machineDBFilePath) {
        this.machineDBFilePath = machineDBFilePath;
    }

    public String getOldMachineDBFilePath() {
        return oldMachineDBFilePath;
    }

    public void setOldMachineDBFilePath(String oldMachineDBFilePath) {
        this.oldMachineDBFilePath = oldMachineDBFilePath;
    }

    public long getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(long createDate) {
        this.CreateDate = createDate;
    }

    /**
     * Overrides the inherited accessors so the display name is read from and written to this
     * class's own field, which the constructor starts as an empty string.
     */
    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getFlags() {
        return Flags;
    }

    public void setFlags(int flags) {
        Flags = flags;
    }

    public long getObjectSize() {
        return objectSize;
    }

    public void setObjectSize(long objectSize) {
        this.objectSize = objectSize;
    }

    public long getUsedSpace() {
        return UsedSpace;
    }

    public void setUsedSpace(long UsedSpace) {
        this.UsedSpace = UsedSpace;
    }

    public long getCapacity() {
        return Capacity;
    }

    public void setCapacity(long capacity) {
        Capacity = capacity;
    }

    public long getColdUsedSpace() {
        return ColdUsedSpace;
    }

    public void setColdUsedSpace(long coldUsedSpace) {
        ColdUsedSpace = coldUsedSpace;
    }

    public long getColdCapacity() {
        return ColdCapacity;
    }

    public void setColdCapacity(long coldCapacity) {
        ColdCapacity = coldCapacity;
    }

    public String getMachineNickName() {
        return machineNickName;
    }

    public void setMachineNickName(String machineNickName) {
        this.machineNickName = machineNickName;
    }

    public String getLastActivityDate() {
        return lastActivityDate;
    }

    public void setLastActivityDate(String lastActivityDate) {
        this.lastActivityDate = lastActivityDate;
    }

    public Enumeration.MachineStatus getStatus() {
        return Status;
    }

    public void setStatus(Enumeration.MachineStatus status) {
        Status = status;
    }

    public String getmSystemAccount() {
        return mSystemAccount;
    }

    public void setmSystemAccount(String mSystemAccount) {
        this.mSystemAccount = mSystemAccount;
    }

    public Enumeration.MachineType getType() {
        return this.Type;
    }

    /**
     * Returns this so a caller can set type and subtype in one chained expression, e.g.
     * obj.setType(t).setSubType(s).
     */
    public G9DiscoverMachineObject setType(Enumeration.MachineType type) {
        this.Type = type;
        return this;
    }

    public Enumeration.MachineSubType getSubType() {
        return this.subType;
    }

    public G9DiscoverMachineObject setSubType(Enumeration.MachineSubType subType) {
        this.subType = subType;
        return this;
    }
}
