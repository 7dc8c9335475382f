package com.obrono.intelli.utility.SessionInfoUtils;

import android.content.Context;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.enumerations.Enumeration;
import com.myapp.base.utils.MySharedPreferences;

/**
 * The reseller that sold the user's account (its brand, links and theme), as GetUserMachinesInfo
 * described it, kept in the app's preferences. Unset values fall back to the app's own.
 */
public class ResellerInfoUtil {

    private final Context mContext;
    private final MySharedPreferences mPrefs;

    public ResellerInfoUtil(Context context) {
        mContext = context;
        mPrefs = MySharedPreferences.getInstance(context);
    }

    public void setResellerID(long value) { mPrefs.SetLongPreferences("rs_ResellerID", value); }

    public Enumeration.ResellerType getResellerType() {
        return Enumeration.ResellerType.values()[mPrefs.GetIntPreferences("rs_ResellerType", Enumeration.ResellerType.Reseller.ordinal())];
    }

    public void setResellerType(int ordinal) { mPrefs.SetIntPreferences("rs_ResellerType", ordinal); }

    public Enumeration.AppThemeColors getAppThemeColor() {
        return Enumeration.AppThemeColors.values()[mPrefs.GetIntPreferences("rs_AppThemeColor", Enumeration.AppThemeColors.DEFAULT.ordinal())];
    }

    public void setAppThemeColor(int ordinal) { mPrefs.SetIntPreferences("rs_AppThemeColor", ordinal); }

    public boolean isAi_enabled(Context context) { return mPrefs.GetBooleanPreferences("rs_AiEnabled", true); }

    public String getBrandName() { return mPrefs.GetStringPreferences("rs_BrandName", mContext.getString(R.string.app_name)); }
    public void setBrandName(String value) { mPrefs.SetStringPreferences("rs_BrandName", value); }
    public String getAppCompanyName() { return mPrefs.GetStringPreferences("rs_AppCompanyName", ""); }
    public void setAppCompanyName(String value) { mPrefs.SetStringPreferences("rs_AppCompanyName", value); }
    public String getAppCompanyDescription() { return mPrefs.GetStringPreferences("rs_AppCompanyDescription", ""); }
    public void setAppCompanyDescription(String value) { mPrefs.SetStringPreferences("rs_AppCompanyDescription", value); }
    public String getContactSupport() { return mPrefs.GetStringPreferences("rs_ContactSupport", ""); }
    public void setContactSupport(String value) { mPrefs.SetStringPreferences("rs_ContactSupport", value); }
    public String getOnlineHelp() { return mPrefs.GetStringPreferences("rs_OnlineHelp", ""); }
    public void setOnlineHelp(String value) { mPrefs.SetStringPreferences("rs_OnlineHelp", value); }
    public String getUpgrade() { return mPrefs.GetStringPreferences("rs_Upgrade", ""); }
    public void setUpgrade(String value) { mPrefs.SetStringPreferences("rs_Upgrade", value); }
    public String getWebsite() { return mPrefs.GetStringPreferences("rs_Website", ""); }
    public void setWebsite(String value) { mPrefs.SetStringPreferences("rs_Website", value); }
    public void setAboutProduct(String value) { mPrefs.SetStringPreferences("rs_AboutProduct", value); }
    public void setContactSales(String value) { mPrefs.SetStringPreferences("rs_ContactSales", value); }
    public void setDomainURL(String value) { mPrefs.SetStringPreferences("rs_DomainURL", value); }
    public void setPrivacyPolicy(String value) { mPrefs.SetStringPreferences("rs_PrivacyPolicy", value); }
    public void setProductAgreement(String value) { mPrefs.SetStringPreferences("rs_ProductAgreement", value); }
    public void setResetPassword(String value) { mPrefs.SetStringPreferences("rs_ResetPassword", value); }
    public void setSignupURL(String value) { mPrefs.SetStringPreferences("rs_SignupURL", value); }
    public void setTermsOfService(String value) { mPrefs.SetStringPreferences("rs_TermsOfService", value); }
}
