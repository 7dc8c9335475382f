package com.obrono.intelli.utility.SessionInfoUtils;

import android.content.Context;

import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.utils.MySharedPreferences;

/**
 * This phone as a backed-up machine of the account (its GUID, status and space), as the server
 * described it, kept in the app's preferences. Sizes are in bytes; -1 means no own limit.
 */
public class MachineInfoUtil {

    private final MySharedPreferences mPrefs;

    public MachineInfoUtil(Context context) {
        mPrefs = MySharedPreferences.getInstance(context);
    }

    public void setMchID(String value) { mPrefs.SetStringPreferences("mch_ID", value); }
    public String getMchGUID() { return mPrefs.GetStringPreferences("mch_GUID", ""); }
    public void setMchGUID(String value) { mPrefs.SetStringPreferences("mch_GUID", value); }
    public void setMachineIMEI(String value) { mPrefs.SetStringPreferences("mch_IMEI", value); }
    public void setMchSystemAccount(String value) { mPrefs.SetStringPreferences("mch_SystemAccount", value); }
    public String getMchComputerName() { return mPrefs.GetStringPreferences("mch_ComputerName", ""); }
    public void setMchComputerName(String value) { mPrefs.SetStringPreferences("mch_ComputerName", value); }
    public void setMchNickName(String value) { mPrefs.SetStringPreferences("mch_NickName", value); }
    public void setMchBuildNo(String value) { mPrefs.SetStringPreferences("mch_BuildNo", value); }
    public void setMchEncryptionPass(String value) { mPrefs.SetStringPreferences("mch_EncryptionPass", value); }
    public void setMchFlags(int value) { mPrefs.SetIntPreferences("mch_Flags", value); }
    public void setMchComputerType(int value) { mPrefs.SetIntPreferences("mch_ComputerType", value); }
    public void setMchLastActivityDate(String value) { mPrefs.SetStringPreferences("mch_LastActivityDate", value); }
    public void setMchCreateDate(long value) { mPrefs.SetLongPreferences("mch_CreateDate", value); }
    public void setDBFilePath(String value) { mPrefs.SetStringPreferences("mch_DBFilePath", value); }

    public long getMchCapacity() { return mPrefs.GetLongPreferences("mch_Capacity", -1); }
    public void setMchCapacity(long value) { mPrefs.SetLongPreferences("mch_Capacity", value); }
    public long getMchColdCapacity() { return mPrefs.GetLongPreferences("mch_ColdCapacity", -1); }
    public void setMchColdCapacity(long value) { mPrefs.SetLongPreferences("mch_ColdCapacity", value); }
    public long getMchUsedSpace() { return mPrefs.GetLongPreferences("mch_UsedSpace", 0); }
    public void setMchUsedSpace(long value) { mPrefs.SetLongPreferences("mch_UsedSpace", value); }
    public long getMchColdUsedSpace() { return mPrefs.GetLongPreferences("mch_ColdUsedSpace", 0); }
    public void setMchColdUsedSpace(long value) { mPrefs.SetLongPreferences("mch_ColdUsedSpace", value); }

    public Enumeration.MachineStatus getMchStatus() {
        return Enumeration.MachineStatus.values()[mPrefs.GetIntPreferences("mch_Status", 0)];
    }

    public void setMchStatus(Enumeration.MachineStatus status) { mPrefs.SetIntPreferences("mch_Status", status.ordinal()); }

    public Enumeration.MachineType getMchType() {
        return Enumeration.MachineType.values()[mPrefs.GetIntPreferences("mch_Type", Enumeration.MachineType.Mobile.ordinal())];
    }

    public void setMchType(Enumeration.MachineType type) { mPrefs.SetIntPreferences("mch_Type", type.ordinal()); }

    public void setMchSubType(Enumeration.MachineSubType type) { mPrefs.SetIntPreferences("mch_SubType", type.ordinal()); }
}
