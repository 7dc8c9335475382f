package com.obrono.intelli.utility.SessionInfoUtils;

import android.content.Context;

import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.utils.MySharedPreferences;

/**
 * The user's plan, as the server described it (GetUserMachinesInfo, SignupAndActivate), kept in
 * the app's preferences. Capacities are in bytes.
 */
public class PlanInfoUtil {

    private final MySharedPreferences mPrefs;

    public PlanInfoUtil(Context context) {
        mPrefs = MySharedPreferences.getInstance(context);
    }

    public String getPlanName() { return mPrefs.GetStringPreferences("plan_Name", ""); }
    public void setPlanName(String value) { mPrefs.SetStringPreferences("plan_Name", value); }
    public long getPlanCapacity() { return mPrefs.GetLongPreferences("plan_Capacity", 0); }
    public void setPlanCapacity(long value) { mPrefs.SetLongPreferences("plan_Capacity", value); }
    public long getPlanColdCapacity() { return mPrefs.GetLongPreferences("plan_ColdCapacity", 0); }
    public void setPlanColdCapacity(long value) { mPrefs.SetLongPreferences("plan_ColdCapacity", value); }
    public void setPlanAllowedUsers(int value) { mPrefs.SetIntPreferences("plan_Users", value); }
    public void setPlanAllowedServers(int value) { mPrefs.SetIntPreferences("plan_Servers", value); }
    public int getPlanAllowedMobiles() { return mPrefs.GetIntPreferences("plan_Mobiles", 0); }
    public void setPlanAllowedMobiles(int value) { mPrefs.SetIntPreferences("plan_Mobiles", value); }
    public void setPlanMediaCapacity(long value) { mPrefs.SetLongPreferences("plan_MediaCapacity", value); }
    public void setPlanMediaType(String value) { mPrefs.SetStringPreferences("plan_MediaType", value); }
    public void setPlanOCR(int value) { mPrefs.SetIntPreferences("plan_OCR", value); }
    public void setPlanFlags(int value) { mPrefs.SetIntPreferences("plan_Flags", value); }
    public void setPlanIsPremium(int value) { mPrefs.SetIntPreferences("plan_IsPremium", value); }
    public void setIsEDiscoveryEnabled(boolean value) { mPrefs.SetBooleanPreferences("plan_IsEDiscoveryEnabled", value); }

    public Enumeration.AccountType getPlanType() {
        return Enumeration.AccountType.values()[mPrefs.GetIntPreferences("plan_Type", Enumeration.AccountType.Home.ordinal())];
    }

    public void setPlanType(int ordinal) { mPrefs.SetIntPreferences("plan_Type", ordinal); }

    public Enumeration.PlanSubFreq getPlanSubFreq() {
        return Enumeration.PlanSubFreq.values()[mPrefs.GetIntPreferences("plan_SubFreq", Enumeration.PlanSubFreq.Free.ordinal())];
    }

    public void setPlanSubFreq(int ordinal) { mPrefs.SetIntPreferences("plan_SubFreq", ordinal); }

    public void setAuditType(Enumeration.PlanAuditType type) { mPrefs.SetIntPreferences("plan_AuditType", type.ordinal()); }
    public void setBackupType(Enumeration.PlanBackupType type) { mPrefs.SetIntPreferences("plan_BackupType", type.ordinal()); }

    public boolean IsCloudServicesEnabled(Context context) { return mPrefs.GetBooleanPreferences("plan_IsCloudServicesEnabled", false); }
    public void setIsCloudServicesEnabled(boolean value) { mPrefs.SetBooleanPreferences("plan_IsCloudServicesEnabled", value); }
    public boolean IsAIFacesDisabled(Context context) { return mPrefs.GetBooleanPreferences("plan_IsAIFacesDisabled", false); }
    public void setIsAIFacesDisabled(boolean value) { mPrefs.SetBooleanPreferences("plan_IsAIFacesDisabled", value); }
    public boolean IsAILabelsDisabled(Context context) { return mPrefs.GetBooleanPreferences("plan_IsAILabelsDisabled", false); }
    public void setIsAILabelsDisabled(boolean value) { mPrefs.SetBooleanPreferences("plan_IsAILabelsDisabled", value); }
}
