package com.obrono.intelli.utility.SessionInfoUtils;

import android.content.Context;

import com.obrono.intelli.entities.AccountStatus;
import com.myapp.base.utils.MySharedPreferences;

/**
 * The user's account, as the server described it (GetUserMachinesInfo, GetGeneralStatistics), and
 * the account status the app shows, kept in the app's preferences. Sizes are in bytes.
 */
public class AccountInfoUtil {

    private final MySharedPreferences mPrefs;

    public AccountInfoUtil(Context context) {
        mPrefs = MySharedPreferences.getInstance(context);
    }

    public AccountStatus getAccountStatus() {
        return AccountStatus.values()[mPrefs.GetIntPreferences("acc_Status", AccountStatus.NOT_SET.ordinal())];
    }

    public void setAccountStatus(AccountStatus status) { mPrefs.SetIntPreferences("acc_Status", status.ordinal()); }

    /** A storage status can change with new bonus space, so the user info must be fetched again. */
    public boolean accountStatusRequireSync() {
        AccountStatus status = getAccountStatus();
        return status == AccountStatus.STORAGE_FULL || status == AccountStatus.STORAGE_ALMOST_FULL
                || status == AccountStatus.INSTANT_STORAGE_ALMOST_FULL || status == AccountStatus.COLD_STORAGE_ALMOST_FULL;
    }

    public long getAccUsedSpace() { return mPrefs.GetLongPreferences("acc_UsedSpace", 0); }
    public void setAccUsedSpace(long value) { mPrefs.SetLongPreferences("acc_UsedSpace", value); }
    public long getUsrColdUsedSpace() { return mPrefs.GetLongPreferences("acc_ColdUsedSpace", 0); }
    public void setUsrColdUsedSpace(long value) { mPrefs.SetLongPreferences("acc_ColdUsedSpace", value); }
    public long getAccBonusSpace() { return mPrefs.GetLongPreferences("acc_BonusSpace", 0); }
    public void setAccBonusSpace(long value) { mPrefs.SetLongPreferences("acc_BonusSpace", value); }
    public long getAccBonusColdSpace() { return mPrefs.GetLongPreferences("acc_BonusColdSpace", 0); }
    public void setAccBonusColdSpace(long value) { mPrefs.SetLongPreferences("acc_BonusColdSpace", value); }
    public void setaccAccountFlags(String value) { mPrefs.SetStringPreferences("acc_AccountFlags", value); }
    public long getaccRegEndDate() { return mPrefs.GetLongPreferences("acc_RegEndDate", 0); }
    public void setaccRegEndDate(long value) { mPrefs.SetLongPreferences("acc_RegEndDate", value); }
    public int getUsedMobilesCount() { return mPrefs.GetIntPreferences("acc_UsedMobiles", 0); }
    public void setUsedMobilesCount(int value) { mPrefs.SetIntPreferences("acc_UsedMobiles", value); }
    public boolean getIsResellerUser() { return mPrefs.GetBooleanPreferences("acc_IsResellerUser", false); }
    public void setUIsResellerUser(boolean value) { mPrefs.SetBooleanPreferences("acc_IsResellerUser", value); }
    public String getSigninLink() { return mPrefs.GetStringPreferences("acc_SigninLink", ""); }
    public void setSigninLink(String value) { mPrefs.SetStringPreferences("acc_SigninLink", value); }

    // ---- backed-up size and count of each category ----

    public long getaccPhotosSize() { return mPrefs.GetLongPreferences("acc_PhotosSize", 0); }
    public void setaccPhotosSize(long value) { mPrefs.SetLongPreferences("acc_PhotosSize", value); }
    public void setaccPhotosCount(long value) { mPrefs.SetLongPreferences("acc_PhotosCount", value); }
    public long getaccVideoSize() { return mPrefs.GetLongPreferences("acc_VideoSize", 0); }
    public void setaccVideoSize(long value) { mPrefs.SetLongPreferences("acc_VideoSize", value); }
    public void setaccVideoCount(long value) { mPrefs.SetLongPreferences("acc_VideoCount", value); }
    public long getaccMusicSize() { return mPrefs.GetLongPreferences("acc_MusicSize", 0); }
    public void setaccMusicSize(long value) { mPrefs.SetLongPreferences("acc_MusicSize", value); }
    public void setaccMusicCount(long value) { mPrefs.SetLongPreferences("acc_MusicCount", value); }
    public long getaccDocumentsSize() { return mPrefs.GetLongPreferences("acc_DocumentsSize", 0); }
    public void setaccDocumentsSize(long value) { mPrefs.SetLongPreferences("acc_DocumentsSize", value); }
    public void setaccDocumentsCount(long value) { mPrefs.SetLongPreferences("acc_DocumentsCount", value); }
    public long getaccOCRSize() { return mPrefs.GetLongPreferences("acc_OCRSize", 0); }
    public void setaccOCRSize(long value) { mPrefs.SetLongPreferences("acc_OCRSize", value); }
    public void setaccOCRCount(long value) { mPrefs.SetLongPreferences("acc_OCRCount", value); }
    public long getaccOthersSize() { return mPrefs.GetLongPreferences("acc_OthersSize", 0); }
    public void setaccOthersSize(long value) { mPrefs.SetLongPreferences("acc_OthersSize", value); }
    public void setaccOthersCount(long value) { mPrefs.SetLongPreferences("acc_OthersCount", value); }
}
