package com.obrono.intelli.utility.SessionInfoUtils;

import android.content.Context;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppUtil;
import com.myapp.base.utils.MySharedPreferences;

/**
 * The signed-in user, as the server described them (GetUserMachinesInfo and the statistics
 * calls), kept in the app's preferences. Capacities are in bytes; -1 means not known yet.
 */
public class UserInfoUtil {

    /** The state of the user's account that the server last reported through an error code. */
    public enum UserStatus {
        NOT_SET(R.string.user_status_ok),
        UserQuotaExceeded(R.string.user_status_quota_exceeded),
        UserColdQuotaExceeded(R.string.user_status_cold_quota_exceeded),
        UserOCRQuotaExceeded(R.string.user_status_ocr_quota_exceeded),
        UserSuspended(R.string.user_status_suspended),
        CountryNotSupportedError(R.string.user_status_country_not_supported),
        FreeUserNotSignup(R.string.user_status_free_not_signed_up),
        FreeUserNotSubscribed(R.string.user_status_free_not_subscribed);

        private final int resText;

        UserStatus(int resText) {
            this.resText = resText;
        }

        /** The status line the dashboard shows for it. */
        public int getResText() {
            return resText;
        }
    }

    private final MySharedPreferences mPrefs;

    public UserInfoUtil(Context context) {
        mPrefs = MySharedPreferences.getInstance(context);
    }

    public String getUsrEmail() { return mPrefs.GetStringPreferences("usr_Email", ""); }
    public void setUsrEmail(String value) { mPrefs.SetStringPreferences("usr_Email", value); }
    public String getUserPassword() { return mPrefs.GetStringPreferences("usr_Password", ""); }
    public void setUserPassword(String value) { mPrefs.SetStringPreferences("usr_Password", value); }
    public String getUsrSocialEmail() { return mPrefs.GetStringPreferences("usr_SocialEmail", ""); }
    public void setUsrSocialEmail(String value) { mPrefs.SetStringPreferences("usr_SocialEmail", value); }
    public String getUsrUserFullName() { return mPrefs.GetStringPreferences("usr_FullName", ""); }
    public void setUsrUserFullName(String value) { mPrefs.SetStringPreferences("usr_FullName", value); }
    public void setUsrTimeZone(String value) { mPrefs.SetStringPreferences("usr_TimeZone", value); }
    public void setUsrPolicyID(String value) { mPrefs.SetStringPreferences("usr_PolicyID", value); }
    public void setUsrIsAdmin(boolean value) { mPrefs.SetBooleanPreferences("usr_IsAdmin", value); }
    public void setUsrAllowCustomEncryption(boolean value) { mPrefs.SetBooleanPreferences("usr_AllowCustomEncryption", value); }
    public void setUsrAllowNonLocalDrives(boolean value) { mPrefs.SetBooleanPreferences("usr_AllowNonLocalDrives", value); }
    public int getUserUsedMobiles() { return mPrefs.GetIntPreferences("usr_UsedMobiles", 0); }
    public void setUserUsedMobiles(int value) { mPrefs.SetIntPreferences("usr_UsedMobiles", value); }

    public Enumeration.LoginType getUsrLoginType() {
        return Enumeration.LoginType.values()[mPrefs.GetIntPreferences("usr_LoginType", Enumeration.LoginType.Email.ordinal())];
    }

    public void setUsrLoginType(Enumeration.LoginType type) {
        mPrefs.SetIntPreferences("usr_LoginType", (type == null ? Enumeration.LoginType.Email : type).ordinal());
    }

    public boolean isUsrLoggedWithSocialMedia() { return mPrefs.GetBooleanPreferences("usr_SocialLogin", false); }
    public void setUsrLoggedWithSocialMedia(boolean value) { mPrefs.SetBooleanPreferences("usr_SocialLogin", value); }

    public UserStatus getUserStatus() {
        return UserStatus.values()[mPrefs.GetIntPreferences("usr_UserStatus", UserStatus.NOT_SET.ordinal())];
    }

    public void setUsrUserStatus(UserStatus status) { mPrefs.SetIntPreferences("usr_UserStatus", status.ordinal()); }

    // ---- flags: the server's user flags, and the ones the app keeps for itself ----

    public int getUsrUserFlags() { return mPrefs.GetIntPreferences("usr_UserFlags", 0); }
    public void setUsrUserFlags(int value) { mPrefs.SetIntPreferences("usr_UserFlags", value); }
    public int getCustomUserFlags() { return mPrefs.GetIntPreferences("usr_CustomUserFlags", 0); }
    public void setCustomUserFlags(int value) { mPrefs.SetIntPreferences("usr_CustomUserFlags", value); }

    private boolean hasCustomFlag(Enumeration.userFlags flag) {
        return (getCustomUserFlags() & flag.getFlagValue()) != 0;
    }

    public boolean getIsSoftwareNeedUpdate() { return hasCustomFlag(Enumeration.userFlags.IsSoftwareUpdated); }
    public boolean getIsMandatoryUpdate() { return hasCustomFlag(Enumeration.userFlags.IsMandatoryUpdate); }
    public boolean getIsStartBackup() { return hasCustomFlag(Enumeration.userFlags.IsStartBackup); }

    public boolean getIsSearchOnly() { return mPrefs.GetBooleanPreferences("usr_SearchOnly", false); }
    public void setUsrSearchOnly(boolean value) { mPrefs.SetBooleanPreferences("usr_SearchOnly", value); }

    /** A user whose plan allows no search (no AI and no cloud services) only backs up. */
    public boolean getIsBackupOnly() { return mPrefs.GetBooleanPreferences("usr_BackupOnly", false); }

    // ---- capacities (bytes) ----

    public long getUsrCapacity() { return mPrefs.GetLongPreferences("usr_Capacity", -1); }
    public void setUsrCapacity(long value) { mPrefs.SetLongPreferences("usr_Capacity", value); }
    public long getUsrUsedSpace() { return mPrefs.GetLongPreferences("usr_UsedSpace", 0); }
    public void setUsrUsedSpace(long value) { mPrefs.SetLongPreferences("usr_UsedSpace", value); }
    public long getUsrColdCapacity() { return mPrefs.GetLongPreferences("usr_ColdCapacity", -1); }
    public void setUsrColdCapacity(long value) { mPrefs.SetLongPreferences("usr_ColdCapacity", value); }
    public long getUsrColdUsedSpace() { return mPrefs.GetLongPreferences("usr_ColdUsedSpace", 0); }
    public void setUsrColdUsedSpace(long value) { mPrefs.SetLongPreferences("usr_ColdUsedSpace", value); }
    public long getUsrAllowedCapacity() { return mPrefs.GetLongPreferences("usr_AllowedCapacity", 0); }
    public void setUsrAllowedCapacity(long value) { mPrefs.SetLongPreferences("usr_AllowedCapacity", value); }
    public long getUsrAllowedColdCapacity() { return mPrefs.GetLongPreferences("usr_AllowedColdCapacity", 0); }
    public void setUsrAllowedColdCapacity(long value) { mPrefs.SetLongPreferences("usr_AllowedColdCapacity", value); }
    public long getUsedCapacity() { return mPrefs.GetLongPreferences("usr_UsedCapacity", 0); }
    public void setUsedCapacity(long value) { mPrefs.SetLongPreferences("usr_UsedCapacity", value); }
    public long getUsedColdCapacity() { return mPrefs.GetLongPreferences("usr_UsedColdCapacity", 0); }
    public void setUsedColdCapacity(long value) { mPrefs.SetLongPreferences("usr_UsedColdCapacity", value); }

    /**
     * Bonus space given on the phone before the server counts it (a daily gift, an easter egg):
     * it is added to the allowed capacity at once and taken off again when the server confirms.
     */
    public void addUserTempBonusSpace(long bytes) {
        mPrefs.SetLongPreferences("usr_TempBonusSpace", mPrefs.GetLongPreferences("usr_TempBonusSpace", 0) + bytes);
        setUsrAllowedCapacity(getUsrAllowedCapacity() + bytes);
    }

    public void removeFromTempBonusSpace(long bytes) {
        long temp = mPrefs.GetLongPreferences("usr_TempBonusSpace", 0);
        long removed = Math.min(temp, bytes);
        mPrefs.SetLongPreferences("usr_TempBonusSpace", temp - removed);
        setUsrAllowedCapacity(getUsrAllowedCapacity() - removed);
    }

    // ---- the password sent with each call ----

    public String sGetEncryptedPassword(String email, String password, String timeStamp) {
        return AppUtil.sGetUserPassword(email, password, timeStamp);
    }

    public String sGetUserEncryptedPassword(String email, String password, String timeStamp) {
        return AppUtil.sGetUserPassword(email, password, timeStamp);
    }
}
