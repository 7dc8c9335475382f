package com.obrono.intelli.entities.RestoreObjects;

import com.obrono.intelli.enumerations.Enumeration;

/**
 * A backed-up device of the account, the root of its restore listing.
 */
public class MachineRB extends G9RestoreObject {

    private long mMachineID;
    private String machineGUID = "";
    private String IMEI = "";
    private String mSystemAccount = "";
    private String mComputerName = "";
    private String machineNickName = "";
    private String machineIdentifier = "";
    private String encryptionPass = "";
    private String lastActivityDate = "";
    private String machineDBFilePath = "";
    private String oldMachineDBFilePath = "";
    private Enumeration.MachineStatus status = Enumeration.MachineStatus.Active;
    private Enumeration.MachineType type = Enumeration.MachineType.Mobile;
    private Enumeration.MachineSubType subType = Enumeration.MachineSubType.Android;
    private long capacity = -1;
    private long coldCapacity = -1;
    private long usedSpace;
    private long coldUsedSpace;
    private int flags;
    private int computerType;
    private long createDate;
    private boolean isIOSDevice;

    public MachineRB() {
        setFileType(Enumeration.FileType.MACHINE);
    }

    public long getmMachineID() { return mMachineID; }
    public void setmMachineID(long id) { mMachineID = id; }
    public String getMachineGUID() { return machineGUID; }
    public void setMachineGUID(String guid) { machineGUID = guid; }
    public String getIMEI() { return IMEI; }
    public void setIMEI(String imei) { IMEI = imei; }
    public String getmSystemAccount() { return mSystemAccount; }
    public void setmSystemAccount(String account) { mSystemAccount = account; }
    public String getmComputerName() { return mComputerName; }
    public void setmComputerName(String name) { mComputerName = name; }
    public String getMachineNickName() { return machineNickName; }
    public void setMachineNickName(String name) { machineNickName = name; }
    public String getMachineIdentifier() { return machineIdentifier; }
    public void setMachineIdentifier(String key) { machineIdentifier = key; }
    public String getEncryptionPass() { return encryptionPass; }
    public void setEncryptionPass(String pass) { encryptionPass = pass; }
    public String getlastActivityDate() { return lastActivityDate; }
    public void setlastActivityDate(String date) { lastActivityDate = date; }
    public String getMachineDBFilePath() { return machineDBFilePath; }
    public void setMachineDBFilePath(String url) { machineDBFilePath = url; }
    public String getOldMachineDBFilePath() { return oldMachineDBFilePath; }
    public void setOldMachineDBFilePath(String url) { oldMachineDBFilePath = url; }
    public Enumeration.MachineStatus getStatus() { return status; }
    public void setStatus(Enumeration.MachineStatus status) { this.status = status; }
    public Enumeration.MachineType getType() { return type; }
    public void setType(Enumeration.MachineType type) { this.type = type; }
    public Enumeration.MachineSubType getSubType() { return subType; }
    public void setSubType(Enumeration.MachineSubType subType) { this.subType = subType; }
    public long getCapacity() { return capacity; }
    public void setCapacity(long capacity) { this.capacity = capacity; }
    public long getColdCapacity() { return coldCapacity; }
    public void setColdCapacity(long coldCapacity) { this.coldCapacity = coldCapacity; }
    public long getUsedSpace() { return usedSpace; }
    public void setUsedSpace(long usedSpace) { this.usedSpace = usedSpace; }
    public long getColdUsedSpace() { return coldUsedSpace; }
    public void setColdUsedSpace(long coldUsedSpace) { this.coldUsedSpace = coldUsedSpace; }
    public int getFlags() { return flags; }
    public void setFlags(int flags) { this.flags = flags; }
    public int getComputerType() { return computerType; }
    public void setComputerType(int computerType) { this.computerType = computerType; }
    public long getCreateDate() { return createDate; }
    public void setCreateDate(long createDate) { this.createDate = createDate; }
    public boolean isIOSDevice() { return isIOSDevice; }
    public void setIOSDevice(boolean iosDevice) { isIOSDevice = iosDevice; }

    /** A connected online service (Dropbox, Box, Facebook ...) rather than a phone or computer. */
    public boolean isService() {
        return type == Enumeration.MachineType.Services;
    }
}
